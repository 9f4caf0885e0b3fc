/*
 * Runway rows are built from renronexMain.aptData.aptData.aptRWY. Each row shows the designator as
 * decoded by renronexMain.funcs.DecodeRWY, the size as "length x width m", and the description.
 * The count follows the array length, so the array must exist before the list is drawn.
 */
package com.renronex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lists the runways in renronexMain.aptData.aptData.aptRWY, one row per array entry, with
 * alternating background colours.
 */
public class aptMenuRwyAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private int hiColor = Color.argb(255, 90, 90, 120);
	private int loColor = Color.argb(255, 60, 60, 80);
	private int bkgColor = hiColor;
	public aptMenuRwyAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	private class ViewHolder {
		LinearLayout bkgLine;
		TextView rwys;
		TextView rwyData;
		TextView rwyDescr;
	}

	@Override
	public int getCount() {
		return renronexMain.aptData.aptData.aptRWY.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// The frequency-list row layout is reused here: the designator goes into the freq view,
		// the size into the size view and the text into the descr view.
		View v = inflater.inflate(R.layout.rwy_freq_list_item, null);
		holder.bkgLine = (LinearLayout) v.findViewById(R.id.line_color);
		holder.rwys = (TextView) v.findViewById(R.id.freq_list_freq);
		holder.rwyData = (TextView) v.findViewById(R.id.freq_list_size);
		holder.rwyDescr = (TextView) v.findViewById(R.id.freq_list_descr);

		v.setTag(holder);

		// Even positions get loColor and odd positions get hiColor; for example, position 2 gives
		// 1.0 == 1, so it is low.
		if(position / 2.0 == position / 2) { bkgColor = loColor; } else { bkgColor = hiColor; }
		holder.bkgLine.setBackgroundColor(bkgColor);

		holder.rwys.setText(renronexMain.funcs.DecodeRWY(renronexMain.aptData.aptData.aptRWY[position].rwyDesign));
		// A width of 1 never pads, so a length of 2400 and a width of 45 print as "2400x45m". The
		// %d conversion requires integral field types, otherwise the formatter throws.
		holder.rwyData.setText(String.format("%01d", renronexMain.aptData.aptData.aptRWY[position].rwyLength) + "x" + String.format("%01d", renronexMain.aptData.aptData.aptRWY[position].rwyWidth) +"m");
		holder.rwyDescr.setText(renronexMain.aptData.aptData.aptRWY[position].rwyDescription);

		return v;
	}

	@Override
	public Filter getFilter() {
		// No filtering is offered, so callers get null here.
		return null;
	}
}
