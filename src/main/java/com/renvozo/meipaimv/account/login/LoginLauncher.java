/*
 * Entry points that pass a login request to the LoginImpl service looked up through Lotus. A null
 * host is ignored silently. Each overload forwards to the matching login method.
 * launchOnCurrentWindow passes the activity's support fragment manager instead of the activity
 * itself.
 */
package com.renvozo.meipaimv.account.login;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.lotus.process.Lotus;
import com.renvozo.meipaimv.lotus.LoginImpl;

public class LoginLauncher {
    /**
     * Looks the service up on every call; nothing is cached here, so each launch asks Lotus again.
     */
    private static LoginImpl lotus() {
        return Lotus.getInstance().invoke(LoginImpl.class);
    }

    public static void launch(Activity activity, @NonNull LoginParams loginParams) {
        if (activity != null) {
            lotus().login(activity, loginParams);
        }
    }

    /**
     * Does nothing if the activity or its fragment manager is null; LoginActivity calls this from
     * onCreate after reading its params.
     */
    public static void launchOnCurrentWindow(FragmentActivity activity, @NonNull LoginParams loginParams) {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null) {
                lotus().loginOnCurrentWindow(fragmentManager, loginParams);
            }
        }
    }

    public static void launch(Fragment hostFragment) {
        if (hostFragment != null) {
            lotus().login(hostFragment);
        }
    }

    public static void launch(Context context) {
        if (context != null) {
            lotus().login(context);
        }
    }
}
