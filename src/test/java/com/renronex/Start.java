package com.renronex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: the stand-in answers for the maker's hosts (AppTestBase) and Robolectric,
 * the host, starts the launcher activity renronexMain; this prints what its first screen shows.
 * Run with: mvn -q test -Dtest=Start (left out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestBase {

	@Test
	public void run() {
		renronexMain main = startApp().get();
		System.out.println("== " + main.getClass().getSimpleName() + " shows:");
		show(main.getWindow().getDecorView());
	}

	private static void show(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
			System.out.println(v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				show(((ViewGroup) v).getChildAt(i));
	}
}
