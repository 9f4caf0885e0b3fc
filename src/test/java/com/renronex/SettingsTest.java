/*
 * Drives the options menu, settings, alert phones, speed alarms, packages screen and unit
 * formatting through Robolectric, starting from a signed-in map screen. The helpers chain:
 * options() waits for the map and taps menu5, settings() taps row 9 of the options list, and
 * next() builds whichever activity the previous screen's last intent named. Each step therefore
 * needs the one before it to have started exactly that screen. Several tests restart the app and
 * then read the static renronexMain.config and map state to check that choices were kept. Dialogs
 * are found through Robolectric's shadow lists, not held references.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;

/** Options menu, settings, alert phones, speed alarms and the packages screen, from renronexMain. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/**
	 * Mail for the tests that don't need an account of their own; the alert and package tests each
	 * sign in with their own.
	 */
	static final String MAIL = "settings@example.com";

	/** The screen that `from` started, created as the host does. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the intent, so a second call with no new start gives
		// null and fails the assertNotNull with the screen's name instead of a
		// NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// The activity is built from the same intent, so its extras reach it; setup runs create,
		// start and resume, and idle drains what they posted.
		T a = Robolectric.buildActivity(screen, i).setup().get();
		idle();
		return a;
	}

	/**
	 * Builds a new row from the adapter with no recycled view, so it shows the adapter's current
	 * data even if the list was never laid out.
	 */
	static View row(Activity a, int list, int pos) {
		ListView lv = (ListView) a.findViewById(list);
		return lv.getAdapter().getView(pos, null, lv);
	}

	static void tap(Activity a, int list, int pos) {
		ListView lv = (ListView) a.findViewById(list);
		// The position is passed as both position and id; idle runs what the click handler posted
		// before the caller asserts.
		lv.performItemClick(row(a, list, pos), pos, pos);
		idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Waits for an alert with this message; returns it. */
	static AlertDialog awaitAlert(String message) {
		// A one-element array lets the lambda hand the dialog out, since a captured local must be
		// effectively final.
		AlertDialog[] found = new AlertDialog[1];
		await("alert " + message, () -> {
			// Every shown dialog is scanned on each poll; ones with no message, such as custom
			// layouts, are skipped by the null check, and the last matching one that is still
			// showing wins.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
						&& message.equals(shadowOf((AlertDialog) d).getMessage().toString()))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	renronexMain main;

	/** Signs in with the packages in place and opens the options menu from the map. */
	optionsMenu options(String mail) throws Exception {
		// The map screen is kept in the field so later steps, such as the emergency SMS, can press
		// its buttons.
		main = installPackages(paidAccount(mail)).get();
		return options(main);
	}

	static optionsMenu options(renronexMain m) {
		await("navigation", () -> m.findViewById(R.id.map) != null);
		m.findViewById(R.id.menu5).performClick();
		return next(m, optionsMenu.class);
	}

	configMenu settings(String mail) throws Exception {
		return settings(options(mail));
	}

	static configMenu settings(optionsMenu opt) {
		// Row 9 of the options list opens configMenu, as the row order checked in the first test
		// shows.
		row(opt, R.id.options_listview, 9).findViewById(R.id.button1).performClick();
		return next(opt, configMenu.class);
	}

	@Test
	public void optionsMenuRowsOpenTheirScreens() throws Exception {
		optionsMenu opt = options(MAIL);
		Class<?>[] screens = { whoIsFlying.class, checklistMenu.class, biblioMenu.class, padView.class, flightPlanView.class,
				historyList.class, logMenu.class, logAircraftMenu.class, logCertificatesMenu.class, configMenu.class };
		// Row i must start screens[i]; only each intent's class is checked and nothing is built,
		// so each intent is popped straight after its click.
		for (int i = 0; i < screens.length; i++) {
			row(opt, R.id.options_listview, i).findViewById(R.id.button1).performClick();
			Intent in = shadowOf(opt).getNextStartedActivity();
			assertEquals("row " + i, screens[i].getName(), in.getComponent().getClassName());
		}
	}

	@Test
	public void settingsAreShownPickedAndKeptAfterARestart() throws Exception {
		configMenu cfg = settings(MAIL);
		// Row 0 shows the app's versionName from the package manager.
		assertEquals(cfg.getPackageManager().getPackageInfo(cfg.getPackageName(), 0).versionName, text(row(cfg, R.id.cfg_listview, 0), R.id.cfg_true));
		// rows that open screens
		Class<?>[] screens = { null, accountMenu.class, packageMenu.class, null, null, null, null, alertEditor.class, speedList.class };
		for (int i = 0; i < screens.length; i++)
			if (screens[i] != null) {
				tap(cfg, R.id.cfg_listview, i);
				assertEquals(screens[i].getName(), shadowOf(cfg).getNextStartedActivity().getComponent().getClassName());
			}
		// Item 2 of row 4 gives "Km (Km/h)" and distanceUnits 2; item 1 of row 5 gives "Gal
		// (Gal/h)" and volumeUnits 1, as both the rows and the restored config show.
		tap(cfg, R.id.cfg_listview, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		tap(cfg, R.id.cfg_listview, 5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(cfg, R.id.cfg_listview, 6);
		Dialog d = ShadowDialog.getLatestDialog();
		// The currency dialog starts at "R$"; " us$ " is saved and shown as "US$", trimmed and
		// upper-cased.
		assertEquals("R$", ((EditText) d.findViewById(R.id.currency_name)).getText().toString());
		((EditText) d.findViewById(R.id.currency_name)).setText(" us$ ");
		d.findViewById(R.id.currency_save).performClick();
		tap(cfg, R.id.cfg_listview, 9);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 of row 9 shows "200%" and gives the map view's tile source a size of 512 pixels,
		// checked again after the restart.
		assertEquals(512, renronexMain.mMapView.getTileProvider().getTileSource().getTileSizePixels());
		assertEquals("Km (Km/h)", text(row(cfg, R.id.cfg_listview, 4), R.id.cfg_true));
		assertEquals("Gal (Gal/h)", text(row(cfg, R.id.cfg_listview, 5), R.id.cfg_true));
		assertEquals("US$", text(row(cfg, R.id.cfg_listview, 6), R.id.cfg_true));
		assertEquals("200%", text(row(cfg, R.id.cfg_listview, 9), R.id.cfg_true));
		ToggleButton type = (ToggleButton) row(cfg, R.id.cfg_listview, 3).findViewById(R.id.cfg_toggle);
		// Flipping the current state makes the check hold whichever state the toggle starts in.
		boolean heli = !type.isChecked();
		type.setChecked(heli);

		// A new main screen is built; the asserts after it read what the app restored, not what
		// this test wrote.
		renronexMain main = restart().get();
		await("navigation", () -> main.findViewById(R.id.map) != null);
		assertEquals(heli, renronexMain.isHelicopter);
		assertEquals(heli, renronexMain.mapShowHeli);
		assertEquals(2, renronexMain.config.distanceUnits);
		assertEquals(1, renronexMain.config.volumeUnits);
		assertEquals("US$", renronexMain.config.currency);
		assertEquals(512, renronexMain.mMapView.getTileProvider().getTileSource().getTileSizePixels());
	}

	@Test
	public void alertPhonesAreAddedTypedOrFromContactsAndUsedByTheEmergencySms() throws Exception {
		// Both contacts are given to TestContacts before the editor opens; Joao is item 1 of the
		// name list, so the list keeps this order.
		TestContacts.contacts.add(new String[] { "Maria", "+55 (11) 98888-7777" });
		TestContacts.contacts.add(new String[] { "Joao", "11 97777-6666" });
		configMenu cfg = settings("alerts@example.com");
		tap(cfg, R.id.cfg_listview, 7);
		alertEditor ed = next(cfg, alertEditor.class);
		// none yet: the prompt offers a new number; a typed number finds its contact
		ok(awaitAlert(ed.getString(R.string.alert_nophone)));
		Dialog d = ShadowDialog.getLatestDialog();
		assertFalse(d.findViewById(R.id.alert_save).isEnabled());
		((EditText) d.findViewById(R.id.phone_number)).setText("(11) 98888-7777");
		d.findViewById(R.id.alert_save).performClick();
		ed.findViewById(R.id.alert_new_btn).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.alert_contact).performClick();
		AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Joao", shadowOf(names).getItems()[1].toString());
		shadowOf(names).clickOnItem(1);
		assertEquals("11 97777-6666", ((EditText) d.findViewById(R.id.phone_number)).getText().toString());
		d.findViewById(R.id.alert_save).performClick();
		// Three more make five; the next press of new shows the maximum alert and the count stays
		// 5.
		for (String n : new String[] { "21 3333-4444", "21 5555-6666", "21 7777-8888" }) {
			ed.findViewById(R.id.alert_new_btn).performClick();
			d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.phone_number)).setText(n);
			d.findViewById(R.id.alert_save).performClick();
		}
		ed.findViewById(R.id.alert_new_btn).performClick();
		ok(awaitAlert(ed.getString(R.string.alert_maxphone)));
		assertEquals(5, renronexMain.config.alertPhone.length);
		View first = row(ed, R.id.alert_listview, 0);
		assertEquals("Maria", text(first, R.id.alert_list_name));
		assertEquals("5511988887777", text(first, R.id.alert_list_phone));
		assertEquals("Joao", text(row(ed, R.id.alert_listview, 1), R.id.alert_list_name));
		assertEquals("2177778888", text(row(ed, R.id.alert_listview, 4), R.id.alert_list_phone));
		// tick and delete
		assertFalse(ed.findViewById(R.id.alert_delete_btn).isEnabled());
		((CheckBox) row(ed, R.id.alert_listview, 4).findViewById(R.id.alert_list_selected)).setChecked(true);
		ed.findViewById(R.id.alert_delete_btn).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, renronexMain.config.alertPhone.length);
		assertEquals("2155556666", renronexMain.config.alertPhone[3].phoneNo);

		// the emergency SMS goes to the numbers
		renronexMain.gps.gpsEnable = true;
		renronexMain.gps.gpsLat = -23.5;
		renronexMain.gps.gpsLon = -46.6;
		main.findViewById(R.id.menu4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("2155556666", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith(renronexMain.config.UserName + " " + main.getString(R.string.alert_msg_red)));
	}

	@Test
	public void speedAlarmsAreSetWithTheSlidersAndSoundOnTheMap() throws Exception {
		configMenu cfg = settings(MAIL);
		// Row 8 opens speedList, whose rows 0, 1 and 2 are the gear, stall and overspeed alarms.
		tap(cfg, R.id.cfg_listview, 8);
		speedList sp = next(cfg, speedList.class);
		View gear = row(sp, R.id.spd_listview, 0), stall = row(sp, R.id.spd_listview, 1), over = row(sp, R.id.spd_listview, 2);
		((SeekBar) gear.findViewById(R.id.spd_bar)).setProgress(70);
		((SeekBar) stall.findViewById(R.id.spd_bar)).setProgress(50);
		assertEquals("70Kt", text(gear, R.id.spd_value));
		assertEquals(sp.getString(R.string.cfg_nospeed), text(over, R.id.spd_value));
		assertEquals(70, renronexMain.config.gearSpeed);
		assertEquals(50, renronexMain.config.stallSpeed);
		assertEquals(0, renronexMain.config.overSpeed);

		mapRoseImage horns = renronexMain.roseImg;
		// With gear at 70 and stall at 50, the draws at 65 and 45 set the gear and stall horns; at
		// 400 the overspeed horn stays off because overSpeed is 0. The horns are flags left by
		// draw, so the checks after the loop show only that each was set at some draw.
		int[] speeds = { 100, 400, 65, 45 };
		Canvas map = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		for (int s : speeds) {
			renronexMain.gps.gpsSpeed = s;
			horns.draw(map);
			if (s == 400)
				assertFalse("overspeed is off", horns.overHorn);
		}
		assertTrue(horns.gearHorn);
		assertTrue(horns.stallHorn);
		((SeekBar) over.findViewById(R.id.spd_bar)).setProgress(140);
		assertEquals("140Kt", text(over, R.id.spd_value));
		renronexMain.gps.gpsSpeed = 150;
		horns.draw(map);
		assertTrue(horns.overHorn);
	}

	static packageMenuAdapter packages(packageMenu pkg) {
		return (packageMenuAdapter) ((ListView) pkg.findViewById(R.id.pkg_listview)).getAdapter();
	}

	static int statusIcon(View row) {
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.pkg_status)).getDrawable();
		// getCreatedFromResId tells which drawable resource the status icon bitmap was decoded
		// from.
		return shadowOf(icon.getBitmap()).getCreatedFromResId();
	}

	@Test
	public void packagesScreenListsSetsTheDefaultAndDeletes() throws Exception {
		installPackages(paidAccount("packages@example.com"));
		// a second data package, and the installed SP one version behind the server's list
		for (String code : new String[] { "RJ", "SP" }) {
			packageDataItem p = new packageDataItem();
			p.Code = code;
			p.Title = code + " airports";
			p.Size = files("data/packages/SP.dat").length();
			p.Version = code.equals("SP") ? 0 : 1;
			if (code.equals("RJ"))
				Files.copy(files("data/packages/SP.dat").toPath(), files("data/packages/RJ.dat").toPath());
			renronexMain.config.packageInstall(p);
		}
		renronexMain m = restart().get();
		// SP is older than the server's: the update alert comes first
		awaitAlert(m.getString(R.string.alert_update)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		configMenu cfg = settings(options(m));
		tap(cfg, R.id.cfg_listview, 2);
		packageMenu pkg = next(cfg, packageMenu.class);
		// download tab: the server's list with the installed state
		await("package list", () -> packages(pkg) != null && packages(pkg).getCount() == 2);
		// Item 0, SP, has status 2 and the pkg2 icon since its installed version is behind; item 1
		// has status 1 and pkg1.
		assertEquals(2, packages(pkg).getItem(0).Status);
		assertEquals(1, packages(pkg).getItem(1).Status);
		View sp = packages(pkg).getView(0, null, null);
		assertEquals("Sao Paulo airports", text(sp, R.id.pkg_name));
		assertEquals("Ver: 01.00.01", text(sp, R.id.pkg_version));
		assertEquals(R.drawable.pkg2, statusIcon(sp));
		assertEquals(R.drawable.pkg1, statusIcon(packages(pkg).getView(1, null, null)));
		// With packages already installed no captain's tip, a dialog with text1, is showing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && d.findViewById(R.id.text1) != null); // no captain's tip

		// data tab: set the default, tick and delete the other
		pkg.findViewById(R.id.data_button).performClick();
		// The data tab lists the installed packages, SP first and default; tapping RJ asks to make
		// it the default, and ticking SP enables delete and removes it.
		assertEquals("SP", packages(pkg).getItem(0).Code);
		assertEquals("RJ", packages(pkg).getItem(1).Code);
		assertEquals("SP", renronexMain.config.defaultPack);
		tap(pkg, R.id.pkg_listview, 1);
		ok(awaitAlert(pkg.getString(R.string.pkg_setdefault) + " RJ airports"));
		assertEquals("RJ", renronexMain.config.defaultPack);
		assertFalse(pkg.findViewById(R.id.delete_btn).isEnabled());
		((CheckBox) packages(pkg).getView(0, null, null).findViewById(R.id.item_selected)).setChecked(true);
		assertTrue(pkg.findViewById(R.id.delete_btn).isEnabled());
		pkg.findViewById(R.id.delete_btn).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, packages(pkg).getCount());
		// maps tab
		pkg.findViewById(R.id.maps_button).performClick();
		assertEquals("SPMAP", packages(pkg).getItem(0).Code);
		((CheckBox) packages(pkg).getView(0, null, null).findViewById(R.id.item_selected)).setChecked(true);
		pkg.findViewById(R.id.delete_btn).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, packages(pkg).getCount());
		assertTrue(renronexMain.appRestart);

		// After the restart RJ is the data pack, the SP data and map files are gone and exactly
		// one installed package is active.
		restart();
		assertEquals("RJ", renronexMain.config.dataPack.Code);
		assertFalse(files("data/packages/SP.dat").exists());
		assertFalse(files("maps/SPMAP.gemf").exists());
		int active = 0;
		for (packageDataItem p : renronexMain.config.installedPackages)
			active += p.Active ? 1 : 0;
		assertEquals(1, active);
	}

	@Test
	public void captainsTipsShowAtTheirStepsAndClose() throws Exception {
		// Signed in with no packages, downloadNow opens the packages screen, where the welcome
		// tip's exit button leads to the data package tip and the second exit closes it.
		renronexMain main = signIn(paidAccount("tips@example.com")).get();
		main.downloadNow(null);
		packageMenu pkg = next(main, packageMenu.class);
		await("package list", () -> packages(pkg) != null && packages(pkg).getCount() == 2);
		// first install: the welcome tip leads to the data package tip
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals(pkg.getString(R.string.tips_title0), text(tip, R.id.text1));
		tip.findViewById(R.id.exitButton).performClick();
		assertEquals(pkg.getString(R.string.tips_title1), text(tip, R.id.text1));
		tip.findViewById(R.id.exitButton).performClick();
		assertFalse(tip.isShowing());
		// a map before any data package
		tap(pkg, R.id.pkg_listview, 1);
		tip = ShadowDialog.getLatestDialog();
		assertEquals(pkg.getString(R.string.tips_title1), text(tip, R.id.text1));
		tip.findViewById(R.id.exitButton).performClick();
		assertFalse(tip.isShowing());
		// no Wi-Fi, then too little space
		ConnectivityManager cm = (ConnectivityManager) pkg.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Wi-Fi is disconnected and the packages folder is given 100 blocks with none free: the
		// tap first asks about Wi-Fi, OK goes on, then the title4 tip shows and SP.dat is never
		// written.
		ShadowStatFs.registerStats(renronexMain.filesDir.getPath() + "/data/packages", 100, 0, 0);
		tap(pkg, R.id.pkg_listview, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(pkg.getString(R.string.tips_wifi), text(ask, R.id.text1));
		ask.findViewById(R.id.okButton).performClick();
		tip = ShadowDialog.getLatestDialog();
		assertEquals(pkg.getString(R.string.tips_title4), text(tip, R.id.text1));
		tip.findViewById(R.id.exitButton).performClick();
		assertFalse(tip.isShowing());
		assertFalse(files("data/packages/SP.dat").exists());
	}

	@Test
	public void unitsConvertDistancesSpeedsVolumesAndCurrency() {
		startApp();
		genericFuncs f = renronexMain.funcs;
		configFuncs c = renronexMain.config;
		String[][] byUnit = { { "10.0Nm", "250Nm", "100Kt", "0Kt" }, { "11.5Mi", "287Mi", "115Mi/h", "0Mi/h" }, { "18.5Km", "463Km", "185Km/h", "0Km/h" } };
		// For units 0 to 2 the same inputs format as Nm, Mi and Km, and speedCalc turns the shown
		// speed back to knots: 115.08 Mi/h and 185.2 Km/h both give 100 within 0.01.
		for (short u = 0; u < 3; u++) {
			c.distanceUnits = u;
			assertEquals(byUnit[u][0], f.Dist2Str(10));
			assertEquals(byUnit[u][1], f.Dist2Str(250));
			assertEquals(byUnit[u][2], f.Speed2Str(100, true));
			assertEquals(byUnit[u][3], f.Speed2Str(0, true));
			assertEquals(100, f.speedCalc(new double[] { 100, 115.08, 185.2 }[u]), 0.01);
		}
		c.volumeUnits = 0;
		assertEquals("100.0Lt", f.Volume2Str(100, false, true));
		assertEquals(50, f.volumeCalc(50), 1e-9);
		// In gallons, 100 formats as "22.0Gal", or "22" with no decimals and no unit, and
		// volumeCalc(22) gives back 100.
		c.volumeUnits = 1;
		assertEquals("22.0Gal", f.Volume2Str(100, false, true));
		assertEquals("22", f.Volume2Str(100, true, false));
		assertEquals(100, f.volumeCalc(22), 1e-9);
		// currency: the default "R$", shown, and filled into a URL template URL-encoded (no regex
		// replacement), like any value with '$' or '\'
		assertEquals("R$", c.currency);
		assertEquals("R$ 12.50", f.Currency2Str(12.5, false));
		assertEquals("R$ 4.35", f.Currency2Str(4.35, false));
		// Zero with the flag set formats as an empty string.
		assertEquals("", f.Currency2Str(0, true));
		// Placeholders are filled URL-encoded: "$" becomes %24, "\" %5C and the space %20.
		assertEquals("http://h/p.php?cur=R%24&name=A%20%241%5CB&data=x%240",
				c.WebData("http://h/p.php?cur=<%card_currency%>&name=<%card_name%>&data=<%data%>", "", "", "x$0", "", "", "", "A $1\\B", "", "R$"));
	}

	@Test
	public void packageStateComesFromTheInstalledVersions() throws Exception {
		installPackages(paidAccount(MAIL));
		configFuncs c = renronexMain.config;
		// getStatus gives 0 for a package not installed, 1 when the installed version is at or
		// above the given one, and 2 when it is below, as SP at 1, 0 and 2 shows.
		assertEquals(0, c.getStatus("RJ", 1));
		assertEquals(1, c.getStatus("SP", 1));
		assertEquals(1, c.getStatus("SP", 0));
		assertEquals(2, c.getStatus("SP", 2));
		assertEquals(2, c.getStatus("SPMAP", 5));
		for (packageDataItem p : c.installedPackages)
			if (p.Code.equals("SPMAP"))
				c.packageRemove(p);
		// Removing SPMAP turns its status to 0 and leaves SP's unchanged.
		assertEquals(0, c.getStatus("SPMAP", 1));
		assertEquals(1, c.getStatus("SP", 1));
	}
}
