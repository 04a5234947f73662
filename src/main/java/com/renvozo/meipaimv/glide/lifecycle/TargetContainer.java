/*
 * Accepts lifecycle targets; ImageLifecycleBinder implements it with a duplicate-free set.
 */
package com.renvozo.meipaimv.glide.lifecycle;

public interface TargetContainer {

    void addTarget(LifecycleTarget target);
}
