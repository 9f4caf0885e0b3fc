/*
 * Downloads the NOTAMs for the airport in renronexMain.aptData and lists them. onCreate builds the
 * screen, records the airport id and starts NotamRead behind a cancelable progress dialog. The
 * task fetches raw bytes through netFuncs, and onPostExecute passes them with the static dataList
 * to translateNotam, which returns a status. setAdapter then either binds aptMenuNotamViewAdapter,
 * adding a notice when the list is empty, or shows an error alert whose OK closes the activity.
 * The task reads aptNotamId, so that field must be set before the task starts.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads and lists the NOTAMs for the airport held in renronexMain.aptData. dataList is static
 * and is read directly by aptMenuNotamViewAdapter.
 */
public class aptMenuNotamView extends Activity
{
	/**
	 * Static so aptMenuNotamViewAdapter can read it by index; it is passed to translateNotam
	 * together with the downloaded bytes.
	 */
	public static List<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();
	private ProgressDialog progressDialog = null;
	private netFuncs iNet = new netFuncs();
    private AlertDialog alertDlg = null;

	private String aptNotamId = "";
	/**
	 * Raw bytes taken from netFuncs.netResultByte and handed as a byte array to translateNotam.
	 */
	private byte[] aptNotamData = null;

    private aptMenuNotamViewAdapter adapter = null;
	/**
	 * Status read by setAdapter: 0 lists the data, 1 marks a network error from onPostExecute, and
	 * 96 to 99 pick their own alert strings; other values show nothing.
	 */
	private int iReturn = 0;

	private AsyncTask<Void, Void, Void> my_task = null;
	private TextView apTitle = null;
	private ListView listView = null;
    private Context ctx = null;
    
	@SuppressLint("NewApi")
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
       	adapter = null;
        ctx = this;
    	screenSet();
        // Captured on the UI thread before the task starts; doInBackground builds its URL from
        // this id.
        aptNotamId = renronexMain.aptData.aptData.aptID;
        // Cleared on every create, so the download branch below is the one taken.
        aptNotamData = null;
        
