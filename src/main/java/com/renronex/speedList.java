/*
 * Shows the rows of a speedListAdapter in the list view of the speed_list layout, and backPressed
 * simply closes the screen.
 */
package com.renronex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class speedList extends Activity  {
	
	private speedListAdapter adapter = null;
	private ListView listView = null;
	private Context ctx = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// The adapter is built before screenSet so the list can be bound as soon as the layout is
		// inflated.
		adapter = new speedListAdapter(ctx);
		screenSet();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	    
	private void screenSet() {
		setContentView(R.layout.speed_list);
		listView = (ListView) findViewById(R.id.spd_listview);
		listView.setAdapter(adapter);
		System.gc();
	}
	
	public void backPressed(View view) {
		finish();
	}

}
