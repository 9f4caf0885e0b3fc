/*
 * Plain record for one traffic target, filled from a server reply by trafficFuncs and read by
 * lists and the map; every field is public with a zero or empty default.
 */
package com.renronex;

public class trafficDataItem {
	public int trType=0;
	public String trAcfModel="";
	public String trID="";
	public String trStatus="";
	public double trDist=0;
	public double trTrueHdg=0;
	public double trFromHdg=0; // Always relative (0 = Road ahead)
	public double trCurLat=0;
	public double trCurLon=0;
	/**
	 * Position extrapolated from the last fix along heading and speed.
	 */
	public double trCalcLat=0;
	public double trCalcLon=0;
	public double trAlt=0;
	public int trMode=0;
	public String trCallSign="";
	public String trFlight="";
	public String trRoute="";
	public double trSpeed=0;
	// Internal
	public boolean trShow=false;
	public boolean trOnline=false;
	public int trAlert=0;
	public long trTimer=0;
}
