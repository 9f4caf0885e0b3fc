/*
 * Holds one aircraft expiration: its type, limit, title, description, sync and selection flags,
 * and the alarm level computed from it.
 */
package com.renronex;

public class flightAircraftExpires {
	
	public boolean          selected			= false;
	public boolean		    sync			    = false;
	public String	      	expireTitle			= "";
	public int				expireType			= 0; // 0=Fecha 1=HS 2=LANDINGS
	public String		    expires				= "";
	public String		    expireDescription	= "";
	public int				alarmIcon			= 0; // 0=nent 1=alarm 2=exp	

}
