/*
 * Runs a screen for buying a credit package. It downloads a promo banner and a package list, lets
 * the user pick a package and choose card or slip payment, then posts the purchase. screenSet
 * builds the views, restores the saved field strings into them, wires the listeners and starts
 * listRead. Every edit or mode switch runs buttonSet, which validates the strings, toggles the
 * inputs, shows the card flag and enables the send button. listRead fills pkgList through
 * listLoad, buyListPressed sets sPkgIndex, and sendPressed starts dataSend. Both tasks read the
 * same fields and share iNet, iReturn and progressDialog.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class creditBuy extends Activity {

	/**
	 * Packages filled by listLoad, which clears the list at the start of each parse; the picker
	 * dialog shows them and dataSend reads the entry at sPkgIndex.
	 */
	private ArrayList<creditListItem> 	pkgList = new ArrayList<creditListItem>();
	private Context			ctx = null;
	private ProgressDialog 	progressDialog = null;    
	/**
	 * One network helper shared by both tasks; each Execute call overwrites netError and the
	 * result fields, so a result must be read before the next request is made.
	 */
	private netFuncs		iNet = new netFuncs();
	private AlertDialog		alertDlg = null;
	/**
	 * Holds the last started task so the progress dialog's cancel button can cancel it.
	 */
	private AsyncTask<Void,Void,Void> my_task = null;
	/**
	 * Outcome of the current task: 0 means success and any value above 0 shows the failure alert.
	 */
	private int				iReturn = 0;

	/**
	 * Index into pkgList; listRead sets it to the last package and the picker dialog replaces it.
	 */
	private int				sPkgIndex = 0;
	/**
	 * Starts false while sCard starts true, so the first buttonSet sees a mode change, pushes the
	 * strings into the views and focuses card1.
	 */
	private boolean 		sOldCard = false;
	private boolean 		sCard = true;
	/**
	 * Upper-cased copies of the edit texts kept by the TextWatchers; screenSet uses them to refill
	 * rebuilt views, buttonSet validates them and dataSend sends them.
	 */
	private String 			sCard1 = "";
	private String 			sCard2 = "";
	private String 			sCard3 = "";
	private String 			sCard4 = "";
	private String			sCvv = "";
	private String			sExpires = "";
	private String			sZipCode = "";
	private String			sCardName = "";
	/**
	 * Decoded in the background by listRead and shown in onPostExecute; it stays null when the
	 * download fails.
	 */
	private ImageView		bannerImage = null;
	private Bitmap			banner = null;
	
	private Button			btnSend = null;
	private Button			pkgButton = null;
	private RadioButton		usesCard = null;
	private RadioButton		usesSlip = null;	
	private EditText 	 	card1 = null;
	private EditText		card2 = null;
	private EditText		card3 = null;
	private EditText		card4 = null;
	private EditText		cvv = null;
	private EditText		expires = null;
	private EditText		zipCode = null;
	private EditText		cardName = null;
	private ImageView 		flagShip = null;
	/**
	 * Last enabled state given to btnSend, so the button and its icon change only when validation
	 * flips.
	 */
	private boolean			sndButton = true;
	/**
	 * Last card flag shown; starting at 99 makes the first computed flag other than 99 update the
	 * image.
	 */
	private int				oldFlag = 99;

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Set local pointer
		super.onCreate(savedInstanceState);
		// Kept for the dialogs and the Intent built inside the listener and task inner classes,
		// where this would not be the Activity.
		ctx = this;
		screenSet();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       	// Only forwards to the superclass and does not rebuild the layout, so the views and the
       	// string fields keep their state.
       	super.onConfigurationChanged(newConfig);
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void screenSet() {			
		//Set current Activity
		setContentView(R.layout.credit_buy);
		
		bannerImage = (ImageView)findViewById(R.id.promo_view);

		btnSend = (Button)findViewById(R.id.send_btn);
		pkgButton = (Button)findViewById(R.id.package_title);
		btnSend = (Button)findViewById(R.id.send_btn);
		usesSlip = (RadioButton)findViewById(R.id.radioButton1);
		usesCard = (RadioButton)findViewById(R.id.radioButton2);
		card1 = (EditText)findViewById(R.id.credit_block1);
		card2 = (EditText)findViewById(R.id.credit_block2);
		card3 = (EditText)findViewById(R.id.credit_block3);
		card4 = (EditText)findViewById(R.id.credit_block4);
		flagShip = (ImageView)findViewById(R.id.credit_flag);
		cvv = (EditText)findViewById(R.id.credit_cvv);
		expires = (EditText)findViewById(R.id.credit_valid);
		zipCode = (EditText)findViewById(R.id.credit_zip);
		cardName = (EditText)findViewById(R.id.credit_name);
		
		//Set defaults
		usesCard.setChecked(sCard);
		// The two radio buttons are kept opposite by hand, because each listener below sets the
		// other one.
		usesSlip.setChecked(!sCard);
		card1.setText(sCard1);
		card2.setText(sCard2);
		card3.setText(sCard3);
		card4.setText(sCard4);
		cvv.setText(sCvv);
		expires.setText(sExpires);
		zipCode.setText(sZipCode);
		cardName.setText(sCardName);
		// The setText calls above run before any TextWatcher is attached, so buttonSet is called
		// once here to set the initial enabled state, flag and send button.
		buttonSet();
		
		//Set listeners
		usesCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			// Checking usesCard fires usesSlip's listener through setChecked(!value); that
			// listener sets usesCard to the value it already has, so the chain stops after one
			// round.
			public void onCheckedChanged(CompoundButton compound, boolean value) {
				//Switch payment mode
				sCard = value;
				usesSlip.setChecked(!value);
				buttonSet();
			}
		});
		
		usesSlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			public void onCheckedChanged(CompoundButton compound, boolean value) {
				//Switch payment mode
				sCard = !value;
				usesCard.setChecked(!value);
				buttonSet();
			}
		});
				
		card1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When the block reaches 4 characters, focus jumps to the next block; typing the
				// fourth digit into card1 moves the cursor to card2, and card4 hands over to cvv.
				sCard1 = s.toString().toUpperCase();
				if(sCard1.length()==4) {
					card2.requestFocus();
				} 
				buttonSet();
			}
	
		});
		
		card2.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sCard2 = s.toString().toUpperCase();
				if(sCard2.length()==4) {
					card3.requestFocus();
				}
				buttonSet();
			}
	
		});
	
		card3.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sCard3 = s.toString().toUpperCase();
				if(sCard3.length()==4) {
					card4.requestFocus();
				}
				buttonSet();
			}
	
		});
	
		card4.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sCard4 = s.toString().toUpperCase();
				if(sCard4.length()==4) {
					cvv.requestFocus();
				}
				buttonSet();
			}
	
		});
	
		cvv.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sCvv = s.toString().toUpperCase();
				// The CVV advances to the expiry field at 3 characters, matching the length
				// buttonSet checks.
				if(sCvv.length()==3) {
					expires.requestFocus();
				}
				buttonSet();
			}
	
		});
	
	
		expires.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sExpires = s.toString().toUpperCase();
				// Expiry advances at 4 characters, the same length passed to isNumber in
				// buttonSet.
				if(sExpires.length()==4) {
					zipCode.requestFocus();
				}
				buttonSet();
			}
	
		});
	
	
		zipCode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Zip code and card name have no fixed length, so they never move focus.
				sZipCode = s.toString().toUpperCase();
				buttonSet();
			}
	
		});
	
		cardName.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sCardName = s.toString().toUpperCase();
				buttonSet();
			}
	
		});
	
		//Launch progress
		progressDialog = new ProgressDialog(ctx);
		// The dialog cannot be dismissed by back or outside touch; only its cancel button or the
		// task's completion closes it.
		progressDialog.setMessage(getResources().getText(R.string.pkg_list));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON2,getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				// Setting netCancel asks the shared helper to stop the request in progress.
				if(!iNet.netCancel) {
					iNet.netCancel = true;
				}
				if(progressDialog!=null) {
					progressDialog.dismiss(); 
					progressDialog = null;
				}
				// cancel(true) interrupts the background thread, and a cancelled AsyncTask skips
				// onPostExecute, so no alert is shown afterwards.
				my_task.cancel(true);
				my_task = null;
				// Without a package list the screen has nothing to buy, so cancelling the load
				// closes the Activity.
				finish();
			}
		});		
		progressDialog.show();
		my_task = new listRead();
		// From API 11 AsyncTask runs tasks one after another by default, so a separate pool is
		// passed; older versions run execute() directly.
		if(android.os.Build.VERSION.SDK_INT >= 11) {
			my_task.executeOnExecutor(new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80)));
		} else {
			my_task.execute();
		}
	}
	
	//Button enable
	private void buttonSet() {
		// Starts true and is set false by any failed check; the result decides whether the send
		// button is enabled.
		boolean iRet = true;
		int cardFlag = 0;
		if(sCard) {
			card1.setEnabled(true);
			card2.setEnabled(true);
			card3.setEnabled(true);
			card4.setEnabled(true);
			cvv.setEnabled(true);
			expires.setEnabled(true);
			zipCode.setEnabled(true);
			// The four blocks are joined into one number; a result of 0 counts as invalid, and any
			// other value selects the flag image below.
			cardFlag = renronexMain.funcs.creditCardCheck(sCard1 + sCard2 + sCard3 + sCard4);
			if(cardFlag==0) {
				iRet = false;
			}
			if(!renronexMain.funcs.isNumber(sCvv,3)) {
				iRet = false;
			}
		
			if(!renronexMain.funcs.isNumber(sExpires,4)) {
				iRet = false;
			}
			
			if(!renronexMain.funcs.isNumber(sZipCode)) {
				iRet = false;
			}
			
			// The card name is required in both modes.
			if(sCardName.length()==0) {
				iRet = false;
			}
		} else {
			//Clean image
			flagShip.setImageBitmap(null);
			//Clean all
			card1.setEnabled(false);
			card2.setEnabled(false);
			card3.setEnabled(false);
			card4.setEnabled(false);
			cvv.setEnabled(false);
			expires.setEnabled(false);
			zipCode.setEnabled(false);
			// The card strings are wiped so that switching back to card mode starts empty; the
			// views are cleared by the mode-change block below.
			sCard1 = "";
			sCard2 = "";
			sCard3 = "";
			sCard4 = "";
			sCvv = "";
			sExpires = "";
			sZipCode = "";
			oldFlag = 0;
			if(sCardName.length()==0) {
				iRet = false;
			}

		}
		
		// The image changes only when the flag changes, so typing more digits of the same card
		// does not reload the drawable.
		if(cardFlag!=oldFlag) {
			oldFlag = cardFlag;
			
			// Any value without a case leaves the current image in place, although oldFlag is
			// still updated.
			switch(cardFlag) {
				case 0: 
					flagShip.setImageBitmap(null);
					break;
				case 1:		//Visa
					flagShip.setImageResource(R.drawable.flag_visa);	
					break;
				case 2:		//MasterCard
					flagShip.setImageResource(R.drawable.flag_master);	
					break;
				case 3:
					flagShip.setImageResource(R.drawable.flag_amex);	
					break;
				case 4:
					flagShip.setImageResource(R.drawable.flag_diners);	
					break;
				case 99:
					flagShip.setImageResource(R.drawable.flag_others);	
					break;
			}
		}

		if(sCard!=sOldCard) {
			// sOldCard is updated before the setText calls, because each setText fires its
			// TextWatcher, which calls buttonSet again; that nested call then sees no mode change
			// and does not recurse.
			sOldCard = sCard;
			card1.setText(sCard1);
			card2.setText(sCard2);
			card3.setText(sCard3);
			card4.setText(sCard4);
			cvv.setText(sCvv);
			expires.setText(sExpires);
			zipCode.setText(sZipCode);
			cardName.setText(sCardName);
			// Card mode starts on the first number block, while slip mode goes to the name, the
			// only field it still needs.
			if(sCard) {
				card1.requestFocus();
			} else {
				cardName.requestFocus();
			}
		}

		// The first call disables the button because sndButton starts true and empty fields fail
		// validation.
		if(iRet!=sndButton) {
			sndButton = iRet; 
			btnSend.setEnabled(sndButton);
			if(sndButton) {
				btnSend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_send_icon);
			} else {
				btnSend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_send_icon_off);
			}
			System.gc();
		}
		
	}

	private void hideKeyboard() {
		//Hide keyboard
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each field is passed in turn, so the keyboard is hidden whichever one is focused.
		inputManager.hideSoftInputFromWindow(card1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(card2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(card3.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(card4.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(cvv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(expires.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(zipCode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(cardName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

    
    /**
     * Expects a 10-byte "RENRONEX00" header, then records separated by ';', each with the fields
     * name,value,currency. For example, "RENRONEX00Basic,10,USD;Pro,20,USD" gives two items. Only
     * records with exactly three fields are added. Returns true whenever the header matches, even
     * if no record parsed, so the caller checks the list size separately.
     */
    private boolean listLoad(byte[] tData) {
        // Stays false unless the header matches.
        boolean iRet = false;
    	String tString = "";
    	byte tByte = 0;
    	//Clean packages
    	pkgList.clear();
    	//Other checks
    	if(tData!=null) {
    		// Input shorter than the 10-byte header gives false with pkgList left empty.
    		if(tData.length>=10) {
        		//Read header
        		for(int i=0;i<10;i++) {
        			// Each byte is turned into a char directly, so the header compare is done byte
        			// by byte.
        			tString += (char)tData[i];
        		}
        		//Check for data
    			if(tString.compareTo("RENRONEX00")==0) {
    				//Parse ';' separated records of "name,value,currency"
    				String tLine = "";
    				for(int i=10;i<tData.length;i++) {
    					tByte = tData[i];
    					// A ';' ends the current record and is never added to tLine.
    					if(tByte==(byte)';') {
    						//Parse
    						String[] tList = renronexMain.funcs.getFields(tLine, ",");
    						//Avoid errors
    						if(tList.length==3) {
    							pkgList.add(new creditListItem(tList[0],tList[1],tList[2]));
    							//Reset
    							tLine = "";
        						//Check
        		    			if(pkgList.size()>1023){
        		    				break;
        		    			}
    						}
    					} else {
    						tLine += (char)tByte;
    					}
    				}
    				//Last check
    				if(tLine.length()>0) {
						String[] tList = renronexMain.funcs.getFields(tLine, ",");
						//Avoid errors
						if(tList.length==3) {
							pkgList.add(new creditListItem(tList[0],tList[1],tList[2]));
						}
    				}
    				iRet = true;
    			}
    		}
    	}
        return iRet;
    }
	
	/**
	 * Bound from the layout; leaves without sending anything.
	 */
	public void backPressed(View view) {
		hideKeyboard(); 
		//Finish activity and return
		finish();
	}

	@SuppressLint("NewApi")
	public void sendPressed(View view) {
		//Hide keyboard
		hideKeyboard();
		//Launch progress
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage(getResources().getText(R.string.apt_info_sending));
		// Cannot be dismissed except by the cancel button or the end of the task.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON2,getResources().getText(R.string.alert_cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				if(!iNet.netCancel) {
					iNet.netCancel = true;
				}
				if(progressDialog!=null) {
					progressDialog.dismiss(); 
					progressDialog = null;
				}
				// Unlike the list load, cancelling a send keeps the Activity open so the user can
				// try again.
				my_task.cancel(true);
				my_task = null;
			}
		});		
		progressDialog.show();
		my_task = new dataSend();
		if(android.os.Build.VERSION.SDK_INT >= 11) {
			// Runs on the same kind of separate pool as the list load on API 11 and later.
			my_task.executeOnExecutor(new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80)));
		} else {
			my_task.execute();
		}
	}

	public void buyListPressed(View view) {
		//Hide keyboard
		hideKeyboard();
		//Launch list
    	//Create adapter
		creditListAdapter adapter = new creditListAdapter(this,pkgList);
        //Create the dialog with builder stile
		AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setCancelable(true)
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The chosen index is kept for dataSend, and the button shows it as NAME -
				// currency value.
				sPkgIndex = which;
				pkgButton.setText(pkgList.get(sPkgIndex).Name.toUpperCase() + " - " +
						pkgList.get(sPkgIndex).Currency + " " + pkgList.get(sPkgIndex).Value);
		}}).create();
		alertDialog.show();	
	}
	
	//Other classes
    public class dataSend extends AsyncTask<Void, Void, Void>{
    	/**
    	 * Runs off the UI thread and only makes the request; the reply is judged in onPostExecute.
    	 */
    	protected Void doInBackground(Void... params) {
               //Get data
               iReturn = 0; 
               // Card mode sends the joined number, CVV, expiry and zip with "0"; slip mode sends
               // empty strings in their place with "1". Both send the name and the chosen package.
               if(sCard) {
            	   	iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.paymentAddress,"0","4", sCard1 + sCard2 + sCard3 + sCard4, sCvv, 
	                	 sExpires, sZipCode, sCardName, pkgList.get(sPkgIndex).Name.toUpperCase(), pkgList.get(sPkgIndex).Currency,
	                	 pkgList.get(sPkgIndex).Value));
               } else {
            	   	iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.paymentAddress,"1","4", "", "",
                     	 "", "", sCardName, pkgList.get(sPkgIndex).Name.toUpperCase(), pkgList.get(sPkgIndex).Currency,
                     	 pkgList.get(sPkgIndex).Value));
               }
               
               return null;
    	}            

           protected void onPostExecute(Void result) {  
               super.onPostExecute(result);
               //Check progress
               if(progressDialog!=null) {
            	   progressDialog.dismiss();
               }
               progressDialog = null;
               //Check if timeout 
               if(iNet.netError) {
            	   iReturn = 1;
               } else {
            	   //Parse data
            	   if(iNet.netResultString.compareTo("RENRONEX00")!=0){
            		   //Just simple error, return message
            		   iReturn = 1;
            	   }
               }
               // The failure alert only closes itself, leaving the form filled so the user can
               // resend.
               if(iReturn>0) {
            	   alertDlg = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.net_fail)).
            			   setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {		
            				   public void onClick(DialogInterface dialog, int whichButton) {
            					   iReturn = 0;
            					   alertDlg.dismiss(); 
            					   alertDlg = null;
            				   }
            		   }).create();
            	   alertDlg.setCancelable(false);
            	   alertDlg.show();
               } else {
            	   alertDlg = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.payment_message_sent)).
            			   setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {		
            				   public void onClick(DialogInterface dialog, int whichButton) {
            					   iReturn = 0;
            					   alertDlg.dismiss(); 
            					   alertDlg = null;
            					   //Finish activity and return
            					   Intent intent = new Intent(ctx, invoiceList.class);
            					   startActivity(intent);
            					   finish();            					   
            				   }
            		   }).create();
            	   alertDlg.setCancelable(false);
            	   alertDlg.show();
               }          
           }

		}
    
    //Other classes
    public class listRead extends AsyncTask<Void, Void, Void>{
    	/**
    	 * Makes two requests in a row on the shared helper: the banner first, then the package
    	 * list.
    	 */
    	protected Void doInBackground(Void... params) {
    		   //Download ad
    		   String fileName = "payment-promo-" + renronexMain.funcs.getLanguage();
               //Get data
               iReturn = 0; 
               //Get banner
               iNet.Execute(1,renronexMain.config.promo_web + "/" + fileName + ".jpg");	//Banner
               // A failed or empty banner download is not fatal. banner then stays null and the
               // image view is simply cleared. netError checked in onPostExecute refers to the
               // later list request.
               if(!iNet.netError && iNet.netResultByte != null) {
               		banner = renronexMain.funcs.Bitmap_process(iNet.netResultByte, 1);
               }
               //Get data
               iNet.Execute(1,renronexMain.config.WebData(renronexMain.skycare.paymentAddress,"","1",""));
               return null;
    	}            

		@Override
		protected void onPostExecute(Void result) {
			   super.onPostExecute(result);
			   //Set banner
			   bannerImage.setImageBitmap(banner);
			   //Check progress
			   if(progressDialog!=null) {
				   progressDialog.dismiss();
			   }
			   progressDialog = null;
			   //Check if timeout 
			   if(iNet.netError) {
				   iReturn = 1;
			   } else {
				   //Parse data
            	   if(!listLoad(iNet.netResultByte)) {
            		   iReturn = 1;
            	   }
			   }
			   //Check for packages
			   if(pkgList.size()==0) {
				   iReturn = 1;
			   }
			   if(iReturn>0) {
				   alertDlg = new AlertDialog.Builder(ctx).setMessage(getResources().getText(R.string.net_fail)).
						   setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {		
							   public void onClick(DialogInterface dialog, int whichButton) {
								   iReturn = 0;
								   // Without packages the screen is closed once the alert is
								   // confirmed.
								   finish();
							   }
					   }).create();
				   alertDlg.setCancelable(false);
				   alertDlg.show();
			   } else {
				   //Fill string
				   sPkgIndex = pkgList.size()-1;
				   pkgButton.setText(pkgList.get(sPkgIndex).Name.toUpperCase() + " - " +
							pkgList.get(sPkgIndex).Currency + " " + pkgList.get(sPkgIndex).Value);
			   }          
		}

	}    
	
}
