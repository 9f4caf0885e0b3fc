/*
 * Builds the new-account form and enables its submit button only while the inputs pass the rules
 * in setButtons. It then runs a background server check, and the reply decides between an error
 * alert and the phone-number popup. Text watchers copy each field into a matching String on every
 * keystroke, and validation and both requests read those Strings rather than the views. Both
 * request steps share the progress dialog and my_task fields, and each step overwrites them. The
 * progress dialog's Cancel button sets iNet.netCancel and cancels my_task. dataProcess is reached
 * only from the popup's confirm button, which setPopUpButtons enables.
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

/**
 * Screen for creating an account in two server round trips. The address and alias are checked
 * first (dataCheck). Only a "RENRONEX00" reply opens the phone popup, whose confirm button then
 * sends the full request (logingIn).
 */
@TargetApi(11)
public class accountNew extends Activity
{
	//	fields
	private netFuncs iNet = new netFuncs();
	/**
	 * Holds whichever request task is running; the progress dialog's Cancel handler cancels it and
	 * clears it to null.
	 */
	private AsyncTask<Void, Void, Void> my_task = null;
	private Button button1 = null;
	private Button popButton1 = null;
	private Button popButton2 = null;
	private Button popButton3 = null;
	private EditText logMail1 = null;
	private EditText logMail2 = null;
	private EditText logAlias = null;
	private EditText logPhone1 = null;
	private EditText logPhone2 = null;

	/**
	 * Copies of the field text, updated by the text watchers: the addresses are stored lower-cased
	 * and the alias as typed. They restore the fields in screenSet and build the request URLs.
	 */
	private String logonMail1	= "";
	private String logonMail2	= "";
	private String logonAlias	= "";
	/**
	 * Reset to empty each time setPopUp opens the dialog; lower-casing on entry leaves digits
	 * unchanged.
	 */
	private String logonPhone1	= "";
	private String logonPhone2	= "";

	private AlertDialog alertDialog = null;
	private ProgressDialog progressDialog = null;
	private Dialog dialog = null;
	private Context context = null;

	/**
	 * Default country shown on the popup's first button; the country picker replaces it, and
	 * countryCode is placed in front of the phone number in the final request.
	 */
	private String country = "Brazil";
	private String countryCode = "55";

	/* -------------------------------------------------------------
		ONCREATE()
			Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

		// Kept so that dialogs built inside anonymous listeners and task callbacks can use the
		// activity as their context.
		context=this;
		screenSet();  
	}
	/*	-----------------------------------------------------------------------
    			ONCONFIGURATIONCHANGED()
    		Called by the system when the device configuration changes while your activity is running.
    	-----------------------------------------------------------------------   */
        
