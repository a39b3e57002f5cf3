/*
 * Fills the navigation drawer from a list of NavMenu entries. It reuses the gallery card layout,
 * with its PDF area turned into an icon slot and the download button hidden. Tapping a row moves
 * HomeActivity's static ViewPager to the page with the same index and closes the drawer, so the
 * order of this list has to match the pager's page order.
 */
package com.ixtarex.bknews.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.card.MaterialCardView;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.pojo.NavMenu;

import java.util.List;

public class NavigationMenuRecyclerAdapter extends RecyclerView.Adapter<NavigationMenuRecyclerAdapter.CustomViewHolder> {
    private Context context;
    private List<NavMenu> navMenuList;

    public NavigationMenuRecyclerAdapter(Context context, List<NavMenu> navMenuList){
        this.context = context;
        this.navMenuList = navMenuList;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the same item layout as GalleryRecyclerAdapter, so the view ids looked up in
        // CustomViewHolder must exist in that layout.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_gallery_recycler_item, parent, false);
        return new CustomViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        holder.download.setVisibility(View.GONE);
        // Every row shows the layoutPDF frame with the entry's drawable in imgPDF, and download is
        // hidden on every bind.
        NavMenu navMenu = navMenuList.get(position);
        holder.layoutPDF.setVisibility(View.VISIBLE);
        holder.imgPDF.setImageResource(navMenu.getImage());
        // Compares against one fixed title string exactly, so any difference in spelling or
        // spacing falls to the else branch.
        if (navMenu.getTitle().equals("\u0aa4\u0aae\u0ac7 \u0aaa\u0aa3 \u0ab0\u0abf\u0aaa\u0acb\u0ab0\u0acd\u0a9f\u0ab0 \u0aac\u0aa8\u0acb")) {
            holder.txtGalleryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x_little_text));
        } else {
            holder.txtGalleryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.tiny_text));
        }

        // This block decides the final text size for every row. The two reporter titles get sp_10
        // plus 4dp/8dp padding, and all other titles get x_little_text and the layout's 6dp padding.
        if (navMenu.getTitle().equals("Become a Reporter") || navMenu.getTitle().equals("B.K. News Reporter")) {
            // Padding is converted from dp on each bind so rows look alike across screen
            // densities. Both branches set all four sides because recycled holders keep the
            // previous row's padding.
            holder.txtGalleryTitle.setPadding(dpToPx(4), dpToPx(8), dpToPx(4), dpToPx(8));
            holder.txtGalleryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sp_10));
        } else {
            holder.txtGalleryTitle.setPadding(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));
            holder.txtGalleryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x_little_text));
        }

        holder.txtGalleryTitle.setText(navMenu.getTitle());
        holder.cardGallery.setOnClickListener(v -> {
            // position is the adapter position captured at bind time and is used directly as the
            // pager page index.
            HomeActivity.viewPagerHome.setCurrentItem(position);
            HomeActivity.drawerLayout.closeDrawer(GravityCompat.START);
        });
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.625, 6dp gives
     * 15.75, plus 0.5 is 16.25, which becomes 16.
     */
    public int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getItemCount() {
        return this.navMenuList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView download, imgPDF;
        private MaterialCardView cardGallery;
        private FrameLayout layoutPDF;
        private TextView txtGalleryTitle;

        CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            download = itemView.findViewById(R.id.download);
            cardGallery = itemView.findViewById(R.id.cardGallery);
            layoutPDF = itemView.findViewById(R.id.layoutPDF);
            imgPDF = itemView.findViewById(R.id.imgPDF);
            txtGalleryTitle = itemView.findViewById(R.id.txtGalleryTitle);
        }
    }
}
