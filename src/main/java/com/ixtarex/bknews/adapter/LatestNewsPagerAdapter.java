/*
 * Shows each News item of a list as one ViewPager page with its thumbnail and title, and opens
 * NewsDetailActivity at that item's position when the card is tapped.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.card.MaterialCardView;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.NewsDetailActivity;
import com.ixtarex.bknews.pojo.News;
import com.ixtarex.bknews.util.AppConstant;

import java.util.List;

public class LatestNewsPagerAdapter extends PagerAdapter {
    private Context context;
    private List<News> latestNewsList;

    public LatestNewsPagerAdapter(Context context, List<News> latestNewsList) {
        this.context = context;
        this.latestNewsList = latestNewsList;
    }

    @Override
    public int getCount() {
        return this.latestNewsList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is built on demand for each page and is itself the key object returned, which
        // is why isViewFromObject compares by identity.
        View view = LayoutInflater.from(this.context).inflate(R.layout.chilld_latest_news_pager_item, container, false);

        ImageView imgLatestNews = view.findViewById(R.id.imgLatestNews);
        // override(400) makes Glide decode the thumbnail at 400 pixels rather than at full size.
        Glide.with(this.context).load(latestNewsList.get(position).getThumbImg()).apply(RequestOptions.placeholderOf(R.drawable.placeholder_large).override(400)).into(imgLatestNews);
        ((TextView) view.findViewById(R.id.txtLatestNewsTitle)).setText(latestNewsList.get(position).getTitle());

        MaterialCardView cardLatestNews = view.findViewById(R.id.cardLatestNews);
        cardLatestNews.setOnClickListener(v -> {
            // The whole list is stored in AppConstant before the activity starts and only the
            // index is passed, so the detail screen reads the item at position from that stored
            // list.
            AppConstant.setNewsDetails(this.latestNewsList);
            context.startActivity(new Intent(this.context, NewsDetailActivity.class)
                    .putExtra("title", "Latest News")
                    .putExtra("position", position));
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast needs the layout's root to be a LinearLayout, and any other root type throws
        // ClassCastException here.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
