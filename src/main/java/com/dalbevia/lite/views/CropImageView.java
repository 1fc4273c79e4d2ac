/*
 * Shows a bitmap with a crop frame on top that can be moved and resized, and cuts the framed
 * region out. The frame is kept in bitmap pixel coordinates. onDraw concatenates the image matrix
 * to draw it over the image, and the touch listener maps each touch back through the inverted
 * image matrix before hit-testing and moving edges. setImageBitmap stores the source and sizes the
 * borders through init; start() must follow, because it creates the paint, the initial frame and
 * bitmapSize that onDraw and the listener read. Cropping runs either on the calling thread through
 * cropBitmap or through CropTask, which shows the progress dialog and hands the result to the
 * activity.
 */
package com.dalbevia.lite.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalbevia.lite.R;
import com.dalbevia.lite.activity.MainActivity;
import com.dalbevia.lite.tools.ImageTools;

import java.lang.ref.WeakReference;

@SuppressLint("ClickableViewAccessibility")
public class CropImageView extends ImageView
{
	/**
	 * Ratio of bitmap width to displayed width, set by init; border widths and the touch radius
	 * are multiplied by it so they look the same size on screen although drawn in bitmap pixels. A
	 * 4000 px wide bitmap fitted into 1000 px gives 4.
	 */
	private float rectangleSaveScale = 1;
	/**
	 * Crop frame in bitmap pixels; while an edge is dragged past its opposite side it can be
	 * briefly inverted until correctRectangle swaps it back.
	 */
	private RectF rectangle;
	private Bitmap src;
	private Paint paintOnDraw;
	/**
	 * Hit-test radius in bitmap pixels, reset to 60 and scaled by rectangleSaveScale in init.
	 */
	protected float tRadius = 60;
	/**
	 * Which part of the frame the current gesture drags, one of the constants below; reset to NONE
	 * on ACTION_UP.
	 */
	private int touchDetect = NONE;
	/**
	 * Inverse of the image matrix, captured on a single-pointer ACTION_DOWN and reused by later
	 * events of the same gesture.
	 */
	private Matrix invertMatrix;
	/**
	 * Last touch point in view coordinates; each ACTION_MOVE measures its delta from here and then
	 * replaces it, so deltas are incremental.
	 */
	private PointF touchXY;
	private Path drawPath;
	/**
	 * Source size captured in start(); used as the bounds for clamping the frame and for the
	 * stencil.
	 */
	private PointF bitmapSize;
	/**
	 * Outer black stroke width; borderWidthIN is 0.75 of it and borderWidthLine 0.25 of that, all
	 * set by init.
	 */
	private float borderWidth;
	private float borderWidthIN;
	private float borderWidthLine;
	/**
	 * Must be set before startCropThread, since CropTask shows and dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Whether the overlay is drawn; set by start() and setCropMode, cleared by setNoneCropMode.
	 */
	private boolean start = false;
	/**
	 * Locked width/height ratio for the frame; -1 means free, and setCropMode resets it to that.
	 */
	private float Proportion = -1;
	
	/**
	 * NONE means no active gesture; DEFAULT means the touch missed every edge band and corner, so
	 * the whole frame moves; the others are what touchDetect returns for edges and corners.
	 */
	private static final int NONE = -1;
	private static final int DEFAULT = 0;
	private static final int LEFT = 1;
	private static final int TOP = 2;
	private static final int RIGHT = 3;
	private static final int BOTTOM = 4;
	private static final int TOPLEFT = 5;
	private static final int TOPRIGHT = 6;
	private static final int BOTTOMRIGHT = 7;
	private static final int BOTTOMLEFT = 8;

	public CropImageView(Context context)
	{
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
	}
	
