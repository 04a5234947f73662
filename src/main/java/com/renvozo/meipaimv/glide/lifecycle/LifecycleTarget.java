/*
 * Marker type with no methods for anything a TargetContainer can hold.
 */
package com.renvozo.meipaimv.glide.lifecycle;

public interface LifecycleTarget {
}
