package com.renronex;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// funcoes de gps
public class gpsFuncs {
	/**
	 * Only read here, by onLocationChanged and gpsCheck. While false, each fix tries to start a
	 * gpsCheck task.
	 */
	public boolean gpsEnable = false;		// flag para gps ok
	/**
	 * Starting position. The constructor computes the declination from it before any fix arrives.
	 */
	public double gpsLat = -23;				// latitude
	public double gpsLon = -46;				// longitude
	/**
	 * Kept in feet. setDmg divides by 3.2808399 to get metres, e.g. 1000 ft gives about 304.8 m.
	 */
	public double gpsAlt = 0;					// altitude em pes
	public double gpsMagHdg = 0;			// rumo mag
	public double gpsTrueHdg = 0;			// rumo verdadeiro
	/**
	 * Holds the negated declination, so the magnetic heading is true plus this. A declination of
	 * -21 (west) gives +21, and a true 90 becomes 111 before correctHdg.
	 */
	public double gpsDMG = 0;					// declinacao mag
	/**
	 * Knots, truncated. For example 10 m/s * 1.94384617 = 19.44, stored as 19.
	 */
	public int gpsSpeed = 0;					// velocidade do gps em nos
	/**
	 * elapsedRealtime of the last fix. gpsCheck measures the silence against it, so wall-clock
	 * changes do not affect it.
	 */
	public long gpsTimer = 0;					// controle de tempo para os lidos
	
