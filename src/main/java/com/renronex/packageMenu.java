/*
 * An Android screen that shows three lists (installed data packages, installed maps, and packages
 * offered for download) and switches between them with three toggle buttons, tracked in listType
 * as 0, 1 or 2. The download list is fetched in the background from the configured package
 * address, parsed into items, and marked with each item's install status. Picking a download row
 * asks for confirmation and then runs a chain of AsyncTasks: dataLoad streams the file into a temp
 * file, and on success dataInstall or mapInstall copies it to its destination and registers it
 * with the shared config. dataDownload sets the activity fields (iSelect, iInstall, iName, iPath,
 * iTemp), the tasks read them, and every phase shares the single progressDialog field.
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
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class packageMenu extends Activity
{
	/**
	 * Public and static, so it can be reached without an instance of this activity; screenSet
	 * reassigns it each time it inflates the layout.
	 */
	public static Button btnDelete = null;
	
	/**
	 * Shared by the list read, download and install phases; each phase dismisses and replaces it,
	 * and the cancel handlers and onPostExecute methods set it to null.
	 */
	private ProgressDialog progressDialog = null;
	private Dialog dialog = null;
	/**
	 * Network helper: getDataList and dataRead use its Execute, netError, netResultString and
	 * netCancel members.
	 */
	private netFuncs iNet = new netFuncs();
	private packageMenuAdapter adapter = null;
	private TextView title = null;
    private ListView listView = null;
	private ToggleButton btn1 = null;
	private ToggleButton btn2 = null;
	private ToggleButton btn3 = null;
	private AlertDialog alertDlg = null;
	/**
	 * my_task is the list read, loadTask the download, and installTask the copy that follows a
	 * successful download.
	 */
	private AsyncTask<Void, Void, Void> my_task = null;
	private AsyncTask<Void, Void, Void> loadTask = null;
	private AsyncTask<Void, Void, Void> installTask = null;
	
	/**
	 * After dataDownload runs, this refers to the selected downloadList item itself, so setting
	 * fileName on it also changes that list entry; the install tasks register it with the config.
	 */
	private packageDataItem iInstall = new packageDataItem();
	
	/**
	 * 0 for a data package, otherwise the item's map Type; it picks which install task follows the
	 * download.
	 */
	private int iType = 0;
	private String iLink = "";
	/**
	 * Directory relative to filesDir for data packages; mapInstall ignores it and always writes
	 * into maps.
	 */
	private String iPath = "";
	private String iName = "";
	private String iTemp = "";
	private String iTitle = "";
	/**
	 * Error and cancel flags for dataLoad; they are separate from the same-named flags on iNet.
	 */
	private boolean netError = false;
	private boolean netCancel = false;
	/**
	 * Byte counters for the running download; bytesTotal comes from the HTTP content length.
	 */
	private long bytesRead = 0;
	private long bytesTotal = 0;
	private long iSize = 0;
	private int iSelect = 0;
	/**
	 * Copied from bytesTotal in dataLoad.onProgressUpdate and read by the install tasks to scale
	 * their progress bars.
	 */
	private long iMax = 0;
	/**
	 * Set by dataRead when the list fetch fails; the install tasks declare their own iError that
	 * shadows this one.
	 */
	private boolean iError = false;
	private Context ctx = null;
	/**
	 * 0 is installed packages, 1 installed maps, 2 the download list; starting at 2 makes the
	 * screen open on downloads.
	 */
	private int listType = 2;
	
	private ArrayList<packageDataItem> downloadList = new ArrayList<packageDataItem>();
	private ArrayList<packageDataItem> dataList = new ArrayList<packageDataItem>();
	private ArrayList<packageDataItem> mapList = new ArrayList<packageDataItem>();
	
	/**
	 * tipHelp turns on when no data package or no map is installed, and mapInstall can turn it off
	 * again; tipIndex picks which tip dataRead opens once the list has loaded.
	 */
	private boolean tipHelp = false;
	private int tipIndex = 0;
	
	/**
	 * Canonical paths resolve "..", so the check holds even when a name tries to climb out of the
	 * directory. The separator is appended so that /x/maps does not match /x/maps2/a. For example,
	 * base /x/maps and file /x/maps/../a.gemf resolve to /x/maps/ and /x/a.gemf, so the result is
	 * false. An IOException also returns false, which makes callers treat the file as outside.
	 */
	private static boolean isInsideDir(File base, File file)
	{
		try
		{
			String basePath = base.getCanonicalPath();
			if(!basePath.endsWith(File.separator))
				basePath += File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// ctx must be set before screenSet, whose listeners and adapters use it.
		ctx = this;
		// Runs before screenSet because screenSet reads the sizes of dataList and mapList to
		// decide whether to show help tips.
		getMapList();
		screenSet();
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Inflates the layout, wires the row click handler and fills the list for the current
	 * listType; case 2 starts a network fetch.
	 */
	private void screenSet()
	{
		setContentView(R.layout.pkg_list);
		
        listView = (ListView) findViewById(R.id.pkg_listview);
        title = (TextView) findViewById(R.id.pkg_data_title);
        btn1 = (ToggleButton) findViewById(R.id.data_button);
        btn2 = (ToggleButton) findViewById(R.id.maps_button);
        btn3 = (ToggleButton) findViewById(R.id.download_button);
        btnDelete = (Button) findViewById(R.id.delete_btn);
        
        btn3.setChecked(true);
        title.setText(R.string.pkg_data_title);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
        	{
        		iSelect = position;
        		// Only rows in lists 0 and 2 react to a click; a click on a map row (list 1) does
        		// nothing.
        		switch(listType)
        		{
        			case 0:
        				// A click on the package that is already the default shows nothing.
        				if(adapter.getItem(position).Code.compareTo(renronexMain.config.defaultPack) != 0)
        				{
							alertDlg = new AlertDialog.Builder(ctx)
				 			.setMessage(getResources().getText(R.string.pkg_setdefault) + " " + adapter.getItem(position).Title)
				 			.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() 
				 			{
				 				public void onClick(DialogInterface dialog, int which)
				 				{
				 					// Changing the default sets the appRestart flag, and
				 					// setAdapter redraws the list so it shows the new default.
				 					renronexMain.config.defaultPack = adapter.getItem(position).Code;
				 					renronexMain.appRestart = true;
				 					setAdapter();
				 					alertDlg.dismiss();
				 					alertDlg = null;
				 				}
				 			})
				 			.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener()
				 			{
				 				public void onClick(DialogInterface dialog, int which)
				 				{
				 					alertDlg.dismiss();
				 					alertDlg = null;
				 				}
				 			})
				 	 		.create();
				 			alertDlg.setCancelable(false);
				 			alertDlg.show();
        				}
        				break;
        			case 2: // download package or map
        				// A map (Type above 0) cannot be downloaded before a default package
        				// exists, so tip 1 is shown instead.
        				if(renronexMain.config.defaultPack.length() == 0 && downloadList.get(iSelect).Type > 0)
            			{
            				renronexMain.tipFuncs.openTip(ctx, 1);
            			}
            			else
            			{
            				String tTitle = getResources().getText(R.string.pkg_download) + " " + downloadList.get(iSelect).Title;
            				// Status 1 means setListStatus found the item already installed, so
            				// the prompt becomes a reinstall question.
            				if(downloadList.get(iSelect).Status == 1)
            					tTitle = (String) getResources().getText(R.string.alert_reinstall);
            				
            				// check wifi connection
            		    	ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            				NetworkInfo mWifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            		    	
            				dialog = new Dialog(ctx);
            				dialog.setContentView(R.layout.captain_dlg_buttons);
            				dialog.setTitle(R.string.tips_title);
            				dialog.setCancelable(false);
            				dialog.show();
            				
            				TextView text1 = (TextView) dialog.findViewById(R.id.text1);
            				Button buttonCancel = (Button) dialog.findViewById(R.id.cancelButton);
            				Button buttonOk = (Button) dialog.findViewById(R.id.okButton);
            				
            				// Without wifi the dialog text becomes a warning, but OK still starts
            				// the download.
            				if(!mWifi.isConnected())
            					text1.setText(R.string.tips_wifi);
            		    	else
            		    		text1.setText(tTitle);

            		    	buttonCancel.setOnClickListener(new View.OnClickListener()
            		    	{
            					@Override
            					public void onClick(View v)
            					{
            						dialog.dismiss();
            						dialog = null;
            					}
            		    	});
            		    	
            		    	buttonOk.setOnClickListener(new View.OnClickListener()
            		    	{
            					@Override
            					public void onClick(View v)
            					{
            						dialog.dismiss();
            						dialog = null;
            						// dataDownload reads iSelect, which this row click set.
            						dataDownload(); // downloads selected package or map
            					}
            		    	});
            			}
        				break;
        			default:
        				break;
        		}
        	}
        });
        
        // Once tipHelp is set, later calls do not recompute tipIndex.
        if(!tipHelp)
        {
	        // With no data packages installed tipIndex is 0; with data packages but no maps it is
	        // 2.
	        if(dataList.size() == 0 || mapList.size() == 0)
	        {
	        	tipHelp = true;
	        	if(dataList.size() == 0)
	                tipIndex = 0;
	            else
	                tipIndex = 2;
	        }
        }
        // Lists 0 and 1 are filled at once from local data; list 2 gets its adapter only when
        // dataRead finishes.
        switch(listType)
        {
        	case 0: // installed packages
    	        btn1.setChecked(true);
    	        btn2.setChecked(false);
    	        btn3.setChecked(false);
    	        title.setText(R.string.pkg_data_title);
    		    setAdapter();
    		    System.gc();
        		break;
        	case 1: // installed maps
    	        btn1.setChecked(false);
    	        btn2.setChecked(true);
    	        btn3.setChecked(false);
    	        title.setText(R.string.pkg_maps_title);
    		    setAdapter();
    		    System.gc();
        		break;
        	case 2: // download list
    	        btn1.setChecked(false);
    	        btn2.setChecked(false);
    	        btn3.setChecked(true);
    	        title.setText(R.string.pkg_downloads_title);
    		    getDataList();
    		    System.gc();
        		break;
        	default:
        		break;
        }
	}
	
	/**
	 * Every button is reset because a ToggleButton flips its own state on click, so pressing the
	 * active one would otherwise uncheck it; the adapter is rebuilt only when the list actually
	 * changes.
	 */
	public void dataPressed(View view)
	{
        btn1.setChecked(true);
        btn2.setChecked(false);
        btn3.setChecked(false);
        title.setText(R.string.pkg_data_title);
        if(listType != 0)
        {
        	listType = 0;
	        setAdapter();
        }
	    System.gc();
	}
	
	public void mapsPressed(View view)
	{
        btn1.setChecked(false);
        btn2.setChecked(true);
        btn3.setChecked(false);
        title.setText(R.string.pkg_maps_title);
        if(listType != 1)
        {
        	listType = 1;
	        setAdapter();
        }
	    System.gc();
	}
	
	/**
	 * Switching to downloads fetches the list from the network again each time.
	 */
	public void downloadPressed(View view)
	{
        btn1.setChecked(false);
        btn2.setChecked(false);
        btn3.setChecked(true);
        title.setText(R.string.pkg_downloads_title);
        if(listType != 2)
        {
        	listType = 2;
		    getDataList();
        }
	    System.gc();
	}
	
	/**
	 * Removes every item whose Selected flag is set in whichever list is showing, then rebuilds
	 * the installed lists from the config and redraws.
	 */
	public void deletePressed(View view)
	{
		alertDlg = new AlertDialog.Builder(ctx)
		.setMessage(getResources().getText(R.string.generic_delete))
		.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				for(int i = 0 ; i < adapter.getCount() ; i++)
				{
					if(adapter.getItem(i).Selected)
						renronexMain.config.packageRemove(adapter.getItem(i));
				}
				renronexMain.appRestart = true;
				getMapList();
				setAdapter();
				alertDlg.dismiss();
				alertDlg = null;
			}
		})
		.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				alertDlg.dismiss();
				alertDlg = null;
			}
		})
 		.create();
		alertDlg.setCancelable(false);
		alertDlg.show();
		System.gc();
	}
	
	public void backPressed(View view)
	{
		finish();
	}

	/**
	 * Asks the config for each item's state from its Code and its Version cast to int; dataRead
	 * runs this after the list loads.
	 */
	private void setListStatus()
	{
    	for(int i = 0 ; i < downloadList.size() ; i++)
    		downloadList.get(i).Status = renronexMain.config.getStatus(downloadList.get(i).Code, (int) downloadList.get(i).Version);
	}
	
	/**
	 * Detaches the old adapter first; a listType outside 0 to 2 leaves the list empty.
	 */
	private void setAdapter()
	{
		listView.setAdapter(null);
		adapter = null;
		switch(listType)
		{
			case 0: // installed package adapter
				adapter = new packageMenuAdapter(ctx, 0, dataList);
				break;
			case 1: // installed maps adapter
				adapter = new packageMenuAdapter(ctx, 1, mapList);
				break;
			case 2: // download list adapter
				adapter = new packageMenuAdapter(ctx, 2, downloadList);
				break;
			default:
				adapter = null;
				break;
		}
		listView.setAdapter(adapter);
		System.gc();
	}
	
	/**
	 * Rebuilds both installed lists from the config, skipping inactive entries: Type 0 goes to
	 * dataList and any other Type to mapList. If installedPackages is null, both lists stay empty.
	 */
	private void getMapList()
	{
		mapList.clear();
		dataList.clear();
		
	    if(renronexMain.config.installedPackages != null)
	    {
		    for(int i = 0 ; i < renronexMain.config.installedPackages.length ; i++)
		    {
		    	if(renronexMain.config.installedPackages[i].Active)
		    	{
					if(renronexMain.config.installedPackages[i].Type == 0)
						dataList.add(renronexMain.config.installedPackages[i]);
					else
						mapList.add(renronexMain.config.installedPackages[i]);
		    	}
		    }
	    }
	}
	
	/**
	 * Clears the download list, shows a cancellable spinner and starts dataRead, whose
	 * onPostExecute fills the list.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	private void getDataList()
	{
		downloadList.clear();
		iError = false;
		progressDialog = new ProgressDialog(packageMenu.this);
		progressDialog.setMessage(getResources().getText(R.string.pkg_list));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Setting iNet.netCancel lets a running request stop early. A cancelled AsyncTask
				// skips onPostExecute, so the fallback to the installed packages list is done
				// here.
				if(!iNet.netCancel)
					iNet.netCancel = true;
				my_task.cancel(true);
				iError = false;
        		listType = 0;
        		btn1.setChecked(true);
        		btn2.setChecked(false);
        		btn3.setChecked(false);
        		title.setText(R.string.pkg_data_title);
        	    setAdapter();
			}
		});
		progressDialog.show();
		my_task = new dataRead();
		if(Build.VERSION.SDK_INT >= 11)
		{
			// Each task gets its own pool instead of the default serial executor; shutdown only
			// stops new submissions, so the task already given to the pool still runs to the end.
			ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
			my_task.executeOnExecutor(pool, (Void[])null);
			pool.shutdown();
		}
		else
		{
			my_task.execute((Void[])null);
		}
	}
	
	/**
	 * Copies the selected item's details into the shared fields and starts dataLoad. Both kinds
	 * are fetched from Code + ".dat", but they are saved differently: Code "abc" with Type 0 ends
	 * up as data/packages/abc.dat, while Type 2 ends up as maps/abc.gemf.
	 */
	@SuppressLint("NewApi")
	@TargetApi(11)
	private void dataDownload()
	{
		loadTask = null;
		installTask = null;
		iLink = renronexMain.config.packageAddress + "/" + downloadList.get(iSelect).Code + ".dat";
		iInstall = downloadList.get(iSelect);
		if(downloadList.get(iSelect).Type == 0)
		{
			iType = 0;
			iPath = "data/packages";
			iName = downloadList.get(iSelect).Code + ".dat";
			iTemp = "data/tmp/dwl.tmp";
			iTitle = downloadList.get(iSelect).Title.toUpperCase();
			iSize = downloadList.get(iSelect).Size;
		}
		else
		{
			iType = downloadList.get(iSelect).Type;
			iPath = "";
			iName = downloadList.get(iSelect).Code + ".gemf";
			iTemp = "data/tmp/dwl.tmp";
			iTitle = downloadList.get(iSelect).Title.toUpperCase();
			iSize = downloadList.get(iSelect).Size;
		}
		
		iInstall.fileName = iName;
		
		// do some space checking
		boolean spcCheck = true;
		// The space check runs only on API 18 and later; below that the download always proceeds.
		if(Build.VERSION.SDK_INT >= 18)
			spcCheck = renronexMain.config.spaceCheck(downloadList.get(iSelect).Code, downloadList.get(iSelect).Size);
		
		if(spcCheck)
		{
			openDownloadBar(0);
			
			loadTask = new dataLoad();
		    if(Build.VERSION.SDK_INT >= 11)
		    {
		    	ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
		    	loadTask.executeOnExecutor(pool, (Void[])null);
		    	pool.shutdown();
		    }
		    else
		    {
		    	loadTask.execute((Void[])null);
		    }
		}
		else
		{
			// Tip 4 is shown for data packages and tip 5 for maps when space is short.
			if(downloadList.get(iSelect).Type == 0)
				renronexMain.tipFuncs.openTip(ctx, 4);
			else
				renronexMain.tipFuncs.openTip(ctx, 5);
		}
	}
    
    /**
     * tType 0 is the download bar, which has a cancel button; any other value is the install bar,
     * which cannot be cancelled.
     */
    private void openDownloadBar(int tType)
    {
    	if(progressDialog != null)
    		progressDialog.dismiss();
    	progressDialog = new ProgressDialog(packageMenu.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		if(tType == 0)
			progressDialog.setMessage(getResources().getText(R.string.pkg_action_downloading) + " " + iTitle);
		else
			progressDialog.setMessage(getResources().getText(R.string.pkg_action_installing) + " " + iTitle);
		progressDialog.setCancelable(false);
		if(tType == 0)
		{
	        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel),
	        new DialogInterface.OnClickListener()
	        {
	        	public void onClick(DialogInterface dialog, int which)
	        	{
	        		// Both flags are set: dataLoad's loop checks netCancel, and iNet.netCancel is
	        		// set as well.
	        		if(progressDialog != null)
	        			progressDialog.dismiss();
	        		progressDialog = null;
					netCancel = true;
					iNet.netCancel = true;
	        		loadTask.cancel(true);
	        	}
	        });
		}
		progressDialog.show();
    }
    
	/**
	 * Downloads and parses the package list off the UI thread, then on the UI thread either
	 * reports the failure or sets statuses and shows the list.
	 */
	private class dataRead extends AsyncTask<Void, Void, Void>
	{
	    @Override
	    protected void onPostExecute(final Void result) 
	    {
	        super.onPostExecute(result);
	        if(progressDialog != null)
	        {
	        	progressDialog.dismiss();
	        	progressDialog = null;
	        }
		    // iError was set in doInBackground when the network request failed.
		    if(iError)
		    {
		    	adapter = null;
				alertDlg = new AlertDialog.Builder(ctx)
				.setMessage(getResources().getText(R.string.net_fail))
				.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
		        		// Confirming the error falls back to the installed packages list.
		        		listType = 0;
		        		btn1.setChecked(true);
		        		btn2.setChecked(false);
		        		btn3.setChecked(false);
		        		title.setText(R.string.pkg_data_title);
		        	    setAdapter();
					}
				})
				.create();
				alertDlg.setCancelable(false);
				alertDlg.show();
		    }
		    else
		    {
		    	// check present state for packages/maps
		    	setListStatus();
		    	
	        	setAdapter();
	        	// Only a tipIndex below 3 opens a tip. tipIndex is then set to 2, so if the first
	        	// load opened tip 0 (no data package), later loads open tip 2 while tipHelp stays
	        	// on.
	        	if(tipHelp)
	        	{
	        		if(tipIndex < 3)
	        			renronexMain.tipFuncs.openTip(ctx, tipIndex);
	        	}
	        	tipIndex = 2;
		    }
  	    }

	    @Override
		protected Void doInBackground(final Void... params)
	    {
	    	// A marker file: while it exists, catalogue items whose files are already on disk get
	    	// registered, and the marker is deleted after one successful list load.
	    	File dir1 = new File(renronexMain.filesDir.getPath() + "/data/packages/2a3b4c.txt");
			iNet.Execute(0, renronexMain.config.packageAddress + "/database.lst");
			if(!iNet.netError)
			{
				String tString = iNet.netResultString;
				// Records are split on ";" and fields on ","; the fields are code, version, type,
				// title, size and an optional description, and records with fewer than 5 fields
				// are skipped. For example, "abc,10003,0,Title,2048" gives Version 3, Type 0 and
				// Size 2048.
				String[] cLines = renronexMain.funcs.getFields(tString, ";");
				for(int i = 0 ; i < cLines.length ; i++)
				{
					String[] cFields = renronexMain.funcs.getFields(cLines[i], ",");
					if(cFields.length >= 5)
					{
						packageDataItem mData = new packageDataItem();
						mData.Active = true;
						mData.Code = cFields[0];
						// Versions in the list carry an offset of 10000, so "10003" is stored as
						// 3.
						mData.Version = Long.valueOf(cFields[1]) - 10000L;
						mData.Type = Integer.valueOf(cFields[2]);
						mData.Title = cFields[3];
						mData.Size = Long.valueOf(cFields[4]);
						mData.Description = cFields.length > 5 ? cFields[5] : "";
						mData.Status = 0;
						downloadList.add(mData);
						
						// when the marker file exists, register package files already present
						if(dir1.exists())
						{
							File dir2;
							File base2;
							if(mData.Type == 0)
							{
								base2 = new File(renronexMain.filesDir + "/data/packages");
								dir2 = new File(renronexMain.filesDir + "/data/packages/" + mData.Code + ".dat");
							}
							else
							{
								base2 = new File(renronexMain.filesDir.getPath() + "/maps");
								dir2 = new File(renronexMain.filesDir.getPath() + "/maps/" + mData.Code + ".gemf");
							}

							// A file is registered only if it exists and resolves inside its
							// directory, so a code containing ".." cannot register a file
							// elsewhere.
							if(dir2.exists() && isInsideDir(base2, dir2))
								renronexMain.config.packageInstall(mData);
						}
					}
				}
				// The marker is removed only after a fetch that succeeded, so a failed fetch
				// leaves it for the next attempt.
				if(dir1.exists())
				{
					dir1.delete();
				}
			}
			else
			{
				iError = true;
			}
	    	return null;
	    }
	}
	
	/**
	 * Streams iLink into the temp file in the background; on success onPostExecute opens the
	 * install bar and chains dataInstall or mapInstall.
	 */
	private class dataLoad extends AsyncTask<Void, Void, Void>
	{
	    @Override
	    @SuppressLint("NewApi")
	    @TargetApi(11)
	    protected void onPostExecute(final Void result) 
	    {
	        super.onPostExecute(result);
	        if(progressDialog != null)
	        {
	        	progressDialog.dismiss();
	        }
        	progressDialog = null;
	    	// Runs on the UI thread after the download; the install bar replaces the download bar
	    	// before the copy starts.
	    	if(!netError)
	    	{
	    		openDownloadBar(1);
				if(iType == 0)
					installTask = new dataInstall();
				else
					installTask = new mapInstall();
			    if(Build.VERSION.SDK_INT >= 11)
			    {
			    	ThreadPoolExecutor pool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
			    	installTask.executeOnExecutor(pool, (Void[])null);
			    	pool.shutdown();
			    }
			    else
			    {
			    	installTask.execute((Void[])null);
			    }
	    	}
	    	else
	    	{
				alertDlg = new AlertDialog.Builder(ctx)
				.setMessage(getResources().getText(R.string.net_fail))
				.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.create();
				// The failure alert changes no list state.
				alertDlg.show();
	    	}
        }
	    
	    @Override
		protected void onProgressUpdate(final Void... progress)
	    {
	    	// Progress is counted in whole MiB. For example, bytesTotal 5,242,880 gives a maximum
	    	// of 5, and bytesRead 3,500,000 gives a position of 3.
	    	iMax = bytesTotal;
	    	int pgPointer = 0;
	    	if(iMax > 0)
	    		pgPointer = (int) (bytesRead / 1048576);
	    	if(progressDialog != null)
	    	{
	    		progressDialog.setMax((int) (iMax / 1048576));
	    		progressDialog.setProgress(pgPointer);
	    	}
	    }
	    
		@Override
		protected Void doInBackground(final Void... params)
		{
			InputStream input = null;
			OutputStream output = null;
			URLConnection connection = null;
			
			netError = false;
			// The initial scale comes from the size in the list, before the content length is
			// known.
			progressDialog.setMax((int) (iSize / 1048576));
			
			byte data[] = new byte[256];
			bytesRead = 0;
			int count,curPointer,oldPointer = 0;
			
			netCancel = false;

			File tFile = new File(renronexMain.filesDir.getPath() + "/" + iTemp);
			// A leftover temp file from an earlier attempt is removed before writing.
			if(tFile.exists())
				tFile.delete();
			
			try
			{
				// initial connection
				URL url = new URL(iLink);
				connection = url.openConnection();
				if(connection != null)
					connection.connect();
				else
				{
					netError = true;
					return null;
				}
				connection.setReadTimeout(30000);
				
				// this will be useful to display download percentage
				bytesTotal = connection.getContentLength();
				
				// download the file
				input = connection.getInputStream();
				try
				{
					output = new FileOutputStream(renronexMain.filesDir.getPath() + "/" + iTemp);
				}
				catch(FileNotFoundException nfe)
				{
					netError = true;
					return null;
				}
				catch(Exception e)
				{
					netError = true;
					return null;
				}
				// publishProgress fires only when the whole-MiB count rises, which keeps UI
				// updates rare; with an unknown length (content length -1) the count stays 0 and
				// no progress is shown.
				while((count = input.read(data)) != -1)
				{
					curPointer = 0;
					if(bytesTotal > 0)
						curPointer = (int)(bytesRead / 1048576);
					if(curPointer > oldPointer)
						publishProgress();
					oldPointer = curPointer;
					
					if(data == null)
						break;

					// A cancel breaks out with count still holding a positive read, which the
					// check below uses to detect the cancel.
					if(netCancel)
						break;
					
					bytesRead += count;
					output.write(data, 0, count);
				}
				// loop left before end of stream: download was cancelled
				if(count != -1)
				{
					netError = true;
					output.flush();
					output.close();
	                input.close();

					File nFile = new File(renronexMain.filesDir.getPath() + "/" + iTemp);
					if(nFile.exists())
						nFile.delete();
					return null;
				}
				output.flush();
				output.close();
				input.close();
			}
			catch(IOException e)
			{
				netError = true;
			}
			catch(Exception e)
			{
				netError = true;
			}
			finally
			{
				// The streams are closed again here for paths where an exception skipped the
				// explicit closes.
				netFuncs.closeQuietly(output);
				netFuncs.closeQuietly(input);
			}
			// The download counts as good only when the byte count matches the content length:
			// 2048 bytes read against a length of 2048 succeeds, and a response with no length
			// (-1) always ends as an error.
			if(bytesRead != bytesTotal)
				netError = true;
			return null;
		}
	}
	
	/**
	 * Copies the downloaded temp file to data/packages and, on success, registers the package with
	 * the config.
	 */
	private class dataInstall extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Shadows the activity's iError, so a failed install does not affect the list-load flag.
		 */
		boolean iError = false;
		
	    @Override
	    protected void onPostExecute(final Void result) 
	    {
	        super.onPostExecute(result);
	        if(progressDialog != null)
	        {
	        	progressDialog.dismiss();
	        }
        	progressDialog = null;
        	// Every copy failure is reported with the space alert.
        	if(iError)
        	{
				alertDlg = new AlertDialog.Builder(ctx)
				.setMessage(getResources().getText(R.string.alert_space))
				.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.create();
				alertDlg.show();
        	}
        	else
        	{
        		// Registers the item, marks its row installed and rebuilds the installed lists so
        		// the new package shows up.
        		renronexMain.config.packageInstall(iInstall);
        		downloadList.get(iSelect).Status = 1;
        		getMapList();
            	setAdapter();
            	if(tipHelp)
            		renronexMain.tipFuncs.openTip(ctx, 2);
        	}
        }
	    
		@Override
		protected Void doInBackground(final Void... params)
		{
	    	InputStream input = null;
	    	OutputStream output = null;
	    	iError = false;
			byte data[] = new byte[256];
			long bRead = 0;
			int count,curPgPointer,oldPgPointer = 0;
			
			// prepare dir path in case
			File tFile = new File(renronexMain.filesDir.getPath() + "/" + iPath);
			// mkdir creates only the last directory level, so the parent filesDir/data must
			// already exist for this to succeed.
			if(!tFile.exists())
				tFile.mkdir();
			
			// remove previous destination file
			File pFile = new File(renronexMain.filesDir.getPath() + "/" + iPath + "/" + iName);
			// The check runs before anything is deleted, so a name that resolves outside the
			// directory touches no file; the temp file is removed on rejection.
			if(!isInsideDir(tFile, pFile))
			{
				iError = true;
				tFile = new File(renronexMain.filesDir.getPath() + "/" + iTemp);
				if(tFile.exists())
					tFile.delete();
				return null;
			}
			// Deleting the old file first makes a reinstall replace it.
			if(pFile.exists())
				pFile.delete();
			
			iError = false;
			try
			{
				// copy the downloaded temp file to its destination
				input = new FileInputStream(renronexMain.filesDir.getPath() + "/" + iTemp);
				output = new FileOutputStream(renronexMain.filesDir.getPath() + "/" + iPath + "/" + iName);
				
				// Progress is scaled with iMax, which dataLoad's onProgressUpdate set.
				while((count = input.read(data)) > 0)
				{
			   		output.write(data, 0, count);
			   		bRead += count;
			   		
					curPgPointer = 0;
					if(iMax > 0)
						curPgPointer = (int)(bRead / 1048576);
					if(curPgPointer > oldPgPointer)
					{
    					if(progressDialog != null)
    					{
    			    		progressDialog.setMax((int) (iMax / 1048576));
    						progressDialog.setProgress(curPgPointer);
    					}
					}
					oldPgPointer = curPgPointer;
				}
				
				input.close();
				output.close();
			}
			catch(FileNotFoundException nfe)
			{
				iError = true;
			}
			catch(IOException e)
			{
				iError = true;
			}
			catch(Exception e)
			{
				iError = true;
			}
			
			// delete temp file
			tFile = new File(renronexMain.filesDir.getPath() + "/" + iTemp);
			if(tFile.exists())
				tFile.delete();
			
			// delete destination file in case of error
			if(iError)
			{
				netFuncs.closeQuietly(input);
				netFuncs.closeQuietly(output);
				pFile = new File(renronexMain.filesDir.getPath() + "/" + iPath + "/" + iName);
				if(pFile.exists())
					pFile.delete();
			}
			
			return null;
		}
	}
	
	/**
	 * Works like dataInstall but always writes into filesDir/maps and does not create that
	 * directory.
	 */
	private class mapInstall extends AsyncTask<Void, Void, Void>
	{
		boolean iError = false;
		
	    @Override
	    protected void onPostExecute(final Void result) 
	    {
	        super.onPostExecute(result);
	        if(progressDialog != null)
	        {
	        	progressDialog.dismiss();
	        }
	        progressDialog = null;
        	if(iError)
        	{
				alertDlg = new AlertDialog.Builder(ctx)
				.setMessage(getResources().getText(R.string.alert_space))
				.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.create();
				alertDlg.show();
        	}
        	else
        	{
        		renronexMain.config.packageInstall(iInstall);
        		downloadList.get(iSelect).Status = 1;
        		getMapList();
            	setAdapter();
            	
            	// Map type 1 opens tip 3; any other map type ends the help sequence by clearing
            	// tipHelp.
            	if(tipHelp)
            	{
            		if(iType == 1)
                		renronexMain.tipFuncs.openTip(ctx, 3);
            		else
            			tipHelp = false;
            	}
        	}
        }
	    
		@Override
		protected Void doInBackground(final Void... params)
		{
	    	InputStream input = null;
	    	OutputStream output = null;
	    	iError = false;
			byte data[] = new byte[256];
			long bRead = 0;
			int count,curPgPointer,oldPgPointer = 0;
			
			// remove previous destination file
			File tFile = new File(renronexMain.filesDir.getPath() + "/maps/" + iName);
			// The containment check runs before the old map file is deleted; if it fails, only the
			// temp file is removed.
			if(!isInsideDir(new File(renronexMain.filesDir.getPath() + "/maps"), tFile))
			{
				iError = true;
				tFile = new File(renronexMain.filesDir.getPath() + "/" + iTemp);
				if(tFile.exists())
					tFile.delete();
				return null;
			}
			if(tFile.exists())
				tFile.delete();
			
			iError = false;
			try
			{
				// copy the downloaded temp file to its destination
				input = new FileInputStream(renronexMain.filesDir.getPath() + "/" + iTemp);
				output = new FileOutputStream(renronexMain.filesDir.getPath() + "/maps/" + iName);
				
				while((count = input.read(data)) > 0)
				{
			   		output.write(data, 0, count);
			   		bRead += count;
			   		
					curPgPointer = 0;
					if(iMax > 0)
						curPgPointer = (int)(bRead / 1048576);
					if(curPgPointer > oldPgPointer)
					{
    					if(progressDialog != null)
    					{
    			    		progressDialog.setMax((int) (iMax / 1048576));
    						progressDialog.setProgress(curPgPointer);
    					}
					}
					oldPgPointer = curPgPointer;
				}
				
				input.close();
				output.close();
			}
			catch(FileNotFoundException nfe)
			{
				iError = true;
			}
			catch(IOException e)
			{
				iError = true;
			}
			catch(Exception e)
			{
				iError = true;
			}
			
			// delete temp file
			tFile = new File(renronexMain.filesDir.getPath() + "/" + iTemp);
			if(tFile.exists())
				tFile.delete();
			
			// delete destination file in case of error
			if(iError)
			{
				netFuncs.closeQuietly(input);
				netFuncs.closeQuietly(output);
				tFile = new File(renronexMain.filesDir.getPath() + "/maps/" + iName);
				if(tFile.exists())
					tFile.delete();
			}
			
			return null;
		}
	}
}
