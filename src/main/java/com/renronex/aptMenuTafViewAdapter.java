/*
 * Draws the rows of the static aptMenuTafView.dataList, styling each by its "type" value. Type "1"
 * gives a bordered, centred header in black 16-point text. Type "2" is singled out only as the
 * first row, as an 80-pixel-tall centred line in white. Anything else is plain text.
 */
package com.renronex;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

public class aptMenuTafViewAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	public aptMenuTafViewAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	private class ViewHolder {
		LinearLayout lineLayout;
		TextView line;
	}

	@Override
	public int getCount() {
		return aptMenuTafView.dataList.size();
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
		// A new row is inflated on every call and convertView is not reused, so header styling
		// never leaks into later rows.
		View v = inflater.inflate(R.layout.apt_taf_item, null);
		holder.lineLayout = (LinearLayout) v.findViewById(R.id.apt_taf_line_layout);
		holder.line = (TextView) v.findViewById(R.id.apt_taf_line);
		v.setTag(holder);

		// Each entry must carry a "type" key, or compareTo throws a NullPointerException.
		if(aptMenuTafView.dataList.get(position).get("type").compareTo("1") == 0) {
			holder.lineLayout.setBackgroundResource(R.drawable.search_border);
			holder.line.setTextColor(0xFF000000);
			holder.line.setTextSize(16);
			holder.line.setGravity(Gravity.CENTER);
			holder.line.setText(aptMenuTafView.dataList.get(position).get("text"));
		} else if(aptMenuTafView.dataList.get(position).get("type").compareTo("2") == 0 && position == 0) {
			holder.lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
			holder.line.setTextColor(0xFFFFFFFF);
			holder.line.setGravity(Gravity.CENTER);
			holder.line.setText(aptMenuTafView.dataList.get(position).get("text"));
		} else {
			holder.line.setText(aptMenuTafView.dataList.get(position).get("text"));
		}
		return v;
	}

	@Override
	public Filter getFilter() {
		// No filtering is offered, so callers get null here.
		return null;
	}
}
