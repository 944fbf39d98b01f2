/*
 * Drives the results and info screens against the YouTubeServer's fixed catalogue: previews on and
 * off, the export mail, every field of the info screen with the favourite toggle, and play with
 * the history limit. searchAll taps Search with nothing picked, which returns all eleven videos,
 * and rows are read through SearchTest's row and text helpers. Expected ids, names and counts are
 * the server's data, listed in the order it returns them.
 */
package org.obvebex.android.cookingvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.obvebex.android.cookingvideos.SearchTest.row;
import static org.obvebex.android.cookingvideos.SearchTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.obvebex.android.cookingvideos.gui.SharedState;
import org.obvebex.android.cookingvideos.gui.info.InfoView;
import org.obvebex.android.cookingvideos.gui.query.QueryView;
import org.obvebex.android.cookingvideos.gui.results.ResultsView;
import org.obvebex.android.cookingvideos.model.Video;
import org.robolectric.android.controller.ActivityController;

public class ResultsAndInfoTest extends AppTestBase {

	private ResultsView searchAll() throws Exception {
		QueryView q = start();
		q.findViewById(R.id.queryButton).performClick();
		// next pumps the looper until the query screen has started the results screen, then builds
		// it from that intent.
		return next(q, ResultsView.class).get();
	}

	@Test
	public void resultsShowPreviewsAndATapOpensTheInfoScreen() throws Exception {
		ResultsView results = searchAll();
		ListView list = (ListView) results.findViewById(R.id.resultsList);
		// Row 10 is the last of the 11 results. The thread fetches in list order, so its preview
		// being set means every fetch has finished.
		waitFor(() -> ((ImageView) row(list, 10).findViewById(R.id.rowPreview)).getDrawable() != null);

		// Position 2 is the third result. The click stores it in SharedState.videoInfo before
		// starting InfoView.
		list.performItemClick(null, 2, 2);
		assertEquals("mexBean0003", SharedState.videoInfo.getId());
		// Asserts that the tap started InfoView.
		next(results, InfoView.class);
	}

	@Test
	public void resultsFetchNoPreviewWhenTheSettingIsOff() throws Exception {
		// Written before start, so getLoadPreviews is false when the results screen is created.
		prefs().edit().putBoolean("PREVIEWS", false).commit();
		ListView list = (ListView) searchAll().findViewById(R.id.resultsList);
		// With no thread to wait on, a fixed pause gives any fetch that was started by mistake
		// time to set a preview before the nulls are checked.
		Thread.sleep(500);
		for (int i = 0; i != list.getCount(); i++) {
			assertNull(((Video) list.getItemAtPosition(i)).getPreview());
		}
	}

	@Test
	public void exportMailsTheTitleAndEachNameAndUrl() throws Exception {
		ResultsView results = searchAll();
		// Runs onOptionsItemSelected with the export item.
		shadowOf(results).clickMenuItem(R.id.export);
		Intent chooser = started(results);
		// The mail is wrapped in a chooser, so the send intent sits in its EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Search Results", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// For each video in list order, the body holds its name, a newline, its getUrl link and a
		// blank line; the first result opens it.
		assertTrue(body.startsWith("Creamy Italian Mushroom Fettuccine\nhttps://www.youtube.com/watch?v=itaFett0001\n\n"));
		assertTrue(body.contains("Chocolate Lava Cakes\nhttps://www.youtube.com/watch?v=chocCak0011\n\n"));
	}

