package com.renronex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the plan being edited and the saved plan list, and moves them between memory, the files
 * under data/plans, the form image and the server. The binary files share field encodings but not
 * layout, so each reader must match its writer.
 */
public class flightPlanData {

	// Variable declarations
	public boolean syncData = false;
	/**
	 * Kept in ascending order of aircraft+origin+destination by Add; entries added through Add
	 * never share that key.
	 */
	public ArrayList<flightPlanItem> planList = new ArrayList<flightPlanItem>();
	/**
	 * The plan being edited; most methods read and write this object directly.
	 */
	public flightPlanItem currentFP = new flightPlanItem();

	// Generates a flight plan bitmap
	public Bitmap generatePlan(Resources tRes) {
		// Draws currentFP onto the fpl form image. Every position is a pixel coordinate on that
		// image, so a different form drawable needs all of them redone. Returns a new bitmap.
		Bitmap planMap, iRet;

		// Get the form background
		planMap = BitmapFactory.decodeResource(tRes, R.drawable.fpl);
		// decodeResource gives an immutable bitmap and Canvas needs a mutable one, so the form is
		// copied into a new ARGB_8888 bitmap of the same size.
		iRet = Bitmap.createBitmap(planMap.getWidth(), planMap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(iRet);
		c.drawBitmap(planMap, null, new Rect(0, 0, planMap.getWidth(), planMap.getHeight()), new Paint());

		// First section
		int tLine = 296;
		renronexMain.funcs.Draw_Text(c, 327, tLine, renronexMain.funcs.justChars(currentFP.planAircraft), 20, true, Color.BLACK, Paint.Align.CENTER, false);
		renronexMain.funcs.Draw_Text(c, 582, tLine, currentFP.planRules, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		renronexMain.funcs.Draw_Text(c, 772, tLine, currentFP.planType, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		tLine = 341;
		renronexMain.funcs.Draw_Text(c, 55, tLine, currentFP.planNumber, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		renronexMain.funcs.Draw_Text(c, 240, tLine, currentFP.planAcfType, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		renronexMain.funcs.Draw_Text(c, 482, tLine, currentFP.planTurb, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		renronexMain.funcs.Draw_Text(c, 720, tLine, currentFP.planEquip1 + " / " + currentFP.planEquip2, 20, true, Color.BLACK, Paint.Align.CENTER, false);

		// Second section
		tLine = 391;
		renronexMain.funcs.Draw_Text(c, 150, tLine, currentFP.planOrigin, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		if (currentFP.planOriginTime.length() == 4) {
			// Four-digit time is shown as "HH MM", e.g. "0930" becomes "09 30". Any other length
			// leaves the box blank.
			renronexMain.funcs.Draw_Text(c, 365, tLine, currentFP.planOriginTime.substring(0, 2) + " " + currentFP.planOriginTime.substring(2), 20, true, Color.BLACK, Paint.Align.CENTER, false);
		}
		tLine = 436;
		if (currentFP.planSpeed.length() > 0) {
			// Speed is drawn as N plus three digits, e.g. "95" becomes "N095". The text must be an
			// integer for Integer.valueOf.
			renronexMain.funcs.Draw_Text(c, 92, tLine, "N" + String.format("%03d", Integer.valueOf(currentFP.planSpeed)), 20, true, Color.BLACK, Paint.Align.CENTER, false);
		}
		if (currentFP.planLevel.length() > 0) {
			// Level is drawn as F plus three digits, e.g. "85" becomes "F085".
			renronexMain.funcs.Draw_Text(c, 232, tLine, "F" + String.format("%03d", Integer.valueOf(currentFP.planLevel)), 20, true, Color.BLACK, Paint.Align.CENTER, false);
		}
		multiLine(c, 320, 436, 805, 536, currentFP.planRoute);
		tLine = 611;
		renronexMain.funcs.Draw_Text(c, 150, tLine, currentFP.planDestination, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		if (currentFP.planTime.length() > 0) {
			// Only non-empty is checked here, so planTime needs at least two characters for
			// substring(0, 2).
			renronexMain.funcs.Draw_Text(c, 365, tLine, currentFP.planTime.substring(0, 2) + " " + currentFP.planTime.substring(2), 20, true, Color.BLACK, Paint.Align.CENTER, false);
		}
		renronexMain.funcs.Draw_Text(c, 550, tLine, currentFP.planAltn, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		renronexMain.funcs.Draw_Text(c, 740, tLine, currentFP.plan2Altn, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		multiLine(c, 40, 656, 805, 731, currentFP.planOther);

		// Third section
		tLine = 816;
		if (currentFP.planEndurance.length() == 4) {
			renronexMain.funcs.Draw_Text(c, 130, tLine, currentFP.planEndurance.substring(0, 2) + " " + currentFP.planEndurance.substring(2), 20, true, Color.BLACK, Paint.Align.CENTER, false);
		}
		if (currentFP.planPOB.length() > 0) {
			// %01d drops leading zeros, e.g. "05" becomes "5".
			renronexMain.funcs.Draw_Text(c, 327, tLine, String.format("%01d", Integer.valueOf(currentFP.planPOB)), 20, true, Color.BLACK, Paint.Align.CENTER, false);
		}

		// Lifesaving section
		tLine = 956;
		renronexMain.funcs.Draw_Text(c, 105, tLine, currentFP.planDNumber, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		renronexMain.funcs.Draw_Text(c, 180, tLine, currentFP.planDCapacity, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		renronexMain.funcs.Draw_Text(c, 397, tLine, currentFP.planDColor, 20, true, Color.BLACK, Paint.Align.CENTER, false);
		tLine = 1001;
		renronexMain.funcs.Draw_Text(c, 90, tLine, currentFP.planAcfColors, 20, true, Color.BLACK, Paint.Align.LEFT, false);
		tLine = 1051;
		renronexMain.funcs.Draw_Text(c, 90, tLine, currentFP.planRemarks, 20, true, Color.BLACK, Paint.Align.LEFT, false);
		tLine = 1101;
		renronexMain.funcs.Draw_Text(c, 90, tLine, currentFP.planPilot, 20, true, Color.BLACK, Paint.Align.LEFT, false);
		tLine = 1170;
		// The pilot name is drawn twice: once in the field above, and again smaller on this line
		// beside the pilot code.
		renronexMain.funcs.Draw_Text(c, 135, tLine, currentFP.planPilot, 16, true, Color.BLACK, Paint.Align.CENTER, false);
		renronexMain.funcs.Draw_Text(c, 400, tLine, currentFP.planPilotCode, 16, true, Color.BLACK, Paint.Align.CENTER, false);

		// Equipment section: strike out what is not carried
		if (currentFP.planUHF == false) renronexMain.funcs.Draw_Line(c, 615, 825, 650, 790, Color.BLACK, 4, true);
		if (currentFP.planVHF == false) renronexMain.funcs.Draw_Line(c, 690, 825, 725, 790, Color.BLACK, 4, true);
		if (currentFP.planELT == false) renronexMain.funcs.Draw_Line(c, 760, 825, 795, 790, Color.BLACK, 4, true);
		if (currentFP.planSurv == false) renronexMain.funcs.Draw_Line(c, 75, 895, 110, 860, Color.BLACK, 4, true);
		if (currentFP.planPolar == false) renronexMain.funcs.Draw_Line(c, 145, 895, 180, 860, Color.BLACK, 4, true);
		if (currentFP.planDesert == false) renronexMain.funcs.Draw_Line(c, 215, 895, 250, 860, Color.BLACK, 4, true);
		if (currentFP.planMaritime == false) renronexMain.funcs.Draw_Line(c, 285, 895, 320, 860, Color.BLACK, 4, true);
		if (currentFP.planJungle == false) renronexMain.funcs.Draw_Line(c, 355, 895, 390, 860, Color.BLACK, 4, true);
		if (currentFP.planJackets == false) renronexMain.funcs.Draw_Line(c, 475, 895, 510, 860, Color.BLACK, 4, true);
		if (currentFP.planLight == false) renronexMain.funcs.Draw_Line(c, 545, 895, 580, 860, Color.BLACK, 4, true);
		if (currentFP.planFluores == false) renronexMain.funcs.Draw_Line(c, 615, 895, 650, 860, Color.BLACK, 4, true);
		if (currentFP.planJUHF == false) renronexMain.funcs.Draw_Line(c, 690, 895, 725, 860, Color.BLACK, 4, true);
		if (currentFP.planJVHF == false) renronexMain.funcs.Draw_Line(c, 760, 895, 795, 860, Color.BLACK, 4, true);
		if (currentFP.planDinghies == false) renronexMain.funcs.Draw_Line(c, 25, 965, 60, 930, Color.BLACK, 4, true);
		if (currentFP.planDCover == false) renronexMain.funcs.Draw_Line(c, 235, 965, 275, 930, Color.BLACK, 4, true);
		// With no remarks, the remarks box is struck out as well.
		if (currentFP.planRemarks.length() == 0) renronexMain.funcs.Draw_Line(c, 25, 1060, 60, 1025, Color.BLACK, 4, true);

		// Release resources and return result
		planMap.recycle();
		// planMap was recycled just above and must not be drawn after this.
		System.gc();
		return iRet;
	}

	// Get time needed
	public void getPlanDist() {
		double tLat1, tLon1, tLat2, tLon2, calcDist;

		// Check speed
		if (currentFP.planSpeedKnots > 0) {

			// Get data
			renronexMain.aptData.AirportReadID(currentFP.planOrigin);
			// An empty aptID means the airport was not found, and planTime keeps its previous
			// value.
			if (renronexMain.aptData.aptData.aptID.length() != 0) {
				// AirportReadID overwrites the shared aptData record, so the origin position must
				// be copied out before the destination is looked up.
				tLat1 = renronexMain.aptData.aptData.aptLat;
				tLon1 = renronexMain.aptData.aptData.aptLon;
				renronexMain.aptData.AirportReadID(currentFP.planDestination);
				if (renronexMain.aptData.aptData.aptID.length() != 0) {
					tLat2 = renronexMain.aptData.aptData.aptLat;
					tLon2 = renronexMain.aptData.aptData.aptLon;

					// Get the distance
					calcDist = renronexMain.funcs.CalcDist(tLat1, tLon1, tLat2, tLon2);

					// Get the time
					currentFP.planTime = renronexMain.funcs.Time2Str((calcDist / (double)currentFP.planSpeedKnots) *60 + 10, false);
					// A five-character result is taken as two hour digits, a separator and two
					// minute digits, and the minutes are cut down to tens. Example: "01:47"
					// becomes "0140".
					if (currentFP.planTime.length() == 5) {
						currentFP.planTime = currentFP.planTime.substring(0, 2) + currentFP.planTime.substring(3, 4) + "0";
					}
				}
			}
		}
	}

	// Get the aircraft data
	public void getAircraftData() {
		flightAircraftItem fData;
		File tFile;
		BinaryFile nFile;

		// Populate with the data
		for (int i = 0; i < renronexMain.fltAcf.aircraftList.size(); i++) {
			fData = renronexMain.fltAcf.aircraftList.get(i);
			// Tail numbers are compared after justChars on both sides. The first match wins and
			// replaces planAircraft with the list's spelling.
			if (renronexMain.funcs.justChars(currentFP.planAircraft).compareTo(renronexMain.funcs.justChars(fData.tailNumber)) == 0) {
				currentFP.planAircraft = fData.tailNumber;
				currentFP.planSpeedKnots = fData.speed;
				// The speed from the aircraft list sets both the numeric and the text speed. The
				// speed stored in the .pln file is read but not used.
				currentFP.planSpeed = String.format("%01d", Integer.valueOf(fData.speed));
				break;
			}
		}

		// Open the file
		tFile = new File(renronexMain.filesDir.getPath() + "/data/plans/" + renronexMain.funcs.justChars(currentFP.planAircraft) + ".pln");
		if (tFile.exists() == true) {
			nFile = new BinaryFile("data/plans/" + renronexMain.funcs.justChars(currentFP.planAircraft) + ".pln", "rw");

			// Read the data
			try {
				// Field order must match the write order in saveOnList exactly. The .pln layout
				// differs from currentplan.dat: speed comes second, there is no origin, route or
				// times, and planOther comes last. A read failure keeps the fields read so far,
				// and the file is still closed.
				nFile.readWord();			// Read the version
				nFile.readLengthPrefixString();	// Read the speed
				currentFP.planRules = nFile.readLengthPrefixString();	// Read the rules
				currentFP.planType = nFile.readLengthPrefixString();	// Read the type
				currentFP.planAcfType = nFile.readLengthPrefixString();	// Read the aircraft type
				currentFP.planTurb = nFile.readLengthPrefixString();	// Read the turbulence data
				currentFP.planEquip1 = nFile.readLengthPrefixString();	// Read the main equipment
				currentFP.planEquip2 = nFile.readLengthPrefixString();	// Read the other equipment
				currentFP.planEndurance = nFile.readLengthPrefixString();	// Read the endurance
				// Every flag is set from the file, so equipment switched off for this aircraft
				// does not stay on from the plan of another.
				currentFP.planUHF = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planVHF = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planELT = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planSurv = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planPolar = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planDesert = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planMaritime = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planJungle = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planJackets = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planLight = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planFluores = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planJUHF = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planJVHF = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planDinghies = (nFile.readByte() == 1);	// Read the equipment status
				currentFP.planDNumber = nFile.readLengthPrefixString();		// Read the dinghy number
				currentFP.planDCapacity = nFile.readLengthPrefixString();		// Read the dinghy capacity
				currentFP.planDCover = (nFile.readByte() == 1);		// Read the equipment status
				currentFP.planDColor = nFile.readLengthPrefixString();		// Read the dinghy color
				currentFP.planAcfColors = nFile.readLengthPrefixString();	// Read the aircraft colors
				currentFP.planRemarks = nFile.readLengthPrefixString();	// Read the remarks
				currentFP.planPilot = nFile.readLengthPrefixString(); 		// Read the pilot name
				currentFP.planPilotCode = nFile.readLengthPrefixString();	// Read the pilot code
				currentFP.planOther = nFile.readLengthPrefixString();	// Read the other information
			} catch(IOException e) {
			}

			// Close the file
			nFile.close();
		}

		// Get the time needed
		getPlanDist();
	}

	// Get an item from the list
	public void getListItem(int tIndex) {
		// Copies entry tIndex into currentFP; tIndex must be within planList.
		currentFP.dataFill(planList.get(tIndex));
	}

	// Load the data from the raw file
	public void loadPlan() {
		File tFile;
		BinaryFile nFile;
		flightPlanItem tData;

		// Load the plan data
		currentFP.clearNew();
		tFile = new File(renronexMain.filesDir.getPath() + "/data/plans/currentplan.dat");
		if (tFile.exists() == true) {
			nFile = new BinaryFile("data/plans/currentplan.dat", "rw");

			// Read the data
			try {
				// Read order must match the write order in savePlan. A read failure keeps the
				// fields read so far.
				nFile.readWord();	// Read the version
				// Knots are reset, then set only when the text speed is non-empty, so an empty
				// speed leaves 0.
				currentFP.planSpeedKnots = 0;
				currentFP.planAircraft = nFile.readLengthPrefixString();	// Read the aircraft
				currentFP.planRules = nFile.readLengthPrefixString();	// Read the rules
				currentFP.planType = nFile.readLengthPrefixString();	// Read the type
				currentFP.planNumber = nFile.readLengthPrefixString();	// Read the number
				currentFP.planAcfType = nFile.readLengthPrefixString();	// Read the aircraft type
				currentFP.planTurb = nFile.readLengthPrefixString();	// Read the turbulence
				currentFP.planEquip1 = nFile.readLengthPrefixString();	// Read the main equipment
				currentFP.planEquip2 = nFile.readLengthPrefixString();	// Read the other equipment
				currentFP.planOrigin = nFile.readLengthPrefixString();	// Read the origin
				currentFP.planOriginTime = nFile.readLengthPrefixString();	// Read the origin time
				currentFP.planSpeed = nFile.readLengthPrefixString();	// Read the speed
				currentFP.planLevel = nFile.readLengthPrefixString();	// Read the level
				currentFP.planRoute = nFile.readLengthPrefixString();	// Read the route
				currentFP.planDestination = nFile.readLengthPrefixString();	// Read the destin
				currentFP.planTime = nFile.readLengthPrefixString();	// Read the time
				currentFP.planAltn = nFile.readLengthPrefixString();	// Read the altn
				currentFP.plan2Altn = nFile.readLengthPrefixString();	// Read the 2altn
				currentFP.planOther = nFile.readLengthPrefixString();	// Read the text
				currentFP.planEndurance = nFile.readLengthPrefixString();	// Read the endurance
				currentFP.planPOB = nFile.readLengthPrefixString();	// Read the POB
				if (nFile.readByte() == 1) currentFP.planUHF = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planVHF = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planELT = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planSurv = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planPolar = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planDesert = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planMaritime = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planJungle = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planJackets = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planLight = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planFluores = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planJUHF = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planJVHF = true;	// Read the equipment status
				if (nFile.readByte() == 1) currentFP.planDinghies = true;	// Read the equipment status
				currentFP.planDNumber = nFile.readLengthPrefixString();		// Read the dinghy number
				currentFP.planDCapacity = nFile.readLengthPrefixString();		// Read the dinghy capacity
				if (nFile.readByte() == 1) currentFP.planDCover = true;		// Read the equipment status
				currentFP.planDColor = nFile.readLengthPrefixString();		// Read the dinghy color
				currentFP.planAcfColors = nFile.readLengthPrefixString();	// Read the aircraft colors
				currentFP.planRemarks = nFile.readLengthPrefixString();	// Read the remarks
				currentFP.planPilot = nFile.readLengthPrefixString(); 		// Read the pilot name
				currentFP.planPilotCode = nFile.readLengthPrefixString();	// Read the pilot ID

				// Convert the speed
				if (currentFP.planSpeed.length() > 0) currentFP.planSpeedKnots = Integer.valueOf(currentFP.planSpeed);
			} catch(IOException e) {
			}

			// Close the file
			nFile.close();
		}

		// Load the plan list
		planList.clear();
		tFile = new File(renronexMain.filesDir.getPath() + "/data/plans/planlist.dat");
		if (tFile.exists() == true) {
			nFile = new BinaryFile("data/plans/planlist.dat", "rw");

			// Read the data
			try {
				nFile.readWord();	// Read the version
				// Layout: a version word, the record count as a double word, then per record a
				// sync byte followed by the same fields as currentplan.dat.
				int totPlans = (int)nFile.readDWord();	// Read the number of plans

				// Get the plans
				for (int i = 0; i < totPlans; i++) {
					// Each record starts as a fresh item, so its flags start false. It then goes
					// through Add, so invalid records are dropped, duplicates merge and the list
					// is sorted whatever the file order.
					tData = new flightPlanItem();
					tData.planSpeedKnots = 0;

					// Read the plan data
					tData.sync = (nFile.readByte() == 1);		// Read the sync data
					tData.planAircraft = nFile.readLengthPrefixString();	// Read the aircraft data
					tData.planRules = nFile.readLengthPrefixString();	// Read the rules
					tData.planType = nFile.readLengthPrefixString();	// Read the type
					tData.planNumber = nFile.readLengthPrefixString();	// Read the number
					tData.planAcfType = nFile.readLengthPrefixString();	// Read the aircraft type
					tData.planTurb = nFile.readLengthPrefixString();	// Read the turbulence
					tData.planEquip1 = nFile.readLengthPrefixString();	// Read the main equipment
					tData.planEquip2 = nFile.readLengthPrefixString();	// Read the other equipment
					tData.planOrigin = nFile.readLengthPrefixString();	// Read the origin
					tData.planOriginTime = nFile.readLengthPrefixString();	// Read the origin time
					tData.planSpeed = nFile.readLengthPrefixString();	// Read the speed
					tData.planLevel = nFile.readLengthPrefixString();	// Read the level
					tData.planRoute = nFile.readLengthPrefixString();	// Read the route
					tData.planDestination = nFile.readLengthPrefixString();	// Read the destin
					tData.planTime = nFile.readLengthPrefixString();	// Read the time
					tData.planAltn = nFile.readLengthPrefixString();	// Read the altn
					tData.plan2Altn = nFile.readLengthPrefixString();	// Read the 2altn
					tData.planOther = nFile.readLengthPrefixString();	// Read the text
					tData.planEndurance = nFile.readLengthPrefixString();	// Read the endurance
					tData.planPOB = nFile.readLengthPrefixString();	// Read the POB
					if (nFile.readByte() == 1) tData.planUHF = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planVHF = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planELT = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planSurv = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planPolar = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planDesert = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planMaritime = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planJungle = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planJackets = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planLight = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planFluores = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planJUHF = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planJVHF = true;	// Read the equipment status
					if (nFile.readByte() == 1) tData.planDinghies = true;	// Read the equipment status
					tData.planDNumber = nFile.readLengthPrefixString();		// Read the dinghy number
					tData.planDCapacity = nFile.readLengthPrefixString();		// Read the dinghy capacity
					if (nFile.readByte() == 1) tData.planDCover = true;		// Read the equipment status
					tData.planDColor = nFile.readLengthPrefixString();		// Read the dinghy color
					tData.planAcfColors = nFile.readLengthPrefixString();	// Read the aircraft colors
					tData.planRemarks = nFile.readLengthPrefixString();	// Read the remarks
					tData.planPilot = nFile.readLengthPrefixString(); 		// Read the pilot name
					tData.planPilotCode = nFile.readLengthPrefixString();	// Read the pilot ID

					// Convert the speed
					if (tData.planSpeed.length() > 0) tData.planSpeedKnots = Integer.valueOf(tData.planSpeed);

					// Add it
					Add(tData);
				}
			} catch(IOException e) {
			}

			// Close the file
			nFile.close();
		}
	}

	// Add a flight plan to the sorted list, or update it if already present
	public boolean Add(flightPlanItem tData) {
		// Returns false and leaves the list unchanged when isValid fails. A plan whose aircraft,
		// origin and destination match an entry is copied into that entry. Otherwise a copy goes
		// in before the first entry whose key sorts after it, or at the end. The passed object
		// itself is never stored.
		int i;
		boolean isSaved, iRet;
		flightPlanItem nData, sData;

		// Validate
		iRet = isValid(tData);
		if (iRet == true) {

			// Check if the plan is on the list already
			isSaved = false;
			for (i = 0; i < planList.size(); i++) {
				nData = planList.get(i);
				// Exact, case-sensitive match; unlike getAircraftData, no justChars is applied.
				if ((tData.planAircraft.compareTo(nData.planAircraft) == 0) && (tData.planOrigin.compareTo(nData.planOrigin) == 0) && (tData.planDestination.compareTo(nData.planDestination) == 0)) {
					isSaved = true;

					// Update
					nData.dataFill(tData);
					planList.set(i, nData);
					break;
				}
			}

			// Check the order
			if (isSaved == false) {
				for (i = 0; i < planList.size(); i++) {
					nData = planList.get(i);
					// The sort key is the plain concatenation compared with String.compareTo, by
					// character code. Example: "ABC", "LX" and "MU" give "ABCLXMU".
					String tValue = tData.planAircraft + tData.planOrigin + tData.planDestination;
					if (tValue.compareTo(nData.planAircraft + nData.planOrigin + nData.planDestination) < 0) {
						isSaved = true;

						// Reference the item
						sData = new flightPlanItem();
						sData.dataFill(tData);

						// Add it to the list
						planList.add(i, sData);
						break;
					}
				}
			}

			// Add it
			if (isSaved == false) {

				// Reference the item
				sData = new flightPlanItem();
				sData.dataFill(tData);

				// Add it to the list
				planList.add(sData);
			}
		}
		return iRet;
	}

	// Check for valid data
	private boolean isValid(flightPlanItem tData) {
		// Every listed field must pass. Remarks, equipment flags, dinghy fields, planOther and the
		// equipment strings are not checked.
		boolean iRet;

		// Assume ok
		iRet = true;

		// Check data
		if (renronexMain.funcs.isMessageText(tData.planAircraft) == false) iRet = false;	// Aircraft
		if (renronexMain.funcs.isMessageText(tData.planRules) == false) iRet = false;	// Rules
		if (renronexMain.funcs.isMessageText(tData.planType) == false) iRet = false;	// Type
		if (renronexMain.funcs.isNumber(tData.planNumber) == false) iRet = false;	// Number
		if (renronexMain.funcs.isMessageText(tData.planAcfType) == false) iRet = false;	// Acf Type
		if (renronexMain.funcs.isMessageText(tData.planTurb) == false) iRet = false;	// Turb
		if (renronexMain.funcs.isMessageText(tData.planOrigin) == false) iRet = false;	// Origin
		if (renronexMain.funcs.isNumber(tData.planOriginTime, 4) == false) iRet = false;	// Origin Time
		if (renronexMain.funcs.isNumber(tData.planSpeed) == false) iRet = false;	// Speed
		if (renronexMain.funcs.isNumber(tData.planLevel) == false) iRet = false;	// Level
		if (renronexMain.funcs.isMessageText(tData.planRoute, true) == false) iRet = false;	// Route
		if (renronexMain.funcs.isMessageText(tData.planDestination) == false) iRet = false;	// Destination
		if (renronexMain.funcs.isNumber(tData.planTime, 4) == false) iRet = false;	// Time
		if (renronexMain.funcs.isMessageText(tData.planAltn) == false) iRet = false;	// Altn
		if (renronexMain.funcs.isMessageText(tData.plan2Altn) == false) iRet = false;	// 2nd Altn
		if (renronexMain.funcs.isNumber(tData.planEndurance, 4) == false) iRet = false;	// Endurance
		if (renronexMain.funcs.isNumber(tData.planPOB) == false) iRet = false;	// POB
		if (renronexMain.funcs.isMessageText(tData.planAcfColors, true) == false) iRet = false;	// Acf Colors
		if (renronexMain.funcs.isMessageText(tData.planPilot) == false) iRet = false;	// Pilot
		if (renronexMain.funcs.isNumber(tData.planPilotCode) == false) iRet = false;	// Pilot code

		return iRet;
	}

	// Save the data
	public void savePlan() {
		// Writes currentFP to currentplan.dat as version 0, in the order loadPlan reads, after
		// marking it as not yet sent to the server. It is written to currentplan.tmp, which
		// replaces currentplan.dat only once it is whole; after a failed write the old file stays.
		File tFile;
		BinaryFile nFile;

		// Update
		currentFP.sync = false;

		// Delete a leftover temporary file
		tFile = new File(renronexMain.filesDir.getPath() + "/data/plans/currentplan.tmp");
		// It is removed so the write starts from an empty file.
		if (tFile.exists() == true) {
			tFile.delete();
		}

		// Save the current data
		nFile = new BinaryFile("data/plans/currentplan.tmp", "rw");
		boolean saved = false;
		try {
			nFile.writeWord(0);		// Write the version
			// The aircraft is stored through getCorrectAircraft; the value in memory is not
			// changed.
			nFile.writeLengthPrefixString(renronexMain.funcs.getCorrectAircraft(currentFP.planAircraft));	// Write the aircraft
			nFile.writeLengthPrefixString(currentFP.planRules);	// Write the rules
			nFile.writeLengthPrefixString(currentFP.planType);	// Write the type
			nFile.writeLengthPrefixString(currentFP.planNumber);	// Write the number
			nFile.writeLengthPrefixString(currentFP.planAcfType);	// Write the aircraft type
			nFile.writeLengthPrefixString(currentFP.planTurb);	// Write the turbulence
			nFile.writeLengthPrefixString(currentFP.planEquip1);	// Write the main equipment
			nFile.writeLengthPrefixString(currentFP.planEquip2);	// Write the other equipment
			nFile.writeLengthPrefixString(currentFP.planOrigin);	// Write the origin
			nFile.writeLengthPrefixString(currentFP.planOriginTime);	// Write the origin time
			nFile.writeLengthPrefixString(currentFP.planSpeed);	// Write the speed
			nFile.writeLengthPrefixString(currentFP.planLevel);	// Write the level
			nFile.writeLengthPrefixString(currentFP.planRoute);	// Write the route
			nFile.writeLengthPrefixString(currentFP.planDestination);	// Write the destination
			nFile.writeLengthPrefixString(currentFP.planTime);	// Write the destination time
			nFile.writeLengthPrefixString(currentFP.planAltn);	// Write the altn
			nFile.writeLengthPrefixString(currentFP.plan2Altn);	// Write the 2nd altn
			nFile.writeLengthPrefixString(currentFP.planOther);	// Write the other
			nFile.writeLengthPrefixString(currentFP.planEndurance);	// Write the endurance
			nFile.writeLengthPrefixString(currentFP.planPOB);	// Write the POB
			if (currentFP.planUHF == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// UHF
			if (currentFP.planVHF == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// VHF
			if (currentFP.planELT == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// ELT
			if (currentFP.planSurv == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Survival
			if (currentFP.planPolar == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Polar
			if (currentFP.planDesert == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Desert
			if (currentFP.planMaritime == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Maritime
			if (currentFP.planJungle == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Jungle
			if (currentFP.planJackets == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Jackets
			if (currentFP.planLight == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Light
			if (currentFP.planFluores == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Fluorescein
			if (currentFP.planJUHF == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// JUHF
			if (currentFP.planJVHF == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// JVHF
			if (currentFP.planDinghies == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Dinghies
			nFile.writeLengthPrefixString(currentFP.planDNumber);	// Write the dinghy number
			nFile.writeLengthPrefixString(currentFP.planDCapacity);	// Write the dinghy capacity
			if (currentFP.planDCover == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Dinghy cover
			nFile.writeLengthPrefixString(currentFP.planDColor);	// Write the dinghy color
			nFile.writeLengthPrefixString(currentFP.planAcfColors);	// Write the aircraft colors
			nFile.writeLengthPrefixString(currentFP.planRemarks);	// Write the remarks
			nFile.writeLengthPrefixString(currentFP.planPilot);	// Write the pilot name
			nFile.writeLengthPrefixString(currentFP.planPilotCode);	// Write the pilot code
			saved = true;
		} catch(IOException e) {
		}

		// Close the file
		nFile.close();
		if (saved == true) tFile.renameTo(new File(renronexMain.filesDir.getPath() + "/data/plans/currentplan.dat")); else tFile.delete();
	}

	// Save the item into the flight plan list
	public void saveOnList(boolean forceSave) {
		// With forceSave false, the plan must pass Add first. Then syncData is set, the aircraft's
		// .pln defaults are rewritten, and planlist.dat is rewritten. With forceSave true only
		// planlist.dat is rewritten from the current list. An invalid plan writes nothing.
		boolean isSaved;
		File tFile;
		BinaryFile nFile;
		BinaryFile oFile;
		flightPlanItem tData;

		// Add the plan into the list
		isSaved = true;
		if (forceSave == false) isSaved = Add(currentFP);
		if (isSaved == true) {

			// Save as the default for the aircraft
			if (forceSave == false) {
				syncData = true;

				// Delete a leftover temporary file; the .pln is replaced only once the new one is whole
				tFile = new File(renronexMain.filesDir.getPath() + "/data/plans/" + renronexMain.funcs.justChars(currentFP.planAircraft) + ".tmp");
				if (tFile.exists() == true) tFile.delete();

				// Open the file
				oFile = new BinaryFile("data/plans/" + renronexMain.funcs.justChars(currentFP.planAircraft) + ".tmp", "rw");
				boolean saved = false;
				// When the file can't be opened nothing is written, but close still runs.
				if (oFile.isOk() == true) {
					try {
						// This order is what getAircraftData reads; change both together.
						oFile.writeWord(0);			// Write the version
						oFile.writeLengthPrefixString(currentFP.planSpeed);	// Write the speed
						oFile.writeLengthPrefixString(currentFP.planRules);	// Write the rules
						oFile.writeLengthPrefixString(currentFP.planType);	// Write the type
						oFile.writeLengthPrefixString(currentFP.planAcfType);	// Write the aircraft type
						oFile.writeLengthPrefixString(currentFP.planTurb);	// Write the turbulence data
						oFile.writeLengthPrefixString(currentFP.planEquip1);	// Write the main equipment
						oFile.writeLengthPrefixString(currentFP.planEquip2);	// Write the other equipment
						oFile.writeLengthPrefixString(currentFP.planEndurance);	// Write the endurance
						if (currentFP.planUHF == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planVHF == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planELT == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planSurv == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planPolar == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planDesert == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planMaritime == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planJungle == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planJackets == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planLight == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planFluores == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planJUHF == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planJVHF == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						if (currentFP.planDinghies == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);	// Write the equipment status
						oFile.writeLengthPrefixString(currentFP.planDNumber);		// Write the dinghy number
						oFile.writeLengthPrefixString(currentFP.planDCapacity);		// Write the dinghy capacity
						if (currentFP.planDCover == true) oFile.writeByte((short)1); else oFile.writeByte((short)0);		// Write the equipment status
						oFile.writeLengthPrefixString(currentFP.planDColor);		// Write the dinghy color
						oFile.writeLengthPrefixString(currentFP.planAcfColors);	// Write the aircraft colors
						oFile.writeLengthPrefixString(currentFP.planRemarks);	// Write the remarks
						oFile.writeLengthPrefixString(currentFP.planPilot); 		// Write the pilot name
						oFile.writeLengthPrefixString(currentFP.planPilotCode);	// Write the pilot ID
						oFile.writeLengthPrefixString(currentFP.planOther);	// Write the other information
						saved = true;
					} catch(IOException e) {
					}
				}

				// Close the file
				oFile.close();
				if (saved == true) tFile.renameTo(new File(renronexMain.filesDir.getPath() + "/data/plans/" + renronexMain.funcs.justChars(currentFP.planAircraft) + ".pln")); else tFile.delete();
			}

			// Delete a leftover temporary file; planlist.dat is replaced only once the new list is whole
			tFile = new File(renronexMain.filesDir.getPath() + "/data/plans/planlist.tmp");
			if (tFile.exists() == true) tFile.delete();

			// Save the list
			nFile = new BinaryFile("data/plans/planlist.tmp", "rw");
			boolean listSaved = false;
			try {
				nFile.writeWord(0);		// Write the version
				// The count must equal the number of records that follow, since loadPlan reads
				// exactly this many.
				nFile.writeDWord(planList.size());	// Write the list length

				// Save the plan data
				for (int i = 0; i < planList.size(); i++) {
					tData = planList.get(i);

					// Write the plan data
					if (tData.sync == false) nFile.writeByte((short)0); else nFile.writeByte((short)1);
					nFile.writeLengthPrefixString(renronexMain.funcs.getCorrectAircraft(tData.planAircraft));	// Write the aircraft
					nFile.writeLengthPrefixString(tData.planRules);	// Write the rules
					nFile.writeLengthPrefixString(tData.planType);	// Write the type
					nFile.writeLengthPrefixString(tData.planNumber);	// Write the number
					nFile.writeLengthPrefixString(tData.planAcfType);	// Write the aircraft type
					nFile.writeLengthPrefixString(tData.planTurb);	// Write the turbulence
					nFile.writeLengthPrefixString(tData.planEquip1);	// Write the main equipment
					nFile.writeLengthPrefixString(tData.planEquip2);	// Write the other equipment
					nFile.writeLengthPrefixString(tData.planOrigin);	// Write the origin
					nFile.writeLengthPrefixString(tData.planOriginTime);	// Write the origin time
					nFile.writeLengthPrefixString(tData.planSpeed);	// Write the speed
					nFile.writeLengthPrefixString(tData.planLevel);	// Write the level
					nFile.writeLengthPrefixString(tData.planRoute);	// Write the route
					nFile.writeLengthPrefixString(tData.planDestination);	// Write the destination
					nFile.writeLengthPrefixString(tData.planTime);	// Write the destination time
					nFile.writeLengthPrefixString(tData.planAltn);	// Write the altn
					nFile.writeLengthPrefixString(tData.plan2Altn);	// Write the 2nd altn
					nFile.writeLengthPrefixString(tData.planOther);	// Write the other
					nFile.writeLengthPrefixString(tData.planEndurance);	// Write the endurance
					nFile.writeLengthPrefixString(tData.planPOB);	// Write the POB
					if (tData.planUHF == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// UHF
					if (tData.planVHF == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// VHF
					if (tData.planELT == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// ELT
					if (tData.planSurv == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Survival
					if (tData.planPolar == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Polar
					if (tData.planDesert == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Desert
					if (tData.planMaritime == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Maritime
					if (tData.planJungle == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Jungle
					if (tData.planJackets == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Jackets
					if (tData.planLight == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Light
					if (tData.planFluores == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Fluorescein
					if (tData.planJUHF == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// JUHF
					if (tData.planJVHF == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// JVHF
					if (tData.planDinghies == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Dinghies
					nFile.writeLengthPrefixString(tData.planDNumber);	// Write the dinghy number
					nFile.writeLengthPrefixString(tData.planDCapacity);	// Write the dinghy capacity
					if (tData.planDCover == true) nFile.writeByte((short)1); else nFile.writeByte((short)0);	// Dinghy cover
					nFile.writeLengthPrefixString(tData.planDColor);	// Write the dinghy color
					nFile.writeLengthPrefixString(tData.planAcfColors);	// Write the aircraft colors
					nFile.writeLengthPrefixString(tData.planRemarks);	// Write the remarks
					nFile.writeLengthPrefixString(tData.planPilot);	// Write the pilot name
					nFile.writeLengthPrefixString(tData.planPilotCode);	// Write the pilot code
				}
				listSaved = true;
			} catch(IOException e) {
			}

			// Close the file
			nFile.close();
			if (listSaved == true) tFile.renameTo(new File(renronexMain.filesDir.getPath() + "/data/plans/planlist.dat")); else tFile.delete();
		}
	}

	// Draws the multi line data
	private void multiLine(Canvas c, int startCol, int startLine, int endCol, int endLine, String textLine) {
		// Word-wraps textLine inside a box. The first line starts at startCol; wrapped lines start
		// at x=15, 25 px lower. Lines may reach x=875, except the line at endLine, which stops at
		// endCol. Words past endLine are not drawn. Example: the route box from 436 to 536 has
		// lines at 436, 461, 486, 511 and 536, five in all.
		String tText, tWord;
		int tMax, tPos;
		float tW;
		int x1, y1;

		// Set positions
		x1 = startCol; y1 = startLine;

		// Go through the data
		tText = textLine.trim();
		while (tText.length() > 0) {
			tPos = tText.indexOf(" ");
			// endCol applies only when y1 lands exactly on endLine, so endLine minus startLine
			// must be a multiple of 25 (100 and 75 in generatePlan).
			if (y1 == endLine) tMax = endCol; else tMax = 875;

			// Check for last
			if (tPos < 0) {
				tW = renronexMain.funcs.TextWidth(tText, 20, true);
				if ((x1 + tW) > tMax) {
					x1 = 15; y1 = y1 + 25;
					if (y1 > endLine) return;
				}
				renronexMain.funcs.Draw_Text(c, x1, y1, tText, 20, true, Color.BLACK, Paint.Align.LEFT, false);
				tText = "";
			} else {
				tWord = tText.substring(0, tPos).trim();
				tText = tText.substring(tPos + 1).trim();

				// Measure the word
				tW = renronexMain.funcs.TextWidth(tWord, 20, true);
				if ((x1 + tW) > tMax) {
					x1 = 15; y1 = y1 + 25;
					if (y1 > endLine) return;
				}

				// Draw the text
				renronexMain.funcs.Draw_Text(c, x1, y1, tWord, 20, true, Color.BLACK, Paint.Align.LEFT, false);
				// The next word starts 10 px after this one: from x=320, a 60 px word moves x to
				// 390.
				x1 = (int)(x1 + 10 + tW);
			}
		}
	}

	// Sync the plan list with the server; returns true on errors
	public boolean Sync() {
		// Uploads the plans not yet synced, then replaces planList with the server's list. Does
		// nothing and returns false when either server address is empty. planList changes in
		// memory only; nothing here writes planlist.dat.
		netFuncs iNet = new netFuncs();
		boolean haveErrors = false;

		// Check for server
		if ((renronexMain.skycare.flightPlanUpload.length() > 0) && (renronexMain.skycare.flightPlanSync.length() > 0)) {

			// Delete the existing file
			File tFile = new File(renronexMain.filesDir.getPath() + "/data/tmp/planupload.txt");
			if (tFile.exists() == true) {
				tFile.delete();
			}

			// Save to a file
			BinaryFile nFile = new BinaryFile("data/tmp/planupload.txt", "rw");
			// Each unsynced plan becomes one CRLF-terminated line of 42 comma fields, in the order
			// dataSync reads.
			String lineEnd = "\r\n"; flightPlanItem tData;
			for (int i = 0; i < planList.size(); i++) {
				tData = planList.get(i);

				// No sync, then go ahead
				if (tData.sync == false) {
					// Fields are written as they are; the line must keep 42 fields to match
					// dataSync.
					String tString = "";

					// Log the data
					tString = tString + tData.planAircraft + ",";
					tString = tString + tData.planRules + ",";
					tString = tString + tData.planType + ",";
					tString = tString + tData.planNumber + ",";
					tString = tString + tData.planAcfType + ",";
					tString = tString + tData.planTurb + ",";
					tString = tString + tData.planEquip1 + ",";
					tString = tString + tData.planEquip2 + ",";
					tString = tString + tData.planOrigin + ",";
					tString = tString + tData.planOriginTime + ",";
					tString = tString + tData.planSpeed + ",";
					tString = tString + tData.planLevel + ",";
					tString = tString + tData.planRoute + ",";
					tString = tString + tData.planDestination + ",";
					tString = tString + tData.planTime + ",";
					tString = tString + tData.planAltn + ",";
					tString = tString + tData.plan2Altn + ",";
					tString = tString + tData.planOther + ",";
					tString = tString + tData.planEndurance + ",";
					tString = tString + tData.planPOB + ",";
					if (tData.planUHF == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planVHF == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planELT == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planSurv == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planPolar == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planDesert == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planMaritime == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planJungle == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planJackets == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planLight == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planFluores == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planJUHF == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planJVHF == true) tString = tString + "1,"; else tString = tString + "0,";
					if (tData.planDinghies == true) tString = tString + "1,"; else tString = tString + "0,";
					tString = tString + tData.planDNumber + ",";
					tString = tString + tData.planDCapacity + ",";
					if (tData.planDCover == true) tString = tString + "1,"; else tString = tString + "0,";
					tString = tString + tData.planDColor + ",";
					tString = tString + tData.planAcfColors + ",";
					tString = tString + tData.planRemarks + ",";
					tString = tString + tData.planPilot + ",";
					tString = tString + tData.planPilotCode + lineEnd;

					// Write to the file
					try {
						nFile.writeFixedString(tString);
					} catch (IOException e) {
					}
				}
			}

			// Close the file
			nFile.close();

			// Upload the data
			if (iNet.httpUpload(renronexMain.skycare.flightPlanUpload, renronexMain.filesDir.getPath() + "/data/tmp/planupload.txt", renronexMain.config.GPSCode + "_planupload.txt") == true) {

				// Notify
				iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.flightPlanSync, renronexMain.config.GPSCode + "_planupload.txt", "2"));
				if (iNet.netError == true) {
					haveErrors = true;
				} else {
					// Only the first ten characters of the reply count, and they must be
					// "RENRONEX00".
					if (iNet.netResultString.length() > 10) iNet.netResultString = iNet.netResultString.substring(0, 10);
					if (iNet.netResultString.compareTo("RENRONEX00") != 0) haveErrors = true;
				}

				// Check for errors
				if (haveErrors == false) {
					// After a confirmed upload every entry is marked synced, not only the ones
					// just written.
					for (int i = 0; i < planList.size(); i++) {
						tData = planList.get(i);
						tData.sync = true;
						planList.set(i, tData);
					}
				}
			} else {
				// A failed upload skips the download below, which would replace the list and
				// drop the plans not yet sent.
				haveErrors = true;
			}

			// Check for errors
			if (haveErrors == false) {

				// Download the server list
				iNet.Execute(1, renronexMain.config.WebData(renronexMain.skycare.flightPlanSync, "", "1", ""));
				if (iNet.netError == true) {
					haveErrors = true;
				} else {
					if (dataSync(iNet.netResultByte) == true) {
						haveErrors = false;
					} else {
						haveErrors = true;
					}
				}
			}

			// Delete the existing file
			tFile = new File(renronexMain.filesDir.getPath() + "/data/tmp/planupload.txt");
			// The temporary upload file is removed whether or not the upload and download
			// succeeded.
			if (tFile.exists() == true) {
				tFile.delete();
			}
		}

		return haveErrors;
	}

	// Process the data sync
	private boolean dataSync(byte[] tData) {
		int tCount;
		String tString = "", lString = "";
		boolean iRet = false;
		ArrayList<flightPlanItem> nData = new ArrayList<flightPlanItem>();

		// Check the data
		if ((tData != null) && (tData.length >= 10)) {
			for (int i = 0; i < 10; i++) {
				tString = tString + (char)tData[i];
			}
			// The first ten bytes must read "RENRONEX00". Otherwise iRet stays false and planList
			// is left untouched.
			if ((tString.substring(0, 8).compareTo("RENRONEX") == 0) && (tString.substring(8).compareTo("00") == 0)) {
				iRet = true; tString = "";

				// Process the data, records are separated by ';'
				nData.clear();
				// Records run from byte 10 to the end, and each one ends at ';'. Text after the
				// last ';' never becomes a record, so a final record with no terminating ';' is
				// dropped.
				for (tCount = 10; tCount < tData.length; tCount++) {
					lString = "" + (char)tData[tCount];
					if (lString.compareTo(";") == 0) {
						if (tString.length() > 0) {
							flightPlanItem cData;
							String[] cParam = renronexMain.funcs.getFields(tString, ",");

							// Get the data
							if (cParam.length == 42) {
								cData = new flightPlanItem();
								cData.sync = true;
								cData.planAircraft = cParam[0];
								cData.planRules = cParam[1];
								cData.planType = cParam[2];
								cData.planNumber = cParam[3];
								cData.planAcfType = cParam[4];
								cData.planTurb = cParam[5];
								cData.planEquip1 = cParam[6];
								cData.planEquip2 = cParam[7];
								cData.planOrigin = cParam[8];
								cData.planOriginTime = cParam[9];
								cData.planSpeed = cParam[10];
								cData.planLevel = cParam[11];
								cData.planRoute = cParam[12];
								cData.planDestination = cParam[13];
								cData.planTime = cParam[14];
								cData.planAltn = cParam[15];
								cData.plan2Altn = cParam[16];
								cData.planOther = cParam[17];
								cData.planEndurance = cParam[18];
								cData.planPOB = cParam[19];
								cData.planUHF = (cParam[20].compareTo("1") == 0);
								cData.planVHF = (cParam[21].compareTo("1") == 0);
								cData.planELT = (cParam[22].compareTo("1") == 0);
								cData.planSurv = (cParam[23].compareTo("1") == 0);
								cData.planPolar = (cParam[24].compareTo("1") == 0);
								cData.planDesert = (cParam[25].compareTo("1") == 0);
								cData.planMaritime = (cParam[26].compareTo("1") == 0);
								cData.planJungle = (cParam[27].compareTo("1") == 0);
								cData.planJackets = (cParam[28].compareTo("1") == 0);
								cData.planLight = (cParam[29].compareTo("1") == 0);
								cData.planFluores = (cParam[30].compareTo("1") == 0);
								cData.planJUHF = (cParam[31].compareTo("1") == 0);
								cData.planJVHF = (cParam[32].compareTo("1") == 0);
								cData.planDinghies = (cParam[33].compareTo("1") == 0);
								cData.planDNumber = cParam[34];
								cData.planDCapacity = cParam[35];
								cData.planDCover = (cParam[36].compareTo("1") == 0);
								cData.planDColor = cParam[37];
								cData.planAcfColors = cParam[38];
								cData.planRemarks = cParam[39];
								cData.planPilot = cParam[40];
								cData.planPilotCode = cParam[41];

								// Add it
								nData.add(cData);
							}
						}
						tString = "";
					} else {
						// Java bytes are signed, so only bytes 32 to 127 are kept. Control
						// characters such as CR and LF, and any byte of 128 or more, are
						// discarded.
						if (tData[tCount] > 31) {
							tString = tString + (char)tData[tCount];
						}
					}
				}
			}
		}

		// Get the results
		if (iRet == true) {
			flightPlanItem cData;

			// Clear the list
			planList.clear();

			// Add all the data
			for (int i = 0; i < nData.size(); i++) {
				cData = nData.get(i);
				Add(cData);
			}
		}

		return iRet;
	}
}
