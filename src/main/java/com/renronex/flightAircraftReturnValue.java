/*
 * Carries the cost breakdown, percentage shares, flight time in minutes, distance and aircraft
 * details filled by flightAircraft's lookups; exist marks a matched tail number.
 */
package com.renronex;

public class flightAircraftReturnValue {
	boolean exist       = false;
	String stringValue	= "";
	double value		= 0.0;
	double crew			= 0.0;
	double fixed		= 0.0;
	double maintenance	= 0.0;
	double fuel			= 0.0;
	double fuelCons		= 0.0;
	double other		= 0.0;
	double crewPct		= 0.0;
	double fixedPct		= 0.0;
	double maintenancePct = 0.0;
	double fuelPct		= 0.0;
	double otherPct		= 0.0;
	double fltTime		= 0.0;
	double fltDist		= 0.0;
	String model		= "";
	String manufacturer	= "";
	double hobbs		= 0.0;
}
