/*
 * Decides when to warn about playing on a mobile connection, shows that warning, and names the
 * network type and carrier. Static fields hold state for the life of the process: the session flag
 * mobileNetAllowed, the one current dialog and the current toast. Shared preferences hold the tip
 * count and the never-remind choice. Callers check shouldShowMobileNetTip, then call
 * showMobileNetTip, whose choices report GOON or CANCEL to a DismissListener and update the flags.
 * The static dialog field guards against a second dialog and is cleared only by a dismiss callback
 * or a failed show.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.res.AppResources;

import java.text.DecimalFormat;

/**
 * 提示移动网络的工具
 */
public class MobileNetUtils {

    /**
     * 是否仍需提示
     */
    private static boolean mobileNetAllowed = true;
    /**
     * Non-null while a tip dialog exists. It is set before show and cleared on dismiss or when
     * show throws.
     */
    private static AlertDialogFragment dialog = null;
    private static DecimalFormat formatter = new DecimalFormat("#.##");

    /**
     * Kept so showNetChangedTip can cancel the previous toast before showing a new one.
     */
    public static Toast toast = null;

    /**
     * 保存提示显示次数（少于两次时使用带按钮的弹窗）
     */
    public static void saveTipShowCount(int count) {
        // showMobileNetTip caps the value at 2 before saving it here.
        SharedPrefsUtils.putInt("MOBILE_NET_CONFIG_TABLE", "MOBILE_NETWORK_TIP_SHOW_COUNT", count);
    }

    public static int getTipShowCount() {
        // Uses the same table and key as saveTipShowCount; showMobileNetTip compares the result
        // with 2.
        return SharedPrefsUtils.getInt("MOBILE_NET_CONFIG_TABLE", "MOBILE_NETWORK_TIP_SHOW_COUNT");
    }

    /**
     * 是否永不提示
     */
    public static boolean isNoLongerRemind() {
        return SharedPrefsUtils.getBoolean("MOBILE_NET_CONFIG_TABLE", "NO_LONGER_remind", false);
    }

    public static void setNoLongerRemind(boolean isRemind) {
        // Passing true makes isNoLongerRemind return true, so shouldShowMobileNetTip returns false
        // from then on.
        SharedPrefsUtils.putBoolean("MOBILE_NET_CONFIG_TABLE", "NO_LONGER_remind", isRemind);
    }

    public static boolean isMobileNetDialogShowing() {
        // Requires a dialog object that is both added and showing.
        return dialog != null && dialog.isAdded() && dialog.isShowing();
    }

    /**
     * 重置移动网络提示
     */
    public static void resetMobileNetTip() {
        // 重置移动网络提示
        mobileNetAllowed = true;
        // The never-remind preference is left as it is. The count of 0 makes the next two tips use
        // the button dialog again.
        MobileNetUtils.saveTipShowCount(0);
    }

    /**
     * 将网络连接类型映射成网络类型分类
     *
     * @return -101：Wi-Fi，-1：无网络，1：2G，2：3G，3：4G，0：未知
     */
    private static int mapNetworkType(int convertedType) {
        int result = 0;
        // -101 and -1 pass through unchanged, and the listed mobile codes are grouped. Anything
        // unlisted, including 0, maps to 0.
        switch (convertedType) {
            case -101:
                result = -101;
                break;
            case -1:
                result = -1;
                break;
            // 2G
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                result = 1;
                break;
            // 3G
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                result = 2;
                break;
            // 4G
            case 13:
                result = 3;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 获取当前网络类型名
     *
     * @return 网络类型名
     */
    public static String getNetworkTypeName(Context context) {
        int type = getNetworkType(context);
        String typeName = "未知";
        // Type 0 and any other value not matched keep the default name for unknown.
        switch (type) {
            case -101:
                typeName = "Wi-Fi";
                break;
            case 1:
                typeName = "2G";
                break;
            case 2:
                typeName = "3G";
                break;
            case 3:
                typeName = "4G";
                break;
            case -1:
                typeName = "无";
                break;
            default:
                break;
        }
        return typeName;
    }

    /**
     * 获取当前网络类型（包括了wifi）
     *
     * @return 网络类型
     */
    private static int getNetworkType(Context context) {
        int netType = 0;
        try {
            ConnectivityManager m = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = m.getActiveNetworkInfo();
            // Only an active network that is available and connected counts; otherwise the result
            // is -1.
            if (info != null && info.isAvailable() && info.isConnected()) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    netType = -101;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // For mobile, the telephony network type goes to mapNetworkType for grouping.
                    // A connected network of any other type leaves 0, which maps to unknown.
                    netType = ((TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE))
                            .getNetworkType();
                }
            } else {
                netType = -1;
            }
        } catch (Exception e) {
            // On any exception netType keeps the value it had so far, 0 if the failure came before
            // any assignment.
            e.printStackTrace();
        }

        return mapNetworkType(netType);
    }

