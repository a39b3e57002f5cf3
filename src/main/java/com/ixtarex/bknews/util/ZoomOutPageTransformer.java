/*
 * ViewPager calls this for each page with its offset from the centre, where 0 is centred and ±1 is
 * one page away. The offset is turned into a scale, an alpha and a horizontal pull.
 */
package com.ixtarex.bknews.util;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink to 85% and fade to 50% as they move off centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f, MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // Scale reaches its floor of 0.85 at offset 0.15. Alpha rises linearly from 0.5 at that
        // scale to 1 at full size, so scale 0.9 gives 0.5 + (0.05/0.15) × 0.5 ≈ 0.67.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        // Pull the shrunk page towards the centre so the gap between pages stays small.
        float shift = page.getWidth() * (1 - scale) / 2 - page.getHeight() * (1 - scale) / 4;
        page.setTranslationX(position < 0 ? shift : -shift);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
