/*
 * Tracks activities by class name through an application-wide lifecycle callback, and lets callers
 * finish extra instances of the same screen. init registers the lifecycle listener and a home-key
 * receiver, and can limit tracking to the given classes; release undoes those registrations. On
 * creation, a tracked activity is appended to its class's list in trackedActivities and pushed
 * onto activityStack, and on destruction it is removed from both. finishActivitiesByName and
 * finishExtraActivities finish older instances from these lists, and creation itself caps each
 * class list at five. All state is static and shared across the process, and the lists hold weak
 * references, so an entry can remain after its activity has been collected.
 */
package com.renvozo.meipaimv.community.feedline.tag;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.HomeKeyEventBroadCastReceiver;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailActivity;
import com.renvozo.meipaimv.push.BadgeManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;

public class ActivityStackManager {
    /**
     * Created by the first init and reused by later ones; only release with full set to true drops
     * it.
     */
    private static ActivityLifecycleListener lifecycleListener;
    /**
     * Created and registered again on each init that has an application; release unregisters it
     * and sets it to null.
     */
    private static HomeKeyEventBroadCastReceiver homeKeyReceiver;
    /**
     * True tracks every activity class; init sets it to false when target classes are passed, so
     * that only keys already present in trackedActivities are tracked.
     */
    private static boolean trackAll = true;
    /**
     * Maps a class name to its instances, oldest first. It stays null until the first init with a
     * non-null application, so every access checks for null.
     */
    private static Map<String, LinkedList<WeakReference<Activity>>> trackedActivities
            = null;
    /**
     * Every tracked activity in creation order, across all classes; each entry is removed when its
     * activity is destroyed.
     */
    private static Stack<WeakReference<Activity>> activityStack = new Stack<>();

