/*
 * One time segment in milliseconds, with an index into a list of image links and the slider
 * maximum.
 */
package com.dalbevia.lite.tools.filterimage;

public class FilterOption {
    public int indexURL = 0;
    public float timeStart = 0;
    public float timeEnd = 0;
    public float max;

    public FilterOption(int indexURL, float timeStart, float max) {
        this.timeStart = timeStart;
        this.indexURL = indexURL;
        // A new option runs from timeStart to the full maximum.
        this.timeEnd = max;
        this.max = max;
    }

    public String print() {
        return "indexURL: " + indexURL + " timeStart: " + timeStart + " timeEnd:" + timeEnd + " max:" + max;
    }

    public float getTimeStartSeconds() {
        return timeStart / 1000f;
    }

    public float getTimeEndSeconds() {
        return timeEnd / 1000f;
    }
}
