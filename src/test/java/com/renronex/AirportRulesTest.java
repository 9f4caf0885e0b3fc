/*
 * Tests aptFuncs' decoders without network access. METAR, TAF and NOTAM replies go in as strings
 * or bytes and come out as rows in the shared rows list, each row a map with a text and a type.
 * The tests check code 0 for decoded replies and the other codes for marker and malformed replies,
 * which leave the list empty. The last two tests write a 40-point data package in the byte layout
 * aptFuncs reads, then check lookup by ID and the nearest-point search against it. isHelicopter is
 * static, so it is set false before each test.
 */
package com.renronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The decoding rules of the airport and weather jobs: METAR, TAF, NOTAM, the package index. */
@RunWith(RobolectricTestRunner.class)
public class AirportRulesTest extends AppTestBase {

	renronexMain main;
	aptFuncs apt = new aptFuncs();
	/**
	 * Reused by every decode; successive decodes within one test show that each one replaces the
	 * list's content.
	 */
	List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	@Before
	public void start() {
		main = startApp().get();
		renronexMain.isHelicopter = false;
	}

	/**
	 * Builds a reply in the form the decoder expects: a line dated age days before today at 12:00,
	 * then the report line. An age of 1 makes the report stale.
	 */
	static String metar(int age, String groups) {
		return LocalDate.now().minusDays(age).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " 12:00\r\nSBGR 181200Z " + groups + "\r\n";
	}

	List<String> texts() {
		List<String> iRet = new ArrayList<String>();
		for (HashMap<String, String> r : rows)
			iRet.add(r.get("text"));
		return iRet;
	}

	@Test
	public void metarGroups() {
		String day = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		String m = metar(0, "27015G25KT 240V300 0800 +TSGR -DZ OVC005 BKN010CB SCT020TCU FEW030 M03/M07 Q0998");
		assertEquals(0, apt.translateMetar(main, m, rows));
		// The first row starts with the icon digit before the date. Wind is listed last although
		// it comes first in the report, M marks a negative temperature, and + marks heavy
		// intensity.
		assertEquals(Arrays.asList("4" + day + " - 12:00z", "Visibility", "0800 m", "Weather", "Heavy thunderstorm (hail)", "Clouds", "Overcast 500 FT",
			"Broken 1000 FT (CB)", "Scattered 2000 FT (TCU)", "Few 3000 FT", "Temperature / dew point", "-03/-07ºC", "Pressure (QNH)", "0998Hpa", "Wind",
			"270º/15Kt Gust. 25 var 240º-300º"), texts());
		// Type 2 marks the date row, 1 a heading and 0 a value under that heading.
		assertEquals(Arrays.asList("2", "1", "0"), Arrays.asList(rows.get(0).get("type"), rows.get(1).get("type"), rows.get(2).get("type")));
		assertEquals("270º/15Kt Gust. 25 var 240º-300º", apt.getMetarWind(m));
		assertEquals(0, apt.translateMetar(main, metar(0, "36010KT 9999 CAVOK 05/M02 Q1020"), rows));
		// 9999 becomes ">10Km" and CAVOK adds a second visibility row; subList(1, ...) skips the
		// date row.
		assertEquals(Arrays.asList("Visibility", ">10Km", "Visibility", "CAVOK", "Temperature / dew point", "05/-02ºC", "Pressure (QNH)", "1020Hpa", "Wind",
			"360º/10Kt"), texts().subList(1, rows.size()));
		assertEquals(0, apt.translateMetar(main, metar(0, "10SM -SN"), rows));
		assertEquals(Arrays.asList("Visibility", "10SM", "Weather", "Light snow"), texts().subList(1, rows.size()));
		// an automated report's unmeasured cloud heights
		assertEquals(0, apt.translateMetar(main, metar(0, "AUTO 09005KT 9999 BKN///CB OVC///"), rows));
		assertEquals(Arrays.asList("Clouds", "Broken /// FT (CB)", "Overcast /// FT"), texts().subList(3, 6));
		// icons: rain over clouds whatever the order, storms shown as rain or snow
		String[][] icons = { { "OVC010", "1" }, { "FEW020", "2" }, { "CAVOK", "3" }, { "-RA BKN020", "4" }, { "BKN020 -RA", "4" }, { "SN", "5" }, { "SH", "6" },
			{ "TS", "7" }, { "TSRA", "8" }, { "+TSSN", "9" } };
		for (String[] i : icons)
			assertEquals(i[0], Integer.parseInt(i[1]), apt.getMetarIcon(metar(0, i[0])));
		// In the decoded list a storm takes the rain or snow icon, 4 or 5, while getMetarIcon
		// gives 8 for the same TSRA.
		apt.translateMetar(main, metar(0, "TSRA"), rows);
		assertEquals('4', texts().get(0).charAt(0));
		apt.translateMetar(main, metar(0, "TSSN"), rows);
		assertEquals('5', texts().get(0).charAt(0));
	}

