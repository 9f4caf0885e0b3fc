/*
 * Shows stored information for the airport held in renronexMain.aptData and lets the user send
 * avgas and jet prices and comments for it. onCreate starts infoReadTask; its onPostExecute turns
 * the fetched bytes into the static dataList through translateInfo, and setAdapter then either
 * fills the list or shows an alert chosen by iReturn. setInfo opens an entry pop-up whose send
 * button is gated by PopUpButtonSet, and infoSendStart runs infoSendTask, which sends each filled
 * field in turn and records how far it got in textPass. setDialogAdapter reports the send outcome.
 * iReturn, my_task, progressDialog and the price strings are shared between the background tasks
 * and the UI callbacks.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class aptMenuInfoView extends Activity {
	
	/**
	 * Static, so its contents outlive any one activity instance; it is passed to translateInfo to
	 * be filled, and its size decides whether setAdapter shows the no-info alert.
	 */
	public static List<HashMap<String, String>>dataList = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Holds whichever task is running, read or send, so the progress dialog's cancel button can
	 * cancel it.
	 */
	private AsyncTask<Void, Void, Void> my_task = null;
	private ProgressDialog progressDialog = null;
	/**
	 * After each Execute call the tasks read netError, netResultByte or netResultString from this
	 * object; setting netCancel is how the cancel buttons signal it.
	 */
	private netFuncs iNet = new netFuncs();
	private AlertDialog alertDlg = null;
	
	private Dialog dialog = null;
	
	private String aptInfoId = "";
	private byte[] aptInfoData = null;
	private aptMenuInfoViewAdapter adapter = null;
	/**
	 * Outcome code: 0 means success, 1 a network error or unrecognised reply, and 99, 98, 97 and
	 * 96 select the matching net_ message in setAdapter and setDialogAdapter.
	 */
	private int iReturn = 0;
	
	private TextView apTitle = null;
	private ListView listView = null;
	
	private EditText avgasText = null;
	private EditText jetText = null;
	private EditText commentsText = null;
	private Button cancelButton = null;
	private Button sendButton = null;
	private String avgasPrice = "";
	private String jetPrice = "";
	private String comments = "";
	/**
	 * Number of fields (0 to 3) infoSendTask has got past, either sent or skipped because empty;
	 * onPostExecute uses it to clear sent fields and place focus.
	 */
	private int textPass = 0;
	
	private Context context = null;
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		// The adapter is cleared before screenSet so the list stays empty until setAdapter builds
		// a new one.
		adapter = null;
		aptInfoData = null;
		// The airport comes from the shared renronexMain state and is read once here; later sends
		// read aptID from there again.
		aptInfoId = renronexMain.aptData.aptData.aptID;
		screenSet();

		if(aptInfoData == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getText(R.string.apt_info_loading));
			progressDialog.setCancelable(false);
			// Cancelling the load sets netCancel, cancels the task and closes the screen, so no
			// list or error alert follows.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence)getResources().getText(R.string.alert_cancel), 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(!iNet.netCancel) {
						iNet.netCancel = true;
					}
					// A cancelled AsyncTask does not get onPostExecute, so setAdapter is not
					// reached after this.
					my_task.cancel(true);
					my_task = null;
					iReturn = 0;
					finish();					
				}
			});
			progressDialog.show();
			my_task = new infoReadTask();
		    // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor; the
		    // parallel thread pool keeps this load from waiting behind other tasks.
		    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		    }
		    else {
		    	my_task.execute((Void[])null);
		    }
		}
		else {
			iReturn = renronexMain.aptData.translateInfo(aptInfoData, dataList);
			setAdapter();
		}
		
		System.gc();
	}

	/**
	 * Adds nothing to the default handling; the layout is not rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	}

	/**
	 * Takes a View so it fits the click-handler signature; it only closes the screen.
	 */
	public void backPressed(View view) {
		
		finish();
	}
	
	public void infoSend(View view) {
		
		setInfo();
	}
	
	/**
	 * Inflates the layout and sets the title as name followed by the ID in brackets; an existing
	 * adapter is reattached to the new ListView.
	 */
	private void screenSet() {
		
		setContentView(R.layout.apt_info);
		apTitle = (TextView)findViewById(R.id.apt_info_title);
		listView = (ListView)findViewById(R.id.apt_info_listview);
		
		apTitle.setText(renronexMain.aptData.aptData.aptName + " (" + renronexMain.aptData.aptData.aptID + ")");
		if(adapter != null) {
			listView.setAdapter(adapter);
		}
		
	}
	
	/**
	 * Builds a new non-cancelable entry dialog on each call and resets the three strings, so the
	 * send button starts disabled.
	 */
	private void setInfo() {
		
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.apt_infosend);
		dialog.setTitle(renronexMain.aptData.aptData.aptName + " (" + renronexMain.aptData.aptData.aptID + ")");
		dialog.setCancelable(false);
		dialog.show();
		
		avgasText = (EditText)dialog.findViewById(R.id.apt_info_avgas);
		jetText = (EditText)dialog.findViewById(R.id.apt_info_jet);
		commentsText = (EditText)dialog.findViewById(R.id.apt_info_comments);
		cancelButton = (Button)dialog.findViewById(R.id.apt_info_cancel);
		sendButton = (Button)dialog.findViewById(R.id.apt_info_send);
		
		avgasPrice = "";
		jetPrice = "";
		comments = "";
		
		
		// The texts are set before the watchers are added, so these calls do not run
		// PopUpButtonSet.
		avgasText.setText(avgasPrice);
		jetText.setText(jetPrice);
		commentsText.setText(comments);
		
		avgasText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) { 		}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				avgasPrice = s.toString();
				PopUpButtonSet();
			}
		});
		
		jetText.addTextChangedListener(new TextWatcher() { 
			public void afterTextChanged(Editable s) { 		}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				jetPrice = s.toString();
				PopUpButtonSet();
			}
		});
		
		commentsText.addTextChangedListener(new TextWatcher() { 
			public void afterTextChanged(Editable s) { 		}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				// Comments are upper-cased here, so the validation and the sent value both use the
				// upper-case form.
				comments = s.toString().toUpperCase();
				PopUpButtonSet();
			}
		});
		
		
		// Calling setAdapter again means that with iReturn 0 and an empty dataList the no-info
		// alert comes back; otherwise a fresh adapter is set.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePopUpKeyboard();
				setAdapter();
				dialog.dismiss();
			}
		});
		
		// The dialog is not dismissed here; it stays open so fields that fail can be retried, and
		// only the success alert in setDialogAdapter dismisses it.
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePopUpKeyboard();
				
				infoSendStart();
			}
		});
		
		// All fields are empty at this point, so this disables the send button.
		PopUpButtonSet();
		
		System.gc();
		
	}
	
	/**
	 * Enables sending only when at least one field has text and every non-empty field passes its
	 * check; for example avgas "5" with jet and comments empty enables it if isNumber accepts "5",
	 * while all three empty, or a valid avgas with a jet value isNumber rejects, disables it.
	 */
	private void PopUpButtonSet() {
		
		boolean iRet = true;
		
		if((avgasPrice.length() == 0) && (jetPrice.length() == 0) && (comments.length() == 0)) {
			iRet = false;
		}
		
		if(avgasPrice.length() > 0) {
			if(!renronexMain.funcs.isNumber(avgasPrice)) {
				iRet = false;
			}
		}
		
		if(jetPrice.length() > 0) {
			if(!renronexMain.funcs.isNumber(jetPrice)) {
				iRet = false;
			}
		}
		
		if(comments.length() > 0) {
			if(!renronexMain.funcs.isMessageText(comments)) {
				iRet = false;
			}
		}
		
		sendButton.setEnabled(iRet);
		
	}
	
	private void hidePopUpKeyboard() {
		
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each field is asked to hide the keyboard through its own window token.
        inputManager.hideSoftInputFromWindow(avgasText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.hideSoftInputFromWindow(jetText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.hideSoftInputFromWindow(commentsText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        
	}
	
	/**
	 * For iReturn 0 an empty dataList shows an alert offering to add information (setInfo) or
	 * leave, and a non-empty one gets a new adapter; error codes clear aptInfoData and show a
	 * message whose OK closes the screen. Any other value shows nothing.
	 */
	private void setAdapter() {
		
		switch(iReturn) {
		case 0:
			if(dataList.size() == 0) {
				alertDlg = new AlertDialog.Builder(context)
				.setMessage((CharSequence) (getResources().getText(R.string.apt_info_null) + " " + aptInfoId))
				.setPositiveButton(getResources().getText(R.string.apt_info_add),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setInfo();							
							}
						})
				.setNegativeButton(getResources().getText(R.string.alert_cancel), 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})				
				.create();
				
			alertDlg.setCancelable(false);
			alertDlg.show();
			}
			else {
				adapter = new aptMenuInfoViewAdapter(context);
				if(adapter != null) {
					listView.setAdapter(adapter);
				}
			}
			break;			
		case 1:
			aptInfoData = null;
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.net_fail)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							iReturn = 0;
							finish();
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;			
		case 99:
			aptInfoData = null;
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.net_99)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							iReturn = 0;
							finish();
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;			
		case 98:
			aptInfoData = null;
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.net_98)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							iReturn = 0;
							finish();
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		case 97:
			aptInfoData = null;
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.net_97)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							iReturn = 0;
							finish();
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		case 96:
			aptInfoData = null;
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.net_96)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							iReturn = 0;
							finish();
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		}	
		
		System.gc();
		
	}
	
	/**
	 * Reports the send result: on 0 the OK button sets aptMenu.returnToInfo, dismisses the entry
	 * dialog and finishes; on error codes OK only resets iReturn, leaving the entry dialog open
	 * for another try.
	 */
	private void setDialogAdapter() {
		
		switch(iReturn) {
		case 0:
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.apt_info_ok)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							aptMenu.returnToInfo = true;
							// The qualified name is needed because the listener's own dialog
							// parameter hides the field of the same name.
							aptMenuInfoView.this.dialog.dismiss();
							finish();
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;			
		case 1:				
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.net_fail)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							iReturn = 0;
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;			
		case 99:				
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.net_99)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							iReturn = 0;
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;			
		case 98:
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.net_98)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							iReturn = 0;
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		case 97:
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.net_97)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							iReturn = 0;
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		case 96:
			alertDlg = new AlertDialog.Builder(context)
			.setMessage((CharSequence) (getResources().getText(R.string.net_96)))
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							iReturn = 0;
						}
					})
			.create();
			
			alertDlg.setCancelable(false);
			alertDlg.show();
			break;
		}	
		
		System.gc();
		
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void infoSendStart() {
		
		// Both counters are reset before each send so onPostExecute sees only this run's progress.
		iReturn = 0;
		textPass = 0;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.apt_info_sending));
		progressDialog.setCancelable(false);
		// Cancelling a send dismisses only the progress dialog; the entry dialog stays open with
		// its fields.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence)getResources().getText(R.string.alert_cancel), 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				if(!iNet.netCancel) {
					iNet.netCancel = true;
				}
				my_task.cancel(true);
				progressDialog = null;
				my_task = null;
			}
		});
		progressDialog.show();
		my_task = new infoSendTask();
	    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	    }
	    else {
	    	my_task.execute((Void[])null);
	    }

	}
	
	/**
	 * doInBackground makes one Execute(1, ...) call with the address built from auxDataAddress and
	 * aptInfoId; onPostExecute then runs on the UI thread and reads the result from iNet.
	 */
	private class infoReadTask extends AsyncTask<Void, Void, Void> {

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			
			progressDialog = null;
		
			// A network error is reported as code 1, which setAdapter shows as net_fail before
			// closing the screen.
			if(iNet.netError) {
				aptInfoData = null;
				iReturn = 1;
			}
			else {
				aptInfoData = iNet.netResultByte;
				// translateInfo's return value becomes the code setAdapter switches on.
				iReturn = renronexMain.aptData.translateInfo(aptInfoData, dataList);
			}
			setAdapter(); 	
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			iNet.Execute(1,
					renronexMain.config.WebData(renronexMain.skycare.auxDataAddress, aptInfoId));
			
			return (null);
		}
		
	}
	
	/**
	 * Sends avgas, jet and comments in that order with type "1", "2" and "3", stopping at the
	 * first failure; each accepted field has its string cleared so a retry does not send it again.
	 */
	private class infoSendTask extends AsyncTask<Void, Void, Void> {

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			
			progressDialog = null;
			
			// Fields already past are cleared, e.g. textPass 2 (avgas and jet sent, comments
			// failed) clears jet and avgas and keeps comments; textPass 3 clears all. Clearing
			// fires the watchers, which re-run PopUpButtonSet.
			if(textPass > 2) {
				commentsText.setText("");
			}
			
			if(textPass > 1) {
				jetText.setText("");
			}
			
			if(textPass > 0) {
				avgasText.setText("");
			}
			
			// Only on code 97 does focus move to the field that was being sent when the reply
			// came, e.g. textPass 1 focuses the jet field.
			if(iReturn == 97) {
				if(textPass == 2) {
					commentsText.requestFocus();
				}
				
				if(textPass == 1) {
					jetText.requestFocus();
				}
				
				if(textPass == 0) {
					avgasText.requestFocus();
				}

			}
			
			setDialogAdapter(); 	
			
		}		

		@Override
		protected Void doInBackground(Void... arg0) {
			
			// Empty fields are skipped without a request, so textPass still advances past them.
			if(avgasPrice.length() > 0) {
				iNet.Execute(0,
						renronexMain.config.WebData(renronexMain.skycare.aptDataAddress, renronexMain.aptData.aptData.aptID, "1", avgasPrice));

				if(iNet.netError) {
					iReturn = 1;
					return (null);
				}
				else {
					// RENRONEX99, 98 and 97 map to the same iReturn numbers, only RENRONEX00 counts as
					// accepted, and any other reply is treated like a network error (1).
					if(iNet.netResultString.compareTo("RENRONEX99") == 0) {
						iReturn = 99;
						return (null);
					}
					if(iNet.netResultString.compareTo("RENRONEX98") == 0) {
						iReturn = 98;
						return (null);
					}
					if(iNet.netResultString.compareTo("RENRONEX97") == 0) {
						iReturn = 97;
						return (null);
					}
					if(iNet.netResultString.compareTo("RENRONEX00") != 0) {
						iReturn = 1;
						return (null);
					}
					else {
						// Clearing the string after RENRONEX00 keeps it from being sent again on
						// the next attempt.
						avgasPrice = "";
					}	
				}
			}
			
			// Set only after the avgas step succeeded or was skipped; an early return leaves it at
			// 0.
			textPass = 1;
			
			if(jetPrice.length() > 0) {
				iNet.Execute(0,
						renronexMain.config.WebData(renronexMain.skycare.aptDataAddress, renronexMain.aptData.aptData.aptID, "2", jetPrice));

				if(iNet.netError) {
					iReturn = 1;
					return (null);
				}
				else {
					if(iNet.netResultString.compareTo("RENRONEX99") == 0) {
						iReturn = 99;
						return (null);
					}
					if(iNet.netResultString.compareTo("RENRONEX98") == 0) {
						iReturn = 98;
						return (null);
					}
					if(iNet.netResultString.compareTo("RENRONEX97") == 0) {
						iReturn = 97;
						return (null);
					}
					if(iNet.netResultString.compareTo("RENRONEX00") != 0) {
						iReturn = 1;
						return (null);
					}
					else {
						jetPrice = "";
					}	
				}
			}
			
			// Reached only when the jet step succeeded or was skipped.
			textPass = 2;
			
			if(comments.length() > 0) {
				iNet.Execute(0,
						renronexMain.config.WebData(renronexMain.skycare.aptDataAddress, renronexMain.aptData.aptData.aptID, "3", comments));

				if(iNet.netError) {
					iReturn = 1;
					return (null);
				}
				else {
					if(iNet.netResultString.compareTo("RENRONEX99") == 0) {
						iReturn = 99;
						return (null);
					}
					if(iNet.netResultString.compareTo("RENRONEX98") == 0) {
						iReturn = 98;
						return (null);
					}
					if(iNet.netResultString.compareTo("RENRONEX97") == 0) {
						iReturn = 97;
						return (null);
					}
					if(iNet.netResultString.compareTo("RENRONEX00") != 0) {
						iReturn = 1;
						return (null);
					}
					else {
						comments = "";
					}	
				}
			}
			
			// 3 means all three steps finished, so onPostExecute clears every field and iReturn
			// stays 0.
			textPass = 3;
			return (null);
		}
		
	}
	
}
