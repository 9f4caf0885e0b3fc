/*
 * Shows the flight log as a filtered list and lets the user add, edit, delete and auto-log
 * flights, keeping the log in step with a server. Filter state (type, aircraft, start and end
 * dates as yyyyMMdd strings) lives in fields and is joined into one filter string each time
 * setAdapter rebuilds the list; setAdapter may instead start a background sync, whose completion
 * rebuilds the list without syncing. The edit dialog shares the my* fields with its callers, its
 * text watchers and its pickers: callers fill them, openPopUp copies them into views, watchers
 * write back and re-validate, and Save builds a log item from them. Deletion and sync run as
 * AsyncTasks held in my_task behind a cancelable progress dialog.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class logMenu extends Activity {
	/**
	 * Adapter behind the list, rebuilt on every setAdapter call and null while a sync or deletion
	 * runs; buttonSet checks it for null before counting selections.
	 */
	private static logMenuAdapter adapter = null;
	
	/**
	 * These view references are static so the static buttonSet can reach the footer buttons;
	 * screenSet assigns them when the layout is inflated.
	 */
	private static Button startBtn = null;
	private static Button endBtn = null;
	private static EditText filterAcf = null;
	private static EditText filterFltType = null;
	private static Button btnDelete = null;
	private static Button btnAuto = null;
	
	/**
	 * When true at resume time, onResume rebuilds the list without syncing and then clears it, so
	 * one request causes one rebuild.
	 */
	public static boolean screenRefresh = false;
	
	/**
	 * The delete or sync task currently running; the progress dialog's cancel button cancels it
	 * and clears this reference.
	 */
	private AsyncTask<Void, Void, Void> my_task = null;
	private ProgressDialog progressDialog = null;
	private AlertDialog alertDlg = null;
	private Dialog dialog = null;
	private Dialog detailsDialog = null;
	/**
	 * Network helper used by the delete task for each server request; both cancel buttons set its
	 * netCancel flag.
	 */
	private netFuncs iNet = new netFuncs();
	
	private ListView listView = null;
	private Button cancelButton = null;
	private Button saveButton = null;
	private Button dateButton = null;
	private Button timeButton = null;
	private TextView titleTime = null;
	private TextView titleFees = null;
	
	private EditText origin = null;
	private EditText destination = null;
	private EditText flightTime = null;
	private EditText lands = null;
	private EditText fees = null;
	private EditText comments = null;
	private EditText aircraft = null;	
	private EditText fltNature = null;
	
	/**
	 * Date and time of the flight in the edit dialog; myMonth is zero-based like Calendar and
	 * DatePicker, so one is added whenever it is written out as text.
	 */
	private int myDay = 0;
	private int myMonth = 0;
	private int myYear = 0;
	private int myHour = 0;
	private int myMinute = 0;

	/**
	 * Upper-cased text of the flight type filter, updated on every keystroke but applied only when
	 * the list is next rebuilt.
	 */
	private String filterType = "";
	
	/**
	 * Raw text of the edit dialog fields, kept current by its text watchers, checked by
	 * PopUpButtonSet and parsed only when Save is pressed.
	 */
	private String myAircraft = "";
	private String myType = "";
	private String myComments = "";
	private String myOrigin = "";
	private String myDest = "";
	private String myTime = "";
	private String myLands = "";
	private String myFees = "";
	/**
	 * Filter range bounds as eight-digit yyyyMMdd strings, shown on the two date buttons through
	 * funcs.getDate.
	 */
	private String startDate = "";
	private String endDate = "";

	/**
	 * Aircraft filter text, upper-cased, appended last to the adapter's filter string.
	 */
	private String aircraftID = "";
	
	private Context ctx = null;
	/**
	 * True until the first sync finishes; only while it is true does syncTask also sync the
	 * aircraft data.
	 */
	private boolean startUp = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//-----------------1.00 set variables---------------------
		this.startUp = true;
		// Cleared so the onResume that follows onCreate does not rebuild the list a second time on
		// top of the one screenSet starts.
		this.screenRefresh = false;
		this.ctx = this;
		this.adapter = null;
		
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		
		// Default start of the range: the previous year, padded to four digits, followed by
		// "0101", that is the first of January.
		this.startDate = new StringBuilder(String.valueOf(String.format("%04d", cal.get(Calendar.YEAR)-1))).append("0101").toString();
		// Default end of the range is today as yyyyMMdd; Calendar.MONTH is zero-based, so one is
		// added before padding to two digits.
		this.endDate = new StringBuilder(String.valueOf(String.format("%04d", cal.get(Calendar.YEAR)))).append(String.format("%02d", cal.get(Calendar.MONTH)+1)).append(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))).toString();
		
		this.aircraftID = "";
		
		//-----------------10.00 final configuration-----------------
		this.screenSet();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Rebuild from local data only; passing false never starts a sync.
		if(this.screenRefresh){ //refresh the list when requested
			setAdapter(false);
		}//finish if need refresh

		this.screenRefresh = false;
	}
	
	//-------------------------------------------------------------------------------------------------------
	//------------------------------------------------------screen setup---------------------------------
	//-------------------------------------------------------------------------------------------------------
	private void screenSet(){
		//----------------------2.00 screen setup--------------
		setContentView(R.layout.log_list);
				
		// Wires the list, the filter controls and the footer buttons, then builds the list with a
		// sync request.
		this.listView = (ListView) findViewById(R.id.log_listview);
		
		this.startBtn = (Button) findViewById(R.id.button1);
		this.endBtn = (Button) findViewById(R.id.button2);
		
		this.filterAcf = (EditText) findViewById(R.id.log_aircraft);
		this.filterFltType = (EditText) findViewById(R.id.log_nature);
		
		this.btnDelete = (Button) findViewById(R.id.log_delete_btn);
		this.btnAuto = (Button) findViewById(R.id.log_auto_btn);
		
		//--------------initialize screen------------
		this.filterAcf.setText(this.aircraftID);
		// The date buttons show the formatted range; the stored strings stay in yyyyMMdd form for
		// the filter.
		this.startBtn.setText(renronexMain.funcs.getDate(this.startDate));
		this.endBtn.setText(renronexMain.funcs.getDate(this.endDate));
		
		//---------------3.00 listeners-----------------------
		
		//---------filter change-------------
		this.filterFltType.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				// Only the field changes here; the list is refiltered when the filter button is
				// pressed or a range date is picked.
				logMenu.this.filterType = s.toString().toUpperCase();
			}
		});
		
		this.filterAcf.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				logMenu.this.aircraftID = s.toString().toUpperCase();
			}
		});
	    
		//-------------list selection---------------
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				
				logMenu.this.hideKeyboard();
				// Row 0 opens nothing, and row n maps to adapter item n-1, so the adapter's items
				// start at the list's second row.
				if(position > 0){
					flightLogItem tData = adapter.getItem(position-1);
					// When cost values exist for this aircraft and flight time, the cost breakdown
					// is shown first; otherwise the edit dialog opens directly.
					if(renronexMain.fltAcf.getValuesByTime(tData.aircraft, tData.flightTime).exist){
						logMenu.this.openDetailPopUp(tData);
					}else{
						logMenu.this.myType = tData.type;

						// originDate is yyyyMMdd: characters 0-3 are the year, 4-5 the month (made
						// zero-based by subtracting one) and 6 onward the day.
						logMenu.this.myYear = Integer.valueOf(tData.originDate.substring(0, 4));
						logMenu.this.myMonth = Integer.valueOf(tData.originDate.substring(4, 6))-1;
						logMenu.this.myDay = Integer.valueOf(tData.originDate.substring(6));
						// originTime is HH:mm: characters 0-1 are the hour and everything from
						// index 3 is the minute.
						logMenu.this.myHour = Integer.valueOf(tData.originTime.substring(0, 2));
						logMenu.this.myMinute = Integer.valueOf(tData.originTime.substring(3));
						logMenu.this.myAircraft = tData.aircraft;
						logMenu.this.myOrigin = tData.origin;
						logMenu.this.myDest = tData.destination;
						// Numbers are turned back into text because the dialog fields and their
						// validation work on strings.
						logMenu.this.myTime = renronexMain.funcs.num2str(tData.flightTime, 1);
						logMenu.this.myFees = renronexMain.funcs.num2str(tData.fees, 2);
						logMenu.this.myLands = String.format("%01d", tData.Landings);
						logMenu.this.myComments = tData.comments;

						// Save type 1 opens the dialog in edit mode; the item's index is later
						// passed to Replace.
						logMenu.this.openPopUp(1, tData.index);
					}
				}
			}
		});
		
		//----------------4.00 generate listview---------------
		this.setAdapter(true);
	}
	
	/**
	 * Same as the two-argument form, but a sync happens only on Wi-Fi.
	 */
	private void setAdapter(boolean syncData){				
		 setAdapter(syncData, false);
	}//finish setAdapter
	
	/**
	 * The list is cleared first. If syncData is set and Wi-Fi is connected, or forceSync is set,
	 * only a sync starts, and its completion calls back here with syncData false. Otherwise the
	 * adapter is filtered with one string made of the type text passed through rightSpaces with
	 * width 4, the eight-digit start date, the eight-digit end date and the trimmed aircraft text,
	 * in that order.
	 */
	private void setAdapter(boolean syncData, boolean forceSync){
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Detaching before either path means the list stays empty while a sync runs, until
        // syncTask rebuilds it.
        this.listView.setAdapter(null);
		this.adapter = null;
		
		if(syncData && (mWifi.isConnected() || forceSync)){
			dataSync();
		}else{
			this.adapter = new logMenuAdapter(this.ctx);
			this.adapter.getFilter().filter(new StringBuilder(String.valueOf(renronexMain.funcs.rightSpaces(this.filterType.trim().toUpperCase(), 4))).append(this.startDate).append(this.endDate).append(this.aircraftID.trim()).toString());
	        this.listView.setAdapter(this.adapter);
	        // Called after the new adapter is set, so the delete button reflects the current
	        // selection.
	        buttonSet();
			System.gc();
		}//finish need to sync first
	}//finish setAdapter
	
	//--------------------------------------------------------------------------------------------	
	//----------------------------------------------keyboards---------------------------------------
	//--------------------------------------------------------------------------------------------
	private void hideKeyboard(){
		// The filter field's window token is the activity window's, so this hides the keyboard for
		// the main screen.
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
	      
	      inputManager.hideSoftInputFromWindow(this.filterAcf.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	//-------------------------------------------------------------------------------------------------------------------------
	//---------------------------------------------------popup screens - i used XML files------------------------------------------
	//-------------------------------------------------------------------------------------------------------------------------
	private void openDetailPopUp(flightLogItem fData){
		// Shows the cost breakdown that getValuesByTime returns for the flight's aircraft and
		// time, plus the flight's own fees. Its save button loads the flight into the my* fields,
		// opens the edit dialog and closes this one; cancel only closes it.
		this.detailsDialog = new Dialog(this.ctx);
		this.detailsDialog.setContentView(R.layout.log_quote);
		this.detailsDialog.setCancelable(false);

		this.detailsDialog.show();
		
		// saveButton and cancelButton are shared by all dialogs, so they always belong to the
		// dialog opened last.
		this.saveButton = (Button) this.detailsDialog.findViewById(R.id.button1);
		this.cancelButton = (Button) this.detailsDialog.findViewById(R.id.button2);
		
		TextView rteTail = (TextView) this.detailsDialog.findViewById(R.id.rte_tail);
		TextView rteTrack = (TextView) this.detailsDialog.findViewById(R.id.rte_track);
		TextView rteTime = (TextView) this.detailsDialog.findViewById(R.id.rte_time);
		TextView rteDist = (TextView) this.detailsDialog.findViewById(R.id.rte_dist);
		TextView rteLands = (TextView) this.detailsDialog.findViewById(R.id.rte_landings);
		TextView rteFixed = (TextView) this.detailsDialog.findViewById(R.id.rte_fixed);
		TextView rteMaint = (TextView) this.detailsDialog.findViewById(R.id.rte_maint);
		TextView rteCrew = (TextView) this.detailsDialog.findViewById(R.id.rte_crew);
		TextView rteFuel = (TextView) this.detailsDialog.findViewById(R.id.rte_fuel);
		TextView rteOther = (TextView) this.detailsDialog.findViewById(R.id.rte_other);
		TextView rteFees = (TextView) this.detailsDialog.findViewById(R.id.rte_fees);
		TextView rteTotal = (TextView) this.detailsDialog.findViewById(R.id.rte_total);
		
		// Looked up again by aircraft and flight time, the same key the list click checked for
		// existence.
		flightAircraftReturnValue tData = renronexMain.fltAcf.getValuesByTime(fData.aircraft, fData.flightTime);
		
		//------------populate-------------------
		this.detailsDialog.setTitle(new StringBuilder(String.valueOf(renronexMain.funcs.getDate(fData.originDate))).append(" ").append(fData.originTime).toString());
		rteTrack.setText(new StringBuilder(String.valueOf(fData.origin)).append("-").append(fData.destination).toString());
		rteTail.setText(new StringBuilder(String.valueOf(tData.manufacturer)).append(" ").append(tData.model).append(" (").append(fData.aircraft).append(")").toString());
		rteDist.setText(renronexMain.funcs.Dist2Str(tData.fltDist));
		rteLands.setText(String.format("%01d", fData.Landings));
		rteTime.setText(new StringBuilder(String.valueOf(renronexMain.funcs.num2str(fData.flightTime,1))).append("Hr").toString());
		
		rteFixed.setText(renronexMain.funcs.Currency2Str(tData.fixed,false));
		rteMaint.setText(renronexMain.funcs.Currency2Str(tData.maintenance,false));
		rteCrew.setText(renronexMain.funcs.Currency2Str(tData.crew,false));
		rteFuel.setText("(" + renronexMain.funcs.Volume2Str(tData.fuelCons,true,true) + ") " + renronexMain.funcs.Currency2Str(tData.fuel,false));
		rteOther.setText(renronexMain.funcs.Currency2Str(tData.other,false));
		rteFees.setText(renronexMain.funcs.Currency2Str(fData.fees,false));
		// The total adds the flight's fees to the aircraft cost value; for example a value of 1000
		// with fees of 50 shows as 1050.
		rteTotal.setText(renronexMain.funcs.Currency2Str((tData.value + fData.fees),false));

		//-----------------set listeners----------------------
		this.cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				logMenu.this.detailsDialog.dismiss();
			}
		});
		
		this.saveButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Unlike the direct path from the list, origin, destination and comments are
				// upper-cased here before the edit dialog opens.
				logMenu.this.myType = fData.type;

				logMenu.this.myYear = Integer.valueOf(fData.originDate.substring(0, 4));
				logMenu.this.myMonth = Integer.valueOf(fData.originDate.substring(4, 6))-1;
				logMenu.this.myDay = Integer.valueOf(fData.originDate.substring(6));
				logMenu.this.myHour = Integer.valueOf(fData.originTime.substring(0, 2));
				logMenu.this.myMinute = Integer.valueOf(fData.originTime.substring(3));
				logMenu.this.myAircraft = fData.aircraft;
				logMenu.this.myOrigin = fData.origin.toUpperCase();
				logMenu.this.myDest = fData.destination.toUpperCase();
				logMenu.this.myTime = renronexMain.funcs.num2str(fData.flightTime, 1);
				logMenu.this.myFees = renronexMain.funcs.num2str(fData.fees, 2);
				logMenu.this.myLands = String.format("%01d", fData.Landings);
				logMenu.this.myComments = fData.comments.trim().toUpperCase();

				// Opening the edit dialog reassigns saveButton and cancelButton, so this dialog is
				// dismissed only after the new one has taken them over.
				logMenu.this.openPopUp(1, fData.index);
				
				logMenu.this.detailsDialog.dismiss();
			}
		});
	}
	
	/**
	 * Asks for aircraft and flight type; Save passes both to logStart with mode 1, opens the
	 * logProgress screen and finishes this activity.
	 */
	private void openAutoPopUp(){
		this.dialog = new Dialog(this.ctx);
		this.dialog.setContentView(R.layout.log_auto);
		this.dialog.setTitle(R.string.options_log);
		this.dialog.setCancelable(false);
		this.dialog.show();
		
		this.saveButton = (Button) this.dialog.findViewById(R.id.button1);
		this.cancelButton = (Button) this.dialog.findViewById(R.id.button2);
		
		this.aircraft = (EditText) this.dialog.findViewById(R.id.log_aircraft);
		this.fltNature = (EditText) this.dialog.findViewById(R.id.log_nature);

		//--------final configuration-------------------
		this.aircraft.setText(this.myAircraft);
		this.fltNature.setText(this.myType);
		// Run once before the watchers are added so the save button matches the prefilled
		// aircraft.
		this.autoPopUpButtonSet();
		
		//---------------------3.00 listeners-----------------------
		this.fltNature.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				logMenu.this.myType = s.toString().toUpperCase();
				logMenu.this.autoPopUpButtonSet();
			}
		});

		this.aircraft.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				logMenu.this.myAircraft = s.toString().toUpperCase();
				logMenu.this.autoPopUpButtonSet();
			}
		});
		
		//----------------buttons--------------
		this.cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				logMenu.this.hideAutoPopUpKeyboard();
				
				logMenu.this.dialog.dismiss();
			}
		});
		
		this.saveButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				logMenu.this.hideAutoPopUpKeyboard();
				
				// Upper-cased values are used, since both watchers upper-case what they store.
				renronexMain.logStart(1, logMenu.this.myType, logMenu.this.myAircraft);
				logMenu.this.ctx.startActivity(new Intent(logMenu.this.ctx, logProgress.class));
				finish();
			}
		});
	}
	
	/**
	 * saveType 0 creates a new entry and any other value edits the entry at tIndex; tIndex is
	 * ignored for new entries.
	 */
	private void openPopUp(int saveType, int tIndex){
		this.dialog = new Dialog(this.ctx);
		this.dialog.setContentView(R.layout.log_new);
		if(saveType == 0){
			this.dialog.setTitle(R.string.log_new);
		}else{
			this.dialog.setTitle(R.string.log_edit);
		}
		this.dialog.setCancelable(false);
		this.dialog.show();
		
		this.dateButton = (Button) this.dialog.findViewById(R.id.button1);
		this.timeButton = (Button) this.dialog.findViewById(R.id.button2);
		this.saveButton = (Button) this.dialog.findViewById(R.id.button3);
		this.cancelButton = (Button) this.dialog.findViewById(R.id.button4);
		this.titleTime = (TextView) this.dialog.findViewById(R.id.textView5);
		this.titleFees = (TextView) this.dialog.findViewById(R.id.textView7);
		
		this.aircraft = (EditText) this.dialog.findViewById(R.id.log_aircraft);
		this.fltNature = (EditText) this.dialog.findViewById(R.id.log_nature);
		this.origin = (EditText) this.dialog.findViewById(R.id.log_origin);
		this.destination = (EditText) this.dialog.findViewById(R.id.log_dest);
		this.flightTime = (EditText) this.dialog.findViewById(R.id.log_time);
		this.lands = (EditText) this.dialog.findViewById(R.id.log_landings);
		this.fees = (EditText) this.dialog.findViewById(R.id.log_fees);
		this.comments = (EditText) this.dialog.findViewById(R.id.log_comments);

		//--------final configuration-------------------
		this.titleTime.setText(new StringBuilder(String.valueOf(this.getResources().getString(R.string.log_time))).append(" (0.0)").toString());
		this.titleFees.setText(new StringBuilder(String.valueOf(this.getResources().getString(R.string.log_fees))).append(" (").append(renronexMain.config.currency).append(")").toString());
		
		// Fields are filled before their watchers are attached, so the prefill does not run them;
		// PopUpButtonSet is called once at the end instead.
		this.aircraft.setText(this.myAircraft);
		this.origin.setText(this.myOrigin);
		this.destination.setText(this.myDest);
		this.flightTime.setText(this.myTime);
		this.lands.setText(this.myLands);
		this.fees.setText(this.myFees);
		this.comments.setText(this.myComments);
		this.fltNature.setText(this.myType);
		
		// In edit mode date, time and aircraft are locked, the same three values checkFlight uses
		// to detect duplicates.
		if(saveType == 1){
			this.dateButton.setEnabled(false);
			this.timeButton.setEnabled(false);
			this.aircraft.setEnabled(false);
			this.origin.requestFocus();
		}else{
			this.dateButton.setEnabled(true);
			this.timeButton.setEnabled(true);
			this.aircraft.setEnabled(true);
			this.aircraft.requestFocus();
		}
		
		//---------------------3.00 listeners-----------------------
		this.aircraft.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				logMenu.this.myAircraft = s.toString().toUpperCase();
				logMenu.this.PopUpButtonSet();
			}
		});

		this.origin.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				logMenu.this.myOrigin = s.toString().toUpperCase();
				
				// A four-character entry moves focus to the next field; destination and flight
				// type do the same below.
				if(logMenu.this.myOrigin.length() == 4){
					logMenu.this.destination.requestFocus(); //move on to the next field
				}//finish if origin was entered completely
				
				logMenu.this.PopUpButtonSet();
			}
		});
		
		this.destination.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				logMenu.this.myDest = s.toString().toUpperCase();
				
				if(logMenu.this.myDest.length() == 4){
					logMenu.this.fltNature.requestFocus(); //move on to the next field
				}//finish if destination was entered completely
				
				logMenu.this.PopUpButtonSet();
			}
		});
		
		this.fltNature.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				logMenu.this.myType = s.toString().toUpperCase();
				
				if(logMenu.this.myType.length() == 4){
					logMenu.this.flightTime.requestFocus(); //move on to the next field
				}//finish if flight type was entered completely
								
				logMenu.this.PopUpButtonSet();
			}
		});
		
		this.flightTime.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				// Flight time, landings and fees are stored as typed and must pass the numeric
				// checks in PopUpButtonSet.
				logMenu.this.myTime = s.toString();
				logMenu.this.PopUpButtonSet();
			}
		});

		this.lands.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				logMenu.this.myLands = s.toString();
				logMenu.this.PopUpButtonSet();
			}
		});

		this.fees.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				logMenu.this.myFees = s.toString().toUpperCase();
				logMenu.this.PopUpButtonSet();
			}
		});
		
		this.comments.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				logMenu.this.myComments = s.toString().toUpperCase();
				logMenu.this.PopUpButtonSet();
			}
		});

		//----------------buttons--------------
		this.dateButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				logMenu.this.hidePopUpKeyboard();
				
				// The picker opens on the current myYear, myMonth and myDay and takes the same
				// zero-based month.
				DatePickerDialog tDate = new DatePickerDialog(logMenu.this.ctx, logMenu.this.myDateSetListener, logMenu.this.myYear, logMenu.this.myMonth, logMenu.this.myDay);
				tDate.show();
			}
		});
		
		this.timeButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				logMenu.this.hidePopUpKeyboard();
				
				// The final true selects a 24-hour clock, matching the HH:mm form of originTime.
				TimePickerDialog tTime = new TimePickerDialog(logMenu.this.ctx, logMenu.this.myTimeSetListener, logMenu.this.myHour, logMenu.this.myMinute, true);
				tTime.show();
			}
		});
				
		this.cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				logMenu.this.hidePopUpKeyboard();
				// Cancel rebuilds the list from local data, without a sync.
				setAdapter(false);
				logMenu.this.dialog.dismiss();
			}
		});
		
		this.saveButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//--------------------read data------------------------------
				flightLogItem iRet = new flightLogItem();
				iRet.sync = false;			
				iRet.type = logMenu.this.myType.toUpperCase().trim();
				iRet.aircraft = renronexMain.funcs.getCorrectAircraft(logMenu.this.myAircraft.toUpperCase().trim());		
				iRet.origin = logMenu.this.myOrigin.toUpperCase().trim();
				iRet.destination = logMenu.this.myDest.toUpperCase().trim();

				// Example: myYear 2000, myMonth 0 and myDay 5 give "20000105", since the month is
				// made one-based before padding.
				iRet.originDate = new StringBuilder(String.valueOf(String.format("%04d", logMenu.this.myYear))).append(String.format("%02d", logMenu.this.myMonth+1)).append(String.format("%02d", logMenu.this.myDay)).toString();
				iRet.originTime = new StringBuilder(String.valueOf(String.format("%02d", logMenu.this.myHour))).append(":").append(String.format("%02d", logMenu.this.myMinute)).toString();		
				iRet.flightTime = Double.valueOf(logMenu.this.myTime);			
				// Landings is parsed as a decimal and truncated, so "2.7" becomes 2.
				iRet.Landings = (int)Double.parseDouble(logMenu.this.myLands);
				iRet.fees = Double.valueOf(logMenu.this.myFees);
				iRet.comments = logMenu.this.myComments.toUpperCase().trim();

				//---------------------save-----------------------------
				logMenu.this.hidePopUpKeyboard();
				// A new entry that matches an existing flight is not added; the alert appears and
				// the dialog stays open for changes.
				if(saveType == 0){ //new
					if(logMenu.this.checkFlight(iRet)){
						renronexMain.fltLog.Add(iRet, true);
						
						// Rebuilding with syncData true may start a sync when Wi-Fi is connected.
						setAdapter(true);
						logMenu.this.dialog.dismiss();
					}//finish if sure we are not duplicating
				}else{ //edit
					// Edits replace the entry at the index taken from the list item, without a
					// duplicate check.
					renronexMain.fltLog.Replace(tIndex, iRet);
					setAdapter(true);
					logMenu.this.dialog.dismiss();
				}//finish if new or edit
				
				// Runs on every save press, including a rejected duplicate.
				renronexMain.config.saveConfig();
			}
		});
			
		this.PopUpButtonSet();		
	}

	/**
	 * A flight counts as a duplicate when date, time and aircraft all match an entry; the first
	 * match shows an alert and returns false. An empty log returns true.
	 */
	private boolean checkFlight(flightLogItem tData){
		boolean iRet = true;
		
		for(int i = 0; i < renronexMain.fltLog.logList.size(); i++){
			flightLogItem sData = renronexMain.fltLog.logList.get(i);
			
			if((sData.originDate.compareTo(tData.originDate) == 0) && (sData.originTime.compareTo(tData.originTime) == 0) && (sData.aircraft.compareTo(tData.aircraft) == 0)){
				this.alertDlg = new AlertDialog.Builder(this.ctx)
				.setMessage(this.getResources().getText(R.string.log_exists))
				.setPositiveButton(this.getResources().getText(R.string.alert_ok),
						new DialogInterface.OnClickListener(){
			    	public void onClick(DialogInterface dialog, int which){}
			    })
				.create();
				this.alertDlg.setCancelable(false);
				this.alertDlg.show();
				
				iRet = false;
				break;
			}//finish if exists in flight log
		}//finish look for flights
		
		return iRet;
	}//finish checkFlight
	
	/**
	 * Covers every text field of the edit dialog, whichever one has focus.
	 */
	private void hidePopUpKeyboard(){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
	      
	      inputManager.hideSoftInputFromWindow(this.aircraft.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	      inputManager.hideSoftInputFromWindow(this.origin.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	      inputManager.hideSoftInputFromWindow(this.destination.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	      inputManager.hideSoftInputFromWindow(this.flightTime.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	      inputManager.hideSoftInputFromWindow(this.lands.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	      inputManager.hideSoftInputFromWindow(this.fees.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	      inputManager.hideSoftInputFromWindow(this.comments.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}//finish hidePopUpKeyboard
	
	/**
	 * The auto dialog's fields share one window, so the aircraft field's token is enough.
	 */
	private void hideAutoPopUpKeyboard(){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
	      
	      inputManager.hideSoftInputFromWindow(this.aircraft.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}//finish hideAutoPopUpKeyboard
	
	//----------------------------------------------------------------------------------------------
	//------------------------------------------------------listeners---------------------------------
	//--------------------------------------------filter butttons---------------------------------------------
	public void startDateBtn(View view){
		this.hideKeyboard();	
		
		DatePickerDialog tDate = new DatePickerDialog(this.ctx, this.startDateFilter, Integer.valueOf(this.startDate.substring(0, 4)), Integer.valueOf(this.startDate.substring(4, 6))-1, Integer.valueOf(this.startDate.substring(6)));
		tDate.show();
	}//finish startDateBtn
	
	public void endDateBtn(View view){
		this.hideKeyboard();	
		
		DatePickerDialog tDate = new DatePickerDialog(this.ctx, this.endDateFilter, Integer.valueOf(this.endDate.substring(0, 4)), Integer.valueOf(this.endDate.substring(4, 6))-1, Integer.valueOf(this.endDate.substring(6)));
		tDate.show();
	}//finish endDateBtn
	
	/**
	 * Applies the text filters by rebuilding the list from local data.
	 */
	public void filterBtn(View view){
		this.hideKeyboard();
		this.setAdapter(false);
	}//finish filterBtn
	
	//---------------------------header buttons--------------------------------------
	public void backPressed(View view){
		this.hideKeyboard();
		
		finish();
	}//finish backPressed

	/**
	 * Forces a sync even without Wi-Fi.
	 */
	public void syncButton(View view){
		this.setAdapter(true, true);
	}//finish syncButton

	//-------------------------------------footer buttons---------------------------------------------
	public void logAuto(View view){
		this.hideKeyboard();
			
		this.myAircraft = renronexMain.config.defaultAircraft;
		this.myType = "";
		
		this.openAutoPopUp();
	}//finish auto

	/**
	 * Resets the edit fields to the current date and time, the default aircraft and empty text,
	 * then opens the dialog in new-entry mode.
	 */
	public void logNew(View view){
		this.hideKeyboard();
		
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		
		this.myType = "";
		this.myDay = cal.get(Calendar.DAY_OF_MONTH);
		this.myMonth = cal.get(Calendar.MONTH);
		this.myYear = cal.get(Calendar.YEAR);
		this.myHour = cal.get(Calendar.HOUR_OF_DAY);
		this.myMinute = cal.get(Calendar.MINUTE);
		this.myAircraft = renronexMain.config.defaultAircraft;
		this.myOrigin = "";
		this.myDest = "";
		this.myTime = "";
		this.myLands = "";
		this.myFees = "";
		this.myComments = "";
		
		this.openPopUp(0, 0);
	}//finish logNew
	
	/**
	 * Deletion of all selected entries runs only after the user confirms.
	 */
	public void logDelete(View view){
		this.hideKeyboard();
		
		this.alertDlg = new AlertDialog.Builder(this.ctx)
		 
		.setMessage(getResources().getText(R.string.generic_delete))
			.setPositiveButton(getResources().getText(R.string.alert_yes),
					new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int which){
		    		logMenu.this.deleteSelected();
				}
		    }
		)
			.setNegativeButton(getResources().getText(R.string.alert_no),
					new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int which){}
		    }
		)
			.create();
		this.alertDlg.setCancelable(false);
		this.alertDlg.show();
	}//finish logDelete
	
	//------------------------------DatePickerDialog.OnDateSetListener------------------------------
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
        	logMenu.this.myDay = dayOfMonth;
        	logMenu.this.myMonth = monthOfYear;
        	logMenu.this.myYear = year;
        	
        	logMenu.this.PopUpButtonSet();
        }//finish onDateSet
    };//finish myDateSetListener
	
    private DatePickerDialog.OnDateSetListener startDateFilter = new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
        	// The picked date is stored as yyyyMMdd, with monthOfYear made one-based, shown on the
        	// button and applied at once.
        	logMenu.this.startDate = new StringBuilder(String.valueOf(String.format("%04d", year))).append(String.format("%02d", monthOfYear+1)).append(String.format("%02d", dayOfMonth)).toString();

        	logMenu.startBtn.setText(renronexMain.funcs.getDate(logMenu.this.startDate));
        	
        	logMenu.this.setAdapter(false);
        }//finish onDateSet
    };//finish startDateFilter
	
    private DatePickerDialog.OnDateSetListener endDateFilter = new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
        	// Same handling as the start date, for the end of the range.
        	logMenu.this.endDate = new StringBuilder(String.valueOf(String.format("%04d", year))).append(String.format("%02d", monthOfYear+1)).append(String.format("%02d", dayOfMonth)).toString();
        	
        	logMenu.endBtn.setText(renronexMain.funcs.getDate(logMenu.this.endDate));
        	
        	logMenu.this.setAdapter(false);
        }//finish onDateSet
    };//finish endDateFilter
	    
	//---------------------------TimePickerDialog.OnTimeSetListener------------------------------------------------------
	private TimePickerDialog.OnTimeSetListener myTimeSetListener = new TimePickerDialog.OnTimeSetListener(){
        // Stores the picked time and refreshes the time button text through PopUpButtonSet.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute){
        	logMenu.this.myHour = hourOfDay;
        	logMenu.this.myMinute = minute;
        	logMenu.this.PopUpButtonSet();
        }//finish onTimeSet
    };//finish myTimeSetListener
    
	//---------------------------------functions--------------------------------------------
    //---------------button configuration-------------
    public static void buttonSet(){
    	boolean iDel = false;
    	    	
    	if(adapter != null){
    		if(selectedCount() > 0){ //need atleast one selected
				iDel = true;
			}else{
				iDel = false;
			}
    	}//finish if adapter is available
    	
		btnDelete.setEnabled(iDel);
		
		if(btnDelete.isEnabled()){
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon);
		}else{
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
		}//finish set button icon
		
		btnAuto.setEnabled(renronexMain.gps.gpsEnable);
		
		if(btnAuto.isEnabled()){
			btnAuto.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_auto_icon);
		}else{
			btnAuto.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_auto_icon_off);
		}//finish set button icon
    }//finish button button configuration
    
    /**
     * Save in the auto dialog needs only an aircraft that passes isMessageText.
     */
    private void autoPopUpButtonSet(){
		boolean iRet = true;
		
		if(!renronexMain.funcs.isMessageText(this.myAircraft)){
			iRet = false;
		}
			
		this.saveButton.setEnabled(iRet);
		
		System.gc();
	}//finish autoPopUpButtonSet
    
	/**
	 * Shows the chosen date and time on their buttons, then enables Save only when aircraft,
	 * origin and destination pass isMessageText, flight time, fees and landings pass isNumber, and
	 * type and comments are empty or pass isMessageText.
	 */
	private void PopUpButtonSet(){
		boolean iRet = true;
		
		this.dateButton.setText(renronexMain.funcs.getDate(this.myDay, this.myMonth, this.myYear));
		this.timeButton.setText(new StringBuilder(String.valueOf(String.format("%02d", this.myHour))).append(":").append(String.format("%02d", this.myMinute)).toString());

		if(!renronexMain.funcs.isMessageText(this.myAircraft)){
			iRet = false;
		}	
		if(!renronexMain.funcs.isMessageText(this.myOrigin)){
			iRet = false;
		}	
		if(!renronexMain.funcs.isMessageText(this.myDest)){
			iRet = false;
		}
		if(this.myTime.length() == 0){
			iRet = false;
		}	
		if((this.myType.trim().length() > 0) && !renronexMain.funcs.isMessageText(this.myType)){
			iRet = false;
		}	
		if(!renronexMain.funcs.isNumber(this.myTime)){
			iRet = false;
		}
		if(!renronexMain.funcs.isNumber(this.myFees)){
			iRet = false;
		}
		if(!renronexMain.funcs.isNumber(this.myLands)){
			iRet = false;
		}
		if(!renronexMain.funcs.isMessageText(this.myComments) && (this.myComments.trim().length() > 0)){
			iRet = false;
		}
		
		// Negative values are checked only after every other check passed, so Double.valueOf runs
		// only on text that isNumber accepted.
		if(iRet){
			if(Double.valueOf(this.myTime) < 0){
				iRet = false;
			}
			if(Double.valueOf(this.myFees) < 0){
				iRet = false;
			}
			if(Double.valueOf(this.myLands) < 0){
				iRet = false;
			}
		}
		
		this.saveButton.setEnabled(iRet);
		
		System.gc();
	}//finish PopUpButtonSet
	
	/**
	 * Counts selected entries across the whole log, not only the rows the filter shows.
	 */
	private static int selectedCount(){
		int iRet = 0;
		
		for(int i = 0; i < renronexMain.fltLog.logList.size(); i++){			
			if(renronexMain.fltLog.logList.get(i).selected){
				iRet += 1;
			}//finish if find selected one
		}//finish look in flight log
		
		return iRet;
	}//finish selectedCount
	
	//------------------------------delete selected----------------------
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void deleteSelected(){
		this.listView.setAdapter(null);
		this.adapter = null;
		
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(this.getResources().getText(R.string.log_deleting));
		this.progressDialog.setCancelable(false);
		
		this.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.getResources().getText(R.string.alert_cancel),
	        new DialogInterface.OnClickListener() {
	            // Cancelling sets the shared netFuncs cancel flag and cancels the task with
	            // interruption. onPostExecute is then not run; onCancelled saves the config and
	            // rebuilds the list instead.
	            public void onClick(DialogInterface dialog, int which) {
	            	if (progressDialog != null)
	                    progressDialog.dismiss();
	                if(!iNet.netCancel)
	                    iNet.netCancel = true;
	                my_task.cancel(true);
	                progressDialog = null;
	                my_task = null;
	            }
	        });
		this.progressDialog.show();
		this.my_task = new deleteTask();
			
	    // From Honeycomb onward the task runs on the parallel pool, so it does not wait behind other
	    // AsyncTasks on the default serial executor. Older versions run tasks in parallel with
	    // plain execute.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    	this.my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	    }else{
	    	this.my_task.execute((Void[])null);
	    }
	}//finish deleteSelected
		
	/**
	 * Removes selected entries, reporting each deletion to the server first when a flight sync
	 * address is set.
	 */
	private class deleteTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Set by the first failed request; from then on no more requests are made.
		 */
		boolean haveErrors = false;
		
		@Override
		protected void onCancelled(){
			renronexMain.config.saveConfig();
			setAdapter(false);
		}
		
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
	
			if(progressDialog != null){
				progressDialog.dismiss();
			}//finish progress dialog
			progressDialog = null;
			
			// On any failure an alert is shown. The config is saved and the list rebuilt either
			// way, and on Wi-Fi that rebuild starts a new sync.
			if(this.haveErrors){
				alertDlg = new AlertDialog.Builder(ctx)				 
				.setMessage(getResources().getText(R.string.net_fail))
				    .setPositiveButton(getResources().getText(R.string.alert_ok),
				    		new DialogInterface.OnClickListener(){
				    	public void onClick(DialogInterface dialog, int which){
				    	}
				    }
				)
				    .create();
				alertDlg.setCancelable(false);
				alertDlg.show();
			}
			renronexMain.config.saveConfig();
						
			setAdapter(true);
		}//finish onPostExecute
		
		@Override
		protected Void doInBackground(Void... arg0) {
	       	ArrayList<flightLogItem> iRet = new ArrayList<flightLogItem>();
        	
        	// Builds a new list of kept entries: unselected ones always, selected ones only when
        	// reporting has failed.
        	for(int i = 0; i < renronexMain.fltLog.logList.size(); i++){
        		flightLogItem tData = renronexMain.fltLog.logList.get(i);
        		
        		if(!tData.selected){
        			iRet.add(tData);
        		}else{ //sync deleted flights
        			// With no sync address, selected entries are dropped locally without any
        			// request.
        			if((renronexMain.skycare.flightSync.length() > 0) && !haveErrors){
            			// The flight is identified by a timestamp built as yyyy-MM-dd HH:mm:00
            			// from originDate and originTime, together with its aircraft.
            			iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.flightSync, new StringBuilder(String.valueOf(tData.originDate.substring(0, 4))).append("-").append(tData.originDate.substring(4, 6)).append("-").append(tData.originDate.substring(6)).append(" ").append(tData.originTime).append(":00").toString(), "3", "", tData.aircraft));
            			
            			if(iNet.netError){
            				haveErrors = true;
            			}else{
            				// Only the first 10 characters of the reply are compared, so trailing
            				// text after the status does not count as a failure. A reply shorter
            				// than 10 characters is compared whole and fails.
            				if(iNet.netResultString.length() > 10){
                				iNet.netResultString = iNet.netResultString.substring(0, 10);
                			}
            				
            				if(iNet.netResultString.compareTo("RENRONEX00") != 0){
                				haveErrors = true;
                			}
            			}//finish check for results
        			
        				try {
        					// Short pause between consecutive requests.
        					Thread.sleep(20);
        				} catch (Exception e) {}
        			}//finish if sync instances
        			
        			// Once an error has occurred, this entry and every later selected entry stay
        			// in the log.
        			if(haveErrors){
        				iRet.add(tData);
        			}//finish if not synched
        		}//finish if not selected
        	}//finish copy items without match
        	
        	// The shared list is refilled in place, so other holders of it see the result, and
        	// then fltAcf.calcTime is run.
        	renronexMain.fltLog.logList.clear();
        	renronexMain.fltLog.logList.addAll(iRet);
			renronexMain.fltAcf.calcTime();
			
			return null;
		}//finish doInBackground
	}//finish deleteTask
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------------------------------------------	
	//-----------------synch logs----------------
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void dataSync(){
		// Same progress dialog and cancel button as deletion, for the sync task.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(this.getResources().getText(R.string.log_sync));
		this.progressDialog.setCancelable(false);
		
		this.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.getResources().getText(R.string.alert_cancel),
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	if (progressDialog != null)
	                    progressDialog.dismiss();
	                if(!iNet.netCancel)
	                    iNet.netCancel = true;
	                // syncTask has no onCancelled, so after a cancel startUp stays true and the
	                // list stays empty until setAdapter runs again.
	                my_task.cancel(true);
	                progressDialog = null;
	                my_task = null;
	            }
	        });
		this.progressDialog.show();
		this.my_task = new syncTask();
			
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    	this.my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	    }else{
	    	this.my_task.execute((Void[])null);
	    }
	}//finish dataSync
	
	/**
	 * Syncs the flight log and, on the first run only, the aircraft data, then rebuilds the list
	 * without syncing again.
	 */
	private class syncTask extends AsyncTask<Void, Void, Void> {
		boolean haveErrors = false;
		
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
	    	
			// After the first completed sync, later syncs skip the aircraft data.
			startUp = false;
			
			if(progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			// the lists the sync brought are kept
			renronexMain.config.saveConfig();
			
			// Passing false here ends the cycle; a true value would start another sync on Wi-Fi.
			setAdapter(false);
		}//finish onPostExecute
		
		@Override
		protected Void doInBackground(Void... params) {
			// The value Sync returns is taken as the error flag and decides whether the aircraft
			// sync follows.
			this.haveErrors = renronexMain.fltLog.Sync();
			
			if(startUp && !this.haveErrors){
				renronexMain.fltAcf.Sync();
			}//finish if started up and there were no errors
			
			return null;
		}//finish doInBackground
	}//finish syncTask
}//finish logMenu
