/*
 * Lists saved news items in a RecyclerView: favourites when the intent's type extra is 1,
 * bookmarks otherwise. The title is chosen by type and by the stored language, and
 * NewsRecyclerAdapter receives it along with a "fav_book" tag. An empty list hides the
 * RecyclerView and shows a type-specific empty message. The static isListChanged flag is reset on
 * create, and onResume rebuilds the list whenever the flag is true.
 */
package com.ixtarex.bknews.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.adapter.NewsRecyclerAdapter;
import com.ixtarex.bknews.pojo.News;
import com.ixtarex.bknews.util.AppConstant;

import java.util.List;

public class FavBookNewsActivity extends AppCompatActivity {

    private String title, lang;
    /**
     * Public and static, so any code can flag the list as changed; onResume rebuilds the list
     * while it is true and does not clear it.
     */
    public static boolean isListChanged = false;
    /**
     * 1 selects favourites; any other value, including the default 0 when the extra is absent,
     * selects bookmarks.
     */
    private int type;

    private TextView getTxtTitle() {
        return findViewById(R.id.txt_title_fav_book);
    }

    private RecyclerView getRecyclerNews() {
        return findViewById(R.id.recycler_news);
    }

    private TextView getTxtNoNews() {
        return findViewById(R.id.txtNoNews);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_book_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());
        initialization();
    }

    private void initialization() {
        // The flag is static and outlives earlier instances of the activity, so it is reset here.
        // Otherwise the onResume that follows onCreate could build the list a second time.
        isListChanged = false;
        type = getIntent().getIntExtra("type", 0);
        lang = AppConstant.getPreferences(this, "lang");
        if (type == 1) {
            if (lang.equals("guj")) {
                title = getString(R.string.menu_favourite);
            } else {
                title = getString(R.string.menu_favourite_eng);
            }
        } else {
            if (lang.equals("guj")) {
                title = getString(R.string.menu_bookmark);
            } else {
                title = getString(R.string.menu_bookmark_eng);
            }
        }
        getTxtTitle().setText(title);
        setUpNews();
    }

    private void setUpNews() {
        List<News> newsList;
        if (type == 1) {
            newsList = AppConstant.getFavouriteList();
        } else {
            newsList = AppConstant.getBookMarkList();
        }

        // The adapter is created again on each call, so onResume shows the current contents of the
        // stored list.
        NewsRecyclerAdapter adapter = new NewsRecyclerAdapter(this, newsList, "fav_book", title);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        getRecyclerNews().setLayoutManager(manager);
        getRecyclerNews().setItemAnimator(new DefaultItemAnimator());
        getRecyclerNews().setAdapter(adapter);
        // An empty list swaps the RecyclerView for the message, and a non-empty one swaps them
        // back, so a rebuild in onResume can move between the two states.
        if (newsList.size() == 0) {
            if (type == 1) {
                getTxtNoNews().setText(R.string.txtNoFavourite);
            } else {
                getTxtNoNews().setText(R.string.txtNoBookMark);
            }
            getRecyclerNews().setVisibility(View.GONE);
            getTxtNoNews().setVisibility(View.VISIBLE);
        } else {
            getRecyclerNews().setVisibility(View.VISIBLE);
            getTxtNoNews().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isListChanged) {
            setUpNews();
        }
    }
}
