/*
 * Checks ToastUtils, NetworkUtils and TypeOpenActivity in the Robolectric application. Network
 * state is set on the shadow ConnectivityManager before each query. The activity test builds
 * PlayerActivity with an ActivityController and idles the main looper so that broadcasts are
 * delivered to it.
 */
package com.renvozo.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.activity.TypeOpenActivity;
import com.renvozo.library.util.ui.toast.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UtilJobsTest {

    /**
     * Turns auto close on, so the close broadcast below can finish this activity.
     */
    public static class PlayerActivity extends TypeOpenActivity {
        @Override
        public boolean isAutoCloseEnabled() {
            return true;
        }
    }

    @Test
    public void toastShowsTheTextAndTheStringResource() {
        Application app = BaseApplication.getApplication();
        // bindContext comes first; the show calls after it use that context.
        ToastUtils.bindContext(app);
        ToastUtils.showText("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // The resource id variant shows the same text that the application resolves for that id.
        ToastUtils.showTextRes(com.renvozo.scheme.SchemeResources.StringIds.meitu_scheme_saving);
        assertEquals(app.getString(com.renvozo.scheme.SchemeResources.StringIds.meitu_scheme_saving),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        Context context = BaseApplication.getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network counts as available.
        assertTrue(NetworkUtils.isNetworkAvailable(context));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected network is unavailable, and its type comes back as the empty string.
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertEquals("", NetworkUtils.getNetworkType(context));

        // With no active network at all the check answers false instead of failing.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
    }

    @Test
    public void typeOpenActivityPassesItsTypeOnAndClosesOtherTypes() {
        // The open type is read from the default_open_type extra.
        Intent intent = new Intent(BaseApplication.getApplication(), PlayerActivity.class).putExtra("default_open_type", 3);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        assertEquals(3, activity.getOpenType());

        // This intent carries no type, yet the started intent has the activity's type 3 in the
        // same extra.
        activity.startActivity(new Intent(activity, PlayerActivity.class));
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("default_open_type", -1));

        // The broadcast carries a type to spare and the app's package name; idling the main looper
        // delivers it.
        Intent close = new Intent("auto_close_action").putExtra("except_close_type", 3)
                .putExtra("extra_package_name", activity.getPackageName());
        activity.sendBroadcast(close);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Type 3 matches the activity's own, so it stays open; once the spared type is 5 it is
        // finished.
        assertFalse(activity.isFinishing());
        activity.sendBroadcast(close.putExtra("except_close_type", 5));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
