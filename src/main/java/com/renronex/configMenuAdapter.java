/*
 * Supplies the ten fixed rows of the settings list, one per position, and fills each from
 * renronexMain's shared settings every time it is drawn. Depending on the position, a row shows a
 * label with a value text, the helicopter ToggleButton, or the label alone. Only the toggle row
 * changes a setting itself. Taps on the other rows are handled by configMenu, which depends on
 * this row order.
 */
package com.renronex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class configMenuAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private int hiColor = Color.argb(0xFF, 0x5A, 0x5A, 0x78);
	private int loColor = Color.argb(0xFF, 0x3C, 0x3C, 0x50);
	/**
	 * Overwritten on every getView call; it only carries the color for the row being built.
	 */
	private int bkgColor = hiColor;

    public configMenuAdapter(Context context)
    {
    	// Cache the LayoutInflate to avoid asking for a new one each time.
        inflater = LayoutInflater.from(context);                    
    }
    
	@Override
	public int getCount() {
		// Fixed count; rows 0 to 9 each have a case in getView, in the order configMenu's click
		// switch expects.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data object; the position itself is returned, and getView reads the
		// settings directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
    	return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call, so each case only sets what differs from the
		// config_item layout.
		convertView = inflater.inflate(R.layout.config_item, null);
		holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
		holder.line = (TextView) convertView.findViewById(R.id.cfg_line);
		holder.falseItem = (TextView) convertView.findViewById(R.id.cfg_false);
		holder.trueItem = (TextView) convertView.findViewById(R.id.cfg_true);
		holder.ItemSelect = (ToggleButton) convertView.findViewById(R.id.cfg_toggle);
        holder.window = (LinearLayout) convertView.findViewById(R.id.cfg_window);
		holder.more = (ImageView) convertView.findViewById(R.id.cfg_more);
		convertView.setTag(holder);
        
		// Set Row Background Color
	    if ((position/2D) == (position/2)) bkgColor = loColor;
		else bkgColor = hiColor;
		// Even positions get loColor and odd ones hiColor: position 4 gives 2.0, which equals 2.
		holder.bkgLine.setBackgroundColor(bkgColor);

		switch (position) {
		case 0:
			holder.line.setText(R.string.cfg_item0);
			// The version row gives trueItem all spare width with weight 1 and collapses window
			// and more to zero width, so the version text sits at the right.
			holder.trueItem.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			holder.trueItem.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			holder.trueItem.setText(renronexMain.appVer);
			holder.falseItem.setText("");
			holder.ItemSelect.setEnabled(false);
			holder.ItemSelect.setVisibility(View.INVISIBLE);
			holder.window.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			holder.more.setVisibility(View.INVISIBLE);
			holder.more.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			break;
		case 1:
			holder.line.setText(R.string.account_title);
			holder.falseItem.setText("");
			holder.trueItem.setText("");
			holder.ItemSelect.setEnabled(false);
			holder.ItemSelect.setVisibility(View.INVISIBLE);
			// Rows 1 and 2 show only their label; the toggle is hidden and window is shrunk to
			// zero width.
			holder.window.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			break;
		case 2:
			holder.line.setText(R.string.cfg_item2);
			holder.falseItem.setText("");
			holder.trueItem.setText("");
			holder.ItemSelect.setEnabled(false);
			holder.ItemSelect.setVisibility(View.INVISIBLE);
			holder.window.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			break;
		case 3:
			// The toggle row shows the two type labels on either side of the ToggleButton, which
			// is set from isHelicopter.
			holder.line.setText(R.string.cfg_item4);
			holder.falseItem.setText(R.string.cfg_type1);
			holder.trueItem.setText(R.string.cfg_type2);
			holder.ItemSelect.setEnabled(true);
			holder.ItemSelect.setVisibility(View.VISIBLE);
			holder.ItemSelect.setChecked(renronexMain.isHelicopter);
			holder.more.setVisibility(View.INVISIBLE);
			holder.more.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			// The listener is attached after setChecked, so showing the stored value does not fire
			// it. The heli map flag is always set to match the helicopter flag, and the pick is
			// saved at once like the other rows' picks.
			holder.ItemSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					renronexMain.isHelicopter = isChecked;
					if (isChecked) renronexMain.mapShowHeli = true;
					else renronexMain.mapShowHeli = false;
					renronexMain.config.saveConfig();
				}
			});
			break;
		case 4:
			holder.line.setText(R.string.cfg_item1);
        	holder.trueItem.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// Only values 0 to 2 set a text; any other distanceUnits leaves trueItem as inflated
			// from the layout.
			switch (renronexMain.config.distanceUnits) {
			case 0:
				holder.trueItem.setText("Nm (Kt)");
				break;
			case 1:
				holder.trueItem.setText("Mi (Mi/h)");
				break;
			case 2:
				holder.trueItem.setText("Km (Km/h)");
				break;
			}
			holder.falseItem.setText("");
			holder.ItemSelect.setEnabled(false);
			holder.ItemSelect.setVisibility(View.INVISIBLE);
			holder.window.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			break;
		case 5:
			holder.line.setText(R.string.cfg_item7);
        	holder.trueItem.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			switch (renronexMain.config.volumeUnits) {
			case 0:
				holder.trueItem.setText("Lts (Lts/h)");
				break;
			case 1:
				holder.trueItem.setText("Gal (Gal/h)");
				break;
			}
			holder.falseItem.setText("");
			holder.ItemSelect.setEnabled(false);
			holder.ItemSelect.setVisibility(View.INVISIBLE);
			holder.window.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			break;
		case 6:
			holder.line.setText(R.string.cfg_item8);
        	holder.trueItem.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// Shown as stored; configMenu stores it trimmed and upper-cased.
			holder.trueItem.setText(renronexMain.config.currency);
			holder.falseItem.setText("");
			holder.ItemSelect.setEnabled(false);
			holder.ItemSelect.setVisibility(View.INVISIBLE);
			holder.window.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			break;
		case 7:
			holder.line.setText(R.string.cfg_item3);
			holder.falseItem.setText("");
			holder.trueItem.setText("");
			holder.ItemSelect.setEnabled(false);
			holder.ItemSelect.setVisibility(View.INVISIBLE);
			holder.window.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			break;
		case 8:
			holder.line.setText(R.string.cfg_item5);
			holder.falseItem.setText("");
			holder.trueItem.setText("");
			holder.ItemSelect.setEnabled(false);
			holder.ItemSelect.setVisibility(View.INVISIBLE);
			holder.window.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			break;
		case 9:
			holder.line.setText(R.string.cfg_item6);
        	holder.trueItem.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// Only the four sizes offered by configMenu's dialog have a label; for example,
			// mapSize 512 shows "200%".
			switch (renronexMain.mapSize) {
			case 256:
				holder.trueItem.setText("100%");
				break;
			case 512:
				holder.trueItem.setText("200%");
				break;
			case 768:
				holder.trueItem.setText("300%");
				break;
			case 1024:
				holder.trueItem.setText("400%");
				break;
			}
			holder.falseItem.setText("");
			holder.ItemSelect.setEnabled(false);
			holder.ItemSelect.setVisibility(View.INVISIBLE);
			holder.window.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
			break;
		}
	    return convertView;
	}
    
	@Override
	public Filter getFilter() {
		return null;
	}

    /**
     * Views of one row, found once after inflating and stored as the row's tag.
     */
    private class ViewHolder {
    	LinearLayout bkgLine;
    	TextView line;
        TextView falseItem;
        TextView trueItem;
        ToggleButton ItemSelect;
        LinearLayout window;
		ImageView more;
    }

}
