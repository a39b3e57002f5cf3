/*
 * Pages a news item's video URLs inside the detail page, one tappable frame per URL. Tapping a
 * frame opens PlayerActivity with that URL, marked as a non-live "video". Pages are keyed by their
 * root view and removed on destroy.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.PlayerActivity;

import java.util.List;

public class NewsDetailVideoPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> newsVideoList;

    public NewsDetailVideoPagerAdapter(Context context, List<String> newsVideoList) {
        this.context = context;
        this.newsVideoList = newsVideoList;
    }

    @Override
    public int getCount() {
        return newsVideoList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.child_detail_video_pager_item, collection, false);
        ImageView imgVideo = view.findViewById(R.id.imgNews);
        FrameLayout layoutVideo = view.findViewById(R.id.child_layout_detail_video);
        // The position is captured by the lambda, so each frame always plays the URL at the
        // position it was built for.
        layoutVideo.setOnClickListener(v -> context.startActivity(new Intent(context, PlayerActivity.class).putExtra("videoUrl", newsVideoList.get(position)).putExtra("isLive", false).putExtra("type", "video")));
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
        // The cast assumes the root of child_detail_video_pager_item is a FrameLayout.
        collection.removeView((FrameLayout) view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