        if (aptNotamData == null)
        {
        	progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(this.getResources().getText(R.string.apt_notam_loading));
        	progressDialog.setCancelable(false);
        	// Cancel sets netCancel on the shared netFuncs, cancels the task, resets iReturn and
        	// closes the activity.
        	progressDialog.setButton(DialogInterface.BUTTON2, getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener()
        	{
        		@Override
        		public void onClick(DialogInterface dialog, int which)
        		{
        			if (!iNet.netCancel)
        				iNet.netCancel = true;
        			my_task.cancel(true);
        			my_task = null;
        			iReturn = 0;
        			finish();
        		}
        	} );
        	progressDialog.show();
        	my_task = new NotamRead();
        	// API 11 and above use a private pool instead of the default executor; calling
        	// shutdown after submission lets the queued task finish and then releases the pool.
        	if (Build.VERSION.SDK_INT >= 11)
        	{
        		ThreadPoolExecutor exe = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS,
                		new LinkedBlockingQueue<Runnable>(80));
        		my_task.executeOnExecutor(exe, (Void[]) null);
        		exe.shutdown();
        	}
        	else
        		my_task.execute((Void[]) null);
        }
        else
        {
        	iReturn = renronexMain.aptData.translateNotam(aptNotamData, dataList);
	        setAdapter();
        }
        System.gc();
       return;
	}

	/**
	 * Forwards to super only; views and adapter are kept as they are.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
    	super.onConfigurationChanged(newConfig);
		return;
	}
    /**
     * Sets the layout and a title of the form "name (ID)". It must run before setAdapter, which
     * needs listView. The adapter is null during onCreate, so no reattach happens there.
     */
    private void screenSet()
    {
    	this.setContentView(R.layout.apt_notam);
    	apTitle = (TextView)this.findViewById(R.id.apt_notam_title);
    	listView = (ListView)this.findViewById(R.id.apt_notam_listview);
    	apTitle.setText(renronexMain.aptData.aptData.aptName+" ("+renronexMain.aptData.aptData.aptID+")");
    	if (adapter != null)
    		listView.setAdapter(adapter);
    	
    	return;
    }
    
	/**
	 * doInBackground performs the download off the UI thread. onPostExecute runs back on the UI
	 * thread to dismiss the dialog, translate the bytes and bind the list.
	 */
	private class NotamRead extends AsyncTask<Void, Void, Void>
    {
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			// On a network error the bytes are dropped and status 1 forces the net_fail alert;
			// dataList is not touched.
			if (iNet.netError)
			{
				aptNotamData = null;
				iReturn = 1;
			}
			else
			{
				aptNotamData = iNet.netResultByte;
				iReturn = renronexMain.aptData.translateNotam(aptNotamData, dataList);
			}
	        setAdapter();
			return;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
    		// Mode 1 is used here, and the result is read from netResultByte in onPostExecute; the
    		// URL joins the NOTAM address and the airport id through config.WebData.
    		iNet.Execute(1, renronexMain.config.WebData(renronexMain.skycare.notamAddress, aptNotamId));
			return null;
		}
    }
    
    /**
     * Every error case clears aptNotamData and shows a non-cancelable alert with its own message
     * string; its OK button finishes the activity.
     */
    private void setAdapter()
    {	
        switch (iReturn)
        {
	        case 0:	// 정상 수신
	        	
	        	// An empty list still counts as success. The notice naming the airport ID is
	        	// shown, the empty adapter is bound beneath it, and OK closes the activity.
	        	if (dataList.size() == 0)
	        	{
		        	alertDlg = new AlertDialog.Builder(ctx)
		        		.setMessage(getResources().getText(R.string.apt_notam_null)+" "+renronexMain.aptData.aptData.aptID)
		            	.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener()
		            	{
		            		@Override
		            		public void onClick(DialogInterface dialog, int which)
		            		{
		            			iReturn = 0;
		            			finish();
		            			alertDlg.dismiss();
		            			alertDlg = null;
		            		}
		            	} )
		            	.create();
			        alertDlg.setCancelable(false);
			        alertDlg.show();
	        	}
	        	adapter = new aptMenuNotamViewAdapter(ctx);
            	if (adapter != null)
            		listView.setAdapter(adapter);
            	break;
	        case 1:	// 네트웍 오류
	        	aptNotamData = null;
	        	alertDlg = new AlertDialog.Builder(ctx)
	            	.setMessage(getResources().getText(R.string.net_fail))
	            	.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener()
	            	{
	            		@Override
	            		public void onClick(DialogInterface dialog, int which)
	            		{
	            			iReturn = 0;
	            			finish();
	            			alertDlg.dismiss();
	            			alertDlg = null;
	            		}
	            	} )
	            	.create();
		        alertDlg.setCancelable(false);
		        alertDlg.show();
		        break;
	        case 96:
	        	aptNotamData = null;
	        	alertDlg = new AlertDialog.Builder(ctx)
	            	.setMessage(getResources().getText(R.string.net_96))
	            	.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener()
	            	{
	            		@Override
	            		public void onClick(DialogInterface dialog, int which)
	            		{
	            			iReturn = 0;
	            			finish();
	            			alertDlg.dismiss();
	            			alertDlg = null;
	            		}
	            	} )
	            	.create();
		        alertDlg.setCancelable(false);
		        alertDlg.show();
		        break;
	        case 97:
	        	aptNotamData = null;
	        	alertDlg = new AlertDialog.Builder(ctx)
	            	.setMessage(getResources().getText(R.string.net_97))
	            	.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener()
	            	{
	            		@Override
	            		public void onClick(DialogInterface dialog, int which)
	            		{
	            			iReturn = 0;
	            			finish();
	            			alertDlg.dismiss();
	            			alertDlg = null;
	            		}
	            	} )
	            	.create();
		        alertDlg.setCancelable(false);
		        alertDlg.show();
		        break;
	        case 98:
	        	aptNotamData = null;
	        	alertDlg = new AlertDialog.Builder(ctx)
	            	.setMessage(getResources().getText(R.string.net_98))
	            	.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener()
	            	{
	            		@Override
	            		public void onClick(DialogInterface dialog, int which)
	            		{
	            			iReturn = 0;
	            			finish();
	            			alertDlg.dismiss();
	            			alertDlg = null;
	            		}
	            	} )
	            	.create();
		        alertDlg.setCancelable(false);
		        alertDlg.show();
		        break;
	        case 99:
	        	aptNotamData = null;
	        	alertDlg = new AlertDialog.Builder(ctx)
	            	.setMessage(getResources().getText(R.string.net_99))
	            	.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener()
	            	{
	            		@Override
	            		public void onClick(DialogInterface dialog, int which)
	            		{
	            			iReturn = 0;
	            			finish();
	            			alertDlg.dismiss();
	            			alertDlg = null;
	            		}
	            	} )
	            	.create();
		        alertDlg.setCancelable(false);
		        alertDlg.show();
		        break;
        }
        // System.gc() only asks the runtime to collect; no step depends on it.
        System.gc();
    	return;
    }

	/**
	 * Public with a View argument, the form an android:onClick layout handler takes; it closes the
	 * activity.
	 */
	public void backPressed(View view)
	{
		finish();
	}

}
