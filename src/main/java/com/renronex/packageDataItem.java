/*
 * Mutable package entry shown by packageMenuAdapter; its checkbox writes Selected back here.
 */
package com.renronex;

public class packageDataItem {
	int Type = 0;
	boolean Active = true;
	int Status = 0;
	boolean Selected = false;
	String Title = "";
	String Code = "";
	String fileName = "";
	String Description = "";
	long Version = 0;
	long Size = 0;
	long aptPos = 0;
}
