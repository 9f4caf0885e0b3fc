package standin;

// Stand-in for the maker's weather and airport-note services: METAR (app_metar.php), TAF
// (app_taf.php) and NOTAM (app_notam.php) from stubs/data/weather/<airport>.txt, stamped with the
// current date the app checks; fuel prices and remarks users send (app_infosave.php), kept in
// memory and read back (app_infoload.php); the weather radar images (app_radar.php) of the boxes
// of Skycare.radars.
//
// weather/<airport>.txt lines (no file: no METAR, no TAF, no NOTAM):
//   METAR;age in days;report        TAF;one line of the forecast        NOTAM;one line
// In them {time} is the stamp's day and hour (DDHH00Z), {d0} today's day of the month, {d1}
// tomorrow's. A METAR is stamped "YYYY/MM/DD HH:00" with the local date less its age.

import java.awt.Color;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Weather {

	/** Notes users sent, by airport: {date dd/MM/yyyy, func (1 AVGAS, 2 JET, 3 comment), text}. */
	static final Map<String, List<String[]>> notes = new HashMap<String, List<String[]>>();

	static void register() {
		StandIn.routes.put("app_metar.php", Weather::metar);
		StandIn.routes.put("app_taf.php", Weather::taf);
		StandIn.routes.put("app_notam.php", Weather::notam);
		StandIn.routes.put("app_infoload.php", Weather::infoLoad);
		StandIn.routes.put("app_infosave.php", Weather::infoSave);
		StandIn.routes.put("app_radar.php", Weather::radar);
	}

	/** The records of the airport's file (none when it has no file). */
	static List<String[]> records(String airport) {
		if (!airport.matches("[A-Z0-9]{4}") || !StandIn.dataFile("weather/" + airport + ".txt").exists())
			return new ArrayList<String[]>();
		return StandIn.readData("weather/" + airport + ".txt");
	}

	/** The last field of each record of a kind, placeholders filled from the stamp and today. */
	static List<String> lines(List<String[]> records, String kind, LocalDateTime stamp) {
		List<String> iRet = new ArrayList<String>();
		LocalDateTime now = LocalDateTime.now();
		for (String[] f : records)
			if (f[0].equals(kind))
				iRet.add(f[f.length - 1].replace("{time}", stamp.format(DateTimeFormatter.ofPattern("ddHH00'Z'")))
					.replace("{d0}", now.format(DateTimeFormatter.ofPattern("dd")))
					.replace("{d1}", now.plusDays(1).format(DateTimeFormatter.ofPattern("dd"))));
		return iRet;
	}

	/** "YYYY/MM/DD HH:00\r\n" + report + "\r\n"; RENRONEX01 when the airport has none. */
	static byte[] metar(StandIn.Request r) {
		List<String[]> records = records(r.get("airport").toUpperCase());
		for (String[] f : records) {
			if (f[0].equals("METAR")) {
				LocalDateTime stamp = LocalDateTime.now().minusDays(Integer.parseInt(f[1]));
				return StandIn.text(stamp.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:00")) + "\r\n" + lines(records, "METAR", stamp).get(0) + "\r\n");
			}
		}
		return StandIn.text("RENRONEX01");
	}

	/** The forecast as the maker's page shows it, inside its PRE block; RENRONEX01 when none. */
	static byte[] taf(StandIn.Request r) {
		List<String> taf = lines(records(r.get("airport").toUpperCase()), "TAF", LocalDateTime.now());
		if (taf.isEmpty())
			return StandIn.text("RENRONEX01");
		return StandIn.text("<html><body><PRE><font face=\"Monospace,Courier\" size=\"+1\">TAF " + String.join("\r\n      ", taf)
			+ "\r\n</font></PRE></body></html>");
	}

	/** RENRONEX00 and the notices, one a line (none: RENRONEX00 alone). */
	static byte[] notam(StandIn.Request r) {
		StringBuilder s = new StringBuilder("RENRONEX00");
		for (String line : lines(records(r.get("airport").toUpperCase()), "NOTAM", LocalDateTime.now()))
			s.append(line).append("\r\n");
		return StandIn.text(s.toString());
	}

	/** RENRONEX00 and "date AVGAS,price;", "date JET,price;", "date,remark;" records, newest first. */
	static byte[] infoLoad(StandIn.Request r) {
		StringBuilder s = new StringBuilder("RENRONEX00");
		synchronized (notes) {
			List<String[]> list = notes.getOrDefault(r.get("airport").toUpperCase(), new ArrayList<String[]>());
			String[] kinds = { " AVGAS", " JET", "" };
			for (int k = 0; k < 3; k++)
				for (int i = list.size() - 1; i >= 0; i--)
					if (list.get(i)[1].equals(String.valueOf(k + 1)))
						s.append(list.get(i)[0]).append(kinds[k]).append(',').append(list.get(i)[2]).append(';');
		}
		return StandIn.text(s.toString());
	}

	/** Keeps one price (func 1 AVGAS, 2 JET) or remark (3): RENRONEX00; a bad value: RENRONEX97. */
	static byte[] infoSave(StandIn.Request r) {
		String func = r.get("func"), data = r.get("data").trim();
		if (!r.get("airport").matches("[A-Za-z0-9]{4}") || !func.matches("[123]") || data.isEmpty() || data.contains(";")
				|| (!func.equals("3") && !data.matches("[0-9]+([.,][0-9]+)?")))
			return StandIn.text("RENRONEX97");
		synchronized (notes) {
			notes.computeIfAbsent(r.get("airport").toUpperCase(), k -> new ArrayList<String[]>())
				.add(new String[] { LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), func, data });
		}
		return StandIn.text("RENRONEX00");
	}

	/** The image of a radar box (radar.txt: its file type and size), one colour a type; none: 404. */
	static byte[] radar(StandIn.Request r) throws Exception {
		Color[] colours = { new Color(0x2E, 0x9E, 0x3A), new Color(0x2E, 0x9E, 0x3A), new Color(0xF0, 0xD0, 0x20), new Color(0xE0, 0xE0, 0xE0) };
		for (String[] f : Skycare.radars)
			if (f[2].equals(r.get("radar")))
				return Packages.image(Integer.parseInt(f[8]), Integer.parseInt(f[9]), colours[Integer.parseInt(f[0])], f[3]);
		return null;
	}
}
