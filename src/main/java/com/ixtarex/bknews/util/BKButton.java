/*
 * A button that sets the bold typeface in each of its constructors after the superclass has
 * applied any XML attributes, so this font replaces a typeface set in layout. Each constructor
 * builds a new TypeFactory, which loads both font files again.
 */
package com.ixtarex.bknews.util;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button: an AppCompatButton in the bold app font.
 */
public class BKButton extends AppCompatButton {

    public BKButton(Context context) {
        super(context);
        setTypeface(new TypeFactory(context).getBold());
    }

    public BKButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(new TypeFactory(context).getBold());
    }

    public BKButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(new TypeFactory(context).getBold());
    }
}
