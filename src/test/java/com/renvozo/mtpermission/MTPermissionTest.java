/*
 * Exercises MTPermission's request and result handling on an activity whose methods are marked
 * with annotations for request code 7. request either calls the @PermissionGranded method at once
 * when everything is granted, or asks the system only for the missing permissions. The activity
 * forwards onRequestPermissionsResult to MTPermission, which picks @PermissionDined or
 * @PermissionNoShowRationable depending on whether a rationale should be shown. A
 * PreRequesListener that returns false cancels a request before anything is asked or called.
 */
package com.renvozo.mtpermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;
import com.renvozo.mtpermission.listener.PreRequesListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MTPermissionTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * The activity is both the host and the target: calls records which annotated method ran and
     * with which first permission. It is public and static so Robolectric can create it.
     */
    public static class PermissionActivity extends Activity {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // this is passed twice, once as the activity and once as the object whose annotated
            // methods receive the result.
            MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
        }

        /**
         * The 7 in each annotation ties the method to request code 7, the code every request in
         * these tests uses.
         */
        @PermissionGranded(7)
        void granted() {
            calls.add("granted");
        }

        @PermissionDined(7)
        void denied(String[] permissions) {
            calls.add("denied " + permissions[0]);
        }

        @PermissionNoShowRationable(7)
        void noRationale(String[] permissions) {
            calls.add("noRationale " + permissions[0]);
        }
    }

    private PermissionActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    @Test
    public void grantedPermissionsCallTheGrantedMethod() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        MTPermission.request(activity, activity, 7, null, CAMERA);
        assertEquals("[granted]", activity.calls.toString());
        // Nothing was asked of the system because the permission was already granted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionsCallTheDeniedOrNoRationaleMethod() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // Only AUDIO is missing, so the system request lists AUDIO alone under code 7.
        MTPermission.request(activity, activity, 7, null, CAMERA, AUDIO);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);
        assertArrayEquals(new String[]{AUDIO}, asked.requestedPermissions);

        // With a rationale to show, a denial calls the denied method.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        activity.onRequestPermissionsResult(7, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Without a rationale, the same denial calls noRationale instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, false);
        activity.onRequestPermissionsResult(7, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A result for code 8 matches no annotated method, so calls stays as it was.
        activity.onRequestPermissionsResult(8, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals("[denied " + AUDIO + ", noRationale " + AUDIO + "]", activity.calls.toString());
    }

    @Test
    public void preRequestListenerCanStopTheRequest() {
        MTPermission.request(activity, activity, 7, new PreRequesListener() {
            @Override
            public boolean onPreRequest(int requestCode) {
                return false;
            }
        }, CAMERA);
        // Returning false from onPreRequest stops the request, so no permission is asked and no
        // method is called.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, activity.calls.size());
    }
}
