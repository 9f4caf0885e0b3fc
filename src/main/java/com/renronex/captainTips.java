/*
 * Shows helper tips in a dialog the user cannot cancel. open builds and shows the dialog only when
 * none is open, fills it for the requested tip and attaches the button handler. Tip 0 is an intro
 * whose button moves on to tip 1. Any other tip's button closes the dialog and clears the
 * reference, so the next openTip call builds a new dialog.
 */
package com.renronex;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class captainTips {
	private Dialog dialog = null;
	private TextView text1 = null;
	private TextView text2 = null;
	private ImageView image = null;
	private Button button = null;
	private int		tipIndex = 0;
	
	public void openTip(Context ctx, int tip) {
		open (ctx, tip);
	}

	public void openTip(Context ctx) {
		open (ctx, 0);
	}

	private void open (Context ctx, int tip) {
		// While a dialog is open, further calls do nothing, even when they ask for a different
		// tip.
		if (dialog == null) {
			dialog = new Dialog(ctx);
			
			dialog.setContentView(R.layout.captain_dlg);
			dialog.setTitle(R.string.tips_title);
			dialog.setCancelable(false);
			dialog.show();

			// Set references
			text1 = (TextView) dialog.findViewById(R.id.text1);
			text2 = (TextView) dialog.findViewById(R.id.text2);
			image = (ImageView) dialog.findViewById(R.id.imageData);
			button = (Button) dialog.findViewById(R.id.exitButton);
			
			// Set values to show and set the button clear function
			setValues(tip);
			setButton ();
		}
	}
	
	private void setValues (int tip) {
		// Store index
		tipIndex = tip;
		
		// Set values
		switch (tip) {
		// Tips outside 0 to 5 leave the views as laid out, and the button then closes the dialog.
		case 0:
			text1.setText(R.string.tips_title0);
			text2.setText(R.string.tips_msg0);
			image.setImageBitmap(null);
			button.setText(R.string.tips_next);
			break;
		case 1:
			text1.setText(R.string.tips_title1);
			text2.setText(R.string.tips_msg1);
			image.setImageResource(R.drawable.pkg_data);
			button.setText(R.string.tips_ok);
			break;
		case 2:
			text1.setText(R.string.tips_title2);
			text2.setText(R.string.tips_msg2);
			image.setImageResource(R.drawable.pkg_map);
			button.setText(R.string.tips_ok);
			break;
		case 3:
			text1.setText(R.string.tips_title3);
			text2.setText(R.string.tips_msg3);
			image.setImageResource(R.drawable.pkg_city);
			button.setText(R.string.tips_ok);
			break;
		case 4:
			text1.setText(R.string.tips_title4);
			text2.setText(R.string.tips_msg4);
			image.setImageBitmap(null);
			button.setText(R.string.tips_ok);
			break;
		case 5:
			text1.setText(R.string.tips_title5);
			text2.setText(R.string.tips_msg5);
			image.setImageBitmap(null);
			button.setText(R.string.tips_ok);
			break;
		}
	}
	
	private void setButton () {
		button.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				switch (tipIndex) {
				// Only the intro tip chains on; it reuses the same dialog and shows tip 1.
				case 0:
					setValues(1);
					break;
				default:
					dialog.dismiss();
					// Clearing the reference lets open create a new dialog next time.
					dialog = null;
					break;
				}
			}
			
		});
	}
}
