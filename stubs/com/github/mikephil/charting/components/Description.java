// Stand-in for MPAndroidChart (not served by any registry here): the chart's description label (not drawn).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
