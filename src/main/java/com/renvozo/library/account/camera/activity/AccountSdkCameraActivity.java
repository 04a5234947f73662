package com.renvozo.library.account.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.provider.ProviderAuthorities;
import com.renvozo.webview.utils.CameraFileUtils;

import java.io.File;

/**
 * Takes the photo of an identity document for an account page (type 1 card front, 2 card back,
 * 3 passport, 4 card held in hand): the camera app takes it into a file, whose path goes back
 * under {@link #EXTRA_PATH} with the type under {@link #EXTRA_TYPE}.
 */
public class AccountSdkCameraActivity extends BaseAccountSdkActivity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_PATH = "path";
    private static final int REQUEST_CAPTURE = 1;

    private String path;

    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, AccountSdkCameraActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString(EXTRA_PATH);
            return;
        }
        path = CameraFileUtils.getCameraSavePath();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A file:// address may not leave the app (Android 7 and later), so the camera app gets
        // the file through the account SDK's FileProvider.
        capture.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, ProviderAuthorities.getAccountSdkAuthority(this), new File(path)));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PATH, path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra(EXTRA_TYPE, getIntent().getIntExtra(EXTRA_TYPE, 0));
            result.putExtra(EXTRA_PATH, path);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
