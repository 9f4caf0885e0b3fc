/*
 * Supplies three fixed rows, each inflated from the alert layout with a flag image and a text
 * chosen by position: red, yellow and white, in that order. Each item and its id are its own
 * position. getFilter returns null.
 */
package com.renronex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

public class alertDialogAdapter extends BaseAdapter implements Filterable
{
	private LayoutInflater inflater;
	private Context sContext = null;  

	public alertDialogAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
		sContext = context;
	}
	//	ViewHolder
	private class ViewHolder 
	{
	    ImageView flag;
	    TextView text;
	}
	@Override
	public int getCount()
	{
		// The count is fixed; getView only fills positions 0 to 2.
		return(3);
	}
	@Override
	public Object getItem(int position)
	{
		return(position);
	}
	@Override
	public long getItemId(int position)
	{
		return(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    ViewHolder holder = new ViewHolder();
	    // A fresh view is inflated on every call instead of reusing convertView. The holder is
	    // stored as the tag but is not read back in this class.
	    View convertView2 = inflater.inflate(R.layout.alert, null);

	    holder.flag = (ImageView) convertView2.findViewById(R.id.alert_flag);
	    holder.text = (TextView) convertView2.findViewById(R.id.alert_text);
	  	
	    convertView2.setTag(holder);
	  	 
	    switch(position)
	    {
	    	case 0:
	    			{
	    				holder.flag.setImageResource(R.drawable.alert_red);
	    				holder.text.setText(sContext.getText(R.string.alert_red));
	    			}
				break;
	    	case 1:
	    			{
	    				holder.flag.setImageResource(R.drawable.alert_yellow);
	    				holder.text.setText(sContext.getText(R.string.alert_yellow));
	    			}
	    		break;	    	
	    	case 2:
					{
	    				holder.flag.setImageResource(R.drawable.alert_white);
	    				holder.text.setText(sContext.getText(R.string.alert_white));
		    		}
	    		break;	    			    		
	    }
	    return(convertView2);
	}
	@Override
	public Filter getFilter()
	{
		return(null);
	}	          
}
