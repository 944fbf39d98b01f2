/*
 * Checks the settings screen opened from the query screen's menu. Saving writes every field and
 * the query lists are rebuilt on resume; a history size that is not an integer stops the whole
 * save; defaults refill the fields without saving. Favourites are exported to a file on external
 * storage and imported back after a confirmation.
 */
package org.obvebex.android.cookingvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.obvebex.android.cookingvideos.SearchTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.obvebex.android.cookingvideos.gui.SharedState;
import org.obvebex.android.cookingvideos.gui.config.ConfigView;
import org.obvebex.android.cookingvideos.gui.query.QueryView;
import org.obvebex.android.cookingvideos.gui.query.SelectableObject;
import org.obvebex.android.cookingvideos.gui.results.ResultsView;

public class SettingsTest extends AppTestBase {

	private ConfigView openSettings() throws Exception {
		QueryView q = start();
		// clickMenuItem returns whether the screen handled the item.
		assertTrue(shadowOf(q).clickMenuItem(R.id.settings));
		return next(q, ConfigView.class).get();
	}

	private static void type(ConfigView c, int id, String text) {
		((EditText) c.findViewById(id)).setText(text);
	}

	@Test
	public void saveStoresEveryValueAndTheListsAreRebuilt() throws Exception {
		// Written before start, so the settings screen opens with these values.
		prefs().edit().putInt("LAST_PLAYED_NUMBER", 7).putBoolean("PREVIEWS", false).commit();
		ConfigView c = openSettings();
		assertEquals("7", text(c, R.id.lastPlayedText));
		assertFalse(((CheckBox) c.findViewById(R.id.loadPreviews)).isChecked());
		// The countries field shows the current list as comma-separated text, in the lists' sorted
		// order.
		assertTrue(text(c, R.id.countriesText).startsWith("Argentina,Brazil"));

		type(c, R.id.categoriesText, "Soups,Bread");
		type(c, R.id.countriesText, "Peru");
		// An empty field gives an empty ingredients list, as checked after the resume.
		type(c, R.id.ingsText, "");
		type(c, R.id.lastPlayedText, "3");
		// The click turns the checkbox from off to on, which is stored as PREVIEWS true.
		c.findViewById(R.id.loadPreviews).performClick();
		c.findViewById(R.id.save).performClick();

		assertTrue(c.isFinishing());
		// Stored as typed and unsorted, while the rebuilt list sorts the entries, putting Bread
		// first.
		assertEquals("Soups,Bread", prefs().getString("CATEGORIES", null));
		assertEquals(3, prefs().getInt("LAST_PLAYED_NUMBER", 0));
		assertTrue(prefs().getBoolean("PREVIEWS", false));
		// Pausing and resuming lets the query screen's onResume rebuild its lists from the new
		// values.
		queryController.pause().resume();
		ListView categories = (ListView) queryController.get().findViewById(R.id.categoriesList);
		assertEquals(2, categories.getCount());
		assertEquals("Bread", ((SelectableObject) categories.getItemAtPosition(0)).text);
		assertEquals(0, ((ListView) queryController.get().findViewById(R.id.ingsList)).getCount());
	}

	@Test
	public void aNumberThatIsNoIntegerStoresNothing() throws Exception {
		ConfigView c = openSettings();
		type(c, R.id.categoriesText, "Soups");
		// "ten" is not an integer. The valid categories are not stored either, so the number is
		// checked before anything is written.
		type(c, R.id.lastPlayedText, "ten");
		c.findViewById(R.id.save).performClick();

		waitForDialog("Invalid last played number! Insert an integer!");
		assertFalse(c.isFinishing());
		assertNull(prefs().getString("CATEGORIES", null));
	}

	@Test
	public void defaultsRefillTheFieldsAndCancelStoresNothing() throws Exception {
		ConfigView c = openSettings();
		type(c, R.id.categoriesText, "Soups");
		type(c, R.id.lastPlayedText, "4");
		c.findViewById(R.id.loadPreviews).performClick();
		c.findViewById(R.id.defaults).performClick();
		// Defaults restore categories starting "Bread,Cakes", a history size of 10 and previews
		// on.
		assertTrue(text(c, R.id.categoriesText).startsWith("Bread,Cakes"));
		assertEquals("10", text(c, R.id.lastPlayedText));
		assertTrue(((CheckBox) c.findViewById(R.id.loadPreviews)).isChecked());

		type(c, R.id.categoriesText, "Soups");
		c.findViewById(R.id.cancel).performClick();
		assertTrue(c.isFinishing());
		// Cancel writes nothing, not even the defaults shown in the fields.
		assertTrue(prefs().getAll().isEmpty());
	}

	@Test
	public void favoritesGoToTheFileAndComeBack() throws Exception {
		prefs().edit().putString("FAV_VIDEOS", "japSalm0005,frBread0004,").commit();
		ConfigView c = openSettings();
		c.findViewById(R.id.exportSdButton).performClick();
		// The toast quotes the path relative to external storage.
		waitForToast("Successfuly exported file /CookingVideos/favorites.csv");
		File file = new File(Environment.getExternalStorageDirectory(), "CookingVideos/favorites.csv");
		// The file holds the FAV_VIDEOS string byte for byte.
		assertEquals("japSalm0005,frBread0004,", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// The export also fills SharedState.favoriteVideos; waiting for that makes the later null
		// check prove that the import cleared it.
		waitFor(() -> SharedState.favoriteVideos != null);
		// Emptying the preference first shows that the import is what restores it.
		prefs().edit().putString("FAV_VIDEOS", "").commit();
		c.findViewById(R.id.importFromSdButton).performClick();
		AlertDialog confirm = waitForDialog("This will overwrite your favorites! Sure?");
		// The positive button confirms the overwrite.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Succesfully Imported!");
		assertEquals("japSalm0005,frBread0004,", prefs().getString("FAV_VIDEOS", null));
		// The import drops the cached list, so the favourites screen fetches afresh.
		assertNull(SharedState.favoriteVideos);

		QueryView q = queryController.get();
		q.findViewById(R.id.favoritesButton).performClick();
		ListView list = (ListView) next(q, ResultsView.class).get().findViewById(R.id.resultsList);
		// Both imported ids come back as videos.
		assertEquals(2, list.getCount());
	}
}
