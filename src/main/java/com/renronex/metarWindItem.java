/*
 * Holds an id, a wind string and a latitude and longitude; these are the items of
 * mapView.metarWindList.
 */
package com.renronex;

public class metarWindItem {
	public String id = "";
	public String wind = "";
	public double lat = 0D;
	public double lon = 0D;
	
	public metarWindItem(String tId, String tWind, double tLat, double tLon) {
		id = tId;
		wind = tWind;
		lat = tLat;
		lon = tLon;
	}
}
