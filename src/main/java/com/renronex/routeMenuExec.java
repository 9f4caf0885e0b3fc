/*
 * Screen for the active route in renronexMain.rteData: lists its points through
 * routeMenuExecAdapter and lets the user pick the point to steer to. It offers cancel, reverse and
 * delete-selected actions, each behind a yes/no dialog that cannot be dismissed otherwise. Every
 * change goes through the shared route object and then rebuilds the adapter, so the list shows the
 * route as routeCalc left it. The delete button is enabled only while some point is flagged
 * selected, and onCreate clears all such flags.
 */
package com.renronex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class routeMenuExec extends Activity {
	private AlertDialog alertDlg = null;
 
	private routeMenuExecAdapter adapter = null; 
	private ListView listView = null; 
	
	private TextView apTitle = null;
	private Button apInvert = null;
	private Button apDel = null;
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		for (int i=0; i<renronexMain.rteData.rteList.size(); i++) {
			routeDataItem tData = renronexMain.rteData.rteList.get(i);
			tData.selected = false;
			renronexMain.rteData.rteList.set(i, tData);
		}
		
		this.adapter = null;
		// Recalculating before the layout is built gives the list current headings and distances.
		renronexMain.rteData.routeCalc();

		screenSet();
	}
	
	@Override
	public void onResume(){
		super.onResume();

		// The adapter is rebuilt each time the screen returns to the foreground, so changes made
		// elsewhere are shown.
		setAdapter();
		buttonSet();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);    
	}
	
	private void screenSet(){
		this.setContentView(R.layout.route_exec);
		
		apTitle = (TextView)findViewById(R.id.route_data_title);
		apInvert = (Button)findViewById(R.id.route_invert_btn);
		apDel = (Button)findViewById(R.id.route_delete_btn);
		apTitle.setText(renronexMain.rteData.rteName);
		
		listView = (ListView)findViewById(R.id.route_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a row makes that point the target and starts the leg from the current
				// GPS fix, which routeCalc then uses.
				renronexMain.rteData.rteIndex = position;
				renronexMain.rteData.rteStartLat = renronexMain.gps.gpsLat;
				renronexMain.rteData.rteStartLon = renronexMain.gps.gpsLon;
				renronexMain.rteData.routeCalc();
				// Detaching and reattaching the same adapter makes the rows redraw with the new
				// values; the list then scrolls back to the picked row.
				listView.setAdapter(null);
				listView.setAdapter(adapter);
				listView.setSelection(position);
				buttonSet();
			}
		});
		
		setAdapter();
		buttonSet();
		System.gc();
	}
	
	private void buttonSet() {
    	boolean iRet = false;
    	for (int i=0; i<renronexMain.rteData.rteList.size(); i++) {
    		if (renronexMain.rteData.rteList.get(i).selected == true) {
    			iRet = true;
    			break;
    		}
    	}
    	apDel.setEnabled(iRet);
    	
		// The invert button's icon follows its enabled state, which this method does not change.
		if (apInvert.isEnabled()) {
			apInvert.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_rev_icon);
		} else {
			apInvert.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_rev_icon_off);
		}

		if (apDel.isEnabled()) {
			apDel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon);
		} else {
			apDel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
		}
		System.gc();
	}
	
	public void backPressed(View view) {
		finish();
	}
	
	public void rteCancel(View view) {
		alertDlg = new AlertDialog.Builder(context)
		.setMessage(getResources().getText(R.string.route_cancel))
		.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int which) {
    			// Clears the route in memory only; a saved route file stays, and the screen hands
    			// over to routeMenu.
    			renronexMain.rteData.routeStop();
				Intent intent = new Intent(context, routeMenu.class);
				startActivity(intent);
				finish();
			}
		})
		.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		alertDlg.setCancelable(false);
		alertDlg.show();
		System.gc();
	}
	
	public void rteInvert(View view){
		alertDlg = new AlertDialog.Builder(context)
		.setMessage(getResources().getText(R.string.route_reverse))
		.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int which) {
    			// routeInvert already saves and recalculates, so only the list needs rebuilding.
    			renronexMain.rteData.routeInvert();
				setAdapter();
			}
		})
		.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		alertDlg.setCancelable(false);
		alertDlg.show();
		System.gc();
	}
	
	public void rteDelete(View view) {
		alertDlg = new AlertDialog.Builder(context)
		.setMessage(getResources().getText(R.string.route_wpt_delete))
		.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() {
    		@Override
			public void onClick(DialogInterface dialog, int which) {
    			// The list is detached first so no row is drawn while the points are rebuilt.
    			listView.setAdapter(null);
    			adapter = null;
    			ArrayList<routeDataItem> tData = new ArrayList<routeDataItem>();
    			// Example: five points, target 3, points 1 and 3 selected. Point 1 lowers the
    			// target to 2, point 3 does not since it is not before the old target, and the
    			// target ends on the old point 4, now at index 2.
    			int oldIndex = renronexMain.rteData.rteIndex;
    			for (int i=0; i<renronexMain.rteData.rteList.size(); i++) {
    				routeDataItem nData = renronexMain.rteData.rteList.get(i);
    				if (nData.selected == false) tData.add(nData);
    				// each deleted point before the target moves the target one place down
    				else if (i < oldIndex) renronexMain.rteData.rteIndex--;
    			}
    			// A deleted target that was the last point pulls the index back to the new last
    			// point; a deleted target elsewhere leaves the index on the point that followed
    			// it. With every point deleted the index ends at -1 over an empty list, which
    			// routeCalcWaypoints skips.
    			if (renronexMain.rteData.rteIndex > tData.size()-1)
    				renronexMain.rteData.rteIndex = tData.size()-1;
    			renronexMain.rteData.rteList.clear();
    			renronexMain.rteData.rteList.addAll(tData);
    			tData.clear();
    			// Saving writes only for type 0 routes; the leg then restarts from the current GPS
    			// fix.
    			renronexMain.rteData.routeSave();
    			renronexMain.rteData.rteStartLat = renronexMain.gps.gpsLat;
    			renronexMain.rteData.rteStartLon = renronexMain.gps.gpsLon;
    			renronexMain.rteData.routeCalc();
    			setAdapter();
    			buttonSet();
			}
		})
		.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		alertDlg.setCancelable(false);
		alertDlg.show();

		System.gc();
	}
	
	/**
	 * Builds a new adapter over the delete and invert buttons; until screenSet has found the list
	 * view it does nothing.
	 */
	private void setAdapter() {
		if (listView != null) {
			listView.setAdapter(null);
			adapter = null;
			adapter = new routeMenuExecAdapter(this, apDel, apInvert);
			listView.setAdapter(adapter);
		}
	}
}
