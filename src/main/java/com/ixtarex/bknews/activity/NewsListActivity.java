/*
 * Lists news for a category, an attribute or a search query, fetched page by page from the web
 * service and appended as the user scrolls. The launch extras decide the mode: an id of "0" means
 * search with the title as the query, and otherwise "from" picks the attribute or category
 * endpoint. onCreate reads the extras, builds the loading dialog and recycler, starts the first
 * request and then attaches the scroll listener. The fields page, totalPage and loadMore link that
 * listener to the response callbacks, which append to newsList and refresh the adapter.
 */
package com.ixtarex.bknews.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.adapter.NewsRecyclerAdapter;
import com.ixtarex.bknews.pojo.News;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("SetTextI18n")
public class NewsListActivity extends AppCompatActivity {

    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_news_list);
    }
    private RecyclerView getRecyclerNews() {
        return findViewById(R.id.recycler_news);
    }
    private TextView getTxtNoNews() {
        return findViewById(R.id.txtNoNews);
    }
    private NewsRecyclerAdapter newsRecyclerAdapter;
    /**
     * A non-cancelable loading overlay, shown at the start of every request and dismissed in both
     * callbacks and in onStop.
     */
    private Dialog dialog;

    /**
     * Launch extras plus the stored language. id and from select the endpoint, and title is both
     * the header text and the search query.
     */
    private String from, id, title, lang;
    /**
     * The adapter is handed this same list, so every change here must be followed by a notify
     * call.
     */
    private List<News> newsList;
    private LinearLayoutManager layoutManager;
    /**
     * True while a load-more request is in flight, so further scroll events do not start another
     * one.
     */
    private boolean loadMore;
    /**
     * page is the page to request, starting at 1. totalPage also starts at 1, so no load-more
     * fires until a response supplies the "Pages" count.
     */
    private int page = 1, totalPage = 1;

    /**
     * The list is created here so it exists before initialization passes it to the adapter.
     */
    public NewsListActivity() {
        newsList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view ->
            finish()
        );
        initialization();

        // An id of "0" marks search mode. The Gujarati text is used only when the stored language
        // is exactly "guj"; every other value gets the English text.
        if(id.equals("0")) {
            getSearchResult();
            getTxtTitle().setTextSize(16);
            if(lang.equals("guj")) {
                getTxtTitle().setText("સર્ચ પરિણામ '" + title + "'");
                getTxtNoNews().setText(getString(R.string.txtNoNews));
            } else {
                getTxtTitle().setText("Search Result '" + title + "'");
                getTxtNoNews().setText(getString(R.string.txtNoNewsEng));
            }

        }
        else {
            getNewsList();
            getTxtTitle().setText(title);
        }
        // The listener is added after the first request is enqueued, and its checks do nothing
        // until a response raises totalPage.
        setPagination();
    }

    /**
     * Uses getExtras() directly, so the activity expects to be started with a bundle holding from,
     * id and title.
     */
    private void initialization() {
        from = getIntent().getExtras().getString("from");
        id = getIntent().getExtras().getString("id");
        title = getIntent().getExtras().getString("title");
        lang = AppConstant.getPreferences(this, "lang");

        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        newsRecyclerAdapter = new NewsRecyclerAdapter(this, newsList, "newsList", title);
        layoutManager = new LinearLayoutManager(this);
        getRecyclerNews().setLayoutManager(layoutManager);
        getRecyclerNews().setItemAnimator(new DefaultItemAnimator());
        getRecyclerNews().setAdapter(newsRecyclerAdapter);
        newsRecyclerAdapter.notifyDataSetChanged();
    }


    /**
     * Uses the shared layoutManager to detect when the last item is on screen. Example: 5 visible
     * children starting at position 15 with 20 items gives 5 + 15 >= 20, so page becomes 2 and the
     * fetch for the same mode runs again.
     */
    private void setPagination() {
        getRecyclerNews().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int childCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Both conditions must hold: no request is pending and the server reported more
                // pages. On page 2 of totalPage 2, nothing more is loaded.
                if (!loadMore && page < totalPage) {
                    // Excludes the value -1 that LinearLayoutManager returns when no item position
                    // is visible.
                    if ((childCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {

                        Log.d(AppConstant.TAG, "Load More");
                        loadMore = true;
                        page = page + 1;
                        if (id.equals("0"))
                            getSearchResult();
                        else
                            getNewsList();
                    }
                }
            }
        });
    }

    /**
     * Fetches the category or attribute news for the current page value and appends it. Page 1
     * starts from an empty list.
     */
    private void getNewsList() {
        dialog.show();

        // Clearing only on page 1 keeps earlier pages when more are loaded.
        if (page == 1) {
            newsList.clear();
            newsRecyclerAdapter.notifyDataSetChanged();
        }
        Call<ResponseBody> newsCall;
        // Any from value other than "attribute" uses the category endpoint.
        if (from.equals("attribute"))
            newsCall = Url.getWebService().getAttributeNews(id, page);
        else
            newsCall = Url.getWebService().getCategoryNews(id, page);

        newsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        // The body is read as a raw string and parsed by hand. A JSON or read
                        // error is only logged, and the code after the try still resets loadMore.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optBoolean("IsSuccess")) {
                            // totalPage is refreshed on every successful page. It defaults to 1
                            // when "Pages" is absent, which stops further loading.
                            totalPage = jsonObject.optInt("Pages", 1);
                            // ResponseData holds a JSON array string, which Gson turns into News
                            // objects using a TypeToken for the generic list type.
                            List<News> newsMyList = new Gson().fromJson(jsonObject.optString("ResponseData"), new TypeToken<List<News>>() {
                            }.getType());
                            newsList.addAll(newsMyList);

                            // The empty-state view is chosen only on the first page, because later
                            // pages can only add rows.
                            if (page == 1) {
                                if (newsList.size() == 0) {
                                    getRecyclerNews().setVisibility(View.GONE);
                                    getTxtNoNews().setVisibility(View.VISIBLE);
                                } else {
                                    getRecyclerNews().setVisibility(View.VISIBLE);
                                    getTxtNoNews().setVisibility(View.GONE);
                                }
                            }
                            newsRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            // Messages are shown only for the first page, so a failed load-more
                            // produces no toast.
                            if (page == 1) {
                                Toast.makeText(NewsListActivity.this, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (page == 1) {
                        Toast.makeText(NewsListActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                }
                // The flag is reset in every outcome here and in onFailure, which lets the scroll
                // listener request the next page again.
                loadMore = false;
                newsRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing())
                    dialog.dismiss();
                loadMore = false;
                if (page == 1) {
                    Toast.makeText(NewsListActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
                Log.d(AppConstant.TAG, "Get Attribute News : " + t.getMessage());
                newsRecyclerAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Follows the same flow as getNewsList but calls newsSearch with the title extra as the search
     * text. It is used whenever id is "0".
     */
    private void getSearchResult() {
        dialog.show();

        if (page == 1) {
            newsList.clear();
            newsRecyclerAdapter.notifyDataSetChanged();
        }
        Call<ResponseBody> searchNewsCall = Url.getWebService().newsSearch(title, page);

        searchNewsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optBoolean("IsSuccess")) {
                            totalPage = jsonObject.optInt("Pages", 1);
                            List<News> newsMyList = new Gson().fromJson(jsonObject.optString("ResponseData"), new TypeToken<List<News>>() {
                            }.getType());
                            newsList.addAll(newsMyList);

                            if (page == 1) {
                                if (newsList.size() == 0) {
                                    getRecyclerNews().setVisibility(View.GONE);
                                    getTxtNoNews().setVisibility(View.VISIBLE);
                                } else {
                                    getRecyclerNews().setVisibility(View.VISIBLE);
                                    getTxtNoNews().setVisibility(View.GONE);
                                }
                            }
                            newsRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            if (page == 1) {
                                Toast.makeText(NewsListActivity.this, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (page == 1) {
                        Toast.makeText(NewsListActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                }
                loadMore = false;
                newsRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing())
                    dialog.dismiss();
                loadMore = false;
                if (page == 1) {
                    Toast.makeText(NewsListActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
                Log.d(AppConstant.TAG, "Get Attribute News : " + t.getMessage());
                newsRecyclerAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Dismissing here keeps the non-cancelable overlay from staying over the window while the
     * activity is not visible. The isShowing checks in the callbacks make a later dismiss do
     * nothing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
