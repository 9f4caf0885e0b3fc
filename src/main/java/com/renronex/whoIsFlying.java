/*
 * Lists current traffic targets and, when one is tapped, unlocks map scrolling, centres the map on
 * that target's extrapolated position and closes. screenSet sets the layout and click listener,
 * then setAdapter attaches a fresh adapter that snapshots the shared traffic list.
 */
package com.renronex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.osmdroid.util.GeoPoint;

public class whoIsFlying extends Activity {
	private Context ctx=null;
	private ListView listView=null;
	private whoIsFlyingAdapter adapter=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx=this;
		adapter=null;
		screenSet();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
	
	private void screenSet(){
		setContentView(R.layout.who_flying);
	    listView=(ListView) findViewById(R.id.who_listview);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// Clicks only arrive once rows exist, and rows come from the adapter that
	    		// setAdapter assigns, so adapter is set here.
	    		trafficDataItem tData=adapter.getItem(position);
	    		renronexMain.mMapView.enableScroll();
		        renronexMain.lockButton.setChecked(false);
		        renronexMain.mMapView.setGPSPos(new GeoPoint(tData.trCalcLat,tData.trCalcLon));
		        optionsMenu.closeMenu=true;
		        finish();
	    	}
	    });
  		setAdapter();
	}

	private void setAdapter(){
		adapter=null;
	    adapter=new whoIsFlyingAdapter(ctx);
	    listView.setAdapter(adapter);
	    System.gc();
	}
	
	public void backPressed(View view) {
		finish();
	}
	
	/**
	 * A new adapter re-copies the traffic list; the shown rows do not change otherwise.
	 */
	public void refresh(View view) {
		setAdapter();
	}
}
