/*
 * Shows a decoded METAR for the airport in renronexMain.aptData. onCreate builds the screen, then
 * asks getAirportMetar for a stored line. If that line is empty, metarRead downloads it through
 * netFuncs behind a progress dialog; otherwise it is used at once. Either way translateMetar works
 * on the static dataList and returns a status in iReturn, and setAdapter then binds
 * aptMenuMetarViewAdapter or shows an alert that closes the activity. The list must be ready
 * before the adapter is created, because the adapter reads dataList directly.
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
 * Shows the decoded METAR of the airport currently held in renronexMain.aptData. dataList is static
 * and is read directly by aptMenuMetarViewAdapter.
 */
public class aptMenuMetarView extends Activity
{
	/**
	 * Static so the adapter can read it without a reference to this activity; it is passed to
	 * translateMetar, whose return value becomes iReturn.
	 */
	public static List<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();
	private ProgressDialog progressDialog = null;
	private netFuncs iNet = new netFuncs();
    private AlertDialog alertDlg = null;

	private String aptMetarId = "";
	private String aptMetarLine = "";
    private aptMenuMetarViewAdapter adapter = null;
    /**
     * Status consumed by setAdapter: 0 binds the list, 1 marks a network failure set in
     * onPostExecute, and 96 to 99 each select their own alert string; any other value shows
     * nothing.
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
        ctx = this;
       	adapter = null;
    	screenSet();
        
        if (aptMetarId.length() > 0 && aptMetarId.compareTo(renronexMain.aptData.aptData.aptID) != 0)
        {
        	aptMetarId = "";
        }
        if (aptMetarId.length() == 0)
        {
        	aptMetarLine = "";
        }

        // Whatever the checks above left, the id is now taken from the current airport; an empty
        // line from getAirportMetar sends control to the download branch.
        aptMetarId = renronexMain.aptData.aptData.aptID;
        aptMetarLine = renronexMain.aptData.getAirportMetar(aptMetarId);
        if (aptMetarLine.length() == 0)
        {
        	progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(this.getResources().getText(R.string.apt_metar_loading));
        	progressDialog.setCancelable(false);
        	// Cancel raises netCancel on the shared netFuncs, cancels the task, resets iReturn to
        	// 0 and closes the activity.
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
        	
        	my_task = new metarRead();
        	// From API 11 the task runs on its own pool instead of the default executor; calling
        	// shutdown right after submission still lets the already queued task run, and then
        	// lets the pool's threads end.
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
        	// A stored line is translated synchronously on the UI thread, so the list is bound
        	// with no progress dialog.
        	iReturn = renronexMain.aptData.translateMetar(ctx, aptMetarLine, dataList);
	        setAdapter();
        }
        System.gc();
       return;
	}

	/**
	 * Only forwards to super; the layout is not rebuilt, so views and adapter stay as they are.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
    	super.onConfigurationChanged(newConfig);
		return;
	}
    /**
     * Must run before any binding, since setAdapter uses listView. The title reads the airport
     * name followed by its ID in parentheses.
     */
    private void screenSet()
    {
    	this.setContentView(R.layout.apt_metar);
    	
    	apTitle = (TextView)this.findViewById(R.id.apt_metar_title);
    	listView = (ListView)this.findViewById(R.id.apt_metar_listview);
    	
    	apTitle.setText(renronexMain.aptData.aptData.aptName+" ("+renronexMain.aptData.aptData.aptID+")");
    	if (adapter != null)
    		listView.setAdapter(adapter);

    	return;
    }
    
	/**
	 * doInBackground runs the download on a pool thread. onPostExecute runs on the UI thread,
	 * where it can dismiss the dialog, translate the result and touch the list view.
	 */
	private class metarRead extends AsyncTask<Void, Void, Void>
    {
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			// A network error skips translation and forces status 1, the net_fail alert; dataList
			// keeps whatever it already held.
			if (iNet.netError)
			{
            	aptMetarLine = "";
				iReturn = 1;
			}
			else
			{
	    		aptMetarLine = iNet.netResultString;
				iReturn = renronexMain.aptData.translateMetar(ctx, aptMetarLine, dataList);
			}
	        setAdapter();
			return;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
    		// Mode 0 is used here, and the text result is read from netResultString in
    		// onPostExecute; the URL comes from config.WebData with the METAR address and airport
    		// id.
    		iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.metarAddress, aptMetarId));
			return null;
		}
    }
    
    /**
     * Each error case clears aptMetarLine and shows a non-cancelable alert with its own message,
     * so the screen can only be left through OK, which finishes the activity.
     */
    private void setAdapter()
    {	
        switch (iReturn)
        {
	        case 0:	// 정상 수신
	        	adapter = new aptMenuMetarViewAdapter(ctx);
            	if (adapter != null)
            		listView.setAdapter(adapter);
	        	break;
	        case 1:	// 네트웍 오류
	        	aptMetarLine = "";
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
	        	aptMetarLine = "";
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
	        	aptMetarLine = "";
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
	        	aptMetarLine = "";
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
	        	aptMetarLine = "";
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
        // System.gc() is only a request to the runtime to collect; no step here depends on it.
        System.gc();
    	return;
    }

	/**
	 * Public and taking a View, the form an android:onClick layout handler needs; it just closes
	 * the activity.
	 */
	public void backPressed(View view)
	{
		finish();
	}
}
