/*
 * Static plane-geometry helpers on PointF values in view coordinates, where y grows downward. They
 * cover the angle of the line through two points, rotating a point about a pivot, a ray-casting
 * point-in-polygon test, and segment intersection. polygonIntersection walks the polygon edges
 * through segmentsIntersection. That method confirms each candidate point with pointInSegment,
 * which compares segmentLength sums against EPS. No state is kept, and only the PointF overload of
 * rotatePoint changes its argument.
 */
package com.dalbevia.lite.tools;

import android.graphics.PointF;

/**
 * MathTools class, contains a utils tools,
 */
public class MathTools {
    /**
     * This is the absolute tolerance pointInSegment allows between a segment's length and the two
     * distances through the tested point.
     */
    public static final double EPS = 1E-9;

    /**
     * calculate the rotation angle based points,
     * the rotation between pointerXY and center point by Lines (X) to (current)
     *
     * @param point
     * @return
     */
    public static float rotation(PointF[] point) {
        // Only the first two entries are used, giving the angle of the vector from point[1] to
        // point[0] in degrees between -180 and 180. Example: (1,1) and (0,0) give 45, which points
        // down-right on screen.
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
     * checks whether a point lies inside a polygon (ray casting)
     *
     * @return true or false
     */
    public static boolean pointInsidePolygon(PointF[] polygon, PointF point) {
        boolean result = false;
        int i, j;
        if (polygon.length > 1) {
            // j trails i by one and starts at the last vertex, so the first pass tests the closing
            // edge from the last vertex back to the first.
            for (i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {

                // Only edges that straddle the horizontal line through the point count. Because
                // one end is strictly above and the other is not, the divisor below is never zero.
                if ((polygon[i].y > point.y) != (polygon[j].y > point.y)) {
                    float t = (point.y - polygon[j].y) / (polygon[i].y - polygon[j].y);
                    float x = polygon[j].x + (polygon[i].x - polygon[j].x) * t;
                    // Each crossing right of the point flips the result, so an odd count means
                    // inside. Example: square (0,0),(2,0),(2,2),(0,2) and point (1,1) is crossed
                    // at x=2 and x=0; only 2 is to the right, so the result is true.
                    if (x > point.x) {
                        result = !result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rotate point around (px, py) by an angle in radians
     *
     * @param px
     * @param py
     * @param Angle
     */
    public static PointF rotatePoint(float px, float py, float Angle, PointF p) {

        float s = (float) Math.sin(Angle);
        float c = (float) Math.cos(Angle);

        // The pivot is shifted to the origin, the rotation matrix is applied, then the pivot is
        // shifted back. p is changed in place and returned. Example: (1,0) about (0,0) by PI/2
        // gives about (0,1).
        p.x -= px;
        p.y -= py;

        float xnew = p.x * c - p.y * s;
        float ynew = p.x * s + p.y * c;

        p.x = xnew + px;
        p.y = ynew + py;

        return p;

    }

    /**
     * Rotate point around (px, py) by an angle in radians,
     * overload func
     *
     * @param px
     * @param py
     * @param Angle
     */
    public static PointF rotatePoint(float px, float py, float Angle, float x, float y) {
        // A new PointF is built here, so the caller's coordinates are left untouched.
        PointF p = new PointF(x, y);

        float s = (float) Math.sin(Angle);
        float c = (float) Math.cos(Angle);

        p.x -= px;
        p.y -= py;

        float xnew = p.x * c - p.y * s;
        float ynew = p.x * s + p.y * c;

        p.x = xnew + px;
        p.y = ynew + py;

        return p;

    }

    /**
     * polygonIntersection by segment
     *
     * @param polygon
     * @param segStart,segEnd
     * @return the first intersection found, or segEnd if there is none
     */
    public static PointF polygonIntersection(PointF[] polygon, PointF segStart, PointF segEnd) {
        PointF intersection;
        // Edges are visited in vertex order, so the result is the hit on the lowest-numbered edge,
        // not the one nearest segStart.
        for (int i = 0; i < polygon.length; i++) {
            int next;
            if (i + 1 == polygon.length)
                next = 0;
            else
                next = i + 1;
            intersection = segmentsIntersection(polygon[i], polygon[next], segStart, segEnd);
            if (intersection != null)
                return intersection;
        }

        // When no edge is hit, or the polygon is empty, the same segEnd object is returned.
        return segEnd;

    }

    /**
     * segments intersection,
     *
     * @param seg1start first segment start point
     * @param seg1end   first segment end point
     * @param seg2start second segment start point
     * @param seg2end   second segment end point
     * @return Intersection point or null if there is no intersection
     */
    public static PointF segmentsIntersection(PointF seg1start, PointF seg1end, PointF seg2start, PointF seg2end) {
        PointF intersection = null;
        PointF seg1 = new PointF(seg1end.x - seg1start.x, seg1end.y - seg1start.y);
        PointF seg2 = new PointF(seg2end.x - seg2start.x, seg2end.y - seg2start.y);

        float a1 = -seg1.y;
        float b1 = +seg1.x;
        float d1 = -(a1 * seg1start.x + b1 * seg1start.y);

        float a2 = -seg2.y;
        float b2 = +seg2.x;
        float d2 = -(a2 * seg2start.x + b2 * seg2start.y);

        float seg1_line2_start = a2 * seg1start.x + b2 * seg1start.y + d2;
        float seg1_line2_end = a2 * seg1end.x + b2 * seg1end.y + d2;

        float seg2_line1_start = a1 * seg2start.x + b1 * seg2start.y + d1;
        float seg2_line1_end = a1 * seg2end.x + b1 * seg2end.y + d1;

        float u = seg1_line2_start / (seg1_line2_start - seg1_line2_end);

        if (!Float.isNaN(u)) {
            // Unless both segments strictly straddle each other's lines, the candidate may lie
            // outside one of them, so it is checked against both. Parallel lines give an infinite
            // u, and the point they yield fails that check.
            if (seg1_line2_start * seg1_line2_end >= 0 || seg2_line1_start * seg2_line1_end >= 0) {
                intersection = new PointF(seg1start.x + u * seg1.x, seg1start.y + u * seg1.y);
                if (!pointInSegment(intersection, seg1start, seg1end) || !pointInSegment(intersection, seg2start, seg2end)) {
                    intersection = null;
                }
            } else {
                intersection = new PointF(seg1start.x + u * seg1.x, seg1start.y + u * seg1.y);
            }
        }

        return intersection;
    }

    /**
     * point in segment
     *
     * @param point
     * @param start
     * @param end
     * @return
     */
    public static boolean pointInSegment(PointF point, PointF start, PointF end) {
        // A point is on the segment when its two distances add up to the length. Example:
        // (0,0)-(4,0) with (1,0) gives 1+3=4, true; with (1,1) it gives about 4.58, false.
        double segment = segmentLength(end, start);
        double segment1 = segmentLength(point, start);
        double segment2 = segmentLength(point, end);
        return Math.abs(segment - (segment1 + segment2)) <= EPS;
    }

    /**
     * returns the distance between two points
     *
     * @param start
     * @param end
     * @return
     */
    public static double segmentLength(PointF start, PointF end) {
        return Math.sqrt(Math.pow(end.x - start.x, 2) + Math.pow(end.y - start.y, 2));
    }

}
