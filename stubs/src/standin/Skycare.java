package standin;

// Stand-in for the maker's service list and radar list (app_skycare.php): func=1 gives the URL
// templates of every data service (all on this stand-in, host www.service-host.example),
// func=2 the weather radar boxes from stubs/data/radar.txt, func=3 a plain OK.
//
// The templates, with the query names the handlers read (the app fills the <%...%> places,
// configFuncs.WebParams; the txt slot of WebData that feeds each is given in brackets).
// Every template but the four uploads starts with skynav=<%skynav_id%> (the user's GPSCode).
//
// app_metar.php            airport [1]
// app_taf.php              airport [1] (the app sends it lower-cased)
// app_notam.php            airport [1]
// app_infoload.php         airport [1]
// app_infosave.php         airport [1], func [2] (1 AVGAS, 2 JET, 3 comment), data [3]
// app_radar.php            radar [1] (the code of a func=2 record)
// app_trafego.php          lat, lon, alt, speed, hdg, model (0 plane, 1 heli), save (trsave 1/0),
//                          alert, date (serverdate), route, extra, callsign  (own state, no txt)
// app_upload.php           none: multipart POST, parts "renronex" (GPSCode) and "uploadedfile"
// app_bloco.php            file (arquivo: pointdata<GPSCode>.txt)
// app_altera_cadastro.php  func [2] (1 password, 2 alias, 4 e-mail), data [3]
// app_historico.php        func [2] (1 dates, 2 one date), date [1]
// app_payment.php          func [2] (1 price list, 4 pay, 5 invoices), type [1] (0 card, 1 slip),
//                          card [3], cvv [4], exp [5], zip [6], item [8], cur [9], val [10],
//                          name [7]
// app_logbook.php          func [2] (1 list, 2 save, 3 delete), date [1] (yyyy-MM-dd HH:mm:ss),
//                          aircraft [4], origin [5], dest [6], time [7], type [8], landings [9],
//                          fees [10], comments [3]
// app_aircraft.php         func [2] (1 list, 2 aircraft, 3 expiry, 4 delete), acf [3] (tail),
//                          speed [1], manuf [4], model [5], fixed [6], maint [7], fuel [8],
//                          crew [9], other [10], burn [11], hobbs [12], lands [13];
//                          for func 3: etype [1], ename [4], evalue [5], edescr [6]
// app_expires.php          func [2] (1 list, 2 save, 3 delete), expires [6], title [5]
// app_upchart.php          none: multipart POST (library image)
// app_chart.php            func [2] (1 list, 2 save, 3 image, 4 delete), date [1], image [3],
//                          path [4], type [6], title [5]
// app_upplan.php           none: multipart POST (plans file)
// app_plan.php             func [2] (1 list, 2 uploaded, 3 delete), file [1], aircraft [4],
//                          origin [5], dest [6]
// app_uproute.php          none: multipart POST (route file)
// app_route.php            func [2] (1 list, 3 with name: download, 3 with file: delete),
//                          file [1], name [3]
// app_checklist.php        func [2] (1 list, 2 save, 3 delete), path [4], type [6], title [5],
//                          data [3]
// Free text (data, comments, title, name, edescr) comes last: the app escapes only spaces.

import java.util.List;

public class Skycare {

	static final String BASE = "http://www.service-host.example/renronex/";

