/*
 * Holds one invoice row as built by invoiceList.listLoad; invoiceListAdapter reads its
 * package-private fields directly, and Flag picks the status colour.
 */
package com.renronex;

public class invoiceListItem 
{
	String Date = "";
	String Item = "";
	String Currency = "";
	String Value = "";
	String Comments = "";
	int Flag = 0;
	String Status = "";
	
	public invoiceListItem(String sDate, String sItem, String sCurrency, String sValue, String sComments, int sFlag, String sStatus)
	{
		this.Date = sDate;
		this.Item =	sItem;
		this.Currency = sCurrency;
		this.Value = sValue;
		this.Comments = sComments;
		this.Flag = sFlag;
		this.Status = sStatus;
	}
}
