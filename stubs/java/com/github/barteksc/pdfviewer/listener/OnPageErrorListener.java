// Stand-in for android-pdf-viewer's OnPageErrorListener (com.github.barteksc.pdfviewer), which is not
// available here.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
