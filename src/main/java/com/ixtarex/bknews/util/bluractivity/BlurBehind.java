/*
 * Keeps one downscaled snapshot in a process-wide singleton, so execute in one activity and
 * setBackground in the next share it. execute draws the decor view on the calling thread before
 * the listener runs. setBackground only reads what the last successful execute stored.
 */
package com.ixtarex.bknews.util.bluractivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Keeps a blurred snapshot of one activity so the next one can show it behind itself.
 * execute takes the snapshot and then calls the listener; setBackground puts the snapshot on the
 * window of the activity that is shown next.
 */
public class BlurBehind {

    // The snapshot is kept at 1/8 size. Drawing it stretched over the window blurs it.
    private static final int DOWNSCALE = 8;
    private static final BlurBehind instance = new BlurBehind();

    private Bitmap blurred;

    public static BlurBehind getInstance() {
        return instance;
    }

    /** With a null activity, or one not laid out yet, the last snapshot stays and only the listener runs. */
    public void execute(Activity activity, OnBlurCompleteListener listener) {
        View view = activity == null ? null : activity.getWindow().getDecorView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shot));
            // Integer division shrinks each side, for example 1080×1920 to 135×240. max(1, …)
            // stops a side under 8 pixels from becoming zero, which createScaledBitmap rejects.
            // Filtering smooths the reduced pixels.
            blurred = Bitmap.createScaledBitmap(shot, Math.max(1, shot.getWidth() / DOWNSCALE), Math.max(1, shot.getHeight() / DOWNSCALE), true);
        }
        // The listener runs on every call, after the snapshot when one was taken.
        listener.onBlurComplete();
    }

    /** Sets the blurred snapshot as the window background of activity. Does nothing when there is none. */
    public void setBackground(Activity activity) {
        if (blurred != null) {
            activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), blurred));
        }
    }
}
