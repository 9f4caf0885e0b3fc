/*
 * Holds one flight plan as public fields that other classes read and write directly: text entries
 * as strings, yes/no items as booleans, plus a selected flag for the list screen and a sync flag.
 * The field initializers and clearNew give the same default values, and the no-argument
 * constructor runs clearNew on top of them. dataFill copies one item into another. Neither
 * clearNew nor dataFill touches selected, so a reset or a copy keeps the flag the target already
 * had.
 */
package com.renronex;

public class flightPlanItem {
    /**
     * Checked state for the list screen. The adapter clears it on every plan when it is built, and
     * a row's checkbox listener sets it. clearNew and dataFill skip it, so a plan loaded into
     * another item keeps that item's own flag.
     */
    public boolean selected = false;
    public boolean sync = false;
    public int planSpeedKnots = 0;
    public String planAircraft = "";
    /**
     * The defaults of the next several fields are repeated in clearNew. A change here must be made
     * there too, or a fresh item and a cleared one will differ.
     */
    public String planRules = "V";
    public String planType = "G";
    public String planNumber = "1";
    public String planAcfType = "";
    public String planTurb = "L";
    public String planEquip1 = "";
    public String planEquip2 = "";
    public String planOrigin = "";
    public String planOriginTime = "1200";
    public String planSpeed = "";
    public String planLevel = "";
    public String planRoute = "";
    public String planDestination = "";
    public String planTime = "";
    public String planAltn = "";
    public String plan2Altn = "";
    public String planOther = "";
    public String planEndurance = "";
    public String planPOB = "";
    public boolean planUHF = false;
    public boolean planVHF = false;
    public boolean planELT = false;
    public boolean planSurv = false;
    public boolean planPolar = false;
    public boolean planDesert = false;
    public boolean planMaritime = false;
    public boolean planJungle = false;
    public boolean planJackets = false;
    public boolean planLight = false;
    public boolean planFluores = false;
    public boolean planJUHF = false;
    public boolean planJVHF = false;
    public boolean planDinghies = false;
    public String planDNumber = "";
    public String planDCapacity = "";
    public boolean planDCover = false;
    public String planDColor = "";
    public String planAcfColors = "";
    public String planRemarks = "";
    public String planPilot = "";
    public String planPilotCode = "";

    /**
     * clearNew runs after the field initializers and sets the same values again, so a new item and
     * a cleared one match field for field.
     */
    public flightPlanItem() {
        this.clearNew();
    }

    /**
     * New flight plan item with data
     */
    public flightPlanItem(flightPlanItem tData) {
        // Field initializers run before dataFill, so the copy starts with selected false and keeps
        // it whatever tData holds. A null tData throws NullPointerException inside dataFill.
        this.dataFill(tData);
    }
    /**
     * Clear flight plan data
     */
    public void clearNew() {
        this.sync = false;
        this.planSpeedKnots = 0;
        this.planAircraft = "";
        this.planRules = "V";
        this.planType = "G";
        this.planNumber = "1";
        this.planAcfType = "";
        this.planTurb = "L";
        this.planEquip1 = "";
        this.planEquip2 = "";
        this.planOrigin = "";
        this.planOriginTime = "1200";
        this.planSpeed = "";
        this.planLevel = "";
        this.planRoute = "";
        this.planDestination = "";
        this.planTime = "";
        this.planAltn = "";
        this.plan2Altn = "";
        this.planOther = "";
        this.planEndurance = "";
        this.planPOB = "";
        this.planUHF = false;
        this.planVHF = false;
        this.planELT = false;
        this.planSurv = false;
        this.planPolar = false;
        this.planDesert = false;
        this.planMaritime = false;
        this.planJungle = false;
        this.planJackets = false;
        this.planLight = false;
        this.planFluores = false;
        this.planJUHF = false;
        this.planJVHF = false;
        this.planDinghies = false;
        this.planDNumber = "";
        this.planDCapacity = "";
        this.planDCover = false;
        this.planDColor = "";
        this.planAcfColors = "";
        this.planRemarks = "";
        this.planPilot = "";
        this.planPilotCode = "";
    }

    /**
     * Copies every field of tData except selected. The String fields end up sharing the same
     * String objects, which cannot change, so a later assignment on either item does not affect
     * the other. flightPlanMenu uses this to load the tapped list entry into the current plan.
     */
    void dataFill(flightPlanItem tData) {
        this.sync = tData.sync;
        this.planSpeedKnots = tData.planSpeedKnots;
        this.planAircraft = tData.planAircraft;
        this.planRules = tData.planRules;
        this.planType = tData.planType;
        this.planNumber = tData.planNumber;
        this.planAcfType = tData.planAcfType;
        this.planTurb = tData.planTurb;
        this.planEquip1 = tData.planEquip1;
        this.planEquip2 = tData.planEquip2;
        this.planOrigin = tData.planOrigin;
        this.planOriginTime = tData.planOriginTime;
        this.planSpeed = tData.planSpeed;
        this.planLevel = tData.planLevel;
        this.planRoute = tData.planRoute;
        this.planDestination = tData.planDestination;
        this.planTime = tData.planTime;
        this.planAltn = tData.planAltn;
        this.plan2Altn = tData.plan2Altn;
        this.planOther = tData.planOther;
        this.planEndurance = tData.planEndurance;
        this.planPOB = tData.planPOB;
        this.planUHF = tData.planUHF;
        this.planVHF = tData.planVHF;
        this.planELT = tData.planELT;
        this.planSurv = tData.planSurv;
        this.planPolar = tData.planPolar;
        this.planDesert = tData.planDesert;
        this.planMaritime = tData.planMaritime;
        this.planJungle = tData.planJungle;
        this.planJackets = tData.planJackets;
        this.planLight = tData.planLight;
        this.planFluores = tData.planFluores;
        this.planJUHF = tData.planJUHF;
        this.planJVHF = tData.planJVHF;
        this.planDinghies = tData.planDinghies;
        this.planDNumber = tData.planDNumber;
        this.planDCapacity = tData.planDCapacity;
        this.planDCover = tData.planDCover;
        this.planDColor = tData.planDColor;
        this.planAcfColors = tData.planAcfColors;
        this.planRemarks = tData.planRemarks;
        this.planPilot = tData.planPilot;
        this.planPilotCode = tData.planPilotCode;
    }
}
