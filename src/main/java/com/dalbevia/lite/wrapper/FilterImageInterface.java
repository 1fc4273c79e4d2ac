/*
 * Abstracts a filter-editing surface over a file type: callers set the source and stack filter
 * bitmaps and text, then accept() returns the composited result.
 */
package com.dalbevia.lite.wrapper;

import android.graphics.Bitmap;
import android.view.View;

import com.dalbevia.lite.tools.filterimage.FilterImages;
import com.dalbevia.lite.tools.textdrawer.TextDrawerList;

public interface FilterImageInterface<FILE_TYPE> {
    void setFile(FILE_TYPE file);

    void addFilterBitmap(Bitmap filterBitmap);

    FilterImages getFilterImages();

    TextDrawerList getTextDrawerList();

    FILE_TYPE accept();

    View getView();
}
