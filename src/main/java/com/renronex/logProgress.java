/*
 * Displays the flight being logged from renronexMain.logData and lets the user stop it. onCreate,
 * onResume and onConfigurationChanged all rebuild the layout through screenSet, which rebinds the
 * static views and then calls dataFill. The cancel dialog depends on logData.status: status 4
 * offers saving through logClose as well as discarding through logCancel, while any other status
 * offers only discarding.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the state of the flight being logged in renronexMain.logData. The views are static so
 * dataFill can refresh them without an instance.
 */
public class logProgress extends Activity{
	
	private static Button logCancel = null;
	private static TextView logStatus = null;
	private static TextView logAircraft = null;
	private static TextView logOrigin = null;
	private static TextView logDest = null;
	private static TextView logTime = null;
	/**
	 * Keeps this activity so listeners can build dialogs and intents from it.
	 */
	private Context ctx = null;
	private AlertDialog alertDlg = null;
	
    @Override  
    @SuppressLint("NewApi") 
    @TargetApi(11)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        screenSet();  
    }
    
    @Override 
    public void onResume(){
    	super.onResume();
    	screenSet();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    	screenSet(); 
    }
    
    @Override
    public void onDestroy(){
    	// The views are cleared only while they still belong to this instance, so destroying an
    	// older instance does not detach views that a newer one has already bound.
    	if ((logCancel != null) && (logCancel.getContext() == this)){
    		logCancel = null;
    		logStatus = null;
    		logAircraft = null;
    		logOrigin = null;
    		logDest = null;
    		logTime = null;
    	}
    	super.onDestroy();
    }
    
	private void screenSet() {
		// Inflating again replaces every view, so the static fields are rebound before dataFill
		// writes to them.
		setContentView(R.layout.log_progress);		
		logCancel = (Button) findViewById(R.id.log_cancel_btn);		
		logStatus = (TextView) findViewById(R.id.log_status);		
		logAircraft = (TextView) findViewById(R.id.log_aircraft);		
		logOrigin = (TextView) findViewById(R.id.log_origin);		
		logDest = (TextView) findViewById(R.id.log_destination);		
		logTime = (TextView) findViewById(R.id.log_time); 
		dataFill();
	}
 
	public void backPressed(View view){
		finish();			// return to previous activity 
	}
	
	public void logCancel(View view){
        if (renronexMain.logData.status == 4){
        	// At status 4 there are three choices: yes saves through logClose, no discards the log
        	// and opens logMenu, and cancel does nothing.
        	alertDlg = new AlertDialog.Builder(ctx) 
			.setMessage(getResources().getText(R.string.log_save))
			.setPositiveButton(getResources().getText(R.string.alert_yes),
				new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int id){
						renronexMain.logClose();
					}
			})
        	.setNeutralButton(getResources().getText(R.string.alert_no),
    			new DialogInterface.OnClickListener(){ 
    				public void onClick(DialogInterface dialog, int id){
    					renronexMain.logCancel();
    			        Intent intent = new Intent(ctx,logMenu.class);
    			         startActivity(intent);
    			         logProgress.this.finish();
    				}
    		})
    		.setNegativeButton(getResources().getText(R.string.alert_cancel),
				new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int id){
				}
 		})
 		.create();
 		// Not cancelable, so the dialog closes only through one of its buttons.
 		alertDlg.setCancelable(false);
 		alertDlg.show();  
        } else {
        	// Any other status only asks about discarding: yes cancels the log and opens logMenu,
        	// no does nothing.
        	alertDlg = new AlertDialog.Builder(ctx) 
    		.setMessage(getResources().getText(R.string.log_cancel))
    		.setPositiveButton(getResources().getText(R.string.alert_yes),
    			new DialogInterface.OnClickListener(){ 
    				public void onClick(DialogInterface dialog, int id){
    					renronexMain.logCancel();
    			        Intent intent = new Intent(ctx,logMenu.class);
    			         startActivity(intent);
    			         logProgress.this.finish();
    				}
    		})
     		.setNegativeButton(getResources().getText(R.string.alert_no),
    			new DialogInterface.OnClickListener(){ 
    				public void onClick(DialogInterface dialog, int id){
    			}
     		})
     		.create();
     		alertDlg.setCancelable(false);
     		alertDlg.show();       
        }		
	}
	
	public static void dataFill(){
        // Does nothing until screenSet has bound the views, so other code can call it while no
        // instance is showing.
        if ((logCancel != null) && (logStatus != null) &&(logOrigin != null) && (logTime != null)){
            // A status outside 0 to 5 leaves the previous status text in place.
            switch (renronexMain.logData.status){
            case 0:
            	logStatus.setText(R.string.log_status0); break;
            case 1:
            	logStatus.setText(R.string.log_status1); break;
            case 2:
            	logStatus.setText(R.string.log_status2); break;
            case 3:
            	logStatus.setText(R.string.log_status3); break;
            case 4:
            	logStatus.setText(R.string.log_status4); break;
            case 5:
            	logStatus.setText(R.string.log_status5); break;
            }
            logAircraft.setText(renronexMain.logData.aircraft);
            logOrigin.setText(renronexMain.logData.origin);
            logDest.setText(renronexMain.logData.destination);
            logTime.setText(renronexMain.funcs.num2str(renronexMain.logData.flightTime,1));
            // The cancel button is disabled only at status 0.
            if (renronexMain.logData.status == 0) logCancel.setEnabled(false);
            else logCancel.setEnabled(true);
            System.gc();  		
        }
	}
	
}
