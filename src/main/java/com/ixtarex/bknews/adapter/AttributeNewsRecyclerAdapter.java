/*
 * Builds the home feed rows, each with a title, a horizontal list of news and a "view all" link.
 * The first constructor selects "attribute" mode with Attribute items; the second uses
 * CategoryNews items and takes any other from value. getItemCount and onBindViewHolder both branch
 * on from, so each instance reads only the one list its constructor filled. Each row nests its own
 * NewsRecyclerAdapter. The row at position 1 also shows an advertisement image, built from a JSON
 * list saved in the "homeAdv" preference.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.NewsListActivity;
import com.ixtarex.bknews.pojo.Advertisment;
import com.ixtarex.bknews.pojo.Attribute;
import com.ixtarex.bknews.pojo.CategoryNews;
import com.ixtarex.bknews.util.AppConstant;

import java.util.List;

public class AttributeNewsRecyclerAdapter extends RecyclerView.Adapter<AttributeNewsRecyclerAdapter.CustomViewHolder> {

    private Context context;
    private List<Attribute> newsList;
    private List<CategoryNews> categoryNewsList;
    /**
     * Mode switch: only the exact value "attribute" reads newsList, and any other value reads
     * categoryNewsList, which must then be non-null.
     */
    private String from;

    public AttributeNewsRecyclerAdapter(Context context, List<Attribute> newsList) {
        this.context = context;
        this.newsList = newsList;
        from = "attribute";
    }

    public AttributeNewsRecyclerAdapter(Context context, List<CategoryNews> categoryNewsList, String from) {
        this.context = context;
        this.categoryNewsList = categoryNewsList;
        this.from = from;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_attribute_news_recycler_item, viewGroup, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int i) {
        if (from.equals("attribute")) {
            Attribute attribute = newsList.get(i);

            // A new horizontal layout manager and a new adapter are set on every bind, so a
            // recycled row always shows the news of its new item.
            holder.recyclerAttributeNews.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerAttributeNews.setItemAnimator(new DefaultItemAnimator());

            NewsRecyclerAdapter adapter = new NewsRecyclerAdapter(context, attribute.getNews(), "home", attribute.getTitle());
            holder.recyclerAttributeNews.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            holder.txtAttributeTitle.setText(attribute.getTitle());

            // Only the second row gets an ad slot; every other row hides the image so a recycled
            // holder does not keep a stale ad.
            if (i == 1) {
                String adv = AppConstant.getPreferences(context, "homeAdv");
                // With an empty preference no image is loaded here, yet the slot is still made
                // visible below.
                if (!adv.equals("")) {
                    List<Advertisment> advertisments = new Gson().fromJson(adv, new TypeToken<List<Advertisment>>() {
                    }.getType());

                    if (advertisments.size() != 0) {
                        // Attribute mode shows the last ad in the saved list; e.g. with three ads
                        // it uses index 2, for both the image and the link.
                        Glide.with(context)
                                .load(advertisments.get(advertisments.size() - 1).getImg())
                                .apply(RequestOptions.placeholderOf(R.drawable.adv))
                                .into(holder.imgNewsAdv);

                        // Tapping the ad opens its link with ACTION_VIEW in whatever app handles
                        // the URI.
                        holder.imgNewsAdv.setOnClickListener(view -> {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisments.get(advertisments.size() - 1).getLink()));
                            context.startActivity(in);
                        });
                    } else {
                        // An empty ad list shows the bundled placeholder drawable instead.
                        holder.imgNewsAdv.setImageResource(R.drawable.adv);
                    }
                }
                holder.imgNewsAdv.setVisibility(View.VISIBLE);
            } else {
                holder.imgNewsAdv.setVisibility(View.GONE);
            }

            // The attribute id is passed as is, and "category" tells NewsListActivity how to load
            // it.
            holder.txtViewAll.setOnClickListener(view -> {
                context.startActivity(new Intent(context, NewsListActivity.class)
                        .putExtra("id", attribute.getId())
                        .putExtra("from", "category")
                        .putExtra("title", attribute.getTitle()));
            });
        } else {
            CategoryNews categoryNews = categoryNewsList.get(i);

            holder.recyclerAttributeNews.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.recyclerAttributeNews.setItemAnimator(new DefaultItemAnimator());

            NewsRecyclerAdapter adapter = new NewsRecyclerAdapter(context, categoryNews.getNews(), "home", categoryNews.getCategoryName());
            holder.recyclerAttributeNews.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            holder.txtAttributeTitle.setText(categoryNews.getCategoryName());

            if (i == 1) {
                String adv = AppConstant.getPreferences(context, "homeAdv");
                if (!adv.equals("")) {
                    List<Advertisment> advertisments = new Gson().fromJson(adv, new TypeToken<List<Advertisment>>() {
                    }.getType());

                    if (advertisments.size() != 0) {
                        // Unlike attribute mode, category mode always shows the first ad in the
                        // saved list.
                        Glide.with(context)
                                .load(advertisments.get(0).getImg())
                                .apply(RequestOptions.placeholderOf(R.drawable.adv))
                                .into(holder.imgNewsAdv);

                        holder.imgNewsAdv.setOnClickListener(view -> {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisments.get(0).getLink()));
                            context.startActivity(in);
                        });
                    } else {
                        holder.imgNewsAdv.setImageResource(R.drawable.adv);
                    }
                }
                holder.imgNewsAdv.setVisibility(View.VISIBLE);
            } else {
                holder.imgNewsAdv.setVisibility(View.GONE);
            }

            holder.txtViewAll.setOnClickListener(view -> {
                // The numeric category id is turned into a String here so the extra has the same
                // type as in attribute mode.
                context.startActivity(new Intent(context, NewsListActivity.class)
                        .putExtra("id", String.valueOf(categoryNews.getId()))
                        .putExtra("from", "category")
                        .putExtra("title", categoryNews.getCategoryName()));
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the same list that onBindViewHolder reads, chosen by the same from value.
        if (from.equals("attribute")) {
            return newsList.size();
        } else {
            return categoryNewsList.size();
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView txtAttributeTitle, txtViewAll;
        private RecyclerView recyclerAttributeNews;
        private ImageView imgNewsAdv;

        CustomViewHolder(@NonNull View v) {
            super(v);

            txtAttributeTitle = v.findViewById(R.id.txtAttributeTitle);
            txtViewAll = v.findViewById(R.id.txtViewAll);
            recyclerAttributeNews = v.findViewById(R.id.recyclerAttributeNews);
            imgNewsAdv = v.findViewById(R.id.imgNewsAdv);
        }
    }
}
