/*
 * Shows a flight plan form as a zoomable bitmap and lets the user edit it by tapping named regions
 * of that image. screenSet registers the regions, and each tap goes through openSinglePopUp to a
 * text dialog, a pick list, a time picker or an on/off toggle, each of which writes straight into
 * the static tPlan.currentFP. Every committed edit ends in saveData, which stores the plan,
 * re-evaluates the Open, Save and Send toolbar buttons and redraws the image from
 * tPlan.generatePlan. The toolbar handlers clear the plan, open the plan list, save the plan to
 * that list or share it as a one-page PDF built by savePDF. Because tPlan is static, its contents
 * outlive this activity, and onResume redraws from it.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

public class flightPlanView extends Activity {

	private zoomableImage imgView = null;
	
	/**
	 * Created once when the class loads and shared through the class rather than the instance, so
	 * the plan it holds survives this activity being finished and started again; every handler
	 * here reads and writes tPlan.currentFP directly.
	 */
	public static flightPlanData tPlan = new flightPlanData(); 
	
	/**
	 * Holds the line-editor dialog opened last. Each text case in openSinglePopUp replaces it, and
	 * each save listener dismisses it through this field, so only the most recent editor is
	 * tracked.
	 */
	private Dialog planPopUp = null;
	
	/**
	 * Toolbar buttons whose enabled state and icon setButtons keeps in step with the plan: Open
	 * follows whether the saved list has entries, while Save and Send follow whether every
	 * required field passes validation.
	 */
	private Button plnOpenBtn = null;
	private Button plnSaveBtn = null;
	private Button plnSendBtn = null;
	
	/**
	 * Save button of the current popup. The text watchers read this field when they fire rather
	 * than capturing a local, so they always enable or disable the button of whichever popup
	 * assigned it last.
	 */
	private Button saveBtn = null;
	
	/**
	 * Input lines of the current popup. myLine2 is only assigned by the two-line editors
	 * (equipment and pilot), and the keyboard helpers take their window tokens from these fields,
	 * so they must be called while that popup's views are still the ones stored here.
	 */
	private EditText myLine1 = null;
	private EditText myLine2 = null;
	
	/**
	 * Set to this activity in onCreate and used as the Context for every dialog, toast and intent;
	 * it is null until onCreate runs.
	 */
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx = this;
		
		// Builds the layout, loads the stored plan, draws it and shows the first-run help when no
		// current plan file exists.
		screenSet();

	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the superclass runs, so when a configuration change is delivered here instead of
        // recreating the activity, the existing views, tap regions and any open popup stay exactly
        // as they were.
        super.onConfigurationChanged(newConfig);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// tPlan is static, so the plan may have been changed while another activity was in front,
		// for example the plan list reached through Open or Save. Refreshing the buttons and the
		// image here picks that up. The null check skips the refresh if screenSet has not assigned
		// the view.
		if (imgView != null) {
			setButtons();
			imgView.changeImage(tPlan.generatePlan(getResources()));
		}
	}
	
	/**
	 * Order matters here: the views must be found before the listener and setButtons use them, and
	 * loadPlan must run before setButtons and loadImage so that both the button states and the
	 * first drawn image come from the stored plan rather than an empty one. The NewApi suppression
	 * covers setLayerType, which is only reached behind the SDK check.
	 */
	@SuppressLint("NewApi")
	private void screenSet() {

		setContentView(R.layout.flight_plan);
		
		imgView = (zoomableImage) findViewById(R.id.fpl_view);
		
		plnOpenBtn = (Button) findViewById(R.id.fpl_open_btn);
		plnSaveBtn = (Button) findViewById(R.id.fpl_save_btn);
		plnSendBtn = (Button) findViewById(R.id.fpl_send_btn);
		
    	renronexMain.funcs.setHardwareAccelerated(imgView, false);
    	
    	// setLayerType exists only from API 11, hence the version guard; on those versions the
    	// image view is drawn on a software layer.
    	if (Build.VERSION.SDK_INT >= 11) {
    		imgView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	}
		
		// The point listener reports the name that loadImage gave a region; openSinglePopUp turns
		// that name into the matching editor, so tapping the image is the only way fields are
		// edited.
		imgView.setPointListener(new zoomableImage.zoomablePointListener() {
			@Override
			public void onPointClicked(String field) { 
				openSinglePopUp(field);
			}

		});
		

		tPlan.loadPlan();
				
		setButtons();
		
		loadImage();

		// The help dialog appears only when currentplan.dat is missing. The check runs after
		// loadPlan, so it sees the file as loadPlan left it.
		File tFile = new File(renronexMain.filesDir.getPath() + "/data/plans/currentplan.dat");
		if (!tFile.exists()) {
			AlertDialog alertDlg ;
			alertDlg = new AlertDialog.Builder(ctx)
			.setMessage(getResources().getText(R.string.fpl_help)) 
			.setPositiveButton(getResources().getText(R.string.alert_ok), 
	    			new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			// Not cancelable, so the user must press OK to close it; the OK handler is empty
			// because AlertDialog dismisses itself after a button click.
			alertDlg.setCancelable(false);
			alertDlg.show();
		}

	}
	
	/**
	 * Registers every tappable region with a name and four fixed numbers, then sets the first
	 * rendered plan bitmap. clearFields runs first, before any region is added. The names are the
	 * exact strings openSinglePopUp looks up, so renaming one here without changing that list
	 * makes the region do nothing when tapped.
	 */
	private void loadImage() {
		imgView.clearFields();
		imgView.setField(240, 275, 175, 25, "ACF_ID");

		imgView.setField(570, 275, 25, 25, "PLN_RULES");
		imgView.setField(760, 275, 25, 25, "PLN_TYPE");
		imgView.setField(470, 320, 25, 25, "PLN_TURB");

		imgView.setField(30, 320, 50, 25, "ACF_NUMBER");
		imgView.setField(190, 320, 100, 25, "ACF_TYPE");
		imgView.setField(645, 320, 150, 25, "ACF_EQUIP");

		imgView.setField(100, 370, 100, 25, "PLN_ORIGIN");
		imgView.setField(100, 590, 100, 25, "PLN_DEST");
		imgView.setField(500, 590, 100, 25, "PLN_ALTN1"); 
		imgView.setField(690, 590, 100, 25, "PLN_ALTN2");

		imgView.setField(290, 370, 150, 25, "DEP_TIME"); 
		
		imgView.setField(30, 415, 125, 25, "ACF_SPEED");
		imgView.setField(170, 415, 125, 25, "FLT_LEVEL"); 
		
		// The route takes three regions under the same name, so a tap on any of them opens the one
		// route editor; FLT_OTHER below is registered the same way.
		imgView.setField(310, 415, 575, 25, "FLT_ROUTE"); 
		
		imgView.setField(5, 440, 880, 75, "FLT_ROUTE"); 
		
		imgView.setField(5, 515, 810, 25, "FLT_ROUTE"); 

		// FLT_EET is registered twice with identical numbers; both map to the flight time picker.
		imgView.setField(315, 590, 100, 25, "FLT_EET"); 

		imgView.setField(315, 590, 100, 25, "FLT_EET"); 

		imgView.setField(80, 795, 100, 25, "FLT_ENDURANCE"); 
		
		imgView.setField(30, 635, 855, 25, "FLT_OTHER"); 
		imgView.setField(5, 660, 880, 50, "FLT_OTHER"); 
		imgView.setField(5, 710, 810, 25, "FLT_OTHER");
		
		imgView.setField(290, 795, 75, 25, "FLT_POB"); 

		imgView.setField(620, 795, 25, 25, "ACF_UHF"); 
		imgView.setField(695, 795, 25, 25, "ACF_VHF"); 
		imgView.setField(765, 795, 25, 25, "ACF_ELT"); 

		imgView.setField(80, 865, 25, 25, "ACF_SURV");
		imgView.setField(150, 865, 25, 25, "ACF_POLAR");
		imgView.setField(220, 865, 25, 25, "ACF_DESERT");
		imgView.setField(290, 865, 25, 25, "ACF_MAR");
		imgView.setField(360, 865, 25, 25, "ACF_JUNGLE");

		imgView.setField(480, 865, 25, 25, "ACF_JACKET");
		imgView.setField(550, 865, 25, 25, "ACF_LIGHT");
		imgView.setField(620, 865, 25, 25, "ACF_FLUOR");
		imgView.setField(695, 865, 25, 25, "ACF_JUHF");
		imgView.setField(765, 865, 25, 25, "ACF_JVHF");

		imgView.setField(30, 935, 25, 25, "ACF_DING");
		imgView.setField(80, 935, 50, 25, "ACF_DNUMBER");
		imgView.setField(145, 935, 70, 25, "ACF_DCAP");
		imgView.setField(240, 935, 30, 25, "ACF_DCOVER");
		imgView.setField(290, 935, 215, 25, "ACF_DCOLOR");

		imgView.setField(80, 980, 805, 25, "ACF_COLORS");
		
		// REMARKS and ACF_REMARKS are distinct names: the first clears the remarks text outright
		// (case 38), while the second opens the remarks editor (case 39).
		imgView.setField(30, 1030, 25, 25, "REMARKS");
		imgView.setField(80, 1030, 730, 25, "ACF_REMARKS");
		
		imgView.setField(80, 1080, 420, 25, "ACF_PILOT");

		// setImage installs the first bitmap; all later redraws go through changeImage with a
		// freshly generated plan.
		imgView.setImage(tPlan.generatePlan(getResources()));
		
	}

	/**
	 * Maps a tapped region's name to its editor. The name is looked up in tFields, and its
	 * position selects the switch case. Text editors write each keystroke into tPlan.currentFP and
	 * commit on their save button. Pick lists, time pickers and toggles commit at once through
	 * saveData.
	 */
	private void openSinglePopUp(String field) {

		// Array position is the case label below: ACF_ID is 0, PLN_RULES 1, and so on up to
		// ACF_PILOT at 40. Inserting or reordering a name shifts every later index, so the switch
		// cases must be renumbered with it.
		String [] tFields = {"ACF_ID", "PLN_RULES", "PLN_TYPE", "PLN_TURB", "ACF_NUMBER", "ACF_TYPE", "ACF_EQUIP", "PLN_ORIGIN", "PLN_DEST", 
				"PLN_ALTN1", "PLN_ALTN2", "DEP_TIME", "ACF_SPEED", "FLT_LEVEL", "FLT_ROUTE", "FLT_EET", "FLT_ENDURANCE", "FLT_OTHER", "FLT_POB",
				"ACF_UHF", "ACF_VHF", "ACF_ELT", "ACF_SURV", "ACF_POLAR", "ACF_DESERT", "ACF_MAR", "ACF_JUNGLE",
				"ACF_JACKET", "ACF_LIGHT", "ACF_FLUOR", "ACF_JUHF", "ACF_JVHF", 
				"ACF_DING", "ACF_DNUMBER", "ACF_DCAP", "ACF_DCOVER", "ACF_DCOLOR", "ACF_COLORS", "REMARKS", "ACF_REMARKS",
				"ACF_PILOT"};
		// Stays -1 when the name is not in the list, which matches no case, so an unknown region
		// tap does nothing.
		int tIndex = -1;
		for (int i=0; i < tFields.length; i++) {
			if (field.compareTo(tFields[i]) == 0) {
				tIndex = i;
				break;
			}
		}
		
		CharSequence tmpItems[];
		AlertDialog tDialog;
		TimePickerDialog tTime;
		// The time pickers open at 00:00 unless the stored value is a four-character time that can
		// be parsed.
		int myHour = 0;
		int myMinute = 0;
		boolean enableSave;
		
		switch(tIndex) {
		case 0:		//aircraft identification
			// Every text editor follows one pattern: create and show the dialog from a shared
			// layout, fetch its line and button, cap the length, prefill from the plan, set the
			// save button from the current value, then revalidate on every keystroke and commit on
			// save.
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.log_aircraft);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			// The length filter caps typed or pasted input at 15 characters; the stored value is
			// upper-cased by the watcher below whatever the keyboard sends.
			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.planAircraft);
			
			// The button state is set from the stored value before any typing, so reopening an
			// editor whose value is already valid leaves save enabled straight away.
			saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planAircraft));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					// Each keystroke writes the upper-cased text into currentFP immediately.
					// Cancelling the dialog therefore keeps the typed value in memory, though it
					// is neither written to storage nor redrawn until some later saveData.
					tPlan.currentFP.planAircraft = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planAircraft));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					// getAircraftData runs before saveData, so whatever it changes in the plan for
					// the new identification is included in what is saved and drawn.
					tPlan.getAircraftData();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 1:		//Rules
			// List position maps to a stored one-letter code: 0 gives V, 1 gives I, 2 gives Y, 3
			// gives Z. The order of the fpl_rule strings must match these cases. A choice saves at
			// once, and cancelling the list changes nothing.
			tmpItems = new CharSequence[4];
			tmpItems[0] = ctx.getResources().getText(R.string.fpl_rule0);
			tmpItems[1] = ctx.getResources().getText(R.string.fpl_rule1);
			tmpItems[2] = ctx.getResources().getText(R.string.fpl_rule2);
			tmpItems[3] = ctx.getResources().getText(R.string.fpl_rule3);
			
			tDialog = new AlertDialog.Builder(ctx)
				.setCancelable(true)
				.setItems(tmpItems, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	               	 	switch(item) {
		                 	case 0:
		                 		tPlan.currentFP.planRules = "V";
		                 		break;
		                 	case 1:
		                 		tPlan.currentFP.planRules = "I";
		                 		break;
		                 	case 2:
		                 		tPlan.currentFP.planRules = "Y";
		                 		break;
		                 	case 3:
		                 		tPlan.currentFP.planRules = "Z";
		                     	break;
	               	 	}
	               	 	saveData();
	               	 	dialog.dismiss();
	                }
	            }).create();
			tDialog.setTitle(R.string.fpl_rules);
			tDialog.show();
			
			break;
		case 2:		//Type
			// Same list pattern with five entries: position 0 stores G, 1 N, 2 S, 3 M and 4 X, so
			// the fpl_type strings must keep this order.
			tmpItems = new CharSequence[5];
			tmpItems[0] = ctx.getResources().getText(R.string.fpl_type0);
			tmpItems[1] = ctx.getResources().getText(R.string.fpl_type1);
			tmpItems[2] = ctx.getResources().getText(R.string.fpl_type2);
			tmpItems[3] = ctx.getResources().getText(R.string.fpl_type3);
			tmpItems[4] = ctx.getResources().getText(R.string.fpl_type4);
			
			tDialog = new AlertDialog.Builder(ctx)
				.setCancelable(true)
				.setItems(tmpItems, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	               	 	switch(item) {
		                 	case 0:
		                 		tPlan.currentFP.planType = "G";
		                 		break;
		                 	case 1:
		                 		tPlan.currentFP.planType = "N";
		                 		break;
		                 	case 2:
		                 		tPlan.currentFP.planType = "S";
		                 		break;
		                 	case 3:
		                 		tPlan.currentFP.planType = "M";
		                 		break;
		                 	case 4:
		                 		tPlan.currentFP.planType = "X";
		                 		break;
	               	 	}
	               	 	saveData();
	               	 	dialog.dismiss();
	                }
	            }).create();
			tDialog.setTitle(R.string.fpl_type);
			tDialog.show();
		
			break;
			
		case 3:		//Turbulence
			// Three entries: position 0 stores L, 1 M and 2 H, in the order of the fpl_turb
			// strings.
			tmpItems = new CharSequence[3];
			tmpItems[0] = ctx.getResources().getText(R.string.fpl_turb0);
			tmpItems[1] = ctx.getResources().getText(R.string.fpl_turb1);
			tmpItems[2] = ctx.getResources().getText(R.string.fpl_turb2);
			
			tDialog = new AlertDialog.Builder(ctx)
				.setCancelable(true)
				.setItems(tmpItems, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
	               	 	switch(item) {
		                 	case 0:
		                 		tPlan.currentFP.planTurb = "L";
		                 		break;
		                 	case 1:
		                 		tPlan.currentFP.planTurb = "M";
		                 		break;
		                 	case 2:
		                 		tPlan.currentFP.planTurb = "H";
		                 		break;
	               	 	}
	               	 	saveData();
	               	 	dialog.dismiss();
	                }
	            }).create();
			tDialog.setTitle(R.string.fpl_turb);
			tDialog.show();
			break;
		case 4:		//number of aircraft
			// The list shows the counts 1 to 10. %01d has a minimum width of one, so nothing is
			// padded, and the chosen index is turned back into a count by adding one: index 0
			// stores "1" and index 9 stores "10".
			tmpItems = new CharSequence[10];
			for (int i=0; i < 10; i++) {
				tmpItems[i] = String.format("%01d", (i+1));
			}

			tDialog = new AlertDialog.Builder(ctx)
				.setCancelable(true)
				.setItems(tmpItems, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int item) {
   
	               	 	tPlan.currentFP.planNumber = String.format("%01d", (item+1));

	               	 	saveData();
	               	 	dialog.dismiss();
	                }
	            }).create();
			tDialog.setTitle(R.string.fpl_number);
			tDialog.show();
			
			break;
		case 5:		//aircraft type
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_model);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			// The aircraft type line is capped at 5 characters, and its save does not call
			// getAircraftData or getPlanDist.
			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.planAcfType);
			
			saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planAcfType));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planAcfType = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planAcfType));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 6:		//equipment
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_equipment_line);
			planPopUp.setTitle(R.string.fpl_equip);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line1);
			myLine2 = (EditText) planPopUp.findViewById(R.id.plan_line2);
			
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

			myLine2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
			myLine2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

			myLine1.setText(tPlan.currentFP.planEquip1);
			myLine2.setText(tPlan.currentFP.planEquip2);
			
			enableSave = true;
			if (tPlan.currentFP.planEquip1.length() > 0) {
				if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planEquip1)) {
					enableSave = false;
				}
			}
			if (tPlan.currentFP.planEquip2.length() > 0) {
				if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planEquip2)) {
					enableSave = false;
				}
			}
			
			saveBtn.setEnabled(enableSave);
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					// Each watcher rechecks both lines, not only its own, because an edit to
					// either line can change whether save should be enabled.
					tPlan.currentFP.planEquip1 = s.toString().toUpperCase();
					boolean enableSave = true;
					if (tPlan.currentFP.planEquip1.length() > 0) {
						if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planEquip1)) {
							enableSave = false;
						}
					}
					if (tPlan.currentFP.planEquip2.length() > 0) {
						if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planEquip2)) {
							enableSave = false;
						}
					}
					saveBtn.setEnabled(enableSave);
			    }

			});
			
			myLine2.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planEquip2 = s.toString().toUpperCase();
					boolean enableSave = true;
					if (tPlan.currentFP.planEquip1.length() > 0) {
						if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planEquip1)) {
							enableSave = false;
						}
					}
					if (tPlan.currentFP.planEquip2.length() > 0) {
						if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planEquip2)) {
							enableSave = false;
						}
					}
					saveBtn.setEnabled(enableSave);
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This editor has two input lines, so the two-token keyboard helper is used to
					// hide the keyboard for either focused field.
					equipmentLineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 7:		//Origin
			
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_origin);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			// Airport lines are capped at 4 characters. Origin, destination and both alternates
			// share this limit.
			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.planOrigin);
			
			saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planOrigin));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planOrigin = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planOrigin));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					// getPlanDist runs before saveData whenever origin, destination or speed is
					// committed; the alternates, level and other editors skip it.
					tPlan.getPlanDist();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 8:		//Destination
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_destination);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.planDestination);
			
			saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planDestination));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planDestination = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planDestination));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					tPlan.getPlanDist();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		// The first alternate commits without getPlanDist, and so does the second alternate below.
		case 9:		//Alternate
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_altn1);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.planAltn);
			
			saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planAltn));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planAltn = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planAltn));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 10:		//Second Alternate
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_altn2);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.plan2Altn);
			
			saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.plan2Altn));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.plan2Altn = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.plan2Altn));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 11:		//Departure time
			// Only a four-character stored time is parsed, as two digits of hours and two of
			// minutes: "0930" opens the picker at 9 and 30. Any other length leaves the picker at
			// 00:00.
			if (tPlan.currentFP.planOriginTime.length() == 4) {
				myHour = Integer.valueOf(tPlan.currentFP.planOriginTime.substring(0, 2));
				myMinute = Integer.valueOf(tPlan.currentFP.planOriginTime.substring(2));
			}
			tTime = new TimePickerDialog(ctx,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
												int minute) {
						// The picked time is stored as zero-padded HHMM, so 7 hours and 5 minutes
						// become "0705", the same four-character form that setButtons checks with
						// isNumber(..., 4). The picker is in 24-hour mode and saves as soon as a
						// time is set.
						tPlan.currentFP.planOriginTime = String.format("%02d", hourOfDay) + String.format("%02d", minute);
						saveData();
					}
				}, myHour, myMinute, true);
			tTime.setTitle(R.string.fpl_time);
			tTime.show();
			break;
		case 12:	//Speed
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_speed);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
			// Speed is numeric input only, capped at three digits, and validated with isNumber
			// rather than isMessageText.
			myLine1.setInputType(InputType.TYPE_CLASS_NUMBER);
			myLine1.setText(tPlan.currentFP.planSpeed);
			
			saveBtn.setEnabled(renronexMain.funcs.isNumber(tPlan.currentFP.planSpeed));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planSpeed = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isNumber(tPlan.currentFP.planSpeed));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					// The numeric speed is only updated when the text is non-empty. For example,
					// "120" sets planSpeedKnots to 120, while an empty line keeps the previous
					// knots value even though planSpeed itself is saved empty.
					if (tPlan.currentFP.planSpeed.length() > 0) {
						tPlan.currentFP.planSpeedKnots = Integer.valueOf(tPlan.currentFP.planSpeed);
					}
					tPlan.getPlanDist();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 13:	//Flight level
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_fl);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
			myLine1.setInputType(InputType.TYPE_CLASS_NUMBER);
			myLine1.setText(tPlan.currentFP.planLevel);
			
			saveBtn.setEnabled(renronexMain.funcs.isNumber(tPlan.currentFP.planLevel));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planLevel = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isNumber(tPlan.currentFP.planLevel));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 14:	//Route
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_route);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			// The route allows up to 120 characters and is optional in this editor: empty text
			// enables save, and non-empty text must pass isMessageText with the extra true
			// argument. setButtons checks the route without the empty exemption.
			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(120)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.planRoute);
			
			enableSave = true;
			if (tPlan.currentFP.planRoute.length() > 0) {
				if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planRoute, true)) {
					enableSave = false;
				}
			}
			
			saveBtn.setEnabled(enableSave);
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planRoute = s.toString().toUpperCase();
					boolean enableSave = true;
					if (tPlan.currentFP.planRoute.length() > 0) {
						if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planRoute, true)) {
							enableSave = false;
						}
					}
					saveBtn.setEnabled(enableSave);
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 15:	//Flight time
			// Estimated flight time uses the same four-character HHMM parse-and-format cycle as
			// the departure time.
			if (tPlan.currentFP.planTime.length() == 4) {
				myHour = Integer.valueOf(tPlan.currentFP.planTime.substring(0, 2));
				myMinute = Integer.valueOf(tPlan.currentFP.planTime.substring(2));
			}
			tTime = new TimePickerDialog(ctx,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
											int minute) {
						tPlan.currentFP.planTime = String.format("%02d", hourOfDay) + String.format("%02d", minute);
						saveData();
					}
				}, myHour, myMinute, true);
			tTime.setTitle(R.string.fpl_flt_time);
			tTime.show();

			break;
		case 16:	//Endurance
			// Endurance follows the same HHMM cycle; setButtons requires all three times to be
			// four-digit numbers before Save and Send are enabled.
			if (tPlan.currentFP.planEndurance.length() == 4) {
				myHour = Integer.valueOf(tPlan.currentFP.planEndurance.substring(0, 2));
				myMinute = Integer.valueOf(tPlan.currentFP.planEndurance.substring(2));
			}
			tTime = new TimePickerDialog(ctx,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
											int minute) {
						tPlan.currentFP.planEndurance = String.format("%02d", hourOfDay) + String.format("%02d", minute);
						saveData();
					}
				}, myHour, myMinute, true);
			tTime.setTitle(R.string.fpl_endurance);
			tTime.show();
			break;
		case 17:	//Other Information
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_other);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			// Other information allows 120 characters and, like the route, treats empty text as
			// acceptable for saving here.
			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(120)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.planOther);
			
			enableSave = true;
			if (tPlan.currentFP.planOther.length() > 0) {
				if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planOther, true)) {
					enableSave = false;
				}
			}
			
			saveBtn.setEnabled(enableSave);
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planOther = s.toString().toUpperCase();
					boolean enableSave = true;
					if (tPlan.currentFP.planOther.length() > 0) {
						if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planOther, true)) {
							enableSave = false;
						}
					}
					saveBtn.setEnabled(enableSave);
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			}); 
			break;
		case 18:	//Persons on Board
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_pob);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			// Persons on board is numeric, capped at three digits.
			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
			myLine1.setInputType(InputType.TYPE_CLASS_NUMBER);
			myLine1.setText(tPlan.currentFP.planPOB);
			
			saveBtn.setEnabled(renronexMain.funcs.isNumber(tPlan.currentFP.planPOB));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planPOB = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isNumber(tPlan.currentFP.planPOB));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 19:	//UHF
			// Toggle fields have no dialog: a tap flips the flag and saves at once, so tapping
			// twice restores the original value.
			tPlan.currentFP.planUHF = !tPlan.currentFP.planUHF;
			saveData();
			break;
		case 20:	//VHF
			tPlan.currentFP.planVHF = !tPlan.currentFP.planVHF;
			saveData();
			break;
		case 21:	//ELT
			tPlan.currentFP.planELT = !tPlan.currentFP.planELT;
			saveData();
			break;
		case 22:	//Survival Equipment
			// Turning the survival-equipment flag off also clears all four kinds. Turning it on
			// leaves the kinds as they are, so the flag can be on with none selected.
			tPlan.currentFP.planSurv = !tPlan.currentFP.planSurv;
			if (!tPlan.currentFP.planSurv) {
				tPlan.currentFP.planPolar = false;
				tPlan.currentFP.planDesert = false;
				tPlan.currentFP.planMaritime = false;
				tPlan.currentFP.planJungle = false;
			}
			saveData();
			break;
		case 23:	//Polar
			// Each survival kind keeps the parent flag consistent. Switching a kind on forces
			// planSurv on, and switching one off clears planSurv once none of the four is set. For
			// example, with only polar set, tapping polar clears both polar and planSurv.
			tPlan.currentFP.planPolar = !tPlan.currentFP.planPolar;
			if (tPlan.currentFP.planPolar) {
				tPlan.currentFP.planSurv = true;
			}
			if (!tPlan.currentFP.planPolar && !tPlan.currentFP.planDesert && !tPlan.currentFP.planMaritime &&
					!tPlan.currentFP.planJungle) {
				tPlan.currentFP.planSurv = false;
			}
			saveData();
			break;
		case 24:	//Desert
			tPlan.currentFP.planDesert = !tPlan.currentFP.planDesert;
			if (tPlan.currentFP.planDesert) {
				tPlan.currentFP.planSurv = true;
			}
			if (!tPlan.currentFP.planPolar && !tPlan.currentFP.planDesert && !tPlan.currentFP.planMaritime &&
					!tPlan.currentFP.planJungle) {
				tPlan.currentFP.planSurv = false;
			}
			saveData();
			break;
		case 25:	//Maritime
			tPlan.currentFP.planMaritime = !tPlan.currentFP.planMaritime;
			if (tPlan.currentFP.planMaritime) {
				tPlan.currentFP.planSurv = true;
			}
			if (!tPlan.currentFP.planPolar && !tPlan.currentFP.planDesert && !tPlan.currentFP.planMaritime &&
					!tPlan.currentFP.planJungle) {
				tPlan.currentFP.planSurv = false;
			}
			saveData();
			break;
		case 26:	//Jungle
			tPlan.currentFP.planJungle = !tPlan.currentFP.planJungle;
			if (tPlan.currentFP.planJungle) {
				tPlan.currentFP.planSurv = true;
			}
			if (!tPlan.currentFP.planPolar && !tPlan.currentFP.planDesert && !tPlan.currentFP.planMaritime &&
					!tPlan.currentFP.planJungle) {
				tPlan.currentFP.planSurv = false;
			}
			saveData();
			break;
		case 27:	//Life Jackets
			// Same parent-and-child rule as survival equipment: turning life jackets off clears
			// light, fluorescent and both radio flags, and each of those four below sets
			// planJackets when switched on and clears it when the last one goes off.
			tPlan.currentFP.planJackets = !tPlan.currentFP.planJackets;
			if (!tPlan.currentFP.planJackets) {
				tPlan.currentFP.planLight = false;
				tPlan.currentFP.planFluores = false;
				tPlan.currentFP.planJUHF = false;
				tPlan.currentFP.planJVHF = false;
			}
			saveData();
			break;
		case 28:	//Light
			tPlan.currentFP.planLight = !tPlan.currentFP.planLight;
			if (tPlan.currentFP.planLight) {
				tPlan.currentFP.planJackets = true;
			}
			if (!tPlan.currentFP.planLight && !tPlan.currentFP.planFluores && 
					!tPlan.currentFP.planJUHF && !tPlan.currentFP.planJVHF) {
				tPlan.currentFP.planJackets = false;
			}
			saveData();
			break;
		case 29:	//fluorescent
			tPlan.currentFP.planFluores = !tPlan.currentFP.planFluores;
			if (tPlan.currentFP.planFluores) {
				tPlan.currentFP.planJackets = true;
			}
			if (!tPlan.currentFP.planLight && !tPlan.currentFP.planFluores && 
					!tPlan.currentFP.planJUHF && !tPlan.currentFP.planJVHF) {
				tPlan.currentFP.planJackets = false;
			}
			saveData();
			break;
		case 30:	//UHF Life Jacket
			tPlan.currentFP.planJUHF = !tPlan.currentFP.planJUHF;
			if (tPlan.currentFP.planJUHF) {
				tPlan.currentFP.planJackets = true;
			}
			if (!tPlan.currentFP.planLight && !tPlan.currentFP.planFluores && 
					!tPlan.currentFP.planJUHF && !tPlan.currentFP.planJVHF) {
				tPlan.currentFP.planJackets = false;
			}
			saveData();
			break;
		case 31:	//VHF Life Jacket
			tPlan.currentFP.planJVHF = !tPlan.currentFP.planJVHF;
			if (tPlan.currentFP.planJVHF) {
				tPlan.currentFP.planJackets = true;
			}
			if (!tPlan.currentFP.planLight && !tPlan.currentFP.planFluores && 
					!tPlan.currentFP.planJUHF && !tPlan.currentFP.planJVHF) {
				tPlan.currentFP.planJackets = false;
			}
			saveData();
			break;
		case 32:	//Dinghies
			// Turning dinghies off wipes their number, capacity, cover and colour, so switching
			// the flag back on starts from empty details.
			tPlan.currentFP.planDinghies = !tPlan.currentFP.planDinghies;
			if (!tPlan.currentFP.planDinghies) {
				tPlan.currentFP.planDNumber = "";
				tPlan.currentFP.planDCapacity = "";
				tPlan.currentFP.planDCover = false;
				tPlan.currentFP.planDColor= "";
			}
			saveData();
			break;
		case 33:	//Dinghies Number
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_ding_number);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			// The dinghy number and capacity are each capped at two digits.
			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
			myLine1.setInputType(InputType.TYPE_CLASS_NUMBER);
			myLine1.setText(tPlan.currentFP.planDNumber);
			
			saveBtn.setEnabled(renronexMain.funcs.isNumber(tPlan.currentFP.planDNumber));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planDNumber = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isNumber(tPlan.currentFP.planDNumber));
			    }

			}); 
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					// Saving a dinghy detail also marks dinghies as carried, so entering a number,
					// capacity or colour implies the parent flag; the cover toggle does the same
					// when switched on.
					tPlan.currentFP.planDinghies = true;
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 34:	//Dinghies Capacity
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_ding_cap);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
			myLine1.setInputType(InputType.TYPE_CLASS_NUMBER);
			myLine1.setText(tPlan.currentFP.planDCapacity);
			
			saveBtn.setEnabled(renronexMain.funcs.isNumber(tPlan.currentFP.planDCapacity));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planDCapacity = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isNumber(tPlan.currentFP.planDCapacity));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					tPlan.currentFP.planDinghies = true;
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 35:	//Dinghies Cover
			tPlan.currentFP.planDCover = !tPlan.currentFP.planDCover;
			// Only switching the cover on affects the parent; switching it off leaves planDinghies
			// unchanged.
			if (tPlan.currentFP.planDCover) {
				tPlan.currentFP.planDinghies = true;
			}
			saveData();
			break;
		case 36:	//Dinghies Color
			
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_ding_color);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.planDColor);
			
			saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planDColor));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planDColor = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planDColor));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					tPlan.currentFP.planDinghies = true;
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 37:	//Aircraft Colors
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_marks);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			// Aircraft colours take up to 80 characters and always go through isMessageText with
			// the extra true argument, with no exemption for empty text, so an empty line keeps
			// save disabled if isMessageText rejects it.
			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(80)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.planAcfColors);
			
			saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planAcfColors, true));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planAcfColors = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planAcfColors, true));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 38:	//Remarks
			// Tapping this region clears the remarks text and saves immediately, with no
			// confirmation.
			tPlan.currentFP.planRemarks = "";
			saveData();
			break;
		case 39:	//Remarks
			planPopUp = new Dialog(ctx);
			planPopUp.setContentView(R.layout.flight_plan_line);
			planPopUp.setTitle(R.string.fpl_remarks);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line);
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			// The remarks editor allows 80 characters and, like route and other information,
			// treats empty text as acceptable.
			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(80)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			myLine1.setText(tPlan.currentFP.planRemarks);
			
			enableSave = true;
			if (tPlan.currentFP.planRemarks.length() > 0) {
				if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planRemarks, true)) {
					enableSave = false;
				}
			}
			
			saveBtn.setEnabled(enableSave);
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planRemarks = s.toString().toUpperCase();
					boolean enableSave = true;
					if (tPlan.currentFP.planRemarks.length() > 0) {
						if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planRemarks, true)) {
							enableSave = false;
						}
					}
					saveBtn.setEnabled(enableSave);
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
		case 40:	//Pilot
			planPopUp = new Dialog(ctx);
			// The pilot editor uses two lines: the name (35 characters, text) and a numeric code
			// (10 digits). Save is enabled only while both pass their checks, and each watcher
			// re-evaluates both.
			planPopUp.setContentView(R.layout.flight_plan_pilot_line);
			planPopUp.setTitle(R.string.fpl_pilot);
			planPopUp.setCancelable(true);
			planPopUp.show();
			
			myLine1 = (EditText) planPopUp.findViewById(R.id.plan_line1);
			myLine2 = (EditText) planPopUp.findViewById(R.id.plan_line2);
			
			saveBtn = (Button) planPopUp.findViewById(R.id.button1);

			myLine1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(35)});
			myLine1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

			myLine2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			myLine2.setInputType(InputType.TYPE_CLASS_NUMBER);

			myLine1.setText(tPlan.currentFP.planPilot);
			myLine2.setText(tPlan.currentFP.planPilotCode);
			
			saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planPilot) && renronexMain.funcs.isNumber(tPlan.currentFP.planPilotCode));
			
			myLine1.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planPilot = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planPilot) && renronexMain.funcs.isNumber(tPlan.currentFP.planPilotCode));
			    }

			});
			
			myLine2.addTextChangedListener(new TextWatcher() {

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,
			      int count, int after) {
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
					tPlan.currentFP.planPilotCode = s.toString().toUpperCase();
					saveBtn.setEnabled(renronexMain.funcs.isMessageText(tPlan.currentFP.planPilot) && renronexMain.funcs.isNumber(tPlan.currentFP.planPilotCode));
			    }

			});
			
			saveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					equipmentLineHideKeyboard();
					saveData();
					planPopUp.dismiss();
				}
			});
			break;
        }
		
	}


    /**
     * Hides the soft keyboard using myLine1's window token; it relies on myLine1 still pointing at
     * the line of the popup being saved.
     */
    private void lineHideKeyboard() {
    	InputMethodManager inputManager = (InputMethodManager)
	    getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(myLine1.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
    }
    
    /**
     * Single commit path for edits: persist first, then recompute the toolbar buttons from the
     * updated plan, then regenerate and swap the image so it shows the stored state.
     */
    private void saveData() {
    	tPlan.savePlan();
    	setButtons();
    	imgView.changeImage(tPlan.generatePlan(getResources()));
    }

    /**
     * Two-line variant used by the equipment and pilot editors; it requests hiding for both lines'
     * window tokens so the keyboard is dismissed whichever line had focus.
     */
    private void equipmentLineHideKeyboard() {
    	InputMethodManager inputManager = (InputMethodManager)
	    getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(myLine1.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		inputManager.hideSoftInputFromWindow(myLine2.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
    }
	
	/**
	 * Open is enabled only when the stored plan list has entries. Save and Send share one flag
	 * that starts true and is cleared by any required field failing its check: text fields through
	 * isMessageText, counts through isNumber, and the three times through isNumber with length 4.
	 * Equipment, other information, remarks and the survival, jacket and dinghy items are not
	 * checked.
	 */
	private void setButtons() {
		boolean tOpen = false;
		boolean tButton = true;
		
		if (tPlan.planList.size() > 0) {
			tOpen = true;
		}
		
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planAircraft)) {
			tButton = false;
		}
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planRules)) {
			tButton = false;
		}
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planType)) {
			tButton = false;
		}
		if (!renronexMain.funcs.isNumber(tPlan.currentFP.planNumber)) {
			tButton = false;
		}
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planAcfType)) {
			tButton = false;
		}
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planTurb)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planOrigin)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isNumber(tPlan.currentFP.planOriginTime, 4)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isNumber(tPlan.currentFP.planSpeed)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isNumber(tPlan.currentFP.planLevel)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planRoute, true)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planDestination)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isNumber(tPlan.currentFP.planTime, 4)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planAltn)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.plan2Altn)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isNumber(tPlan.currentFP.planEndurance, 4)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isNumber(tPlan.currentFP.planPOB)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planAcfColors, true)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isMessageText(tPlan.currentFP.planPilot)) {
			tButton = false;
		} 
		if (!renronexMain.funcs.isNumber(tPlan.currentFP.planPilotCode)) {
			tButton = false;
		} 
		
		// The button and its icon are only touched when the enabled state actually changes; the
		// icon is swapped to its _off variant when disabling and back when enabling, as the bottom
		// drawable of the button.
		if (tOpen != plnOpenBtn.isEnabled()) {
			plnOpenBtn.setEnabled(tOpen);
			
			if (!tOpen) {
				plnOpenBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_open_icon_off);
			} else {
				plnOpenBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_open_icon);				
			}
		}
		
		if (tButton != plnSaveBtn.isEnabled()) {
			plnSaveBtn.setEnabled(tButton);
			if (!tButton) {
				plnSaveBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_save_icon_off);
			} else {
				plnSaveBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_save_icon);				
			}
		}
		
		if (tButton != plnSendBtn.isEnabled()) {
			plnSendBtn.setEnabled(tButton);
			if (!tButton) {
				plnSendBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_send_icon_off);
			} else {
				plnSendBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_send_icon);				
			}
		}
	}
	
	/**
	 * Bound as a click handler by name; it only finishes the activity, and the static plan keeps
	 * whatever was last saved.
	 */
	public void backPressed(View view) {
		finish();
	}
	
	/**
	 * Asks for confirmation before clearing. The dialog is not cancelable, so the user must press
	 * OK, and only OK clears the current plan, refreshes the buttons, saves the empty plan and
	 * redraws it.
	 */
	public void planNew(View view) {
		AlertDialog alertDlg ;
		alertDlg = new AlertDialog.Builder(ctx)
		 	.setMessage(getResources().getText(R.string.fpl_clear))
					.setPositiveButton(getResources().getText(R.string.alert_ok), 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							tPlan.currentFP.clearNew();
							setButtons();
							tPlan.savePlan();
							imgView.changeImage(tPlan.generatePlan(getResources()));
							dialog.dismiss();	

						}
                  	}).create();
		alertDlg.setCancelable(false);
		alertDlg.show();

		
	}

	/**
	 * Opens the plan list activity; on return onResume redraws from tPlan in case the current plan
	 * was replaced.
	 */
	public void planOpen(View view) {
 		ctx.startActivity(new Intent(ctx, flightPlanMenu.class));
	}
	
	/**
	 * Adds the current plan to the saved list with saveOnList(false), confirms with a toast and
	 * then opens the plan list. The handler is only reachable while the Save button is enabled,
	 * meaning all required fields passed setButtons.
	 */
	public void planSave(View view) {
		tPlan.saveOnList(false);
		Toast.makeText(ctx, R.string.fpl_saved, Toast.LENGTH_LONG).show();
 		ctx.startActivity(new Intent(ctx, flightPlanMenu.class));
	}
	
	/**
	 * Sharing only starts if savePDF reports success. The intent sends the PDF as an
	 * application/pdf stream through the system chooser, so the user picks the receiving app.
	 */
	public void planSend(View view) {
		if (savePDF()) {
		
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setType("application/pdf");
			// The URI points at the same flightplan.pdf path that savePDF writes, so both paths
			// must be changed together.
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + renronexMain.filesDir.getPath() + "/data/plans/flightplan.pdf"));
			startActivity(Intent.createChooser(i, getResources().getString(R.string.share_to) + "..."));

		}
	}
	
	/**
	 * Renders the current plan bitmap to a temporary JPEG, places that image on a single page of a
	 * new PDF at a fixed path, then deletes the temporary JPEG. Any caught failure in either stage
	 * sets the result to false but does not stop later steps, so the document is still closed and
	 * the temporary file still removed.
	 */
	private boolean savePDF() {
		boolean iRet = true;
		
		// A stale JPEG from an earlier run is removed first, so the PDF cannot pick up an old
		// image if this write fails part-way.
		File file = new File(renronexMain.filesDir.getPath() + "/data/tmp/pdfplan.jpg");
		if (file.exists ()) file.delete (); 
	
		
		File file1 = new File(renronexMain.filesDir.getPath() + "/data/tmp/pdfplan.jpg");
	    
        try {
            OutputStream outStream = new FileOutputStream(file1);
            // generatePlan returns a fresh bitmap that is written as JPEG at quality 80; the
            // bitmap on screen is not reused.
            tPlan.generatePlan(getResources()).compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            outStream.flush();
            outStream.close();
            
        } catch (Exception e) {
        	iRet = false;
		}
        
        // A default iText Document is one A4 page with default margins; the writer must be
        // attached and the document opened before any image is added.
        Document document=new Document();
        
        try
        {
            PdfWriter.getInstance(document, new FileOutputStream(renronexMain.filesDir.getPath() + "/data/plans/flightplan.pdf"));
            document.open();

            Image image=Image.getInstance(renronexMain.filesDir.getPath() + "/data/tmp/pdfplan.jpg");
            // The image is stretched to a fixed 540 by 725 points regardless of the bitmap's own
            // proportions.
            image.scaleAbsolute(540f, 725f);
            image.setCompressionLevel(0);
            document.add(image);
        }catch (DocumentException de) {
            iRet = false;
        }catch (MalformedURLException e) {
            iRet = false;
        }catch (IOException e) {
            iRet = false;
        }
        // Closing the document finishes the PDF file; it runs on both success and failure, after
        // the try block.
        document.close();
		
		File file2 = new File(renronexMain.filesDir.getPath() + "/data/tmp/pdfplan.jpg");
		if (file2.exists ()) file2.delete (); 
        
		// Asks the runtime to collect garbage after the full-size plan bitmap and the PDF objects
		// are no longer referenced.
		System.gc();
		
		return iRet;
	}
	
}
