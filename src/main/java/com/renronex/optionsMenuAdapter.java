/*
 * Supplies the rows of the options list, one button per entry, built from two parallel arrays of
 * icon and text resource ids. Each row's click reports that row's icon drawable id to a single
 * buttonPressed listener, which the owning activity sets. For the aircraft and certificate rows,
 * the icon is swapped for a yellow or red variant based on alarm levels read from renronexMain
 * when the row is built.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

public class optionsMenuAdapter extends BaseAdapter {
    /**
     * Callback for row clicks; buttonIndex is the entry's drawable id from menuArray, not its list
     * position.
     */
    public interface buttonPressed {
        void onMenuButton (int buttonIndex);
    }
    private buttonPressed buttonListener = null;
    
	/**
	 * Row order and identity: index i is row i, and the drawable id also serves as the button
	 * identifier sent to the listener.
	 */
	private int[] menuArray = {R.drawable.menu_who_icon, R.drawable.menu_checklists_icon, R.drawable.menu_biblio_icon,
							R.drawable.menu_pad_icon, R.drawable.menu_fpl_icon, R.drawable.menu_history_icon,
							R.drawable.menu_log_icon, R.drawable.menu_aircraft_icon, R.drawable.menu_cert_icon, 
							R.drawable.menu_config_icon};
	/**
	 * Must match menuArray in length and order, because getCount uses menuArray's length and
	 * getView indexes both arrays with the same position.
	 */
	private int[] menuText = {R.string.options_who, R.string.options_checklist, R.string.options_biblio,
							R.string.options_pad, R.string.options_plan, R.string.options_history,
							R.string.options_log, R.string.options_aircrafts, R.string.options_cert,
							 R.string.options_config};
	private LayoutInflater inflater;

	public optionsMenuAdapter(Context context) {
           inflater = LayoutInflater.from(context);
    }
    
    public void setButtonListener (buttonPressed listener) {
    	buttonListener = listener;
    }
	
	@Override
	public int getCount() {
		return menuArray.length;
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are never looked up through the adapter; clicks reach the activity only through the
		// button listener.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call and convertView is ignored, so the holder is
		// only attached as a tag.
		ViewHolder holder = new ViewHolder();
			   	  View   view = inflater.inflate(R.layout.options_item, null);
      			  holder.btn1 = (Button)view.findViewById(R.id.button1);
            view.setTag(holder);
		
		// Alarm level 0 shows the normal icon, 1 the _y variant and 2 the _r variant; any other
		// value leaves whatever drawable the row layout sets.
		if (menuArray[position] == R.drawable.menu_aircraft_icon) {
			switch (renronexMain.fltAcf.alarmIcon) {
			case 0:
				holder.btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_aircraft_icon, 0, 0, 0);
				break;
			case 1:
				holder.btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_aircraft_icon_y, 0, 0, 0);
				break;
			case 2:
				holder.btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_aircraft_icon_r, 0, 0, 0);
				break;
			}
		} else if (menuArray[position] == R.drawable.menu_cert_icon) {
			switch (renronexMain.myExpires.alarmIcon) {
			case 0:
				holder.btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_cert_icon, 0, 0, 0);
				break;
			case 1:
				holder.btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_cert_icon_y, 0, 0, 0);
				break;
			case 2:
				holder.btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_cert_icon_r, 0, 0, 0);
				break;
			}
		} else {
			holder.btn1.setCompoundDrawablesWithIntrinsicBounds(menuArray[position], 0, 0, 0);
		}
		holder.btn1.setText(menuText[position]);
		// The click captures position and sends menuArray[position]; if no listener has been set,
		// the click does nothing.
		holder.btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if (buttonListener != null) {
		            buttonListener.onMenuButton (menuArray[position]);
				}
			}
        });
		
		return view;
	}

	private final class ViewHolder{
		Button btn1;
	}

}
