/*
 * Robolectric tests that drive the navigation map by tapping its touch overlay at screen points
 * computed from coordinates, then check what that overlay draws by recording canvas calls into
 * RoutesTest.Recorder. Other aircraft's positions are posted to the traffic service through
 * netFuncs, and own GPS fixes come from RoutesTest.fix. Every test relies on start() having opened
 * the navigation screen and found the map and its touch overlay first. mapTaps covers points,
 * airports, METAR symbols and traffic; whoIsFlying covers storing own positions offline, uploading
 * them and the flying list; flightHistory covers dated tracks, KML export and clearing.
 */
package com.renronex;

import static com.renronex.RoutesTest.fix;
import static com.renronex.RoutesTest.lat;
import static com.renronex.RoutesTest.lon;
import static com.renronex.RoutesTest.next;
import static com.renronex.RoutesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map: taps on it, who is flying, flight history. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestBase {

	renronexMain main;
	mapView map;
	/**
	 * Stays null if no overlay is a mapTouchOverlay, in which case tap and drawTouch throw
	 * NullPointerException.
	 */
	mapTouchOverlay touch;

	@Before
	public void start() throws Exception {
		// The map is read from renronexMain's static only after navigation has returned the
		// activity, so the view already exists.
		main = RoutesTest.navigation(this, "map@example.com");
		map = renronexMain.mMapView;
		// If several overlays were mapTouchOverlay, the last one in the list would be kept.
		for (Overlay o : map.getOverlays())
			if (o instanceof mapTouchOverlay)
				touch = (mapTouchOverlay) o;
	}

	/** A position sent to the stand-in as an app does. */
	static void report(String code, String callsign, String route, double lat, double lon, int speed, String date) {
		netFuncs net = new netFuncs();
		// Only spaces are escaped, which is enough for callsigns and routes such as "SBSP - SBRJ".
		// Altitude is fixed at 4500, the value whoIsFlying later expects in the row's altitude.
		net.Execute(0, ("http://www.service-host.example/renronex/app_trafego.php?skynav=" + code + "&lat=" + lat + "&lon=" + lon + "&alt=4500&speed="
				+ speed + "&hdg=90.00&model=0&save=1&alert=0&date=" + date + "&route=" + route + "&extra=&callsign=" + callsign).replace(" ", "%20"));
		// Fails here when the request fails, instead of later as a timeout in traffic().
		assertFalse(net.netError);
	}

	/** Waits until the app's traffic holds the aircraft. */
	static void traffic(String id) {
		await("traffic " + id, () -> {
			// trafficCalc runs on every check, so the list is rebuilt from the latest data before
			// it is searched.
			renronexMain.trafficData.trafficCalc();
			for (trafficDataItem t : renronexMain.trafficData.trafficList)
				if (t.trID.equals(id))
					return true;
			return false;
		});
	}

	Point at(double lat, double lon) {
		// The pixel depends on the current zoom and centre, so a point taken before zoom() or a
		// re-centring no longer matches the map.
		return renronexMain.funcs.pointFromGeoPoint(new GeoPoint(lat, lon), map);
	}

	/** Zooms as the zoom buttons do; the locked map centres again on its next draw. */
	void zoom(int level) {
		map.getController().setZoom(level);
		// Drawing onto a Recorder runs the map's draw pass without a real screen; idle() then runs
		// the work it posted.
		map.draw(new RoutesTest.Recorder());
		idle();
	}

	void tap(int x, int y) {
		// The event is a bare ACTION_UP with zero times and meta state, given straight to the
		// overlay without any gesture detection.
		touch.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0), map);
		idle();
	}

	RoutesTest.Recorder drawTouch() {
		RoutesTest.Recorder c = new RoutesTest.Recorder();
		// Only the touch overlay is drawn, so the recorder holds just its info boxes, bitmaps and
		// texts.
		touch.draw(c, map, false);
		return c;
	}

	/** The item of a list adapter whose row shows text. */
	static int row(ListView list, int id, String text) {
		// A null convertView makes the adapter build a fresh row for every item, including rows
		// that are not on screen; -1 means no row shows the text.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(list.getAdapter().getView(i, null, list), id).equals(text))
				return i;
		return -1;
	}

	/** The button of the options menu's row. */
	optionsMenu options(int position) {
		main.findViewById(R.id.menu5).performClick();
		optionsMenu o = next(main, optionsMenu.class);
		ListView list = o.findViewById(R.id.options_listview);
		// Row 0 opens the flying list and row 5 the history list, as the tests below use them.
		list.getAdapter().getView(position, null, list).findViewById(R.id.button1).performClick();
		return o;
	}

	@Test
	public void mapTaps() {
		report("TAP0001", "PTTAP", "SBSP - SBRJ", -23.6, -46.7, 0, "");
		// Own position lies just south-west of the reported aircraft, and zoom 11 keeps the two
		// apart on screen.
		fix(-23.66, -46.75, 100, 0);
		zoom(11);
		// empty map: the point box, whose add button makes a GOTO, then adds to it
		Point p = at(-23.66, -46.75);
		// Tapping own position on an empty spot opens the point box.
		tap(p.x, p.y);
		RoutesTest.Recorder c = drawTouch();
		assertTrue(c.bitmaps.contains(renronexMain.pointInfo));
		int k = 0;
		// -23.66 is 23 degrees 39.6 minutes south (0.66 × 60), so the box's latitude text starts
		// "S23 39."; -46.75 gives 45 minutes, hence "W046 4".
		while (k < c.texts.size() && !c.texts.get(k).startsWith("S23 39."))
			k++;
		// The k + 5 check makes sure five texts follow the latitude before any of them is indexed.
		assertTrue(c.texts.toString(), k + 5 < c.texts.size() && c.texts.get(k + 1).startsWith("W046 4"));
		assertTrue(c.texts.get(k + 2).matches("\\d\\d:\\d\\d") && c.texts.get(k + 3).matches("\\d\\d:\\d\\d") && c.texts.get(k + 4).matches("\\d{3}\u00ba"));
		// The distance is zero because the tapped point is the own position.
		assertEquals(renronexMain.funcs.Dist2Str(0), c.texts.get(k + 5));
		// This pixel offset from the box's point creates the two-point route with rteType 1.
		tap(p.x + 130, p.y - 65);
		assertEquals(2, renronexMain.rteData.rteList.size());
		assertEquals(1, renronexMain.rteData.rteType);
		// An empty spot opens a new box, and the tap at the next offset adds its point as a third
		// route entry.
		tap(p.x + 80, p.y + 80);
		tap(p.x + 210, p.y + 15);
		assertEquals(3, renronexMain.rteData.rteList.size());
		// an airport opens its screen, to add to the route
		p = at(lat("SBSP"), lon("SBSP"));
		tap(p.x, p.y);
		// An airport tap opens aptMenu loaded with SBSP and search type 3.
		next(main, aptMenu.class);
		assertEquals("SBSP", renronexMain.aptData.aptData.aptID);
		assertEquals(3, renronexMain.aptData.aptSearchType);
		// a METAR symbol opens the METAR screen (once the map took the METARs read, with SBSP's)
		await("METAR pass", renronexMain.metarMap::isNewMetar);
		// After the new METARs arrive, one draw lets the map take them up before a wind item is
		// added at SBSP.
		map.draw(new RoutesTest.Recorder());
		map.metarWindList.add(new metarWindItem("SBSP", "", lat("SBSP"), lon("SBSP")));
		// The tap is 26 px above the airport, so it lands on the METAR symbol and not on the
		// airport itself.
		tap(p.x, p.y - 26);
		next(main, aptMenuMetarView.class);
		// a plane opens its box
		traffic("TAP0001");
		p = at(-23.6, -46.7);
		tap(p.x, p.y);
		assertTrue(renronexMain.trafficData.trafficDataShow.trShow);
		assertEquals("TAP0001", renronexMain.trafficData.trafficDataShow.trID);
		// the airport read before stays loaded
		assertEquals("SBSP", renronexMain.aptData.aptData.aptID);
		c = drawTouch();
		assertTrue(c.bitmaps.contains(renronexMain.trafficInfo));
		assertTrue(c.texts.contains("PTTAP"));
	}

	@Test
	public void whoIsFlying() throws Exception {
		report("WHO0001", "PTWHO", "SBKP - SBSP", -23.5, -46.8, 140, "");
		// The proxy port is saved so it can be restored once the offline phase is over.
		String code = renronexMain.config.GPSCode, port = System.getProperty("http.proxyPort");
		File offline = files("pointdata" + code + ".dat");
		// while the server cannot be reached, positions are kept on the device
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		try {
			fix(-23.5625, -46.75, 110, 45);
			await("offline positions", () -> offline.length() > 0);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The first ten characters of gpsDateTime give the date used in the history query.
		String date = renronexMain.config.gpsDateTime.substring(0, 10);
		fix(-23.625, -46.8125, 110, 45);
		// A fix once the network is back triggers the upload, after which the offline file is
		// deleted.
		await("upload", () -> !offline.exists());
		netFuncs net = new netFuncs();
		net.Execute(0, "http://www.service-host.example/renronex/app_historico.php?skynav=" + code + "&func=2&date=" + date);
		// The offline fix appears with four decimals: -46.75 becomes "-46.7500".
		assertTrue(net.netResultString, net.netResultString.contains("-23.5625,-46.7500,"));
		// the others, listed and drawn
		traffic("WHO0001");
		optionsMenu o = options(0);
		whoIsFlying who = next(o, whoIsFlying.class);
		ListView list = who.findViewById(R.id.who_listview);
		who.findViewById(R.id.refresh_btn).performClick();
		int i = row(list, R.id.acf_alias, "PTWHO");
		assertTrue(i >= 0);
		View r = list.getAdapter().getView(i, null, list);
		assertEquals("SBKP - SBSP", text(r, R.id.acf_from));
		assertEquals(renronexMain.funcs.Speed2Str(140, true), text(r, R.id.acf_speed));
		assertEquals(renronexMain.funcs.Alt2Str(4500, true), text(r, R.id.acf_alt));
		// The distance is measured from the last own fix to the reported aircraft.
		assertEquals(renronexMain.funcs.Dist2Str(renronexMain.funcs.CalcDist(-23.625, -46.8125, -23.5, -46.8)), text(r, R.id.acf_dist));
		// Clicking the row closes the list and the options menu, unlocks the map and centres it on
		// that aircraft.
		shadowOf(list).performItemClick(i);
		assertTrue(who.isFinishing());
		assertTrue(optionsMenu.closeMenu);
		assertFalse(map.isScrollLocked());
		assertEquals(-23.5, map.getMapCenter().getLatitude(), 0.01);
		assertEquals(-46.8, map.getMapCenter().getLongitude(), 0.01);
		// Zooming in makes the touch overlay draw the aircraft's callsign.
		zoom(10);
		assertTrue(drawTouch().texts.contains("PTWHO"));
	}

	/** The dates of the history list, the first one shown last. */
	ListView dates() {
		historyList h = next(options(5), historyList.class);
		ListView list = h.findViewById(R.id.history_listview);
		// The adapter is set only once the dates have loaded.
		await("dates", () -> list.getAdapter() != null);
		return list;
	}

	void pickDate(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		// The history screen finishes once the picked date's track is loaded.
		await("track", ((Activity) list.getContext())::isFinishing);
	}

	@Test
	public void flightHistory() throws Exception {
		String code = renronexMain.config.GPSCode;
		// Three fixes for one day are reported out of time order, followed by one fix on a later
		// day.
		report(code, "", "", -23.71875, -46.53125, 90, "2014-05-20 14:00:00");
		report(code, "", "", -23.75, -46.5, 100, "2014-05-20 14:05:00");
		report(code, "", "", -23.73, -46.51, 3, "2014-05-20 14:02:00");
		report(code, "", "", -23.0, -47.0, 120, "2014-05-22 10:00:00");
		ListView list = dates();
		// newest first (earlier tests of this account fly today)
		int n = list.getAdapter().getCount();
		String flight = list.getContext().getString(R.string.history_flt) + " ";
		// The list is newest first, so with today's flights above them, n-2 is the 22nd and n-1 is
		// the 20th.
		assertEquals(flight + renronexMain.funcs.getDate("20140522"), text(list.getAdapter().getView(n - 2, null, list), R.id.title_line));
		assertEquals(flight + renronexMain.funcs.getDate("20140520"), text(list.getAdapter().getView(n - 1, null, list), R.id.title_line));
		// a date draws its track, centred on its newest fix
		pickDate(list, n - 1);
		assertTrue(renronexMain.mapShowHistory);
		// Only two points remain for the 20th; the KML below lists the 14:05 and 14:00 fixes.
		assertEquals(2, renronexMain.historyData.size());
		// The centre is the 14:05 fix, the newest of that day.
		assertEquals(-23.75, map.getMapCenter().getLatitude(), 0.01);
		assertEquals(-46.5, map.getMapCenter().getLongitude(), 0.01);
		assertTrue(map.getZoomLevel() >= 11);
		RoutesTest.Recorder c = new RoutesTest.Recorder();
		for (Overlay ov : map.getOverlays())
			if (ov instanceof mapRouteOverlay)
				((mapRouteOverlay) ov).draw(c, map, false);
		// The route overlays together draw a single path for the track.
		assertEquals(1, c.paths);
		// a fix opens its box
		Point p = at(-23.71875, -46.53125);
		tap(p.x, p.y);
		// Index 1 matches the 14:00 fix's place after 14:05, the same order the KML shows.
		assertEquals(1, renronexMain.historyIndex);
		c = drawTouch();
		assertTrue(c.bitmaps.contains(renronexMain.historyInfo));
		assertTrue(c.texts.contains("14:00:00"));
		// the layers menu: KML, Google Earth
		main.findViewById(R.id.menu1).performClick();
		// Layers item 4 writes the KML file and starts a share chooser for it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		String kml = new String(Files.readAllBytes(files("data/tmp/kmldata.kml").toPath()), "ISO-8859-1");
		// Coordinates are written as lon,lat,altitude with eight decimals and CRLF line ends,
		// newest fix first.
		assertTrue(kml, kml.contains(" -46.50000000,-23.75000000,1371\r\n -46.53125000,-23.71875000,1371\r\n</coordinates>"));
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/data/tmp/kmldata.kml"));
		main.findViewById(R.id.menu1).performClick();
		// Layers item 5 opens the same file with ACTION_VIEW and the KML MIME type.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		Intent earth = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, earth.getAction());
		assertEquals("application/vnd.google-earth.kml+xml", earth.getType());
		assertTrue(earth.getData().toString().endsWith("/data/tmp/kmldata.kml"));
		// another date, of one fix, replaces the track and its open box
		list = dates();
		// The 22nd has one fix; loading it closes the history box that was open.
		pickDate(list, list.getAdapter().getCount() - 2);
		assertEquals(1, renronexMain.historyData.size());
		assertFalse(drawTouch().bitmaps.contains(renronexMain.historyInfo));
		// and clear
		main.findViewById(R.id.menu1).performClick();
		// Layers item 6 clears the history and turns history display off.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		assertFalse(renronexMain.mapShowHistory);
		assertEquals(0, renronexMain.historyData.size());
	}
}
