package io.fabric.sdk.android;

/**
 * Stand-in for a Fabric kit (the Fabric SDK is no longer served): what {@link Fabric#with} starts.
 */
public abstract class Kit {

    /** Called once when Fabric starts the kit. */
    protected abstract void onStart(android.content.Context context);
}
