/*
 * Feeds the alert editor's ListView straight from renronexMain.config.alertPhone, one row per
 * entry. Each row's checkbox writes back to that entry's Selected flag and refreshes the editor's
 * delete button through the static alertEditor.buttonSet.
 */
package com.renronex;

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
import android.widget.LinearLayout;
import android.widget.TextView;

public class alertEditorAdapter extends BaseAdapter implements Filterable
{
	private int hiColor = Color.argb(255, 90, 90, 120);
	private int loColor = Color.argb(255, 60, 60, 80);	
	/**
	 * Colour for the row being built; getView sets it on every call.
	 */
	private int bkgColor = hiColor;
	
	private LayoutInflater inflater;

	public alertEditorAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Read live from the shared array, so the editor replaces the adapter after changing the
	 * array.
	 */
	public int getCount()
	{
		return renronexMain.config.alertPhone.length;
	}

	/**
	 * Returns the position itself, boxed as an Integer, not the phone entry.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
    private final class ViewHolder
    {
        LinearLayout bkgLine;
       	CheckBox checked;
        TextView name;
        TextView phone;
    }

	public View getView(int position, View convertView, ViewGroup parent)
	{
        // Each call inflates a new row from alert_phone_item and looks up its four views.
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.alert_phone_item, null);

        holder.bkgLine = (LinearLayout) view.findViewById(R.id.line_color);
        holder.name = (TextView) view.findViewById(R.id.alert_list_name);
        holder.phone = (TextView) view.findViewById(R.id.alert_list_phone);
        holder.checked = (CheckBox) view.findViewById(R.id.alert_list_selected);
        
        view.setTag(holder);

		// Alternate row colours: even rows dark, odd rows light
		if (position / 2d == position / 2)
	       	bkgColor = loColor;
		else
			bkgColor = hiColor;
		
		holder.bkgLine.setBackgroundColor(bkgColor);
		holder.name.setText(renronexMain.config.alertPhone[position].phoneID);
		holder.phone.setText(renronexMain.config.alertPhone[position].phoneNo);
		
		// The box state is set before the listener is attached, so this does not write back to the
		// entry or touch the delete button.
		if (renronexMain.config.alertPhone[position].Selected)
		{
			holder.checked.setChecked(true);
		}
		else
		{
			holder.checked.setChecked(false);
		}
		
		holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1)
			{
				// Writes through the captured position into the shared array, then re-evaluates
				// the delete button.
				renronexMain.config.alertPhone[position].Selected = arg1;
				alertEditor.buttonSet();
			}
		});
		
        return view;  
	}
	
	public Filter getFilter() {return null;} // Filterable.getFilter()

}
