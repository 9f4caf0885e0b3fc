/*
 * Supplies the rows of the frequency list for the current airport, one row per entry of the shared
 * aptFreq array, with alternating background colors and each frequency shown in megahertz. Every
 * row is inflated new and filled from the array by its position.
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
 * Frequency list for the current airport. Rows are read straight from renronexMain.aptData by
 * position.
 */
public class aptMenuFreqAdapter extends BaseAdapter implements Filterable{
	private int hiColor = Color.argb(0xff, 90, 90, 120);
	private int loColor = Color.argb(0xff, 60, 60, 80);
	private int bkgColor = hiColor;
	private LayoutInflater inflater;

	private class ViewHolder {
		LinearLayout bkgLine;
		TextView freq;
		TextView type;
		TextView Descr;
	}

	public aptMenuFreqAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount(){
		// The array is read on each call, so the count follows whichever airport is in the shared
		// state when the list asks.
		return renronexMain.aptData.aptData.aptFreq.length;
	}

	@Override
	public Object getItem(int position){
		return position;
	}

	@Override
	public long getItemId(int position){
		return (long)position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		String tFreq;
		ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.rwy_freq_list_item, null);
		holder.bkgLine = (LinearLayout)view.findViewById(R.id.line_color);
		holder.freq = (TextView)view.findViewById(R.id.freq_list_freq);
		holder.type = (TextView)view.findViewById(R.id.freq_list_size);
		holder.Descr = (TextView)view.findViewById(R.id.freq_list_descr);
		view.setTag(holder);
		// Compares the exact half with the integer half. Position 4 gives 2.0 and 2, so it counts
		// as even and gets loColor; position 5 gives 2.5 and 2, so it gets hiColor.
		if ((double)((double)position/2.0) == (double)(position/2)){
			this.bkgColor = this.loColor;
		}else{
			this.bkgColor = this.hiColor;
		}
		holder.bkgLine.setBackgroundColor(this.bkgColor);
		// The stored value is divided by 1000 and shown with three decimals, so 118500 becomes
		// "118.500Mhz".
		tFreq = String.format("%3.3f",(double)((double)renronexMain.aptData.aptData.aptFreq[position].Frequency/1000.0))+"Mhz";
		holder.freq.setText(tFreq);
		holder.type.setText(renronexMain.aptData.aptData.aptFreq[position].frqName);
		holder.Descr.setText(renronexMain.aptData.aptData.aptFreq[position].frqDescription);
		return view;
	}


	@Override
	public Filter getFilter(){
		// Returns null, so no filter is offered.
		return null;
	}
}
