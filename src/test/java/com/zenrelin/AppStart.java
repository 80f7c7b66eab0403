/*
 * Starts MainActivity under Robolectric, waits until the home screen's fourth recommendation and
 * its location title have text, and then prints every visible text on screen, one per line.
 */
package com.zenrelin;

import android.widget.TextView;

import com.zenrelin.cs.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: the Application, then MainActivity, as a phone starts them; prints the screen. */
public class AppStart extends AppTestBase {
	@Test
	public void start() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both texts are filled in by replies, so printing earlier would show a home screen that
		// is still empty.
		waitFor(() -> ((TextView) main.findViewById(R.id.tuijian_4_text)).getText().length() > 0
				&& ((TextView) main.findViewById(R.id.main_title_location_text)).getText().length() > 0);
		System.out.println("---- screen ----\n" + screenText(main.getWindow().getDecorView()) + "----------------");
	}
}
