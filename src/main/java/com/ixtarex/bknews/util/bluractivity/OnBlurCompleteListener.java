/*
 * A single callback that BlurBehind.execute calls on its own thread, even when it took no
 * snapshot.
 */
package com.ixtarex.bknews.util.bluractivity;

/**
 * Called by BlurBehind.execute once the snapshot is taken.
 */
public interface OnBlurCompleteListener {
    void onBlurComplete();
}
