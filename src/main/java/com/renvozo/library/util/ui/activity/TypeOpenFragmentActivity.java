/*
 * FragmentActivity counterpart of TypeOpenActivity. It uses the same intent key, saved-state key,
 * start-intent propagation and auto-close broadcast, and adds a setter so subclasses can replace
 * the open type after onCreate has read it. Every startActivity or startActivityForResult stamps
 * the current value into the outgoing intent. Activities of the same app that receive
 * "auto_close_action" finish unless their type equals the broadcast's except type.
 */
package com.renvozo.library.util.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 支持标记打开的类型,同时支持一个类型的页面，只能支持一个实例，其他点击穿透支持关闭该页面
 */
public abstract class TypeOpenFragmentActivity extends BaseFragmentActivity {

    private static final String TYPE_OPEN = "default_open_type";

    private static final String OPEN_TYPE = "saved_open_type";


    private static final String EXTRA_PACKAGE_NAME = "extra_package_name";

    private static final String EXCEPT_CLOSE_TYPE_KEY = "except_close_type";

    private static final String AUTO_CLOSE_ACTION = "auto_close_action";

    private int openType = -1;

    private boolean closedByOther = false;

    private BroadcastReceiver autoCloseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int exceptCloseType = intent.getIntExtra(EXCEPT_CLOSE_TYPE_KEY, -1);
            if (exceptCloseType != -1 && getOpenType() != exceptCloseType
                    && getPackageName().equals(intent.getStringExtra(EXTRA_PACKAGE_NAME))) {
                closedByOther = true;
                finish();
            }
        }
    };

    /**
     * 获取当前启动类型
     *
     * @return Type
     */
    public int getOpenType() {
        return openType;
    }

    /**
     * Affects intents started afterwards and the next saved state; an intent that has already been
     * sent keeps the old value.
     */
    public void setOpenType(int openType) {
        this.openType = openType;
    }


    /**
     * 页面是否有多个时，需要支持点击穿透关闭
     */
    public abstract boolean isAutoCloseEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            int TYPE_OPEN_Default = -1;
            openType = intent.getIntExtra(TYPE_OPEN, TYPE_OPEN_Default);
        } else {
            // The value was boxed by putSerializable in onSaveInstanceState; getInt reads it back
            // as an int and yields 0 if the key is absent.
            openType = savedInstanceState.getInt(OPEN_TYPE);
        }


        if (isAutoCloseEnabled()) {
            IntentFilter intentFilter = new IntentFilter(AUTO_CLOSE_ACTION);
            registerReceiver(autoCloseReceiver, intentFilter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isAutoCloseEnabled()) {
            unregisterReceiver(autoCloseReceiver);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(OPEN_TYPE, openType);
    }

    @Override
    public void startActivity(Intent intent) {
        intent.putExtra(TYPE_OPEN, openType);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra(TYPE_OPEN, openType);
        super.startActivityForResult(intent, requestCode);
    }


}
