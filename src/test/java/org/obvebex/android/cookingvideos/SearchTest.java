/*
 * Checks, against the YouTubeServer's catalogue, the searches the query screen starts and the
 * favourites and history lists built from saved ids. It also checks the error dialogs shown when
 * the server is stopped or an id is unknown. row and text are static so that ResultsAndInfoTest
 * and SettingsTest can reuse them.
 */
package org.obvebex.android.cookingvideos;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.obvebex.android.cookingvideos.gui.query.QueryView;
import org.obvebex.android.cookingvideos.gui.results.ResultsView;
import org.obvebex.android.cookingvideos.model.Video;

public class SearchTest extends AppTestBase {

	@Test
	public void searchSendsTheThreePicksAndShowsTheMatches() throws Exception {
		QueryView q = start();
		// Poultry reaches the curry only through its dictionary terms.
		pick(q, R.id.categoriesList, "Casserole");
		pick(q, R.id.countryList, "Thailand");
		pick(q, R.id.ingsList, "Poultry");
		q.findViewById(R.id.queryButton).performClick();

		ResultsView results = next(q, ResultsView.class).get();
		assertEquals("Search Results", text(results, R.id.resultsTitle));
		ListView list = (ListView) results.findViewById(R.id.resultsList);
		// The three picks together leave a single match.
		assertEquals(1, list.getCount());
		assertEquals("Thai Green Chicken Curry", text(row(list, 0), R.id.rowName));
		// 545 seconds shown as minutes and seconds.
		assertEquals("09:05", text(row(list, 0), R.id.rowDuration));
	}

	@Test
	public void searchWithNothingPickedShowsEveryCookingVideo() throws Exception {
		QueryView q = start();
		q.findViewById(R.id.queryButton).performClick();

		ListView list = (ListView) next(q, ResultsView.class).get().findViewById(R.id.resultsList);
		// With nothing picked, all 11 of the server's videos come back.
		assertEquals(11, list.getCount());
		assertEquals("French Baguette at Home", ((Video) list.getItemAtPosition(3)).getName());
		// Over an hour, an hours field appears: 01:02:03 is 3723 seconds.
		assertEquals("01:02:03", text(row(list, 3), R.id.rowDuration));
	}

	@Test
	public void searchWithTheServiceDownSaysItCannotFetch() throws Exception {
		QueryView q = start();
		// Stopped after start, so only the search request meets the stopped server.
		youtube.stop();
		q.findViewById(R.id.queryButton).performClick();
		waitForDialog("Cannot fetch results!");
	}

	@Test
	public void favoritesAndHistoryFetchTheSavedIds() throws Exception {
		// Ids each end in a comma; the favourites come back in the saved order.
		prefs().edit().putString("FAV_VIDEOS", "japSalm0005,frBread0004,")
				.putString("LAST_PLAYED", "indDal00007,").commit();
		QueryView q = start();

		q.findViewById(R.id.favoritesButton).performClick();
		ResultsView favorites = next(q, ResultsView.class).get();
		assertEquals("Favorites", text(favorites, R.id.resultsTitle));
		ListView list = (ListView) favorites.findViewById(R.id.resultsList);
		assertEquals(2, list.getCount());
		assertEquals("Japanese Teriyaki Salmon", ((Video) list.getItemAtPosition(0)).getName());
		// 372 seconds, parsed from the answer's contentDetails duration.
		assertEquals(372, ((Video) list.getItemAtPosition(0)).getDuration());

		q.findViewById(R.id.lastPlayedButton).performClick();
		ResultsView history = next(q, ResultsView.class).get();
		assertEquals("History", text(history, R.id.resultsTitle));
		list = (ListView) history.findViewById(R.id.resultsList);
		assertEquals(1, list.getCount());
		assertEquals("Indian Lentil Dal", ((Video) list.getItemAtPosition(0)).getName());
	}

	@Test
	public void aSavedIdTheServiceDoesNotKnowSaysItCannotFetch() throws Exception {
		// An id the server does not know ends in the data error dialog rather than in a shorter
		// list.
		prefs().edit().putString("FAV_VIDEOS", "gone0000000,").commit();
		QueryView q = start();
		q.findViewById(R.id.favoritesButton).performClick();
		waitForDialog("Cannot fetch data!");
	}

	static View row(ListView list, int i) {
		// A null convertView gives a freshly built row.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(Object screen, int id) {
		// Accepts either a row View or an Activity; both have findViewById but share no type that
		// declares it.
		View view = screen instanceof View ? ((View) screen).findViewById(id)
				: ((android.app.Activity) screen).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
