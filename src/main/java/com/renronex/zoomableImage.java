package com.renronex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows one bitmap that can be pinch-zoomed between 1x and 3x and dragged, with rectangular
 * hotspots that report a title when tapped. Shadows are drawn over the top and bottom edges.
 */
public class zoomableImage extends View {

	//Listener class - used when a hotspot is pressed
	private zoomablePointListener pointClicked = null;

	private Bitmap bfImage = null; //Image resource variable
	private boolean centerImage = false; //If true, then recenter image. Otherwise, keep current offset
	private float mScaleFactor = 1.f;
	
	//Hotspot information
	private ArrayList<zoomableImagePoint> fPoints = new ArrayList<zoomableImagePoint>();
	
	//Support for pinch zoom
	private ScaleGestureDetector mScaleDetector;

	/**
	 * Recomputed on every draw. The tap hit test reads these, so it uses the size from the last
	 * frame drawn.
	 */
	int pW = 0,pH = 0; //Image width/height in pixels, after zoom has been applied
	private float pressX, pressY; //Location of touch event (used to determine if it is a press or a scroll)
	private float mLastTouchX, mLastTouchY; //Location of last touch event (used to determine amount of scroll)
	/**
	 * View coordinates of the scaled image's center. onDraw clamps them so a larger image never
	 * leaves a gap at an edge.
	 */
	private float mPosX, mPosY; //Location of middle of scaled image (center point)
	
	private int mActivePointerId = -1; //Used to determine if one or several touch points have been used (when scrolling / zooming)

	//Shadow bitmaps on top and bottom edges of view
	private Bitmap topShadow = null;
	private Bitmap bottomShadow = null;
	
	//Sets the listener notified when a hotspot is pressed
	public void setPointListener(zoomablePointListener pl){
		pointClicked = pl;
	}
	
	//Constructors, instantiate some class variables
	public zoomableImage(Context context) {
		super(context);
		topShadow = BitmapFactory.decodeResource(context.getResources(),R.drawable.upshadow); //Top shadow that overlaps image
		bottomShadow = BitmapFactory.decodeResource(context.getResources(),R.drawable.bottomshadow); //Bottom shadow that overlaps image
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		fPoints.clear();
	}

