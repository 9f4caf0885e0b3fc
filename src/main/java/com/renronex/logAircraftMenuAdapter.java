/*
 * Builds each aircraft row with alternating shading, an alarm icon, the tail number, a price, and
 * the manufacturer plus model. The constructor clears every aircraft's selected flag before any
 * row is shown. getView inflates a new row view on every call and ignores convertView.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lists the aircraft in renronexMain.fltAcf.aircraftList. Checkboxes write the selection back into
 * that shared list and notify logAircraftMenu.
 */
public class logAircraftMenuAdapter extends BaseAdapter 
{

	private LayoutInflater inflater;

	private int hiColor = Color.argb(0xFF, 0x5A, 0x5A, 0x78);
	private int loColor = Color.argb(0xFF, 0x3C, 0x3C, 0x50);
	private int bkgColor = hiColor;

	public logAircraftMenuAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);

		for(int loop=0;loop<renronexMain.fltAcf.aircraftList.size();loop++)
		{
			flightAircraftItem tData = renronexMain.fltAcf.aircraftList.get(loop);
			tData.selected = false;
			// The same object goes back at its own index, so the list's order and size stay as
			// they were.
			renronexMain.fltAcf.aircraftList.set(loop, tData);
		}
	}	
	
	@Override
	public int getCount() 
	{
		return renronexMain.fltAcf.aircraftList.size();
	}

	@Override
	public flightAircraftItem getItem(int position) 
	{
		return renronexMain.fltAcf.aircraftList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{

		ViewHolder holder = new ViewHolder();

		View view = inflater.inflate(R.layout.log_aircraft_item,null);
		//Bind Views to Fields
		holder.bkgLine = (LinearLayout) view.findViewById(R.id.line_color);
		holder.tAlert = (ImageView) view.findViewById(R.id.acf_alert);
		holder.checked = (CheckBox) view.findViewById(R.id.acf_selected);
		holder.tId = (TextView) view.findViewById(R.id.acf_id);
		holder.tPrice = (TextView) view.findViewById(R.id.acf_price);
		holder.tModel = (TextView) view.findViewById(R.id.acf_model);
		view.setTag(holder);

		// True for even positions, which get the darker loColor; odd positions get hiColor.
		if( (position/2.0) == (position/2) ) 
		{
			bkgColor = loColor;
		}
		else
		{
			bkgColor = hiColor;
		}
		//Retrieve Data from Location
		final flightAircraftItem tData = renronexMain.fltAcf.aircraftList.get(position);
		// The price is the stringValue that getValuesByTime returns for this tail number and a
		// time of 1.0; the price text is blank when the result's exist flag is false.
		flightAircraftReturnValue tPrice = renronexMain.fltAcf.getValuesByTime(tData.tailNumber, (double) 1.0);
		
		holder.bkgLine.setBackgroundColor(bkgColor);
		holder.tId.setText(tData.tailNumber);
		if(tPrice.exist)
		{
			holder.tPrice.setText(tPrice.stringValue);
		}
		else
		{
			holder.tPrice.setText("");
		}
		holder.tModel.setText(tData.manufacturer + " " +tData.model);
		// Icon 0 clears the image, 1 and 2 show the yellow and red alert icons, and other values
		// leave the layout's image in place.
		switch(tData.alarmIcon)
		{
			case 0:
				holder.tAlert.setImageBitmap(null);
				break;
			case 1:
				holder.tAlert.setImageResource(R.drawable.menu_alert_icon_y);
				break;
			case 2:
				holder.tAlert.setImageResource(R.drawable.menu_alert_icon_r);
				break;
			default:
				break;
		}
		holder.checked.setChecked(tData.selected);
		// Registered after setChecked, so restoring the stored state does not fire it; only a user
		// tap reaches the write-back.
		holder.checked.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener()
		{
			@Override
	    	public void onCheckedChanged(CompoundButton arg0, boolean arg1)
	    	{
				tData.selected = arg1;
				renronexMain.fltAcf.aircraftList.set(position, tData);
				logAircraftMenu.buttonSet();
	    	}
	    });
		
		return view;
	}
	
	private final class ViewHolder 
	{
		LinearLayout bkgLine;
		ImageView tAlert;
		CheckBox checked;
		TextView tId;
		TextView tPrice;
		TextView tModel;
	}
	
}
