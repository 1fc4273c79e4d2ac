/*
 * Draws a horizontal range slider: a thin line, a highlighted band and one or two square thumbs
 * whose positions are kept as fractions of the view width. onMeasure turns those fractions into
 * the band rectangle and sets the hit size. Touches go through a GestureDetector, where onDown
 * picks the thumb under the finger and onScroll moves that edge of the band, clamps it, stores the
 * new fraction and reports values scaled by max. The setters convert values on the 0..max scale
 * into fractions and, once measured, into band edges.
 */
package com.dalbevia.lite.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalbevia.lite.R;

import java.text.DecimalFormat;

public class TimeSliderView extends View {

    private Paint paint;

    private float progressView;
    /**
     * progressViewStart is half the view height, the leftmost position of a thumb centre;
     * progressViewEnd is the rightmost.
     */
    private float progressViewStart;
    private float progressViewEnd;

    private RectF rectLine;
    private RectF rect;

    private boolean isTwoSliders = true;
    private Drawable sliderBackground;
    private Drawable scrollerBackground;

    /**
     * Fractions of viewWidth, defaulting to the full range; onMeasure builds rect from them.
     */
    private float leftScrollerValue = 0;
    private float rightScrollerValue = 1;

    private String LOG_TAG = TimeSliderView.class.getSimpleName();

    private int viewWidth;
    private int viewHeight;


    /**
     * Half-size of the touch box around a thumb centre; replaced by the view height on every
     * nonzero measure.
     */
    private float DELTA = 30;

    private GestureDetector gestureDetector;
    private OnProgressChangedListener onProgressChangedListener;

    private PointF centerPoint;

    private static final int MODE_NONE = -1;
    private static final int MODE_LEFT = 0;
    private static final int MODE_RIGHT = 1;
    private int mode = MODE_NONE;

    /**
     * Scale for values passed to the setters and reported to the listener.
     */
    private float max = 100;

    public TimeSliderView(Context context) {
        super(context);
        extendedConstructing(context, null);
    }

