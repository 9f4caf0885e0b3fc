/*
 * Lists airports, helipads and user points for a search screen. Each row shows a type icon, id,
 * name, position, distance and fuel icon; user-point rows also get a checkbox. Ticking a box
 * writes the item's selected flag, and setButton then enables the delete button while any shown
 * item is selected. The filter replaces the shown list in one of three ways: an empty query
 * restores renronexMain.aptList, two sentinel queries list the user points or the 20 nearest
 * places, and any other query matches an id prefix or a name substring.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class aptSearchAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	/**
	 * The rows shown; publishResults swaps in a new list, so other code must not hold on to this
	 * reference.
	 */
	private ArrayList<aptDataListItem> arrayList = new ArrayList<aptDataListItem>();
	private int hiColor = Color.argb(255, 90, 90, 120);
	private int loColor = Color.argb(255, 60, 60, 80);
	private int bkgColor = hiColor;
	/**
	 * Decoded once in the constructor and shared by every row, so getView does no bitmap decoding.
	 */
	private Bitmap fuel0 = null;
	private Bitmap fuel1 = null;
	private Bitmap fuel2 = null;
	private Bitmap fuel3 = null;
	private Bitmap aptIcon = null;
	private Bitmap heliIcon = null;
	private Bitmap pointIcon = null;
	private Button deleteButton = null;

	public aptSearchAdapter(Context context, Button delButton) {
		inflater = LayoutInflater.from(context);
		arrayList.clear();
		// Only references are copied. The items are shared with renronexMain.aptList, so a selected
		// flag set here is visible there too.
		arrayList.addAll(renronexMain.aptList);
		// Its icon and enabled state are driven only by setButton.
		deleteButton = delButton;
		loadImages(context);
	}

	private void loadImages(Context context) {
		fuel0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.fuel0);
		fuel1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.fuel1);
		fuel2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.fuel2);
		fuel3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.fuel3);
		aptIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.airport);
		heliIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.helipoint);
		pointIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.userpoint);
		System.gc();
	}

	private class ViewHolder {
		LinearLayout bkgLine;
		ImageView type;
		CheckBox checked;
		TextView id;
		TextView name;
		TextView latlon;
		ImageView fuel;
		TextView dist;
		ImageView moreData;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		aptDataListItem tItem = (aptDataListItem)arrayList.get(position);
		View v = inflater.inflate(R.layout.apt_list_item, null);
		holder.bkgLine = (LinearLayout) v.findViewById(R.id.line_color);
		holder.type = (ImageView) v.findViewById(R.id.apt_type);
		holder.checked = (CheckBox) v.findViewById(R.id.apt_selected);
		holder.id = (TextView) v.findViewById(R.id.apt_id);
		holder.name = (TextView) v.findViewById(R.id.apt_name);
		holder.latlon = (TextView) v.findViewById(R.id.apt_latlon);
		holder.fuel = (ImageView) v.findViewById(R.id.apt_fuel);
		holder.dist = (TextView) v.findViewById(R.id.apt_dist);
		holder.moreData = (ImageView) v.findViewById(R.id.more);
		v.setTag(holder);

		// Even positions get loColor and odd positions get hiColor, the same parity test used in
		// the other adapters.
		if(position / 2.0 == position / 2) { bkgColor = loColor; } else { bkgColor = hiColor; }
		holder.bkgLine.setBackgroundColor(bkgColor);

		// User points (Type 2) show the checkbox and collapse the "more" arrow to zero width.
		// Helipads (Type 1) and every other type hide the checkbox and collapse it to zero width
		// instead.
		if(tItem.Type == 2) {
			holder.type.setImageBitmap(pointIcon);
			holder.checked.setVisibility(View.VISIBLE);
			holder.moreData.setVisibility(View.INVISIBLE);
			holder.moreData.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
		} else if(tItem.Type == 1) {
			holder.type.setImageBitmap(heliIcon);
			holder.checked.setVisibility(View.INVISIBLE);
			holder.checked.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			holder.type.setImageBitmap(aptIcon);
			holder.checked.setVisibility(View.INVISIBLE);
			holder.checked.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		holder.id.setText(tItem.Id);
		holder.name.setText(tItem.Name);
		holder.latlon.setText(renronexMain.funcs.Lat2Str(tItem.Lat, false) + " - " + renronexMain.funcs.Lon2Str(tItem.Lon, false));
		holder.dist.setText(renronexMain.funcs.Dist2Str(renronexMain.funcs.distTo(tItem.Lat, tItem.Lon)));
		// A Fuel value outside 0–3 leaves the layout's default image in place.
		switch(tItem.Fuel) {
			case 0:
				holder.fuel.setImageBitmap(fuel0);
				break;
			case 1:
				holder.fuel.setImageBitmap(fuel1);
				break;
			case 2:
				holder.fuel.setImageBitmap(fuel2);
				break;
			case 3:
				holder.fuel.setImageBitmap(fuel3);
				break;
		}

		// A row built again shows the item's own tick, which is what the delete acts on.
		holder.checked.setChecked(tItem.selected);
		// The listener is attached after setChecked, so restoring the tick does not fire it or
		// call setButton.
		holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				arrayList.get(position).selected = isChecked;
				setButton();
			}
		});

		return v;
	}

	/**
	 * Stops at the first selected item. The enabled icon and state apply only while at least one
	 * shown item is ticked, so an empty list disables the button.
	 */
	private void setButton() {
		boolean iRet = false;
		for(int i = 0; i < arrayList.size(); i++) {
			if(arrayList.get(i).selected) {
				iRet = true;
				break;
			}
		}
		if(iRet) {
			deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon);
			deleteButton.setEnabled(true);
		} else {
			deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
			deleteButton.setEnabled(false);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread; the list is replaced, not edited, and
				// notifyDataSetChanged redraws every row from it.
				arrayList = (ArrayList<aptDataListItem>) results.values;
				notifyDataSetChanged();
			}
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<aptDataListItem> FilteredArrList = new ArrayList<aptDataListItem>();
				// The query is lowercased and trimmed, so "  EDDF " matches like "eddf". A null
				// constraint would throw at toString.
				constraint = constraint.toString().toLowerCase().trim();
				String data_id = "";
				String data_name = "";
				aptDataListItem tItem;
				aptDataListItem uItem;
				if(constraint.length() == 0) {
					// An empty query gives all of renronexMain.aptList again, in its original
					// order.
					FilteredArrList.addAll(renronexMain.aptList);
				} else {
					if(constraint.toString().compareTo("1a2b3cnear1a2b3cpts") == 0) {
						for(int i = 0; i < renronexMain.userPtsList.size(); i++) {
							tItem = renronexMain.userPtsList.get(i);
							// Listed user points start unticked; the delete button's state is left
							// as it was.
							tItem.selected = false;
							FilteredArrList.add(tItem);
						}
					} else if(constraint.toString().compareTo("1a2b3cnear1a2b3c") == 0) {
						// Insertion sort by distance, capped at 20 entries. With 20 entries held,
						// an item nearer than the one at index 5 is inserted there, making 21, and
						// index 20 (the farthest) is removed. An item farther than all 20 gets
						// tInsert = 20 and is dropped.
						double dist1, dist2;
						int tInsert = 0;
						for(int i = 0; i < renronexMain.aptList.size(); i++) {
							tItem = renronexMain.aptList.get(i);
							// Type 1 entries are included only when renronexMain.isHelicopter is
							// set. Type 2 entries are never included.
							if((tItem.Type == 1 && renronexMain.isHelicopter) || tItem.Type == 0) {
								dist1 = renronexMain.funcs.distTo(tItem.Lat, tItem.Lon);
								tInsert = FilteredArrList.size();
								// The distance of each held entry is computed again on every
								// comparison rather than cached.
								for(int u = 0; u < FilteredArrList.size(); u++) {
									uItem = FilteredArrList.get(u);
									dist2 = renronexMain.funcs.distTo(uItem.Lat, uItem.Lon);
									if(dist1 < dist2) {
										tInsert = u;
										break;
									}
								}
								if(tInsert < FilteredArrList.size()) {
									FilteredArrList.add(tInsert, tItem);
								} else if(tInsert < 20) {
									FilteredArrList.add(tInsert, tItem);
								}
								if(FilteredArrList.size() > 20) FilteredArrList.remove(20);
							}
						}
					} else {
						// The match ignores case: the query "ed" keeps any id starting with "ed"
						// and any name containing "ed".
						for (int i = 0, l = renronexMain.aptList.size(); i < l; i++) {
							tItem = renronexMain.aptList.get(i);
							data_id = tItem.Id;
							data_name = tItem.Name;
							if (data_id.toLowerCase().startsWith(constraint.toString()) || data_name.toLowerCase().contains(constraint.toString())) {
								FilteredArrList.add(tItem);
							}
						}
					}
				}
				results.count = FilteredArrList.size();
				results.values = FilteredArrList;
				return results;
			}
		};
		return filter;
	}
}
