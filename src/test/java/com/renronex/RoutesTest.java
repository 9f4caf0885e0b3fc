package com.renronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Routes;

/** Routes: new route, route list and sync, the active route, navigation along it. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest extends AppTestBase {

	/** A list's empty view, which the list shows or hides on every change: notes a change off the UI thread. */
	static class ThreadProbe extends View {
		volatile boolean offUiThread = false;

		ThreadProbe(Context c) {
			super(c);
		}

		@Override
		public void setVisibility(int v) {
			if (!Looper.getMainLooper().isCurrentThread())
				offUiThread = true;
			super.setVisibility(v);
		}
	}

	renronexMain main;

	@Before
	public void start() throws Exception {
		main = navigation(this, "routes@example.com");
	}

	/** The navigation screen, with the GPS on. */
	static renronexMain navigation(AppTestBase test, String mail) throws Exception {
		// statics of the map that outlive the process of an earlier test
		renronexMain.mMapView = null;
		renronexMain.isHelicopter = false;
		renronexMain.mapShowHsi = false;
		renronexMain.mapShowHistory = false;
		renronexMain.historyIndex = -1;
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		renronexMain main = test.installPackages(paidAccount(mail)).get();
		await("navigation", () -> main.findViewById(R.id.map) != null);
		return main;
	}

	/** The screen the last one started. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started by " + from.getClass().getSimpleName(), i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, i).setup().get();
		idle();
		return a;
	}

	static void yes() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks an airport through the search the button opened, and its goto button. */
	static void pick(Activity from, String id) {
		aptSearch s = next(from, aptSearch.class);
		((EditText) s.findViewById(R.id.apt_search_box)).setText(id);
		ListView list = s.findViewById(R.id.apt_search_listview);
		await("search " + id, () -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		next(s, aptMenu.class).findViewById(R.id.btn_goto).performClick();
		idle();
	}

	static long clock = System.currentTimeMillis();

	/** A GPS fix from the device's location service, at speed kt on true heading hdg. */
	static void fix(double lat, double lon, double kt, double hdg) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		await("GPS fix", () -> {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setSpeed((float) (kt / 1.9438461717893));
			l.setBearing((float) hdg);
			l.setAccuracy(5);
			// the app asks for a fix a second at most
			l.setTime(clock += 2000);
			l.setElapsedRealtimeNanos(clock * 1000000);
			shadowOf(lm).simulateLocation(l);
			idle();
			return renronexMain.gps.gpsEnable && renronexMain.gps.gpsLat == lat && renronexMain.gps.gpsLon == lon;
		});
	}

	/** A point dist NM right of the line from (lat1,lon1) to (lat2,lon2), at its middle. */
	static double[] rightOf(double lat1, double lon1, double lat2, double lon2, double dist) {
		double c = Math.cos(Math.toRadians(lat1)), n = lat2 - lat1, e = (lon2 - lon1) * c, len = Math.hypot(n, e);
		return new double[] { (lat1 + lat2) / 2 - e / len * dist / 60, (lon1 + lon2) / 2 + n / len * dist / 60 / c };
	}

	/** A canvas that keeps what is drawn on it. */
	static class Recorder extends Canvas {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		List<Rect> rects = new ArrayList<Rect>();
		List<String> texts = new ArrayList<String>();
		int paths = 0;

		Recorder() {
			super(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
			bitmaps.add(b);
			rects.add(new Rect(dst));
		}

		@Override
		public void drawText(String t, float x, float y, Paint p) {
			texts.add(t);
		}

		@Override
		public void drawPath(Path path, Paint p) {
			paths++;
		}

		Rect rectOf(Bitmap b) {
			int i = bitmaps.indexOf(b);
			return i < 0 ? null : rects.get(i);
		}
	}

	/** Airports of the stand-in's data package. */
	static final Object[][] APT = { { "SBSP", -23.626111, -46.656389 }, { "SBGR", -23.435556, -46.473056 }, { "SBKP", -23.006944, -47.134444 },
			{ "SBJD", -23.181667, -46.943611 }, { "SBMT", -23.509167, -46.637778 } };

	static double lat(String id) {
		for (Object[] a : APT)
			if (a[0].equals(id))
				return (Double) a[1];
		throw new IllegalArgumentException(id);
	}

	static double lon(String id) {
		for (Object[] a : APT)
			if (a[0].equals(id))
				return (Double) a[2];
		throw new IllegalArgumentException(id);
	}

	/** A route saved by routeFuncs, from the first airport through the others, as the app makes it. */
	static void route(String name, String... ids) {
		renronexMain.rteData.createRoute(0, name, 0, ids[0], ids[0], lat(ids[0]), lon(ids[0]), 0, ids[ids.length - 1], ids[ids.length - 1],
				lat(ids[ids.length - 1]), lon(ids[ids.length - 1]));
		for (int i = 1; i < ids.length - 1; i++)
			renronexMain.rteData.routeIntelliPoint(0, ids[i], ids[i], lat(ids[i]), lon(ids[i]));
	}

	static String ids() {
		StringBuilder s = new StringBuilder();
		for (routeDataItem p : renronexMain.rteData.rteList)
			s.append(s.length() > 0 ? " " : "").append(p.id);
		return s.toString();
	}

	@Test
	public void newRoute() {
		main.findViewById(R.id.menu2).performClick();
		routeMenu list = next(main, routeMenu.class);
		yes();
		routeNew form = next(list, routeNew.class);
		form.findViewById(R.id.route_origin).performClick();
		pick(form, "SBSP");
		form.findViewById(R.id.route_dest).performClick();
		pick(form, "SBKP");
		((EditText) form.findViewById(R.id.route_name)).setText("Campinas");
		assertTrue(form.findViewById(R.id.route_save).isEnabled());
		form.findViewById(R.id.route_save).performClick();
		routeMenuExec exec = next(form, routeMenuExec.class);
		assertEquals("CAMPINAS", text(exec.getWindow().getDecorView(), R.id.route_data_title));
		assertTrue(files("data/routes/SBSP-SBKP.rte").exists());
		assertEquals(2, ((ListView) exec.findViewById(R.id.route_listview)).getAdapter().getCount());
	}

	/** Routes saved by routeFuncs are listed by the route screen and opened again. */
	@Test
	public void routeList() {
		route("GUARULHOS", "SBSP", "SBGR");
		route("JUNDIAI", "SBKP", "SBJD");
		renronexMain.rteData.routeStop();
		Map<String, Routes.Stored> server = Routes.files.computeIfAbsent(renronexMain.config.GPSCode, k -> new java.util.TreeMap<String, Routes.Stored>());
		server.clear();
		main.findViewById(R.id.menu2).performClick();
		routeMenu list = next(main, routeMenu.class);
		ListView rows = list.findViewById(R.id.route_listview);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("GUARULHOS", text(row, R.id.route_list_name));
		assertEquals("SBSP-SBGR", text(row, R.id.route_list_tofrom));
		assertEquals(renronexMain.funcs.Dist2Str(renronexMain.funcs.CalcDist(lat("SBSP"), lon("SBSP"), lat("SBGR"), lon("SBGR"))), text(row, R.id.route_list_dist));
		// sync uploads both; a row ticked and unticked keeps its data for the next sync and the tap
		list.findViewById(R.id.sync_btn).performClick();
		await("sync", () -> rows.getAdapter() != null);
		assertEquals(Arrays.asList(renronexMain.config.GPSCode + "_SBKP-SBJD.rte", renronexMain.config.GPSCode + "_SBSP-SBGR.rte"), new ArrayList<String>(server.keySet()));
		CheckBox tick = rows.getAdapter().getView(0, null, rows).findViewById(R.id.route_list_selected);
		tick.performClick();
		tick.performClick();
		list.findViewById(R.id.sync_btn).performClick();
		await("second sync", () -> rows.getAdapter() != null);
		assertEquals(Arrays.asList("SBKP-SBJD.rte", "SBSP-SBGR.rte"), Arrays.asList(new File(renronexMain.filesDir, "data/routes").list()).stream().sorted().toList());
		// a ticked route is deleted here and on the server
		((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.route_list_selected)).performClick();
		assertTrue(list.findViewById(R.id.route_delete_btn).isEnabled());
		list.findViewById(R.id.route_delete_btn).performClick();
		ThreadProbe probe = new ThreadProbe(list);
		rows.setEmptyView(probe);
		yes();
		await("delete", () -> rows.getAdapter() != null);
		assertFalse("list view changed off the UI thread", probe.offUiThread);
		assertFalse(files("data/routes/SBKP-SBJD.rte").exists());
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(Arrays.asList(renronexMain.config.GPSCode + "_SBSP-SBGR.rte"), new ArrayList<String>(server.keySet()));
		// with a default aircraft a tap shows the cost quote first, which opens the route
		flightAircraftItem acf = new flightAircraftItem();
		acf.tailNumber = "PR-RTE";
		acf.speed = 120;
		renronexMain.fltAcf.Add(acf, false);
		renronexMain.config.defaultAircraft = "PR-RTE";
		tick = rows.getAdapter().getView(0, null, rows).findViewById(R.id.route_list_selected);
		tick.performClick();
		tick.performClick();
		shadowOf(rows).performItemClick(0);
		android.app.Dialog quote = ShadowDialog.getLatestDialog();
		assertEquals("SBSP-SBGR", ((TextView) quote.findViewById(R.id.rte_track)).getText().toString());
		quote.findViewById(R.id.button2).performClick();
		next(list, routeMenuExec.class);
		assertEquals("GUARULHOS", renronexMain.rteData.rteName);
		assertEquals("SBSP SBGR", ids());
	}

	@Test
	public void activeRoute() {
		fix(-23.0, -47.5, 100, 90);
		route("MARTE", "SBKP", "SBJD", "SBMT", "SBSP");
		assertEquals("SBKP SBJD SBMT SBSP", ids());
		main.findViewById(R.id.menu2).performClick();
		routeMenuExec exec = next(main, routeMenuExec.class);
		ListView rows = exec.findViewById(R.id.route_listview);
		assertEquals(4, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("SBJD", text(row, R.id.route_wpt_id));
		assertTrue(text(row, R.id.route_wpt_ete).matches("ETE: \\d\\d:\\d\\d"));
		assertTrue(text(row, R.id.route_wpt_eta).matches("ETA: \\d\\d:\\d\\d"));
		assertTrue(text(row, R.id.route_wpt_hdg).matches("\\d{3}º"));
		routeDataItem p = renronexMain.rteData.rteList.get(1);
		assertEquals(renronexMain.funcs.Dist2Str(p.legDist) + "/" + renronexMain.funcs.Dist2Str(p.dist), text(row, R.id.route_wpt_dist));
		// a tap makes SBMT the target; deleting SBKP and SBJD before it keeps SBMT the target
		shadowOf(rows).performItemClick(2);
		assertEquals(2, renronexMain.rteData.rteIndex);
		((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.route_wpt_selected)).performClick();
		((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.route_wpt_selected)).performClick();
		exec.findViewById(R.id.route_delete_btn).performClick();
		yes();
		assertEquals("SBMT SBSP", ids());
		assertEquals("SBMT", renronexMain.rteData.rteList.get(renronexMain.rteData.rteIndex).id);
		exec.findViewById(R.id.route_invert_btn).performClick();
		yes();
		assertEquals("SBSP SBMT", ids());
		assertEquals(0, renronexMain.rteData.rteIndex);
		exec.findViewById(R.id.route_apt_cnl).performClick();
		yes();
		next(exec, routeMenu.class);
		assertEquals(0, renronexMain.rteData.rteList.size());
	}

	@Test
	public void navigationAlongRoute() {
		fix(-23.0, -47.3, 120, 90);
		route("JUNDIAI", "SBKP", "SBJD", "SBSP");
		idle();
		assertEquals("SBKP", text(main.getWindow().getDecorView(), R.id.rte_id));
		assertEquals(renronexMain.funcs.Dist2Str(renronexMain.funcs.distTo(lat("SBKP"), lon("SBKP"))), text(main.getWindow().getDecorView(), R.id.rte_dist));
		assertTrue(text(main.getWindow().getDecorView(), R.id.rte_brg).matches("\\d{3}º"));
		assertTrue(text(main.getWindow().getDecorView(), R.id.rte_ete).matches("ETE: \\d\\d:\\d\\d"));
		assertTrue(text(main.getWindow().getDecorView(), R.id.rte_eta).matches("ETA: \\d\\d:\\d\\d"));
		// within 0.5 NM of SBKP the target moves on to SBJD
		fix(lat("SBKP") + 0.005, lon("SBKP"), 120, 120);
		assertEquals("SBJD", text(main.getWindow().getDecorView(), R.id.rte_id));
		// the HSI from the layers menu, 20 NM right of the leg: rose, needle and deviation on the rose
		main.findViewById(R.id.menu1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(renronexMain.mapShowHsi);
		double[] off = rightOf(renronexMain.rteData.rteStartLat, renronexMain.rteData.rteStartLon, lat("SBJD"), lon("SBJD"), 20);
		fix(off[0], off[1], 120, 120);
		mapRoseImage rose = main.findViewById(R.id.rose_view);
		rose.layout(0, 0, 410, 410);
		Recorder c = new Recorder();
		rose.draw(c);
		Rect face = c.rectOf(renronexMain.hsiRose), cdi = c.rectOf(renronexMain.hsiCdi);
		assertNotNull(face);
		assertNotNull(c.rectOf(renronexMain.hsi));
		assertNotNull(cdi);
		assertTrue("deviation " + cdi + " off the rose " + face, Math.abs(cdi.centerX() - face.centerX()) <= face.width() * 0.1875 + 1);
		assertTrue(cdi.centerX() < face.centerX());
	}

	static byte[] bytes(String path) throws Exception {
		return Files.readAllBytes(new File(renronexMain.filesDir, path).toPath());
	}

	static Routes.Stored stored(byte[] data, String time) {
		Routes.Stored f = new Routes.Stored();
		f.data = data;
		f.time = time;
		return f;
	}

	@Test
	public void syncDecisions() throws Exception {
		String code = renronexMain.config.GPSCode, hourAhead = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 3600000));
		route("SERVER ONLY", "SBKP", "SBJD");
		byte[] serverOnly = bytes("data/routes/SBKP-SBJD.rte");
		assertTrue(files("data/routes/SBKP-SBJD.rte").delete());
		route("NEWER", "SBSP", "SBGR");
		byte[] newer = bytes("data/routes/SBSP-SBGR.rte");
		route("OLDER", "SBSP", "SBGR");
		route("MINE", "SBSP", "SBMT");
		route("LOCAL ONLY", "SBKP", "SBSP");
		renronexMain.rteData.routeStop();
		Map<String, Routes.Stored> server = Routes.files.computeIfAbsent(code, k -> new java.util.TreeMap<String, Routes.Stored>());
		server.clear();
		server.put(code + "_SBKP-SBJD.rte", stored(serverOnly, "20200101120000"));
		server.put(code + "_SBSP-SBGR.rte", stored(newer, hourAhead));
		server.put(code + "_SBSP-SBMT.rte", stored(serverOnly, "20000101000000"));
		main.findViewById(R.id.menu2).performClick();
		routeMenu list = next(main, routeMenu.class);
		ListView rows = list.findViewById(R.id.route_listview);
		list.findViewById(R.id.sync_btn).performClick();
		await("sync", () -> rows.getAdapter() != null);
		// server only: downloaded under its own name and time; newer on the server: downloaded
		assertTrue(Arrays.equals(serverOnly, bytes("data/routes/SBKP-SBJD.rte")));
		assertEquals("20200101120000", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(files("data/routes/SBKP-SBJD.rte").lastModified())));
		assertTrue(Arrays.equals(newer, bytes("data/routes/SBSP-SBGR.rte")));
		// older on the server and local only: uploaded
		assertTrue(Arrays.equals(bytes("data/routes/SBSP-SBMT.rte"), server.get(code + "_SBSP-SBMT.rte").data));
		assertTrue(Arrays.equals(bytes("data/routes/SBKP-SBSP.rte"), server.get(code + "_SBKP-SBSP.rte").data));
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals(4, new File(renronexMain.filesDir, "data/routes").list().length);
	}

	@Test
	public void routeFileRoundTrip() throws Exception {
		renronexMain.rteData.createRoute(0, "ROUND", 0, "SBSP", "CONGONHAS", lat("SBSP"), lon("SBSP"), 2, "PT1", "POINT ONE", -23.1234567, -46.7654321);
		renronexMain.rteData.routeIntelliPoint(1, -23.3, -46.9);
		renronexMain.rteData.routeStop();
		assertEquals("RENRONEX", new String(bytes("data/routes/SBSP-PT1.rte"), 0, 8, "ISO-8859-1"));
		renronexMain.rteData.routeOpen("SBSP-PT1");
		assertEquals("ROUND", renronexMain.rteData.rteName);
		assertEquals("SBSP-PT1", renronexMain.rteData.rteTrack);
		assertEquals("SBSP WP01 PT1", ids());
		int[] types = { 0, 1, 2 };
		double[][] at = { { lat("SBSP"), lon("SBSP") }, { -23.3, -46.9 }, { -23.1234567, -46.7654321 } };
		for (int i = 0; i < 3; i++) {
			routeDataItem p = renronexMain.rteData.rteList.get(i);
			assertEquals(types[i], p.type);
			assertEquals(at[i][0], p.lat, 1 / 180000.0);
			assertEquals(at[i][1], p.lon, 1 / 180000.0);
		}
		assertEquals("POINT ONE", renronexMain.rteData.rteList.get(2).name);
		// a file without the header opens as no route
		Files.write(files("data/routes/BAD.rte").toPath(), "RENRONEZ\u0003BAD".getBytes("ISO-8859-1"));
		renronexMain.rteData.routeOpen("BAD");
		assertEquals(0, renronexMain.rteData.rteList.size());
	}

	@Test
	public void pointInsertion() {
		gpsFuncs gps = renronexMain.gps;
		gps.gpsLat = -23.0;
		gps.gpsLon = -47.5;
		// with no route, a map point makes a GOTO from the present position, never saved
		renronexMain.rteData.routeIntelliPoint(1, -23.2, -46.9);
		assertEquals(1, renronexMain.rteData.rteType);
		assertTrue(renronexMain.rteData.rteName.startsWith("GOTO "));
		assertEquals(-23.0, renronexMain.rteData.rteList.get(0).lat, 0);
		assertEquals(-23.2, renronexMain.rteData.rteList.get(1).lat, 0);
		assertEquals(0, new File(renronexMain.filesDir, "data/routes").list().length);
		// points go where the total grows least
		route("LEAST", "SBKP", "SBSP");
		renronexMain.rteData.routeIntelliPoint(0, "SBMT", "SBMT", lat("SBMT"), lon("SBMT"));
		renronexMain.rteData.routeIntelliPoint(0, "SBJD", "SBJD", lat("SBJD"), lon("SBJD"));
		assertEquals("SBKP SBJD SBMT SBSP", ids());
		// and never before the target: with SBMT the target, a point near SBKP goes just before it
		renronexMain.rteData.rteIndex = 2;
		renronexMain.rteData.rteStartLat = lat("SBJD");
		renronexMain.rteData.rteStartLon = lon("SBJD");
		renronexMain.rteData.routeIntelliPoint(2, "NEAR", "NEAR", lat("SBKP") - 0.05, lon("SBKP"));
		assertEquals("SBKP SBJD NEAR SBMT SBSP", ids());
	}

	@Test
	public void targetAdvance() {
		gpsFuncs gps = renronexMain.gps;
		route("ADVANCE", "SBKP", "SBJD", "SBSP");
		gps.gpsEnable = true;
		gps.gpsLon = lon("SBKP");
		int[] index = new int[4];
		// 0.6 NM from SBKP, then 0.4 NM, then the same place again
		gps.gpsLat = lat("SBKP") + 0.6 / 60;
		renronexMain.rteData.routeCalc();
		index[0] = renronexMain.rteData.rteIndex;
		gps.gpsLat = lat("SBKP") + 0.4 / 60;
		renronexMain.rteData.routeCalc();
		index[1] = renronexMain.rteData.rteIndex;
		assertEquals(gps.gpsLat, renronexMain.rteData.rteStartLat, 0);
		renronexMain.rteData.routeCalc();
		index[2] = renronexMain.rteData.rteIndex;
		// at SBJD without GPS, then with it; at the last point it stays
		gps.gpsLat = lat("SBJD");
		gps.gpsLon = lon("SBJD");
		gps.gpsEnable = false;
		renronexMain.rteData.routeCalc();
		index[3] = renronexMain.rteData.rteIndex;
		assertEquals("[0, 1, 1, 1]", Arrays.toString(index));
		gps.gpsEnable = true;
		renronexMain.rteData.routeCalc();
		gps.gpsLat = lat("SBSP");
		gps.gpsLon = lon("SBSP");
		renronexMain.rteData.routeCalc();
		renronexMain.rteData.routeCalc();
		assertEquals(2, renronexMain.rteData.rteIndex);
	}
}
