// Stand-in for the YouTube Android Player API's YouTubePlayerView (not served by any registry here).
// No video is played: initialize() hands the listener a player that keeps the video id it is given and
// shows it as text; a tap toggles fullscreen the way the real player's fullscreen button does.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView label;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setMinHeight((int) (200 * getResources().getDisplayMetrics().density));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        Player player = new Player();
        setOnClickListener(v -> player.setFullscreen(!player.fullscreen));
        player.show();
        // Success is reported at once on the calling thread, with wasRestored always false; the
        // real view reports later, after binding to the YouTube service.
        listener.onInitializationSuccess(this, player, false);
    }

    private class Player implements YouTubePlayer {

        String videoId;
        boolean fullscreen;
        OnFullscreenListener fullscreenListener;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            show();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen == fullscreen) {
                return;
            }
            this.fullscreen = fullscreen;
            show();
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        void show() {
            label.setText("YouTube video: " + (videoId == null ? "-" : videoId) + (fullscreen ? "\n(fullscreen)" : ""));
        }
    }
}
