package com.renronex;

/**
 * Point record with a lineTo flag and x, y coordinates, all set by the constructor.
 */
public class padDataItem {
	boolean lineTo = false;
	int x = 0;
	int y = 0;
	
	public padDataItem(boolean tLineTo, int tX, int tY) {
		lineTo = tLineTo;
		x = tX;
		y = tY;
	}
}