	@Test
	public void infoShowsEveryFieldAndTheFavoriteToggleIsSaved() throws Exception {
		// FAV_VIDEOS is a list of ids, each ending in a comma; a single id gives one favourite.
		prefs().edit().putString("FAV_VIDEOS", "grkSald0006,").commit();
		QueryView q = start();
		q.findViewById(R.id.favoritesButton).performClick();
		ActivityController<ResultsView> favorites = next(q, ResultsView.class);
		ListView list = (ListView) favorites.get().findViewById(R.id.resultsList);
		// Waiting for the preview means the info screen has an image to show.
		waitFor(() -> ((Video) list.getItemAtPosition(0)).getPreview() != null);
		list.performItemClick(null, 0, 0);
		InfoView info = next(favorites.get(), InfoView.class).get();

		assertEquals("Greek Salad with Feta Cheese", text(info, R.id.titleText));
		assertNotNull(((ImageView) info.findViewById(R.id.preview)).getDrawable());
		// Under an hour, the duration shows as minutes and seconds: 240 seconds become 04:00.
		assertEquals("Duration: 04:00", text(info, R.id.videoDuration));
		assertEquals("Author: Aegean Food", text(info, R.id.author));
		assertEquals("Recipe for summer food: tomatoes, cucumber, olives and feta cheese.", text(info, R.id.descriptionText));
		assertEquals("1500", text(info, R.id.likesText));
		// A missing dislike count, null from JSonParser, is shown as "-".
		assertEquals("-", text(info, R.id.dislikesText));
		assertEquals("67300", text(info, R.id.viewCountText));

		CheckBox favorite = (CheckBox) info.findViewById(R.id.favorite);
		View icon = info.findViewById(R.id.favoriteIcon);
		assertTrue(favorite.isChecked());
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Unchecking removes the id and leaves FAV_VIDEOS empty; checking again appends the id
		// with its comma.
		favorite.performClick();
		assertEquals(View.INVISIBLE, icon.getVisibility());
		assertEquals("", prefs().getString("FAV_VIDEOS", null));
		favorite.performClick();
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals("grkSald0006,", prefs().getString("FAV_VIDEOS", null));
		// A third click leaves the video unfavourited for the check after closing.
		favorite.performClick();

		info.findViewById(R.id.closeButton).performClick();
		assertTrue(info.isFinishing());
		// pause and resume run onResume, whose refresh shows that the video has left the shared
		// list, so the count drops to 0.
		favorites.pause().resume();
		assertEquals(0, list.getCount());
	}

	@Test
	public void playOpensTheVideoAndHistoryKeepsTheNewestUpToTheSetting() throws Exception {
		// The history keeps at most two entries.
		prefs().edit().putInt("LAST_PLAYED_NUMBER", 2).commit();
		ResultsView results = searchAll();
		ListView list = (ListView) results.findViewById(R.id.resultsList);
		// Plays results 0, 1, 2 and then 1 again. Newest first with no duplicates that gives 1, 2,
		// 0, which the limit cuts to 1 and 2.
		for (int i : new int[] { 0, 1, 2, 1 }) {
			list.performItemClick(null, i, i);
			InfoView info = next(results, InfoView.class).get();
			info.findViewById(R.id.playButton).performClick();
			// Takes the view intent off the queue of started activities, so the following next
			// sees the next InfoView.
			Intent view = shadowOf(info).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(((Video) list.getItemAtPosition(i)).getUrl(), view.getDataString());
		}
		assertEquals("thaiChk0002,mexBean0003,", prefs().getString("LAST_PLAYED", null));

		// Still the query screen from start(), held by queryController.
		QueryView q = queryController.get();
		q.findViewById(R.id.lastPlayedButton).performClick();
		ListView history = (ListView) next(q, ResultsView.class).get().findViewById(R.id.resultsList);
		assertEquals(2, history.getCount());
		// Result 1, the last one played, comes first.
		assertEquals("Thai Green Chicken Curry", ((Video) history.getItemAtPosition(0)).getName());

		// A lower limit takes effect on the next play, which trims the history to that play alone.
		prefs().edit().putInt("LAST_PLAYED_NUMBER", 1).commit();
		list.performItemClick(null, 0, 0);
		next(results, InfoView.class).get().findViewById(R.id.playButton).performClick();
		assertEquals(((Video) list.getItemAtPosition(0)).getId() + ",", prefs().getString("LAST_PLAYED", null));
	}
}
