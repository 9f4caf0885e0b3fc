/*
 * Fetches the TAF for the current airport in the background and shows it as a list, with a
 * progress dialog up until the fetch ends. onCreate builds the screen and starts a tafRead task,
 * whose doInBackground runs the network call. Its onPostExecute then turns the result into the
 * shared iReturn code, having filled the static dataList through translateTaf. setAdapter acts on
 * that code: 0 attaches an adapter that reads dataList, and 1 or 96–99 show a modal message whose
 * OK button closes the activity.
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

public class aptMenuTafView extends Activity {
	/**
	 * Static list handed to translateTaf to fill, and read directly by aptMenuTafViewAdapter.
	 */
	public static List<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();
	private ProgressDialog progressDialog = null;
	private netFuncs iNet = new netFuncs();
	private AlertDialog alertDlg = null;
	private String aptTafId = "";
	private String aptTafLine = "";
	private aptMenuTafViewAdapter adapter = null;
	/**
	 * Result code: 0 shows the list, 1 means the network failed, and 96–99 each select their own
	 * message string.
	 */
	private int iReturn = 0;

	private AsyncTask<Void, Void, Void> my_task = null;
	private TextView apTitle = null;
	private ListView listView = null;
	private Context ctx = null;
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.ctx = this;
		// Cleared so that screenSet does not attach an adapter before the data has arrived.
		this.adapter = null;
		screenSet();
		// The airport id is lowercased before it is put into the web address.
		aptTafId = renronexMain.aptData.aptData.aptID.toLowerCase();
		aptTafLine = "";

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getResources().getText(R.string.apt_taf_loading));
		// The back key cannot dismiss the dialog; the only ways out are the Cancel button or the
		// end of the task.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The flag tells iNet to stop, and the task is cancelled with interruption. A
				// cancelled AsyncTask skips onPostExecute, so setAdapter is not reached before
				// finish.
				if(!iNet.netCancel) iNet.netCancel = true;
				my_task.cancel(true);
				my_task = null;
				iReturn = 0;

				finish();
			}
		});
		progressDialog.show();
		my_task = new tafRead();

		// From Honeycomb on, tasks run serially by default, so a dedicated executor is used to run
		// this one in parallel with others.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Run multiple AsyncTasks...
			ThreadPoolExecutor tafPool = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
			my_task.executeOnExecutor(tafPool, (Void[]) null);
			// Shutting down right after submission refuses any new work but lets the queued task
			// run to the end, after which the pool's threads terminate.
			tafPool.shutdown();
		} else {
			// Run single AsyncTask...
			my_task.execute((Void[]) null);
		}
		System.gc();
	}

	/**
	 * Only the superclass is called, so the layout and list stay as they are.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void screenSet() {
		setContentView(R.layout.apt_taf);

		apTitle = (TextView) findViewById(R.id.apt_taf_title);
		listView = (ListView) findViewById(R.id.apt_taf_listview);

		apTitle.setText(renronexMain.aptData.aptData.aptName + " (" + renronexMain.aptData.aptData.aptID + ")");

		// An adapter is attached only if one already exists; on the first call it is still null.
		if(adapter != null) listView.setAdapter(adapter);
	}

	private void setAdapter() {
		// The code comes from onPostExecute; any code not listed falls to default, which leaves
		// the list empty with no message.
		switch(iReturn) {
		case 0:
			adapter = new aptMenuTafViewAdapter(ctx);
			if(adapter != null) {
				listView.setAdapter(adapter);
			}
			break;
		case 1:
			// The dialog cannot be cancelled, so OK is the only way out, and it closes the
			// activity.
			aptTafLine = "";
			alertDlg = new AlertDialog.Builder(ctx)
			.setMessage(getResources().getText(R.string.net_fail))
			.setPositiveButton(getResources().getText(R.string.alert_ok),
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					iReturn = 0;
					// finish is called before dismiss, and alertDlg is cleared last, so the
					// listener still reaches the dialog.
					finish();
					alertDlg.dismiss();
					alertDlg = null;
				}
			})
			.create();
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		case 96:
			aptTafLine = "";
			alertDlg = new AlertDialog.Builder(ctx)
			.setMessage(getResources().getText(R.string.net_96))
			.setPositiveButton(getResources().getText(R.string.alert_ok),
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					iReturn = 0;
					finish();
					alertDlg.dismiss();
					alertDlg = null;
				}
			})
			.create();
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		case 97:
			aptTafLine = "";
			alertDlg = new AlertDialog.Builder(ctx)
			.setMessage(getResources().getText(R.string.net_97))
			.setPositiveButton(getResources().getText(R.string.alert_ok),
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					iReturn = 0;
					finish();
					alertDlg.dismiss();
					alertDlg = null;
				}
			})
			.create();
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		case 98:
			aptTafLine = "";
			alertDlg = new AlertDialog.Builder(ctx)
			.setMessage(getResources().getText(R.string.net_98))
			.setPositiveButton(getResources().getText(R.string.alert_ok),
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					iReturn = 0;
					finish();
					alertDlg.dismiss();
					alertDlg = null;
				}
			})
			.create();
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		case 99:
			aptTafLine = "";
			alertDlg = new AlertDialog.Builder(ctx)
			.setMessage(getResources().getText(R.string.net_99))
			.setPositiveButton(getResources().getText(R.string.alert_ok),
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					iReturn = 0;
					finish();
					alertDlg.dismiss();
					alertDlg = null;
				}
			})
			.create();
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		// Unknown codes show nothing and keep the activity open.
		default:
			break;
		}
		System.gc();
	}

	private class tafRead extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute (Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any result or error is shown, so the two are never on
			// screen together.
			if(progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			// On a network error translateTaf is skipped, and code 1 selects the failure message.
			if(iNet.netError) {
				aptTafLine = "";
				iReturn = 1;
			} else {
				aptTafLine = iNet.netResultString;
				// translateTaf fills dataList from the raw text, and its return value becomes the
				// code that setAdapter switches on.
				iReturn = renronexMain.aptData.translateTaf(ctx, aptTafLine, dataList);
			}
			setAdapter();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The call blocks on the worker thread; its outcome is left in iNet.netError and
			// iNet.netResultString for onPostExecute to read on the UI thread.
			iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.tafAddress, aptTafId));
			return null;
		}
	}

	/**
	 * Takes a View so it can serve as a click handler, and simply closes the activity.
	 */
	public void backPressed(View view) {
		finish();
	}
}
