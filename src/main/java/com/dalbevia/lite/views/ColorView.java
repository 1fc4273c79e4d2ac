/*
 * Draws a round color swatch: a filled outer circle in the border color, or white while the view
 * is activated, with a smaller disc in the main color on top. onMeasure derives the centre and
 * both radii from the view size, and both setters and setActivated request a redraw so onDraw
 * picks up the new state.
 */
package com.dalbevia.lite.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {

    private Paint paint;

    private int color = Color.WHITE;
    private int borderColor = Color.WHITE;

    /**
     * Both stay -1 until onMeasure sees a nonzero size; the radii come from the width only, so the
     * height just places the centre.
     */
    private float borderRadius = -1;
    private float colorRadius = -1;

    private int padding = 5;

    private PointF centerPoint = new PointF();

    public ColorView(Context context) {
        super(context);
        extendedConstructing(context, null);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extendedConstructing(context, attrs);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extendedConstructing(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    private void extendedConstructing(Context context, AttributeSet attrs) {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Activation overrides the border color with white; borderColor itself is kept for when
        // the view is deactivated.
        if (isActivated()) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerPoint.x, centerPoint.y, borderRadius, paint);
        } else {
            paint.setColor(borderColor);
            canvas.drawCircle(centerPoint.x, centerPoint.y, borderRadius, paint);
        }
        // Drawn second so the disc covers the middle of the outer circle, leaving only a ring
        // visible.
        paint.setColor(color);
        canvas.drawCircle(centerPoint.x, centerPoint.y, colorRadius, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        centerPoint = new PointF(viewWidth / 2f, viewHeight / 2f);
        // For a 100 px wide view: centre x 50, outer radius 50 - 5 = 45, inner radius 45 - 5 = 40,
        // leaving a 5 px ring.
        borderRadius = centerPoint.x - padding;
        colorRadius = borderRadius - padding;
    }

}
