/*
 * Shows a help PDF from the app's assets using the PDFView library. The file is chosen from the
 * language code saved by Store: the French and Spanish codes get their own files, and anything
 * else, including English and the empty default, gets the English one. The viewer opens on page 0,
 * scrolls vertically with a spacing of 10 between pages, and sets the window title to the file
 * name and page number on each page change. Pages that fail to load are logged.
 */
package com.norribex.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.norribex.amos.et20player.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

public class PdfViewActivity extends FragmentActivity{
    private static final String TAG = "PdfViewActivity.class.getSimpleName()";
    
    private PDFView pdfView;
    public String SAMPLE_FILE = "ET20Help_EN.pdf";
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfview_layout);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        
        String local = Store.getLanguageLocal(this);
        
        
        // getLanguageLocal returns "" when no language is saved, and that value falls through to
        // the English file in the else branch.
        if (local.equals("en")) {
            SAMPLE_FILE = "ET20Help_EN.pdf";
        } else if(local.equals("fr_rFR")){
            SAMPLE_FILE = "ET20Help_FR.pdf";
            
        }else if(local.equals("es_rES")){
            // The es_rES locale opens ET20Help_SP.pdf.
            SAMPLE_FILE = "ET20Help_SP.pdf";
            
        }else{
            SAMPLE_FILE = "ET20Help_EN.pdf";
        }

        

        pdfView.fromAsset(SAMPLE_FILE)
                .defaultPage(0)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // page is zero-based, so the first page of a 12-page English file shows as
                        // "ET20Help_EN.pdf 1 /12".
                        setTitle(String.format("%s %s /%s", SAMPLE_FILE, page + 1, pageCount));
                    }
                })
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)
                .spacing(10)
                .onPageError(new OnPageErrorListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onPageError(int page, Throwable t) {
                        Log.e(TAG, "onPageError: Cannot load page" + page );
                    }
                }).load();
    }

}