    /**
     * 获取运营商名称
     */
    public static String getOperatorName(Context context) {
        String name = "未知";
        try {
            TelephonyManager iPhoneManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The subscriber ID is checked first, and its prefix selects the name.
            String IMSI = iPhoneManager.getSubscriberId();
            Log.v("tag", "getProvider.IMSI:" + IMSI);
            if (IMSI == null) {
                // Without a subscriber ID, the SIM operator code is read only when getSimState
                // returns 5; otherwise the name stays unknown.
                if (5 == iPhoneManager.getSimState()) {
                    String operator = iPhoneManager.getSimOperator();
                    Log.v("tag", "getProvider.operator:" + operator);
                    if (operator != null) {
                        // This branch matches the operator code exactly, while the subscriber-ID
                        // branch below matches prefixes. Codes not listed keep the unknown name.
                        if (operator.equals("46000")
                                || operator.equals("46002")
                                || operator.equals("46007")) {
                            name = "中国移动";
                        } else if (operator.equals("46001")) {
                            name = "中国联通";
                        } else if (operator.equals("46003")) {
                            name = "中国电信";
                        }
                    } else {
                        name = "未知";
                    }
                }
            } else {
                if (IMSI.startsWith("46000")
                        || IMSI.startsWith("46002")
                        || IMSI.startsWith("46007")) {
                    name = "中国移动";
                } else if (IMSI.startsWith("46001")) {
                    name = "中国联通";
                } else if (IMSI.startsWith("46003")) {
                    name = "中国电信";
                }
            }
        } catch (Exception e) {
            // Any exception leaves the name as unknown.
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 是否应该显示使用移动网的提示
     */
    public static boolean shouldShowMobileNetTip() {
        // All four must hold: no dialog exists, the user has not chosen never to be reminded, no
        // choice this session has turned mobileNetAllowed off, and the device is on a connected
        // non-Wi-Fi network.
        return dialog == null
                && !isNoLongerRemind()
                && (mobileNetAllowed && isMobileNetwork());
    }

    /**
     * 是否在使用移动网络（已连接且不是Wi-Fi）
     */
    public static boolean isMobileNetwork() {
        return NetworkUtils.isNetworkConnected(BaseApplication.getApplication()) && !NetworkUtils.isWifi(BaseApplication.getApplication());
    }

    public static void showMobileNetTip(
            final FragmentActivity activity,
            final DismissListener listener,
            final boolean showOptionTextOnButton
    ) {
        // A null activity returns at once, without showing anything or changing the count.
        if (activity == null) {
            return;
        }

        // While a dialog exists the call does nothing, and the count is unchanged.
        if (dialog == null) {
            int count = getTipShowCount();
            // Stored 0 shows buttons and saves 1, and 1 shows buttons and saves 2. Stored 2 shows
            // the list with the never-remind item and saves 2 again.
            if (count < 2) {
                showMobileNetDialogWithButtons(activity, listener, showOptionTextOnButton);
            } else {
                showMobileNetDialog(activity, listener);
            }
            // The count is saved even if the show fails and the dialog field is reset.
            count++;
            count = count < 2 ? count : 2;
            saveTipShowCount(count);
        }


    }

    private static void showMobileNetDialog( final FragmentActivity activity, final DismissListener listener) {
        // Item order sets the outcome: position 0 continues, 1 continues and stops all future
        // reminders, and any other position cancels.
        String[] items = new String[]{
                activity.getString(AppResources.string.mobile_net_btn_use),
                activity.getString(AppResources.string.no_longer_remind),
                activity.getString(AppResources.string.mobile_net_btn_no_use)
        };

        int msgResId = AppResources.string.using_mobile_net_tip;

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setTitle(AppResources.string.mobile_net_title)
                .setMessage(msgResId)
                .setCancelable(false)
                .setCancelableOnTouchOutside(false);
        AlertDialogFragment dialog = builder.setItems(items, new AlertDialogFragment.ItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0: {
                        // Turning mobileNetAllowed off makes shouldShowMobileNetTip false for the
                        // rest of the process unless resetMobileNetTip runs.
                        mobileNetAllowed = false;
                        listener.onDismiss(DismissType.GOON);
                    }
                    break;

                    case 1: {
                        mobileNetAllowed = false;
                        MobileNetUtils.setNoLongerRemind(true);
                        listener.onDismiss(DismissType.GOON);
                    }
                    break;

                    default: {
                        // Canceling leaves the tip enabled, so the next check can show it again.
                        mobileNetAllowed = true;
                        listener.onDismiss(DismissType.CANCEL);
                    }
                    break;
                }


                try {
                    // The listener has already been told, so it runs even if dismissing throws;
                    // the exception is only printed.
                    MobileNetUtils.dialog.dismissAllowingStateLoss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }).setOnDismissListener(new AlertDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field here is what lets shouldShowMobileNetTip and showMobileNetTip
                // allow a new tip.
                MobileNetUtils.dialog = null;
            }
        }).create();
        // Set before show so the guards see an existing dialog. If show throws, the field is
        // cleared so a later call can try again.
        MobileNetUtils.dialog = dialog;
        try {
            dialog.show(activity.getSupportFragmentManager(),
                    AlertDialogFragment.TAG);
        } catch (Exception e1) {
            MobileNetUtils.dialog = null;
            e1.printStackTrace();
        }
    }

    private static void showMobileNetDialogWithButtons(final FragmentActivity activity, final DismissListener listener, final boolean showOptionTextOnButton) {
        int msgResId = AppResources.string.using_mobile_net_tip;
        // -1 means no title, because the check below only sets a positive id. With
        // showOptionTextOnButton false the dialog has no title, and its buttons use the play and
        // pause wording instead of the use and no-use wording.
        int titleResId = showOptionTextOnButton ? AppResources.string.mobile_net_title : -1;
        int btn1ResId = showOptionTextOnButton ? AppResources.string.mobile_net_btn_use : AppResources.string.goon_play;
        int btn2ResId = showOptionTextOnButton ? AppResources.string.mobile_net_btn_no_use : AppResources.string.mobile_net_btn_pause_play;
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setMessage(msgResId)
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .setPositiveButton(btn1ResId, new AlertDialogFragment.ItemClickListener() {
                    @Override
                    public void onItemSelected(int i) {
                        // Same effect as list position 0: continue, and stop tipping for this
                        // process.
                        mobileNetAllowed = false;
                        listener.onDismiss(DismissType.GOON);

                        try {
                            MobileNetUtils.dialog.dismissAllowingStateLoss();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(btn2ResId, new AlertDialogFragment.ItemClickListener() {
                    @Override
                    public void onItemSelected(int i) {
                        // Same as canceling in the list dialog: the tip stays enabled.
                        mobileNetAllowed = true;
                        listener.onDismiss(DismissType.CANCEL);

                        try {
                            MobileNetUtils.dialog.dismissAllowingStateLoss();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                })
                .setOnDismissListener(new AlertDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                        MobileNetUtils.dialog = null;
                    }
                });


        if (titleResId > 0) {
            builder.setTitle(titleResId);
        }
        // The field holds the dialog before show and is reset if show throws.
        MobileNetUtils.dialog = builder.create();
        try {
            MobileNetUtils.dialog.show(activity.getSupportFragmentManager(),
                    AlertDialogFragment.TAG);
        } catch (Exception e1) {
            MobileNetUtils.dialog = null;
            e1.printStackTrace();
        }
    }

    /**
     * 显示网络切换提示
     */
    public static void showNetChangedTip() {
        // Skips the toast while a mobile-network dialog exists or the app is not in the
        // foreground.
        if (dialog == null && AppUtils.isAppInForeground(BaseApplication.getApplication())) {
            // Cancels any earlier toast so the new one replaces it instead of queuing behind it.
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            final Context context = BaseApplication.getApplication();

            // Reuses the alert dialog layout as the toast's view. It shows the title and message
            // and hides the bottom button container, so no buttons appear.
            View root = LayoutInflater.from(context).inflate(AppResources.layout.dialog_alert, null);
            {
                TextView title = (TextView) root.findViewById(AppResources.id.title);
                title.setText(context.getString(AppResources.string.tip_net_changed));
                title.setVisibility(View.VISIBLE);
            }

            {
                TextView message = (TextView) root.findViewById(AppResources.id.message);
                message.setText(context.getString(AppResources.string.tip_wifi_to_mobile));
                message.setVisibility(View.VISIBLE);
            }

            {
                View divider = root.findViewById(AppResources.id.ll_bottom_button_container);
                divider.setVisibility(View.GONE);
            }

            // Built on the application context rather than an activity.
            toast = new Toast(BaseApplication.getApplication());
            toast.setView(root);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();
        }
    }

    /**
     * Passed to DismissListener: GOON when the user chose to keep using the mobile network, CANCEL
     * otherwise.
     */
    public enum DismissType {
        GOON, //继续
        CANCEL //取消
    }

    /**
     * Called once per choice in either dialog, before the dialog is dismissed.
     */
    public interface DismissListener {
        public void onDismiss(DismissType type);
    }
}
