/*
 * Robolectric tests for the logbook: flights logged by hand or by GPS, aircraft and their
 * expiries, the pilot's certificates and the alert badges on the options button. Screen tests walk
 * the app as a user would: fromOptions taps the options button, finds a row by its title and
 * builds the screen it starts with next, then the test types into dialogs and waits for lists with
 * rows. Rule tests call the adapters and renronexMain's static fltLog, fltAcf, myExpires and
 * logData directly, so state set in one test can be seen by the next. Money strings follow from
 * plane(), whose hourly costs add up to 220, and the flight list puts a totals row at position 0.
 */
package com.renronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The logbook jobs, from renronexMain's options (menu5), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogbookTest extends AppTestBase {

	/**
	 * Its method name goes into the account's email so each test signs in with its own account.
	 */
	@Rule
	public TestName name = new TestName();
	/**
	 * The navigation activity, replaced on each relaunch.
	 */
	private renronexMain main;

	@Before
	public void start() throws Exception {
		main = installPackages(paidAccount("log-" + name.getMethodName() + "@example.com")).get();
		await("navigation", () -> main.findViewById(R.id.map) != null);
	}

	/** Ends the app and starts it again, up to its navigation screen. */
	private void relaunch() {
		main = restart().get();
		await("navigation", () -> main.findViewById(R.id.map) != null);
	}

	// ---- helpers: the user's way through the screens ----

	/** The next screen the activity started. */
	private <T extends Activity> T next(Activity from, Class<T> screen) {
		// Robolectric only records started activities, so the test checks the target class and
		// then builds that screen itself from the same intent.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, i).setup().get();
		idle();
		return a;
	}

	/** Options (menu5), then the row with this title. */
	private <T extends Activity> T fromOptions(int title, Class<T> screen) {
		main.findViewById(R.id.menu5).performClick();
		optionsMenu opt = next(main, optionsMenu.class);
		rowButton(opt, title).performClick();
		return next(opt, screen);
	}

	/**
	 * Scans the options rows for the one whose button1 text is the title string, and fails if no
	 * row has it.
	 */
	private Button rowButton(optionsMenu opt, int title) {
		ListView list = opt.findViewById(R.id.options_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Button b = list.getAdapter().getView(i, null, list).findViewById(R.id.button1);
			if (b.getText().toString().equals(opt.getString(title)))
				return b;
		}
		throw new AssertionError("no row " + opt.getString(title));
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void click(Dialog d, int id) {
		Button b = d.findViewById(id);
		// A disabled button fails the test rather than being clicked without effect.
		assertTrue("enabled", b.isEnabled());
		b.performClick();
		idle();
	}

	/** Answers the latest alert with one of its buttons. */
	private static void answer(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The flight form's fields in order: aircraft, origin, dest, type, hours, landings, fees, comments. */
	private static void fillFlight(Dialog d, String... v) {
		// Typed in this order, so a shorter list leaves the later fields as they are.
		int[] ids = { R.id.log_aircraft, R.id.log_origin, R.id.log_dest, R.id.log_nature, R.id.log_time, R.id.log_landings, R.id.log_fees, R.id.log_comments };
		for (int i = 0; i < v.length; i++)
			type(d, ids[i], v[i]);
	}

	private static flightLogItem flight(String date, String time, String acf, String orig, String dest, double hours) {
		// Built in memory, not through the form: date yyyyMMdd, time HH:mm, one landing and VFR
		// unless the test changes them.
		flightLogItem f = new flightLogItem();
		f.originDate = date;
		f.originTime = time;
		f.aircraft = acf;
		f.origin = orig;
		f.destination = dest;
		f.flightTime = hours;
		f.Landings = 1;
		f.type = "VFR";
		return f;
	}

	/** An aircraft: 100 kt, burns 32.5 L/h, costs 40 fixed, 35 maintenance, 130 fuel (4.00 a litre), 10 crew, 5 other an hour. */
	private static flightAircraftItem plane(String tail) {
		// Hourly costs add up to 220 (40 + 35 + 130 + 10 + 5), and 130 is 32.5 L × 4.00; so 1.5 h
		// costs 330 and covers 150 Nm.
		flightAircraftItem a = new flightAircraftItem();
		a.tailNumber = tail;
		a.manufacturer = "CESSNA";
		a.model = "C172";
		a.speed = 100;
		a.hourCons = 32.5;
		a.hourFixed = 40;
		a.hourMaintenance = 35;
		a.hourFuel = 130;
		a.hourCrew = 10;
		a.hourOther = 5;
		return a;
	}

	/** yyyyMMdd of today plus days. */
	private static String day(int days) {
		// Calendar months start at 0, hence the +1 when formatting.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** Picks yyyyMMdd in the date picker the button opens. */
	private static void pickDate(View button, String date) {
		button.performClick();
		DatePickerDialog d = (DatePickerDialog) dialog();
		// The picker takes months from 0, so the month digits are lowered by one.
		d.updateDate(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6)));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits for a list rebuilt after a sync or a filter, with this many rows. */
	private static void rows(ListView list, int count) {
		await("list of " + count, () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	/**
	 * 0 when there is no image to show, else the resource Robolectric recorded the drawable as
	 * made from.
	 */
	private static int drawableId(Drawable d) {
		// setImageBitmap(null) leaves an empty bitmap drawable
		return d == null || d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/**
	 * The alert icon of an aircraft row; expiry and certificate rows use the same id.
	 */
	private static int icon(View row) {
		return drawableId(((ImageView) row.findViewById(R.id.acf_alert)).getDrawable());
	}

	/**
	 * Flight rows use log_selected; aircraft, expiry and certificate rows use acf_selected.
	 */
	private static void tick(ListView list, int position) {
		((CheckBox) row(list, position).findViewById(list.getAdapter() instanceof logMenuAdapter ? R.id.log_selected : R.id.acf_selected)).setChecked(true);
	}

	// ---- the jobs ----

	@Test
	public void logFlightByHand() {
		logMenu log = fromOptions(R.string.options_log, logMenu.class);
		ListView list = log.findViewById(R.id.log_listview);
		// The same flight is saved twice: the first goes in, the second is refused.
		for (int n = 0; n < 2; n++) {
			log.findViewById(R.id.log_new_btn).performClick();
			Dialog d = dialog();
			fillFlight(d, "PT-ABC", "SBMT", "SBJD", "VFR", "1.5", "X", "0.29", "TREINO");
			// X is not a count, so Save stays off; 2.0 is then accepted and stored as 2.
			assertFalse("a bad landings count keeps Save off", d.findViewById(R.id.button3).isEnabled());
			type(d, R.id.log_landings, "2.0");
			// button2 opens the time picker for the departure time.
			d.findViewById(R.id.button2).performClick();
			((TimePickerDialog) dialog()).updateTime(10, 30);
			((TimePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			click(d, R.id.button3);
		}
		// The second save shows the log_exists alert and adds nothing.
		assertEquals(log.getString(R.string.log_exists), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Two rows: the totals row and the one flight.
		rows(list, 2);
		assertEquals("SBMT-SBJD", text(row(list, 1), R.id.log_orig));

		relaunch();
		log = fromOptions(R.string.options_log, logMenu.class);
		ListView kept = log.findViewById(R.id.log_listview);
		rows(kept, 2);
		// After a relaunch the flight read back keeps each typed field.
		flightLogItem f = (flightLogItem) kept.getAdapter().getItem(0);
		assertEquals("10:30 PT-ABC SBMT SBJD VFR TREINO 2", f.originTime + " " + f.aircraft + " " + f.origin + " " + f.destination + " " + f.type + " " + f.comments + " " + f.Landings);
		assertEquals(1.5, f.flightTime, 1e-9);
		assertEquals(0.29, f.fees, 1e-9);
	}

	@Test
	public void editFlightAndQuote() {
		renronexMain.fltAcf.Add(plane("PT-ABC"), true);
		flightLogItem f = flight(day(-1), "09:15", "PT-ABC", "SBMT", "SBJD", 1.5);
		f.fees = 20;
		renronexMain.fltLog.Add(f, true);
		logMenu log = fromOptions(R.string.options_log, logMenu.class);
		ListView list = log.findViewById(R.id.log_listview);
		rows(list, 2);
		// Tapping a flight opens its quote dialog.
		list.performItemClick(row(list, 1), 1, 1);
		Dialog q = dialog();
		String got = "";
		for (int id : new int[] { R.id.rte_track, R.id.rte_tail, R.id.rte_dist, R.id.rte_time, R.id.rte_fixed, R.id.rte_maint, R.id.rte_crew, R.id.rte_fuel, R.id.rte_other, R.id.rte_fees, R.id.rte_total })
			got += text(q.getWindow().getDecorView(), id) + "|";
		// For 1.5 h at 100 kt: 150 Nm; fixed 40 × 1.5 = 60, maintenance 52.50, crew 15, other
		// 7.50, fuel 130 × 1.5 = 195 for 48.75 L shown as 48; with the 20 fees the total is 350.
		assertEquals("SBMT-SBJD|CESSNA C172 (PT-ABC)|150Nm|1.5Hr|R$ 60.00|R$ 52.50|R$ 15.00|(48Lt) R$ 195.00|R$ 7.50|R$ 20.00|R$ 350.00|", got);

		// button1 of the quote opens the flight form for editing.
		click(q, R.id.button1);
		Dialog d = dialog();
		// When editing, the aircraft field and buttons 1 and 2 (the second opens the time picker)
		// are disabled.
		assertFalse(d.findViewById(R.id.log_aircraft).isEnabled() || d.findViewById(R.id.button1).isEnabled() || d.findViewById(R.id.button2).isEnabled());
		type(d, R.id.log_origin, "SBKP");
		click(d, R.id.button3);
		rows(list, 2);
		assertEquals("SBKP-SBJD", text(row(list, 1), R.id.log_orig));
		// An edited flight is marked unsynced again.
		assertFalse("sent at the next sync", renronexMain.fltLog.logList.get(0).sync);
	}

	@Test
	public void filterAndTotals() {
		renronexMain.fltAcf.Add(plane("PT-ABC"), true);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Three flights last year and one on the last day of the year before.
		String[][] flights = { { year - 1 + "0601", "VFR", "PT-ABC", "1.0", "2", "10" }, { year - 1 + "0701", "IFR", "PT-XYZ", "2.0", "1", "5" },
			{ year - 1 + "0801", "VFR", "PT-XYZ", "0.5", "1", "0" }, { year - 2 + "1231", "VFR", "PT-ABC", "3.0", "4", "0" } };
		for (String[] v : flights) {
			flightLogItem f = flight(v[0], "10:00", v[2], "SBMT", "SBJD", Double.parseDouble(v[3]));
			f.type = v[1];
			f.Landings = Integer.parseInt(v[4]);
			f.fees = Double.parseDouble(v[5]);
			renronexMain.fltLog.Add(f, true);
		}
		logMenu log = fromOptions(R.string.options_log, logMenu.class);
		ListView list = log.findViewById(R.id.log_listview);
		// Four rows, the totals plus last year's three flights, so the year-before flight starts
		// outside the window.
		rows(list, 4);
		((EditText) log.findViewById(R.id.log_nature)).setText("vfr");
		// filterBtn applies the filter fields; the type matches vfr against VFR.
		log.filterBtn(null);
		rows(list, 3);
		// Two VFR flights: PT-ABC 1.0 h costs 220 plus 10 fees, PT-XYZ has no aircraft and costs
		// nothing, giving 230; landings 2 + 1 = 3; fixed 40.
		assertEquals("2|(1.5Hr) R$ 230.00|3|R$ 10.00|R$ 40.00", totals(list));
		((EditText) log.findViewById(R.id.log_aircraft)).setText("ptxyz");
		// ptxyz matches PT-XYZ, so case and the dash are ignored; with vfr still set one flight is
		// left.
		log.filterBtn(null);
		rows(list, 2);
		assertEquals("PT-XYZ", text(row(list, 1), R.id.log_aircraft));
		((EditText) log.findViewById(R.id.log_aircraft)).setText("");
		// button1 moves the window's start back; no filterBtn call follows, yet the list is
		// awaited at the new count.
		pickDate(log.findViewById(R.id.button1), year - 2 + "1231");
		rows(list, 4);
		// All three VFR flights: 1.0 + 0.5 + 3.0 = 4.5 h; PT-ABC's 4 h cost 880 plus 10 fees =
		// 890; landings 2 + 1 + 4 = 7; fixed 40 × 4 = 160.
		assertEquals("3|(4.5Hr) R$ 890.00|7|R$ 10.00|R$ 160.00", totals(list));
	}

	/** Flights, price, landings, fees and fixed cost of the totals row. */
	private static String totals(ListView list) {
		View t = row(list, 0);
		return text(t, R.id.log_flights) + "|" + text(t, R.id.log_price) + "|" + text(t, R.id.log_landings) + "|" + text(t, R.id.log_fees) + "|" + text(t, R.id.log_priceFixed);
	}

	@Test
	public void deleteFlights() {
		renronexMain.fltLog.Add(flight(day(-2), "08:00", "PT-ABC", "SBMT", "SBJD", 1), true);
		renronexMain.fltLog.Add(flight(day(-1), "08:00", "PT-ABC", "SBJD", "SBMT", 1), true);
		logMenu log = fromOptions(R.string.options_log, logMenu.class);
		ListView list = log.findViewById(R.id.log_listview);
		// Both flights are uploaded first, so the server has them.
		log.syncButton(null);
		rows(list, 3);
		// Row 1 is the newer SBJD-SBMT flight: it is the one gone afterwards.
		tick(list, 1);
		log.findViewById(R.id.log_delete_btn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		rows(list, 2);
		// what the server keeps comes back on a sync from an empty log
		renronexMain.fltLog.logList.clear();
		log.syncButton(null);
		rows(list, 2);
		// Only the kept flight comes back from the server.
		assertEquals("SBMT-SBJD", text(row(list, 1), R.id.log_orig));
	}

	@Test
	public void syncLogbook() {
		renronexMain.fltAcf.Add(plane("PT-ABC"), true);
		renronexMain.fltLog.Add(flight(day(-2), "08:00", "PT-ABC", "SBMT", "SBJD", 1), true);
		logMenu log = fromOptions(R.string.options_log, logMenu.class);
		ListView list = log.findViewById(R.id.log_listview);
		log.syncButton(null);
		rows(list, 2);
		// this phone loses its flight and logs another; the sync brings back both
		renronexMain.fltLog.logList.clear();
		renronexMain.fltLog.Add(flight(day(-1), "09:00", "PT-ABC", "SBJD", "SBKP", 0.5), true);
		// Adding a flight works out the aircraft's hobbs from the flights on the phone, here only
		// the new 0.5 h.
		assertEquals(0.5, renronexMain.fltAcf.aircraftList.get(0).hobbs, 1e-9);
		log.syncButton(null);
		// Three rows: totals, the new flight and the server's.
		rows(list, 3);
		assertTrue(renronexMain.fltLog.logList.get(0).sync && renronexMain.fltLog.logList.get(1).sync);
		// The newest flight comes first after the totals row.
		assertEquals("SBJD-SBKP", text(row(list, 1), R.id.log_orig));
		// 1.0 + 0.5 once both flights are back.
		assertEquals("hours worked out again", 1.5, renronexMain.fltAcf.aircraftList.get(0).hobbs, 1e-9);
		relaunch();
		assertEquals("kept", 2, renronexMain.fltLog.logList.size());
		assertTrue(renronexMain.fltLog.logList.get(0).sync && renronexMain.fltLog.logList.get(1).sync);
	}

	/** The aircraft form's fields in order. */
	private static void fillAircraft(Dialog d, String... v) {
		int[] ids = { R.id.log_id, R.id.log_speed, R.id.log_manufacturer, R.id.log_model, R.id.log_cons, R.id.log_fuel, R.id.log_fixed, R.id.log_maint,
			R.id.log_crew, R.id.log_other, R.id.log_hobbs, R.id.log_landings };
		for (int i = 0; i < v.length; i++)
			type(d, ids[i], v[i]);
	}

	private static flightAircraftExpires expiry(int type, String title, String value) {
		flightAircraftExpires e = new flightAircraftExpires();
		e.expireType = type;
		e.expireTitle = title;
		e.expires = value;
		e.expireDescription = "INSPECT";
		return e;
	}

	@Test
	public void aircraft() {
		// These unit settings change how the form's numbers are stored: a speed of 185 becomes 100
		// kt and a consumption of 10 becomes 45.45 L/h.
		renronexMain.config.distanceUnits = 2;
		renronexMain.config.volumeUnits = 1;
		flightAircraftItem old = plane("PT-OLD");
		// An annual due yesterday gives PT-OLD the red alert.
		old.Add(expiry(0, "ANNUAL", day(-1)));
		renronexMain.fltAcf.Add(old, true);
		logAircraftMenu m = fromOptions(R.string.options_aircrafts, logAircraftMenu.class);
		ListView list = m.findViewById(R.id.log_listview);
		// Saved twice: the second save shows acf_exists.
		for (int n = 0; n < 2; n++) {
			m.logNew(null);
			Dialog d = dialog();
			fillAircraft(d, "PT-NEW", "185", "PIPER", "PA28", "10", "5", "40", "35", "10", "5", "1200", "800");
			click(d, R.id.button1);
		}
		assertEquals(m.getString(R.string.acf_exists), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		rows(list, 2);
		View r = row(list, 1);
		// The price 140 is the hourly sum 40 + 35 + 50 + 10 + 5, with fuel 5 × 10 = 50 in the
		// form's units; with no expiries there is no icon.
		assertEquals("PT-NEW|PIPER PA28|R$ 140.00|0", text(r, R.id.acf_id) + "|" + text(r, R.id.acf_model) + "|" + text(r, R.id.acf_price) + "|" + icon(r));
		assertEquals(R.drawable.menu_alert_icon_r, icon(row(list, 0)));
		flightAircraftItem a = renronexMain.fltAcf.aircraftList.get(1);
		// pastHobbs and pastLandings take the form's 1200 and 800.
		assertEquals("100 kt 45.45 L/h 50.0/h 1200.0 h 800.0", a.speed + " kt " + String.format(java.util.Locale.ROOT, "%.2f", a.hourCons) + " L/h " + a.hourFuel + "/h " + a.pastHobbs + " h " + a.pastLandings);

		m.syncButton(null);
		rows(list, 2);
		// Row 0, PT-OLD, is deleted here and on the server.
		tick(list, 0);
		m.findViewById(R.id.log_delete_btn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		rows(list, 1);
		// With the local list cleared, the sync brings back only PT-NEW, its stored values
		// unchanged and marked synced.
		renronexMain.fltAcf.aircraftList.clear();
		m.syncButton(null);
		rows(list, 1);
		a = renronexMain.fltAcf.aircraftList.get(0);
		assertEquals("PT-NEW 100 PIPER PA28 50.0 true", a.tailNumber + " " + a.speed + " " + a.manufacturer + " " + a.model + " " + a.hourFuel + " " + a.sync);
	}

	/** Name, what remains, and the alarm icon of each expiry row. */
	private static String expiries(ListView list) {
		// One entry per row as name|remaining|colour, red or yellow from the row's icon and - for
		// none.
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			s += text(r, R.id.expire_name) + "|" + text(r, R.id.expire_disp) + "|" + (icon(r) == R.drawable.menu_alert_icon_r ? "red" : icon(r) == R.drawable.menu_alert_icon_y ? "yellow" : "-") + ";";
		}
		return s;
	}

	@Test
	public void aircraftDetail() {
		renronexMain.config.distanceUnits = 2;
		flightAircraftItem a = plane("PT-ABC");
		// Before the log: 100 h and 50 landings; the two flights add 2.0 h and 2 landings.
		a.pastHobbs = 100;
		a.pastLandings = 50;
		a.Add(expiry(2, "OLD", "60"));
		renronexMain.fltAcf.Add(a, true);
		renronexMain.fltLog.Add(flight(day(-2), "08:00", "PT-ABC", "SBMT", "SBJD", 1.5), true);
		renronexMain.fltLog.Add(flight(day(-1), "08:00", "PT-ABC", "SBJD", "SBMT", 0.5), true);
		logAircraftMenu m = fromOptions(R.string.options_aircrafts, logAircraftMenu.class);
		ListView list = m.findViewById(R.id.log_listview);
		m.syncButton(null);
		rows(list, 1);
		list.performItemClick(row(list, 0), 0, 0);
		logAircraftDetail det = next(m, logAircraftDetail.class);
		// 102.0 h and 52 landings; the total shown is the hourly 220.
		assertEquals("PT-ABC|102.0hr|52|R$ 220.00", text(det.getWindow().getDecorView(), R.id.acf_ID) + "|" + text(det.getWindow().getDecorView(), R.id.acf_hobbs) + "|"
			+ text(det.getWindow().getDecorView(), R.id.acf_landings) + "|" + text(det.getWindow().getDecorView(), R.id.acf_total));
		// A date expiry saved with no date picked shows 0 days in red.
		det.findViewById(R.id.acf_new_btn).performClick();
		Dialog d = dialog();
		type(d, R.id.log_name, "annual");
		click(d, R.id.button2);
		det.findViewById(R.id.acf_new_btn).performClick();
		d = dialog();
		// button1 opens the kind menu; item 1 counts in hours.
		d.findViewById(R.id.button1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(d, R.id.log_name, "50h");
		type(d, R.id.log_hobbs, "108");
		click(d, R.id.button2);
		ListView ex = det.findViewById(R.id.acf_listview);
		// 108 − 102 = 6 hours and 60 − 52 = 8 landings left, both yellow; typed names come back
		// upper case.
		assertEquals("ANNUAL|0 days|red;50H|6.0 hrs|yellow;OLD|8 landings|yellow;", expiries(ex));

		ex.performItemClick(row(ex, 1), 1, 1);
		// Moving 50H to 120 leaves 18 hours, which clears its alert.
		type(dialog(), R.id.log_hobbs, "120");
		click(dialog(), R.id.button2);
		// Row 1 is ticked and deleted; OLD is the one missing from the list afterwards.
		tick(ex, 1);
		det.findViewById(R.id.acf_delete_btn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("ANNUAL|0 days|red;50H|18.0 hrs|-;", expiries(ex));

		det.findViewById(R.id.acf_edit_btn).performClick();
		d = dialog();
		assertFalse(d.findViewById(R.id.log_id).isEnabled());
		// Shown back in the form's units: 100 kt as 185 and the consumption as 32.50.
		assertEquals("185 32.50", ((EditText) d.findViewById(R.id.log_speed)).getText() + " " + ((EditText) d.findViewById(R.id.log_cons)).getText());
		click(d, R.id.button1);
		a = renronexMain.fltAcf.aircraftList.get(0);
		// Saving without a change keeps the stored values through the unit conversion both ways.
		assertEquals("100 32.5 130.0", a.speed + " " + a.hourCons + " " + a.hourFuel);

		// the upload replaces the server's expiries of the aircraft
		m.syncButton(null);
		rows(list, 1);
		a = renronexMain.fltAcf.aircraftList.get(0);
		// The server keeps ANNUAL and 50H, not the deleted OLD.
		assertEquals("2 ANNUAL 50H", a.expireData.size() + " " + a.expireData.get(0).expireTitle + " " + a.expireData.get(1).expireTitle);
	}

	private static void addCertificate(logCertificatesMenu c, String title, String date) {
		c.expireNew(null);
		Dialog d = dialog();
		type(d, R.id.log_name, title);
		pickDate(d.findViewById(R.id.button1), date);
		click(d, R.id.button2);
	}

	@Test
	public void certificates() {
		logCertificatesMenu c = fromOptions(R.string.options_cert, logCertificatesMenu.class);
		// One due in 10 days and one overdue since yesterday.
		addCertificate(c, "CMA", day(10));
		addCertificate(c, "IFR", day(-1));
		relaunch();
		c = fromOptions(R.string.options_cert, logCertificatesMenu.class);
		ListView list = c.findViewById(R.id.log_listview);
		rows(list, 2);
		// days left are whole days from now
		assertTrue(expiries(list), expiries(list).matches("CMA\\|10 days\\|yellow;IFR\\|-1 days\\|red;"));

		// Tapping a certificate edits it; its name cannot change.
		list.performItemClick(row(list, 0), 0, 0);
		Dialog d = dialog();
		assertFalse(d.findViewById(R.id.log_name).isEnabled());
		pickDate(d.findViewById(R.id.button1), day(60));
		click(d, R.id.button2);
		// Moved 60 days out, past the yellow range; the sync sends the change.
		c.syncButton(null);
		rows(list, 2);
		assertTrue(expiries(list), expiries(list).matches("CMA\\|60 days\\|-;IFR\\|-1 days\\|red;"));
		// IFR is deleted here and on the server; a sync from an empty list then brings back only
		// CMA.
		tick(list, 1);
		c.findViewById(R.id.log_delete_btn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		rows(list, 1);
		renronexMain.myExpires.expireData.clear();
		c.syncButton(null);
		rows(list, 1);
		assertTrue(expiries(list), expiries(list).matches("CMA\\|60 days\\|-;"));
	}

	private int optionsIcon() {
		// Index 1 of the compound drawables is the top one.
		return drawableId(((Button) main.findViewById(R.id.menu5)).getCompoundDrawables()[1]);
	}

	@Test
	public void badges() {
		addCertificate(fromOptions(R.string.options_cert, logCertificatesMenu.class), "CMA", day(-1));
		relaunch();
		// The red options icon shows as soon as the saved certificates are loaded at start.
		assertEquals("after loading", R.drawable.menu_options_r_icon, optionsIcon());
		logCertificatesMenu c = fromOptions(R.string.options_cert, logCertificatesMenu.class);
		c.syncButton(null);
		rows(c.findViewById(R.id.log_listview), 1);

		// on a phone that has not got it yet
		renronexMain.myExpires.expireData.clear();
		// The cleared list is saved, so the next start has no certificates and shows the plain
		// icon.
		renronexMain.config.saveConfig();
		relaunch();
		assertEquals(R.drawable.menu_options_icon, optionsIcon());
		c = fromOptions(R.string.options_cert, logCertificatesMenu.class);
		c.syncButton(null);
		rows(c.findViewById(R.id.log_listview), 1);
		// After the sync brought the overdue certificate back, the options tap shows the red icon,
		// and the certificates row carries its own red icon.
		main.findViewById(R.id.menu5).performClick();
		assertEquals("after a sync", R.drawable.menu_options_r_icon, optionsIcon());
		optionsMenu opt = next(main, optionsMenu.class);
		assertEquals(R.drawable.menu_cert_icon_r, drawableId(rowButton(opt, R.string.options_cert).getCompoundDrawables()[0]));
	}

	private LocationManager gps() {
		return (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * A GPS fix at this place and speed (m/s). The app's earlier starts in this test left their
	 * own GPS listeners, which may run the log check before the current one has the new place: a
	 * test moves to a place before the fix that makes the log look for an airport there.
	 */
	private void fix(double lat, double lon, float speed) {
		// The clock moves on 1.1 s before each position, whose time and elapsed time come from
		// that clock; speed is in metres a second.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Handed to the listeners the app registered with the location manager.
		shadowOf(gps()).simulateLocation(l);
		idle();
	}

	private void gpsOn() {
		// Enabled before the relaunch, so the new start finds GPS on; the test waits until the app
		// has a listener and then gives it a first position.
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		relaunch();
		// an aeroplane (a test before may have left the helicopter setting on)
		renronexMain.isHelicopter = false;
		await("gps", () -> !shadowOf(gps()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		fix(-23.5092, -46.6378, 0);
	}

	/** Starts an automatic log from the logbook; returns the progress screen. */
	private logProgress autoStart(String acf, String type) {
		logMenu log = fromOptions(R.string.options_log, logMenu.class);
		// The dialog's button1 starts logging, closes the logbook and opens the progress screen.
		log.findViewById(R.id.log_auto_btn).performClick();
		Dialog d = dialog();
		type(d, R.id.log_aircraft, acf);
		type(d, R.id.log_nature, type);
		click(d, R.id.button1);
		assertTrue(log.isFinishing());
		return next(log, logProgress.class);
	}

	@Test
	public void automaticLog() {
		gpsOn();
		logMenu log = fromOptions(R.string.options_log, logMenu.class);
		assertTrue(log.findViewById(R.id.log_auto_btn).isEnabled());
		log.findViewById(R.id.log_auto_btn).performClick();
		// Start stays off while no aircraft is typed.
		assertFalse("no aircraft yet", dialog().findViewById(R.id.button1).isEnabled());

		logProgress p = autoStart("PT-ABC", "VFR");
		assertEquals(p.getString(R.string.log_status1), text(p.getWindow().getDecorView(), R.id.log_status));
		// Two positions at the same spot: the first lets the log find its airport, status 3, and
		// the second puts SBMT on screen.
		fix(-23.5092, -46.6378, 0);
		await("origin", () -> renronexMain.logData.status == 3);
		fix(-23.5092, -46.6378, 0);
		assertEquals("SBMT", text(p.getWindow().getDecorView(), R.id.log_origin));
		// 30 m/s is about 58 kt, above the take-off speed, so status 4 shows.
		fix(-23.40, -46.80, 30);
		assertEquals(p.getString(R.string.log_status4), text(p.getWindow().getDecorView(), R.id.log_status));
		fix(-23.1817, -46.9436, 30);
		// Slowing to 5 m/s at the other airport ends the flight: status 0 and one entry saved.
		fix(-23.1817, -46.9436, 5);
		await("landing", () -> renronexMain.logData.status == 0 && renronexMain.fltLog.logList.size() == 1);

		// a second one, ended with the stop button in the air
		p = autoStart("PT-XYZ", "IFR");
		fix(-23.1817, -46.9436, 0);
		await("origin", () -> renronexMain.logData.status == 3);
		fix(-23.30, -46.90, 30);
		// Stopping in the air and answering Yes saves the flight so far; with no airport at that
		// spot its destination is 0000.
		p.findViewById(R.id.log_cancel_btn).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// One more position after the answer; the test then waits for the second entry.
		fix(-23.30, -46.90, 30);
		await("stop", () -> renronexMain.fltLog.logList.size() == 2);
		String got = "";
		for (flightLogItem f : renronexMain.fltLog.logList)
			got += f.type + " " + f.aircraft + " " + f.origin + "-" + f.destination + " " + f.originDate + " " + (f.flightTime > 0) + ";";
		// Order is not checked, only that both entries, dated today with some time flown, are
		// present.
		assertTrue(got, got.contains("VFR PT-ABC SBMT-SBJD " + day(0) + " true;") && got.contains("IFR PT-XYZ SBJD-0000 " + day(0) + " true;"));
	}

	// ---- the rules they rest on ----

	/** Runs the logbook's filter with this key (type 4, start, end, aircraft) and returns the totals row. */
	private String filter(logMenuAdapter ad, String key) {
		// The listener runs once the filter has published, and the one-element array lets the
		// lambda set the flag. Key "VFR 2024011020240131PT-ABC" is the type padded to 4, start and
		// end as yyyyMMdd, then the aircraft; the first number returned is the count less the
		// totals row.
		boolean[] done = { false };
		ad.getFilter().filter(key, n -> done[0] = true);
		await("filter", () -> done[0]);
		View t = ad.getView(0, null, null);
		return ad.getCount() - 1 + " " + text(t, R.id.log_flights) + "|" + text(t, R.id.log_price) + "|" + text(t, R.id.log_landings) + "|" + text(t, R.id.log_fees) + "|"
			+ text(t, R.id.log_priceFuel);
	}

	@Test
	public void flightFilterAndTotals() {
		renronexMain.fltAcf.Add(plane("PT-ABC"), true);
		String[][] flights = { { "20240110", "VFR", "PT-ABC", "1.0" }, { "20240120", "IFR", "PT-XYZ", "2.0" }, { "20240131", "VFR", "PTABC", "0.5" },
			{ "20240201", "VFR", "PT-ABC", "1.0" } };
		for (String[] v : flights) {
			flightLogItem f = flight(v[0], "10:00", v[2], "SBMT", "SBJD", Double.parseDouble(v[3]));
			f.type = v[1];
			f.fees = 1;
			renronexMain.fltLog.Add(f, true);
		}
		logMenuAdapter ad = new logMenuAdapter(main);
		// both ends of the window count; costs only where the aircraft has them
		assertEquals("3 3|(3.5Hr) R$ 333.00|3|R$ 3.00|(48Lt) R$ 195.00", filter(ad, "    2024011020240131"));
		// PT-ABC also matches PTABC, so both January VFR flights count: 330 + 2.
		assertEquals("2 2|(1.5Hr) R$ 332.00|2|R$ 2.00|(48Lt) R$ 195.00", filter(ad, "VFR 2024011020240131PT-ABC"));
		// Only PT-XYZ, which has no aircraft: its fees alone, 1.00.
		assertEquals("1 1|(2.0Hr) R$ 1.00|1|R$ 1.00|(0Lt) R$ 0.00", filter(ad, "IFR 2024010120241231"));
		assertEquals("0 0|(0.0Hr) R$ 0.00|0|R$ 0.00|(0Lt) R$ 0.00", filter(ad, "    2024020220241231PT-XYZ"));
		// An empty key takes all four: 4.5 h, 550 + 4 fees = 554; fuel 130 × 2.5 = 325 for 81.25
		// L.
		assertEquals("4 4|(4.5Hr) R$ 554.00|4|R$ 4.00|(81Lt) R$ 325.00", filter(ad, ""));
	}

	@Test
	public void costByTimeAndByDistance() {
		renronexMain.fltAcf.Add(plane("PT-ABC"), true);
		flightAircraftItem still = plane("PT-SLO");
		still.speed = 0;
		renronexMain.fltAcf.Add(still, true);
		// PTABC without the dash finds PT-ABC. By time, 1.5 h: value 330, 48.75 L, distance 100 ×
		// 1.5 = 150, time 90 minutes.
		flightAircraftReturnValue v = renronexMain.fltAcf.getValuesByTime("PTABC", 1.5);
		assertEquals("true 60.0 52.5 195.0 15.0 7.5 330.0 48.75 150.0 90.0 CESSNA C172 R$ 330.00", costs(v));
		// fuelPct is fuel's share of the value: 195 of 330, about 59.1 %.
		assertEquals(195 * 100 / 330.0, v.fuelPct, 1e-9);
		// By distance, 250 at 100 kt is 2.5 h: each cost × 2.5, value 550, 150 minutes.
		assertEquals("true 100.0 87.5 325.0 25.0 12.5 550.0 81.25 250.0 150.0 CESSNA C172 R$ 550.00", costs(renronexMain.fltAcf.getValuesByDist("PT-ABC", 250)));
		// With speed 0 no time can be worked out: costs and time stay 0 while the distance 250 is
		// kept.
		assertEquals("true 0.0 0.0 0.0 0.0 0.0 0.0 0.0 250.0 0.0 CESSNA C172 R$ 0.00", costs(renronexMain.fltAcf.getValuesByDist("PT-SLO", 250)));
		// Unknown tail: exist is false, numbers are 0 and the names and price text are empty.
		assertEquals("false 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0   ", costs(renronexMain.fltAcf.getValuesByTime("PT-NONE", 1)));
	}

	private static String costs(flightAircraftReturnValue v) {
		return v.exist + " " + v.fixed + " " + v.maintenance + " " + v.fuel + " " + v.crew + " " + v.other + " " + v.value + " " + v.fuelCons + " " + v.fltDist + " "
			+ v.fltTime + " " + v.manufacturer + " " + v.model + " " + v.stringValue;
	}

	@Test
	public void expiryStates() {
		flightAircraftItem a = plane("PT-ABC");
		a.pastHobbs = 90;
		a.pastLandings = 40;
		renronexMain.fltAcf.Add(a, true);
		// One 10 h flight with one landing takes the aircraft to 100 h and 41 landings.
		renronexMain.fltLog.Add(flight(day(-1), "08:00", "PT-ABC", "SBMT", "SBJD", 10), true);
		// Each case is kind, limit and expected alarm: 2 once reached, 1 within 30 days, 10 h or
		// 10 landings, else 0; so 110 gives 1 and 110.5 gives 0, 51 gives 1 and 52 gives 0.
		String[][] cases = { { "0", day(-1), "2" }, { "0", day(0), "2" }, { "0", day(30), "1" }, { "0", day(31), "0" }, { "1", "100", "2" }, { "1", "110", "1" },
			{ "1", "110.5", "0" }, { "2", "41", "2" }, { "2", "51", "1" }, { "2", "52", "0" } };
		for (String[] c : cases) {
			a.expireData.clear();
			a.Add(expiry(Integer.parseInt(c[0]), "X", c[1]));
			// calcTime sets each expiry's alarm and fltAcf.alarmIcon, here the same as the single
			// item's.
			renronexMain.fltAcf.calcTime();
			assertEquals(c[0] + " " + c[1], c[2] + " " + c[2], a.expireData.get(0).alarmIcon + " " + renronexMain.fltAcf.alarmIcon);
		}
		// the aircraft takes its worst item
		a.expireData.clear();
		a.Add(expiry(0, "A", day(90)));
		a.Add(expiry(1, "B", "105"));
		renronexMain.fltAcf.calcTime();
		// B, 5 h away, is 1 while A at 90 days is 0; B is sorted first and sets the aircraft's
		// alarm.
		assertEquals("B 1", a.expireData.get(0).expireTitle + " " + a.alarmIcon);

		flightUserExpires mine = renronexMain.myExpires;
		// Adding a certificate updates myExpires.alarmIcon at once; each case here is worse than
		// the one before.
		for (String[] c : new String[][] { { day(40), "0" }, { day(30), "1" }, { day(-1), "2" } }) {
			flightAircraftExpires e = expiry(0, c[0], c[0]);
			mine.Add(e, true);
			assertEquals(c[1] + " " + c[1], e.alarmIcon + " " + mine.alarmIcon);
		}
		// The 40-day entry stays at index 0 and the overdue one at index 2.
		assertEquals(day(40) + " " + day(-1), mine.expireData.get(0).expires + " " + mine.expireData.get(2).expires);
	}

	@Test
	public void automaticLogStates() {
		gpsOn();
		// no airport near: 0000; 25 kt is not a take-off, 26 is; 20 kt is not a landing, 19 is
		fix(-23.30, -46.80, 0);
		renronexMain.logStart(1, "VFR", "PT-ABC");
		fix(-23.30, -46.80, 0);
		await("origin", () -> renronexMain.logData.status == 3);
		assertEquals("0000", renronexMain.logData.origin);
		// 13 m/s is about 25.3 kt, still on the ground at status 3; 13.5 m/s is about 26.2 kt and
		// takes off.
		fix(-23.30, -46.80, 13f);
		assertEquals(3, renronexMain.logData.status);
		fix(-23.30, -46.80, 13.5f);
		assertEquals(4, renronexMain.logData.status);
		// 10.3 m/s is about 20.0 kt, still flying; 10 m/s at SBMT, about 19.4 kt, lands there.
		fix(-23.30, -46.80, 10.3f);
		assertEquals(4, renronexMain.logData.status);
		fix(-23.5092, -46.6378, 13.5f);
		fix(-23.5092, -46.6378, 10f);
		await("landing", () -> renronexMain.fltLog.logList.size() == 1);
		assertEquals("0000-SBMT", renronexMain.fltLog.logList.get(0).origin + "-" + renronexMain.fltLog.logList.get(0).destination);

		// a helicopter: the heliport counts, hovering is flying, slowing down is not landing
		renronexMain.isHelicopter = true;
		try {
			fix(-23.5614, -46.6559, 0);
			// Started after moving to the heliport, which the helicopter takes as its origin.
			renronexMain.logStart(1, "VFR", "PR-HEL");
			fix(-23.5614, -46.6559, 0);
			await("origin", () -> renronexMain.logData.status == 3);
			fix(-23.5614, -46.6559, 0);
			// Still at speed 0, yet status 4: a helicopter hovering counts as flying.
			assertEquals("SDHP 4", renronexMain.logData.origin + " " + renronexMain.logData.status);
			fix(-23.5092, -46.6378, 0);
			// Moving at speed 0 to SBMT is not a landing either.
			assertEquals(4, renronexMain.logData.status);
			// Built directly; the progress screen works on the running log in
			// renronexMain.logData.
			logProgress p = Robolectric.buildActivity(logProgress.class).setup().get();
			p.findViewById(R.id.log_cancel_btn).performClick();
			// The neutral answer ends the log without saving it and goes back to the logbook.
			answer(DialogInterface.BUTTON_NEUTRAL);
			assertEquals(0, renronexMain.logData.status);
			assertEquals(logMenu.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
			assertEquals("discarded", 1, renronexMain.fltLog.logList.size());
		} finally {
			// isHelicopter is static; resetting it in finally keeps the flag from reaching later
			// tests.
			renronexMain.isHelicopter = false;
		}
	}
}
