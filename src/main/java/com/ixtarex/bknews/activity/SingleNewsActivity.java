/*
 * Shows one news article. It reads the article id and language from the launching Intent, points
 * the shared AppConstant base addresses at the matching language, fetches the article through
 * Retrofit, parses its ResponseData with Gson into a News, and then fills the WebView body, the
 * image, video and audio pagers, the YouTube thumbnail, the byline and the share button. The calls
 * run in order: onCreate, initialization, getNewsDetail, the callback, then setNewsDetail. One
 * non-cancelable loading dialog is shared by the network call and the WebView page loads.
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
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.adapter.NewsDetailAudioPagerAdapter;
import com.ixtarex.bknews.adapter.NewsDetailImagePagerAdapter;
import com.ixtarex.bknews.adapter.NewsDetailVideoPagerAdapter;
import com.ixtarex.bknews.pojo.News;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleNewsActivity extends AppCompatActivity {

    /**
     * Both are read from the Intent extras in initialization and must be set before getNewsDetail
     * runs.
     */
    private String newsId, lang;
    /**
     * Null until a successful response is parsed; setNewsDetail and its click listeners read it
     * afterwards.
     */
    private News news;
    //loading dialog
    private Dialog dialog;

    /**
     * Each view getter calls findViewById on every use instead of caching the view, so it works
     * only after setContentView in onCreate.
     */
    private RelativeLayout getLayoutVideo() {
        return findViewById(R.id.layoutVideo);
    }
    private RelativeLayout getLayoutAudio() {
        return findViewById(R.id.layoutAudio);
    }

    private ViewPager getPagerImage() {
        return findViewById(R.id.pagerImgNewsDetail);
    }

    private ViewPager getPagerVideo() {
        return findViewById(R.id.pagerVideoNewsDetail);
    }
    private ViewPager getPagerAudio() {
        return findViewById(R.id.pagerAudioNewsDetail);
    }

    private CircleIndicator getIndicatorImg() {
        return findViewById(R.id.pagerImgIndicator);
    }

    private CircleIndicator getIndicatorVideo() {
        return findViewById(R.id.pagerVideoIndicator);
    }
    private CircleIndicator getIndicatorAudio() {
        return findViewById(R.id.pagerAudioIndicator);
    }


    private FrameLayout getLayoutYouTube() {
        return findViewById(R.id.layoutYouTubeVideo);
    }

    private ImageView getImgYouTube() {
        return findViewById(R.id.imgYoutube);
    }

    private WebView getWebNews() {
        return findViewById(R.id.webViewNewsDetails);
    }

    private ShineButton btnFav() {
        return findViewById(R.id.btnFavourite);
    }

    private ShineButton btnBook() {
        return findViewById(R.id.btnBookMark);
    }

    private FloatingActionButton getFabShare() {
        return findViewById(R.id.fabShareNews);
    }

    private TextView getTxtTitle() {
        return findViewById(R.id.txtNewsDetailTitle);
    }

    private TextView getTxtBy() {
        return findViewById(R.id.txtNewsDetailBY);
    }

    private TextView getTxtEntDt() {
        return findViewById(R.id.txtNewsDetailEntDt);
    }

    private ImageView getAdvImg() {
        return findViewById(R.id.imgNewsAdv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_news);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must come before getNewsDetail, because that method uses lang and the dialog, which are
        // set only here.
        initialization();

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        getNewsDetail();
    }

    //Views initialization
    private void initialization() {
        // Precondition: the starting Intent must carry the string extras "lang" and "newsId".
        lang = getIntent().getExtras().getString("lang");
        newsId = getIntent().getExtras().getString("newsId");

        getAdvImg().setVisibility(View.GONE);
        btnBook().setVisibility(View.GONE);
        btnFav().setVisibility(View.GONE);

        //set message dialog
        dialog = new Dialog(SingleNewsActivity.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onBackPressed() {
        // The toolbar arrow and a back press the WebView does not handle both end here. Instead of
        // returning to the previous screen, this opens SplashActivity and finishes this activity.
        super.onBackPressed();
        startActivity(new Intent(SingleNewsActivity.this, SplashActivity.class));
        finish();
    }

    //load news details
    private void getNewsDetail() {
        //Showing loading
        dialog.show();
        //set base url
        if (lang.equals("eng")){
            // These fields are static and shared by the whole app. "eng" selects the English
            // addresses, and any other value selects the Gujarati ones. The share text in
            // setNewsDetail later reads SLUG_URL.
            AppConstant.URL_BASE = "https://www.dailypaper.example/Webservices/";
            AppConstant.SLUG_URL = "https://www.dailypaper.example/news/";
        }else {
            AppConstant.URL_BASE = "https://www.dailypaper.example/gujarati/Webservices/";
            AppConstant.SLUG_URL = "https://www.dailypaper.example/gujarati/news/";
        }
        //<-- End base url set

        Url.getWebService().getNewsDetailById(newsId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                //Dismiss loading
                if (dialog.isShowing()) {
                    // The dialog is dismissed first, so every branch below leaves it closed.
                    dialog.dismiss();
                }

                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        if (object.optBoolean("IsSuccess")) {
                            // ResponseData is parsed into News. Views are filled only after this
                            // succeeds; a JSON or IO error shows the error toast and the views
                            // keep their initial state.
                            news = new Gson().fromJson(object.optString("ResponseData"), new TypeToken<News>(){}.getType());
                            setNewsDetail();
                        } else {
                            // The server reported a failure, so its own Message text is shown
                            // instead of the generic error.
                            Toast.makeText(SingleNewsActivity.this, object.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(SingleNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SingleNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable throwable) {
                //Dismiss loading
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                Log.d(AppConstant.TAG, "Error News Detail : " + throwable.getMessage());
                // Network or conversion failures leave the views as they were and only show the
                // generic error.
                Toast.makeText(SingleNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //set news details
    @SuppressLint({"SetTextI18n", "SetJavaScriptEnabled"})
    private void setNewsDetail() {
        //set details
        getWebNews().getSettings().setJavaScriptEnabled(true);
        // Every navigation from the article is handed to an outside app through ACTION_VIEW; a link
        // no app opens shows the error toast. Returning true stops the WebView from loading it.
        getWebNews().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This handler runs only for navigations after the first load, such as tapped
                // links. The article itself arrives through loadDataWithBaseURL.
                Log.d("@dev", "url1 : " + url );
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SingleNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The same loading dialog covers WebView page loads, so it reappears while the
                // article HTML renders.
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //Dismiss loading
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                System.out.println("uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu          " + url);
            }
        });

        getWebNews().setOnKeyListener((v, keyCode, event) -> {
            // On key down, the back key steps back through WebView history when there is any.
            // Returning false otherwise lets the activity handle back, which goes to
            // SplashActivity.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                if (getWebNews().canGoBack()) {
                    getWebNews().goBack();
                    return true;
                }
            }
            return false;
        });

        // The content is wrapped so images scale to the view width and the text is justified.
        // Relative URLs in the content resolve against the given base URL, and the empty last
        // argument sets the history URL.
        getWebNews().loadDataWithBaseURL("https://www.instagram.com", "<style>img{display: inline;" +
                "height: auto;" +
                "max-width: 100%;}</style><div style='text-align: justify;'>" + news.getContent() + "</div>",
                "text/html", "UTF-8", "");

        //set images
        List<String> list = new ArrayList<>();
        list.clear();
        // The thumbnail is always the first page. For example, a thumbnail plus two news images
        // gives three pages; with no news images, the pager holds only the thumbnail.
        list.add(news.getThumbImg());
        if (news.getNewsImg().size() != 0)
            list.addAll(news.getNewsImg());
        getPagerImage().setAdapter(new NewsDetailImagePagerAdapter(SingleNewsActivity.this, list));
        // The indicator must be bound after the adapter is set so it counts the right number of
        // pages.
        getIndicatorImg().setViewPager(getPagerImage());
        getTxtTitle().setText(news.getTitle());

        //set video
        if (news.getNewsVideo().size() != 0) {
            // The video and audio sections appear only when their lists are non-empty; otherwise
            // the whole layout is hidden.
            getLayoutVideo().setVisibility(View.VISIBLE);
            getPagerVideo().setAdapter(new NewsDetailVideoPagerAdapter(SingleNewsActivity.this, news.getNewsVideo()));
            getIndicatorVideo().setViewPager(getPagerVideo());
        } else {
            getLayoutVideo().setVisibility(View.GONE);
        }

        //set audio
        if (news.getNewsAudio().size() != 0) {
            getLayoutAudio().setVisibility(View.VISIBLE);
            getPagerAudio().setAdapter(new NewsDetailAudioPagerAdapter(SingleNewsActivity.this, news.getNewsAudio()));
            getIndicatorAudio().setViewPager(getPagerAudio());
        } else {
            getLayoutAudio().setVisibility(View.GONE);
        }

        //set youtube video
        if (!news.getYoutubeUrl().equals("")) {
            getLayoutYouTube().setVisibility(View.VISIBLE);
            // Only embed-style links get a thumbnail. A non-empty link without "embed" hides the
            // section just like an empty one.
            if (news.getYoutubeUrl().contains("embed")) {
                Glide.with(SingleNewsActivity.this)
                        .load(AppConstant.getImageURLfromVideoURL(news.getYoutubeUrl()))
                        .apply(RequestOptions.placeholderOf(R.drawable.placeholder_medium))
                        .into(getImgYouTube());
                getImgYouTube().setOnClickListener(view -> {
                    // The id is the text after "embed/". For example, a link ending in
                    // "embed/abc123" passes "abc123" as the "id" extra.
                    String[] urlParts = news.getYoutubeUrl().split("embed/");
                    startActivity(new Intent(SingleNewsActivity.this, YouTubePlayerActivity.class).putExtra("id", urlParts[1]));
                });
            } else {
                getLayoutYouTube().setVisibility(View.GONE);
            }
        } else {
            getLayoutYouTube().setVisibility(View.GONE);
        }

        //Set author and date time
        getTxtBy().setText("BY " + news.getEntBy());
        // The shown date comes from getModDt, reformatted by AppConstant.changeDateFormat.
        getTxtEntDt().setText("PUBLISHED: " + AppConstant.changeDateFormat(news.getModDt()));

        getFabShare().setOnClickListener(view -> {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The shared text is the language-specific SLUG_URL chosen in getNewsDetail followed
            // by the article slug.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, AppConstant.SLUG_URL + news.getSlug());
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog when the activity leaves the screen, for example while an outside app
        // opened from a link is in front, so it does not stay open afterwards.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
