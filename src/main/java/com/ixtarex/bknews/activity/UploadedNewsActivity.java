/*
 * Shows the signed-in user's uploaded news in a RecyclerView and keeps it current. onCreate builds
 * the screen, then getUploadedNews clears the shared list, fetches the news for the userId stored
 * in preferences and refills the list through the adapter, which holds the same list instance. A
 * "status_change" broadcast, or the static isNewsUpdated flag being true when onResume runs,
 * starts the same reload. For role "2" users a second request sets the static isPublish flag.
 * Server failures are reported through Toasts that show either the response's Message field or a
 * generic error string.
 */
package com.ixtarex.bknews.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.adapter.UploadedNewsListRecyclerAdapter;
import com.ixtarex.bknews.pojo.UploadNewsList;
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

public class UploadedNewsActivity extends AppCompatActivity {
    /**
     * Static, so these values outlive this instance and other classes can see them. isNewsUpdated
     * is reset to false in initialization and checked in onResume. isPublish is never reset here,
     * so a user who is not role "2" keeps whatever value an earlier instance left, which is false
     * in a fresh process.
     */
    public static boolean isNewsUpdated, isPublish;
    public static int type;
    /**
     * The adapter is given this exact list, so a reload clears and refills it in place; pointing
     * this field at a new list would leave the adapter showing the old rows.
     */
    private List<UploadNewsList> uploadNewsList = new ArrayList<>();
    private UploadedNewsListRecyclerAdapter uploadedNewsListRecyclerAdapter;
    private Dialog dialog;
    private String lang, userId;

    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_uploaded_news);
    }

    private RecyclerView getRecyclerUploaded() {
        return findViewById(R.id.recycler_uploadedNews);
    }

    /**
     * Registered in initialization for the "status_change" action. It reloads only when the extra
     * named "type" also equals "status_change", so a broadcast with that action but a different
     * type is ignored.
     */
    private BroadcastReceiver statusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getExtras().getString("type");
            if (status.equals("status_change")) {
                getUploadedNews();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploaded_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> finish());
        initialization();
        getUploadedNews();
    }

    /**
     * The loading dialog and the adapter must exist before getUploadedNews runs at the end of
     * onCreate, because that method shows the dialog and notifies the adapter straight away.
     */
    private void initialization() {
        isNewsUpdated = false;
        registerReceiver(statusChangeReceiver, new IntentFilter("status_change"));
        userId = AppConstant.getPreferences(this, "userId");
        // The starting intent must carry extras, because getExtras is used without a null check.
        type = getIntent().getExtras().getInt("type");
        // This request is enqueued before the adapter is created below, yet its callback uses the
        // adapter. Retrofit on Android delivers callbacks on the main thread, which stays busy
        // until onCreate returns, so the adapter is set by then.
        if (AppConstant.getPreferences(this, "role").equals("2"))
            getPublishPermission();
        lang = AppConstant.getPreferences(this, "lang");
        if (lang.equals("guj")) {
            getTxtTitle().setText(R.string.txt_title_uploaded_news);
        } else {
            getTxtTitle().setText(R.string.txt_title_uploaded_news_eng);
        }
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        uploadedNewsListRecyclerAdapter = new UploadedNewsListRecyclerAdapter(this, uploadNewsList, isPublish);
        getRecyclerUploaded().setLayoutManager(new LinearLayoutManager(this));
        getRecyclerUploaded().setItemAnimator(new DefaultItemAnimator());
        getRecyclerUploaded().setAdapter(uploadedNewsListRecyclerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen can ask for a refresh by setting this static flag. It is not cleared
        // here, so once it is true every later resume reloads again.
        if (isNewsUpdated)
            getUploadedNews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statusChangeReceiver != null)
            unregisterReceiver(statusChangeReceiver);
    }

    /**
     * On IsSuccess the boolean ResponseData becomes isPublish; otherwise the server's Message is
     * toasted. Parse errors are only printed, and a network failure goes only to the debug log,
     * with no Toast.
     */
    private void getPublishPermission() {
        Call<ResponseBody> getCall = Url.getWebService().getPublishPermission(userId);
        getCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        boolean isSuccess = jsonObject.optBoolean("IsSuccess");
                        if (isSuccess) {
                            isPublish = jsonObject.optBoolean("ResponseData");
                            // Rows bound before this answer arrived read the old flag.
                            uploadedNewsListRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(UploadedNewsActivity.this, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(UploadedNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(AppConstant.TAG, "Permission Error : " + t.getMessage());
            }
        });
    }

    private void getUploadedNews() {
        // Clearing and notifying first removes the previous rows at once, so a failed reload
        // leaves an empty list rather than stale items.
        dialog.show();
        uploadNewsList.clear();
        uploadedNewsListRecyclerAdapter.notifyDataSetChanged();
        // The shared base and slug URLs are switched by language just before the service is
        // fetched: "guj" selects the Gujarati paths, and any other value selects the default ones.
        if (lang.equals("guj")) {
            AppConstant.URL_BASE = "https://www.newsportal.example/gujarati/Webservices/";
            AppConstant.SLUG_URL = "https://www.newsportal.example/gujarati/news/";
        } else {
            AppConstant.URL_BASE = "https://www.newsportal.example/Webservices/";
            AppConstant.SLUG_URL = "https://www.newsportal.example/news/";
        }
        Call<ResponseBody> call = Url.getWebService().getUploadedNews(userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Both callbacks dismiss the dialog first, so every outcome, including a parse
                // error, hides it.
                if (dialog.isShowing())
                    dialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.optBoolean("IsSuccess")) {
                            // ResponseData is read as a string that holds a JSON array, which Gson
                            // maps to UploadNewsList items. A successful reply with an empty array
                            // only shows "No News Found !!!".
                            List<UploadNewsList> uploadNews = new Gson().fromJson(jsonObject.optString("ResponseData"),
                                    new TypeToken<List<UploadNewsList>>() {
                                    }.getType());
                            if (uploadNews.size() > 0) {
                                uploadNewsList.addAll(uploadNews);
                                uploadedNewsListRecyclerAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(UploadedNewsActivity.this, "No News Found !!!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(UploadedNewsActivity.this, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(UploadedNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UploadedNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Log.d(AppConstant.TAG, "Error Uploaded News get : " + t.getMessage());
                Toast.makeText(UploadedNewsActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
