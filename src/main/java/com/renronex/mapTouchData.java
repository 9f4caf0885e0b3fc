/*
 * Holds the id, latitude, longitude and command number of a tapped map point.
 */
package com.renronex;

public class mapTouchData {

	public String 	ID="";
	public double 	lat=0;
	public double 	lon=0;
	public int 		cmd=0;
	 
	public mapTouchData(String sId,double sLat,double sLon,int sCmd) {
		ID=sId;	
		lat=sLat;
		lon=sLon;
		cmd=sCmd;
	}
}
