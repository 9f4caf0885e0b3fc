/*
 * Collects shared helpers for the app: Canvas drawing wrappers that build a new Paint on each
 * call, spherical and screen-plane geometry, text formatting of coordinates, distances, speeds,
 * volumes, times and dates, input validators, a phone-contact reader and osmdroid projection
 * helpers. Many formatters and the position-relative methods read renronexMain.config or the live
 * fix in renronexMain.gps, so their output depends on that shared state at call time. The geometry
 * methods build on each other: CalcHeading, CalcDist and DegreesLatLon feed calcWTrack and the
 * map-heading methods, while CalcLinearAng, CalcLinearDist and DegreesXY combine in RotateMatrix
 * and inArea. No state is kept besides the two conversion constants.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class genericFuncs {

	// Degrees to radians and back
	private static final double Dec2Rad = 0.017453292519943295;
	private static final double Rad2Dec = 57.29577951308232;

	/**
	 * Measures with the same flags, fill style, size and fake-bold setting that Draw_Text uses, so
	 * pass the same size and bold values to both for the width to match the drawn text.
	 */
	public float TextWidth (String tText, int tSize, boolean tBold) {
		float iRet = 0;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(tSize);
		paint.setFakeBoldText(tBold);
		
		iRet = paint.measureText(tText);
		
		return iRet;
	}
	
	/**
	 * With Border set, the text is first drawn nine times in opaque black, at every offset of -1,
	 * 0 and +1 pixel in x and y, which leaves a one-pixel black outline. The coloured pass then
	 * goes on top with a blurred black shadow of radius 3 shifted 2 pixels right and down.
	 */
	public void Draw_ShadowText(Canvas c, float x1, float y1, String tText, int tSize, boolean tBold, int tColor, Paint.Align tAlign, boolean Border)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		paint.setTextSize(tSize);
		paint.setFakeBoldText(tBold);
		paint.setTextAlign(tAlign);
		
		if (Border) {
			for (float x = x1 - 1 ; x < x1 + 2 ; x += 1) {
				for (float y = y1 - 1 ; y < y1 + 2 ; y += 1) {
					c.drawText(tText, x, y, paint);
				}
			}
		}
		
		paint.setColor(tColor);
		paint.setShadowLayer(3, 2, 2, 0xff000000);
		c.drawText(tText, x1, y1, paint);		
	}
	
	/**
	 * Same outline method as Draw_ShadowText without the drop shadow. The black passes must come
	 * before the coloured one, or the outline would cover the text.
	 */
	public void Draw_Text(Canvas c, float x1, float y1, String tText, int tSize, boolean tBold, int tColor, Paint.Align tAlign, boolean Border)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		paint.setTextSize(tSize);
		paint.setFakeBoldText(tBold);
		paint.setTextAlign(tAlign);		

		if (Border) {
			for (float x = x1 - 1 ; x < x1 + 2 ; x += 1) {
				for (float y = y1 - 1 ; y < y1 + 2 ; y += 1) {
					c.drawText(tText, x, y, paint);				
				}
			}
		}
		
		paint.setColor(tColor);
		c.drawText(tText, x1, y1, paint);		
	}
	
	/**
	 * Coordinates are truncated to int by the Rect, so 10.9 becomes 10; x1,y1 is the top-left and
	 * x2,y2 the bottom-right corner.
	 */
	public void Draw_Box(Canvas c, float x1, float y1, float x2, float y2, int Color) {
		Paint paint = new Paint ();
		
		Rect tRect = new Rect ();		
		tRect.left = (int)x1;
		tRect.top = (int)y1;
		tRect.right = (int)x2;
		tRect.bottom = (int)y2;
		
		paint.setColor(Color);
		paint.setStyle(Paint.Style.FILL);
		c.drawRect(tRect,paint);		
	}
	
	/**
	 * Stroked outline counterpart of Draw_Box, with anti-aliasing switched off so edges are drawn
	 * without blending.
	 */
	public void Draw_Rectangle(Canvas c, float x1, float y1, float x2, float y2, int Color, float LineWidth) {
		Paint paint = new Paint (Paint.LINEAR_TEXT_FLAG);
		
		Rect tRect = new Rect ();		
		tRect.left = (int)x1;
		tRect.top = (int)y1;
		tRect.right = (int)x2;
		tRect.bottom = (int)y2;
		
		paint.setAntiAlias(false);
		paint.setColor(Color);
		paint.setStrokeWidth(LineWidth);
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(tRect,paint);				
	}
	
	public void Draw_Line(Canvas c, float x1, float y1, float x2, float y2, int Color, float LineWidth, boolean AntiAlias) {
		Paint paint = new Paint ();
		
		paint.setColor(Color);
		paint.setAntiAlias(AntiAlias);
		paint.setStrokeWidth(LineWidth);
		paint.setStyle(Paint.Style.FILL);
		c.drawLine(x1, y1, x2, y2, paint);
	}
	
	/**
	 * Draws an open polyline through the points in order; the first point is read unconditionally,
	 * so pathData needs at least one element, and the last point is not joined back to the first.
	 */
	public void Draw_Path(Canvas c, Point[] pathData, int Color, float LineWidth, boolean AntiAlias) {
		Path path = new Path();
		Paint paint = new Paint ();
		
		paint.setColor(Color);
		paint.setAntiAlias(AntiAlias);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(LineWidth);
		paint.setPathEffect(null);		
		
		path.moveTo(pathData[0].x, pathData[0].y);
		for (int i = 1 ; (i < pathData.length) ; i++){
	    	path.lineTo(pathData[i].x, pathData[i].y);
		}                    	
		
		c.drawPath(path, paint);
	}
	
	public void Draw_FilledTriangle(Canvas c, float x1, float y1, float x2, float y2, float x3, float y3, int Color) {
		Path path = new Path();
		Paint paint = new Paint ();
		
		paint.setColor(Color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		path.setFillType(Path.FillType.EVEN_ODD);

		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		// Returning to the start and then calling close() gives a closed outline before the fill.
		path.lineTo(x1, y1);
		path.close();
		
		c.drawPath(path, paint);		
	}
	
	/**
	 * Draws an indexed triangle mesh with per-vertex colours, one triangle at a time, optionally
	 * outlined in one-pixel black lines. nIndex is read in groups of three, so its length should
	 * be a multiple of three.
	 */
	public void Draw_Vertex(Canvas c, int cWidth, int cHeight, float[] nVertex, short[] nIndex, int[] nColors, boolean drawWire) {
		float[] tVertex = new float[6];
		int[] tColors = new int[6];
		boolean cDraw;
		
		for (int i=0; i<nIndex.length; i+=3) {
			cDraw = false;
			for (int n=0; n<3; n++) {
				// nVertex holds packed x,y pairs, so vertex k sits at indices 2k and 2k+1, while
				// nColors is indexed by the vertex number itself.
				tVertex[n*2] = nVertex[nIndex[i + n] * 2];
				tVertex[n*2 + 1] = nVertex[nIndex[i + n] * 2 + 1];
				tColors[n] = nColors[nIndex[i + n]];
				// Cheap culling: a triangle is drawn when at least one corner lies inside
				// 0..cWidth-1 by 0..cHeight-1, so a triangle whose three corners are all
				// off-canvas is skipped even if its interior crosses the canvas.
				if ((tVertex[n*2] >= 0) && (tVertex[n*2] < cWidth) && (tVertex[n*2 + 1] >= 0) && (tVertex[n*2 + 1] < cHeight)) {
					cDraw = true;
				}
			}
			if (cDraw) {
				// The 6 is the count of floats in tVertex (three x,y pairs), not a vertex count.
				c.drawVertices(Canvas.VertexMode.TRIANGLES, 6, tVertex, 0, null, 0, tColors, 0, null, 0, 0 ,new Paint());		
				
				if (drawWire) {
					Draw_Line(c, tVertex[0], tVertex[1], tVertex[2], tVertex[3], 0xff000000, 1, true); 
					Draw_Line(c, tVertex[2], tVertex[3], tVertex[4], tVertex[5], 0xff000000, 1, true); 
					Draw_Line(c, tVertex[4], tVertex[5], tVertex[0], tVertex[1], 0xff000000, 1, true); 
				}
			}
		}
	}
	
	/**
	 * Even-odd filling leaves regions where a self-crossing outline overlaps itself unfilled.
	 * points must be non-empty because the first element is read unconditionally.
	 */
	public void Draw_Shape(Canvas c, doublePointItem[] points, int Color) {
		Path path = new Path();
		Paint paint = new Paint ();
		
		paint.setColor(Color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		path.setFillType(Path.FillType.EVEN_ODD);

		path.moveTo((float)points[0].x, (float)points[0].y);
		for (int i=1;i<points.length;i++){
			path.lineTo((float)points[i].x, (float)points[i].y);
		}
		path.lineTo((float)points[0].x, (float)points[0].y);
		path.close();
		
		c.drawPath(path, paint);		
	}
	
	/**
	 * Fills first and then strokes every edge, including the closing edge from the last point back
	 * to the first, so the border is drawn over the fill.
	 */
	public void Draw_Shape(Canvas c, doublePointItem[] points, int Color, int borderColor, int lineWidth) {
		Draw_Shape(c, points, Color);
		for (int i=1;i<points.length;i++){
			Draw_Line(c, (float)points[i-1].x, (float)points[i-1].y, (float)points[i].x, (float)points[i].y, borderColor, lineWidth, true);
		}
		Draw_Line(c, (float)points[points.length-1].x, (float)points[points.length-1].y, (float)points[0].x, (float)points[0].y, borderColor, lineWidth, true);		
	}
	
	public void Draw_FilledCircle(Canvas c, float x, float y, float Radius, int Color) {
		Paint paint = new Paint ();

		paint.setColor(Color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		c.drawCircle(x, y, Radius, paint);		
	}
	
	public void Draw_Circle(Canvas c, float x, float y, float Radius, int Color, float LineWidth) {
		Paint paint = new Paint ();

		paint.setColor(Color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(LineWidth);
		paint.setStyle(Paint.Style.STROKE);
		c.drawCircle(x, y, Radius, paint);				
	}
	
	/**
	 * Floors toward negative infinity: the int cast truncates toward zero, so -43.5 first gives
	 * -43, which is above the input and is lowered to -44, while 43.5 stays 43.
	 */
	public int RoundLon(double tLon) {
		int iRet = (int)tLon;

        if (iRet > tLon) {
        	iRet -= 1;
        }        
        
        return iRet;
	}
	
	/**
	 * Ceiling: 12.3 truncates to 12, which is below the input and is raised to 13, while -12.3
	 * truncates to -12, which is not below the input and is kept.
	 */
	public int RoundLat(double tLat) {
		int iRet = (int)tLat;

        if (iRet < tLat) {
        	iRet += 1;
        }

        return iRet;
	}
	
	/**
	 * Polar to screen coordinates with 0 degrees pointing up and angles growing clockwise, since
	 * screen y grows downward: Degs 0 gives (CenterX, CenterY - Rad) and Degs 90 gives (CenterX +
	 * Rad, CenterY).
	 */
	public doublePointItem DegreesXY(double Degs, double Rad, double CenterX, double CenterY) {
		doublePointItem iRet = new doublePointItem();
		
		iRet.x = Math.cos((Degs - 90) * Dec2Rad) * Rad + CenterX;
		iRet.y = Math.sin((Degs - 90) * Dec2Rad) * Rad + CenterY;
		
		return iRet;
	}
	
	/**
	 * Returns the screen bearing from point 1 to point 2 on the same convention as DegreesXY, in
	 * 0..360. Trace for straight up, (0,0) to (0,-10): atan(0) is 0, minus 180 gives -180, y1-y2
	 * >= 0 turns it into 360, and x2-x1 >= 0 turns it into 0. For (0,0) to (10,0) the steps give
	 * 90, -90, 270 and finally 90.
	 */
	public double CalcLinearAng(double x1, double y1, double x2, double y2) {
		double iRet;
		
		if (y2 - y1 != 0) {
			iRet = Math.atan(Math.abs(x2 - x1) / (Math.abs(y1-y2)));
		} else {
			// Stands in for a zero vertical difference: atan of a huge ratio gives almost exactly
			// 90 degrees, and identical points give 0/1E-10 = 0 rather than NaN, ending as a
			// bearing of 0.
			iRet = Math.atan(Math.abs(x2 - x1) / 1E-10);
		}
		iRet = (Math.abs(Rad2Dec * iRet) - 180);
	
		if (y1-y2>=0) {
			iRet = 180-iRet;
		}

		if (x2-x1>=0) {
			iRet = 360 - iRet;
		}

		if (iRet < 0) {
			iRet += 360;
		}

		if (iRet > 360) {
			iRet -= 360;
		}
		
		return iRet;
	}
		
	public double CalcLinearDist(double x1, double y1, double x2, double y2) {
		double iRet = Math.sqrt(Math.abs(x2 - x1) * Math.abs(x2 - x1) + Math.abs(y2 - y1) * Math.abs(y2 - y1));
		return iRet;
	}
	
	/**
	 * Destination point on a sphere: starts at CenterLat/CenterLon and moves Dist along the
	 * bearing Degs, with the result wrapped into the -90..90 and -180..180 ranges.
	 */
	public doubleLatLonItem DegreesLatLon(double Degs, double Dist, double CenterLat, double CenterLon) {
		doubleLatLonItem iRet = new doubleLatLonItem();
		
		double RetLat,RetLon,tmpBearing,tmpDist,tmpLat,tmpLon,dLon;
		
	    // The bearing is negated here and dLon is subtracted below; together they move the point
	    // east for bearings between 0 and 180, so Degs 90 raises the longitude.
	    tmpBearing = (0 - Degs) * Dec2Rad;
	    // distance in nautical miles, one arc minute each
	    tmpDist = 0.0002908882086657216 * Dist;
	    tmpLat = CenterLat * Dec2Rad;
	    tmpLon = CenterLon * Dec2Rad;
		
	    RetLat = Math.asin(Math.sin(tmpLat) * Math.cos(tmpDist) + Math.cos(tmpLat) * Math.sin(tmpDist) * Math.cos(tmpBearing));
	    dLon = Math.atan2(Math.sin(tmpBearing) * Math.sin(tmpDist) * Math.cos(tmpLat), Math.cos(tmpDist) - Math.sin(tmpLat) * Math.sin(RetLat));
	    // CalcMod keeps the shifted longitude in 0..2π, and subtracting π brings the result back
	    // into -π..π.
	    RetLon = CalcMod(tmpLon - dLon + Math.PI, 2 * Math.PI) - Math.PI;

	    RetLat *= Rad2Dec;
	    RetLon *= Rad2Dec;
		
	    if (RetLat < -90) {
	    	RetLat += 180;
	    }
	    if (RetLat >= 90) {
	    	RetLat -= 180;
	    }
	    if (RetLon < -180) {
	    	RetLon += 360;
	    }
	    if (RetLon >= 180) {
	    	RetLon -= 360;
	    }
		
		iRet.Lat = RetLat;
		iRet.Lon = RetLon;
		return iRet;		
	}

	/**
	 * Great-circle distance by the spherical law of cosines, scaled by the constant; identical
	 * points return 0 at once, without the trigonometry.
	 */
	public double CalcDist(double Lat1, double Lon1, double Lat2, double Lon2) {
		double iRet;
		if ((Lat1==Lat2) && (Lon1==Lon2)) {
			iRet = 0;
		} else {
			iRet = Math.sin(Dec2Rad * Lat1) * Math.sin (Dec2Rad * Lat2)+Math.cos(Dec2Rad * Lat1)*Math.cos(Dec2Rad * Lat2)*Math.cos((Lon1 - Lon2)*Dec2Rad);
			// Rounding can push the cosine slightly past 1 or -1, where Math.acos returns NaN, so
			// it is clamped first.
			if (iRet > 1) {
				iRet = 1;
			}
			if (iRet < -1) {
				iRet = -1;
			}
			iRet = Math.acos(iRet) * 3437.74677;
		}
		return iRet;
	}
	
	/**
	 * Initial great-circle bearing in degrees from point 1 to point 2, clockwise from north,
	 * normally in 0..360.
	 */
	public double CalcHeading(double Lat1, double Lon1, double Lat2, double Lon2) {
		double iRet;
	    // At a pole the longitude difference means nothing, so a fixed answer is returned: π
	    // radians (180) from the north pole and 2π radians (360) from the south pole.
	    if (Math.cos(Dec2Rad * Lat1)<1e-007) {
	    	if (Lat1>0) {
	    		iRet = (4*Math.atan(1));
	    	} else {
	    		iRet = (2*(4*Math.atan(1)));
	    	}
	    } else {
	    	// Trace from (0,0) to (0,1): the atan2 arguments are sin(1°) and 0, giving π/2, so the
	    	// bearing is 90.
	    	iRet = CalcMod(Math.atan2(Math.sin((Lon2-Lon1)*Dec2Rad)*Math.cos(Dec2Rad * Lat2),Math.cos(Dec2Rad * Lat1)*Math.sin(Dec2Rad * Lat2)-Math.sin(Dec2Rad * Lat1)*Math.cos(Dec2Rad * Lat2)*Math.cos((Lon2-Lon1)*Dec2Rad)),(2 * Math.PI));
	    }

	    return (Math.abs(iRet*Rad2Dec));
	}
	
	/**
	 * This, trueHdgTo and magHdgTo all measure from the current fix in renronexMain.gps, so their
	 * results follow that fix as it updates.
	 */
	public double distTo(double lat, double lon) {
		double iRet = CalcDist(renronexMain.gps.gpsLat, renronexMain.gps.gpsLon, lat, lon);		
		return iRet;
	}
	
	public double trueHdgTo(double lat, double lon) {
		double iRet = CalcHeading(renronexMain.gps.gpsLat, renronexMain.gps.gpsLon, lat, lon);		
		return iRet;
	}
	
	public double magHdgTo(double lat, double lon) {
		// gpsDMG is added to the true bearing and correctHdg wraps the sum, so a true bearing of
		// 355 with gpsDMG 10 gives 5.
		double iRet = correctHdg(trueHdgTo(lat, lon) + renronexMain.gps.gpsDMG);		
		return iRet;
	}
	
	/**
	 * Floating modulo that returns a value in [0, x) for positive x: y = -1 with x = 2π truncates
	 * y/x to 0, leaves -1 and adds 2π to give about 5.283. A zero divisor returns 0 instead of
	 * dividing.
	 */
	private double CalcMod(double y, double x) {
	    double iRet;
	    if (x == 0) {
	      iRet = 0;
	    } else {
	    	iRet = y - (int)(y / x) * x;
	    	if (iRet < 0) {
	    		iRet += x;
	    	}
	    }
	    return iRet;
	}
		
	/**
	 * Splits cData on Separator, skipping one character past each match. Tracing "a,b,,c," with
	 * "," gives ["a","b","","c"]: adjacent separators give an empty field and a trailing separator
	 * adds none. An empty input returns a zero-length array.
	 */
	public String[] getFields(String cData, String Separator) {
		String[] tRet;
		String[] iRet = new String[0];
		String tString = cData;		
		int tPos = tString.indexOf(Separator);
		
		while (tPos >= 0) {
			tRet = new String[iRet.length+1];
			System.arraycopy(iRet, 0, tRet, 0, iRet.length);
			tRet[iRet.length] = tString.substring(0,tPos);			
			if (tPos < cData.length() - 1) {
				tString = tString.substring(tPos + 1);			
			} else {
				tString = "";
			}
			iRet = tRet;			 		
			tPos = tString.indexOf(Separator);
		}
		// Whatever follows the last separator becomes the final field, but only when it is not
		// empty.
		if (tString.length() > 0) {
			tRet = new String[iRet.length+1];
			System.arraycopy(iRet, 0, tRet, 0, iRet.length);
			tRet[iRet.length] = tString;			
			iRet = tRet;						
		}
		return iRet;
	}
	
	/**
	 * Decodes an encoded image held in memory; a sampleSize of 4 yields a quarter of the width and
	 * height. BitmapFactory returns null when the bytes cannot be decoded, and that null is passed
	 * back to the caller.
	 */
	public Bitmap Bitmap_process(byte[] buffArray, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();				
		options.inDither=true;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[128 * 1024];
		options.inSampleSize = sampleSize;				
		Bitmap imageBitmap = BitmapFactory.decodeByteArray(buffArray, 0, buffArray.length,options);			
		System.gc();				
		return imageBitmap;
	}
	
	/**
	 * Turns a latitude into a plain signed decimal-degree string by reformatting it with Lat2Str
	 * and reading it back. 12.5 becomes "N12 30.0000", is read as 12 + 30/60 and is returned as
	 * "12.5000"; -12.5 returns "-12.5000".
	 */
	public String Lat2NumStr(double nLat) {
		String tLat = Lat2Str(nLat,false);
		double iLat = Double.valueOf(tLat.substring(1, 3));
		iLat += (Double.valueOf(tLat.substring(4)) / 60);
		// String.format uses the default locale, which may write a decimal comma, so commas are
		// swapped for points to keep a fixed format.
		String iRet = String.format("%7.4f", iLat).trim().replace(",", ".");
		if (tLat.substring(0,1).compareTo("S") == 0) {
			iRet = "-" + iRet;								
		}
		return iRet;
	}
	
	/**
	 * Expects the layout Lat2Str writes without seconds: a hemisphere letter, two degree digits in
	 * positions 1-2, a space, then decimal minutes from position 4.
	 */
	public double Lat2Num(String tLat) {
		double iRet = Double.valueOf(tLat.substring(1, 3));
		iRet += (Double.valueOf(tLat.substring(4)) / 60);
		if (tLat.substring(0,1).compareTo("S") == 0) {
			iRet = 0 - iRet;								
		}
		return iRet;
	}	
	
	/**
	 * Same as Lat2NumStr, but longitudes use three degree digits, so minutes start at position 5.
	 */
	public String Lon2NumStr(double nLon) {
		String tLon = Lon2Str(nLon,false);
		double iLon = Double.valueOf(tLon.substring(1, 4));
		iLon += (Double.valueOf(tLon.substring(5)) / 60);
		String iRet = String.format("%8.4f", iLon).trim().replace(",", ".");
		if (tLon.substring(0,1).compareTo("W") == 0) {
			iRet = "-" + iRet;								
		}
		return iRet;
	}
	
	public double Lon2Num(String tLon) {
		double iRet = Double.valueOf(tLon.substring(1, 4));
		iRet += (Double.valueOf(tLon.substring(5)) / 60);
		if (tLon.substring(0,1).compareTo("W") == 0) {
			iRet = 0 - iRet;								
		}		
		return iRet;		
	}
	
	/**
	 * Formats as a hemisphere letter, three-digit degrees, then either decimal minutes or whole
	 * minutes plus decimal seconds. Trace: -43.2575 gives "W043 15.4500" without seconds; with
	 * seconds 15.45 splits into 15 minutes and 27 seconds, giving "W043 15 27.0000".
	 */
	public String Lon2Str(double tLon,boolean haveSecs) {
		String iRet;
		double tVal = Math.abs(tLon);
		int tMins;
		int tDegs = (int)tVal;
		if (tLon < 0) {
			iRet = "W";			
		} else {
			iRet = "E";
		}
		if (tDegs > tVal) {
			tDegs -= 1;
		}
		tVal = (tVal - tDegs) * 60;
		if (haveSecs) {
			tMins = (int)tVal;			
			tVal = (tVal - tMins) * 60;			
			iRet += String.format("%03d",tDegs) + " " + String.format("%02d",tMins) + " " + String.format("%07.4f",tVal);			
		} else { 
			iRet += String.format("%03d",tDegs) + " " + String.format("%07.4f",tVal);
		}
		// The locale may use a decimal comma; Lat2Num and Lon2Num parse these strings back with
		// Double.valueOf, which needs a point.
		return iRet.replace(",", ".");
	}

	/**
	 * Latitude counterpart of Lon2Str with N/S and two degree digits, so 12.5 gives "N12 30.0000".
	 */
	public String Lat2Str(double tLat,boolean haveSecs) {
		String iRet;
		double tVal = Math.abs(tLat);
		int tMins;
		int tDegs = (int)tVal;
		if (tLat < 0) {
			iRet = "S";			
		} else {
			iRet = "N";
		}
		if (tDegs > tVal) {
			tDegs -= 1;
		}
		tVal = (tVal - tDegs) * 60;
		if (haveSecs) {
			tMins = (int)tVal;			
			tVal = (tVal - tMins) * 60;			
			iRet += String.format("%02d",tDegs) + " " + String.format("%02d",tMins) + " " + String.format("%07.4f",tVal);			
		} else { 
			iRet += String.format("%02d",tDegs) + " " + String.format("%07.4f",tVal);
		}
		return iRet.replace(",", ".");
	}
	
	
	/**
	 * The input is in the base unit labelled Nm; distanceUnits 1 multiplies by 1.852 and divides
	 * by 1.6093 for Mi, 2 multiplies by 1.852 for Km, and any other value leaves it as Nm.
	 */
	public String Dist2Str(double tDist) {
		double nDist = tDist;
		String tmpString;
		String iRet;
				
		switch (renronexMain.config.distanceUnits) {
			case 1:
				nDist = (tDist * 1.852) / 1.6093;
				break;
			case 2:
				nDist = tDist * 1.852;
				break;
		}
		
		// Values below 100 keep one decimal, truncated by num2str; larger ones drop the fraction.
		// Trace with units 2: 10 becomes 18.52 and prints "18.5Km", while 150 with units 0 prints
		// "150Nm".
		if (nDist < 100) {
			tmpString = num2str(nDist,1);
		} else {
			tmpString = String.format("%01d",(int)nDist);
		}
		
		switch (renronexMain.config.distanceUnits) {
		case 1:
			iRet = tmpString + "Mi";
			break;
		case 2:
			iRet = tmpString + "Km";
			break;
		default:
			iRet = tmpString + "Nm";
			break;
		}
				
		return iRet;
	}
		
	/**
	 * Truncates the altitude to whole units without conversion; the suffix is always Ft.
	 */
	public String Alt2Str(double gpsAlt, boolean returnUnits) {
		double nAlt = gpsAlt;
		String tmpString;
		String iRet;
				
		tmpString = String.format("%01d",(int)nAlt);
		iRet = tmpString;
		if (returnUnits) {
			iRet += "Ft";
		}
		return iRet;
	}
			
	/**
	 * Uses the same unit factors and setting as Dist2Str, then truncates: 100 with units 2 gives
	 * 185.2 and prints "185Km/h".
	 */
	public String Speed2Str(int tSpd, boolean returnUnits) {
		double nSpd = tSpd;
		String tmpString;
		String iRet;
				
		switch (renronexMain.config.distanceUnits) {
			case 1:
				nSpd = (tSpd * 1.852) / 1.6093;
				break;
			case 2:
				nSpd = tSpd * 1.852;
				break;
		}
				
		tmpString = String.format("%01d",(int)nSpd);
		iRet = tmpString;
		if (returnUnits) {
			switch (renronexMain.config.distanceUnits) {
				case 1:
					iRet += "Mi/h";
					break;
				case 2:
					iRet += "Km/h";
					break;
				default:
					iRet += "Kt";
					break;
			}			
		}
		
		return iRet;
	}
	
	/**
	 * volumeUnits 1 multiplies by 0.22 and labels the value Gal; any other setting keeps the base
	 * value as Lt. roundResult truncates to an integer, otherwise one decimal is kept.
	 */
	public String Volume2Str(double tVol, boolean roundResult, boolean returnUnits) {
		double nVol = tVol;
		String tmpString;
		String iRet;
				
		switch (renronexMain.config.volumeUnits) {
			case 1:
				nVol = (tVol * 0.22);
				break;
		}		
		
		if (roundResult) {
			tmpString = String.format("%01d",(int)nVol);
		} else {
			tmpString = num2str(nVol,1);
		}
		iRet = tmpString;
		if (returnUnits) {
			switch (renronexMain.config.volumeUnits) {
				case 1:
					iRet += "Gal";
					break;
				default:
					iRet += "Lt";
					break;
			}			
		}
		
		return iRet;
	}
			
	/**
	 * Splits a minute count into hours, minutes and optional seconds, all truncated: 125.5 gives 2
	 * hours, 5.5 minutes and 30 seconds, printed "02:05:30". Hours past 99 print with more digits.
	 */
	public String Time2Str(double Minutes, boolean DisplaySeconds) {
		double nHour,nMinute,nSeconds;
		String iRet;

		nHour = (int)(Minutes / 60);
		if (nHour > Minutes) {
			nHour -= 1;
		}
		nMinute = Minutes - (nHour * 60);
		nSeconds = (Minutes - (nHour * 60) - (int)nMinute) * 60;
			
		iRet = String.format("%02d",(int)nHour) + ":" +String.format("%02d",(int)nMinute);			
		if (DisplaySeconds) {
			iRet += ":" + String.format("%02d",(int)nSeconds);				
		}
		return iRet;
	}
	
	/**
	 * Inverse of the display conversion in Speed2Str: a value entered in the chosen unit goes back
	 * to the base unit, so 185.2 with units 2 gives 100.
	 */
	public double speedCalc(double tSpd) {
		double iRet = tSpd;
		switch (renronexMain.config.distanceUnits) {
			case 1:
				iRet = ((tSpd * 1.6093) / 1.852);
				break;
			case 2:
				iRet = (tSpd / 1.852);
				break;
		}
		return iRet;
	}
	
	/**
	 * Inverse of Volume2Str's conversion for volumeUnits 1; other settings return the value
	 * unchanged.
	 */
	public double volumeCalc(double tVol){
		double iRet = tVol;
		switch (renronexMain.config.volumeUnits) {
			case 1:
				iRet = (tVol / 0.22);
				break;
		}		
		return iRet;
	}
	
	/**
	 * Elapsed time en route as "HH:MM". A zero spd falls back to the current GPS speed; if that is
	 * not positive either, "--:--" is returned. A distance of 30 at speed 120 gives 15 minutes,
	 * "00:15"; 6000 minutes or more are capped at "99:99".
	 */
	public String CalcETE(double cDist, int spd) {
		String iRet = "--:--";
		
		if (spd == 0) {
			spd = renronexMain.gps.gpsSpeed;
		}
		if (spd > 0) {
			double cETE = ((cDist * 60 / spd));			
			if (cETE >= 6000) {
				iRet = "99:99";
			} else {
				iRet = Time2Str(cETE,false);
			}
		}		
		return iRet;		
	}
	
	/**
	 * Adds the en-route minutes to the current local time of day and wraps within a day, so 15
	 * minutes from 23:50 gives 1445, wrapped to 5, printed "00:05". The spd fallback and "--:--"
	 * case match CalcETE.
	 */
	public String CalcETA(double cDist, int spd) {
		String iRet = "--:--";
		double cETA;
		Calendar c = Calendar.getInstance();
		
		if (spd == 0) {
			spd = renronexMain.gps.gpsSpeed;
		}
		if (spd > 0) {
			cETA = ((cDist * 60 / spd)) + (c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE) + (c.get(Calendar.SECOND) / 60);
			while (cETA >= 1440) {
				cETA -= 1440;
			}
			while (cETA < 0) {
				cETA += 1440;
			}
			iRet = Time2Str(cETA,false);
		}
		
		return iRet;		
	}	
	
	/**
	 * Decodes a packed runway designator bit by bit. Bit 15 set gives "N/A". Bits 12-14 choose the
	 * kind: 0 plain, 1 centre, 2 left/right, 3 right/left, 6 helipad; any other kind also gives
	 * "N/A".
	 */
	public String DecodeRWY(int cDesign) {
		int cRunway;		
		String[] tBit = new String[16];
		String iRet = "N/A";
		
		for (int i=0 ; i<16 ; i++) {
			// Bit i is tested against 2^i and stored as "1" or "0"; the cases below rebuild
			// numbers from these flags.
			if (((int)Math.pow(2,i) & cDesign) == (int)Math.pow(2,i)) {
				tBit[i] = "1";
			} else {
				tBit[i] = "0";
			}			
		}
		if (tBit[15].compareTo("0") == 0) {
			switch ((1 * Integer.decode(tBit[12])) + (2 * Integer.decode(tBit[13])) + (4 * Integer.decode(tBit[14]))) {						
				case 0:			
					cRunway = (1 * Integer.decode(tBit[0])) + (2 * Integer.decode(tBit[1])) + (4 * Integer.decode(tBit[2])) + (8 * Integer.decode(tBit[3])) + (16 * Integer.decode(tBit[4])) + (32 * Integer.decode(tBit[5]));
					// Bits 0-5 give the runway number, with 0 read as 36, and the opposite end is
					// the number plus 18, wrapped past 36. Trace: a value with bit 13 and bits 0
					// and 3 set is kind 2, number 9, giving "09L/27R".
					if (cRunway == 0) { cRunway = 36; }
					iRet = String.format("%02d",cRunway) + "/";
					cRunway += 18;
					if (cRunway > 36) { cRunway -= 36; }
					iRet += String.format("%02d",cRunway);
					break;
				case 1:							
					cRunway = (1 * Integer.decode(tBit[0])) + (2 * Integer.decode(tBit[1])) + (4 * Integer.decode(tBit[2])) + (8 * Integer.decode(tBit[3])) + (16 * Integer.decode(tBit[4])) + (32 * Integer.decode(tBit[5]));
					if (cRunway == 0) { cRunway = 36; }
					iRet = String.format("%02d",cRunway) + "C/";
					cRunway += 18;
					if (cRunway > 36) { cRunway -= 36; }
					iRet += String.format("%02d",cRunway) + "C";
					break;
				case 2:							
					cRunway = (1 * Integer.decode(tBit[0])) + (2 * Integer.decode(tBit[1])) + (4 * Integer.decode(tBit[2])) + (8 * Integer.decode(tBit[3])) + (16 * Integer.decode(tBit[4])) + (32 * Integer.decode(tBit[5]));
					if (cRunway == 0) { cRunway = 36; }
					iRet = String.format("%02d",cRunway) + "L/";
					cRunway += 18;
					if (cRunway > 36) { cRunway -= 36; }
					iRet += String.format("%02d",cRunway) + "R";
					break;
				case 3:							
					cRunway = (1 * Integer.decode(tBit[0])) + (2 * Integer.decode(tBit[1])) + (4 * Integer.decode(tBit[2])) + (8 * Integer.decode(tBit[3])) + (16 * Integer.decode(tBit[4])) + (32 * Integer.decode(tBit[5]));
					if (cRunway == 0) { cRunway = 36; }
					iRet = String.format("%02d",cRunway) + "R/";
					cRunway += 18;
					if (cRunway > 36) { cRunway -= 36; }
					iRet += String.format("%02d",cRunway) + "L";
					break;
				case 6:	
					// A helipad number uses bits 0-11 and is printed after "H" without padding.
					cRunway = (1 * Integer.decode(tBit[0])) + (2 * Integer.decode(tBit[1])) + (4 * Integer.decode(tBit[2])) + (8 * Integer.decode(tBit[3])) + (16 * Integer.decode(tBit[4])) + (32 * Integer.decode(tBit[5]));
					cRunway += (64 * Integer.decode(tBit[6])) + (128 * Integer.decode(tBit[7])) + (256 * Integer.decode(tBit[8])) + (512 * Integer.decode(tBit[9])) + (1024 * Integer.decode(tBit[10])) + (2048 * Integer.decode(tBit[11]));												
					iRet = "H" + String.format("%01d",cRunway);
					break;			
			}
		}
		
		return iRet;
	}	
	
	/**
	 * Projects a point 60 units along the true bearing, turns the lat/lon offsets into screen
	 * units with the deltaX/deltaY scale factors, and measures the resulting on-screen angle, so
	 * the heading follows the map's stretch.
	 */
	public double getMapHdg(double angle, double lat, double lon, double deltaX, double deltaY) {
		doubleLatLonItem p = new doubleLatLonItem();
		p = DegreesLatLon(angle,60,lat,lon);
		float x1 = (float)((p.Lon - lon) * deltaX);
		// The latitude difference is reversed because latitude grows northward while screen y
		// grows downward.
		float y1 = (float)((lat - p.Lat) * deltaY);
		return CalcLinearAng(0, 0, x1, y1);
	}	
	
	/**
	 * setLayerType exists only from API 11, so older devices return without changing anything.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InlinedApi" })
	@TargetApi(11)
	public void setHardwareAccelerated(View view, boolean enabled){
	    if (Build.VERSION.SDK_INT < 11){
	        return;
	    }
	    if (enabled){
	        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	    } else {
	        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
	}	
	
	/**
	 * Wraps any angle into [0, 360) by repeated steps of 360: -30 gives 330 and 725 gives 5.
	 */
	public double correctHdg(double nHdg) {
		double tHdg = nHdg;
	    while (tHdg < 0) {
	    	tHdg += 360;
	    }
	    while (tHdg >= 360) {
	    	tHdg -= 360;
	    }
	    return tHdg;
	}
	
	/**
	 * Signed distance from the current GPS fix to the great-circle track from pt1 to pt2. The
	 * along-track distance from pt1 gives the foot point on the track, and the distance from the
	 * fix to that foot is the result.
	 */
	public double calcWTrack(double pt1Lat, double pt1Lon, double pt2Lat, double pt2Lon) {
		double tmpAng1,tmpAng2,tmpDist1,RteDist;
		doubleLatLonItem tRetLatLon;
		double CenterLat = renronexMain.gps.gpsLat;
		double CenterLon = renronexMain.gps.gpsLon;
		
		tRetLatLon = new doubleLatLonItem();
		
		tmpAng1 = CalcHeading(pt1Lat,pt1Lon,pt2Lat,pt2Lon);		
		tmpDist1 = CalcDist(pt1Lat,pt1Lon,CenterLat,CenterLon);
		tmpAng2 = CalcHeading(pt1Lat,pt1Lon,CenterLat,CenterLon) - tmpAng1;
		// Along-track distance: the fix-to-pt1 distance times the cosine of the angle between the
		// course and the bearing from pt1 to the fix.
		tmpDist1 *= Math.cos(Dec2Rad * tmpAng2);
		tRetLatLon = DegreesLatLon(tmpAng1,tmpDist1,pt1Lat,pt1Lon);
		
		tmpAng2 = CalcHeading(CenterLat,CenterLon,tRetLatLon.Lat,tRetLatLon.Lon);
		RteDist = CalcDist(CenterLat,CenterLon,tRetLatLon.Lat,tRetLatLon.Lon);
		
		// The sign comes from the bearing to the foot point relative to the course: a foot 90
		// degrees clockwise of the course (fix left of track) stays positive, and a foot
		// counter-clockwise of it (fix right of track) becomes negative.
		if (DifAng(tmpAng1,tmpAng2) < 0) {
			RteDist = 0 - RteDist;
		}

		return RteDist;
	}
	
	/**
	 * Signed smallest turn from sDeg1 to sDeg2, in (-180, 180]: 350 to 10 lifts 10 to 370 and
	 * gives 20, while 10 to 350 gives 340, which becomes -20.
	 */
	public double DifAng(double sDeg1, double sDeg2){
		double iRet;	
		double tmpAng1 = correctHdg(sDeg1);
		double tmpAng2 = correctHdg(sDeg2);

		if (tmpAng2 < tmpAng1) {
			tmpAng2 = tmpAng2 + 360;
		}
		
		iRet = tmpAng2 - tmpAng1;
		if (iRet > 180) {
			iRet = iRet - 360;
		}
		return iRet;
	}	
	
	/**
	 * Reads each phone number of contacts that have one, then groups consecutive rows with the
	 * same trimmed display name into one phoneDataItem. Rows for Ann, Ann and Bob give two items,
	 * Ann with two numbers and Bob with one. Contacts that share a name and sit next to each other
	 * are merged.
	 */
	@SuppressLint("InlinedApi")
	public phoneDataItem[] getPhoneList(Context ctx) {		
		phoneDataItem[] iRet;
		String contactID = "";
		int nCount = 0;
		
		List<HashMap<String, String>> tPhones = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> nValues;				
		// Sorting by display name is what places rows with the same name next to each other, which
		// the run-based grouping below depends on.
		Cursor cursor = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
		while (cursor.moveToNext()) {
			if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
				contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID ));
				if (contactID.length() > 0) {
					// A second query per contact fetches all its phone rows, filtered by
					// CONTACT_ID, and each cursor is closed after use.
					Cursor phones = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactID, null, null);			
					while (phones.moveToNext()){
						nValues = new HashMap<String, String>();
						nValues.put("ct", phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim());
						nValues.put("ph", phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).trim());
						tPhones.add(nValues);
					}
					phones.close();
				}
			}
		}
		cursor.close();				
		
		// The first pass counts runs of equal names so the result array can be sized before it is
		// filled.
		int tCount = 0;
		contactID = "";
		for (int i=0;i<tPhones.size();i++){
			if (tPhones.get(i).get("ct").compareTo(contactID) != 0) {
				contactID = tPhones.get(i).get("ct");
				tCount += 1;
			}
		}
		
		iRet = new phoneDataItem[tCount];
		tCount = -1;
		contactID = "";
		
		for (int i=0;i<tPhones.size();i++){
			if (tPhones.get(i).get("ct").compareTo(contactID) != 0) {
				contactID = tPhones.get(i).get("ct");
				tCount += 1;
				
				iRet[tCount] = new phoneDataItem();
				iRet[tCount].Name = contactID;
				nCount = 0;
				// Counts how long the current run of equal names is, starting at i, so each Phones
				// array is sized before the rows of the run are copied into it.
				for (int n=i;n<tPhones.size();n++){
					if (tPhones.get(n).get("ct").compareTo(iRet[tCount].Name) == 0) {
						nCount += 1;
					} else {
						break;
					}
				}	
				iRet[tCount].Phones = new String[nCount];
				nCount = 0;
			}
			iRet[tCount].Phones[nCount] = tPhones.get(i).get("ph");
			nCount += 1;
		}

		return iRet;
	}		
	
	/**
	 * Formats with tRound decimals by scaling, truncating toward zero and inserting the point:
	 * 18.56 with 1 becomes 185.6, then 185, then "18.5". The sign is added back last.
	 */
	public String num2str(Double tNum, double tRound) {
		double nRet = Math.abs(tNum) * Math.pow(10, tRound);
		
		if (tRound == 0) {
			nRet = Math.abs(tNum);
		}
		// The 1e-6 nudge keeps values that land just below an integer through floating error from
		// losing a digit, such as 184.99999999 for 185.
		String sRet = String.format("%01d",(long)(nRet + 1e-6));
		// Left-pads with zeros so at least one digit comes before the point: 0.05 with 2 gives
		// "5", then "005", then "0.05".
		while (sRet.length() < (1+tRound)) {
			sRet = "0" + sRet;
		}
		if (tRound > 0) {
			sRet = sRet.substring(0, sRet.length() - (int) tRound) + "." + sRet.substring(sRet.length() - (int) tRound);
		}
		if (tNum < 0) {
			sRet = "-" + sRet;
		}

		return sRet;
	}
		
	/**
	 * With disableOnZero set, zero and negative amounts return an empty string; otherwise the
	 * configured currency code is followed by the value truncated to two decimals.
	 */
	public String Currency2Str(double value, boolean disableOnZero) {
		String iRet = "";
		
		if ((disableOnZero == false) || (value > 0)) {
			iRet = renronexMain.config.currency + " " + num2str(value,2);
		}
		
		return iRet;
	}
	
	/**
	 * Lowercase hex padded to at least two digits, so 10 gives "0a"; Integer.toHexString writes
	 * negatives as eight two's-complement digits.
	 */
	public String num2hexa(int tNum){
		String iRet = Integer.toHexString(tNum);
		while (iRet.length() < 2) {
			iRet = "0" + iRet;
		}
		return iRet;
	}	
		
	/**
	 * myMonth is zero-based, as in Calendar, hence the +1. dateFormat 0 gives DD/MM/YYYY, 1 gives
	 * MM-DD-YYYY, and any other value returns an empty string.
	 */
	public String getDate(int myDay, int myMonth, int myYear) {
		String iRet = "";
		switch (renronexMain.config.dateFormat) {
			case 0:
				iRet = String.format("%02d",myDay) + "/" + String.format("%02d",myMonth + 1) + "/" + String.format("%04d",myYear);
				break;
			case 1:
				iRet = String.format("%02d",myMonth + 1) + "-" + String.format("%02d",myDay) + "-" + String.format("%04d",myYear);
				break;
		}
		return iRet;
	}
	
	/**
	 * Takes a YYYYMMDD string with a one-based month and lays it out like the other getDate; any
	 * length other than 8 returns an empty string.
	 */
	public String getDate(String genericDate) {
		String iRet = "";
		if (genericDate.length() == 8) {
			int myYear = Integer.valueOf(genericDate.substring(0,4));
			int myMonth = Integer.valueOf(genericDate.substring(4,6));
			int myDay = Integer.valueOf(genericDate.substring(6));
			
			switch (renronexMain.config.dateFormat) {
				case 0:
					iRet = String.format("%02d",myDay) + "/" + String.format("%02d",myMonth) + "/" + String.format("%04d",myYear);
					break;
				case 1:
					iRet = String.format("%02d",myMonth) + "-" + String.format("%02d",myDay) + "-" + String.format("%04d",myYear);
					break;
			}
		}
		return iRet;
	}
	
	/**
	 * True only for exactly digits characters that also pass isNumber.
	 */
	public boolean isNumber(String tString, int digits) {
		boolean iRet = false;
		if (tString.length() == digits) {
			iRet = isNumber(tString);
		}
		return iRet;
	}
	
	/**
	 * Accepts unsigned digits with at most one decimal point: "12.", ".5" and "3" pass, while
	 * "-1", "1.2.3" and an empty string fail.
	 */
	public boolean isNumber(String tString) {
		boolean iRet = true;
		boolean isDecimal = false;
		
		if (tString.length() != 0) {
			for (int i=0; i<tString.length(); i++) {
				if (tString.charAt(i) == '.') {
					if (isDecimal) {
						iRet = false;
						break;
					} else {
						isDecimal = true;
					}
				} else {
					if ((tString.charAt(i) < '0') || (tString.charAt(i) > '9')) {
						iRet = false;
						break;
					}
				}
			}
			// A lone point has no digit yet passes the loop, so it is rejected here.
			if (tString.compareTo(".") == 0) {
				iRet = false;
			}
		} else {
			iRet = false;
		}
		return iRet;
	}	
	
	/**
	 * Checks only that the text is non-empty, contains an '@' and a '.', and uses no character
	 * outside the allowed set; where those characters sit is not checked.
	 */
	public boolean isEmail(String tString) {
		String compString = "@._-1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		boolean iRet = true;
		
		if (tString.length() == 0) {
			iRet = false;
		} else {
			if(!(tString.contains("@")) || !(tString.contains("."))) {
				iRet = false;
			}
			if (iRet) {
				for (int i=0 ; i<tString.length() ; i++) {
					if (compString.contains(tString.substring(i,i+1)) == false) {
						iRet = false;
						break;
					}
				}
			}
		}
		
		return iRet;
	}

	/**
	 * Allows only ASCII letters, digits, '-' and '_', and rejects an empty string.
	 */
	public boolean isPasswordText(String tString) {		
		String compString = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + "-_";
		boolean iRet = true;
		
		if (tString.length() == 0) {
			iRet = false;
		} else {		
			for (int i=0 ; i<tString.length() ; i++) {
				if (compString.contains(tString.substring(i,i+1)) == false) {
					iRet = false;
					break;
				}
			}			
		}		
		return iRet;
	}
	
	public boolean isMessageText(String tString) {
		return isMessageText(tString, false);
	}
	
	/**
	 * Allows the listed punctuation, space, ASCII letters and digits, plus '/' when slash is set;
	 * an empty string is rejected.
	 */
	public boolean isMessageText(String tString, boolean slash) {		
		String compString = " %@:._$#!?¿+-=()'ºª1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		if (slash) {
			compString = "/" + compString;
		}
		boolean iRet = true;
		
		if (tString.length() == 0) {
			iRet = false;
		} else {		
			for (int i=0 ; i<tString.length() ; i++) {
				if (compString.contains(tString.substring(i,i+1)) == false) {
					iRet = false;
					break;
				}
			}			
		}		
		return iRet;
	}	
	
	/**
	 * Same character set as isPasswordText, so values contain no separators, dots or spaces.
	 */
	public boolean isFileText(String tString) {		
		String compString = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		boolean iRet = true;
		
		if (tString.length() == 0) {
			iRet = false;
		} else {		
			for (int i=0 ; i<tString.length() ; i++) {
				if (compString.contains(tString.substring(i,i+1)) == false) {
					iRet = false;
					break;
				}
			}			
		}		
		return iRet;
	}	
	
	/**
	 * Returns null for pixels more than 200 beyond any view edge; otherwise the projection
	 * converts the view pixel to a GeoPoint.
	 */
	public GeoPoint geoPointFromScreenCoords(int x, int y, MapView vw){
		GeoPoint point = null;
		if ((x > vw.getWidth() + 200) || (y > vw.getHeight() + 200) || (x < -200) || (y < -200)) {
			return null;
		}
		MapView.Projection projection = vw.getProjection();
		GeoPoint geoPointTopLeft = (GeoPoint) projection.fromPixels(0, 0);
		Point topLeftPoint = new Point();
		projection.toPixels(geoPointTopLeft, topLeftPoint);
		point = (GeoPoint) projection.fromPixels(x, y);	
		return point;
	}
		
	/**
	 * Converts to view-relative pixels, or null when the point is more than 200 pixels beyond any
	 * view edge.
	 */
	public Point pointFromGeoPoint(GeoPoint gp, MapView vw){
		Point rtnPoint = new Point();
		MapView.Projection projection = vw.getProjection();
		projection.toPixels(gp, rtnPoint);				
		GeoPoint geoPointTopLeft = (GeoPoint) projection.fromPixels(0, 0);
		Point topLeftPoint = new Point();
		projection.toPixels(geoPointTopLeft, topLeftPoint);
		// toPixels gives map-wide pixel coordinates, so the pixel position of the view's top-left
		// corner is subtracted to make them relative to the view.
		rtnPoint.x -= topLeftPoint.x;
		rtnPoint.y -= topLeftPoint.y;		
		if ((rtnPoint.x > vw.getWidth() + 200) || (rtnPoint.y > vw.getHeight() + 200) || (rtnPoint.x < -200) || (rtnPoint.y < -200)) {
			rtnPoint = null;
		}		
		return rtnPoint;		
	}
	
	/**
	 * Same projection and 200-pixel margin test as pointFromGeoPoint, returning a boolean instead
	 * of the point.
	 */
	public boolean inScreenArea(double lat, double lon, MapView vw) {
		GeoPoint gp = new GeoPoint(lat,lon);
		Point rtnPoint = new Point();
		MapView.Projection projection = vw.getProjection();
		projection.toPixels(gp, rtnPoint);
		
		GeoPoint geoPointTopLeft = (GeoPoint) projection.fromPixels(0, 0);
		Point topLeftPoint = new Point();
		projection.toPixels(geoPointTopLeft, topLeftPoint);
		rtnPoint.x -= topLeftPoint.x;
		rtnPoint.y -= topLeftPoint.y;
		
		if ((rtnPoint.x > vw.getWidth() + 200) || (rtnPoint.y > vw.getHeight() + 200) || (rtnPoint.x < -200) || (rtnPoint.y < -200)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Rotates (x1,y1) about (cX,cY) by angle degrees, clockwise on screen, by converting to
	 * bearing and distance, adding the angle and converting back; the result is truncated to int.
	 */
	private Point RotateMatrix(double angle, int cX, int cY, int x1, int y1){
		Point iRet = new Point();
		double tAng = CalcLinearAng(cX,cY,x1,y1);
		tAng += angle;
		double tDist = CalcLinearDist(cX,cY,x1,y1);
		doublePointItem pt1 = DegreesXY(tAng,tDist,cX,cY);
		
		iRet.x = (int)pt1.x;
		iRet.y = (int)pt1.y;
		
		return iRet;
	}


	/**
	 * Tests whether (tX,tY) lies inside the x1..x2 by y1..y2 rectangle after it is rotated by
	 * angle about (cX,cY). The signed turns between the bearings to consecutive corners are summed
	 * around the loop: at the centre of an unrotated square the bearings 315, 45, 135 and 225 give
	 * four turns of 90, so 360, while an outside point sums to 0.
	 */
	public boolean inArea(double angle, int tX, int tY, int cX, int cY, int x1, int y1, int x2, int y2){
		boolean iRet = false;
		double hResult = 0;
		Point p1 = RotateMatrix(angle, cX, cY, x1, y1);
		Point p2 = RotateMatrix(angle, cX, cY, x2, y1);
		Point p3 = RotateMatrix(angle, cX, cY, x2, y2);
		Point p4 = RotateMatrix(angle, cX, cY, x1, y2);
		double[] sDeg = new double[4];
		Point[] sPoint = {p1,p2,p3,p4};
		
		for (int i=0;i<4;i++){
			sDeg[i] = CalcLinearAng(tX,tY,sPoint[i].x,sPoint[i].y);
			// A bearing of exactly 360 is mapped to 0 so each corner has one representation before
			// the differences are taken.
			if (sDeg[i] == 360) {
				sDeg[i] = 0;
			}
			if (i > 0) {
				hResult += DifAng(sDeg[i-1], sDeg[i]);
			}
		}
		hResult += DifAng(sDeg[3], sDeg[0]);

    	// The sum is truncated to int and its absolute value compared, so a loop wound in either
    	// direction counts as inside.
    	if (java.lang.Math.abs((int)hResult) == 360) {
    		iRet = true;
    	}

		return iRet;
	}
		
	/**
	 * Percent-encodes each character found in the list as '%' plus its two-digit lowercase hex
	 * code, so "@" becomes "%40"; all other characters, including spaces, are copied unchanged.
	 */
	public String performMessage(String tString){
		String iRet = "";
		String tChar;
		
		String compString = "%@:._,;*&$#!?¿+-=()[]{}'´`~^ºª§<>çÇáéíóúàèìòùãõâêîôûäëïöüÁÉÍÓÚÀÈÌÒÙÃÕÂÊÎÔÛÄËÏÖÜ";
		
		for (int n=0 ; n<tString.length() ; n++) {
			tChar = tString.substring(n,n+1);			
			for (int i=0 ; i<compString.length() ; i++) {
				if (compString.substring(i,i+1).compareTo(tChar) == 0) {
					tChar = "%" + num2hexa(compString.charAt(i));
					break;
				}
			}						
			iRet += tChar;
		}
		return iRet;
	}

	/**
	 * Returns 0 for invalid, 1 Visa, 2 Mastercard, 3 American Express, 4 Diners, or 99 for an
	 * unrecognised prefix on a 16-digit number; every nonzero result must also pass the Luhn
	 * check.
	 */
	public int creditCardCheck(String cardNumber){
		int iRet = 99;
		
		if ((cardNumber.length() < 13) || (cardNumber.length() > 16)) {
			iRet = 0; // tamanho invalido
		}
		if (isNumber(cardNumber) == false) {
			iRet = 0; // cartao so pode ter numeros
		}
		if (iRet > 0) {
			// Visa
			if (cardNumber.substring(0, 1).compareTo("4") == 0) {
				if ((cardNumber.length() == 13) || (cardNumber.length() == 16)) {
					iRet = 1;
				} else {
					iRet = 0;
				}				
			}
			// Mastercard
			if (cardNumber.substring(0, 2).compareTo("55") == 0) {
				if (cardNumber.length() == 16) {
					iRet = 2;
				} else {
					iRet = 0;
				}				
			}
			// American Express
			if ((cardNumber.substring(0,2).compareTo("34") == 0) || (cardNumber.substring(0,2).compareTo("37") == 0)) {
				if (cardNumber.length() == 15) {
					iRet = 3;
				} else {
					iRet = 0;
				}				
			}

			// Diners	
			if ((cardNumber.substring(0, 2).compareTo("36") == 0) || (cardNumber.substring(0, 2).compareTo("38") == 0) || (cardNumber.substring(0, 3).compareTo("300") == 0) || (cardNumber.substring(0, 3).compareTo("301") == 0) || (cardNumber.substring(0, 3).compareTo("305") == 0)) {
				if (cardNumber.length() == 14) {
					iRet = 4;
				} else {
					iRet = 0;
				}				
			}
			// No brand prefix matched; such a number is kept only when it has 16 digits.
			if (iRet == 99) {
				// Tipo invalido
				if (cardNumber.length() != 16) {
					iRet = 0;
				}
			}
		}

		if (iRet > 0) {
			// Validation based on Luhn algorithm
			int soma = 0;
			boolean multiplica = false;
			// Luhn check: from the rightmost digit, every second digit is doubled and 9 is taken
			// off results above 9, so 7 counts as 5; the number is valid when the sum is a
			// multiple of 10.
			for (int i = cardNumber.length()-1; i >= 0; i--) {
				int somaFim = Integer.valueOf(cardNumber.substring(i, i + 1));
	            if (multiplica) {
	                multiplica = false;
	                somaFim = somaFim * 2;
	                if (somaFim > 9) {
	                    somaFim = somaFim - 9;
	                }
	            } else {
	            	multiplica = true;
	            }
	            soma = soma + somaFim;
			}
			if (soma % 10 != 0) {
				iRet = 0;
			}
		}

		return iRet;
	}
	
	/**
	 * Maps the device's default locale language to "pt" or "es" when it matches, and to "en"
	 * otherwise.
	 */
	public String getLanguage(){
		String iRet = "en";
		String tLang = Locale.getDefault().getLanguage();
		if (tLang.toUpperCase().compareTo("PT") == 0) {
			iRet = "pt";
		}
		if (tLang.toUpperCase().compareTo("ES") == 0) {
			iRet = "es";
		}
		
		return iRet;
	}
		
	/**
	 * Projects the position and a point 5 units along tHdg into map pixels and returns the
	 * on-screen angle between them, so the heading follows the projection's distortion.
	 */
	public float getMapHeading(mapView Map, double tHdg, double tLat, double tLon) {
		MapView.Projection projection = Map.getProjection();
		doubleLatLonItem latLon = DegreesLatLon(tHdg,5,tLat,tLon);
		Point p1 = projection.toMapPixels(new GeoPoint(tLat,tLon),null);
		Point p2 = projection.toMapPixels(new GeoPoint(latLon.Lat,latLon.Lon),null);
		return (float)CalcLinearAng(p1.x,p1.y,p2.x,p2.y);
	}

	/**
	 * Cuts or right-pads with spaces to exactly charNum characters: ("ab", 4) gives "ab  " and
	 * ("abcdef", 4) gives "abcd".
	 */
	public String rightSpaces(String tString, int charNum){
		String iRet = tString;
		if (iRet.length() > charNum) {
			iRet = iRet.substring(0,charNum);
		}
		while (iRet.length() < charNum) {
			iRet = iRet + " ";
		}
		return iRet;
	}
	
	/**
	 * Whole days from now to the given date, with a zero-based month as in Calendar.set. The
	 * target keeps the current time of day, so the difference is a whole number of days; past
	 * dates give negative values.
	 */
	public int calcDays(int tYear, int tMonth, int tDay){
		int iRet=0;
		
		Calendar date1 = new GregorianCalendar();
		Calendar date2 = new GregorianCalendar();
		date1.setTime(date2.getTime());
		date2.set(tYear,tMonth,tDay);
		
		double diff = (date2.getTimeInMillis() - date1.getTimeInMillis()) / (24 * 60 * 60 * 1000);		
		iRet = (int)diff;
		
		return iRet;
	}
	
	/**
	 * Keeps only digits and uppercase ASCII letters, so "PP-ABC" becomes "PPABC" and lowercase
	 * letters are dropped.
	 */
	public String justChars(String tString) {
		String iRet = "";
		
		String tChar;
		String compString = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		for (int n=0 ; n<tString.length() ; n++) {
			tChar = tString.substring(n,n+1);
			for (int i=0 ; i<compString.length() ; i++) {
				if (compString.substring(i,i+1).compareTo(tChar) == 0) {
					iRet += tChar;
					break;
				}
			}
		}
		
		return iRet;
	}
	
	/**
	 * Looks up a known aircraft whose tail number matches acfID once both are reduced by
	 * justChars, and returns the stored spelling of the first match; without a match, or for an
	 * empty acfID, the input comes back unchanged.
	 */
	public String getCorrectAircraft(String acfID) {
		String iRet = acfID;		
		flightAircraftItem fData;
		
		if (iRet.length() > 0) {
			for (int i=0 ; i<renronexMain.fltAcf.aircraftList.size() ; i++) {
				fData = renronexMain.fltAcf.aircraftList.get(i);
				if (renronexMain.funcs.justChars(acfID).compareTo(renronexMain.funcs.justChars(fData.tailNumber)) == 0) {
					iRet = fData.tailNumber;
					break;
				}
			}
		}
		
		return iRet;
	}
}
