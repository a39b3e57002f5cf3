// Stand-in for the com.daasuu EasingInterpolator library's Ease (not served by any registry here):
// the easing curves shinebutton 0.1.7 asks for.
package com.daasuu.ei;

/**
 * Only QUART_OUT here; the library's Ease lists many curves.
 */
public enum Ease {
    QUART_OUT
}
