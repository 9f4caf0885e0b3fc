/*
 * Reads airport records from the active data pack file and turns METAR, TAF, NOTAM and
 * airport-info payloads into lists of display rows. AirportReadID and AirportNear walk the same
 * airport index at renronexMain.config.dataPack.aptPos: a 4-byte count, then entries every 12
 * bytes, each a four-character ID followed by an offset relative to aptPos. AirportReadID decodes
 * one record into the shared aptData object, while AirportNear returns only an ID. METAR and TAF
 * text is split at spaces, and each token is recognised by its length and by characters at fixed
 * positions. Rows are HashMaps with a "text" key and a "type" key ("date" in translateInfo) that
 * marks headers, titles and values. translateMetar uses getMetarIcon for its header digit, and
 * both translators use cloudHeight for cloud rows.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Each instance holds one aptData object. AirportReadID changes its fields in place rather than
 * replacing it, so any caller holding a reference to aptData sees the values from the next lookup.
 */
public class aptFuncs {
	/**
	 * Filled by the last AirportReadID call. Runway and frequency arrays from an earlier airport
	 * stay in place when a later lookup finds no match, so only Loaded tells whether the contents
	 * belong to the ID just requested.
	 */
	public aptDataItem aptData;
	public int aptSearchType;
	
	public aptFuncs() {
		aptData = new aptDataItem();
		aptSearchType = 0;
	}
	
	// ***** Airport functions *****
	@SuppressLint("DefaultLocale")
	public void AirportReadID(String tId)
	{
		// Looks up tId in the pack's airport index and, when it is found, decodes the whole record
		// into aptData. Nothing is returned, so callers must check aptData.Loaded afterwards.
		BinaryFile tFile;
		long lIni, lEnd, tData;
		
		// The pack file name is read from the global config on every call, and the file is opened
		// read-only for this one lookup.
		tFile = new BinaryFile("data/packages/" + renronexMain.config.dataPack.fileName,"r"); 
		
		// Cleared up front, so a failed open or a missing ID leaves Loaded false with an empty ID
		// and name. The other fields keep whatever they held before.
		aptData.aptID = "";
		aptData.aptName = "";
		aptData.Loaded = false;
		
		if (tFile.isOk())
		{
			try {
				tFile.setPos(1);
				
				tFile.setPos(renronexMain.config.dataPack.aptPos);
				// The index starts with a 4-byte entry count. Entry i then sits at aptPos + 4 +
				// 12*i, which is the position both loops below seek to.
				long aptCount = tFile.readDWord();
				
				// lIni and lEnd bound a half-open range [lIni, lEnd) that still holds tId if it is
				// present. Each pass reads the ID at m = lIni + (lEnd - lIni) / 2 and keeps the
				// upper part when that ID sorts at or before tId, otherwise the lower part. With
				// 100 entries the range goes from 0..100 to 50..100 or 0..50, and so on, until at
				// most 10 entries remain. The index must be sorted in String.compareTo order for
				// this to work.
				lIni = 0L;
				lEnd = aptCount;
				
				// Binary search on the sorted airport index until the range is small
				while ((lEnd-lIni) > 10)
				{
					tFile.setPos(renronexMain.config.dataPack.aptPos + 4L + ((lIni + (int)((lEnd-lIni)/2L))*12));
					
					if (tFile.readFixedString(4).compareTo(tId) <= 0)
						lIni += (int)((lEnd - lIni) / 2L);
					else
						lEnd = lIni + (int)((lEnd - lIni) / 2L);
				}
						
				// Linear scan of the few entries left. The first exact match is decoded and break
				// ends the search, so a duplicate ID later in the range is never read. If nothing
				// matches, Loaded stays false.
				for (long i = lIni; i < lEnd; i++)
				{
					tFile.setPos(renronexMain.config.dataPack.aptPos + 4L + (i*12L));
					// Reading the ID moves the file past it, so the readVBLong below picks up this
					// entry's record offset. The match needs tId to equal the four-character
					// string exactly.
					if (tId.compareTo(tFile.readFixedString(4)) == 0)
					{
						int dtCount, ii;
						// The arrays are dropped before decoding. A failure partway through then
						// leaves them null or partly filled, never holding the previous airport's
						// data.
						aptData.aptRWY = null;
						aptData.aptFreq = null;
						// Record offsets are stored relative to aptPos, as are the embedded item
						// offsets at the end of the record.
						tData = renronexMain.config.dataPack.aptPos + tFile.readVBLong();
						tFile.setPos(tData);
						aptData.aptID = tId;
						// From here on, fields are read in a fixed order that must match the pack
						// layout: name, latitude, longitude, two flag bytes, altitude, fuel byte,
						// runways, frequencies, then three position and size pairs.
						aptData.aptName = tFile.readLengthPrefixString().toUpperCase();
						
						// Coordinates are stored as whole units of 1/180000 degree, so a stored
						// 1800000 becomes 10.0 degrees.
						aptData.aptLat = (double)tFile.readDWord()/180000; //  180000 = 3600 * 50 ( 1" = 50")
						aptData.aptLon = (double)tFile.readDWord()/180000; //  180000 = 3600 * 50 ( 1" = 50")
						
						// Any byte value above zero counts as true, for this flag and for
						// aptHasMetar.
						aptData.isAirport = (tFile.readByte() > 0) ? true : false;
						aptData.aptHasMetar = (tFile.readByte() > 0) ? true : false;
						aptData.aptAlt = tFile.readDWord();
						aptData.aptFuel = tFile.readByte();
						
						// read runway data
						dtCount = (int)tFile.readDWord();
						// The 4-byte count is cast to int. A count of zero gives an empty array
						// rather than null, so once Loaded is true callers can loop over aptRWY
						// without a null check.
						aptData.aptRWY = new aptDataRwyItem[dtCount];
						if (dtCount > 0)
						{
							for (ii = 0; ii < dtCount; ii++)
							{
								aptData.aptRWY[ii] = new aptDataRwyItem();
								// Each runway is three 2-byte words followed by a length-prefixed
								// description, which is upper-cased like the airport name.
								aptData.aptRWY[ii].rwyDesign = tFile.readWord();
								aptData.aptRWY[ii].rwyLength = tFile.readWord();
								aptData.aptRWY[ii].rwyWidth = tFile.readWord();
								aptData.aptRWY[ii].rwyDescription = tFile.readLengthPrefixString().toUpperCase();								
							}
						}
						
						//  Read frequencies
						dtCount = (int)tFile.readDWord();
						// Each frequency is a 4-byte value followed by two length-prefixed
						// strings, name then description, both upper-cased. A zero count gives an
						// empty array, as for runways.
						aptData.aptFreq = new aptDataFreqItem[dtCount];
						if (dtCount > 0)
						{
							for (ii = 0; ii < dtCount; ii++)
							{
								aptData.aptFreq[ii] = new aptDataFreqItem();
								aptData.aptFreq[ii].Frequency = tFile.readDWord();
								aptData.aptFreq[ii].frqName = tFile.readLengthPrefixString().toUpperCase();
								aptData.aptFreq[ii].frqDescription = tFile.readLengthPrefixString().toUpperCase();
							}
						}

						// Three embedded items follow, each stored as an offset relative to aptPos
						// and a byte size. Only the offsets are rebased to absolute file
						// positions; the sizes are kept as read.
						aptData.aptImagePos = renronexMain.config.dataPack.aptPos + tFile.readVBLong();
						aptData.aptImageSize = tFile.readVBLong();
						aptData.aptADCPos = renronexMain.config.dataPack.aptPos + tFile.readVBLong();
						aptData.aptADCSize = tFile.readVBLong();
						aptData.aptVACPos = renronexMain.config.dataPack.aptPos + tFile.readVBLong();
						aptData.aptVACSize = tFile.readVBLong();
						
						// Set last, so Loaded is true only when every field of the record was read
						// without an IOException.
						aptData.Loaded = true;
						
						break;
					}
				}
				
			} catch (IOException e) {
			}
		}
		
		tFile.close();
	}
	
