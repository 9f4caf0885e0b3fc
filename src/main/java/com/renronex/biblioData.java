package com.renronex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Library entries held as one flat list; nesting comes from prevPath, whose value is the parent
 * folder's prevPath and title joined by "|".
 */
public class biblioData {
	ArrayList<biblioDataItem>	pathData = new ArrayList<biblioDataItem>();

/****************************************************************************************/
/*																						*/
/*	Name:			biblioData 															*/
/*																						*/
/*	Description:	Constructor of the class											*/
/*																						*/
/****************************************************************************************/
	public biblioData () {
		pathData.clear();
	}
	
/****************************************************************************************/
/*																						*/
/*	Name:			Add																	*/
/*																						*/
/*	Description:	Adds an item to the ensemble of data								*/
/*																						*/
/*	Input:			tSync			Items have been synchonized with web ensemble		*/
/*					tSyncDate		Date of synchronization								*/
/*					tType			Type of item: 0 = folder, 1 = file					*/
/*					tPrevPath		Path of this item									*/
/*					tTitle			Title of Project									*/
/*					tPath			Image path of this item								*/
/*																						*/
/*	Result:			In pathData[0..n] the items are ordered by type and name			*/
/*																						*/
/*	Called by:		here																*/
/*																						*/
/****************************************************************************************/
	public void Add (boolean tSync, String tSyncDate, String tPrevPath, int tType, String tTitle, String tPath) {
		boolean isAdded = false;
		biblioDataItem nData = null;
		String s1 = "";
		String s2 = "";
		
		// Create new data item and correctly format all fields
		biblioDataItem tData = new biblioDataItem(
				tPrevPath.toUpperCase(),
				tType,
				tTitle.toUpperCase(),
				tPath,
				true
		);
		
		// If set the synchronization has already happened, so set it in the list
		if (tSyncDate.length() > 0) {
			// Only a non-empty date replaces the defaults, so a call with "" keeps the
			// constructor's current timestamp and sync = false.
			tData.sync = tSync;
			tData.syncDate = tSyncDate;
		}
		
		// Create name for insertion test
		s1 = (tData.prevPath.length() > 0) ? tData.prevPath + "|" + String.format("%01d", tData.type) + tData.title:
			String.format("%01d", tData.type) + tData.title;
			
		// Now find the correct position in the database and store
		for (int i=0; i < pathData.size(); i++) {
			nData = pathData.get(i);
			s2 = (nData.prevPath.length() > 0) ? nData.prevPath + "|" + String.format("%01d", nData.type) + nData.title:
				String.format("%01d", nData.type) + nData.title;
			
			// Add new item when alphabetically smaller than previous
			if (s1.compareTo(s2) < 0) {
				isAdded = true;
				// The linear scan keeps the list ordered only while every insert goes through this
				// method.
				pathData.add(i,tData);
				break;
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
/*	Input:			tType			Type of item: 0 = folder, 1 = file					*/
/*					tPrevPath		Path of this item									*/
/*					tTitle			Title of Project									*/
/*					tPath			Image path of this item								*/
/*																						*/
/*	Result:			In pathData[0..n] the items are ordered by type and name			*/
/*																						*/
/****************************************************************************************/
	public void Add (String tPrevPath, int tType, String tTitle, String tPath) {
		// Insert without synchronized date
		this.Add(false, "", tPrevPath, tType, tTitle, tPath);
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
		biblioDataItem tData = null;
		biblioDataItem nData = null;
		String s1 = "";
		String s2 = "";
		
		// A folder's own full path (prevPath|title, e.g. "CHARTS|EU") is compared with every
		// item's prevPath. Any exact match means it has children. The cost is quadratic in list
		// size.
		for (int t=0; t < pathData.size(); t++) {
			tData = pathData.get(t);
			s1 = (tData.prevPath.length() > 0) ? tData.prevPath + "|" + tData.title:
				tData.title;
			
			// This is reset on every pass, so a folder that has since become empty turns deletable
			// again.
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
		// Returns true on error. Missing upload or sync addresses return false with nothing done.
		boolean haveErrors = false;
		netFuncs iNet = new netFuncs();
		biblioDataItem tData = null;
		
		// Verify that there is something to upload and download
		if (renronexMain.skycare.myChartUpload.length() <= 0 || renronexMain.skycare.myChartSync.length() <= 0)
			return haveErrors;
		
		// Upload path and data
		for (int i=0; i < pathData.size(); i++) {
			// Only unsynced items are sent. A folder has no file to upload. A failed upload stops
			// the sync with an error, so the download below cannot drop the unsent items. The date
			// conversion needs a 14-digit syncDate: "YYYYMMDDhhmmss" becomes "YYYY-MM-DD hh:mm:ss".
			tData = pathData.get(i);
			
			// Upload the image of the item if it is not synchronized, then its data
			if (! tData.sync && tData.type == 1 && ! iNet.httpUpload(renronexMain.skycare.myChartUpload,
					renronexMain.filesDir.getPath() + "/data/biblio/" + tData.imagePath,
					renronexMain.config.GPSCode + "_" + tData.imagePath)) {
				haveErrors = true;
				break;
			}
			if (! tData.sync) {
				// Execute the webpage access for the upload data
				iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.myChartSync,
						tData.syncDate.substring(0, 4) + "-" + tData.syncDate.substring(4,6) + "-" + tData.syncDate.substring(6,8) + " " + tData.syncDate.substring(8,10) +
						":" + tData.syncDate.substring(10,12) + ":" + tData.syncDate.substring(12),
						"2",tData.imagePath,
						tData.prevPath,tData.title,
						String.format("%01d", tData.type)
				));
				
				// Analyze result
				if (iNet.netError) {
					// Have errors
					haveErrors = true;
				} else {
					// Have no errors, but analyze the data
					if (iNet.netResultString.length() > 10) iNet.netResultString = iNet.netResultString.substring(0, 10);
					// Only the first 10 characters are checked, so text after "RENRONEX00" is
					// accepted.
					if (iNet.netResultString.compareTo("RENRONEX00") != 0) haveErrors = true;
				}
				
				// Terminate when errors occur
				if (haveErrors) break;
			
				// Item has been properly synced
				tData.sync = true;
				// Set only after the server confirmed, because the break above leaves a failed
				// item unsynced for the next run.
				pathData.set(i, tData);
				
				// Wait a little bit
				try {
					// A 20 ms pause separates consecutive uploads.
					Thread.sleep(20);
				} catch (Exception e) {}
			}
		}
		
		// Get data from web server and store these if there is something to receive
		if (! haveErrors) {
			// The server list is fetched only after every upload succeeded, since it then replaces
			// the local list.
			iNet.Execute(1,renronexMain.config.WebData(renronexMain.skycare.myChartSync,"","1"));
			if (iNet.netError) {
				// We have a network error
				return true;
			}
			// dataSync returns true on success, inverted here into the error flag.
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
		// The reply is "RENRONEX00", then records ending in ';' with fields split by ','. Fields are
		// prevPath, type, title, imagePath and syncDate. Records with another field count, or
		// after the last ';', are dropped. A non-numeric type field throws NumberFormatException,
		// which is not caught here.
		ArrayList<biblioDataItem>	nData = new ArrayList<biblioDataItem>();
		biblioDataItem				cData = null;
		biblioDataItem				sData = null;
		String						tString = "";
		String						tChar = "";
		int							tCount = 0;
		String						cParam[] = null;
		boolean						iRet = false;
		boolean						isFound = false;
		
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
			// Bytes are cast one by one. Control bytes (31 or less, e.g. CR/LF) and bytes of 128
			// and above, which are negative as Java bytes, are skipped.
			tChar = "" + (char) tData[tCount];
						
			if (tChar.compareTo(";") == 0) {
				if (tString.length() > 0) {
					// Resolving parameter
					cParam = renronexMain.funcs.getFields(tString, ",");
					if (cParam.length == 5) {
						cData = new biblioDataItem(
								cParam[0],
								Integer.valueOf(cParam[1]),
								cParam[2],
								cParam[3],
								true
						);
						cData.sync = true;
						cData.syncDate = cParam[4];
						nData.add(cData);
					}
				}
				
				tString = "";
			} else {
				if (tData[tCount] > 31) tString += (char) tData[tCount];
			}
		}
		
		// Now, go through this list to see if the current synchronization matches this one
		for (tCount=0; tCount < nData.size(); tCount++) {
			isFound = false;
			cData = nData.get(tCount);
			
			// Download picture when it does not exist or is more actual
			for (int f=0; f < pathData.size(); f++) {
				sData = pathData.get(f);
				// An entry counts as the same only when parent, title, type and image name all
				// match exactly.
				if (sData.prevPath.compareTo(cData.prevPath) == 0 &&
						sData.title.compareTo(cData.title) == 0 &&
						sData.type == cData.type &&
						sData.imagePath.compareTo(cData.imagePath) == 0
				) {
					isFound = true;
					
					// Image has the same path, compare the date. Newer image, must be downloaded
					if (cData.type == 1 && sData.syncDate.compareTo(cData.syncDate) < 0) {
						iRet = downloadImage(cData.imagePath);
					}
					break;
				}
			}
			
			// Image has not been found, import digital picture (a folder has none)
			if (! isFound && iRet && cData.type == 1) iRet = downloadImage(cData.imagePath);
			
			// Break if an error has occured
			if (! iRet) break;
		}
		
		// On success, replace the pathData Array list with these one, because these are synchronized
		if (iRet) {
			// OK, go ahead with making a new set of pathData which is identical to the web data
			pathData.clear();
			// Rebuilding through Add uppercases and re-sorts the server records. A server date
			// that is empty gives the current time with sync = false. A valid header with no
			// records empties the list.
			for (tCount=0; tCount < nData.size(); tCount++) {
				cData = nData.get(tCount);
				Add(
						cData.sync,
						cData.syncDate,
						cData.prevPath,
						cData.type,
						cData.title,
						cData.imagePath
				);
			}
		}
		
		// We are done
		return iRet;
	}
	
/****************************************************************************************/
/*																						*/
/*	Name:			downloadImage														*/
/*																						*/
/*	Description:	Download an image from a skycare website							*/
/*																						*/
/*	Input:			tFile			Target file to be downloaded						*/
/*																						*/
/*	Result:			Returns true if everything has be processed well					*/
/*																						*/
/*	Called by:		here																*/
/*																						*/
/****************************************************************************************/
	private boolean downloadImage (String tFile) {
		boolean iRet = true;
		netFuncs iNet = new netFuncs();
		// Returns false for a null or escaping name, a network error, a reply under 10 bytes or a failed write.
		// The file (a PDF) is stored as it comes.
		File biblioDir = new File(renronexMain.filesDir.getPath() + "/data/biblio");

		// The image file must stay inside the biblio folder
		if (tFile == null || ! isInsideFolder(biblioDir, new File(biblioDir, tFile))) return false;

		// Get image file from web
		iNet.Execute(1,renronexMain.config.WebData(renronexMain.skycare.myChartSync,"","3",renronexMain.config.GPSCode + "_" + tFile));
		if (iNet.netError) return false;
		if (iNet.netResultByte.length < 10) return false;
		
		// Opening output file
		File file = new File(biblioDir, tFile);

		// Storing the data
		if (file.exists()) file.delete ();
		try {
	       OutputStream out = new FileOutputStream(file);
	       try {
	           out.write(iNet.netResultByte);
	           out.flush();
	       } finally {
	           out.close();
	       }
		} catch (Exception e) { iRet = false; }
		
		return iRet;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator keeps
	 * "/.../biblio2/a.jpg" from matching base "/.../biblio/". An I/O failure counts as outside.
	 */
	private static boolean isInsideFolder (File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
