/*
 * Feeds a list view from a caller-supplied list of credit entries, showing each entry's name in
 * one text view and its currency and value in another. The adapter keeps a reference to the
 * caller's list and does not copy it. Each row is inflated fresh from credit_list_item, and its
 * holder is stored as the view tag. Item ids are the row positions.
 */
package com.renronex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class creditListAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private ArrayList<creditListItem> listData = null;
	public creditListAdapter(Context context,ArrayList<creditListItem> tData)
	{
		inflater = LayoutInflater.from(context);
		listData = tData;
	}	
	public int getCount() {
		return listData.size();
    }
    public Object getItem(int position) {
		return listData.get(position);
	}
    public long getItemId(int position) {
		return position;
    }
    private class ViewHolder{
    	TextView text;
    	TextView value;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View thisView = inflater.inflate(R.layout.credit_list_item, null);
		holder.text = (TextView)thisView.findViewById(R.id.credit_text);
		holder.value = (TextView)thisView.findViewById(R.id.credit_value);
		thisView.setTag(holder);
		creditListItem tItem = listData.get(position);
		holder.text.setText(tItem.Name);
		// Currency and value are joined by one space, so "USD" and "12.50" show as "USD 12.50".
		holder.value.setText(tItem.Currency +" "+tItem.Value);
		return thisView;
	}
	@Override
	public Filter getFilter() {
		return null;
	}
}