	/**
	 * Scans every index entry, not a narrowed range, and returns the ID of the closest acceptable
	 * entry whose genericFuncs.distTo value is below 1.2, or "" when none qualifies. An entry is
	 * acceptable when its flag byte is 1, or when it is 0 and renronexMain.isHelicopter is set.
	 */
	public String AirportNear(double tLat, double tLon)
	{		
		genericFuncs grp = new genericFuncs();
	
		// tDist starts as the cut-off and then holds the best distance found so far. Because the
		// test is strict less-than, a later entry at exactly the same distance does not replace an
		// earlier one.
		double tDist = 1.2;
		String iRet = "";
		BinaryFile tFile;
		double rLat,rLon;
		
		tFile = new BinaryFile("data/packages/" + renronexMain.config.dataPack.fileName,"r");
		if (tFile.isOk())
		{
			// An IOException ends the scan, and the best ID found before it is still returned.
			try {
				tFile.setPos(renronexMain.config.dataPack.aptPos);
				long aptCount = tFile.readDWord();
				
				// Each pass seeks back into the index, because reading the previous record moved
				// the file position into the record area.
				for (long i = 0; i < aptCount; i++)
				{
					tFile.setPos(renronexMain.config.dataPack.aptPos + 4L + (12L * i));
					
					int tFlag;
					String tId = tFile.readFixedString(4);
					// The record layout is the same one AirportReadID reads: a length-prefixed
					// name, two 4-byte coordinates, then the flag byte that AirportReadID stores
					// as isAirport.
					long tData = renronexMain.config.dataPack.aptPos + tFile.readVBLong();
					tFile.setPos(tData);
					// Skip the airport name
					tFile.readLengthPrefixString();
					rLat = (double)tFile.readDWord()/180000; //  180000 = 3600 * 50 ( 1" = 50")
					rLon = (double)tFile.readDWord()/180000; //  180000 = 3600 * 50 ( 1" = 50")
					
					// The flag byte is read only for entries inside the current radius, so distant
					// entries cost no extra read.
					if (grp.distTo(rLat, rLon) < tDist)
					{
						tFlag = tFile.readByte();
						
						// Flag values other than 0 and 1 are never accepted. For example, with
						// isHelicopter false, an entry at distance 0.5 with flag 0 is skipped, and
						// a later one at 0.8 with flag 1 becomes the result and shrinks tDist to
						// 0.8.
						if ((tFlag == 0 && renronexMain.isHelicopter) || tFlag == 1)
						{
							tDist = grp.distTo(rLat, rLon);
							iRet = tId;
						}
					}
				}				
			} catch (IOException e) {			
			}
		}
		
		tFile.close();
		
		return iRet;
	}
	
	public boolean validMetar(String metarStr)
	{
		// Returns true only for a report dated today or later. The line must start with a date
		// laid out as YYYY?MM?DD (characters 0-3, 5-6 and 8-9). That date is packed into the
		// number YYYYMMDD and compared with the device's local date, not UTC. Lines of 22
		// characters or fewer, and lines containing any RENRONEX marker, are rejected.
		boolean iRet = false;
		long sDate;
		long today;
		
		// Calendar.MONTH counts from 0, so 1 is added. Each part is zero-padded, giving eight
		// digits whose numeric order matches calendar order when compared as longs.
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		sDate = cal.get(cal.YEAR);
		String sDate_str = String.format("%04d", sDate) + String.format("%02d", cal.get(cal.MONTH) + 1)  + String.format("%02d", cal.get(cal.DATE));
		today = Long.valueOf(sDate_str);

		// The marker checks come before the length test, so a marker anywhere in the line rejects
		// it even when the line is long and dated.
		if (metarStr.contains("RENRONEX99"))
			return false;
		else if (metarStr.contains("RENRONEX98"))
			return false;
		else if (metarStr.contains("RENRONEX01"))
			return false;
		else // Normal metar, check date
		{
			if (metarStr.length() > 22)
			{
				// The length test above guarantees the 10 characters needed here. Characters 4 and
				// 7 are skipped whatever they hold.
				sDate_str = metarStr.substring(0, 4)+ metarStr.substring(5, 7) + metarStr.substring(8, 10);
				// The date is parsed only when renronexMain.funcs.isNumber accepts it.
				if (renronexMain.funcs.isNumber(sDate_str))
					if (Long.valueOf(sDate_str) >= today)
						return true;
			}
		}		
		return iRet;
	}
	
	public int getMetarIcon(String cLine)
	{
		// Codes 1 to 3 come only from cloud groups and CAVOK, and they apply only while no weather
		// code of 4 or above has been set. Every weather token overwrites the result, so the last
		// weather token in the line decides. For example, "FEW020 -RA BKN040" gives 2, then 4, and
		// BKN040 leaves it at 4, while "SCT030 OVC080" ends at 1.
		int iRet = 0;
		String tmpLine, cData;		
		int tPos;
		
		//*** Function return codes ***
		//*************************	
		// 0 - No data
		// 1 - Cloudy
		// 2 - Sun and clouds
		// 3 - Sun
		// 4 - Rain
		// 5 - Snow
		// 6 - Shower
		// 7 - Storm
		// 8 - Storm with rain
		// 9 - Storm with snow
		
		if (cLine.length()<10)
			iRet = 0;
		else if (cLine.substring(0,10).compareTo("RENRONEX99") == 0)
			iRet = 0;
		else if (cLine.substring(0,10).compareTo("RENRONEX98") == 0)
			iRet = 0;
		else if (cLine.substring(0,10).compareTo("RENRONEX01") == 0)
			iRet = 0;
		else
		{
			// Here the RENRONEX markers are recognised only at the very start of the line, unlike
			// validMetar and translateMetar, which search the whole line. The length test above
			// must come first so substring(0, 10) cannot throw.
			if (cLine.length() > 0)
			{
				// Characters with code 31 or below are dropped, not replaced, so groups in the
				// line must be separated by spaces and not only by line breaks.
				tmpLine = "";
				for (tPos = 0; tPos < cLine.length(); tPos++)
					if (cLine.charAt(tPos) > 31)
						tmpLine += cLine.substring(tPos, tPos+1);
				
				if (tmpLine.length() > 22)
				{
					// The first 21 characters are the date and time prefix that translateMetar
					// reads for its header. The 22-character minimum leaves at least one character
					// of report text.
					tmpLine = tmpLine.substring(21); // Trim date
					
					// Now read line parts
					tPos = tmpLine.indexOf(" ");
					// Each pass takes the text before the first space as cData and keeps the
					// trimmed rest in tmpLine. When no space remains, the whole remainder becomes
					// the last token, and the trim absorbs runs of spaces.
					while (tPos >= 0 || tmpLine.length() > 0)
					{
						if (tPos >= 0)
						{
							cData = tmpLine.substring(0, tPos).trim();
							if (tPos < tmpLine.length())
								tmpLine = tmpLine.substring(tPos + 1).trim();
							else
								tmpLine = "";
						}
						else
						{
							cData = tmpLine;
							tmpLine = "";
						}
						
						if (cData.length() > 0)
						{
							// A TCU or CB suffix is cut off so that, for example, "BKN030CB"
							// reaches the six-character cloud test as "BKN030".
							if (cData.length() == 9 && cData.substring(6).compareTo("TCU") == 0)
								cData = cData.substring(0, 6);
							if (cData.length() == 8 && cData.substring(6).compareTo("CB") == 0)
								cData = cData.substring(0, 6);
								
							// Only six-character cloud groups count here. The three-letter cover
							// code alone sets the result, and the height digits are ignored.
							if (cData.length() == 6)
							{
								if (cData.substring(0,3).compareTo("OVC") == 0)
								{ // Overcast
									if (iRet < 4)
										iRet = 1;
								}
								else if (cData.substring(0,3).compareTo("BKN") == 0)
								{ // Broken clouds
									if (iRet < 4)
										iRet = 1;
								}
								else if (cData.substring(0,3).compareTo("SCT") == 0)
								{ // Scattered clouds
									if (iRet < 4)
										iRet = 2;
								}
								else if (cData.substring(0,3).compareTo("FEW") == 0)
								{ // A few clouds
									if (iRet < 4)
										iRet = 2;
								}
							}
							
							if (!(cData.compareTo("CAVOK") != 0))
							{ // Absolute clear sky
								if (iRet < 4)
									iRet = 3;
							}
							
							// One leading intensity sign is removed so the signed forms match the
							// plain codes below: "-RA" gives 4 and "+TSRA" gives 8.
							if (cData.substring(0,1).compareTo("-") == 0)
								cData = cData.substring(1);
							if (cData.substring(0,1).compareTo("+") == 0)
								cData = cData.substring(1);
											
							// Only exact codes match, so combined groups such as "RASN" or "VCSH"
							// leave the result unchanged.
							if (!(cData.compareTo("RA") != 0))
							{ // Rain
								iRet = 4;
							}
							else if (!(cData.compareTo("DZ") != 0))
							{ // Drizzle
								iRet = 4;
							}
							else if (!(cData.compareTo("SN") != 0))
							{ // Snow
								iRet = 5;
							}
							else if (!(cData.compareTo("SH") != 0))
							{ // Showers
								iRet = 6;
							}
							else if (!(cData.compareTo("SHRA") != 0))
							{ // Showers of rain
								iRet = 4;
							}
							else if (!(cData.compareTo("TSRA") != 0))
							{ // Thunderstorm with rain
								iRet = 8;
							}
							else if (!(cData.compareTo("TSDZ") != 0))
							{ // Thunderstorm with drizzle
								iRet = 8;
							}
							else if (!(cData.compareTo("TSSN") != 0))
							{ // Thunderstorm with snow
								iRet = 9;
							}
							else if (!(cData.compareTo("TSSH") != 0))
							{ // Thunderstorm with showers
								iRet = 8;
							}
							else if (!(cData.compareTo("TS") != 0))
							{ // Thunderstorm
								iRet = 7;
							}
							
							if (tmpLine.length() > 0)
								tPos = tmpLine.indexOf(" ");
							else
								tPos = -1;
						}
					}
				}
			}
		}
		
		return iRet;
	}
	
