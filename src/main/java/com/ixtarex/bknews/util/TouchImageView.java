/*
 * Shows a drawable through an image matrix that pinch and drag gestures change in place. fitImage
 * rebuilds the matrix whenever the drawable or the view size changes, so every change starts from
 * the fitted 1x view. The scale listener and onTouchEvent add scales and translations to that
 * matrix, and keepInView corrects each change before it is shown. The matrix and zoom are shared
 * by all of these. A null matrix means there is nothing to fit yet, which turns the gestures off.
 */
package com.ixtarex.bknews.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that fits its image, zooms it by pinching (1x to 4x) and pans it by dragging. The
 * image never leaves a gap at an edge it overflows, and is centred along an axis it does not fill.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    // Not initialised in declarations: setImageDrawable may run from the super constructor.
    private Matrix matrix;
    /**
     * Current scale relative to the fitted image. onScale keeps it between 1 and MAX_ZOOM, and
     * fitImage resets it to 1.
     */
    private float zoom;
    /**
     * Last pointer position seen; each ACTION_MOVE measures its drag delta from it.
     */
    private PointF last;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        last = new PointF();
        // The MATRIX scale type makes the view draw through setImageMatrix; any other scale type
        // would ignore the matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (matrix == null) return false;
                // Clamps the step so zoom stays between 1 and MAX_ZOOM: at zoom 3.5 a factor of
                // 1.5 is cut to 4/3.5 ≈ 1.14, which ends exactly at 4.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // The size is zero before layout; onSizeChanged calls this again once the view has been
        // measured.
        if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            matrix = null;
            return;
        }
        matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (matrix != null && !scaleDetector.isInProgress()) {
                    // Panning is skipped while a pinch is running, so two fingers don't drag the
                    // image as well as scale it.
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInView();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue the drag from a finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
            default:
                last.set(event.getX(), event.getY());
        }
        // The event is always consumed, so the later moves of the gesture keep arriving here.
        return true;
    }

    private void keepInView() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, float size) {
        // Content no larger than the view is centred: start 100 and end 300 in a 500 view give
        // (500-300-100)/2 = 50, which moves it to 150..350.
        if (end - start <= size) return (size - end - start) / 2;
        // Otherwise a gap at the start is closed first, then a gap at the end; with no gap the
        // offset is 0.
        if (start > 0) return -start;
        return end < size ? size - end : 0;
    }
}
