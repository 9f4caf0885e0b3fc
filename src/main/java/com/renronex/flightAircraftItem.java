/*
 * Holds one aircraft's identity, hourly cost rates, flown and past hobbs and landings, and its
 * list of expirations. Add keeps the expirations sorted by remaining margin. checkExpires grades
 * each expiration against its limit and stores the worst level in alarmIcon.
 */
package com.renronex;

import java.util.ArrayList;

public class flightAircraftItem {
	public boolean							                 selected			 = false;
	public boolean							                 sync				 = false;
	public String	      	tailNumber			= "";
	public String	      	manufacturer		= "";
	public String	      	model				= "";
	public int				speed				= 0;
	public double	        hourCons			= 0.0;
	public double	        hourMaintenance		= 0.0;
	public double		    hourCrew			= 0.0;
	public double	        hourFixed			= 0.0;
	public double		    hourOther			= 0.0;
	public double	        hourFuel			= 0.0;
	public double	        hobbs				= 0.0;
	public double	        pastHobbs			= 0.0;
	public double			pastLandings		= 0.0;
	public double			lands				= 0.0;
	public int				alarmIcon			= 0;
	
	ArrayList<flightAircraftExpires> expireData = new ArrayList<flightAircraftExpires>();
	public flightAircraftItem()
	{
		expireData.clear();
	}	
	/**
	 * Inserts tData before the first expiration with a larger remaining margin, so the list runs
	 * from the nearest limit to the farthest; equal margins go after. Margins of different types
	 * are compared as plain numbers. For a type other than 0–2, the new item's margin stays 0.
	 */
	public void Add(flightAircraftExpires tData)
	{
		boolean saved = false;
		double itemDiff = 0;
		double dataDiff = 0;
		switch(tData.expireType)
		{
			case 0: // fecha
				// expires is read as eight digits: characters 0–3, then 4–5 less one, then 6
				// onward.
				itemDiff = renronexMain.funcs.calcDays(Integer.valueOf(tData.expires.substring(0, 4)),Integer.valueOf(tData.expires.substring(4, 6))-1,Integer.valueOf(tData.expires.substring(6)));
				break;
			case 1: // hobbs
				// Remaining hours: a limit of 1200 with pastHobbs 1000 and hobbs 150 leaves 50.
				itemDiff = Double.valueOf(tData.expires) - (this.hobbs + this.pastHobbs);
				break;
			case 2: // aterrizajes
				itemDiff = Double.valueOf(tData.expires) - (this.lands + this.pastLandings);
				break;
		}
		
		for(int i=0;i<this.expireData.size();i++)
		{
			flightAircraftExpires cmpItem = this.expireData.get(i);
			switch(cmpItem.expireType)
			{
				case 0: // fecha
					dataDiff = renronexMain.funcs.calcDays(Integer.valueOf(cmpItem.expires.substring(0, 4)),Integer.valueOf(cmpItem.expires.substring(4, 6))-1,Integer.valueOf(cmpItem.expires.substring(6)));
					break;
				case 1: // hobbs
					dataDiff = Double.valueOf(cmpItem.expires) - (this.hobbs + this.pastHobbs);
					break;
				case 2: // aterrizajes
					dataDiff = Double.valueOf(cmpItem.expires) - (this.lands + this.pastLandings);
					break;
			}
			if(dataDiff > itemDiff)
			{
				this.expireData.add(i,tData);
				saved = true;
				break;
			}
		}
		if(!saved) this.expireData.add(tData);
	}
	/**
	 * The replacement is re-sorted by margin, so it may move to another index.
	 */
	public void Replace(int tIndex,flightAircraftExpires tData)
	{
		expireData.remove(tIndex);
		Add(tData);
	}	
	/**
	 * Levels are 2 when the margin is 0 or less; 1 when it is within 30 for type 0, or within 10
	 * for types 1 and 2; otherwise 0. Example: 8 hours left gives 1.
	 */
	public void checkExpires()
	{
		double dataDiff = 0;
		double tolerance = 0;
		this.alarmIcon = 0;
		for(int i=0;i<this.expireData.size();i++)
		{
			flightAircraftExpires cmpItem = this.expireData.get(i);
			switch(cmpItem.expireType)
			{
				case 0: // fecha
					tolerance = 30.0; // (30 dias)
					dataDiff = renronexMain.funcs.calcDays(Integer.valueOf(cmpItem.expires.substring(0, 4)),Integer.valueOf(cmpItem.expires.substring(4, 6))-1,Integer.valueOf(cmpItem.expires.substring(6)));
					break;
				case 1: // hobbs
					tolerance = 10.0; // (10 horas)
					dataDiff = Double.valueOf(cmpItem.expires) - (this.hobbs + this.pastHobbs);
					break;
				case 2: // aterrizajes
					tolerance = 10.0; // (10 aterrizajes)
					dataDiff = Double.valueOf(cmpItem.expires) - (this.lands + this.pastLandings);
					break;
			}			
			cmpItem.alarmIcon = 0;
			if(dataDiff <= 0) cmpItem.alarmIcon = 2;
			else if(dataDiff <= tolerance) cmpItem.alarmIcon = 1; 
			this.expireData.set(i,cmpItem);
			if(cmpItem.alarmIcon > this.alarmIcon) this.alarmIcon = cmpItem.alarmIcon;
		}
	}	
}
