package com.renronex;

import java.util.ArrayList;

/**
 * Checklist entries held as one flat list; folders link to children through prevPath = parent
 * prevPath + "|" + title.
 */
public class checklistData {
	ArrayList<checklistDataItem>	pathData = new ArrayList<checklistDataItem>();

/****************************************************************************************/
/*																						*/
/*	Name:			checklistData														*/
/*																						*/
/*	Description:	Constructor of the class											*/
/*																						*/
/****************************************************************************************/
	public checklistData () {
		pathData.clear();
	}
	
/****************************************************************************************/
/*																						*/
/*	Name:			Add																	*/
/*																						*/
/*	Description:	Adds an item to the ensemble of data								*/
/*																						*/
/*	Input:			tSync			Items have been synchonized with web ensemble		*/
/*					tType			Type of item: 0 = folder, 1 = file					*/
/*					tPrevPath		Path of this item									*/
/*					tTitle			Title of Project									*/
/*					tAction			Label of the check									*/
/*																						*/
/*	Result:			In pathData[0..n] folders are ordered by name, other items appended	*/
/*																						*/
/*	Called by:		here																*/
/*																						*/
/****************************************************************************************/
	public void Add (boolean tSync, String tPrevPath, int tType, String tTitle, String tAction) {
		boolean isAdded = false;
		checklistDataItem nData = null;
		String s1 = "";
		String s2 = "";
		
		// Create new data item and correctly format all fields
		checklistDataItem tData = new checklistDataItem(
				tPrevPath.toUpperCase(),
				tType,
				tTitle.toUpperCase(),
				tAction,
				true
		);
		
		// Store synchronized item 
		tData.sync = tSync;
		
		// Create name for insertion test
		s1 = (tData.prevPath.length() > 0) ? tData.prevPath + "|" + String.format("%01d", tData.type) + tData.title:
			String.format("%01d", tData.type) + tData.title;
		
		// Now find the correct position in the database and store
		if (tType == 0) {
			// Only folders are placed by key. Checks are appended so their order stays as added.
			// The scan compares against every entry, checks included.
			for (int i=0; i < pathData.size(); i++) {
				nData = pathData.get(i);
				s2 = (nData.prevPath.length() > 0) ? nData.prevPath + "|" + String.format("%01d", nData.type) + nData.title:
					String.format("%01d", nData.type) + nData.title;
				
				// Add new item when alphabetically smaller than previous
				if (s1.compareTo(s2) < 0) {
					isAdded = true;
					pathData.add(i,tData);
					break;
				}
			}
		}
		
		// Add in last position
		if (! isAdded) pathData.add(tData);
	}

/****************************************************************************************/
/*																						*/
/*	Name:			Add																	*/
/*																						*/
/*	Description:	Adds an item to the ensemble of data								*/
/*																						*/
/*	Input:			tPrevPath		Path of this item									*/
/*					tType			Type of item: 0 = folder, 1 = file					*/
/*					tTitle			Title of Project									*/
/*					tAction			Label of the check									*/
/*																						*/
/*	Result:			In pathData[0..n] folders are ordered by name, other items appended	*/
/*																						*/
/****************************************************************************************/
	public void Add (String tPrevPath, int tType, String tTitle, String tAction) {
		// Insert as not synchronized
		this.Add(false, tPrevPath, tType, tTitle, tAction);
	}
	
/****************************************************************************************/
/*																						*/
/*	Name:			setDeletables														*/
/*																						*/
/*	Description:	Marks all items as deletable, except folders that are not empty		*/
/*																						*/
/*	Result:			In pathData[0..n] can delete field may be set						*/
/*																						*/
/****************************************************************************************/
	public void setDeletables () {
		// Same rule as for folders with children: a folder is deletable only when no item's
		// prevPath equals its prevPath|title.
		checklistDataItem tData = null;
		checklistDataItem nData = null;
		String s1 = "";
		String s2 = "";
		
		for (int t=0; t < pathData.size(); t++) {
			tData = pathData.get(t);
			s1 = (tData.prevPath.length() > 0) ? tData.prevPath + "|" + tData.title:
				tData.title;
			
			tData.canDelete = true;
			
			// Look for features with the same parent
			if (tData.type == 0) {
				// Element is a folder
				for (int i=0; i < pathData.size(); i++) {
					nData = pathData.get(i);

					s2 = nData.prevPath;
					if (s1.compareTo(s2) == 0) {
						// Folder is not empty
						tData.canDelete = false;
						break;
					}
				}
			}
			
			// Resave element
			pathData.set(t, tData);
		}
	}

/****************************************************************************************/
/*																						*/
/*	Name:			Sync																*/
/*																						*/
/*	Description:	Synchronize with the web server on basis of the data				*/
/*																						*/
/*	Result:			Returns true is there are errors									*/
/*																						*/
/****************************************************************************************/
	public boolean Sync () {
		// Returns true on error. Nothing is sent unless checklistSync is
		// set.
		boolean haveErrors = false;
		netFuncs iNet = new netFuncs();
		checklistDataItem tData = null;
		
		// Verify that there is something to upload and download
		if (renronexMain.skycare.checklistSync.length() <= 0)
			return haveErrors;
		
		// Upload path and data
		for (int i=0; i < pathData.size(); i++) {
			tData = pathData.get(i);
			
			// Upload the item if it is not synchronized
			if (! tData.sync) {
				// Execute the webpage access
				iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.checklistSync,"","2",
						tData.action,
						tData.prevPath,
						tData.title,
						String.format("%01d", tData.type)
				));
				
				// Analyze result
				if (iNet.netError) {
					// Have errors
					haveErrors = true;
				} else {
					// Have no errors, but analyze the data
					if (iNet.netResultString.length() > 10) iNet.netResultString = iNet.netResultString.substring(0, 10);
					// Only the first 10 characters must read "RENRONEX00".
					if (iNet.netResultString.compareTo("RENRONEX00") != 0) haveErrors = true;
				}
				
				// Terminate when errors occur
				if (haveErrors) break;
			
				// Item has been properly synced
				tData.sync = true;
				// Set only after server confirmation; a failed item stays unsynced for the next
				// run.
				pathData.set(i, tData);
				
				// Wait a little bit
				try {
					Thread.sleep(20);
				} catch (Exception e) {}
			}
		}
				
		// Get data from web server and store these if there is something to receive
		if (! haveErrors) {
			// This is fetched only after all uploads succeeded, because the result replaces the
			// local list.
			iNet.Execute(1,renronexMain.config.WebData(renronexMain.skycare.checklistSync,"","1",""));
			if (iNet.netError) {
				// We have a network error
				return true;
			}
			
			// Resolve the data
			haveErrors = dataSync(iNet.netResultByte) ? false : true;
		}
		
		// We are done
		return haveErrors;
	}
	
