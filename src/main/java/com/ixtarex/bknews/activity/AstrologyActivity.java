/*
 * Fetches one astrology record from the web service and displays it: a thumbnail, title, byline,
 * date, HTML content in a WebView, and twelve sign texts converted from HTML to plain strings.
 * onCreate builds the loading dialog in initialization before calling getAstrology, which shows
 * the dialog at once. A response with IsSuccess true and non-empty ResponseData is parsed by Gson
 * into the astrology field, which setAstrologyData then reads. An empty ResponseData hides the
 * content and share layouts and shows the no-zodiac message instead. A server-reported failure
 * shows the response's Message; HTTP and transport failures show a generic error toast.
 */
package com.ixtarex.bknews.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.pojo.Astrology;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AstrologyActivity extends AppCompatActivity {

    /**
     * A non-cancelable loading dialog, shown only for the network request and dismissed by its
     * callbacks or by onStop.
     */
    private Dialog dialog;
    /**
     * Assigned only in the response callback, just before setAstrologyData, which reads it. It
     * stays null until a successful parse.
     */
    private Astrology astrology;

    /**
     * These getters run findViewById again on every call, so they depend on setContentView having
     * run in onCreate.
     */
    private LinearLayout getLayoutAstrology() {
        return findViewById(R.id.layoutAstrology);
    }

    private ImageView getImgAstrology() {
        return findViewById(R.id.imgAstrology);
    }

    private TextView getTxtTitle() {
        return findViewById(R.id.txtAstrologyTitle);
    }

    private TextView getTxtBy() {
        return findViewById(R.id.txtAstrologyBY);
    }

    private TextView getTxtEntDt() {
        return findViewById(R.id.txtAstrologyEntDt);
    }

    private WebView getWebDesc() {
        return findViewById(R.id.webView);
    }

    private TextView getTxtAries() {
        return findViewById(R.id.txtAries);
    }

    private TextView getTxtTaurus() {
        return findViewById(R.id.txtTaurus);
    }

    private TextView getTxtGemini() {
        return findViewById(R.id.txtGemini);
    }

    private TextView getTxtCancer() {
        return findViewById(R.id.txtCancer);
    }

    private TextView getTxtLeo() {
        return findViewById(R.id.txtLeo);
    }

    private TextView getTxtVirgo() {
        return findViewById(R.id.txtVirgo);
    }

    private TextView getTxtLibra() {
        return findViewById(R.id.txtLibra);
    }

    private TextView getTxtScorpio() {
        return findViewById(R.id.txtScorpio);
    }

    private TextView getTxtSagittarius() {
        return findViewById(R.id.txtSagittarius);
    }

    private TextView getTxtCapricorn() {
        return findViewById(R.id.txtCapricorn);
    }

    private TextView getTxtAquarius() {
        return findViewById(R.id.txtAquarius);
    }

    private TextView getTxtPisces() {
        return findViewById(R.id.txtPisces);
    }

    /**
     * A LinearLayout whose visibility is switched together with the astrology layout, in both the
     * data case and the empty case.
     */
    private LinearLayout getFabShare() {
        return findViewById(R.id.layoutFab);
    }

    private TextView getTxtNoZodiac() {
        return findViewById(R.id.txtNoZodiac);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astrology);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initialization();
        toolbar.setNavigationOnClickListener(view -> finish());
        // Runs after initialization because getAstrology shows the dialog that initialization
        // creates.
        getAstrology();
    }

    private void initialization() {
        dialog = new Dialog(AstrologyActivity.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void getAstrology() {
        dialog.show();
        Url.getWebService().getAstrology().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The dialog is dismissed first, so it closes on every outcome of the response.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // optBoolean returns false when "IsSuccess" is absent or not a boolean,
                        // which sends the response to the Message toast branch.
                        if (jsonObject.optBoolean("IsSuccess")) {
                            // When "ResponseData" is a nested object, optString returns its JSON
                            // text, which Gson then parses. An absent key gives an empty string
                            // and takes the no-data branch.
                            String responseData = jsonObject.optString("ResponseData");
                            if (!responseData.equals("")) {
                                astrology = new Gson().fromJson(responseData, new TypeToken<Astrology>() {
                                }.getType());

                                setAstrologyData();
                            } else {
                                // With no data, the content and share views are hidden and the
                                // no-zodiac text is shown in their place.
                                getLayoutAstrology().setVisibility(View.GONE);
                                getFabShare().setVisibility(View.GONE);
                                getTxtNoZodiac().setVisibility(View.VISIBLE);
                            }

                        } else {
                            Toast.makeText(AstrologyActivity.this, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        // A parse error is only printed; the dialog is already dismissed, so the
                        // screen keeps its layout's initial visibility and no toast appears.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AstrologyActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d(AppConstant.TAG, "Astrology Error : " + t.getMessage());
                Toast.makeText(AstrologyActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint({"SetTextI18n", "SetJavaScriptEnabled"})
    private void setAstrologyData() {
        // The image is requested at a 500 by 400 pixel size, with the medium placeholder shown
        // until it loads.
        Glide.with(AstrologyActivity.this)
                .load(astrology.getThumbImg())
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder_medium).override(500, 400))
                .into(getImgAstrology());

        getTxtTitle().setText(astrology.getTitle());
        // The byline and date labels are English literals joined to the server values; the
        // SetTextI18n suppression covers these lines.
        getTxtBy().setText("BY " + astrology.getAstrologer());
        getTxtEntDt().setText("PUBLISHED " + astrology.getModDt());

        getWebDesc().getSettings().setJavaScriptEnabled(true);
        getWebDesc().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("@devtag", "url1 : " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // These page callbacks are empty, so rendering the content does not show the loading
            // dialog on this screen.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        // A back key-down steps back in the WebView's history when possible and consumes the
        // event; otherwise the activity handles back.
        getWebDesc().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && getWebDesc().canGoBack()) {
                    getWebDesc().goBack();
                    return true;
                }
            }
            return false;
        });
        // The content HTML is loaded unwrapped, with no added styling, against a fixed base URL
        // that resolves its relative links.
        getWebDesc().loadDataWithBaseURL("https://www.instagram.com", astrology.getContent(), "text/html", "UTF-8", "");

        // Each sign's HTML is flattened to a plain string, so the markup is removed and its
        // styling is lost; for example, "<b>Calm</b> day" becomes "Calm day".
        getTxtAries().setText(getNormalText(astrology.getAries()));
        getTxtTaurus().setText(getNormalText(astrology.getTaurus()));
        getTxtGemini().setText(getNormalText(astrology.getGemini()));
        getTxtCancer().setText(getNormalText(astrology.getCancer()));
        getTxtLeo().setText(getNormalText(astrology.getLeo()));
        getTxtVirgo().setText(getNormalText(astrology.getVirgo()));
        getTxtLibra().setText(getNormalText(astrology.getLibra()));
        getTxtScorpio().setText(getNormalText(astrology.getScorpius()));
        getTxtSagittarius().setText(getNormalText(astrology.getSagittarius()));
        getTxtCapricorn().setText(getNormalText(astrology.getCapricornus()));
        getTxtAquarius().setText(getNormalText(astrology.getAquarius()));
        getTxtPisces().setText(getNormalText(astrology.getPisces()));

        // Visibility changes last, so the content appears only after every view is filled. This
        // also reverses an earlier no-data state.
        getLayoutAstrology().setVisibility(View.VISIBLE);
        getFabShare().setVisibility(View.VISIBLE);
        getTxtNoZodiac().setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    private String getNormalText(String content) {
        // On API 24 and above, the flag-taking overload is used; FROM_HTML_MODE_COMPACT separates
        // block elements with single newlines. Older devices use the deprecated one-argument
        // overload, which the suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return String.valueOf(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        } else return String.valueOf(Html.fromHtml(content));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the dialog if the activity stops while the request is still pending.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
