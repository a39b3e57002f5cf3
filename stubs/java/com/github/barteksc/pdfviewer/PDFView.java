// Stand-in for AndroidPdfViewer's PDFView (not served by any registry here). No PDF renderer is rebuilt:
// load() reads the stream on a background thread, counts the document's page objects and, on the main
// thread, calls onLoad with that count, or onError when the stream is not a PDF or cannot be read.
// The view then shows a blank page with "Page n / count".
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    /** A page object: "/Type /Page" or "/Type/Page", but not "/Type /Pages" (the page tree). */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount = -1;
    /**
     * Set only when loading finishes; nothing here scrolls or swipes, so the shown page never
     * changes afterwards, unlike the library's view.
     */
    private int currentPage;
    private DefaultScrollHandle scrollHandle;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** Pages of the loaded document, -1 before a document has loaded. */
    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount < 0) {
            return;
        }
        canvas.drawColor(Color.LTGRAY);
        float margin = 16f * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(margin);
        canvas.drawText("Page " + (currentPage + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        if (scrollHandle != null) {
            scrollHandle.draw(canvas, getWidth(), currentPage);
        }
    }

    public class Configurator {

        private final InputStream stream;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;
        private DefaultScrollHandle handle;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        /** The stand-in renders no pages, so it reports no page errors. */
        public Configurator onPageError(OnPageErrorListener listener) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        /** Annotations are not rendered by the stand-in. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            handle = scrollHandle;
            return this;
        }

        public void load() {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                int pages = -1;
                Throwable error;
                try (InputStream in = stream) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
                    // Only the leading %PDF marker is checked before counting; the library instead
                    // opens the document with its renderer and calls onError for any it cannot
                    // open.
                    if (text.startsWith("%PDF")) {
                        pages = 0;
                        for (Matcher m = PAGE.matcher(text); m.find(); ) {
                            pages++;
                        }
                        error = null;
                    } else {
                        error = new IOException("Not a PDF document");
                    }
                } catch (IOException e) {
                    error = e;
                }
                int count = pages;
                Throwable t = error;
                main.post(() -> {
                    if (t != null) {
                        if (onError != null) {
                            onError.onError(t);
                        }
                        return;
                    }
                    pageCount = count;
                    currentPage = Math.max(0, Math.min(defaultPage, count - 1));
                    scrollHandle = handle;
                    invalidate();
                    if (onLoad != null) {
                        onLoad.loadComplete(count);
                    }
                });
            }, "PDFView-load").start();
        }
    }
}
