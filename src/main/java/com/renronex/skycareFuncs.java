/*
 * Runs a background sequence against the service: log in, read the table of service addresses,
 * load the Doppler radar list, then fetch the package list and flag updates. The constructor
 * starts the task. Results land in this object's public address fields, in dopplerList, and in
 * shared renronexMain.config fields. getDoppler answers only once the radar step has set loadOk,
 * and the final step's onPostExecute may show the update alert. A step that fails is retried every
 * 15 seconds.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class skycareFuncs {

	private boolean isLocked = false;
	private netFuncs iNet = new netFuncs();
	private int SkycareIndex = 0;
	private long tClock = 0;
	private radarDataItem dopplerList[] = null;
	public volatile boolean loadOk = false;
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public skycareFuncs() {
		// isLocked is an instance field, so it is false here on every construction and each new
		// object starts its own task.
		if (!isLocked) {
			loadOk = false;
			AsyncTask<Void, Void, Void> my_task = new SkycareData();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// On newer platforms the task gets its own pool, with 60 core threads, 80 at most
				// and a queue of 80; idle threads, core ones included, end after 10 seconds.
				ThreadPoolExecutor tExec = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
				tExec.allowCoreThreadTimeOut(true);
				my_task.executeOnExecutor(tExec, (Void[])null);
			} else
				my_task.execute((Void[])null);
		}
		isLocked = true;
	}
	
    /**
     * Returns the radar of the given type whose box contains the point, edges included; when
     * several boxes contain it, the one whose box centre is closest by CalcDist wins. For example,
     * a point inside box A with its centre 3 away and box B with its centre 8 away yields A. Null
     * comes back until loadOk is set, or when no box matches.
     */
    public radarDataItem getDoppler(int type, double lat, double lon) {
    	radarDataItem iRet = null;
    	if (dopplerList != null && loadOk) {
    		for (int i = 0; i < dopplerList.length; i++) {
    			if (type == dopplerList[i].dplType) {
    				// The containment test expects Lat1 ≤ Lat2 and Lon1 ≤ Lon2 for each entry.
    				if (lat >= dopplerList[i].dplLat1 && lat <= dopplerList[i].dplLat2 && lon >= dopplerList[i].dplLon1 && lon <= dopplerList[i].dplLon2) {
    					if (iRet == null) {
    						iRet  = dopplerList[i];
    					} else {
    						double tDist1 = renronexMain.funcs.CalcDist(dopplerList[i].dplLat1 + (dopplerList[i].dplLat2 - dopplerList[i].dplLat1) / 2, dopplerList[i].dplLon1 + (dopplerList[i].dplLon2 - dopplerList[i].dplLon1) / 2, lat, lon);
    						double tDist2 = renronexMain.funcs.CalcDist(iRet.dplLat1 + (iRet.dplLat2 - iRet.dplLat1) / 2, iRet.dplLon1 + (iRet.dplLon2 - iRet.dplLon1) / 2, lat, lon);
    						// On equal distances the earlier entry is kept.
    						if (tDist1 < tDist2)
    							iRet = dopplerList[i];
    					}
    				}
    			}
    		}
    	}
    	return iRet;
    }

	private boolean setLogin(String tResult) {
		boolean iRet = false;
		// Replies shorter than the ten-character header are rejected, and the loop retries.
		if (tResult.length() >= 10) {
			String tCmd = tResult.substring(0, 10);
			// This header counts as success on its own without user fields, and the validity value
			// is cleared.
			if (tCmd.compareTo("RENRONEX95") == 0) {
				iRet = true;
				renronexMain.config.UserValidate = "";
			} else if (tCmd.compareTo("RENRONEX00") == 0) {
				String tList[] = renronexMain.funcs.getFields(tResult.substring(10), ";");
				if (tList.length >= 4) {
					iRet = true;
					renronexMain.config.UserName = tList[1];
					renronexMain.config.GPSCode = tList[0];
					renronexMain.config.UserPhone = tList[2];
					// Field 3 loses its characters at indexes 4 and 7, so "ABCD-EF-GH" becomes
					// "ABCDEFGH"; it must be at least 8 characters long for these substrings.
					renronexMain.config.UserValidate = tList[3].substring(0, 4) + tList[3].substring(5, 7) + tList[3].substring(8);
				}
			}
		}
		return iRet;
	}

	public String metarAddress = "";
	public String tafAddress = "";
	public String notamAddress = "";
	public String auxDataAddress = "";
	public String trafficAddress = "";
	public String aptDataAddress = "";
	public String dopplerAddress = "";
	public String trafficDataUpload = "";
	public String trafficProcessAddress = "";
	public String historyAddress = "";
	public String paymentAddress = "";
	public String accountEdit = "";
	public String flightSync = "";
	public String aircraftSync = "";
	public String myExpiresSync = "";
	public String myChartUpload = "";
	public String myChartSync = "";
	public String flightPlanUpload = "";
	public String flightPlanSync = "";
	public String routeUpload = "";
	public String routeSync = "";
	public String checklistSync = "";
	
	/**
	 * For each phpList entry in order, finds the first field containing that name plus ".php" and
	 * stores the whole field in the matching address; a name with no field leaves its address
	 * empty. The switch cases must stay in step with the phpList order, so index 10 maps to
	 * tafAddress. Only the header can make this fail.
	 */
	private boolean SysVarRead(String tData) {
		String phpList[] = { "app_metar", "app_notam", "app_infoload", "app_trafego", "app_infosave", "app_radar", "app_upload", "app_bloco", "app_altera_cadastro", "app_historico", "app_taf", "app_payment", "app_logbook", "app_aircraft", "app_expires", "app_upchart", "app_chart", "app_upplan", "app_plan", "app_uproute", "app_route", "app_checklist" };
		boolean iRet = true;
		String tResult = tData;
		if (tResult.length() < 10)
			iRet = false;
		else if (tResult.substring(0, 10).compareTo("RENRONEX00") != 0)
			iRet = false;
		else {
			String tList[] = renronexMain.funcs.getFields(tResult.substring(10), ";");
			for (int i = 0; i < phpList.length; i++) {
				String tCode = "";
				for (int g = 0; g < tList.length; g++) {
					if (tList[g].indexOf(phpList[i] + ".php") >= 0) {
						tCode = tList[g];
						break;
					}
				}
				switch (i) {
					case 0:
						metarAddress = tCode;
						break;
					case 1:
						notamAddress = tCode;
						break;
					case 2:
						auxDataAddress = tCode;
						break;
					case 3:
						trafficAddress = tCode;
						break;
					case 4:
						aptDataAddress = tCode;
						break;
					case 5:
						dopplerAddress = tCode;
						break;
					case 6:
						trafficDataUpload = tCode;
						break;
					case 7:
						trafficProcessAddress = tCode;
						break;
					case 8:
						accountEdit = tCode;
						break;
					case 9:
						historyAddress = tCode;
						break;
					case 10:
						tafAddress = tCode;
						break;
					case 11:
						paymentAddress = tCode;
						break;
					case 12:
						flightSync = tCode;
						break;
					case 13:
						aircraftSync = tCode;
						break;
					case 14:
						myExpiresSync = tCode;
						break;
					case 15:
						myChartUpload = tCode;
						break;
					case 16:
						myChartSync = tCode;
						break;
					case 17:
						flightPlanUpload = tCode;
						break;
					case 18:
						flightPlanSync = tCode;
						break;
					case 19:
						routeUpload = tCode;
						break;
					case 20:
						routeSync = tCode;
						break;
					case 21:
						checklistSync = tCode;
						break;
				}
			}
		}
		return iRet;
	}
	
    private boolean SysDopplerRead(String tData) {
        boolean iRet = true;
        String tResult = tData;
        if (tResult.length() < 10) {
            iRet = false;
        } else if (tResult.substring(0, 10).compareTo("RENRONEX00") != 0) {
            iRet = false;
        } else {
			String tList[] = renronexMain.funcs.getFields(tResult.substring(10), ";");
			// The first field is the record count, and record i starts at field 1 + 19·i, so two
			// records use fields 1 to 38.
			dopplerList = new radarDataItem[Integer.valueOf(tList[0])];
			int tLine = 1;
			for (int i = 0; i < dopplerList.length; i++) {
				dopplerList[i] = new radarDataItem();
				dopplerList[i].dplType = Integer.valueOf(tList[tLine + 0]);
				dopplerList[i].dplName = tList[tLine + 1];
				dopplerList[i].dplCode = tList[tLine + 2];
				// Offsets 3 to 5 and 15 to 18 of each record are skipped. Width and height are the
				// differences of the pairs at offsets 11/12 and 13/14, so 100 and 612 give 512.
				dopplerList[i].dplFileType = tList[tLine + 6];
				dopplerList[i].dplLat1 = Double.valueOf(tList[tLine + 7]);
				dopplerList[i].dplLon1 = Double.valueOf(tList[tLine + 8]);
				dopplerList[i].dplLat2 = Double.valueOf(tList[tLine + 9]);
				dopplerList[i].dplLon2 = Double.valueOf(tList[tLine + 10]);
				dopplerList[i].dplWidth = Integer.valueOf(tList[tLine + 12]) - Integer.valueOf(tList[tLine + 11]);
				dopplerList[i].dplHeight = Integer.valueOf(tList[tLine + 14]) - Integer.valueOf(tList[tLine + 13]);
				tLine += 19;
			}
        }
        return iRet;
    }
	
	private boolean setUpdates(String tData) {
		boolean iRet = true;
		if (tData.length() == 0)
			iRet = false;
		else {
			// The flag is cleared before the scan so an earlier result does not persist; with no
			// installed package list it stays false and the method still succeeds.
			renronexMain.config.haveUpdates = false;
			if (renronexMain.config.installedPackages != null) {
				String[] cLines = renronexMain.funcs.getFields(tData, ";");
				for (int i = 0; i < cLines.length; i++) {
					String[] cFields = renronexMain.funcs.getFields(cLines[i], ",");
					// Records with fewer than six comma fields are ignored, and package codes are
					// compared without regard to case.
					if (cFields.length >= 6) {
						for (int n = 0; n < renronexMain.config.installedPackages.length; n++) {
							if (renronexMain.config.installedPackages[n].Code.toLowerCase().compareTo(cFields[0].toLowerCase()) == 0) {
								if (renronexMain.config.installedPackages[n].Active) {
									// Example: a server value of 50000 against installed 39000
									// gives 40000 > 39000, which is an update; installed 40000
									// gives none.
									if (Long.valueOf(cFields[1]) - 10000 > renronexMain.config.installedPackages[n].Version)
										renronexMain.config.haveUpdates = true;
								}
							}
						}
					}
				}
			}
		}
		return iRet;
	}
	
	private class SkycareData extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An update found after the navigation screen opened is offered at once
			if (renronexMain.config.haveUpdates && renronexMain.navOk)
				((renronexMain) renronexMain.context).updateAlert();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The steps run 0, 1, 2, 3, then 20, and the index only advances when a reply parses,
			// so a failed step repeats after the default wait.
			SkycareIndex = 0;
			while (true) {
				// The default wait is 15 seconds, used for retries or while credentials are
				// missing; a successful step lowers it to 20 ms so the next request follows almost
				// at once.
				tClock = 15000L;
				// GPS Code, Username, Password Ok
				if (renronexMain.config.GPSCode.length() > 0 && renronexMain.config.UserMail.length() > 0 && renronexMain.config.UserpWord.length() > 0) {
					if (SkycareIndex == 0) {
						iNet.Execute(0, renronexMain.config.SkycareLogin + "?email=" + Uri.encode(renronexMain.config.UserMail) + "&senha=" + Uri.encode(renronexMain.config.UserpWord));
					} else if (SkycareIndex == 20) {
						iNet.Execute(0, renronexMain.config.packageAddress + "/database.lst");
					} else {
						// Step numbers other than 0 and 20 go to the service as the func parameter
						// through config.WebData.
						iNet.Execute(0, renronexMain.config.WebData(renronexMain.config.SkycareWeb + "?skynav=<%skynav_id%>&func=" + SkycareIndex, ""));
					}
					if (!iNet.netError) {
						switch (SkycareIndex) {
							case 0 :
								// Login
								if (setLogin(iNet.netResultString)) {
									SkycareIndex = 1;
									tClock = 20;
									Log.v("SYSTEM", "OK");
								}
								break;
							case 1 :
								// System Vars Read
								if (SysVarRead(iNet.netResultString)) {
									SkycareIndex = 2;
									tClock = 20;
									Log.v("ADDRESS", "OK");
								}
								break;
							case 2 :
								// Load Doppler Radar Files List
								if (SysDopplerRead(iNet.netResultString)) {
									SkycareIndex = 3;
									tClock = 20;
									// This is set only after dopplerList is fully built; it is
									// volatile, so getDoppler on another thread sees it.
									loadOk = true;
									Log.v("DOPPLER LIST", "OK");
								}
								break;
							// Step 3 has no parser, so any successful reply just moves on to the
							// package list.
							case 3 :
								SkycareIndex = 20;
								tClock = 20;
								break;
							case 20 :
								if (setUpdates(iNet.netResultString)) {
									Log.v("SKYCARE", "OK");
									// Returning ends the loop and lets onPostExecute run on the UI
									// thread.
									return null;
								}
								break;
						}
					}
				}
				try {
					// An interrupt only cuts the wait short, and the loop carries on.
					Thread.sleep(tClock);
				} catch (Exception e) {
				}
			}
		}
	}
	
}
