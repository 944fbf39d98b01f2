/*
 * Base for the Robolectric tests. Before each test it starts a YouTubeServer, publishes its base
 * URL in the youtube.api system property and clears SharedState, whose static fields would
 * otherwise carry one test's screens into the next; after each test it stops the server. Tests
 * start the app from its launch intent, follow each started activity with next, and use waitFor to
 * pump the main looper until background work has landed.
 */
package org.obvebex.android.cookingvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.obvebex.android.cookingvideos.gui.SharedState;
import org.obvebex.android.cookingvideos.gui.query.QueryView;
import org.obvebex.android.cookingvideos.gui.query.SelectableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.YouTubeServer;

/** Starts the YouTube stand-in and the app as its launcher does, and drives its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected YouTubeServer youtube;
	protected ActivityController<QueryView> queryController;

	@Before
	public void startStandIn() throws Exception {
		youtube = new YouTubeServer();
		// Set before start() is called and cleared again in stopStandIn.
		System.setProperty("youtube.api", youtube.getBase());
		// Static fields outlive a test in the same JVM, so each one is reset to match a fresh app
		// start.
		SharedState.results = null;
		SharedState.favoriteVideos = null;
		SharedState.lastPlayedVideos = null;
		SharedState.videoInfo = null;
		SharedState.resultsTitle = null;
		SharedState.refreshView = false;
	}

	@After
	public void stopStandIn() throws Exception {
		youtube.stop();
		System.clearProperty("youtube.api");
	}

	protected SharedPreferences prefs() {
		// The same file and mode the app uses, so values written here before start() are what the
		// app reads.
		return RuntimeEnvironment.getApplication().getSharedPreferences("CookingVideos", Context.MODE_PRIVATE);
	}

	/** The manifest's launcher activity, started as the launcher starts it. */
	protected QueryView start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Resolving the launch intent also checks that the manifest makes QueryView the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(QueryView.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible. The controller is kept so
		// tests can later pause and resume the query screen or reach it again.
		queryController = Robolectric.buildActivity(QueryView.class, launch).setup();
		return queryController.get();
	}

	/** Waits for the next intent that from starts an activity with. */
	protected Intent started(Activity from) throws Exception {
		// Peeking first means waiting does not consume the intent; getNextStartedActivity then
		// removes it, so each intent is returned once.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the activity that from started, then runs it through its start. */
	protected <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) throws Exception {
		Intent intent = started(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Builds the screen from the intent that was actually sent, so any extras the app added
		// reach it.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Once the deadline has passed, the assert fails the test; the sleep gives worker threads
		// time to finish.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs tasks posted to the main looper, such as runOnUiThread callbacks, which would
			// never run without this call.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for an alert dialog whose message holds the text. */
	protected AlertDialog waitForDialog(String text) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into the text "null" instead of throwing.
			return d != null && String.valueOf(shadowOf(d).getMessage()).contains(text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected void waitForToast(String text) throws Exception {
		// Compares the whole text of the latest toast, not a part of it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the entry with that text in one of QueryView's lists. */
	protected void pick(Activity query, int listId, String text) {
		ListView list = (ListView) query.findViewById(listId);
		for (int i = 0; i != list.getCount(); i++) {
			if (((SelectableObject) list.getItemAtPosition(i)).text.equals(text)) {
				// A null view with the position as id still calls the list's item click listener.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}
}