	@Test
	public void metarMarkersAndDates() {
		// Each reply is refused with the code shown: the RENRONEX markers as they stand, a report
		// dated yesterday, a NIL report and an HTML error page. None of them leaves rows, and
		// validMetar rejects them all.
		String[][] replies = { { "RENRONEX99", "99" }, { metar(0, "RENRONEX98"), "98" }, { "RENRONEX01", "1" }, { metar(1, "09005KT 9999"), "1" },
			{ "SBGR NIL", "1" }, { "<html><body>404 Not Found</body></html>", "1" } };
		for (String[] r : replies) {
			assertEquals(r[0], Integer.parseInt(r[1]), apt.translateMetar(main, r[0], rows));
			assertTrue(rows.isEmpty());
			assertFalse(r[0], apt.validMetar(r[0]));
		}
		assertTrue(apt.validMetar(metar(0, "09005KT 9999")));
		// A marker gives no icon and no wind, whatever text follows it.
		for (String r : new String[] { "RENRONEX99", "RENRONEX98 27015KT", "RENRONEX01", "RENRONEX" }) {
			assertEquals(0, apt.getMetarIcon(r));
			assertEquals("", apt.getMetarWind(r));
		}
	}

	static String taf(String body) {
		// Wraps a body in the PRE and font markup that translateTaf accepts; the last two replies
		// below lack the closing markup and fail with 1.
		return "<html><PRE><font face=\"Monospace,Courier\" size=\"+1\">TAF " + body + "\r\n</font></PRE></html>";
	}

	@Test
	public void tafPeriods() {
		assertEquals(0, apt.translateTaf(main, taf("SBGR 180500Z 1806/1812 20005KT 9999 NOSIG"), rows));
		// A validity within one day prints the day only once, and NOSIG adds no row.
		assertEquals(Arrays.asList("18 06:00z - 12:00z", "Wind", "200º/05Kt", "Visibility", ">10Km"), texts());
		assertEquals(0, apt.translateTaf(main, taf("SBGR 180500Z 1806/1812 20005KT 170V230 9999"), rows));
		assertEquals("200º/05Kt var 170º-230º", texts().get(2));
		assertEquals(0, apt.translateTaf(main, taf("SBGR 181100Z 1812/1912 10010KT 8000 BKN020\r\n PROB40 TEMPO 1815/1818 4000 TSRA\r\n TEMPO 1820/1822 BR\r\n"
			+ " BECMG 1900/1902 OVC008 PROB30 1903/1906 -RA FM191000 12012KT 2500"), rows));
		// Rows are grouped by element, and each change group follows the base value with its
		// period and [nn%] chance. A day prefix appears only when the day differs from the start
		// day 18, and FM191000 shows as a single time.
		assertEquals(Arrays.asList("18 12:00z - 19 12:00z", "Wind", "100º/10Kt", "19 10:00z 120º/12Kt", "Visibility", "8000 m", "15:00z - 18:00z [40%] 4000 m",
			"19 10:00z 2500 m", "Clouds", "Broken 2000 FT", "19 00:00z - 02:00z Overcast 800 FT", "Weather",
			"15:00z - 18:00z [40%] Thunderstorm, rain", "20:00z - 22:00z Mist", "19 03:00z - 06:00z [30%] Light rain"), texts());
		// a PROBnn group on its own, after a period with weather, still shows its weather row
		assertEquals(0, apt.translateTaf(main, taf("SBJD 161100Z 1612/1712 18008KT 9999 -RA BKN020 TEMPO 1614/1618 4000 RA PROB40 1620/1623 2000 BR"
			+ " FM170300 09005KT CAVOK"), rows));
		// Only the weather rows are compared, from the Weather heading to the end of the list.
		assertEquals(Arrays.asList("Weather", "Light rain", "14:00z - 18:00z Rain", "20:00z - 23:00z [40%] Mist"), texts().subList(texts().indexOf("Weather"), rows.size()));
		String[][] replies = { { "RENRONEX99", "99" }, { taf("RENRONEX98"), "98" }, { "RENRONEX01", "1" }, { "TAF SBGR 181100Z 1812/1912 10010KT 8000", "1" },
			{ "<PRE><font face=\"Monospace,Courier\" size=\"+1\">TAF SBGR 181100Z 1812/1912 10010KT 8000", "1" } };
		for (String[] r : replies)
			assertEquals(r[0], Integer.parseInt(r[1]), apt.translateTaf(main, r[0], rows));
	}

