/*
 * Robolectric tests drive the chart library, the checklists and the drawing pad through their
 * screens, each opened from the navigation activity with FlightPlanTest.open and a menu index (2,
 * 1 and 3). setUp gives each test its own account, named after the test method, and waits for the
 * navigation screen. The helpers click buttons and dialog items, then wait with await and idle for
 * the work those clicks start. Sync tests go through the server both ways: they delete the local
 * index.dat, restart and check that a sync brings the server's copy back. biblioMenu.listData and
 * checklistMenu.listData are static, so tests also call their Sync directly.
 */
package com.renronex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The chart library, the checklists and the scratch pad (options), synced with the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends AppTestBase {

	/**
	 * Gives the running method's name, which setUp puts into the account's email so no two tests
	 * share an account.
	 */
	@Rule
	public TestName name = new TestName();
	/**
	 * The navigation activity: setUp sets it and a restart replaces it, so later screens must be
	 * opened from the current value.
	 */
	private renronexMain main;
	/** Not an image: a PDF must come back byte for byte. */
	private static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".getBytes();

	/** External storage mounted (the Download folder), signed in, one account a test. */
	@Before
	public void setUp() throws Exception {
		// Marked mounted before the app starts, since chartsWithSbsp writes its import files under
		// the Download folder of external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = installPackages(paidAccount("lib-" + name.getMethodName() + "@example.com")).get();
		// The map view appearing is taken as the sign that the app reached its navigation screen.
		await("navigation", () -> main.findViewById(R.id.map) != null);
	}

	/**
	 * Waits until the list has an adapter with exactly count rows and returns the list; tests use
	 * it both to wait for a rebuild after a sync or delete and to assert the count.
	 */
	private static ListView rows(Activity a, int list, int count) {
		ListView v = a.findViewById(list);
		await(count + " rows", () -> v.getAdapter() != null && v.getAdapter().getCount() == count);
		return v;
	}

	/**
	 * Builds a new row view with no view to reuse, so it shows the adapter's current data rather
	 * than what was last laid out on screen.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String title(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	/** The button, then the confirm dialog's Yes when asked, then waits for the progress dialog. */
	private static void run(Activity a, int button, boolean confirm) {
		a.findViewById(button).performClick();
		if (confirm) {
			// The Yes comes from the latest alert dialog, so the button must just have opened its
			// confirmation; idle lets the confirmed work begin.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		// Whatever dialog is latest after the click, or after Yes, is taken as the progress
		// dialog; its closing is how the caller knows the work finished.
		Dialog progress = ShadowDialog.getLatestDialog();
		await("progress", () -> !progress.isShowing());
	}

	/** New (menu item), the name (and action) typed, Save. */
	private static void add(Activity a, int button, int item, String... text) {
		a.findViewById(button).performClick();
		// Item 0 of the New menu makes a folder; in the checklists item 1 makes an item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Folders have one name field, items a name and an action, filled in that order: add(c,
		// R.id.check_new_btn, 1, "brakes", "set") types brakes as the name and set as the action.
		int[] fields = item == 0 ? new int[] { R.id.folder_name } : new int[] { R.id.item_name, R.id.item_action };
		for (int i = 0; i < text.length; i++)
			((EditText) d.findViewById(fields[i])).setText(text[i]);
		// Checked before the click so a name the dialog rejects fails here instead of leaving the
		// dialog open unnoticed.
		assertTrue("Save enabled", d.findViewById(R.id.button1).isEnabled());
		d.findViewById(R.id.button1).performClick();
		idle();
	}

	/** A new folder CHARTS and, in it, SBSP imported from Download/sbsp.pdf. */
	private biblioMenu chartsWithSbsp() throws Exception {
		File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
		download.mkdirs();
		// Both files hold the same bytes, so the single entry the file list offers below shows the
		// choice goes by file name, not content.
		Files.write(new File(download, "sbsp.pdf").toPath(), PDF);
		Files.write(new File(download, "notes.txt").toPath(), PDF);
		biblioMenu b = FlightPlanTest.open(main, 2, biblioMenu.class);
		add(b, R.id.biblio_new_btn, 0, "charts");
		shadowOf(rows(b, R.id.biblio_listview, 1)).performItemClick(0);
		// Typed as charts, the folder comes back as the title CHARTS once entered.
		assertEquals("CHARTS", ((TextView) b.findViewById(R.id.biblio_title)).getText().toString());
		// New again, now item 1, which imports a file from Download instead of making a folder.
		b.findViewById(R.id.biblio_new_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		ShadowAlertDialog files = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, files.getItems().length);
		files.clickOnItem(0);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// The chart name is filled from the file name: sbsp.pdf gives SBSP.
		assertEquals("SBSP", ((EditText) d.findViewById(R.id.chart_name)).getText().toString());
		d.findViewById(R.id.button1).performClick();
		idle();
		// The import copies the file into data/biblio, checked byte for byte against the source.
		assertArrayEquals(PDF, Files.readAllBytes(files("data/biblio/sbsp.pdf").toPath()));
		assertEquals("SBSP", title(rows(b, R.id.biblio_listview, 1), 0, R.id.biblio_title));
		return b;
	}

	@Test
	public void libraryFoldersImportOpenAndDelete() throws Exception {
		biblioMenu b = chartsWithSbsp();
		ListView list = rows(b, R.id.biblio_listview, 1);
		// Tapping a PDF opens it in another app: the recorded intent views the stored copy as
		// application/pdf.
		shadowOf(list).performItemClick(0);
		Intent view = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(files("data/biblio/sbsp.pdf"), new File(view.getData().getPath()));

		// back up to the root: the folder is not empty, so it cannot be ticked
		b.findViewById(R.id.btn_back).performClick();
		list = rows(b, R.id.biblio_listview, 1);
		assertEquals(b.getString(R.string.options_biblio), ((TextView) b.findViewById(R.id.biblio_title)).getText().toString());
		assertFalse(row(list, 0).findViewById(R.id.biblio_check).isEnabled());

		// sent to the server, then deleted here and there: a sync does not bring it back
		run(b, R.id.sync_btn, false);
		// The sync left the list at the root, so the folder row is tapped to go back into CHARTS.
		shadowOf(rows(b, R.id.biblio_listview, 1)).performItemClick(0);
		((CheckBox) row(rows(b, R.id.biblio_listview, 1), 0).findViewById(R.id.biblio_check)).setChecked(true);
		// The row is built again before checking, so a tick still shown proves it is held in the
		// list's data, which the delete works from.
		assertTrue(((CheckBox) row(rows(b, R.id.biblio_listview, 1), 0).findViewById(R.id.biblio_check)).isChecked());
		run(b, R.id.biblio_delete_btn, true);
		rows(b, R.id.biblio_listview, 0);
		// Deleting removes the stored PDF, not only the row.
		assertFalse(files("data/biblio/sbsp.pdf").exists());
		run(b, R.id.sync_btn, false);
		// Still empty after the second sync: the deletion reached the server.
		rows(b, R.id.biblio_listview, 0);
		b.findViewById(R.id.btn_back).performClick();
		// With the folder empty its box can be ticked again.
		assertTrue(row(rows(b, R.id.biblio_listview, 1), 0).findViewById(R.id.biblio_check).isEnabled());
	}

	@Test
	public void librarySyncsFoldersAndPdfsBothWays() throws Exception {
		run(chartsWithSbsp(), R.id.sync_btn, false);
		// Index 0 is the CHARTS folder and 1 the SBSP file; a good sync marks both synced.
		assertTrue(biblioMenu.listData.pathData.get(0).sync && biblioMenu.listData.pathData.get(1).sync);

		// a fresh install takes the server's folder and PDF back, and keeps them after a restart
		files("data/biblio/index.dat").delete();
		files("data/biblio/sbsp.pdf").delete();
		main = restart().get();
		biblioMenu b = FlightPlanTest.open(main, 2, biblioMenu.class);
		rows(b, R.id.biblio_listview, 0);
		run(b, R.id.sync_btn, false);
		assertEquals("CHARTS", title(rows(b, R.id.biblio_listview, 1), 0, R.id.biblio_title));
		assertArrayEquals(PDF, Files.readAllBytes(files("data/biblio/sbsp.pdf").toPath()));
		// A second restart with no sync: folder and file now come from the local index the sync
		// wrote.
		main = restart().get();
		b = FlightPlanTest.open(main, 2, biblioMenu.class);
		shadowOf(rows(b, R.id.biblio_listview, 1)).performItemClick(0);
		assertEquals("SBSP", title(rows(b, R.id.biblio_listview, 1), 0, R.id.biblio_title));
	}

	@Test
	public void librarySyncDecisions() throws Exception {
		biblioMenu b = chartsWithSbsp();
		// The same static list the screen shows, so Sync here acts on the folder and file made
		// above.
		biblioData data = biblioMenu.listData;
		// a failed upload stops the sync before the server's list can replace the local one
		String upload = renronexMain.skycare.myChartUpload;
		// Pointing the upload at another script makes it fail; Sync returns true for that failure
		// and the two local entries stay as they were.
		renronexMain.skycare.myChartUpload = upload.replace("app_upchart.php", "app_down.php");
		assertTrue(data.Sync());
		assertEquals(2, data.pathData.size());
		renronexMain.skycare.myChartUpload = upload;
		// With the URL restored Sync returns false, and the list still holds the folder and the
		// file.
		assertFalse(data.Sync());
		assertEquals(2, data.pathData.size());

		// the file of a twin with the server's date is kept; an older one is downloaded again
		File pdf = files("data/biblio/sbsp.pdf");
		Files.write(pdf.toPath(), "changed here".getBytes());
		// The local entry's sync stamp matches the server's, so its changed bytes are left alone.
		assertFalse(data.Sync());
		assertEquals("changed here", new String(Files.readAllBytes(pdf.toPath())));
		biblioDataItem item = data.pathData.get(1);
		assertEquals("SBSP", item.title);
		// An older stamp on the local entry makes the next sync download the server's file over
		// the local one.
		item.syncDate = "20000101000000";
		assertFalse(data.Sync());
		assertArrayEquals(PDF, Files.readAllBytes(pdf.toPath()));
	}

	@Test
	public void checklistsFoldersItemsTicksDeleteAndSync() {
		// Menu index 1 opens the checklists.
		checklistMenu c = FlightPlanTest.open(main, 1, checklistMenu.class);
		add(c, R.id.check_new_btn, 0, "c172");
		shadowOf(rows(c, R.id.check_listview, 1)).performItemClick(0);
		add(c, R.id.check_new_btn, 1, "brakes", "set");
		add(c, R.id.check_new_btn, 1, "fuel", "both");
		ListView list = rows(c, R.id.check_listview, 2);
		// Titles and actions come back upper case, whatever was typed.
		assertEquals("BRAKES SET", title(list, 0, R.id.check_title) + " " + title(list, 0, R.id.check_action));
		assertEquals("FUEL", title(list, 1, R.id.check_title));
		ImageView tick = row(list, 0).findViewById(R.id.check_value);
		// Tapping the tick image marks the item done and swaps in the checklist_check drawable.
		tick.performClick();
		assertEquals(R.drawable.checklist_check, shadowOf(tick.getDrawable()).getCreatedFromResId());
		// Entry 0 is the C172 folder, so entry 1 is BRAKES.
		assertTrue(checklistMenu.listData.pathData.get(1).value);

		// synced, FUEL deleted here and on the server
		run(c, R.id.sync_btn, false);
		((CheckBox) row(rows(c, R.id.check_listview, 2), 1).findViewById(R.id.check_check)).setChecked(true);
		// Built again to show that the tick on FUEL is held by the list data.
		assertTrue(((CheckBox) row(rows(c, R.id.check_listview, 2), 1).findViewById(R.id.check_check)).isChecked());
		run(c, R.id.check_delete_btn, true);
		rows(c, R.id.check_listview, 1);
		run(c, R.id.sync_btn, false);
		// After the second sync only BRAKES is left, so FUEL's deletion reached the server.
		assertEquals("BRAKES", title(rows(c, R.id.check_listview, 1), 0, R.id.check_title));

		// a fresh install takes the server's checklists, kept after a restart
		files("data/checklist/index.dat").delete();
		main = restart().get();
		c = FlightPlanTest.open(main, 1, checklistMenu.class);
		rows(c, R.id.check_listview, 0);
		run(c, R.id.sync_btn, false);
		// One row, the C172 folder, fetched from the server.
		rows(c, R.id.check_listview, 1);
		main = restart().get();
		c = FlightPlanTest.open(main, 1, checklistMenu.class);
		shadowOf(rows(c, R.id.check_listview, 1)).performItemClick(0);
		list = rows(c, R.id.check_listview, 1);
		// After the restart with no sync, the folder still holds BRAKES with its action SET.
		assertEquals("BRAKES SET", title(list, 0, R.id.check_title) + " " + title(list, 0, R.id.check_action));
	}

	@Test
	public void checklistSyncKeepsItemOrderAndLocalItemsOnFailure() {
		checklistMenu c = FlightPlanTest.open(main, 1, checklistMenu.class);
		checklistData data = checklistMenu.listData;
		// Arguments are the folder to go in (empty for the top), the kind (0 folder, 1 item), the
		// title and the action; PA28 is added before C172.
		data.Add("", 0, "PA28", "");
		data.Add("", 0, "C172", "");
		for (String item : new String[] { "MASTER", "BRAKES", "AVIONICS" })
			data.Add("C172", 1, item, "ON");
		String sync = renronexMain.skycare.checklistSync;
		// Another script in place of the checklist one makes Sync fail and return true; all five
		// local entries stay and the first is not marked synced.
		renronexMain.skycare.checklistSync = sync.replace("app_checklist.php", "app_down.php");
		assertTrue(data.Sync());
		assertEquals(5, data.pathData.size());
		assertFalse(data.pathData.get(0).sync);
		renronexMain.skycare.checklistSync = sync;
		// With the real URL the sync succeeds and returns false.
		assertFalse(data.Sync());
		StringBuilder order = new StringBuilder();
		// A "? " after a title marks an entry not synced, so any such entry would show in the
		// string.
		for (checklistDataItem i : data.pathData)
			order.append(i.title).append(i.sync ? " " : "? ");
		// C172 now comes before PA28 although added later, while the items keep their added order
		// MASTER, BRAKES, AVIONICS rather than an alphabetical one.
		assertEquals("C172 PA28 MASTER BRAKES AVIONICS ", order.toString());
	}

	/**
	 * Native graphics mode, so drawing on a Canvas sets real pixels for brightness to read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void padKeepsTheDrawingUntilCleared() {
		padView p = FlightPlanTest.open(main, 3, padView.class);
		padViewImage pad = p.findViewById(R.id.pad_view);
		// Wide enough for the stroke, whose points go up to 100 pixels.
		assertTrue(pad.getWidth() > 100);
		pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
		// A diagonal stroke through (60, 60) that never reaches (20, 100).
		int[][] stroke = { { 20, 20 }, { 60, 60 }, { 100, 100 } };
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		for (int[] xy : stroke)
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, xy[0], xy[1], 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 100, 100, 0));
		// Back closes the pad; the drawing has to survive into the next opening.
		p.findViewById(R.id.btn_back).performClick();
		assertTrue(p.isFinishing());

		p = FlightPlanTest.open(main, 3, padView.class);
		pad = p.findViewById(R.id.pad_view);
		// On the stroke the green is below 100 (dark); off it, at (20, 100), above 150 (light).
		assertTrue(brightness(pad, 60, 60) < 100);
		assertTrue(brightness(pad, 20, 100) > 150);
		p.findViewById(R.id.pad_delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(brightness(pad, 60, 60) > 150);
		// The pad is saved to pad.jpg; its blue channel at the stroke's point is light again, so
		// the cleared drawing was saved too.
		Bitmap saved = BitmapFactory.decodeFile(files("pad.jpg").getPath());
		assertTrue((saved.getPixel(60, 60) & 0xFF) > 100);
	}

	/** Green of the pad's pixel as drawn on screen. */
	private static int brightness(padViewImage pad, int x, int y) {
		// Renders the whole view into a new bitmap on each call; bits 8 to 15 of an ARGB pixel are
		// green, so white gives 255 and black 0.
		Bitmap b = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
		pad.draw(new Canvas(b));
		return (b.getPixel(x, y) >> 8) & 0xFF;
	}
}
