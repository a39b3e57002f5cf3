/*
 * Checks the swipeable news detail, the single-news screen opened by id, the full-size image, and
 * the favourite and bookmark toggles with their lists, all against the test server's counters.
 * Counters and lists are read back through direct API calls, so each assertion sees the server's
 * state rather than the screen's. Several tests first set the userId and userType prefs, which
 * decide whether the toggles show and which lists load.
 */
package com.ixtarex.bknews;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.ixtarex.bknews.activity.FavBookNewsActivity;
import com.ixtarex.bknews.activity.FullImageViewActivity;
import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.NewsDetailActivity;
import com.ixtarex.bknews.activity.SingleNewsActivity;
import com.ixtarex.bknews.activity.SplashActivity;
import com.ixtarex.bknews.pojo.News;
import com.ixtarex.bknews.util.AppConstant;
import com.sackcentury.shinebuttonlib.ShineButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5 news detail, C6 single news by id, C7 full image, C8 favourites and bookmarks. */
public class NewsDetailTest extends AppHarness {

    private JSONObject news(String id) {
        return api("getNewsDetailById", "news_id", id).optJSONObject("ResponseData");
    }

    /**
     * Fetches the news again by its Id, so the counter reflects every request made since the list
     * was read.
     */
    private int count(JSONObject news, String what) {
        return news(news.optString("Id")).optInt(what);
    }

    /** The detail page (pager child) that shows the title. */
    private static View page(View pager, String title) {
        // Climbs from the title until the parent is the pager itself, giving the whole page, whose
        // buttons are then searched.
        View view = find(pager, title);
        while (view.getParent() != pager) view = (View) view.getParent();
        return view;
    }

    private String sharedText(View page) {
        page.findViewById(R.id.fabShareNews).performClick();
        // Sharing starts a chooser, and the link is the text of the intent it wraps.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Opens a news card of a home-feed section, as a reader taps it. */
    private NewsDetailActivity openFromHome(HomeActivity home, String section, String title) {
        View sections = home.findViewById(R.id.recycler_home);
        waitFor("home feed", () -> shows(sections, section) && shows(sections, title));
        // Two levels up from the section title is its row, so the tap opens the card in that
        // section only.
        tap((View) find(sections, section).getParent().getParent(), title);
        NewsDetailActivity detail = next(NewsDetailActivity.class);
        waitFor("news page", () -> shows(detail.findViewById(R.id.pagerNewsDetail), title));
        return detail;
    }

    @Test
    public void swipingCountsViewsAndShareSendsTheSlugLink() {
        HomeActivity home = home("eng");
        NewsDetailActivity detail = openFromHome(home, "Business", "Market watch: session 1");
        ViewPager pager = detail.findViewById(R.id.pagerNewsDetail);
        assertTrue(shows(root(detail), "Business"));
        JSONArray list = api("getCategoryNews", "category_id", "5", "page", "1").optJSONArray("ResponseData");
        // Opening the first story of category 5 raises its ViewCount to 1. The third story stays
        // at 0 until the pager moves to page 1.
        waitFor("view counted", () -> count(list.optJSONObject(0), "ViewCount") == 1);
        assertEquals(0, count(list.optJSONObject(2), "ViewCount"));
        pager.setCurrentItem(1);
        waitFor("next page counted", () -> count(list.optJSONObject(2), "ViewCount") == 1);
        View second = page(pager, "Market watch: session 2");
        // No login is stored in this test, so the favourite button is gone.
        assertEquals(View.GONE, second.findViewById(R.id.btnFavourite).getVisibility());

        // The shared link is the slug base plus the shown story's slug, and sharing raises that
        // story's ShareCount.
        assertEquals("https://www.portal.example/news/" + list.optJSONObject(1).optString("Slug"), sharedText(second));
        waitFor("share counted", () -> count(list.optJSONObject(1), "ShareCount") == 1);

        second.findViewById(R.id.child_layout_detail_image).performClick();
        FullImageViewActivity image = next(FullImageViewActivity.class);
        assertEquals(list.optJSONObject(1).optString("ThumbImg"), image.getIntent().getStringExtra("imageUrl"));
        assertTrue(image.findViewById(R.id.imgNews).isShown());
    }

    @Test
    public void readersFavouriteShowsInTheFavouritesList() {
        pref("userId", "21");
        pref("userType", "user");
        HomeActivity home = home("eng");
        // Reader 21's single favourite must be loaded before the detail opens, because the pages
        // read their checked state from that list.
        waitFor("reader's favourites", () -> AppConstant.getFavouriteList().size() == 1);
        NewsDetailActivity detail = openFromHome(home, "Gujarat", "Surat diamond units report record exports");
        View pager = detail.findViewById(R.id.pagerNewsDetail);
        assertTrue(((ShineButton) page(pager, "Ahmedabad metro adds evening services").findViewById(R.id.btnFavourite)).isChecked());
        ShineButton favourite = page(pager, "Surat diamond units report record exports").findViewById(R.id.btnFavourite);
        assertEquals(View.VISIBLE, favourite.getVisibility());
        assertFalse(favourite.isChecked());

        // Toggling on must reach the server, giving two favourites there, and reload the app's
        // list to two.
        favourite.performClick();
        waitFor("favourites reloaded", () -> AppConstant.getFavouriteList().size() == 2);
        assertEquals(2, api("getFavouriteList", "user_id", "21").optJSONArray("ResponseData").length());

        shadowOf(home).clickMenuItem(R.id.action_favourite);
        FavBookNewsActivity favourites = next(FavBookNewsActivity.class);
        waitFor("favourite rows", () -> shows(root(favourites), "Surat diamond units report record exports"));
        assertTrue(shows(root(favourites), "Favourite"));
        assertTrue(shows(root(favourites), "Ahmedabad metro adds evening services"));
        tap(root(favourites), "Surat diamond units report record exports");
        // A story opened from the favourites list shows Favourite as its title.
        assertTrue(shows(root(next(NewsDetailActivity.class)), "Favourite"));

        // A second click on the same button removes the favourite, leaving only story 1.
        favourite.performClick();
        waitFor("favourite removed", () -> AppConstant.getFavouriteList().size() == 1);
        settle();
        assertFalse(favourite.isChecked());
        assertEquals("1", AppConstant.getFavouriteList().get(0).getId());
    }

    @Test
    public void refusedOrFailedToggleRevertsTheButtonAndToasts() {
        pref("userId", "21");
        pref("userType", "user");
        Gson gson = new Gson();
        // Builds the pager's list directly from the server details of news 3, 1 and 4, so position
        // 1 opens news 1 without the home feed. No favourites list is loaded, so its button starts
        // unchecked.
        AppConstant.setNewsDetails(Arrays.asList(gson.fromJson(news("3").toString(), News.class), gson.fromJson(news("1").toString(), News.class),
                gson.fromJson(news("4").toString(), News.class)));
        NewsDetailActivity detail = start(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class).putExtra("position", 1));
        View pager = detail.findViewById(R.id.pagerNewsDetail), page = page(pager, "Ahmedabad metro adds evening services");
        ShineButton favourite = page.findViewById(R.id.btnFavourite), bookmark = page.findViewById(R.id.btnBookMark);
        assertFalse(favourite.isChecked());
        favourite.performClick();
        // The button checks at once, before the server answers, and the refusal toast then
        // unchecks it.
        assertTrue(favourite.isChecked());
        waitForToast("Already added to favourites");
        assertFalse(favourite.isChecked());

        // A failed bookmark request also reverts the button, with the generic error toast.
        server.stop();
        bookmark.performClick();
        waitForToast(app.getString(R.string.err_wrong_message));
        assertFalse(bookmark.isChecked());
    }

