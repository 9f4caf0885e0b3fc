/*
 * Collects a route name, an origin and a destination, then creates the route in
 * renronexMain.rteData and opens routeMenuExec. The values live in static fields, so the static
 * setOrigin and setDest can fill them and update the buttons, and screenSet can restore them into
 * freshly inflated views. aptOrigin and aptDest open the aptSearch activity after setting
 * aptSearchType to 1 or 2. Save is enabled only while the origin, the destination and the name all
 * pass the text checks.
 */
package com.renronex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class routeNew extends Activity {

	/**
	 * These are static so the values outlive any one activity instance and can be reached from the
	 * static setters.
	 */
	private static byte apOriginType = 0;
	private static String apOrigin = "";
	private static String apOriginName = "";
	private static double apOriginLat = 0;
	private static double apOriginLon = 0;
	private static byte apDestType = 0;
	private static String apDest = "";
	private static String apDestName = "";
	private static double apDestLat = 0;
	private static double apDestLon = 0;
	private static String apName = "";
	
	/**
	 * The buttons are static because setOrigin, setDest and buttonSet are static; they point at
	 * the views from the most recent screenSet.
	 */
	private static Button btnOrigin = null;
	private static Button btnDest = null;
	private static Button btnSave = null;
	private EditText txtName = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The codes, coordinates and name start empty for each new route; the type bytes and
		// airport names keep their earlier values until the setters overwrite them.
		apOrigin = "";
		apOriginLat = 0;
		apOriginLon = 0;
		apDest = "";
		apDestLat = 0;
		apDestLon = 0;
		apName = "";
		screenSet();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void screenSet() {
		setContentView(R.layout.route_new);
		btnOrigin = (Button)findViewById(R.id.route_origin);
		btnDest = (Button)findViewById(R.id.route_dest);
		btnSave = (Button)findViewById(R.id.route_save);
		txtName = (EditText)findViewById(R.id.route_name);
		txtName.setText(apName);
		// An empty code shows the placeholder label instead.
		if (apOrigin.length() == 0)
			btnOrigin.setText(getResources().getString(R.string.route_origin));
		else
			btnOrigin.setText(apOrigin);
		if (apDest.length() == 0)
			btnDest.setText(getResources().getString(R.string.route_destination));
		else
			btnDest.setText(apDest);
		txtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            	// Only the stored copy is upper-cased and the field keeps what was typed, so "abc"
            	// is shown but saved as "ABC".
            	apName = s.toString().toUpperCase();
            	buttonSet();
            }
        });
		buttonSet();
		System.gc();
	}
	
	public void backPressed(View view) {
		finish();
	}
	
	public void aptOrigin(View view) {
		// The soft keyboard is hidden before leaving for the search screen; aptDest and routeSave
		// do the same.
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.hideSoftInputFromWindow(txtName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Type 1 is set before aptSearch starts; aptDest sets 2 for the other end.
		renronexMain.aptData.aptSearchType = 1;
		Intent intent = new Intent(this, aptSearch.class);
		startActivity(intent);
	}
	
	public void aptDest(View view) {
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.hideSoftInputFromWindow(txtName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		renronexMain.aptData.aptSearchType = 2;
		Intent intent = new Intent(this, aptSearch.class);
		startActivity(intent);
	}
	
	public void routeSave(View view) {
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.hideSoftInputFromWindow(txtName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		renronexMain.rteData.createRoute(0, apName, apOriginType, apOrigin, apOriginName, apOriginLat, apOriginLon, apDestType, apDest, apDestName, apDestLat, apDestLon);
		Intent intent = new Intent(this, routeMenuExec.class);
		startActivity(intent);
		// Finishing after startActivity takes this form off the back stack, so Back from
		// routeMenuExec does not return to it.
		finish();
	}
	
	/**
	 * Requires screenSet to have run, because btnOrigin is written directly; the button then shows
	 * the code and the save state is checked again.
	 */
	public static void setOrigin(byte tType, String tOrigin, String tOriginName, double tLat, double tLon) {
		apOriginType = tType;
		apOrigin = tOrigin;
		apOriginName = tOriginName;
		apOriginLat = tLat;
		apOriginLon = tLon;
		btnOrigin.setText(apOrigin);
		buttonSet();
	}

	/**
	 * Works like setOrigin but for the destination, and likewise needs btnDest to be assigned.
	 */
	public static void setDest(byte tType, String tDest, String tDestName, double tLat, double tLon) {
		apDestType = tType;
		apDest = tDest;
		apDestName = tDestName;
		apDestLat = tLat;
		apDestLon = tLon;
		btnDest.setText(apDest);
		buttonSet();
	}
	
	private static void buttonSet() {
		// The flag starts true and any failing check turns it off, so all three checks must pass.
		boolean iRet = true;
		if (!renronexMain.funcs.isMessageText(apOrigin))
			iRet = false;
		if (!renronexMain.funcs.isMessageText(apDest))
			iRet = false;
		if (!renronexMain.funcs.isFileText(apName))
			iRet = false;
		btnSave.setEnabled(iRet);
		if (btnSave.isEnabled())
			btnSave.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_save_icon);
		else
			btnSave.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_save_icon_off);
	}

}
