/*
 * Shows one scrolling news strip per category: the category name beside a single line that joins
 * all of that category's headlines. Items are read directly from the list passed to the
 * constructor.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.pojo.StripNews;

import java.util.List;

public class StripNewsRecyclerAdpater extends RecyclerView.Adapter<StripNewsRecyclerAdpater.CustomViewHolder>{

    private Context context;
    private List<StripNews> stripNewsList;

    public StripNewsRecyclerAdpater(Context context, List<StripNews> stripNewsList) {
        this.context = context;
        this.stripNewsList = stripNewsList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_strip_recyler_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        StripNews stripNews = stripNewsList.get(position);
        holder.txtStripCategoryName.setText(stripNews.getCategory());

        // Builds "A | B | C" from ["A","B","C"]. Every item except the last is followed by the
        // separator, so the text has no trailing " | ". A single item appears without a separator,
        // and an empty news list leaves the text empty.
        StringBuilder newsBuilder =new StringBuilder();
        newsBuilder.append("");

        // getNews() is called on each pass, so it has to return the same list every time for the
        // count and the separator rule to agree.
        for (int i = 0; i < stripNews.getNews().size(); i++) {

            if (i == stripNews.getNews().size()-1){
                newsBuilder.append(stripNews.getNews().get(i));
            }else{
                newsBuilder.append(stripNews.getNews().get(i));
                newsBuilder.append(" | ");
            }
        }
        holder.txtStripNews.setText(newsBuilder.toString());
        // A TextView using marquee ellipsizing scrolls only while selected, so selecting it starts
        // the strip moving.
        holder.txtStripNews.setSelected(true);
    }

    @Override
    public int getItemCount() {
        return stripNewsList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder{
        private TextView txtStripCategoryName,txtStripNews;

        CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            txtStripCategoryName= itemView.findViewById(R.id.txtStripCategoryName);
            txtStripNews        = itemView.findViewById(R.id.txtStripNews);
        }
    }
}
