package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

/**
 * This holds at most one doppler bitmap, for the current code and type, and loads only one at a
 * time.
 */
public class mapRadarViewEngine {	
	private netFuncs iNet = new netFuncs();														// net connection
	private long dplTimeout = 0;
	private long dplValid = 0;
	private String dplCode = "";
	/**
	 * 999 means no type is selected.
	 */
	private int dplType = 999;
	private AsyncTask<Void, Void, Void> my_task = null;
	public boolean dplLoading = false;															// Bitmap loading flag
	public Bitmap dplImg = null;
	public boolean dplOk = false;																// Bitmap loaded flag
	public String alternate = "";
	
	//========================================================================================================
	// dopplerClear - purge any doppler radar data
	//========================================================================================================

	private void dopplerClear() {
		// Clearing restarts the 10-minute age count from now.
		dplValid = System.nanoTime();
		dplTimeout = 0;
		dplCode = "";
		dplType = 999;
		dplOk = false;
		if (dplImg!=null) {
			dplImg.recycle();
			dplImg = null;
			System.gc();
		}
	}
	
	//========================================================================================================
	// dopplerCancel - cancel image download
	//========================================================================================================

	public void dopplerCancel() {
		// The task is cancelled only while a load is running.
		if (dplLoading) {
			iNet.netCancel=true;
			my_task.cancel(true);
			iNet = new netFuncs();
		}
		my_task = null;
		dplLoading = false;
		dopplerClear();
	}
	
	//========================================================================================================
	// dopplerCheckLoad - check to see if different code and start loading			
	//========================================================================================================

	@SuppressLint("NewApi")
    @TargetApi(11)
	public void dopplerCheckLoad(radarDataItem newData) {
		if (!dplLoading && renronexMain.skycare.dopplerAddress.length()>0 && renronexMain.skycare.loadOk) {
			boolean forceRead = false;												// flag to force read
			// The nanosecond difference becomes whole seconds. For example, 601e9 ns gives 601 s.
			long secsSinceUpdate = (System.nanoTime() - dplValid)/1000000000;
			// Data older than 10 minutes is dropped. That empties dplCode, so the else branch
			// below forces a fresh load.
			if (secsSinceUpdate>10*60) {
				dopplerCancel();
			} 
			// With the same code and type, a reload happens only if the last load failed and more
			// than 15 seconds have passed since the last attempt.
			if (dplCode.length()>0 && newData.dplCode.compareTo(dplCode)==0 && newData.dplType==dplType) {				// new code same as current and type same
				if (!dplOk) {														// current code bad
					if ((System.nanoTime() - dplTimeout)/1000000000>15) {			// kill and retry current load if past
						dplTimeout = System.nanoTime();
						forceRead = true;
					}
				}
			} else {																// new code differs from current or type is different
				dplCode = newData.dplCode;
				dplType = newData.dplType;
				// alternate is kept only while the requested type is 1.
				if (dplType!=1) alternate = "";	
				forceRead = true;
			}
			if (forceRead) {
				// dplLoading is set before the task starts, so further calls do nothing until
				// onPostExecute clears it.
				dplLoading = true;
				dplOk = false;
				my_task = new dopplerLoad();
				if (Build.VERSION.SDK_INT>=11) {
					my_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[]) null);
				} else {
					my_task.execute((Void[]) null);
				}
			} 

		}
	}
			
	//-------------------------------------------------------------------------------
	// dopplerLoad - class to perform background loading doppler image
	//-------------------------------------------------------------------------------
	
	private class dopplerLoad extends AsyncTask<Void, Void, Void>
	{ 
		private final netFuncs net = iNet;
		private Bitmap img = null;

		@Override
		protected void onCancelled() {
			if (img!=null) {
				img.recycle();
				img = null;
			}
		}

		@Override
    	protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!net.netError) {
				// The previous bitmap is recycled before it is replaced.
				if (dplImg!=null) dplImg.recycle();
				dplImg = img;
				img = null;
				// a 10 byte reply without image marks the code for the alternate source
				if (dplImg==null && net.netResultByte!=null) {
					if (net.netResultByte.length==10 && dplType==0) {
						alternate = dplCode;
					}				
				}
			} else {
				dplCode = "";
				dplType = 999;
			}
			// A load counts as good only if there was no network error, the code is still set and
			// a bitmap was produced. The code is emptied above on a network error.
			if (net.netError || dplCode.length()==0 || dplImg==null) {
				dplOk = false;
			} else {
				dplOk = true;
			}
			// Both timers restart after every attempt, whether it succeeded or failed.
			dplValid = System.nanoTime();
			dplTimeout = System.nanoTime();
			dplLoading = false;	
			renronexMain.setInvalidate();
		}

		@Override
    	protected Void doInBackground(Void... params)
    	{		
			net.Execute(1,renronexMain.config.WebData(renronexMain.skycare.dopplerAddress,dplCode));
			if (!net.netError) {
				img = renronexMain.funcs.Bitmap_process(net.netResultByte,2);
				System.gc();
			}
	        return null;
    	} 
	} 	
}
