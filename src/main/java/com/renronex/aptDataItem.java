/*
 * Record for one airport: identity, position, altitude, fuel code, runway and frequency arrays,
 * three position-and-size pairs, and alert text. Loaded starts false and isAirport true.
 */
package com.renronex;

public class aptDataItem
{
	public boolean isAirport = true;
	public boolean Loaded = false;
	public String aptID = "";
	public String aptName = "";
	public double aptLat = 0.0;
	public double aptLon = 0.0;
	public long aptAlt = 0;
	public int aptFuel = 0; 
	public aptDataRwyItem[] aptRWY = null;
	public aptDataFreqItem[] aptFreq = null;
	public long aptImagePos = 0;
	public long aptImageSize = 0;
	public long aptADCPos = 0;
	public long aptADCSize = 0;
	public long aptVACPos = 0;
	public long aptVACSize = 0;
	public boolean aptHasMetar = false;
	public boolean aptAlert = false;
	public String AptAlertDate = "";
	public String AptAlertMessage = "";
}
