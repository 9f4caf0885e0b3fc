/*
 * Shows the expiry entries of logAircraftDetail.myData.expireData as checkable ListView rows. The
 * constructor clears every entry's selected flag. getView then builds each row from the shared
 * entry and works out what remains before expiry: by date, by hours against the Hobbs totals, or
 * by landings. It colours that remainder by how close it is to zero. Ticking a row writes selected
 * back into the shared list and calls logAircraftDetail.buttonSet.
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

public class logAircraftDetailAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;

	private int hiColor = Color.argb(0xFF, 0x5A, 0x5A, 0x78);
	private int loColor = Color.argb(0xFF, 0x3C, 0x3C, 0x50);
	private int bkgColor = hiColor;

	/**
	 * Unit labels appended to the values shown; days and landings come from the caller, while
	 * hours is fixed to "hrs".
	 */
	private String sDays = "";
	private String sHours = "hrs";
	private String sLandings = "";

	public logAircraftDetailAdapter(Context context, String tDays, String tLandings)
	{
		inflater = LayoutInflater.from(context);
		sDays = tDays;
		sLandings = tLandings;
		
		// Every entry starts unselected, so rows open unticked; each entry is written back at the
		// same index.
		for(int loop=0;loop<logAircraftDetail.myData.expireData.size();loop++)
		{
			flightAircraftExpires tData = logAircraftDetail.myData.expireData.get(loop);
			tData.selected = false;
			logAircraftDetail.myData.expireData.set(loop, tData);
		}
	}	
	
	@Override
	public int getCount() 
	{
		return logAircraftDetail.myData.expireData.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return logAircraftDetail.myData.expireData.get(position);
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
	
		// A new row is inflated on each call and convertView is ignored, so no listener or state
		// from an earlier row carries over.
		final ViewHolder holder = new ViewHolder();
		
		View view = inflater.inflate(R.layout.log_aircraft_detail_item,null);
		//Bind Views to Fields
		holder.bkgLine = (LinearLayout) view.findViewById(R.id.line_color);
		holder.tAlert = (ImageView) view.findViewById(R.id.acf_alert);
		holder.checked = (CheckBox) view.findViewById(R.id.acf_selected);
		holder.tName = (TextView) view.findViewById(R.id.expire_name);
		holder.tValue = (TextView) view.findViewById(R.id.expire_value);
		holder.tDisp = (TextView) view.findViewById(R.id.expire_disp);
		holder.tAction = (TextView) view.findViewById(R.id.expire_action);
		view.setTag(holder);
		//Retrieve Data from Location
		final flightAircraftExpires tData = logAircraftDetail.myData.expireData.get(position);
				
		if( (position/2.0) == (position/2) ) 
		{
			bkgColor = loColor;
		}
		else
		{
			bkgColor = hiColor;
		}
		holder.bkgLine.setBackgroundColor(bkgColor);
		// Icon 0 clears the image, 1 and 2 select the yellow and red alert icons, and other values
		// keep the layout's image.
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
		holder.tName.setText(tData.expireTitle);
		
		String nValue = "";
		String nDisp = "";
		double vValue;
		double vDisp;
		switch(tData.expireType)
		{
			// expires is read as four year digits, two month digits and the day from index 6, and
			// the month goes to calcDays reduced by one. The day count is truncated to int for
			// display. At 0 or fewer days the text is light red, up to 30 days light yellow, and
			// white otherwise.
			case 0:
				nValue = renronexMain.funcs.getDate(tData.expires);
				vDisp = renronexMain.funcs.calcDays(Integer.valueOf(tData.expires.substring(0,4)), Integer.valueOf(tData.expires.substring(4,6))-1, Integer.valueOf(tData.expires.substring(6)));
				nDisp = String.format("%01d", (int)vDisp) + " " + sDays;
    			if(vDisp<=0.0)
    			{
    				holder.tDisp.setTextColor(Color.argb(0xFF, 0xFF, 0x80, 0x80));
    			}
    			else if(vDisp<=30.0)
    			{
    				holder.tDisp.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0x80));
    			}
    			else
    			{
    				holder.tDisp.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
    			}
				break;
			case 1:
				vValue = Double.valueOf(tData.expires);
				nValue = renronexMain.funcs.num2str(vValue, 1.0) + " " + sHours;
				// Remainder is the limit minus past plus current Hobbs time: a limit of 100 with
				// 80 past and 12.5 current leaves 7.5 hrs, shown yellow because it is within 10.
				vDisp = vValue - ( logAircraftDetail.myData.pastHobbs + logAircraftDetail.myData.hobbs);
				nDisp = renronexMain.funcs.num2str(vDisp, 1.0) + " " + sHours;
				if(vDisp<=0.0)
				{
    				holder.tDisp.setTextColor(Color.argb(0xFF, 0xFF, 0x80, 0x80));
				}
				else if(vDisp<=10.0)
				{
    				holder.tDisp.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0x80));
				}
    			else
    			{
    				holder.tDisp.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
    			}
				break;
			case 2:
				vValue = Double.valueOf(tData.expires);
				nValue = String.format("%01d",(int)vValue) + " " + sLandings;
				// Same rule for landings, with both values truncated to int: 500 minus (480 plus
				// 15) leaves 5, shown yellow. An expireType outside 0 to 2 leaves both texts
				// empty.
				vDisp = vValue - ( logAircraftDetail.myData.pastLandings + logAircraftDetail.myData.lands);
				nDisp = String.format("%01d",(int)vDisp) + " " + sLandings;
				if(vDisp<=0.0)
				{
    				holder.tDisp.setTextColor(Color.argb(0xFF, 0xFF, 0x80, 0x80));
				}
				else if(vDisp<=10)
				{
    				holder.tDisp.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0x80));
				}
				else
				{
    				holder.tDisp.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
				}				
				break;
		}
		holder.tValue.setText(nValue);
		holder.tDisp.setText(nDisp);
		holder.tAction.setText(tData.expireDescription);
		
		// Registered after setChecked, so showing the stored state does not trigger the
		// write-back; only a user tap does.
		holder.checked.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener()
		{
			@Override
	    	public void onCheckedChanged(CompoundButton arg0, boolean arg1)
	    	{
				tData.selected = arg1;
				logAircraftDetail.myData.expireData.set(position, tData);
				logAircraftDetail.buttonSet();
	    	}
	    });
		
		return view;
	}
	
	private final class ViewHolder 
	{
		LinearLayout bkgLine;
		ImageView tAlert;
		CheckBox checked;
		TextView tName;
		TextView tValue;
		TextView tDisp;
		TextView tAction;
	}
	
}
