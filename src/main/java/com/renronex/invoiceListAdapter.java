/*
 * Turns the invoice rows held by invoiceList into ListView rows. getView inflates a fresh row view
 * on each call and shades even positions darker and odd ones lighter. It colours the status text
 * by the item's flag and fills six text fields from the invoiceListItem at that position.
 */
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

public class invoiceListAdapter extends BaseAdapter implements Filterable 
{

	private LayoutInflater inflater;

	private int hiColor = Color.argb(0xFF, 0x5A, 0x5A, 0x78);
	private int loColor = Color.argb(0xFF, 0x3C, 0x3C, 0x50);
	private int bkgColor = hiColor;

	/**
	 * The caller's list itself, so changes to it show up on the next getCount or getView.
	 */
	ArrayList<invoiceListItem> tData = null;

	public invoiceListAdapter(Context context, ArrayList<invoiceListItem> nData) 
	{
		inflater = LayoutInflater.from(context);
		tData = nData;
	}

	private class ViewHolder 
	{
		LinearLayout bkgLine;
		TextView date;
		TextView item;
		TextView currency;
		TextView value;
		TextView comments;
		TextView status;
	}

	public int getCount() 
	{
		return (int) tData.size();
	}

	public Object getItem(int position) 
	{
		return tData.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public android.view.View getView(final int position, android.view.View convertView, android.view.ViewGroup parent) 
	{
		// convertView is not reused, so every row is built from scratch and the tagged ViewHolder
		// is never read back here.
		ViewHolder holder = new ViewHolder();

		View view = inflater.inflate(R.layout.invoices_list_item,	null);
		//Bind Views to Fields
		holder.bkgLine = (LinearLayout) view.findViewById(R.id.line_color);
		holder.date = (TextView) view.findViewById(R.id.invoice_date);
		holder.item = (TextView) view.findViewById(R.id.invoice_item);
		holder.currency = (TextView) view.findViewById(R.id.invoice_currency);
		holder.value = (TextView) view.findViewById(R.id.invoice_value);
		holder.comments = (TextView) view.findViewById(R.id.invoice_comments);
		holder.status = (TextView) view.findViewById(R.id.invoice_status);
		view.setTag(holder);

		invoiceListItem tItem = tData.get(position);
		// True only for even positions: position 4 gives 2.0 == 2, while position 3 gives 1.5
		// against 1.
		if( (position/2.0) == (position/2) )
		{
			bkgColor = loColor;
		}
		else
		{
			bkgColor = hiColor;
		}
		// Flag 1 makes the status text yellow and 2 red; 0 and any other value make it green.
		switch(tItem.Flag)
		{
			case 0:
				holder.status.setTextColor(Color.argb(0xFF, 0x40, 0xFF, 0x40));
				break;
			case 1:
				holder.status.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0x40));
				break;
			case 2:
				holder.status.setTextColor(Color.argb(0xFF, 0xFF, 0x40, 0x40));
				break;
			default:
				holder.status.setTextColor(Color.argb(0xFF, 0x40, 0xFF, 0x40));
				break;
		}
		holder.bkgLine.setBackgroundColor(bkgColor);

		// Date must have at least 10 characters. The characters at indexes 4 and 7 are dropped,
		// the other eight of the first ten go to getDate, and everything from index 10 onward is
		// appended unchanged.
		holder.date.setText(
				renronexMain.funcs.getDate(
				tItem.Date.substring(0, 4) + 
				tItem.Date.substring(5, 7) +
				tItem.Date.substring(8, 10))+ 
				tItem.Date.substring(10));
		holder.item.setText(tItem.Item);
		holder.currency.setText(tItem.Currency);
		holder.value.setText(tItem.Value);
		holder.comments.setText(tItem.Comments);
		holder.status.setText(tItem.Status);

		return view;
	}

	@Override
	public Filter getFilter()
	{
		return null;
	}
}
