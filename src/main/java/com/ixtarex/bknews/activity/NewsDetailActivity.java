/*
 * Shows a swipeable pager of news items taken from AppConstant.getNewsDetails(), opened at the
 * index passed in the launch intent, with the title extra in the header. onCreate sets up the
 * toolbar and calls initialization. initialization builds the adapter over an empty list, fills
 * the list and only then selects the page. A static field lets other code reach the live instance
 * until it is destroyed.
 */
package com.ixtarex.bknews.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.adapter.NewsDetailPagerAdapter;
import com.ixtarex.bknews.pojo.News;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends AppCompatActivity {

    /**
     * Null until the first create and null again after the matching onDestroy, so any reader has
     * to check it before use.
     */
    public static NewsDetailActivity detailActivity;

    private NewsDetailPagerAdapter detailPagerAdapter;
    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_news_details);
    }
    private ViewPager getDetailsPager() {
        return findViewById(R.id.pagerNewsDetail);
    }

    private List<News> newsList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // Holds the most recently created instance. It is reassigned on every create and cleared
        // when that instance is destroyed.
        detailActivity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view ->
            finish()
        );
        initialization();
    }

    /**
     * The adapter shares newsList, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the pager in place. The current item is set last because a
     * ViewPager with an empty adapter ignores setCurrentItem. A missing "position" extra gives
     * index 0.
     */
    private void initialization() {
        getTxtTitle().setText(getIntent().getExtras().getString(
                "title", "News Details"));

        detailPagerAdapter = new NewsDetailPagerAdapter(this, newsList);
        getDetailsPager().setPageTransformer(true, new ZoomOutPageTransformer());

        getDetailsPager().setAdapter(detailPagerAdapter);
        newsList.clear();
        newsList.addAll(AppConstant.getNewsDetails());
        detailPagerAdapter.notifyDataSetChanged();

        getDetailsPager().setCurrentItem(getIntent().getExtras().getInt("position"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops this instance from clearing the field when a newer instance was
        // created before this one was destroyed.
        if (detailActivity == this) {
            detailActivity = null;
        }
    }
}
