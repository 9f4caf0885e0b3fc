package org.osmdroid.tileprovider.constants;

import android.os.Environment;

public class CurPath {
	/**
	 * On mounted external storage the path gets a "renronex" subfolder. The internal data directory
	 * is returned without one.
	 */
	public static String dataPath() {
    	String curPath = "";
    	
    	String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // External storage is mounted
        	curPath = Environment.getExternalStorageDirectory().getPath() + "/renronex";
        } else {
            curPath = Environment.getDataDirectory().getPath();
        }
    	
    	return curPath;
    }
}