	@Test
	public void notamTitlesAndMarkers() {
		byte[] notam = ("RENRONEX00(A0123/24 NOTAMN)\r\nPer\u00edodo: 01 0900 A 01 1800\r\n  TWY A FECHADA  \r\nX\r\n\r\n--------\r\nPeriodo: DIARIO\r\n"
			+ "ILS FORA").getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(0, apt.translateNotam(notam, rows));
		// Lines are trimmed and upper-cased. Both spellings of the period line come out as the
		// same heading of type 1, while the lone X line, the dashes and the blank lines give no
		// row.
		assertEquals(Arrays.asList("PERÍODO: 01 0900 A 01 1800", "TWY A FECHADA", "PERÍODO: DIARIO", "ILS FORA"), texts());
		assertEquals(Arrays.asList("1", "0", "1", "0"), Arrays.asList(rows.get(0).get("type"), rows.get(1).get("type"), rows.get(2).get("type"), rows.get(3).get("type")));
		// A bare 00 marker decodes to nothing and 99 and 98 keep their codes. An unknown marker, a
		// short one and another prefix give 1, as does the null reply below.
		String[][] replies = { { "RENRONEX00", "0" }, { "RENRONEX99", "99" }, { "RENRONEX98 X", "98" }, { "RENRONEX97", "1" }, { "RENRONEX0", "1" },
			{ "SKYNAVXX00 TWY A", "1" } };
		for (String[] r : replies) {
			assertEquals(r[0], Integer.parseInt(r[1]), apt.translateNotam(r[0].getBytes(StandardCharsets.ISO_8859_1), rows));
			assertTrue(rows.isEmpty());
		}
		assertEquals(1, apt.translateNotam(null, rows));
	}

	/**
	 * Writes the n low bytes of v, least significant first, as BinaryFile writes words.
	 */
	static void le(ByteArrayOutputStream o, long v, int n) {
		for (int i = 0; i < n; i++)
			o.write((int) (v >> (8 * i)));
	}

	/**
	 * Uses the same 7-bit encoding as BinaryFile.writeVBLong.
	 */
	static void vb(ByteArrayOutputStream o, long v) {
		for (; v >= 0x80; v >>>= 7)
			o.write((int) (v & 0x7f) | 0x80);
		o.write((int) v);
	}

