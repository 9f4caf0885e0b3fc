/*
 * Holds one flight log entry: tail number, route, type, date as eight digits, time as hours, colon
 * and minutes, hours flown, landings, fees, comments and sync flag.
 */
package com.renronex;

public class flightLogItem {
	boolean 			close			= false;
	int					status			= 0;
	int					index			= 0;
	boolean             sync			= false;
	String		        aircraft		= "";
	String		        origin			= "";
	String		        destination		= "";
	String		        type			= "";
	String		        originDate		= "";
	String		        originTime		= "";
	double				flightTime		= 0.0;
	int					Landings		= 0;
	double				originTimer		= 0;
	double				fees			= 0.0;
	String			    comments		= "";
	boolean				selected        = false;
}
