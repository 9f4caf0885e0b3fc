/*
 * Draws three layers onto the osmdroid map canvas on each non-shadow pass: an optional weather
 * image fitted to a lat/lon box, the recorded history track, and the remaining part of the active
 * route. draw looks up the item for the map centre through renronexMain.skycare and lets dplClass
 * load it. When renronexMain.mapTitle exists, draw writes a status string to it. It then projects
 * history fixes and route points to map pixels and hands the point arrays to renronexMain.funcs
 * for stroking. Every setting it reads is a static field of renronexMain; the only state the
 * overlay keeps is dplClass, dplData and the decoded route-point bitmap.
 */
package com.renronex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class mapRouteOverlay extends Overlay { 
	/**
	 * dplClass lives as long as the overlay, so its dplLoading, dplOk and dplImg fields carry over
	 * between frames while dopplerCheckLoad is called again each frame with the current item.
	 */
	private mapRadarViewEngine dplClass=new mapRadarViewEngine();
	private radarDataItem dplData=null;
	private Context context=null;
	/**
	 * Decoded once by getImages and reused for every route entry whose type is above zero.
	 */
	private Bitmap routePoint=null;
	
	public mapRouteOverlay(Context ctx) { 
		super(ctx); 
		context=ctx;
		getImages();
	} 

	public mapRouteOverlay(Context ctx, ResourceProxy pResourceProxy) { 
		super(pResourceProxy); 
		context=ctx;
		getImages();
	} 

	/**
	 * Both constructors call this only after context is set, because decoding needs
	 * context.getResources().
	 */
	private void getImages() {
		routePoint=BitmapFactory.decodeResource(context.getResources(), R.drawable.wpt_pointer);		
		System.gc();
	}	
	
	@Override protected void draw(Canvas c, MapView osmv, boolean shadow) { 
		Point 			mapCanvasPoint;
		Point			mapStartPoint,mapEndPoint;
		int				idx=0;

		MapView.Projection proj = osmv.getProjection();
		IGeoPoint loc=osmv.getMapCenter();
		
		int				mapColor=Color.argb(180, 128, 0, 0);
		int				hisColor=Color.argb(180, 164, 0, 164);
		
		mapStartPoint=new Point();
		mapEndPoint=new Point();
		Paint dplPaint=new Paint();
		// This alpha applies only to the weather image: 130 when mapWeatherType is 3, otherwise
		// 80.
		if (renronexMain.mapWeatherType==3) {
			dplPaint.setAlpha(130);
		} else {
			dplPaint.setAlpha(80);
		}
		
		if (!shadow) {
			if (renronexMain.mapShowWeather) {
				// check for doppler
				dplData=null;
				// A null result means no item was found for the current type at the map centre.
				dplData=renronexMain.skycare.getDoppler(renronexMain.mapWeatherType,loc.getLatitude(),loc.getLongitude());
				if (dplData!=null) {
					if (dplClass.alternate.length()>0) {
						// When dplClass.alternate is non-empty and matches this item's code with
						// dplType 0, the item is dropped. It can then be replaced by the type-1
						// lookup below, or else be reported as out.
						if ((dplClass.alternate.compareTo(dplData.dplCode)==0)&&(dplData.dplType==0)) dplData=null;
					}
				}
				
				// The fallback to type 1 is tried only when the selected type is 0.
				if ((dplData==null)&&(renronexMain.mapWeatherType==0)) {
					dplData=renronexMain.skycare.getDoppler(1,loc.getLatitude(),loc.getLongitude());
				}
				
				if (dplData==null) {
					if (renronexMain.mapTitle!=null) renronexMain.mapTitle.setText(context.getResources().getString(R.string.doppler_out));
					// With no item, any pending load is cancelled and no image is drawn this
					// frame.
					dplClass.dopplerCancel();
				} else {
					dplClass.dopplerCheckLoad(dplData);
					if (dplClass.dplLoading) {
						if (renronexMain.mapTitle!=null) renronexMain.mapTitle.setText(context.getResources().getString(R.string.doppler_load));
					} else if ((dplClass.dplOk)&&(dplClass.dplImg!=null)) {
						if (renronexMain.mapTitle!=null) renronexMain.mapTitle.setText(dplData.dplName);
						// The pixel of (dplLat2, dplLon1) becomes the destination rect's left/top,
						// and the pixel of (dplLat1, dplLon2) becomes its right/bottom, so the
						// image is stretched over the item's box.
						mapStartPoint=proj.toMapPixels(new GeoPoint(dplData.dplLat2,dplData.dplLon1), null);
						mapEndPoint=proj.toMapPixels(new GeoPoint(dplData.dplLat1,dplData.dplLon2), null);						
						if (dplClass.dplImg!=null) {
							c.drawBitmap(dplClass.dplImg,new Rect(0,0,dplClass.dplImg.getWidth()-1,dplClass.dplImg.getHeight()-1), new Rect(mapStartPoint.x,mapStartPoint.y,mapEndPoint.x,mapEndPoint.y),dplPaint);
						}
					} else {
						if (renronexMain.mapTitle!=null) renronexMain.mapTitle.setText(dplData.dplName+' '+context.getResources().getString(R.string.doppler_inop));
					}					
				}
			}
			
			Point[]			pathPoint;
			// A track needs at least two fixes; with one or none, no history is drawn.
			if ((renronexMain.mapShowHistory)&&(renronexMain.historyData.size()>1)) {				
				pathPoint=new Point[renronexMain.historyData.size()];
				for (idx=0;idx<renronexMain.historyData.size();idx++) {
					mapCanvasPoint=proj.toMapPixels(new GeoPoint(renronexMain.historyData.get(idx).Lat,renronexMain.historyData.get(idx).Lon), null);					
					pathPoint[idx]=new Point();
					pathPoint[idx].x=mapCanvasPoint.x;
					pathPoint[idx].y=mapCanvasPoint.y;
				}
				// The line is stroked first and the 6px dots are drawn afterwards, so the dots sit
				// on top of it.
				renronexMain.funcs.Draw_Path(c, pathPoint, hisColor, 8.0f, true);
				for (idx=0;idx<renronexMain.historyData.size();idx++) {
					mapCanvasPoint=proj.toMapPixels(new GeoPoint(renronexMain.historyData.get(idx).Lat,renronexMain.historyData.get(idx).Lon), null);
					renronexMain.funcs.Draw_FilledCircle(c, mapCanvasPoint.x, mapCanvasPoint.y,6.0f,hisColor);												
				}
			}
			
			// Draw Route
			if (renronexMain.rteData.rteList.size()>0) {
				// Start the path at the route start point
				mapCanvasPoint=proj.toMapPixels(new GeoPoint(renronexMain.rteData.rteStartLat,renronexMain.rteData.rteStartLon), null);
				// Slot 0 holds the route start and the rest hold entries from rteIndex to the end.
				// For example, 5 entries with rteIndex 2 give 5-2+1 = 4 slots: start, 2, 3, 4.
				pathPoint=new Point[renronexMain.rteData.rteList.size()-renronexMain.rteData.rteIndex+1];
				pathPoint[0]=new Point();				
				pathPoint[0].x=mapCanvasPoint.x;
				pathPoint[0].y=mapCanvasPoint.y;
				// Add the remaining route points
				for (idx=renronexMain.rteData.rteIndex;idx<renronexMain.rteData.rteList.size();idx++) {
					routeDataItem tData=renronexMain.rteData.rteList.get(idx);															
					mapCanvasPoint=proj.toMapPixels(new GeoPoint(tData.lat,tData.lon), null);
					// Create the leg
					pathPoint[idx-renronexMain.rteData.rteIndex+1]=new Point();				
					pathPoint[idx-renronexMain.rteData.rteIndex+1].x=mapCanvasPoint.x;
					pathPoint[idx-renronexMain.rteData.rteIndex+1].y=mapCanvasPoint.y;
				}
				// Draw the route
				renronexMain.funcs.Draw_Path(c, pathPoint, mapColor, 6.0f, true);
				// Now draw the route points
				for (idx=renronexMain.rteData.rteIndex;idx<renronexMain.rteData.rteList.size();idx++) {
					routeDataItem tData=renronexMain.rteData.rteList.get(idx);
					// Entries with type 0 or below only shape the line; they get no pointer or
					// label.
					if (tData.type>0) {
						// Draw the point symbol
						mapCanvasPoint=proj.toMapPixels(new GeoPoint(tData.lat,tData.lon), null);
						// The pointer is centred on the point, with half its width and height on
						// each side.
						c.drawBitmap(routePoint, null, new Rect(mapCanvasPoint.x-routePoint.getWidth()/2,mapCanvasPoint.y-routePoint.getHeight()/2,mapCanvasPoint.x+routePoint.getWidth()/2,mapCanvasPoint.y+routePoint.getHeight()/2), new Paint());
						// Draw the label
						if (osmv.getZoomLevel()>8) {
							c.save();
							c.rotate((float) (0 - osmv.getMapOrientation()),mapCanvasPoint.x,mapCanvasPoint.y);
							// The label baseline sits 15px below the pointer's bottom edge.
							renronexMain.funcs.Draw_Text(c, mapCanvasPoint.x, mapCanvasPoint.y+routePoint.getHeight()/2+15, tData.id, 18, false, Color.WHITE, Paint.Align.CENTER, true);
							c.restore();							
						}
					}
				}
			}					
		}		
	}
}
