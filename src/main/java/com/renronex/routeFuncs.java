/*
 * Holds the one active route as an ordered list of points, the index of the point being steered
 * to, and the position from which the current leg began. createRoute, routeOpen and
 * routeIntelliPoint build or extend the list, and routeSave and routeOpen move it to and from a
 * .rte file under data/routes. routeCalc reruns routeCalcWaypoints to renumber waypoints, advance
 * the target and refresh each point's heading and distance. Each change to the list ends with
 * routeCalc so these derived values follow the points. GPS position and distance helpers come from
 * static members of renronexMain.
 */
package com.renronex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class routeFuncs {
	public int rteType = 0;
	public String rteName = "";
	public String rteTrack = "";
	/**
	 * Index in rteList of the point currently steered to; points before it count as passed.
	 */
	public int rteIndex = 0;
	/**
	 * Position recorded when the current leg began (route built or opened, target advanced);
	 * routeStop leaves it unchanged.
	 */
	public double rteStartLat = 0.0;
	public double rteStartLon = 0.0;
	
	public ArrayList<routeDataItem> rteList = new ArrayList<routeDataItem>();
	
	/**
	 * Replaces any active route with a two-point route from origin to destination, takes the
	 * current GPS fix as the leg start, computes, then saves; rteTrack, the origin and destination
	 * ids joined by "-", becomes the file name used by routeSave.
	 */
	public void createRoute (int tType, String tName, int tOriginType, String tOrigin, String tOriginName, double tOriginLat, double tOriginLon, 
			int tDestType, String tDest, String tDestName, double tDestLat, double tDestLon){
		renronexMain.routeOpened = true;
		routeFuncs.this.routeStop();
		this.rteType = tType;
		this.rteList.clear();
		this.rteName = tName;
		this.rteTrack = tOrigin + "-" + tDest;
		this.rteList.add(new routeDataItem(tOriginType, tOrigin, tOriginName, tOriginLat, tOriginLon));
		this.rteList.add(new routeDataItem(tDestType, tDest, tDestName, tDestLat, tDestLon));
		this.rteIndex = 0;
		this.rteStartLat = renronexMain.gps.gpsLat;
		this.rteStartLon = renronexMain.gps.gpsLon;
		routeFuncs.this.routeCalc();
		routeFuncs.this.routeSave();
	}
	
	/**
	 * File layout is "RENRONEX", then track, name, a DWord point count, and per point: word type,
	 * id, name, lat and lon. Only type 0 routes are written. The file name is rteTrack.
	 */
	public void routeSave(){
		// Routes of any other type, such as the type 1 GOTO routes built by routeIntelliPoint,
		// stay in memory only.
		if (this.rteType == 0) {
			// Written to data/route.tmp, outside the route list's folder, and moved over the route
			// file only once it is whole.
			File tFile = new File(renronexMain.filesDir.getPath() + "/data/route.tmp");
			if (tFile.exists())
				tFile.delete();
			BinaryFile nFile = new BinaryFile("data/route.tmp", "rw");
			boolean saved = false;
			if (nFile.isOk()){
				try {
					nFile.setPos(0);
					nFile.writeFixedString("RENRONEX", 8);
					nFile.writeLengthPrefixString(this.rteTrack);
					nFile.writeLengthPrefixString(this.rteName);
					nFile.writeDWord(this.rteList.size());
					routeDataItem tData = null;
					for (int i=0; i<this.rteList.size(); i++){
						tData = this.rteList.get(i);
						nFile.writeWord(tData.type);
						nFile.writeLengthPrefixString(tData.id);
						nFile.writeLengthPrefixString(tData.name);
						// coordinates are stored as fixed-point values
						nFile.writeDWord((long)(tData.lat * 180000.0));
						nFile.writeDWord((long)(tData.lon * 180000.0));
					}
					saved = true;
				} catch (IOException e) { }
			}
			nFile.close();
			// On a write failure the temporary file is deleted and any existing route file is left
			// as it was.
			if (saved)
				tFile.renameTo(new File(renronexMain.filesDir.getPath() + "/data/routes/" + this.rteTrack + ".rte"));
			else
				tFile.delete();
		}
		
	}
	
	public void routeStop(){
		this.rteType = 0;
		this.rteName = "";
		this.rteTrack = "";
		this.rteList.clear();
		this.rteIndex = 0;
	}
	
	public void routeOpen(String rName){
		File tFile = new File(renronexMain.filesDir.getPath() + "/data/routes/" + rName + ".rte");
		// Stopping first means a missing file, wrong header or read error each leave an empty
		// route of type 0; a route that loads also keeps type 0, so later edits are saved back.
		this.routeStop();
		if (tFile.exists()){
			BinaryFile nFile = new BinaryFile("data/routes/" + rName + ".rte", "r");
			if (nFile.isOk()){
				try {
					if (nFile.readFixedString(8).compareTo("RENRONEX") == 0) {
						this.rteTrack = nFile.readLengthPrefixString();
						this.rteName = nFile.readLengthPrefixString();
						int tDataSize = (int)nFile.readDWord();
						for (int i=0; i<tDataSize; i++){
							// Java evaluates arguments left to right, so the fields are read in
							// the order routeSave wrote them: type, id, name, lat, lon.
							this.rteList.add(new routeDataItem(nFile.readWord(), nFile.readLengthPrefixString(), nFile.readLengthPrefixString(), 
									nFile.readDWord()/180000.0, nFile.readDWord()/180000.0));
						}
					}
				} catch (IOException e) { this.routeStop(); }
			}
			nFile.close();
		}
		// Whatever the file held, the target restarts at the first point and the leg starts at the
		// current GPS fix.
		this.rteIndex = 0;
		this.rteStartLat = renronexMain.gps.gpsLat;
		this.rteStartLon = renronexMain.gps.gpsLon;
		routeFuncs.this.routeCalc();
	}

	/**
	 * Shorthand for a point with empty id and name.
	 */
	public void routeIntelliPoint(int pointType, double tLat, double tLon){
		routeIntelliPoint (pointType, "", "", tLat, tLon);
	}

	/**
	 * Adds one point to the active route, or on an empty list starts a type 1 GOTO route from the
	 * current GPS fix to it; the result is then saved (which writes nothing for type 1) and
	 * recalculated.
	 */
	public void routeIntelliPoint(int pointType, String id, String name, double tLat, double tLon){
		renronexMain.routeOpened = true;
		if (this.rteList.size() != 0) {
			// insert the point where it adds the least total distance to the remaining route
			int sIndex = this.rteIndex;
			double rteStartLat = this.rteStartLat;
			double sLon = this.rteStartLon;
			routeDataItem tData1 = null;
			routeDataItem tData2 = null;
			double nDist = 9999999;
			// Candidate f places the new point just before element f, for f from rteIndex to the
			// last element; each candidate is scored by summing the legs from a start position
			// through all remaining points.
			for (int f=this.rteIndex; f<this.rteList.size(); f++){
				double tDist = 0.0;
				tData1 = this.rteList.get(0);
			    double sLat = 0;
			    // With no point passed yet the tally starts at the first point; otherwise it
			    // starts where the current leg began.
			    if (this.rteIndex == 0){
			    	sLat = tData1.lat;
			    	sLon = tData1.lon;
			    } else {
			    	sLat = this.rteStartLat;
			    	sLon = this.rteStartLon;
			    }
				for (int i=this.rteIndex; i<this.rteList.size(); i++){
					if (f == i){
						tDist += renronexMain.funcs.CalcDist(sLat, sLon, tLat, tLon);
						sLat = tLat;
						sLon = tLon;
					}
					tData2 = this.rteList.get(i);
					tDist += renronexMain.funcs.CalcDist(sLat, sLon, tData2.lat, tData2.lon);
					sLat = tData2.lat;
					sLon = tData2.lon;
				}
				// The first candidate seeds the best total and later ones win only when strictly
				// shorter, so ties keep the earlier place. Example: for route A,B with rteIndex 0,
				// f=0 scores A-P-A-B and f=1 scores A-A-P-B.
				if (f == this.rteIndex){
					nDist = tDist;
					sIndex = this.rteIndex;
				} else {
					if (tDist < nDist){
						nDist = tDist;
						sIndex = f;
					}
				}
			}
			this.rteList.add(sIndex, new routeDataItem(pointType, id, name, tLat, tLon));
		} else {
			if (pointType == 0){
				// Type 0 points are named after their id; other types are named after their
				// formatted coordinates and get an empty id and name.
				this.createRoute(1, "GOTO " + id, 1, "", "", renronexMain.gps.gpsLat, renronexMain.gps.gpsLon, pointType, id, name, tLat, tLon);
			} else {
				this.createRoute(1, "GOTO " + renronexMain.funcs.Lat2Str(tLat, false) + " - " + renronexMain.funcs.Lon2Str(tLon, false), 1, "", "", renronexMain.gps.gpsLat, renronexMain.gps.gpsLon, pointType, "", "", tLat, tLon);
			}
		}
		routeFuncs.this.routeSave();
		routeFuncs.this.routeCalc();
	}
	
	public void routeCalc(){
		routeCalcWaypoints();
		renronexMain.setInvalidate();
	}
	
	/**
	 * Renumbers waypoints, may advance the target, and fills hdg, legDist and dist for every
	 * point; an empty list is left alone.
	 */
	public void routeCalcWaypoints(){
		if (this.rteList.size() > 0) {
			double tDist = 0.0;
			double lDist = 0.0;
			routeDataItem tData = null;
			routeDataItem nData = null;
			int wpIndex = 1;
			for (int i=0; i<this.rteList.size(); i++) {
				tData = this.rteList.get(i);
				// Only type 1 points are renamed, numbered in list order from 01, so names stay
				// consecutive after inserts or deletes: the third type 1 point becomes WP03.
				if (tData.type == 1) {
					tData.id = "WP" + String.format("%02d", wpIndex);
					tData.name = "WAYPOINT " + String.format("%02d", wpIndex);
					this.rteList.set(i, tData);
					wpIndex++;
				}
			}
			
			// advance to the next point once the current one is reached
			nData = this.rteList.get(this.rteIndex);
			// The target moves on only while GPS is enabled, only when distTo reports less than
			// 0.5, and never past the last point; the reached position becomes the new leg start.
			if (renronexMain.funcs.distTo(nData.lat, nData.lon) < 0.5 && this.rteIndex < this.rteList.size()-1 && renronexMain.gps.gpsEnable) {
				this.rteStartLat = renronexMain.gps.gpsLat;
				this.rteStartLon = renronexMain.gps.gpsLon;
				this.rteIndex++;
			}
			
			// Points before rteIndex leave lDist at 0, so they get legDist and dist 0. The target
			// gets heading and distance from the current position, and each later point gets the
			// heading from the point before it adjusted by gpsDMG plus that leg's length. dist
			// accumulates: a target 3 away then a 5 leg give dist 3 then 8.
			for (int i=0; i<this.rteList.size(); i++) {
				tData = this.rteList.get(i);
				if (i == this.rteIndex) {
					tData.hdg = renronexMain.funcs.magHdgTo(tData.lat, tData.lon);
					lDist = renronexMain.funcs.distTo(tData.lat, tData.lon);
				} else if (i > this.rteIndex) {
					nData = this.rteList.get(i-1);
					tData.hdg = renronexMain.funcs.correctHdg(renronexMain.funcs.CalcHeading(nData.lat, nData.lon, tData.lat, tData.lon) + renronexMain.gps.gpsDMG);
					lDist = renronexMain.funcs.CalcDist(nData.lat, nData.lon, tData.lat, tData.lon);
				}
				tDist += lDist;
				tData.legDist = lDist;
				tData.dist = tDist;
				this.rteList.set(i, tData);
			}
		}
	}
	
	/**
	 * Reverses the point order, puts the target back on the new first point, then saves and
	 * recalculates; the list keeps the same item objects.
	 */
	public void routeInvert(){
		if (this.rteList.size() > 0){
			ArrayList<routeDataItem> newData = new ArrayList<routeDataItem>();
			newData.clear();
			for (int i=0; i<this.rteList.size(); i++)
				newData.add(this.rteList.get((rteList.size()-(i+1)))); // invert data
			this.rteList.clear();
			this.rteList.addAll(newData);
			this.rteIndex = 0;
			this.routeSave();
			routeFuncs.this.routeCalc();
		}
	}
}
