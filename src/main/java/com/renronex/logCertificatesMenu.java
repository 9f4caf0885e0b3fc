/*
 * Shows the entries of the shared expiry list in a ListView and routes every add, edit, delete and
 * sync of them through a popup dialog, a confirm dialog and two background tasks. Opening the
 * screen, saving an entry or finishing a delete goes through setAdapter(true), which starts
 * syncTask when Wi-Fi is connected (or the sync button forces it) and otherwise builds a new
 * adapter at once. Both tasks end by calling setAdapter again, so the list is always redrawn from
 * the shared data. The popup reads and writes the day, month, year and name fields held on the
 * activity, so these must be set before openPopUp, as the list click and expireNew do. The delete
 * button is enabled by the static buttonSet from the selected flags that the adapter's checkboxes
 * write.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Screen that lists the entries of renronexMain.myExpires.expireData and lets the user add, edit,
 * delete and sync them. The adapter and delete button are static because the adapter's checkbox
 * listener calls the static buttonSet().
 */
public class logCertificatesMenu extends Activity {
	/**
	 * The task now running, either syncTask or deleteTask; the progress dialog's cancel button
	 * cancels it and sets this back to null.
	 */
	private AsyncTask<Void, Void, Void> my_task = null;
	private ProgressDialog progressDialog = null;
	private AlertDialog alertDlg = null;
	/**
	 * Used by deleteTask for server requests; the progress dialog's cancel button raises its
	 * netCancel flag.
	 */
	private netFuncs iNet = new netFuncs();

	/**
	 * Set to null whenever the list is detached, so buttonSet, which is static, then disables the
	 * delete button.
	 */
	private static logCertificatesMenuAdapter adapter = null;
	private ListView listView = null;
	private static Button btnDelete = null;
	private Button cancelButton = null;
	private Button saveButton = null;
	private Button dateButton = null;
	private EditText myName = null;
	/**
	 * With myMonth and myYear, the date being edited in the popup; myMonth is zero-based as
	 * Calendar and DatePicker use it, so one is added when the date is written out.
	 */
	private int myDay = 0;
	private int myMonth = 0;
	private int myYear = 0;
	private Dialog dialog = null;
	/**
	 * Name shown in the popup; each keystroke stores it upper-cased.
	 */
	private String myNameText = "";
	
	private Context ctx = null;
	
	/**
	 * True until the first sync after onCreate completes; while true, syncTask may run Sync a
	 * second time.
	 */
	private boolean startUp = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        startUp = true;
        ctx = this;
		// The static field may still hold an adapter from an earlier instance of this screen, so
		// it is cleared before the list is built.
		adapter = null;
        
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
    