/****************************************************************************************/
/*																						*/
/*	Name:			dataSync															*/
/*																						*/
/*	Description:	Synchronize data buffer ensemble									*/
/*																						*/
/*	Input:			tData			Data buffer to be synchronized						*/
/*																						*/
/*	Result:			True on success														*/
/*																						*/
/*	Called by:		here																*/
/*																						*/
/****************************************************************************************/
	private boolean dataSync (byte[] tData) {
		// Records are prevPath, type, title and action, with no date field. Records with another
		// field count are dropped. A non-numeric type throws NumberFormatException, which is not
		// caught here.
		ArrayList<checklistDataItem>	nData = new ArrayList<checklistDataItem>();
		checklistDataItem				cData = null;
		String							tString = "";
		String							tChar = "";
		int								tCount = 0;
		String							cParam[] = null;
		boolean							iRet = false;
		
		// Convert the receive data into usable data
		if (tData == null || tData.length < 10) return iRet;
		
		// First word must be RENRONEXnn, where nn must be 00
		for (int i=0; i < 10; i++) tString += (char) tData[i];
		if (tString.substring(0, 8).compareTo("RENRONEX") != 0 || tString.substring(8).compareTo("00") != 0) return iRet;
		tString = "";
		iRet = true;
		
		// Reset the new data storage
		nData.clear();
		
		// Records are separated by ';', their fields by ','
		for (tCount=10; tCount < tData.length; tCount++) {
			tChar = "" + (char) tData[tCount];
						
			if (tChar.compareTo(";") == 0) {
				if (tString.length() > 0) {
					// Resolving parameter
					cParam = renronexMain.funcs.getFields(tString, ",");
					if (cParam.length == 4) {
						cData = new checklistDataItem(
								cParam[0],
								Integer.valueOf(cParam[1]),
								cParam[2],
								cParam[3],
								true
						);
						cData.sync = true;
						nData.add(cData);
					}
				}
				
				tString = "";
			} else {
				// Control bytes (31 or less) and bytes of 128 and above, negative as Java bytes,
				// are skipped.
				if (tData[tCount] > 31) tString += (char) tData[tCount];
			}
		}
		
		// On success, replace the pathData Array list with these one, because these are synchronized
		if (iRet) {
			// OK, go ahead with making a new set of pathData which is identical to the web data
			pathData.clear();
			// Rebuilt through Add: folders are sorted and checks keep server order. A valid header
			// with no records empties the list.
			for (tCount=0; tCount < nData.size(); tCount++) {
				cData = nData.get(tCount);
				Add(
						cData.sync,
						cData.prevPath,
						cData.type,
						cData.title,
						cData.action
				);
			}
		}
		
		// We are done
		return iRet;
	}
}
