/*
 * Finger-drawing surface that keeps the sketch in an off-screen bitmap and stores it as pad.jpg
 * under renronexMain.filesDir. The constructors that take attributes load the saved image;
 * otherwise onDraw creates a blank square sheet on its first pass. Touch moves draw line segments
 * into the bitmap through its canvas and only request a redraw periodically, and onDraw copies the
 * bitmap to the screen. padView calls vectorSave and setNewVector to store or reset the sheet.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class padViewImage extends View {
	/**
	 * Off-screen sketch; tc draws into it, so strokes persist between frames.
	 */
	private Bitmap	tMap = null;
	private Canvas	tc = null;
	/**
	 * Last touch point, which becomes the start of the next line segment.
	 */
	private int		sLastX = 0;
	private int		sLastY = 0;

	/**
	 * True while onDraw runs, and checked by onTouchEvent to avoid asking for a redraw mid-frame.
	 */
	private boolean isDrawing = false;
	/**
	 * Counts move events since the last redraw; pointCount is the threshold, set to 10 on each
	 * touch-down.
	 */
	private int pointIndex = 0;
	private int pointCount = 0;
	
	public padViewImage(Context context) {
		super(context);
	}

	public padViewImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadVector();
	}
	
	public padViewImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadVector();
	}
		
	/**
	 * Removes any pad.png, then copies pad.jpg into a new ARGB_8888 bitmap, because a Canvas needs
	 * a mutable bitmap and decodeFile returns an immutable one by default. If decoding fails, tMap
	 * stays null and onDraw creates a blank sheet.
	 */
	private void loadVector() {
		File nFile = new File(renronexMain.filesDir.getPath() + "/pad.png");
		if (nFile.exists()) {
			nFile.delete();
		}
		nFile = new File(renronexMain.filesDir.getPath() + "/pad.jpg");
		if (nFile.exists()) {
			Bitmap tFile = BitmapFactory.decodeFile(renronexMain.filesDir.getPath() + "/pad.jpg");
			if (tFile == null) {
				return;
			}
			tMap = Bitmap.createBitmap(tFile.getWidth(), tFile.getHeight(), Bitmap.Config.ARGB_8888);
			tc = new Canvas(tMap);
			tc.drawBitmap(tFile, null, new Rect(0, 0, tFile.getWidth(), tFile.getHeight()), new Paint());
			tFile.recycle();
			System.gc();
		}
	}
	
	/**
	 * Keeps the current sheet's width, replaces the bitmap with a blank square of that size in the
	 * paper colour, saves it at once and redraws.
	 */
	public void setNewVector() {
		int w = tMap.getWidth();
		tc = null;
		if (tMap != null) {
			tMap.recycle();
		}
		tMap = null;
		tMap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		tc = new Canvas(tMap);
		renronexMain.funcs.Draw_Box(tc, 0, 0, w, w, Color.argb(255, 255, 230, 180));
		vectorSave();
		invalidate();
	}
	
	public void vectorSave() {
		// With no bitmap yet, nothing is written and any existing pad.jpg is kept.
		if (tMap != null) {
	          File file = new File(renronexMain.filesDir.getPath(), "pad.jpg");
	          File tmp = new File(renronexMain.filesDir.getPath(), "pad.jpg.tmp");
	          OutputStream outStream = null;
	          try {
	              outStream = new FileOutputStream(tmp);
	              // JPEG at quality 80, written to a temporary file that replaces pad.jpg only on success.
	              boolean ok = tMap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
	              outStream.flush();
	              outStream.close();
	              outStream = null;
	              if (!ok || !tmp.renameTo(file)) {
	                  throw new java.io.IOException("pad.jpg not written");
	              }
	          } catch (Exception e) {
	              if (outStream != null) {
	                  try { outStream.close(); } catch (Exception ignored) {}
	              }
	              tmp.delete();
	              Log.e("padViewImage", "vectorSave failed", e);
	          };
	          System.gc();
		}
	}
      
	@Override 
	protected void onDraw(Canvas c) {
		if (isInEditMode()) return;
		isDrawing = true;
		// Lazy sheet: a square 1.5 times the larger view side; for example, 800x1280 gives
		// 1920x1920, so part of it lies off-screen.
		if (tMap == null) {
			int w = 0;
			if (getWidth() > getHeight()) {
				w = (int)(getWidth() * 1.5);
			} else {
				w = (int)(getHeight() * 1.5);
			}
			tMap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
			tc = new Canvas(tMap);
			renronexMain.funcs.Draw_Box(tc, 0, 0, w, w, Color.argb(255, 255, 230, 180));
		}
		renronexMain.funcs.Draw_Box(c, 0, 0, getWidth(), getHeight(), Color.argb(255, 255, 230, 180));
		// The destination rectangle equals the bitmap size at the origin, so the sheet is drawn
		// unscaled and touch coordinates map one-to-one onto it.
		c.drawBitmap(tMap, null, new Rect(0, 0, tMap.getWidth(), tMap.getHeight()), new Paint());
		isDrawing = false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		// Records the stroke's start point and resets the redraw counter.
		case MotionEvent.ACTION_DOWN: {
			sLastX = (int) ev.getX();
			sLastY = (int) ev.getY();
			pointIndex = 0;
			pointCount = 10;
			invalidate();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// The segment goes into the off-screen bitmap, not onto the screen; it appears only at
			// the next invalidate.
			renronexMain.funcs.Draw_Line(tc, sLastX, sLastY, ev.getX(), ev.getY(), Color.argb(255, 0, 0, 0), 6f, false);
			sLastX = (int)ev.getX();
			sLastY = (int)ev.getY();
			// redraw only after several move events and when no draw is in progress
			if (!isDrawing && pointIndex > pointCount) {
				pointIndex = 0;
				invalidate();
			} else {
				pointIndex++;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Final redraw, so the last segments since the previous refresh become visible.
			invalidate();
			break;
		}
		}
		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}
	
}
