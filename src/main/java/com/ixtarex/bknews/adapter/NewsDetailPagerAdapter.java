/*
 * Builds the swipeable news-detail pages: each page shows one News item's article HTML in a
 * WebView, nested pagers for its images, videos and audio, an optional YouTube thumbnail, an
 * advert, share, and favourite and bookmark toggles. instantiateItem inflates a page and hands it
 * to setUpNewsData, which wires every widget from the News at that position and fires a view-count
 * request. A single loading Dialog, created in the constructor, is shared by all pages. It is
 * shown both when article HTML starts loading and while a favourite or bookmark request is in
 * flight. The favourite and bookmark toggles flip optimistically, and the server reply either
 * keeps the new state or reverts it.
 */
package com.ixtarex.bknews.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.FavBookNewsActivity;
import com.ixtarex.bknews.activity.YouTubePlayerActivity;
import com.ixtarex.bknews.pojo.Advertisment;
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

public class NewsDetailPagerAdapter extends PagerAdapter {

    /**
     * Used for inflating, starting activities, toasts, broadcasts and reading preferences, so it
     * must stay valid as long as the adapter.
     */
    private Context context;
    private List<News> newsDetailList;
    private Dialog dialog;
    /**
     * Read once in the constructor, so a login or logout after the adapter is built is not seen by
     * pages it creates later.
     */
    private String userId, userType;