	public zoomableImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		topShadow = BitmapFactory.decodeResource(context.getResources(),R.drawable.upshadow); //Top shadow that overlaps image
		bottomShadow = BitmapFactory.decodeResource(context.getResources(),R.drawable.bottomshadow); //Bottom shadow that overlaps image
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		fPoints.clear();
	}

	public zoomableImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		topShadow = BitmapFactory.decodeResource(context.getResources(),R.drawable.upshadow); //Top shadow that overlaps image
		bottomShadow = BitmapFactory.decodeResource(context.getResources(),R.drawable.bottomshadow); //Bottom shadow that overlaps image
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		fPoints.clear();
	}
	
	//Clears hotspot data (list)
	public void clearFields(){
		fPoints.clear();
	}
	
	//Adds a hotspot
	public void setField(float x,float y,float w,float h,String gestureTitle){
		zoomableImagePoint dPoint = new zoomableImagePoint(x,y,w,h,gestureTitle);
		fPoints.add(dPoint);
	}
	
	@Override
	//When drawing the view, add image resource + shadows to edges
	protected void onDraw(Canvas c){
		super.onDraw(c);
		if(!this.isInEditMode()){
			if(bfImage!=null){
				//Check if the image resource is scaled. This determines how the image is drawn on the canvas
				pW = (int)(bfImage.getWidth()*mScaleFactor);
				pH = (int)(bfImage.getHeight()*mScaleFactor);
				//After a new image has been set, the image is centered
				if(centerImage==true){
					// Done here rather than in setImage because the view size is only certain
					// while drawing.
					mPosX = getWidth()/2;
					mPosY = getHeight()/2;
					centerImage = false;
				}
				
				// Example: with view width 1080 and pW 2160, mPosX stays within 0 to 1080, so the
				// image's left edge stays within -1080 to 0.
				if(pW<getWidth()) {
					//If the image is smaller than the screen width, center image
					mPosX = getWidth()/2;
				} else {
					//Drag image to left side of screen
					if ((mPosX-(pW/2))>0){
						mPosX = pW/2;
					} 
					//Drag image to right side of screen
					if((mPosX+(pW/2))<getWidth()){
						mPosX = getWidth() - (pW/2);
					}
				}
				
				if(pH<getHeight()) {
					//If the image is smaller than screen height, center image
					mPosY = getHeight()/2;
				} else {
					//Drag image to top of screen
					if ((mPosY-(pH/2))>0){
						mPosY = pH/2;
					} 
					//Drag image to bottom of screen
					if((mPosY+(pH/2))<getHeight()){
						mPosY = getHeight() - (pH/2);
					}
				}
				
				//Rect to draw the scaled image on
				Rect srcRect;
				// Top-left corner of the scaled image. ACTION_UP uses the same formula to map a
				// tap into image space.
				int x1 = (int)(mPosX-(pW/2));
				int y1 = (int)(mPosY-(pH/2));
				// Destination on the canvas. With a null source the whole bitmap is stretched into
				// it.
				srcRect = new Rect(x1,y1,x1+pW,y1+pH);
				
				//Draw the image on the canvas
				c.drawBitmap(bfImage, null,srcRect, new Paint());
			}
			
			//Draw shadow on top of edge. For now the shadow doesn't scale
			Rect srcRect = new Rect(0,0,getWidth(),topShadow.getHeight());
			c.drawBitmap(topShadow, null,srcRect, new Paint());

			//Draw shadow on bottom edge. For now the shadow doesn't scale.
			srcRect = new Rect(0,getHeight()-bottomShadow.getHeight(),getWidth(),getHeight());
			c.drawBitmap(bottomShadow, null,srcRect, new Paint());
		}
	}
	
	/**
	 * Returning true for every event keeps the MOVE and UP events of the gesture coming to this
	 * view.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        //Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
        	float x = ev.getX();
            float y = ev.getY();
            mLastTouchX = x;
            mLastTouchY = y;
            pressX = x;
            pressY = y;
            mActivePointerId = ev.getPointerId(0);
        	System.gc();
        	break;
        }
            
        case MotionEvent.ACTION_MOVE: {
            final int pointerIndex = ev.findPointerIndex(mActivePointerId);
            final float x = ev.getX(pointerIndex);
            final float y = ev.getY(pointerIndex);

            //Only perform a scroll if the pinch sensor isn't in progress
            if (!mScaleDetector.isInProgress()) {
               //Calculate distance scrolled
               final float dx = x - mLastTouchX;
               final float dy = y - mLastTouchY;

               //Alter the current position of the image. New position is last position + distance moved
               mPosX += dx;
               mPosY += dy;
               invalidate();
            }

            //Remember the position of the new touch point
            mLastTouchX = x;
            // Updated even while scaling, so the image does not jump when the pinch ends and
            // dragging resumes.
            mLastTouchY = y;
            break;
        }
            
        case MotionEvent.ACTION_UP: {
        	final int pointerIndex = ev.findPointerIndex(mActivePointerId);
            final float x = ev.getX(pointerIndex);
            final float y = ev.getY(pointerIndex);
            //If not in scale on touch up, then calculate the distance of the press. If it is less then 15 px on both axes,
            //then the  touch is a press
            if (!mScaleDetector.isInProgress()) {
               // A tap moves less than 15 px on both axes from the DOWN point. Anything more
               // counts as a drag.
               if(Math.abs(x-pressX)<15&&Math.abs(y-pressY)<15){
            	   // The tap becomes an offset from the image's top-left, still in scaled pixels.
            	   // checkClickRegion scales the hotspots to match.
            	   int x1 = (int)(mPosX-(pW/2));
                   int y1 = (int)(mPosY-(pH/2));
            	   checkClickRegion(x - x1,y - y1);
            	   invalidate();
               }
            }
            mActivePointerId = -1;
            System.gc();
            break;
       }
            
       case MotionEvent.ACTION_CANCEL: {
            mActivePointerId = -1;
            System.gc();
            break;
       }
            
       case MotionEvent.ACTION_POINTER_UP: {
           // Index of the pointer that went up, taken from the action bits.
           final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
           final int pointerId = ev.getPointerId(pointerIndex);
           // If the tracked finger lifts, follow one still down and reset the last position to it
           // so the drag does not jump.
           if (pointerId == mActivePointerId) {
              //Set the last touch position to one of the touch points that wasn't released
              final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
              mLastTouchX = ev.getX(newPointerIndex);
              mLastTouchY = ev.getY(newPointerIndex);
              mActivePointerId = ev.getPointerId(newPointerIndex);
           }
           System.gc();
           break;
       }
        }       

        return true;
	}
	
	//Scale Gesture Detector
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom is cumulative, then clamped: 2.5 times 1.5 gives 3.75, which is stored as
            // 3.0.
            mScaleFactor *= detector.getScaleFactor();

            //Set min-max zoom (1x to 3x)
            mScaleFactor = Math.max(1.f, Math.min(mScaleFactor, 3.0f));
            invalidate();
            return true;
        }
    }

	//Changes the image, keeping the current zoom and offset
    public void changeImage(Bitmap tImage){
    	// The view owns the bitmap it shows and recycles it on replacement. Passing the bitmap
    	// already set would recycle the one about to be drawn.
    	if(bfImage!=null)bfImage.recycle();
    	bfImage = null;
    	bfImage = tImage;
    	System.gc();
    	invalidate();
    }
    
    //Sets a new image, resetting the zoom and centering it
    public void setImage(Bitmap tImage){
    	if(bfImage!=null)bfImage.recycle();
    	bfImage = null;
    	bfImage = tImage;
    	mScaleFactor = 1.f;
    	// Makes the next onDraw put the image's center at the view's center.
    	centerImage = true;
    	System.gc();
    	invalidate();	
    }
    
    //Check if a touch at the coordinates specified clicks a hotspot region
    private void checkClickRegion(float x,float y){
    	for(int i=0;i<fPoints.size();i++){
    		zoomableImagePoint tData = fPoints.get(i);
    		// Hotspots are stored in unscaled bitmap pixels. Example: x 100 and w 50 at zoom 2 hit
    		// from 200 to 300, bounds inclusive.
    		float posOffX = tData.x*mScaleFactor;
    		float posOffY = tData.y*mScaleFactor;
    		float sizeOffW = (tData.x+tData.w)*mScaleFactor;
    		float sizeOffH = (tData.y+tData.h)*mScaleFactor;
    		if(x>=posOffX&&x<=sizeOffW&&y>=posOffY&&y<=sizeOffH){
    			//Send the name of the gesture
    			if(pointClicked!=null)pointClicked.onPointClicked(tData.gestureTitle);
    			// Only the first matching hotspot in insertion order is reported, so an overlap
    			// goes to the one added earlier.
    			break;
    		}
    	}
    }
    
    //Listener notified with the gesture title of a pressed hotspot
	public static interface zoomablePointListener{
	    public abstract void onPointClicked(String fPointTT);
	}
}
