package com.renronex;

/**
 * Hit rectangle in unscaled bitmap pixels. zoomableImage scales it by the zoom factor and tests it
 * with inclusive bounds.
 */
public class zoomableImagePoint {
	//Starting X coordinate of hit region
	public float x = 0.f;
	
	//Starting Y coordinate of hit region
	public float y = 0.f;
	
	//Width of hit region
	public float w = 0.f;
	
	//Height of hit region
	public float h = 0.f;
	
	//Name of the gesture that this region performs on the current page
	public String gestureTitle = "";
	
	public zoomableImagePoint(float tX,float tY,float tW,float tH,String tGestureTitle) {
		x = tX;
		y = tY;
		w = tW;
		h = tH;
		gestureTitle = tGestureTitle;
	}
}
