package com.renronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import standin.Accounts;
import standin.Packages;
import standin.StandIn;

/** The start flow from renronexMain against the stand-in: sign-in, account, packages, services, expiry. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends AppTestBase {

	/**
	 * Runs before each test so the app finds external storage mounted and some free space.
	 */
	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1 << 20 = 1048576 blocks as the total, free and available counts for the root
		// path.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
	}

	/** A private static of renronexMain as a new process has it. */
	static void setStatic(String name, Object value) {
		try {
			// getDeclaredField reaches the private field, and a null target in set works because
			// the field is static; a missing name fails the test through the RuntimeException.
			Field f = renronexMain.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void noPendingPurchase() {
		// the expiry test's "buy" leaves the app to close on its next resume: not for later tests
		setStatic("creditStop", false);
	}

	/**
	 * Resolves a string resource through the test application, so messages are compared as the app
	 * shows them.
	 */
	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits until the alert with this message is the one showing. */
	static AlertDialog alert(int message) {
		await(text(message), () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The message is compared on every poll; String.valueOf turns a missing message into
			// "null", so a dialog without a message never matches.
			return d != null && d.isShowing() && text(message).equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks the given DialogInterface button, then calls idle() before returning, so the caller
	 * sees the state after the click.
	 */
	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	@Test
	public void signIn() {
		Accounts.Account a = paidAccount("flow-signin@example.com");
		renronexMain main = startApp().get();
		EditText mail = main.findViewById(R.id.email), pass = main.findViewById(R.id.password);
		Button login = main.findViewById(R.id.button1);
		// The sign-in button stays disabled until both the e-mail and the password are filled, and
		// turns off again when either is cleared.
		assertFalse(login.isEnabled());
		mail.setText(a.mail);
		assertFalse(login.isEnabled());
		pass.setText("wrong1");
		assertTrue(login.isEnabled());
		mail.setText("");
		assertFalse(login.isEnabled());
		mail.setText(a.mail);
		login.performClick();
		// A wrong password brings the password error alert and keeps the login screen, so the same
		// fields can be reused.
		press(alert(R.string.logon_pass_error), DialogInterface.BUTTON_POSITIVE);
		assertNotNull(main.findViewById(R.id.email));
		pass.setText(a.password);
		login.performClick();
		// A correct sign-in leads to the data lock screen (splash_dwl) and stores the account's
		// code in config.GPSCode.
		await("data lock screen", () -> main.findViewById(R.id.splash_dwl) != null);
		assertEquals(a.code, renronexMain.config.GPSCode);
		// the password changed elsewhere: the background sign-in of the next start drops the
		// account, and after leaving, the login screen offers the saved e-mail
		a.password = "changed1";
		renronexMain next = restart().get();
		await("account dropped", () -> renronexMain.config.UserValidate.isEmpty());
		next.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(alert(R.string.alert_exit), DialogInterface.BUTTON_POSITIVE);
		// Clears the e-mail kept in the static so the next start reads the saved e-mail the way a
		// new process would.
		setStatic("logonMail", "");
		renronexMain again = restart().get();
		assertEquals(a.mail, ((EditText) again.findViewById(R.id.email)).getText().toString());
	}

	@Test
	public void bannerFaults() throws Exception {
		Accounts.Account a = paidAccount("flow-banner@example.com");
		// Keeps the real handlers so the finally block can put them back for later tests.
		StandIn.Handler banner = StandIn.routes.get("login-promo-*.jpg"), login = StandIn.routes.get("app_login.php");
		AtomicInteger asked = new AtomicInteger();
		try {
			// an empty banner reply leaves the banner out
			StandIn.routes.put("login-promo-*.jpg", r -> {
				asked.incrementAndGet();
				return new byte[0];
			});
			startApp();
			// The banner is requested once; the pause and idle let the app finish with the empty
			// reply before the next start.
			await("banner", () -> asked.get() == 1);
			Thread.sleep(300);
			idle();
			// a banner failing while the sign-in waits for its reply: the sign-in goes on
			CountDownLatch signing = new CountDownLatch(1);
			StandIn.routes.put("login-promo-*.jpg", r -> {
				// Holds the banner reply until the sign-in request arrives, then fails it with a
				// null reply.
				signing.await();
				return null;
			});
			StandIn.routes.put("app_login.php", r -> {
				signing.countDown();
				// The sign-in reply waits 500 ms, so the banner failure lands while the sign-in is
				// still pending.
				Thread.sleep(500);
				return login.handle(r);
			});
			renronexMain main = startApp().get();
			((EditText) main.findViewById(R.id.email)).setText(a.mail);
			((EditText) main.findViewById(R.id.password)).setText(a.password);
			main.findViewById(R.id.button1).performClick();
			await("data lock screen", () -> main.findViewById(R.id.splash_dwl) != null);
		} finally {
			StandIn.routes.put("login-promo-*.jpg", banner);
			StandIn.routes.put("app_login.php", login);
		}
	}

	@Test
	public void forgotPassword() {
		Accounts.Account a = paidAccount("flow-forgot@example.com");
		renronexMain main = startApp().get();
		EditText mail = main.findViewById(R.id.email);
		Button forgot = main.findViewById(R.id.button3);
		// Password reset is disabled until an e-mail is typed.
		assertFalse(forgot.isEnabled());
		mail.setText(a.mail);
		assertTrue(forgot.isEnabled());
		forgot.performClick();
		press(alert(R.string.logon_forgot), DialogInterface.BUTTON_POSITIVE);
		// A known e-mail passes the confirmation and gets the SMS notice; an unknown one gets the
		// no-mail error instead.
		press(alert(R.string.logon_sms), DialogInterface.BUTTON_POSITIVE);
		mail.setText("nobody@example.com");
		forgot.performClick();
		press(alert(R.string.logon_forgot), DialogInterface.BUTTON_POSITIVE);
		alert(R.string.logon_nomail_error);
	}

	@Test
	public void newAccount() {
		String mail = "flow-new@example.com";
		renronexMain main = startApp().get();
		main.findViewById(R.id.button2).performClick();
		// Builds the account screen from the intent the main activity started.
		accountNew screen = Robolectric.buildActivity(accountNew.class, shadowOf(main).getNextStartedActivity()).setup().get();
		EditText mail1 = screen.findViewById(R.id.email1), mail2 = screen.findViewById(R.id.email2), alias = screen.findViewById(R.id.alias);
		Button create = screen.findViewById(R.id.button1);
		mail1.setText(mail);
		mail2.setText("flow-other@example.com");
		alias.setText("FLOWNEW");
		// Create stays disabled while the two e-mails differ.
		assertFalse(create.isEnabled());
		mail2.setText(mail);
		assertTrue(create.isEnabled());
		create.performClick();
		await("phone popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.phone) != null);
		Dialog phone = ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.phone)).setText("11987651234");
		((EditText) phone.findViewById(R.id.phone_confirm)).setText("11987651234");
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Captures the console so the test can find the new account's password that the flow
		// prints.
		System.setOut(new PrintStream(console, true));
		try {
			phone.findViewById(R.id.popButton2).performClick();
			alert(R.string.logon_new);
		} finally {
			System.setOut(out);
		}
		Accounts.Account made = Accounts.byMail(mail);
		assertEquals("FLOWNEW", made.alias);
		// The stored phone is the typed number with "55" in front of it.
		assertEquals("5511987651234", made.phone);
		assertTrue(console.toString().contains(made.password));
		// taken alias, then taken e-mail
		mail1.setText("flow-new2@example.com");
		mail2.setText("flow-new2@example.com");
		create.performClick();
		// The alias is already taken, so the alias error shows before any e-mail check; with a new
		// alias, the taken e-mail gives the mail error.
		press(alert(R.string.logon_alias_error), DialogInterface.BUTTON_POSITIVE);
		mail1.setText(mail);
		mail2.setText(mail);
		alias.setText("FLOWNEW2");
		create.performClick();
		alert(R.string.logon_mail_error);
	}

	/** Taps the package's row on the package screen's download list and confirms. */
	private void download(ListView list, String code) throws Exception {
		int row = 0;
		// There is no bound check: the code must be in the list.
		while (!((packageDataItem) list.getAdapter().getItem(row)).Code.equals(code))
			row++;
		shadowOf(list).performItemClick(row);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.okButton).performClick();
		// SP is the data package and lands under data/packages; any other code is taken as the map
		// and lands under maps.
		String path = code.equals("SP") ? "data/packages/SP.dat" : "maps/SPMAP.gemf";
		int size = Packages.files().get(code).length;
		await(code + " installed", () -> files(path).length() == size && renronexMain.config.getStatus(code, 1) == 1);
	}

	@Test
	public void dataPackageFromLockScreen() throws Exception {
		ActivityController<renronexMain> app = signIn(paidAccount("flow-packages@example.com"));
		renronexMain main = app.get();
		main.findViewById(R.id.splash_dwl).performClick();
		packageMenu pkg = Robolectric.buildActivity(packageMenu.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = pkg.findViewById(R.id.pkg_listview);
		// Waits for the two listed packages, the data package first.
		await("package list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Airports and heliports around S\u00e3o Paulo", ((packageDataItem) list.getAdapter().getItem(0)).Description);
		download(list, "SP");
		download(list, "SPMAP");
		pkg.backPressed(null);
		// A user point is saved before the restart so the test can check that it survives.
		renronexMain.userPtsList.add(new aptDataListItem((byte) 2, "UP01", "FAZENDA", -23.4, -46.7, (byte) 0, false));
		renronexMain.saveUserPoints();
		// Resuming after the install brings the restart alert, and confirming it kills the
		// process.
		app.pause().resume();
		press(alert(R.string.app_restart), DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		renronexMain next = restart().get();
		await("navigation", () -> next.findViewById(R.id.map) != null);
		// After the restart the navigation screen loads six points from the package, SDHP once as
		// type 1, and the saved user point.
		assertEquals(6, renronexMain.aptList.size());
		assertEquals(1, renronexMain.aptList.stream().filter(p -> p.Id.equals("SDHP") && p.Type == 1).count());
		assertEquals("UP01", renronexMain.userPtsList.get(0).Id);
	}

	@Test
	public void servicesAndUpdateAlert() throws Exception {
		Accounts.Account a = paidAccount("flow-services@example.com");
		installPackages(a);
		// the installed data package is older than the listed one
		for (packageDataItem p : renronexMain.config.installedPackages)
			if (p.Code.equals("SP")) {
				// Version 0 makes the installed SP older than the listed one, so the start finds
				// an update.
				p.Version = 0;
				renronexMain.config.packageInstall(p);
			}
		// a slow package list: the check ends after the navigation screen opened
		StandIn.Handler list = StandIn.routes.get("database.lst");
		StandIn.routes.put("database.lst", r -> {
			// The one-second delay makes the update alert appear after the map.
			Thread.sleep(1000);
			return list.handle(r);
		});
		renronexMain main;
		AlertDialog update;
		try {
			main = restart().get();
			await("navigation", () -> main.findViewById(R.id.map) != null);
			update = alert(R.string.alert_update);
		} finally {
			StandIn.routes.put("database.lst", list);
		}
		skycareFuncs s = renronexMain.skycare;
		String[] addresses = { s.metarAddress, s.tafAddress, s.notamAddress, s.auxDataAddress, s.trafficAddress, s.aptDataAddress,
				s.dopplerAddress, s.trafficDataUpload, s.trafficProcessAddress, s.historyAddress, s.paymentAddress, s.accountEdit,
				s.flightSync, s.aircraftSync, s.myExpiresSync, s.myChartUpload, s.myChartSync, s.flightPlanUpload, s.flightPlanSync,
				s.routeUpload, s.routeSync, s.checklistSync };
		for (String address : addresses)
			assertTrue(address, address.startsWith("http://"));
		assertTrue(s.loadOk);
		// The doppler code depends on the type: 0 gives the rain code, 2 the lightning code, at
		// the same position.
		assertEquals("sp_rain", s.getDoppler(0, -23.5, -46.6).dplCode);
		assertEquals("sp_ltg", s.getDoppler(2, -23.5, -46.6).dplCode);
		press(update, DialogInterface.BUTTON_POSITIVE);
		// Confirming the update alert opens the package screen.
		assertEquals(packageMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiredAccount() throws Exception {
		Accounts.Account a = paidAccount("flow-expired@example.com");
		// A validity date that the later GPS fix passes.
		a.valid = "2020-01-31";
		renronexMain main = installPackages(a).get();
		await("navigation", () -> main.findViewById(R.id.map) != null);
		// The fix gives a GPS date later than the account's validity, as the next assertion
		// checks.
		NavigationTest.fix(-23.5, -46.6, 0, 2500, 0);
		assertTrue(renronexMain.config.lastGPSDate.compareTo("20200131") > 0);
		// leaving saves the GPS date
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(alert(R.string.alert_exit), DialogInterface.BUTTON_POSITIVE);
		ActivityController<renronexMain> app = restart();
		renronexMain next = app.get();
		await("navigation", () -> next.findViewById(R.id.map) != null);
		AlertDialog expired = alert(R.string.alert_expires);
		// The expiry alert can't be dismissed without a button.
		assertFalse(shadowOf(expired).isCancelable());
		press(expired, DialogInterface.BUTTON_POSITIVE);
		assertEquals(accountMenu.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		// back from the account screen the app closes
		ShadowProcess.clearKilledProcesses();
		app.pause().resume();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// a waiting update does not pass it: the expiry alert comes over the update alert
		renronexMain.config.haveUpdates = true;
		// Builds a new activity without restart(), so the set update flag and the other statics
		// carry over.
		renronexMain again = Robolectric.buildActivity(renronexMain.class).setup().get();
		AlertDialog over = alert(R.string.alert_expires);
		// The expiry check clears the waiting update, and the map is still built under the alert.
		assertFalse(renronexMain.config.haveUpdates);
		assertNotNull(again.findViewById(R.id.map));
		ShadowProcess.clearKilledProcesses();
		// Declining the expiry alert also closes the app.
		press(over, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
