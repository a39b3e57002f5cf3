/*
 * Robolectric tests that drive the category news list and the search screen as real activities
 * against the test server. Each test starts a screen with the extras or preferences it reads,
 * waits for the server's answer to appear in the view tree, and then checks row counts,
 * visibility, toasts or the next started activity. Paging is tested by scrolling the recycler to
 * the last loaded row so that the second page loads. Language comes from the "lang" preference,
 * and for Gujarati the static AppConstant.URL_BASE is set before the screen starts. Search results
 * open in a NewsListActivity, so both features end in the same list.
 */
package com.ixtarex.bknews;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.NewsDetailActivity;
import com.ixtarex.bknews.activity.NewsListActivity;
import com.ixtarex.bknews.activity.SearchActivity;
import com.ixtarex.bknews.util.AppConstant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C3 category news list with paging and empty state; C4 search. */
public class NewsListTest extends AppHarness {

    /**
     * Starts the list the way a category tap would: "from" is "category", and the id selects the
     * category on the server. The title is what the list shows in its header, which the Business
     * test checks.
     */
    private NewsListActivity list(String id, String title) {
        return start(NewsListActivity.class, new Intent(app, NewsListActivity.class)
                .putExtra("from", "category").putExtra("id", id).putExtra("title", title));
    }

    /**
     * The language preference is written before the activity starts, so the search hint is already
     * in that language when the test reads it.
     */
    private SearchActivity search(String lang) {
        pref("lang", lang);
        return start(SearchActivity.class, new Intent(app, SearchActivity.class));
    }

    private static EditText box(SearchActivity search) {
        return search.findViewById(R.id.edtSearch);
    }

    @Test
    public void businessListsTwelveNewsOverTwoPages() {
        // Category 5 has twelve news on the server, but the first request brings only 10 of them.
        NewsListActivity list = list("5", "Business");
        View root = root(list);
        RecyclerView recycler = list.findViewById(R.id.recycler_news);
        waitFor("page 1", () -> shows(root, "Market watch: session 1"));
        assertTrue(shows(root, "Business"));
        assertEquals(10, recycler.getAdapter().getItemCount());

        // Scrolling to index 9, the last loaded row, triggers the second page: 10 + 2 = 12 rows
        // once it arrives.
        recycler.scrollToPosition(9);
        waitFor("page 2", () -> recycler.getAdapter().getItemCount() == 12);
        recycler.scrollToPosition(11);
        waitFor("last row", () -> shows(root, "Market watch: session 12"));
        // After settle the count must still be 12, which shows that reaching the last row adds no
        // further page.
        settle();
        assertEquals(12, recycler.getAdapter().getItemCount());

        tap(root, "Market watch: session 12");
        NewsDetailActivity detail = next(NewsDetailActivity.class);
        // The detail pager opens at the tapped row's position, 11 for the twelfth item, so it must
        // hold at least 12 pages.
        assertEquals(11, ((ViewPager) detail.findViewById(R.id.pagerNewsDetail)).getCurrentItem());
        assertTrue(shows(root(detail), "Business"));
    }

    @Test
    public void categoryWithoutNewsShowsEmptyText() {
        pref("lang", "guj");
        AppConstant.URL_BASE = "https://www.portal.example/gujarati/Webservices/"; // as the splash sets it
        NewsListActivity list = list("3", "વિશ્વ");
        // Gujarati category 3 has no news, so the list hides the recycler and shows the empty text
        // instead.
        waitFor("empty text", () -> list.findViewById(R.id.txtNoNews).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.recycler_news).getVisibility());
    }

    @Test
    public void unknownCategoryToastsTheServerMessage() {
        // The server does not know category 99, and its own error text is shown as the toast.
        list("99", "Gone");
        waitForToast("Category not found");
    }

    @Test
    public void serverDownShowsError() {
        // With the server stopped the request fails, and the generic err_wrong_message string is
        // shown.
        server.stop();
        list("5", "Business");
        waitForToast(app.getString(R.string.err_wrong_message));
    }

    @Test
    public void searchFromHomeMenuOpensResults() {
        HomeActivity home = home("eng");
        shadowOf(home).clickMenuItem(R.id.action_search);
        SearchActivity search = next(SearchActivity.class);
        assertEquals("Search news…", box(search).getHint().toString());

        // A query of spaces only is ignored and no activity starts, so the text is trimmed before
        // the empty check.
        box(search).setText("   ");
        box(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The surrounding spaces are trimmed: the results title shows 'metro' without them.
        box(search).setText(" metro ");
        box(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        NewsListActivity list = next(NewsListActivity.class);
        waitFor("results", () -> shows(root(list), "Ahmedabad metro adds evening services"));
        assertTrue(shows(root(list), "Search Result 'metro'"));

        // The search screen stays open behind the results, and its Clear control empties the box.
        tap(root(search), "Clear");
        assertEquals("", box(search).getText().toString());
    }

    @Test
    public void gujaratiSearchWithoutResultsShowsGujaratiTexts() {
        AppConstant.URL_BASE = "https://www.portal.example/gujarati/Webservices/"; // as the splash sets it
        SearchActivity search = search("guj");
        assertEquals("સમાચાર શોધો…", box(search).getHint().toString());
        box(search).setText("zzz");
        box(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        NewsListActivity list = next(NewsListActivity.class);
        waitFor("empty text", () -> shows(root(list), "કોઈ સમાચાર મળ્યા નથી"));
        assertTrue(shows(root(list), "સર્ચ પરિણામ 'zzz'"));
        // The empty text follows the stored language, and the English text must not appear as
        // well.
        assertFalse(shows(root(list), "No news found"));
    }
}
