/*
 * Holds one history point (latitude, longitude, a time string, speed and altitude), built from
 * typed values or parsed from text fields.
 */
package com.renronex;

// item do historico
public class historyListItem {
	// dados do pacote de baixa
	double Lat = 0;
	double Lon = 00;
	String Time = "";
	int Spd = 0;
	long Alt = 0;
	
	// creator
	public historyListItem(double sLat, double sLon, String sId, int sSpd, long sAlt) {
		Lat = sLat;
		Lon = sLon;
		Time = sId;
		Spd = sSpd;
		Alt = sAlt;
	}
	
	// creator
	public historyListItem(String sLat, String sLon, String sId, String sSpd, String sAlt) {
		Lat = Double.valueOf(sLat);
		Lon = Double.valueOf(sLon);
		Time = sId;
		// Integer.valueOf throws NumberFormatException on text such as "12.5"; dataLoad in
		// historyList parses this same field before constructing.
		Spd = Integer.valueOf(sSpd);
		Alt = Long.valueOf(sAlt);
	}
}
