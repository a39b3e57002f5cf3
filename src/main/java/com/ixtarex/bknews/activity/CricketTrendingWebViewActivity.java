/*
 * Shows an embedded HTML widget in a WebView, with a localized title and an advertisement image.
 * initialization reads the "type" extra and the "lang" preference to choose one of two iframe
 * snippets and its title. It also builds the loading dialog and sets up the advertisement from a
 * cached JSON list. loadWebView must run after initialization, because it loads widgetHtml and its
 * page callbacks show and hide that dialog. Links open in external apps, and onDestroy dismisses
 * the dialog and destroys the WebView.
 */
package com.ixtarex.bknews.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.pojo.Advertisment;
import com.ixtarex.bknews.util.AppConstant;

import java.util.List;

public class CricketTrendingWebViewActivity extends AppCompatActivity {

    /**
     * Kept as a field so the key listener and onDestroy can reach it.
     */
    private WebView webView;
    private Dialog dialog;
    private int type;
    /**
     * Holds only an iframe fragment, chosen once in initialization and loaded as the whole page by
     * loadWebView.
     */
    private String widgetHtml;
    private String lang;
    private ImageView imgNewsAdv;

    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_cricket_trending);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cricket_trending_web_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initialization();
        toolbar.setNavigationOnClickListener(view -> finish());

        loadWebView();
    }

    @SuppressLint("SetTextI18n")
    private void initialization() {
        webView = findViewById(R.id.cricketWebView);
        imgNewsAdv = findViewById(R.id.imgNewsAdv);
        // A value of 1 selects the live-score widget; any other value, including the default 0,
        // selects the trending widget.
        type = getIntent().getIntExtra("type", 0);
        lang = AppConstant.getPreferences(CricketTrendingWebViewActivity.this, "lang");
        dialog = new Dialog(CricketTrendingWebViewActivity.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (type == 1) {
            widgetHtml = "<iframe src=\"http://www.cricwaves.com/cricket/widgets/!/1/www.newsportal.example/1/n/All/All/All/2/w?dtab=&amp;hrInt12=\" width=\"300\" height=\"500\" scrolling=\"no\" frameborder=\"0\" marginheight=\"0\" style=\"margin:0; padding:0;\" marginwidth=\"0\"></iframe>";
            // Only the exact value "guj" selects the alternate title text; any other stored value
            // gets the English title.
            if (lang.equals("guj")) {
                getTxtTitle().setText("લાઈવ સ્કોર");
            } else {
                getTxtTitle().setText("Live Score");
            }
        } else {
            widgetHtml = "<iframe style=\"background: transparent\" src=\"https://liveindex.org/widget/300-light.php\" width=\"300\" height=\"320\" frameborder=\"0\"></iframe>";
            if (lang.equals("guj")) {
                getTxtTitle().setText("ટ્રેન્ડિંગ કલોઉડ");
            } else {
                getTxtTitle().setText("Trending Cloud");
            }
        }

        /* Set Advertisment */
        String detailAddStr = AppConstant.getPreferences(CricketTrendingWebViewActivity.this, "detailAdv");
        if (!detailAddStr.equals("")) {
            List<Advertisment> advertisments = new Gson().fromJson(detailAddStr, new TypeToken<List<Advertisment>>() {
            }.getType());
            // Only the last entry is used, for both the image and the link; with three cached
            // entries, index 2 is shown.
            if (advertisments.size() != 0) {
                Glide.with(CricketTrendingWebViewActivity.this)
                        .load(advertisments.get(advertisments.size() - 1).getImg())
                        .apply(RequestOptions.placeholderOf(R.drawable.adv))
                        .into(imgNewsAdv);

                // The click opens that same last entry's link with ACTION_VIEW, reading the
                // captured list when the user taps.
                imgNewsAdv.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisments.get(advertisments.size() - 1).getLink()));
                    startActivity(intent);
                });
            } else {
                // An empty cached list falls back to the bundled adv drawable with no click
                // action.
                imgNewsAdv.setImageResource(R.drawable.adv);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("@devtag", "url1 : " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(CricketTrendingWebViewActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // A back key-down steps back in the WebView's history when possible; otherwise false
        // passes it on to the activity.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
            return false;
        });
        // loadData renders the iframe fragment directly; the widget's own content then loads from
        // its src address inside the frame.
        webView.loadData(widgetHtml, "text/html", "utf-8");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed in case a page load was still in progress when the activity was
        // destroyed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (webView != null) {
            // Destroying the WebView releases its resources; it must not be used after this.
            webView.destroy();
        }
    }
}
