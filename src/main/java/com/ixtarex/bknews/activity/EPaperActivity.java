/*
 * Shows a PDF e-paper whose URL and title arrive in the starting intent's extras. The activity
 * builds a loading dialog and starts LoadPDF. LoadPDF opens the URL stream on a background thread,
 * then hands it to PDFView on the main thread. The one dialog field is shared by every step:
 * onPreExecute shows it, and it is dismissed when the document loads, when loading fails, when the
 * stream could not be opened, or when the activity stops.
 */
package com.ixtarex.bknews.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.ixtarex.bknews.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Silences the lint warning for LoadPDF, a non-static inner AsyncTask that keeps a reference to
 * this activity while it runs.
 */
@SuppressLint("StaticFieldLeak")
public class EPaperActivity extends AppCompatActivity {

    /**
     * Built in initialization before LoadPDF starts, because onPreExecute shows it and every later
     * step dismisses it.
     */
    private Dialog dialog;

    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_ePaper);
    }

    private PDFView getPDFView() {
        return findViewById(R.id.pdfView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epaper);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initialization();
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initialization() {
        String pdfUrl = getIntent().getExtras().getString("pdfUrl");
        String title = getIntent().getExtras().getString("title");
        getTxtTitle().setText(title);
        dialog = new Dialog(this);
        // The user cannot dismiss the dialog with back while the PDF loads, and the transparent
        // window background leaves only the loading layout visible.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs last in initialization, so the dialog already exists when onPreExecute shows it.
        new LoadPDF().execute(pdfUrl);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes a dialog still open when the activity leaves the screen, for example if the user
        // navigates away mid-load.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private class LoadPDF extends AsyncTask<String, Void, InputStream> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected InputStream doInBackground(String... params) {
            // Stays null if opening fails; a malformed URL throws MalformedURLException, which is
            // an IOException and is caught here too.
            InputStream inputStream = null;
            try {
                URL url = new URL(params[0]);
                inputStream = url.openStream();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream != null) {
                // PDFView reads the open stream itself. The loading dialog is dismissed in onLoad,
                // once the document has been parsed, or in onError when it cannot be.
                getPDFView().fromStream(inputStream)
                        .defaultPage(0)
                        .onLoad(nbPages -> {
                            // The dialog may already have been dismissed by onStop, so it is
                            // checked before dismissing.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        })
                        .enableAnnotationRendering(true)
                        .scrollHandle(new DefaultScrollHandle(EPaperActivity.this))
                        .onPageError((page, t) -> Toast.makeText(EPaperActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show())
                        .onError(t -> {
                            // A per-page error only shows a toast, while a failure of the whole
                            // document also closes the dialog.
                            dialog.dismiss();
                            Toast.makeText(EPaperActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                        })
                        .load();
            } else {
                // A null stream means doInBackground could not open the URL, so nothing is handed
                // to PDFView.
                dialog.dismiss();
                Toast.makeText(EPaperActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
