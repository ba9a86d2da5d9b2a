// Stand-in for MPAndroidChart's Description (library not served here): only the members this app calls.
package com.github.mikephil.charting.components;

/** Text drawn in the chart's bottom-right corner. */
public class Description extends ComponentBase {

    private String text = "";

    public Description() {
        textSize = 8f;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