    public TimeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extendedConstructing(context, attrs);
    }

    public TimeSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extendedConstructing(context, attrs);
    }

    private void extendedConstructing(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeSliderView);
            isTwoSliders = a.getBoolean(R.styleable.TimeSliderView_isTwoSliders, true);
            sliderBackground = a.getDrawable(R.styleable.TimeSliderView_sliderBackground);
            scrollerBackground = a.getDrawable(R.styleable.TimeSliderView_scrollerBackground);
            a.recycle();
        }
        if (sliderBackground == null) sliderBackground = new ColorDrawable(Color.LTGRAY);
        if (scrollerBackground == null) scrollerBackground = new ColorDrawable(Color.BLUE);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // The default listener does nothing, so the callbacks always have a target unless null is
        // set later.
        gestureDetector = new GestureDetector(context, new GestureListener());

        setOnProgressChangedListener(new OnProgressChangedListener() {
            @Override
            public void onStartScrolling(TimeSliderView timeSliderView) {
            }

            @Override
            public void onStopScrolling(TimeSliderView timeSliderView) {
            }

            @Override
            public void onProgressChanged(float leftProgress, float rightProgress, TimeSliderView timeSliderView) {

            }
        });

    }

    public void setTwoSliders(boolean isTwoSliders) {
        this.isTwoSliders = isTwoSliders;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMax() {
        return max;
    }

    public void setLeftScrollerValue(float leftScrollerValue) {

        // With max 100 and value 50 the fraction is 0.5; on a 500 px wide, 50 px high view the
        // left edge becomes 25 + 250 = 275. The edge takes effect on the next draw.
        float percent = leftScrollerValue / max;
        this.leftScrollerValue = percent;
        if (rect != null) {
            //Тут запихнуть в слайдер абсолютное растояние
            float progress = (percent * viewWidth);
            rect.left = progressViewStart + progress;
            Log.d(LOG_TAG, "setLeftScrollerValue rect!=null " + rect.left);
        } else {
            Log.d(LOG_TAG, "setLeftScrollerValue rect==null " + leftScrollerValue + " | " + percent + " " + max);
        }
    }

    public void setRightScrollerValue(float rightScrollerValue) {

        // Same example as the left setter but subtracting the start offset: 0.8 of 500 px gives a
        // right edge of 400 - 25 = 375, the inverse of the formula onScroll uses to read it back.
        rightScrollerValue = rightScrollerValue / max;
        this.rightScrollerValue = rightScrollerValue;
        if (rect != null) {
            //Тут запихнуть в слайдер абсолютное растояние
            float progress = (rightScrollerValue * viewWidth);
            rect.right = progress - progressViewStart;
        }
    }

    public float getLeftScrollerValue() {
        return leftScrollerValue;
    }

    public float getRightScrollerValue() {
        return rightScrollerValue;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    public interface OnProgressChangedListener {
        void onStartScrolling(TimeSliderView timeSliderView);

        void onStopScrolling(TimeSliderView timeSliderView);

        void onProgressChanged(float leftProgress, float rightProgress, TimeSliderView timeSliderView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // nothing is placed until a measure gives the view a size
        if (rect == null) {
            return;
        }

        paint.setColor(Color.WHITE);
        canvas.drawRect(rectLine, paint);

        // The band drawable covers rect exactly, rounded to whole pixels.
        Rect sliderRect = new Rect();
        rect.round(sliderRect);
        sliderBackground.setBounds(sliderRect);
        sliderBackground.draw(canvas);

        paint.setColor(Color.BLUE);

        // centerPoint.y is half the height, so each thumb is a square as tall as the view, centred
        // on a band edge.
        RectF scroller = new RectF(rect.left - centerPoint.y, 0, rect.left + centerPoint.y, viewHeight);
        Rect scrollerRect = new Rect();
        scroller.round(scrollerRect);
        scrollerBackground.setBounds(scrollerRect);
        scrollerBackground.draw(canvas);

        if (isTwoSliders) {
            RectF rightScroller = new RectF(rect.right - centerPoint.y, 0, rect.right + centerPoint.y, viewHeight);
            Rect rightScrollerRect = new Rect();
            rightScroller.round(rightScrollerRect);
            scrollerBackground.setBounds(rightScrollerRect);
            scrollerBackground.draw(canvas);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Keeps a scrolling parent from taking over the gesture once it starts on this view.
        getParent().requestDisallowInterceptTouchEvent(true);

        final int action = event.getAction();
        final int code = action & MotionEvent.ACTION_MASK;
        switch (code) {
            // Finger lift ends the drag here and is not passed on to the detector, so mode keeps
            // its last value until the next onDown.
            case MotionEvent.ACTION_UP:
                if (onProgressChangedListener != null)
                    onProgressChangedListener.onStopScrolling(this);
                return false;
        }

        return gestureDetector.onTouchEvent(event);
    }


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDown(MotionEvent e) {

            // The left thumb is tested first, so when both thumbs are within reach the left one
            // wins.
            if (in(rect.left, centerPoint.y, e.getX(), e.getY())) {
                Log.d(LOG_TAG, "slider left");
                mode = MODE_LEFT;
                if (onProgressChangedListener != null)
                    onProgressChangedListener.onStartScrolling(TimeSliderView.this);
            } else if (isTwoSliders && in(rect.right, centerPoint.y, e.getX(), e.getY())) {
                Log.d(LOG_TAG, "slider right");
                mode = MODE_RIGHT;
                if (onProgressChangedListener != null)
                    onProgressChangedListener.onStartScrolling(TimeSliderView.this);
            } else {
                mode = MODE_NONE;
                Log.d(LOG_TAG, "slider none");
            }
            // Returning true on every down keeps the rest of the gesture coming to this view, even
            // outside a thumb.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            switch (mode){
                case MODE_RIGHT: {
                    // Each thumb is clamped so the two edges stay at least one view height apart
                    // and within the track limits.
                    rect.right = minMax(rect.left + viewHeight, progressViewEnd, e2.getX());
                    // On a 500 by 50 view a right edge at 475 reads as (475 + 25) / 500 = 1.
                    rightScrollerValue = (rect.right + progressViewStart) / viewWidth;
                    break;
                }

                case MODE_LEFT: {
                    rect.left = minMax(progressViewStart, rect.right - viewHeight, e2.getX());
                    // A left edge at 250 reads as (250 - 25) / 500 = 0.45, reported as 45 when max
                    // is 100.
                    leftScrollerValue = (rect.left - progressViewStart) / viewWidth;
                    break;
                }
            }

            // With mode none no edge moves, but the listener still gets the current values and the
            // view redraws.
            if (onProgressChangedListener != null) {

                float leftProgressValue = (float) roundTwoDecimals((rect.left - progressViewStart) / viewWidth * max);
                float rightProgressValue = (float) roundTwoDecimals((rect.right + progressViewStart) / viewWidth * max);

                Log.d(LOG_TAG,"progress "+leftProgressValue+"   "+rightProgressValue);
                onProgressChangedListener.onProgressChanged(leftProgressValue, rightProgressValue, TimeSliderView.this);
            }

            invalidate();
            return true;
        }

    }

    // True when the point lies strictly within DELTA of (x, y) on both axes.
    private boolean in(float x, float y, float pointX, float pointY) {
        return !((pointX <= x - DELTA) || ((pointX >= x + DELTA)) || ((pointY <= y - DELTA)) || ((pointY >= y + DELTA)));
    }

    protected float minMax(float min, float max, float eventX) {
        // Clamps eventX into [min, max]; when min exceeds max the result is max, e.g. minMax(10,
        // 5, 7) gives 5.
        return Math.min(Math.max(min, eventX), max);
    }

    private double roundTwoDecimals(float d) {
        // DecimalFormat follows the default locale, so a comma decimal separator is swapped for a
        // dot before Float.valueOf parses it; 45.678 becomes 45.68.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Float.valueOf(twoDForm.format(d).replace(",", "."));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // Making the hit half-size equal to the height gives each thumb a touch box twice as tall
        // and wide as the view.
        DELTA = viewHeight;
        centerPoint = new PointF(viewWidth / 2f, viewHeight / 2f);
        progressViewStart = viewHeight / 2f;
        // With one slider the band always runs to the right edge of the view, and no right thumb
        // is drawn or hit.
        if (isTwoSliders) {
            progressViewEnd = viewWidth - viewHeight / 2f;

            rect = new RectF(progressViewStart + leftScrollerValue * viewWidth, 0, rightScrollerValue * viewWidth - progressViewStart, viewHeight);
        } else {
            progressViewEnd = viewWidth;
            rect = new RectF(progressViewStart + leftScrollerValue * viewWidth, 0, progressViewEnd, viewHeight);
        }


        progressView = viewWidth - viewHeight;

        // The track line is a fifth of the height thick, centred vertically across the full width.
        float t = viewHeight / 10f;
        rectLine = new RectF(0, centerPoint.y - t, viewWidth, centerPoint.y + t);

        Log.d(LOG_TAG, "onMeasure " + progressViewStart + "  " + leftScrollerValue);
    }
}
