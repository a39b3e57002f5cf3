/*
 * Maps each position of the home ViewPager to a new fragment. It passes a type number in the
 * arguments to the shared GalleryFragment and ReporterFragment classes, so one class can serve
 * several tabs. The page count comes from the constructor, while page titles are read from the
 * static HomeActivity.navMenuList at the same position, so that list needs an entry for every
 * position below tabCount.
 */
package com.ixtarex.bknews.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.fragment.GalleryFragment;
import com.ixtarex.bknews.fragment.HomeFragment;
import com.ixtarex.bknews.fragment.NewsFragment;
import com.ixtarex.bknews.fragment.PollFragment;
import com.ixtarex.bknews.fragment.ReporterFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private int tabCount;

    public HomePagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    /**
     * Positions 1, 4, 6 and 7 give GalleryFragment types 2, 3, 4 and 1, and positions 2 and 3 give
     * ReporterFragment types 1 and 2. For example, position 4 yields a GalleryFragment with type
     * 3, which GalleryRecyclerAdapter treats as video.
     */
    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new HomeFragment();
            case 1:
                GalleryFragment fragment1 = new GalleryFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 2);
                fragment1.setArguments(bundle1);
                return fragment1;
            case 2:
                ReporterFragment fragment = new ReporterFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                fragment.setArguments(bundle);
                return fragment;
            case 3:
                ReporterFragment fragment2 = new ReporterFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", 2);
                fragment2.setArguments(bundle2);
                return fragment2;
            case 4:
                GalleryFragment fragment4 = new GalleryFragment();
                Bundle bundle4 = new Bundle();
                bundle4.putInt("type", 3);
                fragment4.setArguments(bundle4);
                return fragment4;
            case 5:
                return new PollFragment();
            case 6:
                GalleryFragment fragment5 = new GalleryFragment();
                Bundle bundle5 = new Bundle();
                bundle5.putInt("type", 4);
                fragment5.setArguments(bundle5);
                return fragment5;
            case 7:
                GalleryFragment fragment3 = new GalleryFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type", 1);
                fragment3.setArguments(bundle3);
                return fragment3;
            // Every position from 8 upward, and any negative one, gets a NewsFragment with no
            // arguments.
            default:
                return new NewsFragment();
        }
    }

    @Override
    public int getCount() {
        return this.tabCount;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return HomeActivity.navMenuList.get(position).getTitle();
    }
}
