package com.renronex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

//custom list para historico
public class historyListAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	// cor da linha
	private int hiColor = Color.argb(0xff,0x5a,0x5a,0x78);
	/**
	 * Even rows get loColor and odd rows hiColor. For example 3/2.0 is 1.5 and 3/2 is 1, so row 3
	 * is hi.
	 */
	private int loColor = Color.argb(0xff,0x3c,0x3c,0x50);
	private int bkgColor = hiColor;
	// context
	private Context ctx = null;
	ArrayList<String> tData = null;
	
	// construtor da classe
	public historyListAdapter(Context context, ArrayList<String> nData) {
		// salva inflater
		inflater = LayoutInflater.from(context);
		// salva context
		ctx = context;
		tData = nData;
	}
	
	// conta itens do adapter
	public int getCount() {
		return tData.size();
	}

	// pega item do adapter
	public Object getItem(int position) {
		// Position stands in for the item. getID returns the real string.
		return position;
	}

	// pega id item do adapter
	public long getItemId(int position) {
		return position;
	}
	
	// get real id
	public String getID(int tPos) {
		return tData.get(tPos);
	}
	
	// get view para for
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated every call, and convertView is never reused. The title joins
		// characters 0-3, 5-6 and 8 onward of the entry. A year-month-day entry with one separator
		// between parts therefore reaches getDate as eight digits.
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.history_list_item, null);
		holder.bkgLine = (LinearLayout)convertView.findViewById(R.id.line_color);
		holder.name = (TextView) convertView.findViewById(R.id.title_line);
		convertView.setTag(holder);

		// cor de fundo
		if (position / 2.0 == position / 2) bkgColor = loColor;
		else bkgColor = hiColor;
		// color background
		holder.bkgLine.setBackgroundColor(bkgColor);
		// add nome
		holder.name.setText(ctx.getString(R.string.history_flt)+" "+renronexMain.funcs.getDate(tData.get(position).substring(0, 4)+tData.get(position).substring(5, 7)+tData.get(position).substring(8)));

		// retorna convertview
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// No filtering is offered.
		return null;
	}
	
	// classe interna da view
	private class ViewHolder {
		LinearLayout bkgLine;
		TextView name;
	}
}
