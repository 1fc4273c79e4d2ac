/*
 * Shows a bitmap with stacked filter layers and text drawers over it. setImageBitmap keeps the
 * source and passes its size to the text drawers, and onMeasure records the view size that
 * addFilterBitmap hands to each new layer. onDraw paints the layers and then the text through the
 * image matrix. accept renders only the filter layers onto a copy of the source, while capture
 * snapshots the view as displayed.
 */
package com.dalbevia.lite.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalbevia.lite.tools.filterimage.FilterImage;
import com.dalbevia.lite.tools.filterimage.FilterImages;
import com.dalbevia.lite.tools.textdrawer.TextDrawerList;

public class FilterImageView extends ImageView {

    private FilterImages filterImages;

    private Bitmap src;


    private final String LOG_TAG = "FilterImageView";
    int viewWidth = 0;
    int viewHeight = 0;

    private TextDrawerList textDrawerList;

    public FilterImageView(Context context) {
        super(context);
        extendConstructing(context);
    }

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        extendConstructing(context);
    }

    public FilterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        extendConstructing(context);
    }


    private void extendConstructing(Context context) {

        filterImages = new FilterImages();

        textDrawerList = new TextDrawerList(context, this);
    }

    public TextDrawerList getTextDrawerList() {
        return textDrawerList;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Applying the image matrix lets layers and text draw in bitmap coordinates, so they scale
        // and move with the shown image.
        canvas.concat(this.getImageMatrix());
        for (int i = 0; i < filterImages.size(); i++) {
            filterImages.get(i).onDraw(canvas);
        }
        Log.d(LOG_TAG, "onDraw");

        textDrawerList.onDraw(canvas);
    }

    public Bitmap accept() {
        // The copy is mutable so a Canvas can draw on it; layers draw in list order, later ones on
        // top.
        Bitmap dst = src.copy(Bitmap.Config.RGB_565, true);
        Canvas canvas = new Canvas(dst);

        for (int i = 0; i < filterImages.size(); i++) {
            filterImages.get(i).drawFilterBitmap(canvas);
        }

        return dst;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // src is stored before init so the text drawers get the new size, then the ImageView
        // displays it.
        src = bm;
        init(src);
        super.setImageBitmap(src);
    }


    private void init(Bitmap src) {
        if (src != null) {
            textDrawerList.setSrcHeight(src.getHeight());
            textDrawerList.setSrcWidth(src.getWidth());
        }
    }


    /**
     * Needs a source bitmap already set and, for a nonzero size, a prior measure pass.
     */
    public void addFilterBitmap(Bitmap bm) {

        FilterImage filterImage = new FilterImage(getContext(), this);
        filterImage.setWidth(viewWidth);
        filterImage.setHeight(viewHeight);
        filterImage.init(src.getWidth(), src.getHeight());
        filterImage.setFilterBitmap(bm);

        filterImages.add(filterImage);
    }

    public void setFilterBitmap(Bitmap bm) {
    }

    public FilterImage getFilterImage(){
        return filterImages.getSelected();
    }
    public FilterImages getFilterImages() {
        return filterImages;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // Re-sends the source size after each measure; init skips a null source.
        init(src);

    }

    /**
     * Copies the drawing cache so the result stays valid after caching is turned off.
     */
    public Bitmap capture(){
        setDrawingCacheEnabled(true);
        invalidate();
        Bitmap bitmap=Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bitmap;
    }
}
