/*
 * Feeds a list view with biblio rows read from the shared biblioMenu.listData.pathData. The
 * constructor numbers every shared item and clears its selection, but the adapter's own list stays
 * empty until a filter result is published. The filter then keeps only the items directly under
 * one path. Each row shows a type icon and a title on alternating background colours. Its checkbox
 * writes the selection back into the shared list by the stored index and then refreshes the menu
 * buttons.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class biblioMenuAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private int hiColor = Color.argb(255, 90, 90, 120);
	private int loColor = Color.argb(255, 60, 60, 80);
	private int bkgColor = hiColor;
	private ArrayList<biblioDataItem> listData = new ArrayList<biblioDataItem>();
	
	public biblioMenuAdapter (Context context) {
		inflater = LayoutInflater.from(context);
		
		// Create a new list
		listData.clear();
		// The index is each item's position in pathData; the checkbox listener relies on it to
		// write the item back to the right slot.
		for (int i=0; i < biblioMenu.listData.pathData.size(); i++) {
			biblioDataItem tData = biblioMenu.listData.pathData.get(i);
			tData.index = i;
			tData.selected = false;
			biblioMenu.listData.pathData.set(i, tData);
		}
	}

	public int getCount () {
		return listData.size();
	}

	public biblioDataItem getItem (int position) {
		return listData.get(position);
	}

	public long getItemId (int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView (int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and builds a new holder for it.
		final ViewHolder holder = new ViewHolder();
		final View view = inflater.inflate(R.layout.biblio_item, null);
		
		// Generate objectHolder to correctly refer to rows
		holder.bkgLine = (LinearLayout) view.findViewById(R.id.line_color);
		holder.checked = (CheckBox) view.findViewById(R.id.biblio_check);
		holder.tType = (ImageView) view.findViewById(R.id.biblio_type);
		holder.tTitle = (TextView) view.findViewById(R.id.biblio_title);
		view.setTag(holder);
		
		// Now set the data values
		final biblioDataItem tData = listData.get(position);
		
		// Set new background color
		if ((double) position / 2.0 == (int) position / 2)
			 bkgColor = loColor;
		else
			bkgColor = hiColor;
		holder.bkgLine.setBackgroundColor(bkgColor);
		// Set data: Note that selected = checked when active
		holder.checked.setEnabled(tData.canDelete);
		holder.checked.setChecked(tData.selected);
		// Type 0 is a folder; a folder that still has children shows the "full" folder icon.
		if (tData.type == 0) {
			if (tData.canDelete) {
				holder.tType.setImageResource(R.drawable.biblio_path);
			} else {
				holder.tType.setImageResource(R.drawable.biblio_path_full);
			}
		} else {
			holder.tType.setImageResource(R.drawable.biblio_file);
		}
		holder.tTitle.setText(tData.title);
		
		// Determine what happens if this box becomes checked
		holder.checked.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						tData.selected = arg1;
						// tData is the same object taken from pathData by the filter, so this
						// stores the updated selection at its original index before buttonSet
						// updates the buttons.
						biblioMenu.listData.pathData.set(tData.index, tData);
						
						// Update the visibility of all buttons
						biblioMenu.buttonSet();
					}
				}
		);

		return view;
	}
	
	public Filter getFilter () {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				listData.clear();
				listData.addAll((ArrayList<biblioDataItem>) results.values);
				notifyDataSetChanged();
			}

			protected FilterResults performFiltering(CharSequence constraint) {
				Filter.FilterResults results = new Filter.FilterResults();
				ArrayList<biblioDataItem> FilteredArrList = new ArrayList<biblioDataItem>();
				biblioDataItem tData = null;
				// Upper-cased because Add stores prevPath in upper case, so the comparison stays
				// case-insensitive for the caller.
				String strConstraint = constraint.toString().toUpperCase();

				for (int i=0; i < biblioMenu.listData.pathData.size(); i++) {
					tData = biblioMenu.listData.pathData.get(i);
					
					if (strConstraint.length() == 0) {
						if (tData.prevPath.length() == 0) FilteredArrList.add(tData);
					} else {
						// Only exact matches are kept, so constraint "A|B" lists items whose
						// prevPath is "A|B" but not deeper ones under "A|B|C"; an empty constraint
						// lists only top-level items.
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

	private final class ViewHolder {
		LinearLayout	bkgLine;
		CheckBox		checked;
		ImageView		tType;
		TextView		tTitle;
	}
}
