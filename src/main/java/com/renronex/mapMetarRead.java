/*
 * Fetches METAR reports for the shared airport list on a background loop and turns the stored
 * reports into wind items and map markers. The constructor stores the context and starts the loop.
 * The loop fetches only while metarOk is true and metarNew is false, and after a full pass it sets
 * metarNew and asks the map to redraw. A consumer checks isNewMetar, rebuilds its display with
 * metarWind or metarOverlay, then calls setOK so the next pass can run; clear stops further passes
 * until setOK is called again.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class mapMetarRead {
	/**
	 * Static and volatile because the background task and UI callers read and write these flags
	 * from different threads.
	 */
	private static volatile boolean metarOk = false;
	private static volatile boolean metarNew = false;
	/**
	 * Static, so the context from the most recent constructor call is the one metarOverlay uses to
	 * load marker drawables.
	 */
	private static Context appContext = null;
	private netFuncs iNet = new netFuncs();
	private boolean isLocked = false;
	
	// constructor
	@SuppressLint("NewApi")
    @TargetApi(11)
	public mapMetarRead(Context context) {
		appContext = context;
		// configure system variables
		clear();
		// start background METAR reading thread
		if (!isLocked) {
			AsyncTask<Void, Void, Void> my_task = new metarDataRead();
			if (Build.VERSION.SDK_INT>=11) {
				// A dedicated pool with 60 core threads and a queue bounded at 80 runs the
				// never-ending loop, instead of the default AsyncTask executor.
				my_task.executeOnExecutor(new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS,
						  new LinkedBlockingQueue<Runnable>(80)),(Void[]) null);
			} else {
				my_task.execute((Void[]) null);
			}					
		}
	}
	
	public void clear() {
		metarOk = false;
	}
	
	/**
	 * Arms the fetch loop and marks the current data as consumed; without this call after a pass,
	 * the loop's metarNew check keeps it from fetching again.
	 */
	public void setOK() {
		metarOk = true;
		metarNew = false;
	}
	
	public boolean isNewMetar() { 
		return metarNew;
	}
	
	/**
	 * Builds one wind entry per airport that has a non-empty report, is flagged hasMetar and
	 * yields a positive icon code; the same filter is used in metarOverlay, so both lists cover
	 * the same airports.
	 */
	public ArrayList<metarWindItem> metarWind() {
		ArrayList<metarWindItem> iRet = new ArrayList<metarWindItem>();
		iRet.clear();
		// collect wind data for airports
		for (int i=0; i<renronexMain.aptList.size(); i++) {
			String mData = renronexMain.aptList.get(i).metarData;
			String id = renronexMain.aptList.get(i).Id;
			double lat = renronexMain.aptList.get(i).Lat;
			double lon = renronexMain.aptList.get(i).Lon;
			boolean hasMetar = renronexMain.aptList.get(i).hasMetar;			
			if (mData.length()>0 && hasMetar) {							// only add airports with METAR info					
				int tIcon = renronexMain.aptData.getMetarIcon(mData);					
				String tWind = renronexMain.aptData.getMetarWind(mData);
				if (tIcon>0) {
					iRet.add(new metarWindItem(id,tWind,lat,lon));
				}
			}
		}
		return iRet;
	}
	
	public ArrayList<OverlayItem> metarOverlay() {
		ArrayList<OverlayItem> iRet = new ArrayList<OverlayItem>();
		// add markers to map overlay
		for (int i=0; i<renronexMain.aptList.size(); i++) {
			String mID = renronexMain.aptList.get(i).Id;
			String mData = renronexMain.aptList.get(i).metarData;
			double lat = renronexMain.aptList.get(i).Lat;
			double lon = renronexMain.aptList.get(i).Lon;
			boolean hasMetar = renronexMain.aptList.get(i).hasMetar;			
			if (mData.length()>0 && hasMetar) {							// only add airports with METAR info					
				int tIcon = renronexMain.aptData.getMetarIcon(mData);					
				if (tIcon>0) {
					OverlayItem sItem = null;
					sItem = new OverlayItem(mID, "", "", new GeoPoint(lat, lon));						
					sItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
					// Codes 1 to 9 pick symbol1 to symbol9; a positive code outside that range
					// still adds the item but sets no marker on it.
					switch (tIcon) {
					case 1:
						sItem.setMarker(appContext.getResources().getDrawable(R.drawable.symbol1));
						break;
					case 2:
						sItem.setMarker(appContext.getResources().getDrawable(R.drawable.symbol2));
						break;
					case 3:
						sItem.setMarker(appContext.getResources().getDrawable(R.drawable.symbol3));
						break;
					case 4:
						sItem.setMarker(appContext.getResources().getDrawable(R.drawable.symbol4));
						break;
					case 5:
						sItem.setMarker(appContext.getResources().getDrawable(R.drawable.symbol5));
						break;
					case 6:
						sItem.setMarker(appContext.getResources().getDrawable(R.drawable.symbol6));
						break;
					case 7:
						sItem.setMarker(appContext.getResources().getDrawable(R.drawable.symbol7));
						break;
					case 8:
						sItem.setMarker(appContext.getResources().getDrawable(R.drawable.symbol8));
						break;
					case 9:
						sItem.setMarker(appContext.getResources().getDrawable(R.drawable.symbol9));
						break;
					}
					iRet.add(sItem);
				}
			}
		}
		return iRet;
	}
	
	//-------------------------------------------------------------------------------
	// metarDataRead - class to perform background loading of airport METAR data
	//-------------------------------------------------------------------------------
	
	private class metarDataRead extends AsyncTask<Void, Void, Void>
	{ 
		/**
		 * Delay in milliseconds before the next check: 5000 while waiting for the conditions,
		 * raised to 600000 (10 minutes) after a completed pass.
		 */
		int sTime = 5000;
				
		@Override
    	protected Void doInBackground(Void... params)
    	{		
            while (true) {
            	sTime = 5000;
            	// All five conditions must hold; otherwise the loop polls again after 5 seconds.
            	if (renronexMain.navOk && renronexMain.skycare.loadOk && metarOk && !metarNew && renronexMain.skycare.metarAddress.length()>0) {
            		sTime = 600000;
        			// process each airport
        			for (int i=0; i<renronexMain.aptList.size(); i++) {
        				String mID = renronexMain.aptList.get(i).Id;
        				if (renronexMain.aptList.get(i).hasMetar) {
        					String iRet = "";
        					iNet.Execute(0,renronexMain.config.WebData(renronexMain.skycare.metarAddress,mID));
        					if (!iNet.netError) {
        						iRet = iNet.netResultString;
        					}
        					// On a network error or an invalid report the airport keeps its
        					// previous METAR data.
        					if (iRet.length()>0 && renronexMain.aptData.validMetar(iRet)) {
        						renronexMain.aptList.get(i).setMetarData(iRet);
        					}
            				// pause for a fraction of a second
            				try {Thread.sleep(50);} catch (Exception e) {};
        				}
        			}
    				// Set only after every airport is processed, so readers see a complete pass;
    				// it blocks further passes until setOK clears it.
    				metarNew = true;
    				// signal map rendering cycle
    				if (renronexMain.mMapView!=null) renronexMain.mMapView.postInvalidate();
    				System.gc();
                }
		        try {Thread.sleep(sTime);} catch (Exception e) {};
            }
    	} 
	} 	
}
