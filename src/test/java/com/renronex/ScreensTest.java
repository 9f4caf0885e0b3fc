/*
 * Opens each activity in the list in turn under Robolectric, after installing packages for a paid
 * account, reading airport SBSP into the airport data and adding one aircraft, so screens that
 * read them have data. Each screen is built, set up and idled, and its content view must have a
 * first child.
 */
package com.renronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every activity of the manifest opens and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

	@Test
	public void everyScreenOpens() throws Exception {
		installPackages(paidAccount("screens@example.com"));
		renronexMain.aptData.AirportReadID("SBSP");
		flightAircraftItem acf = new flightAircraftItem();
		acf.tailNumber = "PR-ABC";
		renronexMain.fltAcf.Add(acf, false);
		List<String> failed = new ArrayList<String>();
		Class<?>[] screens = { accountMenu.class, accountNew.class, alertEditor.class, aptMenu.class,
				aptMenuChartView.class, aptMenuImageView.class, aptMenuInfoView.class, aptMenuMetarView.class,
				aptMenuNotamView.class, aptMenuTafView.class, aptSearch.class, biblioMenu.class,
				checklistMenu.class, configMenu.class, creditBuy.class, flightPlanMenu.class,
				flightPlanView.class, historyList.class, invoiceList.class, logAircraftDetail.class,
				logAircraftMenu.class, logCertificatesMenu.class, logMenu.class, logProgress.class,
				optionsMenu.class, packageMenu.class, padView.class, routeMenu.class, routeMenuExec.class,
				routeNew.class, speedList.class, whoIsFlying.class };
		for (Class<?> screen : screens) {
			// Throwable is caught, not just Exception, so failed assertions are collected too and
			// one broken screen doesn't hide the rest.
			try {
				@SuppressWarnings("unchecked")
				Activity a = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
				idle();
				View content = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
				assertNotNull(content);
			} catch (Throwable e) {
				e.printStackTrace();
				failed.add(screen.getSimpleName() + ": " + e);
			}
		}
		// Comparing the joined failures with "" makes a failure message that names every screen
		// that broke, one per line.
		assertEquals("", String.join("\n", failed));
	}
}