    /**
     * Finishes instances of one tracked class and returns how many it handled. With one instance,
     * it finishes that one and returns 1, leaving the reference in the list until
     * onActivityDestroyed removes it. With more, it keeps the oldest, finishes and removes the
     * rest, and returns size - 1, so 4 instances leave the first and return 3. An unknown name, an
     * empty list or a missing init returns 0.
     */
    public static int finishActivitiesByName(@NonNull String clazzName) {
        int count = 0;
        if (trackedActivities != null) {
            LinkedList<WeakReference<Activity>> list = trackedActivities.get(clazzName);
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                if (size == 1) {
                    Activity activity = list.get(0).get();
                    if (activity != null) {
                        activity.finish();
                    }
                    count = 1;
                } else {
                    Iterator<WeakReference<Activity>> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        WeakReference<Activity> reference = iterator.next();
                        // The first reference is the oldest instance; skipping it is what lets
                        // that instance survive.
                        if (count == 0) {
                            count++;
                            continue;
                        }
                        Activity activity = reference.get();
                        if (activity != null) {
                            activity.finish();
                        }
                        iterator.remove();
                        count++;
                    }
                    // Overwrites the loop's own tally, so the result is the number of entries
                    // removed.
                    count = size - 1;
                }
            }
        }
        return count;
    }

    /**
     * For every tracked class, finishes all instances except the oldest and the newest; for
     * example, [A, B, C, D] loses B and then C, leaving [A, D]. Lists of two or fewer are left
     * unchanged. A middle reference is dropped even when its activity is gone or already
     * finishing, but finish() is called only on a live activity that is not finishing.
     */
    public static void finishExtraActivities() {
        if (trackedActivities != null && !trackedActivities.isEmpty()) {
            int count = 0;
            int homepageCount = 0;
            int mediaPageCount = 0;
            for (Map.Entry<String, LinkedList<WeakReference<Activity>>> entry : trackedActivities.entrySet()) {
                LinkedList<WeakReference<Activity>> list = entry.getValue();
                // Keeps the first and last entry of each list. The index steps back after each
                // removal, so every middle entry is visited.
                for (int i = 1; i < list.size() - 1; i++) {
                    WeakReference<Activity> reference = list.get(i);
                    if (reference != null) {
                        list.remove(reference);
                        i--;
                        Activity activity = reference.get();
                        if (activity != null && !activity.isFinishing()) {
                            count++;
                            if (activity instanceof HomepageActivity) {
                                homepageCount++;
                            } else if (activity instanceof MediaDetailActivity) {
                                mediaPageCount++;
                            }
                            activity.finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds default_open_type = 3 to the intent and starts it from the given activity; a null
     * activity or a null intent does nothing.
     */
    public static void startActivityWithOpenType(Activity startActivity, Intent intent) {
        if (startActivity != null && intent != null) {
            intent.putExtra("default_open_type", 3);
            startActivity.startActivity(intent);
        }
    }

    /**
     * Undoes the registrations made by init. The listener is unregistered but kept for reuse
     * unless full is true, which also restores trackAll. Clearing the map removes the target class
     * keys, so a selective init must run again to track them. With a null application nothing is
     * unregistered, but the map is still cleared.
     */
    public static void release(Application application, boolean full) {
        if (lifecycleListener != null && application != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleListener);
        }
        if (homeKeyReceiver != null && application != null) {
            application.unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
        if (trackedActivities != null) {
            trackedActivities.clear();
        }
        if (full) {
            lifecycleListener = null;
            trackAll = true;
        }
    }

    @SafeVarargs
    public static void init(Application application, @Nullable Class... target) {
        // Releasing first keeps a repeated init from registering the listener and the receiver
        // twice.
        release(application, false);
        trackAll = true;
        if (application != null) {
            if (trackedActivities == null) {
                trackedActivities = new HashMap<>(10);
            }
            if (lifecycleListener == null) {
                lifecycleListener = new ActivityLifecycleListener();
            }
            // Each non-null target gets an empty list, which is what lets its class pass the check
            // in onActivityCreated once trackAll is false; a null or empty array keeps every class
            // tracked.
            if (target != null && target.length > 0) {
                trackAll = false;
                Class clz;
                for (int i = 0, size = target.length; i < size; i++) {
                    clz = target[i];
                    if (clz != null) {
                        trackedActivities.put(clz.getName(), new LinkedList<WeakReference<Activity>>());
                    }
                }
            }
            application.registerActivityLifecycleCallbacks(lifecycleListener);
            homeKeyReceiver = new HomeKeyEventBroadCastReceiver();
            // onActivityResumed consumes HomeKeyEventBroadCastReceiver.homeKeyPressed, which is
            // tied to this receiver's class.
            application.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    private static class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            String activityClazzName = activity.getClass().getName();
            // With trackAll false, only classes registered by init pass this check; with trackAll
            // true, a class seen for the first time gets a new list.
            if (trackedActivities != null && (trackAll || trackedActivities.containsKey(activityClazzName))) {
                LinkedList<WeakReference<Activity>> list = trackedActivities.get(activityClazzName);
                if (list == null) {
                    list = new LinkedList<>();
                    trackedActivities.put(activityClazzName, list);
                }
                // Caps each class at five instances. When a sixth arrives, the second-oldest is
                // finished and removed, so the oldest is kept; [A, B, C, D, E] plus F gives [A, C,
                // D, E, F]. The break right after the remove keeps the for-each iterator from
                // throwing ConcurrentModificationException.
                if (list.size() == 5) {
                    int i = 0;
                    for (WeakReference<Activity> reference : list) {
                        if (i++ == 1) {
                            if (reference != null) {
                                list.remove(reference);
                                Activity anotherActivity = reference.get();
                                if (anotherActivity != null) {
                                    anotherActivity.finish();
                                }
                            }
                            break;
                        }
                    }
                }
                list.add(new WeakReference<>(activity));
                activityStack.push(new WeakReference<>(activity));
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!activityStack.isEmpty()) {
                Activity topActivity;
                for (int i = 0, size = activityStack.size(); i < size; i++) {
                    WeakReference<Activity> reference = activityStack.elementAt(i);
                    if (reference != null && (topActivity = reference.get()) != null) {
                        if (topActivity instanceof Selectable && !((Selectable) topActivity)
                                .isSelected()) {
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Runs for every destroyed activity, whether it is tracked or not.
            PlatformManager.releaseActivity(activity);
            String activityClazzName = activity.getClass().getName();
            // Removes only the first reference that points to this exact instance, compared by
            // identity.
            if (trackedActivities != null && trackedActivities.containsKey(activityClazzName)) {
                LinkedList<WeakReference<Activity>> list = trackedActivities.get(activityClazzName);
                if (list != null && !list.isEmpty()) {
                    Iterator<WeakReference<Activity>> iterator = list.iterator();
                    WeakReference<Activity> activityReference;
                    while (iterator.hasNext()) {
                        activityReference = iterator.next();
                        if (activityReference != null && activityReference.get() == activity) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            // Finds this instance in activityStack by identity and removes that one entry; an
            // untracked activity leaves the stack unchanged.
            int index = -1;
            WeakReference<Activity> reference;
            for (int i = 0, size = activityStack.size(); i < size; i++) {
                reference = activityStack.get(i);
                if (reference != null && activity == reference.get()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                activityStack.remove(index);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The flag is cleared before the badges are reset, so one home-key press leads to one
            // reset, at the next activity that resumes.
            if (HomeKeyEventBroadCastReceiver.homeKeyPressed) {
                HomeKeyEventBroadCastReceiver.homeKeyPressed = false;
                BadgeManager.resetBadges(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }
    }
}
