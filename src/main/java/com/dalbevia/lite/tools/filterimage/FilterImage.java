/*
 * Holds one overlay bitmap and the Matrix that places it over a source image, draws it on a
 * canvas, and lets touches on the root view's parent move, pinch-scale and rotate it. The caller
 * sets width and height first, then calls init with the source size, then setFilterBitmap, which
 * builds the starting matrix and attaches the touch listener. In edit mode, gestures post changes
 * into the shared matrix. In the animation modes, a copy of that matrix is scaled by
 * animationProgress, which ANIMATION_PROGRESS lets an animator drive. accept bakes an overlay into
 * a copy of a base bitmap.
 */
package com.dalbevia.lite.tools.filterimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.util.Property;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dalbevia.lite.tools.RotationGestureDetection;
import com.dalbevia.lite.tools.textdrawer.TextDrawer;

public class FilterImage implements View.OnTouchListener {

    public static final int MODE_EDIT = 0;
    public static final int MODE_ANIMATION = 1;
    public static final int MODE_ANIMATION_REPEAT = 2;

    /**
     * Lets an animator drive animationProgress by name; each set goes through setAnimationProgress
     * and so requests a redraw.
     */
    public static final Property<FilterImage, Float> ANIMATION_PROGRESS =
            new Property<FilterImage, Float>(Float.class, "animationProgress") {
                @Override
                public Float get(FilterImage object) {
                    return object.getAnimationProgress();
                }

                @Override
                public void set(FilterImage object, Float value) {
                    object.setAnimationProgress(value);
                }
            };

    private int mode = MODE_EDIT;

    private View rootView;

    /**
     * View size from setWidth and setHeight; init reads these, so they must be set before it.
     */
    private int width;
    private int height;

    /**
     * Source image size and the view-to-source fit ratio from init; srcScale stays 1 until init
     * runs.
     */
    private float srcWidth = 0;
    private float srcHeight = 0;
    private float srcScale = 1;

    private float filterScale = 1;

    private ScaleGestureDetector scaleGestureDetector;
    private RotationGestureDetection rotationGestureDetection;
    private GestureDetector gestureDetector;

    private ProgressDialog progressDialog;

    //  Filter
    private Paint framePaint;
    private Bitmap filterBitmap;
    private OnCancelFilterEdit onCancelFilterEdit;
    private Matrix filterMatrix;
    private final String LOG_TAG = "FilterImage";
    /**
     * Extra scale for the animated draw; a value of 1 draws at the matrix's own size.
     */
    private float animationProgress = 1;

    public FilterImage(Context context, View rootView) {
        this.rootView = rootView;
        extendConstructing(context);
    }

    /**
     * Takes only a TextDrawer's bitmap and matrix; rootView, the paint and the gesture detectors
     * stay null on this path.
     */
    public FilterImage(TextDrawer textDrawer) {
        this.filterBitmap = textDrawer.getTextBitmap();
        this.filterMatrix = textDrawer.getMatrix();
    }