    private void screenSet() {
        setContentView(R.layout.log_mycertificates);
        
        listView = (ListView)findViewById(R.id.log_listview);
        
        btnDelete = (Button) findViewById(R.id.log_delete_btn);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	final flightAircraftExpires tData = adapter.getItem(position);
	        	myNameText = tData.expireTitle;
	        	// expiry dates are stored as yyyyMMdd
	        	myYear = Integer.valueOf(tData.expires.substring(0,4)).intValue();
	        	// The two month digits become the zero-based month the date picker expects, so
	        	// "03" becomes 2.
	        	myMonth = Integer.valueOf(tData.expires.substring(4, 6)).intValue() - 1;
	        	myDay = Integer.valueOf(tData.expires.substring(6)).intValue();
	       		// Edit mode, with position as the index Replace overwrites; this holds because
	       		// adapter rows map onto list indexes.
	       		openPopUp(1, position);
	        }
	    });
    	setAdapter(true);
    }

    private void setAdapter(boolean syncData) {
    	setAdapter(syncData, false);
    }

    /**
     * Either starts a sync, whose task rebuilds the list with setAdapter(false) when it ends, or
     * builds the adapter right away; forceSync lets a sync run without Wi-Fi.
     */
    private void setAdapter(boolean syncData, boolean forceSync) {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The list stays detached while a sync task changes the shared data.
		listView.setAdapter(null);
		adapter = null;
		if (syncData && (mWifi.isConnected() || forceSync))
			dataSync();
	    else {
	        // A new adapter clears every selected flag, so any rebuild drops the checkbox choices.
	        adapter = new logCertificatesMenuAdapter(ctx, getResources().getString(R.string.log_expire_days));
		    listView.setAdapter(adapter);
		    buttonSet();
			System.gc();
	    }
    }

	/**
	 * saveType 0 adds a new entry and 1 replaces the entry at tIndex; in edit mode the name field
	 * is disabled, so only the date can change.
	 */
	private void openPopUp(final int saveType, final int tIndex) {
		dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.log_mycertificates_new);
	    if (saveType == 0)
	    	dialog.setTitle(R.string.log_expire_new);
	    else
	    	dialog.setTitle(R.string.log_expire_edit);
		dialog.setCancelable(false);
		dialog.show();
	    dateButton = (Button)dialog.findViewById(R.id.button1);
	    saveButton = (Button)dialog.findViewById(R.id.button2);
	    cancelButton = (Button)dialog.findViewById(R.id.button3);
	    myName = (EditText)dialog.findViewById(R.id.log_name);
	    myName.setText(myNameText);
	    if (saveType == 1)
	    	myName.setEnabled(false);
	    else {
		    myName.setEnabled(true);
		    myName.requestFocus();
	    }
	    
	    // Added after setText, so filling in the starting name does not fire it; PopUpButtonSet at
	    // the end sets the first state instead.
	    myName.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void afterTextChanged(Editable s) {
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	// Stores the upper-cased text, while the field keeps showing what was typed.
	        	myNameText = s.toString().toUpperCase();
	        	PopUpButtonSet();
	        }
	    });
	    
	    dateButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	hidePopUpKeyboard();
	        	DatePickerDialog tDate = new DatePickerDialog(ctx, myDateSetListener, myYear, myMonth, myDay);
	        	tDate.show();	        	
	        }
	    });
	    
	    cancelButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	hidePopUpKeyboard();
	        	// Cancel rebuilds the list without syncing, which also clears the selected flags.
	        	setAdapter(false);
	       		dialog.dismiss();
	        }
	    });
	    
	    saveButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		flightAircraftExpires iRet = new flightAircraftExpires();
	    		iRet.sync = false;
	    		iRet.expireType = 0;
	    		iRet.expireTitle = myNameText.toUpperCase().trim();
	    		// Zero-padded yyyyMMdd; for example myMonth 2 and myDay 5 give "0305" after the
	    		// four year digits.
	    		iRet.expires = (String.format("%04d", myYear)) + (String.format("%02d", myMonth + 1)) + (String.format("%02d", myDay));
	        	hidePopUpKeyboard();
	        	// New entries must pass checkName, and the popup stays open when the name is
	        	// taken; edits skip the check because the name cannot change.
	        	if (saveType == 0) {
		    		if (checkName(iRet)) {
		    			renronexMain.myExpires.Add(iRet, true);
		    			renronexMain.config.saveConfig();
			    		// Passing true lets a save start a sync when Wi-Fi is connected.
			    		setAdapter(true);
				        dialog.dismiss();
		    		}
	        	} else {
		    		renronexMain.myExpires.Replace(tIndex, iRet);
			    	renronexMain.config.saveConfig();
		    		setAdapter(true);
			        dialog.dismiss();
	        	}
	        }
	    });
	    
	    PopUpButtonSet();
	}

	@SuppressWarnings("deprecation")
	private boolean checkName(final flightAircraftExpires tData) {
		boolean iRet = true;
		for (int i = 0; i < renronexMain.myExpires.expireData.size(); i++) {
			final flightAircraftExpires sData = renronexMain.myExpires.expireData.get(i);
			if (sData.expireTitle.trim().toUpperCase().compareTo(tData.expireTitle.trim().toUpperCase()) == 0) {
				alertDlg = new AlertDialog.Builder(ctx)
				.setMessage(getResources().getText(R.string.log_expire_exists))
				.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				}).create();
				alertDlg.setCancelable(false);
				alertDlg.show();
				iRet = false;
				break;
			}
		}
		return iRet;
	}

	private void hidePopUpKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(myName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The picker's zero-based month is stored as it comes, then the date label and save button are
	 * refreshed.
	 */
	private android.app.DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        myDay = dayOfMonth;
	        myMonth = monthOfYear;
	        myYear = year;
	        PopUpButtonSet();
		}
	};

	public void backPressed(View view) {
    	finish();	
    }
    
	public void expireNew(View view) {
	    // A new entry starts with today's date and an empty name, so save stays disabled until
	    // isMessageText accepts a name.
	    Calendar cal = new GregorianCalendar();
	    cal.setTime(new Date());
	    myDay = cal.get(Calendar.DATE);
	    myMonth = cal.get(Calendar.MONTH);
	    myYear = cal.get(Calendar.YEAR);
	    myNameText = "";
       	// The index 0 is not used, since only the edit branch reads tIndex.
       	openPopUp(0, 0);
	}

    public void syncButton(View view) {
    	// Forces a sync even without Wi-Fi.
    	setAdapter(true, true);
    }

	public void expireDelete(View view) {
		alertDlg = new AlertDialog.Builder(ctx)
		.setMessage(getResources().getText(R.string.generic_delete))
		.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the Yes answer deletes; No leaves the selection as it was.
				deleteSelected();
			}
		})
		.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		}).create();
		alertDlg.setCancelable(false);
		alertDlg.show();
    }
    
    /**
     * Enables delete only while an adapter exists and at least one entry is selected, and picks
     * the icon from the result; btnDelete must already be set by screenSet.
     */
    public static void buttonSet() {
    	boolean iDel = false;
    	if (adapter != null) {
			if (selectedCount() > 0)
				iDel = true;
	        else
	        	iDel = false;
    	}
        btnDelete.setEnabled(iDel);
        if (btnDelete.isEnabled())
        	btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon);
        else
        	btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
    }
    
    /**
     * Called when the popup opens, after each name change and after each date pick, so the date
     * label and the save button follow the current fields.
     */
    private void PopUpButtonSet() {
        boolean iRet = true;
        dateButton.setText(renronexMain.funcs.getDate(myDay, myMonth, myYear));
        if (!renronexMain.funcs.isMessageText(myNameText))
        	iRet = false;
        saveButton.setEnabled(iRet);
		System.gc();
    }

    /**
     * Counts over the whole shared list, not only the visible rows.
     */
    private static int selectedCount() {
    	int iRet = 0;
    	for (int i = 0; i < renronexMain.myExpires.expireData.size(); i++) {
	        if (renronexMain.myExpires.expireData.get(i).selected)
	        	iRet++;
	    }
    	return iRet;
    }

    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void deleteSelected() {
    	// Detaching also nulls the adapter, so buttonSet disables delete until the list is
    	// rebuilt.
    	listView.setAdapter(null);
    	adapter = null;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.log_deleting));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) {
				// Cancel dismisses the dialog, raises iNet.netCancel and cancels the task;
				// AsyncTask then calls onCancelled, which rebuilds the list.
				if (progressDialog != null)
					progressDialog.dismiss();
				if (!iNet.netCancel)
					iNet.netCancel = true;
				my_task.cancel(true); 
				progressDialog = null;
				my_task = null;
			} 
		});
		progressDialog.show();

		my_task = new deleteTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Each run gets its own executor, shut down right after the task is submitted so its
			// threads end once that task is done.
			ThreadPoolExecutor tExec = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(80));
			my_task.executeOnExecutor(tExec, (Void[])null); 
			tExec.shutdown();
		} else
			my_task.execute((Void[])null);
    }

    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void dataSync() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.log_sync));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) {
				if (progressDialog != null)
					progressDialog.dismiss();
				if (!iNet.netCancel)
					iNet.netCancel = true;
				my_task.cancel(true); 
				progressDialog = null;
				my_task = null;
			} 
		});
		progressDialog.show();

		my_task = new syncTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ThreadPoolExecutor tExec = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(80));
			my_task.executeOnExecutor(tExec, (Void[])null); 
			tExec.shutdown();
		} else
			my_task.execute((Void[])null);
    }


	private class syncTask extends AsyncTask<Void, Void, Void> {
		boolean haveErrors = false;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled sync rebuilds the list without saving the config.
			setAdapter(false);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared after the first completed sync, so later syncs run Sync only once.
			startUp = false;
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			// the list the sync brought is kept
			renronexMain.config.saveConfig();
			setAdapter(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If the first Sync returns false during the first sync after onCreate, Sync runs
			// again; the second result is not kept.
			haveErrors = renronexMain.myExpires.Sync();
			if (startUp && !haveErrors)
				renronexMain.myExpires.Sync();
			return null;
		}
	};

	/**
	 * Keeps unselected entries, drops selected ones whose server delete succeeded or was not
	 * tried, and writes the survivors back into the shared list.
	 */
	private class deleteTask extends AsyncTask<Void, Void, Void> {
		boolean haveErrors = false;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setAdapter(false);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			// One alert covers any number of failed deletes.
			if (haveErrors) {
				alertDlg = new AlertDialog.Builder(ctx)
				.setMessage(getResources().getText(R.string.net_fail))
				.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				}).create();
				alertDlg.setCancelable(false);
				alertDlg.show();
			}
			renronexMain.config.saveConfig();
			// Passing true lets a sync follow the delete when Wi-Fi is connected.
			setAdapter(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
	        ArrayList<flightAircraftExpires> iRet = new ArrayList<flightAircraftExpires>();
	        for (int i = 0; i < renronexMain.myExpires.expireData.size(); i++) {
	        	final flightAircraftExpires tData = renronexMain.myExpires.expireData.get(i);
	        	if (!tData.selected)
	        		iRet.add(tData);
	        	else {
		        	// Server deletes are tried only while myExpiresSync is non-empty and no error has
		        	// occurred. With myExpiresSync empty, selected entries are dropped locally only.
		        	if (renronexMain.skycare.myExpiresSync.length() > 0 && !haveErrors) {
		        		iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.myExpiresSync, "", "3", "", "", tData.expireTitle));
		        		// Once haveErrors is set it never resets, so later selected entries skip
		        		// the server and are kept.
		        		if (iNet.netError)
			        		haveErrors = true;
		        		else {
		        			// the server answers with a status code prefix; anything but success keeps the entry
		            		if (iNet.netResultString.length() > 10)
		            			iNet.netResultString = iNet.netResultString.substring(0, 10);
			        		// A reply shorter than ten characters never equals the code, so it
			        		// counts as an error.
			        		if (iNet.netResultString.compareTo("RENRONEX00") != 0)
			        			haveErrors = true;
		        		}
		        		try {
		        			// A 20 ms pause between server requests.
		        			Thread.sleep(20);
		        		} catch (Exception e) {}
		        	}
		        	// Failed entries are kept with their selected flag still set.
		        	if (haveErrors)
		        		iRet.add(tData);
	        	}
	        }
        	// The contents are replaced in place, so the same list object stays referenced as
        	// expireData.
        	renronexMain.myExpires.expireData.clear();
        	renronexMain.myExpires.expireData.addAll(iRet);
    		// Runs over the entries that remain after the delete.
    		renronexMain.myExpires.checkExpires();
	    	renronexMain.config.saveConfig();
			return null;
		}
	};

}