	static final String[] TEMPLATES = {
		"app_metar.php?skynav=<%skynav_id%>&airport=<%airport%>",
		"app_notam.php?skynav=<%skynav_id%>&airport=<%airport%>",
		"app_infoload.php?skynav=<%skynav_id%>&airport=<%airport%>",
		"app_trafego.php?skynav=<%skynav_id%>&lat=<%latitude%>&lon=<%longitude%>&alt=<%altitude%>&speed=<%speed%>&hdg=<%hdg%>&model=<%model%>"
			+ "&save=<%trsave%>&alert=<%alert%>&date=<%serverdate%>&route=<%route%>&extra=<%extra%>&callsign=<%callsign%>",
		"app_infosave.php?skynav=<%skynav_id%>&airport=<%airport%>&func=<%function%>&data=<%data%>",
		"app_radar.php?skynav=<%skynav_id%>&radar=<%radar%>",
		"app_upload.php",
		"app_bloco.php?skynav=<%skynav_id%>&file=<%arquivo%>",
		"app_altera_cadastro.php?skynav=<%skynav_id%>&func=<%function%>&data=<%data%>",
		"app_historico.php?skynav=<%skynav_id%>&func=<%function%>&date=<%date%>",
		"app_taf.php?skynav=<%skynav_id%>&airport=<%airport%>",
		"app_payment.php?skynav=<%skynav_id%>&func=<%function%>&type=<%card_type%>&card=<%card_number%>&cvv=<%card_cvv%>&exp=<%card_expires%>"
			+ "&zip=<%card_zip%>&item=<%card_item%>&cur=<%card_currency%>&val=<%card_value%>&name=<%card_name%>",
		"app_logbook.php?skynav=<%skynav_id%>&func=<%function%>&date=<%date%>&aircraft=<%aircraft%>&origin=<%origin%>&dest=<%dest%>"
			+ "&time=<%time%>&type=<%flight_type%>&landings=<%landings%>&fees=<%fees%>&comments=<%comments%>",
		"app_aircraft.php?skynav=<%skynav_id%>&func=<%function%>&acf=<%acf_id%>&speed=<%acf_speed%>&manuf=<%acf_manuf%>&model=<%acf_model%>"
			+ "&fixed=<%acf_fixed%>&maint=<%acf_maint%>&fuel=<%acf_fuel%>&crew=<%acf_crew%>&other=<%acf_other%>&burn=<%acf_burn%>"
			+ "&hobbs=<%acf_hobbs%>&lands=<%acf_lands%>&etype=<%expire_type%>&ename=<%expire_name%>&evalue=<%expire_value%>"
			+ "&edescr=<%expire_description%>",
		"app_expires.php?skynav=<%skynav_id%>&func=<%function%>&expires=<%item_type%>&title=<%item_title%>",
		"app_upchart.php",
		"app_chart.php?skynav=<%skynav_id%>&func=<%function%>&date=<%date%>&image=<%image_name%>&path=<%item_path%>&type=<%item_type%>"
			+ "&title=<%item_title%>",
		"app_upplan.php",
		"app_plan.php?skynav=<%skynav_id%>&func=<%function%>&file=<%file%>&aircraft=<%aircraft%>&origin=<%origin%>&dest=<%dest%>",
		"app_uproute.php",
		"app_route.php?skynav=<%skynav_id%>&func=<%function%>&file=<%file%>&name=<%image_name%>",
		"app_checklist.php?skynav=<%skynav_id%>&func=<%function%>&path=<%item_path%>&type=<%item_type%>&title=<%item_title%>&data=<%data%>",
	};

	/** radar.txt rows: type;name;code;fileType;lat1 (S);lon1 (W);lat2 (N);lon2 (E);width;height */
	public static List<String[]> radars;

	static void register() {
		radars = StandIn.readData("radar.txt");
		StandIn.routes.put("app_skycare.php", Skycare::skycare);
	}

	static byte[] skycare(StandIn.Request r) {
		switch (r.get("func")) {
			case "1":
				StringBuilder s = new StringBuilder("RENRONEX00");
				for (int i = 0; i < TEMPLATES.length; i++)
					s.append(i > 0 ? ";" : "").append(BASE).append(TEMPLATES[i]);
				return StandIn.text(s.toString());
			case "2":
				// N; then 19 ';'-ended fields a box: 0 type, 1 name, 2 code, 6 fileType,
				// 7 lat1, 8 lon1, 9 lat2, 10 lon2, 11 x1, 12 x2, 13 y1, 14 y2
				s = new StringBuilder("RENRONEX00" + radars.size() + ";");
				for (String[] f : radars) {
					String[] rec = { f[0], f[1], f[2], "", "", "", f[3], f[4], f[5], f[6], f[7], "0", f[8], "0", f[9], "", "", "", "" };
					for (String v : rec)
						s.append(v).append(';');
				}
				return StandIn.text(s.toString());
			default:
				return StandIn.text("RENRONEX00");
		}
	}
}
