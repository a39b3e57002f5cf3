// Stand-in for the com.daasuu EasingInterpolator library's EasingInterpolator (not served by any registry
// here): an animation interpolator following the given Ease curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_OUT:
            default:
                float t = 1f - input;
                return 1f - t * t * t * t;
        }
    }
}
