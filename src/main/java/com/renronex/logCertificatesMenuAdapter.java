/*
 * Feeds the shared expiry list to a ListView, one row per entry, showing its name, formatted date,
 * days left and an alert icon. Building the adapter clears every entry's selected flag. Each row's
 * checkbox writes its flag back into the list and calls logCertificatesMenu.buttonSet, so the
 * delete button follows the selection. Rows are read live from the shared list, so a redraw shows
 * its current contents.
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
 * Rows map one-to-one onto renronexMain.myExpires.expireData, so a row position is the list index.
 */
public class logCertificatesMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int hiColor = Color.argb(255, 90, 90, 120);
	private int loColor = Color.argb(255, 60, 60, 80);
	/**
	 * Set again for every row, so its starting value only matters before the first getView.
	 */
	private int bkgColor = hiColor;
	/**
	 * Unit label printed after the day count.
	 */
	private String sDays = "";

	/**
	 * Clears each entry's selected flag, so a new adapter always starts with nothing selected.
	 */
	public logCertificatesMenuAdapter(Context context, String tDays) {
		inflater = LayoutInflater.from(context);
		sDays = tDays;
	    for (int i = 0; i < renronexMain.myExpires.expireData.size(); i++) {
		    flightAircraftExpires tData = renronexMain.myExpires.expireData.get(i);
		    tData.selected = false;
		    renronexMain.myExpires.expireData.set(i, tData);
	    }
	}

	public int getCount() {
		return renronexMain.myExpires.expireData.size();
	}

	public flightAircraftExpires getItem(int position) {
		return renronexMain.myExpires.expireData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so each row's checkbox
		// listener is bound to its own position and entry.
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.log_mycertificates_item, null);
		holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
		holder.tAlert = (ImageView) convertView.findViewById(R.id.acf_alert);
		holder.checked = (CheckBox) convertView.findViewById(R.id.acf_selected);
		holder.tName = (TextView) convertView.findViewById(R.id.expire_name);
		holder.tValue = (TextView) convertView.findViewById(R.id.expire_value);
		holder.tDisp = (TextView) convertView.findViewById(R.id.expire_disp);
		convertView.setTag(holder);
		final flightAircraftExpires tData = renronexMain.myExpires.expireData.get(position);
		// alternate row colours: even rows dark, odd rows light
		if (((double)position/2.0) == ((int)position/2))
			bkgColor = loColor;
		else
			bkgColor = hiColor;
		holder.bkgLine.setBackgroundColor(bkgColor);
		// Values 1 and 2 pick the two alert drawables, and 0 clears the image; any other value
		// leaves the layout's default.
		switch (tData.alarmIcon) {
		case 0:
			holder.tAlert.setImageBitmap(null);
			break;
		case 1:
			holder.tAlert.setImageResource(R.drawable.menu_alert_icon_y);
			break;
		case 2:
			holder.tAlert.setImageResource(R.drawable.menu_alert_icon_r);
			break;
		}
		// Set before the listener is attached, so restoring the state does not call buttonSet.
		holder.checked.setChecked(tData.selected);
		holder.tName.setText(tData.expireTitle);
		final String nValue = renronexMain.funcs.getDate(tData.expires);
		// calcDays gets the zero-based month, as the date picker uses; the int cast drops the
		// fraction, so 2.7 days prints as "2".
		double vDisp = renronexMain.funcs.calcDays(Integer.valueOf(tData.expires.substring(0, 4)), Integer.valueOf(tData.expires.substring(4, 6)) - 1, Integer.valueOf(tData.expires.substring(6)));
		final String nDisp = String.format("%01d", (int)vDisp) + " " + sDays;
		// The first colour is for zero or fewer days and the second for up to 30; for example 30.0
		// gets the second and 30.5 gets white.
		if (vDisp <= 0)
			holder.tDisp.setTextColor(Color.argb(255, 255, 128, 128));
		else if (vDisp <= 30)
			holder.tDisp.setTextColor(Color.argb(255, 255, 255, 128));
		else
			holder.tDisp.setTextColor(Color.argb(255, 255, 255, 255));
		holder.tValue.setText(nValue);
		holder.tDisp.setText(nDisp);
		holder.checked.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				tData.selected = isChecked;
				// Writes the same object back at its own index, since row positions are list
				// indexes.
				renronexMain.myExpires.expireData.set(position, tData);
				logCertificatesMenu.buttonSet();
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		LinearLayout bkgLine;
		ImageView tAlert;
		CheckBox checked;
		TextView tName;
		TextView tValue;
		TextView tDisp;
	}

}
