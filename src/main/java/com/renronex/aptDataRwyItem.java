/*
 * Plain holder of three integer runway fields and a description.
 */
package com.renronex;

public class aptDataRwyItem
{
	public int rwyDesign = 0;
	public int rwyLength = 0;
	public int rwyWidth = 0;
	public String rwyDescription = "";

}
