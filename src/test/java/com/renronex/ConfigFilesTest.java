/*
 * Round-trips app state through configFuncs under Robolectric. The first test fills renronexMain
 * statics, the shared gps object, config fields and the aircraft, log and expiry lists, then calls
 * saveConfig. It then builds a new configFuncs and checks that its constructor has put every value
 * back, including when the recovery file is damaged. The second test lays out package files and a
 * hand-written packages.dat through BinaryFile, then calls getInstalledPacks to see which package
 * becomes the data pack and which one is dropped.
 */
package com.renronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings file and the package list, written and read through configFuncs. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFilesTest extends AppTestBase {

	@Test
	public void settingsSurviveARestart() throws Exception {
		startApp();
		// cfg is the instance that startApp created, and gps, fltAcf, fltLog and myExpires are
		// only set again by that start, since resetApp nulls them; so startApp has to come before
		// any of the writes below.
		configFuncs cfg = renronexMain.config;
		renronexMain.isHelicopter = true;
		renronexMain.mapShowNorth = false;
		renronexMain.mapSize = 768;
		renronexMain.gps.gpsLat = -23.5;
		renronexMain.gps.gpsLon = -46.75;
		cfg.distanceUnits = 2;
		cfg.volumeUnits = 1;
		cfg.currency = "US$";
		cfg.stallSpeed = 55;
		cfg.UserMail = "pilot@example.com";
		cfg.UserName = "PR-ABC";
		cfg.UserpWord = "s3cret";
		cfg.GPSCode = "ABC123";
		cfg.UserValidate = "20301231";
		cfg.alertPhone = new phoneNumberItem[] { new phoneNumberItem("", "5511999990000") };
		flightAircraftItem acf = new flightAircraftItem();
		acf.tailNumber = "PR-ABC";
		acf.model = "C172";
		acf.speed = 110;
		acf.hourFuel = 120.5;
		flightAircraftExpires exp = new flightAircraftExpires();
		exp.expireTitle = "ANNUAL";
		exp.expires = "20300101";
		acf.Add(exp);
		renronexMain.fltAcf.Add(acf, false);
		flightLogItem flight = new flightLogItem();
		flight.aircraft = "PR-ABC";
		flight.originDate = "20240518";
		flight.originTime = "12:30";
		flight.origin = "SBMT";
		flight.destination = "SBJD";
		flight.flightTime = 1.5;
		flight.Landings = 2;
		flight.fees = 35.25;
		renronexMain.fltLog.Add(flight, false);
		flightAircraftExpires cert = new flightAircraftExpires();
		cert.expireTitle = "MEDICAL";
		cert.expires = "20291130";
		renronexMain.myExpires.Add(cert, false);
		// A single saveConfig call writes the statics, the config fields and the three lists, and
		// the assertions below read back only what this save stored.
		cfg.saveConfig();

		// These two statics are flipped back by hand, so the asserts on them can only pass if the
		// constructor below reloads them; the other statics still hold their set values and prove
		// nothing about the reload.
		renronexMain.isHelicopter = false;
		renronexMain.mapShowNorth = true;
		// Building a new configFuncs is what reads the settings: it replaces the static config and
		// refills fltAcf, fltLog and myExpires, as the asserts on those lists show.
		renronexMain.config = new configFuncs(renronexMain.context);
		cfg = renronexMain.config;

		assertTrue(renronexMain.isHelicopter);
		assertFalse(renronexMain.mapShowNorth);
		assertEquals(768, renronexMain.mapSize);
		assertEquals(-23.5, renronexMain.gps.gpsLat, 1e-5);
		assertEquals(-46.75, renronexMain.gps.gpsLon, 1e-5);
		assertEquals(2, cfg.distanceUnits);
		assertEquals(1, cfg.volumeUnits);
		assertEquals("US$", cfg.currency);
		assertEquals(55, cfg.stallSpeed);
		assertEquals("pilot@example.com", cfg.UserMail);
		assertEquals("PR-ABC", cfg.UserName);
		assertEquals("s3cret", cfg.UserpWord);
		assertEquals("ABC123", cfg.GPSCode);
		assertEquals("20301231", cfg.UserValidate);
		assertEquals("5511999990000", cfg.alertPhone[0].phoneNo);
		flightAircraftItem acf2 = renronexMain.fltAcf.aircraftList.get(0);
		assertEquals("C172", acf2.model);
		assertEquals(120.5, acf2.hourFuel, 1e-9);
		assertEquals("ANNUAL", acf2.expireData.get(0).expireTitle);
		assertEquals("20300101", acf2.expireData.get(0).expires);
		flightLogItem flight2 = renronexMain.fltLog.logList.get(0);
		assertEquals("SBJD", flight2.destination);
		assertEquals("12:30", flight2.originTime);
		assertEquals(1.5, flight2.flightTime, 1e-9);
		assertEquals(35.25, flight2.fees, 1e-9);
		assertEquals(2, flight2.Landings);
		assertEquals("MEDICAL", renronexMain.myExpires.expireData.get(0).expireTitle);

		// a damaged recovery file gives way to the saved settings
		try (RandomAccessFile recovery = new RandomAccessFile(new File(renronexMain.filesDir, "data/recovery.dat"), "rw")) {
			// setLength(20) cuts the file to 20 bytes, or pads it with zeros if it was shorter,
			// and "rw" creates the file if it is absent, so the damaged case holds either way.
			recovery.setLength(20);
		}
		// This second load has to pass over the broken recovery data and still give the values
		// saved above.
		renronexMain.config = new configFuncs(renronexMain.context);
		assertEquals("US$", renronexMain.config.currency);
		assertEquals("SBJD", renronexMain.fltLog.logList.get(0).destination);
	}

	@Test
	public void anInstalledDataPackageIsRegistered() throws Exception {
		startApp();
		// SP.dat is 70 bytes with airport index 300; XX.dat is 40 bytes with index 0.
		writeDat("data/packages/SP.dat", 70, 300);
		writeDat("data/packages/XX.dat", 40, 0);
		// packages.dat holds a DWord record count, then one record per package: two bytes, the
		// code, a title, two DWords and a trailing string. Both records carry 70 in the first
		// DWord, which matches SP.dat's length but not XX.dat's 40 bytes.
		BinaryFile list = new BinaryFile(true, "packages.dat", "rw");
		list.writeDWord(2);
		for (String code : new String[] { "XX", "SP" }) {
			list.writeByte((short) 1);
			list.writeByte((short) 0);
			list.writeLengthPrefixString(code);
			list.writeLengthPrefixString(code + " airports");
			list.writeDWord(70);
			list.writeDWord(3);
			list.writeLengthPrefixString("");
		}
		list.close();

		// After this call SP is the dataPack, its aptPos is read back from offset 57 of its file,
		// and XX.dat is deleted, as the asserts show.
		renronexMain.config.getInstalledPacks();

		assertEquals("SP", renronexMain.config.dataPack.Code);
		assertEquals(300, renronexMain.config.dataPack.aptPos);
		assertFalse(files("data/packages/XX.dat").exists());
		// Reading the list a second time finds only one package, so the dropped package does not
		// come back on a reread.
		renronexMain.config.getInstalledPacks();
		assertEquals(1, renronexMain.config.installedPackages.length);
	}

	/** A package file of the given size, with the airport index position at offset 57. */
	private void writeDat(String path, int size, int aptPos) throws Exception {
		RandomAccessFile f = new RandomAccessFile(new File(renronexMain.filesDir, path), "rw");
		// setLength zero-fills the file, so every byte except the two written below stays zero.
		f.setLength(size);
		f.seek(57);
		// aptPos is written as two bytes: the low seven bits with the top bit set, then the value
		// shifted right by seven. For example, 300 gives 0x80|44 = 0xAC, then 2. Values of 2^15 or
		// more lose bits.
		f.write(new byte[] { (byte) (0x80 | (aptPos & 0x7f)), (byte) (aptPos >> 7) });
		f.close();
	}
}
