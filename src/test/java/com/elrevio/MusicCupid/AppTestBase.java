/*
 * Gives the app tests a shared base: the API server starts once per test class, and before each
 * test the app's static state in Parametor, SendToMsisdnActivity and RecordActivity is reset so no
 * test sees another's message. Network helpers set connectivity through Robolectric's
 * ConnectivityManager shadow. waitFor drives the main looper by polling, because the app's
 * requests run on worker threads that post results back, and nextStarted, follow, afterLoading and
 * loaded are built on it. The rest read views and rows, compute expiry days and capture standard
 * output.
 */
package com.elrevio.MusicCupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Runs the app under Robolectric against the stand-in API (stubs/server), which the build points
 * the app's host names at through stubs/hosts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once per test class, before any of its tests, so all tests of a subclass talk to
		// the same server.
		ApiServer.start();
	}

	@Before
	public void resetAppState() {
		// These static fields would otherwise keep the values a previous test in the same run left
		// in them.
		ApiServer.unreachable(false);
		Parametor.MSISDN = "";
		Parametor.TOMSISDN = "";
		Parametor.SENDDATE = "";
		Parametor.MODE = 0;
		Parametor.FREE = false;
		Parametor.SENDRECORDFILE = false;
		SendToMsisdnActivity.strShowTomsisdn = null;
		RecordActivity.status = 0;
		RecordActivity.mFile = null;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone with its mobile network connected. */
	static void connect() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports the mobile network as connected and available; any Wi-Fi entry the shadow
		// already holds is left as it was.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A tablet on Wi-Fi, with no mobile radio. */
	static void wifiOnly() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile entry makes a TYPE_MOBILE lookup return null, as on a device with no
		// mobile radio.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A phone with neither mobile nor Wi-Fi network. */
	static void disconnect() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both entries removed, so the app finds no network of either type.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	/** Runs the main looper until the condition holds, as the app's worker threads post back to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Fifteen seconds from now in nanoseconds; nanoTime is used because it does not jump when
		// the wall clock changes.
		long end = System.nanoTime() + 15_000_000_000L;
		while (true) {
			// Idling runs every task already posted to the main looper, including results worker
			// threads posted since the last pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			// The pause gives worker threads time to progress; with at least 50 ms per pass the
			// timeout allows roughly 300 passes.
			Thread.sleep(50);
		}
	}

	/** The next screen the activity opened, waiting for it when a worker thread opens it. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		// One-element array so the lambda can keep the intent it found; getNextStartedActivity
		// takes the intent off the shadow's queue, so the value must be kept from the same call
		// that tested it.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the screen the activity started, as the system would, after checking which it is. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
		Intent next = nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Building the screen from the started intent keeps its extras, so the new screen sees
		// what the first one passed.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Waits for the loading dialogs to close and returns the dialog shown last. */
	static Dialog afterLoading() throws InterruptedException {
		// Every progress dialog shown must be closed; a result dialog shown after them is then the
		// latest and is returned.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the list's worker thread to fill it and returns its size. */
	static int loaded(ListView list) throws InterruptedException {
		// A set adapter is the sign the load finished; an empty result still returns a count of 0.
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter().getCount();
	}

	static String rowText(ListView list, int position, int textId) {
		// Builds a fresh row without a recycled view, so the text is exactly what the adapter
		// binds for that position.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	/** Checks that a user could see the view once the screen is laid out: it has a height and lies inside the window. */
	static void assertOnScreen(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue(view.getHeight() > 0);
		// The bottom edge, top plus height, must not pass the window's height: a view at 700 with
		// height 120 fails in an 800-pixel window.
		assertTrue(at[1] + view.getHeight() <= activity.getWindow().getDecorView().getHeight());
	}

	static String text(Activity activity, int textId) {
		return ((TextView) activity.findViewById(textId)).getText().toString();
	}

	/** yyyyMMdd of today plus the given days, as the profile stores its expiry. */
	static String day(int fromToday) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, fromToday);
		// Days are added through Calendar, so month and year ends roll over, and the result uses
		// the eight-digit form the profile expiry is compared in.
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}

	/** What the code prints to standard output while it runs, such as the SMS gateway's lines. */
	static String printed(Runnable code) {
		PrintStream original = System.out;
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// Autoflush pushes each line to both streams at once, so the output still appears in the
		// test log while being captured.
		System.setOut(new PrintStream(new TeeOutputStream(original, copy), true));
		try {
			code.run();
		} finally {
			// Restored in finally, so an exception from the block cannot leave System.out
			// redirected for later tests.
			System.setOut(original);
		}
		return copy.toString();
	}

	private static class TeeOutputStream extends OutputStream {
		private final OutputStream a, b;

		TeeOutputStream(OutputStream a, OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public void write(int c) throws IOException {
			a.write(c);
			b.write(c);
		}
	}
}
