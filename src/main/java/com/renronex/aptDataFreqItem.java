/*
 * Holds one frequency entry: a numeric frequency with a name and description.
 */
package com.renronex;

public class aptDataFreqItem
{
	long Frequency = 0;
	public String frqName = "";
	public String frqDescription = "";
}
