/*
 * Keeps the sorted aircraft list, derives per-trip costs from each aircraft's hourly rates, totals
 * flown hours and landings from the shared flight log, and syncs the list with a server. Add
 * inserts aircraft in descending tail-number order. Replace, and Add with saveData, then call
 * calcTime. calcTime zeroes every aircraft's hobbs and landings, re-adds the flight log's time and
 * landings, and finally runs checkExpires to refresh the alarm levels. flightLog also calls
 * calcTime after its own changes. Sync uploads unsynced aircraft, replaces the list from the reply
 * parsed by dataSync, and then picks the default aircraft.
 */
package com.renronex;

import java.util.ArrayList;

public class flightAircraft {
	public ArrayList<flightAircraftItem> aircraftList        = new ArrayList<flightAircraftItem>();
	/**
	 * Worst alarm level among all aircraft, refreshed by checkExpires: 0 none, 1 near the limit, 2
	 * expired.
	 */
	public int							 alarmIcon			 = 0;
	public int							 aircraftSelected	 = 0;
	
	/**
	 * Finds the aircraft whose tail number matches acfID after both pass through justChars, then
	 * scales its hourly rates by timeValue hours. With no match, exist stays false and every field
	 * keeps its default. Example: fixed 100, maintenance 50, fuel 200, crew 30 and other 20 over
	 * 1.5 h give 150, 75, 300, 45 and 30. That is a total of 600, so fixedPct is 25.
	 */
	public flightAircraftReturnValue getValuesByTime(String acfID,double timeValue)
	{
		flightAircraftReturnValue iRet = new flightAircraftReturnValue();
		for(int i=0;i<this.aircraftList.size();i++)
		{
			flightAircraftItem tData = this.aircraftList.get(i);
			if(renronexMain.funcs.justChars(tData.tailNumber).compareTo(renronexMain.funcs.justChars(acfID)) == 0)
			{
				iRet.exist = true;
				// Fuel consumption is scaled with the rest but is not part of the cost total.
				iRet.fuelCons = tData.hourCons * timeValue;
				iRet.fixed = tData.hourFixed * timeValue;
				iRet.maintenance = tData.hourMaintenance * timeValue;
				iRet.fuel = tData.hourFuel * timeValue;
				iRet.crew = tData.hourCrew * timeValue;
				iRet.other = tData.hourOther * timeValue;
				iRet.value = iRet.fixed + iRet.maintenance + iRet.fuel + iRet.crew + iRet.other;
				// A zero total would divide by zero, so the percentages then stay 0.
				if(iRet.value > 0)
				{
					iRet.fixedPct = iRet.fixed * 100 / iRet.value ;
					iRet.maintenancePct = iRet.maintenance * 100 / iRet.value;
					iRet.fuelPct = iRet.fuel * 100 / iRet.value;
					iRet.crewPct = iRet.crew * 100 / iRet.value;
					iRet.otherPct = iRet.other * 100 / iRet.value;
				}
				iRet.stringValue = renronexMain.funcs.Currency2Str(iRet.value,false);
				// Distance is speed times hours; fltTime is in minutes, so 1.5 h gives 90.
				iRet.fltDist = tData.speed * timeValue;
				iRet.fltTime = timeValue * 60;
				iRet.model = tData.model;
				iRet.manufacturer = tData.manufacturer;
				// Only the first matching aircraft is used.
				break;
			}
		}
		return iRet;
	}
	/**
	 * Gives the same result as getValuesByTime, but derives the hours from the distance and the
	 * aircraft's speed. Example: 300 distance units at speed 120 give 2.5 h, so fltTime is 150
	 * minutes.
	 */
	public flightAircraftReturnValue getValuesByDist(String acfID,double distValue)
	{
		flightAircraftReturnValue iRet = new flightAircraftReturnValue();
		for(int i=0;i<this.aircraftList.size();i++)
		{
			flightAircraftItem tData = this.aircraftList.get(i);
			if(renronexMain.funcs.justChars(tData.tailNumber).compareTo(renronexMain.funcs.justChars(acfID)) == 0)
			{
				iRet.exist = true;
				double timeValue = 0;
				// A speed of 0 leaves the time at 0, so every cost and fltTime come out 0, while
				// fltDist still reports distValue.
				if(tData.speed > 0) timeValue = distValue / tData.speed;
				iRet.fuelCons = tData.hourCons * timeValue;
				iRet.fixed = tData.hourFixed * timeValue;
				iRet.maintenance = tData.hourMaintenance * timeValue;
				iRet.fuel = tData.hourFuel * timeValue;
				iRet.crew = tData.hourCrew * timeValue;
				iRet.other = tData.hourOther * timeValue;
				iRet.value = iRet.fixed + iRet.maintenance + iRet.fuel + iRet.crew + iRet.other;
				if(iRet.value > 0)
				{
					iRet.fixedPct = iRet.fixed * 100 / iRet.value ;
					iRet.maintenancePct = iRet.maintenance * 100 / iRet.value;
					iRet.fuelPct = iRet.fuel * 100 / iRet.value;
					iRet.crewPct = iRet.crew * 100 / iRet.value;
					iRet.otherPct = iRet.other * 100 / iRet.value;
				}
				iRet.stringValue = renronexMain.funcs.Currency2Str(iRet.value,false);
				iRet.fltDist = distValue;
				iRet.fltTime= timeValue * 60; 
				iRet.model = tData.model;
				iRet.manufacturer = tData.manufacturer;
				break;
			}
				
		}
		return iRet;
	}
	/**
	 * Inserts tData before the first aircraft whose tail number sorts below it, keeping the list
	 * in descending order. Equal tail numbers go after the existing ones. Example: with C and A
	 * stored, B goes between them. saveData true triggers calcTime; dataSync passes false, so a
	 * whole download is not recounted once per record.
	 */
	public void Add(flightAircraftItem tData,boolean saveData)
	{
		boolean saved = false;
		for(int i=0;i<this.aircraftList.size();i++)
		{
			flightAircraftItem cmpItem = this.aircraftList.get(i);
			if(tData.tailNumber.compareTo(cmpItem.tailNumber) > 0)
			{
				this.aircraftList.add(i,tData);
				saved = true;
				break;
			}
		}
		if(!saved) this.aircraftList.add(tData);
		if(saveData) this.calcTime();
	}
	/**
	 * tIndex must be valid in the current list. The new item is re-placed by sort order, so it may
	 * land at another index, and the totals are recomputed.
	 */
	public void Replace(int tIndex,flightAircraftItem tData)
	{
		aircraftList.remove(tIndex);
		Add(tData,true);
	}	
	/**
	 * Totals are rebuilt from scratch on each call, so the reset pass must come first; without it,
	 * hobbs and landings would grow on every recount.
	 */
	public void calcTime()
	{
		this.alarmIcon = 0;
		for(int i=0;i<this.aircraftList.size();i++)
		{
			flightAircraftItem tData = this.aircraftList.get(i);
			tData.hobbs = 0;
			tData.lands = 0;
			tData.alarmIcon = 0;
			this.aircraftList.set(i,tData);
		}
		for(int i=0;i<renronexMain.fltLog.logList.size();i++)
		{
			flightLogItem tData = renronexMain.fltLog.logList.get(i);
			for(int n=0;n<aircraftList.size();n++)
			{
				flightAircraftItem nData = this.aircraftList.get(n);
				// Matching here is an exact tail-number comparison. Log entries whose aircraft
				// matches no tail number are ignored, and each entry counts toward one aircraft
				// only.
				if(tData.aircraft.compareTo(nData.tailNumber) == 0)
				{
					nData.hobbs = nData.hobbs + tData.flightTime;
					nData.lands = nData.lands + tData.Landings;
					this.aircraftList.set(n,nData);
					break;
				}
			}
		}
		// Expiry alarms depend on the new hobbs and landing totals, so they are checked after the
		// sums.
		checkExpires();
	}
	/**
	 * Asks each aircraft to grade its own expirations and keeps the worst level in alarmIcon.
	 */
	public void checkExpires()
	{
		this.alarmIcon = 0;
		for(int i=0;i<this.aircraftList.size();i++)
		{
			flightAircraftItem tData = this.aircraftList.get(i);
			tData.checkExpires();
			this.aircraftList.set(i,tData);
			if(tData.alarmIcon > this.alarmIcon) this.alarmIcon = tData.alarmIcon;
		}
	}	
	/**
	 * Returns true on failure and false on success. Does nothing unless aircraftSync is set.
	 * Uploads each unsynced aircraft and then its expirations, stopping at the first network error
	 * or a reply other than "RENRONEX00". Then it downloads the full list, which replaces the local
	 * one.
	 */
	public boolean Sync() {
		netFuncs iNet = new netFuncs();
		boolean iRet = false;
		String newAcf = "";
		int i;
		// With no sync address configured, the network steps are skipped and iRet stays false. The
		// default aircraft is still chosen below, and calcTime still runs.
		if (renronexMain.skycare.aircraftSync.length() > 0) {
			for (i = 0; i < this.aircraftList.size(); i++) {
				flightAircraftItem tData = this.aircraftList.get(i);
				// Aircraft already marked synced are not sent again. The request carries the
				// speed, mode "2", tail number, manufacturer, model, the num2str-formatted rates
				// and past hobbs, and past landings truncated to an integer.
				if (!tData.sync) {
					iNet.Execute(
							0,
							renronexMain.config.WebData(
									renronexMain.skycare.aircraftSync,
									String.format("%01d", tData.speed), "2",
									tData.tailNumber, tData.manufacturer,
									tData.model,
									renronexMain.funcs.num2str(tData.hourFixed,
											2.0),
									renronexMain.funcs.num2str(
											tData.hourMaintenance, 2.0),
									renronexMain.funcs.num2str(tData.hourFuel,
											2.0),
									renronexMain.funcs.num2str(tData.hourCrew,
											2.0),
									renronexMain.funcs.num2str(tData.hourOther,
											2.0),
									renronexMain.funcs.num2str(tData.hourCons,
											2.0),
									renronexMain.funcs.num2str(tData.pastHobbs,
											1.0),
									String.format("%01d",
											(int) tData.pastLandings)));
					if (iNet.netError) {
						iRet = true;
						break;
					} else {
						// Only the first 10 characters of the reply are compared.
						if (iNet.netResultString.length() > 10)
							iNet.netResultString = iNet.netResultString
									.substring(0, 10);
						if (iNet.netResultString.compareTo("RENRONEX00") != 0) {
							iRet = true;
							break;
						}
					}
					// Expirations are sent only after the server accepts the aircraft itself. Each
					// carries its type, mode "3", the tail number, title, limit and description.
					if (!iRet) {
						for (int n = 0; n < tData.expireData.size(); n++) {
							flightAircraftExpires nData = tData.expireData.get(n);
							iNet.Execute(
									0,
									renronexMain.config.WebData(
											renronexMain.skycare.aircraftSync,
											String.format("%01d", nData.expireType),
											"3", tData.tailNumber, nData.expireTitle,
											nData.expires, nData.expireDescription));
							if (iNet.netError) {
								iRet = true;
								break;
							} else {
								if (iNet.netResultString.length() > 10)
									iNet.netResultString = iNet.netResultString.substring(
											0, 10);
								if (iNet.netResultString.compareTo("RENRONEX00") != 0) {
									iRet = true;
									break;
								}
							}
							if (iRet)
								break;
							else
								try {
									// A 20 ms pause separates consecutive requests.
									Thread.sleep(20);
								} catch (Exception e) {
								}
						}
						if (iRet)
							break;
						else {
							// The aircraft is marked synced only after it and all its expirations
							// were accepted. A failure midway leaves it unsynced, so the next Sync
							// resends it whole.
							tData.sync = true;
							this.aircraftList.set(i, tData);
						}
						try {
							Thread.sleep(20);
						} catch (Exception e) {
						}
					}
				}
			}
			// The download runs only if every upload succeeded; mode "1" requests the full list.
			if (!iRet) {
				iNet.Execute(1, renronexMain.config.WebData(renronexMain.skycare.aircraftSync,
						"", "1", ""));
				if (iNet.netError)
					iRet = true;
				else {
					// dataSync returns true on success, so the result is inverted to keep iRet
					// meaning failure.
					iRet = dataSync(iNet.netResultByte);
					if (iRet)
						iRet = false;
					else
						iRet = true;
				}
			}
		}
		// Keeps the configured default aircraft if its tail number is still in the list. Otherwise
		// it falls back to the first aircraft, or to an empty string when the list is empty.
		for (i = 0; i < aircraftList.size(); i++) {
			if (renronexMain.config.defaultAircraft.compareTo(aircraftList.get(i).tailNumber) == 0) {
				newAcf = renronexMain.config.defaultAircraft;
				break;
			}
		}
		if (newAcf.length() == 0 && aircraftList.size() > 0) {
			newAcf = aircraftList.get(0).tailNumber;
		}
		renronexMain.config.defaultAircraft = newAcf;
		// Totals and alarms are recomputed only on success; on failure the list keeps whatever
		// state it reached.
		if (!iRet)
			this.calcTime();
		return iRet;
	}	
	/**
	 * Reply format: a 10-byte "RENRONEX00" header, then records ended by ';' with fields split by
	 * ','. A bad header returns false and leaves the list untouched.
	 */
	private boolean dataSync(byte[] tData)
	{
		boolean iRet = false;
		// A missing or short reply fails before the list is touched.
		if(tData == null || tData.length < 10) return iRet;
		String tString = "";
		for(int i=0;i<10;i++) tString = tString + (char)tData[i];
		if(tString.substring(0, 8).compareTo("RENRONEX") != 0 || tString.substring(8).compareTo("00") != 0)
		{
			return iRet;
		}
		iRet = true;
		
		flightAircraftItem cData = null;
		tString = "";
		// A copy of the current list is kept so that a number parse error can restore it. The list
		// is emptied first because every record is re-added through Add.
		ArrayList<flightAircraftItem> oldList = new ArrayList<flightAircraftItem>(aircraftList);
		aircraftList.clear();
		// procesa archivo e importa datos en ac 
		try {
		// Parsing starts after the header. Bytes of 31 or below are dropped, and because Java
		// bytes are signed, so are values above 127. A ';' closes a record.
		for(int tCount = 10;tCount < tData.length;tCount++)
		{
			String tLet = "" + (char)tData[tCount];
			if(tLet.compareTo(";") == 0)
			{
				cData = null;
				if(tString.length() > 0)
				{
					String[] cParam = renronexMain.funcs.getFields(tString, ",");
					// Records with fewer than 13 fields are skipped without error. Fields 0–3 are
					// tail number, manufacturer, model and speed; 4–9 are the hourly rates; 10–11
					// are past hobbs and landings; 12 is the expiration count.
					if(cParam.length >= 13)
					{
						cData = new flightAircraftItem();
						cData.selected = false;
						cData.sync = true;
						cData.tailNumber = cParam[0];
						cData.manufacturer = cParam[1];
						cData.model = cParam[2];
						cData.speed = Integer.valueOf(cParam[3]);
						cData.hourFixed = Double.valueOf(cParam[4]);
						cData.hourMaintenance = Double.valueOf(cParam[5]);
						cData.hourFuel = Double.valueOf(cParam[6]);
						cData.hourCrew = Double.valueOf(cParam[7]);
						cData.hourOther = Double.valueOf(cParam[8]);
						cData.hourCons = Double.valueOf(cParam[9]);
						cData.pastHobbs = Double.valueOf(cParam[10]);
						cData.pastLandings = Double.valueOf(cParam[11]);
						int expireReg = Integer.valueOf(cParam[12]);
						// Each expiration takes four fields starting at 13. The loop stops at the
						// count, or when a full group of four no longer fits. Example: 21 fields
						// hold two groups, at 13–16 and 17–20, since 20 < 21.
						for(int n=0;n<expireReg && (n*4)+16 < cParam.length;n++)
						{
 							flightAircraftExpires nData = new flightAircraftExpires();
 							nData.expireType = Integer.valueOf(cParam[(n*4)+13]);
 							nData.expireTitle = cParam[(n*4)+14];
 							nData.expires = cParam[(n*4)+15];
 							nData.expireDescription = cParam[(n*4)+16];
 							// pastHobbs and pastLandings are already set, so the sort margins in
 							// Add use them, while hobbs and lands are still 0 here.
 							cData.Add(nData);
						}
					}
				}
				// Passing false defers calcTime; the list still ends up in descending tail-number
				// order.
				if(cData != null) this.Add(cData,false);
				tString = "";
			}
			else if(tData[tCount] > 31) tString = tString + (char)tData[tCount];
		}
		} catch(NumberFormatException e) {
			// Only a NumberFormatException restores the snapshot and reports failure; any records
			// parsed before it are discarded.
			aircraftList.clear();
			aircraftList.addAll(oldList);
			return false;
		}
		return iRet;
	}
	


}
