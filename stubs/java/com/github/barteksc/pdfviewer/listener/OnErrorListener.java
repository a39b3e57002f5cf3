// Stand-in for AndroidPdfViewer's OnErrorListener (not served by any registry here).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
