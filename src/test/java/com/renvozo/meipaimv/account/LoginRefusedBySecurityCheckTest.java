/*
 * Checks that asking the third-party authorize worker for a WeChat login from a bare activity
 * shows the alert dialog with the security hint as its message and the download-now text on its
 * positive button. The dialog comes from posted work, so the main looper is idled before the
 * fragment manager is searched under AlertDialogFragment.TAG.
 */
package com.renvozo.meipaimv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.login2.ThirdPlatformAuthorizeWorker;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.res.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LoginRefusedBySecurityCheckTest {

    @Test
    public void aWeChatLoginPressShowsTheDownloadTheOfficialAppDialog() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

        ThirdPlatformAuthorizeWorker.create(activity).authorize(AccountSdkPlatform.WECHAT);
        // Runs the posted work that shows the dialog before the lookup.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AlertDialogFragment.TAG);
        // Null here would mean no dialog was shown at all.
        assertNotNull(dialog);
        TextView message = (TextView) dialog.getDialog().findViewById(AppResources.ViewIds.message);
        assertEquals(activity.getString(AppResources.StringResIds.secure_hint), message.getText().toString());
        TextView download = (TextView) dialog.getDialog().findViewById(AppResources.ViewIds.btn_positive);
        // The positive button carries the download_now text.
        assertEquals(activity.getString(AppResources.StringResIds.download_now), download.getText().toString());
    }
}
