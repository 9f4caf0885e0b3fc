/*
 * Shows the waypoints held in renronexMain.rteData.rteList as list rows, with alternating shades
 * and the selected colour on the row at rteIndex. Rows from rteIndex onward also show time,
 * heading and distance, and earlier rows leave those columns blank. Ticking a row's checkbox
 * writes the item's selected flag back into the shared list. buttonSet then refreshes the two
 * buttons handed in by the caller, enabling delete while any waypoint is ticked.
 */
package com.renronex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

public class routeMenuExecAdapter extends BaseAdapter implements Filterable {
	
	private LayoutInflater inflater;
	private int hiColor = Color.argb(0xff, 90, 90, 120);
	private int loColor = Color.argb(0xff, 60, 60, 80);
	private int bkgColor = hiColor;
	private Button apDel = null;
	private Button apInvert = null;
	
	/**
	 * tButton1 becomes the delete button, which follows the tick state; tButton2 only has its icon
	 * matched to whatever enabled state it already has.
	 */
	public routeMenuExecAdapter(Context context, Button tButton1, Button tButton2) {
		inflater = LayoutInflater.from(context);
		apDel = tButton1;
		apInvert = tButton2;
	}

	@Override
    public int getCount() {
        return renronexMain.rteData.rteList.size();
    }

    @Override
    public Object getItem(int position) {
            // The item is the position itself, boxed; route data is read from rteList, not from
            // here.
            return position;
    }

    @Override
    public long getItemId(int position) {
            return position;
    }
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and does not reuse convertView, so every row gets fresh
		// views and no listener from an earlier row.
		final ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.route_exec_item, null);
		holder.bkgLine = (LinearLayout)convertView.findViewById(R.id.line_color);
		holder.checked = (CheckBox)convertView.findViewById(R.id.route_wpt_selected);
		holder.id = (TextView)convertView.findViewById(R.id.route_wpt_id);
		holder.latlon = (TextView)convertView.findViewById(R.id.route_wpt_latlon);
		holder.name = (TextView)convertView.findViewById(R.id.route_wpt_name);
		holder.ete = (TextView)convertView.findViewById(R.id.route_wpt_ete);
		holder.eta = (TextView)convertView.findViewById(R.id.route_wpt_eta);
		holder.hdg = (TextView)convertView.findViewById(R.id.route_wpt_hdg);
		holder.dist = (TextView)convertView.findViewById(R.id.route_wpt_dist);
		convertView.setTag(holder);
		routeDataItem tData = renronexMain.rteData.rteList.get(position);
		// Integer division makes the two sides equal only for even positions: 4/2.0 = 2 = 4/2
		// gives loColor, while 3/2.0 = 1.5 differs from 1 and gives hiColor.
		if (position / 2.0 == position / 2)
			bkgColor = loColor;
		else
			bkgColor = hiColor;
		if (position == renronexMain.rteData.rteIndex)
			bkgColor = renronexMain.selectedColor;
		holder.bkgLine.setBackgroundColor(bkgColor);
		// Only the middle waypoints can be ticked; with five items, positions 1 to 3 are enabled
		// and the first and last are not.
		if (position > 0 && position < renronexMain.rteData.rteList.size() - 1) {
			holder.checked.setEnabled(true);
		} else {
			holder.checked.setEnabled(false);
		}
		holder.checked.setChecked(tData.selected);
		holder.id.setText(tData.id);
		holder.latlon.setText(renronexMain.funcs.Lat2Str(tData.lat, false) + " - " + renronexMain.funcs.Lon2Str(tData.lon, false));
		holder.name.setText(tData.name);
		if (position < renronexMain.rteData.rteIndex) {
			holder.ete.setText("");
			holder.eta.setText("");
			holder.hdg.setText("");
			holder.dist.setText("");
		} else {
			holder.ete.setText("ETE: " + renronexMain.funcs.CalcETE(tData.dist, 0));
			holder.eta.setText("ETA: " + renronexMain.funcs.CalcETA(tData.dist, 0));
			// The heading is truncated, not rounded, and padded to three digits, so 7.9 shows as
			// "007º".
			holder.hdg.setText(String.format("%03d", (int)tData.hdg) + "º");
			holder.dist.setText(renronexMain.funcs.Dist2Str(tData.legDist) + "/" + renronexMain.funcs.Dist2Str(tData.dist));
		}
		
		// The listener is attached after setChecked, so filling the row does not fire it; the
		// captured position ties each box to its own rteList entry.
		holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				routeDataItem nData = renronexMain.rteData.rteList.get(position);
				nData.selected = isChecked;
				renronexMain.rteData.rteList.set(position, nData);
				buttonSet();
			}
		});
		
		return convertView;
	}
	
	@Override
    public Filter getFilter() {
            return null;
    }
	
	private final class ViewHolder {
		LinearLayout bkgLine;
		CheckBox checked;
		TextView id;
		TextView latlon;
		TextView name;
		TextView ete;
		TextView eta;
		TextView hdg;
		TextView dist;
    }

	private void buttonSet() {
		// The scan stops at the first ticked item; an empty list leaves delete disabled.
		boolean iRet = false;
		for (int i = 0; i < renronexMain.rteData.rteList.size(); i++) {
			if (renronexMain.rteData.rteList.get(i).selected) {
				iRet = true;
				break;
			}
		}
		apDel.setEnabled(iRet);
		// The icons follow each button's enabled state, so the invert icon reflects whatever
		// enabled state other code gave that button.
		if (apInvert.isEnabled())
			apInvert.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_rev_icon);
		else
			apInvert.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_rev_icon_off);
		if (apDel.isEnabled())
			apDel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon);
		else
			apDel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
		System.gc();
	}
	
}
