/*
 * Holds one checklist entry: its parent path, type, title and action label, plus flags for
 * syncing, selection, deletion and a boolean value that starts false.
 */
package com.renronex;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class checklistDataItem {
	public boolean	sync = false;
	public int		index = 0;
	public int		position = 0;
	public boolean	selected = false;
	public boolean	canDelete = false;
	public int		type = 0;
	public String	prevPath = "";
	public String	title = "";
	public String	action = "";
	public boolean	value = false;

/********************************************************************************************/
/*																							*/
/*	Name:			checklistDataItem														*/
/*																							*/
/*	Description:	Checklist information storage										*/
/*																							*/
/********************************************************************************************/
	public checklistDataItem (String tPrevPath, int tType, String tTitle, String tAction, boolean tDelete) {
		Calendar cal = new GregorianCalendar();
		
		cal.setTime(new Date());

		// Store the incoming data
		sync = false;
		index = 0;
		position = 0;
		prevPath = tPrevPath;
		type = tType;
		title = tTitle;
		action = tAction;
		canDelete = tDelete;
		value = false;
	}
}
