/*
 * Gives Robolectric tests a shared setup. Before each test a backend server starts on the port
 * named by the zenrelin.server property and the app's static state is reset. After each test the
 * looper runs briefly and the property is restored. Tests drive the app through waitFor, which
 * pumps the main looper while background replies land, and read screens through screenText.
 */
package com.zenrelin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.easemob.chat.EMChatManager;
import com.zenrelin.cs.MainActivity;
import com.zenrelin.cs.util.UserDetailUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the backend stand-in on this machine (the zenrelin.server setting). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer server;

	@Before
	public void startServer() {
		// Takes the port from the text after the last colon of the property, so a value ending in
		// :8080 starts the server on 8080. reset() runs on every start because tests edit
		// server.state() directly.
		server = BackendServer.start(Integer.parseInt(System.getProperty("zenrelin.server").replaceAll(".*:", "")));
		server.reset();
		// pictures still loading for an earlier test's screens would hold up this test's pictures
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();
		// These statics live on across tests in the same JVM. Without this reset, a login, chosen
		// city, tab index or chat state from an earlier test would leak into this one.
		UserDetailUtil.userData = null;
		UserDetailUtil.locationCity = UserDetailUtil.cityId = null;
		UserDetailUtil.lat = UserDetailUtil.lng = 0;
		MainActivity.curIndex = 0;
		MainActivity.logined = false;
		EMChatManager.getInstance().reset();
	}

	/** Lets replies still on their way reach the screens of the test that sent them. */
	@After
	public void settle() {
		// Pumps the main looper for about 300 ms: a condition that stays false until the deadline
		// makes waitFor idle and sleep repeatedly.
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private static String live;

	/** Points the app at a port where no server answers (a network failure), or back at the stand-in. */
	protected static void offline(boolean off) {
		// The real value is remembered on the first call only, so later offline(true) calls never
		// overwrite it with the offline address.
		if (live == null) live = System.getProperty("zenrelin.server");
		System.setProperty("zenrelin.server", off ? "http://127.0.0.1:9" : live);
	}

	@After
	public void online() {
		offline(false);
	}

	/** Runs the main looper until the condition holds (replies arrive on background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Polls about every 20 ms for up to 15 seconds. Each round first runs queued main-thread
		// work and then checks the condition, so waitFor(() -> true) just runs the queue once.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts a person sees in this view tree, one per line. */
	protected static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An INVISIBLE or GONE view is skipped together with all its children. Texts are appended
		// in depth-first order, and empty TextViews add nothing.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