    	@Override
    	public void onConfigurationChanged(Configuration newConfig){
    		super.onConfigurationChanged(newConfig);
    	}
    	/*	-----------------------------------------------------------------------
    			ONRESUME()
    		Called by the system when resumed Activity from memory   
    	-----------------------------------------------------------------------   */
    	@Override
    	public void onResume(){
    		super.onResume();
    	}   
	/* -----------------------------------------------------------------------
		SCREENSET()
			set "new_account" screen
	 */
	private void screenSet()
	{
		setContentView(R.layout.new_account);
        	
		button1 = (Button) findViewById(R.id.button1);
		
		logMail1 = (EditText) findViewById(R.id.email1);
		logMail2 = (EditText) findViewById(R.id.email2);
		logAlias = (EditText) findViewById(R.id.alias);
		
		// Puts the stored values back into the fields; they are empty on first creation. The
		// watchers are attached afterwards, so these calls do not trigger them.
		logMail1.setText(logonMail1);
		logMail2.setText(logonMail2);
		logAlias.setText(logonAlias);
		
		logMail1.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Lower-casing here means the stored address can differ in case from what is
				// shown; setButtons compares the stored values, not the visible text.
				logonMail1=s.toString().toLowerCase();
				setButtons();
			}
		});
		logMail2.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				logonMail2=s.toString().toLowerCase();
				setButtons();
			}
		});
		logAlias.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				logonAlias=s.toString();
				setButtons();
			}
		});
		// Called once directly so the button state matches the stored values before any watcher
		// has fired; with empty values the button starts disabled.
		setButtons();
	}
	/* -----------------------------------------------------------------------
		SETBUTTONS()
			Activate/Deactivate buttons
	 */
	private void setButtons()
	{
		boolean b1;
		
		b1 = true;
		if((!(renronexMain.funcs.isEmail(logonMail1)))||(!(renronexMain.funcs.isEmail(logonMail2)))||(!(logonMail1.toLowerCase().compareTo(logonMail2.toLowerCase())==0))) b1 = false;
		if(!(renronexMain.funcs.isPasswordText(logonAlias))) b1 = false;
		button1.setEnabled(b1);
    
	}
	/* -----------------------------------------------------------------------
		SETPOPUPBUTTONS()
			Activate/Deactivate buttons
	 */
	private void setPopUpButtons()
	{  
		int i;
		boolean b1,b2;
   
		b1 = true;
		b2 = true;
      
		// The confirm button needs two non-empty, identical entries before the digit scan below
		// runs.
		if(logonPhone1.length()==0) b1 = false;
		if(logonPhone2.length()==0) b1 = false;
		if(!(logonPhone1.compareTo(logonPhone2)==0)) b1 = false;
      
		// digits only, and the first digit must not be zero
		if(b1)
		{
			b2 = true;
			// b2 stays true until the first digit is seen. That first digit must be 1 to 9, after
			// which b2 turns false and later digits may be zero, while any non-digit clears b1.
			// For example, "0119" fails on its leading zero and "1190" passes.
			for(i=0;i<logonPhone1.length();i++)
			{
				if((logonPhone1.charAt(i)>='0')&&(logonPhone1.charAt(i)<='9'))
				{
					if(b2)	
					{
						if(!(logonPhone1.charAt(i)>='1')) b1 = false;
						else b2 = false;
					}
				}
				else b1 = false;        
			}
		}
		// Only popButton2, the confirm button, is gated; the country picker and the cancel button
		// stay enabled.
		popButton2.setEnabled(b1);
   
	}
	/*
	 * NEWACCOUNT
	 *	process account confirmation
	 * */
	public void newAccount(View v)
	{
		// The keyboard is hidden before the progress dialog appears over the form.
		hideKeyboard();
	
		// start net process procedure
		setCheck();
	}
	/* -----------------------------------------------------------------------
		SETPOPUP()
			show phone number dialog
	 */
	public void setPopUp()
	{
		// Because the dialog is not cancelable, back or an outside touch cannot close it; only
		// popButton2 or popButton3 dismiss it.
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.account_dlg);
		dialog.setTitle(R.string.logon_button2);
		dialog.setCancelable(false);
		dialog.show();

		popButton1 = (Button) dialog.findViewById(R.id.popButton1);
		popButton2 = (Button) dialog.findViewById(R.id.popButton2);
		popButton3 = (Button) dialog.findViewById(R.id.popButton3);

		logPhone1 = (EditText) dialog.findViewById(R.id.phone);
		logPhone2 = (EditText) dialog.findViewById(R.id.phone_confirm);

		// The phone entries start empty on every opening, so a reopened popup begins with the
		// confirm button disabled.
		logonPhone1 = "";
		logonPhone2 = "";

		logPhone1.setText(logonPhone1);
		logPhone2.setText(logonPhone2);

		popButton1.setText("("+countryCode+") "+country);
		// Runs before the watchers are attached, so the confirm button starts disabled for the
		// empty entries.
		setPopUpButtons();

		logPhone1.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
			}
		
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				logonPhone1=s.toString().toLowerCase();
				setPopUpButtons();
			}
		});  
		logPhone2.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
			}
		
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				logonPhone2=s.toString().toLowerCase();
				setPopUpButtons();
			}
		});
		popButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				hidePopUpKeyboard();
				// The tapped index which looks up both code and name, so countriesFuncs.getList,
				// getCode and getName must share one order.
				alertDialog = new AlertDialog.Builder(context).setCancelable(true).setItems(countriesFuncs.getList(),  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						countryCode=countriesFuncs.getCode(which);
						country=countriesFuncs.getName(which);
						popButton1.setText("("+countryCode+") "+country);
					
						setPopUpButtons();
						// Dismissing explicitly and clearing the field means the next tap on
						// popButton1 builds a new picker.
						if(alertDialog != null)
						{	
							alertDialog.dismiss();
						}	
						alertDialog = null;	      
					}
				}).create();
				alertDialog.show();		
			}
		});  

		popButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				hidePopUpKeyboard();
				// The final request starts before the popup closes; logonPhone1 and countryCode
				// keep their values after dismiss, so the task can still read them.
				dataProcess();
				dialog.dismiss();
			}
		});
		popButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				hidePopUpKeyboard();
				// Closes the popup without sending. The checked address and alias remain, so
				// pressing button1 again repeats the server check.
				dialog.dismiss();
			}
		});
	}
	/* 
	 * check account info with server
	 * select and execute task, according to SDK version  
	 */
	@SuppressLint("NewApi") private void setCheck()
	{
		// Back cannot close the dialog; only its Cancel button stops the request. That handler
		// sets iNet.netCancel, cancels my_task so its onPostExecute does not run, and drops both
		// references.
		progressDialog = new ProgressDialog(accountNew.this);
		progressDialog.setMessage(getResources().getText(R.string.apt_info_send));
		progressDialog.setCancelable(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{  
				if(!iNet.netCancel) iNet.netCancel = true;
				my_task.cancel(true);
				my_task=null;
				progressDialog.dismiss();
				progressDialog=null;
			}
		});
		progressDialog.show();	         
		my_task = new dataCheck();
	    	// On API 11 and later the task runs on the shared thread pool via executeOnExecutor;
	    	// older versions fall back to execute().
	    	if (Build.VERSION.SDK_INT >= 11) 
	    	{
	    		my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
	    	}
	    	else my_task.execute((Void[]) null);
	}
	/* 
	 * send account info to server
	 * select and execute task, according to SDK version  
	 */
	@SuppressLint("NewApi") @TargetApi(11) private void dataProcess()
	{      
		// Same progress and cancel setup as setCheck; the new dialog and task replace the
		// references that the check step cleared when it finished.
		progressDialog = new ProgressDialog(accountNew.this);
		progressDialog.setMessage(getResources().getText(R.string.apt_info_send));
		progressDialog.setCancelable(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{  
				if(!iNet.netCancel) iNet.netCancel = true;
				my_task.cancel(true);
				my_task=null;
				progressDialog.dismiss();
				progressDialog=null;
			}
		});
		progressDialog.show();	         
		my_task = new logingIn();
           if (Build.VERSION.SDK_INT >= 11) 
           {
           	my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
           }
           else my_task.execute((Void[]) null);
	}
	/* 
	 * hide phone number keyboard
	 */
	private void hidePopUpKeyboard()
	{
		// Both phone fields are passed because either may hold focus; HIDE_NOT_ALWAYS leaves open
		// a keyboard the user opened explicitly.
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(logPhone1.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(logPhone2.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/* 
	 * hide login keyboard
	 */
	private void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(logMail1.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(logMail2.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(logAlias.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);      
	}

    /****************************************************
    * Internal Class logingIn
    * send account info to server
    ****************************************************/
	private class logingIn extends AsyncTask<Void, Void, Void>  {
		  
	    //	compose new account request to server
		@Override
		protected Void doInBackground(Void... params) {
	   		// The alias is sent upper-cased here but as typed in the check request. The phone
	   		// number is the country code followed directly by the digits, so "55" and "1190" give
	   		// "551190".
	   		iNet.Execute(0,renronexMain.config.SkycareNewUser+"?email="+logonMail1+"&alias="+logonAlias.toUpperCase()+"&cellnumber="+countryCode+logonPhone1);
		
			return(null);
		}
    
	   	//	analyse result, and act accordingly
	   	@Override
	    protected void onPostExecute(Void result) {
	      	super.onPostExecute(result);

	     	// Stays 1 on a network error, on a reply shorter than 10 characters, or on an
	     	// unrecognised prefix. All of these show the network failure message.
	     	int netError =1; // set result error as unknown

			// The progress dialog closes before the reply is parsed, whatever the outcome.
			progressDialog.dismiss();
			progressDialog=null;
			// check result for errors
			if(!iNet.netError)
			{
				String tResult = iNet.netResultString;
				if(tResult.length()>=10)
				{
					// Only the first 10 characters are compared. For example "RENRONEX00 ok" maps to
					// 0 and "RENRONEX92..." maps to 92.
					String tCmd=tResult.substring(0,10);
					if(tCmd.compareTo("RENRONEX95")==0) netError=95;
					else if(tCmd.compareTo("RENRONEX94")==0) netError=94;
					else if(tCmd.compareTo("RENRONEX93")==0) netError=93;
					else if(tCmd.compareTo("RENRONEX92")==0) netError=92;
					else if(tCmd.compareTo("RENRONEX00")==0) netError=0;
				}
			}
			// Cases 0 and 93 finish the activity when OK is tapped. Cases 1, 92, 94 and 95 only
			// show the message, leaving the form open so the user can retry through button1.
			switch (netError)	
			{
				case 0:		// no error, let them know, and exit
						alertDialog = new AlertDialog.Builder(context).setMessage(getResources().getText(R.string.logon_new)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								accountNew.this.finish();
							}
						}).create();
						alertDialog.setCancelable(false);
						alertDialog.show();	  	   
						break;
				case 1:		// network failure, let them know
						alertDialog = new AlertDialog.Builder(context).setMessage(getResources().getText(R.string.net_fail)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
						alertDialog.setCancelable(false);
						alertDialog.show();	  	   
						break;
				case 92:		// yup, let them know
						alertDialog = new AlertDialog.Builder(context).setMessage(getResources().getText(R.string.logon_errnumber)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
						alertDialog.setCancelable(false);
						alertDialog.show();	  	   
						break;
				case 93:		// yup, let them know, and exit
						alertDialog = new AlertDialog.Builder(context).setMessage(getResources().getText(R.string.logon_fail)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								accountNew.this.finish();
							}
						}).create();
						alertDialog.setCancelable(false);
						alertDialog.show();	  	   
						break;
				case 94:		// yup, let them know
						alertDialog = new AlertDialog.Builder(context).setMessage(getResources().getText(R.string.logon_alias_error)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
						alertDialog.setCancelable(false);
						alertDialog.show();	  	   
						break;
				case 95:     // yup, let them know
						alertDialog = new AlertDialog.Builder(context).setMessage(getResources().getText(R.string.logon_mail_error)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
						alertDialog.setCancelable(false);
						alertDialog.show();	  	   
						break;
				}
		} 
	} 
    /****************************************************
    * Internal Class dataCheck
    * check email and alias with server
    ****************************************************/
    private class dataCheck extends AsyncTask<Void, Void, Void>  {
 
    //	compose account check request to server
    @Override
    protected Void doInBackground(Void... params) {
		// Sends the stored lower-cased address and the alias as typed, with no phone number.
		iNet.Execute(0,renronexMain.config.SkycareNewUserCheck+"?email="+logonMail1+"&alias="+logonAlias);

		return(null);
    }
    //	analyse result, and act accordingly
    @Override
    protected void onPostExecute(Void result) {
      	super.onPostExecute(result);

       	// Stays 1 unless the reply has at least 10 characters and starts with one of the three
       	// codes checked here. Replies starting with 92 or 93 are not matched in this step, so they
       	// also show the network failure alert.
       	int netError =1; // set result error as unknown
    
		progressDialog.dismiss();
		progressDialog=null;
		// check result for errors
		if(!iNet.netError)
		{
			String tResult = iNet.netResultString;
			if(tResult.length()>=10)
			{
				String tCmd=tResult.substring(0,10);
				if(tCmd.compareTo("RENRONEX95")==0) netError=95;
				else if(tCmd.compareTo("RENRONEX94")==0) netError=94;
				else if(tCmd.compareTo("RENRONEX00")==0) netError=0;
			}
		}
		switch (netError)	
		{
			case 0:		// no error, let them proceed
					// Opening the popup is the only route to the final request.
					setPopUp();
					break;
			case 1:		// network failure, let them know
					alertDialog = new AlertDialog.Builder(context).setMessage(getResources().getText(R.string.net_fail)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
					alertDialog.setCancelable(false);
					alertDialog.show();	  	   
					break;
			case 94:		// yup, let them know
					alertDialog = new AlertDialog.Builder(context).setMessage(getResources().getText(R.string.logon_alias_error)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
					alertDialog.setCancelable(false);
					alertDialog.show();	  	   
					break;
			case 95:     // yup, let them know
					alertDialog = new AlertDialog.Builder(context).setMessage(getResources().getText(R.string.logon_mail_error)).setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
					alertDialog.setCancelable(false);
					alertDialog.show();	  	   
					break;
		}              
	   } 
    } 
}
