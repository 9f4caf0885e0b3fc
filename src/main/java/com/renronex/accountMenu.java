/*
 * Runs the account screen: a list of account rows where tapping a row opens another activity or a
 * dialog to edit the email, password or alias. Each edit dialog keeps its typed text in fields
 * through text watchers and enables Save only while the input passes its check. Save passes a
 * function code and the value to setSave, which shows a progress dialog and runs dataSend off the
 * UI thread through the shared iNet. dataSend.onPostExecute turns the server reply into a code; on
 * success it writes the value into renronexMain.config and rebuilds the list, otherwise it shows
 * an alert and leaves the edit dialog open.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class accountMenu extends Activity {
	
	private accountMenuAdapter adapter = null;
	private ListView listView = null;
	private Context ctx = null;
	/**
	 * Whichever edit dialog is open; the three edit methods reuse it, and onPostExecute dismisses
	 * and clears it only on success.
	 */
	private Dialog dialog = null;
	/**
	 * Kept so the progress dialog's cancel button can cancel the running send.
	 */
	private AsyncTask<String, Void, Void> my_task = null;
	private ProgressDialog progressDialog = null;
	private AlertDialog alertDialog = null;
	/**
	 * Shared by the background send and the cancel button; dataSend reads netError and
	 * netResultString from it after the call returns.
	 */
	private netFuncs iNet = new netFuncs();
	
	private EditText pwrOld = null;
	private EditText pwrNew1 = null;
	private EditText pwrNew2 = null;
	private Button pwrSave = null;
	private Button pwrCancel = null;
	private String passwordOld = "";
	private String passwordNew1 = "";
	private String passwordNew2 = "";
	
	private EditText nickNew = null;
	private Button nickSave = null;
	private Button nickCancel = null;
	private String aliasNew = "";
	
	private EditText mailNew = null;
	private Button mailSave = null;
	private Button mailCancel = null;
	private String mailStringNew = "";
	
	/**
	 * Outcome code set in onPostExecute; it starts each run at 1, so a network error or an
	 * unrecognised reply shows the network failure alert.
	 */
	private int iReturn = 0;
	/**
	 * Parsed from the code given to setSave (1 password, 2 alias, 4 email) so onPostExecute knows
	 * which config value to update.
	 */
	private int saveFunc = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx = this;
		
		// onResume calls screenSet again, so the list is built twice on first start and rebuilt
		// after returning from creditBuy or invoiceList.
		screenSet();
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onResume() {
		super.onResume();
		screenSet();
	}
	private void screenSet() {
		setContentView(R.layout.my_account);
		listView = (ListView)findViewById(R.id.acc_listview);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions match accountMenuAdapter's rows; rows 5 and 6 have no case, so
					// tapping them does nothing here.
					switch (position) {
					case 0:
						startActivity(new Intent(ctx, creditBuy.class));		
						break;
					case 1:
						startActivity(new Intent(ctx, invoiceList.class));		
						break;
					case 2:
						emailEdit();
						break;
					case 3:
						passwordEdit();		            
						break;
					case 4:
						aliasEdit();		            
						break;
					}
				}
		    });
		setAdapter();
		System.gc();		
	}
	public void backPressed(View view) {
		finish();
	}
	/**
	 * A new adapter is built on each call so its rows read the current config values again.
	 */
	private void setAdapter () {
		adapter = new accountMenuAdapter(ctx);
		listView.setAdapter(adapter);
	}
	private void passwordEdit() {
		dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.password_edit);
		dialog.setTitle(R.string.account_pword);
		dialog.setCancelable(false);
		dialog.show();

		pwrOld = (EditText)dialog.findViewById(R.id.pword_old);
		pwrNew1 = (EditText)dialog.findViewById(R.id.pword_new1);
		pwrNew2 = (EditText)dialog.findViewById(R.id.pword_new2);
		pwrCancel = (Button)dialog.findViewById(R.id.pword_cancel);
		pwrSave = (Button)dialog.findViewById(R.id.pword_save);
		
		// The fields are cleared and set before the watchers are attached, so these setText calls
		// do not fire passwordButtons.
		passwordOld = ""; passwordNew1 = ""; passwordNew2 = "";
		pwrOld.setText(passwordOld);
		pwrNew1.setText(passwordNew1);
		pwrNew2.setText(passwordNew2);
		
		pwrOld.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				passwordOld = s.toString();
				passwordButtons();
			}
		});
		pwrNew1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				passwordNew1 = s.toString();
				passwordButtons();
			}
		});
		pwrNew2.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				passwordNew2 = s.toString();
				passwordButtons();
			}
		});
		pwrCancel.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
            	passwordHideKeyboard();
            	setAdapter();
        		dialog.dismiss();           	
            }
		});
		pwrSave.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
            	passwordHideKeyboard();
            	setSave("1", passwordNew1.toLowerCase());
            }
		});
		// Sets the Save button's starting state; with all three fields empty it is expected to be
		// disabled.
		passwordButtons();
	}
	/**
	 * Save is enabled only when all three texts pass isPasswordText, the old one matches the
	 * stored UserpWord ignoring case, and both new entries match ignoring case; e.g. stored
	 * "abc1", old "ABC1", new "x9y9"/"X9Y9" enables it.
	 */
	private void passwordButtons() {
		boolean iRet = true;
		if (!renronexMain.funcs.isPasswordText(passwordOld)) iRet = false;
		if (!renronexMain.funcs.isPasswordText(passwordNew1)) iRet = false;
		if (!renronexMain.funcs.isPasswordText(passwordNew2)) iRet = false;
		if (iRet) {
			// Case is ignored here because the password is stored and sent in lower case.
			if (passwordOld.toLowerCase().compareTo(renronexMain.config.UserpWord.toLowerCase())!= 0) iRet = false;
			if (passwordNew1.toLowerCase().compareTo(passwordNew2.toLowerCase())!= 0) iRet = false;			
		}
		pwrSave.setEnabled(iRet);
	}
	private void passwordHideKeyboard() {
    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(pwrOld.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.hideSoftInputFromWindow(pwrNew1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.hideSoftInputFromWindow(pwrNew2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
	private void aliasEdit() {
		dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.alias_edit);
		dialog.setTitle(R.string.account_name);
		dialog.setCancelable(false);
		dialog.show();

		nickNew = (EditText)dialog.findViewById(R.id.nickname);
		nickCancel = (Button)dialog.findViewById(R.id.nick_cancel);
		nickSave = (Button)dialog.findViewById(R.id.nick_save);
		
		aliasNew = "";
		nickNew.setText(aliasNew);
		
		nickNew.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				aliasNew = s.toString();
				aliasButtons();
			}
		});
		nickCancel.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
            	aliasHideKeyboard();
            	setAdapter();
        		dialog.dismiss();           	
            }
		});
		nickSave.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
            	aliasHideKeyboard();
            	// The alias is sent in upper case. On success, onPostExecute stores aliasNew in
            	// upper case.
            	setSave("2", aliasNew.toUpperCase());
            }
		});
		aliasButtons();
	}
	private void aliasButtons() {
		boolean iRet = true;
		// The alias goes through the same character check as the passwords.
		if (!renronexMain.funcs.isPasswordText(aliasNew)) iRet = false;
		if (iRet) {
			// An alias equal to the current UserName ignoring case keeps Save disabled; e.g. "bob"
			// against "BOB".
			if (aliasNew.toLowerCase().compareTo(renronexMain.config.UserName.toLowerCase())== 0) iRet = false;
		}
		nickSave.setEnabled(iRet);
	}
	private void aliasHideKeyboard() {
    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(nickNew.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
	private void emailEdit() {
		dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.mail_edit);
		dialog.setTitle(R.string.account_mail);
		dialog.setCancelable(false);
		dialog.show();

		mailNew = (EditText)dialog.findViewById(R.id.mail);
		mailCancel = (Button)dialog.findViewById(R.id.mail_cancel);
		mailSave = (Button)dialog.findViewById(R.id.mail_save);
		
		mailStringNew = "";
		mailNew.setText(mailStringNew);
		
		mailNew.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				mailStringNew = s.toString();
				mailButtons();
			}
		});
		mailCancel.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
            	mailHideKeyboard();
            	setAdapter();
        		dialog.dismiss();           	
            }
		});
		mailSave.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v) {
            	mailHideKeyboard();
            	setSave("4", mailStringNew.toLowerCase());
            }
		});
		mailButtons();
	}
	/**
	 * Save is enabled only for text that passes isEmail and differs from the current UserMail
	 * ignoring case.
	 */
	private void mailButtons() {
		boolean iRet = true;
		if (!renronexMain.funcs.isEmail(mailStringNew)) {
			iRet = false;
		} else {
			if (renronexMain.config.UserMail.toLowerCase().compareTo(mailStringNew.toLowerCase())==0) iRet = false;			
		}
		mailSave.setEnabled(iRet);
	}
	private void mailHideKeyboard() {
    	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mailNew.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
	 @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		 private void setSave(String tSaveFunc, String tSaveData) {
			// The progress dialog cannot be closed by the back key; its cancel button is the only
			// way out while sending.
			progressDialog = new ProgressDialog(ctx);
	    	progressDialog.setMessage(getResources().getText(R.string.apt_info_send));
	    	progressDialog.setCancelable(false);
	        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
	            @SuppressWarnings("deprecation")
	       	 	public void onClick(DialogInterface dialog, int which) {
	            		// Sets the flag iNet reads to stop its request, then cancels the task;
	            		// AsyncTask then calls onCancelled instead of onPostExecute, so the edit
	            		// dialog stays open.
	            		if (!iNet.netCancel) iNet.netCancel = true;
	            		my_task.cancel(true);
	                	my_task = null;
	            }
	        });
			progressDialog.show();
			// Integer.valueOf throws NumberFormatException on a non-numeric code; all callers pass
			// "1", "2" or "4".
			saveFunc = Integer.valueOf(tSaveFunc);
			my_task = new dataSend();
			// From API 11 the task runs on its own pool; shutdown only stops new submissions and
			// lets the already queued send finish.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				ThreadPoolExecutor tp = new ThreadPoolExecutor(60,80,10,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(80));
				my_task.executeOnExecutor(tp, tSaveFunc, tSaveData);
				tp.shutdown();
			} else {
				my_task.execute(tSaveFunc, tSaveData);				
			}
	 }
	 private class dataSend extends AsyncTask<String,Void,Void> 
	 {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected Void doInBackground(String...params) 
		{
			// params[0] is the function code and params[1] the value; the call blocks this
			// background thread and leaves its result in iNet.
			iNet.Execute(0,renronexMain.config.WebData(renronexMain.skycare.accountEdit, "", params[0], params[1]));
		    return null;
		}   	 
		protected void onPostExecute(Void result) { 
			super.onPostExecute(result);
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
	   	 	// Defaults to the network failure alert unless the reply below matches one of the
	   	 	// listed strings.
	   	 	iReturn = 1;
			if (!iNet.netError) {
    	 		// Only "RENRONEX00" leads to case 0, the one path that saves the value and closes
    	 		// the edit dialog; e.g. "RENRONEX93" gives 93 and its own alert.
    	 		if (iNet.netResultString.compareTo("RENRONEX00") == 0) iReturn = 0;
    	 		else if (iNet.netResultString.compareTo("RENRONEX01") == 0) iReturn = 1;
    	 		else if (iNet.netResultString.compareTo("RENRONEX91") == 0) iReturn = 91;
    	 		else if (iNet.netResultString.compareTo("RENRONEX92") == 0) iReturn = 92;
    	 		else if (iNet.netResultString.compareTo("RENRONEX93") == 0) iReturn = 93;
    	 		else if (iNet.netResultString.compareTo("RENRONEX94") == 0) iReturn = 94;
			}
    		switch (iReturn) {
    		case 0:
    			// The stored value is taken again from the dialog field in the same case used when
    			// it was sent.
    			switch (saveFunc) {
    			case 1:
	    			renronexMain.config.UserpWord = passwordNew1.toLowerCase();
	    			break;
    			case 2:
	    			renronexMain.config.UserName = aliasNew.toUpperCase();
	    			break;    				
    			case 4:
	    			renronexMain.config.UserMail = mailStringNew.toLowerCase();
	    			break;
    			}
	    		// Cleared so a later edit starts with a new dialog; setAdapter then shows the new
	    		// value in the list.
	    		dialog.dismiss();
	    		dialog = null;
	    		setAdapter();
    			break;
    			
    		case 1:
    			alertDialog = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.net_fail))
	        		.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {}
	        		}).create();	    		
	    		alertDialog.setCancelable(false);
				alertDialog.show();
    			break;
    			
    		case 91:
    			alertDialog = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.logon_pwr_error))
	        		.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {}
	        		}).create();
	    		alertDialog.setCancelable(false);
				alertDialog.show();
    			break;
    			
    		case 92:
    			alertDialog = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.logon_errnumber))
	        		.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {}
	        		}).create();
	    		alertDialog.setCancelable(false);
				alertDialog.show();
    			break;
    			
    		case 93:
    			alertDialog = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.logon_mail_error))
	        		.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {}
	        		}).create();
	    		alertDialog.setCancelable(false);
				alertDialog.show();
    			break;
    			
    		case 94:
    			alertDialog = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.logon_alias_error))
	        		.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {}
	        		}).create();
	    		alertDialog.setCancelable(false);
				alertDialog.show();
    			break;    			
    		}
		}
	 }
}
