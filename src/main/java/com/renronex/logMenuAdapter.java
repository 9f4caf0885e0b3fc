/*
 * Shows a list made of one totals row followed by flight log rows, taken from the shared
 * renronexMain.fltLog.logList, with each flight's costs looked up through
 * renronexMain.fltAcf.getValuesByTime. The constructor resets each entry's index and selection and
 * sums totals over the whole log, but logData, which holds the shown rows, stays empty until the
 * filter runs. The filter builds a matching subset and fresh totals off the UI thread, then
 * publishResults swaps both into the adapter and redraws the list. Checkbox changes on a row are
 * written back into the shared log by index and reported to logMenu.buttonSet.
 */
package com.renronex;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;

public class logMenuAdapter extends BaseAdapter implements Filterable{

	private LayoutInflater 	inflater;
	private int 		hiColor = Color.argb(255, 90, 90, 120);
	private int 		loColor = Color.argb(255, 60, 60, 80);
	/**
	 * getView overwrites this on every row, so its starting value only matters before the first
	 * row is drawn.
	 */
	private int 		bkgColor = hiColor;
	/**
	 * The log rows shown, not counting the totals row; only publishResults fills it.
	 */
	private ArrayList<flightLogItem> logData = new ArrayList<flightLogItem>();
	/**
	 * Totals for the totals row: the constructor sums them over the full log, and each published
	 * filter result replaces them.
	 */
	private int totFlights = 0;
	private double totFixed = 0;
	private double totMaint = 0;
	private double totFuel = 0;
	private double totFuelQty = 0;
	private double totCrew = 0;
	private double totOther = 0;
	private double totPrice = 0;
	private double totHours = 0;
	private double totFees = 0;
	private int totLands = 0;
    
    public logMenuAdapter(Context context){
    	inflater = LayoutInflater.from(context);
		// everytime re-create the data
        flightLogItem tData;
        flightAircraftReturnValue nData;
        // Zeroing first makes the pass below count exactly the entries now in the log.
        totFlights = 0; totFixed = 0; totMaint = 0; totFuel = 0; totFuelQty = 0; totCrew = 0; totOther = 0; 
        totPrice = 0; totHours = 0; totLands = 0; totFees = 0;
        for(int i=0;i<renronexMain.fltLog.logList.size();i++){
        	tData = renronexMain.fltLog.logList.get(i);
        	// index records where the entry sits in the shared list, so getView and the checkbox
        	// listener can reach the same entry after filtering has shifted positions.
        	tData.index = i;
        	tData.selected = false;
        	nData = renronexMain.fltAcf.getValuesByTime(tData.aircraft, tData.flightTime);
        	totFlights++; totHours += tData.flightTime; totLands += tData.Landings; 
        	totFees += tData.fees;
        	// Flights, hours, landings and fees count every entry, but the cost totals grow only
        	// when the aircraft lookup reports exist, so flights on unknown aircraft add no cost.
        	if (nData.exist){
        		totFixed += nData.fixed; totMaint += nData.maintenance; totFuel += nData.fuel;
        		totFuelQty += nData.fuelCons; totCrew += nData.crew; totOther += nData.other; totPrice += nData.value;
        	}
        	renronexMain.fltLog.logList.set(i, tData);
        }
    }

    /*The number of rows is the number of filtered log items plus the totals row*/
    public int getCount() {
        // The extra row is the totals row at position 0; before any filter result is published,
        // logData is empty and the count is 1.
        return logData.size()+1;
    }

    /*@param position
     * @return the filtered log item at this position*/
    public flightLogItem getItem(int position) {
        return logData.get(position);
    }

    /* use the row's position as an ID*/
    public long getItemId(int position) {
        return position;
    }
    
