/*
 * Checks the home screen's tab and menu titles in both languages, the drawer's page rows, its
 * expandable category tree, the options menu's targets, and how the reader's favourite and
 * bookmark lists load from the test server into AppConstant. Tests start HomeActivity through
 * home(lang) and reach its views through static fields such as viewPagerHome and drawerLayout.
 * They read the intent each tap starts from the application's shadow.
 */
package com.ixtarex.bknews;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.ixtarex.bknews.activity.AboutContactUsActivity;
import com.ixtarex.bknews.activity.AstrologyActivity;
import com.ixtarex.bknews.activity.CricketTrendingWebViewActivity;
import com.ixtarex.bknews.activity.FavBookNewsActivity;
import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.NewsListActivity;
import com.ixtarex.bknews.activity.SearchActivity;
import com.ixtarex.bknews.activity.SettingsActivity;
import com.ixtarex.bknews.activity.UserRegistrationActivity;
import com.ixtarex.bknews.activity.VideoActivity;
import com.ixtarex.bknews.pojo.News;
import com.ixtarex.bknews.util.AppConstant;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B: the main screen's tabs, drawer, category tree, options menu and the reader's favourites/bookmarks. */
public class HomeActivityTest extends AppHarness {

    /**
     * Reads the tab titles in order, so a test compares the whole strip, order included, against
     * one list.
     */
    private static List<String> tabs(HomeActivity home) {
        TabLayout tabLayout = home.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        return titles;
    }

    private static List<String> ids(List<News> list) {
        List<String> ids = new ArrayList<>();
        for (News news : list) ids.add(news.getId());
        return ids;
    }

    /**
     * Each call takes the next intent from the application's queue of started activities, so calls
     * pair with taps in the order they happened.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tabAndMenuTitlesFollowTheLanguage() {
        assertEquals(Arrays.asList("Home", "E-Paper", "Become a Reporter", "B.K. News Reporter", "Video Gallery", "Poll",
                "Videos", "Photo Gallery", "News"), tabs(home("eng")));
        HomeActivity guj = home("guj");
        // The fourth title is the same in both languages.
        assertEquals(Arrays.asList("હોમ", "ઈ-પેપર", "તમે પણ રિપોર્ટર બનો", "B.K. News Reporter", "વિડિયો ગેલેરી", "મતદાન",
                "વિડિયો", "ફોટો ગેલેરી", "સમાચાર"), tabs(guj));
        settle();
        Menu menu = ((Toolbar) guj.findViewById(R.id.toolbar)).getMenu();
        assertEquals("શોધો", menu.findItem(R.id.action_search).getTitle().toString());
        assertEquals("મનપસંદ", menu.findItem(R.id.action_favourite).getTitle().toString());
        assertEquals("નોંધણી કરો", menu.findItem(R.id.action_register).getTitle().toString());
    }

    @Test
    public void drawerRowsSwitchThePagerAndCategoriesOpenTheirNewsList() {
        // Stores the server's category JSON as the categories pref before the activity starts, so
        // the drawer's category list has rows to show.
        pref("categories", api("getCategories").optString("ResponseData"));
        HomeActivity home = home("eng");
        HomeActivity.drawerLayout.openDrawer(GravityCompat.START);
        View drawer = home.findViewById(R.id.recyclerNavMenu);
        waitFor("drawer rows", () -> shows(drawer, "Poll"));
        tap(drawer, "Poll");
        // Poll is the sixth tab, so its drawer row moves the pager to item 5 and closes the
        // drawer.
        assertEquals(5, HomeActivity.viewPagerHome.getCurrentItem());
        settle();
        assertFalse(HomeActivity.drawerLayout.isDrawerOpen(GravityCompat.START));

        HomeActivity.drawerLayout.openDrawer(GravityCompat.START);
        View categories = home.findViewById(R.id.recyclerCategory);
        waitFor("category rows", () -> shows(categories, "Gujarat"));
        tap(categories, "Gujarat");
        // A top-level category opens its news list with from set to newsList, while a child
        // category (below) uses category. The id and title come from the tapped row.
        Intent top = started();
        assertEquals(NewsListActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("newsList", top.getStringExtra("from"));
        assertEquals("1", top.getStringExtra("id"));
        assertEquals("Gujarat", top.getStringExtra("title"));

        assertFalse(shows(categories, "Surat"));
        // Child rows appear only after the row's + is tapped.
        tap(categories, "+");
        waitFor("child categories", () -> shows(categories, "Surat"));
        tap(categories, "Surat");
        Intent child = started();
        assertEquals("category", child.getStringExtra("from"));
        assertEquals("12", child.getStringExtra("id"));
        assertEquals("Surat", child.getStringExtra("title"));
        settle();
        assertFalse(HomeActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    /** Binds the holder at one position of a list to the row at another, as scrolling recycles it. */
    @SuppressWarnings("unchecked")
    private static View rebind(RecyclerView list, int from, int to) {
        // The holder keeps its views. A sub-list left expanded from the old position would
        // therefore stay visible unless binding resets it.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(holder, to);
        return holder.itemView;
    }

