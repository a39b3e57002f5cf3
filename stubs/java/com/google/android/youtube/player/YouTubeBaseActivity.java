// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (not served by any registry here):
// the activity a YouTubePlayerView lives in.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * The body is empty, so views in it get no lifecycle handling, unlike the YouTube Android Player
 * API's class, which drives its YouTubePlayerViews.
 */
public class YouTubeBaseActivity extends Activity {
}
