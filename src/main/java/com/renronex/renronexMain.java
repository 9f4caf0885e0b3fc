/*
 * Drives the app's single main screen. onCreate builds the shared static helpers and bitmaps once
 * per process, then screenSet picks one of four layouts: the login form, the data lock, a splash
 * screen with a background package read, or the moving map. The login and data-load tasks call
 * screenSet again when their results arrive. The static fields hold state that other code and the
 * background tasks read and change, and navOk keeps the static refresh methods setInvalidate and
 * setButtons away from the views until the map layout has bound them. GPS updates feed route and
 * traffic calculations and a flight-log state machine (logCheck, logStart, findAirport) that
 * records the origin and destination airports and stores each finished flight, and the layers menu
 * can export the recorded history as a KML file.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class renronexMain extends Activity {
	/**
	 * Filled from the package's versionName in onCreate; the empty default stays if that lookup
	 * throws, and the splash label then shows nothing after its colon.
	 */
	public static String appVer = "";
	/**
	 * Set back to -1 when the history layer is cleared from the layers menu.
	 */
	public static int historyIndex = -1;
	public static ArrayList<historyListItem> historyData = new ArrayList<historyListItem>();
	public static ArrayList<aptDataListItem> aptList = new ArrayList<aptDataListItem>();
	public static ArrayList<aptDataListItem> userPtsList = new ArrayList<aptDataListItem>();
	/**
	 * When true, the next onResume offers only a restart: OK saves the config, schedules a
	 * relaunch and kills the process.
	 */
	public static boolean appRestart = false;
	/**
	 * True only after screenSet has bound the navigation views, and setInvalidate and setButtons
	 * touch those static views only while it is set. screenSet clears it first, so the login, lock
	 * and splash layouts leave it false.
	 */
	public static boolean navOk = false;
	public static captainTips tipFuncs = null;
	public static aptFuncs aptData = null;
	public static mapMetarRead metarMap = null;
	public static skycareFuncs skycare = null;
	public static configFuncs config = null;
	public static trafficFuncs trafficData = null;
	public static routeFuncs rteData = null;
	public static gpsFuncs gps = null;
	public static File cfgDir = null;
	public static File filesDir = null;
	public static boolean routeOpened = false;
	public static boolean isHelicopter = false;
	public static boolean mapShowHeli = false;
	public static boolean mapShowHsi = false;
	public static boolean mapShowNorth = true;
	public static boolean mapShowWeather = false;
	public static boolean mapShowTraffic = true;
	public static boolean mapShowMetar = true;
	public static boolean mapShowHistory = false;
	public static int mapWeatherType = 0; //0=Rain / 2=Lightning / 3=Clouds
	public static int mapMode = 0; //0=Default / 1=Metro
	public static int mapSize = 256;
	public static int mapBestSize = 256;
	/**
	 * Set by dataRead once the package has been read; screenSet then shows the navigation layout
	 * instead of the splash.
	 */
	public static boolean dataLoaded = false;
	public static phoneDataItem[] myPhones = null;
	public static boolean reLog = true;
	public static String gustString = "";
	/**
	 * The flight being recorded. Its status moves through 1 to 5 and back to 0 by way of logStart,
	 * logCheck and findAirport, and findAirport replaces it with a new item after storing a
	 * finished flight.
	 */
	public static flightLogItem logData = new flightLogItem();
	public static flightLog fltLog = null;
	public static flightAircraft fltAcf = null;
	public static flightUserExpires myExpires = null;
	public static genericFuncs funcs = new genericFuncs();
  public static mapView mMapView = null;
  public static mapPlaneImage planeImg = null;
  public static mapRoseImage roseImg = null;  
	public static Bitmap noPlaneBmp = null;
	public static Bitmap planeBmp = null;
	public static Bitmap heliBmp = null;
	public static Bitmap hsi = null;
	public static Bitmap hsiRose = null;
	public static Bitmap hsiCdi = null;
	public static Bitmap pointInfo = null;
	public static Bitmap trafficInfo = null;
	public static Bitmap historyInfo = null;
	public static TextView mapTitle = null;
	public static int selectedColor = Color.argb(255, 128, 64, 0);
	/**
	 * Set to this activity in onCreate; the static methods and static nested tasks build their
	 * dialogs and intents from it.
	 */
	public static Context context = null;
	public static ToggleButton lockButton = null;
  /**
   * Shared by logingIn and smsForgot, whose onPostExecute read its netError and netResultString;
   * the progress-dialog cancel buttons set netCancel on it.
   */
  private static netFuncs iNet = new netFuncs();
	/**
	 * Holds the last banner, login or password task started, and the progress-dialog cancel
	 * buttons cancel whatever it points to at that moment.
	 */
	private static AsyncTask<Void, Void, Void> my_task = null;
	/**
	 * Stops screenSet from starting a second dataRead while one is running; dataRead clears it
	 * when finished.
	 */
	private static boolean isLoading = false;
	/**
	 * Shared by most dialogs: each new dialog replaces the reference, and the menu handlers set it
	 * to null after dismissing.
	 */
	private static AlertDialog alertDialog = null;
	private static AlertDialog alertDlg = null;
	private static AlertDialog messageDialog = null;
	private static ProgressDialog progressDialog = null;
	private static ProgressBar pBar = null;
	private static Button button1 = null;
	private static Button button2 = null;
	private static Button button3 = null;
	private static Button optionsButton = null;
	/**
	 * Drawable id last put on the options button, so setInvalidate changes the icon only when the
	 * alarm level changes; screenSet resets it to 0 to force a set on a new layout.
	 */
	private static int optionsCompound = 0;
	private static ToggleButton mapButton = null;
	private static ToggleButton wxButton1 = null;
	private static ToggleButton wxButton2 = null;
	private static ToggleButton wxButton3 = null;
	/**
	 * Markers for non-airport package points, filled by dataRead and passed to the map when the
	 * navigation layout first finds mMapView null, then emptied.
	 */
	private static ArrayList<OverlayItem> helipoints = new ArrayList<OverlayItem>();
	/**
	 * Mirrors of the login fields, with the mail kept lowercase by its text watcher; the login and
	 * password-reset requests send these values.
	 */
	private static String logonMail = "";
	private static String logonPassword = "";
	private static EditText logMail = null;
	private static EditText logPWord = null;
	private static boolean isDrawing = false;
	/**
	 * Progress-bar maximum; dataRead replaces the default 100 with the package's point count.
	 */
	private static int pgMax = 100;
	private static TextView labelVersion = null;
	private static TextView labelSpd = null;
	private static TextView routeBrg = null;
	private static TextView routeID = null;
	private static TextView routeDist = null;
	private static TextView routeETA = null;
	private static TextView routeETE = null;
	private static TextView dataSpd = null;
	private static TextView dataAlt = null;
	private static TextView dataHDG = null;
	private static LinearLayout routeWindow = null;
	private static LinearLayout radarWindow = null;
	private static ViewGroup.LayoutParams radarWindowParams = null;
	/**
	 * Height the radar window had in the layout, captured in screenSet so setButtons can restore
	 * it after collapsing the window to 0.
	 */
	private static int radarWindowHeight = 0;
	/**
	 * Set when the user picks buy on the expiry dialog; the next onResume then kills the process
	 * instead of refreshing.
	 */
	private static boolean creditStop = false;
	private static ImageView bannerImage = null;

	@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);  	
  	//Set Context
  	context = this;
  	//Get version
    try {
    	// A missing package name is ignored, leaving appVer at its previous value.
    	appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
  	//Scan best map size
  	mapBestSize = getBestMapSize();
  	gustString = getResources().getString(R.string.metar_gust);
  	//Preset countries
    countriesFuncs.setCountries();  	
  	//Set Directory
  	cfgDir = getFilesDir();
  	//Set Files Directory
  	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
  		// With external storage mounted, data lives in a renronex folder at its root; otherwise
  		// the private files directory is used, the same as cfgDir.
  		filesDir = new File(Environment.getExternalStorageDirectory().getPath() + "/renronex");
  	} else {
  		filesDir = getFilesDir();
  	}
  	//Get GPS
  	if (gps == null) {
  		// Each helper is created only when null, so a new activity instance in the same process
  		// reuses the static objects and their state.
  		gps = new gpsFuncs(context);
  	}
  	//Set Aircraft
  	if (fltAcf == null) {
  		fltAcf = new flightAircraft();
  	}
  	//Set Flight Log
  	if (fltLog == null) {
  		fltLog = new flightLog();
  	}
  	//Set User Expires
  	if (myExpires == null) {
  		myExpires = new flightUserExpires();
  	}
  	//Configuration
  	if (config == null) {
  		config = new configFuncs(context);
  	}
  	//Skycare
  	if (skycare == null) {
  		skycare = new skycareFuncs();
  	}
  	//Airport Data
  	if (aptData == null) {
      aptData = new aptFuncs();
  	}
  	//Route Data
  	if (rteData == null) {
  		rteData = new routeFuncs();
  	}
  	//Traffic Data
  	if (trafficData == null) {
  		trafficData = new trafficFuncs();
  	}
  	//Metar Map
  	if (metarMap == null) {
  		metarMap = new mapMetarRead(context);
  	}
  	//Captain Tips
  	if (tipFuncs == null) {
  		tipFuncs = new captainTips();
  	}
  	//get point images
  	noPlaneBmp = BitmapFactory.decodeResource(getResources(), R.drawable.noplane);
  	planeBmp = BitmapFactory.decodeResource(getResources(), R.drawable.plane);
  	heliBmp = BitmapFactory.decodeResource(getResources(), R.drawable.helicopter);
  	hsiRose = BitmapFactory.decodeResource(getResources(), R.drawable.mini_hsi_rose);
  	hsi = BitmapFactory.decodeResource(getResources(), R.drawable.mini_hsi);
  	hsiCdi = BitmapFactory.decodeResource(getResources(), R.drawable.mini_hsi_cdi);
  	pointInfo = BitmapFactory.decodeResource(getResources(), R.drawable.point_select);
  	historyInfo = BitmapFactory.decodeResource(getResources(), R.drawable.point_history);
  	trafficInfo = BitmapFactory.decodeResource(getResources(), R.drawable.point_traffic);
  	//Clear historys
  	historyData.clear();
  	//Login Mail
  	logonMail = config.UserMail;
  	// The password field starts empty on each create, while the mail is prefilled from the saved
  	// configuration.
  	logonPassword = "";  	
  	//Screen Set
  	screenSet();
  }
  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the parent's handling runs; the layout is not rebuilt here.
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean Result = true;
		switch (keyCode) {
		// Back does not close the activity directly, because super.onKeyDown is not called for
		// this key and the default back handling never starts; the dialog decides instead.
		case KeyEvent.KEYCODE_BACK :
			alertDialog = new AlertDialog.Builder(context)
				.setMessage(getResources().getText(R.string.alert_exit))
				.setPositiveButton(
					getResources().getText(R.string.alert_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog,
							int which
						) {
							// Config is saved first because nothing in this process runs after
							// killProcess.
							config.saveConfig();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					})
				.setNegativeButton(
					getResources().getText(R.string.alert_no),
					new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog,
							int which
						) {
						}
					})
				.create();
			alertDialog.show();
			Result = false;
			break;
		default :
			Result = super.onKeyDown(keyCode, event);
			break;
		}
		return(Result);
	}
	
	//Resume
	public void onResume() {
		super.onResume();
		// The dialog cannot be cancelled, so OK is the only way on.
		if (appRestart) {
			alertDialog = new AlertDialog.Builder(context)
			.setMessage(getResources().getText(R.string.app_restart))
			.setPositiveButton(
				getResources().getText(R.string.alert_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog,
						int which
					) {
						config.saveConfig();
						AlarmManager mgr=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
						// The alarm fires 500 ms from now and starts a copy of the launching
						// intent, so the app comes back with fresh static state after the process
						// is killed below.
						mgr.set(AlarmManager.RTC, System.currentTimeMillis()+500,
						PendingIntent.getActivity(getBaseContext(), 0,
						new Intent(getIntent()), getIntent().getFlags()));
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
			.create();
			alertDialog.setCancelable(false);
			alertDialog.show();
		} else {
			if (creditStop) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				// Otherwise refresh the map, route and data views from the current static state.
				setInvalidate();
			}
		}
	}
	
	@SuppressLint({ "NewApi", "DefaultLocale" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void screenSet() {
		// Cleared first so static refreshes leave the views alone until the navigation branch has
		// bound them again.
		navOk = false;
		// Any empty credential field sends the user to the login form; a successful login fills
		// all five and calls screenSet again.
		if (config.GPSCode.length() == 0 || config.UserMail.length() == 0 || config.UserName.length() == 0 || config.UserpWord.length() == 0 || config.UserValidate.length() == 0) {
			//Login and Action
  		setContentView(R.layout.login);
  		//Get image banner
  		bannerImage = (ImageView) findViewById(R.id.splash_logo);
  		//Bind buttons
  		button1 = (Button) findViewById(R.id.button1);
  		button2 = (Button) findViewById(R.id.button2);
  		button3 = (Button) findViewById(R.id.button3);
  		logMail = (EditText) findViewById(R.id.email);
  		logPWord = (EditText) findViewById(R.id.password);
  		//Set edit texts
  		logMail.setText(logonMail);
  		logPWord.setText(logonPassword);
  		//Capture logon data
  		logMail.addTextChangedListener(new TextWatcher() {
  			@Override
				public void afterTextChanged(Editable s) {
				}
  			@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
  			@Override
  			@SuppressLint("DefaultLocale")
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The mail is stored lowercase, and every keystroke re-evaluates which login
					// buttons are enabled.
					logonMail = s.toString().toLowerCase();
					logonButtons();
				}
  		});
  		logPWord.addTextChangedListener(new TextWatcher() {
  			@Override
				public void afterTextChanged(Editable s) {
				}
  			@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
  			@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					logonPassword = s.toString();
					logonButtons();
				}
  		});
  		//Set buttons
  		logonButtons();
  		//Get login image
  		my_task = new bannerRead();
			//Process in Background
			if (Build.VERSION.SDK_INT >= 11) {
				// executeOnExecutor with the thread pool lets this task run in parallel with the
				// others; before API 11 only execute exists.
				my_task.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, 
					(Void[]) null
				);
			} else {
				my_task.execute((Void[]) null);
			}
		} else {
			// A configured package file name is required; without one only the data lock layout is
			// shown.
			if (config.dataPack.fileName.length() == 0) {
				//Data Lock
	  		setContentView(R.layout.data_lock);
			} else {
				if (!dataLoaded) {
					//Splash Screen
	  			setContentView(R.layout.splash);
	  			//Get version number
	  			labelVersion = (TextView) findViewById(R.id.splash_version);
	  			labelVersion.setText(getResources().getString(R.string.cfg_item0) + ": " + appVer);
				//Open Database
					if (!isLoading) {
	  				// This local variable shadows the static my_task, so the field keeps whatever
	  				// task it held before.
	  				AsyncTask<Void, Void, Void> my_task = new dataRead();
							//Process in Background
							if (Build.VERSION.SDK_INT >= 11) {
								my_task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, 
									(Void[]) null
								);
							} else {
								my_task.execute((Void[]) null);
							}
					}
						//Start progress
					pBar = (ProgressBar) findViewById(R.id.splash_progress);
					// The bar starts out of pgMax, 100 unless an earlier read changed it; dataRead
					// sets the maximum to the point count as it runs.
					pBar.setMax(pgMax);
					isLoading = true;
	  		} else {
	  			//Navigation Screen
	  			setContentView(R.layout.activity_navigation);
	  			//Get the Map if Exists
	  			if (mMapView == null) {
		  			//Get the Map View
		  			mMapView = (mapView) findViewById(R.id.map);
	  				//Add heliport points
	  				mMapView.addLayers(helipoints);
	  				helipoints.clear();
	  			}
	  			//Get Route Detail
	  			routeWindow = (LinearLayout) findViewById(R.id.info_window);
	  			//Get radar window
	  			radarWindow = (LinearLayout) findViewById(R.id.map_window);
	  			radarWindowParams = radarWindow.getLayoutParams();
	  			radarWindowHeight = radarWindowParams.height;
	  			//Route Texts
	  			routeBrg = (TextView) findViewById(R.id.rte_brg);
	  			routeID = (TextView) findViewById(R.id.rte_id);
	  			routeDist = (TextView) findViewById(R.id.rte_dist);
	  			routeETA = (TextView) findViewById(R.id.rte_eta);
	  			routeETE = (TextView) findViewById(R.id.rte_ete);
	  			//Set Data Findables
	  			dataSpd = (TextView) findViewById(R.id.data_speed);
	  			dataAlt = (TextView) findViewById(R.id.data_alt);
	  			dataHDG = (TextView) findViewById(R.id.data_hdg);
	  			labelSpd = (TextView) findViewById(R.id.labelSpd);
					//Get Map Title
					mapTitle = (TextView) findViewById(R.id.map_title);
					//Get Plane Image
					planeImg = (mapPlaneImage) findViewById(R.id.plane_view);
					//Get Rose Image
					roseImg = (mapRoseImage) findViewById(R.id.rose_view);	  			
				//Bind buttons
	  			wxButton1 = (ToggleButton) findViewById(R.id.wx_button1);
	  			wxButton2 = (ToggleButton) findViewById(R.id.wx_button2);
	  			wxButton3 = (ToggleButton) findViewById(R.id.wx_button3);
	  			lockButton = (ToggleButton) findViewById(R.id.gps_lockButton);
	  			mapButton = (ToggleButton) findViewById(R.id.gps_mapButton);
	  			optionsButton = (Button) findViewById(R.id.menu5);
	  			// Reset so the first setInvalidate puts the options icon on the newly bound
	  			// button.
	  			optionsCompound = 0;
	  			//Disable additional images
					funcs.setHardwareAccelerated(mMapView, false);
				 	// setLayerType exists only from API 11; together with the helper call above,
				 	// it makes the map, plane and rose views draw in software.
				 	if (Build.VERSION.SDK_INT >= 11) {
				 		mMapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				 	}
					funcs.setHardwareAccelerated(planeImg, false);
				 	if (Build.VERSION.SDK_INT >= 11) {
				 		planeImg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				 	}
					funcs.setHardwareAccelerated(roseImg, false);
				 	if (Build.VERSION.SDK_INT >= 11) {
				 		roseImg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				 	}
				//Setup Buttons
	  			wxButton1.setEnabled(false);
	  			wxButton2.setEnabled(true);
	  			wxButton3.setEnabled(true);
	  			// Initial states are set before the listeners below are attached, so setting them
	  			// fires no handler.
	  			lockButton.setChecked(mMapView.isScrollLocked());
	  			mapButton.setChecked(!mapShowNorth);
	  			// navOk must be true before setButtons, which does nothing otherwise.
	  			navOk = true;
	  			setButtons();
					// The three weather buttons act as a radio group. The checked one is disabled
					// so it cannot be unchecked, and unchecking the other two fires their
					// listeners with isChecked false, which their if ignores.
					wxButton1.setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
								if (wxButton1.isChecked()) {
									mapWeatherType = 0;
									wxButton1.setEnabled(false);
									wxButton2.setEnabled(true);
									wxButton3.setEnabled(true);
									wxButton2.setChecked(false);
									wxButton3.setChecked(false);
									if (mMapView != null) {
				  					//Flag the rain data
				  					mMapView.invalidate();
				  				}
									setButtons();
								}
							}
						}
					);
					wxButton2.setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
								if (wxButton2.isChecked()) {
									mapWeatherType = 2;
									wxButton1.setEnabled(true);
									wxButton2.setEnabled(false);
									wxButton3.setEnabled(true);
									wxButton1.setChecked(false);
									wxButton3.setChecked(false);
									if (mMapView != null) {
				  					//Flag the lightning data
				  					mMapView.invalidate();
				  				}
									setButtons();
								}
							}
						}
					);
					wxButton3.setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
								if (wxButton3.isChecked()) {
									mapWeatherType = 3;
									wxButton1.setEnabled(true);
									wxButton2.setEnabled(true);
									wxButton3.setEnabled(false);
									wxButton1.setChecked(false);
									wxButton2.setChecked(false);
									if (mMapView != null) {
				  					//Flag the cloud data
				  					mMapView.invalidate();
				  				}
									setButtons();
								}
							}
						}
					);
					// Checked disables map scrolling; the GPS listener moves the map to the
					// current position only while isScrollLocked reports true.
					lockButton.setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
								if (mMapView != null) {
									if (isChecked) {
				  					//Enable Lock
				  					mMapView.disableScroll();
				  				} else {
				  					//Disable Lock
				  					mMapView.enableScroll();
				  				}
									setInvalidate();
				  			}
							}
						}
					);
					mapButton.setOnCheckedChangeListener(
						new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
								// Checked turns north-up off; setInvalidate then rotates the map
								// by the true heading while it is locked without GPS.
								mapShowNorth = !isChecked;
								setInvalidate();
								setButtons();
							}
						}
					);
					if (config.haveUpdates) {
						updateAlert();
					}
					//Expired account: offered after any update alert, over it
					if (config.lastGPSDate.length() > 0 && config.UserValidate.length() > 0 && (Integer.valueOf(config.UserValidate) - Integer.valueOf(config.lastGPSDate)) < 0) {
						alertDialog = new AlertDialog.Builder(context)
	  				.setMessage(getResources().getText(R.string.alert_expires))
	  				.setPositiveButton(
	  					getResources().getText(R.string.alert_buy),
	  					new DialogInterface.OnClickListener() {
								public void onClick(
									DialogInterface dialog, 
									int which
								) {
									//Buy ASAP
									creditStop = true;
									startActivity(new Intent(context, accountMenu.class));
								}
							})
						.setNegativeButton(
							getResources().getText(R.string.alert_exit),
							new DialogInterface.OnClickListener() {
								public void onClick(
									DialogInterface dialog, 
									int which
								) {
									//Exit App
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							})
						.create();
						alertDialog.setCancelable(false);
						alertDialog.show();
					}
					//Set GPS Refresh Event
					gps.setGpsDataChanged(
						new gpsFuncs.gpsDataListener() {
				      public void onGpsDataChanged(boolean gStatus) {
				      	if (gStatus) {
				      		// On the first good update after GPS was off, the route start is taken
				      		// from the current position; later updates leave it alone until the
				      		// fix is lost again.
				      		if (!gps.gpsEnable) {
				      			gps.gpsEnable = true;
				    				rteData.rteStartLat = gps.gpsLat;
				    				rteData.rteStartLon = gps.gpsLon;
				      		}
				      		//Check Flight Log
				      		logCheck();
				    			//Flag traffic recalc
				    			trafficData.trafficCalc();
				    			// Map work waits until the navigation view exists, while logCheck
				    			// and the traffic recalculation run regardless.
				    			if (mMapView != null) {
				    				//Put position on map
				    				if (mMapView.isScrollLocked()) {
				    					mMapView.setGPSPos();
				    				}
				    				//Calc Distance and Heading
				    				rteData.routeCalc();
				    			}
				      	} else {
				      		// Losing the fix clears gpsEnable, so the next good update records a
				      		// new route start.
				      		gps.gpsEnable = false;
				    			if (mMapView != null) {
				    				//Calc Distance and Heading
				    				rteData.routeCalc();
				    			}
				      	}
				      }});
				    //Refresh Information
						setInvalidate();
	  			}
	  		}
	  	}
	}
  
	//Offers the packages' update found by the background check (skycareFuncs)
	public void updateAlert() {
		// The flag is cleared before showing, so the offer appears once per detected update even
		// if the user cancels.
		config.haveUpdates = false;
		alertDialog = new AlertDialog.Builder(context)
		.setMessage(getResources().getText(R.string.alert_update))
		.setPositiveButton(
			getResources().getText(R.string.update_now),
			new DialogInterface.OnClickListener() {
				public void onClick(
					DialogInterface dialog, 
					int which
				) {
					//Update Now
					Intent intent = new Intent(
						context,
						packageMenu.class
					);
					startActivity(intent);
				}
			})
		.setNegativeButton(
			getResources().getText(R.string.alert_cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(
					DialogInterface dialog, 
					int which
				) {
				}
			})
		.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@SuppressLint("NewApi")
	public static void setInvalidate() {
		int tButton;
		int cButton;
		if (optionsButton != null && navOk) {
			//Start
			tButton = fltAcf.alarmIcon;
			if (myExpires.alarmIcon > tButton) {
				tButton = myExpires.alarmIcon;
			}
			cButton = R.drawable.menu_options_icon;
			switch (tButton) {
			case 1 : 
				cButton = R.drawable.menu_options_y_icon;
				break;
			case 2 : 
				cButton = R.drawable.menu_options_r_icon;
				break;
			}
			if (optionsCompound != cButton) {
				optionsButton.setCompoundDrawablesWithIntrinsicBounds(0,cButton,0,0);
				optionsCompound = cButton;
		  }
			//End
		}
		if (mMapView != null && navOk) {
			//Start
			mMapView.invalidate();
			planeImg.invalidate();
			roseImg.invalidate();
			//End
		}
		if (mMapView != null && routeBrg != null && navOk) {
			//Start
			double tDist;
			int hdg;
			// rteIndex selects the current waypoint; with an empty route the info window is
			// hidden.
			if (rteData.rteList.size() > 0) {
				routeDataItem tData = rteData.rteList.get(rteData.rteIndex);
				tDist = funcs.distTo(tData.lat, tData.lon);
				// The magnetic heading is truncated and zero-padded, so 45.9 becomes 45 and shows
				// as 045 followed by º.
				hdg = (int) funcs.magHdgTo(tData.lat, tData.lon);
				routeBrg.setText(String.format("%03d", hdg) + "\u00ba");
				routeID.setText(tData.id);			
				routeDist.setText(funcs.Dist2Str(tDist));
				routeETE.setText("ETE: " + funcs.CalcETE(tDist, 0));
				routeETA.setText("ETA: " + funcs.CalcETA(tDist, 0));
				routeWindow.setVisibility(View.VISIBLE);
			} else {
				routeWindow.setVisibility(View.INVISIBLE);
			}
			//Set Data
			dataSpd.setText(funcs.Speed2Str(gps.gpsSpeed, false));
			dataAlt.setText(funcs.Alt2Str(gps.gpsAlt, false));
			dataHDG.setText(String.format("%03d", (int)gps.gpsMagHdg) + "\u00ba");
			// Values outside 0 to 2 leave the speed label as it was.
			switch(config.distanceUnits) {
			case 0 :
				labelSpd.setText("Kt");
				break;
			case 1 :
				labelSpd.setText("Mi/h");
				break;
			case 2 :
				labelSpd.setText("Km/h");
				break;
			}
			//Set center
			if (mMapView.isScrollLocked() && !gps.gpsEnable) {
				if (mapShowNorth) {
					mMapView.setMapOrientation((float)(0));
				} else {
					mMapView.setMapOrientation((float)(0 - gps.gpsTrueHdg));
				}
			}
			//Collect Garbage
			System.gc();
			//End
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void login (View v) {
		//Hide Keyboard
		logonHideKeyboard();
		//Send Post for Login
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getResources().getText(R.string.apt_info_send));
		progressDialog.setCancelable(false);
		// Cancel flags iNet so the running request can stop and cancels the task. A cancelled
		// AsyncTask does not run onPostExecute, so no result dialog follows; the progress dialog
		// is then dropped.
		progressDialog.setButton(
			DialogInterface.BUTTON_NEGATIVE,
			getResources().getText(R.string.alert_cancel),
  		new DialogInterface.OnClickListener() {
	    	public void onClick(
	    		DialogInterface dialog, 
	    		int which
	    	) {
  				if (!iNet.netCancel) {
  					iNet.netCancel = true;
  				}
  				my_task.cancel(true);
  				my_task = null;
  				if (progressDialog != null) {
        		progressDialog.dismiss();
        	}
          progressDialog = null;
					return;
				}
		});
		progressDialog.show();
  	//Log in
		my_task = new logingIn();
		//Process in Background
		if (Build.VERSION.SDK_INT >= 11) {
			my_task.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, 
				(Void[]) null
			);
		} else {
			my_task.execute((Void[]) null);
		}
	}

	public void pwrForgot (View v) {
		//Hide Keyboard
		logonHideKeyboard();
		// Nothing is sent until the user confirms; Continue starts smsForgot with the same cancel
		// handling as login.
		alertDialog = new AlertDialog.Builder(context)
		.setMessage(getResources().getText(R.string.logon_forgot))
		.setPositiveButton(
				getResources().getText(R.string.alert_continue),
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					public void onClick(
							DialogInterface dialog, 
							int which
							) {
						//Process SMS
						progressDialog = new ProgressDialog(context);
						progressDialog.setMessage(getResources().getText(R.string.apt_info_send));
						progressDialog.setCancelable(false);
						progressDialog.setButton(
								DialogInterface.BUTTON_NEGATIVE,
								getResources().getText(R.string.alert_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, 
											int which
											) {
										if (!iNet.netCancel) {
											iNet.netCancel = true;
										}
										my_task.cancel(true);
										my_task = null;
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
										progressDialog = null;
										return;
									}
								});
						progressDialog.show();
						//Request password reset
						my_task = new smsForgot();
						//Process in Background
						if (Build.VERSION.SDK_INT >= 11) {
							my_task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, 
											(Void[]) null
									);
						} else {
							my_task.execute((Void[]) null);
						}
					}
				})
				.setNegativeButton(
						getResources().getText(R.string.alert_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, 
									int which
									) {
								return;
							}
						})
						.create();
						alertDialog.setCancelable(false);
						alertDialog.show();
	}

	public void newAccount (View v) {
		//Hide Keyboard
		logonHideKeyboard();
		//Start a new Account
		startActivity(new Intent(context, accountNew.class));
	}
  
	public void downloadNow (View v) {
		Intent intent = new Intent(context, packageMenu.class);
		startActivity(intent);
	}
  
	public void exit(View v) {
		// isDrawing guards exit and every menu button; while it is true these handlers do nothing.
		if (!isDrawing) {
			//Exit
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
  public void menu0(View v) {
	  if (!isDrawing) { //Chart Type
	    // A multi-choice list is used as a single pick: the check marks show mapMode, and tapping
	    // either row applies that chart whatever isChecked says and closes the dialog.
	    CharSequence[] tmpItems = new CharSequence[2];
	    boolean[] tmpCheck = new boolean[2];
	    tmpItems[0] = getResources().getText(R.string.chart_default);
	    tmpItems[1] = getResources().getText(R.string.chart_metro);
	    tmpCheck[0] = (mapMode == 0);
	    tmpCheck[1] = (mapMode == 1);
	    alertDialog = new AlertDialog.Builder(context)
			.setCancelable(true)
			.setMultiChoiceItems(
				tmpItems,
				tmpCheck,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(
						DialogInterface dialog,
						int which,
						boolean isChecked) {
						switch (which) {
						case 0 :
							mMapView.mapDefault();
							break;
						case 1 :
							mMapView.mapExtended();
							break;
						}
						//Invalidate
						setInvalidate();
						//Dissmis window
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
						alertDialog = null;
					}
				})
			.create();
			alertDialog.show();
	  }
  }
    
  public void menu1(View v) {
	  if (!isDrawing) { //Layers
  		CharSequence[] tmpItems;
  		boolean[] tmpCheck;
  		// The helicopter list has an extra heliport row at index 0, so every other row sits one
  		// index higher than in the airplane list below. The three history actions are appended
  		// only while history is shown.
  		if (isHelicopter) {
  			//Helicopter layers
		    if (!mapShowHistory) {
			    tmpItems = new CharSequence[5];
			    tmpCheck = new boolean[5];
		    } else {
			    // With history shown, rows 5 to 7 are KML export, opening the KML in a viewer and
			    // clearing the history; their checks start false.
			    tmpItems = new CharSequence[8];
			    tmpCheck = new boolean[8];
		    }
		    tmpItems[0] = getResources().getText(R.string.layers_heli);
		    tmpItems[1] = getResources().getText(R.string.layers_metar);
		    tmpItems[2] = getResources().getText(R.string.layers_traffic);
		    tmpItems[3] = getResources().getText(R.string.layers_rose);
		    tmpItems[4] = getResources().getText(R.string.layers_weather);
		    if (mapShowHistory) {
			    tmpItems[5] = getResources().getText(R.string.layers_kml);
			    tmpItems[6] = getResources().getText(R.string.layers_earth);
			    tmpItems[7] = getResources().getText(R.string.layers_history);
		    }
		    tmpCheck[0] = mapShowHeli;
		    tmpCheck[1] = mapShowMetar;
		    tmpCheck[2] = mapShowTraffic;
		    tmpCheck[3] = mapShowHsi;
		    tmpCheck[4] = mapShowWeather;
		    if (mapShowHistory) {
			    tmpCheck[5] = false;
			    tmpCheck[6] = false;
			    tmpCheck[7] = false;
		    }
		    alertDialog = new AlertDialog.Builder(context)
				.setCancelable(true)
				.setMultiChoiceItems(
					tmpItems,
					tmpCheck,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(
							DialogInterface dialog,
							int which,
							boolean isChecked) {
							switch (which) {
	  						case 0 :
	  	  					mapShowHeli = isChecked;
	  			  			//Invalidate
	  			  			setInvalidate();
	  			      	//Dismiss Dialog
	  		      		if (alertDialog != null) {
	  		      			alertDialog.dismiss();
	  		      		}
	  							alertDialog = null;
	  							break;
	  						case 1 :
	  	  					mapShowMetar = isChecked;
	  			  			//Invalidate
	  			  			setInvalidate();
	  			      	//Dismiss Dialog
	  		      		if (alertDialog != null) {
	  		      			alertDialog.dismiss();
	  		      		}
	  							alertDialog = null;
	  							break;
	  						case 2 :
	  	  					mapShowTraffic = isChecked;
	  			  			//Invalidate
	  			  			setInvalidate();
	  			      	//Dismiss Dialog
	  		      		if (alertDialog != null) {
	  		      			alertDialog.dismiss();
	  		      		}
	  							alertDialog = null;
	  							break;
	  						case 3 :
	  	  					mapShowHsi = isChecked;
	  			  			//Invalidate
	  			  			setInvalidate();
	  			      	//Dismiss Dialog
	  		      		if (alertDialog != null) {
	  		      			alertDialog.dismiss();
	  		      		}
	  							alertDialog = null;
	  							break;
	  						case 4 :
	  	  					// Toggling weather also resets the type to rain (0) and re-syncs the
	  	  					// buttons, so the radar window opens on rain whichever type was last
	  	  					// chosen.
	  	  					mapShowWeather = isChecked;
	  	  					mapWeatherType = 0;
	  	  					wxButton1.setEnabled(false);
	  	  					wxButton2.setEnabled(true);
	  	  					wxButton3.setEnabled(true);
	  	  					wxButton1.setChecked(true);
	  	  					wxButton2.setChecked(false);
	  	  					wxButton3.setChecked(false);
	  	    				setButtons();
	  			  			//Invalidate
	  			  			setInvalidate();
	  			      	//Dismiss Dialog
	  		      		if (alertDialog != null) {
	  		      			alertDialog.dismiss();
	  		      		}
	  							alertDialog = null;
	  							break;
	  						case 5 :
	  	  					if (mapShowHistory) {
	  	  						sendKML();
	  	  					}
		  		      	//Dismiss Dialog
		  	      		if (alertDialog != null) {
		  	      			alertDialog.dismiss();
		  	      		}
  								alertDialog = null;
  								break;
	  						case 6 :
	  	  					if (mapShowHistory) {
	  	  						openGoogleEarth();
	  	  					}
		  		      	//Dismiss Dialog
		  	      		if (alertDialog != null) {
		  	      			alertDialog.dismiss();
		  	      		}
  								alertDialog = null;
  								break;
	  						case 7 :
  								// Clearing drops the points and hides the history rows the next
  								// time the menu is built.
  								historyIndex = -1;
  								mapShowHistory = false;
	  	  					historyData.clear();
	  	  					//Invalidate
	  			  			setInvalidate();
		  		      	//Dismiss Dialog
		  	      		if (alertDialog != null) {
		  	      			alertDialog.dismiss();
		  	      		}
  								alertDialog = null;
	  							break;
							}
						}
					})
				.create();
  		} else {
          //Airplane layers
          if (!mapShowHistory) {
              // Same layout without the heliport row: 4 rows, or 7 with history, where index 4 is
              // then KML export.
              tmpItems = new CharSequence[4];
              tmpCheck = new boolean[4];
          } else {
              tmpItems = new CharSequence[7];
              tmpCheck = new boolean[7];
          }
          tmpItems[0] = getResources().getText(R.string.layers_metar);
          tmpItems[1] = getResources().getText(R.string.layers_traffic);
          tmpItems[2] = getResources().getText(R.string.layers_rose);
          tmpItems[3] = getResources().getText(R.string.layers_weather);
          if (mapShowHistory) {
              tmpItems[4] = getResources().getText(R.string.layers_kml);
              tmpItems[5] = getResources().getText(R.string.layers_earth);
              tmpItems[6] = getResources().getText(R.string.layers_history);
          }
          tmpCheck[0] = mapShowMetar;
          tmpCheck[1] = mapShowTraffic;
          tmpCheck[2] = mapShowHsi;
          tmpCheck[3] = mapShowWeather;
          if (mapShowHistory) {
              tmpCheck[4] = false;
              tmpCheck[5] = false;
              tmpCheck[6] = false;
          }
          alertDialog = new AlertDialog.Builder(context)
                  .setCancelable(true)
                  .setMultiChoiceItems(
                          tmpItems,
                          tmpCheck,
                          new DialogInterface.OnMultiChoiceClickListener() {
                              public void onClick(
                                      DialogInterface dialog,
                                      int which,
                                      boolean isChecked) {
                                  switch (which) {
                                      case 0 :
                                          mapShowMetar = isChecked;
                                          //Invalidate
                                          setInvalidate();
                                          //Dismiss Dialog
                                          if (alertDialog != null) {
                                              alertDialog.dismiss();
                                          }
                                          alertDialog = null;
                                          break;
                                      case 1 :
                                          mapShowTraffic = isChecked;
                                          //Invalidate
                                          setInvalidate();
                                          //Dismiss Dialog
                                          if (alertDialog != null) {
                                              alertDialog.dismiss();
                                          }
                                          alertDialog = null;
                                          break;
                                      case 2 :
                                          mapShowHsi = isChecked;
                                          //Invalidate
                                          setInvalidate();
                                          //Dismiss Dialog
                                          if (alertDialog != null) {
                                              alertDialog.dismiss();
                                          }
                                          alertDialog = null;
                                          break;
                                      case 3 :
                                          mapShowWeather = isChecked;
                                          mapWeatherType = 0;
                                          wxButton1.setEnabled(false);
                                          wxButton2.setEnabled(true);
                                          wxButton3.setEnabled(true);
                                          wxButton1.setChecked(true);
                                          wxButton2.setChecked(false);
                                          wxButton3.setChecked(false);
                                          setButtons();
                                          //Invalidate
                                          setInvalidate();
                                          //Dismiss Dialog
                                          if (alertDialog != null) {
                                              alertDialog.dismiss();
                                          }
                                          alertDialog = null;
                                          break;
                                      case 4 :
                                          if (mapShowHistory) {
                                              sendKML();
                                          }
                                          //Dismiss Dialog
                                          if (alertDialog != null) {
                                              alertDialog.dismiss();
                                          }
                                          alertDialog = null;
                                          break;
                                      case 5 :
                                          if (mapShowHistory) {
                                              openGoogleEarth();
                                          }
                                          //Dismiss Dialog
                                          if (alertDialog != null) {
                                              alertDialog.dismiss();
                                          }
                                          alertDialog = null;
                                          break;
                                      case 6 :
                                          historyIndex = -1;
                                          mapShowHistory = false;
                                          historyData.clear();
                                          //Invalidate
                                          setInvalidate();
                                          //Dismiss Dialog
                                          if (alertDialog != null) {
                                              alertDialog.dismiss();
                                          }
                                          alertDialog = null;
                                          break;
                                  }
                              }
                          })
                  .create();
      }
    // Both branches leave a built dialog in alertDialog, which is shown here.
    alertDialog.show();
	}
  }
  
  public void menu2(View v) {
  	if (!isDrawing) { //New Activity
  		//Route
  		Intent intent;
  		// With no route, routeMenu opens; otherwise routeMenuExec.
  		if (rteData.rteList.size() == 0) {
	  	  intent = new Intent(context, routeMenu.class);
  		} else {
	  	  intent = new Intent(context, routeMenuExec.class);
  		}
    	startActivity(intent);
  	}
  }
    
  public void menu3(View v) {
  	if (!isDrawing) { //Search Activity
  		// Search type 0 is set with no route and 3 with one, on the shared aptData, before
  		// aptSearch starts.
  		if (rteData.rteList.size() == 0) {
  			//Airport Search
  			aptData.aptSearchType = 0;
  		} else {
  			//Goto Search
  			aptData.aptSearchType = 3;
  		}
	  	Intent intent = new Intent(context, aptSearch.class);
    	startActivity(intent);
  	}
  }
  
  public void menu4(View v) {
  	if (!isDrawing) { //Location Send
  		// An alert needs both a GPS fix and at least one configured phone entry, and each missing
  		// precondition gets its own dialog.
  		if (!gps.gpsEnable) {
  			//Can't determine location
  			alertDialog = new AlertDialog.Builder(context)
  			.setMessage(getResources().getText(R.string.alert_nogps))
  			.setPositiveButton(
  				getResources().getText(R.string.alert_ok),
  				new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog, 
							int which
						) {
		  				return;
						}
					}
				)
				.create();
  			alertDialog.setCancelable(false);
  			alertDialog.show();
  		} else if (config.alertPhone.length == 0) {
  			//Phonebook not configured
  			alertDialog = new AlertDialog.Builder(context)
  			.setMessage(getResources().getText(R.string.alert_nophone))
  			.setPositiveButton(
  				getResources().getText(R.string.alert_ok),
  				new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog, 
							int which
						) {
		  				return;
						}
					}
				)
				.create();
  			alertDialog.setCancelable(false);
  			alertDialog.show();
  		} else {
  			//Custom Adapter
  			alertDialogAdapter adapter = new alertDialogAdapter(context);
  			alertDialog = new AlertDialog.Builder(context)
  			.setCancelable(true)
  			.setAdapter(adapter, new DialogInterface.OnClickListener() {
  				public void onClick(final DialogInterface dialog, int item) {
  					// Rows 0 to 2 choose the red, yellow or white confirmation. Any other row
  					// leaves the text empty, its message body stays empty too, and no SMS is sent.
  					String tConfirm = "";
  					switch (item) {
  					case 0 :
  						tConfirm = getResources().getString(R.string.alert_confirm_red);
  						break;
  					case 1 :
  						tConfirm = getResources().getString(R.string.alert_confirm_yellow);
  						break;
  					case 2 :
  						tConfirm = getResources().getString(R.string.alert_confirm_white);
  						break;
  					}
  					messageDialog = new AlertDialog.Builder(context)
  					.setMessage(tConfirm)
  					.setPositiveButton(
  						getResources().getText(R.string.alert_yes),
  						new DialogInterface.OnClickListener() {
  							public void onClick(
    							DialogInterface dialog, 
    							int which
  							) {
  								// The same item index picks the message body once the user
  								// confirms.
  								SmsManager smsManager = SmsManager.getDefault();
  								String nMessage = "";
      						switch (item) {
      						case 0 :
      						  nMessage = getResources().getString(R.string.alert_msg_red);
                  break;
      						case 1 :
      						  nMessage = getResources().getString(R.string.alert_msg_yellow);
      						  break;
      						case 2 :
      						  nMessage = getResources().getString(R.string.alert_msg_white);
  							    break;
      						}
      						if (nMessage.length() > 0) {  
      							// Each message is the user name, the chosen text and the current
      							// position from Lat2Str and Lon2Str, joined by spaces. It goes to
      							// every entry whose number is not empty.
      							String tMessage = config.UserName + " " + nMessage + " " + funcs.Lat2Str(gps.gpsLat, false) + " " + funcs.Lon2Str(gps.gpsLon, false);
      							for(int i=0; i<config.alertPhone.length; i++) {
      	      			if (config.alertPhone[i].phoneNo.length() > 0) {
      	  		  			smsManager.sendTextMessage(config.alertPhone[i].phoneNo, null, tMessage, null, null);
      	  		  		}
      	  				} 								
      	  		  }
  							}
  						}
  				)
					.setNegativeButton(
						getResources().getText(R.string.alert_no),
						new DialogInterface.OnClickListener() {
							public void onClick(
								DialogInterface dialog, 
								int which
							) {
							}
		        }
					)
  				.create();
  				messageDialog.show(); 
  				}
  			})
			  .create();
		    alertDialog.show();  			
  		}
  	}
  }
  
  public void menu5(View v) {
	  if (!isDrawing) { //Config Activity
      setInvalidate();
      //New Activity
    	startActivity(new Intent(context, optionsMenu.class));
	  }
  }

  private void logonHideKeyboard() {
	  InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	  // The flag 2 is the value of InputMethodManager.HIDE_NOT_ALWAYS; both fields' windows are
	  // asked because either may hold focus.
	  inputManager.hideSoftInputFromWindow(logMail.getWindowToken(), 2);
	  inputManager.hideSoftInputFromWindow(logPWord.getWindowToken(), 2);
  }
  
  private static void logonButtons() {
  	// button1 needs a valid mail and password, button3 only a valid mail, and button2 stays
  	// enabled; a valid mail with a rejected password therefore enables buttons 2 and 3 only.
  	boolean b1 = true;
  	boolean b2 = true;
  	boolean b3 = true;
  	if (!funcs.isEmail(logonMail)) {
  		b1 = false;
  		b3 = false;
  	}
  	if (!funcs.isPasswordText(logonPassword)) {
  		b1 = false;
  	}
  	button1.setEnabled(b1);
  	button2.setEnabled(b2);
  	button3.setEnabled(b3);
	}
  
  @SuppressLint("NewApi")
	public static void setButtons() {
  	// Applies the weather, lock and rotation state to the toggle icons; it needs navOk because
  	// only the navigation layout binds these views.
  	if (navOk) {
  		//Start
  		if (mapShowWeather) {
  			radarWindow.setVisibility(View.VISIBLE);
  			// The height is restored from radarWindowHeight, while hiding sets it to 0 so the
  			// window takes no space.
  			radarWindowParams.height = radarWindowHeight;
  		} else {
  			radarWindow.setVisibility(View.INVISIBLE);
  			radarWindowParams.height = 0;
  		}
  		// Each weather button shows its on icon only for its own type: 0 rain, 2 lightning, 3
  		// clouds.
  		if (mapWeatherType == 0) {
  			wxButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wx_rain);
  		} else {
  			wxButton1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wx_rain_off);
  		}
  		if (mapWeatherType == 2) {
  			wxButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wx_lightning);
  		} else {
  			wxButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wx_lightning_off);
  		}
  		if (mapWeatherType == 3) {
  			wxButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wx_cloud);
  		} else {
  			wxButton3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wx_cloud_off);
  		}
  		if (mMapView.isScrollLocked()) {
  			lockButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wx_lock);
  		} else {
  			lockButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wx_lock_off);
  		}
  		if (!mapShowNorth) {
  			mapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wx_rot);
  		} else {
  			mapButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wx_rot_off);
  		}
  	}
  }
  
	/**
	 * Works in two steps. From status 0 it resets the log item and takes tStatus; then, if the
	 * status is 3, it stamps the departure date and time and starts the timer. Called with 3 from
	 * idle, both steps run in one call, while logCheck calls it with 4 once the aircraft moves.
	 */
	public static void logStart(int tStatus, String fltType, String acfID) {
		//Setup Log Data
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		if (logData.status == 0) {
			logData.close = false;
			logData.sync = false;
			logData.type = fltType;
			logData.aircraft = funcs.getCorrectAircraft(acfID);
			logData.origin = "";
			logData.destination = "";
			logData.flightTime = 0;
			// A new flight starts counted as one landing.
			logData.Landings = 1;
			logData.fees = 0;
			logData.comments = "";
			logData.status = tStatus;
			setInvalidate();
		}
		if (logData.status == 3) {
			// The date is stored as YYYYMMDD and the time as HH:MM; Calendar.MONTH is zero-based,
			// hence the +1.
			logData.originDate = String.format("%04d", cal.get(Calendar.YEAR)) + String.format("%02d", (cal.get(Calendar.MONTH) + 1)) + String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
			logData.originTime = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", cal.get(Calendar.MINUTE));
			// nanoTime is monotonic, so the flight time worked out in logCheck is not affected by
			// wall-clock changes.
			logData.originTimer = System.nanoTime();
			logData.flightTime = 0;
			logData.status = tStatus;
			setInvalidate();
		}
	}
  
	/**
	 * Sets the flight back to idle. Type, aircraft, comments and the other fields stay until the
	 * next logStart from status 0 overwrites them, and a findAirport still running then finds
	 * status 0 and stores nothing.
	 */
	public static void logCancel() {
		//Cancel Log
		logData.origin = "";
		logData.destination = "";
		logData.flightTime = 0;
		logData.status = 0;
		setInvalidate();
	}
	
	/**
	 * The flag is read only in logCheck status 4, where it ends the flight at the next GPS update
	 * whatever the speed.
	 */
	public static void logClose() {
		//Close Log
		logData.close = true;
	}
	
	public static void saveUserPoints() {
		//Written to userptn.tmp, which replaces userptn.dat only once it is whole
		File nFile = new File(filesDir.getPath() + "/data/userptn.tmp");
		// A leftover temporary file from an earlier attempt is removed first.
		if (nFile.exists()) {
			nFile.delete();
		}
		BinaryFile tFile = new BinaryFile("data/userptn.tmp", "rw");
		boolean saved = false;
		if (tFile.isOk()) {
			try {
				tFile.setPos(0);		
				// The layout is the point count, then for each point the id and name as
				// length-prefixed strings and the latitude and longitude as DWords in 1/180000
				// degree; for example, latitude -23.5 is stored as -4230000.
				tFile.writeDWord(userPtsList.size());
				for (int i =0; i < userPtsList.size(); i++) {
					aptDataListItem tItem = userPtsList.get(i);
					tFile.writeLengthPrefixString(tItem.Id);
					tFile.writeLengthPrefixString(tItem.Name);
					// The int cast truncates toward zero, and dataRead divides by 180*1000 to get
					// degrees back.
					tFile.writeDWord((int)(tItem.Lat * 180000.0));
					tFile.writeDWord((int)(tItem.Lon * 180000.0));
				}
				saved = true;
			} catch(IOException e) {
				//Fail
			}
		}
		tFile.close();
		// Only a complete write replaces userptn.dat; after an IOException the partial temporary
		// file is deleted and the old data file stays.
		if (saved) {
			nFile.renameTo(new File(filesDir.getPath() + "/data/userptn.dat"));
		} else {
			nFile.delete();
		}
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void logCheck() {
		// Called on each GPS update to advance the flight log. Status 1 looks up the departure
		// airport, 3 waits for movement, and 4 tracks flight time and detects landing, which
		// starts the arrival lookup; statuses 0, 2 and 5 just wait here.
		switch(logData.status) {
		case 1 : //Save slected airport
			// The status moves to 2 before the lookup starts, so later updates do not launch a
			// second lookup.
			logData.status = 2;
			AsyncTask<Double, Void, Void> findApt = new findAirport();
			if (Build.VERSION.SDK_INT >= 11) {
				findApt.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, 
					(Double[]) new Double[] {gps.gpsLat, gps.gpsLon}
				);
			} else {
				findApt.execute((Double[]) new Double[] {gps.gpsLat, gps.gpsLon});
			}
			break;
		case 3 : //Wait until moves
			// A helicopter starts the timer on the first update with gpsEnable set; an airplane
			// also needs a speed above 25.
			if (gps.gpsEnable && (gps.gpsSpeed > 25 || isHelicopter)) {
				//Start
				logStart(4, "", "");
			}
			break;
		case 4 : //Flying Time
			// Converts nanoseconds to hours: a difference of 5400 seconds gives 5400 / 3600 = 1.5.
			logData.flightTime = ((System.nanoTime() - logData.originTimer) / 1000000000.0) / 3600.0;
			//Check Landing
			if (((gps.gpsSpeed < 20) && !isHelicopter) || logData.close) {
				logData.close = false;
				logData.status = 5;
				// findApt is the variable declared under case 1. All cases share the switch
				// block's scope, so it is assigned here rather than declared again.
				findApt = new findAirport();
				if (Build.VERSION.SDK_INT >= 11) {
					findApt.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, 
						(Double[]) new Double[] {gps.gpsLat, gps.gpsLon}
					);
				} else {
					findApt.execute((Double[]) new Double[] {gps.gpsLat, gps.gpsLon});
				}
			}			
			break;
		}
		// Runs after every status, including idle.
		logProgress.dataFill();
	}
	  
  private int getBestMapSize() {
  	// Picks the tile size by screen density: low 256, medium 512, high 768, and any other density
  	// 1024.
  	int iRet = 256;
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm); 
  	switch(dm.densityDpi) {
  	case DisplayMetrics.DENSITY_LOW :
    	iRet = 256;
    	Log.v("BEST MAP SIZE", "256px");
  		break;
  	case DisplayMetrics.DENSITY_MEDIUM :
  		iRet = 512;
    	Log.v("BEST MAP SIZE", "512px");
  		break;
  	case DisplayMetrics.DENSITY_HIGH :
  		iRet = 768;
    	Log.v("BEST MAP SIZE", "768px");
  		break;
  	default :
  		iRet = 1024;
  		Log.v("BEST MAP SIZE", "1024px");
  	}
  	return(iRet);
  }
  
	private boolean saveKML() {
		// Writes the history as one KML LineString placemark. It returns false and deletes the
		// partial file if the file could not be opened or a write failed.
		boolean iRet = true;
		String lineEnd = "\r\n";
		File tFile = new File(filesDir.getPath() + "/data/tmp/kmldata.kml");
		if (tFile.exists()) {
			tFile.delete();
		}
		BinaryFile outFile = new BinaryFile("data/tmp/kmldata.kml", "rw");
		if (outFile.isOk()) {
			try {
				//Start File
				outFile.writeFixedString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + lineEnd);
				outFile.writeFixedString("<kml xmlns=\"http://www.opengis.net/kml/2.2\">" + lineEnd);
				outFile.writeFixedString("<Document>" + lineEnd);
				outFile.writeFixedString("<name>kmldata.kml</name>" + lineEnd);
				outFile.writeFixedString("<Style id=\"track\">" + lineEnd);
				outFile.writeFixedString("<IconStyle>" + lineEnd);
				outFile.writeFixedString("<scale>2</scale>" + lineEnd);
				outFile.writeFixedString("<hotSpot x=\"20\" y=\"2\" xunits=\"pixels\" yunits=\"pixels\"/>" + lineEnd);
				outFile.writeFixedString("</IconStyle>" + lineEnd);
				outFile.writeFixedString("<LineStyle>" + lineEnd);
				outFile.writeFixedString("<color>ff00ffff</color>" + lineEnd);
				outFile.writeFixedString("<width>3</width>" + lineEnd);
				outFile.writeFixedString("</LineStyle>" + lineEnd);
				outFile.writeFixedString("<PolyStyle>" + lineEnd);
				outFile.writeFixedString("<color>9f80ff00</color>" + lineEnd);
				outFile.writeFixedString("</PolyStyle>" + lineEnd);
				outFile.writeFixedString("</Style>" + lineEnd);
				outFile.writeFixedString("<Placemark id=\"flight_history\">" + lineEnd);
				outFile.writeFixedString("<name>flight_history</name>" + lineEnd);
				outFile.writeFixedString("<styleUrl>#track</styleUrl>" + lineEnd);
				outFile.writeFixedString("<LineString>" + lineEnd);
				outFile.writeFixedString("<extrude>1</extrude>" + lineEnd);
				outFile.writeFixedString("<tessellate>1</tessellate>" + lineEnd);
				outFile.writeFixedString("<altitudeMode>absolute</altitudeMode>" + lineEnd);
				outFile.writeFixedString("<coordinates>" + lineEnd);
				double fLat = 0;
				double fLon = 0;
				long fAlt = 0;
				// KML coordinates are longitude, latitude and altitude in metres; Alt is divided
				// by 3.2808399 feet per metre and truncated, so 1000 becomes 304. An empty history
				// leaves an empty coordinates element.
				for (int i=0; i < historyData.size(); i++) {
					historyListItem tData = historyData.get(i);
					fLat = tData.Lat;
					fLon = tData.Lon;
					fAlt = tData.Alt;
					outFile.writeFixedString(" " + funcs.num2str(fLon, 8) + "," + funcs.num2str(fLat, 8) + "," + String.format("%01d", (long) (fAlt / 3.2808399)) + lineEnd);
				}
				outFile.writeFixedString("</coordinates>" + lineEnd);
				outFile.writeFixedString("</LineString>" + lineEnd);
				outFile.writeFixedString("</Placemark>" + lineEnd);
				outFile.writeFixedString("</Document>" + lineEnd);
				outFile.writeFixedString("</kml>" + lineEnd);
			} catch(IOException e) {
				iRet = false;
			}
			outFile.close();
		} else {
			iRet = false;
		}
		if (!iRet) {
			tFile = new File(filesDir.getPath() + "/data/tmp/kmldata.kml");
			if (tFile.exists()) {
				tFile.delete();
			}
		}
		return(iRet);
	}
	
	
  private void openGoogleEarth() {
  	// The saved file goes to any app that handles the KML MIME type. With none installed, a dialog
  	// says so, and any other exception from startActivity is ignored.
  	if (saveKML()) {
      Intent intentUrl = new Intent(Intent.ACTION_VIEW);
      intentUrl.setDataAndType(Uri.parse("file:///" + filesDir.getPath()+"/data/tmp/kmldata.kml"), "application/vnd.google-earth.kml+xml");
      intentUrl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      try {
      	startActivity(intentUrl);
      } catch (ActivityNotFoundException e) {
    		alertDlg = new AlertDialog.Builder(context)
    		.setMessage(getResources().getText(R.string.layers_noearth))
    		.setPositiveButton(
    			getResources().getText(R.string.alert_ok),
    			new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog, 
							int which
						) {
							return;
						}
					}
				)
				.create();
    		alertDlg.setCancelable(false);
    		alertDlg.show();
      } catch (Exception ex) {
      }
    }
  }
  
  private void sendKML() {
  	// Shares the same KML file through the system chooser as a stream attachment; nothing is shown
  	// if saveKML fails.
  	if (saveKML()) {   
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"+filesDir.getPath()+"/data/tmp/kmldata.kml"));
			startActivity(Intent.createChooser(i, getResources().getString(R.string.layers_kml) + "..."));
  	}
  }

  /**
   * Downloads the login banner for the current language in the background. onPostExecute shows it
   * only when the request succeeded, returned bytes and the login layout's image view is bound.
   */
  public class bannerRead extends AsyncTask<Void, Void, Void> {
		//Own connection: the login's iNet may run at the same time
		private netFuncs bNet = new netFuncs();

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!bNet.netError && (bNet.netResultByte != null) && (bannerImage != null)) {
				//Set banner image
				bannerImage.setImageBitmap(
					funcs.Bitmap_process(bNet.netResultByte, 1)
				);
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
  		String fileName = "login-promo-" + funcs.getLanguage();
  		//Get Banner
  		bNet.Execute(1, config.promo_web + "/" + fileName + ".jpg");  
			return null;
		}
	}
	
	/**
	 * Loads the user points and the package's point index in the background. Then, on the UI
	 * thread, it loads the phone list, calls findName on each alert phone, marks the data as
	 * loaded and calls screenSet, which switches to the navigation layout.
	 */
	@SuppressLint("DefaultLocale")
	private class dataRead extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			// Everything below runs on the UI thread after doInBackground returns.
			super.onPostExecute(result);
		  //Get phone list
	    myPhones = funcs.getPhoneList(context);
  		//sets the names
  		for (int i=0; i < config.alertPhone.length; i++) {
  			config.alertPhone[i].findName();
  		}
  		//End process
  		isLoading = false;
  		dataLoaded = true;
			// With dataLoaded now set, this call shows the navigation layout.
			screenSet();
		}
		@Override
		@SuppressLint("DefaultLocale")
		protected Void doInBackground(Void... params) {
  		int i; 
  		long tData;
  		byte tFuel;
  		BinaryFile tFile;
  		String id;
  		long aptCount;
  		String tName;
  		double lat;
  		double lon;
  		boolean isAirport;
  		boolean hasMetar;
    	// mMapView is cleared so that the navigation branch of screenSet looks the map up in the
    	// new layout and gives it the helipoints.
    	mMapView = null;
    	//Clear Array
    	aptList.clear();
    	userPtsList.clear();
    	//Set User Points
  		if (new File(filesDir.getPath() + "/data/userptn.dat").exists()) {
  			//Open DataBase
    		tFile = new BinaryFile("data/userptn.dat", "r");
  			if (tFile.isOk()) {
  				try {
  					//Set to Start
  					tFile.setPos(0);		
  					//Get count
  					aptCount = tFile.readDWord();
  					//Get Airports
  					for (i =0; i < aptCount; i++) {
  						//Process airports
  						id = tFile.readLengthPrefixString();
  						tName = tFile.readLengthPrefixString();
  						// These are the same 1/180000-degree DWords that saveUserPoints writes,
  						// and type byte 2 marks user points.
  						lat = (double) tFile.readDWord() / (180 * 1000);
  						lon = (double) tFile.readDWord() / (180 * 1000);
  						userPtsList.add(new aptDataListItem((byte) 2, id, tName, lat, lon, (byte) 0, false)); 
  					}
  					Log.v("USER POINTS", String.format("%01d", userPtsList.size()));
  				} catch(IOException e) {
  					//Fail
  				}
  			}
  			tFile.close();
  		}
  		//Check for Pack
    	if (new File(filesDir.getPath() + "/data/packages/" + config.dataPack.fileName).exists()) {
  			//Open DataBase
    		tFile = new BinaryFile("data/packages/" + config.dataPack.fileName, "r");
  			if (tFile.isOk()) {
  				try {
  					//Set to Start
  					tFile.setPos(config.dataPack.aptPos);		
  					//Get count
  					aptCount = tFile.readDWord();
  					// The count also becomes the progress-bar maximum, so the bar spans the whole
  					// index.
  					pgMax = (int) aptCount;
  					//Get Airports
  					for (long sp =0; sp < aptCount; sp++) {
  						if (pBar != null) {
  		  				pBar.setMax(pgMax);
  		  				pBar.setProgress((int) (sp));
  		  			}
  						// The index starts 4 bytes after aptPos with entries 12 bytes apart, so
  						// entry sp=2 is at aptPos+28. Each entry holds a 4-character id and an
  						// offset, relative to aptPos, read as a variable-length long.
  						tFile.setPos(config.dataPack.aptPos + 4 + (sp * 12));
    					id = tFile.readFixedString(4);
    					tData = tFile.readVBLong();
    					tFile.setPos(config.dataPack.aptPos + tData);
    					//Process airports
    					tName = tFile.readLengthPrefixString();
  						lat = (double) tFile.readDWord() / (180 * 1000);
  						lon = (double) tFile.readDWord() / (180 * 1000);
	  					// After the name, each record holds latitude and longitude DWords, an
	  					// airport flag byte, a METAR flag byte, an unused DWord and a fuel byte.
	  					isAirport = tFile.readByte() > 0;
  						hasMetar = tFile.readByte() > 0;
  						//Skip unused field
  						tFile.readDWord();
  						tFuel = (byte) tFile.readByte();
  						//Insert Data
  						if (isAirport) {
  							// Type 0 marks airports and type 1 other points, which also get a
  							// centred heliport marker for the map.
  							aptList.add(new aptDataListItem((byte) 0, id, tName, lat, lon, tFuel, hasMetar)); 
  						} else {
  							aptList.add(new aptDataListItem((byte) 1, id, tName, lat, lon, tFuel, hasMetar)); 
  							OverlayItem sItem = new OverlayItem(id, "", "", new GeoPoint(lat, lon));
  							sItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
  							sItem.setMarker(context.getResources().getDrawable(R.drawable.marker_helipoint));
  							helipoints.add(sItem);
  							// Garbage collection is requested on every 100th index, and only when
  							// that index is a non-airport point.
  							if (sp % 100 == 0) {
  								System.gc();
  							}
  						}  						
  					}
  					Log.v("PACKAGE FILE", config.dataPack.fileName);
  					Log.v("AIRPORTS", String.format("%01d", (aptList.size() - helipoints.size())));
  					Log.v("HELIPADS", String.format("%01d", helipoints.size()));
  					Log.v("TOTAL", String.format("%01d", aptList.size()));
  				} catch(IOException e) {
  					//Fail
  				}
  			}
  			tFile.close();
    	}
    	//Finished
			return null;
		}
	}
	  
  /**
   * Looks up the airport nearest the given latitude and longitude off the UI thread, then applies
   * the result according to logData.status when it finishes.
   */
  private static class findAirport extends AsyncTask<Double, Void, Void> {
    private String tResult = "";

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			switch (logData.status) {
			case 2 :
				//Set origin airport
				if (tResult.length() > 0) {
					logData.origin = tResult;
				} else {
					// An empty lookup result is stored as 0000, for the origin here and for the
					// destination below.
					logData.origin = "0000";
				}
				logData.status = 3;
				break;
			case 5 :
				//Set Destination airport
				logData.status = 0;
				if (tResult.length() > 0) {
					logData.destination = tResult;
				} else {
					logData.destination = "0000";
				}
				//Store in the log
				fltLog.Add(logData, true);
				// A fresh item replaces logData, so later edits go to a new object rather than the
				// one passed to fltLog.Add.
				logData = new flightLogItem();
				//Save Flights
				config.saveConfig();
				//Invalidate
				setInvalidate();
				break;
			}
			setInvalidate();
		}
		@Override
		protected Void doInBackground(Double... params) {
			tResult = aptData.AirportNear(params[0], params[1]);
			return null;
		}
	}
  
	/**
	 * Sends the login request and, on the UI thread, turns the reply into stored credentials or an
	 * error dialog.
	 */
	private class logingIn extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Starting at 1 means that a failed request, a reply under ten characters, an unknown
			// prefix, or an accepted reply with fewer than four fields all show the
			// network-failure dialog.
			int netError = 1;
			//Dismiss Dialog
			if (progressDialog != null) {
    		progressDialog.dismiss();
    	}
      progressDialog = null;
  		//Process Result
  		if (!iNet.netError) {
  			String tResult = iNet.netResultString;
  			if (tResult.length() >= 10) {
  				String tCmd = tResult.substring(0,10); 
  				if (tCmd.compareTo("RENRONEX95") == 0) { //Password Compare Error
  					netError = 95;
  				} else if (tCmd.compareTo("RENRONEX00") == 0) { //Log Accepted
  					// The text after the ten-character prefix is split by funcs.getFields with
  					// ';'. Field 0 is the GPS code, 1 the user name, 2 the phone and 3 the
  					// validity value.
  					String[] tList = funcs.getFields(tResult.substring(10), ";");
  					if (tList.length >= 4) {
  						netError = 0;
	  					config.UserMail = logonMail;
	  					config.UserName = tList[1];
	  					config.UserpWord = logonPassword;
	  					config.GPSCode = tList[0];
	  					config.UserPhone = tList[2];
	  					// Characters 4 and 7 are dropped, so a value shaped AAAA-BB-CC becomes
	  					// AAAABBCC, the form that screenSet later compares as an integer.
	  					config.UserValidate = tList[3].substring(0,4) + tList[3].substring(5,7) + tList[3].substring(8);
	    				config.saveConfig();
	    				// screenSet runs after the save, so the now complete credentials lead past
	    				// the login form.
	    				screenSet();
	    				Log.v("LOGGED AS", tList[1]);
  					}
  				}
  			}
  		}
  		switch(netError) {
  		case 1 :
  			//Network Failure
    		alertDialog = new AlertDialog.Builder(context)
    		.setMessage(context.getResources().getText(R.string.net_fail))
    		.setPositiveButton(
    			context.getResources().getText(R.string.alert_ok),
    			new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog, 
							int which
						) {
							return;
						}
					}
				)
				.create();
    		alertDialog.setCancelable(false);
    		alertDialog.show();  			
    		break;
  		case 95 :
  			//Password wrong
    		alertDialog = new AlertDialog.Builder(context)
    		.setMessage(context.getResources().getText(R.string.logon_pass_error))
    		.setPositiveButton(
    			context.getResources().getText(R.string.alert_ok),
    			new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog, 
							int which
						) {
							return;
						}
					}
				)
				.create();
    		alertDialog.setCancelable(false);
    		alertDialog.show();  			
    		break;
  		}
		}
		/**
		 * The mail and password go as encoded query parameters of config.SkycareLogin, and the
		 * reply is left in iNet for onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			//Login In
  		iNet.Execute(0, config.SkycareLogin + "?email=" + Uri.encode(logonMail) + "&senha=" + Uri.encode(logonPassword));
			return null;
		}
	}

	/**
	 * Static, so it reaches only static fields; its private constructor is still usable from the
	 * enclosing class. It follows logingIn but maps RENRONEX00, 93 and 95 to their own dialogs.
	 */
	static class smsForgot extends AsyncTask<Void, Void, Void> {
		private smsForgot() {
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A prefix other than the three known ones, or a failed or short reply, keeps 1 and
			// shows the network-failure dialog.
			int netError = 1;
			//Dismiss Dialog
			if (progressDialog != null) {
    		progressDialog.dismiss();
    	}
      progressDialog = null;
  		//Process Result
  		if (!iNet.netError) {
  			String tResult = iNet.netResultString;
  			if (tResult.length() >= 10) {
  				String tCmd = tResult.substring(0,10); 
  				if (tCmd.compareTo("RENRONEX95") == 0) { //Mail address not found
  					netError = 95;
  				} else if (tCmd.compareTo("RENRONEX93") == 0) { //Can't process
  					netError = 93;
  				} else if (tCmd.compareTo("RENRONEX00") == 0) { //Request Accepted
  					netError = 0;
  				}
  			}
  		}
  		switch(netError) {
  		case 0 :
  			//Send SMS
    		alertDialog = new AlertDialog.Builder(context)
    		.setMessage(context.getResources().getText(R.string.logon_sms))
    		.setPositiveButton(
    			context.getResources().getText(R.string.alert_ok),
    			new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog, 
							int which
						) {
							return;
						}
					}
				)
				.create();
    		alertDialog.setCancelable(false);
    		alertDialog.show();  			
  			break;
  		case 1 :
  			//Network Failure
    		alertDialog = new AlertDialog.Builder(context)
    		.setMessage(context.getResources().getText(R.string.net_fail))
    		.setPositiveButton(
    			context.getResources().getText(R.string.alert_ok),
    			new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog, 
							int which
						) {
							return;
						}
					}
				)
				.create();
    		alertDialog.setCancelable(false);
    		alertDialog.show();  			
    		break;
  		case 93 :
  			//Can't process
    		alertDialog = new AlertDialog.Builder(context)
    		.setMessage(context.getResources().getText(R.string.logon_fail))
    		.setPositiveButton(
    			context.getResources().getText(R.string.alert_ok),
    			new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog, 
							int which
						) {
							return;
						}
					}
				)
				.create();
    		alertDialog.setCancelable(false);
    		alertDialog.show();  			
    		break;
  		case 95 :
  			//Mail address
    		alertDialog = new AlertDialog.Builder(context)
    		.setMessage(context.getResources().getText(R.string.logon_nomail_error))
    		.setPositiveButton(
    			context.getResources().getText(R.string.alert_ok),
    			new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog, 
							int which
						) {
							return;
						}
					}
				)
				.create();
    		alertDialog.setCancelable(false);
    		alertDialog.show();  			
    		break;
    		
  		}
		}
		/**
		 * Only the mail is sent, encoded as the email query parameter of config.SkycareForgot.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			//Request password reset
  		iNet.Execute(0, config.SkycareForgot + "?email=" + Uri.encode(logonMail));
			return null;
		}
	}

}
