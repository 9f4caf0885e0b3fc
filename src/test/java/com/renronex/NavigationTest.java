/*
 * Robolectric tests of the navigation screen once packages are installed: start position and
 * tiles, the GPS lock and track-up buttons, the layers and map-set menus, exit, emergency SMS and
 * the rose view's speed horns. navigation() runs before each test: it mounts external storage,
 * adds a contact, installs packages for a paid account named after the class and waits for the
 * map. mapDefaults resets renronexMain's static map flags before and after each test, because
 * those flags outlive the activity. Every GPS input goes through fix(), which feeds the shadow
 * LocationManager until the app's gps state reflects it.
 */
package com.renronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Process;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSmsManager;

/** The navigation screen after the packages are installed: map, GPS, emergency SMS, speed horns. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {

	private renronexMain main;
	private mapView map;

	/** The map settings as a new install has them (statics that outlive a test). */
	@After
	public void mapDefaults() {
		renronexMain.isHelicopter = false;
		renronexMain.mapShowNorth = true;
		renronexMain.mapShowWeather = false;
		renronexMain.mapShowMetar = true;
		renronexMain.mapShowHeli = false;
		renronexMain.mapShowHsi = false;
	}

	@Before
	public void navigation() throws Exception {
		mapDefaults();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// emergencySms expects a short phone typed as "91234-5678" to resolve to this contact's
		// number, 5511912345678.
		TestContacts.contacts.add(new String[] { "Maria", "+55 11 91234-5678" });
		main = installPackages(paidAccount("nav-" + getClass().getSimpleName() + "@example.com")).get();
		await("navigation", () -> main.findViewById(R.id.map) != null);
		map = main.findViewById(R.id.map);
	}

	/** A GPS fix through the host's location service, once the app listens. */
	static void fix(double lat, double lon, int knots, int feet, float bearing) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Knots are divided by knots per m/s, and feet by feet per metre. The extra 0.5 places the
		// value mid-unit, so a conversion back that truncates still gives the whole number: 120.5
		// / 1.94385 ≈ 61.99 m/s, which reads back as 120.
		l.setSpeed((float) ((knots + 0.5) / 1.9438461717893));
		l.setAltitude((feet + 0.5) / 3.2808399);
		l.setBearing(bearing);
		await("GPS fix", () -> {
			// the app asks for a fix a second
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
			idle();
			return renronexMain.gps.gpsLat == lat && renronexMain.gps.gpsSpeed == knots && renronexMain.gps.gpsEnable;
		});
	}

	private String shown(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static AlertDialog alert(int message) {
		return StartFlowTest.alert(message);
	}

	/** The map's centre tile is read from the installed GEMF archive. */
	private void centreTile() {
		int z = map.getZoomLevel();
		double lat = Math.toRadians(map.getMapCenter().getLatitude()), lon = map.getMapCenter().getLongitude();
		// This is the usual Web Mercator tile index: x = floor((lon+180)/360 × 2^z), y = floor((1
		// − ln(tan φ + sec φ)/π)/2 × 2^z). At zoom 7 with lon −46.638, 133.362/360 × 128 ≈ 47.4
		// gives x 47; lat −23.509 gives (1 + 0.1345)/2 × 128 ≈ 72.6, so y 72.
		MapTile tile = new MapTile(z, (int) Math.floor((lon + 180) / 360 * (1 << z)),
				(int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << z)));
		// Passes once the tile provider returns the tile from the installed archive.
		await("tile " + tile, () -> map.getTileProvider().getMapTile(tile) != null);
	}

	@Test
	public void mapGpsAndButtons() {
		assertEquals("SDHP", ((ItemizedIconOverlay<?>) map.getOverlays().get(0)).getItem(0).getUid());
		// The first fix sets the map's centre and zoom, and also the speed, altitude and heading
		// texts checked below.
		fix(-23.509, -46.638, 120, 3500, 90);
		assertEquals("120", shown(R.id.data_speed));
		assertEquals("3500", shown(R.id.data_alt));
		assertEquals(String.format("%03d", (int) renronexMain.gps.gpsMagHdg) + "\u00ba", shown(R.id.data_hdg));
		assertEquals(-23.509, map.getMapCenter().getLatitude(), 0.01);
		assertEquals(7, map.getZoomLevel());
		centreTile();
		// lock on position
		ToggleButton lock = main.findViewById(R.id.gps_lockButton);
		// The first click unlocks scrolling so the centre can be moved; the second relocks it and
		// recentres on the last fix.
		lock.performClick();
		assertFalse(map.isScrollLocked());
		map.getController().setCenter(new GeoPoint(-23.1, -47.0));
		assertEquals(-47.0, map.getMapCenter().getLongitude(), 0.01);
		lock.performClick();
		assertTrue(map.isScrollLocked());
		assertEquals(-46.638, map.getMapCenter().getLongitude(), 0.01);
		// track up, then north up again
		ToggleButton north = main.findViewById(R.id.gps_mapButton);
		north.performClick();
		// A new fix is needed before the map rotates; a bearing of 90 gives an orientation of -90.
		fix(-23.51, -46.638, 121, 3500, 90);
		assertEquals(-90f, map.getMapOrientation(), 0.5f);
		north.performClick();
		fix(-23.511, -46.638, 122, 3500, 90);
		assertEquals(0f, map.getMapOrientation(), 0.5f);
		// map set: the extended tiles
		main.findViewById(R.id.menu0).performClick();
		// Map-set item 1 switches to the extended tiles, which open at zoom 12.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(12, map.getZoomLevel());
		centreTile();
		// layers: the weather window
		main.findViewById(R.id.menu1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(renronexMain.mapShowWeather);
		assertEquals(View.VISIBLE, main.findViewById(R.id.map_window).getVisibility());
		// back asks first; exit leaves
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button of the exit alert keeps the process alive.
		StartFlowTest.press(alert(R.string.alert_exit), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.menu5).getParent();
		// The exit button is the last child of the bar that holds menu5.
		Button exit = (Button) bar.getChildAt(bar.getChildCount() - 1);
		assertEquals(StartFlowTest.text(R.string.alert_exit), exit.getText().toString());
		exit.performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void emergencySms() {
		main.findViewById(R.id.menu4).performClick();
		// Without a fix, the SMS menu shows only the no-GPS alert.
		StartFlowTest.press(alert(R.string.alert_nogps), DialogInterface.BUTTON_POSITIVE);
		fix(-23.5, -46.6, 90, 2000, 0);
		main.findViewById(R.id.menu4).performClick();
		StartFlowTest.press(alert(R.string.alert_nophone), DialogInterface.BUTTON_POSITIVE);
		renronexMain.config.alertPhone = new phoneNumberItem[] { new phoneNumberItem("91234-5678"), new phoneNumberItem("5521998887777") };
		// the host keeps the last message: send once with each phone last
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.menu4).performClick();
			// Item 0 sends the red message and item 2 the white one.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i * 2);
			StartFlowTest.press(alert(i == 0 ? R.string.alert_confirm_red : R.string.alert_confirm_white), DialogInterface.BUTTON_POSITIVE);
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			assertEquals(renronexMain.config.alertPhone[1].phoneNo, sms.getDestinationAddress());
			// The message is the user name, the alert text, latitude and longitude, separated by
			// single spaces.
			assertEquals(renronexMain.config.UserName + " " + StartFlowTest.text(i == 0 ? R.string.alert_msg_red : R.string.alert_msg_white) + " "
					+ renronexMain.funcs.Lat2Str(-23.5, false) + " " + renronexMain.funcs.Lon2Str(-46.6, false), sms.getText());
			renronexMain.config.alertPhone = new phoneNumberItem[] { renronexMain.config.alertPhone[1], renronexMain.config.alertPhone[0] };
		}
		// the first phone, typed short, is the contact's number
		assertEquals("5511912345678", renronexMain.config.alertPhone[0].phoneNo);
	}

	private String horn(mapRoseImage rose, int knots) {
		fix(-23.5, -46.6, knots, 3000, 0);
		// Drawing the rose into a 400×400 bitmap makes it evaluate the horns for the new speed.
		// Only the first flag set is reported, checked in the order over, gear, stall.
		rose.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		return rose.overHorn ? "over" : rose.gearHorn ? "gear" : rose.stallHorn ? "stall" : "";
	}

	private void tap() {
		for (Overlay o : map.getOverlays())
			if (o instanceof mapTouchOverlay)
				assertTrue(o.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0), map));
	}

	@Test
	public void speedHorns() {
		// Limits 60, 90 and 150: at 110 no horn sounds, 80 is under the gear speed and 50 under
		// the stall speed.
		renronexMain.config.stallSpeed = 60;
		renronexMain.config.gearSpeed = 90;
		renronexMain.config.overSpeed = 150;
		mapRoseImage rose = main.findViewById(R.id.rose_view);
		assertEquals("", horn(rose, 110));
		assertEquals("gear", horn(rose, 80));
		tap();
		// 79 is still under the gear speed, but it stays silent after the tap.
		assertEquals("", horn(rose, 79));
		// Stall is a different horn, so silencing the gear horn does not silence it.
		assertEquals("stall", horn(rose, 50));
		tap();
		assertEquals("", horn(rose, 49));
		assertEquals("over", horn(rose, 160));
		tap();
		assertEquals("", horn(rose, 161));
		// 140 leaves the overspeed range and ends its silence, so 155 sounds the over horn again.
		assertEquals("", horn(rose, 140));
		assertEquals("over", horn(rose, 155));
	}
}
