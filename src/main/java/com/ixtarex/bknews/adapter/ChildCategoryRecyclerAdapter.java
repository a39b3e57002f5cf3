/*
 * Shows subcategories inside an expanded category row, reusing the category item layout with the
 * icon hidden and a lighter background. Any subcategory that has children gets another adapter of
 * this same class for its own sub-list, so the tree goes as deep as the data does. Each level has
 * its own open/close toggle. Tapping a name closes the home screen's navigation drawer if it is
 * open, then opens NewsListActivity for that subcategory.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.NewsListActivity;
import com.ixtarex.bknews.pojo.Category;

import java.util.List;

public class ChildCategoryRecyclerAdapter extends RecyclerView.Adapter<ChildCategoryRecyclerAdapter.CustomViewHolder> {

    private Context context;
    private List<Category> categories;

    public ChildCategoryRecyclerAdapter(Context context, List<Category> categories) {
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

        // The icon is hidden and the background lightened on every bind, so nested entries always
        // look different from top-level ones, even in recycled holders.
        holder.imgCategory.setVisibility(View.GONE);
        holder.layoutCategory.setBackgroundColor(ContextCompat.getColor(context, R.color.light_white));

        holder.txtCategoryName.setText(category.getCategoryName());

        // getChild() must be non-null. An empty child list means this entry is a leaf and gets no
        // toggle, and a recycled holder's sub-list is closed.
        if (category.getChild().size() == 0) {
            holder.txtIconPlusMinus.setVisibility(View.GONE);
            holder.recyclerSubCategory.setVisibility(View.GONE);
            holder.txtIconPlusMinus.setText(R.string.txtIconCategoryClose);
        } else {
            holder.txtIconPlusMinus.setVisibility(View.VISIBLE);

            holder.recyclerSubCategory.setLayoutManager(new LinearLayoutManager(context));
            holder.recyclerSubCategory.setItemAnimator(new DefaultItemAnimator());

            // This nests another adapter of this class; each level builds only the list for its
            // own children.
            ChildCategoryRecyclerAdapter adapter = new ChildCategoryRecyclerAdapter(context, category.getChild());
            holder.recyclerSubCategory.setAdapter(adapter);

            // The toggle flips only this entry's sub-list, based on its current visibility; deeper
            // levels keep their own state.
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
            // This reads the static drawer on HomeActivity, so it needs that field to be set
            // whenever these rows are tapped; it closes the drawer before leaving the screen.
            if (HomeActivity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                HomeActivity.drawerLayout.closeDrawer(GravityCompat.START);
            }
            // The id goes as a String with from "category", the same format the home feed rows
            // use.
            context.startActivity(new Intent(context, NewsListActivity.class)
                    .putExtra("id", String.valueOf(category.getId()))
                    .putExtra("from", "category")
                    .putExtra("title", category.getCategoryName()));
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgCategory;
        private LinearLayout layoutCategory;
        private TextView txtCategoryName, txtIconPlusMinus;
        private RecyclerView recyclerSubCategory;

        CustomViewHolder(@NonNull View v) {
            super(v);

            imgCategory = v.findViewById(R.id.imgCategory);
            layoutCategory = v.findViewById(R.id.layoutCategory);
            txtCategoryName = v.findViewById(R.id.txtCategoryName);
            txtIconPlusMinus = v.findViewById(R.id.txtIconPlusMinus);
            recyclerSubCategory = v.findViewById(R.id.recyclerSubCategory);
        }
    }
}
