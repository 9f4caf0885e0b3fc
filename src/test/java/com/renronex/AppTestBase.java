package com.renronex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: a fresh app state per test (the app keeps its state in statics that outlive one
 * activity), the start of renronexMain as the host starts it, and waits for the app's own threads.
 */
public abstract class AppTestBase {

	@Before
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
