/*
 * Loads the bold and regular typefaces from the app's assets once, in the constructor, and hands
 * the same two objects out through its getters. Every new instance reads both files again.
 */
package com.ixtarex.bknews.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's bold and regular fonts from assets/fonts (Padmaa, which covers Latin and Gujarati).
 */
public class TypeFactory {

    private final Typeface bold, regular;

    public TypeFactory(Context context) {
        bold = Typeface.createFromAsset(context.getAssets(), "fonts/Padmaa-Bold.ttf");
        regular = Typeface.createFromAsset(context.getAssets(), "fonts/Padmaa-Regular.ttf");
    }

    public Typeface getBold() {
        return bold;
    }

    public Typeface getRegular() {
        return regular;
    }
}