    /*This class contains all of our views we want to fill in for each row
     *By using this, we avoid calling findViewById() more than once per item*/
    private final class ViewHolder {
        CheckBox checked;
        TextView tDate;
        TextView tOrigin;
        TextView tTime;
        TextView tAircraft;
        TextView tType;
        TextView tPrice;
        TextView tComments;
        TextView tFixed;
        TextView tMaint;
        TextView tFuel;
        TextView tCrew;
        TextView tFees;
        TextView tFlights;
        TextView tLands;
        TextView tOther;
        LinearLayout bkgLine;
    }
    
    /* Creates each row for us to fill in data*/
    @SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and row are built on every call and convertView is not reused, so each
		// row's views and checkbox listener start unattached.
		ViewHolder holder = new ViewHolder();
        View rowView;
        // Position 0 always gets the totals layout; any other position shows logData entry
        // position-1.
        if (position>0){
        	rowView = inflater.inflate(R.layout.log_list_item,null);
        	holder.bkgLine = (LinearLayout)rowView.findViewById(R.id.line_color);
        	holder.checked = (CheckBox) rowView.findViewById(R.id.log_selected);
            //cache the views of each row
            holder.tDate = (TextView) rowView.findViewById(R.id.log_date);
            holder.tAircraft = (TextView) rowView.findViewById(R.id.log_aircraft);
            holder.tPrice = (TextView) rowView.findViewById(R.id.log_price);
            holder.tOrigin = (TextView) rowView.findViewById(R.id.log_orig);
            holder.tType = (TextView) rowView.findViewById(R.id.log_nature);
            holder.tTime = (TextView) rowView.findViewById(R.id.log_time);
            holder.tComments = (TextView) rowView.findViewById(R.id.log_comments);
            //associate the holder with the view for later lookup
            rowView.setTag(holder);

	        //determine row's color
	        if (position / 2.0 == position/2) 
	        	bkgColor = loColor;
	        else
	        	bkgColor = hiColor;
	        // row 0 is the totals row, so log items start at position 1
	        final flightLogItem tData = logData.get(position-1);
	        final flightAircraftReturnValue tPrice = renronexMain.fltAcf.getValuesByTime(tData.aircraft, tData.flightTime);
        	// The real and integer halves of position match only for even positions, so position 2
        	// gets loColor and position 3 (1.5 against 1) gets hiColor.
        	holder.bkgLine.setBackgroundColor(bkgColor);
        	holder.tDate.setText(renronexMain.funcs.getDate(tData.originDate) + " " + tData.originTime); 
        	holder.tAircraft.setText(tData.aircraft);
        	holder.tType.setText(tData.type);
            // When the aircraft's costs are known, the row shows its cost value plus fees;
            // otherwise it shows the fees alone, passing true instead of false to Currency2Str.
            if (tPrice.exist)
            	holder.tPrice.setText(renronexMain.funcs.Currency2Str((tPrice.value + tData.fees),false));  
            else
            	holder.tPrice.setText(renronexMain.funcs.Currency2Str(tData.fees,true));  
            holder.tOrigin.setText(tData.origin + "-" + tData.destination);
            holder.tTime.setText(renronexMain.funcs.num2str(tData.flightTime,1) +"Hr");
            holder.tComments.setText(tData.comments);
            // The checked state comes from the shared log through index and is set before the
            // listener is attached, so restoring it does not call onCheckedChanged.
            holder.checked.setChecked(renronexMain.fltLog.logList.get(tData.index).selected);
	        //Select this log item
	        holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	                	// tData is the same object held in logList, so setting selected already
	                	// changes that entry; set stores it again at its recorded index, and
	                	// buttonSet then lets the menu react to the new selection.
	                	tData.selected = arg1;
	            		renronexMain.fltLog.logList.set(tData.index, tData);
	                	logMenu.buttonSet(); 
	                 }
	         });
        } else {
        	rowView = inflater.inflate(R.layout.log_list_item_total,null);
        	holder.bkgLine = (LinearLayout)rowView.findViewById(R.id.line_color);
            //cache the views of each row
        	holder.tFlights = (TextView) rowView.findViewById(R.id.log_flights);
        	holder.tFixed = (TextView) rowView.findViewById(R.id.log_priceFixed);
        	holder.tMaint = (TextView) rowView.findViewById(R.id.log_priceMaint);
        	holder.tCrew = (TextView) rowView.findViewById(R.id.log_priceCrew);
        	holder.tFuel = (TextView) rowView.findViewById(R.id.log_priceFuel);
        	holder.tOther = (TextView) rowView.findViewById(R.id.log_priceOther);
            holder.tPrice = (TextView) rowView.findViewById(R.id.log_price);
            holder.tLands = (TextView) rowView.findViewById(R.id.log_landings);
            holder.tFees = (TextView) rowView.findViewById(R.id.log_fees);
            //associate the holder with the view for later lookup
            rowView.setTag(holder);
	        //determine row's color
	        if (position / 2.0 == position/2) 
	        	bkgColor = loColor;
	        else
	        	bkgColor = hiColor;
        	// Position is always 0 here, so the totals row always gets loColor.
        	holder.bkgLine.setBackgroundColor(bkgColor);
        	holder.tFixed.setText(renronexMain.funcs.Currency2Str(totFixed, false));
        	holder.tMaint.setText(renronexMain.funcs.Currency2Str(totMaint, false));
        	holder.tCrew.setText(renronexMain.funcs.Currency2Str(totCrew, false));
        	holder.tFuel.setText("(" + renronexMain.funcs.Volume2Str(totFuelQty, true,true)+") " + renronexMain.funcs.Currency2Str(totFuel, false));
            holder.tOther.setText(renronexMain.funcs.Currency2Str(totOther,false));
            // Like each log row, the price cell adds fees to the cost value, with total hours
            // shown in front.
            holder.tPrice.setText("(" + renronexMain.funcs.num2str(totHours,1)+"Hr) " + renronexMain.funcs.Currency2Str((totPrice + totFees),false));
            holder.tLands.setText(String.format("%01d",totLands));
            holder.tFees.setText(renronexMain.funcs.Currency2Str(totFees,false));
            holder.tFlights.setText(String.format("%01d",totFlights));
        }
        return rowView;
    }
    
    @Override
    public Filter getFilter() {
    	 
        // Android runs performFiltering on a worker thread and publishResults on the UI thread.
        // The totals are computed in performFiltering and applied in publishResults with logData.
        Filter filter = new Filter() {
 
        	// Runs on the UI thread: it unpacks the list and the eleven totals in the order
        	// performFiltering packed them, casts flights and landings back to int, then replaces
        	// the contents of logData and notifies the list.
        	@SuppressWarnings("unchecked")
	    @Override
       	protected void publishResults(CharSequence constraint, FilterResults results) {            	    	
        		Object[] res = (Object[]) results.values;
        		double[] tot = (double[]) res[1];
        		totFlights = (int) tot[0]; totFixed = tot[1]; totMaint = tot[2]; totFuel = tot[3]; totFuelQty = tot[4]; totCrew = tot[5]; totOther = tot[6]; totPrice = tot[7]; totHours = tot[8]; totLands = (int) tot[9]; totFees = tot[10];
        		logData.clear();
        		logData.addAll((ArrayList<flightLogItem>) res[0]);
                notifyDataSetChanged();
        	}
        	
        	@Override
       	protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<flightLogItem> FilteredArrList = new ArrayList<flightLogItem>();
            // We implement here the filter logic
            String strConstraint = constraint.toString().toUpperCase();
            // These locals hide the adapter's totals, so the worker thread never writes the fields
            // that getView reads; the values reach those fields only through publishResults.
            int totFlights = 0, totLands = 0; double totFixed = 0, totMaint = 0, totFuel = 0, totFuelQty = 0, totCrew = 0, totOther = 0, totPrice = 0, totHours = 0, totFees = 0;
            // An empty constraint keeps every entry and totals the whole log, whatever the
            // selection state.
            if (strConstraint.length() == 0) {
                // No filter implemented we return all the list
            	FilteredArrList.addAll(renronexMain.fltLog.logList);
            	// _____ Calculate totals... no selection
                for (int i=0;i<renronexMain.fltLog.logList.size();i++){
                	flightLogItem tData = renronexMain.fltLog.logList.get(i);
                    flightAircraftReturnValue nData = renronexMain.fltAcf.getValuesByTime(tData.aircraft, tData.flightTime);
                	totFlights++; totHours += tData.flightTime; totLands += tData.Landings; totFees += tData.fees;
                	if (nData.exist){
                		totFixed += nData.fixed; totMaint += nData.maintenance; totFuel += nData.fuel;
                		totFuelQty += nData.fuelCons; totCrew += nData.crew; totOther += nData.other; totPrice += nData.value;
                	}                	
                }
            } else {
            	//parse out the date window
            	for (int i=0;i<renronexMain.fltLog.logList.size();i++){
            		flightLogItem tData = renronexMain.fltLog.logList.get(i);
            		String fltDate = tData.originDate;
            		String fltAcf = renronexMain.funcs.justChars(tData.aircraft);
            		// A non-empty constraint is read by fixed positions: characters 0-3 the flight
            		// type, 4-11 the first date, 12-19 the last date, and from 20 on an optional
            		// aircraft ID, so it needs at least 20 characters or substring throws.
            		// originDate is compared as a string, inclusive at both ends.
            		if (fltDate.compareTo(strConstraint.substring(4,12))>=0 && fltDate.compareTo(strConstraint.substring(12,20)) <= 0) { // Within Date window
            			// A blank type field matches any type; otherwise the trimmed, upper-cased
            			// type must equal the entry's type exactly.
            			if ((strConstraint.substring(0,4).trim().length() == 0) || (tData.type.compareTo(strConstraint.substring(0,4).trim()) == 0)) { // Within flight type or no type given
            				if (strConstraint.length() > 20) { // aircraft ID is included          
            					// Both IDs pass through justChars before the exact comparison, so
            					// they match only when those forms are equal.
            					if (fltAcf.compareTo(renronexMain.funcs.justChars(strConstraint.substring(20))) == 0) {					
                        			FilteredArrList.add(tData);
                                    flightAircraftReturnValue nData = renronexMain.fltAcf.getValuesByTime(tData.aircraft, tData.flightTime);
                                	totFlights++; totHours += tData.flightTime; totLands += tData.Landings; totFees += tData.fees;
                                	if (nData.exist){
                                		totFixed += nData.fixed; totMaint += nData.maintenance; totFuel += nData.fuel;
                                		totFuelQty += nData.fuelCons; totCrew += nData.crew; totOther += nData.other; totPrice += nData.value;
                                	}
            					}
            				} else { // no aircraft ID              					
            					FilteredArrList.add(tData);
                                flightAircraftReturnValue nData = renronexMain.fltAcf.getValuesByTime(tData.aircraft, tData.flightTime);
                            	totFlights++; totHours += tData.flightTime; totLands += tData.Landings; totFees += tData.fees;
                            	if (nData.exist){
                            		totFixed += nData.fixed; totMaint += nData.maintenance; totFuel += nData.fuel;
                            		totFuelQty += nData.fuelCons; totCrew += nData.crew; totOther += nData.other; totPrice += nData.value;
                            	}
            				}            				          
            			}
            		}                  
            	}
            }
            results.count = FilteredArrList.size();
            // Counts are widened into the single double array here and narrowed again in
            // publishResults; the index order must match line for line.
            results.values = new Object[]{FilteredArrList, new double[]{totFlights, totFixed, totMaint, totFuel, totFuelQty, totCrew, totOther, totPrice, totHours, totLands, totFees}};
            return results;
        	}        	
        };
    return filter;
	}
}
