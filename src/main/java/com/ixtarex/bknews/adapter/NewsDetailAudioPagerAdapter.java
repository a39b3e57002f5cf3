/*
 * Pages through a list of audio URLs, inflating one view per page. Tapping a page blurs the news
 * detail screen and then opens the player activity for that URL, flagged as non-live audio. Each
 * inflated view is both the page shown in the container and the key returned to the pager.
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
import com.ixtarex.bknews.activity.NewsDetailActivity;
import com.ixtarex.bknews.activity.PlayerActivity;
import com.ixtarex.bknews.util.bluractivity.BlurBehind;

import java.util.List;

public class NewsDetailAudioPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> newsAudioList;

    public NewsDetailAudioPagerAdapter(Context context, List<String> newsAudioList) {
        this.context = context;
        this.newsAudioList = newsAudioList;
    }

    @Override
    public int getCount() {
        return newsAudioList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is inflated without attaching so that it can be added by hand below and
        // returned as the page key.
        View view = LayoutInflater.from(context).inflate(R.layout.child_detail_audio_pager_item, container, false);

        ImageView imgNews = view.findViewById(R.id.imgNews);
        FrameLayout child_layout_detail_audio = view.findViewById(R.id.child_layout_detail_audio);

        // The blur captures the detail activity before the player starts; the URL goes under the
        // "videoUrl" key, with isLive false and type "audio".
        child_layout_detail_audio.setOnClickListener(v -> BlurBehind.getInstance().execute(NewsDetailActivity.detailActivity, () -> context.startActivity(new Intent(context, PlayerActivity.class).putExtra("videoUrl", newsAudioList.get(position)).putExtra("isLive", false).putExtra("type", "audio"))));

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the item layout's root to be a FrameLayout, otherwise removal throws
        // ClassCastException.
        container.removeView((FrameLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
