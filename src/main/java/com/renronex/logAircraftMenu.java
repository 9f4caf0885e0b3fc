/*
 * Shows the list of stored aircraft, lets the user add an aircraft through a pop-up form, and
 * deletes or syncs aircraft on background tasks. Screen setup builds the list, and setAdapter
 * either builds the adapter at once or first runs a sync task whose completion rebuilds the list
 * from local data. The add form keeps each field's text in string fields that every keystroke
 * updates and revalidates to enable Save. On save it builds an aircraft, rejects a duplicate tail
 * number, adds the aircraft and saves the config. Deletion sends one server request per selected
 * aircraft, keeps those that failed, then rewrites the shared aircraft list held in renronexMain.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class logAircraftMenu extends Activity {

	/**
	 * Static, like adapter, so the static buttonSet and selectedCount can reach it without an
	 * instance; being static, it outlives a single screen instance.
	 */
	private static Button btnDelete = null;
	/**
	 * Null while the list is detached or a sync or delete is running; onResume and buttonSet read
	 * null as "no list shown yet".
	 */
	private static logAircraftMenuAdapter adapter = null;
	/**
	 * The running sync or delete task, kept so the progress dialog's Cancel button can cancel it.
	 */
	private AsyncTask<Void, Void, Void> my_task = null;
	private ProgressDialog progressDialog = null;
	private AlertDialog alertDlg = null;
	/**
	 * The add pop-up; the Save and Cancel handlers dismiss it through this field.
	 */
	private Dialog dialog = null;
	/**
	 * One network helper used by the delete task; the Cancel buttons set its netCancel flag, and
	 * netError and netResultString are read after each request.
	 */
	private netFuncs iNet = new netFuncs();
	private ListView listView = null;
	private Context ctx = null;

	/**
	 * Pop-up labels whose text gets the configured units appended each time the pop-up opens.
	 */
	private TextView speedTitle = null;
	private TextView consTitle = null;
	private TextView fuelTitle = null;
	private TextView costTitle = null;
	private TextView hobbsTitle = null;
	
	/**
	 * Views of the add pop-up; openPopUp looks them up again every time it builds a new dialog.
	 */
	private EditText myID = null;
	private EditText mySpd = null;
	private EditText myManuf = null;
	private EditText myModel = null;
	private EditText myCons = null;
	private EditText myFuel = null;
	private EditText myFixed = null;
	private EditText myMaint = null;
	private EditText myCrew = null;
	private EditText myOther = null;
	private EditText myHobbs = null;
	private EditText myLandings = null;
	private Button saveBtn = null;
	private Button cancelBtn = null;
	
	/**
	 * Uppercased text of each pop-up field, updated on every keystroke; validation and saving read
	 * these strings rather than the views, and openPopUp copies them back into a fresh dialog.
	 */
	private String myIDText = "";
	private String mySpdText = "";
	private String myManufText = "";
	private String myModelText = "";
	private String myConsText = "";
	private String myFuelText = "";
	private String myFixedText = "";
	private String myMaintText = "";
	private String myCrewText = "";
	private String myOtherText = "";
	private String myHobbsText = "";
	private String myLandingsText = "";
	/**
	 * Expiry entries copied into the new aircraft on save; logNew empties it before each new form.
	 */
	private ArrayList<flightAircraftExpires> myExpire = new ArrayList<flightAircraftExpires>();
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
			
		// The activity is kept as the context for dialogs, intents and the adapter built in
		// setAdapter.
		ctx = this;

		screenSet();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// setAdapter clears adapter at start-up and only sets it once a list is built, so this
		// skips a reload while the start-up sync is still running; on a later return, for example
		// from the detail screen, it reloads the list and syncs again when Wi-Fi is connected.
		if (adapter!=null) {
			
			setAdapter(true);
		}

	}

	private void screenSet() {
		
		setContentView(R.layout.log_aircraft);
		
		listView = (ListView) findViewById(R.id.log_listview);
		btnDelete = (Button) findViewById(R.id.log_delete_btn);

		// A row click stores the clicked position in shared state, then opens the detail screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				renronexMain.fltAcf.aircraftSelected = position;
				
				ctx.startActivity(new Intent(ctx,logAircraftDetail.class));

			}
		});
		
		setAdapter(true);
	}
	
	private void setAdapter(boolean syncData) {

		setAdapter(syncData,false);
	}
	
	/**
	 * syncData asks for a sync, which runs only on Wi-Fi unless forceSync is set. Example:
	 * onResume passes (true, false) and syncs only with Wi-Fi connected; the sync button passes
	 * (true, true) and syncs whatever the network state; the pop-up's Cancel passes false and just
	 * rebuilds from local data.
	 */
	private void setAdapter(boolean syncData,boolean forceSync) {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
 
        // The list is detached and the adapter dropped first, so nothing draws the aircraft list
        // while a sync rewrites it, and buttonSet meanwhile sees no adapter.
        listView.setAdapter(null);
		adapter = null;

		if ((syncData) && ((mWifi.isConnected()) || (forceSync))) {
			
			// No adapter is built on this path; syncTask's onPostExecute or onCancelled calls
			// setAdapter(false) to build it when the sync ends.
			dataSync();
			
		}
		else {
			
			adapter = new logAircraftMenuAdapter(ctx);
			listView.setAdapter(adapter);
			// Refreshes the Delete button for the new adapter.
			buttonSet();
			
			//Restore the memory
			System.gc();
		}
	}

	public void backPressed(View view) {

		//Exit
		finish();
	}

	/**
	 * Passes forceSync so the sync runs even without Wi-Fi.
	 */
	public void syncButton(View view) {

		//Set the sync state
		setAdapter(true,true);
	}

	/**
	 * Clears every kept field text and the expiry entries so the pop-up opens empty.
	 */
	public void logNew(View view) {
		
		myIDText = "";
		mySpdText = "";
		myManufText = "";
		myModelText = "";
		myConsText = "";
		myFuelText = "";
		myFixedText = "";
		myMaintText = "";
		myCrewText = "";
		myOtherText = "";
		myHobbsText = "";
		myLandingsText = "";
		myExpire.clear();
		
		//Open the Pop-Up
		openPopUp();
	}
	
	public void logDelete(View view) {

		// The dialog is not cancelable, so the user must answer: Yes starts deleteSelected, No
		// only closes it.
		alertDlg = new AlertDialog.Builder(ctx)
		.setMessage(getResources().getText(R.string.generic_delete))
		.setPositiveButton(getResources().getText(R.string.alert_yes),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				//Start the deletion of the selected aircraft.
				deleteSelected();
			}
		})
		.setNegativeButton(getResources().getText(R.string.alert_no),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				//Just do nothing, dismiss the dialog and restore the menus
			}
		})
		.create();
		alertDlg.setCancelable(false);
		alertDlg.show();
		
	}

	/**
	 * Enables Delete only when the list has an adapter and at least one aircraft is flagged
	 * selected. Example: with no adapter, or with an adapter and zero selected, it is disabled.
	 */
	public static void buttonSet() {
		
		boolean iDel = false;

		if (adapter != null) {

			if (selectedCount() > 0) { iDel = true; } else { iDel = false; }
		}
		
		// The icon is chosen from the enabled state just set, so the two always match.
		btnDelete.setEnabled(iDel);
		if (btnDelete.isEnabled()) { 
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0,  0, 0, R.drawable.menu_delete_icon); 
		}
		else {
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0,  0, 0, R.drawable.menu_delete_icon_off); 
		}

	}
	
	private void openPopUp() {
		
		// Not cancelable, so the pop-up closes only through Save or Cancel.
		dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.log_new_aircraft);
		dialog.setTitle(R.string.log_acf_new);
		dialog.setCancelable(false);
		dialog.show();
		saveBtn = (Button) dialog.findViewById(R.id.button1);
		cancelBtn = (Button) dialog.findViewById(R.id.button2);
		speedTitle = (TextView) dialog.findViewById(R.id.textView4);
		consTitle = (TextView) dialog.findViewById(R.id.textView5);
		fuelTitle = (TextView) dialog.findViewById(R.id.textView6);
		costTitle = (TextView) dialog.findViewById(R.id.textView7);
		hobbsTitle = (TextView) dialog.findViewById(R.id.textView12);

		myID = (EditText) dialog.findViewById(R.id.log_id);
		mySpd = (EditText) dialog.findViewById(R.id.log_speed);
		myManuf = (EditText) dialog.findViewById(R.id.log_manufacturer);
		myModel = (EditText) dialog.findViewById(R.id.log_model);
		myCons = (EditText) dialog.findViewById(R.id.log_cons);
		myFuel = (EditText) dialog.findViewById(R.id.log_fuel);
		myFixed = (EditText) dialog.findViewById(R.id.log_fixed);
		myMaint = (EditText) dialog.findViewById(R.id.log_maint);
		myCrew = (EditText) dialog.findViewById(R.id.log_crew);
		myOther = (EditText) dialog.findViewById(R.id.log_other);
		myHobbs = (EditText) dialog.findViewById(R.id.log_hobbs);
		myLandings = (EditText) dialog.findViewById(R.id.log_landings);

		// Restores text kept from an earlier pop-up; the watchers are attached after this, so it
		// fires none of them, and PopUpButtonSet is called once at the end instead.
		myID.setText(myIDText);
		mySpd.setText(mySpdText);
		myManuf.setText(myManufText);
		myModel.setText(myModelText);
		myCons.setText(myConsText);
		myFuel.setText(myFuelText);
		myFixed.setText(myFixedText);
		myMaint.setText(myMaintText);
		myCrew.setText(myCrewText);
		myOther.setText(myOtherText);
		myHobbs.setText(myHobbsText);
		myLandings.setText(myLandingsText);
		
		// distanceUnits 0, 1 and 2 pick knots, miles per hour or km per hour; any other value
		// leaves the label with only a trailing space.
		String tString = getResources().getString(R.string.log_speed) + " ";
		switch (renronexMain.config.distanceUnits) {
			case 0:  tString += "(Kt)"; break;
			case 1:  tString += "(Mi/h)"; break;
			case 2:  tString += "(Km/h)"; break;
		}
		speedTitle.setText(tString);
		
		// volumeUnits 0 means litres and 1 gallons; other values leave the label without units.
		tString = getResources().getString(R.string.log_fuelburn) + " ";
		switch (renronexMain.config.volumeUnits) {
			case 0:  tString += "(Lt/h)"; break;
			case 1:  tString += "(Gal/h)"; break;
		}
		consTitle.setText(tString);
		
		// The fuel price label joins the configured currency to the same volume unit, e.g.
		// currency "USD" with volumeUnits 1 gives "(USD/Gal)".
		tString = getResources().getString(R.string.log_fuel) + " ";
		switch (renronexMain.config.volumeUnits) {
			case 0:  tString += "(" + renronexMain.config.currency + "/Lt)"; break;
			case 1:  tString += "(" + renronexMain.config.currency + "/Gal)"; break;
		}
		fuelTitle.setText(tString);
		
		costTitle.setText(getResources().getString(R.string.log_costs) + " (" + renronexMain.config.currency + ")");
		hobbsTitle.setText(getResources().getString(R.string.log_acf_hobbs) + " (0.0)");
		myID.setEnabled(true);
		myID.requestFocus();
		
		// Each watcher stores its field's text uppercased and revalidates the whole form, so Save
		// follows every keystroke; uppercasing leaves the digits of numeric fields unchanged.
		myID.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				myIDText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});

		mySpd.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				mySpdText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});

		myManuf.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				myManufText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});

		myModel.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				myModelText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});

		myCons.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				myConsText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});

		myFuel.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				myFuelText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});

		myFixed.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				myFixedText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});

		myMaint.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				myMaintText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});

		myCrew.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				myCrewText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});

		myOther.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				myOtherText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});
		
		myHobbs.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				myHobbsText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});

		myLandings.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				myLandingsText = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});
		
		// Cancel hides the keyboard and rebuilds the list from local data without a sync before
		// closing; the kept strings stay until logNew clears them.
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Dismiss
				
				//Hide keyboard
				hidePopUpKeyboard();
				
				setAdapter(false);

				dialog.dismiss();
			}
		});

		// Save is enabled only after PopUpButtonSet accepted every field, so the parses below run
		// on text that passed its number checks.
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Add the aircraft
				
				//Hide keyboard
				hidePopUpKeyboard();
				
				flightAircraftItem iRet = new flightAircraftItem();

				iRet.sync = false;
				// The tail number is uppercased and trimmed; manufacturer and model are only
				// trimmed, since the watchers already uppercased them.
				iRet.tailNumber = myIDText.toUpperCase().trim();
				iRet.manufacturer = myManufText.trim();
				iRet.model = myModelText.trim();
				// Speed and hourly consumption pass through speedCalc and volumeCalc before they
				// are stored; speed is then rounded to a whole number.
				iRet.speed = (int)Math.round(renronexMain.funcs.speedCalc(Double.valueOf(mySpdText)));
				iRet.hourCons = renronexMain.funcs.volumeCalc(Double.valueOf(myConsText));
				// Hourly fuel cost is the entered consumption times the price per unit, e.g. 10
				// per hour at 2 per unit gives 20.
				iRet.hourFuel = Double.valueOf(myConsText) * Double.valueOf(myFuelText);
				iRet.hourFixed = Double.valueOf(myFixedText);
				iRet.hourMaintenance = Double.valueOf(myMaintText);
				iRet.hourCrew = Double.valueOf(myCrewText);
				iRet.hourOther = Double.valueOf(myOtherText);
				iRet.hobbs = 0;
				iRet.lands = 0;
				
				// Sums flight time and landings over every log entry whose aircraft equals the new
				// tail number exactly, case included.
				for (int i = 0; i < renronexMain.fltLog.logList.size(); i++) {
					
					//Get the data
					flightLogItem tData = renronexMain.fltLog.logList.get(i);
					
					//Check if it is existing in the aircraft data and add the hours
					if (tData.aircraft.compareTo(iRet.tailNumber) == 0) {
						
						iRet.hobbs += tData.flightTime;
						iRet.lands += tData.Landings;
					}
				}
				
				// The entered hobbs and landings are totals, and only the part not covered by
				// logged flights is kept as past values. Example: hobbs 120.5 with 20.5 logged
				// gives 100; 10 with 15 logged gives -5, which the next line clamps to 0.
				iRet.pastHobbs = Double.valueOf(myHobbsText) - iRet.hobbs;
				iRet.pastLandings = Double.valueOf(myLandingsText) - iRet.lands;
				if (iRet.pastHobbs < 0) { iRet.pastHobbs = 0; }
				if (iRet.pastLandings < 0) { iRet.pastLandings = 0; }
				// expireData is cleared and refilled from myExpire, so it holds the same entries
				// without becoming the same list object.
				iRet.expireData.clear();
				iRet.expireData.addAll(myExpire);
				
				//Check up if the ID not exists.
				if (checkAircraft(iRet)) {

					//Add a new aircraft to current aircraft list
					renronexMain.fltAcf.Add(iRet,true);
					
					//Save config.
					renronexMain.config.saveConfig();
					
					//Reload adapter.
					setAdapter(true);

					// Reached only when checkAircraft found no duplicate; after a duplicate the
					// pop-up stays open with its alert and the typed text, and nothing is added.
					dialog.dismiss();
				}
			}
		});
		
		// Sets Save's initial state, since restoring the text above fired no watcher.
		PopUpButtonSet();
	}

	/**
	 * Asks the input manager to hide the soft keyboard for each field's window.
	 */
	private void hidePopUpKeyboard() {

		InputMethodManager inputManager = (InputMethodManager)
		getSystemService(Context.INPUT_METHOD_SERVICE);
		
		inputManager.hideSoftInputFromWindow(myID.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(mySpd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myManuf.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myModel.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myCons.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myFuel.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myFixed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myMaint.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myCrew.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myOther.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myHobbs.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(myLandings.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Enables Save only when ID, manufacturer and model pass isMessageText and all nine numeric
	 * fields pass isNumber and are not negative; zero is allowed. Example: a speed that parses to
	 * -5 disables Save.
	 */
	private void PopUpButtonSet() {
		
		boolean iRet = true;
		
		if (!renronexMain.funcs.isMessageText(myIDText)) { iRet = false; }
		if (!renronexMain.funcs.isNumber(mySpdText)) { iRet = false; }
		if (!renronexMain.funcs.isMessageText(myManufText)) { iRet = false; }
		if (!renronexMain.funcs.isMessageText(myModelText)) { iRet = false; }
		if (!renronexMain.funcs.isNumber(myConsText)) { iRet = false; }
		if (!renronexMain.funcs.isNumber(myFuelText)) { iRet = false; }
		if (!renronexMain.funcs.isNumber(myFixedText)) { iRet = false; }
		if (!renronexMain.funcs.isNumber(myMaintText)) { iRet = false; }
		if (!renronexMain.funcs.isNumber(myCrewText)) { iRet = false; }
		if (!renronexMain.funcs.isNumber(myOtherText)) { iRet = false; }
		if (!renronexMain.funcs.isNumber(myHobbsText)) { iRet = false; }
		if (!renronexMain.funcs.isNumber(myLandingsText)) { iRet = false; }
		
		// These parses run only after every numeric field passed isNumber, so text that fails that
		// check never reaches Double.valueOf here.
		if (iRet) {
			
			//Numbers rules
			if (Double.valueOf(mySpdText) < 0) { iRet = false; }
			if (Double.valueOf(myConsText) < 0) { iRet = false; }
			if (Double.valueOf(myFuelText) < 0) { iRet = false; }
			if (Double.valueOf(myFixedText) < 0) { iRet = false; }
			if (Double.valueOf(myMaintText) < 0) { iRet = false; }
			if (Double.valueOf(myCrewText) < 0) { iRet = false; }
			if (Double.valueOf(myOtherText) < 0) { iRet = false; }
			if (Double.valueOf(myHobbsText) < 0) { iRet = false; }
			if (Double.valueOf(myLandingsText) < 0) { iRet = false; }
		}
	
		saveBtn.setEnabled(iRet);
		
		//Restore the memory
		System.gc();
	}
	
	/**
	 * Compares tail numbers case-insensitively, so "ab12" clashes with a stored "AB12". On the
	 * first match it shows an alert whose OK returns focus to the ID field, stops scanning and
	 * returns false; true means the tail number is new.
	 */
	private boolean checkAircraft(flightAircraftItem tData) {
		
		boolean iRet = true;
		
		for (int i = 0; i < renronexMain.fltAcf.aircraftList.size(); i++) {
			
			//Get the data
			flightAircraftItem sData = renronexMain.fltAcf.aircraftList.get(i);
			
			//Check if it is present
			if (sData.tailNumber.toUpperCase().compareTo(tData.tailNumber.toUpperCase()) == 0) {
				
				iRet = false;

				alertDlg = new AlertDialog.Builder(ctx)
				.setMessage(getResources().getText(R.string.acf_exists))
				.setPositiveButton(getResources().getText(R.string.alert_ok),
					new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						//Return the focus to the ID field
						myID.requestFocus();
					}
				})
				.create();
				alertDlg.setCancelable(false);
				alertDlg.show();
				
				break;
			}
		}
		
		return iRet;
	}

	/**
	 * Counts the aircraft in the shared list whose selected flag is set.
	 */
	private static int selectedCount() {
		
		int iRet = 0;
		
		//Calculate the count
		for (int i = 0; i < renronexMain.fltAcf.aircraftList.size(); i++) {
			
			if (renronexMain.fltAcf.aircraftList.get(i).selected) { iRet++; }
		}
		
		return iRet;
	}

	/**
	 * Detaches the list, shows a non-cancelable progress dialog with its own Cancel button, and
	 * starts deleteTask; the annotations allow the executeOnExecutor call, which the runtime SDK
	 * check below guards.
	 */
	@SuppressLint("NewApi") @TargetApi(11)
	private void deleteSelected() {
		
		//Set to null
		listView.setAdapter(null);
		adapter = null;
		
		//Start the deleting
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.log_deleting));
		progressDialog.setCancelable(false);
		// Cancel dismisses the dialog, sets iNet's cancel flag and cancels the task with
		// interruption, then drops both references; the task's onCancelled then rebuilds the list
		// locally.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
				getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (progressDialog != null)
					progressDialog.dismiss();
				if (iNet.netCancel != true)
					iNet.netCancel = true;
				my_task.cancel(true);
				progressDialog = null;
				my_task = null;
			}
		});
		progressDialog.show();
		
		//Run on a dedicated thread pool executor.
		my_task = new deleteTask();
		
		// From API level 11 the task runs on its own new pool; shutdown right after submission
		// only refuses new work, so the submitted task still runs. Earlier versions use the
		// default execute.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			ThreadPoolExecutor my_thread_pool = new ThreadPoolExecutor(60, 80, 10, 
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
			my_task.executeOnExecutor(my_thread_pool, (Void[]) null);
			my_thread_pool.shutdown();
		}
		else { my_task.execute((Void[]) null); }
	}

	/**
	 * Same pattern as deleteSelected, but runs syncTask and leaves the list detached, as
	 * setAdapter already did before calling here.
	 */
	@SuppressLint("NewApi") @TargetApi(11)
	private void dataSync() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.log_sync));
		progressDialog.setCancelable(false);
		// Cancel stops the sync the same way as for deletion, and syncTask's onCancelled rebuilds
		// the list from local data.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
				getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (progressDialog != null)
					progressDialog.dismiss();
				if (iNet.netCancel != true)
					iNet.netCancel = true;
				my_task.cancel(true);
				progressDialog = null;
				my_task = null;
			}
		});
		progressDialog.show();
		
		//Run on a dedicated thread pool executor.
		my_task = new syncTask();
		
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			ThreadPoolExecutor my_thread_pool = new ThreadPoolExecutor(60, 80, 10, 
					TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
			my_task.executeOnExecutor(my_thread_pool, (Void[]) null);
			my_thread_pool.shutdown();
		}
		else { my_task.execute((Void[]) null); }
	}
	
	/**
	 * Deletes the selected aircraft on the server and from the shared list in the background, then
	 * reports and reloads on the UI thread.
	 */
	private class deleteTask extends  AsyncTask<Void, Void, Void> {

		/**
		 * Once set, no further delete requests are sent and every remaining selected aircraft
		 * stays in the list.
		 */
		boolean haveErrors = false;
		
		/**
		 * AsyncTask skips onPostExecute for a cancelled task, so this path only rebuilds from
		 * local data and does not save the config.
		 */
		protected void onCancelled() {

			super.onCancelled();
			
			//Rebuild the list from local data after a cancelled run
			setAdapter(false);
		}
		
		/**
		 * Runs on the UI thread after the work ends: closes the progress dialog, saves the config,
		 * shows net_fail if any request failed, then reloads with sync requested, which syncs
		 * again when Wi-Fi is connected.
		 */
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			
			// Both paths save the config and reload the list with sync requested.
			renronexMain.config.saveConfig();
			if (haveErrors) {
				
				alertDlg = new AlertDialog.Builder(ctx)
				.setMessage(getResources().getText(R.string.net_fail))
				.setPositiveButton(getResources().getText(R.string.alert_ok),
					new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						//Just do nothing, dismiss the dialog and restore the menus
					}
				})
				.create();
				alertDlg.setCancelable(false);
				alertDlg.show();
				
				//Restart the screen
				setAdapter(true);
			}
			else {
				
				//Restart the screen
				setAdapter(true);
			}
		}

		/**
		 * Builds the list to keep: every unselected aircraft, plus selected ones whose server
		 * delete failed or came after a failure. Example: with A, B and C selected and B's request
		 * failing, A is removed, B and C remain, and C gets no request.
		 */
		protected Void doInBackground(Void... params) {
			
		    //Get the list of aircraft (NOT to be deleted)
		    ArrayList<flightAircraftItem> iRet = new ArrayList<flightAircraftItem>();
			
			for (int i = 0; i < renronexMain.fltAcf.aircraftList.size(); i++) {
				
				//Get the data
				flightAircraftItem tData = renronexMain.fltAcf.aircraftList.get(i); 
				
				// A selected aircraft is deleted on the server only when aircraftSync is non-empty
				// and no earlier request failed; with an empty aircraftSync it is just dropped
				// locally. A reply counts as success only when its first ten characters equal a
				// fixed code, and each request is followed by a 20 ms pause.
				if (!tData.selected) {
					
					iRet.add(tData);
				}
				else {
					
					//Delete the entry from the server.
					if ((renronexMain.skycare.aircraftSync.length() > 0) && (!haveErrors)) {
						
						//Send the delete request.
						iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.aircraftSync, "", "4", tData.tailNumber));
						
						//Some error
						if (iNet.netError) { haveErrors = true; }
						else {
							
							//Check the result string
							if (iNet.netResultString.length() > 10) { iNet.netResultString = iNet.netResultString.substring(0, 10); }
							
							//Some error
							if (iNet.netResultString.compareTo("RENRONEX00") != 0) { haveErrors = true; }
						}
						
						//Sleep additional 
						try { Thread.sleep(20); } catch (Exception e) {}
					}
					
					//If error, do not delete
					if (haveErrors) { iRet.add(tData); }
				}
			}
			
			//Reset the list and calc time.
			renronexMain.fltAcf.aircraftList.clear();
			// The shared list is cleared and refilled in place rather than replaced, then calcTime
			// is called on it.
			renronexMain.fltAcf.aircraftList.addAll(iRet);
			renronexMain.fltAcf.calcTime();
			
			//# SUCCESS
			return null;
		}
	}	
	
	/**
	 * Runs the shared aircraft sync in the background, then rebuilds the list on the UI thread.
	 */
	private class syncTask extends  AsyncTask<Void, Void, Void> {

		protected void onCancelled() {

			super.onCancelled();
			
			//Rebuild the list from local data after a cancelled run
			setAdapter(false);
		}

		/**
		 * Saves what the sync brought and rebuilds with syncData false, so finishing a sync never
		 * starts another.
		 */
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			
			//Keep what the sync brought, don't sync again.
			renronexMain.config.saveConfig();
			setAdapter(false);
		}

		/**
		 * Runs fltAcf.Sync on the background thread; the progress dialog stays up until
		 * onPostExecute or a Cancel.
		 */
		protected Void doInBackground(Void... params) {
			
			//Sync data.
			renronexMain.fltAcf.Sync();
			
			//# SUCCESS
			return null;
		}
	}
}
