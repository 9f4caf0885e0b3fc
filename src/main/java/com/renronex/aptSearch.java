/*
 * Shows a filterable list of airports and user points, lets the user open an airport's menu or
 * hand a chosen point to route code, and lets them add and delete user points. screenSet builds
 * the list screen. In it, three toggles act like a radio group that picks what the adapter filters
 * on: the typed text, a fixed token for nearButton, or a fixed token for userButton. lockSearch
 * stops the toggles' listeners from reacting to each other's changes. addPressed opens an entry
 * dialog whose text watchers copy each field into the s* strings; PopUpButtonSet re-checks those
 * strings after every change and gates Save, which converts them to signed decimal degrees and
 * appends to renronexMain.userPtsList. deletePressed removes the items marked selected, and both
 * paths save the list and re-run the user-point filter.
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
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class aptSearch extends Activity {
  /**
   * Shown only while the nearButton filter runs; the filter's completion listener dismisses it and
   * sets it back to null.
   */
  private ProgressDialog     progressDialog = null;
  private EditText           filterText = null;
  private ListView           listView = null;
  private ToggleButton       allButton = null, nearButton = null, userButton = null;
  private AlertDialog        alertDlg = null;
  private Button             addButton = null, deleteButton = null;
  private aptSearchAdapter   adapter = null;
  /**
   * While true, the toggle listeners and the search box watcher do nothing. This lets one handler
   * change the other toggles, or set the search text, without starting another filter or another
   * round of toggle changes.
   */
  private boolean            lockSearch = false;
  private Context            ctx = null;
  private Dialog             dialog = null;
  private ToggleButton       typeSelect = null;
  private Button             btnLatSign = null;
  private EditText           pointID = null;
  private EditText           pointName = null; 
  private EditText           latDegs = null;
  private EditText           latMins = null;
  private EditText           latSecs = null;
  private EditText           latDecs = null;
  private TextView           latSecsLabel = null;
  private TextView           latDecsLabel = null;
  private Button             btnLonSign = null;
  private EditText           lonDegs = null;
  private EditText           lonMins = null;
  private EditText           lonSecs = null;
  private EditText           lonDecs = null;
  private TextView           lonSecsLabel = null;
  private TextView           lonDecsLabel = null;
  /**
   * The s* strings hold the dialog fields' current text, uppercased by the watchers. They are what
   * PopUpButtonSet checks and what Save converts.
   */
  private String             sID = "";
  private String             sName = "";
  /**
   * Holds "S" or "N". The button toggles between the two, and "S" makes the saved latitude
   * negative.
   */
  private String             sLatSign = "";
  private String             sLatDegs = "";
  private String             sLatMins = "";
  private String             sLatSecs = "";
  private String             sLatDecs = "";
  /**
   * Holds "W" or "E". "W" makes the saved longitude negative.
   */
  private String             sLonSign = "";
  private String             sLonDegs = "";
  private String             sLonMins = "";
  private String             sLonSecs = "";
  private String             sLonDecs = "";
  private Button             btnSave = null;
  private Button             btnCancel = null;
  private Button             btnGPS = null;
  /**
   * True means degrees, minutes and seconds entry with visible seconds fields. False means degrees
   * and decimal minutes, with the seconds fields hidden and emptied.
   */
  private boolean            sType = false;
  
  @SuppressLint("NewApi") @TargetApi(11)
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ctx = this;
    // Clears the flag so that onResume doesn't close a freshly created screen.
    renronexMain.routeOpened = false;
    screenSet();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig){
    super.onConfigurationChanged(newConfig);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // When the flag is true on return to this screen, the activity closes itself instead of
    // showing the list again.
    if (renronexMain.routeOpened) {
      finish();
    }
  }
   
  private void screenSet() {
    setContentView(R.layout.apt_search_list);
    allButton = (ToggleButton) findViewById(R.id.noFilterButton);
    nearButton = (ToggleButton) findViewById(R.id.nearButton);
    userButton = (ToggleButton) findViewById(R.id.userButton);
    addButton = (Button)findViewById(R.id.btn_new);
    deleteButton = (Button)findViewById(R.id.btn_delete);
    listView = (ListView) findViewById(R.id.apt_search_listview);
    nearButton.setChecked(false);
    userButton.setChecked(false);
    addButton.setEnabled(false);
    deleteButton.setEnabled(false);
    addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_add_icon_off);
    deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
    // The adapter is given deleteButton, so code in the adapter can reach that button too.
    adapter = new aptSearchAdapter(this,deleteButton);
    
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Type 0 or 1 items are airports and open the airport menu; every other type is a point
		// handed to route code according to renronexMain.aptData.aptSearchType.
		aptDataListItem tItem = (aptDataListItem) adapter.getItem(position);
		if ((tItem.Type == 0) || (tItem.Type == 1)) {
	      // The airport menu is started only when this read leaves aptData marked Loaded;
	      // otherwise the click does nothing.
	      renronexMain.aptData.AirportReadID(tItem.Id);
	        if (renronexMain.aptData.aptData.Loaded) {
	            Intent intent = new Intent(ctx, com.renronex.aptMenu.class);
	          startActivity(intent);
	          // With search type 0 the list stays open under the airport menu; with any higher
	          // type it closes.
	          if (renronexMain.aptData.aptSearchType > 0) {
	            finish();
	          }
	        }
		} else {
	        System.gc();
			// Each handled case passes the item with type byte 2 and then closes the list. Cases 0
			// and 3 call routeIntelliPoint, case 1 sets the origin and case 2 sets the
			// destination; any other search type leaves the screen open and nothing changes.
			switch (renronexMain.aptData.aptSearchType) {
			case 0:
				renronexMain.rteData.routeIntelliPoint(2,tItem.Id,tItem.Name,tItem.Lat,tItem.Lon);
				finish();
				break;
			case 1:  // selected origin
				routeNew.setOrigin((byte) 2,tItem.Id,tItem.Name,tItem.Lat,tItem.Lon);
				finish();
				break;
			case 2:  // selected destination
				routeNew.setDest((byte) 2,tItem.Id,tItem.Name,tItem.Lat,tItem.Lon);
				finish();
				break;
			case 3:
				renronexMain.rteData.routeIntelliPoint(2,tItem.Id,tItem.Name,tItem.Lat,tItem.Lon);
				finish();
				break;
			default:
				break;
			}  
		}
      }
    });

    filterText = (EditText) findViewById(R.id.apt_search_box);
    filterText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, 
                                  int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, 
                                int before, int count) {
        // Typing refilters the list live, except while screenSet or a toggle handler holds the
        // lock.
        if (!lockSearch) {
          setFilter(s);     
        }
      }
    });
    
    filterText.setOnKeyListener(new View.OnKeyListener() {
      @Override
        public boolean onKey(View v, int key, KeyEvent keyevent) {
          boolean consumed = false;
        // if the enter key and not searching then hide keyboard
          if ((key == KeyEvent.KEYCODE_ENTER) && (!lockSearch)) {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputManager.hideSoftInputFromWindow(filterText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            consumed = true;
          }
          return consumed;
        }
    });

    allButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When allButton is turned on, the other two toggles are cleared under the lock so their
        // else branches skip. The lock is released, and the list is filtered on whatever text is
        // already in the box, which is re-enabled for typing.
        if (allButton.isChecked()) {
          if (!lockSearch) {
            lockSearch = true;
            nearButton.setChecked(false);
            userButton.setChecked(false);
            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_add_icon_off);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            lockSearch = false;
            adapter.getFilter().filter(filterText.getText());  
            filterText.setEnabled(true);
            filterText.setFocusableInTouchMode(true);
            System.gc();
          }
        } else {
          // Unchecking allButton directly switches to userButton. For example, tapping a checked
          // allButton unchecks it, this branch checks userButton, and that toggle's handler runs,
          // so one toggle stays on.
          if (!lockSearch) {
            userButton.setChecked(true);
          }
        }
      }
    });

    nearButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // nearButton disables the search box and filters on a fixed token instead of the typed
        // text. A progress dialog covers the wait until the filter reports completion.
        if (nearButton.isChecked()) {
          if (!lockSearch) {
            lockSearch = true;
            allButton.setChecked(false);
            userButton.setChecked(false);
            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_add_icon_off);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            lockSearch = false;
            filterText.setEnabled(false);
            filterText.setFocusable(false);
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputManager.hideSoftInputFromWindow(filterText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            progressDialog = ProgressDialog.show(ctx,"",getResources().getText(R.string.apt_list_searching));
            adapter.getFilter().filter("1A2B3CNEAR1A2B3C",new Filter.FilterListener() {
              public void onFilterComplete(int count) {
                if (progressDialog != null) {
                  progressDialog.dismiss();
                  progressDialog = null;
                }              
              }
            });  
            System.gc();
          }
        } else {
          // Unchecking nearButton switches back to allButton.
          if (!lockSearch) {
            allButton.setChecked(true);
          }
        }
      }
    });

    userButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // userButton shows the user points, and Add is enabled only while the list has fewer than
        // 1024 entries. For example, at 1023 entries Add is on, and at 1024 it is off.
        if (userButton.isChecked()) {
          if (!lockSearch) {
            lockSearch = true;
            nearButton.setChecked(false);
            allButton.setChecked(false);
            lockSearch = false;
            if (renronexMain.userPtsList.size() < 1024) {
              addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_add_icon);
              addButton.setEnabled(true);
            } else {
              addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_add_icon_off);
              addButton.setEnabled(false);
            }
            filterText.setEnabled(false);
            filterText.setFocusable(false);
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputManager.hideSoftInputFromWindow(filterText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // A different fixed token from nearButton's. The same token is used again after adding
            // or deleting points to refresh this view.
            adapter.getFilter().filter("1A2B3CNEAR1A2B3CPTS",new Filter.FilterListener() {
              public void onFilterComplete(int count) {
                
              }
            });  
            System.gc();
          }
        } else {
          // Unchecking userButton greys out Add and Delete before switching back to allButton.
          if (!lockSearch) {
            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_add_icon_off);
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            allButton.setChecked(true);
          }
        }
      }
    });

    listView.setAdapter(adapter);
   
    // The lock makes the allButton change and the empty text below run no handlers, so no filter
    // starts during setup.
    lockSearch = true;
    allButton.setChecked(true);
    filterText.setEnabled(true);  
    filterText.setText("");
    lockSearch = false;
    System.gc();
  }
  
  private void setFilter(CharSequence tText) {
    // Filtering runs through the adapter's Filter, so the list updates once the filter publishes
    // its results, not during this call.
    adapter.getFilter().filter(tText);  
  }
  
  public void backPressed(View view) {
    finish();
  }
  
  /**
   * Builds a fresh dialog each time. Every s* string is reset to empty, with default signs S and W
   * and the degrees and decimal minutes mode.
   */
  public void addPressed(View view) {
    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    inputManager.hideSoftInputFromWindow(filterText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    // The dialog can't be cancelled, so it closes only through Save or Cancel.
    dialog = new Dialog(ctx);
    dialog.setContentView(R.layout.new_userpoint);
    dialog.setTitle(R.string.route_wpt_add);
    dialog.setCancelable(false);
    dialog.show();
    typeSelect = (ToggleButton) dialog.findViewById(R.id.wpt_type);
    btnLatSign = (Button)dialog.findViewById(R.id.wpt_lat_sign);
    pointID = (EditText)dialog.findViewById(R.id.wpt_id);
    pointName = (EditText)dialog.findViewById(R.id.wpt_name); 
    latDegs = (EditText)dialog.findViewById(R.id.wpt_lat_degs);
    latMins = (EditText)dialog.findViewById(R.id.wpt_lat_mins);
    latSecs = (EditText)dialog.findViewById(R.id.wpt_lat_secs);
    latDecs = (EditText)dialog.findViewById(R.id.wpt_lat_decs);
    latSecsLabel = (TextView)dialog.findViewById(R.id.wpt_lat_secs_label);
    latDecsLabel = (TextView)dialog.findViewById(R.id.wpt_lat_decs_label);
    btnLonSign = (Button)dialog.findViewById(R.id.wpt_lon_sign);
    lonDegs = (EditText)dialog.findViewById(R.id.wpt_lon_degs);
    lonMins = (EditText)dialog.findViewById(R.id.wpt_lon_mins);
    lonSecs = (EditText)dialog.findViewById(R.id.wpt_lon_secs);
    lonDecs = (EditText)dialog.findViewById(R.id.wpt_lon_decs);
    lonSecsLabel = (TextView)dialog.findViewById(R.id.wpt_lon_secs_label);
    lonDecsLabel = (TextView)dialog.findViewById(R.id.wpt_lon_decs_label);
    btnSave = (Button)dialog.findViewById(R.id.route_save);
    btnGPS = (Button)dialog.findViewById(R.id.route_gps);
    btnCancel = (Button)dialog.findViewById(R.id.route_cancel);
    
    sLatSign = "S";
    sLatDegs = "";
    sLatMins = "";
    sLatSecs = "";
    sLatDecs = "";
    sLonSign = "W";
    sLonDegs = "";
    sLonMins = "";
    sLonSecs = "";
    sLonDecs = "";
    sType = false;
    sID = "";
    sName = "";
    // The fields are filled before their watchers are attached, so these setText calls don't run
    // the watchers or validation.
    pointID.setText(sID);
    pointName.setText(sName);
    btnLatSign.setText(sLatSign);
    latDegs.setText(sLatDegs);
    latSecs.setText(sLatSecs);
    latMins.setText(sLatMins);
    latDecs.setText(sLatDecs);
    btnLonSign.setText(sLonSign);
    lonDegs.setText(sLonDegs);
    lonMins.setText(sLonMins);
    lonSecs.setText(sLonSecs);
    lonDecs.setText(sLonDecs);
    typeSelect.setChecked(sType);
    // Each field watcher stores the uppercased text, moves focus to the next field once the field
    // reaches its full length, then re-validates. The lengths are ID 4, name 20, latitude degrees
    // 2, longitude degrees 3, minutes 2, seconds 2 and decimals 4.
    pointID.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){  } 
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}
      public void onTextChanged(CharSequence s, int start, int before, int count){
        sID = s.toString().toUpperCase();
        if (sID.length() == 4) {
          pointName.requestFocus(); 
        }
        PopUpButtonSet();
      }
    });
    
    pointName.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){  } 
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}
      public void onTextChanged(CharSequence s, int start, int before, int count){
        sName = s.toString().toUpperCase();
        if (sName.length() == 20) {
          latDegs.requestFocus(); 
        }
        PopUpButtonSet();
      }
    });
    
    latDegs.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){  } 
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}
      @SuppressLint("DefaultLocale")
      public void onTextChanged(CharSequence s, int start, int before, int count){
        sLatDegs = s.toString().toUpperCase();
        if (sLatDegs.length() == 2) {
          latMins.requestFocus(); 
        }
        PopUpButtonSet();
      }
    });
    
    latMins.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){  } 
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}
      // After minutes, focus goes to the seconds field in seconds mode, or straight to the
      // decimals field in decimal minutes mode, where seconds are hidden.
      @SuppressLint("DefaultLocale")
      public void onTextChanged(CharSequence s, int start, int before, int count){
        sLatMins = s.toString().toUpperCase();
        if (sLatMins.length() == 2) {
          if (sType) {
            latSecs.requestFocus();
          } else {
            latDecs.requestFocus();  
          }
        }
        PopUpButtonSet();
      }
    });
    
    latSecs.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){  } 
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}
      @SuppressLint("DefaultLocale")
      public void onTextChanged(CharSequence s, int start, int before, int count){
        sLatSecs = s.toString().toUpperCase();
        if (sLatSecs.length() == 2) {
          latDecs.requestFocus(); 
        }
        PopUpButtonSet();
      }
    });
    
    latDecs.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){  } 
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}
      @SuppressLint("DefaultLocale")
      public void onTextChanged(CharSequence s, int start, int before, int count){
        sLatDecs = s.toString().toUpperCase();
        if (sLatDecs.length() == 4) {
          lonDegs.requestFocus(); 
        }
        PopUpButtonSet();
      }
    });
    
    lonDegs.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){  } 
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}
      @SuppressLint("DefaultLocale")
      public void onTextChanged(CharSequence s, int start, int before, int count){
        sLonDegs = s.toString().toUpperCase();
        if (sLonDegs.length() == 3) {
          lonMins.requestFocus(); 
        }
        PopUpButtonSet();
      }
    });
    
    lonMins.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){  } 
      @SuppressLint("DefaultLocale")
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}
      public void onTextChanged(CharSequence s, int start, int before, int count){
        sLonMins = s.toString().toUpperCase();
        if (sLonMins.length() == 2) {
          if (sType) {
            lonSecs.requestFocus();
          } else {
            lonDecs.requestFocus();  
          }
        }
        PopUpButtonSet();
      }
    });
    
    lonSecs.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){  } 
      @SuppressLint("DefaultLocale")
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}
      public void onTextChanged(CharSequence s, int start, int before, int count){
        sLonSecs = s.toString().toUpperCase();
        if (sLonSecs.length() == 2) {
          lonDecs.requestFocus(); 
        }
        PopUpButtonSet();
      }
    });
    
    // The last field: reaching four decimals hides the keyboard instead of moving focus.
    lonDecs.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){  } 
      @SuppressLint("DefaultLocale")
      public void beforeTextChanged(CharSequence s, int start, int count, int after){}
      public void onTextChanged(CharSequence s, int start, int before, int count){
        sLonDecs = s.toString().toUpperCase();
        if (sLonDecs.length() == 4) {
          PopUpHideKeyboard();
        }
        PopUpButtonSet();
      }
    });
    
    btnLatSign.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        PopUpHideKeyboard();
        // compareTo equals 0 means the strings match, so the sign alternates S to N to S on each
        // press.
        if (sLatSign.compareTo("S") == 0) {
          sLatSign = "N";
        } else {
          sLatSign = "S";
        }
        btnLatSign.setText(sLatSign);
        PopUpButtonSet();
      }
    });
    
    btnLonSign.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        PopUpHideKeyboard();
        if (sLonSign.compareTo("W") == 0) {
          sLonSign = "E";
        } else {
          sLonSign = "W";
        }
        btnLonSign.setText(sLonSign);
        PopUpButtonSet();
      }
    });
    
    typeSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        // Switching mode shows or hides the seconds fields through setSecs. Leaving seconds mode
        // also empties the seconds values, so validation is re-run afterwards.
        sType = isChecked;
        setSecs();
        PopUpButtonSet();
      }
    });
    
    btnSave.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        PopUpHideKeyboard();
        // An ID that is already in the user point list blocks the save and shows an alert; its OK
        // button returns focus to the ID field.
        if (checkPointID()) {
          double tLat;
          double tLon;
          // In seconds mode, for example 45°30'15.5000" gives 45 + 30/60 + 15.5/3600 = 45.5043056.
          // In decimal minutes mode, 45° and 30.5000' give 45 + 30.5/60 = 45.5083333. Decimals are
          // joined after a "." to form the fractional part.
          if (sType) {
            tLat = (double) Double.valueOf(sLatDegs) + ((double) Double.valueOf(sLatMins) / 60) + ((double) Double.valueOf(sLatSecs + "." + sLatDecs) / 3600);
            tLon = (double) Double.valueOf(sLonDegs) + ((double) Double.valueOf(sLonMins) / 60) + ((double) Double.valueOf(sLonSecs + "." + sLonDecs) / 3600);
          } else {
            tLat = (double) Double.valueOf(sLatDegs) + ((double) Double.valueOf(sLatMins + "." + sLatDecs) / 60);
            tLon = (double) Double.valueOf(sLonDegs) + ((double) Double.valueOf(sLonMins + "." + sLonDecs) / 60);
          }
          // A southern latitude or western longitude is stored as a negative value, for example S
          // 45.5083333 becomes -45.5083333.
          if (sLatSign.compareTo("S") == 0) {
            tLat = 0 - tLat;
          }
          if (sLonSign.compareTo("W") == 0) {
            tLon = 0 - tLon;
          }
          // New points are added with type byte 2, the same type the list click treats as a route
          // point rather than an airport.
          renronexMain.userPtsList.add(new aptDataListItem((byte) 2,sID,sName,tLat,tLon,(byte) 0,false));
          renronexMain.saveUserPoints();
          // Adding the entry that reaches 1024 turns Add off here, matching the limit the
          // userButton handler applies.
          if (renronexMain.userPtsList.size() >= 1024) {
            addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_add_icon_off);
            addButton.setEnabled(false);
          }
          dialog.dismiss();
          dialog = null;
          // Refreshes the user point view so the new point appears.
          adapter.getFilter().filter("1A2B3CNEAR1A2B3CPTS",new Filter.FilterListener() {
            public void onFilterComplete(int count) {
            }
          });
        } else {
          alertDlg = new AlertDialog.Builder(ctx)
          .setMessage(getResources().getText(R.string.alert_userpoint))
          .setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
              pointID.requestFocus();
            }
          })
          .create();
          alertDlg.show();
          System.gc();  
        }
      }
    });
    
    btnGPS.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        PopUpHideKeyboard();
        // Converts the current GPS position with the format flag set to match the mode, then
        // slices the string by fixed positions. Latitude takes the sign from index 0 and degrees
        // from 1–2; longitude takes three degree digits from 1–3. Each later field starts one
        // character past the end of the previous one, and the decimals run to the end of the
        // string.
        String tLat = renronexMain.funcs.Lat2Str(renronexMain.gps.gpsLat,false);
        String tLon = renronexMain.funcs.Lon2Str(renronexMain.gps.gpsLon,false);
        if (sType) {
          tLat = renronexMain.funcs.Lat2Str(renronexMain.gps.gpsLat,true);
          tLon = renronexMain.funcs.Lon2Str(renronexMain.gps.gpsLon,true);
          sLatSign = tLat.substring(0, 1);
          sLatDegs = tLat.substring(1, 3);
          sLatMins = tLat.substring(4, 6);
          sLatSecs = tLat.substring(7, 9);
          sLatDecs = tLat.substring(10);
          sLonSign = tLon.substring(0, 1);
          sLonDegs = tLon.substring(1, 4);
          sLonMins = tLon.substring(5, 7);
          sLonSecs = tLon.substring(8, 10);
          sLonDecs = tLon.substring(11);
        } else {
          sLatSign = tLat.substring(0, 1);
          sLatDegs = tLat.substring(1, 3);
          sLatMins = tLat.substring(4, 6);
          sLatSecs = "";
          sLatDecs = tLat.substring(7);
          sLonSign = tLon.substring(0, 1);
          sLonDegs = tLon.substring(1, 4);
          sLonMins = tLon.substring(5, 7);
          sLonSecs = "";
          sLonDecs = tLon.substring(8);
        }
        // Setting the field text runs each watcher, which copies the value back into its s* string
        // and may move focus. PopUpButtonSet then runs once more with all values in place.
        btnLatSign.setText(sLatSign);
        latDegs.setText(sLatDegs);
        latSecs.setText(sLatSecs);
        latMins.setText(sLatMins);
        latDecs.setText(sLatDecs);
        btnLonSign.setText(sLonSign);
        lonDegs.setText(sLonDegs);
        lonMins.setText(sLonMins);
        lonSecs.setText(sLonSecs);
        lonDecs.setText(sLonDecs);
        PopUpButtonSet();
      }
    });
    
    btnCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        PopUpHideKeyboard();
        // Closes the dialog without touching the list; the s* values are reset the next time
        // addPressed runs.
        dialog.dismiss();
      }
    });
    setSecs();
    PopUpButtonSet();
    System.gc();
  }
  
  /**
   * Asks for confirmation before removing every user point whose selected flag is set; No closes
   * the alert with no change.
   */
  public void deletePressed(View view) {
    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    inputManager.hideSoftInputFromWindow(filterText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    alertDlg = new AlertDialog.Builder(ctx)
    .setMessage(getResources().getText(R.string.generic_delete))
    .setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener(){
      public void onClick(DialogInterface dialog, int which){
        // The copy is needed because the loop reads from it while the shared list is cleared and
        // refilled. The order of the kept points is preserved.
        ArrayList<aptDataListItem> newList = new ArrayList<aptDataListItem>();
        newList.addAll(renronexMain.userPtsList);
        renronexMain.userPtsList.clear();
        // keep only the points that are not selected
        for (int i = 0; i < newList.size(); i++) {
          if (!newList.get(i).selected) {
            renronexMain.userPtsList.add(newList.get(i));
          }
        }
        // The pruned list is saved, and the user point view is refiltered so removed rows
        // disappear.
        renronexMain.saveUserPoints();
        adapter.getFilter().filter("1A2B3CNEAR1A2B3CPTS",new Filter.FilterListener() {
          public void onFilterComplete(int count) {  
          }
        });
      }
    })
    .setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener(){
      public void onClick(DialogInterface dialog, int which){
        
      }
    })
    .create();
    alertDlg.setCancelable(false);
    alertDlg.show();
    System.gc();
  }
  
  /**
   * Save is enabled only if all of these hold. The ID and name are non-empty. Each degree and
   * minute field, and each second field in seconds mode, has at least two characters. Both decimal
   * fields have at least four. Latitude degrees are 0–90, longitude degrees 0–180, and minutes and
   * seconds 0–59. At 90 or 180 degrees the minutes, seconds and decimals must be zero.
   */
  private void PopUpButtonSet() {
    // The length checks come first so the numeric parsing below runs only on fields that are
    // filled in. Longitude degrees pass with two or more characters, although focus moves on only
    // at three.
    boolean iRet = true;
    if ((sID.length() == 0) || (sName.length() == 0) ||
        (sLatDegs.length() < 2) || (sLatMins.length() < 2) || ((sLatSecs.length() < 2) && sType) || (sLatDecs.length() < 4) ||
        (sLonDegs.length() < 2) || (sLonMins.length() < 2) || ((sLonSecs.length() < 2) && sType) || (sLonDecs.length() < 4)) {
      iRet = false;
    }
    if (iRet) {
      // For example, latitude degrees 91 or minutes 60 fail these range checks, while 90 passes
      // here and is then tested against the rule for a whole 90.
      if ((Integer.valueOf(sLatDegs) > 90) || (Integer.valueOf(sLatDegs) < 0)) {
        iRet = false;
      }
      if ((Integer.valueOf(sLatMins) > 59) || (Integer.valueOf(sLatMins) < 0)) {
        iRet = false;
      }
      if ((sType) && ((Integer.valueOf(sLatSecs) > 59) || (Integer.valueOf(sLatSecs) < 0))) {
        iRet = false;
      }
      if ((Integer.valueOf(sLonDegs) > 180) || (Integer.valueOf(sLonDegs) < 0)) {
        iRet = false;
      }
      if ((Integer.valueOf(sLonMins) > 59) || (Integer.valueOf(sLonMins) < 0)) {
        iRet = false;
      }
      if ((sType) && ((Integer.valueOf(sLonSecs) > 59) || (Integer.valueOf(sLonSecs) < 0))) {
        iRet = false;
      }
      // The decimals are read as "0." plus the digits. For example, 90° with 00' and 0000 gives
      // 0.0 and passes, while 0001 gives 0.0001 and disables Save.
      if ((Integer.valueOf(sLatDegs) == 90) && ((Integer.valueOf(sLatMins) > 0) || ((sType) && (Integer.valueOf(sLatSecs) > 0)) || (Double.valueOf("0." + sLatDecs) > 0))) {
        iRet = false;
      }
      if ((Integer.valueOf(sLonDegs) == 180) && ((Integer.valueOf(sLonMins) > 0) || ((sType) && (Integer.valueOf(sLonSecs) > 0)) || (Double.valueOf("0." + sLonDecs) > 0))) {
        iRet = false;
      }
    }
    // This is the only place that enables or disables Save, so every field change, sign press and
    // mode switch must call this method.
    btnSave.setEnabled(iRet);
  }
  
  /**
   * Hides the keyboard through the degree, minute and decimal fields' window token; dialog buttons
   * call it before acting so the keyboard doesn't stay open over the dialog.
   */
  private void PopUpHideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    inputManager.hideSoftInputFromWindow(latDegs.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    inputManager.hideSoftInputFromWindow(latMins.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    inputManager.hideSoftInputFromWindow(latDecs.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    inputManager.hideSoftInputFromWindow(lonDegs.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    inputManager.hideSoftInputFromWindow(lonMins.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    inputManager.hideSoftInputFromWindow(lonDecs.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
  
  /**
   * Besides showing or hiding the seconds fields, switching mode changes the decimals label. It
   * shows a double prime when the decimals extend seconds and a single prime when they extend
   * minutes.
   */
  private void setSecs() {
    PopUpHideKeyboard();
    if (sType) {
      latSecs.setVisibility(View.VISIBLE);
      latSecsLabel.setVisibility(View.VISIBLE);
      latDecsLabel.setText("''");
      lonSecs.setVisibility(View.VISIBLE);
      lonSecsLabel.setVisibility(View.VISIBLE);
      lonDecsLabel.setText("''");
    } else {
      // Decimal minutes mode discards any seconds, so they can't leak into Save or validation
      // while hidden.
      sLatSecs = "";
      sLonSecs = "";
      latSecs.setVisibility(View.GONE);
      latSecsLabel.setVisibility(View.GONE);
      latDecsLabel.setText("'");
      lonSecs.setVisibility(View.GONE);
      lonSecsLabel.setVisibility(View.GONE);
      lonDecsLabel.setText("'");
    }
    // Writing the seconds fields runs their watchers, which copy the values back and re-run
    // PopUpButtonSet. This is why setSecs runs only after btnSave has been looked up.
    latSecs.setText(sLatSecs);
    lonSecs.setText(sLonSecs);
  }
  
  /**
   * Returns true when no existing user point has exactly this ID; an empty list always passes. sID
   * is already uppercase, but the comparison is case-sensitive, so an existing ID stored in
   * lowercase would not match it.
   */
  private boolean checkPointID() {
    boolean iRet = true;
    for (int i = 0; i < renronexMain.userPtsList.size(); i++) {
      if (renronexMain.userPtsList.get(i).Id.compareTo(sID) == 0) {
        iRet = false;
        break;
      }
    }
    return iRet;
  }
}
