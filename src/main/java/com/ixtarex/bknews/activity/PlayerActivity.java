/*
 * Opens a player for one URL taken from the intent. It starts playback as soon as the media is
 * prepared and closes itself when playback ends, so the caller's screen comes back.
 */
package com.ixtarex.bknews.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixtarex.bknews.R;
import com.ixtarex.bknews.util.AppConstant;
import com.ixtarex.bknews.util.bluractivity.BlurBehind;

/**
 * Plays the "videoUrl" extra with the framework's VideoView and a MediaController. For type
 * "audio" the same player runs over the blurred snapshot BlurBehind took of the detail screen.
 */
public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        String videoUrl = getIntent().getStringExtra("videoUrl");
        String type = getIntent().getStringExtra("type");
        Log.d(AppConstant.TAG, "Play " + type + " : " + videoUrl);
        // Any type other than "audio", including a missing one, gets a plain black window
        // background.
        if ("audio".equals(type)) {
            BlurBehind.getInstance().setBackground(this);
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        VideoView videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoUrl));
        // Playback starts on its own once prepared, and the MediaController offers pause and
        // seeking.
        videoView.setOnPreparedListener(mp -> videoView.start());
        // Finishing on completion returns straight to the previous screen, with no replay.
        videoView.setOnCompletionListener(mp -> finish());
    }
}
