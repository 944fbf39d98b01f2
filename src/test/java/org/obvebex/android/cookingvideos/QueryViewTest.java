/*
 * Checks the query screen's first state and the selection rules of its three lists. selected reads
 * each row back through the list's adapter, so every check covers both the SelectableObject flag
 * and how ValuesAdapter draws it. The header checks tie each list's selection to its title colour.
 */
package org.obvebex.android.cookingvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.obvebex.android.cookingvideos.gui.query.QueryView;
import org.obvebex.android.cookingvideos.gui.query.SelectableObject;

public class QueryViewTest extends AppTestBase {

	@Test
	public void startShowsTheDefaultListsSortedInTheAssetFont() throws Exception {
		QueryView q = start();
		// The default lists hold 16 countries, 12 categories and 16 ingredients.
		// firstAndCheckSorted asserts the count and the order, then returns the first entry.
		assertEquals("Argentina", firstAndCheckSorted(q, R.id.countryList, 16));
		assertEquals("Bread", firstAndCheckSorted(q, R.id.categoriesList, 12));
		assertEquals("Beans", firstAndCheckSorted(q, R.id.ingsList, 16));

		Typeface font = ((TextView) q.findViewById(R.id.TitleText)).getTypeface();
		// A title still in the default typeface would mean the font was not applied.
		assertNotEquals(Typeface.DEFAULT, font);
		for (int id : new int[] { R.id.categoriesTitle, R.id.coutryListTitle, R.id.ingsListTitle }) {
			TextView header = (TextView) q.findViewById(id);
			// Headers share the title's font and start in the same grey that ValuesAdapter uses
			// for an unselected row.
			assertEquals(font, header.getTypeface());
			assertEquals(Color.parseColor("#bbbbbb"), header.getCurrentTextColor());
		}
		assertTrue(q.findViewById(R.id.adView) instanceof AdView);
		assertEquals("Favorites", ((Button) q.findViewById(R.id.favoritesButton)).getText().toString());
		assertEquals("History", ((Button) q.findViewById(R.id.lastPlayedButton)).getText().toString());
		assertEquals("Search", ((Button) q.findViewById(R.id.queryButton)).getText().toString());
	}

	private String firstAndCheckSorted(QueryView q, int listId, int count) {
		ListView list = (ListView) q.findViewById(listId);
		assertEquals(count, list.getCount());
		// A strict < 0 also rules out duplicates. compareTo is case-sensitive, so capitals sort
		// before lower case.
		for (int i = 1; i != count; i++) {
			assertTrue(text(list, i - 1).compareTo(text(list, i)) < 0);
		}
		return text(list, 0);
	}

	private static String text(ListView list, int i) {
		return ((SelectableObject) list.getItemAtPosition(i)).text;
	}

	@Test
	public void aTapSelectsOneEntryPerListAndASecondTapClearsIt() throws Exception {
		QueryView q = start();
		ListView countries = (ListView) q.findViewById(R.id.countryList);
		TextView header = (TextView) q.findViewById(R.id.coutryListTitle);

		pick(q, R.id.countryList, "Brazil");
		// With Argentina first in the sorted list, Brazil is at index 1.
		assertTrue(selected(countries, 1));
		// A list's header turns white once one of its entries is selected.
		assertEquals(Color.WHITE, header.getCurrentTextColor());

		pick(q, R.id.countryList, "Canada");
		// Picking Canada clears Brazil: each list allows one selection.
		assertFalse(selected(countries, 1));
		assertTrue(selected(countries, 2));
		// The categories header stays grey, since nothing is picked in that list.
		assertEquals(Color.parseColor("#bbbbbb"),
				((TextView) q.findViewById(R.id.categoriesTitle)).getCurrentTextColor());

		// Tapping the selected entry again clears it, and the country header returns to grey.
		pick(q, R.id.countryList, "Canada");
		assertFalse(selected(countries, 2));
		assertEquals(Color.parseColor("#bbbbbb"), header.getCurrentTextColor());
	}

	/** Whether the entry is selected, checked against how its row shows it. */
	private static boolean selected(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row, so no recycled state can hide a
		// mismatch.
		TextView row = (TextView) list.getAdapter().getView(i, null, list);
		assertEquals(text(list, i), row.getText().toString());
		// The cast assumes ValuesAdapter set a colour background; a transparent one means
		// unselected.
		boolean shown = ((ColorDrawable) row.getBackground()).getColor() != Color.TRANSPARENT;
		assertEquals(((SelectableObject) list.getItemAtPosition(i)).selected, shown);
		return shown;
	}
}
