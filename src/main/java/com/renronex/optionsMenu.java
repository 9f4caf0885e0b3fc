/*
 * Shows the main options list and opens the sub-screen for whichever entry is tapped. screenSet
 * inflates the layout and setAdapter builds a fresh optionsMenuAdapter, whose listener receives
 * the tapped entry's icon drawable id and starts the matching activity. onResume rebuilds the
 * adapter, so status-dependent icons are drawn again, and then finishes the activity if the shared
 * static closeMenu flag is set.
 */
package com.renronex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class optionsMenu extends Activity {
	/**
	 * Static flag shared across the app: onCreate resets it to false, and any onResume that sees
	 * it true closes this menu.
	 */
	public static boolean closeMenu = false;
	
	private ListView listView = null;
	private Context ctx = null;
	private optionsMenuAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;

		closeMenu = false;
		screenSet();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Rebuilding the adapter here makes the aircraft and certificate icons reflect their current
	 * alarm state when the user comes back from a sub-screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
        if (adapter != null) {
        	setAdapter();
		}
		if (closeMenu) {
	        finish();
		}
	}
	
	private void screenSet() {
		setContentView(R.layout.options_menu);

		listView = (ListView)findViewById(R.id.options_listview);
		setAdapter();
	}
	
	/**
	 * Detaches the old adapter before creating a new one, so every row is rebuilt from scratch.
	 */
	private void setAdapter() {
		listView.setAdapter(null);
		adapter = null;
		adapter = new optionsMenuAdapter(ctx);
		adapter.setButtonListener (new optionsMenuAdapter.buttonPressed() {
			@Override
			public void onMenuButton (int buttonIndex) {
				// The switch keys on drawable resource ids, because the adapter reports the
				// entry's icon id rather than its position.
				switch (buttonIndex) {
				case R.drawable.menu_who_icon:
					startActivity(new Intent(ctx, whoIsFlying.class));
					break;
				case R.drawable.menu_checklists_icon:
					startActivity(new Intent(ctx, checklistMenu.class));
					break;
				case R.drawable.menu_biblio_icon:
					startActivity(new Intent(ctx, biblioMenu.class));
					break;
				case R.drawable.menu_pad_icon:
					startActivity(new Intent(ctx, padView.class));
					break;
				case R.drawable.menu_fpl_icon:
					startActivity(new Intent(ctx, flightPlanView.class));
					break;
				case R.drawable.menu_history_icon:
					startActivity(new Intent(ctx, historyList.class));
					break;
				case R.drawable.menu_log_icon:
					Intent intent;
					// A log status of 0 opens the log menu; any other status opens the progress
					// screen instead.
					if (renronexMain.logData.status == 0) {
						intent = new Intent(ctx, logMenu.class);
					} else {
						intent = new Intent(ctx, logProgress.class);
					}
					startActivity(intent);
					break;
				case R.drawable.menu_aircraft_icon:
					startActivity(new Intent(ctx, logAircraftMenu.class));
					break;
				case R.drawable.menu_cert_icon:
					startActivity(new Intent(ctx, logCertificatesMenu.class));
					break;
				case R.drawable.menu_config_icon:
					startActivity(new Intent(ctx, configMenu.class));
					break;
				// Ids with no case here are ignored.
				default:
				}
			}
        });
        listView.setAdapter(adapter);
	}

	/****************************************************************/
	/** Button callbacks and onClick event handlers	*/
	/****************************************************************/
	
	public void backPressed(View view) {
		// Closes the menu without starting another screen.
		finish();
	}
	
}
