/*
 * Renders a text string as a cached bitmap on a canvas, placed by a layer matrix plus an x,y
 * offset, and can slide it sideways as an animation. Setting the text, color or typeface rebuilds
 * the bitmap at once, while getTextBitmap builds it lazily on the first draw. startAnimation
 * switches to animation mode and lets AnimationTool feed progress back through
 * setAnimationProgress, which invalidates the parent view so onDraw redraws with the new offset.
 * Time start, stop and max are plain values that the list adapter's time slider reads and writes.
 */
package com.dalbevia.lite.tools.textdrawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class TextDrawer implements AnimationTool.AnimationToolInterface {
    private final String LOG_TAG =  TextDrawer.class.getSimpleName();
    private static final int ANIMATION_DURATION = 250;
    private Bitmap  textBitmap;
    private Matrix matrix;
    private Paint paint;
    /**
     * Paint size used to render the bitmap; the size on screen then also depends on the matrix
     * applied in onDraw.
     */
    private float fontSize = 255;
    /**
     * "DEFAULT" is the value getTypefaceFromAsset maps to Typeface.DEFAULT; any other value is
     * treated as an asset path.
     */
    private String typeface = "DEFAULT";
    private View parentView;
    private   String text = "";
    private  float   textScale = 0.5f;
    private  int x = 0;
    private  int y = 0;
    private float animationProgress = 1;
    private int mode = AnimationTool.MODE_EDIT;
    private AnimationTool animationTool;
    private float timeStart = 0;
    private float timeStop = 100;
    private float timeMax = 100;


    public TextDrawer(View parentView, String text) {
        this.text = text;
        this.parentView = parentView;
        this.matrix = new Matrix();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        // One tool per drawer, so every startAnimation uses the same 250 duration and decelerate
        // interpolator.
        this.animationTool = new AnimationTool(ANIMATION_DURATION, DECELERATE_INTERPOLATOR);
    }

    /**
     * Static fields are set up when the class initializes, before any constructor runs, so the
     * constructor above can use this interpolator.
     */
    private static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * save and restore keep this layer's matrix from affecting whatever is drawn on the canvas
     * afterwards.
     */
    public void onDraw(Canvas canvas) {
        canvas.save();
        switch (mode) {
            case AnimationTool.MODE_EDIT:

                canvas.concat(matrix);
                canvas.drawBitmap(getTextBitmap(), x, y, null);
                break;
            case AnimationTool.MODE_ANIMATION_REPEAT:
            case AnimationTool.MODE_ANIMATION:
                // Works on a copy, so the slide offset never builds up in the shared layer matrix
                // from one frame to the next.
                Matrix matrix = new Matrix(this.matrix);
                // postTranslate applies after the layer matrix, so the shift is in canvas pixels
                // and not scaled: a progress of 1.2 gives 60 px to the right, and -0.1 gives -5
                // px.
                matrix.postTranslate((animationProgress) * 50, 0);
                canvas.concat(matrix);
                canvas.drawBitmap(getTextBitmap(), x, y, null);
                // a single run falls back to edit mode once the animation overshoots below zero
                if(mode!=AnimationTool.MODE_ANIMATION_REPEAT && animationProgress < 0){
                    mode = AnimationTool.MODE_EDIT;
                }
                break;
        }

        canvas.restore();
    }


    public String getText() {
        return text;
    }

    /**
     * Rebuilds the bitmap but does not invalidate the parent view, so the new text shows on the
     * next draw.
     */
    public void setText(String text) {
        this.text = text;
        setTextBitmap();
    }

    public Paint getPaint() {
        return paint;
    }

    public void setColor(int fontColor) {
        paint.setColor(fontColor);
        setTextBitmap();
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setTypeface(Context context, String typeface) {
        this.typeface = typeface;
        getPaint().setTypeface(getTypefaceFromAsset(context, typeface));
        setTextBitmap();

    }

    /**
     * Static so the font list can preview typefaces without a TextDrawer instance.
     */
    public static Typeface getTypefaceFromAsset(Context context, String typeface) {
        Typeface t;
        if ("DEFAULT".equals(typeface)) {
            t = Typeface.DEFAULT;
        } else {
            t = Typeface.createFromAsset(context.getAssets(), typeface);
        }
        return t;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public float getTextScale() {
        return textScale;
    }

    public String getTypeface() {
        return typeface;
    }

    public Matrix getMatrix() {
        return matrix;
    }


    /**
     * The mode is set before the animator starts, so the first progress frame already draws in
     * animation mode. The keyframes 0, 1.2, -0.1 slide the text right past its resting offset and
     * end below zero, which onDraw uses to switch back to edit mode.
     */
    @Override
    public void startAnimation() {
        setMode(AnimationTool.MODE_ANIMATION);
        animationTool.startAnimation(this, 0,1.2f,- 0.1f);
    }

    /**
     * Called by the animator on each frame; postInvalidate may be called from any thread and
     * schedules the parent's redraw, which in turn calls onDraw.
     */
    @Override
    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        parentView.postInvalidate();
    }

    @Override
    public float getAnimationProgress() {
        return animationProgress;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getMode() {
        return mode;
    }

    public Bitmap getTextBitmap() {
        if(textBitmap == null){
          setTextBitmap();
        }
        return textBitmap;
    }

    /**
     * Measures the text with the current paint, sizes the bitmap to those bounds and draws the
     * text so its bounds fill the bitmap. For example, bounds 2,-180 to 502,10 give a 500x190
     * bitmap, x = 250 - 252 = -2 and a baseline y of 95 + 85 = 180, so the glyphs land at 0..500
     * by 0..190.
     */
    public void setTextBitmap() {
        Rect rect = new Rect();
        paint.getTextBounds(text,0,text.length(), rect);
        // a text with no visible bounds, such as only spaces, still gets a one-pixel bitmap
        textBitmap = Bitmap.createBitmap(Math.max(1, rect.width()),Math.max(1, rect.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawText(text,rect.width()/2  - rect.exactCenterX(), rect.height()/2 - rect.exactCenterY(),paint);
        Log.d(LOG_TAG, "setTextBitmap w= "+rect.width() +"  h= "+rect.height());
    }

    /**
     * Time fields default to a start of 0 and a stop of 100 within a max of 100; the adapter
     * copies them into and out of the row's time slider.
     */
    public void setTimeMax(float timeMax) {
        this.timeMax = timeMax;
    }

    public float getTimeMax() {
        return timeMax;
    }

    public void setTimeStart(float timeStart) {
        this.timeStart = timeStart;
    }

    public float getTimeStart() {
        return timeStart;
    }

    public void setTimeStop(float timeStop) {
        this.timeStop = timeStop;
    }

    public float getTimeStop() {
        return timeStop;
    }
}
