/*
 * Checks the home feed (pager item 0) and the News tab (item 8): section rows, their news cards,
 * View All links, section adverts, the current program and the case where the server is down. Each
 * tap is followed by reading the next started intent. That happens either through started(), which
 * also asserts the target class, or through next() when the test goes on to use the activity.
 */
package com.ixtarex.bknews;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.NewsDetailActivity;
import com.ixtarex.bknews.activity.NewsListActivity;
import com.ixtarex.bknews.activity.ProgramActivity;
import com.ixtarex.bknews.activity.YouTubePlayerActivity;
import com.ixtarex.bknews.fragment.NewsFragment;
import com.ixtarex.bknews.util.AppConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1 home feed (tab 0) and C2 News tab (tab 8). */
public class HomeFeedTest extends AppHarness {

    private Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The section row of a title in a section list. */
    private static View section(View list, String title) {
        // Two levels up from a title's text is the section row, so a tap searched inside it stays
        // within that section.
        return (View) find(list, title).getParent().getParent();
    }

    private void storeHomeAds() {
        // Stores the Adv value of the third advertisement the server returns as the homeAdv pref,
        // before the activity starts.
        pref("homeAdv", api("getAdvertisements").optJSONArray("ResponseData").optJSONObject(2).optString("Adv"));
    }

    @Test
    public void homeShowsTheFeedAndItsTapsOpenTheirScreens() {
        storeHomeAds();
        HomeActivity home = home("eng");
        View root = root(home), sections = home.findViewById(R.id.recycler_home);
        waitFor("home feed", () -> shows(root, "Surat diamond units report record exports") && shows(root, "Morning Bulletin"));
        assertTrue(shows(root, "Breaking News"));
        assertTrue(shows(root, "Ahmedabad metro adds evening services"));
        assertTrue(shows(root, "Programs"));

        // The tap is scoped to the Gujarat row, and the detail screen then shows that category.
        tap(section(sections, "Gujarat"), "Surat diamond units report record exports");
        NewsDetailActivity detail = next(NewsDetailActivity.class);
        assertTrue(shows(root(detail), "Gujarat"));
        waitFor("news page", () -> shows(root(detail), "Surat diamond units report record exports"));

        tap(section(sections, "Sports"), "View All");
        Intent list = started(NewsListActivity.class);
        assertEquals("4", list.getStringExtra("id"));
        assertEquals("category", list.getStringExtra("from"));
        assertEquals("Sports", list.getStringExtra("title"));

        // Clicking the India row's advert opens its link. The Gujarat row shows no advert, so not
        // every section carries one.
        section(sections, "India").findViewById(R.id.imgNewsAdv).performClick();
        assertTrue(section(sections, "Gujarat").findViewById(R.id.imgNewsAdv).getVisibility() != View.VISIBLE);
        assertEquals("https://www.example.com/home-offer-2", shadowOf(app).getNextStartedActivity().getDataString());

        tap(root, "Play on YouTube");
        // The current program's play button starts the player with the program's video id.
        assertEquals("BkNewsProg1", started(YouTubePlayerActivity.class).getStringExtra("id"));
        tap(root, "View All");
        started(ProgramActivity.class);
    }

    @Test
    public void gujaratiHomeUsesGujaratiTextsAndService() {
        HomeActivity home = home("guj");
        View root = root(home);
        waitFor("home feed", () -> shows(root, "સુરતના હીરા ઉદ્યોગમાં રેકોર્ડ નિકાસ"));
        assertTrue(shows(root, "બ્રેકિંગ ન્યૂઝ"));
        assertTrue(shows(root, "કાર્યક્રમો"));
        assertEquals("https://www.portal.example/gujarati/news/", AppConstant.SLUG_URL);
    }

    @Test
    public void serverDownShowsErrorAndDropsTheLoadingDialog() {
        // With the server down the feed fails. Every loading dialog must be dismissed, and the
        // current program row must start nothing, since no program was loaded.
        server.stop();
        HomeActivity home = home("eng");
        waitForToast(app.getString(R.string.err_wrong_message));
        settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        assertFalse(shows(root(home), "Breaking News") && shows(root(home), "Gujarat"));
        home.findViewById(R.id.layoutCurrentProgram).performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newsTabListsCategoriesWithTheirNewsAndFirstAd() {
        storeHomeAds();
        HomeActivity home = home("eng");
        HomeActivity.viewPagerHome.setCurrentItem(8);
        // A one-element array lets the lambda keep the News tab's view, because a lambda cannot
        // assign a local variable.
        View[] tab = new View[1];
        waitFor("news tab", () -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof NewsFragment && fragment.getView() != null) tab[0] = fragment.getView();
            }
            return tab[0] != null && shows(tab[0], "India");
        });
        section(tab[0], "India").findViewById(R.id.imgNewsAdv).performClick();
        // The News tab's India advert opens a different link from the one the home feed's India
        // advert opens.
        assertEquals("https://www.example.com/home-offer", shadowOf(app).getNextStartedActivity().getDataString());

        ((RecyclerView) tab[0].findViewById(R.id.recycler_news)).scrollToPosition(4);
        waitFor("Business section", () -> shows(tab[0], "Business"));
        tap(section(tab[0], "Business"), "View All");
        Intent list = started(NewsListActivity.class);
        assertEquals("5", list.getStringExtra("id"));
        assertEquals("category", list.getStringExtra("from"));
        assertEquals("Business", list.getStringExtra("title"));

        // A card tapped inside the Business row opens the detail screen on that story.
        tap(section(tab[0], "Business"), "Market watch: session 1");
        NewsDetailActivity detail = next(NewsDetailActivity.class);
        waitFor("news page", () -> shows(root(detail), "Market watch: session 1"));
    }
}
