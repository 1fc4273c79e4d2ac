/*
 * Adapts a FilterImageView to FilterImageInterface for plain bitmaps. setFile keeps the source
 * bitmap and also shows it in the view. The filter and text calls pass straight through to the
 * view. accept() then composites the view's filters and text onto a copy of the kept source, so
 * setFile must be called before accept.
 */
package com.dalbevia.lite.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dalbevia.lite.tools.filterimage.FilterImages;
import com.dalbevia.lite.tools.textdrawer.TextDrawerList;
import com.dalbevia.lite.views.FilterImageView;

public class FilterImageViewWrapper implements FilterImageInterface<Bitmap> {

    private final String LOG_TAG = FilterImageViewWrapper.class.getSimpleName();
    private FilterImageView filterImageView;
    /**
     * Unedited source is kept apart from the view, so each accept() draws onto a fresh copy. It
     * stays null until setFile.
     */
    private Bitmap src = null;

    public FilterImageViewWrapper(FilterImageView filterImageView) {
        this.filterImageView = filterImageView;
    }

    @Override
    public void setFile(Bitmap file) {
        src = file;
        filterImageView.setImageBitmap(file);
    }

    @Override
    public void addFilterBitmap(Bitmap filterBitmap) {
        filterImageView.addFilterBitmap(filterBitmap);
    }

    @Override
    public FilterImages getFilterImages() {
        return filterImageView.getFilterImages();
    }

    @Override
    public TextDrawerList getTextDrawerList() {
        return filterImageView.getTextDrawerList();
    }

    @Override
    public Bitmap accept() {
        // A mutable copy leaves src untouched, so repeated accepts never draw the filters twice.
        // RGB_565 has no alpha channel.
        Bitmap dst = src.copy(Bitmap.Config.RGB_565, true);
        Canvas canvas = new Canvas(dst);
        FilterImages filterImages = filterImageView.getFilterImages();
        // Filters are drawn in list order, so a later index paints over an earlier one. Text is
        // drawn last, above every filter.
        for (int i = 0; i < filterImages.size(); i++) {
            filterImages.get(i).drawFilterBitmap(canvas);
        }
        filterImageView.getTextDrawerList().onDraw(canvas);

        return dst;
    }

    @Override
    public View getView() {
        return filterImageView;
    }

    private class CaptureTextView extends TextView {

        CaptureTextView(Context context) {
            super(context);
        }

        /**
         * Measured with zero AT_MOST specs and laid out at a fixed 600x600. The cache is copied
         * before it is disabled, because disabling it discards the cached bitmap.
         */
        Bitmap capture(String text) {
            this.setTextSize(70);
            this.setText(text);
            this.invalidate();
            this.setDrawingCacheEnabled(true);
            this.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST));
            this.layout(0, 0, 600, 600);
            Bitmap bitmap = Bitmap.createBitmap(this.getDrawingCache());
            this.setDrawingCacheEnabled(false);

            return bitmap;
        }
    }
}
