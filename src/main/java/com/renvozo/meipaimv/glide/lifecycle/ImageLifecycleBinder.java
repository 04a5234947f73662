/*
 * Wraps image views in WeakViewTarget objects and collects them in a target set; the binder is
 * both a container and a target, so it can itself be added to another container.
 */
package com.renvozo.meipaimv.glide.lifecycle;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.renvozo.meipaimv.res.AppResources;

import java.util.HashSet;
import java.util.Set;

public class ImageLifecycleBinder implements TargetContainer, LifecycleTarget {

    private Set<LifecycleTarget> targets = new HashSet<>();

    public static void attachLifecycle(@NonNull TargetContainer targetContainer,
            @NonNull ImageView imageView) {
        final Object object = imageView.getTag(AppResources.id.item_tag_target_lifecycle);
        // The view tag marks a view as already registered, so repeated calls for the same view add
        // nothing.
        if (!(object instanceof WeakViewTarget)) {
            final WeakViewTarget weakLifecycleTarget = new WeakViewTarget(imageView);
            imageView.setTag(AppResources.id.item_tag_target_lifecycle, weakLifecycleTarget);
            targetContainer.addTarget(weakLifecycleTarget);
        }
    }

    @Override
    public void addTarget(LifecycleTarget target) {
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }
}
