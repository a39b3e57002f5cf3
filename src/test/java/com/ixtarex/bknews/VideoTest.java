/*
 * Exercises the video parts of the app: the home video tabs, the VideoActivity with one tab per
 * category, the program list, and the two players. It also covers Gujarati titles and data, and a
 * stopped server. Home tabs are switched through the static HomeActivity.viewPagerHome, and all
 * data comes from the harness's local server. The "type" extra given to PlayerActivity decides the
 * player window's background: a plain colour for video and a bitmap for audio.
 */
package com.ixtarex.bknews;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import com.ixtarex.bknews.activity.HomeActivity;
import com.ixtarex.bknews.activity.NewsDetailActivity;
import com.ixtarex.bknews.activity.PlayerActivity;
import com.ixtarex.bknews.activity.ProgramActivity;
import com.ixtarex.bknews.activity.VideoActivity;
import com.ixtarex.bknews.activity.YouTubePlayerActivity;
import com.ixtarex.bknews.util.AppConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1-D5: video galleries, video categories, programs and the two players. */
public class VideoTest extends AppHarness {

    /**
     * Switches the page through the static pager of the running home screen, then waits for a
     * known title so the caller can tap items that have already loaded.
     */
    private View tab(HomeActivity home, int i, String waitForText) {
        HomeActivity.viewPagerHome.setCurrentItem(i);
        View root = root(home);
        waitFor(waitForText, () -> shows(root, waitForText));
        return root;
    }

    @Test
    public void homeVideoTabsShowTheirCategoryAndOpenThePlayers() {
        HomeActivity home = home("eng");
        // Tab 4 must list only Entertainment items: the folk dance video is shown and the metro
        // run is not.
        View root = tab(home, 4, "Festival trailer");
        assertTrue(shows(root, "Folk dance night"));
        assertFalse(shows(root, "Metro evening run"));

        // This item opens YouTubePlayerActivity, which shows the item's video id as text.
        tap(root, "Festival trailer");
        YouTubePlayerActivity youTube = next(YouTubePlayerActivity.class);
        assertTrue(shows(root(youTube), "YouTube video: BkNewsVid02"));

        // Tab 6 lists a different category. A file-hosted item opens PlayerActivity with type
        // "video" and the full server URL set on its VideoView.
        root = tab(home, 6, "Metro evening run");
        tap(root, "Flood drill at the riverfront");
        PlayerActivity player = next(PlayerActivity.class);
        String url = "http://127.0.0.1:" + server.port() + "/files/video/flood-drill.mp4";
        assertEquals("video", player.getIntent().getStringExtra("type"));
        assertEquals(url, shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        // Video playback gets a plain ColorDrawable background, while the audio test expects a
        // BitmapDrawable instead.
        assertTrue(player.getWindow().getDecorView().getBackground() instanceof ColorDrawable);
    }

    @Test
    public void videoScreenHasATabPerCategoryListingItsVideos() {
        HomeActivity home = home("eng");
        shadowOf(home).clickMenuItem(R.id.action_video);
        VideoActivity video = next(VideoActivity.class);
        View root = root(video);
        waitFor("first category", () -> shows(root, "Metro evening run"));
        assertTrue(shows(root, "Videos"));
        // Tapping the second tab title must move the pager to index 1 and load that category's
        // videos.
        tap(root, "Entertainment");
        waitFor("second category", () -> shows(root, "Festival trailer"));
        assertEquals(1, ((ViewPager) video.findViewById(R.id.viewPagerVideo)).getCurrentItem());

        tap(root, "Folk dance night");
        PlayerActivity player = next(PlayerActivity.class);
        // The player receives the file's URL in the videoUrl extra.
        assertTrue(player.getIntent().getStringExtra("videoUrl").endsWith("/files/video/folk-dance.mp4"));
    }

    @Test
    public void viewAllOpensEveryProgram() {
        HomeActivity home = home("eng");
        View root = root(home);
        // The view-all link is clicked only after it becomes visible on the home screen.
        waitFor("home programs", () -> home.findViewById(R.id.txtProgramViewAll).isShown());
        home.findViewById(R.id.txtProgramViewAll).performClick();
        ProgramActivity programs = next(ProgramActivity.class);
        View list = root(programs);
        waitFor("all programs", () -> shows(list, "Weekend Debate"));
        assertTrue(shows(list, "Programs"));
        assertTrue(shows(list, "Morning Bulletin"));
        tap(list, "Weekend Debate");
        assertTrue(shows(root(next(YouTubePlayerActivity.class)), "YouTube video: BkNewsProg3"));
    }

    @Test
    public void newsAudioPlaysOverTheBlurredDetailScreen() {
        HomeActivity home = home("eng");
        View root = root(home);
        String title = "Monsoon reaches the western coast early";
        waitFor("news card", () -> shows(root, title));
        tap(root, title);
        NewsDetailActivity detail = next(NewsDetailActivity.class);
        // The audio view is looked up until it exists, because findViewById returns null while the
        // detail page has not built it.
        waitFor("audio page", () -> detail.findViewById(R.id.child_layout_detail_audio) != null);
        detail.findViewById(R.id.child_layout_detail_audio).performClick();
        PlayerActivity player = next(PlayerActivity.class);
        assertEquals("audio", player.getIntent().getStringExtra("type"));
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString().endsWith("/files/audio/weather-report.mp3"));
        assertTrue(player.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void gujaratiVideoScreenAndProgramsUseGujaratiTitlesAndData() {
        // The base URL is set directly because this test starts at home and never passes through
        // the splash, which sets URL_BASE in SplashTest.
        AppConstant.URL_BASE = "https://www.portal.example/gujarati/Webservices/";
        HomeActivity home = home("guj");
        shadowOf(home).clickMenuItem(R.id.action_video);
        View root = root(next(VideoActivity.class));
        waitFor("Gujarati categories", () -> shows(root, "સમાચાર વિડિઓ"));
        assertTrue(shows(root, "વિડિયો"));
        View programs = root(start(ProgramActivity.class, null));
        waitFor("Gujarati programs", () -> shows(programs, "ગુજરાત આજે રાત્રે"));
        assertTrue(shows(programs, "કાર્યક્રમો"));
    }

    @Test
    public void serverDownShowsTheErrorOnVideoAndProgramScreens() {
        HomeActivity home = home("eng");
        // Settling first lets the home screen's own requests finish, so only the video and program
        // requests meet the stopped server.
        settle();
        server.stop();
        shadowOf(home).clickMenuItem(R.id.action_video);
        VideoActivity video = next(VideoActivity.class);
        String error = app.getString(R.string.err_wrong_message);
        waitForToast(error);
        // A failed category request leaves the pager with no pages.
        assertEquals(0, ((ViewPager) video.findViewById(R.id.viewPagerVideo)).getChildCount());
        // Clearing the toasts keeps the second wait from matching the toast left by the video
        // screen.
        ShadowToast.reset();
        View programs = root(start(ProgramActivity.class, null));
        waitForToast(error);
        assertFalse(shows(programs, "Morning Bulletin"));
    }
}
