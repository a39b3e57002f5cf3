// Stand-in for MPAndroidChart's Description (not served by any registry here): the chart's description label.
// The stand-in chart draws no description text; only its on/off switch is kept.
package com.github.mikephil.charting.components;

public class Description {

    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
