/*
 * Supplies one pager page per category. Each page is a GalleryFragment whose arguments bundle
 * carries type 5 and that category's id, and each page is titled with the category's name.
 */
package com.ixtarex.bknews.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixtarex.bknews.fragment.GalleryFragment;
import com.ixtarex.bknews.pojo.Category;

import java.util.List;

public class VideoPagerAdapter extends FragmentPagerAdapter {

    private List<Category> categories;

    public VideoPagerAdapter(FragmentManager fm,List<Category> categories) {
        super(fm);
        this.categories = categories;
    }


    @Override
    public Fragment getItem(int position) {
        GalleryFragment galleryFragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",5);
        bundle.putInt("id",categories.get(position).getId());
        galleryFragment.setArguments(bundle);
        return galleryFragment;
    }

    @Override
    public int getCount() {
        // The page count follows the list's size, so changing the list requires
        // notifyDataSetChanged on this adapter.
        return categories.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCategoryName();
    }
}
