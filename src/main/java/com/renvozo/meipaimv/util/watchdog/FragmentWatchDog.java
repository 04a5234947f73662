/*
 * Provides static hooks that fragments call from their lifecycle callbacks to log the event under
 * the tag "FragmentWatchDog", together with the fragment's simple class name. Each hook logs only
 * when LogManager's level is below 6 and the fragment is not null. A null fragment is skipped
 * silently.
 */
package com.renvozo.meipaimv.util.watchdog;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renvozo.library.optimus.log.LogManager;

public class FragmentWatchDog {

    public static void logFragmentStart(Fragment fragment) {
        if (LogManager.getLevel() < 6 && fragment != null) {
            // Example output: "Fragment[HomeFragment] onStart".
            LogManager.debug("FragmentWatchDog", "Fragment[" + fragment.getClass().getSimpleName() +
                    "] onStart");
        }
    }

    public static void logFragmentCreate(Fragment fragment, Bundle savedInstanceState) {
        if (LogManager.getLevel() < 6 && fragment != null) {
            // Records whether savedInstanceState is null, which tells a fresh creation apart from
            // a restored one.
            LogManager.debug("FragmentWatchDog", "Fragment[" + fragment.getClass().getSimpleName() +
                    "] onCreate," + "savedInstanceState is null ? " + (savedInstanceState == null));
        }
    }

    public static void logFragmentHiddenChanged(Fragment fragment, boolean hidden) {
        if (LogManager.getLevel() < 6 && fragment != null) {
            // Logs the new hidden flag passed to onHiddenChanged, so "hidden?true" means the
            // fragment was just hidden.
            LogManager.debug("FragmentWatchDog", "Fragment[" + fragment.getClass().getSimpleName() +
                    "] onHiddenChanged,hidden?" + hidden);
        }
    }

    public static void logFragmentResume(Fragment fragment) {
        if (LogManager.getLevel() < 6 && fragment != null) {
            LogManager.debug("FragmentWatchDog", "Fragment[" + fragment.getClass().getSimpleName() +
                    "] onResume");
        }
    }

    public static void logFragmentPause(Fragment fragment) {
        if (LogManager.getLevel() < 6 && fragment != null) {
            LogManager.debug("FragmentWatchDog", "Fragment[" + fragment.getClass().getSimpleName() +
                    "] onPause");
        }
    }

    public static void logFragmentStop(Fragment fragment) {
        if (LogManager.getLevel() < 6 && fragment != null) {
            LogManager.debug("FragmentWatchDog", "Fragment[" + fragment.getClass().getSimpleName() +
                    "] onStop");
        }
    }

    public static void logFragmentDestroy(Fragment fragment) {
        if (LogManager.getLevel() < 6 && fragment != null) {
            // The message text is kept exactly as written, so searches for this entry must use
            // that spelling.
            LogManager.debug("FragmentWatchDog", "Fragment[" + fragment.getClass().getSimpleName() +
                    "] onDestory");
        }
    }
}
