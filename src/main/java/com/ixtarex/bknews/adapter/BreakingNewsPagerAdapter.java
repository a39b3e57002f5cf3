/*
 * Pages through breaking-news headlines, one inflated view per string, in list order.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarex.bknews.R;

import java.util.List;

public class BreakingNewsPagerAdapter extends PagerAdapter {

    private List<String> newsList;
    private Context context;

    public BreakingNewsPagerAdapter(List<String> newsList, Context context) {
        this.newsList = newsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each page is inflated fresh and added to the container by hand, as PagerAdapter needs,
        // and that same view is returned as the page key.
        View view = LayoutInflater.from(context).inflate(R.layout.child_breaking_news_pager_item, container, false);

        TextView txtBreakingNews = view.findViewById(R.id.txtBreakingNews);
        txtBreakingNews.setText(newsList.get(position));

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((TextView) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the view itself, so identity comparison is enough to match them.
        return view == object;
    }
}
