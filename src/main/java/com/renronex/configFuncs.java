/*
 * Loads, saves and queries the app's persistent settings, the installed package list and the URL
 * templates sent to web services. On construction it creates the folder tree, reads the binary
 * config through getConfig, then runs getInstalledPacks, which ends by calling saveConfig.
 * Settings live in this object's public fields and in static fields of renronexMain, such as GPS
 * position, map flags, aircraft, flight log and personal expiries, and both load and save read and
 * write that shared state directly. The config is written twice, to renronex.cfg and to
 * data/recovery.dat, and packages.dat holds one record per package. The WebParams and WebData
 * methods fill placeholder tags in a URL template from arguments and current state.
 */
package com.renronex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class configFuncs {

	public String SkycareWeb = "http://www.service-host.example/renronex/app_skycare.php";
	public String SkycareNewUserCheck = "http://www.service-host.example/renronex/app_start.php";
	public String SkycareNewUser = "http://www.service-host.example/renronex/app_sms.php";
	public String SkycareLogin = "http://www.service-host.example/renronex/app_login.php";
	public String SkycareForgot = "http://www.service-host.example/renronex/app_forgot.php";
	public String packageAddress = "http://www.download-host.example/android/packages";
	public String promo_web = "http://www.download-host.example/android/promos";

	/**
	 * Account and device fields. getConfig fills them from the config file through DecryptString,
	 * and saveConfig writes them back through EncryptString. UserMail is lower-cased both on load
	 * and on save, and UserPhone only on load.
	 */
	public String UserName = "";
	public String UserpWord = "";
	public String UserMail = "";
	public String UserValidate = "";
	public String UserPhone = "";
	public String lastGPSDate = "";
	public String GPSCode = "";
	public String gpsDateTime = "";
	public String defaultAircraft = "";
	/**
	 * Keeps this default when no config exists or its version is below 2, because currency is only
	 * read from version 2 on.
	 */
	public String currency = "R$";

	/**
	 * showTip and lastTip are only read from config version 2 on, so older files keep these
	 * defaults.
	 */
	public boolean showTip = true;
	public int lastTip = 0;

	/**
	 * Starts empty rather than null, so saveConfig can write a count of 0 before any config was
	 * loaded. Numbers are stored without the DecryptString shift, unlike most strings.
	 */
	public phoneNumberItem[] alertPhone = new phoneNumberItem[0];
	/**
	 * Each unit selector is stored as a single byte. volumeUnits is only read from version 2 on.
	 */
	public short distanceUnits = 0;
	public short volumeUnits = 0;
	public boolean sendPosition = true;

	/**
	 * Data package in use. getInstalledPacks picks it by matching defaultPack, or else takes the
	 * first active type 0 package. It resets the fields in place when no package list can be read.
	 */
	public packageDataItem dataPack = new packageDataItem();
	/**
	 * Null means no list was read or parsing failed. getStatus, spaceCheck and packageInstall
	 * treat null as no packages installed.
	 */
	public packageDataItem[] installedPackages = null;

	public String defaultPack = "";
	public int lastm = 0;

	public boolean haveUpdates = false;
	
	public int dateFormat = 0;
	/**
	 * Speed limits, stored as words and only read from config version 1 on.
	 */
	public int stallSpeed = 0;
	public int overSpeed = 0;
	public int gearSpeed = 0;
	
	/**
	 * While this is set, saveConfig returns without writing, so a nested call made during a save
	 * does nothing.
	 */
	public boolean isSaving = false;
	
	/**
	 * Order matters here. The folders must exist before any file is opened, and getConfig sets
	 * defaultPack, which getInstalledPacks uses to choose dataPack. Because getInstalledPacks ends
	 * with saveConfig, every construction rewrites both config files.
	 */
	public configFuncs(Context ctx) {
		File tFile;
		// File.mkdir creates only the last path element, so filesDir and then data are made before
		// the folders inside them.
		tFile = new File(renronexMain.filesDir.getPath());
		if(!tFile.exists())
			tFile.mkdir();
		tFile = new File(renronexMain.filesDir.getPath() + "/data");
		if(!tFile.exists())
			tFile.mkdir();
		tFile = new File(renronexMain.filesDir.getPath() + "/data/tmp");
		if(!tFile.exists())
			tFile.mkdir();
		tFile = new File(renronexMain.filesDir.getPath() + "/data/packages");
		if(!tFile.exists())
			tFile.mkdir();
		tFile = new File(renronexMain.filesDir.getPath() + "/data/routes");
		if(!tFile.exists())
			tFile.mkdir();
		tFile = new File(renronexMain.filesDir.getPath() + "/data/plans");
		if(!tFile.exists())
			tFile.mkdir();
		tFile = new File(renronexMain.filesDir.getPath() + "/data/biblio");
		if(!tFile.exists())
			tFile.mkdir();
		tFile = new File(renronexMain.filesDir.getPath() + "/data/checklist");
		if(!tFile.exists())
			tFile.mkdir();
		tFile = new File(renronexMain.filesDir.getPath() + "/maps");
		if(!tFile.exists())
			tFile.mkdir();
		
		// Sets the default first, so a missing config file leaves a usable map size.
		renronexMain.mapSize = renronexMain.mapBestSize;
		getConfig(ctx);
		
		getInstalledPacks();
	}
	
	/**
	 * Reads the binary config field by field in the exact order saveConfig writes them. Optional
	 * fields are skipped according to the version word at the start of the file. Aircraft, flight
	 * log and personal expiry lists on renronexMain are cleared and refilled.
	 */
	private void getConfig(Context ctx) {
		BinaryFile tFile;
		boolean recoveryMode = false;
		boolean loadFailed = false;
		
		// When a recovery file is present it takes priority over renronex.cfg. saveConfig writes
		// both with the same content.
		File nFile = new File(renronexMain.filesDir.getPath() + "/data/recovery.dat");
		if(nFile.exists()) {
			recoveryMode = true;
		}
		else
			nFile = new File(renronexMain.cfgDir.getPath() + "/renronex.cfg");
		if(nFile.exists()) {
			if(!recoveryMode)
				tFile = new BinaryFile(true, "renronex.cfg", "rw");
			else
				tFile = new BinaryFile("data/recovery.dat", "rw");
			try {
				tFile.setPos(0);
				
				// The version word decides which optional fields follow. saveConfig always writes
				// version 7, so each branch below must keep reading fields in the order older
				// files laid them out.
				int tVersion = tFile.readWord();
				if(tVersion >= 2) {
					if(tFile.readByte() > 0)
						showTip = true;
					else
						showTip = false;
					lastTip = tFile.readWord();
				}
				
				// Coordinates are stored in whole units of 1/180000 degree: a stored 8190000 reads
				// back as 45.5 degrees.
				renronexMain.gps.gpsLat = tFile.readDWord() / 180000.0;
				renronexMain.gps.gpsLon = tFile.readDWord() / 180000.0;

				if(tFile.readByte() > 0)
					renronexMain.isHelicopter = true;
				else
					renronexMain.isHelicopter = false;
				if(tFile.readByte() > 0)
					renronexMain.mapShowMetar = true;
				else
					renronexMain.mapShowMetar = false;
				renronexMain.mapSize = tFile.readWord();
				// A stored 2048 falls outside 256 to 1024 and is replaced by mapBestSize.
				if((renronexMain.mapSize < 256) || (renronexMain.mapSize > 1024))
					renronexMain.mapSize = renronexMain.mapBestSize;
				if(tFile.readByte() > 0)
					renronexMain.mapShowNorth = true;
				else
					renronexMain.mapShowNorth = false;
				// skipped byte
				tFile.readByte();
				if(tFile.readByte() > 0)
					renronexMain.mapShowHeli = true;
				else
					renronexMain.mapShowHeli = false;
				if(tFile.readByte() > 0)
					renronexMain.mapShowTraffic = true;
				else
					renronexMain.mapShowTraffic = false;
				if(tFile.readByte() > 0)
					renronexMain.mapShowWeather = true;
				else
					renronexMain.mapShowWeather = false;
				distanceUnits = tFile.readByte();
				if(tFile.readByte() > 0)
					sendPosition = true;
				else
					sendPosition = false;
			
				// Each string passes through DecryptString, which undoes the per-character shift
				// EncryptString applied on save.
				UserpWord = DecryptString(tFile.readLengthPrefixString());
				GPSCode = DecryptString(tFile.readLengthPrefixString());
				defaultPack = DecryptString(tFile.readLengthPrefixString());
				UserName = DecryptString(tFile.readLengthPrefixString());
				UserMail = DecryptString(tFile.readLengthPrefixString()).toLowerCase();
				UserPhone = DecryptString(tFile.readLengthPrefixString()).toLowerCase();
				lastGPSDate = DecryptString(tFile.readLengthPrefixString());
				UserValidate = DecryptString(tFile.readLengthPrefixString());
				if(tVersion >= 1) {
					stallSpeed = tFile.readWord();
					gearSpeed = tFile.readWord();
					overSpeed = tFile.readWord();
				}
				// The count word sizes the array, and each number is read raw, without
				// DecryptString, matching saveConfig.
				alertPhone = new phoneNumberItem[tFile.readWord()];
				for(int i = 0; i < alertPhone.length; i++) {
					alertPhone[i] = new phoneNumberItem("", tFile.readLengthPrefixString());
				}
				Log.v("EMERGENCY PHONES", String.format("%01d", alertPhone.length));
				if(tVersion >= 2) {
					defaultAircraft = DecryptString(tFile.readLengthPrefixString());
					
					int acfDataCount = tFile.readWord();
					// Clearing first means a repeated load does not add the same aircraft twice.
					renronexMain.fltAcf.aircraftList.clear();
					for (int i = 0; i < acfDataCount; i++) {
						flightAircraftItem tData = new flightAircraftItem();
						
						if(tFile.readByte() > 0)
							tData.sync = true;
						else
							tData.sync = false;
								
						tData.tailNumber = DecryptString(tFile.readLengthPrefixString());
						tData.manufacturer = DecryptString(tFile.readLengthPrefixString());
						tData.model = DecryptString(tFile.readLengthPrefixString());
						tData.speed = tFile.readWord();
						// Hour costs are stored as hundredths: a stored 12550 becomes 125.5.
						tData.hourFixed = (tFile.readDWord() / 100.0);
						tData.hourMaintenance = (tFile.readDWord() / 100.0);
						tData.hourFuel = (tFile.readDWord() / 100.0);
						tData.hourCrew = (tFile.readDWord() / 100.0);
						tData.hourOther = (tFile.readDWord() / 100.0);
						tData.hourCons = (tFile.readDWord() / 100.0);
						// Files older than version 4 carry no hobbs or expiry data for an
						// aircraft. Files older than version 6 carry no past landing count either.
						if(tVersion >= 4) {
							tData.pastHobbs = (tFile.readDWord() / 100.0);
							if(tVersion >= 6)
								tData.pastLandings = tFile.readDWord();
							else
								tData.pastLandings = 0;
							// The running hobbs and landing counters start at zero. calcTime runs
							// only after the flight log below has been loaded, so it sees both
							// lists filled.
							tData.hobbs = 0;
							tData.lands = 0;
							
							int acfExpireCount = tFile.readWord();
							for (int n = 0; n < acfExpireCount; n++) {
								flightAircraftExpires nData = new flightAircraftExpires();
								nData.expireType = tFile.readByte();
								nData.expireTitle = DecryptString(tFile.readLengthPrefixString());
								nData.expires = DecryptString(tFile.readLengthPrefixString());
								nData.expireDescription = DecryptString(tFile.readLengthPrefixString());
								tData.Add(nData);
							}
						}
						
						renronexMain.fltAcf.Add(tData, false);
						
						// When no default is stored, the first aircraft read becomes the default.
						if(defaultAircraft.length() == 0) //Define default aircraft
							defaultAircraft = tData.tailNumber;
					}
					Log.v("AIRCRAFTS", String.format("%01d", 0));
					
				}
				int logDataCount = tFile.readWord();
				renronexMain.fltLog.logList.clear();
				for (int i = 0; i < logDataCount; i++) {
					flightLogItem tData = new flightLogItem();
					// Version 1 entries have no sync flag, type or aircraft. Version 2 stores one
					// byte in place of the type string, which is read and discarded. Version 3 on
					// stores the type as a string.
					if(tVersion >= 2) {
						if(tFile.readByte() > 0)
							tData.sync = true;
						else
							tData.sync = false;
						if(tVersion == 2) {
							tFile.readByte();
							tData.type = "";
						}
						else
							tData.type = DecryptString(tFile.readLengthPrefixString());
						tData.aircraft = DecryptString(tFile.readLengthPrefixString());
					}
					else {
						tData.type = "";
						tData.sync = false;
						tData.aircraft = "";
					}
					tData.originDate = DecryptString(tFile.readLengthPrefixString());
					tData.originTime = DecryptString(tFile.readLengthPrefixString());
					tData.origin = DecryptString(tFile.readLengthPrefixString());
					tData.destination = DecryptString(tFile.readLengthPrefixString());
					// Flight time is stored in tenths, so 15 becomes 1.5 hours. Fees, present from
					// version 7, are stored in hundredths.
					tData.flightTime = (tFile.readDWord() / 10.0);
					if(tVersion >= 7)
						tData.fees = (tFile.readDWord() / 100.0);
					else
						tData.fees = 0;
					
					// Entries from before version 5 count as one landing each.
					if(tVersion >= 5)
						tData.Landings = tFile.readWord();
					else
						tData.Landings = 1;
					
					if(tVersion >= 2)
						tData.comments = DecryptString(tFile.readLengthPrefixString());
					else
						tData.comments = "";

					renronexMain.fltLog.Add(tData, false);
				}
				
				renronexMain.fltAcf.calcTime();
				
				Log.v("FLIGHTS", String.format("%01d", renronexMain.fltLog.logList.size()));
				
				// dateFormat and the HSI flag are read for every version and come after the flight
				// log in the file.
				dateFormat = tFile.readByte();

				if(tFile.readByte() > 0)
					renronexMain.mapShowHsi = true;
				else
					renronexMain.mapShowHsi = false;
				
				if(tVersion >= 2) {
					currency = DecryptString(tFile.readLengthPrefixString());
					volumeUnits = tFile.readByte();
				}
				
				if(tVersion >= 4) {
					// Personal expiries exist only from version 4. checkExpires runs once the
					// whole list is in place.
					renronexMain.myExpires.expireData.clear();
					int myExpireCount = tFile.readWord();
					for (int i = 0; i < myExpireCount; i++) {
						flightAircraftExpires tData = new flightAircraftExpires();
						if(tFile.readByte() > 0)
							tData.sync = true;
						else
							tData.sync = false;
						// Only the sync flag, title and expiry value are stored for these, so the
						// type is fixed at 0 and the description left empty.
						tData.expireType = 0;
						tData.expireTitle = DecryptString(tFile.readLengthPrefixString());
						tData.expires = DecryptString(tFile.readLengthPrefixString());
						tData.expireDescription = "";
						renronexMain.myExpires.Add(tData, false);
					}
					renronexMain.myExpires.checkExpires();
				}
				
			} catch (IOException e) {
				// A read error stops parsing at that point. Fields read before it keep their new
				// values, and the rest keep what they held.
				loadFailed = true;
			}
			tFile.close();
			// A damaged recovery file gives way to the saved config.
			if(recoveryMode) {
				// The retry runs only when the recovery file was deleted. The second call then
				// cannot find recovery.dat and reads renronex.cfg instead. If the delete fails,
				// there is no retry, so the method cannot recurse without end.
				if(nFile.delete() && loadFailed)
					getConfig(ctx);
			}
		}
	}
	
	/**
	 * Writes the full version 7 layout twice: to renronex.cfg in cfgDir and to data/recovery.dat
	 * in filesDir. Each copy goes first to a .tmp file, which replaces the real one only after
	 * every write succeeded.
	 */
	public void saveConfig() {
		BinaryFile tFile;
		
		if(!isSaving) {
			isSaving = true;
			
			for (int f = 0; f < 2; f++) {
			
				File nFile;
				File dFile;
				boolean saved = false;
				if(f == 0) {
					dFile = new File(renronexMain.cfgDir.getPath() + "/renronex.cfg");
					nFile = new File(renronexMain.cfgDir.getPath() + "/renronex.cfg.tmp");
					// A leftover temporary file from an earlier failed save is removed so the new
					// one starts empty.
					if(nFile.exists())
						nFile.delete();
					tFile	= new BinaryFile(true, "renronex.cfg.tmp", "rw");
				}
				else {
					dFile = new File(renronexMain.filesDir.getPath() + "/data/recovery.dat");
					nFile = new File(renronexMain.filesDir.getPath() + "/data/recovery.tmp");
					if(nFile.exists())
						nFile.delete();
					tFile	= new BinaryFile("data/recovery.tmp", "rw");
				}
				
				try {
					tFile.setPos(0);
					// Always writes version 7 with every optional field present, so on reload
					// getConfig takes all of its version branches.
					tFile.writeWord(7);
					
					if(showTip)
						tFile.writeByte((short) 1);
					else
						tFile.writeByte((short) 0);
					tFile.writeWord(lastTip);
					
					// The cast truncates toward zero: 45.5 degrees writes 8190000, the inverse of
					// the division in getConfig.
					tFile.writeDWord((long) (renronexMain.gps.gpsLat * 180000f));
					tFile.writeDWord((long) (renronexMain.gps.gpsLon * 180000f));
					
					if(renronexMain.isHelicopter)
						tFile.writeByte((short) 1);
					else
						tFile.writeByte((short) 0);
					if(renronexMain.mapShowMetar)
						tFile.writeByte((short) 1);
					else
						tFile.writeByte((short) 0);
					tFile.writeWord(renronexMain.mapSize);
					if(renronexMain.mapShowNorth)
						tFile.writeByte((short) 1);
					else
						tFile.writeByte((short) 0);
				
					// Placeholder byte that getConfig reads and discards.
					tFile.writeByte((short) 0);
					
					if(renronexMain.mapShowHeli)
						tFile.writeByte((short) 1);
					else
						tFile.writeByte((short) 0);
					if(renronexMain.mapShowTraffic)
						tFile.writeByte((short) 1);
					else
						tFile.writeByte((short) 0);
					if(renronexMain.mapShowWeather)
						tFile.writeByte((short) 1);
					else
						tFile.writeByte((short) 0);
					tFile.writeByte(distanceUnits);
					
					if(sendPosition)
						tFile.writeByte((short) 1);
					else
						tFile.writeByte((short) 0);
					
					tFile.writeLengthPrefixString(EncryptString(UserpWord));
					tFile.writeLengthPrefixString(EncryptString(GPSCode));
					tFile.writeLengthPrefixString(EncryptString(defaultPack));
					tFile.writeLengthPrefixString(EncryptString(UserName));
					tFile.writeLengthPrefixString(EncryptString(UserMail.toLowerCase()));
					tFile.writeLengthPrefixString(EncryptString(UserPhone));
					tFile.writeLengthPrefixString(EncryptString(lastGPSDate));
					tFile.writeLengthPrefixString(EncryptString(UserValidate));
					tFile.writeWord(stallSpeed);
					tFile.writeWord(gearSpeed);
					tFile.writeWord(overSpeed);
		
					// Phone numbers are written raw, since getConfig reads them without
					// DecryptString.
					tFile.writeWord(alertPhone.length);
					for(int i = 0; i < alertPhone.length; i++) {
						tFile.writeLengthPrefixString(alertPhone[i].phoneNo);
					}
				
					tFile.writeLengthPrefixString(EncryptString(defaultAircraft));
					
					tFile.writeWord(renronexMain.fltAcf.aircraftList.size());
					for (int i = 0; i < renronexMain.fltAcf.aircraftList.size(); i++) {
						flightAircraftItem tData = renronexMain.fltAcf.aircraftList.get(i);
						
						if(!tData.sync)
							tFile.writeByte((short) 0);
						else
							tFile.writeByte((short) 1);
								
						tFile.writeLengthPrefixString(EncryptString(tData.tailNumber));
						tFile.writeLengthPrefixString(EncryptString(tData.manufacturer));
						tFile.writeLengthPrefixString(EncryptString(tData.model));
						tFile.writeWord(tData.speed);
						
						// Rounded to hundredths, matching the division by 100 in getConfig: 125.5
						// writes 12550.
						tFile.writeDWord(Math.round(tData.hourFixed * 100f));
						tFile.writeDWord(Math.round(tData.hourMaintenance * 100f));
						tFile.writeDWord(Math.round(tData.hourFuel * 100f));
						tFile.writeDWord(Math.round(tData.hourCrew * 100f));
						tFile.writeDWord(Math.round(tData.hourOther * 100f));
						tFile.writeDWord(Math.round(tData.hourCons * 100f));
						
						// Only the past totals are stored. getConfig resets the running hobbs and
						// lands counters to 0.
						tFile.writeDWord(Math.round(tData.pastHobbs * 100f));
						tFile.writeDWord((long) tData.pastLandings);
				
						tFile.writeWord(tData.expireData.size());
						for (int n = 0; n < tData.expireData.size(); n++) {
							flightAircraftExpires nData = tData.expireData.get(n);
							tFile.writeByte((short) nData.expireType);
							tFile.writeLengthPrefixString(EncryptString(nData.expireTitle));
							tFile.writeLengthPrefixString(EncryptString(nData.expires));
							tFile.writeLengthPrefixString(EncryptString(nData.expireDescription));
						}
					}
		
					tFile.writeWord(renronexMain.fltLog.logList.size());
					for (int i = 0; i < renronexMain.fltLog.logList.size(); i++) {
						flightLogItem tData = renronexMain.fltLog.logList.get(i);
						
						if(!tData.sync)
							tFile.writeByte((short) 0);
						else
							tFile.writeByte((short) 1);

						// The type is always written as a string, which is the version 3 and later
						// layout in getConfig.
						tFile.writeLengthPrefixString(EncryptString(tData.type));
						tFile.writeLengthPrefixString(EncryptString(tData.aircraft));
						
						tFile.writeLengthPrefixString(EncryptString(tData.originDate));
						tFile.writeLengthPrefixString(EncryptString(tData.originTime));
						tFile.writeLengthPrefixString(EncryptString(tData.origin));
						tFile.writeLengthPrefixString(EncryptString(tData.destination));
						// Flight time is truncated to tenths rather than rounded: 1.27 hours
						// writes 12 and reloads as 1.2.
						tFile.writeDWord((long) (tData.flightTime * 10f));
						tFile.writeDWord(Math.round(tData.fees * 100f));
						tFile.writeWord(tData.Landings);
						tFile.writeLengthPrefixString(EncryptString(tData.comments));
					}
				
					tFile.writeByte((short) dateFormat);
					
					if(renronexMain.mapShowHsi)
						tFile.writeByte((short) 1);
					else
						tFile.writeByte((short) 0);
				
					tFile.writeLengthPrefixString(EncryptString(currency));
					tFile.writeByte(volumeUnits);
				
					tFile.writeWord(renronexMain.myExpires.expireData.size());
					for (int i = 0; i < renronexMain.myExpires.expireData.size(); i++) {
						flightAircraftExpires tData = renronexMain.myExpires.expireData.get(i);

						if(tData.sync)
							tFile.writeByte((short) 1);
						else
							tFile.writeByte((short) 0);

						// Type and description are not written for personal expiries; getConfig
						// fills them with 0 and an empty string.
						tFile.writeLengthPrefixString(EncryptString(tData.expireTitle));
						tFile.writeLengthPrefixString(EncryptString(tData.expires));
					}
				
					// Ten zero bytes end the file. getConfig stops reading before them.
					tFile.writeByte((short) 0);
					tFile.writeByte((short) 0);
					tFile.writeByte((short) 0);
					tFile.writeByte((short) 0);
					tFile.writeByte((short) 0);
					tFile.writeByte((short) 0);
					tFile.writeByte((short) 0);
					tFile.writeByte((short) 0);
					tFile.writeByte((short) 0);
					tFile.writeByte((short) 0);
			
					// Set only after the last write, so an IOException anywhere above leaves it
					// false.
					saved = true;
				} catch (IOException e) {
					Log.e("CONFIG", "Save failed", e);
				}
			
				tFile.close();
				// On failure the temporary file is deleted, and the previous config file stays in
				// place.
				if(saved)
					nFile.renameTo(dFile);
				else
					nFile.delete();
			}
			Log.v("CONFIG", "SAVED");
			// Cleared only after both copies are handled, so the guard spans both passes.
			isSaving = false;
		}
	}
	
	/**
	 * Rebuilds installedPackages from packages.dat, checks each package's file on disk and marks
	 * entries inactive when the file is missing or too small. It deletes the files of inactive
	 * packages and rewrites packages.dat with only the active ones. It chooses dataPack and
	 * defaultPack, then saves the config.
	 */
	public void getInstalledPacks() {
		
		BinaryFile tFile;
		BinaryFile pFile;
		
		File dir;
		installedPackages = null;
		int tCount = 0;
		dir = new File(renronexMain.cfgDir.getPath() + "/packages.dat");
		if(dir.exists()) {
			tFile = new BinaryFile(true, "packages.dat", "rw");
			try {
				// Record layout: a DWord count, then for each package an active byte (only 1
				// counts as active), a type byte, code, title, size DWord, version DWord and
				// description.
				installedPackages = new packageDataItem[(int) tFile.readDWord()];
				for(int i = 0; i < installedPackages.length; i++) {
					installedPackages[i] = new packageDataItem();
					if(tFile.readByte() == 1)
						installedPackages[i].Active = true;
					else
						installedPackages[i].Active = false;
					installedPackages[i].Type = tFile.readByte();
					installedPackages[i].Code = tFile.readLengthPrefixString();
					// The file name comes from the code. Type 0 packages are .dat files under
					// data/packages, and all other types are .gemf files under maps.
					if(installedPackages[i].Type == 0)
						installedPackages[i].fileName = installedPackages[i].Code + ".dat";
					else
						installedPackages[i].fileName = installedPackages[i].Code + ".gemf";
					installedPackages[i].Title = tFile.readLengthPrefixString();
					installedPackages[i].Size = tFile.readDWord();
					installedPackages[i].Version = tFile.readDWord();
					installedPackages[i].Description = tFile.readLengthPrefixString();
					
					if(installedPackages[i].Type == 0) {
						dir = new File(renronexMain.filesDir.getPath() + "/data/packages/" + installedPackages[i].fileName);
						if(dir.exists()) {
							pFile = new BinaryFile("data/packages/" + installedPackages[i].fileName, "r");
							// Only files larger than 60 bytes get aptPos read from offset 57.
							// Smaller files are marked inactive.
							if(pFile.fileSize() > 60) {
								pFile.setPos(57);
								installedPackages[i].aptPos = pFile.readVBLong();
								pFile.close();
								if(defaultPack.length() > 0) {
									// dataPack takes this array element by reference, so later
									// changes to dataPack also change the entry in
									// installedPackages.
									if(defaultPack.compareTo(installedPackages[i].Code) == 0)
										dataPack = installedPackages[i];
								}
							}
							else {
								pFile.close();
								installedPackages[i].Active = false;
							}
						}
						else {
							installedPackages[i].Active = false;
						}
					}
					else {
						dir = new File(renronexMain.filesDir.getPath() + "/maps/" + installedPackages[i].fileName);
						if(dir.exists()) {
							pFile = new BinaryFile("/maps/" + installedPackages[i].fileName, "r");
							// Packages under maps only need to exist and hold at least 10 bytes.
							if(pFile.fileSize() < 10)
								installedPackages[i].Active = false;
							pFile.close();
						}
						else {
							installedPackages[i].Active = false;
						}
					}
					
				}
				
				// When no package matched defaultPack, the first active type 0 package becomes the
				// default. If there is none, defaultPack stays empty.
				if(dataPack.fileName.length() == 0) {
					renronexMain.dataLoaded = false;
					defaultPack = "";
					for(int i = 0; i < installedPackages.length; i++) {
						if(installedPackages[i].Type == 0) {
							if(installedPackages[i].Active) {
								dataPack = installedPackages[i];
								defaultPack = dataPack.Code;
								break;
							}
						}
					}
				}
				
			} catch (IOException e) {
				// A parse error discards the whole list, which leads below to packages.dat being
				// deleted and dataPack being reset.
				installedPackages = null;
			}
			tFile.close();
			if(installedPackages != null) {
				tCount = 0;
				Log.v("INSTALLED PACKAGES", String.format("%01d", installedPackages.length));
				
				//Delete files of inactive packages
				
				for (int i = 0; i < installedPackages.length; i++) {
					// Inactive entries lose their files here, whether they were read as inactive
					// or marked so by the checks above.
					if(installedPackages[i].Active) {
						tCount++;
					}
					else {
						if(installedPackages[i].Type == 0)
							dir = new File(renronexMain.filesDir.getPath() + "/data/packages/" + installedPackages[i].fileName);
						else
							dir = new File(renronexMain.filesDir.getPath() + "/maps/" + installedPackages[i].fileName);
						if(dir.exists())
							dir.delete();
						
					}
				}
				
				// The file is rewritten only when some entry was inactive. For example, with 3
				// entries and 1 inactive, it writes a count of 2 followed by the 2 active records.
				if(tCount != installedPackages.length) {
					dir = new File(renronexMain.cfgDir.getPath() + "/packages.dat");
					if(dir.exists())
						dir.delete();
					
					tFile = new BinaryFile(true, "packages.dat", "rw");
					try {
						// The count is tCount and only active entries follow, so the count matches
						// the records written, and every active byte is 1.
						tFile.writeDWord(tCount);
						for (int i = 0; i < installedPackages.length; i++) {
							if(installedPackages[i].Active) {
								tFile.writeByte((short) 1);
								tFile.writeByte((short) installedPackages[i].Type);
								tFile.writeLengthPrefixString(installedPackages[i].Code);
								tFile.writeLengthPrefixString(installedPackages[i].Title);
								tFile.writeDWord(installedPackages[i].Size);
								tFile.writeDWord(installedPackages[i].Version);
								tFile.writeLengthPrefixString(installedPackages[i].Description);
							}
						}
					} catch (IOException e) {
					}
					tFile.close();
				}
			}
			else {
				Log.v("INSTALLED PACKAGES", "0");
				dir = new File(renronexMain.cfgDir.getPath() + "/packages.dat");
				if(dir.exists())
					dir.delete();
				// The fields are cleared in place rather than the object replaced, so the empty
				// fileName makes later code treat dataPack as unset.
				dataPack.Type = 0;
				dataPack.Title = "";
				dataPack.Code = "";
				dataPack.fileName = "";
				dataPack.Size = 0;
				dataPack.Version = 0;
				dataPack.aptPos = 0;
				defaultPack = "";
			}
		}
		else {
			Log.v("INSTALLED PACKAGES", "0");
			dataPack.Type = 0;
			dataPack.Title = "";
			dataPack.Code = "";
			dataPack.fileName = "";
			dataPack.Size = 0;
			dataPack.Version = 0;
			dataPack.aptPos = 0;
			defaultPack = "";
		}
		// Saving here stores any change to defaultPack made above.
		saveConfig();
	}
	
	/**
	 * Adds a package record, or replaces the one with the same Code, and rewrites packages.dat
	 * with every entry. If there was no default pack and the new one is type 0, it becomes the
	 * default. Then it saves and flags an app restart.
	 */
	public void packageInstall(packageDataItem tData) {
		BinaryFile tFile;
		
		File dir;
		int tPos = -1;
		packageDataItem[] newData;
		
		if(installedPackages != null) {
			for (int i = 0; i < installedPackages.length; i++) {
				if(installedPackages[i].Code.compareTo(tData.Code) == 0) {
					tPos = i;
					break;
				}
			}
			// No match means the new record is appended. For example, 3 entries grow to 4, and the
			// new record goes in index 3.
			if(tPos == -1) {
				newData = new packageDataItem[installedPackages.length + 1];
				System.arraycopy(installedPackages, 0, newData, 0, installedPackages.length);
				tPos = installedPackages.length;
			}
			else {
				newData = new packageDataItem[installedPackages.length];
				System.arraycopy(installedPackages, 0, newData, 0, installedPackages.length);
			}
		}
		else {
			newData = new packageDataItem[1];
			tPos = 0;
		}
		
		newData[tPos] = tData;
		
		dir = new File(renronexMain.cfgDir.getPath() + "/packages.dat");
		if(dir.exists())
			dir.delete();
		
		// Write errors are caught and ignored, so the in-memory list below is updated even if the
		// file is incomplete.
		tFile = new BinaryFile(true, "packages.dat", "rw");
		try {
			tFile.writeDWord(newData.length);
			for(int i = 0; i < newData.length; i++) {
				// Inactive entries are kept with an active byte of 0. The next getInstalledPacks
				// deletes their files and drops them.
				if(newData[i].Active)
					tFile.writeByte((short) 1);
				else
					tFile.writeByte((short) 0);
				tFile.writeByte((short) newData[i].Type);
				tFile.writeLengthPrefixString(newData[i].Code);
				tFile.writeLengthPrefixString(newData[i].Title);
				tFile.writeDWord(newData[i].Size);
				tFile.writeDWord(newData[i].Version);
				tFile.writeLengthPrefixString(newData[i].Description);
			}
		} catch (IOException e) {
		}
		tFile.close();
		
		installedPackages = null;
		// installedPackages becomes a new array with the same elements as newData.
		installedPackages = new packageDataItem[newData.length];
		System.arraycopy(newData, 0, installedPackages, 0, newData.length);
		
		// The file name is set here because getInstalledPacks has not yet run on this record to
		// derive it.
		if((defaultPack.length() == 0) && (tData.Type == 0)) {
			dataPack = null;
			dataPack = tData;
			dataPack.fileName = dataPack.Code + ".dat";
			defaultPack = dataPack.Code;
		}
		
		saveConfig();

		// Other code reads appRestart; this method only sets it.
		renronexMain.appRestart = true;
	}

	/**
	 * Marks the first package with a matching Code inactive and rewrites packages.dat. The package
	 * file itself is not deleted here. When no Code matches, nothing is written and no restart is
	 * flagged.
	 */
	public void packageRemove(packageDataItem tData) {
		BinaryFile tFile;
		
		File dir;
		int tPos = -1;
		
		for (int i = 0; i < installedPackages.length; i++) {
			if(installedPackages[i].Code.compareTo(tData.Code) == 0) {
				installedPackages[i].Active = false;
				tPos = i;
				break;
			}
		}
		
		if(tPos >= 0) {

			dir = new File(renronexMain.cfgDir.getPath() + "/packages.dat");
			if(dir.exists())
				dir.delete();
	
			tFile = new BinaryFile(true, "packages.dat", "rw");
			try {
				// The removed entry is still written, with an active byte of 0. The next
				// getInstalledPacks call deletes its file and leaves it out of packages.dat.
				tFile.writeDWord(installedPackages.length);
				for(int i = 0; i < installedPackages.length; i++) {
					if(installedPackages[i].Active)
						tFile.writeByte((short) 1);
					else
						tFile.writeByte((short) 0);
					tFile.writeByte((short) installedPackages[i].Type);
					tFile.writeLengthPrefixString(installedPackages[i].Code);
					tFile.writeLengthPrefixString(installedPackages[i].Title);
					tFile.writeDWord(installedPackages[i].Size);
					tFile.writeDWord(installedPackages[i].Version);
					tFile.writeLengthPrefixString(installedPackages[i].Description);
				}
			} catch (IOException e) {
			}
			tFile.close();
			
			saveConfig();
	
			renronexMain.appRestart = true;
		}
	}

	/**
	 * Fills each <%name%> tag in UrlText. The txt arguments are inserted exactly as given, and the
	 * other tags come from GPS, route and user state. String.replace replaces every occurrence of
	 * a tag, and tags missing from the template are ignored.
	 */
	public String WebParams(String UrlText, String txt1, String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8, String txt9, String txt10, String txt11, String txt12, String txt13) {
		String iRet = UrlText;
		iRet = iRet.replace("<%skynav_id%>", GPSCode);
		// Each positional argument fills several tags meant for different requests. For example,
		// txt1 fills airport, radar, date, acf_speed, card_type, expire_type and file, so the tag
		// present in the template decides where the value lands.
		iRet = iRet.replace("<%airport%>", txt1);
		// The alert tag is always filled with 0, whatever the arguments.
		iRet = iRet.replace("<%alert%>", "0");
		iRet = iRet.replace("<%radar%>", txt1);
		iRet = iRet.replace("<%date%>", txt1);
		iRet = iRet.replace("<%acf_speed%>", txt1);
		iRet = iRet.replace("<%card_type%>", txt1);
		iRet = iRet.replace("<%expire_type%>", txt1);
		iRet = iRet.replace("<%file%>", txt1);
		iRet = iRet.replace("<%function%>", txt2);
		iRet = iRet.replace("<%data%>", txt3);
		iRet = iRet.replace("<%comments%>", txt3);
		iRet = iRet.replace("<%acf_id%>", txt3);
		iRet = iRet.replace("<%card_number%>", txt3);
		iRet = iRet.replace("<%image_name%>", txt3);
		iRet = iRet.replace("<%aircraft%>", txt4);
		iRet = iRet.replace("<%acf_manuf%>", txt4);
		iRet = iRet.replace("<%card_cvv%>", txt4);
		iRet = iRet.replace("<%expire_name%>", txt4);
		iRet = iRet.replace("<%item_path%>", txt4);
		iRet = iRet.replace("<%origin%>", txt5);
		iRet = iRet.replace("<%acf_model%>", txt5);
		iRet = iRet.replace("<%card_expires%>", txt5);
		iRet = iRet.replace("<%expire_value%>", txt5);
		iRet = iRet.replace("<%item_title%>", txt5);
		iRet = iRet.replace("<%dest%>", txt6);
		iRet = iRet.replace("<%acf_fixed%>", txt6);
		iRet = iRet.replace("<%card_zip%>", txt6);
		iRet = iRet.replace("<%expire_description%>", txt6);
		iRet = iRet.replace("<%item_type%>", txt6);
		iRet = iRet.replace("<%time%>", txt7);
		iRet = iRet.replace("<%acf_maint%>", txt7);
		iRet = iRet.replace("<%card_name%>", txt7);
		iRet = iRet.replace("<%flight_type%>", txt8);
		iRet = iRet.replace("<%acf_fuel%>", txt8);
		iRet = iRet.replace("<%card_item%>", txt8);
		iRet = iRet.replace("<%landings%>", txt9);
		iRet = iRet.replace("<%acf_crew%>", txt9);
		iRet = iRet.replace("<%card_currency%>", txt9);
		iRet = iRet.replace("<%fees%>", txt10);
		iRet = iRet.replace("<%acf_other%>", txt10);
		iRet = iRet.replace("<%card_value%>", txt10);
		iRet = iRet.replace("<%acf_burn%>", txt11);
		iRet = iRet.replace("<%acf_hobbs%>", txt12);
		iRet = iRet.replace("<%acf_lands%>", txt13);
		
		// Latitude and longitude go through num2str with 4 as the second argument, the same as the
		// route coordinates below, and the heading uses 2.
		iRet = iRet.replace("<%latitude%>", renronexMain.funcs.num2str(renronexMain.gps.gpsLat, 4d));
		iRet = iRet.replace("<%longitude%>", renronexMain.funcs.num2str(renronexMain.gps.gpsLon, 4d));
		if(renronexMain.isHelicopter)
			iRet = iRet.replace("<%model%>", "1");
		else
			iRet = iRet.replace("<%model%>", "0");
		iRet = iRet.replace("<%callsign%>", UserName);
		// Altitude is cast to int, which truncates any fraction: 1234.9 becomes 1234.
		iRet = iRet.replace("<%altitude%>", String.format("%01d", (int) renronexMain.gps.gpsAlt));
		iRet = iRet.replace("<%speed%>", String.format("%01d", renronexMain.gps.gpsSpeed));
		iRet = iRet.replace("<%hdg%>", renronexMain.funcs.num2str(renronexMain.gps.gpsTrueHdg, 2d));
		iRet = iRet.replace("<%arquivo%>", "pointdata" + GPSCode + ".txt");
		iRet = iRet.replace("<%serverdate%>", gpsDateTime);
		String tString = "0";
		// The flag is read from renronexMain.config, not from this instance's sendPosition field.
		if (renronexMain.config.sendPosition) {
			tString = "1";
		}
		iRet = iRet.replace("<%trsave%>", tString);
		tString = "";
		if (renronexMain.rteData.rteList.size() > 0) {
			// The extra tag holds the route point at rteIndex: its id for a type 0 point,
			// otherwise its latitude and longitude separated by a space.
			routeDataItem tData = renronexMain.rteData.rteList.get(renronexMain.rteData.rteIndex);
			if (tData.type == 0) {
				tString = tData.id;
			} else {
				tString = renronexMain.funcs.num2str(Double.valueOf(tData.lat), 4d) + " " + renronexMain.funcs.num2str(Double.valueOf(tData.lon), 4d);
			}
		}
		iRet = iRet.replace("<%extra%>", tString);
		tString = "";
		// The route tag becomes "AAA - BBB" when both the first and last points are type 0. It
		// becomes "GOTO BBB" when only the last point is type 0, and stays empty when the last
		// point is of another type or the route is empty.
		if (renronexMain.rteData.rteList.size() > 0) {
			routeDataItem tData1 = renronexMain.rteData.rteList.get(0);
			routeDataItem tData2 = renronexMain.rteData.rteList.get(renronexMain.rteData.rteList.size() - 1);
			if (tData2.type == 0) {
				if (tData1.type == 0) {
					tString = tData1.id + " - " + tData2.id;
				} else {
					tString = "GOTO " + tData2.id;
				}
			} else {
				tString = "";
			}
		}
		iRet = iRet.replace("<%route%>", tString);
		return iRet;
	}
	
	/**
	 * All txt tags become empty, and only tags filled from state get values. No encoding is
	 * applied.
	 */
	public String WebData_noSpace(String UrlText) {
		return WebParams(UrlText, "", "", "", "", "", "", "", "", "", "", "", "", "");
	}

	/**
	 * Every argument is percent-encoded by Uri.encode before substitution. This also encodes the <
	 * and % characters, so an argument cannot form a tag that a later replace step would fill.
	 */
	public String WebData(String UrlText, String txt1, String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8, String txt9, String txt10, String txt11,
			String txt12, String txt13) {
		// Replacing spaces afterwards covers values that were not encoded, such as UserName or the
		// route text: "AAA - BBB" becomes "AAA%20-%20BBB".
		return WebParams(UrlText, Uri.encode(txt1), Uri.encode(txt2), Uri.encode(txt3), Uri.encode(txt4), Uri.encode(txt5), Uri.encode(txt6), Uri.encode(txt7),
				Uri.encode(txt8), Uri.encode(txt9), Uri.encode(txt10), Uri.encode(txt11), Uri.encode(txt12), Uri.encode(txt13)).replaceAll(" ", "%20");
	}

	/**
	 * Each shorter WebData overload passes its arguments through and fills the missing trailing
	 * ones with empty strings.
	 */
	public String WebData(String UrlText, String txt1, String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8, String txt9, String txt10, String txt11,
			String txt12) {
		return WebData(UrlText, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt10, txt11, txt12, "");
	}

	public String WebData(String UrlText, String txt1, String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8, String txt9, String txt10, String txt11) {
		return WebData(UrlText, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt10, txt11, "", "");
	}

	public String WebData(String UrlText, String txt1, String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8, String txt9, String txt10) {
		return WebData(UrlText, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, txt10, "", "", "");
	}

	public String WebData(String UrlText, String txt1, String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8, String txt9) {
		return WebData(UrlText, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9, "", "", "", "");
	}

	public String WebData(String UrlText, String txt1, String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8) {
		return WebData(UrlText, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, "", "", "", "", "");
	}

	public String WebData(String UrlText, String txt1, String txt2, String txt3, String txt4, String txt5, String txt6, String txt7) {
		return WebData(UrlText, txt1, txt2, txt3, txt4, txt5, txt6, txt7, "", "", "", "", "", "");
	}

	public String WebData(String UrlText, String txt1, String txt2, String txt3, String txt4, String txt5, String txt6) {
		return WebData(UrlText, txt1, txt2, txt3, txt4, txt5, txt6, "", "", "", "", "", "", "");
	}

	public String WebData(String UrlText, String txt1, String txt2, String txt3, String txt4, String txt5) {
		return WebData(UrlText, txt1, txt2, txt3, txt4, txt5, "", "", "", "", "", "", "", "");
	}

	public String WebData(String UrlText, String txt1, String txt2, String txt3, String txt4) {
		return WebData(UrlText, txt1, txt2, txt3, txt4, "", "", "", "", "", "", "", "", "");
	}

	public String WebData(String UrlText, String txt1, String txt2, String txt3) {
		return WebData(UrlText, txt1, txt2, txt3, "", "", "", "", "", "", "", "", "", "");
	}
	
	public String WebData(String UrlText, String txt1, String txt2) {
		return WebData(UrlText, txt1, txt2, "", "", "", "", "", "", "", "", "", "", "");
	}

	public String WebData(String UrlText, String txt1) {
		return WebData(UrlText, txt1, "", "", "", "", "", "", "", "", "", "", "", "");
	}

	/**
	 * Returns 0 when no active package has the given code, 1 when one exists at tVersion or newer,
	 * and 2 when the installed version is older. For example, installed version 3 with a requested
	 * version 4 gives 2. Inactive entries with the same code are skipped, and the search goes on.
	 */
	public int getStatus(String tCode, int tVersion) {
		int iRet = 0;
		if(installedPackages != null) {
			for (int i = 0; i < installedPackages.length; i++) {
				if((installedPackages[i].Code.compareTo(tCode) == 0) && installedPackages[i].Active) {
					iRet = 1;
					if(installedPackages[i].Version < tVersion)
						iRet = 2;
					break;
				}
			}
		}
		return iRet;
	}

	/**
	 * getBlockSizeLong and getAvailableBlocksLong are API level 18 calls, which the TargetApi
	 * annotation marks.
	 */
	@SuppressLint("NewApi")
	@TargetApi(18)
	public boolean spaceCheck(String tCode, long tSize) {
		// The method requires free space above twice the new size, less the size of an installed
		// package with the same code. For example, a 100 MB download over a 40 MB installed copy
		// needs more than 160 MB free. Free space is measured on the file system that holds
		// data/packages.
		long maxSize = tSize * 2;

		StatFs stat = new StatFs(renronexMain.filesDir.getPath() + "/data/packages");
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		long freeSpace = (availableBlocks * blockSize);
		
		if(installedPackages != null) {
			for (int i = 0; i < installedPackages.length; i++) {
				if(installedPackages[i].Code.compareTo(tCode) == 0) {
					maxSize -= installedPackages[i].Size;
					break;
				}
			}
		}
		if(freeSpace > maxSize)
			return true;
		else
			return false;
	}
	
	/**
	 * Shifts each character's code up by one digit of the key, using the digits in turn and
	 * starting again after the last. Codes above 255 wrap by subtracting 256. An empty input
	 * returns an empty string.
	 */
	private String EncryptString(String tString) {
		String tCode = "163524";
		String iRet = "";
		int tByte, tIndex = 0;

		if(tString.length() > 0) {
			for(int i = 0; i < tString.length(); i++) {
				tByte = tString.charAt(i) + Integer.valueOf(tCode.substring(tIndex, (tIndex + 1))).intValue();
				tIndex++;
				if(tIndex >= tCode.length())
					tIndex = 0;
				// For example, code 255 plus a digit of 3 gives 258, which wraps to 2.
				if(tByte > 255)
					tByte = tByte - 256;
				iRet = iRet + String.valueOf((char) tByte);
			}
		}
		
		return iRet;
	}
	
	/**
	 * Reverses EncryptString by subtracting the same key digits in the same order. The position in
	 * the key must line up with the character position, so a string only decodes correctly as a
	 * whole.
	 */
	private String DecryptString(String tString) {
		String tCode = "163524";
		String iRet = "";
		int tByte, tIndex = 0;

		if(tString.length() > 0) {
			for(int i = 0; i < tString.length(); i++) {
				tByte = tString.charAt(i) - Integer.valueOf(tCode.substring(tIndex, (tIndex + 1))).intValue();
				tIndex++;
				if(tIndex >= tCode.length())
					tIndex = 0;
				// For example, code 2 minus a digit of 3 gives -1, which wraps to 255 and restores
				// the original character.
				if(tByte < 0)
					tByte = tByte + 256;
				iRet = iRet + String.valueOf((char) tByte);
			}
		}
		
		return iRet;
	}
	
}
