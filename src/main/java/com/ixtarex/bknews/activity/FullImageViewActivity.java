/*
 * Shows one image, given by URL in the "imageUrl" extra, in a TouchImageView loaded through Glide,
 * with the splash logo as a placeholder until it arrives.
 */
package com.ixtarex.bknews.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixtarex.bknews.R;
import com.ixtarex.bknews.util.TouchImageView;

public class FullImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_view);
        TouchImageView imgNews = findViewById(R.id.imgNews);
        // The activity expects to be started with an "imageUrl" extra.
        String imageUrl = getIntent().getExtras().getString("imageUrl");

        Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.splash_logo))
                .into(imgNews);
    }
}
