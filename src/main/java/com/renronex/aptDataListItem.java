/*
 * List entry for one location, filled by the constructor; metarData starts empty until
 * setMetarData stores text, and selected starts false.
 */
package com.renronex;

public class aptDataListItem
{	
	public byte Type = 0;
	public String Id = "";
	public String Name = "";
	public double Lat = 0.0d;
	public double Lon = 0.0d;
	public byte Fuel = 0;
	public boolean hasMetar = false;
	public String metarData = "";
	public boolean selected = false;
	
	public aptDataListItem(byte sType, String sId, String sName, double sLat, double sLon, byte sFuel, boolean sMetar)
	{
		Type = sType;
		Id = sId;
		Name = sName;
		Lat = sLat;
		Lon = sLon;
		Fuel = sFuel;
		hasMetar = sMetar;
		metarData = "";
	}
	
	public void setMetarData(String sData)
	{
		metarData = sData;
	}
}
