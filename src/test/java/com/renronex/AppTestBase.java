package com.renronex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract;

import java.io.File;
import java.util.function.BooleanSupplier;

import android.widget.Button;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.Accounts;
import standin.Packages;
import standin.StandIn;

/**
 * Test helper: a fresh app state per test (the app keeps its state in statics that outlive one
 * activity), the start of renronexMain as the host starts it, and waits for the app's own threads.
 */
public abstract class AppTestBase {

	/** The stand-in for the maker's hosts, reached through the JVM's proxy setting as in a run. */
	@BeforeClass
	public static void startStandIn() throws IOException {
		int port = StandIn.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Before
	public void setUpHost() {
		TestContacts.contacts.clear();
		Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
		resetApp();
	}

	public void resetApp() {
		renronexMain.config = null;
		renronexMain.gps = null;
		renronexMain.fltAcf = null;
		renronexMain.fltLog = null;
		renronexMain.myExpires = null;
		renronexMain.skycare = null;
		renronexMain.aptData = null;
		renronexMain.rteData = null;
		renronexMain.trafficData = null;
		renronexMain.metarMap = null;
		renronexMain.tipFuncs = null;
		renronexMain.appRestart = false;
		renronexMain.navOk = false;
		renronexMain.dataLoaded = false;
		renronexMain.routeOpened = false;
		renronexMain.mMapView = null;
		renronexMain.isHelicopter = false;
		renronexMain.mapShowHsi = false;
		renronexMain.mapShowHistory = false;
		renronexMain.mapShowHeli = false;
		renronexMain.mapShowNorth = true;
		renronexMain.mapShowWeather = false;
		renronexMain.mapShowTraffic = true;
		renronexMain.mapShowMetar = true;
		renronexMain.mapWeatherType = 0;
		renronexMain.mapMode = 0;
		renronexMain.reLog = true;
		renronexMain.historyIndex = -1;
		renronexMain.logData = new flightLogItem();
		renronexMain.aptList.clear();
		renronexMain.userPtsList.clear();
		renronexMain.historyData.clear();
	}

	/** Starts the launcher activity as the host does. */
	protected ActivityController<renronexMain> startApp() {
		ActivityController<renronexMain> app = Robolectric.buildActivity(renronexMain.class).setup();
		idle();
		return app;
	}

	/**
	 * A paid account in the stand-in: only test code makes one. Returns it for sign-in.
	 */
	protected static Accounts.Account paidAccount(String mail) {
		Accounts.Account a = Accounts.byMail(mail);
		if (a == null) {
			a = new Accounts.Account();
			a.mail = mail;
			a.password = "pw" + Math.abs(mail.hashCode());
			a.code = ("T" + Math.abs(mail.hashCode()) + "XXXXXX").substring(0, 8);
			a.alias = ("P" + Math.abs(mail.hashCode())).substring(0, 6);
			a.phone = "5511900000000";
			a.valid = "2099-12-31";
			synchronized (Accounts.class) {
				Accounts.accounts.add(a);
			}
		}
		return a;
	}

	/** Signs in on the login screen as a user does; the next screen shows when it returns. */
	protected ActivityController<renronexMain> signIn(Accounts.Account a) {
		ActivityController<renronexMain> app = startApp();
		renronexMain main = app.get();
		((EditText) main.findViewById(R.id.email)).setText(a.mail);
		((EditText) main.findViewById(R.id.password)).setText(a.password);
		((Button) main.findViewById(R.id.button1)).performClick();
		await("sign-in", () -> main.findViewById(R.id.email) == null);
		return app;
	}

	/**
	 * Puts the stand-in's data and map packages in place and registers them through the app's
	 * packageInstall, as the package screen does after a download; then the app is started again.
	 */
	protected ActivityController<renronexMain> installPackages(Accounts.Account a) throws Exception {
		signIn(a);
		for (String record : Packages.list().split(";")) {
			String[] f = record.split(",");
			packageDataItem p = new packageDataItem();
			p.Code = f[0];
			p.Version = Long.parseLong(f[1]) - 10000;
			p.Type = Integer.parseInt(f[2]);
			p.Title = f[3];
			p.Size = Long.parseLong(f[4]);
			p.Description = f[5];
			String path = p.Type == 0 ? "data/packages/" + p.Code + ".dat" : "maps/" + p.Code + ".gemf";
			try (FileOutputStream out = new FileOutputStream(files(path))) {
				out.write(Packages.files().get(p.Code));
			}
			renronexMain.config.packageInstall(p);
		}
		return restart();
	}

	/** Ends the app and starts it again: the files stay, the statics go. */
	protected ActivityController<renronexMain> restart() {
		resetApp();
		return startApp();
	}

	/** The app's files folder, as renronexMain sets it. */
	protected File files(String path) {
		return new File(renronexMain.filesDir, path);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's background tasks: runs the main looper until the condition holds. */
	protected static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
