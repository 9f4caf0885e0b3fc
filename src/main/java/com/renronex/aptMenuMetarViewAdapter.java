/*
 * Renders rows of the static aptMenuMetarView.dataList, each a map with "type" and "text" keys.
 * Type "1" becomes a centred header on the bordered background. Type "2" at position 0 becomes a
 * 100-pixel black band with a weather icon picked by the text's first digit. Every other row is
 * plain text. A new row is inflated on every call, and convertView is ignored.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class aptMenuMetarViewAdapter extends BaseAdapter implements Filterable
{
	private LayoutInflater inflater;
	public aptMenuMetarViewAdapter(Context ctx)
	{
		inflater = LayoutInflater.from(ctx);
	}
	@Override
	public int getCount()
	{
		return aptMenuMetarView.dataList.size();
	}
	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the map; row data is read from dataList by index.
		return position;
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = new ViewHolder();
		View iv = inflater.inflate(R.layout.apt_metar_item, null);
		vh.lineLayout = (LinearLayout)iv.findViewById(R.id.apt_metar_line_layout);
		vh.line = (TextView)iv.findViewById(R.id.apt_metar_line);
		vh.icon = (ImageView)iv.findViewById(R.id.apt_metar_icon);
		iv.setTag(vh);

		// Every map needs a "type" key, because compareTo on a missing value throws
		// NullPointerException.
		if (aptMenuMetarView.dataList.get(position).get("type").compareTo("1") == 0)
		{
			vh.lineLayout.setBackgroundResource(R.drawable.search_border);
			vh.line.setTextColor(Color.BLACK);
			vh.line.setTextSize(16);
			vh.line.setGravity(Gravity.CENTER);
			vh.line.setText(aptMenuMetarView.dataList.get(position).get("text"));
		}
		else if (aptMenuMetarView.dataList.get(position).get("type").compareTo("2") == 0 && position == 0)
		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
			vh.lineLayout.setLayoutParams(layoutParams);
			vh.lineLayout.setBackgroundColor(Color.BLACK);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT);
			vh.icon.setLayoutParams(layoutParams2);
			vh.icon.setBackgroundColor(Color.BLACK);
			// The text must start with a digit, or Integer.valueOf throws NumberFormatException;
			// digits 0, 8 and 9 leave the icon empty.
			vh.line.setTextColor(Color.WHITE);

			// The first character of the text selects the weather icon
			switch (Integer.valueOf(aptMenuMetarView.dataList.get(position).get("text").substring(0,1)))
			{
			case 1:
				vh.icon.setImageResource(R.drawable.metar1);
				break;
			case 2:
				vh.icon.setImageResource(R.drawable.metar2);
				break;
			case 3:
				vh.icon.setImageResource(R.drawable.metar3);
				break;
			case 4:
				vh.icon.setImageResource(R.drawable.metar4);
				break;
			case 5:
				vh.icon.setImageResource(R.drawable.metar5);
				break;
			case 6:
				vh.icon.setImageResource(R.drawable.metar6);
				break;
			case 7:
				vh.icon.setImageResource(R.drawable.metar7);
				break;
			}
			// substring(1) drops the icon digit: text "3Light rain" shows icon metar3 and the
			// words "Light rain".
			vh.line.setGravity(Gravity.CENTER);
			vh.line.setText(aptMenuMetarView.dataList.get(position).get("text").substring(1));
		}
		else
			vh.line.setText(aptMenuMetarView.dataList.get(position).get("text"));
		
		return iv;
	}
	@Override
	public Filter getFilter()
	{
		return null;
	}

	private class ViewHolder
	{
		LinearLayout lineLayout;
		TextView line;
        ImageView icon;
    }
 }
