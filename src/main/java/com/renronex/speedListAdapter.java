/*
 * Three-row list of speed settings, each row pairing a label, a value text and a SeekBar with one
 * speed field of renronexMain.config. getView builds a fresh row for the given position. It shows
 * the stored speed through renronexMain.funcs.Speed2Str, or the no-speed text when the value is
 * zero or less. It then attaches a listener that stores each new progress in the same field and
 * relabels the row. Row backgrounds alternate by position.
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
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Adapter for three fixed speed settings (gear, stall, over). Each row writes straight into
 * renronexMain.config.
 */
public class speedListAdapter extends BaseAdapter implements Filterable {
	private int hiColor=Color.argb(255, 90, 90,120);
	private int loColor=Color.argb(255, 60, 60, 80);
	/**
	 * Shared scratch value that every getView call overwrites before use, so this initial hiColor
	 * is never shown.
	 */
	private int bkgColor=hiColor;
	private LayoutInflater inflater;

	private class ViewHolder {
		LinearLayout bkgLine;
		SeekBar slide;
		TextView title,value;
	}
	
	public speedListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Fixed count matching the three switch cases in getView; a larger count would give rows
		// left unfilled, with no title, value or listener.
		return 3;
	}
	
	@Override
	public Object getItem(int position) {
		// The item is just the boxed position; rows take their data from config, not from getItem.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position,View convertView,ViewGroup parent) {
		final ViewHolder holder;
		holder = new ViewHolder();
		// A new row is inflated on each call: convertView is ignored and the holder set as tag is
		// never read back, so this holder is the one the listeners below capture.
		final View view = inflater.inflate(R.layout.speed_list_item, null);
		holder.bkgLine=(LinearLayout)view.findViewById(R.id.line_color);
		holder.title=(TextView)view.findViewById(R.id.spd_line);
		holder.value=(TextView)view.findViewById(R.id.spd_value); 
		holder.slide=(SeekBar)view.findViewById(R.id.spd_bar);
		view.setTag(holder);
		// (int) position/2 is integer division, so the test holds for even positions: 0 gives
		// 0.0==0 and loColor, 1 gives 0.5!=0 and hiColor.
		if(position/2.0==(int) position/2){
			bkgColor=loColor;
		}else{
			bkgColor=hiColor;
		}
		holder.bkgLine.setBackgroundColor(bkgColor);
		switch(position){
			case 0:
				holder.title.setText(R.string.cfg_gear);
				if(renronexMain.config.gearSpeed>0){
					holder.value.setText(renronexMain.funcs.Speed2Str((int) renronexMain.config.gearSpeed,true));
				}else{
					holder.value.setText(R.string.cfg_nospeed);
				}
				// Progress is set before the listener is attached, so this initial value is not
				// written back into config.
				holder.slide.setProgress((int) renronexMain.config.gearSpeed);
				holder.slide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
							// fromUser is not checked, so any progress change is stored; progress
							// 0 clears the speed and the label shows cfg_nospeed.
							renronexMain.config.gearSpeed=progress;
							if(renronexMain.config.gearSpeed>0){
								holder.value.setText(renronexMain.funcs.Speed2Str((int) renronexMain.config.gearSpeed,true));
							}else{
								holder.value.setText(R.string.cfg_nospeed);
							}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
				});
				break;
			case 1:
				holder.title.setText(R.string.cfg_stall);
				if(renronexMain.config.stallSpeed>0){
					holder.value.setText(renronexMain.funcs.Speed2Str((int) renronexMain.config.stallSpeed,true));
				}else{
					holder.value.setText(R.string.cfg_nospeed);
				}
				holder.slide.setProgress((int) renronexMain.config.stallSpeed);
				// Same pattern as row 0, bound to stallSpeed.
				holder.slide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
							renronexMain.config.stallSpeed=progress;
							if(renronexMain.config.stallSpeed>0){
								holder.value.setText(renronexMain.funcs.Speed2Str((int) renronexMain.config.stallSpeed,true));
							}else{
								holder.value.setText(R.string.cfg_nospeed);
							}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
				});
				break;
			case 2:
				holder.title.setText(R.string.cfg_over);
				if(renronexMain.config.overSpeed>0){
					holder.value.setText(renronexMain.funcs.Speed2Str((int) renronexMain.config.overSpeed,true));
				}else{
					holder.value.setText(R.string.cfg_nospeed);
				}
				holder.slide.setProgress((int) renronexMain.config.overSpeed);
				// Same pattern as row 0, bound to overSpeed.
				holder.slide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
							renronexMain.config.overSpeed=progress;
							if(renronexMain.config.overSpeed>0){
								holder.value.setText(renronexMain.funcs.Speed2Str((int) renronexMain.config.overSpeed,true));
							}else{
								holder.value.setText(R.string.cfg_nospeed);
							}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
				});
				break;
		}
		return view;
	}
	
	@Override
	public Filter getFilter(){
		return null;
	}
}
