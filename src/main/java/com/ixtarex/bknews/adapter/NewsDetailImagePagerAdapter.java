/*
 * Pages through a list of image URLs, loading each one with Glide into an inflated page view.
 * Tapping a page opens the full-image activity for that URL. Pages are added to and removed from
 * the container by hand, and the inflated view doubles as the key that the pager matches against.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.FullImageViewActivity;

import java.util.List;

public class NewsDetailImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> newsImageList;

    public NewsDetailImagePagerAdapter(Context context, List<String> newsImageList) {
        this.context = context;
        this.newsImageList = newsImageList;
    }

    @Override
    public int getCount() {
        return newsImageList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is inflated without attaching so that it can be added explicitly below and
        // returned as the page key.
        View view = LayoutInflater.from(context).inflate(R.layout.child_detail_image_pager_item, container, false);

        ImageView imgNews = view.findViewById(R.id.imgNews);
        // A large placeholder is shown until Glide finishes loading the URL into the image view.
        Glide.with(context).load(newsImageList.get(position)).apply(RequestOptions.placeholderOf(R.drawable.placeholder_large)).into(imgNews);

        LinearLayout child_layout_detail_image = view.findViewById(R.id.child_layout_detail_image);
        // The full-image activity receives the page's URL under the "imageUrl" extra.
        child_layout_detail_image.setOnClickListener(v -> context.startActivity(new Intent(context, FullImageViewActivity.class).putExtra("imageUrl", newsImageList.get(position))));

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the item layout's root to be a LinearLayout, otherwise removal throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the view itself, so reference equality identifies it.
        return view == object;
    }
}
