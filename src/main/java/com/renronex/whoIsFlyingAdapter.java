/*
 * Shows a snapshot of the shared traffic list, one row per target with call sign, route, speed,
 * altitude and distance. The constructor copies renronexMain.trafficData.trafficList and its size
 * once. Later changes to that list's membership reach the rows only when a new adapter is built.
 * getItem and getView read only the copy.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class whoIsFlyingAdapter extends BaseAdapter {
	private int hiColor=Color.argb(255, 90, 90,120);
	private int loColor=Color.argb(255, 60, 60, 80);
	private int bkgColor=hiColor;
	private LayoutInflater inflater;
	/**
	 * Size taken at construction; getCount returns it, so it always matches trfList.
	 */
	private int trfCount=0;
	private ArrayList<trafficDataItem> trfList=new ArrayList<trafficDataItem>();

	private class ViewHolder {
		LinearLayout bkgLine;
		TextView tAlias,tRoute,tSpeed,tAlt,tDist;
	}
	  
	public whoIsFlyingAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		trfCount=renronexMain.trafficData.trafficList.size();
		trfList.clear();
		// addAll copies references, so row items are the same objects trafficCalc updates in
		// place, until a newer batch replaces the shared list's contents.
		trfList.addAll(renronexMain.trafficData.trafficList);
	}
	  
	@Override
	public int getCount() {
		return trfCount;
	}
	  
	@Override
	public trafficDataItem getItem(int position) {
		return trfList.get(position);
	}
	  
	@Override
	public long getItemId(int position) {
		return position;
	}
	  
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		holder = new ViewHolder();
		// A new row is inflated on every call; convertView is ignored and the tag holder is never
		// read back.
		View view = inflater.inflate(R.layout.who_flying_item, null);
		holder.bkgLine=(LinearLayout)view.findViewById(R.id.line_color);
		holder.tAlias=(TextView) view.findViewById(R.id.acf_alias);
		holder.tRoute=(TextView) view.findViewById(R.id.acf_from);
		holder.tSpeed=(TextView) view.findViewById(R.id.acf_speed);
		holder.tAlt=(TextView) view.findViewById(R.id.acf_alt);
		holder.tDist=(TextView) view.findViewById(R.id.acf_dist);
		view.setTag(holder);
	    trafficDataItem tData=trfList.get(position);
	    // (int) position/2 is integer division, so even positions pass: 2 gives 1.0==1 and
	    // loColor, 3 gives 1.5!=1 and hiColor.
	    if(position/2.0==(int) position/2){
	    	bkgColor=loColor;
	    }else{
		    bkgColor=hiColor;
	    }
	    holder.bkgLine.setBackgroundColor(bkgColor);
	    holder.tAlias.setText(tData.trCallSign.toUpperCase());
	    holder.tRoute.setText(tData.trRoute.toUpperCase());
	    holder.tSpeed.setText(renronexMain.funcs.Speed2Str((int) tData.trSpeed,true));
	    holder.tAlt.setText(renronexMain.funcs.Alt2Str(tData.trAlt,true));
	    holder.tDist.setText(renronexMain.funcs.Dist2Str(tData.trDist));
	    return view;
	}
}
