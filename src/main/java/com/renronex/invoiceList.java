/*
 * Fetches a list of invoices over the network and shows it in a ListView. onCreate sets the
 * layout, shows a progress dialog whose Cancel button aborts the request and closes the screen,
 * and starts listRead. That task's doInBackground runs the request through iNet. Its
 * onPostExecute, back on the UI thread, checks iNet.netError and parses iNet.netResultByte with
 * listLoad. It then either shows a failure alert or hands the list to setAdapter. iReturn carries
 * the outcome between these steps: 0 for success and 1 for a network or parse failure.
 */
package com.renronex;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class invoiceList extends Activity
{

	/**
	 * Rows filled by listLoad; the adapter gets this same list by reference, not a copy.
	 */
	private ArrayList<invoiceListItem> invoiceArrayList = new ArrayList<invoiceListItem>();
	
	private Context ctx = null;

	private ProgressDialog progressDialog = null;

	/**
	 * Shared across threads: doInBackground runs the request, the Cancel button sets netCancel,
	 * and onPostExecute reads netError and netResultByte.
	 */
	private netFuncs iNet = new netFuncs();

	private AlertDialog alertDlg = null;

	private invoiceListAdapter adapter = null;
	
	private AsyncTask<Void, Void, Void> my_task = null;
	
	/**
	 * Any value above 0 when onPostExecute checks it makes that method show the net_fail alert
	 * instead of the list.
	 */
	private int iReturn = 0;
	
	private ListView listView = null;
	
	/******************************************************************************************
	 *
	 *        Activity Events
	 *
	 ******************************************************************************************/
	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.ctx = this;
		adapter=null;
		this.screenSet();
		//Progress net call here
	    this.progressDialog = new ProgressDialog(this.ctx);
	    this.progressDialog.setMessage(this.getResources().getText(R.string.pkg_list));
	    this.progressDialog.setCancelable(false);
	    this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
	    		getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() 
		{	
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Raising netCancel tells the running request to stop. The task is then cancelled
				// with interruption, and a cancelled AsyncTask skips onPostExecute, so no alert
				// appears after finish().
				if(!iNet.netCancel)
				{
					iNet.netCancel = true;
				}
				// Release the dialog
				if(invoiceList.this.progressDialog!=null)
				{
					invoiceList.this.progressDialog.dismiss();
					invoiceList.this.progressDialog = null;
					invoiceList.this.finish();
				}
				my_task.cancel(true);
				my_task = null;
			}
		});
	    this.progressDialog.show();
		my_task = new listRead();
		if (Build.VERSION.SDK_INT >= 11)
		{
		    // A dedicated pool with 60 core and up to 80 threads and an 80-slot queue, which only
		    // this one task ever uses.
		    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS,	new LinkedBlockingQueue<Runnable>(80));
			my_task.executeOnExecutor(threadPoolExecutor, (Void[]) null);
			// The fetch already queued still runs; the pool's thread ends once it finishes.
			threadPoolExecutor.shutdown();
		}
		else
		{
			// Older platforms have no executeOnExecutor, so the task is started with plain
			// execute().
			my_task.execute((Void[])null);
		}
	}
	
	/******************************************************************************************
	 *
	 *        Configuration Change Event
	 *
	 ******************************************************************************************/
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	private void screenSet()
	{
		setContentView(R.layout.invoices_list);
		listView = (ListView) findViewById(R.id.invoice_listview);
	}
	
	private void setAdapter()
	{
		// Only a non-empty list gets an adapter; a valid reply with no records shows the
		// payment_none alert instead, whose OK button closes the screen.
		if(invoiceArrayList.size() > 0)
		{
			adapter = new invoiceListAdapter(ctx, invoiceArrayList);
			if(adapter!=null)
			{
				listView.setAdapter(adapter);
			}
		}
		else
		{
			this.alertDlg = new AlertDialog.Builder(this.ctx).setMessage(getResources().getText(R.string.payment_none))
					.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener()
			{    
				public void onClick(DialogInterface dialog, int which)
				{
					iReturn = 0;
					finish();
					alertDlg.dismiss();
					alertDlg=null;
				}
			}).create();
			this.alertDlg.setCancelable(false);
			this.alertDlg.show();
		}
		System.gc();
	}

	/**
	 * Expects a 10-byte "RENRONEX00" header followed by ';'-terminated records of ','-separated
	 * fields. Returns false for null, fewer than 10 bytes or any other header. The list is cleared
	 * first, so a rejected reply leaves it empty.
	 */
	private boolean listLoad(byte[] tData)
	{
		boolean iRet = false;
		String tString = "";
		invoiceArrayList.clear();
		if((tData!=null) && (tData.length>=10))
		{
			// The first 10 bytes are widened to chars one at a time and compared as text with the
			// header.
			for(int loop = 0; loop < 10; loop++)
				tString += (char) tData[loop];
			if(tString.compareTo("RENRONEX00")==0)
			{
				String tLine = "";
				for(int loop = 10; loop < tData.length; loop++)
				{
					// 0x3B is ';', which ends a record; the collected text is then split on ','.
					if(tData[loop]==0x3B)
					{
						String tFields[] = renronexMain.funcs.getFields(tLine, ",");
						// A record with fewer than seven fields keeps fields 0 to 3 and gets empty
						// comments, flag 0 and empty status. Otherwise fields 0 to 6 are used,
						// with field 5 parsed as the integer flag. For example, "a,b,c,d,e,2,f;"
						// yields one item with flag 2.
						if(tFields.length<7)
						{
							invoiceArrayList.add(new invoiceListItem(tFields[0], tFields[1], tFields[2], tFields[3], "", 0, ""));
						}
						else
						{
							invoiceArrayList.add(new invoiceListItem(tFields[0], tFields[1], tFields[2], tFields[3], tFields[4], Integer.valueOf(tFields[5]), tFields[6]));
						}
						tLine = "";
						// Parsing stops once 1024 items are held, and any later bytes are ignored.
						if(invoiceArrayList.size()>1023)
							break;
					}
					else
					{
						tLine+=(char)tData[loop];
					}
				}
				// Text after the last ';' is kept only if it splits into exactly seven fields;
				// after the 1024-item break tLine is empty, so nothing is added.
				if (tLine.length()>0)
				{
					String tFields[] = renronexMain.funcs.getFields(tLine, ",");
					if(tFields.length==7)
					{
						invoiceArrayList.add(new invoiceListItem(tFields[0], tFields[1], tFields[2], tFields[3], tFields[4], Integer.valueOf(tFields[5]), tFields[6]));
					}
				}
				// A valid header returns true even when no records follow, leaving setAdapter to
				// handle the empty list.
				iRet = true;
			}
		}
		return iRet;
	}

	/**
	 * Closes the screen; taking a View lets it act as a click handler.
	 */
	public void backPressed(View view) {
		finish();
	}

	public class listRead extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// Checked for null because the Cancel handler clears this field when it dismisses the
			// dialog.
			if(progressDialog!=null)
			{
				progressDialog.dismiss();
			}
			progressDialog = null;
			// A network error fails without parsing; otherwise a reply that listLoad rejects also
			// fails.
			if( iNet.netError )
			{
				iReturn = 1;
			}
			else
			{
				if(!listLoad(iNet.netResultByte))
				{
					iReturn = 1;
				}
			}
			if(iReturn>0)
			{
				alertDlg = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.net_fail))
					.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener()
				{    
					public void onClick(DialogInterface dialog, int which)
					{
						iReturn = 0;
						finish();
					}
				}).create();
				alertDlg.setCancelable(false);
				alertDlg.show();
			}
			else
			{
				setAdapter();
			}
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// Reset before each request so a new run starts out as success.
			iReturn = 0;
			// Once this returns, onPostExecute reads the outcome from iNet's netError and
			// netResultByte fields.
			iNet.Execute(1, renronexMain.config.WebData(renronexMain.skycare.paymentAddress, "", "5", ""));
			return null;
		}
	}
	
}
