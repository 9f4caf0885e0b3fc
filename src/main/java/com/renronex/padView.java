/*
 * Hosts the drawing pad screen: it inflates the layout and sets the padViewImage to software
 * rendering. It asks that view to save its bitmap whenever the user leaves through the back key or
 * the back button. padDelete asks for confirmation before the view replaces the sketch with a
 * blank, already saved sheet.
 */
package com.renronex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class padView extends Activity {
	private AlertDialog alertDlg = null;
	private Context ctx = null;
	private padViewImage padBoard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;

		screenSet();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) { 
		// The sketch is saved before the default back handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			padBoard.vectorSave();
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void screenSet() {
		setContentView(R.layout.pad);

		padBoard = (padViewImage)findViewById(R.id.pad_view);
		renronexMain.funcs.setHardwareAccelerated(padBoard, false);
		// setLayerType exists only from API 11 onwards, hence the version check before forcing a
		// software layer.
		if (Build.VERSION.SDK_INT >= 11) {
			padBoard.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void backPressed(View view) {
		padBoard.vectorSave();
		finish();
	}
	
	/**
	 * Yes clears and saves the sheet through setNewVector, and No does nothing; the dialog cannot
	 * be cancelled, so one of the two must be chosen.
	 */
	public void padDelete(View view) {
		alertDlg = new AlertDialog.Builder(ctx)
			.setMessage(getResources().getText(R.string.pad_delete))
			.setPositiveButton(getResources().getText(R.string.alert_yes), new AlertDialog.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					padBoard.setNewVector();
				}
			})
			.setNegativeButton(getResources().getText(R.string.alert_no), new AlertDialog.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
				}
			}).create();
		alertDlg.setCancelable(false);
		alertDlg.show();
		System.gc();
	}
}
