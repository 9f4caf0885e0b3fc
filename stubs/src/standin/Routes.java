package standin;

// Stand-in for the maker's route sync service: each user's route files, kept as sent with the
// time they were stored (yyyyMMddHHmmss, local time, as the app compares it with its file times).
// app_route.php (skynav = GPSCode): func=1 lists them, "RENRONEX00" then "<name>,<time>;" a file;
// func=3 with name downloads one (its bytes; a missing one answers 404); func=3 with file
// deletes one. app_uproute.php: the app's multipart upload, parts "renronex" (GPSCode) and
// "uploadedfile" (the file, named <GPSCode>_<track>.rte).

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class Routes {

	public static class Stored {
		public byte[] data;
		public String time;
	}

	/** GPSCode -> file name -> file. */
	public static final Map<String, Map<String, Stored>> files = new ConcurrentHashMap<String, Map<String, Stored>>();

	static void register() {
		StandIn.routes.put("app_route.php", Routes::route);
		StandIn.routes.put("app_uproute.php", Routes::upload);
	}

	static Map<String, Stored> of(String code) {
		return files.computeIfAbsent(code, k -> new TreeMap<String, Stored>());
	}

	static byte[] route(StandIn.Request r) {
		Map<String, Stored> mine = of(r.get("skynav"));
		synchronized (mine) {
			switch (r.get("func")) {
				case "1":
					StringBuilder s = new StringBuilder("RENRONEX00");
					for (Map.Entry<String, Stored> e : mine.entrySet())
						s.append(e.getKey()).append(',').append(e.getValue().time).append(';');
					return StandIn.text(s.toString());
				case "3":
					if (r.get("name").length() > 0) {
						Stored f = mine.get(r.get("name"));
						return f == null ? null : f.data;
					}
					mine.remove(r.get("file"));
					return StandIn.text("RENRONEX00");
				default:
					return null;
			}
		}
	}

	static byte[] upload(StandIn.Request r) {
		StandIn.Part code = r.parts.get("renronex"), file = r.parts.get("uploadedfile");
		if (code == null || file == null || file.filename.length() == 0)
			return StandIn.text("RENRONEX91");
		Stored f = new Stored();
		f.data = file.data;
		f.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		Map<String, Stored> mine = of(code.text().trim());
		synchronized (mine) {
			mine.put(file.filename, f);
		}
		return StandIn.text("RENRONEX00");
	}
}
