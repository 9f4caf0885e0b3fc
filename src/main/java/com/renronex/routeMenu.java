/*
 * Lists the route files stored under data/routes, lets the user open one, get a cost quote for it,
 * create a new route, delete selected routes, and sync routes with a server. onCreate reads every
 * valid route file into dataList, sorted by name, and then builds the screen. If sync is requested
 * and Wi-Fi is connected or the sync button forces it, syncTask runs the sync in the background:
 * it downloads routes whose server time is later, uploads routes whose local time is later, and
 * uploads routes the server lacks. After a sync or a delete, the file list is read again and the
 * adapter is rebuilt without syncing. dataList, iNet, my_task and progressDialog are shared by the
 * UI thread and whichever single background task is running.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class routeMenu extends Activity
{
	/**
	 * The background task that is running; the progress dialog's cancel button cancels it and sets
	 * it to null.
	 */
	private AsyncTask<Void, Void, Void> my_task  = null;
	private ProgressDialog              progressDialog = null;
	/**
	 * Shared by the delete and sync tasks; the cancel buttons set its netCancel flag so a running
	 * request can stop.
	 */
	private netFuncs                    iNet     = new netFuncs();
	private Dialog                      dialog = null;
	/**
	 * One map per readable route file with keys selected, name, dist, track, distNum and time,
	 * where time is the file's last-modified time as yyyyMMddHHmmss; getFileList keeps the list
	 * sorted by name.
	 */
	private List<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();
	private AlertDialog                 alertDlg = null;
	private AlertDialog                 alertDialog = null;
	private routeMenuAdapter            adapter = null;
	private ListView                    listView = null;
	private Button                      btnDelete = null;
	private Context						ctx = null;
	private Button						acfButton = null;
	private Button						saveButton = null;
	private Button						cancelButton = null;
	private TextView					rteTrack = null;
	private TextView					rteManuf = null;
	private TextView					rteModel = null;
	private TextView					rteTime = null;
	private TextView					rteDist = null;
	private TextView					rteFixed = null;
	private TextView					rteMaint = null;
	private TextView					rteCrew = null;
	private TextView					rteFuel = null;
	private TextView					rteOther = null;
	private TextView					rteTotal = null;
	private CheckBox					rteReturn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ctx = this;
		adapter = null;
		// Must run before screenSet, because buttonSet and setAdapter both read dataList.
		getFileList();
		screenSet();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	private void screenSet(){
		setContentView(R.layout.route_list);
		btnDelete  = (Button) findViewById(R.id.route_delete_btn);
		listView = (ListView) findViewById (R.id.route_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// With no default aircraft, tapping a route opens it in routeMenuExec at once;
				// otherwise the quote popup appears first, with distNum parsed back from its
				// one-decimal text.
				if( renronexMain.config.defaultAircraft.length() == 0 ){
					renronexMain.rteData.routeOpen(dataList.get(position).get("track"));
					startActivity(new Intent(ctx,routeMenuExec.class)); 
					finish();
				}else{
					openPopUp(dataList.get(position).get("name"),dataList.get(position).get("track"),Double.valueOf(dataList.get(position).get("distNum")));
				}
			}
		});
		buttonSet();
		// Passing true lets the first display start a sync when Wi-Fi is connected.
		setAdapter(true);
	}
	//---------------------------------------------------
	private void openPopUp(String rtName,final String rtTrack,final double rtDist){
		dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.route_quote);
		dialog.setTitle(rtName);
		dialog.setCancelable(false);
		dialog.show();
		
		acfButton    = (Button) dialog.findViewById(R.id.button1);
		saveButton   = (Button) dialog.findViewById(R.id.button2);
		cancelButton = (Button) dialog.findViewById(R.id.button3);
		rteReturn = (CheckBox) dialog.findViewById(R.id.rte_return);
		rteTrack = (TextView) dialog.findViewById(R.id.rte_track);
		rteManuf = (TextView) dialog.findViewById(R.id.rte_manuf);
		rteModel = (TextView) dialog.findViewById(R.id.rte_model);
		rteTime  = (TextView) dialog.findViewById(R.id.rte_eta);
		rteDist = (TextView) dialog.findViewById(R.id.rte_dist);
		rteFixed = (TextView) dialog.findViewById(R.id.rte_fixed);
		rteMaint = (TextView) dialog.findViewById(R.id.rte_maint);
		rteCrew = (TextView) dialog.findViewById(R.id.rte_crew);
		rteFuel = (TextView) dialog.findViewById(R.id.rte_fuel);
		rteOther = (TextView) dialog.findViewById(R.id.rte_other);
		rteTotal = (TextView) dialog.findViewById(R.id.rte_total);

		rteTrack.setText(rtTrack);
		rteReturn.setChecked(true);
		dataFill(rtDist);
		
		acfButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
	            // Builds one label per aircraft and pre-checks the entry whose tail number equals
	            // the current default.
	            CharSequence[] tmpItems = new CharSequence[renronexMain.fltAcf.aircraftList.size()];
	            boolean[] tmpCheck = new boolean[renronexMain.fltAcf.aircraftList.size()];
	        	for( int i=0;i<renronexMain.fltAcf.aircraftList.size();i++){
	        		flightAircraftItem tData = renronexMain.fltAcf.aircraftList.get(i);
	    			tmpItems[i] = tData.manufacturer + " " + tData.model + " (" + tData.tailNumber + ")";
	        		if( tData.tailNumber.compareTo(renronexMain.config.defaultAircraft) == 0 ){
		    			tmpCheck[i] = true;
		    		}else{
		    			tmpCheck[i] = false;
		    		}
	    		}
	        	alertDialog = new AlertDialog.Builder(ctx)
		 			.setCancelable(true)
		 			.setMultiChoiceItems(tmpItems,tmpCheck,new DialogInterface.OnMultiChoiceClickListener(){
		 				// Any tap, whether it checks or unchecks an item, makes that aircraft the
		 				// default, refreshes the quote and closes the list, so the multi-choice
		 				// list acts as a single pick.
		 				public void onClick(DialogInterface dialog,int which,boolean isChecked){
		 					flightAircraftItem tData = renronexMain.fltAcf.aircraftList.get(which);
	 						renronexMain.config.defaultAircraft = tData.tailNumber;
	 						dataFill(rtDist);
	 						alertDialog.dismiss();
	 		        	}
	        		}).create();
	        	alertDialog.show();
            }
        });
		// Toggling round trip recomputes every figure, because the costs are looked up for a
		// different distance.
		rteReturn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	         public void onCheckedChanged(CompoundButton arg0,boolean arg1){
	        	 dataFill(rtDist);
	         }
		}); 
		cancelButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				dialog.dismiss();
           }
       });
		saveButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Same path as opening a route directly: load the track, start routeMenuExec, and
				// close this screen.
				renronexMain.rteData.routeOpen(rtTrack);
				startActivity(new Intent(ctx,routeMenuExec.class)); 
				finish();
           }
       });
	}
	/**
	 * For a round trip, the costs are looked up for twice the distance and the time shown is half
	 * the returned fltTime, which is one leg. For example, with rtDist 120 the lookup uses 240; if
	 * it returns fltTime 90, the time shown is 45. The distance field always shows the one-way
	 * rtDist.
	 */
	private void dataFill(double rtDist){
		flightAircraftReturnValue tData;
		
		if( rteReturn.isChecked() ){
			tData = renronexMain.fltAcf.getValuesByDist(renronexMain.config.defaultAircraft,(rtDist * 2));
			rteTime.setText(renronexMain.funcs.Time2Str(tData.fltTime / 2,false));
		}else{
			tData = renronexMain.fltAcf.getValuesByDist(renronexMain.config.defaultAircraft,rtDist);
			rteTime.setText(renronexMain.funcs.Time2Str(tData.fltTime,false));
		}
		acfButton.setText(renronexMain.config.defaultAircraft);
    	rteManuf.setText(tData.manufacturer);
    	rteModel.setText(tData.model);
		rteDist.setText(renronexMain.funcs.Dist2Str(rtDist));
		rteFixed.setText(renronexMain.funcs.Currency2Str(tData.fixed,false));
		rteMaint.setText(renronexMain.funcs.Currency2Str(tData.maintenance,false));
		rteCrew.setText(renronexMain.funcs.Currency2Str(tData.crew,false));
		rteFuel.setText("(" + renronexMain.funcs.Volume2Str(tData.fuelCons,true,true) + ") " + renronexMain.funcs.Currency2Str(tData.fuel,false));
		rteOther.setText(renronexMain.funcs.Currency2Str(tData.other,false));
		// The total is the sum of the five cost parts, so it matches the fields shown above it.
		rteTotal.setText(renronexMain.funcs.Currency2Str(tData.fixed + tData.maintenance + tData.crew + tData.fuel + tData.other,false));
	}
	//---------------------------------------------------
	private void setAdapter(boolean syncData){
		setAdapter(syncData,false);
	}
	/**
	 * The adapter is detached first so the list never shows maps while dataList is being rebuilt.
	 * On the sync path the list stays empty until syncTask finishes and calls setAdapter(false).
	 * With nothing to show, a dialog that cannot be cancelled offers a new route or closes the
	 * screen.
	 */
	private void setAdapter(boolean syncData,boolean forceSync){
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		listView.setAdapter(null);
		adapter = null;

		if( syncData && ( mWifi.isConnected() || forceSync ) ){
			dataSync();
		}else{
			if( dataList.size() == 0 ){
				alertDlg = new AlertDialog.Builder(ctx)
		 			.setMessage(getResources().getText(R.string.route_none))
					.setPositiveButton(getResources().getText(R.string.route_new),new DialogInterface.OnClickListener() {
			 			public void onClick(DialogInterface dialog,int which) {
			 				Intent intent = new Intent(ctx,routeNew.class);
			 		        startActivity(intent);
							finish();
			 			}
			 		}).setNegativeButton(getResources().getText(R.string.alert_cancel),new DialogInterface.OnClickListener(){
			 			public void onClick(DialogInterface dialog,int which){
			 				finish();
			 			}
			 		}).create();
				alertDlg.setCancelable(false);
		 		alertDlg.show();
			}else{
				adapter = new routeMenuAdapter(this,dataList,btnDelete);
				listView.setAdapter(adapter);
			}
		}
		System.gc();
	}
	/**
	 * Rebuilds dataList from the files in data/routes. Files that cannot be opened or lack the
	 * RENRONEX header are left out.
	 */
	private void getFileList(){
		Calendar cal = new GregorianCalendar();
		BinaryFile nFile = null;
		String tID;
		String tTrack;
		String tName;
		int     tDataSize;
		double  tLat;
		double  tLon;
		double  lLat = 0;
		double  lLon = 0;
		double  tDist = 0;
		HashMap<String,String> map = new HashMap<String,String>();

		File tFile = new File(renronexMain.filesDir.getPath() + "/data/routes");
		String[] tNames = tFile.list();

		// Cleared so that reading again after a sync or delete does not duplicate entries.
		dataList.clear();
		
		for( int i=0;i < tNames.length;i++ ){
			nFile = new BinaryFile("data/routes/" + tNames[i],"r");
			if( nFile.isOk() ){
				try{
					tID = nFile.readFixedString(8);
					if( tID.compareTo("RENRONEX") == 0 ){
						tTrack = nFile.readLengthPrefixString();
						tName = nFile.readLengthPrefixString();
						tDataSize = (int)nFile.readDWord();
						tDist = 0;
						for( int t=0;t<tDataSize;t++){
							nFile.readWord();
							tID = nFile.readLengthPrefixString();
							tID = nFile.readLengthPrefixString();
							tLat = (double)nFile.readDWord() / 180000;
							tLon = (double)nFile.readDWord() / 180000;
							if( t > 0 ){
								tDist = tDist + renronexMain.funcs.CalcDist(lLat,lLon,tLat,tLon);
							}
							lLat = tLat;
							lLon = tLon;
						}
						// A new map per file, so list entries never share one map.
						map = new HashMap<String,String>();
						cal.setTimeInMillis(new File(renronexMain.filesDir.getPath() + "/data/routes/" + tNames[i]).lastModified());
						map.put("selected","0");
						map.put("name",tName);
						map.put("dist",renronexMain.funcs.Dist2Str(tDist));
						map.put("track",tTrack);
						map.put("distNum",renronexMain.funcs.num2str(tDist,1));
						// The month gets 1 added because Calendar months start at zero, so index 2
						// becomes "03". The fixed-width digits let dataSync compare times as plain
						// strings.
						map.put("time",String.format("%04d",cal.get(Calendar.YEAR)) + String.format("%02d",cal.get(Calendar.MONTH) + 1) + String.format("%02d",cal.get(Calendar.DAY_OF_MONTH)) + String.format("%02d",cal.get(Calendar.HOUR_OF_DAY)) + String.format("%02d",cal.get(Calendar.MINUTE)) + String.format("%02d",cal.get(Calendar.SECOND)));
						boolean added = false;
						// Inserts before the first entry whose name is equal or greater. For
						// example, "Charlie" goes into [Alpha, Delta] at index 1, and a duplicate
						// name lands before the existing one.
						if( dataList.size() > 0 ){
							for( int n=0;n<dataList.size();n++ ){
								if( map.get("name").compareTo(dataList.get(n).get("name")) <= 0 ){
									dataList.add(n,map);
									added = true;
									break;
								}
							}
						}
						if( !added ){
							dataList.add(map);							
						}
					}
				}catch (IOException e ){}
			}
			nFile.close();
		}
	}
	public void backPressed(View view){
	 	finish();
	}
	public void syncButton(View view){
		// Forces a sync even when Wi-Fi is not connected.
		setAdapter(true,true);
	}
	public void rteNew(View view){
		Intent intent = new Intent(this,routeNew.class);
        startActivity(intent);
		finish();
	}
	public void rteDelete(View view){
		// Only the positive answer deletes; the negative button does nothing but close the dialog.
		alertDlg = new AlertDialog.Builder(ctx)
 			.setMessage(getResources().getText(R.string.route_delete))
			.setPositiveButton(getResources().getText(R.string.alert_yes),new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog,int which) {
	 				deleteSelected();
	 			}
	 		}).setNegativeButton(getResources().getText(R.string.alert_no),new DialogInterface.OnClickListener(){
	 			public void onClick(DialogInterface dialog,int which){
	 			}
	 		}).create();
		alertDlg.setCancelable(false);
 		alertDlg.show();
 		System.gc();
 		return;
	}
	/**
	 * On Honeycomb and later each task runs on the shared thread pool so it runs at once instead of queuing
	 * behind other tasks on the shared serial executor.
	 */
	@SuppressLint("NewApi")@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void deleteSelected(){
		// Detaches the list because deleteTask reads dataList in the background and the reload
		// afterwards replaces its contents.
		listView.setAdapter(null);
		adapter = null;
		
		progressDialog = new ProgressDialog(this);  
		progressDialog.setMessage(getResources().getText(R.string.log_deleting));
		progressDialog.setCancelable(false);
		// Cancelling sets netCancel, cancels the task with interruption, and nulls both fields;
		// the task's onCancelled then reloads the list.
		progressDialog.setButton (DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which)	{
				if( progressDialog != null ){
					progressDialog.dismiss();
				}
				if( !iNet.netCancel ){
					iNet.netCancel = true;
				}
				my_task.cancel(true);
				progressDialog = null;
				my_task = null;
			}
		});
		progressDialog.show();	
		my_task = new deleteTask();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null); 
        }else{
        	my_task.execute((Void[])null);
        }
	}
	private void buttonSet(){
		boolean iRet = false;
		// The delete button is enabled only if at least one entry is marked "1"; with an empty
		// list it stays disabled, and the icon is switched to match.
		for( int i=0;i<dataList.size();i++ ){
			if( dataList.get(i).get("selected").compareTo("1") == 0 ){
				iRet = true;
				break;
			}
		}
		btnDelete.setEnabled(iRet);
		if( btnDelete.isEnabled() ){
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_delete_icon);
		}else{
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.menu_delete_icon_off);
		}
		System.gc();
	}
	@SuppressLint("NewApi")@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void dataSync(){
		progressDialog = new ProgressDialog(this);  
		progressDialog.setMessage(getResources().getText(R.string.log_sync));
		progressDialog.setCancelable(false);
		progressDialog.setButton (DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which)	{
				if( progressDialog != null ){
					progressDialog.dismiss();
				}
				if( !iNet.netCancel ){
					iNet.netCancel = true;
				}
				my_task.cancel(true);
				progressDialog = null;
				my_task = null;
			}
		});
		progressDialog.show();	
		my_task = new syncTask();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null); 
        }else{
        	my_task.execute((Void[])null);
        }
	}
	/**
	 * Rejects names that would resolve outside the routes directory. A network error or a reply
	 * under 10 bytes fails and leaves the local file untouched. Otherwise the old file is deleted
	 * and the reply is written from position 0. The last-modified time is then set to the server
	 * time, so the next sync sees equal times and skips the file. If writing fails, the partial
	 * file is removed.
	 */
	private boolean downloadRoute(String tFile,String tTime){
		Calendar cal = new GregorianCalendar();
		BinaryFile  oFile = null;
		boolean     iRet = true;
        netFuncs	iNet = new netFuncs();
        
        if( !isInRoutesDir(tFile) ){
        	return false;
        }
        iNet.Execute(1,renronexMain.config.WebData(renronexMain.skycare.routeSync,"","3",renronexMain.config.GPSCode + "_" + tFile));
		if( iNet.netError || iNet.netResultByte.length < 10 ){								
			iRet = false;
		}else{
			File file = new File(renronexMain.filesDir.getPath() + "/data/routes/" + tFile);
			if(file.exists() ){
				file.delete();
			}
			oFile = new BinaryFile("data/routes/" + tFile,"rw");
			try{
				oFile.setPos(0);
				oFile.writeBlock(iNet.netResultByte);
			}catch( IOException e ){
				iRet = false;
			}
			oFile.close();
			if( iRet ){
				// Time format: yyyyMMddHHmmss
				cal.set(Integer.valueOf(tTime.substring(0,4)),Integer.valueOf(tTime.substring(4,6)) - 1,Integer.valueOf(tTime.substring(6,8)),Integer.valueOf(tTime.substring(8,10)),Integer.valueOf(tTime.substring(10,12)),Integer.valueOf(tTime.substring(12,14)));
				File file1 = new File(renronexMain.filesDir.getPath() + "/data/routes/" + tFile);
				file1.setLastModified(cal.getTimeInMillis());
			}else{
				file.delete();
			}
		}
		return iRet;
	}
	/**
	 * Canonical paths resolve ".." and symbolic links, so a name is accepted only if it sits
	 * directly in the routes directory. "r1.rte" passes, while "../r1.rte" or "sub/r1.rte" has a
	 * different parent and fails.
	 */
	private boolean isInRoutesDir(String tFile){
		try{
			File base = new File(renronexMain.filesDir.getPath() + "/data/routes").getCanonicalFile();
			File target = new File(base,tFile).getCanonicalFile();
			return base.equals(target.getParentFile());
		}catch( IOException e ){
			return false;
		}
	}
	/**
	 * The reply must start with RENRONEX00; after it come records separated by ';', each
	 * "file,time", with control bytes dropped. Records without exactly two fields are ignored.
	 */
	private boolean dataSync(byte[] tData){
		List<HashMap<String,String>> nData = new ArrayList<HashMap<String,String>>();
		HashMap<String,String> cData;
		boolean     isFound;
		boolean     iRet = false;
		String      tString = "";
		String      cParam[];
        
		// The first 10 bytes must spell RENRONEX followed by 00; otherwise iRet stays false and
		// nData stays empty, so both loops below do nothing.
		if( tData != null && tData.length >= 10 ){
			for( int i=0;i<10;i++){
				tString = tString + (char)tData[i];
			}
			if( tString.substring(0,8).compareTo("RENRONEX") == 0 && tString.substring(8).compareTo("00") == 0 ){
				iRet = true;
				tString = "";
				nData.clear();
				
				// A record is taken only when its ';' arrives, so trailing text without a closing
				// ';' is dropped.
				for( int i=10;i<tData.length;i++){
					if( ("" + (char)tData[i]).compareTo(";") == 0 ){
						if( tString.length() > 0 ){
							cParam = renronexMain.funcs.getFields(tString,",");
							if( cParam.length == 2 ){
								cData = new HashMap<String,String>();
								cData.put("file",cParam[0]);
								cData.put("time",cParam[1]);
								nData.add(cData);
							}
						}
						tString = "";
					}else{
						// Java bytes are signed, so this drops control bytes and also every byte
						// of 128 or more, which reads as negative.
						if( tData[i] > 31 ){
							tString = tString + (char)tData[i];
						}
					}
				}
			}
		}
		
		// For each server record that matches a local track, a later server time downloads the
		// file, a later local time uploads it, and equal times do nothing. The loop stops at the
		// first failure.
		for( int i=0;i<nData.size();i++ ){
			// Search for file name.
			isFound = false;
			for( int f=0;f<dataList.size();f++ ){
				if( nData.get(i).get("file").compareTo(renronexMain.config.GPSCode + "_" + dataList.get(f).get("track") + ".rte") == 0 ){
					isFound = true;
					if( dataList.get(f).get("time").compareTo(nData.get(i).get("time")) < 0 ){
						// Server is newer, get from server.
						iRet = downloadRoute(dataList.get(f).get("track") + ".rte",nData.get(i).get("time"));
					}else{
						if( dataList.get(f).get("time").compareTo(nData.get(i).get("time")) > 0 ){
							// Upload data to SKYCARE server.
							iRet = iNet.httpUpload(renronexMain.skycare.routeUpload,renronexMain.filesDir.getPath() + "/data/routes/" + dataList.get(f).get("track") + ".rte",renronexMain.config.GPSCode + "_" + dataList.get(f).get("track") + ".rte");
						}
					}
					break;
				}
			}
			if( !isFound && iRet ){
				// Not found locally, download it from the server.
				tString = nData.get(i).get("file").substring(renronexMain.config.GPSCode.length() + 1);
				iRet = downloadRoute(tString,nData.get(i).get("time"));
			}
			if( !iRet ){
				break;
			}
		}
		// Upload any data that does not exist on server.
		if( iRet ){
			for( int f=0;f<dataList.size();f++ ){
				isFound = false;
				for( int i=0;i<nData.size();i++ ){
					if( nData.get(i).get("file").compareTo(renronexMain.config.GPSCode + "_" + dataList.get(f).get("track") + ".rte") == 0 ){
						isFound = true;
						break;
					}
				}
				if( !isFound ){
					iRet = iNet.httpUpload(renronexMain.skycare.routeUpload,renronexMain.filesDir.getPath() + "/data/routes/" + dataList.get(f).get("track") + ".rte",renronexMain.config.GPSCode + "_" + dataList.get(f).get("track") + ".rte");
				}
			}
		}
		return iRet;
	}
	/**
	 * Deletes each selected route on the server, then deletes the local file only if that request
	 * succeeded. Errors are recorded but the loop goes on. Both completion paths read the files
	 * again and rebuild the list without syncing, and an alert is shown if any request failed.
	 */
	private class deleteTask extends AsyncTask<Void, Void, Void>{
		boolean  haveErrors = false;
		@Override
		protected void onCancelled(){
			getFileList();
			buttonSet();
			setAdapter(false);
		}
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if( progressDialog != null ){
				progressDialog.dismiss();
			}
			progressDialog = null;
			if( haveErrors ){
				getFileList();
				buttonSet();
				alertDlg = new AlertDialog.Builder(ctx)
		 			.setMessage(getResources().getText(R.string.net_fail))
					.setPositiveButton(getResources().getText(R.string.alert_ok),new DialogInterface.OnClickListener(){
			 			public void onClick(DialogInterface dialog,int which){
			 			}
			 		}).create();
				alertDlg.setCancelable(false);
		 		alertDlg.show();
			}else{
				getFileList();
				buttonSet();
			}
			setAdapter(false);
		}
		@Override
		protected Void doInBackground(Void... arg0){
			File tFile;
			for( int i=0;i<dataList.size();i++ ){
				if( dataList.get(i).get("selected").compareTo("1") == 0 ){
					iNet.Execute(0,renronexMain.config.WebData(renronexMain.skycare.routeSync,renronexMain.config.GPSCode + "_" + dataList.get(i).get("track") + ".rte","3"));
					if( iNet.netError ){
						haveErrors = true;
					}else{
						tFile = new File(renronexMain.filesDir.getPath() + "/data/routes/" + dataList.get(i).get("track") + ".rte");
						if( tFile.exists() ){
							tFile.delete();
						}						
					}
					try{
				        // Pauses 20 ms between server requests.
				        Thread.sleep(20);
					}catch(Exception ex){}
				}
			}
			return null;
		}
	}
	/**
	 * Asks the server for its route list only when both the upload and the sync addresses are set.
	 * Completion or cancellation reloads the list with setAdapter(false), so the sync does not
	 * start again.
	 */
	private class syncTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onCancelled(){
			getFileList();
			setAdapter(false);
		}
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if( progressDialog != null ){
				progressDialog.dismiss();
			}
			progressDialog = null;
			getFileList();
			setAdapter(false);
		}
		@Override
		protected Void doInBackground(Void... params){
			if( renronexMain.skycare.routeUpload.length() > 0 ){
				if( renronexMain.skycare.routeSync.length() > 0 ){
					iNet.Execute(1,renronexMain.config.WebData(renronexMain.skycare.routeSync,"","1"));
					if( !iNet.netError ){
						dataSync(iNet.netResultByte);
					}
				}
			}
			return null;
		}
	}
}
