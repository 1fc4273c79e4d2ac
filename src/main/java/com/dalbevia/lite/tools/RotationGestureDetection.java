/*
 * Turns touch events into incremental rotation callbacks for a two-finger gesture. When a second
 * finger lands, onTouchEvent stores both pointer positions. On each move with two or more
 * pointers, it reports the change in the angle of the line between pointers 0 and 1, along with
 * their midpoint, and then stores the new pair as the baseline. The static helpers compute
 * midpoints and angles without an instance.
 */
package com.dalbevia.lite.tools;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * RotationGestureDetection class, contains listener when event rotation occurs,
 * example:
 * publie class  implements RotationGestureDetection.OnRotationGestureListener {..}
 */
public class RotationGestureDetection {

    /**
     * These are the positions of pointers 0 and 1 from the last pointer-down, pointer-up or
     * reported move, so each report is a delta, not a total.
     */
    private PointF RotateXY[];
    private OnRotationGestureListener Listener;

    public RotationGestureDetection(OnRotationGestureListener listener) {
        this.Listener = listener;
        this.RotateXY = new PointF[2];
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer-index bits, so secondary pointer events match
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger landing also resets the baseline to pointers 0 and 1.
                RotateXY[0] = new PointF(event.getX(0), event.getY(0));
                RotateXY[1] = new PointF(event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    PointF newPoint[] = {new PointF(event.getX(0), event.getY(0)), new PointF(event.getX(1), event.getY(1))};
                    // This is the angle change in degrees, positive when the finger line turns
                    // clockwise on screen, kept between -180 and 180 across the atan2 seam.
                    float angle = rotation(newPoint) - rotation(RotateXY);
                    if (angle > 180) angle -= 360;
                    else if (angle < -180) angle += 360;
                    PointF mid = midPoint(newPoint);
                    Listener.OnRotation(angle, mid.x, mid.y);
                    // The baseline is replaced only after the listener runs, so the next move
                    // reports only the further change.
                    RotateXY[0] = new PointF(event.getX(0), event.getY(0));
                    RotateXY[1] = new PointF(event.getX(1), event.getY(1));
                    // It returns true only when a rotation was reported; every other event returns
                    // false.
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With three or more fingers down, the two that stay first become the baseline,
                // as the indices of the later moves shift past the lifted one.
                if (event.getPointerCount() > 2) {
                    int lifted = event.getActionIndex();
                    int first = lifted == 0 ? 1 : 0;
                    int second = lifted <= 1 ? 2 : 1;
                    RotateXY[0] = new PointF(event.getX(first), event.getY(first));
                    RotateXY[1] = new PointF(event.getX(second), event.getY(second));
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    /**
     * determine the spot midpoint between the two fingers
     *
     * @param point
     * @return
     */
    public static PointF midPoint(PointF[] point) {
        float x = (point[0].x + point[1].x);
        float y = (point[0].y + point[1].y);
        return new PointF((x / 2), (y / 2));
    }


    /**
     * calculate the rotation angle based points
     *
     * @param point
     * @return
     */
    public static float rotation(PointF[] point) {
        float delta_x = (point[0].x - point[1].x);
        float delta_y = (point[0].y - point[1].y);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * calculate the rotation angle in radians based points
     *
     * @param point
     * @return
     */
    public static float rotationRadians(PointF[] point) {
        float delta_x = (point[0].x - point[1].x);
        float delta_y = (point[0].y - point[1].y);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) radians;
    }

    /**
     * calculate the rotation based on data points influence
     * the algorithm calculates the angle at centrePoint between 3 points where:
     * -- face points    -- where do we begin
     * -- centrePoint    -- where reference point
     * -- currentPoint   -- our current position
     * the result is the unsigned angle in radians, between 0 and PI
     *
     * @param facePoint
     * @param centrePoint
     * @param currentPoint
     * @return
     */
    public static float rotationPointsRadians(PointF facePoint, PointF centrePoint, PointF currentPoint) {

        // These are vectors from the centre to each point, and their normalised dot product is the
        // cosine of the angle. Example: face (1,0), centre (0,0), current (0,1) gives PI/2. A
        // point equal to the centre gives NaN.
        double x1 = facePoint.x - centrePoint.x;
        double x2 = currentPoint.x - centrePoint.x;
        double y1 = facePoint.y - centrePoint.y;
        double y2 = currentPoint.y - centrePoint.y;
        double d1 = Math.sqrt(x1 * x1 + y1 * y1);
        double d2 = Math.sqrt(x2 * x2 + y2 * y2);

        double radians = Math.acos((x1 * x2 + y1 * y2) / (d1 * d2));

        return (float) radians;
    }

    /**
     * determine the provision angleByY
     *
     * @return
     */
    public static float angleByY(PointF point1, PointF point2) {
        // This gives the direction from point1 to point2, measured from screen-up toward positive
        // x: up 0, right PI/2, down PI, left 3PI/2. Up-left falls in the last branch and comes out
        // negative, for example dx=-1, dy=-1 gives -PI/4.
        float delta_x = (point2.x - point1.x);
        float delta_y = (point2.y - point1.y);

        float angle = 0;
        // A vertical direction avoids the division: downward or no movement gives PI, and upward
        // keeps 0.
        if (delta_x == 0) {
            if (delta_y >= 0) angle = (float) Math.PI;

        } else {
            if (delta_x > 0) {
                angle = (float) (Math.atan(delta_y / delta_x) + (Math.PI / 2.0d));
            } else {
                if (delta_y >= 0) {
                    angle = (float) (Math.atan(delta_y / delta_x) + (3 * Math.PI / 2));
                } else {
                    angle = (float) (Math.atan(delta_y / delta_x) - (Math.PI / 2));
                }
            }
        }
        return angle;
    }

    /**
     * on Rotation Gesture Listener Interface
     */
    public interface OnRotationGestureListener {
        /**
         * angle is the per-event change in degrees, and the centre is the current midpoint of the
         * first two fingers.
         */
        public void OnRotation(float angle, float centerX, float centerY);
    }

}
