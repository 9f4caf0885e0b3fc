/*
 * Route point: its type, id, name and position, plus heading and distance fields that start at
 * zero, and a selection flag.
 */
package com.renronex;

public class routeDataItem {
	int 			type = 0;
	String 			id = "";
	String 			name = "";
	double 			lat = 0;
	double 			lon = 0;
	double 			hdg = 0;
	double 			dist = 0;
	double 			legDist = 0;
	boolean			selected = false;
	
	routeDataItem(int tType, String tId, String tName, double tLat, double tLon) {
		type = tType;
		id = tId;
		name = tName;
		lat = tLat;
		lon = tLon;
		hdg = 0;
		dist = 0;
		legDist = 0;
		selected = false;
	}
}