	/**
	 * A data package of 40 points SB00..SB39 (index sorted), in the layout aptFuncs reads: SB05 a
	 * heliport, SB30 0.02º south of SB29, the others 0.1º apart, made the app's active package.
	 */
	void packageOf40() throws Exception {
		// Index and records are built separately and joined at the end, since each index entry
		// needs its record's offset.
		ByteArrayOutputStream index = new ByteArrayOutputStream(), records = new ByteArrayOutputStream(), file = new ByteArrayOutputStream();
		le(index, 40, 4);
		for (int i = 0; i < 40; i++) {
			// Each index slot is 12 bytes: the 4-character ID, the record offset as a
			// variable-length number, and zero padding.
			int slot = index.size();
			index.write(String.format("SB%02d", i).getBytes(StandardCharsets.ISO_8859_1));
			// Offsets count from the start of the index: 4 bytes of count plus 40 slots of 12
			// bytes put the first record at 484.
			vb(index, 4 + 12 * 40 + records.size());
			while (index.size() < slot + 12)
				index.write(0);
			// Each record takes 37 bytes: 1 + 7 for the name, 4 + 4 for the position, 2, 4 for the
			// altitude, 1, 8 and 6.
			vb(records, 7);
			records.write(String.format("ponto%02d", i).getBytes(StandardCharsets.ISO_8859_1));
			// Latitude is stored as degrees times 180000, rounded: point 1 at -20.1 gives
			// -3618000, and SB30 at -22.92 sits 0.02 south of SB29 at -22.9.
			le(records, Math.round((i == 30 ? -22.92 : -20 - 0.1 * i) * 180000), 4);
			le(records, Math.round(-46.0 * 180000), 4);
			// A 0 in the first of these two bytes is what makes SB05 the heliport.
			records.write(new byte[] { (byte) (i == 5 ? 0 : 1), 0 });
			le(records, 100 * i, 4);
			records.write(1);
			le(records, 0, 8);
			records.write(new byte[6]);
		}
		// 57 zero bytes, the one-byte number 64 and 6 more bytes put the index at offset 64, the
		// value set as aptPos below.
		file.write(new byte[57]);
		vb(file, 64);
		file.write(new byte[6]);
		index.writeTo(file);
		records.writeTo(file);
		files("data/packages").mkdirs();
		try (FileOutputStream out = new FileOutputStream(files("data/packages/IDX.dat"))) {
			file.writeTo(out);
		}
		renronexMain.config.dataPack.fileName = "IDX.dat";
		renronexMain.config.dataPack.aptPos = 64;
	}

	@Test
	public void packageIndexFindsEveryIdAndNoOther() throws Exception {
		packageOf40();
		for (int i = 0; i < 40; i++) {
			// IDs must match exactly: a short one, one past the last, an unknown one and a
			// lower-case one all miss.
			apt.AirportReadID(String.format("SB%02d", i));
			assertTrue("SB" + i, apt.aptData.Loaded);
			assertEquals(String.format("PONTO%02d", i), apt.aptData.aptName);
			assertEquals(100 * i, apt.aptData.aptAlt);
			assertEquals(i == 30 ? -22.92 : -20 - 0.1 * i, apt.aptData.aptLat, 1e-5);
			assertEquals(0, apt.aptData.aptRWY.length);
		}
		for (String id : new String[] { "SA99", "SB0A", "SB1", "SB40", "SBSP", "sb01" }) {
			apt.AirportReadID(id);
			assertFalse(id, apt.aptData.Loaded);
		}
	}

	@Test
	public void airportNearTakesTheNearestWithin12Nm() throws Exception {
		packageOf40();
		// The first point is 0.5' (0.5 Nm) south of SB10 at -21.0. The second is 0.005º from SB30
		// and 0.015º from SB29, so SB30 wins. The third is 1' of longitude east of SB11. The
		// fourth sits on the heliport SB05 and expects no result for an aeroplane. The last is
		// about 5º from every point.
		double[][] gps = { { -21.0 - 0.5 / 60, -46.0 }, { -22.915, -46.0 }, { -21.1, -46.0 + 1.0 / 60 }, { -20.5, -46.0 }, { -15.0, -47.0 } };
		String[] near = { "SB10", "SB30", "SB11", "", "" };
		try {
			for (int i = 0; i < gps.length; i++) {
				// The GPS fields and the call's arguments are given the same position.
				renronexMain.gps.gpsLat = gps[i][0];
				renronexMain.gps.gpsLon = gps[i][1];
				assertEquals("at " + Arrays.toString(gps[i]), near[i], apt.AirportNear(gps[i][0], gps[i][1]));
			}
			// the heliport SB05 only for a helicopter
			renronexMain.gps.gpsLat = -20.5;
			renronexMain.gps.gpsLon = -46.0;
			renronexMain.isHelicopter = true;
			assertEquals("SB05", apt.AirportNear(-20.5, -46.0));
		} finally {
			// Reset in finally because the flag is static and would otherwise carry into later
			// tests.
			renronexMain.isHelicopter = false;
		}
	}
}
