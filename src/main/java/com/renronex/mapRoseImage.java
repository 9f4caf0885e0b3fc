/*
 * Draws an HSI compass rose pointing toward the active route waypoint and shows one speed-warning
 * icon, both computed from GPS speed and heading in the shared app state. The warnings arm and
 * fire inside onDraw, so they change only when the view is redrawn. hornClear lets the user
 * silence them one at a time.
 */
package com.renronex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class mapRoseImage extends View {
	private Bitmap stallIcon = null;
	private Bitmap overIcon = null;
	private Bitmap gearIcon = null;
	/**
	 * Each active flag arms its warning once speed has exceeded the threshold by more than 10; the
	 * matching horn flag is set when an armed warning's speed then drops below the threshold.
	 */
	boolean stallActive = false;
	boolean gearActive = false;
	boolean stallHorn = false;
	boolean overHorn = false;
	boolean gearHorn = false;
	/**
	 * Tracks whether speed is currently above the overspeed limit, so overHorn is raised only on
	 * the transition into overspeed.
	 */
	boolean overActive = false;

	public mapRoseImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		stallIcon = BitmapFactory.decodeResource(getResources(), R.drawable.horn_stall);
		overIcon  = BitmapFactory.decodeResource(getResources(), R.drawable.horn_over);
		gearIcon  = BitmapFactory.decodeResource(getResources(), R.drawable.horn_gear);
		System.gc();
	}

	public mapRoseImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		stallIcon = BitmapFactory.decodeResource(getResources(), R.drawable.horn_stall);
		overIcon  = BitmapFactory.decodeResource(getResources(), R.drawable.horn_over);
		gearIcon  = BitmapFactory.decodeResource(getResources(), R.drawable.horn_gear);
		System.gc();
	}

	public mapRoseImage(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas c) {
		if (!isInEditMode()) {
	        // The warning icon is centred horizontally and sits 5 px above the bottom edge; the
	        // stall icon's size sets this position for all three icons.
	        int x1 = (getWidth() - stallIcon.getWidth())/2;
	        int y1 = getHeight() - (stallIcon.getHeight()+5);
			if (renronexMain.mMapView!=null) {
        		// show rose if required
        		if (renronexMain.mapShowHsi && renronexMain.rteData.rteList.size()>0 ) {
           	        int tW = getWidth();
           	        int tH = getHeight();
           	        int	CenterX = tW/2;
           	        int CenterY = tH/2;
           	        // Radius is half the smaller side less a 5 px margin; for a 300 by 200 view it
           	        // is 100 - 5 = 95.
           	        int radius = CenterX;
           	        if (tH<tW) radius = CenterY;
					radius -=5;
					// Smaller radii skip the rose entirely.
					if (radius>50) {					// min size
						routeDataItem tData = renronexMain.rteData.rteList.get(renronexMain.rteData.rteIndex);
						double dtk = renronexMain.funcs.calcWTrack(renronexMain.rteData.rteStartLat,renronexMain.rteData.rteStartLon,tData.lat,tData.lon);
						// Capped at 2 either side. The CDI shift is radius*2/800*75*dtk.
						// For example, a radius of 200 with dtk 2.0 gives 400/800*75*2 = 75 px.
						if (dtk>2.0) dtk=2.0;	
						if (dtk<-2.0) dtk=-2.0;
						Rect rect = new Rect(CenterX - radius,CenterY - radius,CenterX + radius,CenterY + radius);
						Rect dtkRect = new Rect(CenterX - radius + (int)((radius*2.0)/800*75*dtk),CenterY - radius,
																  CenterX + radius + (int)((radius*2.0)/800*75*dtk),CenterY + radius);
						c.save();
						// The rose turns by minus the magnetic heading; the pointer and CDI below
						// turn by the bearing to the waypoint minus the heading.
						c.rotate((float)(0.0 - renronexMain.gps.gpsMagHdg),CenterX,CenterY);
						c.drawBitmap(renronexMain.hsiRose,null, rect,new Paint());
						c.restore();
						c.save();
						c.rotate((float)(renronexMain.funcs.magHdgTo(tData.lat, tData.lon) - renronexMain.gps.gpsMagHdg),CenterX,CenterY);
						c.drawBitmap(renronexMain.hsi,null, rect,new Paint());
						// The CDI uses dtkRect, the rose rectangle shifted sideways by the capped
						// track deviation, inside the same rotation as the pointer.
						c.drawBitmap(renronexMain.hsiCdi,null, dtkRect,new Paint());
						c.restore();
					}
				}
        		// Example with stallSpeed 50: the stall warning arms above 60 and sounds once
        		// speed falls below 50. A threshold of zero disables that warning.
        		if (!stallActive && renronexMain.gps.gpsSpeed > (renronexMain.config.stallSpeed + 10) && renronexMain.config.stallSpeed>0) stallActive = true;
        		if (!gearActive && renronexMain.gps.gpsSpeed > (renronexMain.config.gearSpeed + 10) && renronexMain.config.gearSpeed>0) gearActive = true;
        		if (stallActive && renronexMain.gps.gpsSpeed < renronexMain.config.stallSpeed) stallHorn = true;
        		if (gearActive && renronexMain.gps.gpsSpeed < renronexMain.config.gearSpeed) gearHorn = true;
        		// Overspeed sounds on passing its limit; a tap silences it until the next pass.
        		if (renronexMain.gps.gpsSpeed > renronexMain.config.overSpeed && renronexMain.config.overSpeed>0) {
        			if (!overActive) overHorn = true;
        			overActive = true;
        		} else overActive = false;
        		// Below 20 the stall, gear and overspeed horns are silenced and stall and gear are
        		// disarmed, so each must be armed by speed again before it can sound.
        		if (renronexMain.gps.gpsSpeed < 20) {
        			stallActive = false;
        			stallHorn = false;
        			gearActive = false;
        			gearHorn = false;
        			overHorn = false;
        		}
        		// Only one icon shows, in the priority overspeed, gear, stall, which matches the
        		// order hornClear clears them in.
        		if (overHorn) {
        			c.drawBitmap(overIcon,null, new Rect(x1,y1,x1+overIcon.getWidth(),y1+overIcon.getHeight()),new Paint());
        		} else if (gearHorn) {
        			c.drawBitmap(gearIcon,null, new Rect(x1,y1,x1+gearIcon.getWidth(),y1+gearIcon.getHeight()),new Paint());
        		} else if (stallHorn) {
        			c.drawBitmap(stallIcon,null, new Rect(x1,y1,x1+stallIcon.getWidth(),y1+stallIcon.getHeight()),new Paint());
        		}
			}
		}
	}
	
	/**
	 * Each call silences and disarms one warning, in the order they are shown: overspeed, gear,
	 * stall. Gear and stall return only after the speed passes their threshold plus 10 again,
	 * overspeed on its next pass of the limit. The method returns true if something was cleared.
	 */
	public boolean hornClear() {
		boolean iRet = false;
		if (overHorn) {
			overHorn = false;
			invalidate();
			iRet = true;
		} else if (gearHorn) {
			gearActive = false;
			gearHorn = false;
			invalidate();
			iRet = true;
		} else if (stallHorn) {
			stallActive = false;
			stallHorn = false;
			invalidate();
			iRet = true;
		}
		return iRet;
	}
}