    public NewsDetailPagerAdapter(Context context, List<News> newsDetailList) {
        this.context = context;
        this.newsDetailList = newsDetailList;
        this.userId = AppConstant.getPreferences(context, "userId");
        this.userType = AppConstant.getPreferences(context, "userType");
        // One non-cancelable, untitled dialog with a transparent background, reused by every page,
        // so dismiss calls are always guarded by isShowing.
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public int getCount() {
        return newsDetailList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.child_news_detail_pager_item, collection, false);
        setUpNewsData(view, position);
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
        // The cast assumes the root of child_news_detail_pager_item is a ScrollView.
        collection.removeView((ScrollView) view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own root view, which is what instantiateItem returns.
        return view == object;
    }

    @SuppressLint({"SetJavaScriptEnabled", "SetTextI18n"})
    private void setUpNewsData(View view, int position) {
        RelativeLayout layoutVideo = view.findViewById(R.id.layoutVideo);
        RelativeLayout layoutAudio = view.findViewById(R.id.layoutAudio);
        ViewPager pagerNewsImg = view.findViewById(R.id.pagerImgNewsDetail);
        ViewPager pagerNewsVideo = view.findViewById(R.id.pagerVideoNewsDetail);
        ViewPager pagerNewsAudio = view.findViewById(R.id.pagerAudioNewsDetail);
        CircleIndicator circleNewsImage = view.findViewById(R.id.pagerImgIndicator);
        CircleIndicator circleVideo = view.findViewById(R.id.pagerVideoIndicator);
        CircleIndicator circleAudio = view.findViewById(R.id.pagerAudioIndicator);
        FrameLayout layoutYouTubeVideo = view.findViewById(R.id.layoutYouTubeVideo);
        ImageView imgYoutube = view.findViewById(R.id.imgYoutube);
        WebView webViewNewsDetail = view.findViewById(R.id.webViewNewsDetails);
        ShineButton btnFavourite = view.findViewById(R.id.btnFavourite);
        ShineButton btnBookMark = view.findViewById(R.id.btnBookMark);
        FloatingActionButton fabShare = view.findViewById(R.id.fabShareNews);
        TextView txtNewsTitle = view.findViewById(R.id.txtNewsDetailTitle);
        TextView txtNewsEntBy = view.findViewById(R.id.txtNewsDetailBY);
        TextView txtNewsEntDt = view.findViewById(R.id.txtNewsDetailEntDt);
        ImageView imgNewsAdv = view.findViewById(R.id.imgNewsAdv);

        // Favourite and bookmark are offered only to a signed-in account whose userType is "user".
        // Their checked state and listeners are still wired below either way.
        if (!userId.equals("") && userType.equals("user")) {
            btnFavourite.setVisibility(View.VISIBLE);
            btnBookMark.setVisibility(View.VISIBLE);
        } else {
            btnFavourite.setVisibility(View.GONE);
            btnBookMark.setVisibility(View.GONE);
        }

        News news = newsDetailList.get(position);
        setUpFavBook(news.getId(), btnFavourite, btnBookMark);
        webViewNewsDetail.getSettings().setJavaScriptEnabled(true);
        webViewNewsDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("@newsdebug", "url1 : " + url);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the shared loading dialog for this page's HTML. Neighbouring pages built
                // in advance by the ViewPager also trigger this.
                dialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Back is consumed only on key-down and only when the WebView has history; otherwise it
        // falls through to the activity.
        webViewNewsDetail.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webViewNewsDetail.canGoBack()) {
                webViewNewsDetail.goBack();
                return true;
            }
            return false;
        });
        // Wraps the article body so inline images shrink to the page width, keeping their aspect
        // ratio, and the text is justified.
        String html = "<style>img{display: inline;height: auto;max-width: 100%;}</style><div style='text-align: justify;'>" + news.getContent() + "</div>";
        // Loads the HTML string with a fixed https base URL, so relative and protocol-relative
        // references inside the content resolve against it. The history URL is empty.
        webViewNewsDetail.loadDataWithBaseURL("https://www.instagram.com", html, "text/html", "UTF-8", "");

        List<String> mListImg = new ArrayList<>();
        mListImg.clear();
        // The thumbnail is always the first image page, followed by any gallery images. For
        // example, a thumbnail plus 2 news images gives 3 pages in pagerNewsImg.
        mListImg.add(news.getThumbImg());
        if (news.getNewsImg().size() != 0) {
            mListImg.addAll(news.getNewsImg());
        }
        pagerNewsImg.setAdapter(new NewsDetailImagePagerAdapter(context, mListImg));
        circleNewsImage.setViewPager(pagerNewsImg);

        txtNewsTitle.setText(news.getTitle());
        // The video pager and its indicator are wired only when the item has videos; an empty list
        // hides the whole block.
        if (news.getNewsVideo().size() != 0) {
            layoutVideo.setVisibility(View.VISIBLE);
            pagerNewsVideo.setAdapter(new NewsDetailVideoPagerAdapter(context, news.getNewsVideo()));
            circleVideo.setViewPager(pagerNewsVideo);
        } else {
            layoutVideo.setVisibility(View.GONE);
        }
        if (news.getNewsAudio().size() != 0) {
            layoutAudio.setVisibility(View.VISIBLE);
            pagerNewsAudio.setAdapter(new NewsDetailAudioPagerAdapter(context, news.getNewsAudio()));
            circleAudio.setViewPager(pagerNewsAudio);
        } else {
            layoutAudio.setVisibility(View.GONE);
        }

        // The YouTube block is shown only when the URL is non-empty and contains "embed". Any
        // other non-empty URL hides it.
        if (!news.getYoutubeUrl().equals("")) {
            layoutYouTubeVideo.setVisibility(View.VISIBLE);
            if (news.getYoutubeUrl().contains("embed")) {
                RequestOptions options = new RequestOptions();
                Glide.with(context).load(AppConstant.getImageURLfromVideoURL(news.getYoutubeUrl())).apply(options.placeholderOf(R.drawable.placeholder_large)).into(imgYoutube);
                imgYoutube.setOnClickListener(v -> {
                    // The video id is whatever follows "embed/". For example, ".../embed/abc123"
                    // splits into two parts, and "abc123" is passed as the "id" extra.
                    String[] urlParts = news.getYoutubeUrl().split("embed/");
                    context.startActivity(new Intent(context, YouTubePlayerActivity.class).putExtra("id", urlParts[1]));
                });
            } else {
                layoutYouTubeVideo.setVisibility(View.GONE);
            }
        } else {
            layoutYouTubeVideo.setVisibility(View.GONE);
        }

        txtNewsEntBy.setText("BY " + news.getEntBy());
        // The byline shows the modification date run through AppConstant.changeDateFormat, not the
        // entry date.
        txtNewsEntDt.setText("PUBLISHED: " + AppConstant.changeDateFormat(news.getModDt()));
        // Fire-and-forget view count, sent every time this page is instantiated, including when
        // the ViewPager rebuilds it after it was destroyed.
        setNewsCount(news.getId());
        fabShare.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, AppConstant.SLUG_URL + news.getSlug());
            // The share count is sent when the chooser opens, whether or not the user completes a
            // share.
            setNewsShareCount(news.getId());
            context.startActivity(Intent.createChooser(intent, "Share via"));
        });

        // The detail-page adverts are cached in preferences as a JSON array of Advertisment. When
        // the preference is empty, imgNewsAdv keeps whatever the layout gives it.
        String advData = AppConstant.getPreferences(context, "detailAdv");
        if (!advData.equals("")) {
            List<Advertisment> advList = new Gson().fromJson(advData, new TypeToken<List<Advertisment>>() {
            }.getType());
            if (advList.size() != 0) {
                RequestOptions options = new RequestOptions();
                // Only the last advert in the list is shown, and its link is opened in an outside
                // browser on tap.
                Glide.with(context).load(advList.get(advList.size() - 1).getImg()).apply(options.placeholderOf(R.drawable.adv)).into(imgNewsAdv);
                imgNewsAdv.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advList.get(advList.size() - 1).getLink())).addCategory(Intent.CATEGORY_BROWSABLE)));
            } else {
                imgNewsAdv.setImageResource(R.drawable.adv);
            }
        }
    }

    private void setNewsCount(String newsId) {
        // The result is ignored in both callbacks; a failed count leaves no trace in the UI.
        Url.getWebService().setNewsCount(newsId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }

    private void setNewsShareCount(String newsId) {
        Url.getWebService().setNewsShareCount(newsId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Sets each toggle's initial checked state by scanning AppConstant's cached favourite and
     * bookmark lists for a matching news id. It stops at the first match, so duplicates in the
     * cache change nothing.
     */
    private void setUpFavBook(String newsId, ShineButton btnFavourite, ShineButton btnBookMark) {
        for (int i = 0; i < AppConstant.getFavouriteList().size(); i++) {
            if (newsId.equals(AppConstant.getFavouriteList().get(i).getId())) {
                btnFavourite.setChecked(true);
                break;
            }
        }
        // ShineButton toggles itself before the listener runs, so an unchecked button means remove.
        btnFavourite.setOnClickListener(v -> addRemoveFavourite(!btnFavourite.isChecked(), newsId, btnFavourite));

        for (int i = 0; i < AppConstant.getBookMarkList().size(); i++) {
            if (newsId.equals(AppConstant.getBookMarkList().get(i).getId())) {
                btnBookMark.setChecked(true);
                break;
            }
        }
        // Same inversion as the favourite button: the button has already toggled, so unchecked
        // means remove.
        btnBookMark.setOnClickListener(v -> addRemoveBookMark(!btnBookMark.isChecked(), newsId, btnBookMark));
    }

    /**
     * Sends either a remove or an add request for this user and news id. The button has already
     * flipped, so every path other than an IsSuccess reply puts it back to its earlier state. For
     * example, with isRemove true the button is re-checked on error.
     */
    private void addRemoveFavourite(boolean isRemove, String newsId, ShineButton btnFavourite) {
        dialog.show();
        Call<ResponseBody> call;
        if (isRemove) {
            call = Url.getWebService().removeFavourite(newsId, userId);
        } else {
            call = Url.getWebService().setFavourite(newsId, userId);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The NEWS_ACTION broadcast goes out for any HTTP reply, successful or not, before
                // the body is checked. It is not sent when the request itself fails.
                context.sendBroadcast(new Intent(AppConstant.NEWS_ACTION).putExtra("type", "add_remove_favourite"));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optBoolean("IsSuccess")) {
                            // Marks the favourites and bookmarks screen's list as stale so it can
                            // reload.
                            FavBookNewsActivity.isListChanged = true;
                        } else {
                            if (isRemove) {
                                btnFavourite.setChecked(true);
                            } else {
                                btnFavourite.setChecked(false);
                            }
                            // Shows the server's own Message text when IsSuccess is false or
                            // absent.
                            Toast.makeText(context, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        // setChecked(isRemove) is the same revert as the if/else branches:
                        // re-check after a failed remove, un-check after a failed add.
                        btnFavourite.setChecked(isRemove);
                        Toast.makeText(context, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    if (isRemove) {
                        btnFavourite.setChecked(true);
                    } else {
                        btnFavourite.setChecked(false);
                    }
                    // A non-2xx reply is treated like a failure and shows the generic error.
                    Toast.makeText(context, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (isRemove) {
                    btnFavourite.setChecked(true);
                } else {
                    btnFavourite.setChecked(false);
                }
                // Network or conversion failure: dismisses the dialog, reverts the button and logs
                // the cause.
                Log.d(AppConstant.TAG, "Favourite Error : " + t.getMessage());
                Toast.makeText(context, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors addRemoveFavourite for bookmarks: the same optimistic toggle, shared dialog,
     * broadcast, stale flag and revert rules, using the bookmark endpoints and the
     * "add_remove_bookmark" broadcast type.
     */
    private void addRemoveBookMark(boolean isRemove, String newsId, ShineButton btnBookMark) {
        dialog.show();
        Call<ResponseBody> call;
        if (isRemove) {
            call = Url.getWebService().removeBookMark(newsId, userId);
        } else {
            call = Url.getWebService().setBookMark(newsId, userId);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                context.sendBroadcast(new Intent(AppConstant.NEWS_ACTION).putExtra("type", "add_remove_bookmark"));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optBoolean("IsSuccess")) {
                            FavBookNewsActivity.isListChanged = true;
                        } else {
                            if (isRemove) {
                                btnBookMark.setChecked(true);
                            } else {
                                btnBookMark.setChecked(false);
                            }
                            Toast.makeText(context, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        btnBookMark.setChecked(isRemove);
                        Toast.makeText(context, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    if (isRemove) {
                        btnBookMark.setChecked(true);
                    } else {
                        btnBookMark.setChecked(false);
                    }
                    Toast.makeText(context, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (isRemove) {
                    btnBookMark.setChecked(true);
                } else {
                    btnBookMark.setChecked(false);
                }
                Log.d(AppConstant.TAG, "BookMark Error : " + t.getMessage());
                Toast.makeText(context, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
