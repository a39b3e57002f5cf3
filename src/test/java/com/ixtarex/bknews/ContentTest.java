/*
 * Tests the astrology screen, the live score and trending web views, and the about and contact
 * screens against the harness server. Most tests open a screen the way a user would, from
 * HomeActivity's options menu or by starting it directly, then wait on the main looper until the
 * server's answer appears. Others change the seed data or saved preferences, or stop the server,
 * to reach the empty and error paths.
 */
package com.ixtarex.bknews;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ixtarex.bknews.activity.AboutContactUsActivity;
import com.ixtarex.bknews.activity.AstrologyActivity;
import com.ixtarex.bknews.activity.CricketTrendingWebViewActivity;
import com.ixtarex.bknews.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1-F3: astrology, live score / trending cloud, about us / contact us. */
public class ContentTest extends AppHarness {

    /**
     * Opens the home screen in English, picks the menu item and starts the activity it asked for;
     * fails if that activity is not of the given type.
     */
    private <T extends android.app.Activity> T fromMenu(int item, Class<T> type) {
        HomeActivity home = home("eng");
        shadowOf(home).clickMenuItem(item);
        return next(type);
    }

    @Test
    public void astrologyShowsTheArticleAndEverySign() {
        View root = root(fromMenu(R.id.action_astrology, AstrologyActivity.class));
        // The later checks don't wait; they rely on the byline, date and signs being shown by the
        // time the title is.
        waitFor("astrology", () -> shows(root, "Your stars this week"));
        assertTrue(shows(root, "BY Pandit R. Joshi"));
        assertTrue(shows(root, "PUBLISHED 2024-05-03 06:00:00"));
        assertTrue(shows(root, "Aries: A good week for new plans."));
        assertTrue(shows(root, "Pisces: Trust your instincts."));
        // isShown also checks ancestors, so the text counts as hidden when it or any parent is
        // hidden.
        assertFalse(root.findViewById(R.id.txtNoZodiac).isShown());
    }

    @Test
    public void astrologyWithoutDataShowsTheNoZodiacText() throws Exception {
        // Clears the English astrology seed before the screen starts, to reach the no-data path.
        seed("eng", "astrology", null);
        // A null intent is enough, so this screen needs no extras.
        AstrologyActivity astrology = start(AstrologyActivity.class, null);
        waitFor("no zodiac", () -> astrology.findViewById(R.id.txtNoZodiac).isShown());
        assertFalse(astrology.findViewById(R.id.layoutAstrology).isShown());
    }

    @Test
    public void liveScoreShowsTheWidgetAndTheLastDetailAd() {
        // Saves two detail ads whose image URLs point to port 1 on the local host, where the test
        // runs no server.
        pref("detailAdv", "[{\"Img\":\"http://127.0.0.1:1/a.png\",\"Link\":\"https://www.example.com/first\"},"
                + "{\"Img\":\"http://127.0.0.1:1/b.png\",\"Link\":\"https://www.example.com/last\"}]");
        CricketTrendingWebViewActivity score = fromMenu(R.id.action_live_score, CricketTrendingWebViewActivity.class);
        assertTrue(shows(root(score), "Live Score"));
        WebView web = score.findViewById(R.id.cricketWebView);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("cricwaves"));
        score.findViewById(R.id.imgNewsAdv).performClick();
        // The ad click starts an activity whose data is the second ad's link, so the last saved ad
        // is the one shown.
        assertEquals("https://www.example.com/last", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void trendingCloudInGujaratiHasTheGujaratiTitle() {
        pref("lang", "guj");
        CricketTrendingWebViewActivity trend = start(CricketTrendingWebViewActivity.class,
                new Intent(app, CricketTrendingWebViewActivity.class).putExtra("type", 2));
        assertTrue(shows(root(trend), "ટ્રેન્ડિંગ કલોઉડ"));
        WebView web = trend.findViewById(R.id.cricketWebView);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("liveindex"));
    }

    @Test
    public void withoutExtrasTrendingAndContactOpenAndAnUnhandledLinkShowsTheError() {
        CricketTrendingWebViewActivity trend = start(CricketTrendingWebViewActivity.class, new Intent(app, CricketTrendingWebViewActivity.class));
        assertTrue(shows(root(trend), "Trending Cloud"));
        // With checkActivities on, starting an intent that no activity handles throws; that is
        // what leads to the error toast for the unknown scheme.
        shadowOf(app).checkActivities(true);
        WebView web = trend.findViewById(R.id.cricketWebView);
        // true means the client handled the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bknews-none://x"));
        assertEquals(app.getString(R.string.err_wrong_message), toast());
        // Started without extras, this activity shows the contact data.
        View root = root(start(AboutContactUsActivity.class, new Intent(app, AboutContactUsActivity.class)));
        waitFor("contact", () -> shows(root, "desk@example.com"));
    }

    @Test
    public void aboutUsShowsTheServerArticle() {
        AboutContactUsActivity about = fromMenu(R.id.action_about, AboutContactUsActivity.class);
        assertTrue(shows(root(about), "About Us"));
        WebView web = about.findViewById(R.id.webViewAbout);
        // The article arrives asynchronously through loadDataWithBaseURL, so the test waits until
        // that call has been made.
        waitFor("about text", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("BK News brings Gujarat and the world"));
    }

    @Test
    public void contactUsShowsTheServerAddress() {
        View root = root(fromMenu(R.id.action_contact, AboutContactUsActivity.class));
        waitFor("contact", () -> shows(root, "12 Ashram Road, Ahmedabad 380009"));
        assertTrue(shows(root, "Contact Us"));
        assertTrue(shows(root, "+91 79 2650 0000"));
        assertTrue(shows(root, "desk@example.com"));
    }

    @Test
    public void serverDownShowsTheErrorOnAstrologyAndContact() {
        // Stopping the server before any screen starts makes every request fail.
        server.stop();
        String error = app.getString(R.string.err_wrong_message);
        start(AstrologyActivity.class, null);
        waitForToast(error);
        // Clears the recorded toasts, so the second wait needs a new toast and can't pass on the
        // first.
        ShadowToast.reset();
        View root = root(start(AboutContactUsActivity.class, new Intent().putExtra("type", 2)));
        waitForToast(error);
        // After the failed request, no contact data may appear.
        assertFalse(shows(root, "desk@example.com"));
    }
}
