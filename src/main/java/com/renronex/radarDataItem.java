/*
 * Record with a type, name, code, two latitude/longitude pairs, width, height and file type.
 */
package com.renronex;

public class radarDataItem {
	int		dplType = 0;
	String	dplName = "";
	String 	dplCode = "";
	double	dplLat1 = 0;
	double	dplLon1 = 0;
	double	dplLat2 = 0;
	double	dplLon2 = 0;
	int		dplWidth = 0;
	int		dplHeight = 0;
	String	dplFileType = "";
}
