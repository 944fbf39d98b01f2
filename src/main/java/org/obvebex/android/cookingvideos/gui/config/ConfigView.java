/*
 * Provides the settings screen: its fields are filled from values that BaseActivity supplies, and
 * they are written back to the private preferences file PREFS_NAME only when Save succeeds. Save
 * puts the three list texts, the preview flag and the last-played count into one editor. It then
 * sets SharedState.refreshView, commits and closes the screen. Cancel closes without writing
 * anything. Defaults only refills the widgets. The export and import buttons hand off to inherited
 * BaseActivity methods.
 */
package org.obvebex.android.cookingvideos.gui.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.StringTokenizer;

import org.obvebex.android.cookingvideos.R;
import org.obvebex.android.cookingvideos.gui.BaseActivity;
import org.obvebex.android.cookingvideos.gui.SharedState;

public class ConfigView extends BaseActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.settings);
		
		final CheckBox loadPreviewsCheck = (CheckBox) findViewById(R.id.loadPreviews);
		final EditText lastPlayedText = (EditText) findViewById(R.id.lastPlayedText);
		final EditText categoriesText = (EditText) findViewById(R.id.categoriesText);
		final EditText ingredientsText = (EditText) findViewById(R.id.ingsText);
		final EditText countriesText = (EditText) findViewById(R.id.countriesText);
		
		// The three list fields are filled from inherited getters before any listener is attached,
		// so the screen opens showing the stored values.
		categoriesText.setText(getCategoriesText());
		countriesText.setText(getCoutriesText());
		ingredientsText.setText(getIngridientsText());
		
		Button exportSdButton = (Button) findViewById(R.id.exportSdButton);
		exportSdButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exportFavToSdCard();				
			}
		});
		Button importSdButton = (Button) findViewById(R.id.importFromSdButton);
		importSdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				importFavFromSdCard();				
			}
		});
				
		Button saveButton = (Button) findViewById(R.id.save);
		Button cancelButton = (Button) findViewById(R.id.cancel);
		Button defaultButton = (Button) findViewById(R.id.defaults);
				
		loadPreviewsCheck.setChecked(getLoadPreviews());
		lastPlayedText.setText(Integer.toString(getLastPlayedNumber()));
				
		saveButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {				
				// The editor's changes stay pending until commit below.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
					
				String countries = countriesText.getText().toString();
				String categories = categoriesText.getText().toString();
				String ings = ingredientsText.getText().toString();
				
				editor.putString(PREF_COUNTRIES, countries);
				editor.putString(PREF_CATEGORIES, categories);
				editor.putString(PREF_INGRIDIENTS, ings);
				
				editor.putBoolean(PREF_LOAD_PREVIEWS, loadPreviewsCheck.isChecked());
				
				// A parse failure shows an error and returns before commit, so none of this
				// editor's other puts are saved and the screen stays open. This happens for empty
				// text, for non-digits, or for a value past the int range such as "3000000000".
				int number;
				try {
					String s = lastPlayedText.getText().toString();
					number = Integer.parseInt(s);
					editor.putInt(PREF_NUMBER_LAST_PLAYED, number);
				} catch (Exception e){					
					error("Invalid last played number! Insert an integer!");
					return;
				}
				
				// QueryView.onResume checks this flag, rebuilds its lists and then clears it.
				SharedState.refreshView = true;
				
				// commit writes every pending put in one step; before this line nothing reaches
				// the preferences file.
				editor.commit();
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		// Only the widgets change here. The defaults become stored settings only if Save is
		// pressed afterwards.
		defaultButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				countriesText.setText(getDefaultsCountriesText());				
				ingredientsText.setText(getDefaultsIngredientsText());				
				categoriesText.setText(getDefaultsCategoriesText());	
				loadPreviewsCheck.setChecked(true);
				lastPlayedText.setText("10");
			}
		});		
	}
	
	/**
	 * Splits only on the plain space character and joins the pieces, so "a, b  c" becomes "a,bc".
	 * Tabs and newlines stay, and empty input gives "".
	 */
	public String removeSpaces(String input){
		StringTokenizer st = new StringTokenizer(input, " ", false);
		String output = "";
		while (st.hasMoreElements()){
			output += st.nextElement();
		}
		
		return output;
	}
}
