/*
 * Supplies the seven fixed rows of the account list, each built from a row layout picked by its
 * position and filled from renronexMain.config. Rows 0 and 1 show the validity date with a buy
 * action and the invoice entry; rows 2 to 5 show the email, a masked password, the alias and the
 * phone. Row 6 holds a toggle that writes config.sendPosition directly when changed. Row
 * backgrounds alternate by position, and accountMenu's click handler uses the same position
 * numbers.
 */
package com.renronex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class accountMenuAdapter extends BaseAdapter implements Filterable {

	/**
	 * Colours for the alternating row backgrounds; even positions use loColor, odd ones hiColor.
	 */
	private final int hiColor = Color.argb(255, 90, 90, 120);
	private final int loColor = Color.argb(255, 60, 60, 80);
	/**
	 * Reset by each getView call before use, so no colour carries over between rows.
	 */
	private int bkgColor = hiColor;
	private Context ctx = null;
	
	private LayoutInflater inflater;
		
	public accountMenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		ctx = context;		
	}
	public int getCount() {
		// Fixed at seven rows; getView has a case for each position 0 to 6.
		return 7;
	}
	/**
	 * Items carry no data; the position itself identifies the row.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a fresh layout for its position, so rows
        // of different layouts cannot be mixed up.
        ViewHolder holder = new ViewHolder();
        switch (position) {
        case 0:
			convertView = inflater.inflate(R.layout.my_account_item3, null);
            holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
	        holder.name = (TextView) convertView.findViewById(R.id.my_name);
	        holder.action = (TextView) convertView.findViewById(R.id.my_action);
	        holder.action.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        holder.action.setTextColor(Color.BLACK);
	        holder.action.setBackgroundColor(Color.argb(255, 255, 230, 180));
	        convertView.setTag(holder);
	        // Tests for an even position: 0/2.0 equals 0/2, so row 0 gets loColor; for position 3,
	        // 1.5 differs from 1, so it gets hiColor.
	        if ((position/2.0) == (position/2)) bkgColor = loColor; else bkgColor = hiColor;
	        holder.bkgLine.setBackgroundColor(bkgColor);
	        // UserValidate is cut at 4 and 6 and joined again before getDate; substring(4, 6)
	        // needs at least six characters, or it throws.
	        holder.name.setText(ctx.getString(R.string.account_date) + " " + 
	        		renronexMain.funcs.getDate(renronexMain.config.UserValidate.substring(0, 4) + renronexMain.config.UserValidate.substring(4, 6) + renronexMain.config.UserValidate.substring(6)));
	        holder.action.setText(R.string.payment_buy);
	        break;
	        
        case 1:
			convertView = inflater.inflate(R.layout.my_account_item3, null);
            holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
	        holder.name = (TextView) convertView.findViewById(R.id.my_name);
	        holder.action = (TextView) convertView.findViewById(R.id.my_action);
	        convertView.setTag(holder);
	        if ((position/2.0) == (position/2)) bkgColor = loColor; else bkgColor = hiColor;
	        holder.bkgLine.setBackgroundColor(bkgColor);
	        holder.name.setText(R.string.payment_invoice);
	        holder.action.setText("");
	        break;
            
		case 2:
			convertView = inflater.inflate(R.layout.my_account_item2, null);
            holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
	        holder.title = (TextView) convertView.findViewById(R.id.my_title);
	        holder.name = (TextView) convertView.findViewById(R.id.my_name);
	        holder.action = (TextView) convertView.findViewById(R.id.my_action);
	        convertView.setTag(holder);
	        if ((position/2.0) == (position/2)) bkgColor = loColor; else bkgColor = hiColor;
	        holder.bkgLine.setBackgroundColor(bkgColor);
	        holder.action.setText("");
	        holder.title.setText(R.string.logon_mail);
	        holder.name.setText(renronexMain.config.UserMail);
	        break;   
			
			
		case 3:
            // The password is never shown; the row shows a fixed mask instead.
            String tString = "**********";
            convertView = inflater.inflate(R.layout.my_account_item2, null);
            holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
	        holder.title = (TextView) convertView.findViewById(R.id.my_title);
	        holder.name = (TextView) convertView.findViewById(R.id.my_name);
	        holder.action = (TextView) convertView.findViewById(R.id.my_action);
	        convertView.setTag(holder);
	        if ((position/2.0) == (position/2)) bkgColor = loColor; else bkgColor = hiColor;
	        holder.bkgLine.setBackgroundColor(bkgColor);
	        holder.action.setText("");
	        holder.title.setText(R.string.logon_password);
	        holder.name.setText(tString);
	        break;
	        
		case 4:
			convertView = inflater.inflate(R.layout.my_account_item2, null);
            holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
	        holder.title = (TextView) convertView.findViewById(R.id.my_title);
	        holder.name = (TextView) convertView.findViewById(R.id.my_name);
	        holder.action = (TextView) convertView.findViewById(R.id.my_action);
	        convertView.setTag(holder);
	        if ((position/2.0) == (position/2)) bkgColor = loColor; else bkgColor = hiColor;
	        holder.bkgLine.setBackgroundColor(bkgColor);
	        holder.action.setText("");
	        holder.title.setText(R.string.logon_alias);
	        holder.name.setText(renronexMain.config.UserName);
	        break;
		
		case 5:
			// Phone row has no action text, and accountMenu has no click case for it, so it cannot
			// be edited here.
			convertView = inflater.inflate(R.layout.my_account_item5, null);
            holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
	        holder.title = (TextView) convertView.findViewById(R.id.my_title);
	        holder.name = (TextView) convertView.findViewById(R.id.my_name);
	        convertView.setTag(holder);
	        if ((position/2.0) == (position/2)) bkgColor = loColor; else bkgColor = hiColor;
	        holder.bkgLine.setBackgroundColor(bkgColor);
	        holder.title.setText(R.string.logon_phone);
	        holder.name.setText(renronexMain.config.UserPhone);
	        break;   
		        	        
        case 6:
			convertView = inflater.inflate(R.layout.my_account_item4, null);
            holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
	        holder.name = (TextView) convertView.findViewById(R.id.my_name);
	        holder.ItemSelect = (ToggleButton) convertView.findViewById(R.id.my_toggle);
	        convertView.setTag(holder);
	        if ((position/2.0) == (position/2)) bkgColor = loColor; else bkgColor = hiColor;
	        holder.bkgLine.setBackgroundColor(bkgColor);
	        holder.name.setText(R.string.account_view);
	        // The toggle is set before its listener is attached, so the initial setChecked does
	        // not write back to config.
	        holder.ItemSelect.setChecked(renronexMain.config.sendPosition);
            holder.ItemSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
            	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            		// Writes the setting straight into the shared config as soon as the toggle
            		// changes; no save request is sent.
            		renronexMain.config.sendPosition = isChecked;
            	}
            });        
            break;
        }
        return convertView;
	}
    public Filter getFilter() {
        // Filterable is declared but no filter is supplied.
        return null;
    }
    /**
     * Holds a row's views and is stored as the view's tag; not every field is set for every row
     * type, e.g. title stays null for rows 0 and 1.
     */
    private class ViewHolder {
       	LinearLayout bkgLine;
       	TextView title;
       	TextView name;
       	TextView action;
       	ToggleButton ItemSelect;
    }
}