	// variables
	private Context context = null;
	private gpsDataListener gpsListener = null;
	// flag de hora
	private boolean getGpsDate = true;
	/**
	 * Set while a gpsCheck task is pending, so repeated fixes start at most one. It is cleared in
	 * its onPostExecute, or right away if starting it throws.
	 */
	private boolean checkTask = false;
	/**
	 * Stays null until the background loop finds the GPS provider enabled. onPostExecute relies on
	 * it being set.
	 */
	private LocationManager	lm = null;
	// interface para aviso de dados do gps
	public interface gpsDataListener {
		public void onGpsDataChanged(boolean iGps);
	}
	// construtor
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public gpsFuncs(Context ctx) {
		context = ctx;
		// mag
		setMag();
		// inicia verificador de gps
		AsyncTask<Void, Void, Void> gpsLoadTask = new gpsLoad();
		// Executors need Honeycomb. A private pool keeps this endless-looking wait off the shared
		// serial AsyncTask queue.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ThreadPoolExecutor loadPool = new ThreadPoolExecutor(60, 80, (long)10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
			gpsLoadTask.executeOnExecutor(loadPool,null);
			loadPool.shutdown();
		}
		else gpsLoadTask.execute((Void[])null);
	}
	
	// seta dado para pegar info do gps system
	public void setGpsDataChanged(gpsDataListener listener) {
		this.gpsListener = listener;
	}
	
	// seta magnetico
	public void setMag() {
		// declinacao
		setDmg();
		// mag
		gpsMagHdg = renronexMain.funcs.correctHdg(gpsTrueHdg + gpsDMG);
	}
	
	// seta dmag
	private void setDmg() {
		// cria objeto geo com altitude convertida de ft para metros, declinacao invertida
		gpsDMG = 0f - new GeomagneticField((float)gpsLat, (float)gpsLon, (float)((double)gpsAlt/3.2808399), System.currentTimeMillis()).getDeclination();
	}

	// task para carregar gps
	private class gpsLoad extends AsyncTask<Void, Void, Void> {
		// on post
		@Override
		protected void onPostExecute(Void unused) {
			// parent method
			super.onPostExecute(unused);
			// se existe gps
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// escuta por gps
				LocationListener locationListener = new locListener();
				// requisita update a cada 1 segundo ou sem distancia minima
				lm.requestLocationUpdates (LocationManager.GPS_PROVIDER, 1000, 0.0f, locationListener);
			}
		}
		// do in background
		@Override
		protected Void doInBackground(Void... nothing) {
			// Polls every 5 s until the GPS provider is enabled. This runs off the UI thread, so
			// the sleep blocks nothing visible.
			while(lm == null) {
				lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				// lm is reset to null so the loop condition keeps polling. The loop only ends with
				// lm set.
				if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) { lm = null; try { Thread.sleep(5000); } catch (Exception e) { } }
				else break;
			}
			return null;
		}
	}
	
	// location listener
	private class locListener implements LocationListener {
		// on location changed
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onLocationChanged(Location location) {
			// verifica
			if(location != null) {
				// hora
				Calendar tdate = new GregorianCalendar();
				// Fix time is UTC ms. The calendar renders it in the device's default time zone.
				tdate.setTime(new Date(location.getTime()));
				// timer final do gps
				gpsTimer = SystemClock.elapsedRealtime();
				// seta valores do gps
				gpsLat = location.getLatitude();
				gpsLon = location.getLongitude();
				// altitude, e' necessario converter de metros para ft
				gpsAlt = location.getAltitude() * 3.2808399;
				// rumo atual para a aeronave
				gpsTrueHdg = location.getBearing();
				// speed
				gpsSpeed = (int)(location.getSpeed() * (double)1.9438461717893);
				// set mag
                setMag();
				// apenas se config ok
				if(renronexMain.config != null) {
					// seta data config
					if(getGpsDate && renronexMain.navOk) {
						// The date is taken only once per instance, at the first fix after navOk.
						// The format is four-digit year, month and day with no separators. Month
						// is +1 because Calendar.MONTH starts at 0.
						getGpsDate = false;
						// data
						renronexMain.config.lastGPSDate = String.format("%04d", tdate.get(Calendar.YEAR))+String.format("%02d", (tdate.get(Calendar.MONTH) + 1))+String.format("%02d", tdate.get(Calendar.DAY_OF_MONTH));
					}
					// Refreshed on every fix as "yyyy-MM-dd HH:mm:ss" local time.
					renronexMain.config.gpsDateTime = String.format("%04d", tdate.get(Calendar.YEAR))+"-"+String.format("%02d", (tdate.get(Calendar.MONTH) + 1))+"-"+String.format("%02d", tdate.get(Calendar.DAY_OF_MONTH))+" "+String.format("%02d", tdate.get(Calendar.HOUR_OF_DAY))+":"+String.format("%02d", tdate.get(Calendar.MINUTE))+":"+String.format("%02d", tdate.get(Calendar.SECOND));
				}
				// verifica timer do gps
				if(!gpsEnable && !checkTask) {
					try {
						// Flag is set before starting so a fix arriving meanwhile does not start a
						// second task.
						checkTask = true;
						AsyncTask<Void, Void, Void> gpsCheckTask = new gpsCheck();
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ThreadPoolExecutor checkPool = new ThreadPoolExecutor(60, 80, (long)10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
							gpsCheckTask.executeOnExecutor(checkPool,null);
							checkPool.shutdown();
						}
						else gpsCheckTask.execute((Void[])null);
					} catch (Exception e) { checkTask = false; }
				}
				// avisa se listener setado
				if(gpsListener != null) {
					// avisa
					gpsListener.onGpsDataChanged(true);
				}
			}
		}
		/**
		 * Provider state changes do not alter any field.
		 */
		public void onProviderDisabled(String provider) { }
		public void onProviderEnabled (String provider) { }
		public void onStatusChanged (String provider, int status, Bundle extras) { }
	}
	
	// task para checagem
	private class gpsCheck extends AsyncTask<Void, Void, Void> {
		// on post
		@Override
		protected void onPostExecute(Void unused) {
			// parent method
			super.onPostExecute(unused);
			// avisa se listener setado
			if(gpsListener != null) { 
				// avisa
				gpsListener.onGpsDataChanged(false);
			}
			// Clearing here lets a later fix start another check.
			checkTask = false;
		}
		// do in background
		@Override
		protected Void doInBackground(Void... nothing) {
			// espera nav ok, gps ativo e mais de 10 segundos sem leitura
			while(true) {
				// Exits only when navOk and gpsEnable hold and more than 10 s have passed since
				// the last fix. The 10 s polling means the false notice can come up to about 20 s
				// after the last fix.
				if(renronexMain.navOk && gpsEnable) {
					long tfinal = Math.abs(SystemClock.elapsedRealtime() - gpsTimer);
					if(tfinal > 10000) break;
				}
				try { Thread.sleep(10000); } catch (Exception e) { }
			}
			return null;
		}
	}
	
}