	public CropImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// After concat, drawing uses bitmap coordinates, which is the same space the touch
		// listener maps into, so rectangle values can be used directly.
		if (start) {
			Matrix matrix = getImageMatrix();
			canvas.concat(matrix);
			float[] points = new float[] {this.rectangle.left, this.rectangle.top, this.rectangle.right, this.rectangle.bottom};

			// stencil
			paintOnDraw.setStyle(Style.FILL);
			paintOnDraw.setColor(Color.BLACK);
			paintOnDraw.setAlpha(64);
			this.drawPath = new Path();
			this.drawPath.addRect(0, 0, this.bitmapSize.x, this.bitmapSize.y, Path.Direction.CW);
			this.drawPath.addRect(new RectF(points[0], points[1], points[2], points[3]), Path.Direction.CW);
			// EVEN_ODD fills only the area covered once, which is the image outside the frame; the
			// frame interior is covered twice and stays clear, so only the outside is darkened at
			// alpha 64.
			this.drawPath.setFillType(FillType.EVEN_ODD);
			canvas.drawPath(this.drawPath, this.paintOnDraw);
			// The paint is shared by every pass below, so alpha is restored before the border is
			// drawn.
			paintOnDraw.setAlpha(255);

			// rectangle
			this.drawPath = new Path();
			// Handle circles have a radius of twice the inner stroke width.
			float r = this.borderWidthIN * 2;
			this.drawPath.addRect(this.rectangle, Path.Direction.CCW);
			// The border is stroked twice on the same path: wide black, then narrower white on
			// top, giving a white line with a black outline.
			this.paintOnDraw.setStyle(Style.STROKE);
			this.paintOnDraw.setColor(Color.BLACK);
			this.paintOnDraw.setStrokeWidth(this.borderWidth);
			canvas.drawPath(this.drawPath, this.paintOnDraw);
			this.paintOnDraw.setStyle(Style.STROKE);
			this.paintOnDraw.setColor(Color.WHITE);
			this.paintOnDraw.setStrokeWidth(this.borderWidthIN);
			canvas.drawPath(this.drawPath, this.paintOnDraw);

			this.drawPath = new Path();
			// Eight handles, at the four edge midpoints and the four corners, drawn with the same
			// black-then-white two passes.
			this.drawPath.addCircle(this.rectangle.centerX(), this.rectangle.top, r, Path.Direction.CCW);
			this.drawPath.addCircle(this.rectangle.centerX(), this.rectangle.bottom, r, Path.Direction.CCW);
			this.drawPath.addCircle(this.rectangle.left, this.rectangle.centerY(), r, Path.Direction.CCW);
			this.drawPath.addCircle(this.rectangle.right, this.rectangle.centerY(), r, Path.Direction.CCW);
			this.drawPath.addCircle(this.rectangle.left, this.rectangle.top, r, Path.Direction.CCW);
			this.drawPath.addCircle(this.rectangle.right, this.rectangle.top, r, Path.Direction.CCW);
			this.drawPath.addCircle(this.rectangle.left, this.rectangle.bottom, r, Path.Direction.CCW);
			this.drawPath.addCircle(this.rectangle.right, this.rectangle.bottom, r, Path.Direction.CCW);
			this.paintOnDraw.setStyle(Style.FILL_AND_STROKE);
			this.paintOnDraw.setColor(Color.BLACK);
			this.paintOnDraw.setStrokeWidth(this.borderWidth);
			canvas.drawPath(this.drawPath, this.paintOnDraw);
			this.paintOnDraw.setColor(Color.WHITE);
			this.paintOnDraw.setStrokeWidth(this.borderWidthIN);
			canvas.drawPath(this.drawPath, this.paintOnDraw);

			this.drawPath = new Path();
			// Guide lines sit 0.33 of the size in from each side; a frame 300 wide gets vertical
			// lines at left+99 and right-99.
			float x = this.rectangle.width() * 0.33f;
			float y = this.rectangle.height() * 0.33f;
			this.drawPath.moveTo(this.rectangle.left + x, this.rectangle.top);
			this.drawPath.lineTo(this.rectangle.left + x, this.rectangle.bottom);
			this.drawPath.moveTo(this.rectangle.right - x, this.rectangle.top);
			this.drawPath.lineTo(this.rectangle.right - x, this.rectangle.bottom);
			this.drawPath.moveTo(this.rectangle.left, this.rectangle.top + y);
			this.drawPath.lineTo(this.rectangle.right, this.rectangle.top + y);
			this.drawPath.moveTo(this.rectangle.left, this.rectangle.bottom - y);
			this.drawPath.lineTo(this.rectangle.right, this.rectangle.bottom - y);
			this.paintOnDraw.setColor(Color.WHITE);
			this.paintOnDraw.setStrokeWidth(this.borderWidthLine);
			this.paintOnDraw.setAlpha(64);
			canvas.drawPath(this.drawPath, this.paintOnDraw);
		}
	}
	
	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}
	
	/**
	 * Besides showing the bitmap, this stores it as the crop source and recomputes border and
	 * touch sizes from the current view size; onMeasure recomputes them again once real sizes
	 * arrive.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.src = bm;
		init(this.getWidth(), this.getHeight());
	}
	
	/**
	 * The scale is bitmap width over fitted width from getScaledScreenSize. With a 1080 px minimum
	 * screen side and a 4000 px bitmap fitted into 1000 px: scale 4, borderWidth about 61.7, inner
	 * about 46.3, line about 11.6, tRadius 240.
	 */
	private void init(int width, int height) {
		DisplayMetrics met = getContext().getResources().getDisplayMetrics();
		float minDim = Math.min(met.widthPixels, met.heightPixels);
		this.rectangleSaveScale = this.src.getWidth() / this.getScaledScreenSize(this.src, width, height).x;
		this.borderWidth = (minDim / 70) * this.rectangleSaveScale;
		this.borderWidthIN = this.borderWidth * 0.75f;
		this.borderWidthLine = this.borderWidthIN * 0.25f;
		// Resetting to 60 before scaling keeps repeated init calls from onMeasure from compounding
		// the radius.
		this.tRadius = 60;
		this.tRadius *= this.rectangleSaveScale;
	}
	
	/**
	 * The initial frame is a centred square with a side of three quarters of the smaller bitmap
	 * side. For a 1200×800 bitmap, minSize is 200 and the frame spans 300..900 by 100..700.
	 */
	public void start() {

		this.paintOnDraw = new Paint();
		this.paintOnDraw.setAntiAlias(true);
		this.paintOnDraw.setStyle(Style.STROKE);
		this.paintOnDraw.setStrokeJoin(Join.ROUND);
		this.bitmapSize = new PointF(this.src.getWidth(), this.src.getHeight());
		float minSize = Math.min(this.bitmapSize.x, this.bitmapSize.y) / 4;
		float left = this.bitmapSize.x / 2 - minSize * 1.5f;
		float top = this.bitmapSize.y / 2 - minSize * 1.5f;
		this.rectangle = new RectF(left, top, left + minSize * 3, top + minSize * 3);
		// The listener is attached only here, so the frame reacts to touches only after start().
		this.setOnTouchListener(CropTouchListener);
		this.start = true;
		invalidate();
	}
	
	/**
	 * Re-enables the overlay with a free aspect ratio and keeps the existing frame position.
	 */
	public void setCropMode() {
		this.start = true;
		this.Proportion = -1;
		invalidate();
	}

	/**
	 * Only hides the overlay; the touch listener stays attached.
	 */
	public void setNoneCropMode() {
		this.start = false;
		invalidate();
	}
	
	public void startCropThread(MainActivity activity, boolean isShowHelpFragment) {
		// create Async Task entity
		CropTask crop = new CropTask(this, activity, isShowHelpFragment);
		// execute
		crop.execute();
	}
	
	/**
	 * Inner class that reads the view's fields through CropImageView.this. onPreExecute and
	 * onPostExecute run on the UI thread, and doInBackground runs on a worker thread.
	 */
	public class CropTask extends AsyncTask<Void, Void, Bitmap> {

		private WeakReference<CropImageView> imgInputView;
		private MainActivity activity;
		private boolean isShowHelpFragment;

		public CropTask(CropImageView imgInputView,
				MainActivity activity, boolean isShowHelpFragment) {
			this.imgInputView = new WeakReference<CropImageView>(imgInputView);
			this.activity = activity;
			this.isShowHelpFragment = isShowHelpFragment;
		}
		
		@Override
		protected void onPreExecute() {
			// The overlay is hidden first so the frame is not drawn while the crop runs.
			CropImageView.this.setNoneCropMode();
			CropImageView.this.progressDialog.setMessage(getResources().getString(R.string.progress_crop));
			CropImageView.this.progressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			float tmp = 0;
			// The frame is normalised so left<=right and top<=bottom before conversion, otherwise
			// the Rect would have a negative width or height.
			if (CropImageView.this.rectangle.left > CropImageView.this.rectangle.right) {
				tmp = CropImageView.this.rectangle.left;
				CropImageView.this.rectangle.left = CropImageView.this.rectangle.right;
				CropImageView.this.rectangle.right = tmp;
			}
			if(CropImageView.this.rectangle.top > CropImageView.this.rectangle.bottom) {
				tmp = CropImageView.this.rectangle.top;
				CropImageView.this.rectangle.top = CropImageView.this.rectangle.bottom;
				CropImageView.this.rectangle.bottom = tmp;
			}

			float[] points = new float[] {CropImageView.this.rectangle.left, CropImageView.this.rectangle.top, CropImageView.this.rectangle.right, CropImageView.this.rectangle.bottom};
			
			RectF rectf = new RectF(points[0], points[1], points[2], points[3]);
	
			// converted to int
			Rect rect = new Rect();
			// Rounds each edge to the nearest pixel; 10.4..20.6 becomes 10..21.
			rectf.round(rect);
	
			Rect dest = new Rect(0, 0, rect.width(), rect.height());
			// Math.max(1, ...) keeps createBitmap from receiving a zero size when the frame has
			// collapsed.
			Bitmap croppedBitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()), Bitmap.Config.ARGB_8888);
	
	        Canvas canvas = new Canvas(croppedBitmap);
	        
	        // Source and destination rects have the same size, so the region is copied 1:1 into
	        // the new bitmap.
	        canvas.drawBitmap(CropImageView.this.src, rect, dest, new Paint());
	        
	        return croppedBitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap croppedBitmap) {
            // The cropped bitmap becomes the new source, so a later crop works on it, and the
            // activity receives the same bitmap.
            CropImageView.this.src = croppedBitmap;
            this.activity.setSrcBitmap(CropImageView.this.src);

            CropImageView.this.progressDialog.dismiss();
            // free memory
            ImageTools.freeMemory();

            // refresh the images view
            if (isShowHelpFragment) {
            	// The flag from startCropThread decides which fragment is shown once the dialog is
            	// gone.
            	this.activity.displayFragment(MainActivity.FRAGMENT_HELP);
            } else {
            	this.activity.displayFragment(MainActivity.FRAGMENT_MAIN);
        	}
		}
	}
	
	/**
	 * Returns the bitmap size fitted inside the given box while keeping its ratio, or the
	 * unchanged size if it already fits. For 4000×3000 (ratio 1.333) in 1000×1500 (ratio 0.667)
	 * the image is relatively wider, so the width becomes 1000 and the height 750.
	 */
	public PointF getScaledScreenSize(Bitmap bitmap, int ScreenWidth, int ScreenHeight) {
		float NewHeight = bitmap.getHeight();
		float NewWidth = bitmap.getWidth();
		if ((bitmap.getWidth() > ScreenWidth) ||
		   (bitmap.getHeight() > ScreenHeight)) {
			float ImageRatio = (float)bitmap.getWidth() / bitmap.getHeight();
			float ScreenRatio = (float)ScreenWidth / ScreenHeight;
			if (ImageRatio - ScreenRatio > 0) {
				NewWidth = ScreenWidth;
				NewHeight = NewWidth / ImageRatio;
			} else {
				NewHeight = ScreenHeight;
				NewWidth = NewHeight * ImageRatio;
			}
		}
		return new PointF(NewWidth, NewHeight);
	}

	/**
	 * Handles one-finger gestures on the frame; every touch point is mapped from view to bitmap
	 * coordinates before use.
	 */
	private OnTouchListener CropTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// get action
			switch (event.getAction()&MotionEvent.ACTION_MASK) {
				// Only a single-pointer down starts a gesture: it captures the inverse matrix and
				// hit-tests the frame to choose the drag mode.
				case MotionEvent.ACTION_DOWN: {
					// set touch coords
					if (event.getPointerCount()==1) {
						CropImageView.this.touchXY = new PointF(event.getX(), event.getY());
						float[] touch  = new float[2];
						touch[0] = event.getX();
						touch[1] = event.getY();
						CropImageView.this.invertMatrix = new Matrix();
						getImageMatrix().invert(CropImageView.this.invertMatrix);
						CropImageView.this.invertMatrix.mapPoints(touch);
						// detect editing mode
						CropImageView.this.touchDetect = touchDetect(CropImageView.this.rectangle.left, CropImageView.this.rectangle.top, CropImageView.this.rectangle.right, CropImageView.this.rectangle.bottom, touch[0], touch[1]);
					}
					break;
				}
	
				case MotionEvent.ACTION_UP: {
					CropImageView.this.touchDetect = NONE;
					break;
				}
	
				// Previous and current points are mapped in one mapPoints call as two pairs, so wT
				// and hT are deltas in bitmap pixels. At a scale of 4, a 10 px finger move becomes
				// 40 px.
				case MotionEvent.ACTION_MOVE: {
					// get rectangle or point movement
						float[] pointMove = new float[4];
						pointMove[0] = CropImageView.this.touchXY.x;
						pointMove[1] = CropImageView.this.touchXY.y;
						pointMove[2] = event.getX();
						pointMove[3] = event.getY();
	
						CropImageView.this.invertMatrix.mapPoints(pointMove);
	
						float wT = pointMove[2] - pointMove[0];
						float hT = pointMove[3] - pointMove[1];
	
						// positive moving <x, y>
						switch (CropImageView.this.touchDetect) {
								case DEFAULT:
									CropImageView.this.rectangle.top += hT;
									CropImageView.this.rectangle.left += wT;
									CropImageView.this.rectangle.bottom += hT;
									CropImageView.this.rectangle.right += wT;
									break;
								case LEFT:
									CropImageView.this.rectangle.left += wT;
									break;
								case TOP:
									CropImageView.this.rectangle.top += hT;
									break;
								case RIGHT:
									CropImageView.this.rectangle.right += wT;
									break;
								case BOTTOM:
									CropImageView.this.rectangle.bottom += hT;
									break;
								case TOPLEFT:
									CropImageView.this.rectangle.top += hT;
									CropImageView.this.rectangle.left += wT;
									break;
								case TOPRIGHT:
									CropImageView.this.rectangle.top += hT;
									CropImageView.this.rectangle.right += wT;
									break;
								case BOTTOMRIGHT:
									CropImageView.this.rectangle.bottom += hT;
									CropImageView.this.rectangle.right += wT;
									break;
								case BOTTOMLEFT:
									CropImageView.this.rectangle.bottom += hT;
									CropImageView.this.rectangle.left += wT;
									break;
						}
	
						// With a locked ratio, an edge drag resizes the other pair of sides
						// equally about the centre. With 1.5 and a frame of 300×180 after a LEFT
						// drag, tmp = (200-180)/2 = 10, so top drops 10 and bottom grows 10,
						// giving 300×200. A corner drag with a positive ratio recomputes the width
						// from the height, anchored at the opposite side.
						if (Proportion != -1) {
							PointF RectSize = new PointF(CropImageView.this.rectangle.width(), CropImageView.this.rectangle.height());

							switch (CropImageView.this.touchDetect) {
								case LEFT:
								case RIGHT:
									float tmp = (RectSize.x / Proportion - RectSize.y) / 2;
									CropImageView.this.rectangle.top -= tmp;
									CropImageView.this.rectangle.bottom += tmp;
									break;
								case TOP:
								case BOTTOM:
									tmp = (RectSize.y * Proportion - RectSize.x) / 2;
									CropImageView.this.rectangle.left -= tmp;
									CropImageView.this.rectangle.right += tmp;
									break;
								case TOPLEFT:
									if (Proportion > 0) {
										CropImageView.this.rectangle.left = CropImageView.this.rectangle.right - RectSize.y * Proportion;
									} else {
										CropImageView.this.rectangle.top = CropImageView.this.rectangle.bottom - RectSize.x * Proportion;
									}
									break;
								case TOPRIGHT:
									if (Proportion > 0) {
										CropImageView.this.rectangle.right = CropImageView.this.rectangle.left + RectSize.y * Proportion;
									} else {
										CropImageView.this.rectangle.top = CropImageView.this.rectangle.bottom - RectSize.x * Proportion;
									}
									break;
								case BOTTOMRIGHT:
									if (Proportion > 0) {
										CropImageView.this.rectangle.right = CropImageView.this.rectangle.left + RectSize.y * Proportion;
									} else {
										CropImageView.this.rectangle.bottom = CropImageView.this.rectangle.top + RectSize.x * Proportion;
									}
									break;
								case BOTTOMLEFT:
									if (Proportion > 0) {
										CropImageView.this.rectangle.left = CropImageView.this.rectangle.right - RectSize.y * Proportion;
									} else {
										CropImageView.this.rectangle.bottom = CropImageView.this.rectangle.top + RectSize.x * Proportion;
									}
									break;
							}
	
						}
	
						// Raw view coordinates are stored, not mapped ones, because the next move
						// maps both points again.
						CropImageView.this.touchXY = new PointF(event.getX(), event.getY());
						break;
					}
			}

			// change base point
			if (correctRectangle()) {
				float[] pointsPlusRadius = new float[4];
				pointsPlusRadius[0] = CropImageView.this.rectangle.left;
				pointsPlusRadius[1] = CropImageView.this.rectangle.top;
				pointsPlusRadius[2] = CropImageView.this.rectangle.right;
				pointsPlusRadius[3] = CropImageView.this.rectangle.bottom;

				float[] touch  = new float[2];
				touch[0] = event.getX();
				touch[1] = event.getY();
				CropImageView.this.invertMatrix.mapPoints(touch);
				// change mode
				CropImageView.this.touchDetect = touchDetect(pointsPlusRadius[0], pointsPlusRadius[1], pointsPlusRadius[2], pointsPlusRadius[3], touch[0], touch[1]);
			}

			// With a positive locked ratio, a frame larger than the bitmap is refitted along the
			// dimension with the larger excess. For a 1000×800 bitmap, ratio 1.5 and a 1300×866
			// frame, dx 300 > dy 66, so newSize is 1000×666.67.
			PointF Size = new PointF(CropImageView.this.rectangle.width(), CropImageView.this.rectangle.height());
			if ((Proportion > 0) && ((Size.x > CropImageView.this.bitmapSize.x) || (Size.y > CropImageView.this.bitmapSize.y))) {
				PointF newSize;
				float dx = Size.x - CropImageView.this.bitmapSize.x;
				float dy = Size.y - CropImageView.this.bitmapSize.y;
				Log.d("", Size.y + " " + CropImageView.this.bitmapSize.y + "  " + Proportion);
				if (dy > dx) {
					newSize = new PointF(CropImageView.this.bitmapSize.y * Proportion, CropImageView.this.bitmapSize.y);
				} else {
					newSize = new PointF(CropImageView.this.bitmapSize.x , CropImageView.this.bitmapSize.x / Proportion);
				}
				Size = new PointF(CropImageView.this.rectangle.width(), CropImageView.this.rectangle.height());
				float z = 0;
				
				// Edge modes shrink the perpendicular sides equally by z and set the dragged side
				// from the fixed opposite side; corner modes keep the opposite corner fixed.
				switch (CropImageView.this.touchDetect) {
					case LEFT:
						z = (Size.y - newSize.y)/2;
						CropImageView.this.rectangle.bottom -= z;
						CropImageView.this.rectangle.top += z;
						CropImageView.this.rectangle.left = CropImageView.this.rectangle.right - newSize.x;
						break;
					case RIGHT:
						z = (Size.y - newSize.y)/2;
						CropImageView.this.rectangle.bottom -= z;
						CropImageView.this.rectangle.top += z;
						CropImageView.this.rectangle.right = CropImageView.this.rectangle.left + newSize.x;
						break;
					case TOP:
						z = (Size.x - newSize.x)/2;
						CropImageView.this.rectangle.right -= z;
						CropImageView.this.rectangle.left += z;
						CropImageView.this.rectangle.top = CropImageView.this.rectangle.bottom - newSize.y;
						break;
					case BOTTOM:
						z = (Size.x - newSize.x)/2;
						CropImageView.this.rectangle.right -= z;
						CropImageView.this.rectangle.left += z;
						CropImageView.this.rectangle.bottom = CropImageView.this.rectangle.top + newSize.y;
						break;
					case TOPLEFT:
						CropImageView.this.rectangle.left = CropImageView.this.rectangle.right - newSize.x;
						CropImageView.this.rectangle.top = CropImageView.this.rectangle.bottom - newSize.y;
						break;
					case TOPRIGHT:
						CropImageView.this.rectangle.right = CropImageView.this.rectangle.left + newSize.x;
						CropImageView.this.rectangle.top = CropImageView.this.rectangle.bottom - newSize.y;
						break;
					case BOTTOMRIGHT:
						CropImageView.this.rectangle.right = CropImageView.this.rectangle.left + newSize.x;
						CropImageView.this.rectangle.bottom = CropImageView.this.rectangle.top + newSize.y;
						break;
					case BOTTOMLEFT:
						CropImageView.this.rectangle.left = CropImageView.this.rectangle.right - newSize.x;
						CropImageView.this.rectangle.bottom = CropImageView.this.rectangle.top + newSize.y;
						break;
				}
			}

			// a moved frame is shifted back inside whole; a dragged edge is clamped below
			if (CropImageView.this.touchDetect == DEFAULT && CropImageView.this.rectangle.left < 0) {
				// The overflow is added to the other side so the width is kept; left -20 and right
				// 280 become 0..300.
				float w = CropImageView.this.rectangle.left;
				CropImageView.this.rectangle.left = 0;
				CropImageView.this.rectangle.right = CropImageView.this.rectangle.right + Math.abs(w);
			}
			
			// w is negative here; with a bitmap width of 1000 and right at 1030, right becomes
			// 1000 and left moves back by 30.
			if (CropImageView.this.touchDetect == DEFAULT && CropImageView.this.rectangle.right > CropImageView.this.bitmapSize.x) {
				float w = CropImageView.this.bitmapSize.x - CropImageView.this.rectangle.right;
				CropImageView.this.rectangle.right = CropImageView.this.bitmapSize.x;
				CropImageView.this.rectangle.left = CropImageView.this.rectangle.left - Math.abs(w);
			}

			if (CropImageView.this.touchDetect == DEFAULT && CropImageView.this.rectangle.bottom > CropImageView.this.bitmapSize.y) {
				float h = CropImageView.this.bitmapSize.y - CropImageView.this.rectangle.bottom;
				CropImageView.this.rectangle.bottom = CropImageView.this.bitmapSize.y;
				CropImageView.this.rectangle.top = CropImageView.this.rectangle.top - Math.abs(h);
			}

			if (CropImageView.this.touchDetect == DEFAULT && CropImageView.this.rectangle.top < 0) {
				float h = CropImageView.this.rectangle.top;
				CropImageView.this.rectangle.top = 0;
				CropImageView.this.rectangle.bottom = CropImageView.this.rectangle.bottom + Math.abs(h);
			}
			
			// Final clamp for every mode; edge drags are cut off at the bitmap border, and a moved
			// frame larger than the bitmap is truncated.
			if (CropImageView.this.rectangle.left < 0) {
				CropImageView.this.rectangle.left = 0;
			}
			
			if (CropImageView.this.rectangle.right > CropImageView.this.bitmapSize.x) {
				CropImageView.this.rectangle.right = CropImageView.this.bitmapSize.x;
			}
			
			if (CropImageView.this.rectangle.bottom > CropImageView.this.bitmapSize.y) {
				CropImageView.this.rectangle.bottom = CropImageView.this.bitmapSize.y;
			}
			
			if (CropImageView.this.rectangle.top < 0) {
				CropImageView.this.rectangle.top = 0;
			}			
			
			// Returning true consumes the event, so this view keeps receiving the MOVE and UP
			// events of the gesture.
			invalidate();
			return true;
		}
	};

	/**
	 * Swaps inverted horizontal or vertical coordinates in place and returns true if any swap
	 * happened, so the caller knows to redo the hit test.
	 */
	private boolean correctRectangle() {

		boolean result = false;

		if (CropImageView.this.rectangle.width() < 0) {
			float tmp = CropImageView.this.rectangle.left;
			CropImageView.this.rectangle.left = CropImageView.this.rectangle.right;
			CropImageView.this.rectangle.right = tmp;
			result = true;
		}

		if (CropImageView.this.rectangle.height() < 0) {
			float tmp = CropImageView.this.rectangle.top;
			CropImageView.this.rectangle.top = CropImageView.this.rectangle.bottom;
			CropImageView.this.rectangle.bottom = tmp;
			result = true;
		}

		return result;
	}

	/**
	 * Clamps a coordinate into 0..max; -5 becomes 0, and 120 with max 100 becomes 100.
	 */
	private float correctPoint(float point, float max) {
		return Math.min(Math.max(point, 0), max);
	}

	/**
	 * Edge bands are tR either side of an edge and stop tR short of each end; they are tested
	 * before the corner circles of radius tR. With tR 60 and a frame 100..400 by 100..300:
	 * (110,200) gives LEFT, (130,130) is 42.4 from the corner and gives TOPLEFT, and (155,155) is
	 * in no band and 77.8 away, so it gives DEFAULT.
	 */
	private int touchDetect(float X, float Y, float XEnd, float YEnd, float tX, float tY) {

		float tR = this.tRadius;

		// left
		if (tX < (X + tR) && tX > X - tR && tY > (Y + tR) && tY < YEnd - tR)
			return LEFT;
		// right
		else if (tX < (XEnd + tR) && tX > XEnd - tR && tY > (Y + tR) && tY < YEnd - tR)
			return RIGHT;
		// top
		else if (tX > (X + tR) && tX < XEnd - tR && tY < (Y + tR) && tY > Y - tR)
			return TOP;
		// bottom
		else if (tX > (X + tR) && tX < XEnd - tR && tY < (YEnd + tR) && tY > YEnd - tR)
			return BOTTOM;
		// top left
		else if ((Math.sqrt(Math.pow((X - tX), 2) + Math.pow((Y - tY), 2)) <= tR))
			return TOPLEFT;
		// top right
		else if ((Math.sqrt(Math.pow((XEnd - tX), 2) + Math.pow((Y - tY), 2)) <= tR))
			return TOPRIGHT;
		// bottom left
		else if ((Math.sqrt(Math.pow((X - tX), 2) + Math.pow((YEnd - tY), 2)) <= tR))
			return BOTTOMLEFT;
		// bottom right
		else if ((Math.sqrt(Math.pow((XEnd - tX), 2) + Math.pow((YEnd - tY), 2)) <= tR))
			return BOTTOMRIGHT;

		// Any touch that misses all edges and corners, including one outside the frame, moves the
		// whole frame.
		return DEFAULT;
	}
	
	/**
	 * Does the same copy as CropTask.doInBackground on the calling thread, and also normalises the
	 * frame field in place.
	 */
	public Bitmap cropBitmap() {
		float tmp = 0;
		// correct
		if (this.rectangle.left > this.rectangle.right) {
			tmp = this.rectangle.left;
			this.rectangle.left = this.rectangle.right;
			this.rectangle.right = tmp;
		}
		if(this.rectangle.top > this.rectangle.bottom) {
			tmp = this.rectangle.top;
			this.rectangle.top = this.rectangle.bottom;
			this.rectangle.bottom = tmp;
		}

		float[] points = new float[] {this.rectangle.left, this.rectangle.top, this.rectangle.right, this.rectangle.bottom};

		// create rect from crop frame
		RectF rectf = new RectF(points[0], points[1], points[2], points[3]);

		// converted to int
		Rect rect = new Rect();
		rectf.round(rect);

		Rect dest = new Rect(0, 0, rect.width(), rect.height());
		Bitmap croppedBitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(croppedBitmap);
        
        canvas.drawBitmap(src, rect, dest, new Paint());
        
        return croppedBitmap;
	}

	public boolean isStart() { return this.start; }

    /**
     * Reruns init with the spec sizes so border widths and touch radius follow the view size; it
     * is skipped while either size is 0 or no bitmap has been set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (wSize != 0 && hSize != 0 && this.src != null) {
            init(wSize, hSize);
        }
    }
}
