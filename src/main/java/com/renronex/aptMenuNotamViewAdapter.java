/*
 * Shows the entries of the static aptMenuNotamView.dataList as list rows, reading that list on
 * every call rather than keeping its own copy. An entry whose "type" is "1" is drawn as a
 * bordered, centred, single-line header 50 pixels tall in black 12-point text. Every other entry
 * is drawn as a plain text line whose background alternates between two colours according to the
 * row's position.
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

public class aptMenuNotamViewAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private int hiColor = Color.argb(255, 90, 90, 120);
	private int loColor = Color.argb(255, 60, 60, 80);
	/**
	 * Scratch value that getView overwrites for each non-header row before it is applied.
	 */
	private int bkgColor = hiColor;
	public aptMenuNotamViewAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	private class ViewHolder {
		LinearLayout bkgLine;
		LinearLayout lineLayout;
		TextView line;
	}

	@Override
	public int getCount() {
		return aptMenuNotamView.dataList.size();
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
		// A fresh row is inflated on every call and convertView is ignored, so no styling from one
		// row can carry over into another.
		ViewHolder holder = new ViewHolder();
		View v = inflater.inflate(R.layout.apt_notam_item, null);
		holder.bkgLine = (LinearLayout) v.findViewById(R.id.line_color);
		holder.lineLayout = (LinearLayout) v.findViewById(R.id.apt_notam_line_layout);
		holder.line = (TextView) v.findViewById(R.id.apt_notam_line);
		v.setTag(holder);

		// Every entry must hold a "type" key, because compareTo on a missing value throws a
		// NullPointerException.
		if(aptMenuNotamView.dataList.get(position).get("type").compareTo("1") == 0) {
			holder.lineLayout.setBackgroundResource(R.drawable.search_border);
			holder.lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50));
			holder.line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			holder.line.setTextColor(0xFF000000);
			holder.line.setTextSize(12);
			holder.line.setGravity(Gravity.CENTER);
			holder.line.setLines(1);
			holder.line.setText(aptMenuNotamView.dataList.get(position).get("text"));
		} else {
			// The test is true only for even positions: 4/2.0 is 2.0, which equals 4/2 = 2, giving
			// loColor, while 5/2.0 is 2.5, which is not 2, giving hiColor. Header rows still count
			// towards the parity.
			if(position / 2.0 == position / 2) { bkgColor = loColor; } else { bkgColor = hiColor; }
			holder.bkgLine.setBackgroundColor(bkgColor);
			holder.line.setText(aptMenuNotamView.dataList.get(position).get("text"));
		}

		return v;
	}

	@Override
	public Filter getFilter() {
		// No filtering is offered, so callers get null here.
		return null;
	}
}
