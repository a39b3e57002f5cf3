// Stand-in for AndroidPdfViewer's DefaultScrollHandle (not served by any registry here): the page-number
// handle at the right edge of a PDFView, drawn by the view it is set on.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Not a View here, so it cannot be dragged to change page, unlike the library's handle.
 */
public class DefaultScrollHandle {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    public DefaultScrollHandle(Context context) {
        dp = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(14f * dp);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Draws the current page number (0-based page given) in a box at the right edge. */
    public void draw(Canvas canvas, int width, int page) {
        float w = 40f * dp, h = 40f * dp;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(width - w, 0, width, h, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(String.valueOf(page + 1), width - w / 2f, h / 2f + paint.getTextSize() / 3f, paint);
    }
}
