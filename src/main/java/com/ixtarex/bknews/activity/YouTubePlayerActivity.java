/*
 * Plays one video full screen with the YouTube player view. onCreate starts an asynchronous
 * initialization with this class as the listener. On success the player loads the id passed in the
 * starting intent. On a user-recoverable failure an error dialog is shown, and its result comes
 * back through onActivityResult, which retries initialization. A fullscreen listener keeps the
 * fullScreen flag current, so Back can leave fullscreen before it closes the screen.
 */
package com.ixtarex.bknews.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.util.AppConstant;

public class YouTubePlayerActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    /**
     * Request code passed to the error dialog and matched in onActivityResult to spot a return
     * from recovery.
     */
    private static final int RECOVERY_REQUEST = 1;

    /**
     * Null until onInitializationSuccess runs; onBackPressed reads it only when fullScreen is
     * true, which only the player's listener can set.
     */
    YouTubePlayer player;

    AudioManager am;

    boolean fullScreen = false;

    private YouTubePlayerView youTubeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_player);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        youTubeView = findViewById(R.id.youtube_view);
        youTubeView.initialize(AppConstant.YOUTUBE_API_KEY, this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, "Error initializing YouTube player", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean b) {
        this.player = player;
        // Mirrors the player's fullscreen state into the field that onBackPressed checks.
        this.player.setOnFullscreenListener(fullScreen -> YouTubePlayerActivity.this.fullScreen = fullScreen);

        // The third argument tells whether the player was restored from an earlier state; the
        // video is loaded only for a fresh player so a restored one keeps its position.
        if (!b) {
            // The "id" extra is the video code; if it is missing, an empty string is passed to
            // loadVideo.
            String code = getIntent().getExtras().getString("id", "");
            this.player.loadVideo(code);

            // Compares the raw music stream index, not a percentage; e.g. index 3 shows the volume
            // hint, and index 5 or above shows nothing.
            if (am.getStreamVolume(AudioManager.STREAM_MUSIC) < 5) {
                Toast.makeText(getApplicationContext(), "Please Raise Volume.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(AppConstant.YOUTUBE_API_KEY, this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    @Override
    public void onBackPressed() {
        // The first Back press only leaves fullscreen; a second one, made while not in fullscreen,
        // closes the activity.
        if (fullScreen) {
            this.player.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }
}
