/*
 * Holds one entry of the biblio list: its parent path, type, title and image file name, plus the
 * flags used for syncing, selection and deletion. The constructor stamps syncDate with the current
 * local time, which biblioData later sends to the server.
 */
package com.renronex;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class biblioDataItem {
	public boolean	sync = false;
	public String	syncDate = "";
	public int		index = 0;
	public boolean	selected = false;
	public boolean	canDelete = false;
	public int		type = 0;
	public String	prevPath = "";
	public String	title = "";
	public String	imagePath = "";

/********************************************************************************************/
/*																							*/
/*	Name:			biblioDataItem															*/
/*																							*/
/*	Description:	Biblio information storage											*/
/*																							*/
/********************************************************************************************/
	public biblioDataItem (String tPrevPath, int tType, String tTitle, String tPath, boolean tDelete) {
		// The calendar is set to now so that a new item carries its creation time as its sync date
		// until a server value replaces it.
		Calendar	cal = new GregorianCalendar();
		
		cal.setTime(new Date());

		// Convert the incoming data to the format of the system
		syncDate = String.format("%04d", cal.get(Calendar.YEAR)) +
				String.format("%02d", cal.get(Calendar.MONTH) + 1) +
				String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) +
				String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) +
				String.format("%02d", cal.get(Calendar.MINUTE)) +
				String.format("%02d", cal.get(Calendar.SECOND));
		// A new item always starts unsynced; callers that load server data set sync and syncDate
		// after construction.
		sync = false;
		index = 0;
		prevPath = tPrevPath;
		type = tType;
		title = tTitle;
		imagePath = tPath;
		canDelete = tDelete;
	}
}