    @Test
    public void recycledCategoryRowsDropTheExpandedSubList() {
        // The tree is Gujarat (1), holding Ahmedabad (11, which holds Maninagar 111) and Surat
        // (12), followed by India (2).
        pref("categories", "[{'Id':1,'CategoryName':'Gujarat','Child':[{'Id':11,'CategoryName':'Ahmedabad','Child':"
                + "[{'Id':111,'CategoryName':'Maninagar','Child':[]}]},{'Id':12,'CategoryName':'Surat','Child':[]}]},"
                + "{'Id':2,'CategoryName':'India','Child':[]}]");
        HomeActivity home = home("eng");
        HomeActivity.drawerLayout.openDrawer(GravityCompat.START);
        RecyclerView top = home.findViewById(R.id.recyclerCategory);
        waitFor("category rows", () -> shows(top, "Gujarat"));
        tap(top, "+");
        waitFor("child categories", () -> shows(top, "Ahmedabad"));
        // The expanded Gujarat row holds its children in a nested list of its own.
        RecyclerView children = top.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerSubCategory);
        tap(children, "+");
        waitFor("grandchild", () -> shows(children, "Maninagar"));
        // Rebinding the expanded Ahmedabad holder to Surat must drop the grandchild. Rebinding the
        // expanded Gujarat holder to India must drop both children.
        View surat = rebind(children, 0, 1);
        assertEquals("Surat", find(surat, "Surat").getText().toString());
        assertFalse(shows(surat, "Maninagar"));
        View india = rebind(top, 0, 1);
        assertFalse(shows(india, "Ahmedabad") || shows(india, "Surat"));
    }

    @Test
    public void everyMenuItemOpensItsScreen() {
        HomeActivity home = home("eng");
        // Each row pairs a menu id with the activity it must start and the type extra it must
        // carry, or null where no type is checked.
        Object[][] items = {
                {R.id.action_search, SearchActivity.class, null}, {R.id.action_favourite, FavBookNewsActivity.class, 1},
                {R.id.action_bookmark, FavBookNewsActivity.class, 2}, {R.id.action_video, VideoActivity.class, null},
                {R.id.action_astrology, AstrologyActivity.class, null}, {R.id.action_live_score, CricketTrendingWebViewActivity.class, 1},
                {R.id.action_trending, CricketTrendingWebViewActivity.class, 2}, {R.id.action_about, AboutContactUsActivity.class, 1},
                {R.id.action_contact, AboutContactUsActivity.class, 2}, {R.id.action_register, UserRegistrationActivity.class, null},
                {R.id.action_settings, SettingsActivity.class, null}};
        for (Object[] item : items) {
            assertTrue(shadowOf(home).clickMenuItem((Integer) item[0]));
            Intent intent = started();
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
            // getIntExtra falls back to -1, so a missing type extra fails against the expected 1
            // or 2.
            if (item[2] != null) assertEquals(item[2], intent.getIntExtra("type", -1));
        }
    }

    @Test
    public void readersListsLoadAndReloadOnNewsAction() {
        // On the server, reader 21 starts with favourite 1 and bookmark 5.
        pref("userId", "21");
        pref("userType", "user");
        home("eng");
        waitFor("reader's lists", () -> ids(AppConstant.getFavouriteList()).equals(Arrays.asList("1"))
                && ids(AppConstant.getBookMarkList()).equals(Arrays.asList("5")));

        // Adds favourite 4 and bookmark 3 directly on the server, without going through the app.
        // The broadcast's type then picks which list is reloaded.
        api("setFavourite", "news_id", "4", "user_id", "21");
        api("setBookMark", "news_id", "3", "user_id", "21");
        app.sendBroadcast(new Intent(AppConstant.NEWS_ACTION).putExtra("type", "add_remove_favourite"));
        waitFor("favourites reloaded", () -> AppConstant.getFavouriteList().size() == 2);
        settle();
        // The favourite broadcast must leave the bookmark list at its first value.
        assertEquals(Arrays.asList("5"), ids(AppConstant.getBookMarkList()));
        app.sendBroadcast(new Intent(AppConstant.NEWS_ACTION).putExtra("type", "add_remove_bookmark"));
        waitFor("bookmarks reloaded", () -> AppConstant.getBookMarkList().size() == 2);
    }

    @Test
    public void reporterGetsNoReaderLists() {
        // A stale entry goes in first, so the emptiness check proves that a reporter's start
        // clears the lists rather than merely leaving them unfilled.
        AppConstant.getFavouriteList().add(new News());
        pref("userId", "11");
        pref("userType", "reporter");
        home("eng");
        settle();
        assertTrue(AppConstant.getFavouriteList().isEmpty());
        assertTrue(AppConstant.getBookMarkList().isEmpty());
    }
}
