/*
 * Lists news items in a RecyclerView using one of two row layouts, chosen by the from string given
 * at construction. "newsList" and "fav_book" use the list row, which shows a cached advert under
 * the fifth row. Any other value uses the home row, with a larger, stretched thumbnail. A tap on
 * any row stores the whole list in AppConstant and opens NewsDetailActivity at that row's
 * position, so the detail pager can swipe through the same items.
 */
package com.ixtarex.bknews.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.design.card.MaterialCardView;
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
import com.ixtarex.bknews.activity.NewsDetailActivity;
import com.ixtarex.bknews.pojo.Advertisment;
import com.ixtarex.bknews.pojo.News;
import com.ixtarex.bknews.util.AppConstant;

import java.util.List;

@SuppressLint("SetTextI18n")
public class NewsRecyclerAdapter extends RecyclerView.Adapter<NewsRecyclerAdapter.CustomViewHolder> {

    private Context context;
    private List<News> newsList;
    /**
     * from selects the layout and behaviour; title is passed on to the detail screen as the
     * "title" extra.
     */
    private String from, title;

    public NewsRecyclerAdapter(Context context, List<News> newsList, String from, String title) {
        this.context = context;
        this.newsList = newsList;
        this.from = from;
        this.title = title;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Both the layout choice here and the view lookup in CustomViewHolder test the same from
        // values, so the two must be changed together.
        if (from.equals("newsList") || from.equals("fav_book")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_news_recycler_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_news_home_recycler_item, parent, false);
        }
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        News news = newsList.get(position);
        // The list row shows the entry date, while the detail page shows the modification date.
        holder.txtNewsTimeBy.setText(AppConstant.changeDateFormat(news.getEntDt()) + " BY " + news.getEntBy());

        if (from.equals("newsList") || from.equals("fav_book")) {
            RequestOptions options = new RequestOptions();
            // The list row loads a smaller 150px thumbnail; the home row below uses 250px and
            // FIT_XY.
            Glide.with(context).load(news.getThumbImg()).apply(options.placeholderOf(R.drawable.placeholder_medium).override(150)).into(holder.imgNews);
            holder.txtNewsTitle.setText(news.getTitle());
            // Only the row at index 4, the fifth item, carries the advert. Every other row sets it
            // to GONE explicitly, because recycled holders may still show it from an earlier bind.
            if (position == 4) {
                String advData = AppConstant.getPreferences(context, "newsListAdv");
                if (!advData.equals("")) {
                    List<Advertisment> advList = new Gson().fromJson(advData, new TypeToken<List<Advertisment>>() {
                    }.getType());
                    if (advList.size() != 0) {
                        // As on the detail page, only the last cached "newsListAdv" entry is shown
                        // and linked.
                        Glide.with(context).load(advList.get(advList.size() - 1).getImg()).apply(options.placeholderOf(R.drawable.adv)).into(holder.imgNewsAdv);
                        holder.imgNewsAdv.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advList.get(advList.size() - 1).getLink())).addCategory(Intent.CATEGORY_BROWSABLE)));
                    } else {
                        holder.imgNewsAdv.setImageResource(R.drawable.adv);
                    }
                }
                holder.imgNewsAdv.setVisibility(View.VISIBLE);
            } else {
                holder.imgNewsAdv.setVisibility(View.GONE);
            }
            if (from.equals("newsList")) {
                holder.cardNews.setOnClickListener(v -> {
                    // Stores the full list, not just this item, so NewsDetailActivity can build
                    // its pager from it and open at position.
                    AppConstant.setNewsDetails(newsList);
                    context.startActivity(new Intent(context, NewsDetailActivity.class).putExtra("title", title).putExtra("position", position));
                });
            } else {
                holder.cardNews.setOnClickListener(v -> {
                    AppConstant.setNewsDetails(newsList);
                    context.startActivity(new Intent(context, NewsDetailActivity.class).putExtra("title", title).putExtra("position", position));
                });
            }
        } else {
            holder.imgNews.setScaleType(ImageView.ScaleType.FIT_XY);
            RequestOptions options = new RequestOptions();
            Glide.with(context).load(news.getThumbImg()).apply(options.placeholderOf(R.drawable.placeholder_medium).override(250)).into(holder.imgNews);
            holder.txtNewsTitle.setText(news.getTitle());
            holder.cardNews.setOnClickListener(v -> {
                AppConstant.setNewsDetails(newsList);
                context.startActivity(new Intent(context, NewsDetailActivity.class).putExtra("title", title).putExtra("position", position));
            });
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Holds the row's widgets, looked up once per inflated view.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private MaterialCardView cardNews;
        private ImageView imgNews, imgNewsAdv;
        private TextView txtNewsTitle, txtNewsTimeBy;

        CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            cardNews = itemView.findViewById(R.id.cardNews);
            imgNews = itemView.findViewById(R.id.imgNews);
            if (from.equals("newsList") || from.equals("fav_book")) {
                // imgNewsAdv exists only in the list layout and stays null for home rows.
                // onBindViewHolder touches it only in the list modes.
                imgNewsAdv = itemView.findViewById(R.id.imgNewsAdv);
            }
            txtNewsTitle = itemView.findViewById(R.id.txtNewsTitle);
            txtNewsTimeBy = itemView.findViewById(R.id.txtNewsTimeBy);
        }
    }
}
