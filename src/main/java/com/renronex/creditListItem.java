/*
 * Holds one credit entry as three strings; the constructor takes the value before the currency.
 */
package com.renronex;

public class creditListItem {
	String	Name		= "";
	String	Currency    = "";
	String	Value		= "";
	public creditListItem(String tName, String tValue,String tCurrency)
	{
		this.Name = tName;
		this.Currency = tCurrency;
		this.Value = tValue;
	}	
}
