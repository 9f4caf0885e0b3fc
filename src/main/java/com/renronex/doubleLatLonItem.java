/*
 * Holds a latitude and longitude pair as doubles, starting at zero.
 */
package com.renronex;

public class doubleLatLonItem {
	public double	Lat		= 0.0;
	public double	Lon		= 0.0;	
}
