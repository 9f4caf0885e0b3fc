/*
 * Shows the settings screen: a ListView backed by configMenuAdapter whose ten fixed rows are
 * handled by position in one item click listener. Positions 1, 2, 7 and 8 open other activities;
 * 4, 5 and 9 open a choice dialog for distance units, volume units and map size; 6 opens a dialog
 * for the currency text. Each change is written into renronexMain's shared state and saved with
 * config.saveConfig. The adapter is then set again so the rows re-read the new values. The config
 * is also saved each time the activity resumes.
 */
package com.renronex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

public class configMenu extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
    		// Init Objects
			ctx = this;
			// Created before screenSet, which attaches it to the list.
			adapter = new configMenuAdapter(ctx);
            screenSet();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
    }
    
    @Override
	public void onResume () {
		super.onResume();
    	// Runs on first show and again each time the user returns from an activity started from
    	// this list.
    	renronexMain.config.saveConfig();
	}

    private void screenSet() {
        setContentView(R.layout.config);
        listView = (ListView) findViewById(R.id.cfg_listview);
                
		// Selection Events
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
				Intent intent;
				// Positions must match the row order in configMenuAdapter.getView; 0 (version) and
				// 3 (the helicopter toggle, handled by its own listener) have no case here.
				switch (position) {
				case 1:
					intent = new Intent (ctx, accountMenu.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent (ctx, packageMenu.class);
					startActivity(intent);
					break;				
				case 4:
					final CharSequence[] tmpItems = new CharSequence[3];
					final boolean[] tmpCheck = new boolean[3];
					tmpItems[0] = "Nm (Kt)";tmpItems[1] = "Mi (Mi/h)";tmpItems[2] = "Km (Km/h)";
					tmpCheck[0] = (renronexMain.config.distanceUnits == 0);
					tmpCheck[1] = (renronexMain.config.distanceUnits == 1);
					tmpCheck[2] = (renronexMain.config.distanceUnits == 2);
					// The multi-choice list acts as a single choice: tapping any entry, checked or
					// not, sets distanceUnits to that entry's index, saves, redraws and closes the
					// dialog; tmpCheck only marks the current unit when the dialog opens.
					alertDialog = new AlertDialog.Builder(ctx)
						.setCancelable(true)
						.setMultiChoiceItems(tmpItems, tmpCheck, new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								switch (which) {
								case 0:
									renronexMain.config.distanceUnits = 0;
									break;
								case 1:
									renronexMain.config.distanceUnits = 1;
									break;
								case 2:
									renronexMain.config.distanceUnits = 2;
									break;
								}
								renronexMain.config.saveConfig();
				                // Setting the adapter to null and back makes the ListView rebuild
				                // every row, so the row for this setting shows the new value.
				                listView.setAdapter(null); 
                		        listView.setAdapter(adapter);
								if (alertDialog != null) alertDialog.dismiss();
								alertDialog = null;
							}
						})
						.create();
					alertDialog.show();
					break;				
				case 5:
					final CharSequence[] tmpItems5 = new CharSequence[2];
					final boolean[] tmpCheck5 = new boolean[2];
					tmpItems5[0] = "Lts (Lts/h)";tmpItems5[1] = "Gal (Gal/h)";
					tmpCheck5[0] = (renronexMain.config.volumeUnits == 0);
					tmpCheck5[1] = (renronexMain.config.volumeUnits == 1);
					// Same single-tap pattern as the distance dialog, with volumeUnits 0 or 1.
					alertDialog = new AlertDialog.Builder(ctx)
						.setCancelable(true)
						.setMultiChoiceItems(tmpItems5, tmpCheck5, new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								switch (which) {
								case 0:
									renronexMain.config.volumeUnits = 0;
									break;
								case 1:
									renronexMain.config.volumeUnits = 1;
									break;
								}
								renronexMain.config.saveConfig();
				                listView.setAdapter(null); 
                		        listView.setAdapter(adapter);
								if (alertDialog != null) alertDialog.dismiss();
								alertDialog = null;
							}
						})
						.create();
					alertDialog.show();
					break;				
				case 6:
					currencyEdit();
					break;				
				case 7:
					intent = new Intent (ctx, alertEditor.class);
					startActivity(intent);
					break;				
				case 8:
					intent = new Intent (ctx, speedList.class);
					startActivity(intent);
					break;
				case 9:
					final CharSequence[] tmpItems9 = new CharSequence[4];
					final boolean[] tmpCheck9 = new boolean[4];
					tmpItems9[0] = "100%";tmpItems9[1] = "200%";tmpItems9[2] = "300%";tmpItems9[3] = "400%";
					// Each entry is a mapSize of 256 times its percent over 100: the third entry,
					// 300%, is 768, and any other mapSize leaves all four unchecked.
					tmpCheck9[0] = (renronexMain.mapSize == 256);
					tmpCheck9[1] = (renronexMain.mapSize == 512);
					tmpCheck9[2] = (renronexMain.mapSize == 768);
					tmpCheck9[3] = (renronexMain.mapSize == 1024);
					alertDialog = new AlertDialog.Builder(ctx)
						.setCancelable(true)
						.setMultiChoiceItems(tmpItems9, tmpCheck9, new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								switch (which) {
								case 0:
									renronexMain.mapSize = 256;
									// After mapSize changes, the map view is rebuilt in its
									// current mode: mapMode 0 uses mapDefault and any other mode
									// uses mapExtended.
									if (renronexMain.mapMode == 0) renronexMain.mMapView.mapDefault();
									else renronexMain.mMapView.mapExtended();
									break;
								case 1:
									renronexMain.mapSize = 512;
									if (renronexMain.mapMode == 0) renronexMain.mMapView.mapDefault();
									else renronexMain.mMapView.mapExtended();
									break;
								case 2:
									renronexMain.mapSize = 768;
									if (renronexMain.mapMode == 0) renronexMain.mMapView.mapDefault();
									else renronexMain.mMapView.mapExtended();
									break;
								case 3:
									renronexMain.mapSize = 1024;
									if (renronexMain.mapMode == 0) renronexMain.mMapView.mapDefault();
									else renronexMain.mMapView.mapExtended();
									break;
								}
								renronexMain.config.saveConfig();
								// Unlike the unit dialogs, the map size pick also calls
								// renronexMain.setInvalidate after saving.
								renronexMain.setInvalidate();
				                listView.setAdapter(null); 
                		        listView.setAdapter(adapter);
								if (alertDialog != null) alertDialog.dismiss();
								alertDialog = null;
							}
						})
						.create();
					alertDialog.show();
					break;
				}
			}
		}); 

        // Sets the adapter for our view
    	listView.setAdapter(adapter);

		// Free System Memory
		System.gc();
    }

    private void currencyEdit() {
		// Not cancelable, so it closes only through the Cancel and Save buttons.
		dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.currency_edit);
		dialog.setTitle(R.string.cfg_item8);
		dialog.setCancelable(false);
		dialog.show();
        currencyNew = (EditText) dialog.findViewById(R.id.currency_name);
        currencyCancel = (Button) dialog.findViewById(R.id.currency_cancel);
        currencySave = (Button) dialog.findViewById(R.id.currency_save);
        
        // Save Old Currency Name
        currencyNewText = renronexMain.config.currency;
        
        // Set atributes
        currencyNew.setText(currencyNewText);
        // Every edit stores the upper-cased text in currencyNewText and re-checks whether Save may
        // be enabled; Cancel leaves config untouched, and the next currencyEdit starts again from
        // config.currency.
        currencyNew.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				currencyNewText = s.toString().toUpperCase();
                currencyButtons();
            }
        });
        currencyCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currencyHideKeyboard();
				dialog.dismiss();
            }
        });
        currencySave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currencyHideKeyboard();
				// Trimmed and upper-cased again before storing, so " abc " becomes "ABC".
				renronexMain.config.currency = currencyNewText.trim().toUpperCase();
				renronexMain.config.saveConfig();
				renronexMain.setInvalidate();
                listView.setAdapter(null); 
		        listView.setAdapter(adapter);
				dialog.dismiss();
            }
        });
        
        // Show/Hide Buttons
        currencyButtons();
    }
    
    /**
     * Save is enabled only while renronexMain.funcs.isMessageText accepts the current text. It also
     * runs once at dialog setup to set the initial state from the stored value.
     */
    private void currencyButtons() {
		// Save Button
		boolean iRet = true;
		if (renronexMain.funcs.isMessageText(currencyNewText) == false) iRet = false;
		currencySave.setEnabled(iRet);
	}
    
    private void currencyHideKeyboard() {
		// Hides the soft keyboard tied to the currency field's window; currencyNew must already
		// have been set by currencyEdit.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(currencyNew.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

    /**
     * Closes this screen; each setting change has already been saved when it was made.
     */
    public void backPressed(View view) {
        // Back Button
	   finish();
	}
    
    // Init Private objects
	private Dialog dialog = null;
	private configMenuAdapter adapter = null;
	private ListView listView = null;
	private Context ctx = null;
	/**
	 * Shared by the distance, volume and map size dialogs; each click handler dismisses it and
	 * sets it back to null.
	 */
	private AlertDialog alertDialog = null;
	private EditText currencyNew = null;
	private Button currencySave = null; 
	private Button currencyCancel = null;
	/**
	 * Working copy of the currency while the edit dialog is open, reset from config.currency each
	 * time the dialog opens.
	 */
	private String currencyNewText = "";
}
