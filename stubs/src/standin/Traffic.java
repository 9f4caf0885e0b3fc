package standin;

// Stand-in for the maker's who-is-flying service and flight history.
// app_trafego.php: records the sender's position (skynav, lat, lon, alt, speed, hdg, model,
// route, extra, callsign; with save=1 also into the sender's history under its date, "yyyy-MM-dd
// HH:mm:ss") and answers the others heard from in the last 10 minutes, plus the aircraft of
// stubs/data/traffic.txt: "RENRONEX00" then "id,callsign,status,route,lat,lon,model,alt,speed,
// hdg,extra,mode,alert,type;" an aircraft (type 1 helicopter).
// app_upload.php + app_bloco.php: positions the app stored while the server could not be
// reached, uploaded as pointdata<GPSCode>.txt (lines "code,lat,lon,route,model,callsign,alt,
// speed,alert,extra,date,hdg"), then processed into the history.
// app_historico.php: func=1 the dates of the user's history, "RENRONEX00" then "yyyy-MM-dd;"
// each; func=2 with date the fixes of that date, newest first, "lat,lon,HH:mm:ss,speed,alt;".

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class Traffic {

	static class Fix {
		String code, callsign = "", route = "", extra = "", lat, lon, alt, speed, hdg, model = "0", alert = "0";
		long heard;
	}

	/** GPSCode -> last position. */
	static final Map<String, Fix> last = new ConcurrentHashMap<String, Fix>();
	/** GPSCode -> date -> "HH:mm:ss,lat,lon,speed,alt" records. */
	static final Map<String, TreeMap<String, List<String>>> history = new ConcurrentHashMap<String, TreeMap<String, List<String>>>();
	/** Uploaded offline files by name, until app_bloco.php processes them. */
	static final Map<String, String> uploads = new ConcurrentHashMap<String, String>();
	static List<Fix> fixed = new ArrayList<Fix>();

	static void register() {
		// traffic.txt: code;callsign;route;lat;lon;alt;speed;hdg;model
		for (String[] f : StandIn.readData("traffic.txt")) {
			if (f.length < 9)
				continue;
			Fix x = new Fix();
			x.code = f[0];
			x.callsign = f[1];
			x.route = f[2];
			x.lat = f[3];
			x.lon = f[4];
			x.alt = f[5];
			x.speed = f[6];
			x.hdg = f[7];
			x.model = f[8];
			fixed.add(x);
		}
		StandIn.routes.put("app_trafego.php", Traffic::traffic);
		StandIn.routes.put("app_upload.php", Traffic::upload);
		StandIn.routes.put("app_bloco.php", Traffic::process);
		StandIn.routes.put("app_historico.php", Traffic::flights);
	}

	static byte[] traffic(StandIn.Request r) {
		Fix me = new Fix();
		me.code = r.get("skynav");
		me.callsign = r.get("callsign");
		me.route = r.get("route");
		me.extra = r.get("extra");
		me.lat = r.get("lat");
		me.lon = r.get("lon");
		me.alt = r.get("alt");
		me.speed = r.get("speed");
		me.hdg = r.get("hdg");
		me.model = r.get("model");
		me.alert = r.get("alert");
		me.heard = System.currentTimeMillis();
		if (me.code.length() == 0 || me.lat.length() == 0 || me.lon.length() == 0)
			return StandIn.text("RENRONEX91");
		last.put(me.code, me);
		if (r.get("save").equals("1"))
			record(me.code, r.get("date"), me.lat, me.lon, me.speed, me.alt);
		StringBuilder s = new StringBuilder("RENRONEX00");
		List<Fix> others = new ArrayList<Fix>(fixed);
		for (Fix x : last.values())
			if (!x.code.equals(me.code) && me.heard - x.heard < 600000)
				others.add(x);
		for (Fix x : others) {
			String[] rec = { x.code, x.callsign, "1", x.route, x.lat, x.lon, x.model, x.alt, x.speed, x.hdg, x.extra, "0", x.alert,
					x.model.equals("1") ? "1" : "0" };
			s.append(String.join(",", rec).replace(";", "")).append(';');
		}
		return StandIn.text(s.toString());
	}

	static byte[] upload(StandIn.Request r) {
		StandIn.Part file = r.parts.get("uploadedfile");
		if (file == null || file.filename.length() == 0)
			return StandIn.text("RENRONEX91");
		uploads.put(file.filename, file.text());
		return StandIn.text("RENRONEX00");
	}

	static byte[] process(StandIn.Request r) {
		String data = uploads.remove(r.get("file"));
		if (data == null)
			return StandIn.text("RENRONEX91");
		for (String line : data.split("\r?\n")) {
			String[] f = line.split(",", -1);
			if (f.length >= 12 && f[0].equals(r.get("skynav")))
				record(f[0], f[10], f[1], f[2], f[7], f[6]);
		}
		return StandIn.text("RENRONEX00");
	}

	static synchronized void record(String code, String date, String lat, String lon, String speed, String alt) {
		if (date.length() < 19)
			date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		history.computeIfAbsent(code, k -> new TreeMap<String, List<String>>()).computeIfAbsent(date.substring(0, 10), k -> new ArrayList<String>())
				.add(date.substring(11, 19) + "," + lat + "," + lon + "," + speed + "," + alt);
	}

	static synchronized byte[] flights(StandIn.Request r) {
		TreeMap<String, List<String>> mine = history.getOrDefault(r.get("skynav"), new TreeMap<String, List<String>>());
		StringBuilder s = new StringBuilder("RENRONEX00");
		if (r.get("func").equals("1")) {
			for (String date : mine.descendingKeySet())
				s.append(date).append(';');
		} else {
			List<String> fixes = new ArrayList<String>(mine.getOrDefault(r.get("date"), new ArrayList<String>()));
			fixes.sort(java.util.Collections.reverseOrder());
			for (String f : fixes) {
				String[] p = f.split(",");
				s.append(p[1]).append(',').append(p[2]).append(',').append(p[0]).append(',').append(p[3]).append(',').append(p[4]).append(';');
			}
		}
		return StandIn.text(s.toString());
	}
}
