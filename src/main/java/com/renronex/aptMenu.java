/*
 * Builds the airport detail screen from the shared renronexMain.aptData record and the skycare
 * load state, and sends its buttons to sub-screens, the main map or the route. screenSet does all
 * the work: it inflates the layout for the current orientation, looks up every view again, sets
 * each button's enabled state and then picks its icon from that state, and fills in position,
 * heading, distance, altitude and fuel. It runs from onCreate, on every onResume and on
 * configuration changes, so changes made to the shared state while another screen was open show up
 * when the user returns. The static returnToInfo flag lets the resume path jump straight to the
 * info screen.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.osmdroid.util.GeoPoint;

/**
 * Airport detail menu. Every value shown comes from the shared renronexMain.aptData state and is
 * read again each time the screen is rebuilt.
 */
public class aptMenu extends Activity {
	private genericFuncs grp = new genericFuncs();
	/**
	 * Static, so it can be set without a reference to this activity. onResume consumes it once and
	 * clears it before opening the info screen, so coming back from that screen does not open it
	 * again.
	 */
	public static boolean returnToInfo = false;
	/**
	 * Both adapters are created once in onCreate and reattached to the newly inflated list views
	 * on each screenSet. They read their rows from the shared airport data, so reattaching them
	 * shows the current airport.
	 */
	private aptMenuRwyAdapter rwyAdapter = null;
	private aptMenuFreqAdapter freqAdapter = null;
	private ListView apRwy = null;
	private ListView apFreq = null;
	private TextView apTitle = null;
	private TextView apLat = null;
	private TextView apLon = null;
	private TextView apHdg = null;
	private TextView apDist = null;
	private TextView apAlt = null;
	private TextView apFuel = null;
	private Button apCharts = null;
	private Button apImg = null;
	private Button apMetar = null;
	private Button apTaf = null;
	private Button apNotam = null;
	private Button apRadar = null;
	private Button apInfo = null;
	private Button apGoto = null;
	@SuppressLint("NewApi")
	@Override
	@TargetApi(11)
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Clears any request left by an earlier instance, so a new menu does not jump to the info
		// screen on its first onResume.
		aptMenu.returnToInfo = false;
		this.rwyAdapter = new aptMenuRwyAdapter(this);
		this.freqAdapter = new aptMenuFreqAdapter(this);
		screenSet();
	}

	@Override
	public void onResume(){
		super.onResume();
		// The flag is cleared before startActivity, so each request opens the info screen at most
		// once. screenSet still runs afterwards, so this menu is current when the user comes back.
		if (aptMenu.returnToInfo){
			aptMenu.returnToInfo = false;
			Intent intent = new Intent(aptMenu.this,aptMenuInfoView.class);
			aptMenu.this.startActivity(intent);
		}
		screenSet();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// When this callback is delivered, rebuilding here switches between the landscape and
		// portrait layouts without recreating the activity.
		screenSet();
	}

	private void screenSet(){
		// Select new orientation
		int orientation = this.getResources().getConfiguration().orientation;
		// setContentView replaces the whole view tree, so every view reference below must be
		// looked up again; the old references would point at detached views.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			setContentView(R.layout.apt_data_landscape);
		}else{
			setContentView(R.layout.apt_data);
		}
		// Get objects
		this.apTitle = (TextView)this.findViewById(R.id.apt_data_title);
		this.apLat = (TextView)this.findViewById(R.id.apt_data_lat);
		this.apLon = (TextView)this.findViewById(R.id.apt_data_lon);
		this.apAlt = (TextView)this.findViewById(R.id.apt_data_alt);
		this.apHdg = (TextView)this.findViewById(R.id.apt_data_hdg);
		this.apDist = (TextView)this.findViewById(R.id.apt_data_dist);
		this.apFuel = (TextView)this.findViewById(R.id.apt_data_fuel);
		this.apCharts = (Button)this.findViewById(R.id.btn_cht);
		this.apImg = (Button)this.findViewById(R.id.btn_img);	
		this.apMetar = (Button)this.findViewById(R.id.btn_mtr);	
		this.apTaf = (Button)this.findViewById(R.id.btn_taf);
		this.apNotam = (Button)this.findViewById(R.id.btn_not);	
		this.apRadar = (Button)this.findViewById(R.id.btn_rdr);	
		this.apInfo = (Button)this.findViewById(R.id.btn_inf);
		this.apGoto = (Button)this.findViewById(R.id.btn_goto);
		this.apRwy = (ListView)this.findViewById(R.id.apt_rwy);
		this.apFreq = (ListView)this.findViewById(R.id.apt_freq);
		// Set Adapters
		this.apRwy.setAdapter(rwyAdapter);
		this.apFreq.setAdapter(freqAdapter);
		// Check if its a airport
		if(renronexMain.isHelicopter || renronexMain.aptData.aptData.isAirport){
			this.apGoto.setEnabled(true);
			if (renronexMain.aptData.aptSearchType == 0){
				this.apGoto.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_goto_icon);
			}else{	
				this.apGoto.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_addto_icon);
			}
		}else{
			this.apGoto.setEnabled(false);
			if (renronexMain.aptData.aptSearchType == 0){
				this.apGoto.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_goto_icon_off);
			}else{	
				this.apGoto.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_addto_icon_off);
			}
		}
		// Set enable/disable Buttons
		if ((renronexMain.aptData.aptData.aptVACSize == 0) && (renronexMain.aptData.aptData.aptADCSize == 0)){
			this.apCharts.setEnabled(false);
		}else{
			this.apCharts.setEnabled(true);
		}
		if (renronexMain.aptData.aptData.aptImageSize == 0){
			this.apImg.setEnabled(false);
		}else{
			this.apImg.setEnabled(true);	
		}
		// METAR and TAF need both an airport that has a METAR and a successful skycare load; the
		// NOTAM and info buttons below depend on the load alone.
		if ((renronexMain.aptData.aptData.aptHasMetar) && (renronexMain.skycare.loadOk == true)){
			this.apMetar.setEnabled(true);
			this.apTaf.setEnabled(true);
		}else{
			this.apMetar.setEnabled(false);
			this.apTaf.setEnabled(false);
		}
		if (renronexMain.skycare.loadOk == false){
			this.apNotam.setEnabled(false);
		}else{
			this.apNotam.setEnabled(true);
		}
		// Radar is enabled only for search types 0 and 3, the same two types that aptGoto sends to
		// routeIntelliPoint.
		if ((renronexMain.aptData.aptSearchType == 0) || (renronexMain.aptData.aptSearchType == 3)){
			this.apRadar.setEnabled(true);
		}else{
			this.apRadar.setEnabled(false);
		}
		if (renronexMain.skycare.loadOk == false){
			this.apInfo.setEnabled(false);
		}else{
			this.apInfo.setEnabled(true);
		}
		// Set Button-Images
		if (this.apMetar.isEnabled()){
			this.apMetar.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_metar_icon);
		}else{
			this.apMetar.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_metar_icon_off);
		}
		if (this.apTaf.isEnabled()){
			this.apTaf.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_taf_icon);
		}else{
			this.apTaf.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_taf_icon_off);
		}
		if (this.apNotam.isEnabled()){
			this.apNotam.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_notam_icon);
		}else{
			this.apNotam.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_notam_icon_off);
		}
		if (this.apRadar.isEnabled()){
			this.apRadar.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_radar_icon);
		}else{
			this.apRadar.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_radar_icon_off);
		}
		if (this.apInfo.isEnabled()){
			this.apInfo.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_info_icon);
		}else{
			this.apInfo.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_info_icon_off);
		}
		if (this.apCharts.isEnabled()){
			this.apCharts.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_adc_icon);
		}else{
			this.apCharts.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_adc_icon_off);
		}
		if (this.apImg.isEnabled()){
			this.apImg.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_img_icon);
		}else{
			this.apImg.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_img_icon_off);
		}
		// Set screen data
		this.apTitle.setText(renronexMain.aptData.aptData.aptName+" ("+renronexMain.aptData.aptData.aptID+")");
		this.apLat.setText(grp.Lat2Str(renronexMain.aptData.aptData.aptLat,false));
		this.apLon.setText(grp.Lon2Str(renronexMain.aptData.aptData.aptLon,false));
		this.apAlt.setText(grp.Alt2Str(renronexMain.aptData.aptData.aptAlt,true));
		// The magnetic heading is cut to a whole number by the int cast and padded to three
		// digits, so 7.9 degrees shows as 007 followed by the degree sign.
		this.apHdg.setText(String.format("%03d", (int)grp.magHdgTo(renronexMain.aptData.aptData.aptLat, renronexMain.aptData.aptData.aptLon))+"\u00ba");
		this.apDist.setText(grp.Dist2Str(grp.distTo(renronexMain.aptData.aptData.aptLat,renronexMain.aptData.aptData.aptLon)));
		// Set fuel
		switch(renronexMain.aptData.aptData.aptFuel){
		case 0:
			this.apFuel.setText("");
			break;
		case 1:
			this.apFuel.setText("AVGAS");
			break;
		case 2:
			this.apFuel.setText("JET");
			break;
		case 3:
			this.apFuel.setText("AVGAS/JET");
			break;
		}

		System.gc();
	}

	public void aptBack(View view){
		finish();
	}

	/**
	 * Each launcher below starts a sub-screen on top of this menu; when that screen closes,
	 * onResume runs screenSet again.
	 */
	public void aptChart(View view){
		Intent intent = new Intent(aptMenu.this,aptMenuChartView.class);
		aptMenu.this.startActivity(intent);
	}

	public void aptImage(View view){
		Intent intent = new Intent(aptMenu.this,aptMenuImageView.class);
		aptMenu.this.startActivity(intent);
	}

	public void aptMetar(View view){
		Intent intent = new Intent(aptMenu.this,aptMenuMetarView.class);
		aptMenu.this.startActivity(intent);
	}

	public void aptTaf(View view){
		Intent intent = new Intent(aptMenu.this,aptMenuTafView.class);
		aptMenu.this.startActivity(intent);
	}

	public void aptNotam(View view){
		Intent intent = new Intent(aptMenu.this,aptMenuNotamView.class);
		aptMenu.this.startActivity(intent);
	}

	/**
	 * Hands control back to the map: marks the route as opened, enables scrolling, unchecks the
	 * lock toggle, passes the airport position to setGPSPos and closes this menu.
	 */
	public void aptRadar(View view){
		renronexMain.routeOpened = true;
		renronexMain.mMapView.enableScroll();
		renronexMain.lockButton.setChecked(false);
		renronexMain.mMapView.setGPSPos(new GeoPoint(renronexMain.aptData.aptData.aptLat, renronexMain.aptData.aptData.aptLon));
		finish();
	}

	public void aptInfo(View view){
		Intent intent = new Intent(aptMenu.this,aptMenuInfoView.class);
		aptMenu.this.startActivity(intent);
	}

	public void aptGoto(View view){
		System.gc();
		// Search types 0 and 3 share one branch that adds the airport through routeIntelliPoint.
		// Type 1 sets the airport as the new route's origin and type 2 as its destination. Any
		// other value does nothing and leaves the menu open.
		switch (renronexMain.aptData.aptSearchType){
		case 3:
		case 0:
			renronexMain.rteData.routeIntelliPoint(0, renronexMain.aptData.aptData.aptID, renronexMain.aptData.aptData.aptName, renronexMain.aptData.aptData.aptLat, renronexMain.aptData.aptData.aptLon);
			finish();
			break;
		case 1:
			routeNew.setOrigin((byte)0, renronexMain.aptData.aptData.aptID, renronexMain.aptData.aptData.aptName, renronexMain.aptData.aptData.aptLat, renronexMain.aptData.aptData.aptLon);
			finish();
			break;
		case 2:
			routeNew.setDest((byte)0, renronexMain.aptData.aptData.aptID, renronexMain.aptData.aptData.aptName, renronexMain.aptData.aptData.aptLat, renronexMain.aptData.aptData.aptLon);
			finish();
			break;
		}

	}


}
