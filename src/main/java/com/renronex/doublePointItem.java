/*
 * Holds an x and y coordinate pair as doubles, starting at zero.
 */
package com.renronex;

public class doublePointItem {
	public double x		= 0.0;
	public double y		= 0.0;	
}
