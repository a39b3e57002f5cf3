/*
 * Builds the home screen once in onCreate. It reads the language and category preferences, pairs
 * each drawer title with an icon, and gives the pager and the drawer the same page count.
 * Favourite and bookmark lists are fetched at start, and again whenever a NEWS_ACTION broadcast
 * names one of them. Each fetch replaces the contents of the shared list in place and flags
 * FavBookNewsActivity's data as stale. The receiver is registered in onCreate and must be
 * unregistered in onDestroy, and the static view fields always point at the latest instance.
 */
package com.ixtarex.bknews.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.adapter.CategoryRecyclerAdapter;
import com.ixtarex.bknews.adapter.HomePagerAdapter;
import com.ixtarex.bknews.adapter.NavigationMenuRecyclerAdapter;
import com.ixtarex.bknews.pojo.Category;
import com.ixtarex.bknews.pojo.NavMenu;
import com.ixtarex.bknews.pojo.News;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.web.Url;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen: a tab pager over the home pages, a drawer with the same pages and the category
 * tree, and an options menu for the screens that nothing else opens. It also keeps the signed-in
 * reader's favourite and bookmark lists in AppConstant up to date.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Assigned at the very start of onCreate, even before super.onCreate, so it always refers to
     * the most recently created instance.
     */
    public static HomeActivity homeActivity;
    /**
     * Static so other classes can switch pages or close the drawer; each onCreate assigns both
     * again.
     */
    public static ViewPager viewPagerHome;
    public static DrawerLayout drawerLayout;
    public static List<NavMenu> navMenuList = new ArrayList<>();

    /**
     * Icon i belongs to drawer title i, so this order must follow the nav_menu string arrays, and
     * those arrays may hold at most nine titles.
     */
    private static final int[] NAV_ICONS = {R.drawable.ic_nav_home, R.drawable.ic_nav_epaper,
            R.drawable.ic_nav_reporter, R.drawable.ic_nav_bk_reporter, R.drawable.ic_nav_video,
            R.drawable.ic_nav_poll, R.drawable.ic_nav_video, R.drawable.ic_nav_gallery, R.drawable.ic_nav_news};

    /**
     * Read once in onCreate; any value other than "guj", including the "" of a missing key,
     * selects English text.
     */
    private String lang;

    private final BroadcastReceiver newsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra decides which list is reloaded; any other or missing type is ignored.
            String type = intent.getStringExtra("type");
            if ("add_remove_favourite".equals(type)) {
                loadFavBook(true);
            } else if ("add_remove_bookmark".equals(type)) {
                loadFavBook(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        homeActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        lang = AppConstant.getPreferences(this, "lang");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        // syncState draws the drawer icon to match the drawer's current state, and the toggle
        // follows opening and closing as a drawer listener.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Replaced rather than cleared, so a recreated activity starts from an empty list instead
        // of appending a second set of items to the static one.
        navMenuList = new ArrayList<>();
        String[] titles = getResources().getStringArray(lang.equals("guj") ? R.array.nav_menu_guj : R.array.nav_menu_eng);
        for (int i = 0; i < titles.length; i++) {
            navMenuList.add(new NavMenu(titles[i], NAV_ICONS[i]));
        }

        viewPagerHome = findViewById(R.id.viewPagerHome);
        // The pager gets the menu size as its page count, keeping tabs and drawer items one to
        // one.
        viewPagerHome.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), navMenuList.size()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPagerHome);

        RecyclerView recyclerNavMenu = findViewById(R.id.recyclerNavMenu);
        // Drawer items are laid out three per row.
        recyclerNavMenu.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerNavMenu.setAdapter(new NavigationMenuRecyclerAdapter(this, navMenuList));

        // SplashActivity stores the category tree as raw ResponseData text; it is empty until loaded.
        String categories = AppConstant.getPreferences(this, "categories");
        // Gson needs the TypeToken to build Category elements instead of generic maps.
        List<Category> categoryList = categories.equals("") ? new ArrayList<>()
                : new Gson().fromJson(categories, new TypeToken<List<Category>>() {}.getType());
        RecyclerView recyclerCategory = findViewById(R.id.recyclerCategory);
        recyclerCategory.setLayoutManager(new LinearLayoutManager(this));
        recyclerCategory.setAdapter(new CategoryRecyclerAdapter(this, categoryList));

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(newsReceiver, new IntentFilter(AppConstant.NEWS_ACTION));
        // Both lists are fetched on every creation, as two separate requests.
        loadFavBook(true);
        loadFavBook(false);
    }

    /**
     * Reloads the reader's favourites (or bookmarks) from the server into AppConstant's list. Without
     * a signed-in reader the list is left empty.
     */
    private void loadFavBook(boolean favourite) {
        // This is AppConstant's shared instance. It is cleared or refilled in place and never
        // replaced, so every holder of it sees the change.
        List<News> list = favourite ? AppConstant.getFavouriteList() : AppConstant.getBookMarkList();
        String userId = AppConstant.getPreferences(this, "userId");
        // A fetch happens only when a userId is stored and userType is "user"; any other user type
        // also gets an empty list.
        if (userId.equals("") || !AppConstant.getPreferences(this, "userType").equals("user")) {
            list.clear();
            return;
        }
        Call<ResponseBody> call = favourite ? Url.getWebService().getFavouriteList(userId) : Url.getWebService().getBookMarkList(userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // Retrofit delivers this callback on the main thread, so the shared list
                        // is changed there.
                        JSONObject object = new JSONObject(response.body().string());
                        // A false or missing IsSuccess leaves the old list untouched. So does a
                        // failed HTTP status, an unreadable body or malformed JSON.
                        if (object.optBoolean("IsSuccess")) {
                            List<News> newsList = new Gson().fromJson(object.optString("ResponseData"), new TypeToken<List<News>>() {}.getType());
                            list.clear();
                            list.addAll(newsList);
                            // Tells FavBookNewsActivity that the data it shows is out of date.
                            FavBookNewsActivity.isListChanged = true;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Network failures are only logged, and the list keeps its previous contents.
                Log.d(AppConstant.TAG, "Favourite/Bookmark List Error : " + t.getMessage());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Gujarati titles replace the inflated ones by position. home_menu_guj therefore needs at
        // least as many entries as menu_home has items, in the same order. English keeps the
        // titles from the menu resource.
        if (lang.equals("guj")) {
            String[] titles = getResources().getStringArray(R.array.home_menu_guj);
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setTitle(titles[i]);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.action_search) {
            intent = new Intent(this, SearchActivity.class);
        } else if (id == R.id.action_favourite || id == R.id.action_bookmark) {
            // Screens that serve two items share one activity and tell them apart by the type
            // extra: 1 for the first item named, 2 for the second. For example, bookmark opens
            // FavBookNewsActivity with type 2.
            intent = new Intent(this, FavBookNewsActivity.class).putExtra("type", id == R.id.action_favourite ? 1 : 2);
        } else if (id == R.id.action_video) {
            intent = new Intent(this, VideoActivity.class);
        } else if (id == R.id.action_astrology) {
            intent = new Intent(this, AstrologyActivity.class);
        } else if (id == R.id.action_live_score || id == R.id.action_trending) {
            intent = new Intent(this, CricketTrendingWebViewActivity.class).putExtra("type", id == R.id.action_live_score ? 1 : 2);
        } else if (id == R.id.action_about || id == R.id.action_contact) {
            intent = new Intent(this, AboutContactUsActivity.class).putExtra("type", id == R.id.action_about ? 1 : 2);
        } else if (id == R.id.action_register) {
            intent = new Intent(this, UserRegistrationActivity.class);
        } else if (id == R.id.action_settings) {
            intent = new Intent(this, SettingsActivity.class);
        } else {
            // Items not handled above go to the default handling and start nothing.
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Must match the registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(newsReceiver);
        super.onDestroy();
    }
}
