/*
 * Keeps a list of flightAircraftExpires sorted by their expires string, newest first, and gives
 * each item an alarm level from the days left as reported by calcDays. Add and Replace keep that
 * order and can recompute the alarms through checkExpires. Sync first uploads each item not yet
 * synced, one request at a time, and then downloads the whole list. dataSync checks the reply
 * header, clears the list and rebuilds it from ';'-ended records of ','-separated fields.
 */
package com.renronex;

import java.util.ArrayList;

public class flightUserExpires {
    /**
     * Highest alarm level among the items after checkExpires: 0 none, 1 due within 30 days, 2
     * already reached.
     */
    public int alarmIcon = 0;
    ArrayList<flightAircraftExpires> expireData = new ArrayList<flightAircraftExpires>();

    /**
     * Add to list
     */
    public void Add(flightAircraftExpires tData, boolean saveData) {
        flightAircraftExpires cmpItem;
        boolean saved = false;
        // keep list sorted by expire date, newest first
        for( int i=0; i < expireData.size(); i++ ) {
            cmpItem = expireData.get(i);
            if( tData.expires.compareTo(cmpItem.expires) > 0 ) {
                saved = true;
                expireData.add( i, tData );
                break;
            }
        }
        if( ! saved ) expireData.add(tData);
        // dataSync passes false and leaves the single checkExpires run to Sync, after the whole
        // download.
        if( saveData ) checkExpires();
    }

    /**
     * Replace&sort data
     */
    public void Replace(int tIndex, flightAircraftExpires tData) {
        // Removing and re-adding re-sorts the changed item. A tIndex outside the list throws
        // IndexOutOfBoundsException.
        expireData.remove( tIndex );
        Add(tData, true);
    }

    /**
     * Check all expires and set alarm icons
     */
    public void checkExpires() {
        // Days before expiry at which an item counts as almost expired.
        final int tolerance = 30;
        alarmIcon = 0;
        flightAircraftExpires cmpItem;
        for( int i=0; i < expireData.size(); i++ ) {
            cmpItem = expireData.get(i);
            // Reads expires as four digits of year, two of month and the rest as day, passing the
            // month minus one, so month digits 03 go in as 2. Non-digit text throws
            // NumberFormatException, and text shorter than six characters throws
            // StringIndexOutOfBoundsException.
            double dataDiff = renronexMain.funcs.calcDays(Integer.valueOf(cmpItem.expires.substring(0,4)), Integer.valueOf(cmpItem.expires.substring(4,6)) - 1, Integer.valueOf(cmpItem.expires.substring(6)));
            cmpItem.alarmIcon = 0;
            // A result of zero or less gives 2, 1 to 30 gives 1, and more leaves 0; for example 30
            // gives 1 and 31 gives 0.
            if( dataDiff <= 0 ) cmpItem.alarmIcon = 2; 		// expired date
            else if( dataDiff <= tolerance ) cmpItem.alarmIcon = 1; // almost expired
            // replace data
            expireData.set(i, cmpItem);
            // alarmIcon ends as the maximum over all items, so a single expired item sets it to 2.
            if( cmpItem.alarmIcon > alarmIcon )
                alarmIcon = cmpItem.alarmIcon;
        }
    }
    // ****************************************************************
    // SYNC WITH SERVER
    // ****************************************************************
    /**
     * Sync up server / activity
     * Return: errors occurred [true] or NOT [false]
     */
    public boolean Sync() {
        // Returns true on error. When myExpiresSync is empty it does nothing and returns false.
        // Otherwise it uploads each item whose sync is false, then downloads the full list, which
        // replaces expireData.
        byte[] tData = null;
        netFuncs iNet = new netFuncs();
        boolean haveErrors = false;
        if( renronexMain.skycare.myExpiresSync.length() > 0 ) {
            flightAircraftExpires tObj;
            for( int i=0; i < expireData.size(); i++ ) {
                tObj = expireData.get(i);
                // not synchronized
                if( ! tObj.sync ) {
                    // add or edit data
                    iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.myExpiresSync, "", "2", "", "", tObj.expireTitle, tObj.expires));
                    // verify
                    if (iNet.netError) haveErrors = true;
                    else {
                        if( iNet.netResultString.length() > 10 ) iNet.netResultString = iNet.netResultString.substring(0,10);
                        if( iNet.netResultString.compareTo("RENRONEX00") != 0 )
                            haveErrors = true;
                    }
                    // The first failure stops the uploads: this item and later ones keep sync
                    // false, and the download below is skipped.
                    if( haveErrors ) break;
                    // save data
                    tObj.sync = true;
                    expireData.set(i, tObj);
                    // SLEEP
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {}
                }
            }
            // update data (get)
            if( ! haveErrors ) {
                iNet.Execute(1, renronexMain.config.WebData(renronexMain.skycare.myExpiresSync, "", "1", ""));
                // A download failure returns true and leaves expireData unchanged.
                if (iNet.netError) return true;
                tData = iNet.netResultByte;
                // A reply without the expected header also counts as an error and leaves
                // expireData unchanged.
                if( dataSync(tData) ) {
                    checkExpires();
                    return false;
                }
                else haveErrors = true;
            }
        }
        return haveErrors;
    }

    /**
     * dataSync: receive data, parse, load into memory
     */
    private boolean dataSync(byte[] tData) {
        final char cArq = 59;  //";"
        final char dArq = 44;	// ","
        String tString = "", cParam[];
        boolean iRet = false;
        // A null reply or one of fewer than 10 bytes returns false.
        if ((tData != null) && (tData.length >= 10)) {
            // HEADER FIELD
            for (int i = 0; i < 10; i++)
                tString += (char) tData[i];
            // Needs a 10-byte header of "RENRONEX" plus "00". Anything else leaves expireData
            // untouched and returns false.
            if( (tString.substring(0,8).compareTo("RENRONEX")==0) && (tString.substring(8).compareTo("00")==0) ) {
                tString = "";
                iRet = true;
                // The old list is cleared only after the header passes, so a bad reply keeps the
                // current items.
                expireData.clear();
                flightAircraftExpires cData = null;
                // Each ';' ends a record. Other bytes are appended only when above 31, so control
                // bytes such as line breaks are dropped. Java bytes are signed, so bytes of 128
                // and up are negative and are dropped too. Text after the last ';' is never
                // stored.
                for (int tCount = 10; tCount < tData.length; tCount++) {
                    if( (""+(char) tData[tCount]).compareTo(""+cArq) == 0 ) {
                        // try get data here
                        cData = null;
                        if( tString.length() > 0 ) {
                            cParam = renronexMain.funcs.getFields(tString, ""+dArq);
                            // initialize if valid data
                            if( cParam.length == 10 ) {
                                cData = new flightAircraftExpires();
                                // filter
                                cData.selected = false;
                                // Downloaded items are marked synced, so the next Sync does not
                                // upload them again.
                                cData.sync = true;
                                // data
                                cData.expireTitle = cParam[0];
                                cData.expires = cParam[1];
                                cData.expireDescription = "";
                                cData.expireType = 0;
                            }
                        }
                        // save data
                        if( cData != null ) Add(cData, false);
                        tString = "";
                    } else {
                        if( tData[tCount] > 31 )
                            tString += (char) tData[tCount];
                    }
                }
            }
        }
        return iRet;
    }
}