	public String getMetarWind(String cLine)
	{
		// Returns the last plain or gusting wind group found, with a variable-direction group
		// appended when one follows it. The result is "" when there is none or when the line
		// starts with a marker. For example, "27015G25KT 240V300" gives "270º/15Kt", a space,
		// renronexMain.gustString, ". 25", then " var 240º-300º".
		String cWind = "";
		String tmpLine, cData;		
		int tPos;
		
		if (cLine.length() < 10)
			cWind = "";
		else if (cLine.substring(0,10).compareTo("RENRONEX99") == 0)
			cWind = "";
		else if (cLine.substring(0,10).compareTo("RENRONEX98") == 0)
			cWind = "";
		else if (cLine.substring(0,10).compareTo("RENRONEX01") == 0)
			cWind = "";
		else
		{
			if (cLine.length() > 0)
			{
				// Uses the same control-character removal and 21-character date trim as
				// getMetarIcon, so token positions line up between the two.
				tmpLine = "";
				for (tPos = 0; tPos < cLine.length(); tPos++)
					if (cLine.charAt(tPos) > 31)
						tmpLine += cLine.substring(tPos, tPos+1);
				
				if (tmpLine.length() > 22)
				{
					tmpLine = tmpLine.substring(21); // Trim date
					
					// Now read line parts
					tPos = tmpLine.indexOf(" ");
					while (tPos >= 0 || tmpLine.length() > 0)
					{
						if (tPos >= 0)
						{
							cData = tmpLine.substring(0, tPos).trim();
							if (tPos < tmpLine.length())
								tmpLine = tmpLine.substring(tPos + 1).trim();
							else
								tmpLine = "";
						}
						else
						{
							cData = tmpLine;
							tmpLine = "";
						}
						if (cData.length() > 0)
						{
							// A seven-character group dddssKT gives direction and speed, so
							// "27015KT" becomes "270º/15Kt". A ten-character dddssGggKT group adds
							// the gust. Three-digit speeds and units other than KT are not
							// matched.
							if (cData.length() == 7)
							{
								if (cData.substring(5,7).compareTo("KT") == 0)
									cWind = cData.substring(0,3) + "º/" + cData.substring(3,5) + "Kt";
							}
							else if ((cData.length() == 10) && (cData.substring(8,10).compareTo("KT") == 0) && (cData.substring(5,6).compareTo("G") == 0))
									cWind = cData.substring(0,3) + "º/" + cData.substring(3,5) + "Kt " + renronexMain.gustString + ". " + cData.substring(6,8);
							
							// A variable group has V at index 3 and at least seven characters. It
							// is appended only once some wind text exists, so a "240V300" before
							// any wind group is dropped. A later wind group replaces the whole
							// string, including any range appended earlier.
							if (cData.length() > 6)
							{
								if ((cData.substring(3,4).compareTo("V") == 0) && (cWind.length() > 0))
									cWind = cWind + " var " + cData.substring(0, 3) + "º-" + cData.substring(4,7) + "º";
							}
							
							if (tmpLine.length() > 0)
								tPos = tmpLine.indexOf(" ");
							else
								tPos = -1;
						}
					}
				}
			}
		}
		
		return cWind;
	}
	
	// Heights are three digits in hundreds of feet. Integer.valueOf drops leading zeros, so
	// "BKN008" shows as 800 FT and "OVC000" as 000 FT. An automated report's "///" (height not
	// measured) is shown as it stands.
	private String cloudHeight(String cHeight) {
		if (!renronexMain.funcs.isNumber(cHeight)) return cHeight + " FT";
		return String.format("%01d", Integer.valueOf(cHeight)) + "00 FT";
	}
	
