/*
 * Feeds the flight plan list screen straight from flightPlanView.tPlan.planList without copying
 * it, so count, items and ids all follow the live list. Each row shows aircraft,
 * origin-destination and route on an alternating background. A row's checkbox writes the plan's
 * selected flag back and refreshes the delete button through flightPlanMenu.buttonSet. Building
 * the adapter clears every selection first.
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class flightPlanMenuAdapter extends BaseAdapter {
    /**
     * Row view references stored as the row's tag. getView creates a fresh one for each row and
     * never reads the tag back.
     */
    private final class ViewHolder {
       	LinearLayout bkgLine;
       	CheckBox checked;
           TextView tID;
           TextView tOrigin;
           TextView tRoute;
       }

    private int hiColor = Color.argb(255, 90, 90, 120);
    private int loColor = Color.argb(255, 60, 60, 80);
    private int bkgColor = hiColor;
    private LayoutInflater inflater;
       
       /**
        * Resets selected on every plan so the delete button starts disabled. set puts the same
        * object back at its index.
        */
       public flightPlanMenuAdapter(Context context) {
           this.inflater = LayoutInflater.from(context);
           // clear all selections
           for( int i = 0; i < flightPlanView.tPlan.planList.size(); i++) {
               flightPlanItem tData = flightPlanView.tPlan.planList.get(i);
               tData.selected = false;
               flightPlanView.tPlan.planList.set(i, tData);
           }
       }
       
       @Override
       public int getCount() {
           return flightPlanView.tPlan.planList.size();
       }

       @Override
       public flightPlanItem getItem(int position) {
           return (flightPlanView.tPlan.planList.get(position));
       }

       @Override
       public long getItemId(int position) {
           // The position doubles as the id, so ids shift when plans are removed.
           return position;
       }
       
       @Override
       @SuppressLint({ "ViewHolder", "InflateParams" })
       public View getView(final int position, View convertView, ViewGroup parent) {
       	   ViewHolder holder = new ViewHolder();
           // convertView is always replaced with a newly inflated row, so no row is reused and
           // each listener goes onto a new checkbox.
           convertView = inflater.inflate(R.layout.flight_plan_item, null);
       	   holder.bkgLine = (LinearLayout) convertView.findViewById(R.id.line_color);
       	   holder.checked = (CheckBox) convertView.findViewById(R.id.fpl_selected);
           holder.tID = (TextView) convertView.findViewById(R.id.fpl_acf);
           holder.tOrigin = (TextView) convertView.findViewById(R.id.fpl_origin);
           holder.tRoute = (TextView) convertView.findViewById(R.id.fpl_route);
           convertView.setTag(holder);
           // alternate line colors
           if( ((double)position/2) == (position/2) ) bkgColor = loColor; else bkgColor = hiColor;
           // data fill
           final flightPlanItem tData = flightPlanView.tPlan.planList.get(position);
           holder.bkgLine.setBackgroundColor(bkgColor);
       	   // The state is set before the listener is attached, so filling the row does not fire
       	   // it.
       	   holder.checked.setChecked(tData.selected);
           holder.tID.setText( tData.planAircraft );
           holder.tOrigin.setText( tData.planOrigin + "-" + tData.planDestination );
           holder.tRoute.setText( tData.planRoute );
           holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                   // tData and position are captured for each row, and the same object is set back
                   // at that position.
                   tData.selected = arg1;
                   flightPlanView.tPlan.planList.set(position, tData);
                   flightPlanMenu.buttonSet();
               }
           });
           return convertView;
       }
    }