    private void extendConstructing(Context context) {
        framePaint = new Paint();

        rotationGestureDetection = new RotationGestureDetection(onRotationGestureListener);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnCancelFilterEdit(OnCancelFilterEdit onCancelFilterEdit) {
        this.onCancelFilterEdit = onCancelFilterEdit;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void drawFilterBitmap(Canvas canvas) {
        canvas.save();
        canvas.drawBitmap(filterBitmap, filterMatrix, framePaint);
        canvas.restore();
    }

    public void drawFilterBitmapAnimation(Canvas canvas) {
        // The animation works on a copy, so it never alters the edited matrix; the extra scale is
        // centred on the middle of the source image.
        Matrix matrix = new Matrix(filterMatrix);
        matrix.postScale(
                animationProgress, animationProgress,
                srcWidth / 2.0f,
                srcHeight / 2.0f);

        canvas.save();
        canvas.drawBitmap(filterBitmap, matrix, framePaint);
        canvas.restore();
        // A single animation falls back to edit mode once progress reaches 1, while the repeat
        // mode stays animated.
        if (mode != MODE_ANIMATION_REPEAT && animationProgress >= 1)
            mode = MODE_EDIT;
    }

    public void onDraw(Canvas canvas) {
        // Nothing is drawn until a bitmap is set.
        if (filterBitmap != null)
            switch (mode) {
                case MODE_EDIT:
                    drawFilterBitmap(canvas);
                    break;
                case MODE_ANIMATION:
                case MODE_ANIMATION_REPEAT:
                    drawFilterBitmapAnimation(canvas);
                    break;
            }
    }

    public Matrix getFilterMatrix() {
        return filterMatrix;
    }

    public static Bitmap accept(Bitmap bitmap,
                                Bitmap filterBitmap,
                                Matrix filterMatrix) {
        // Draws the overlay into a mutable RGB_565 copy and leaves the input bitmap untouched; the
        // result has no alpha channel.
        Bitmap resultBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(filterBitmap, filterMatrix, new Paint());
        return resultBitmap;
    }


    public Bitmap getFilterBitmap() {
        return filterBitmap;
    }

    public void init(float width, float height) {
        Log.d(LOG_TAG, "init " + width + "  " + height);
        this.srcHeight = height;
        this.srcWidth = width;

        // srcScale is the smaller view-to-source ratio; for a 1080x1920 view and a 2160x3840
        // source both ratios are 0.5, so srcScale is 0.5.
        float wScale = this.width / width;
        float hScale = this.height / height;
        srcScale = Math.min(wScale, hScale);
    }

    public void setFilterBitmap(Bitmap filterBitmap) {
        this.filterBitmap = filterBitmap;
        // Setting a bitmap turns on touch editing by making this object the parent view's touch
        // listener; passing null removes the listener.
        if (filterBitmap != null) {
            float wScale = (float) width / filterBitmap.getWidth();
            float hScale = (float) height / filterBitmap.getHeight();

            float filterScale = Math.min(wScale, hScale);
            Log.d("filterScale ", filterScale + "  ");

            float newScale = 1 / srcScale;
            Log.d("filterScale ", filterScale + "  " + filterScale + "  " + newScale + " | " + width + "   " + height);

            // Fresh matrix: first centre the bitmap inside the source area, then scale by
            // 1/srcScale about the source centre; with srcScale 0.5 the bitmap is doubled.
            filterMatrix = new Matrix();

            filterMatrix.postTranslate(
                    (srcWidth - filterBitmap.getWidth()) / 2,
                    (srcHeight - filterBitmap.getHeight()) / 2);

            filterMatrix.postScale(newScale, newScale,
                    srcWidth / 2.0f,
                    srcHeight / 2.0f);

            Log.d("filterBitmap ", filterBitmap.getWidth() + "  " + filterBitmap.getHeight());
            ((View)rootView.getParent()).setOnTouchListener(this);
        } else {
            ((View)rootView.getParent()).setOnTouchListener(null);
        }
        rootView.invalidate();
    }

    public void setFilterMatrix(Matrix filterMatrix) {
        this.filterMatrix = filterMatrix;
    }

    public void setDefaultOnTouchListener() {
        ((View)rootView.getParent()).setOnTouchListener(this);
    }

    public void removeDefaultOnTouchListener() {
        ((View)rootView.getParent()).setOnTouchListener(null);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gestures are handled only when a bitmap is set and the mode is edit, and rotation and
        // scale see only multi-finger events. True is returned in every case, so the parent
        // consumes all touches while this listener is set.
        if (filterBitmap != null)
            if (mode == MODE_EDIT) {
                try {
                    Log.d("onTouch", "true");
                    gestureDetector.onTouchEvent(event);
                    if (event.getPointerCount() > 1) {
                        rotationGestureDetection.onTouchEvent(event);
                        scaleGestureDetector.onTouchEvent(event);
                    }
                } catch (Exception e) {
                }
                rootView.invalidate();
            }
        return true;

    }

    private RotationGestureDetection.OnRotationGestureListener onRotationGestureListener = new RotationGestureDetection.OnRotationGestureListener() {
        @Override
        public void OnRotation(float angle, float pX, float pY) {
            // Rotation, scale and scroll all post onto the shared filterMatrix, so each gesture
            // builds on the ones before it.
            filterMatrix.postRotate(angle, pX, pY);
        }
    };

    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        // postInvalidate lets an animator update progress from any thread.
        rootView.postInvalidate();
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {


            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            filterMatrix.postScale(
                    mScaleFactor,
                    mScaleFactor,
                    detector.getFocusX(),
                    detector.getFocusY());

            return true;
        }

    }

    public interface OnCancelFilterEdit {
        public void onCancel();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The screen drag distance is divided by srcScale to turn it into source units; with
            // srcScale 0.5, a 10-pixel drag moves the overlay 20 units.
            filterMatrix.postTranslate(-distanceX * 1 / srcScale, -distanceY * 1 / srcScale);
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap ends editing through the cancel callback, when one is set.
            if (onCancelFilterEdit != null)
                onCancelFilterEdit.onCancel();

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

    public float getSrcHeight() {
        return srcHeight;
    }

    public float getSrcWidth() {
        return srcWidth;
    }


}
