/*
 * Robolectric tests for the poll tab at index 5 of the home pager. pollTab opens home in a
 * language, switches the static pager, and waits until both the question and the result rows are
 * drawn. Each test then votes through the radio buttons and the submit button. The percentages are
 * the ones the test server sends back, so comparing them before and after a vote shows whether the
 * screen redraws from the server's new answer. The second test stores a client address in
 * "localIP", and the server refuses a second vote from that address. A missing poll and a stopped
 * server each end in a toast.
 */
package com.ixtarex.bknews;

import android.view.View;
import android.widget.EditText;

import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.util.AppConstant;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** G1: the poll tab (5): question, vote, results recomputed by the server, one vote per address. */
public class PollTest extends AppHarness {

    /**
     * The percentage checks need txtOptResult to exist, so waiting only for the question text is
     * not enough.
     */
    private View pollTab(String lang, String question) {
        home(lang);
        HomeActivity.viewPagerHome.setCurrentItem(5);
        View root = root(HomeActivity.homeActivity);
        waitFor("poll", () -> shows(root, question));
        waitFor("results", () -> root.findViewById(R.id.txtOptResult) != null);
        return root;
    }

    @Test
    public void voteShowsTheServerMessageAndTheRecomputedResults() {
        View root = pollTab("eng", "Should the city add more cycle lanes?");
        // These are the seeded results. Only three options exist, so the fourth radio button stays
        // hidden.
        assertTrue(shows(root, "60.0%"));
        assertTrue(shows(root, "25.0%"));
        assertFalse(root.findViewById(R.id.radioOpt4).isShown());
        tap(root, "No");
        EditText comment = root.findViewById(R.id.edtPollDesc);
        // The comment is sent with the vote and cleared after it succeeds.
        comment.setText("  More lanes near schools ");
        root.findViewById(R.id.btnPollSubmit).performClick();
        waitForToast("Thank you for voting");
        // The figures fit 20 votes split 12/5/3, with No holding 5 of 20 = 25.0%. One more vote
        // for No gives 6 of 21 = 28.57%, and Yes becomes 12 of 21 = 57.14%.
        waitFor("new results", () -> shows(root, "28.57%"));
        assertTrue(shows(root, "57.14%"));
        assertEquals("", comment.getText().toString());
    }

    @Test
    public void unansweredVoteIsNotSentAndASecondVoteIsRefused() {
        pref("localIP", "10.0.0.7");
        View root = pollTab("eng", "Should the city add more cycle lanes?");
        // With no option chosen the check runs before anything is sent. The toast is already there
        // without a wait, and the results stay at 60.0%.
        root.findViewById(R.id.btnPollSubmit).performClick();
        assertEquals("Choose an option", toast());
        settle();
        assertTrue(shows(root, "60.0%"));
        tap(root, "Yes");
        root.findViewById(R.id.btnPollSubmit).performClick();
        // Yes goes from 12 of 20 to 13 of 21, which is 61.9%.
        waitFor("new results", () -> shows(root, "61.9%"));
        tap(root, "Can't say");
        root.findViewById(R.id.btnPollSubmit).performClick();
        // The server refuses a second vote from the same stored address, and the results stay at
        // 61.9%.
        waitForToast("You have already voted in this poll");
        settle();
        assertTrue(shows(root, "61.9%"));
    }

    @Test
    public void gujaratiPollHasTheGujaratiHint() {
        // The Gujarati base is set before home starts, so the tab loads the Gujarati poll and its
        // hint.
        AppConstant.URL_BASE = "https://www.portal.example/gujarati/Webservices/";
        View root = pollTab("guj", "શહેરમાં વધુ સાયકલ લેન હોવી જોઈએ?");
        assertEquals(app.getString(R.string.edtPollDescGuj), ((EditText) root.findViewById(R.id.edtPollDesc)).getHint().toString());
    }

    @Test
    public void noPollOrServerDownShowsAMessage() throws Exception {
        // An empty poll list makes the server answer that no poll is running. The second half
        // stops the server, and after that failure the poll card must stay hidden.
        seed("eng", "polls", new ArrayList<>());
        home("eng");
        HomeActivity.viewPagerHome.setCurrentItem(5);
        waitForToast("No poll running");
        server.stop();
        home("eng");
        HomeActivity.viewPagerHome.setCurrentItem(5);
        waitForToast(app.getString(R.string.err_wrong_message));
        assertFalse(HomeActivity.homeActivity.findViewById(R.id.cardPoll).isShown());
    }
}
