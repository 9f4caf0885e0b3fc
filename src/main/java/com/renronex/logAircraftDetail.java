/*
 * Shows one aircraft taken from the shared aircraft list: a header with its tail number, total
 * hobbs hours, total landings and summed hourly cost, above a list of expiry items. Two modal
 * dialogs edit the data. One edits the aircraft's performance and cost figures; the other adds or
 * replaces an expiry item keyed by date, hobbs hours or landings. Each dialog copies its inputs,
 * in upper case, into String mirror fields through text watchers, and a validation method
 * re-checks those mirrors on every change to enable or disable the save button. Saving writes into
 * myData, puts it back at the selected index of renronexMain.fltAcf, calls saveConfig and rebuilds
 * the list adapter. A confirmed delete removes every selected expiry item and persists the result
 * the same way.
 */
package com.renronex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class logAircraftDetail extends Activity {
	/**
	 * The aircraft at renronexMain.fltAcf.aircraftSelected, fetched in onCreate; every save
	 * mutates this object and then hands it to Replace at that same index, and the static
	 * selectedCount reads it directly.
	 */
	public static flightAircraftItem myData = null;
	/**
	 * Static so that the static buttonSet can enable or disable it and swap its icon.
	 */
	public static Button btnDelete = null;
	/**
	 * Rebuilt from scratch by every setAdapter call; buttonSet treats null here as no selection.
	 */
	private static logAircraftDetailAdapter adapter = null;
    private AlertDialog alertDialog = null;
    /**
     * Holds whichever popup is open; both dialog methods overwrite it, and their cancel and save
     * handlers dismiss the instance stored here.
     */
    private Dialog dialog = null;
	private ListView listView = null;
    private Context ctx = null;
    private TextView acfID = null;
    private TextView acfHobbs = null;
    private TextView acfLands = null;
    private TextView acfPrice = null;
	private TextView speedTitle = null;
	private TextView consTitle = null;
	private TextView fuelTitle = null;
	private TextView costTitle = null;
	private TextView expireHelp = null;
	private TextView hobbsTitle = null;
	private TextView titleExpires = null;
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
    /**
     * myHobbs and myLandings are reassigned by both dialogs, so they point at the widgets of
     * whichever dialog was opened last.
     */
    private EditText myLandings = null;
	private EditText myName = null;
	private EditText myAction = null;
	private Button myDate = null;
	private Button myType = null;
	private Button saveBtn = null;
	private Button cancelBtn = null;
    /**
     * Mirror strings for the dialog inputs; validation and saving read these rather than the
     * widgets, and acfEdit, acfNew or a list click fill them before a dialog opens.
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
     * Day, month and year in Calendar convention, so month is zero based, which is also what
     * DatePickerDialog takes and returns.
     */
    private int myDay = 0;
    private int myMonth = 0;
    private int myYear = 0;
    /**
     * Expiry kind: 0 is a date, 1 is a hobbs reading, 2 is a landing count; it picks the visible
     * input and how the expires string is encoded.
     */
    private int myTypeText = 0;
	private String myNameText = "";
	private String myActionText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ctx = this;

	    // Must run before screenSet, which reads myData at once; an out-of-range selected index
	    // makes get throw here.
	    myData = renronexMain.fltAcf.aircraftList.get(renronexMain.fltAcf.aircraftSelected);
	    screenSet();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * Inflates the layout, fills the header from myData, wires the list click and finally builds
	 * the adapter, which also sets the delete button state.
	 */
	private void screenSet() {
		setContentView(R.layout.log_aircraft_detail);
		acfID = (TextView)findViewById(R.id.acf_ID);
		acfHobbs = (TextView)findViewById(R.id.acf_hobbs);
		acfLands = (TextView)findViewById(R.id.acf_landings);
		acfPrice = (TextView)findViewById(R.id.acf_total);
		listView = (ListView)findViewById(R.id.acf_listview);
		btnDelete = (Button)findViewById(R.id.acf_delete_btn);
		acfID.setText(myData.tailNumber);
		// Header hours are pastHobbs plus hobbs; the aircraft save stores pastHobbs as the entered
		// total minus hobbs, so this shows the total the user entered unless that was clamped.
		acfHobbs.setText(renronexMain.funcs.num2str(myData.pastHobbs + myData.hobbs,1) + "hr");
		// The landing sum is cast to int, dropping any fraction: 250.0 + 12.0 prints as 262.
		acfLands.setText(String.format("%01d",(int)(myData.pastLandings + myData.lands)));
		// Hourly cost is the sum of five per-hour components: fuel 60 + fixed 40 + maintenance 30
		// + crew 0 + other 5 gives 165 before currency formatting.
		acfPrice.setText(renronexMain.funcs.Currency2Str(myData.hourFuel + myData.hourFixed +
				myData.hourMaintenance + myData.hourCrew + myData.hourOther, false));
		listView.requestFocus();
		// A tap loads the tapped item into the mirror fields and opens the expiry dialog in
		// replace mode (save type 1) at that position.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				flightAircraftExpires tData = 
						myData.expireData.get(position);
				// Starts at today, so items of type 1 or 2 open with today in the date fields.
				Calendar cal = new GregorianCalendar();
				cal.setTime(new java.util.Date());
		        myNameText = tData.expireTitle;
				myTypeText = tData.expireType;
				myActionText = tData.expireDescription;
				switch (tData.expireType) {
					case 0:
						// Type 0 stores expires as four year digits, two month digits counted from
						// 1, then the day; the month has 1 subtracted to fit Calendar. Text that
						// is too short or not numeric throws here.
						cal.set(
								Integer.valueOf(tData.expires.substring(0,4)),
								Integer.valueOf(tData.expires.substring(4,6)) - 1,
								Integer.valueOf(tData.expires.substring(6)));
						myHobbsText = "";
						myLandingsText = "";
						break;
					case 1:
						// A type outside 0 to 2 matches no case and leaves the hobbs and landing
						// mirrors as they were.
						myHobbsText = tData.expires;
						myLandingsText = "";
						break;
					case 2:
						myHobbsText = "";
						myLandingsText = tData.expires;
						break;
				}
		        // Read back after the optional set, so these hold the stored date for type 0 and
		        // today otherwise.
		        myDay = cal.get(Calendar.DAY_OF_MONTH);
		        myMonth = cal.get(Calendar.MONTH);
		        myYear = cal.get(Calendar.YEAR);
		        openExpiresPopUp(position, 1);
			}
		});
		
		setAdapter();
	}
	
	/**
	 * Clears the list and builds a new adapter so the list reflects myData after each change;
	 * buttonSet runs last so the delete button matches the new list.
	 */
	private void setAdapter() {
		listView.setAdapter(null);
		adapter = null;
		adapter = new logAircraftDetailAdapter(
				ctx,
				getResources().getString(R.string.log_expire_days),
				getResources().getString(R.string.log_expire_lands)
				);
		listView.setAdapter(adapter);
		buttonSet();
	}
	
	/**
	 * Expects acfEdit to have filled the mirror fields. The watchers are attached only after the
	 * fields are pre-filled, so the prefill does not trigger validation; the PopUpButtonSet call
	 * at the end covers the initial state.
	 */
	private void openPopUp() {
	    dialog = new Dialog(ctx);
	    dialog.setContentView(R.layout.log_new_aircraft);
	    dialog.setTitle(R.string.log_acf_edit);
	    dialog.setCancelable(false);
	    dialog.show();
	    
	    saveBtn = (Button)dialog.findViewById(R.id.button1);
	    cancelBtn = (Button)dialog.findViewById(R.id.button2);
	    speedTitle = (TextView)dialog.findViewById(R.id.textView4);
	    consTitle = (TextView)dialog.findViewById(R.id.textView5);
	    fuelTitle = (TextView)dialog.findViewById(R.id.textView6);
	    costTitle = (TextView)dialog.findViewById(R.id.textView7);
	    hobbsTitle = (TextView)dialog.findViewById(R.id.textView12);
	    myID = (EditText)dialog.findViewById(R.id.log_id);
	    mySpd = (EditText)dialog.findViewById(R.id.log_speed);
	    myManuf = (EditText)dialog.findViewById(R.id.log_manufacturer);
	    myModel = (EditText)dialog.findViewById(R.id.log_model);
	    myCons = (EditText)dialog.findViewById(R.id.log_cons);
	    myFuel = (EditText)dialog.findViewById(R.id.log_fuel);
	    myFixed = (EditText)dialog.findViewById(R.id.log_fixed);
	    myMaint = (EditText)dialog.findViewById(R.id.log_maint);
	    myCrew = (EditText)dialog.findViewById(R.id.log_crew);
	    myOther = (EditText)dialog.findViewById(R.id.log_other);
	    myHobbs = (EditText)dialog.findViewById(R.id.log_hobbs);
	    myLandings = (EditText)dialog.findViewById(R.id.log_landings);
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
	    // Unit suffixes follow the config; a unit code outside the listed cases leaves only the
	    // base label.
	    String tString = getResources().getString(R.string.log_speed) + " ";
	    switch (renronexMain.config.distanceUnits) {
	    	case 0: tString += "(Kt)"; break;
	    	case 1: tString += "(Mi/h)"; break;
	    	case 2: tString += "(Km/h)"; break;
	    }
	    speedTitle.setText(tString);
	    tString = getResources().getString(R.string.log_fuelburn) + " ";
	    switch (renronexMain.config.volumeUnits) {
	    	case 0: tString += "(Lt/h)"; break;
	    	case 1: tString += "(Gal/h)"; break;
	    }
	    consTitle.setText(tString);
	    tString = getResources().getString(R.string.log_fuel) + " ";
	    switch (renronexMain.config.volumeUnits) {
	    	case 0: tString += "(" + renronexMain.config.currency + "/Lt)"; break;
	    	case 1: tString += "(" + renronexMain.config.currency + "/Gal)"; break;
	    }
	    fuelTitle.setText(tString);
	    costTitle.setText(getResources().getString(R.string.log_costs) + " " + 
	    		"(" + renronexMain.config.currency + ")");
	    hobbsTitle.setText(getResources().getString(R.string.log_acf_hobbs) + " (0.0)");
	    // The tail number is shown but cannot be edited; its mirror still takes part in
	    // validation.
	    myID.setEnabled(false);
	    myManuf.requestFocus();
	    
	    // Called when user type anything... 
	    mySpd.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        // Each watcher mirrors the text in upper case and re-validates, so the save button
	        // tracks every keystroke.
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           mySpdText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
	    myManuf.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myManufText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
	    myModel.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myModelText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
	    myCons.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myConsText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
	    myFuel.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myFuelText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
	    myFixed.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myFixedText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
	    myMaint.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myMaintText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
	    myCrew.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myCrewText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
	    myOther.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myOtherText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
	    myHobbs.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myHobbsText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
	    myLandings.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myLandingsText = s.toString().toUpperCase();
	           PopUpButtonSet();
	        }
	    });
		
		// Cancel leaves myData untouched; the mirrors keep the typed text, but acfEdit overwrites
		// them before the dialog is next opened.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopUpKeyboard();
			    setAdapter();
				dialog.dismiss();
			}
		});
		// Write order matters: fields into myData, Replace into the shared list, saveConfig, then
		// header refresh and list rebuild before dismissing.
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    hidePopUpKeyboard();
			    // Marks the aircraft as changed since it was last synced.
			    myData.sync = false;
	        	myData.manufacturer = myManufText.trim();
	    		myData.model = myModelText.trim();
				// The entered speed goes through speedCalc and is rounded to an int; acfEdit
				// applies the opposite display conversion when it fills the dialog.
				myData.speed = (int)Math.round(renronexMain.funcs.speedCalc(Double.valueOf(mySpdText)));
	        	myData.hourCons = renronexMain.funcs.volumeCalc(Double.valueOf(myConsText));
	        	// Fuel cost per hour is entered consumption times unit price, both in display
	        	// units: 30 × 2.00 = 60. acfEdit recovers the price as 60 / 30 = 2.00.
	        	myData.hourFuel = Double.valueOf(myConsText) * Double.valueOf(myFuelText);
	        	myData.hourFixed = Double.valueOf(myFixedText);
	        	myData.hourMaintenance = Double.valueOf(myMaintText);
	        	myData.hourCrew = Double.valueOf(myCrewText);
	        	myData.hourOther = Double.valueOf(myOtherText);
	        	// Only the part not already counted in hobbs is stored: an entered total of 1235.5
	        	// with hobbs 35.5 gives 1200.0.
	        	myData.pastHobbs = Double.valueOf(myHobbsText) - myData.hobbs;
	        	myData.pastLandings = Double.valueOf(myLandingsText) - myData.lands;
	        	// A total below the recorded amount is clamped to 0, so the header can then show
	        	// more than was entered.
	        	if (myData.pastHobbs < 0) myData.pastHobbs = 0;
	        	if (myData.pastLandings < 0) myData.pastLandings = 0;
				renronexMain.fltAcf.Replace(renronexMain.fltAcf.aircraftSelected, myData);
				renronexMain.config.saveConfig();
			    acfID.setText(myData.tailNumber);
			    acfHobbs.setText(renronexMain.funcs.num2str(myData.pastHobbs + myData.hobbs,1) + "hr");
			    acfLands.setText(String.format("%01d",(int)(myData.pastLandings + myData.lands)));
			    acfPrice.setText(renronexMain.funcs.Currency2Str(myData.hourFuel + myData.hourFixed +
						myData.hourMaintenance + myData.hourCrew + myData.hourOther, false));
			    setAdapter();
				dialog.dismiss();
			}
		});	

		// Sets the initial save state, since no watcher has fired yet.
		PopUpButtonSet();
	}
	
	/**
	 * cpIndex is used only when cpSaveType is 1, meaning replace; with 0 the item is appended.
	 * This method shares saveBtn, cancelBtn, myHobbs and myLandings with openPopUp.
	 */
	private void openExpiresPopUp(int cpIndex, final int cpSaveType) {
		dialog = new Dialog(ctx);
	    dialog.setContentView(R.layout.log_expires_new);
	    dialog.setTitle(R.string.log_components);
	    dialog.setCancelable(false);
	    dialog.show();
	    
	    titleExpires = (TextView)dialog.findViewById(R.id.textView3);
	    myType = (Button)dialog.findViewById(R.id.button1);
	    myDate = (Button)dialog.findViewById(R.id.log_date);
	    saveBtn = (Button)dialog.findViewById(R.id.button2);
	    cancelBtn = (Button)dialog.findViewById(R.id.button3);
	    myName = (EditText)dialog.findViewById(R.id.log_name);
	    myHobbs = (EditText)dialog.findViewById(R.id.log_hobbs);
	    myLandings = (EditText)dialog.findViewById(R.id.log_landings);
	    myAction = (EditText)dialog.findViewById(R.id.log_action);
	    expireHelp = (TextView)dialog.findViewById(R.id.expire_help);
	    // Only the input that matches the type is visible and enabled; the other two are hidden
	    // and disabled.
	    switch (myTypeText) {
		    case 0:
			    titleExpires.setText(getResources().getString(R.string.log_expire_date));
			    expireHelp.setText(R.string.log_expire_date_help);
			    myType.setText(R.string.log_expire_type0);
				myDate.setVisibility(View.VISIBLE);
			    myHobbs.setVisibility(View.GONE);
			    myLandings.setVisibility(View.GONE);
				myDate.setEnabled(true);
				myHobbs.setEnabled(false);
				myLandings.setEnabled(false);
		    	break;
		    case 1:
			    // Only the hobbs type gets the "(0.0)" hint on its title.
			    titleExpires.setText(getResources().getString(R.string.log_expire_date) + " (0.0)");
			    expireHelp.setText(R.string.log_expire_hobbs_help);
			    myType.setText(R.string.log_expire_type1);
			    myDate.setVisibility(View.GONE);
			    myHobbs.setVisibility(View.VISIBLE);
			    myLandings.setVisibility(View.GONE);
				myDate.setEnabled(false);
				myHobbs.setEnabled(true);
				myLandings.setEnabled(false);
		    	break;
		    case 2:
			    titleExpires.setText(getResources().getString(R.string.log_expire_date));
			    expireHelp.setText(R.string.log_expire_lands_help);
			    myType.setText(R.string.log_expire_type2);
			    myDate.setVisibility(View.GONE);
			    myHobbs.setVisibility(View.GONE);
			    myLandings.setVisibility(View.VISIBLE);
				myDate.setEnabled(false);
				myHobbs.setEnabled(false);
				myLandings.setEnabled(true);
		    	break;    
	    }
	    
	    myName.setText(myNameText);
	    // The date button is filled from the date fields even when it is hidden, so switching to
	    // type 0 shows today or the stored date.
	    myDate.setText(renronexMain.funcs.getDate(myDay, myMonth, myYear));
	    myHobbs.setText(myHobbsText);
	    myLandings.setText(myLandingsText);
	    myAction.setText(myActionText);
	    
	    myName.requestFocus();

	    // Called when user type anything... 
	    myName.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myNameText = s.toString().toUpperCase();
	           PopUpExpiresButtonSet();
	        }
	    });
	    // The type picker uses a multi-choice list as a single choice: tapping any row sets the
	    // type to that row and closes the list at once.
	    myType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	        	hideExpiresPopUpKeyboard();
	        	
				CharSequence[] tmpItems = new CharSequence[3];
		    	boolean[] tmpCheck = new boolean[6]; 
		    	tmpItems[0] = (CharSequence)getResources().getText(R.string.log_expire_type0);
		    	tmpItems[1] = (CharSequence)getResources().getText(R.string.log_expire_type1);
		    	tmpItems[2] = (CharSequence)getResources().getText(R.string.log_expire_type2);
		    	
		    	// Pre-checks the row of the current type.
		    	tmpCheck[0] = myTypeText == 0;
		    	tmpCheck[1] = myTypeText == 1;
		    	tmpCheck[2] = myTypeText == 2;
		    	
		    	alertDialog = new AlertDialog.Builder(ctx)
	            	.setCancelable(true)
	            	.setMultiChoiceItems(tmpItems, tmpCheck, new DialogInterface.OnMultiChoiceClickListener() {

		            	@Override
		            	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		    		    	// The row index 0 to 2 is used directly as the type code.
		    		    	myTypeText = which;
		    			    switch (myTypeText) {
		    				    case 0:
		    				    	titleExpires.setText(
		    				    			getResources().getString(R.string.log_expire_date));
			    				    expireHelp.setText(R.string.log_expire_date_help);
		    				    	myType.setText(R.string.log_expire_type0);
		    						myDate.setVisibility(View.VISIBLE);
		    					    myHobbs.setVisibility(View.GONE);
		    					    myLandings.setVisibility(View.GONE);
		    						myDate.setEnabled(true);
		    						myHobbs.setEnabled(false);
		    						myLandings.setEnabled(false);
		    				    	break;
		    				    case 1:
		    				    	titleExpires.setText(getResources().getString(
		    				    			R.string.log_expire_date) + " (0.0)");
			    				    expireHelp.setText(R.string.log_expire_hobbs_help);
		    				    	myType.setText(R.string.log_expire_type1);
		    					    myDate.setVisibility(View.GONE);
		    					    myHobbs.setVisibility(View.VISIBLE);
		    					    myLandings.setVisibility(View.GONE);
		    						myDate.setEnabled(false);
		    						myHobbs.setEnabled(true);
		    						myLandings.setEnabled(false);
		    				    	break;
		    				    case 2:
		    				    	titleExpires.setText(
		    				    			getResources().getString(R.string.log_expire_date));
			    				    expireHelp.setText(R.string.log_expire_lands_help);
		    				    	myType.setText(R.string.log_expire_type2);
		    					    myDate.setVisibility(View.GONE);
		    					    myHobbs.setVisibility(View.GONE);
		    					    myLandings.setVisibility(View.VISIBLE);
		    						myDate.setEnabled(false);
		    						myHobbs.setEnabled(false);
		    						myLandings.setEnabled(true);
		    				    	break;
		    			    }
			    			// Re-validates because the required field changes with the type.
			    			PopUpExpiresButtonSet();
			    			alertDialog.dismiss();
		    			}
	    		}).create();
		    	alertDialog.show();		
			}
		});
	    myDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	        	hideExpiresPopUpKeyboard();
				
				// Opens at the current date fields; the chosen date comes back through
				// myDateSetListener.
				DatePickerDialog tDate = new DatePickerDialog(ctx, 
						myDateSetListener, myYear, myMonth, myDay);
				tDate.show();
			}
		});
	    myHobbs.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myHobbsText = s.toString().toUpperCase();
	           PopUpExpiresButtonSet();
	        }
	    });
	    myLandings.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myLandingsText = s.toString().toUpperCase();
	           PopUpExpiresButtonSet();
	        }
	    });
	    myAction.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        }
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	           myActionText = s.toString().toUpperCase();
	           PopUpExpiresButtonSet(); 
	        }
	    });
		
		// Cancel discards the dialog without touching myData; the list is rebuilt anyway.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideExpiresPopUpKeyboard();
			    setAdapter();
				dialog.dismiss();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideExpiresPopUpKeyboard();
				// A fresh item is built on every save, so replace mode resets alarmIcon to 0
				// instead of keeping the old item's value.
				flightAircraftExpires tData = new flightAircraftExpires();
				tData.alarmIcon = 0;
				tData.expireType = myTypeText;
				tData.expireTitle = myNameText.trim().toUpperCase();
				switch (myTypeText) {
					case 0:
						// Encodes yyyyMMdd with month + 1 because the fields hold a zero-based
						// month: month 2 is written as "03". This must stay in step with the
						// substring parsing in the list click handler.
						tData.expires = 
							String.format("%04d",myYear) +
							String.format("%02d",myMonth + 1) +
							String.format("%02d",myDay)
							;
						break;
					case 1:
						// Hobbs expiries are stored as num2str of the parsed value; landing
						// expiries keep the trimmed text as typed.
						tData.expires = 
							renronexMain.funcs.num2str(
									Double.valueOf(myHobbsText.trim().toUpperCase()),1);
						break;
					case 2:
						tData.expires = 
							myLandingsText.trim().toUpperCase();
						break;
				}
				tData.expireDescription = myActionText.trim().toUpperCase();
				// 0 appends through Add; any other value replaces the item at cpIndex.
				if (cpSaveType == 0)
					myData.Add(tData);
				else
					myData.Replace(cpIndex, tData);
				
				// Same persist sequence as the aircraft save: mark unsynced, put back into the
				// shared list, save config, rebuild the list.
				myData.sync = false;
				renronexMain.fltAcf.Replace(renronexMain.fltAcf.aircraftSelected, myData);
				renronexMain.config.saveConfig();
				
			    setAdapter();
				dialog.dismiss();
			}
		});	
		
		// Sets the initial save state for the pre-filled item.
		PopUpExpiresButtonSet();
	}
	
	// register the callback to be invoked when a date is set
	private DatePickerDialog.OnDateSetListener myDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	    // monthOfYear is zero based, which matches myMonth; the zero-based month is later turned
	    // into a 1-based one only when the item is encoded.
	    public void onDateSet(DatePicker view, int year, 
	                          int monthOfYear, int dayOfMonth) {
	        myDay = dayOfMonth;
	        myMonth = monthOfYear;
	        myYear = year;
	        
	        // PopUpExpiresButtonSet does not check the date, so picking one never changes
	        // validity; the call keeps the button state current.
	        myDate.setText(renronexMain.funcs.getDate(myDay, myMonth, myYear));
	        PopUpExpiresButtonSet();
	    }
	};

	/**
	 * Hides the keyboard for the aircraft dialog's fields; HIDE_NOT_ALWAYS leaves a keyboard the
	 * user forced open in place.
	 */
	private void hidePopUpKeyboard() {
    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
	 * Uses the expiry dialog's fields, so it must be called only while that dialog's widgets are
	 * the ones assigned.
	 */
	private void hideExpiresPopUpKeyboard() {
    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.hideSoftInputFromWindow(myName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	inputManager.hideSoftInputFromWindow(myHobbs.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	inputManager.hideSoftInputFromWindow(myLandings.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	inputManager.hideSoftInputFromWindow(myAction.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Two passes: format checks on all fields first, then negative checks only if every format
	 * check passed, so Double.valueOf is reached only for text isNumber accepted. Zero is allowed:
	 * an other cost of "0" passes, "-1" disables save.
	 */
	private void PopUpButtonSet()
	{
		boolean iRet = true;
		if (!renronexMain.funcs.isMessageText(myIDText)) iRet = false;
		if (!renronexMain.funcs.isNumber(mySpdText)) iRet = false;
		if (!renronexMain.funcs.isMessageText(myManufText)) iRet = false;
		if (!renronexMain.funcs.isMessageText(myModelText)) iRet = false;
		if (!renronexMain.funcs.isNumber(myConsText)) iRet = false;
		if (!renronexMain.funcs.isNumber(myFuelText)) iRet = false;
		if (!renronexMain.funcs.isNumber(myFixedText)) iRet = false;
		if (!renronexMain.funcs.isNumber(myMaintText)) iRet = false;
		if (!renronexMain.funcs.isNumber(myCrewText)) iRet = false;
		if (!renronexMain.funcs.isNumber(myOtherText)) iRet = false;
		if (!renronexMain.funcs.isNumber(myHobbsText)) iRet = false;
		if (!renronexMain.funcs.isNumber(myLandingsText)) iRet = false;
		if (iRet) {
			if (Double.valueOf(mySpdText) < 0) iRet = false;
			if (Double.valueOf(myConsText) < 0) iRet = false;
			if (Double.valueOf(myFuelText) < 0) iRet = false;
			if (Double.valueOf(myFixedText) < 0) iRet = false;
			if (Double.valueOf(myMaintText) < 0) iRet = false;
			if (Double.valueOf(myCrewText) < 0) iRet = false;
			if (Double.valueOf(myOtherText) < 0) iRet = false;
			if (Double.valueOf(myHobbsText) < 0) iRet = false;
			if (Double.valueOf(myLandingsText) < 0) iRet = false;
		}
		saveBtn.setEnabled(iRet);
		System.gc();
	}

	/**
	 * The name must pass isMessageText. The action is optional: blank passes, and non-blank text
	 * must pass isMessageText. Type 0 needs no numeric field; types 1 and 2 need a non-negative
	 * number.
	 */
	private void PopUpExpiresButtonSet()
	{
		boolean iRet = true;
		if (!renronexMain.funcs.isMessageText(myNameText)) iRet = false;
		if (!renronexMain.funcs.isMessageText(myActionText) && myActionText.trim().length() > 0) iRet = false;
		switch (myTypeText) {
			case 1:
				if (!renronexMain.funcs.isNumber(myHobbsText)) iRet = false;
				// The nested if parses only when nothing has failed yet, including the name and
				// action checks.
				if (iRet) if (Double.valueOf(myHobbsText) < 0) iRet = false;
				break;
			case 2:
				if (!renronexMain.funcs.isNumber(myLandingsText)) iRet = false;
				if (iRet) if (Double.valueOf(myLandingsText) < 0) iRet = false;
				break;
		}
		saveBtn.setEnabled(iRet);
		
		System.gc();
	}
	
	/**
	 * Static and driven only by static state: enabled when an adapter exists and at least one
	 * expiry item is selected, with the icon swapped to match.
	 */
	public static void buttonSet() {
    	boolean iDel = false;
    	if (null != adapter)
    		iDel = selectedCount() > 0;
		btnDelete.setEnabled(iDel);
 	  	if (btnDelete.isEnabled())
 	  		btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon);
 	  	else
 	  		btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
	}
    
	/**
	 * Counts the items in myData.expireData whose selected flag is set; this is 0 on an empty
	 * list.
	 */
	private static int selectedCount() {
		int iRet = 0;
    	for (int i=0;i<myData.expireData.size();i++) {
    		if (myData.expireData.get(i).selected) iRet++; 
    	}
    	return iRet;
	}
	
	/**
	 * Ends the activity; nothing is saved here, as each dialog saves itself.
	 */
	public void backPressed(View view) {
		finish();
	}

	/**
	 * Converts stored values to display units and fills the mirrors before openPopUp.
	 */
	public void acfEdit(View view) {
    	double tSpeed = myData.speed;
    	double tCons = myData.hourCons;
    	switch (renronexMain.config.distanceUnits) {
    		// Distance case 1 gives 100 × 1.852 / 1.6093 ≈ 115.08, and case 2 gives 100 × 1.852 =
    		// 185.2; case 0 keeps the stored value. The result is formatted with 0 as the decimal
    		// argument.
    		case 1: tSpeed = (tSpeed * 1.852) / 1.6093; break;
    		case 2: tSpeed = (tSpeed * 1.852); break;
    	}
    	switch (renronexMain.config.volumeUnits) {
    		// Volume case 1 scales consumption by 0.22, so 100 becomes 22; any other code keeps
    		// the stored value.
    		case 1: tCons = tCons*0.22; break;  
    	}
    	double tfPrice = 0;
    	// The guard avoids dividing by zero: zero consumption shows a fuel price of 0.
    	if (tCons > 0) {
    		tfPrice = myData.hourFuel / tCons;
    	}
		
		myIDText = myData.tailNumber; 
        mySpdText = renronexMain.funcs.num2str(tSpeed,0);
        myManufText = myData.manufacturer;
        myModelText = myData.model;
        myConsText = renronexMain.funcs.num2str(tCons,2);
        myFuelText = renronexMain.funcs.num2str(tfPrice,2);
        myFixedText = renronexMain.funcs.num2str(myData.hourFixed,2);
        myMaintText = renronexMain.funcs.num2str(myData.hourMaintenance,2);	
        myCrewText = renronexMain.funcs.num2str(myData.hourCrew,2);	
        myOtherText = renronexMain.funcs.num2str(myData.hourOther,2);  
        // Shows the hobbs total, and the save subtracts hobbs again; landings are shown the same
        // way as a truncated integer.
        myHobbsText = renronexMain.funcs.num2str(myData.pastHobbs + myData.hobbs,1);
        myLandingsText = String.format("%01d",(int)(myData.pastLandings + myData.lands));
       	openPopUp();
	}

	/**
	 * Resets the mirrors to a blank date-type item dated today and opens the expiry dialog in add
	 * mode, where the index 0 is ignored.
	 */
	public void acfNew(View view) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(new java.util.Date());
        myDay = cal.get(Calendar.DAY_OF_MONTH);
        myMonth = cal.get(Calendar.MONTH);
        myYear = cal.get(Calendar.YEAR);
        myNameText = "";
		myTypeText = 0;
		myHobbsText = "";
		myLandingsText = "";
		myActionText = "";
        openExpiresPopUp(0, 0);
	}

	/**
	 * Asks for confirmation in a dialog that cannot be cancelled; yes runs deleteSelected and no
	 * does nothing.
	 */
	public void acfDelete(View view) {
    	alertDialog = new AlertDialog.Builder(ctx)
    		.setMessage(getResources().getText(R.string.generic_delete))
    		.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	deleteSelected();
		            }
        		})
            	.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	;
		            }
            }).create();
    	alertDialog.setCancelable(false);
        alertDialog.show();		
    }

	/**
	 * Copies the unselected items aside, then clears and refills the same list object, so any
	 * other reference to myData.expireData sees the change. With nothing selected the list stays
	 * as it was, but it is still persisted and rebuilt.
	 */
	private void deleteSelected() {
		ArrayList<flightAircraftExpires> tData = new ArrayList<flightAircraftExpires>();
    	tData.clear();
    	for (int i=0;i<myData.expireData.size();i++) {
	    	if (!myData.expireData.get(i).selected) tData.add(myData.expireData.get(i));
    	}
    	myData.expireData.clear();
    	myData.expireData.addAll(tData);
		// Same persist sequence as the saves: mark unsynced, Replace, saveConfig, then setAdapter,
		// whose buttonSet call disables delete again.
		myData.sync = false;
		renronexMain.fltAcf.Replace(renronexMain.fltAcf.aircraftSelected, myData);
    	renronexMain.config.saveConfig();
    	setAdapter();
	}
}
