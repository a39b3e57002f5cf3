/*
 * Shows a screen of video categories as swipeable tabs, one page per category. onCreate sets up
 * the toolbar, then initialization reads the saved language and builds the loading dialog, and
 * then getVideoCategory starts the network request. That order matters because getVideoCategory
 * shows the dialog that initialization creates. On a successful reply, setVideoCategory builds the
 * tabs and the pager from the same list. The dialog is shown before the request and dismissed in
 * both callbacks and in onStop.
 */
package com.ixtarex.bknews.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.adapter.VideoPagerAdapter;
import com.ixtarex.bknews.pojo.Category;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.web.Url;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance. It is set in onCreate and cleared in onDestroy.
     */
    public static VideoActivity videoActivity;
    /**
     * Language preference read in initialization; only the exact value "eng" selects the English
     * title, and any other value selects the other title string.
     */
    private String lang;
    /**
     * Loading dialog with no title, a transparent background and no cancel; it blocks input while
     * the category request is pending.
     */
    private Dialog dialog;

    /**
     * These getters call findViewById on every use instead of caching, so they return valid views
     * only after setContentView in onCreate.
     */
    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_video);
    }

    private TabLayout getTabVideo() {
        return findViewById(R.id.tabLayoutVideo);
    }

    private ViewPager getPagerVideo() {
        return findViewById(R.id.viewPagerVideo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoActivity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The up arrow simply finishes this activity rather than navigating to a parent.
        toolbar.setNavigationOnClickListener(view -> finish());

        // Must run before getVideoCategory, since that method calls show() on the dialog created
        // here.
        initialization();

        getVideoCategory();
    }

    private void initialization() {
        lang = AppConstant.getPreferences(this, "lang");

        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (lang.equals("eng")) {
            getTxtTitle().setText(R.string.txtVideo);
        } else {
            getTxtTitle().setText(R.string.txtVideoGuj);
        }
    }

    private void getVideoCategory() {
        dialog.show();
        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can touch views and show toasts directly.
        Url.getWebService().getVideoCategory().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The isShowing check keeps dismiss from being called on a dialog that onStop may
                // already have closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        // If IsSuccess is false or absent, no tabs are added and no message is
                        // shown. Parse failures show the error toast.
                        if (object.optBoolean("IsSuccess")) {
                            // ResponseData is read as a string holding a JSON array, and Gson
                            // turns it into the category list, e.g. two objects give two tabs.
                            List<Category> data = new Gson().fromJson(object.optString("ResponseData"),
                                    new TypeToken<List<Category>>() {
                                    }.getType());
                            setVideoCategory(data);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(VideoActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx HTTP replies end here with the generic error toast and no tabs.
                    Toast.makeText(VideoActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Network or conversion failures show the same generic toast as a bad reply, and
                // the cause goes only to the debug log.
                Toast.makeText(VideoActivity.this, R.string.err_wrong_message, Toast.LENGTH_SHORT).show();
                Log.d(AppConstant.TAG, "Get Video Category Error : " + t.getMessage());
            }
        });
    }

    private void setVideoCategory(List<Category> data) {
        // Tabs are added in list order, and the adapter gets the same list, so tab i always
        // matches page i.
        for (int i = 0; i < data.size(); i++) {
            getTabVideo().addTab(getTabVideo().newTab().setText(data.get(i).getCategoryName()));
        }
        VideoPagerAdapter pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), data);
        getPagerVideo().setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive while swiping.
        getPagerVideo().setOffscreenPageLimit(1);
        // Together with the tab listener below, this keeps both views in step: swiping moves the
        // tab indicator, and tapping a tab moves the pager.
        getPagerVideo().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(getTabVideo()));
        getTabVideo().addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getPagerVideo().setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the loading dialog when the screen leaves the foreground, so it is not left open
        // over a stopped activity.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared only if it still points at this instance, so destroying an
        // older instance does not wipe a newer one set in its onCreate.
        if (videoActivity == this) {
            videoActivity = null;
        }
    }
}
