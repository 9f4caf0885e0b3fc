package standin;

// Stand-in for the maker's per-user stores behind the flight plan, chart library and checklist
// sync: the uploads (app_upplan.php, app_upchart.php: multipart POSTs whose part "renronex" names
// the user), the plan list (app_plan.php), the library items (app_chart.php) and the checklists
// (app_checklist.php). Everything is kept in memory per user (GPSCode); an unknown user gets
// RENRONEX01. Replies are the records the app parses, each ended by ';'.

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Library {

	/** One user's stores. */
	static class Store {
		/** Uploaded files by the name they were sent under. */
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** Plans: the 42 fields of a plan line. */
		final List<String[]> plans = new ArrayList<String[]>();
		/** Library items: prevPath, type, title, imagePath, date (yyyyMMddHHmmss). */
		final List<String[]> charts = new ArrayList<String[]>();
		/** Checklist entries in the order sent: prevPath, type, title, action. */
		final List<String[]> checks = new ArrayList<String[]>();
	}

	private static final Map<String, Store> stores = new HashMap<String, Store>();

	static void register() {
		StandIn.routes.put("app_upplan.php", Library::upload);
		StandIn.routes.put("app_upchart.php", Library::upload);
		StandIn.routes.put("app_plan.php", Library::plan);
		StandIn.routes.put("app_chart.php", Library::chart);
		StandIn.routes.put("app_checklist.php", Library::checklist);
	}

	/** The user's store, null for an unknown user. */
	private static Store store(String code) {
		if (Accounts.byCode(code) == null)
			return null;
		Store s = stores.get(code);
		if (s == null) {
			s = new Store();
			stores.put(code, s);
		}
		return s;
	}

	// parts renronex (GPSCode) and uploadedfile (its filename) -> RENRONEX00
	static synchronized byte[] upload(StandIn.Request r) {
		StandIn.Part user = r.parts.get("renronex"), file = r.parts.get("uploadedfile");
		Store s = user == null ? null : store(user.text().trim());
		if (s == null || file == null || file.filename.length() == 0)
			return StandIn.text("RENRONEX01");
		s.files.put(file.filename, file.data);
		return StandIn.text("RENRONEX00");
	}

	// func 1 list, 2 import the uploaded lines of file, 3 delete aircraft+origin+dest
	static synchronized byte[] plan(StandIn.Request r) {
		Store s = store(r.get("skynav"));
		if (s == null)
			return StandIn.text("RENRONEX01");
		switch (r.get("func")) {
			case "1":
				StringBuilder b = new StringBuilder("RENRONEX00");
				for (String[] f : s.plans)
					b.append(String.join(",", f)).append(';');
				return StandIn.text(b.toString());
			case "2":
				byte[] data = s.files.remove(r.get("file"));
				if (data == null)
					return StandIn.text("RENRONEX01");
				for (String line : new String(data, java.nio.charset.StandardCharsets.ISO_8859_1).split("\r\n")) {
					String[] f = line.split(",", -1);
					if (f.length != 42)
						continue;
					removePlan(s, f[0], f[8], f[13]);
					s.plans.add(f);
				}
				return StandIn.text("RENRONEX00");
			case "3":
				removePlan(s, r.get("aircraft"), r.get("origin"), r.get("dest"));
				return StandIn.text("RENRONEX00");
			default:
				return StandIn.text("RENRONEX01");
		}
	}

	private static void removePlan(Store s, String aircraft, String origin, String dest) {
		for (Iterator<String[]> i = s.plans.iterator(); i.hasNext();) {
			String[] f = i.next();
			if (f[0].equals(aircraft) && f[8].equals(origin) && f[13].equals(dest))
				i.remove();
		}
	}

	// func 1 list, 2 save an item (its file uploaded before), 3 a file by its upload name,
	// 4 delete an item and its file
	static synchronized byte[] chart(StandIn.Request r) {
		Store s = store(r.get("skynav"));
		if (s == null)
			return StandIn.text("RENRONEX01");
		String code = r.get("skynav"), path = r.get("path"), title = r.get("title"), image = r.get("image");
		switch (r.get("func")) {
			case "1":
				StringBuilder b = new StringBuilder("RENRONEX00");
				for (String[] f : s.charts)
					b.append(String.join(",", f)).append(';');
				return StandIn.text(b.toString());
			case "2":
				String type = r.get("type");
				if (!type.matches("[01]") || (type.equals("1") && !s.files.containsKey(code + "_" + image)))
					return StandIn.text("RENRONEX01");
				removeItem(s.charts, path, title);
				// the app sends "YYYY-MM-DD hh:mm:ss" and reads back 14 digits
				s.charts.add(new String[] { path, type, title, image, r.get("date").replaceAll("[^0-9]", "") });
				return StandIn.text("RENRONEX00");
			case "3":
				// null: 404, which the app takes as a failed download
				return s.files.get(image);
			case "4":
				removeItem(s.charts, path, title);
				if (image.length() > 0)
					s.files.remove(code + "_" + image);
				return StandIn.text("RENRONEX00");
			default:
				return StandIn.text("RENRONEX01");
		}
	}

	// func 1 list, 2 save an entry (data = its action), 3 delete
	static synchronized byte[] checklist(StandIn.Request r) {
		Store s = store(r.get("skynav"));
		if (s == null)
			return StandIn.text("RENRONEX01");
		String path = r.get("path"), title = r.get("title");
		switch (r.get("func")) {
			case "1":
				StringBuilder b = new StringBuilder("RENRONEX00");
				// a folder has no action; the app drops a record whose last field is empty
				for (String[] f : s.checks)
					b.append(f[0]).append(',').append(f[1]).append(',').append(f[2]).append(',').append(f[3].length() > 0 ? f[3] : "-").append(';');
				return StandIn.text(b.toString());
			case "2":
				if (!r.get("type").matches("[01]"))
					return StandIn.text("RENRONEX01");
				removeItem(s.checks, path, title);
				s.checks.add(new String[] { path, r.get("type"), title, r.get("data") });
				return StandIn.text("RENRONEX00");
			case "3":
				removeItem(s.checks, path, title);
				return StandIn.text("RENRONEX00");
			default:
				return StandIn.text("RENRONEX01");
		}
	}

	/** Drops the entry with this parent path and title (fields 0 and 2). */
	private static void removeItem(List<String[]> list, String path, String title) {
		for (Iterator<String[]> i = list.iterator(); i.hasNext();) {
			String[] f = i.next();
			if (f[0].equals(path) && f[2].equals(title))
				i.remove();
		}
	}
}
