/*
 * Draws the own-aircraft icon over the map, scaled to fill the view, and only while the map's
 * scroll is locked. Without GPS it shows a no-position bitmap, and with heading lock off it draws
 * the plane or helicopter bitmap upright. Otherwise it rotates the canvas about the view centre by
 * the heading from getMapHeading before drawing.
 */
package com.renronex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class mapPlaneImage extends View {

	public mapPlaneImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public mapPlaneImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public mapPlaneImage(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas c) {
		// isInEditMode keeps the layout editor from reading the app's static state.
		if (!isInEditMode() && renronexMain.mMapView!=null && renronexMain.mMapView.isScrollLocked()) {
	        int tW = getWidth();
	        int tH = getHeight();
	        int	CenterX = tW/2;
	        int CenterY = tH/2;
			if (!renronexMain.gps.gpsEnable) {
				c.drawBitmap(renronexMain.noPlaneBmp,null, new Rect(0,0, tW-1,tH-1),new Paint());
				return;
			}
			// heading lock off - draw unrotated icon
        	if (!renronexMain.mMapView.getHdgLock()) {
    			if (renronexMain.isHelicopter) {
    				c.drawBitmap(renronexMain.heliBmp,null, new Rect(0,0, tW-1,tH-1),new Paint());
    			} else {
    				c.drawBitmap(renronexMain.planeBmp,null, new Rect(0,0, tW-1,tH-1),new Paint());
    			}
    			return;
    		}
        	// get current orientation for location icon
        	if (renronexMain.mMapView!=null) {
    	        // save and restore confine the rotation to this icon, so later drawing on the
    	        // canvas is not turned.
    	        c.save();
    			c.rotate(renronexMain.funcs.getMapHeading(renronexMain.mMapView, 
    						renronexMain.gps.gpsTrueHdg,renronexMain.gps.gpsLat,renronexMain.gps.gpsLon),CenterX,CenterY);
    			if (renronexMain.isHelicopter) {
    				c.drawBitmap(renronexMain.heliBmp,null, new Rect(0,0, tW-1,tH-1),new Paint());
    			} else {
    				c.drawBitmap(renronexMain.planeBmp,null, new Rect(0,0, tW-1,tH-1),new Paint());
    			}
    			c.restore();
        	}
		}
	}
}
