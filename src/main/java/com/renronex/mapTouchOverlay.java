/*
 * Draws wind labels, traffic icons and up to three info panels over the map: the tapped point, the
 * selected traffic item and the selected history fix. It also turns single taps into selections.
 * onSingleTapConfirmed builds a one-letter command from what lies under the tap and closes any
 * open panel. Depending on the command, it then opens an activity, sets
 * renronexMain.trafficData.trafficDataShow or renronexMain.historyIndex, or stores a new point in
 * infoTouch. draw reads those same fields to place each panel, and every change calls
 * renronexMain.setInvalidate. Both methods use the same box around each panel's anchor pixel, so
 * drawing and hit-testing must change together.
 */
package com.renronex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class mapTouchOverlay extends Overlay { 
	
	private Context 		context=null;	
	/**
	 * Set by a tap that hits nothing while mapShowHistory is off; the next tap clears it.
	 */
	private mapTouchData	infoTouch=null;
	
	private Bitmap 			heliIcon=null;
	private Bitmap 			acfIcon=null;
	/**
	 * Not drawn here; its width and height only size the tap box around wind labels.
	 */
	private Bitmap 			metarRef=null;
	
	public mapTouchOverlay(Context ctx) { 
		super(ctx);		
		context=ctx;

		// get images
		getImages();
	} 

	public mapTouchOverlay(Context ctx, ResourceProxy pResourceProxy) { 
		super(pResourceProxy); 
		context=ctx;
		
		// get images
		getImages();
	} 

	// ========================================================
	// getImages
	// ========================================================
	private void getImages() {
		acfIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.trf_plane);
		heliIcon=BitmapFactory.decodeResource(context.getResources(), R.drawable.trf_heli);
		metarRef=BitmapFactory.decodeResource(context.getResources(), R.drawable.symbol1);
		
		System.gc();
	}

	// ========================================================
	// Draw	
	// ========================================================	
	@Override protected void draw(Canvas c, MapView osmv, boolean shadow) { 
		
	    Point               mapPixel;
	    int strPos=0;
	    
	    if (!shadow) {
	    	MapView.Projection proj = osmv.getProjection();
	    	mapPixel=new Point();
	    	// Wind labels appear only when metar display is on, isNewMetar is false and zoom is
	    	// above 7.
	    	if ((renronexMain.mapShowMetar)&&(!renronexMain.metarMap.isNewMetar())&&(osmv.getZoomLevel()>7)) {
	    		for (strPos=0;strPos<renronexMain.mMapView.metarWindList.size();strPos++) {
	    			metarWindItem mItem=renronexMain.mMapView.metarWindList.get(strPos);
	    			// Points outside the screen area are skipped before projection.
	    			if (renronexMain.funcs.inScreenArea(mItem.lat, mItem.lon, osmv)) {
	    				mapPixel=proj.toMapPixels(new GeoPoint(mItem.lat,mItem.lon), null);
	    				if (mapPixel!=null) {
	    					c.save();
	    					// The counter-rotation keeps the text upright on a rotated map; the
	    					// text sits 10px above the point.
	    					c.rotate((float) (0 - osmv.getMapOrientation()), mapPixel.x, mapPixel.y);	    								    	
	    					renronexMain.funcs.Draw_Text(c, mapPixel.x, mapPixel.y-10, mItem.wind, 22, false, Color.WHITE, Paint.Align.CENTER, true);
	    					c.restore();
	    				}	    				
	    			}
	    		}
	    	}
	    	
	    	// Show any aircraft in the traffic area
	    	renronexMain.trafficData.trafficCalc();
	    	if (renronexMain.mapShowTraffic) {
	    		for (strPos=0;strPos<renronexMain.trafficData.trafficList.size();strPos++) {
	    			trafficDataItem tData=renronexMain.trafficData.trafficList.get(strPos);
	    			if (renronexMain.funcs.inScreenArea(tData.trCalcLat, tData.trCalcLon, osmv)) {
	    				mapPixel=proj.toMapPixels(new GeoPoint(tData.trCalcLat,tData.trCalcLon), null);
	    				c.save();
	    				// The icon turns by trTrueHdg around its centre. trType 1 uses the heli
	    				// bitmap; any other type uses the plane bitmap.
	    				c.rotate((float) tData.trTrueHdg, mapPixel.x, mapPixel.y);
	    				if (tData.trType==1) {
	    					c.drawBitmap(heliIcon, null, new Rect(mapPixel.x-heliIcon.getWidth()/2,mapPixel.y-heliIcon.getHeight()/2,mapPixel.x+heliIcon.getWidth()/2,mapPixel.y+heliIcon.getHeight()/2), new Paint());
	    				} else {
	    					c.drawBitmap(acfIcon, null, new Rect(mapPixel.x-acfIcon.getWidth()/2,mapPixel.y-acfIcon.getHeight()/2,mapPixel.x+acfIcon.getWidth()/2,mapPixel.y+acfIcon.getHeight()/2), new Paint());
	    				}
	    				c.restore();
	    				// Draw the label
	    				if (osmv.getZoomLevel()>8) {
	    					c.save();
	    					c.rotate((float) (0 - osmv.getMapOrientation()),mapPixel.x,mapPixel.y);
	    					// The offset uses acfIcon's height for both icon kinds.
	    					renronexMain.funcs.Draw_Text(c, mapPixel.x, mapPixel.y+acfIcon.getHeight()/2+15, tData.trCallSign.toUpperCase(), 18, false, Color.WHITE, Paint.Align.CENTER, true);
	    					c.restore();							
	    				}
	    			}
	    		}
	    	}
	    	
	    	// TouchPnt item
	    	if (infoTouch!=null) {
	    		mapPixel=proj.toMapPixels(new GeoPoint(infoTouch.lat,infoTouch.lon), null);	    		
	    		double cDist=renronexMain.funcs.distTo(infoTouch.lat, infoTouch.lon);
	    		double cBrg=renronexMain.funcs.magHdgTo(infoTouch.lat, infoTouch.lon);
	    		if (mapPixel!=null) {
	    			c.save();
	    			c.rotate((float) (0 - osmv.getMapOrientation()), mapPixel.x, mapPixel.y);	    			
	    			// The panel covers x-195..x+205 and y-180..y+20, a 400x200 box whose anchor is
	    			// 20px above its bottom edge. Text rows sit at y-140, -105, -70 and -35.
	    			// onSingleTapConfirmed tests against the same box.
	    			c.drawBitmap(renronexMain.pointInfo, null, new Rect(mapPixel.x-195,mapPixel.y-180,mapPixel.x+205,mapPixel.y+20), new Paint());
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x-185,mapPixel.y-140, renronexMain.funcs.Lat2Str(infoTouch.lat,false), 26, false, Color.BLACK, Paint.Align.LEFT, false);
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x+185,mapPixel.y-140, renronexMain.funcs.Lon2Str(infoTouch.lon,false), 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x,mapPixel.y-105, renronexMain.funcs.CalcETE(cDist,0), 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x+185,mapPixel.y-105, renronexMain.funcs.CalcETA(cDist,0), 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x,mapPixel.y-70, String.format("%03d", (int) cBrg)+"\u00BA", 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x,mapPixel.y-35, renronexMain.funcs.Dist2Str(cDist), 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    		   
	    		    c.restore();
	    		}
	    	}

	    	if (renronexMain.trafficData.trafficDataShow.trShow) {
	    		mapPixel=proj.toMapPixels(new GeoPoint(renronexMain.trafficData.trafficDataShow.trCalcLat,renronexMain.trafficData.trafficDataShow.trCalcLon), null);
	    		if (mapPixel!=null) {
	    			c.save();
	    			c.rotate((float) (0 - osmv.getMapOrientation()), mapPixel.x, mapPixel.y);	    			
	    			c.drawBitmap(renronexMain.trafficInfo, null, new Rect(mapPixel.x-195,mapPixel.y-180,mapPixel.x+205,mapPixel.y+20), new Paint());
	    			renronexMain.funcs.Draw_Text(c, mapPixel.x,mapPixel.y-140, renronexMain.trafficData.trafficDataShow.trCallSign.toUpperCase(), 26, false, Color.BLACK, Paint.Align.CENTER, false);
	    			renronexMain.funcs.Draw_Text(c, mapPixel.x,mapPixel.y-90, renronexMain.funcs.Speed2Str((int) renronexMain.trafficData.trafficDataShow.trSpeed,true), 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    			// The shown heading is trTrueHdg plus gps.gpsDMG, passed through correctHdg
	    			// before formatting.
	    			renronexMain.funcs.Draw_Text(c, mapPixel.x+185,mapPixel.y-90, String.format("%03d", (int) renronexMain.funcs.correctHdg(renronexMain.trafficData.trafficDataShow.trTrueHdg+renronexMain.gps.gpsDMG))+"\u00BA", 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    			renronexMain.funcs.Draw_Text(c, mapPixel.x,mapPixel.y-40, renronexMain.funcs.Alt2Str(renronexMain.trafficData.trafficDataShow.trAlt,true), 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    			renronexMain.funcs.Draw_Text(c, mapPixel.x+185,mapPixel.y-40, renronexMain.funcs.Dist2Str(renronexMain.trafficData.trafficDataShow.trDist), 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    		    c.restore();
	    		}
	    	}
	    	
	    	// A value of -1 means no history panel; the tap handler sets and clears it.
	    	if (renronexMain.historyIndex>=0) {
	    		historyListItem hData=renronexMain.historyData.get(renronexMain.historyIndex);
	    		mapPixel=proj.toMapPixels(new GeoPoint(hData.Lat,hData.Lon), null);	    		
	    		if (mapPixel!=null) {
	    			c.save();
	    			c.rotate((float) (0 - osmv.getMapOrientation()), mapPixel.x, mapPixel.y);	    			
	    			c.drawBitmap(renronexMain.historyInfo, null, new Rect(mapPixel.x-195,mapPixel.y-180,mapPixel.x+205,mapPixel.y+20), new Paint());
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x-185,mapPixel.y-140, renronexMain.funcs.Lat2Str(hData.Lat,false), 26, false, Color.BLACK, Paint.Align.LEFT, false);
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x+185,mapPixel.y-140, renronexMain.funcs.Lon2Str(hData.Lon,false), 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x+185,mapPixel.y-105, hData.Time, 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x+185,mapPixel.y-70, renronexMain.funcs.Speed2Str(hData.Spd,true), 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    		    renronexMain.funcs.Draw_Text(c, mapPixel.x+185,mapPixel.y-35, renronexMain.funcs.Alt2Str(hData.Alt,true), 26, false, Color.BLACK, Paint.Align.RIGHT, false);
	    		    c.restore();
	    		}
	    	}
	    }
	}
	
	// ========================================================
	// onSingleTapConfirmed
	// ========================================================
	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e, final MapView osmv) {
		MapView.Projection 	proj=osmv.getProjection();
		IGeoPoint 			loc=proj.fromPixels(e.getX(),e.getY());
		Point				mapPixel1;
		float				x=e.getX();
		float				y=e.getY();		
		String				cmd="";
		
		mapPixel1=new Point();
		// When hornClear returns true, the tap is consumed and nothing below runs.
		if (renronexMain.roseImg.hornClear()) {
			// The tap was taken by the horn
			return(true);
		}
		
		// The loop body runs once; break lets an empty command skip the action stage.
		do {
			if (infoTouch!=null) {
				Point p1=renronexMain.funcs.pointFromGeoPoint(new GeoPoint(infoTouch.lat,infoTouch.lon), osmv);
				if (p1!=null) {
					// The outer test is the whole panel box, rotated by map orientation about the
					// anchor. The inner test is the 100x100 box at x+82..x+182, y-115..y-15, which
					// adds the point to the route via routeIntelliPoint(1, ...).
					if (renronexMain.funcs.inArea(0-osmv.getMapOrientation(), (int) x, (int) y, p1.x,p1.y,p1.x-195,p1.y-180,p1.x+205,p1.y+20)) {
						if (renronexMain.funcs.inArea(0-osmv.getMapOrientation(), (int) x, (int) y, p1.x,p1.y, p1.x+82,p1.y-115,p1.x+182,p1.y-15)) {
    						// add this point to the route
    						renronexMain.rteData.routeIntelliPoint(1,infoTouch.lat, infoTouch.lon);
    					}
						// "X" has length 1. It blocks the item searches, keeps the empty-command
						// branch from making a new point, and fails the length>1 action test, so a
						// tap inside a panel only closes panels.
						cmd="X";
					}
				}
			}
			
			if (renronexMain.trafficData.trafficDataShow.trShow) {
				Point p1=renronexMain.funcs.pointFromGeoPoint(new GeoPoint(renronexMain.trafficData.trafficDataShow.trCalcLat,renronexMain.trafficData.trafficDataShow.trCalcLon), osmv);
				if (p1!=null) {
					if (renronexMain.funcs.inArea(0-osmv.getMapOrientation(), (int) x, (int) y, p1.x,p1.y,p1.x-195,p1.y-180,p1.x+205,p1.y+20)) {
    					cmd="X";
    				}
				}
			}
			
			if (renronexMain.historyIndex>=0) {
				historyListItem hData=renronexMain.historyData.get(renronexMain.historyIndex);
				Point p1=renronexMain.funcs.pointFromGeoPoint(new GeoPoint(hData.Lat,hData.Lon), osmv);
				if (p1!=null) {
					if (renronexMain.funcs.inArea(0-osmv.getMapOrientation(), (int) x, (int) y, p1.x,p1.y,p1.x-195,p1.y-180,p1.x+205,p1.y+20)) {
						cmd="X";
					}
				}
			}

			// Is the touch over a trafficlist object?
			if ((cmd.length()==0)&&(renronexMain.mapShowTraffic)) {
				for (int idx=0;idx<renronexMain.trafficData.trafficList.size();idx++) {
					// Check to see if user touched this traffic object
					trafficDataItem tData=renronexMain.trafficData.trafficList.get(idx);
					Point p1=renronexMain.funcs.pointFromGeoPoint(new GeoPoint(tData.trCalcLat,tData.trCalcLon), osmv);
					if (p1!=null) {						
						// Traffic, history and airport hits use an unrotated 40x40 square centred
						// on the projected point.
						if ((x>=p1.x-20)&&(x<=p1.x+20)&&(y>=p1.y-20)&&(y<=p1.y+20)) {
							// "%01d" writes the index with no padding, so idx 12 gives "T12"; the
							// number is parsed back when the panel is opened.
							cmd="T"+String.format("%01d",idx);
							break;
						}							
					}
				}
			}
			
			if ((cmd.length()==0)&&(renronexMain.mapShowMetar)&&(!renronexMain.metarMap.isNewMetar())) {
				for (int idx=0;idx<renronexMain.mMapView.metarWindList.size();idx++) {
					metarWindItem mItem=renronexMain.mMapView.metarWindList.get(idx);
					Point p1=renronexMain.funcs.pointFromGeoPoint(new GeoPoint(mItem.lat,mItem.lon), osmv);
					if (p1!=null) {
						// The box is metarRef's width centred on the point, running from a full
						// metarRef height above the point down to 20px above it, rotated with the
						// map.
						if (renronexMain.funcs.inArea(0.0f-osmv.getMapOrientation(),(int) x,(int) y,p1.x,p1.y,p1.x-metarRef.getWidth()/2,p1.y-metarRef.getHeight(),p1.x+metarRef.getWidth()/2,p1.y-20)) {
							cmd="M"+mItem.id;
							break;
						}
					}					
				}
			}			
			
			if (cmd.length()==0) {
				for (int idx=0;idx<renronexMain.historyData.size();idx++) {
					historyListItem tData=renronexMain.historyData.get(idx);
					// Check to see if the selection point is over this fix
					Point p1=renronexMain.funcs.pointFromGeoPoint(new GeoPoint(tData.Lat,tData.Lon), osmv);
					if (p1!=null) {						
						if ((x>=p1.x-20)&&(x<=p1.x+20)&&(y>=p1.y-20)&&(y<=p1.y+20)) {
							cmd="H"+String.format("%01d",idx);
							break;
						}							
					}
				}
			}
			
			if (cmd.length()==0) {
				for (int idx=0;idx<renronexMain.aptList.size();idx++) {
					aptDataListItem tData=renronexMain.aptList.get(idx);
					// Type 0 airports are always tested; others are tested only at zoom 11 or more
					// with mapShowHeli set.
					if ((tData.Type==0)||((osmv.getZoomLevel()>=11)&&(renronexMain.mapShowHeli))) {
						// See if the touch was over this airport
						Point p1=renronexMain.funcs.pointFromGeoPoint(new GeoPoint(tData.Lat,tData.Lon), osmv);
						if (p1!=null) {
							if ((x>=p1.x-20)&&(x<=p1.x+20)&&(y>=p1.y-20)&&(y<=p1.y+20)) {
								cmd="A"+tData.Id;
								break;
							}
						}
					}
				}
			}
			
			// If we reach here and there is a touch point active, remove it
			// regardless of whether there was an item activated or not. Also
			// remove any items that are open
			if (infoTouch!=null) {
				infoTouch=null;
				renronexMain.setInvalidate();
			}
			// Every open panel is closed before the action stage, so a T or H selection ends with
			// only its own panel open.
			if (renronexMain.trafficData.trafficDataShow.trShow) {
				renronexMain.trafficData.trafficDataShow.trShow=false;
				renronexMain.setInvalidate();
			}
			if (renronexMain.historyIndex>=0) {
				renronexMain.historyIndex=-1;
				renronexMain.setInvalidate();
			}
			
			if (cmd.length()==0) {
				// A tap on empty map makes a new point only while history display is off;
				// otherwise it just closes panels.
				if (!renronexMain.mapShowHistory) {
					infoTouch=new mapTouchData("",loc.getLatitude(),loc.getLongitude(),99);
					renronexMain.setInvalidate();
				}
				break;
			}
			
			// If we get here the user clicked on something that needs an action
			if (cmd.length()>1) {
				// Something has been selected
				if ((cmd.substring(0,1).compareTo("A")==0)||(cmd.substring(0,1).compareTo("M")==0)) {
					// A and M both load the airport record by the id after the letter. Only A
					// checks Loaded before opening its activity.
					renronexMain.aptData.AirportReadID(cmd.substring(1));
				}
				if (cmd.substring(0,1).compareTo("A")==0) {
					if (renronexMain.aptData.aptData.Loaded) {
						// The search type is 0 with an empty route and 3 otherwise.
						if (renronexMain.rteData.rteList.size()==0) {
							renronexMain.aptData.aptSearchType=0;
    					} else {
    						renronexMain.aptData.aptSearchType=3;
    					}
    					Intent intent=new Intent(context,aptMenu.class);
    					context.startActivity(intent);
    				}
				} else if (cmd.substring(0,1).compareTo("M")==0) {
					Intent intent=new Intent(context,aptMenuMetarView.class);
					context.startActivity(intent);
				} else if (cmd.substring(0,1).compareTo("T")==0) {
					renronexMain.trafficData.trafficDataShow.trShow=false;
					// The index refers to trafficList as it was during the hit search in this same
					// call.
					renronexMain.trafficData.trafficDataShow=renronexMain.trafficData.trafficList.get(Integer.valueOf(cmd.substring(1)));
					renronexMain.trafficData.trafficDataShow.trShow=true;
					renronexMain.setInvalidate();						
				} else if (cmd.substring(0,1).compareTo("H")==0) {
					renronexMain.historyIndex=Integer.valueOf(cmd.substring(1));
					renronexMain.setInvalidate();					
				}
			}
		}while(false);
		System.gc();		
		return(true);
	}
}
