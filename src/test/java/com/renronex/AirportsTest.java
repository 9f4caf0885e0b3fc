/*
 * Tests the airport features through the running app, signed in with a paid account and with the
 * data package installed. They cover search and user points, the airport card with its photo and
 * charts, and the METAR, TAF, NOTAM and notes screens. They also cover METAR symbols and weather
 * radar on the map, and the goto and radar buttons. next() checks the intent the previous screen
 * sent and builds the new screen from it, so each step follows the app's own navigation. Expected
 * texts use TODAY, D0 and D1 because the weather and notice data they check are dated relative to
 * the current day.
 */
package com.renronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/** The airport and weather jobs, each from renronexMain against the data package and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AirportsTest extends AppTestBase {

	static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	/**
	 * D0 is today's day of the month and D1 tomorrow's, the day prefixes that the TAF and NOTAM
	 * rows print.
	 */
	static final String D0 = TODAY.substring(0, 2), D1 = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd"));

	renronexMain main;
	ActivityController<aptSearch> searchScreen;

	@Before
	public void open() throws Exception {
		// an aeroplane (the flag outlives an app run in the JVM)
		renronexMain.isHelicopter = false;
		main = installPackages(paidAccount("airports@example.com")).get();
		// Set again once the app has started, so every test runs as an aeroplane.
		renronexMain.isHelicopter = false;
		await("navigation", () -> main.findViewById(R.id.map) != null);
		// Setup waits until the service list has loaded before any test taps.
		await("service list", () -> renronexMain.skycare.loadOk);
		// the GPS position: the centre of Sao Paulo
		renronexMain.gps.gpsLat = -23.5505;
		renronexMain.gps.gpsLon = -46.6333;
	}

	@After
	public void weatherOff() {
		renronexMain.mapShowWeather = false;
		renronexMain.mapWeatherType = 0;
	}

	/** The screen the last one started, as the host starts it. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " not started", i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// setup runs the new screen through create, start and resume, as the host would.
		return Robolectric.buildActivity(screen, i).setup();
	}

	aptSearch search() {
		main.findViewById(R.id.menu3).performClick();
		// Kept so that a later test can pause and resume the search screen.
		searchScreen = next(main, aptSearch.class);
		return searchScreen.get();
	}

	/** The airport card, opened from the search by typing its ID and tapping the result. */
	ActivityController<aptMenu> card(String id) {
		aptSearch s = search();
		((EditText) s.findViewById(R.id.apt_search_box)).setText(id);
		ListView lv = s.findViewById(R.id.apt_search_listview);
		// Waits until the list holds exactly the typed ID, then opens that single row.
		await("result", () -> ids(lv).equals(Arrays.asList(id)));
		lv.performItemClick(null, 0, 0);
		return next(s, aptMenu.class);
	}

	/** A card button's screen, once its reply is shown. */
	<T extends Activity> T open(String id, int button, Class<T> screen) {
		aptMenu card = card(id).get();
		assertTrue(card.findViewById(button).isEnabled());
		// Recording the alert shown before the click lets the wait tell a new failure alert from
		// an old one; a progress dialog does not count as a reply.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		card.findViewById(button).performClick();
		T s = next(card, screen).get();
		await("reply", () -> list(s).getAdapter() != null
			|| (ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		return s;
	}

	static ListView list(Activity a) {
		// Returns the first of the four reply lists that this screen contains.
		for (int id : new int[] { R.id.apt_metar_listview, R.id.apt_taf_listview, R.id.apt_notam_listview, R.id.apt_info_listview })
			if (a.findViewById(id) != null)
				return a.findViewById(id);
		return null;
	}

	static List<String> ids(ListView lv) {
		List<String> iRet = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			iRet.add(((aptDataListItem) lv.getAdapter().getItem(i)).Id);
		return iRet;
	}

	/** The texts of each row of a list, a row's texts joined by " | ". */
	static List<String> rows(ListView lv) {
		List<String> iRet = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			iRet.add(String.join(" | ", texts(lv.getAdapter().getView(i, null, lv), new ArrayList<String>())));
		return iRet;
	}

	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the click's handlers finish before the test looks again.
		idle();
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no alert is showing, so a test can wait for a given
		// message.
		return d == null || !d.isShowing() ? "" : shadowOf(d).getMessage().toString();
	}

	/** Draws a view as the screen does; returns what was drawn. */
	static String draw(View v) {
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		idle();
		// ShadowCanvas describes each drawn bitmap with its position and size, which the chart
		// tests match.
		return ShadowCanvas.visualize(c);
	}

	/** A finger tap on the unlocked map, dy pixels below the point (centred on the screen). */
	void tapMap(double lat, double lon, int dy) {
		mapView m = renronexMain.mMapView;
		// Unchecking the lock button unlocks the map so it takes the tap.
		renronexMain.lockButton.setChecked(false);
		m.getController().setZoom(11);
		m.getController().setCenter(new GeoPoint(lat, lon));
		// The map is drawn once at the new zoom and centre before the point is converted to screen
		// pixels.
		draw(m);
		Point p = renronexMain.funcs.pointFromGeoPoint(new GeoPoint(lat, lon), m);
		long t = SystemClock.uptimeMillis();
		m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y + dy, 0));
		m.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y + dy, 0));
		// One second of looper time lets the tap's delayed handling run before the caller checks
		// for a started screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void setText(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	@Test
	public void searchListsMatchesNearestAndAll() {
		aptSearch s = search();
		ListView lv = s.findViewById(R.id.apt_search_listview);
		EditText box = s.findViewById(R.id.apt_search_box);
		// An empty box lists six entries: the five SB airports and SDHP.
		assertEquals(6, lv.getAdapter().getCount());
		box.setText("sb");
		// Matching covers both the ID and the name, and results come in ID order.
		await("ID part", () -> ids(lv).equals(Arrays.asList("SBGR", "SBJD", "SBKP", "SBMT", "SBSP")));
		box.setText("Marte");
		await("name part", () -> ids(lv).equals(Arrays.asList("SBMT")));
		s.findViewById(R.id.nearButton).performClick();
		// The near button orders the same five airports by distance from the GPS position, with
		// SBMT first.
		await("nearest", () -> ids(lv).equals(Arrays.asList("SBMT", "SBSP", "SBGR", "SBJD", "SBKP")));
		s.findViewById(R.id.noFilterButton).performClick();
		// Turning the filter off returns to the typed-text filter, not to the whole list.
		await("the typed filter again", () -> ids(lv).equals(Arrays.asList("SBMT")));
		box.setText("");
		await("all", () -> lv.getAdapter().getCount() == 6);
	}

	@Test
	public void userPointsAreAddedKeptAndDeleted() {
		aptSearch s = search();
		ListView lv = s.findViewById(R.id.apt_search_listview);
		s.findViewById(R.id.userButton).performClick();
		// typed in degrees and decimal minutes
		s.findViewById(R.id.btn_new).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		setText(d, R.id.wpt_id, "pt01");
		setText(d, R.id.wpt_name, "Fazenda");
		// 23º 30.5000' and 046º 45.2500' are stored as -23.508333 and -46.754167, south and west,
		// since 30.5 / 60 = 0.508333; the values are checked after the restart.
		setText(d, R.id.wpt_lat_degs, "23");
		setText(d, R.id.wpt_lat_mins, "30");
		setText(d, R.id.wpt_lat_decs, "5000");
		setText(d, R.id.wpt_lon_degs, "046");
		setText(d, R.id.wpt_lon_mins, "45");
		setText(d, R.id.wpt_lon_decs, "2500");
		d.findViewById(R.id.route_save).performClick();
		// taken from the GPS, in degrees, minutes and seconds
		s.findViewById(R.id.btn_new).performClick();
		d = ShadowDialog.getLatestDialog();
		((CompoundButton) d.findViewById(R.id.wpt_type)).setChecked(true);
		setText(d, R.id.wpt_id, "PT02");
		setText(d, R.id.wpt_name, "AQUI");
		d.findViewById(R.id.route_gps).performClick();
		assertEquals("33", ((TextView) d.findViewById(R.id.wpt_lat_mins)).getText().toString());
		d.findViewById(R.id.route_save).performClick();
		// IDs and names are stored upper-cased, so pt01 is listed as PT01.
		await("listed", () -> ids(lv).equals(Arrays.asList("PT01", "PT02")));
		// a duplicate ID is refused
		s.findViewById(R.id.btn_new).performClick();
		d = ShadowDialog.getLatestDialog();
		setText(d, R.id.wpt_id, "PT01");
		setText(d, R.id.wpt_name, "OUTRO");
		d.findViewById(R.id.route_gps).performClick();
		d.findViewById(R.id.route_save).performClick();
		// PT01 already exists, so saving is refused with the user-point alert and the list stays
		// at two.
		assertEquals(s.getString(R.string.alert_userpoint), alert());
		assertEquals(2, renronexMain.userPtsList.size());

		// The restart makes the points come back from storage, so the values below are checked as
		// they were read back.
		main = restart().get();
		await("points read", () -> renronexMain.userPtsList.size() == 2);
		aptDataListItem p1 = renronexMain.userPtsList.get(0), p2 = renronexMain.userPtsList.get(1);
		assertEquals(-23.508333, p1.Lat, 1e-5);
		assertEquals(-46.754167, p1.Lon, 1e-5);
		assertEquals("FAZENDA", p1.Name);
		assertEquals(-23.5505, p2.Lat, 1e-5);
		assertEquals(-46.6333, p2.Lon, 1e-5);

		s = search();
		ListView lv2 = s.findViewById(R.id.apt_search_listview);
		s.findViewById(R.id.userButton).performClick();
		await("points", () -> lv2.getAdapter().getCount() == 2);
		((CheckBox) lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.apt_selected)).performClick();
		// the row drawn again still shows the tick
		assertTrue(((CheckBox) lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.apt_selected)).isChecked());
		s.findViewById(R.id.btn_delete).performClick();
		// Delete asks for confirmation; the positive button removes the ticked point, and it stays
		// gone after another restart.
		press(DialogInterface.BUTTON_POSITIVE);
		await("deleted", () -> ids(lv2).equals(Arrays.asList("PT02")));
		restart();
		await("kept", () -> renronexMain.userPtsList.size() == 1 && renronexMain.userPtsList.get(0).Id.equals("PT02"));
	}

	@Test
	public void airportCardShowsItsDataAndButtons() {
		aptMenu c = card("SBSP").get();
		assertEquals("SAO PAULO CONGONHAS (SBSP)", text(c, R.id.apt_data_title));
		// 37.5667' is 0.626111º, the latitude tapMap later uses to reach the symbol over this
		// airport.
		assertEquals("S23 37.5667", text(c, R.id.apt_data_lat));
		assertEquals("W046 39.3833", text(c, R.id.apt_data_lon));
		assertEquals("2631Ft", text(c, R.id.apt_data_alt));
		// true bearing 195.6º, to magnetic with the declination at the GPS position
		assertEquals(195.6 + renronexMain.gps.gpsDMG, Integer.parseInt(text(c, R.id.apt_data_hdg).replace("º", "")), 1.1);
		assertEquals("4.7Nm", text(c, R.id.apt_data_dist));
		assertEquals("AVGAS/JET", text(c, R.id.apt_data_fuel));
		assertEquals(Arrays.asList("17R/35L | 1940x45m | ASFALTO", "17L/35R | 1435x45m | ASFALTO"), rows(c.findViewById(R.id.apt_rwy)));
		assertEquals("127.150Mhz | TWR | SAO PAULO TORRE", rows(c.findViewById(R.id.apt_freq)).get(0));
		// Every button is enabled on a card that has a photo, charts and weather.
		for (int b : new int[] { R.id.btn_cht, R.id.btn_img, R.id.btn_mtr, R.id.btn_taf, R.id.btn_not, R.id.btn_rdr, R.id.btn_inf, R.id.btn_goto })
			assertTrue(c.findViewById(b).isEnabled());
		// Guarulhos has no photo or charts; tapped on the map
		tapMap(-23.435556, -46.473056, 0);
		c = next(main, aptMenu.class).get();
		assertEquals("GUARULHOS (SBGR)", text(c, R.id.apt_data_title));
		assertFalse(c.findViewById(R.id.btn_img).isEnabled());
		assertFalse(c.findViewById(R.id.btn_cht).isEnabled());
		assertTrue(c.findViewById(R.id.btn_mtr).isEnabled());
		// a heliport without METAR for an aeroplane
		c = card("SDHP").get();
		assertFalse(c.findViewById(R.id.btn_goto).isEnabled());
		assertFalse(c.findViewById(R.id.btn_mtr).isEnabled());
		assertFalse(c.findViewById(R.id.btn_taf).isEnabled());
	}

	@Test
	public void photoAndChartsOpenZoomAndPan() {
		aptMenu c = card("SBSP").get();
		c.findViewById(R.id.btn_img).performClick();
		aptMenuImageView photo = next(c, aptMenuImageView.class).get();
		// The photo is drawn at its own size of 320 by 240.
		assertTrue(draw(photo.findViewById(R.id.chart_view)), draw(photo.findViewById(R.id.chart_view)).contains("with height=240 and width=320"));
		c.findViewById(R.id.btn_cht).performClick();
		aptMenuChartView charts = next(c, aptMenuChartView.class).get();
		zoomableImage z = charts.findViewById(R.id.chart_view);
		String vac = "Bitmap for " + renronexMain.aptData.aptData.aptVACSize + " bytes at (10,";
		// The VAC and ADC charts are both drawn at (10,-23) at 300 by 420; the bitmap byte counts
		// come from the package data.
		assertTrue(draw(z), draw(z).contains(vac + "-23) with height=420 and width=300"));
		charts.findViewById(R.id.apt_chart_adc_button).performClick();
		assertTrue(draw(z).contains("Bitmap for " + renronexMain.aptData.aptData.aptADCSize + " bytes at (10,-23) with height=420 and width=300"));
		// pinch apart (to the most, three times the size), then drag 60 px left and 40 up
		long t = SystemClock.uptimeMillis();
		z.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 160, 20));
		// The second finger starts 200 px below the first and moves to 1000 px, a fivefold spread;
		// the zoom stops at three times.
		z.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 20, 160, 220));
		for (int i = 1; i <= 40; i++)
			z.dispatchTouchEvent(touch(t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 160, 20, 160, 220 + 20 * i));
		z.dispatchTouchEvent(touch(t + 900, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 20, 160, 1020));
		z.dispatchTouchEvent(touch(t + 910, MotionEvent.ACTION_UP, 160, 20));
		// 300 × 3 = 900 and 420 × 3 = 1260. On x the zoom keeps the fingers' column at 160 fixed:
		// 160 + (10 − 160) × 3 = −290.
		assertTrue(draw(z), draw(z).contains(" at (-290,-443) with height=1260 and width=900"));
		z.dispatchTouchEvent(touch(t + 1000, MotionEvent.ACTION_DOWN, 160, 187));
		z.dispatchTouchEvent(touch(t + 1050, MotionEvent.ACTION_MOVE, 100, 147));
		z.dispatchTouchEvent(touch(t + 1100, MotionEvent.ACTION_UP, 100, 147));
		// The one-finger drag of −60, −40 shifts the image by the same amount: −290 − 60 = −350
		// and −443 − 40 = −483.
		assertTrue(draw(z), draw(z).contains(" at (-350,-483) with height=1260 and width=900"));
	}

	static MotionEvent touch(long t, int action, float... xy) {
		// One pointer is made per x,y pair, with ids 0 and 1 in order, so pointer index 1 in the
		// actions names the second finger.
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < pp.length; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = 1;
			pc[i].size = 1;
		}
		return MotionEvent.obtain(t, t, action, pp.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void metarIsDecodedOrUnavailable() {
		aptMenuMetarView m = open("SBSP", R.id.btn_mtr, aptMenuMetarView.class);
		List<String> rows = rows(list(m));
		// The first row shows today's date and a whole hour, and its icon for light rain under
		// clouds is metar4.
		assertTrue(rows.get(0), rows.get(0).matches(TODAY + " - \\d\\d:00z"));
		assertEquals(R.drawable.metar4, shadowOf(((ImageView) list(m).getAdapter().getView(0, null, list(m)).findViewById(R.id.apt_metar_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(Arrays.asList("Visibility", "6000 m", "Weather", "Light rain", "Clouds", "Broken 1500 FT", "Scattered 3000 FT (CB)", "Temperature / dew point",
			"22/18ºC", "Pressure (QNH)", "1015Hpa", "Wind", "160º/12Kt Gust. 22 var 130º-190º"), rows.subList(1, rows.size()));
		// Campinas has sent nothing since yesterday
		open("SBKP", R.id.btn_mtr, aptMenuMetarView.class);
		assertEquals(m.getString(R.string.net_fail), alert());
	}

	@Test
	public void tafListsItsPeriods() {
		aptMenuTafView t = open("SBSP", R.id.btn_taf, aptMenuTafView.class);
		// Rows are grouped by element, with each change period after its base value. D1 marks the
		// groups of the next day, and the temperature rows give the times of the maximum and the
		// minimum.
		assertEquals(Arrays.asList(D0 + " 12:00z - " + D1 + " 12:00z", "Wind", "160º/10Kt", "15:00z - 17:00z 180º/15Kt Gust. 25", D1 + " 03:00z 140º/08Kt", "Visibility",
			">10Km", "15:00z - 17:00z 5000 m", "18:00z - 22:00z [30%] 3000 m", D1 + " 03:00z >10Km", "Clouds", "Scattered 3000 FT", "15:00z - 17:00z Broken 1200 FT",
			"18:00z - 22:00z [30%] Broken 1000 FT (CB)", D1 + " 03:00z Few 2000 FT", "Weather", "15:00z - 17:00z Light rain", "18:00z - 22:00z [30%] Thunderstorm, rain",
			"Temperature / dew point", "18:00z Max 27ºC", D1 + " 09:00z Min 17ºC"), rows(list(t)));
	}

	@Test
	public void notamListsNoticesByPeriodOrNone() {
		aptMenuNotamView n = open("SBSP", R.id.btn_not, aptMenuNotamView.class);
		// Period lines head their notices, and D0 and D1 keep those dates current.
		assertEquals(Arrays.asList("PERÍODO: " + D0 + " 0900 A " + D1 + " 1800 UTC", "RWY 17R/35L FECHADA PARA OBRAS", "PERÍODO: DIARIO 2200 A 0600 UTC",
			"ILS RWY 17R FORA DE SERVICO"), rows(list(n)));
		open("SBGR", R.id.btn_not, aptMenuNotamView.class);
		// An airport with no notices gives the no-NOTAM alert followed by its ID.
		assertEquals(n.getString(R.string.apt_notam_null) + " SBGR", alert());
	}

	@Test
	public void fuelPricesAndRemarksAreSentAndRead() {
		ActivityController<aptMenu> card = card("SBMT");
		card.get().findViewById(R.id.btn_inf).performClick();
		aptMenuInfoView info = next(card.get(), aptMenuInfoView.class).get();
		// With no notes yet, the info screen shows the empty alert, whose positive button opens
		// the send dialog.
		await("no notes", () -> alert().equals(info.getString(R.string.apt_info_null) + " SBMT"));
		press(DialogInterface.BUTTON_POSITIVE);
		Dialog d = ShadowDialog.getLatestDialog();
		setText(d, R.id.apt_info_avgas, "7.90");
		setText(d, R.id.apt_info_jet, "6.10");
		setText(d, R.id.apt_info_comments, "Pista 17+35 molhada");
		d.findViewById(R.id.apt_info_send).performClick();
		// The sent note is confirmed by an alert whose button finishes the info screen.
		await("sent", () -> alert().equals(info.getString(R.string.apt_info_ok)));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(info.isFinishing());
		// Resuming the card starts the info screen again, which now lists the notes under their
		// headings, dated today and upper-cased.
		card.pause().resume();
		aptMenuInfoView again = next(card.get(), aptMenuInfoView.class).get();
		await("notes", () -> list(again).getAdapter() != null);
		assertEquals(Arrays.asList("AVGAS", TODAY + " | 7.90", "JET", TODAY + " | 6.10", "OBSERVAÇÕES", TODAY + " | PISTA 17+35 MOLHADA"), rows(list(again)));
	}

	@Test
	public void metarSymbolsOnTheMapOpenTheMetar() {
		mapView m = renronexMain.mMapView;
		// The map is drawn on each try of the wait until three wind entries exist.
		await("symbols", () -> {
			draw(m);
			return m.metarWindList.size() == 3;
		});
		// Overlay 2 holds the METAR symbols; each item's uid is the airport ID and its icon
		// matches that airport's report.
		ItemizedIconOverlay<?> symbols = (ItemizedIconOverlay<?>) m.getOverlays().get(2);
		List<String> drawn = new ArrayList<String>();
		for (int i = 0; i < symbols.size(); i++)
			drawn.add(symbols.getItem(i).getUid() + " " + shadowOf(symbols.getItem(i).getDrawable()).getCreatedFromResId());
		assertEquals(Arrays.asList("SBGR " + R.drawable.symbol2, "SBMT " + R.drawable.symbol3, "SBSP " + R.drawable.symbol4), drawn);
		// The third wind entry, for SBSP, carries the gust and the variation.
		assertEquals("160º/12Kt Gust. 22 var 130º-190º", m.metarWindList.get(2).wind);
		// the symbol above the airport (a tap is taken while no new batch is waiting)
		await("METAR tap", () -> {
			// The tap lands 26 px above the airport point, where the symbol sits, and is retried
			// until a screen starts.
			tapMap(-23.626111, -46.656389, -26);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		aptMenuMetarView v = next(main, aptMenuMetarView.class).get();
		assertEquals("SAO PAULO CONGONHAS (SBSP)", text(v, R.id.apt_metar_title));
		assertTrue(rows(list(v)).contains("6000 m"));
	}

	@Test
	public void weatherRadarIsDrawnForItsBox() {
		main.findViewById(R.id.menu1).performClick();
		// Item 3 of the map menu turns the weather layer on, starting at type 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(renronexMain.mapShowWeather);
		String[][] layers = { { "0", "SAO PAULO" }, { "2", "SAO PAULO" }, { "3", "SUDESTE" } };
		int[] buttons = { R.id.wx_button1, R.id.wx_button2, R.id.wx_button3 };
		for (int i = 0; i < 3; i++) {
			// Type 0 is already set, so only buttons 2 and 3 are clicked, giving types 2 and 3.
			if (i > 0)
				main.findViewById(buttons[i]).performClick();
			assertEquals(Integer.parseInt(layers[i][0]), renronexMain.mapWeatherType);
			draw(renronexMain.mMapView);
			// Right after a change the title shows the loading text; the area name replaces it
			// once the radar image is drawn with inSampleSize 2.
			assertEquals(main.getString(R.string.doppler_load), renronexMain.mapTitle.getText().toString());
			String title = layers[i][1];
			await(title, () -> draw(renronexMain.mMapView).contains("bytes with options inSampleSize=2") && renronexMain.mapTitle.getText().toString().equals(title));
		}
		// Brasilia lies outside every box
		renronexMain.gps.gpsLat = -15.8;
		renronexMain.gps.gpsLon = -47.9;
		// With the position outside every area, no radar image is drawn and the title says so.
		assertFalse(draw(renronexMain.mMapView).contains("inSampleSize=2"));
		assertEquals(main.getString(R.string.doppler_out), renronexMain.mapTitle.getText().toString());
	}

	@Test
	public void gotoMakesARouteAndRadarCentresTheMap() {
		aptMenu c = card("SBSP").get();
		c.findViewById(R.id.btn_goto).performClick();
		// Goto closes the card, and the search screen closes itself when resumed.
		assertTrue(c.isFinishing());
		searchScreen.pause().resume();
		assertTrue(searchScreen.get().isFinishing());
		// With no route active, goto builds a route named after the airport and ending there.
		assertEquals("GOTO SBSP", renronexMain.rteData.rteName);
		assertEquals("SBSP", renronexMain.rteData.rteList.get(renronexMain.rteData.rteList.size() - 1).id);
		// with a route active the card adds to it
		ActivityController<aptMenu> c2 = card("SBMT");
		// The search type is 3 while a route is active, and goto then adds the airport to that
		// route.
		assertEquals(3, renronexMain.aptData.aptSearchType);
		c2.get().findViewById(R.id.btn_goto).performClick();
		List<String> route = new ArrayList<String>();
		for (routeDataItem p : renronexMain.rteData.rteList)
			route.add(p.id);
		assertTrue(route.toString(), route.contains("SBMT") && route.contains("SBSP"));
		// radar: the unlocked map centred on the airport
		aptMenu c3 = card("SBGR").get();
		c3.findViewById(R.id.btn_rdr).performClick();
		assertTrue(c3.isFinishing());
		// The radar button leaves the map unlocked and centred within 0.01º of the airport.
		assertFalse(renronexMain.mMapView.isScrollLocked());
		assertEquals(-23.435556, renronexMain.mMapView.getMapCenter().getLatitude(), 0.01);
		assertEquals(-46.473056, renronexMain.mMapView.getMapCenter().getLongitude(), 0.01);
	}
}
