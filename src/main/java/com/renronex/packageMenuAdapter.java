/*
 * Renders the package list in one of three modes chosen by listType, with alternating row colours,
 * size and version text, and type and status icons. The constructor copies the item list, decodes
 * the icon bitmaps once, and sets the delete button state. Each row's checkbox writes its Selected
 * flag back into the shared item and calls setBtn, which enables the static packageMenu.btnDelete
 * only while at least one item is selected.
 */
package com.renronex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class packageMenuAdapter extends BaseAdapter {
	/**
	 * The constructor copies the caller's list, but the packageDataItem objects themselves are
	 * shared, so Selected changes made here are visible to the caller.
	 */
	private ArrayList<packageDataItem> arrayList = new ArrayList<packageDataItem>();
	
	private int hiColor = Color.argb(255,  90,  90, 120);
	private int loColor = Color.argb(255,  60,  60,  80);
	/**
	 * Working colour, reassigned on every getView call before it is applied to the row.
	 */
	private int bkgColor = hiColor;
	
	/**
	 * 0 marks the default-pack row and hides its controls, 1 hides the action layer, and 2 hides
	 * the checkbox and shows status icons.
	 */
	private int listType = 0;

	Bitmap	pkg0 = null;
	Bitmap	pkg1 = null;
	Bitmap	pkg2 = null;
	Bitmap	pkgData = null;
	Bitmap	pkgMap = null;
	Bitmap	pkgCity = null;
	
	private LayoutInflater inflater;
	/**
	 * setBtn runs last, so packageMenu.btnDelete must already exist when the adapter is
	 * constructed.
	 */
	public packageMenuAdapter(Context context, int type, ArrayList<packageDataItem> list) {
        inflater = LayoutInflater.from(context);
		arrayList.clear();
		arrayList.addAll(list);
        listType = type;
        setImages(context);
        setBtn();
	}
	
	/**
	 * Decodes the six icon bitmaps once so that getView can reuse them for every row.
	 */
	private void setImages(Context context) {
		pkg0 = BitmapFactory.decodeResource(context.getResources(), R.drawable.pkg0);
		pkg1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.pkg1);
		pkg2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.pkg2);
		pkgData = BitmapFactory.decodeResource(context.getResources(), R.drawable.pkg_data);
		pkgMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pkg_map);
		pkgCity = BitmapFactory.decodeResource(context.getResources(), R.drawable.pkg_city);
		System.gc();
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public packageDataItem getItem(int arg0) {
		return arrayList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids are simply positions.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		
	    View view = inflater.inflate(R.layout.pkg_list_item, null);
	    holder.bkgLine = (LinearLayout)view.findViewById(R.id.line_color);
	    holder.instLine = (LinearLayout)view.findViewById(R.id.actionLayer);
	    holder.name = (TextView)view.findViewById(R.id.pkg_name);
	    holder.installText = (TextView)view.findViewById(R.id.installText);
	    holder.status = (ImageView)view.findViewById(R.id.pkg_status);
	    holder.dataType = (ImageView)view.findViewById(R.id.data_type);
	    holder.size = (TextView)view.findViewById(R.id.pkg_size);
	    holder.version = (TextView)view.findViewById(R.id.pkg_version);
	    holder.description = (TextView)view.findViewById(R.id.pkg_descr);
	    holder.itemSelect = (CheckBox)view.findViewById(R.id.item_selected);
	    view.setTag(holder);
	    
		// alternate row colours: even rows dark, odd rows light
		if ((double)position / 2d == (int)(position / 2)) {
			bkgColor = loColor;
		} else {
			bkgColor = hiColor;
		}
		
		switch (listType) {
		case 0: // default selection
			// The row whose Code equals the configured default pack gets the selected colour and
			// hidden controls, and has Selected forced to false, so the current default can never
			// be chosen.
			if (arrayList.get(position).Code.compareTo(renronexMain.config.defaultPack) == 0) {
				bkgColor = renronexMain.selectedColor;
				arrayList.get(position).Selected = false;
			    holder.instLine.setVisibility(View.INVISIBLE);
			    holder.itemSelect.setVisibility(View.INVISIBLE);
			}
		    holder.installText.setText(R.string.pkg_action_default);
			break;
		case 1:
		    holder.instLine.setVisibility(View.INVISIBLE);
			break;
		case 2:
		    holder.itemSelect.setVisibility(View.INVISIBLE);
			// Status 0, 1 or 2 picks the matching pkg bitmap; any other value leaves the layout's
			// image.
			switch (arrayList.get(position).Status) {
			case 0:
				holder.status.setImageBitmap(pkg0);
				break;
			case 1:
				holder.status.setImageBitmap(pkg1);
				break;
			case 2:
				holder.status.setImageBitmap(pkg2);
				break;
			}
			break;
		}

	    holder.bkgLine.setBackgroundColor(bkgColor);

	    // Size divided by 1024 twice; for example, 5242880 becomes 5.0 and is shown as "5.0Mb".
	    double tSize = (double)arrayList.get(position).Size / 1024 / 1024;
	    // Version plus 10000 is padded to six digits and split in pairs; for example, 20305
	    // becomes 30305, then "030305", then "Ver: 03.03.05".
	    String tVersion = String.format("%06d", (arrayList.get(position).Version + 10000));
	    tVersion = "Ver: " + tVersion.substring(0, 2) + "." + tVersion.substring(2, 4) + "." + tVersion.substring(4);
	    holder.name.setText(arrayList.get(position).Title);
	    holder.size.setText(String.format("%1.1f",  tSize) + "Mb");
	    holder.version.setText(tVersion);
	    holder.description.setText(arrayList.get(position).Description);
	    // The checked state is set before the listener is attached, so filling the row does not
	    // trigger setBtn.
	    holder.itemSelect.setChecked(arrayList.get(position).Selected);

	    switch (arrayList.get(position).Type) {
	    case 0:
	    	holder.dataType.setImageBitmap(pkgData);
	    	break;
	    case 1:
	    	holder.dataType.setImageBitmap(pkgMap);
	    	break;
	    case 2:
	    	holder.dataType.setImageBitmap(pkgCity);
	    	break;
	    }

	    // Toggling writes the new state into the shared item and re-evaluates the delete button
	    // across all items.
	    holder.itemSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				arrayList.get(position).Selected = isChecked;
				setBtn();
			}
		});

		return view;
	}

	/**
	 * Scans for any selected item and stops at the first one; both the enabled state and the icon
	 * of the delete button follow the result.
	 */
	private void setBtn() {
		boolean iRet = false;
		for (int i=0; i<arrayList.size(); i++) {
			if (arrayList.get(i).Selected) {
				iRet = true;
				break;
			}
		}
		if (iRet) {
			packageMenu.btnDelete.setEnabled(true);
			packageMenu.btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon);
		} else {
			packageMenu.btnDelete.setEnabled(false);
			packageMenu.btnDelete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.menu_delete_icon_off);
		}
		System.gc();
	}
	
	private class ViewHolder{
		LinearLayout	bkgLine;
		ImageView		status;
		ImageView		dataType;
		TextView		name;
		TextView		installText;
		TextView		size;
		TextView		version;
		TextView		description;
		LinearLayout	instLine;
		CheckBox		itemSelect;
	}

}
