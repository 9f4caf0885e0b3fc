package com.renronex;

import java.util.ArrayList;

/**
 * The log is kept newest first by the string originDate + originTime.
 */
public class flightLog {
	public ArrayList<flightLogItem> logList = new ArrayList<flightLogItem>();

	/**
	 * Inserts before the first entry whose stamp is not later, so an equal stamp goes before the
	 * existing ones. Dates must be yyyyMMdd and times HH:mm for text order to match time order.
	 */
	public void Add(flightLogItem tData,boolean saveData) {
		String cmpDate1 = tData.originDate + tData.originTime;
		boolean saved = false;
		for(int i=0;i<this.logList.size();i++)
		{
			flightLogItem cmpItem = this.logList.get(i);
			String cmpDate2 = cmpItem.originDate + cmpItem.originTime;
			if(cmpDate1.compareTo(cmpDate2) >= 0)
			{
				this.logList.add(i,tData);
				saved = true;
				break;
			}
		}
		if(!saved) this.logList.add(tData);
		// Logged flights feed aircraft hobbs and landings, so those are recomputed after a change.
		if(saveData) renronexMain.fltAcf.calcTime();
	}
	public void Replace(int tIndex,flightLogItem tData) 
	{
		logList.remove(tIndex);
		Add(tData,true);
	}	
	/**
	 * Returns true on failure. Does nothing unless flightSync is set. Uploads each unsynced
	 * flight, stopping at the first network error or a reply other than "RENRONEX00". Then it
	 * downloads all flights, which replace the local log, and recomputes the aircraft hours.
	 */
	public boolean Sync()
	{
		netFuncs iNet = new netFuncs();
		boolean iRet = false;
	 	if(renronexMain.skycare.flightSync.length() > 0)
	 	{	
		 	for(int i=0;i<this.logList.size();i++)
		 	{
		 		flightLogItem tData = this.logList.get(i);
		 		if(!tData.sync)
		 		{
		 			// The stamp is sent as yyyy-MM-dd HH:mm:00, so originDate must be 8 digits.
		 			iNet.Execute(0,renronexMain.config.WebData(renronexMain.skycare.flightSync, tData.originDate.substring(0, 4)+"-"+tData.originDate.substring(4, 6)+"-"+tData.originDate.substring(6)+" " + tData.originTime+":00", "2", tData.comments, tData.aircraft, tData.origin, tData.destination, renronexMain.funcs.num2str(tData.flightTime,1.0), tData.type,String.format("%01d", tData.Landings),renronexMain.funcs.num2str(tData.fees,2.0)));
		 			if(iNet.netError)
		 			{
		 				iRet = true;
		 				break;
		 			}
		 			else
		 			{
		 				if(iNet.netResultString.length() > 10) iNet.netResultString = iNet.netResultString.substring(0,10);
		 				if(iNet.netResultString.compareTo("RENRONEX00") != 0)
		 				{
		 					iRet = true;
		 					break;
		 				}
		 			}
		 			if(iRet) break;
		 			else
		 			{
		 				tData.sync = true;
		 				this.logList.set(i,tData);
		 			}
		 			try 
		 			{ 
		 				Thread.sleep(20);
		 			}
		 			catch (Exception e) {}
		 		}
		 	}
		 	if(!iRet)
		 	{
		 		iNet.Execute(1,renronexMain.config.WebData(renronexMain.skycare.flightSync,"","1",""));
		 		if(iNet.netError) iRet = true;
		 		else
		 		{
					// Inverted because dataSync returns true on success.
					iRet = dataSync(iNet.netResultByte);
					if(iRet) iRet=false;
					else iRet=true; 
					renronexMain.fltAcf.calcTime();
		 		}
		 	}
	 	}
		return iRet;
	}
	/**
	 * Same framing as the aircraft reply: a "RENRONEX00" header, records ended by ';', fields split
	 * by ','. Bytes of 31 or below and above 127 are dropped.
	 */
	private boolean dataSync(byte[] tData)
	{
		boolean iRet = false;
		if(tData == null || tData.length < 10) return iRet;
		String tString = "";
		for(int i=0;i<10;i++) tString = tString + (char)tData[i];
		if(tString.substring(0, 8).compareTo("RENRONEX") != 0 || tString.substring(8).compareTo("00") != 0)
		{
			return iRet;
		}
		iRet = true;
		
		flightLogItem cData = null;
		tString = "";
		ArrayList<flightLogItem> oldList = new ArrayList<flightLogItem>(this.logList);
		this.logList.clear();
		// procesa archivo e importa datos en ac 
		try {
		for(int tCount = 10;tCount < tData.length;tCount++)
		{
			String tLet = "" + (char)tData[tCount];
			if(tLet.compareTo(";") == 0)
			{
				cData = null;
				if(tString.length() > 0)
				{
					// tipo , fecha y hora , matricula , origen , destino , tiempo de vuelo , aterrizajes , honorarios , comentarios
					String[] cParam = renronexMain.funcs.getFields(tString, ",");
					// Records with any field count other than 9 are skipped.
					if(cParam.length == 9)
					{
						cData = new flightLogItem();
						cData.index = 0;
						cData.selected = false;
						cData.sync = true;
						cData.type = cParam[0];
						// cParam[1] is yyyyMMddHHmm; the last four digits, e.g. 1430, become
						// "14:30".
						cData.originDate = cParam[1].substring(0,8);
						cData.originTime = cParam[1].substring(8,10)+":"+cParam[1].substring(10);
						cData.aircraft = renronexMain.funcs.getCorrectAircraft(cParam[2]);
						cData.origin = cParam[3];
						cData.destination = cParam[4];
						cData.flightTime = Double.valueOf(cParam[5]);
						cData.Landings = Integer.valueOf(cParam[6]);
						cData.fees = Double.valueOf(cParam[7]);
						cData.comments = cParam[8];
					}
				}
				// saveData is false, so aircraft hours are not recalculated for each record.
				if(cData != null) this.Add(cData,false);
				tString = "";
			}
			else if(tData[tCount] > 31) tString = tString + (char)tData[tCount];
		}
		} catch(NumberFormatException e) {
			this.logList.clear();
			this.logList.addAll(oldList);
			return false;
		}
		return iRet;
	}
}
