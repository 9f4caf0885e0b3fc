/*
 * Feeds a ListView with checklist items taken from the shared checklistMenu.listData.pathData
 * list. The constructor resets each shared item's index, selected and value fields but leaves the
 * adapter's own list empty. Rows appear only after the filter from getFilter runs and publishes
 * the items whose prevPath matches the constraint. Each row shows either a path entry (type 0) or
 * a checkable entry with its action text. Ticking a row's CheckBox writes selected back into the
 * shared list and then calls checklistMenu.buttonSet.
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
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class checklistMenuAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private int hiColor = Color.argb(0xFF, 0x5A, 0x5A, 0x78);
	private int loColor = Color.argb(0xFF, 0x3C, 0x3C, 0x50);
	/**
	 * Overwritten on every getView call; it only carries the color chosen for the row being built.
	 */
	private int bkgColor = hiColor;
    /**
     * Rows currently shown; it starts empty and is refilled only by publishResults.
     */
    private ArrayList<checklistDataItem> listData = new ArrayList<checklistDataItem>();

    public checklistMenuAdapter(Context context)
    {
    	// Cache the LayoutInflate to avoid asking for a new one each time.
        inflater = LayoutInflater.from(context);
        // Initialize items data 
        listData.clear();
        for (int i = 0; i < checklistMenu.listData.pathData.size(); i++) {
        	checklistDataItem tData = checklistMenu.listData.pathData.get(i);
        	// index records the item's slot in pathData so the CheckBox listener can put it back
        	// with set(index, ...); selected and value start false each time an adapter is built.
        	tData.index = i; tData.selected = false; tData.value = false;
        	checklistMenu.listData.pathData.set(i, tData);
        }
    }
    
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public checklistDataItem getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
    	return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // Each call inflates a fresh row instead of reusing convertView, so the listeners set
	    // below are attached to a view that shows only this position.
	    final ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.check_item, null);
		holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
		holder.checked = (CheckBox) convertView.findViewById(R.id.check_check);
		holder.tType = (ImageView) convertView.findViewById(R.id.check_type);
		holder.tTitle = (TextView) convertView.findViewById(R.id.check_title);
		holder.tAction = (TextView) convertView.findViewById(R.id.check_action);
		holder.tValue = (ImageView) convertView.findViewById(R.id.check_value);
		convertView.setTag(holder);
		
		// Set Items Data
	    final checklistDataItem tData = listData.get(position);
	    
		// Set Row Background Color
	    if ((position/2D) == (position/2)) bkgColor = loColor;
		else bkgColor = hiColor;
		// position/2D equals the integer position/2 only for even positions, so even rows get
		// loColor and odd rows hiColor: for position 3, 1.5 differs from 1 and gives hiColor.
		holder.bkgLine.setBackgroundColor(bkgColor);

		// Only deletable items can be ticked; setChecked runs before the listener is attached, so
		// showing the stored state does not call buttonSet.
		holder.checked.setEnabled(tData.canDelete);
		holder.checked.setChecked(tData.selected);
		holder.tTitle.setText(tData.title);
		// Type 0 rows show the path icon (the full variant when canDelete is false) and hide the
		// value icon and the action text; every other type does the reverse.
		if (tData.type == 0) {
			if (tData.canDelete) holder.tType.setImageResource(R.drawable.biblio_path);
			else holder.tType.setImageResource(R.drawable.biblio_path_full);
			holder.tType.setVisibility(View.VISIBLE);
			holder.tType.setEnabled(true);
			holder.tValue.setVisibility(View.GONE);
			holder.tValue.setEnabled(false);
			holder.tAction.setVisibility(View.GONE);
			holder.tAction.setEnabled(false);
			holder.tAction.setText("");
		} else {
			holder.tType.setVisibility(View.GONE);
			holder.tType.setEnabled(false);
			holder.tValue.setVisibility(View.VISIBLE);
			holder.tValue.setEnabled(true);
			holder.tAction.setVisibility(View.VISIBLE);
			holder.tAction.setEnabled(true);
			holder.tAction.setText(tData.action);
			if (tData.value) holder.tValue.setImageResource(R.drawable.checklist_check);
			else holder.tValue.setImageResource(R.drawable.checklist_nocheck);
		}
        
		// --- CheckBox Button Click listener ---
	    holder.checked.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// tData is the same object held in pathData, and set(index) stores it back at its
				// original slot, so the shared list is in step before buttonSet runs.
				tData.selected = isChecked;
	        	checklistMenu.listData.pathData.set(tData.index, tData);
                checklistMenu.buttonSet();
			}
	    });
            
		// Check Menu Button Click Listener
	    holder.tValue.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				// Changes only the item's value field and this row's icon; unlike the CheckBox, it
				// does not call buttonSet.
				tData.value = !tData.value;
	            if (tData.value) holder.tValue.setImageResource(R.drawable.checklist_check);
				else holder.tValue.setImageResource(R.drawable.checklist_nocheck);
	        }
	    });
	
	    return convertView;
	}

	@Override
	public Filter getFilter() {
		
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				listData.clear();
				// Replaces the shown rows with the matches and tells the ListView to redraw;
				// Filter calls this on the UI thread once performFiltering has finished.
				listData.addAll((ArrayList<checklistDataItem>) results.values);
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
						
				// Runs on the Filter's worker thread and builds a new list, so listData itself is
				// only changed in publishResults.
				FilterResults results = new FilterResults();
				ArrayList<checklistDataItem> FilteredArrList = new ArrayList<checklistDataItem>();
				
				// Set Filter Data
				String strConstraint = constraint.toString().toUpperCase();
		        // Filter Object Data
				for (int i = 0; i < checklistMenu.listData.pathData.size(); i++) {
					checklistDataItem tData = checklistMenu.listData.pathData.get(i);
					// An empty constraint keeps only items with an empty prevPath; otherwise
					// prevPath must equal the upper-cased constraint exactly, so for "ab" an item
					// with prevPath "AB" is kept and one with "ab" is not.
					if (strConstraint.length() == 0) {
						if (tData.prevPath.length() == 0) FilteredArrList.add(tData);
					} else {
						if (tData.prevPath.compareTo(strConstraint) == 0) FilteredArrList.add(tData);
					}
				}
				
				results.count = FilteredArrList.size();
				results.values = FilteredArrList;

				return results;
			}
		};
		
		return filter;
	}

    /**
     * Views found in one inflated row, stored as that row's tag.
     */
    private final class ViewHolder {
    	LinearLayout bkgLine;
    	CheckBox checked;
        TextView tTitle;
        TextView tAction;
        ImageView tType;
        ImageView tValue;
    }
}
