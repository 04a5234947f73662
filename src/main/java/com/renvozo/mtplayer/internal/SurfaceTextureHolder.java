/*
 * Tracks one SurfaceTexture with an availability flag and two detach flags, and decides in
 * releaseSurfaceTexture whether a texture is released, kept, or simply marked available again. The
 * detach flags are only ever set to true, so a holder moves one way through alive, about-to-detach
 * and detached. setSurfaceTexture routes the previous texture through the same decision before
 * storing the new one.
 */
package com.renvozo.mtplayer.internal;

import android.graphics.SurfaceTexture;
import android.util.Log;

public class SurfaceTextureHolder {

    private static final String TAG = SurfaceTextureHolder.class.getSimpleName();

    private SurfaceTexture surfaceTexture;
    private boolean available = true;
    private boolean willDetach = false;
    private boolean didDetach = false;

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Passing the held texture again does nothing; otherwise the old one goes through
        // releaseSurfaceTexture while it is still the held one, so it takes a same-texture branch.
        if (this.surfaceTexture != surfaceTexture) {
            releaseSurfaceTexture(this.surfaceTexture);
            this.surfaceTexture = surfaceTexture;
        }
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            Log.d(TAG, "releaseSurfaceTexture: null");
        } else if (didDetach) {
            // A texture other than the held one is released in every state.
            if (surfaceTexture != this.surfaceTexture) {
                Log.d(TAG, "releaseSurfaceTexture: didDetachFromWindow(): release different SurfaceTexture");
                surfaceTexture.release();
            } else if (!available) {
                Log.d(TAG, "releaseSurfaceTexture: didDetachFromWindow(): release detached SurfaceTexture");
                surfaceTexture.release();
            } else {
                Log.d(TAG, "releaseSurfaceTexture: didDetachFromWindow(): already released by TextureView");
            }
        } else if (willDetach) {
            if (surfaceTexture != this.surfaceTexture) {
                Log.d(TAG, "releaseSurfaceTexture: willDetachFromWindow(): release different SurfaceTexture");
                surfaceTexture.release();
            } else if (!available) {
                // Before final detach, an unavailable held texture is not released but flagged
                // available again.
                Log.d(TAG, "releaseSurfaceTexture: willDetachFromWindow(): re-attach SurfaceTexture to TextureView");
                setAvailable(true);
            } else {
                Log.d(TAG, "releaseSurfaceTexture: willDetachFromWindow(): will released by TextureView");
            }
        } else {
            if (surfaceTexture != this.surfaceTexture) {
                Log.d(TAG, "releaseSurfaceTexture: alive: release different SurfaceTexture");
                surfaceTexture.release();
            } else if (!available) {
                Log.d(TAG, "releaseSurfaceTexture: alive: re-attach SurfaceTexture to TextureView");
                setAvailable(true);
            } else {
                Log.d(TAG, "releaseSurfaceTexture: alive: will released by TextureView");
            }
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public void willDetachFromWindow() {
        Log.d(TAG, "willDetachFromWindow()");
        willDetach = true;
    }

    public void didDetachFromWindow() {
        Log.d(TAG, "didDetachFromWindow()");
        didDetach = true;
    }
}
