/*
 * Drives the flight plan screens end to end under Robolectric with native graphics. Each test
 * signs in with its own paid account, installs the packages, waits for the map, then reaches
 * flightPlanView through the options menu. The form is edited by touch events at fixed points on
 * its image, which open text, list or time dialogs. Results are checked in flightPlanView.tPlan,
 * on disk through a fresh flightPlanData.loadPlan, in the drawn bitmap and in the started intents.
 * Further tests cover Add's checks and ordering, deleting plans, and Sync with the server,
 * including a changed upload address.
 */
package com.renronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The flight plan form, its editors, the plan list and its sync with the stand-in (options, FPL). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightPlanTest extends AppTestBase {

	/**
	 * Supplies the running test method's name, which setUp puts into the account mail.
	 */
	@Rule
	public TestName name = new TestName();
	private renronexMain main;

	/** Signed in (one account a test: the stand-in's plan store outlives a test), two aircraft. */
	@Before
	public void setUp() throws Exception {
		// Because the mail carries the test name, plans that an earlier test stored on the server
		// never show up in this test's list.
		main = installPackages(paidAccount("fpl-" + name.getMethodName() + "@example.com")).get();
		await("navigation", () -> main.findViewById(R.id.map) != null);
		// tPlan is static and outlives a test, so a fresh flightPlanData is put in before each
		// one.
		flightPlanView.tPlan = new flightPlanData();
		// Speeds 100 and 120 are what the aircraft field copies into the plan's speed, as
		// aircraftIdBringsThatAircraftsDefaults shows.
		aircraft("PR-ABC", 100);
		aircraft("PT-XYZ", 120);
	}

	private static void aircraft(String tail, int speed) {
		flightAircraftItem a = new flightAircraftItem();
		a.tailNumber = tail;
		a.speed = speed;
		renronexMain.fltAcf.Add(a, false);
	}

	/** renronexMain → options → the row with this position (0 who, 1 checklists, 2 library, 3 pad, 4 plan). */
	static <T extends Activity> T open(renronexMain main, int row, Class<T> screen) {
		// menu5 starts optionsMenu, and the started intent is built into a live activity here
		// because Robolectric only records started activities and does not launch them.
		main.findViewById(R.id.menu5).performClick();
		optionsMenu opt = Robolectric.buildActivity(optionsMenu.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = opt.findViewById(R.id.options_listview);
		// The row view comes straight from the adapter, so the click works without the list being
		// laid out.
		list.getAdapter().getView(row, null, list).findViewById(R.id.button1).performClick();
		Intent next = shadowOf(opt).getNextStartedActivity();
		// Fails early if the row opened a screen other than the one the caller expects.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, next).setup().get();
		idle();
		return a;
	}

	/** A plan that passes every check, as the editors would leave it, saved as the current plan. */
	private static flightPlanItem valid(String acf, String origin, String dest) {
		// Works on tPlan's current plan object itself, so a caller that changes the returned item
		// is changing the current plan. savePlan stores it before return, so any later change
		// needs another save.
		flightPlanItem p = flightPlanView.tPlan.currentFP;
		p.clearNew();
		p.planAircraft = acf;
		p.planAcfType = "C172";
		p.planOrigin = origin;
		p.planDestination = dest;
		p.planSpeed = "100";
		p.planSpeedKnots = 100;
		p.planLevel = "85";
		p.planRoute = "DCT UZ23/N0100 DCT";
		p.planTime = "0030";
		p.planAltn = "SBGR";
		p.plan2Altn = "SBJD";
		p.planEndurance = "0400";
		p.planPOB = "2";
		p.planAcfColors = "WHITE/BLUE";
		p.planPilot = "JOHN DOE";
		p.planPilotCode = "12345";
		flightPlanView.tPlan.savePlan();
		return p;
	}

	private void tap(flightPlanView f, int x, int y) {
		zoomableImage img = f.findViewById(R.id.fpl_view);
		// A down and an up at the same point, 10 ms apart, on the zoomable form image; x and y are
		// view pixels and choose the form field.
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A tap on a text field, the text typed (two lines for equipment and pilot), Save. */
	private void edit(flightPlanView f, int x, int y, String... text) {
		tap(f, x, y);
		Dialog d = ShadowDialog.getLatestDialog();
		// One string fills the single-line editor; two strings fill the two-line one.
		if (text.length == 1) {
			((EditText) d.findViewById(R.id.plan_line)).setText(text[0]);
		} else {
			((EditText) d.findViewById(R.id.plan_line1)).setText(text[0]);
			((EditText) d.findViewById(R.id.plan_line2)).setText(text[1]);
		}
		// Save has to be enabled for the given text, so this fails when an editor refuses the
		// input.
		assertTrue("Save enabled", d.findViewById(R.id.button1).isEnabled());
		d.findViewById(R.id.button1).performClick();
		idle();
	}

	private static int darkPixels(Bitmap b, int x1, int y1, int x2, int y2) {
		int n = 0;
		// Counts pixels whose lowest byte, the blue channel of an ARGB colour, is below 100: dark
		// ink counts, a light background does not.
		for (int x = x1; x < x2; x++)
			for (int y = y1; y < y2; y++)
				if ((b.getPixel(x, y) & 0xFF) < 100)
					n++;
		return n;
	}

	private static Bitmap shown(flightPlanView f) throws Exception {
		// bfImage is a private field, read by reflection to get the bitmap that the form is drawn
		// into.
		Field img = zoomableImage.class.getDeclaredField("bfImage");
		img.setAccessible(true);
		return (Bitmap) img.get(f.findViewById(R.id.fpl_view));
	}

	private flightPlanMenu openList(flightPlanView f) {
		// The open button starts flightPlanMenu, which is built here from the started intent.
		f.findViewById(R.id.fpl_open_btn).performClick();
		flightPlanMenu m = Robolectric.buildActivity(flightPlanMenu.class, shadowOf(f).getNextStartedActivity()).setup().get();
		idle();
		return m;
	}

	private void syncList(flightPlanMenu m) {
		ListView list = m.findViewById(R.id.fpl_listview);
		m.findViewById(R.id.sync_btn).performClick();
		// await runs the main looper until the list has an adapter, and fails after 20 seconds.
		await("plan sync", () -> list.getAdapter() != null);
	}

	@Test
	public void formEditorsSaveAndDraw() throws Exception {
		// Row 4 is the plan screen. Opening it shows a help alert, which is closed first.
		flightPlanView f = open(main, 4, flightPlanView.class);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(f.getString(R.string.fpl_help), shadowOf(help).getMessage().toString());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Counts dark pixels in the aircraft box before any edit; the end of the test compares
		// against this count to see the new text drawn.
		int before = darkPixels(shown(f), 240, 275, 415, 300);

		// Each tap point is a field on the form image, and the asserts below show which one:
		// 245,280 aircraft, 575,280 a rules list whose item 1 gives I, 295,375 departure time,
		// 650,325 equipment, 315,420 route, 85,1085 pilot, 155,870 polar and survival flags,
		// 105,375 origin and 105,595 destination.
		edit(f, 245, 280, "pr-abc");
		tap(f, 575, 280);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(f, 295, 375);
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(9, 5);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Lower-case input is stored in upper case, as the asserts show for the aircraft,
		// equipment and pilot fields.
		edit(f, 650, 325, "sdfgy", "s");
		edit(f, 315, 420, "DCT UZ23/N0100 DCT");
		edit(f, 85, 1085, "john doe", "12345");
		tap(f, 155, 870);
		// The time needs both airports from the data package, so the asserted 0030 comes only once
		// the destination below is in.
		edit(f, 105, 375, "sbsp");
		edit(f, 105, 595, "sbkp");

		flightPlanItem p = flightPlanView.tPlan.currentFP;
		assertEquals("PR-ABC", p.planAircraft);
		assertEquals("100", p.planSpeed);
		assertEquals("I", p.planRules);
		assertEquals("0905", p.planOriginTime);
		assertEquals("SDFGY/S", p.planEquip1 + "/" + p.planEquip2);
		assertEquals("DCT UZ23/N0100 DCT", p.planRoute);
		assertEquals("JOHN DOE 12345", p.planPilot + " " + p.planPilotCode);
		assertTrue(p.planPolar && p.planSurv);
		// 45.6 NM at 100 kt + 10 min = 37 min, cut to tens
		assertEquals("0030", p.planTime);
		// A tap at 85,870 clears both flags that 155,870 set.
		tap(f, 85, 870);
		assertFalse(p.planSurv || p.planPolar);

		// A new flightPlanData reading from disk shows that the edits were saved, not only held in
		// tPlan.
		flightPlanData reread = new flightPlanData();
		reread.loadPlan();
		assertEquals("PR-ABC SBSP SBKP 0030 DCT UZ23/N0100 DCT", reread.currentFP.planAircraft + " " + reread.currentFP.planOrigin + " "
				+ reread.currentFP.planDestination + " " + reread.currentFP.planTime + " " + reread.currentFP.planRoute);
		// At least 20 more dark pixels in the aircraft box mean that PR-ABC was drawn on the form.
		assertTrue(darkPixels(shown(f), 240, 275, 415, 300) > before + 20);
	}

	@Test
	public void newPlanAfterConfirmAndSaveToList() {
		// An empty pilot code leaves the plan invalid, and it is saved that way so the form opens
		// with Save and Send disabled.
		valid("PR-ABC", "SBSP", "SBKP").planPilotCode = "";
		flightPlanView.tPlan.savePlan();
		flightPlanView f = open(main, 4, flightPlanView.class);
		assertFalse(f.findViewById(R.id.fpl_save_btn).isEnabled());
		assertFalse(f.findViewById(R.id.fpl_send_btn).isEnabled());
		// Entering the pilot and code through the editor makes the plan valid, which enables both
		// buttons.
		edit(f, 85, 1085, "JOHN DOE", "12345");
		assertTrue(f.findViewById(R.id.fpl_save_btn).isEnabled());
		assertTrue(f.findViewById(R.id.fpl_send_btn).isEnabled());

		f.findViewById(R.id.fpl_save_btn).performClick();
		assertEquals(f.getString(R.string.fpl_saved), ShadowToast.getTextOfLatestToast());
		assertEquals(flightPlanMenu.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		// The plan file is named after the aircraft id without its dash: PR-ABC gives PRABC.pln.
		assertTrue(files("data/plans/PRABC.pln").exists());
		flightPlanData reread = new flightPlanData();
		reread.loadPlan();
		assertEquals(1, reread.planList.size());
		assertEquals("SBKP", reread.planList.get(0).planDestination);

		// New asks for confirmation. After yes, the current plan is blank in memory and on disk,
		// and both buttons are disabled again.
		f.findViewById(R.id.fpl_new_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(f.getString(R.string.fpl_clear), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		reread.loadPlan();
		assertEquals("", reread.currentFP.planAircraft);
		assertEquals("", flightPlanView.tPlan.currentFP.planOrigin);
		assertFalse(f.findViewById(R.id.fpl_save_btn).isEnabled());
		assertFalse(f.findViewById(R.id.fpl_send_btn).isEnabled());
	}

	@Test
	public void sendWritesThePlanAsPdf() throws Exception {
		valid("PR-ABC", "SBSP", "SBKP");
		flightPlanView f = open(main, 4, flightPlanView.class);
		// Send renders the form into data/plans/flightplan.pdf and offers that file through a
		// share chooser.
		f.findViewById(R.id.fpl_send_btn).performClick();

		File pdf = files("data/plans/flightplan.pdf");
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(1, reader.getNumberOfPages());
		// The raw PDF bytes are searched as ISO-8859-1 text for an image object, which shows the
		// page carries the form picture.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("/Subtype/Image"));
		reader.close();
		// The JPEG used while building the PDF is deleted afterwards.
		assertFalse(files("data/tmp/pdfplan.jpg").exists());
		Intent chooser = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/pdf", send.getType());
		// The stream extra is a file URI whose path is the PDF just written.
		assertEquals(pdf, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
	}

	@Test
	public void planListOpenDeleteAndSync() {
		flightPlanView f = open(main, 4, flightPlanView.class);
		// Each valid call refills the current plan and the save button adds it, which gives two
		// list entries, one per aircraft.
		valid("PR-ABC", "SBSP", "SBKP");
		f.findViewById(R.id.fpl_save_btn).performClick();
		valid("PT-XYZ", "SBMT", "SBJD");
		f.findViewById(R.id.fpl_save_btn).performClick();
		flightPlanMenu m = openList(f);
		ListView list = m.findViewById(R.id.fpl_listview);
		assertEquals(2, list.getAdapter().getCount());
		syncList(m);
		// After the sync both entries are flagged as synced.
		assertTrue(flightPlanView.tPlan.planList.get(0).sync && flightPlanView.tPlan.planList.get(1).sync);

		// tick the first and delete it, here and on the server
		shadowOf(list).populateItems();
		((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.fpl_selected)).setChecked(true);
		// Row 0 is PR-ABC, first in the sorted list, so PT-XYZ is the one left after the delete.
		m.findViewById(R.id.fpl_delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The delete also runs against the server; this wait lets that task finish before the
		// count is read.
		await("delete", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());

		// a fresh install syncs the server's list down; it is kept after a restart
		files("data/plans/planlist.dat").delete();
		// With the local list file deleted and tPlan fresh, only the server can supply plans after
		// the restart.
		flightPlanView.tPlan = new flightPlanData();
		main = restart().get();
		await("navigation", () -> main.findViewById(R.id.map) != null);
		f = open(main, 4, flightPlanView.class);
		m = openList(f);
		syncList(m);
		ListView synced = m.findViewById(R.id.fpl_listview);
		assertEquals(1, synced.getAdapter().getCount());
		assertEquals("PT-XYZ", ((flightPlanItem) synced.getAdapter().getItem(0)).planAircraft);
		flightPlanView.tPlan = new flightPlanData();
		f = open(main, 4, flightPlanView.class);
		// A fresh tPlan now finds one plan, so the synced list was written to disk.
		assertEquals(1, flightPlanView.tPlan.planList.size());

		// a tap opens the plan into the form
		m = openList(f);
		ListView rows = m.findViewById(R.id.fpl_listview);
		// Tapping a row loads that plan as the current plan and closes the menu.
		shadowOf(rows).performItemClick(0);
		assertTrue(m.isFinishing());
		flightPlanData reread = new flightPlanData();
		reread.loadPlan();
		assertEquals("PT-XYZ SBMT SBJD", reread.currentFP.planAircraft + " " + reread.currentFP.planOrigin + " " + reread.currentFP.planDestination);
	}

	@Test
	public void planValidityAndListOrder() throws Exception {
		flightPlanData d = flightPlanView.tPlan;
		// Each case changes one field of an otherwise valid plan. Add returns whether the plan was
		// accepted, and only an accepted plan enters the list. For example, a slash in the
		// alternate, a 930 or 00:30 time, a letter O in the speed, a comma in the aircraft id, or
		// an empty pilot code, second alternate or POB are all refused.
		Object[][] cases = { { "planRoute", "DCT UZ23/N0100 DCT", true }, { "planAcfColors", "WHITE/BLUE", true },
				{ "planAltn", "SB/GR", false }, { "plan2Altn", "", false }, { "planOriginTime", "930", false },
				{ "planTime", "00:30", false }, { "planSpeed", "1O0", false }, { "planPilotCode", "", false },
				{ "planAircraft", "PR,ABC", false }, { "planPOB", "", false } };
		for (Object[] c : cases) {
			d.planList.clear();
			flightPlanItem p = valid("PR-ABC", "SBSP", "SBKP");
			// getField finds the public field named in the case, and set writes the case's value
			// into it.
			flightPlanItem.class.getField((String) c[0]).set(p, c[1]);
			assertEquals(c[0] + "=" + c[1], c[2], d.Add(p));
			assertEquals((Boolean) c[2] ? 1 : 0, d.planList.size());
		}
		// the same aircraft, origin and destination replace the entry; others go in sorted
		d.planList.clear();
		// PT-XYZ is added before PR-ABC, yet PR-ABC ends up first. The third Add has the same
		// aircraft, origin and destination as the second, so it replaces that entry, and the list
		// keeps its level 95.
		d.Add(valid("PT-XYZ", "SBSP", "SBKP"));
		d.Add(valid("PR-ABC", "SBSP", "SBKP"));
		flightPlanItem p = valid("PR-ABC", "SBSP", "SBKP");
		p.planLevel = "95";
		d.Add(p);
		assertEquals(2, d.planList.size());
		assertEquals("PR-ABC 95", d.planList.get(0).planAircraft + " " + d.planList.get(0).planLevel);
		assertEquals("PT-XYZ", d.planList.get(1).planAircraft);
	}

	@Test
	public void eetFromTheDataPackage() {
		flightPlanView f = open(main, 4, flightPlanView.class);
		flightPlanItem p = flightPlanView.tPlan.currentFP;
		p.planOrigin = "SBSP";
		p.planDestination = "SBKP";
		// 35,420 is the speed field. Each new speed recomputes the time from the package distance
		// between SBSP and SBKP.
		edit(f, 35, 420, "60");
		// 45.6 NM at 60 kt + 10 min = 55 min
		assertEquals("0050", p.planTime);
		edit(f, 35, 420, "30");
		// At 30 kt: 45.6 / 30 = 1.52 h = 91.2 min; adding 10 gives 101.2 min, which cut to tens is
		// 1 h 40, written 0140.
		assertEquals("0140", p.planTime);
		// an airport not in the package, or no speed, leaves the time as it was
		edit(f, 105, 595, "SBXX");
		assertEquals("0140", p.planTime);
		p.planDestination = "SBSP";
		p.planSpeedKnots = 0;
		// getPlanDist recomputes the time directly, without going through the editor.
		flightPlanView.tPlan.getPlanDist();
		assertEquals("0140", p.planTime);
		p.planSpeedKnots = 100;
		flightPlanView.tPlan.getPlanDist();
		// The same origin and destination give 0 NM, so only the 10 minutes remain: 0010.
		assertEquals("0010", p.planTime);
	}

	@Test
	public void aircraftIdBringsThatAircraftsDefaults() {
		flightPlanView f = open(main, 4, flightPlanView.class);
		flightPlanItem p = valid("PR-ABC", "SBSP", "SBKP");
		p.planUHF = p.planSurv = p.planJungle = true;
		p.planPilot = "ANA LIMA";
		// The two list entries carry different flag sets, so the asserts can tell which entry the
		// aircraft field read.
		flightPlanView.tPlan.saveOnList(false);
		p = valid("PT-XYZ", "SBSP", "SBKP");
		p.planELT = p.planVHF = p.planDinghies = true;
		p.planDNumber = "1";
		flightPlanView.tPlan.saveOnList(false);

		// prabc, in lower case and without the dash, still matches PR-ABC: the plan takes that
		// entry's pilot and flags, and its dinghy number comes out empty.
		edit(f, 245, 280, "prabc");
		assertEquals("PR-ABC 100 ANA LIMA", p.planAircraft + " " + p.planSpeed + " " + p.planPilot);
		assertTrue(p.planUHF && p.planSurv && p.planJungle);
		assertFalse(p.planELT || p.planVHF || p.planDinghies);
		assertEquals("", p.planDNumber);
		edit(f, 245, 280, "PT-XYZ");
		// The speed follows the aircraft list, 120 for PT-XYZ, even though both list entries were
		// saved with speed 100.
		assertEquals("120", p.planSpeed);
		assertTrue(p.planELT && p.planVHF && p.planDinghies);
		assertFalse(p.planUHF || p.planSurv || p.planJungle);
	}

	@Test
	public void failedUploadKeepsUnsentPlans() {
		flightPlanData d = flightPlanView.tPlan;
		valid("PR-ABC", "SBSP", "SBKP");
		d.saveOnList(false);
		String upload = renronexMain.skycare.flightPlanUpload;
		// With the upload address pointed at another script, Sync returns true and the plan keeps
		// sync false.
		renronexMain.skycare.flightPlanUpload = upload.replace("app_upplan.php", "app_down.php");
		assertTrue(d.Sync());
		assertEquals(1, d.planList.size());
		assertFalse(d.planList.get(0).sync);
		renronexMain.skycare.flightPlanUpload = upload;
		// With the address restored, Sync returns false, the plan is marked synced and the
		// temporary upload file is removed.
		assertFalse(d.Sync());
		assertEquals(1, d.planList.size());
		assertTrue(d.planList.get(0).sync);
		assertFalse(files("data/tmp/planupload.txt").exists());
	}
}