    @Test
    public void singleNewsFollowsItsLanguageAndBackOpensTheSplash() {
        // The language and id come from the intent. On this screen the byline shows, the toggles
        // are hidden, and the share link uses a host of its own.
        SingleNewsActivity single = start(SingleNewsActivity.class, new Intent(app, SingleNewsActivity.class)
                .putExtra("lang", "eng").putExtra("newsId", "5"));
        waitFor("news", () -> shows(root(single), "Gujarat wins the domestic T20 final"));
        assertTrue(shows(root(single), "BY Sports Desk"));
        assertFalse(single.findViewById(R.id.btnFavourite).isShown() || single.findViewById(R.id.btnBookMark).isShown());
        assertEquals("https://www.dailypaper.example/news/" + news("5").optString("Slug"), sharedText(root(single)));
        // Back leads to the splash rather than to an earlier screen, and finishes this one.
        single.onBackPressed();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(single.isFinishing());

        SingleNewsActivity guj = start(SingleNewsActivity.class, new Intent(app, SingleNewsActivity.class)
                .putExtra("lang", "guj").putExtra("newsId", "104"));
        waitFor("Gujarati news", () -> shows(root(guj), "ગુજરાતે ટી20 ફાઇનલ જીતી"));
        String shared = sharedText(root(guj));
        // The Gujarati link uses the Gujarati path and ends with -104, the news id.
        assertTrue(shared, shared.startsWith("https://www.dailypaper.example/gujarati/news/") && shared.endsWith("-104"));

        // An unknown id, 999, gives the not-found toast.
        start(SingleNewsActivity.class, new Intent(app, SingleNewsActivity.class).putExtra("lang", "eng").putExtra("newsId", "999"));
        waitForToast("News not found");
    }

    @Test
    public void singleNewsLinkThatNoAppOpensShowsTheError() {
        SingleNewsActivity single = start(SingleNewsActivity.class, new Intent(app, SingleNewsActivity.class)
                .putExtra("lang", "eng").putExtra("newsId", "5"));
        waitFor("news", () -> shows(root(single), "Gujarat wins the domestic T20 final"));
        // checkActivities(true) makes the shadow application throw when no activity resolves an
        // intent, so the made-up scheme below cannot be opened. The client must handle that,
        // return true and show the error toast.
        shadowOf(app).checkActivities(true);
        android.webkit.WebView web = single.findViewById(R.id.webViewNewsDetails);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bknews-none://x"));
        assertEquals(app.getString(R.string.err_wrong_message), toast());
    }

    @Test
    public void emptyFavouritesAndBookmarksShowTheirTitlesAndTexts() {
        pref("lang", "guj");
        // A type of 2 titles the screen Bookmark in the chosen language, and 1 titles it
        // Favourite. With no type extra, the title is Bookmark.
        FavBookNewsActivity bookmarks = start(FavBookNewsActivity.class, new Intent(app, FavBookNewsActivity.class).putExtra("type", 2));
        assertTrue(shows(root(bookmarks), "બુકમાર્ક"));
        assertTrue(shows(root(bookmarks), app.getString(R.string.txtNoBookMark)));
        pref("lang", "eng");
        FavBookNewsActivity favourites = start(FavBookNewsActivity.class, new Intent(app, FavBookNewsActivity.class).putExtra("type", 1));
        assertTrue(shows(root(favourites), "Favourite"));
        assertTrue(shows(root(favourites), app.getString(R.string.txtNoFavourite)));
        assertTrue(shows(root(start(FavBookNewsActivity.class, new Intent(app, FavBookNewsActivity.class))), "Bookmark"));
    }
}