	public int translateMetar(Context ctx, String tLine, List<HashMap<String,String>> retList)	
	{
		// Fills retList with display rows and returns 0 on success. It returns 99 or 98 for the
		// matching RENRONEX markers. It returns 1 for the RENRONEX01 marker, for lines of 22
		// characters or fewer, and for reports undated or dated before today. Each row's "type"
		// is "2" for the header, "1" for a section title and "0" for a value. retList is cleared
		// first, so it stays empty whenever the result is not 0.
		int iRet = 0;
		int tPos;
		String tmpLine, cData;
		long sDate;
		long today;
		Calendar cal;		
		String cWind = "";
		boolean cClouds = false;
		boolean cPrecip = false;
		int tIcon; 
		String Complement;
		
		String tPrecip;
		int PrecipLevel;		
		Pattern p;
			
		// Matches exactly four digits. It is used below to spot metre visibility groups such as
		// "0800".
		p = Pattern.compile("[0-9]{4}");
		
		cal = new GregorianCalendar(); 
		cal.setTime(new Date());
		sDate = cal.get(cal.YEAR);
		String sDate_str = String.format("%04d", sDate) + String.format("%02d", cal.get(cal.MONTH) + 1)  + String.format("%02d", cal.get(cal.DATE));
		today = Long.valueOf(sDate_str);
		
		retList.clear();
		
		// These checks mirror validMetar: a line validMetar accepts gets 0 here, and any other
		// line gets a non-zero code. Markers are searched anywhere in the line, not only at its
		// start.
		if (tLine.contains("RENRONEX99"))
		{
			iRet = 99;
		}
		else if (tLine.contains("RENRONEX98"))
		{
			iRet = 98;
		}		
		else if (tLine.contains("RENRONEX01"))
		{
			iRet = 1;
		}
		else // Normal metar, check date
		{
			if (tLine.length() > 22)
			{
				sDate_str = tLine.substring(0, 4)+ tLine.substring(5, 7) + tLine.substring(8, 10);
				if (renronexMain.funcs.isNumber(sDate_str) && Long.valueOf(sDate_str) >= today)
				{
					// Strip control characters
					tmpLine = "";
					// tmpLine feeds the token scan, while the header below still reads its
					// positions from the raw tLine.
					for (tPos = 0; tPos < tLine.length(); tPos++)
						if (tLine.charAt(tPos) > 31)
							tmpLine += tLine.substring(tPos, tPos+1);				
		
					// getMetarIcon does its own stripping, so it receives the raw line. Codes 8
					// and 9 are folded into 4 and 5, so the header digit is always 0 to 7.
					tIcon = getMetarIcon(tLine);					
					// RAIN SUBSTITUTION
					if (tIcon == 8)
						tIcon = 4;
					if (tIcon == 9)
						tIcon = 5;
					
					// *** Add METAR date and time ***
					HashMap<String,String> map = new HashMap<String,String>();
					map.put("type","2");							
					// The text starts with the single icon digit, followed by DD/MM/YYYY taken
					// from characters 8-9, 5-6 and 0-3, then the time from characters 11-15 with a
					// z suffix. The first character is therefore an icon code, not part of the
					// display text.
					map.put("text",String.format("%01d", tIcon) + tLine.substring(8,10) + "/" + tLine.substring(5,7) + "/" + tLine.substring(0,4) + " - " + tLine.substring(11,16) + "z");
					retList.add(map);
					// *** Now process the metar itself ***
					tmpLine = tmpLine.substring(21); // Trim date
					
					// Now read line parts
					tPos = tmpLine.indexOf(" ");
					while (tPos >= 0 || tmpLine.length() > 0)
					{
						if (tPos >= 0)
						{
							cData = tmpLine.substring(0, tPos).trim();
							if (tPos < tmpLine.length())
								tmpLine = tmpLine.substring(tPos + 1).trim();
							else
								tmpLine = "";
						}
						else
						{
							cData = tmpLine;
							tmpLine = "";
						}
						
						if (cData.length() > 0)
						{
							// Complement carries a TCU or CB note into the cloud row text. It is
							// reset for every token, and again in the precipitation block, which
							// reuses it for the GR note.
							Complement = "";
							
							if (cData.length() == 9 && cData.substring(6).compareTo("TCU") == 0)
							{
								Complement = " (TCU)";
								cData = cData.substring(0, 6);
							}
							if (cData.length() == 8 && cData.substring(6).compareTo("CB") == 0)
							{
								Complement = " (CB)";
								cData = cData.substring(0, 6);
							}
								
							// Each cloud group gets its own value row, and the shared clouds title
							// is added only before the first one, tracked by cClouds. For example,
							// "BKN008CB" becomes the BKN label, " 800 FT" and " (CB)". The prefix
							// SCR is shown as scattered cloud as well.
							if (cData.length() == 6)
							{
								if (cData.substring(0,3).compareTo("OVC") == 0)
								{ // Overcast
									if (!cClouds)
									{
										HashMap<String,String> map1 = new HashMap<String,String>();
										map1.put("type","1");
										map1.put("text",ctx.getResources().getString(R.string.metar_clouds));
										retList.add(map1);
										cClouds = true;
									}
									HashMap<String,String> map2 = new HashMap<String,String>();
									map2.put("type","0");
									map2.put("text",ctx.getResources().getString(R.string.metar_ovc) + " " + cloudHeight(cData.substring(3, 6)) + Complement);
									retList.add(map2);
								}
								else if (cData.substring(0,3).compareTo("BKN") == 0)
								{ // Broken clouds								    
									if (!cClouds)
									{
										HashMap<String,String> map3 = new HashMap<String,String>();
										map3.put("type","1");
										map3.put("text",ctx.getResources().getString(R.string.metar_clouds));
										retList.add(map3);										
										cClouds = true;
									}
									HashMap<String,String> map4 = new HashMap<String,String>();
									map4.put("type","0");
									map4.put("text",ctx.getResources().getString(R.string.metar_bkn) + " " + cloudHeight(cData.substring(3, 6)) + Complement);
									retList.add(map4);								
								}
								else if (cData.substring(0,3).compareTo("SCT") == 0 || cData.substring(0,3).compareTo("SCR") == 0)
								{ // Scattered clouds
									if (!cClouds)
									{
										HashMap<String,String> map5 = new HashMap<String,String>();
										map5.put("type","1");
										map5.put("text",ctx.getResources().getString(R.string.metar_clouds));
										retList.add(map5);										
										cClouds = true;
									}
									HashMap<String,String> map6 = new HashMap<String,String>();
									map6.put("type","0");
									map6.put("text",ctx.getResources().getString(R.string.metar_sct) + " " + cloudHeight(cData.substring(3, 6)) + Complement);
									retList.add(map6);									
								}
								else if (cData.substring(0,3).compareTo("FEW") == 0)
								{ // A few clouds
									if (!cClouds)
									{
										HashMap<String,String> map7 = new HashMap<String,String>();
										map7.put("type","1");
										map7.put("text",ctx.getResources().getString(R.string.metar_clouds));
										retList.add(map7);										
										cClouds = true;
									}
									HashMap<String,String> map8 = new HashMap<String,String>();
									map8.put("type","0");
									map8.put("text",ctx.getResources().getString(R.string.metar_few) + " " + cloudHeight(cData.substring(3, 6)) + Complement);
									retList.add(map8);									
								}
							}
							else if (cData.length() == 7)
							{
								// Wind is only remembered here and written once after the loop, so
								// its rows always come last and the last wind group in the report
								// wins.
								if (cData.substring(5,7).compareTo("KT") == 0)
									cWind = cData.substring(0,3) + "º/" + cData.substring(3,5) + "Kt";
							}
							else if ((cData.length() == 10) && (cData.substring(8,10).compareTo("KT") == 0) && (cData.substring(5,6).compareTo("G") == 0))
									cWind = cData.substring(0,3) + "º/" + cData.substring(3,5) + "Kt " + ctx.getResources().getString(R.string.metar_gust) + ". " + cData.substring(6,8);
							
							// As in getMetarWind, a variable-direction range is appended only
							// after a wind group has been seen.
							if (cData.length() > 6)
							{
								if ((cData.substring(3,4).compareTo("V") == 0) && (cWind.length() > 0))
									cWind = cWind + " var " + cData.substring(0, 3) + "º-" + cData.substring(4,7) + "º";
							}
							
							// Temperature forms use M for minus: "15/10" stays as it is, "05/M02"
							// becomes "05/-02ºC" and "M01/M05" becomes "-01/-05ºC". Unlike clouds,
							// every temperature token adds its own title row.
							if (cData.length() > 4)
							{
								if ((cData.substring(2,3).compareTo("/") == 0) && (cData.length() == 5))
								{									
									HashMap<String,String> map10 = new HashMap<String,String>();
									map10.put("type","1");
									map10.put("text",ctx.getResources().getString(R.string.metar_temp));
									retList.add(map10);
									HashMap<String,String> map11 = new HashMap<String,String>();
									map11.put("type","0");
									map11.put("text",cData + "ºC");
									retList.add(map11);
								}
								else if ((cData.substring(2,4).compareTo("/M") == 0) && (cData.length() == 6))
								{									
									HashMap<String,String> map10 = new HashMap<String,String>();
									map10.put("type","1");
									map10.put("text",ctx.getResources().getString(R.string.metar_temp));
									retList.add(map10);
									HashMap<String,String> map11 = new HashMap<String,String>();
									map11.put("type","0");
									map11.put("text",cData.substring(0, 2) + "/-" + cData.substring(4, 6) + "ºC");
									retList.add(map11);
								}
								else if ((cData.substring(0,1).compareTo("M") == 0) && (cData.substring(3,5).compareTo("/M") == 0) && (cData.length() == 7))
								{									
									HashMap<String,String> map10 = new HashMap<String,String>();
									map10.put("type","1");
									map10.put("text",ctx.getResources().getString(R.string.metar_temp));
									retList.add(map10);
									HashMap<String,String> map11 = new HashMap<String,String>();
									map11.put("type","0");
									map11.put("text","-" + cData.substring(1, 3) + "/-" + cData.substring(5, 7) + "ºC");
									retList.add(map11);
								}
								else if ((cData.substring(0,1).compareTo("M") == 0) && (cData.substring(3,4).compareTo("/") == 0) && (cData.length() == 6))
								{									
									HashMap<String,String> map10 = new HashMap<String,String>();
									map10.put("type","1");
									map10.put("text",ctx.getResources().getString(R.string.metar_temp));
									retList.add(map10);
									HashMap<String,String> map11 = new HashMap<String,String>();
									map11.put("type","0");
									map11.put("text","-" + cData.substring(1, 3) + "/" + cData.substring(5, 7) + "ºC");
									retList.add(map11);
								}
								else if (cData.substring(0,1).compareTo("Q") == 0)
								{									
									// Any token longer than four characters that starts with Q and
									// matched no temperature form is shown as pressure, so "Q1013"
									// becomes "1013Hpa".
									HashMap<String,String> map10 = new HashMap<String,String>();
									map10.put("type","1");
									map10.put("text",ctx.getResources().getString(R.string.metar_press));
									retList.add(map10);
									HashMap<String,String> map11 = new HashMap<String,String>();
									map11.put("type","0");
									map11.put("text",cData.substring(1) + "Hpa");
									retList.add(map11);
								}
							}
								
							// Visibility is either a four-digit group in metres, with 9999 shown
							// as ">10Km", or any group ending in SM, shown unchanged. The
							// condition reads as (four digits) or (ends with SM), and each
							// visibility token adds its own title row.
							if (cData.length() > 2)
								if (p.matcher(cData).matches() && cData.length()==4 || cData.substring(cData.length() - 2).compareTo("SM") == 0)
								{									
									if (cData.substring(cData.length() - 2).compareTo("SM") != 0)
									{
										if (cData.compareTo("9999") == 0)
										{												
											map = new HashMap<String,String>();
											map.put("type","1");
											map.put("text",ctx.getResources().getString(R.string.metar_visib));
											retList.add(map);											
											HashMap<String,String> map1 = new HashMap<String,String>();
											map1.put("type","0");
											map1.put("text",">10Km");
											retList.add(map1);
										}
										else
										{
											HashMap<String,String> map1 = new HashMap<String,String>();
											map1.put("type","1");
											map1.put("text",ctx.getResources().getString(R.string.metar_visib));
											retList.add(map1);											
											HashMap<String,String> map2 = new HashMap<String,String>();
											map2.put("type","0");
											map2.put("text",cData + " m");
											retList.add(map2);
										}
									}
									else
									{									
										HashMap<String,String> map1 = new HashMap<String,String>();
										map1.put("type","1");
										map1.put("text",ctx.getResources().getString(R.string.metar_visib));
										retList.add(map1);
										HashMap<String,String> map2 = new HashMap<String,String>();
										map2.put("type","0");
										map2.put("text",cData);
										retList.add(map2);										
									}
								}
								
							// CAVOK is listed under the visibility title as the bare word, while
							// getMetarIcon maps the same token to code 3.
							if (!(cData.compareTo("CAVOK") != 0))
							{ // Absolute clear sky
								map = new HashMap<String,String>();
								map.put("type","1");
								map.put("text",ctx.getResources().getString(R.string.metar_visib));
								retList.add(map);
								HashMap<String,String> map2 = new HashMap<String,String>();
								map2.put("type","0");
								map2.put("text",cData);
								retList.add(map2);
							}
							
							// Only the first recognised weather token produces a precipitation
							// row, and cPrecip then blocks the rest of the report. This block runs
							// last because it strips characters from cData, which the tests above
							// rely on.
							if (!cPrecip)
							{							
								tPrecip = "";
								Complement = "";
								
								// A trailing GR is cut off and noted with the metar_gr string in
								// brackets. Then one leading - or + sets the level to 1 or 2. For
								// example, "+TSRAGR" becomes "TSRA" at level 2 and is shown with
								// the heavy_tsra string followed by the GR note.
								PrecipLevel = 0;
								//GR
								if (cData.length() > 2)
									if (cData.substring(cData.length() - 2).compareTo("GR") == 0)
									{
										Complement = " (" + ctx.getResources().getString(R.string.metar_gr) + ")";
										cData = cData.substring(0, cData.length() - 2);
									}
								//Light
								if (cData.substring(0,1).compareTo("-") == 0)
								{
									PrecipLevel = 1;
									cData = cData.substring(1);
								}
								//Heavy
								if (cData.substring(0,1).compareTo("+") == 0)
								{
									PrecipLevel = 2;
									cData = cData.substring(1);
								}
															
								// The code must match exactly after stripping, so groups such as
								// "VCSH" or "RASN" give no row. BR, FG, HZ, FU and PO are reported
								// under the precipitation title too.
								if (!(cData.compareTo("RA") != 0))
								{ // Rain
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_ra);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_ra);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_ra);
										break;
									}
								}
								else if (!(cData.compareTo("DZ") != 0))
								{ // Drizzle
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_dz);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_dz);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_dz);
										break;
									}
								}
								else if (!(cData.compareTo("SN") != 0))
								{ // Snow
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_sn);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_sn);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_sn);
										break;
									}
								}
								else if (!(cData.compareTo("SH") != 0))
								{ // Showers
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_sh);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_sh);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_sh);
										break;
									}
								}
								else if (!(cData.compareTo("SHRA") != 0))
								{ // Showers of rain
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_shra);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_shra);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_shra);
										break;
									}
								}
								else if (!(cData.compareTo("TSRA") != 0))
								{ // Thunderstorm with rain
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_tsra);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_tsra);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_tsra);
										break;
									}
								}
								else if (!(cData.compareTo("TSDZ") != 0))
								{ // Thunderstorm with drizzle
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_tsdz);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_tsdz);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_tsdz);
										break;
									}
								}
								else if (!(cData.compareTo("TSSN") != 0))
								{ // Thunderstorm with snow
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_tssn);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_tssn);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_tssn);
										break;
									}
								}
								else if (!(cData.compareTo("TSSH") != 0))
								{ // Thunderstorm with showers
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_tssh);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_tssh);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_tssh);
										break;
									}
								}
								else if (!(cData.compareTo("TS") != 0))
								{ // Thunderstorm
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_ts);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_ts);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_ts);
										break;
									}
								}
								else if (!(cData.compareTo("SG") != 0))
								{ // Snow grains
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_sg);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_sg);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_sg);
										break;
									}
								}
								else if (!(cData.compareTo("FU") != 0))
								{ // Smoke
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_fu);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_fu);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_fu);
										break;
									}
								}
								else if (!(cData.compareTo("PO") != 0))
								{ // Dust
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_po);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_po);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_po);
										break;
									}
								}
								else if (!(cData.compareTo("HZ") != 0))
								{ // Haze
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_hz);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_hz);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_hz);
										break;
									}
								}
								else if (!(cData.compareTo("BR") != 0))
								{ // Mist
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_br);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_br);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_br);
										break;
									}
								}
								else if (!(cData.compareTo("FG") != 0))
								{ // Fog
									switch (PrecipLevel)
									{
									case 0:
										tPrecip = ctx.getResources().getString(R.string.metar_fg);
										break;
									case 1:
										tPrecip = ctx.getResources().getString(R.string.metar_light_fg);
										break;
									case 2:
										tPrecip = ctx.getResources().getString(R.string.metar_heavy_fg);
										break;
									}
								}
								
								// The title and value rows are added together, and cPrecip then
								// blocks further rows, so the precipitation title appears at most
								// once.
								if (tPrecip.length() > 0)
								{
									HashMap<String,String> map10 = new HashMap<String,String>();
									map10.put("type","1");
									map10.put("text",ctx.getResources().getString(R.string.metar_precip));								
									retList.add(map10);								
									HashMap<String,String> map12 = new HashMap<String,String>();
									map12.put("type","0");
									map12.put("text",tPrecip + Complement);
									retList.add(map12);	
									cPrecip = true;
								}
							}
						}						
						
						// Looks up the next space for the following pass. An empty remainder sets
						// -1, which together with the empty tmpLine ends the loop.
						if (tmpLine.length() > 0)
							tPos = tmpLine.indexOf(" ");
						else
							tPos = -1;
					}
					
					// *** Add detected wind data ***
					if (cWind.length() > 0)
					{
						// This title and value pair is added after every other row and uses the
						// last wind text built in the loop.
						HashMap<String,String> map10 = new HashMap<String,String>();
						map10.put("type","1");
						map10.put("text",ctx.getResources().getString(R.string.metar_wind));
						retList.add(map10);						
						HashMap<String,String> map11 = new HashMap<String,String>();
						map11.put("type","0");
						map11.put("text",cWind);
						retList.add(map11);
					}					
				}
				else
					iRet = 1;
			}
			else
				iRet = 1;
		}
		
		return iRet;
	}
	
	public int translateTaf(Context ctx, String tLine, List<HashMap<String,String>> retList)	
	{
		// Parses a TAF wrapped in the HTML markup searched for below. Returns 0, or 99 or 98 for
		// those markers. Returns 1 for the RENRONEX01 marker, for a line of 22 characters or fewer,
		// or when any expected markup is missing. Values are gathered per section and emitted in a
		// fixed order: wind, visibility, clouds, precipitation, temperature, pressure. Each
		// section gets a "type" "1" title only when it has rows, and each value is prefixed with
		// the time range and probability in force.
		int iRet = 0;
		int tPos;
		String tmpLine, cData;
		
		String mainRange;
		String mainDay;
		
		// Rows are collected per section during the scan and copied into retList afterwards. This
		// gives the fixed section order whatever order the groups appear in.
		List<HashMap<String, String>> tempList = new ArrayList<HashMap<String,String>>();
		List<HashMap<String, String>> cloudList = new ArrayList<HashMap<String,String>>();
		List<HashMap<String, String>> precipList = new ArrayList<HashMap<String,String>>();
		List<HashMap<String, String>> windList = new ArrayList<HashMap<String,String>>();
		List<HashMap<String, String>> visibList = new ArrayList<HashMap<String,String>>();	
		List<HashMap<String, String>> qnhList = new ArrayList<HashMap<String,String>>();
		
		String cWind = "";
		boolean cPrecip = false;
		String Complement;
		
		String tPrecip;
		// mainRange and prob form the prefix put in front of every value row. lastData holds the
		// previous token so that a TEMPO straight after PROBnn keeps the probability.
		String prob = "";
		String lastData = "";
		int PrecipLevel;
		
		String tString;
		Pattern p;
			
		p = Pattern.compile("[0-9]{4}");
		
		retList.clear();
		tempList.clear();
		cloudList.clear();
		precipList.clear();
		windList.clear();
		visibList.clear();
		qnhList.clear();
		
		if (tLine.contains("RENRONEX99"))
		{
			iRet = 99;
		}
		else if (tLine.contains("RENRONEX98"))
		{
			iRet = 98;
		}		
		else if (tLine.contains("RENRONEX01"))
		{
			iRet = 1;
		}
		else // Normal TAF
		{
			if (tLine.length() > 22)
			{
				// Check if TAF is formatted before use
				String toSeek = "<PRE><font face=" + '"' + "Monospace,Courier" + '"' + " size=" + '"' + "+1" + '"' + ">TAF ";
				if (tLine.indexOf(toSeek) >= 0)
				{
					tLine = tLine.substring(tLine.indexOf(toSeek) + toSeek.length());
					
					toSeek = "/";
					if (tLine.indexOf(toSeek) >= 0)
					{
						tLine = tLine.substring(tLine.indexOf(toSeek) - 4);
						toSeek = "</font></PRE>";
						if (tLine.indexOf(toSeek) >= 0)					
							tLine = tLine.substring(0, tLine.indexOf(toSeek));
						else
							return 1;
					}
					else
						return 1;
				}
				else
					return 1;
				
				// *********************************************
				// Strip control characters from taf
				// *********************************************							
				tmpLine = "";
				// Carriage returns become spaces so groups split across lines stay separate, and
				// other control characters are dropped.
				for (tPos = 0; tPos < tLine.length(); tPos++)
					if (tLine.charAt(tPos) > 31)
						tmpLine += tLine.substring(tPos, tPos+1);
					else if (tLine.charAt(tPos) == 13) // <<< A Carriage return
						tmpLine += " ";
									
				// *********************************************
				// Analyse TAF header
				// *********************************************
				String strHeader = tmpLine.substring(0, 2);
				// Worked example: a validity group "0112/0218" gives the header "01 12:00z - 02
				// 18:00z" and mainDay "01", while "0112/0124" leaves out the end day and gives "01
				// 12:00z - 24:00z". mainDay is used later to omit the day from ranges that fall on
				// the first day.
				mainDay = tmpLine.substring(0, 2);					
				strHeader = strHeader + " " + tmpLine.substring(2, 4) + ":00z - ";					
				if (tmpLine.substring(5,7).compareTo(tmpLine.substring(0, 2)) != 0)
					strHeader = strHeader + tmpLine.substring(5, 7) + " ";
				strHeader = strHeader + tmpLine.substring(7, 9) + ":00z";
				mainRange = "";
				// Drops the nine-character validity group and the space after it, leaving only the
				// forecast groups.
				tmpLine = tmpLine.substring(10);
				
				// *** Set date range for TAF ***
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("type","2");
				map.put("text",strHeader);
				retList.add(map);
				
				// Now read line parts
				tPos = tmpLine.indexOf(" ");
				// Same space-splitting scan as translateMetar. Range and probability state set by
				// one token applies to every value row produced by later tokens until a change
				// group resets it.
				while (tPos >= 0 || tmpLine.length() > 0)
				{
					if (tPos >= 0)
					{
						cData = tmpLine.substring(0, tPos).trim();
						if (tPos < tmpLine.length())
							tmpLine = tmpLine.substring(tPos + 1).trim();
						else
							tmpLine = "";
					}
					else
					{
						cData = tmpLine;
						tmpLine = "";
					}
		
					// Detect main time section
					if (cData.compareTo("BECMG") == 0 || cData.compareTo("TEMPO") == 0 || cData.compareTo("NOSIG") == 0)
					{
						// A change group starts a new period: the range is cleared and another
						// precipitation row is allowed. Its probability ends too, unless the group
						// is the TEMPO of a "PROBnn TEMPO" pair.
						cPrecip = false;
						mainRange = "";
						if (cData.compareTo("TEMPO") != 0 || !lastData.startsWith("PROB"))
							prob = "";
					}
					// Stored before the TCU, CB, sign and GR trims below, so it holds the token as
					// written.
					lastData = cData;
					
					// A nine-character group with "/" at index 4 is a DDHH/DDHH period. The start
					// day is shown only when it differs from mainDay, and the end day only when it
					// differs from the start day. With mainDay "01", "0114/0116" gives "14:00z -
					// 16:00z " and "0122/0202" gives "22:00z - 02 02:00z ". This group does not
					// reset prob or cPrecip.
					if (cData.length() == 9)
					{
						if (cData.substring(4,5).compareTo("/") == 0)
						{
							mainRange = "";
							if (cData.substring(0,2).compareTo(mainDay) != 0)
								mainRange = cData.substring(0,2) + " ";
							mainRange += cData.substring(2, 4) + ":00z - ";
							if (cData.substring(5,7).compareTo(cData.substring(0,2)) != 0)
								mainRange = mainRange + cData.substring(5,7) + " ";
							mainRange = mainRange + cData.substring(7) + ":00z ";
						}
					}
					
					// FMDDHHMM and TODDHHMM set a single time with minutes, the day being shown
					// only when it differs from mainDay. For example, "FM011530" with mainDay "01"
					// gives "15:30z ".
					if (cData.length() == 8)
					{
						if (cData.substring(0,2).compareTo("FM") == 0)
						{ // Set new general range							
							mainRange = "";
							if (cData.substring(2, 4).compareTo(mainDay) != 0)
								mainRange = cData.substring(2, 4) + " ";
							mainRange += cData.substring(4,6) + ":" + cData.substring(6,8) + "z ";
							// FM and TO groups also start a new range, end the probability
							// and allow a new precipitation row.
							cPrecip = false;
							prob = "";
						}
						
						if (cData.substring(0,2).compareTo("TO") == 0)
						{ // Set new general range							
							mainRange = "";
							if (cData.substring(2, 4).compareTo(mainDay) != 0)
								mainRange = cData.substring(2, 4) + " ";
							mainRange += cData.substring(4,6) + ":" + cData.substring(6,8) + "z ";
							cPrecip = false;
							prob = "";
						}
					}
					
					if (cData.length() == 6)
					{
						// "PROB30" gives the prefix "[30%] " and, as a change group, allows a new
						// precipitation row.
						if (cData.substring(0,4).compareTo("PROB") == 0)
						{
							prob = "[" + cData.substring(4) + "%] ";
							cPrecip = false;
						}
					}
					
					if (cData.length() > 0)
					{
						Complement = "";
						
						if (cData.length() == 9 && cData.substring(6).compareTo("TCU") == 0)
						{
							Complement = " (TCU)";
							cData = cData.substring(0, 6);
						}
						if (cData.length() == 8 && cData.substring(6).compareTo("CB") == 0)
						{
							Complement = " (CB)";
							cData = cData.substring(0, 6);
						}
							
						// Cloud rows go to cloudList with the current range and probability in
						// front, for example "14:00z - 16:00z [30%] " followed by the BKN label
						// and " 800 FT". The clouds title is added only when the sections are
						// written out.
						if (cData.length() == 6)
						{
							if (cData.substring(0,3).compareTo("OVC") == 0)
							{ // Overcast
								HashMap<String,String> map1 = new HashMap<String,String>();
								map1.put("type","0");
								map1.put("text",mainRange + prob + ctx.getResources().getString(R.string.metar_ovc) + " " + cloudHeight(cData.substring(3, 6)) + Complement);
								cloudList.add(map1);
							}
							else if (cData.substring(0,3).compareTo("BKN") == 0)
							{ // Broken clouds
								HashMap<String,String> map2 = new HashMap<String,String>();
								map2.put("type","0");
								map2.put("text",mainRange + prob + ctx.getResources().getString(R.string.metar_bkn) + " " + cloudHeight(cData.substring(3, 6)) + Complement);
								cloudList.add(map2);
							}
							else if (cData.substring(0,3).compareTo("SCT") == 0 || cData.substring(0,3).compareTo("SCR") == 0)
							{ // Scattered clouds
								HashMap<String,String> map3 = new HashMap<String,String>();
								map3.put("type","0");
								map3.put("text",mainRange + prob + ctx.getResources().getString(R.string.metar_sct) + " " + cloudHeight(cData.substring(3, 6)) + Complement);
								cloudList.add(map3);
							}
							else if (cData.substring(0,3).compareTo("FEW") == 0)
							{ // A few clouds
								HashMap<String,String> map4 = new HashMap<String,String>();
								map4.put("type","0");
								map4.put("text",mainRange + prob + ctx.getResources().getString(R.string.metar_few) + " " + cloudHeight(cData.substring(3, 6)) + Complement);
								cloudList.add(map4);
							}
						}
						else if (cData.length() == 7)
						{
							// The wind text built here becomes a row straight after the
							// variable-direction check below and is then cleared, so each wind
							// group in the TAF gets its own row.
							if (cData.substring(5,7).compareTo("KT") == 0)
								cWind = cData.substring(0,3) + "º/" + cData.substring(3,5) + "Kt";
						}
						else if ((cData.length() == 10) && (cData.substring(8,10).compareTo("KT") == 0) && (cData.substring(5,6).compareTo("G") == 0))
								cWind = cData.substring(0,3) + "º/" + cData.substring(3,5) + "Kt " + ctx.getResources().getString(R.string.metar_gust) + ". " + cData.substring(6,8);
						
						// A variable group is appended to the text of the last wind row already
						// stored, not to a pending one. With no wind row yet it is dropped.
						if (cData.length() > 6)
						{
							if ((cData.substring(3,4).compareTo("V") == 0) && (windList.size() > 0))
								windList.get(windList.size() - 1).put("text", windList.get(windList.size() - 1).get("text") + " var " + cData.substring(0, 3) + "º-" + cData.substring(4,7) + "º");
						}

						if (cWind.length() > 0)
						{
							HashMap<String,String> map5 = new HashMap<String,String>();
							map5.put("type","0");
							map5.put("text",mainRange + prob + cWind);
							windList.add(map5);
							cWind = "";
						}
						
						// TNtt/DDHHZ and TXtt/DDHHZ give the forecast minimum and maximum. They
						// ignore mainRange and prob and use their own time, showing the day only
						// when it differs from mainDay: "TX25/0118Z" with mainDay "01" gives
						// "18:00z Max 25ºC". Only this ten-character form is read.
						if (cData.length() == 10)
						{
							if (cData.substring(0,2).compareTo("TN") == 0 && cData.substring(4,5).compareTo("/") == 0)
							{
								HashMap<String,String> map6 = new HashMap<String,String>();
								map6.put("type","0");
								tString = "";
								if (mainDay.compareTo(cData.substring(5, 7)) != 0)
									tString = cData.substring(5, 7) + " ";									
								map6.put("text",tString + cData.substring(7, 9) + ":00z Min " + cData.substring(2, 4) + "ºC");
								tempList.add(map6);
							}
							
							if (cData.substring(0,2).compareTo("TX") == 0 && cData.substring(4,5).compareTo("/") == 0)
							{
								HashMap<String,String> map7 = new HashMap<String,String>();
								map7.put("type","0");
								tString = "";
								if (mainDay.compareTo(cData.substring(5, 7)) != 0)
									tString = cData.substring(5, 7) + " ";
								map7.put("text",tString + cData.substring(7, 9) + ":00z Max " + cData.substring(2, 4) + "ºC");
								tempList.add(map7);
							}
						}
						
						// Same temperature and Q pressure forms as translateMetar, but these rows
						// go to tempList or qnhList and carry the range and probability prefix.
						if (cData.length() > 4)
						{
							if ((cData.substring(2,3).compareTo("/") == 0) && (cData.length() == 5))
							{
								HashMap<String,String> map8 = new HashMap<String,String>();
								map8.put("type","0");
								map8.put("text",mainRange + prob + cData + "ºC");
								tempList.add(map8);
							}
							else if ((cData.substring(2,4).compareTo("/M") == 0) && (cData.length() == 6))
							{
								HashMap<String,String> map8 = new HashMap<String,String>();
								map8 = new HashMap<String,String>();
								map8.put("type","0");
								map8.put("text",mainRange + prob + cData.substring(0, 2) + "/-" + cData.substring(4, 6) + "ºC");
								tempList.add(map8);
							}
							else if ((cData.substring(0,1).compareTo("M") == 0) && (cData.substring(3,5).compareTo("/M") == 0) && (cData.length() == 7))
							{								
								HashMap<String,String> map8 = new HashMap<String,String>();
								map8.put("type","0");
								map8.put("text",mainRange + prob + "-" + cData.substring(1, 3) + "/-" + cData.substring(5, 7) + "ºC");
								tempList.add(map8);
							}
							else if ((cData.substring(0,1).compareTo("M") == 0) && (cData.substring(3,4).compareTo("/") == 0) && (cData.length() == 6))
							{								
								HashMap<String,String> map8 = new HashMap<String,String>();
								map8.put("type","0");
								map8.put("text",mainRange + prob + "-" + cData.substring(1, 3) + "/" + cData.substring(5, 7) + "ºC");
								tempList.add(map8);
							}
							else if (cData.substring(0,1).compareTo("Q") == 0)
							{								
								HashMap<String,String> map8 = new HashMap<String,String>();
								map8.put("type","0");
								map8.put("text",mainRange + prob + cData.substring(1) + "Hpa");
								qnhList.add(map8);
							}
						}
							
						// Visibility and CAVOK rows follow the same rules as translateMetar, but
						// go to visibList with the range and probability prefix and get no title
						// here.
						if (cData.length() > 2)
							if (p.matcher(cData).matches() && cData.length()==4 || cData.substring(cData.length() - 2).compareTo("SM") == 0)
							{									
								if (cData.substring(cData.length() - 2).compareTo("SM") != 0)
								{
									if (cData.compareTo("9999") == 0)
									{																											
										HashMap<String,String> map8 = new HashMap<String,String>();
										map8.put("type","0");
										map8.put("text",mainRange + prob + ">10Km");
										visibList.add(map8);
									}
									else
									{
										HashMap<String,String> map8 = new HashMap<String,String>();
										map8.put("type","0");
										map8.put("text",mainRange + prob + cData + " m");
										visibList.add(map8);										
									}
								}
								else
								{								
									HashMap<String,String> map8 = new HashMap<String,String>();
									map8.put("type","0");
									map8.put("text",mainRange + prob + cData);
									visibList.add(map8);										
								}
							}
							
						if (!(cData.compareTo("CAVOK") != 0))
						{ // Absolute clear sky
							HashMap<String,String> map8 = new HashMap<String,String>();
							map8.put("type","0");
							map8.put("text",mainRange + prob + cData);
							visibList.add(map8);										
						}
						
						// cPrecip allows one precipitation row per period. BECMG, TEMPO, NOSIG,
						// FM, TO and PROBnn all clear it, so each change group can add its own
						// row. The stripping and code table match translateMetar.
						if (!cPrecip)
						{							
							tPrecip = "";
							Complement = "";
							
							PrecipLevel = 0;
							//GR
							if (cData.length() > 2)
								if (cData.substring(cData.length() - 2).compareTo("GR") == 0)
								{
									Complement = " (" + ctx.getResources().getString(R.string.metar_gr) + ")";
									cData = cData.substring(0, cData.length() - 2);
								}
							//Light
							if (cData.substring(0,1).compareTo("-") == 0)
							{
								PrecipLevel = 1;
								cData = cData.substring(1);
							}
							//Heavy
							if (cData.substring(0,1).compareTo("+") == 0)
							{
								PrecipLevel = 2;
								cData = cData.substring(1);
							}
														
							if (!(cData.compareTo("RA") != 0))
							{ // Rain
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_ra);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_ra);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_ra);
									break;
								}
							}
							else if (!(cData.compareTo("DZ") != 0))
							{ // Drizzle
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_dz);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_dz);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_dz);
									break;
								}
							}
							else if (!(cData.compareTo("SN") != 0))
							{ // Snow
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_sn);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_sn);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_sn);
									break;
								}
							}
							else if (!(cData.compareTo("SH") != 0))
							{ // Showers
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_sh);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_sh);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_sh);
									break;
								}
							}
							else if (!(cData.compareTo("SHRA") != 0))
							{ // Showers of rain
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_shra);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_shra);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_shra);
									break;
								}
							}
							else if (!(cData.compareTo("TSRA") != 0))
							{ // Thunderstorm with rain
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_tsra);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_tsra);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_tsra);
									break;
								}
							}
							else if (!(cData.compareTo("TSDZ") != 0))
							{ // Thunderstorm with drizzle
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_tsdz);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_tsdz);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_tsdz);
									break;
								}
							}
							else if (!(cData.compareTo("TSSN") != 0))
							{ // Thunderstorm with snow
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_tssn);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_tssn);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_tssn);
									break;
								}
							}
							else if (!(cData.compareTo("TSSH") != 0))
							{ // Thunderstorm with showers
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_tssh);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_tssh);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_tssh);
									break;
								}
							}
							else if (!(cData.compareTo("TS") != 0))
							{ // Thunderstorm
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_ts);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_ts);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_ts);
									break;
								}
							}
							else if (!(cData.compareTo("SG") != 0))
							{ // Snow grains
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_sg);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_sg);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_sg);
									break;
								}
							}
							else if (!(cData.compareTo("FU") != 0))
							{ // Smoke
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_fu);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_fu);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_fu);
									break;
								}
							}
							else if (!(cData.compareTo("PO") != 0))
							{ // Dust
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_po);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_po);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_po);
									break;
								}
							}
							else if (!(cData.compareTo("HZ") != 0))
							{ // Haze
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_hz);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_hz);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_hz);
									break;
								}
							}
							else if (!(cData.compareTo("BR") != 0))
							{ // Mist
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_br);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_br);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_br);
									break;
								}
							}
							else if (!(cData.compareTo("FG") != 0))
							{ // Fog
								switch (PrecipLevel)
								{
								case 0:
									tPrecip = ctx.getResources().getString(R.string.metar_fg);
									break;
								case 1:
									tPrecip = ctx.getResources().getString(R.string.metar_light_fg);
									break;
								case 2:
									tPrecip = ctx.getResources().getString(R.string.metar_heavy_fg);
									break;
								}
							}
									
							if (tPrecip.length() > 0)
							{
								HashMap<String,String> map8 = new HashMap<String,String>();
								map8.put("type","0");
								map8.put("text",mainRange + prob + tPrecip + Complement);
								precipList.add(map8);
								cPrecip = true;
							}
						}
					}		
					
					if (tmpLine.length() > 0)
						tPos = tmpLine.indexOf(" ");
					else
						tPos = -1;
				}

				// *** Add data blocks *** 
				int dind;
		
				// Sections are written in this order, and each gets its title only when it has
				// rows. Each value is copied into a new map with type "0" that keeps only the
				// text.
				if (windList.size() > 0)
				{
					HashMap<String,String> map9 = new HashMap<String,String>();
					map9.put("type","1");
					map9.put("text",ctx.getResources().getString(R.string.metar_wind));
					retList.add(map9);
					for (dind = 0; dind < windList.size(); dind++)
					{
						HashMap<String,String> map10 = new HashMap<String,String>();
						map10.put("type","0");
						map10.put("text",windList.get(dind).get("text"));
						retList.add(map10);
					}
				}					
				
				if (visibList.size() > 0)
				{					
					HashMap<String,String> map6 = new HashMap<String,String>();
					map6.put("type","1");
					map6.put("text",ctx.getResources().getString(R.string.metar_visib));
					retList.add(map6);
					for (dind = 0; dind < visibList.size(); dind++)
					{
						HashMap<String,String> map7 = new HashMap<String,String>();
						map7.put("type","0");
						map7.put("text",visibList.get(dind).get("text"));
						retList.add(map7);
					}
				}
				
				if (cloudList.size() > 0)
				{
					HashMap<String,String> map8 = new HashMap<String,String>();
					map8.put("type","1");
					map8.put("text",ctx.getResources().getString(R.string.metar_clouds));
					retList.add(map8);
					for (dind = 0; dind < cloudList.size(); dind++)
					{
						HashMap<String,String> map9 = new HashMap<String,String>();
						map9.put("type","0");
						map9.put("text",cloudList.get(dind).get("text"));
						retList.add(map9);
					}
				}	
				
				if (precipList.size() > 0)
				{
					HashMap<String,String> map10 = new HashMap<String,String>();
					map10.put("type","1");
					map10.put("text",ctx.getResources().getString(R.string.metar_precip));
					retList.add(map10);
					for (dind = 0; dind < precipList.size(); dind++)
					{
						HashMap<String,String> map11 = new HashMap<String,String>();
						map11.put("type","0");
						map11.put("text",precipList.get(dind).get("text"));
						retList.add(map11);
					}
				}
				
				if (tempList.size() > 0)
				{
					HashMap<String,String> map12 = new HashMap<String,String>();
					map12.put("type","1");
					map12.put("text",ctx.getResources().getString(R.string.metar_temp));
					retList.add(map12);
					for (dind = 0; dind < tempList.size(); dind++)
					{
						HashMap<String,String> map13 = new HashMap<String,String>();
						map13.put("type","0");
						map13.put("text",tempList.get(dind).get("text"));
						retList.add(map13);
					}
				}			
				
				if (qnhList.size() > 0)
				{
					HashMap<String,String> map13 = new HashMap<String,String>();
					map13.put("type","1");
					map13.put("text",ctx.getResources().getString(R.string.metar_press));
					retList.add(map13);
					for (dind = 0; dind < qnhList.size(); dind++)
					{
						HashMap<String,String> map14 = new HashMap<String,String>();
						map14.put("type","0");
						map14.put("text",qnhList.get(dind).get("text"));
						retList.add(map14);
					}
				}
			}
			else
				iRet = 1;
		}
		
		return iRet;
	}	
		
	public int translateNotam(byte[] aptNotamData, List<HashMap<String, String>> retList)
	{
		// Returns 0 with the lines in retList. Returns 99 or 98 straight away for those headers.
		// Returns 1 for null, fewer than 10 bytes, or any other header. The first 10 bytes must read
		// RENRONEX followed by two digits, and only "00" carries text.
		int iRet = 0;
		HashMap<String,String> map = new HashMap<String,String>();		
		int tDataCount;
		String tString;
		String[] tLines;
		boolean cTitle;				
		
		tDataCount = 0;
		tString = "";
		// At most 1024 lines are kept, and anything after the 1024th line break is ignored.
		tLines = new String[1024];
		
		retList.clear();
		
		if (aptNotamData == null)
			iRet = 1;
		else if (aptNotamData.length < 10)
			iRet = 1;
		else
		{
			// Each header byte is cast straight to char, so the header must be plain ASCII to
			// match.
			for (int i = 0; i < 10; i++)
				tString = tString + (char)aptNotamData[i];
			
			if (tString.substring(0,8).compareTo("RENRONEX") != 0)
				iRet = 1;
			else
			{
				if (tString.substring(8).compareTo("99") == 0)
			 		return 99;
				else if (tString.substring(8).compareTo("98") == 0)
				 		return 98;
				else if (tString.substring(8).compareTo("00") != 0)
					iRet = 1;
				else
				{
					tLines[0] = "";
					// Java bytes are signed, so the < 32 test is true for control bytes and for
					// every byte from 0x80 up. Each such byte ends the current line, which means
					// an accented letter also splits a line.
					for (int i = 10; i < aptNotamData.length; i++)
					{
						if (aptNotamData[i] < 32)
						{
							if (tLines[tDataCount].compareTo("Per") == 0) // Keep the accented byte of the "Period" title
								tLines[tDataCount] = tLines[tDataCount] + (char) aptNotamData[i];
							else
							{							
								tDataCount++;
								if (tDataCount > 1023)
									break;
								else
									tLines[tDataCount] = "";
							}
						}
						else
							tLines[tDataCount] = tLines[tDataCount] + (char)aptNotamData[i];
					}
					// Turns the index of the last line into a line count, capped at the array
					// size. A payload with no text after the header leaves one empty line, which
					// the next test removes.
					tDataCount++;
					if (tDataCount > 1023)
						tDataCount = 1024;
					
					if (tLines[0].length() == 0 && tDataCount == 1)
						tDataCount = 0;
				
					for (int i = 0; i < tDataCount; i++)
					{
						tLines[i] =	tLines[i].trim();
						
						cTitle = false;
						
						// Lines of one character or fewer, lines that both start and end with
						// "--", and lines wrapped in parentheses are blanked, so they never reach
						// retList.
						if (tLines[i].length() > 1)
						{
							if (tLines[i].substring(0,2).compareTo("--") == 0 && tLines[i].substring(tLines[i].length()-2).compareTo("--") == 0)
								tLines[i] = "";
							else if (tLines[i].substring(0,1).compareTo("(") == 0 && tLines[i].substring(tLines[i].length()-1).compareTo(")") == 0)								
								tLines[i] = "";
							else if (tLines[i].length() > 8 && tLines[i].substring(0,3).compareTo("Per") == 0 && tLines[i].substring(4,8).compareTo("odo:") == 0) // "Period" title line
							{
								// The split loop kept this title's fourth byte, whatever it is.
								// Here that byte is skipped, the title word is replaced by a fixed
								// upper-case spelling, and the row is marked as a title.
								tLines[i] = "PERÍODO:" + tLines[i].substring(8);
								cTitle = true;
							}
						}
						else
							tLines[i] = "";
						
						// Title lines get type "1" and everything else gets "0", while blanked
						// lines are skipped.
						if (tLines[i].length() > 0)
						{
							map = new HashMap<String,String>();
							if (cTitle)
								map.put("type","1");
							else
								map.put("type","0");
							map.put("text",tLines[i]);
							retList.add(map);
						}
					}
				}
			}				
		}
		
		return iRet;
	}
	
	public int translateInfo(byte[] aptInfoData, List<HashMap<String, String>> retList)
	{
		// Same 10-byte header rules and return codes as translateNotam. Records end with ';' and
		// have the form date,text, split at the first comma. A record with no comma, or with the
		// comma first or last, is dropped, as is any text after the last ';'. Rows use the keys
		// "date" and "text" rather than "type", and a "date" of "1" marks a title row.
		int iRet = 0;		
		HashMap<String,String> map = new HashMap<String,String>();
		// Each of the three titles is added once, just before the first record that needs it, so
		// titles appear in the order their first records arrive. An AVGAS record that comes after
		// a JET title is listed under that title.
		boolean avgasTitle = false;	
		boolean jetTitle = false;
		boolean obsTitle = false;
		String tDate, tText;
		String tLine;
		int tPos;
		String tString;		
		
		tString = "";		
		
		retList.clear();
		
		if (aptInfoData == null)
			iRet = 1;
		else if (aptInfoData.length < 10)
			iRet = 1;
		else
		{
			for (int i = 0; i < 10; i++)
				tString = tString + (char)aptInfoData[i];
			
			if (tString.substring(0,8).compareTo("RENRONEX") != 0)
				iRet = 1;
			else
			{
				if (tString.substring(8).compareTo("99") == 0)
			 		return 99;
				else if (tString.substring(8).compareTo("98") == 0)
				 		return 98;
				else if (tString.substring(8).compareTo("00") != 0)
					iRet = 1;
				else
				{
					tLine = "";
					// Each byte is cast to one char, and the record text builds up until the next
					// ';'.
					for (int i = 10; i < aptInfoData.length; i++)
					{
						if (aptInfoData[i] == ';')
						{							
							tPos =  tLine.indexOf(",");
							// The comma must not be first or last in the raw record. Both sides
							// are trimmed only after this check, so a side made only of spaces
							// still passes and ends up empty.
							if (tPos > 0 && tPos < tLine.length() - 1)
							{
								tDate = tLine.substring(0, tPos).trim();
								tText = tLine.substring(tPos + 1).trim();
								
								// A date field longer than 12 characters carries a type letter at
								// index 11: A adds the AVGAS title, J adds the JET title, and any
								// other letter adds no title. The field is then cut to its first
								// 10 characters. Shorter date fields go under the observations
								// title unchanged.
								if (tDate.length() > 12)
								{
									if (tDate.substring(11,12).compareTo("A") == 0)
									{
										if (!avgasTitle)
										{
											map = new HashMap<String,String>();
											map.put("date", "1");
											map.put("text", "AVGAS");
											retList.add(map);
											avgasTitle = true;
										}
									}
									
									if (tDate.substring(11,12).compareTo("J") == 0)
									{
										if (!jetTitle)
										{
											map = new HashMap<String,String>();
											map.put("date", "1");
											map.put("text", "JET");
											retList.add(map);
											jetTitle = true;
										}
									}
									tDate = tDate.substring(0, 10);
								}
								else
								{									
									if (!obsTitle)
									{										
										map = new HashMap<String,String>();
										map.put("date", "1");
										map.put("text", "OBSERVAÇÕES");
										retList.add(map);
										obsTitle = true;
									}
								}
								map = new HashMap<String,String>();
								map.put("date", tDate);
								map.put("text", tText);								
								retList.add(map);
							}
							// tLine is reset after every ';', whether or not the record was kept.
							tLine = "";								
						}
						else
							tLine = tLine + (char)aptInfoData[i];
					}
				}
			}				
		}
		
		return iRet;
	}
	
	public String getAirportMetar(String aptID)
	{
		// Returns metarData of the first entry in renronexMain.aptList whose Id equals aptID
		// exactly, or "" when none matches.
		String metarData = "";
		
		// Linear search over the in-memory list. The stored report is returned as it is, without
		// validMetar's date and marker checks.
		for (int i = 0; i < renronexMain.aptList.size(); i++)
		{
			if (renronexMain.aptList.get(i).Id.compareTo(aptID) == 0)
			{
				metarData = renronexMain.aptList.get(i).metarData;
				break;
			}
		}
		
		return metarData;
	}
}
