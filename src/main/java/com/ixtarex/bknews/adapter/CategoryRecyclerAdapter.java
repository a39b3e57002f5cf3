/*
 * Lists top-level news categories for a menu, each with an icon, a name and an optional sub-list
 * that can be opened and closed. The icon depends only on the row position, not on the category. A
 * category with children gets a ChildCategoryRecyclerAdapter for its sub-list, plus a toggle that
 * flips the sub-list's visibility and the toggle text. Tapping a name opens NewsListActivity for
 * that category.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.NewsListActivity;
import com.ixtarex.bknews.pojo.Category;

import java.util.List;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.CustomViewHolder> {

    private Context context;
    private List<Category> categories;

    public CategoryRecyclerAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_category_reycler_item, viewGroup, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int i) {
        Category category = categories.get(i);

        holder.txtCategoryName.setText(category.getCategoryName());

        // The icon is made visible here because the same item layout is used by
        // ChildCategoryRecyclerAdapter, which hides it.
        holder.imgCategory.setVisibility(View.VISIBLE);
        // Icons are fixed by position, not by category id; e.g. row 3 always gets the sports icon,
        // and row 6 or any later row gets the generic icon.
        if (i == 0) {
            holder.imgCategory.setImageResource(R.drawable.ic_home);
        } else if (i == 1) {
            holder.imgCategory.setImageResource(R.drawable.ic_national);
        } else if (i == 2) {
            holder.imgCategory.setImageResource(R.drawable.ic_international);
        } else if (i == 3) {
            holder.imgCategory.setImageResource(R.drawable.ic_sports);
        } else if (i == 4) {
            holder.imgCategory.setImageResource(R.drawable.ic_movie);
        } else if (i == 5) {
            holder.imgCategory.setImageResource(R.drawable.ic_gujarat);
        } else {
            holder.imgCategory.setImageResource(R.drawable.ic_other_news);
        }

        // getChild() must be non-null. An empty child list means no toggle is shown, and a
        // recycled holder's sub-list is closed.
        if (category.getChild().size() == 0) {
            holder.txtIconPlusMinus.setVisibility(View.GONE);
            holder.recyclerSubCategory.setVisibility(View.GONE);
            holder.txtIconPlusMinus.setText(R.string.txtIconCategoryClose);
        } else {
            holder.txtIconPlusMinus.setVisibility(View.VISIBLE);

            // A fresh layout manager and child adapter are set on each bind, so a recycled row
            // shows the children of the category now bound to it.
            holder.recyclerSubCategory.setLayoutManager(new LinearLayoutManager(context));
            holder.recyclerSubCategory.setItemAnimator(new DefaultItemAnimator());

            ChildCategoryRecyclerAdapter adapter = new ChildCategoryRecyclerAdapter(context, category.getChild());
            holder.recyclerSubCategory.setAdapter(adapter);

            // The current visibility of the sub-list decides the toggle; open lists close and show
            // the close icon text, closed lists open and show the open icon text.
            holder.txtIconPlusMinus.setOnClickListener(view -> {
                if (holder.recyclerSubCategory.getVisibility() == View.VISIBLE) {
                    holder.recyclerSubCategory.setVisibility(View.GONE);
                    holder.txtIconPlusMinus.setText(R.string.txtIconCategoryClose);
                } else {
                    holder.recyclerSubCategory.setVisibility(View.VISIBLE);
                    holder.txtIconPlusMinus.setText(R.string.txtIconCategoryOpen);
                }
            });
        }

        holder.txtCategoryName.setOnClickListener(view -> {
            // Top-level rows send "newsList" as the from value, while child rows send "category".
            context.startActivity(new Intent(context, NewsListActivity.class)
                    .putExtra("from", "newsList")
                    .putExtra("id", String.valueOf(category.getId()))
                    .putExtra("title", category.getCategoryName()));
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgCategory;
        private TextView txtCategoryName, txtIconPlusMinus;
        private RecyclerView recyclerSubCategory;

        CustomViewHolder(@NonNull View v) {
            super(v);

            imgCategory = v.findViewById(R.id.imgCategory);
            txtCategoryName = v.findViewById(R.id.txtCategoryName);
            txtIconPlusMinus = v.findViewById(R.id.txtIconPlusMinus);
            recyclerSubCategory = v.findViewById(R.id.recyclerSubCategory);
        }
    }
}
