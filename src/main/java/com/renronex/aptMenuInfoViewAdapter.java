/*
 * Supplies list rows for the static aptMenuInfoView.dataList, whose maps carry "date" and "text"
 * keys. Each row is inflated fresh from apt_info_item. A row whose "date" is "1" is drawn as a
 * centred black-text header in a bordered band with its date column collapsed. Every other row
 * shows its date and text on a background that alternates by position.
 */
package com.renronex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

public class aptMenuInfoViewAdapter extends BaseAdapter implements Filterable
{
	private LayoutInflater inflater;
	private int hiColor = Color.argb(0xff, 90, 90, 120);
	private int loColor = Color.argb(0xff, 60, 60, 80);
	/**
	 * Overwritten in getView for each non-header row, so it holds only the colour of the row drawn
	 * last.
	 */
	private int bkgColor = hiColor;
	
	public aptMenuInfoViewAdapter(Context ctx)
	{
		inflater = LayoutInflater.from(ctx);
	}
	@Override
	public int getCount()
	{
		return aptMenuInfoView.dataList.size();
	}
	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the row map; row data is read from dataList by index.
		return position;
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = new ViewHolder();
		// convertView is ignored and a new row is inflated on every call, so the tag set below is
		// never read back here.
		View iv = inflater.inflate(R.layout.apt_info_item, null);
		vh.bkgLine = (LinearLayout)iv.findViewById(R.id.line_color);
		vh.lineLayout = (LinearLayout)iv.findViewById(R.id.apt_info_line_layout);
		vh.date = (TextView)iv.findViewById(R.id.apt_info_date);
		vh.text = (TextView)iv.findViewById(R.id.apt_info_text);
		iv.setTag(vh);
		
		if (aptMenuInfoView.dataList.get(position).get("date").compareTo("1") == 0)
		{
			vh.lineLayout.setBackgroundResource(R.drawable.search_border);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 50);
			vh.lineLayout.setLayoutParams(layoutParams);
			vh.date.setText("");
			// A 2-pixel-wide date column leaves the header text almost the full row width.
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(2,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			vh.date.setLayoutParams(layoutParams2);
			vh.text.setTextColor(Color.BLACK);
			vh.text.setTextSize(12);
			vh.text.setGravity(Gravity.CENTER);
			vh.text.setText(aptMenuInfoView.dataList.get(position).get("text"));
		}
		else
		{
			// True only for even positions: position 4 gives 2.0 == 2, so loColor; position 3
			// gives 1.5 against 1, so hiColor.
			if (position / 2.0 == position / 2)
				bkgColor = loColor;
			else
				bkgColor = hiColor;
			
			vh.bkgLine.setBackgroundColor(bkgColor);
			vh.date.setText(aptMenuInfoView.dataList.get(position).get("date"));
			vh.text.setText(aptMenuInfoView.dataList.get(position).get("text"));
		}

		return iv;
	}
	@Override
	public Filter getFilter()
	{
		return null;
	}

	private class ViewHolder
	{
		LinearLayout bkgLine;
		LinearLayout lineLayout;
		TextView date;
        TextView text;
    }
}
