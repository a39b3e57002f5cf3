/*
 * Shows either an About screen or a Contact screen, depending on the "type" extra, and fills it
 * from the web service. initialization reads that extra and builds the loading dialog first,
 * because getAboutUs and getContactUs show that dialog as soon as they are called and their
 * callbacks dismiss it. About data goes to setAboutUs, which loads a banner image and renders HTML
 * content in a WebView. Contact data goes to setContactUs, which fills four text views. The
 * network callbacks, the WebView page callbacks and onStop all share the one dialog, so each
 * dismisses it only when it is showing.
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
import android.support.design.card.MaterialCardView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutContactUsActivity extends AppCompatActivity {

    /**
     * Each view getter runs findViewById again on every call instead of caching the view, so it
     * only works after setContentView has run in onCreate.
     */
    private ImageView getAboutImage() {
        return findViewById(R.id.expandedImage);
    }

    private MaterialCardView getContactCard() {
        return findViewById(R.id.cardContact);
    }

    private WebView getWebViewAbout() {
        return findViewById(R.id.webViewAbout);
    }

    private TextView getTxtAddress() {
        return findViewById(R.id.txtAddress);
    }

    private TextView getTxtMobile() {
        return findViewById(R.id.txtMobile);
    }

    private TextView getTxtWebSite() {
        return findViewById(R.id.txtWebSite);
    }

    private TextView getTxtEmail() {
        return findViewById(R.id.txtEmail);
    }

    /**
     * Kept as a field because initialization sets the title after onCreate has assigned the
     * toolbar.
     */
    private Toolbar toolbar;
    /**
     * A value of 1 selects About; any other value selects Contact.
     */
    private int type;
    /**
     * One non-cancelable loading dialog, shared by the requests, the WebView page callbacks and
     * onStop.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_contact_us);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must run after the toolbar field is assigned, because initialization calls
        // toolbar.setTitle.
        initialization();
        // The toolbar's navigation icon closes this activity.
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initialization() {
        // When the extra is missing the default 0 applies, so the Contact branch is taken.
        type = getIntent().getIntExtra("type", 0);

        dialog = new Dialog(AboutContactUsActivity.this);
        // With cancel disabled, the back key cannot close the dialog; only a callback or onStop
        // dismisses it.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Starting the request before setting the title is harmless, because the response arrives
        // asynchronously after this method returns.
        if (type == 1) {
            getAboutUs();
            toolbar.setTitle("About Us");
            getWebViewAbout().setVisibility(View.VISIBLE);
        } else {
            getContactUs();
            toolbar.setTitle("Contact Us");
            getContactCard().setVisibility(View.VISIBLE);
        }
    }

    private void getAboutUs() {
        dialog.show();
        // enqueue runs the call in the background, and Retrofit on Android delivers the callbacks
        // on the main thread, so they can touch views directly.
        Url.getWebService().getAboutUs().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed before the result is checked, so it closes for success
                // and error alike.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        // The body is read in full as a string. A read IOException, or JSON
                        // without an object under "ResponseData", lands in the catch and shows the
                        // generic error toast.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        setAboutUs(jsonObject.getJSONObject("ResponseData"));
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(AboutContactUsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AboutContactUsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d(AppConstant.TAG, "About Error : " + t.getMessage());
                Toast.makeText(AboutContactUsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setAboutUs(JSONObject data) {

        // The splash logo shows as the placeholder while the "BannerImg" URL loads into the header
        // image.
        Glide.with(AboutContactUsActivity.this)
                .load(data.optString("BannerImg"))
                .apply(RequestOptions.placeholderOf(R.drawable.splash_logo))
                .into(getAboutImage());

        // JavaScript is enabled so that scripts inside the server's Content HTML can run.
        getWebViewAbout().getSettings().setJavaScriptEnabled(true);
        getWebViewAbout().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("@devtag", "url1 : " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AboutContactUsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading dialog comes back while the HTML renders, and onPageFinished hides
                // it again.
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // A back key-down goes back in the WebView's own history when it has any, and the event is
        // consumed. Otherwise false lets the activity handle back as usual.
        getWebViewAbout().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && getWebViewAbout().canGoBack()) {
                    getWebViewAbout().goBack();
                    return true;
                }
            }
            return false;
        });
        // The content is wrapped in a style block that limits images to the view's width and keeps
        // their aspect ratio, inside a justified div. The fixed base URL is the origin used to
        // resolve relative links in the content.
        getWebViewAbout().loadDataWithBaseURL("https://www.instagram.com",
                "<style>img{display: inline;height: auto;max-width: 100%;}</style><div style='text-align: justify;'>" + data.optString("Content") + "</div>",
                "text/html",
                "UTF-8",
                "");
    }

    private void getContactUs() {
        dialog.show();
        Url.getWebService().getContactUs().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        setContactUs(jsonObject.getJSONObject("ResponseData"));
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(AboutContactUsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AboutContactUsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d(AppConstant.TAG, "Contact Error : " + t.getMessage());
                Toast.makeText(AboutContactUsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setContactUs(JSONObject data) {
        // optString returns an empty string for an absent key, so a missing field leaves its text
        // view blank instead of throwing.
        getTxtAddress().setText(data.optString("Address"));
        getTxtMobile().setText(data.optString("Phone"));
        getTxtEmail().setText(data.optString("Email"));
        getTxtWebSite().setText(data.optString("Web"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed when the activity stops, so it does not stay on screen after the
        // activity is hidden. Callbacks that arrive later check isShowing first.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
