package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A background loop exchanges positions with the server and fills bkgTrafficList. Only trafficCalc
 * copies that list into trafficList, and bkgTrafficNew marks when a copy is pending.
 */
public class trafficFuncs {
	private boolean isLocked=false;
	private netFuncs iNet=new netFuncs();
	private volatile boolean bkgTrafficNew=false;
	private ArrayList<trafficDataItem> bkgTrafficList=new ArrayList<trafficDataItem>();
	public ArrayList<trafficDataItem> trafficList=new ArrayList<trafficDataItem>();
	public trafficDataItem trafficDataShow=new trafficDataItem();
	public int trafficAlert=0;
	public double trafficAlertTimer=0;

	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public trafficFuncs() {
		if(!isLocked){
			bkgTrafficList.clear();
			trafficList.clear();
			@SuppressWarnings({ "rawtypes", "unchecked" })
			AsyncTask<Void, Void, Void> my_task=new TrafficDataRead();
			// From Honeycomb on, execute() runs tasks one at a time on a shared executor, and this
			// endless loop would block every later AsyncTask. It therefore gets its own pool.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
				my_task.executeOnExecutor(new ThreadPoolExecutor(60, 80, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(80)), (Void[]) null);
			} else {
				my_task.execute((Void[]) null);
			}
		}
		isLocked=true;	
	}
	
	private class TrafficDataRead extends AsyncTask<Void, Void, Void> {
		long tLen=0;
		int sTime=5000;
		boolean isReset=true;
		boolean isOk=true;
		
		@Override
		protected Void doInBackground(Void... params) {
			BinaryFile tFile;
			File nFile;
			// Never exits. It sleeps sTime between rounds: 5 s by default, 15 s after a network
			// exchange or offline save, and 5 s again if the save threw.
			while(true){
				sTime=5000;
				isOk=true;
				// File size on startup and if app is reset
				if(isReset && renronexMain.config.GPSCode.length()>0 && renronexMain.navOk){
					nFile=new File(""+renronexMain.filesDir.getPath()+"/pointdata"+renronexMain.config.GPSCode+".dat");
					if(nFile.exists()){
		    			tFile=new BinaryFile("pointdata"+renronexMain.config.GPSCode+".dat","rw");
		    			try{
		    				tLen=tFile.fileSize();
		    				tFile.close();
		    			}catch(IOException e){
		    				tFile.close();
		    				nFile.delete();
		    				tLen=0;
		    			}
		        	}else{
		        		tLen=0;
		        	}
					isReset=false;
				}
				if(renronexMain.gps.gpsEnable && renronexMain.config.GPSCode.length()>0 && renronexMain.navOk){
					// Send Position and receive Alarmzone info
					if(renronexMain.skycare.loadOk && renronexMain.skycare.trafficAddress.length()>0){
						// Upload packets
						if(renronexMain.skycare.trafficProcessAddress.length()>0 && renronexMain.skycare.trafficDataUpload.length()>0 && tLen>0){
							// HTTP upload of stored position data
							if(iNet.httpUpload(renronexMain.skycare.trafficDataUpload,""+renronexMain.filesDir.getPath()+"/pointdata"+renronexMain.config.GPSCode+".dat","pointdata"+renronexMain.config.GPSCode+".txt")==true){
								// Reset offline file after successful upload
								iNet.Execute(0, renronexMain.config.WebData(renronexMain.skycare.trafficProcessAddress, ""));
								if(iNet.netError==false){
									// Success needs the first 10 characters to be exactly
									// "RENRONEX00"; a longer reply is cut to 10 before comparing.
									if(iNet.netResultString.length()>10){
										iNet.netResultString=iNet.netResultString.substring(0,10);
									}
									if(iNet.netResultString.compareTo("RENRONEX00")==0){
										isOk=true;
									}else{
										isOk=false;
									}
								}else{
									isOk=false;
								}
							}else{
								isOk=false;
							}
							// The offline file is deleted only after both the upload and the
							// process call succeed. Otherwise it is kept and retried next round.
							if(isOk){
								nFile=new File(""+renronexMain.filesDir.getPath()+"/pointdata"+renronexMain.config.GPSCode+".dat");
					    		if(nFile.exists()){
					        		nFile.delete();
					    		}
					    		tLen=0;
							}
						}
						// Upload current position and receive traffic data
						if(isOk){
							sTime=15000;
							iNet.Execute(1,renronexMain.config.WebData(renronexMain.skycare.trafficAddress,""));
							if(iNet.netError==false){
								isOk=trafficReceive(iNet.netResultByte);
							}else{
								isOk=false;
							}
						}
						// Upload or saving failed?
						if(isOk==false && renronexMain.config.sendPosition==true){
							// Only save offline packets if "sendPosition" true!
							if(renronexMain.skycare.loadOk && renronexMain.skycare.trafficAddress.length()>0 && renronexMain.skycare.trafficDataUpload.length()>0 && renronexMain.skycare.trafficProcessAddress.length()>0){
								// Replace some variables to avoid extra space chars in output file
								String tString=renronexMain.config.WebData_noSpace("<%skynav_id%>,<%latitude%>,<%longitude%>,<%route%>,<%model%>,<%callsign%>,<%altitude%>,<%speed%>,<%alert%>,<%extra%>,<%serverdate%>,<%hdg%>")+"\r\n";
								sTime=15000;
								tFile=new BinaryFile("pointdata"+renronexMain.config.GPSCode+".dat","rw");
									try{
										tLen=tFile.fileSize();
										// Seek to the current size so each record is appended.
										tFile.setPos(tLen);
										tFile.writeFixedString(tString, tString.length());
										tLen=tFile.fileSize();
									}catch(IOException e){
										sTime=5000;
									}
								tFile.close();
							}
						}
					}else{
						// Save data in standard mode if data upload address is not available
						sTime=15000;
						// Replace some variables to avoid extra space chars in output file
						String tString=renronexMain.config.WebData_noSpace("<%skynav_id%>,<%latitude%>,<%longitude%>,<%route%>,<%model%>,<%callsign%>,<%altitude%>,<%speed%>,<%alert%>,<%extra%>,<%serverdate%>,<%hdg%>")+"\r\n";
						tFile=new BinaryFile("pointdata"+renronexMain.config.GPSCode+".dat","rw");
							try{
								tLen=tFile.fileSize();
								tFile.setPos(tLen);
								tFile.writeFixedString(tString, tString.length());
								tLen=tFile.fileSize();
							}catch(IOException e){
								sTime=5000;
							}
						tFile.close();
					}
				}
				// Reset Traffic list on GPS Off or Save problem
				if((trafficList.size()>0 || bkgTrafficList.size()>0) && (isOk==false || renronexMain.gps.gpsEnable==false || renronexMain.config.sendPosition==false)){
					synchronized(trafficFuncs.this){
						bkgTrafficList.clear();
						trafficDataShow.trShow=false;
						bkgTrafficNew=true;
					}
					if(renronexMain.mMapView!=null){
						renronexMain.mMapView.postInvalidate();
					}
				}
				// Wait for the next communication
				try {
					Thread.sleep(sTime);
				} catch (Exception e) {
					// quietly fail
				}
			}
		}
	}

	/**
	 * The reply is a 10-byte header "RENRONEX00" followed by records ended by ';' with fields split
	 * by ','. A record is kept only with at least 14 fields, an ID of 6 or more characters and
	 * non-empty lat, lon, alt, speed and heading. Returns true whenever the header matches, even
	 * with no records.
	 */
	private boolean trafficReceive(byte[] tData){
		String tString="";
		boolean Notraffic=true,iRet;
		int tCount;
		trafficDataItem nData;
		ArrayList<trafficDataItem> tempList=new ArrayList<trafficDataItem>();
		iRet=false;
		if(tData!=null){
			if(tData.length>=10){
				for(tCount=0;tCount<10;tCount++){
					tString=tString+(char)tData[tCount];
				}
				if(tString.substring(0, 8).compareTo("RENRONEX")==0){
					if(tString.substring(8).compareTo("00")==0){
						// The list not yet copied by trafficCalc is kept. Returning here also
						// skips the alert reset and redraw below.
						if(bkgTrafficNew){
							return true;	// Don't update this internval - old data
						}
						tempList.clear();
						iRet=true;
						tString="";
						for(tCount=10;tCount<tData.length;tCount++){
			  				if((""+(char)tData[tCount]).compareTo(";")==0){
			  					if(tString.length()>0){
			  						// Process separated data as traffic point
			  						String[] cParam={};
									cParam=renronexMain.funcs.getFields(tString,",");
			  						if(cParam.length>13){
			  							if(cParam[0].length()>=6 && cParam[4].length()>0 && cParam[5].length()>0 && cParam[7].length()>0 && cParam[8].length()>0 && cParam[9].length()>0){
					  						try{
					  						nData=new trafficDataItem();
					  						nData.trID=cParam[0];
					  						nData.trCallSign=cParam[1];
					  						nData.trStatus=cParam[2];
					  						nData.trRoute=cParam[3];
					  						nData.trCurLat=Double.valueOf(cParam[4]);
					  						nData.trCurLon=Double.valueOf(cParam[5]);
					  						nData.trAcfModel=cParam[6];
					  						nData.trAlt=Double.valueOf(cParam[7]);
					  						nData.trSpeed=Double.valueOf(cParam[8]);
					  						nData.trTrueHdg=Double.valueOf(cParam[9]);
					  						nData.trFlight=cParam[10];
					  						if(cParam[11].length()==0){
					  							nData.trMode=0;
					  						}else{
						  						nData.trMode=Integer.valueOf(cParam[11]);
					  						}
					  						if(cParam[12].length()==0){
					  							nData.trAlert=0;
					  						}else{
					  							nData.trAlert=Integer.valueOf(cParam[12]);
					  						}
					  						nData.trType=Integer.valueOf(cParam[13]);
					  						// Process stuff first
					  						nData.trDist=500;
					  						nData.trOnline=true;
					  						nData.trShow=false;
					  						tempList.add(nData);
					  						}catch(NumberFormatException e){
					  							// malformed record is skipped
					  						}
			  							}
			  						}
			  					}
			  					tString="";
			  					// At most 1024 targets are kept; the rest of the reply is ignored.
			  					if(tempList.size()>1023){
			  						break;
			  					}
			  				}else{
			  					// Bytes are signed, so this drops control characters such as CR/LF
			  					// and every byte of 128 or more.
			  					if(tData[tCount]>31){
			  						tString=tString+(char)tData[tCount];
			  					}
			  				}
			  			}
						Notraffic=false;	// We have active Traffic data
						trafficReplace(tempList); // Send it to update process
					}
				}
			}
		}
		// Test new values before start over with new intervall
		if(((System.nanoTime()-trafficAlertTimer)/1E09>600) && (trafficAlert>0)){
			trafficAlert=0; // Reset External Alerts if no data is received after 10 minuttes
		}
		synchronized(this){
			if(Notraffic){
				trafficDataShow.trShow=false;
				bkgTrafficList.clear();
			}
			// Set even when nothing was parsed, so trafficCalc also picks up a cleared list.
			bkgTrafficNew=true; // copy and recalc before next update
		}
		if(renronexMain.mMapView!=null){
			renronexMain.mMapView.postInvalidate();
		}
		return iRet;
  	}
  
	/**
	 * Matches each new target to the current list by ID, or by call sign when both are non-empty;
	 * a match keeps its trShow. Targets missing from the reply disappear, because bkgTrafficList
	 * is replaced as a whole.
	 */
	private synchronized void trafficReplace(ArrayList<trafficDataItem> tmpList){
  		trafficDataItem tData2,nData;
  		boolean NewTraffic;
		int tCount,sCount;
		for(tCount=0;tCount<tmpList.size();tCount++){
  			nData=tmpList.get(tCount);
  			NewTraffic=true;
  			for(sCount=0;sCount<trafficList.size();sCount++){
  				tData2=trafficList.get(sCount);
  				if(tData2.trID.compareTo(nData.trID)==0 || (nData.trCallSign.length()>0 && tData2.trCallSign.length()>0 && tData2.trCallSign.compareTo(nData.trCallSign)==0)){
  					NewTraffic=false;
  					// Synchronize calculated values to avoid moving back/forth in between updates
  					nData.trShow=tData2.trShow;
  					nData.trOnline=true;
  					nData.trCalcLat=nData.trCurLat;
  					nData.trCalcLon=nData.trCurLon;
  					nData.trDist=renronexMain.funcs.distTo(nData.trCurLat,nData.trCurLon);
  					// Bearing relative to our own GPS track, so 0 means straight ahead.
  					nData.trFromHdg=renronexMain.funcs.correctHdg(renronexMain.funcs.trueHdgTo(nData.trCurLat,nData.trCurLon)-renronexMain.gps.gpsTrueHdg);
		  			nData.trTimer=System.nanoTime();
		  			if(nData.trDist>30){
			  			nData.trAlert=0; // Always use internal alert system close to moving aircraft
		  			}
  					break;
  				}
  			}
  			if(NewTraffic){
	  			nData.trCalcLat=nData.trCurLat;
	  			nData.trCalcLon=nData.trCurLon;
	  			nData.trDist=renronexMain.funcs.distTo(nData.trCurLat,nData.trCurLon);
	  			if(nData.trDist>30){
		  			nData.trAlert=0; // Always use internal alert system close to moving aircraft
	  			}
				nData.trFromHdg=renronexMain.funcs.correctHdg(renronexMain.funcs.trueHdgTo(nData.trCurLat,nData.trCurLon)-renronexMain.gps.gpsTrueHdg);
	  			nData.trTimer=System.nanoTime();
  			}
  			tmpList.set(tCount, nData);
		}
		bkgTrafficList.clear();
  		bkgTrafficList.addAll(tmpList);
  	}

  	private void trafficCopy(){
  		if(bkgTrafficNew){
  			trafficList.clear();
  			trafficList.addAll(bkgTrafficList);
  			bkgTrafficNew=false;
  		}
  	}
  	
  	public synchronized void trafficCalc(){
		int tCount;
		trafficDataItem tData;
		boolean tShow=false;
		double sTime,sDist;
		doubleLatLonItem sPos;
		trafficCopy(); // Copy traffic data if new is available
		for(tCount=0;tCount<trafficList.size();tCount++){
  			tData=trafficList.get(tCount);
  			// Dead reckoning: nanoseconds / 1E9 / 3600 gives hours, which times trSpeed gives
  			// distance. For example, 36 s at speed 100 gives 0.01 h, so 1 unit along trTrueHdg.
  			sTime=(System.nanoTime()-tData.trTimer)/1E09/3600.0;
  			sDist=sTime*tData.trSpeed;
  			sPos=renronexMain.funcs.DegreesLatLon(tData.trTrueHdg,sDist, tData.trCurLat,tData.trCurLon);
  			tData.trCalcLat=sPos.Lat;
  			tData.trCalcLon=sPos.Lon;
  			trafficList.set(tCount, tData);
  			// Points trafficDataShow at the same-ID entry of the new list. If that ID is gone,
  			// trShow ends false.
  			if(trafficDataShow.trShow && trafficDataShow.trID.compareTo(tData.trID)==0){
  				tShow=true;
  				trafficDataShow=trafficList.get(tCount);
  			}
  		}
  		trafficDataShow.trShow=tShow;
  	}
}
