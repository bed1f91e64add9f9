// Stand-in for MPAndroidChart (not served by any registry here): what every chart component shares.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
