/*
 * Builds the rows of a list of routes from maps keyed "name", "dist", "track" and "selected",
 * shading alternate rows and showing a checkbox per row. Ticking or clearing a box writes "1" or
 * "0" back into the data list. It then enables the delete button, with its matching icon, only
 * while at least one row is selected. The list given to the constructor is used directly, so
 * selections made here are seen by whoever holds it.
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

import java.util.HashMap;
import java.util.List;

public class routeMenuAdapter extends BaseAdapter implements Filterable {
    private int hiColor = Color.argb(255,90,90,120);
    private int loColor = Color.argb(255,60,60,80);
    /**
     * Colour of the row being built; overwritten for each row by getView.
     */
    private int bkgColor = hiColor;

    private Button btnDelete = null; 
	private List<HashMap<String, String>> dataList = null; 
    private LayoutInflater inflater;
    
    /**
     * Keeps the caller's list and delete button as given; the button's state is refreshed only
     * when a checkbox changes.
     */
    public routeMenuAdapter(Context context, List<HashMap<String, String>> tData, Button tButton) {
        inflater = LayoutInflater.from(context);
        this.btnDelete = tButton;
        this.dataList = tData;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = new ViewHolder();
    	// A fresh row is inflated on every call and convertView is not reused, so no listener from
    	// an earlier row is left on the checkbox.
    	convertView = inflater.inflate(R.layout.route_list_item, null);
    	holder.bkgLine = (LinearLayout)convertView.findViewById(R.id.line_color);
        holder.name = (TextView)convertView.findViewById(R.id.route_list_name);
        holder.dist = (TextView)convertView.findViewById(R.id.route_list_dist);
        holder.track = (TextView)convertView.findViewById(R.id.route_list_tofrom);
        holder.checked = (CheckBox)convertView.findViewById(R.id.route_list_selected);
        convertView.setTag(holder);
    	
        // alternate row colors
        if (position/2.0 == (int)(position/2))
        	this.bkgColor = this.loColor;
        else
        	this.bkgColor = this.hiColor;
		// Even positions get loColor and odd ones hiColor: for position 3, 3/2.0 is 1.5 and
		// (int)(3/2) is 1, so the row is hiColor.
		holder.bkgLine.setBackgroundColor(this.bkgColor);
		
    	holder.name.setText(this.dataList.get(position).get("name"));
    	holder.dist.setText(this.dataList.get(position).get("dist"));
    	holder.track.setText(this.dataList.get(position).get("track"));
    	
    	// The checked state is set before the listener is attached, so restoring it neither writes
    	// back to the list nor touches the button.
    	if (this.dataList.get(position).get("selected").compareTo("1") == 0)
    		holder.checked.setChecked(true);
    	else
    		holder.checked.setChecked(false);

    	holder.checked.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					// The row's map is replaced with a copy holding every key, with "selected" set.
					HashMap<String, String> map = new HashMap<String, String>(dataList.get(position));
					if (arg1 == true) {
						map.put("selected", "1");
					} else {
						map.put("selected", "0");
					}
					// position is captured as final, so each listener updates only the row it was
					// built for.
					dataList.set(position, map);
					buttonSet();
				}
    	});
    
        return (convertView);
    }
    
    @Override
    public Filter getFilter() {
        return null;
    }
    
    private final class ViewHolder {
    	LinearLayout bkgLine;
        TextView name;
        TextView track;
        TextView dist;
        CheckBox checked;
    }
    
    private void buttonSet() {
    	boolean iRet = false;
    	// Stops at the first selected row; an empty list leaves the button disabled.
    	for (int i=0; i<this.dataList.size(); i++) {
    		if (this.dataList.get(i).get("selected").compareTo("1") == 0) {
    			iRet = true;
    			break;
    		}
    	}
    	this.btnDelete.setEnabled(iRet);
		if (btnDelete.isEnabled()) {
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon);
		} else {
			btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
		}
		System.gc();
    }
}
