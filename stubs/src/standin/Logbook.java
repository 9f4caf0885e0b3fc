package standin;

// Stand-in for the maker's logbook services: each user's flights (app_logbook.php), aircraft with
// their costs and expiries (app_aircraft.php) and pilot certificates (app_expires.php), kept in
// memory by the request's skynav (the user's GPSCode) and seeded from stubs/data/logbook.txt.
// Query names as in Skycare's header. Replies: "RENRONEX00" for a good upload or delete; for a
// list, "RENRONEX00" and records ended by ';' with ',' between fields, in the forms flightLog,
// flightAircraft and flightUserExpires read. The app drops a trailing empty field, so a record
// never ends with one (an empty last field is sent as a space).

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Logbook {

	static class Store {
		/** Flights by date (yyyy-MM-dd HH:mm:ss) and aircraft: type,yyyyMMddHHmm,aircraft,origin,dest,time,landings,fees,comments. */
		final Map<String, String[]> flights = new LinkedHashMap<String, String[]>();
		/** Aircraft by tail: tail,manuf,model,speed,fixed,maint,fuel,crew,other,burn,hobbs,lands. */
		final Map<String, String[]> aircraft = new LinkedHashMap<String, String[]>();
		/** Expiries by tail: type,title,value,description each. */
		final Map<String, List<String[]>> expiries = new LinkedHashMap<String, List<String[]>>();
		/** Certificates by title: the date yyyyMMdd. */
		final Map<String, String> certificates = new LinkedHashMap<String, String>();
	}

	static final Map<String, Store> stores = new LinkedHashMap<String, Store>();

	static void register() {
		// logbook.txt: GPSCode;F;type;yyyyMMddHHmm;aircraft;origin;dest;hours;landings;fees;comments
		//              GPSCode;A;tail;manuf;model;speed kt;fixed;maint;fuel;crew;other (money/h);burn L/h;hours;landings
		//              GPSCode;E;tail;type (0 date, 1 hours, 2 landings);title;yyyyMMdd, hours or landings;action
		//              GPSCode;C;title;yyyyMMdd
		for (String[] f : StandIn.readData("logbook.txt")) {
			Store s = store(f[0]);
			String[] v = java.util.Arrays.copyOfRange(f, 2, f.length);
			switch (f[1]) {
				case "F":
					s.flights.put(v[1] + v[2], v);
					break;
				case "A":
					s.aircraft.put(v[0], v);
					s.expiries.put(v[0], new ArrayList<String[]>());
					break;
				case "E":
					s.expiries.get(v[0]).add(java.util.Arrays.copyOfRange(v, 1, v.length));
					break;
				case "C":
					s.certificates.put(v[0], v[1]);
					break;
			}
		}
		StandIn.routes.put("app_logbook.php", Logbook::flights);
		StandIn.routes.put("app_aircraft.php", Logbook::aircraft);
		StandIn.routes.put("app_expires.php", Logbook::certificates);
	}

	static synchronized Store store(String code) {
		Store s = stores.get(code);
		if (s == null) {
			s = new Store();
			stores.put(code, s);
		}
		return s;
	}

	/** The user's store, or null for a skynav no account has. */
	static Store user(StandIn.Request r) {
		String code = r.get("skynav");
		return Accounts.byCode(code) == null && !stores.containsKey(code) ? null : store(code);
	}

	/** The fields joined by ',' and ended by ';', an empty last field sent as a space. */
	static void record(StringBuilder out, String... f) {
		for (int i = 0; i < f.length; i++)
			out.append(i > 0 ? "," : "").append(i == f.length - 1 && f[i].isEmpty() ? " " : f[i]);
		out.append(';');
	}

	// func 1 list, 2 save (the key is date and aircraft), 3 delete
	static byte[] flights(StandIn.Request r) {
		Store s = user(r);
		if (s == null)
			return StandIn.text("RENRONEX99");
		synchronized (s) {
			// date comes as yyyy-MM-dd HH:mm:ss, listed as yyyyMMddHHmm
			String date = r.get("date").replaceAll("[^0-9]", "");
			String key = (date.length() >= 12 ? date.substring(0, 12) : date) + r.get("aircraft");
			switch (r.get("func")) {
				case "1":
					StringBuilder out = new StringBuilder("RENRONEX00");
					for (String[] f : s.flights.values())
						record(out, f);
					return StandIn.text(out.toString());
				case "2":
					s.flights.put(key, new String[] { r.get("type"), key.substring(0, 12), r.get("aircraft"), r.get("origin"), r.get("dest"),
						r.get("time"), r.get("landings"), r.get("fees"), r.get("comments") });
					return StandIn.text("RENRONEX00");
				case "3":
					s.flights.remove(key);
					return StandIn.text("RENRONEX00");
			}
		}
		return StandIn.text("RENRONEX99");
	}

	// func 1 list, 2 save an aircraft (its expiries are cleared: the app sends them again with
	// func 3 right after), 3 add an expiry, 4 delete an aircraft
	static byte[] aircraft(StandIn.Request r) {
		Store s = user(r);
		if (s == null)
			return StandIn.text("RENRONEX99");
		synchronized (s) {
			String tail = r.get("acf");
			switch (r.get("func")) {
				case "1":
					StringBuilder out = new StringBuilder("RENRONEX00");
					for (String[] a : s.aircraft.values()) {
						List<String> f = new ArrayList<String>(java.util.Arrays.asList(a));
						List<String[]> exp = s.expiries.get(a[0]);
						f.add(String.valueOf(exp.size()));
						for (String[] e : exp)
							f.addAll(java.util.Arrays.asList(e));
						record(out, f.toArray(new String[0]));
					}
					return StandIn.text(out.toString());
				case "2":
					s.aircraft.put(tail, new String[] { tail, r.get("manuf"), r.get("model"), r.get("speed"), r.get("fixed"), r.get("maint"),
						r.get("fuel"), r.get("crew"), r.get("other"), r.get("burn"), r.get("hobbs"), r.get("lands") });
					s.expiries.put(tail, new ArrayList<String[]>());
					return StandIn.text("RENRONEX00");
				case "3":
					if (!s.aircraft.containsKey(tail))
						return StandIn.text("RENRONEX99");
					s.expiries.get(tail).add(new String[] { r.get("etype"), r.get("ename"), r.get("evalue"), r.get("edescr") });
					return StandIn.text("RENRONEX00");
				case "4":
					s.aircraft.remove(tail);
					s.expiries.remove(tail);
					return StandIn.text("RENRONEX00");
			}
		}
		return StandIn.text("RENRONEX99");
	}

	// func 1 list, 2 save (the key is the title), 3 delete. A listed certificate has the ten
	// fields the app expects, of which it reads the first two (title, date): the others are kept
	// empty ("-") here.
	static byte[] certificates(StandIn.Request r) {
		Store s = user(r);
		if (s == null)
			return StandIn.text("RENRONEX99");
		synchronized (s) {
			switch (r.get("func")) {
				case "1":
					StringBuilder out = new StringBuilder("RENRONEX00");
					for (Map.Entry<String, String> c : s.certificates.entrySet())
						record(out, c.getKey(), c.getValue(), "-", "-", "-", "-", "-", "-", "-", "-");
					return StandIn.text(out.toString());
				case "2":
					s.certificates.put(r.get("title"), r.get("expires"));
					return StandIn.text("RENRONEX00");
				case "3":
					s.certificates.remove(r.get("title"));
					return StandIn.text("RENRONEX00");
			}
		}
		return StandIn.text("RENRONEX99");
	}
}
