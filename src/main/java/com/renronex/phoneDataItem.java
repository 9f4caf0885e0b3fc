/*
 * Groups a name with an array of phone number strings.
 */
package com.renronex;

public class phoneDataItem {
	String			Name;
	String []		Phones;
}
