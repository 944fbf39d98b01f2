/*
 * Provides the main search screen: three lists of categories, countries and ingredients, built
 * from BaseActivity string arrays. In each list at most one item is selected, and the list header
 * turns white while an item is selected. The Query, Favorites and History buttons each start a
 * worker thread that fills SharedState.results and opens ResultsView. On failure the thread stores
 * message and e and posts mUpdateResults, so the error is shown on the UI thread. Favorites and
 * history are fetched lazily into SharedState, once per successful fetch, and are also prefetched
 * at creation. onResume rebuilds the lists after ConfigView sets refreshView.
 */
package org.obvebex.android.cookingvideos.gui.query;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.obvebex.android.cookingvideos.R;
import org.obvebex.android.cookingvideos.gui.BaseActivity;
import org.obvebex.android.cookingvideos.gui.SharedState;
import org.obvebex.android.cookingvideos.gui.config.ConfigView;
import org.obvebex.android.cookingvideos.gui.results.ResultsView;
import org.obvebex.android.cookingvideos.web.YouTubeApi;
import org.json.JSONException;

public class QueryView extends BaseActivity {
		
	/**
	 * Shared by showDialog, dismissDialog and onCreateDialog to name the one progress dialog.
	 */
	private static final int ID_DIALOG_SEARCHING = 1;
	
	/**
	 * Each array is wrapped by the matching adapter below. Changing selected on an element and
	 * calling notifyDataSetChanged is how a list redraws its highlight.
	 */
	private SelectableObject[] countries;		
	private SelectableObject[] categories;	
	private SelectableObject[] ingredients;
	
	private ValuesAdapter countriesAdapter;
	private ValuesAdapter categoriesAdapter;
	private ValuesAdapter ingredientsAdapter;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.query_screen);
		
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/GrutchShaded.ttf");
		
		TextView tv1 = (TextView) findViewById(R.id.TitleText); 
		TextView tv2 = (TextView) findViewById(R.id.categoriesTitle); 
		TextView tv3 = (TextView) findViewById(R.id.coutryListTitle); 
		TextView tv4 = (TextView) findViewById(R.id.ingsListTitle); 

		tv1.setTypeface( tf );
		tv2.setTypeface( tf );
		tv3.setTypeface( tf );
		tv4.setTypeface( tf );
		
		loadAd();
		
		// Prefetches history and favorites in the background. Exceptions are swallowed, and a
		// failed or null fetch leaves the shared field null, so the later lazy loaders try again.
		Thread t = new Thread(){
			public void run() {
				try {
					loadLastPlayedDirectly();
					loadFavoritesDirectly();
				} catch (Exception e) {}								
			}
		};
		t.start();
		
		// Must run before the click listeners and setLastUserState, which index the arrays and
		// adapters it creates.
		initializeLists();
		
		ListView categoriesList = (ListView) findViewById(R.id.categoriesList);
		ListView countryList = (ListView) findViewById(R.id.countryList);		
		ListView ingredientsList = (ListView) findViewById(R.id.ingsList);
		
		categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Clearing first and then toggling keeps at most one item selected. If item 2 is
				// selected, tapping item 4 clears 2 and turns 4 on; tapping 4 again turns it off,
				// and none is left selected.
				resetCategoriesList(pos);
				categories[pos].setSelected(!categories[pos].selected);
				categoriesAdapter.notifyDataSetChanged();
				
				TextView categoriesListTitle = (TextView) findViewById(R.id.categoriesTitle);
				checkHeaderHighlight(categories, categoriesListTitle);
			}
			
		});
		
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				resetCountriesList(pos);
				countries[pos].setSelected(!countries[pos].selected);
				countriesAdapter.notifyDataSetChanged();
				
				TextView countryListTitle = (TextView) findViewById(R.id.coutryListTitle);
				checkHeaderHighlight(countries, countryListTitle);
			}           
		});
		
		ingredientsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				resetIngsList(pos);
				ingredients[pos].setSelected(!ingredients[pos].selected);
				ingredientsAdapter.notifyDataSetChanged();
				
				TextView ingsListTitle = (TextView) findViewById(R.id.ingsListTitle);
				checkHeaderHighlight(ingredients, ingsListTitle);
			}
			
		});
		
		Button favorites = (Button) findViewById(R.id.favoritesButton);
		favorites.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				saveUserState();
				loadFavorites();
			}
		});
		
		Button lastPlayed = (Button) findViewById(R.id.lastPlayedButton);		
		lastPlayed.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {	
				// History keeps this title; search and favorites set their own titles on their own
				// paths.
				SharedState.resultsTitle = "History";
				
				saveUserState();
				loadLastPlayed();
			}
		});
		
		Button query = (Button) findViewById(R.id.queryButton);
	    query.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View view) {
	    		saveUserState();
	    		
			    // Each getter returns the single selected item or null, so an untouched list
			    // passes null for that argument to search.
			    SelectableObject selectedCategory = getSelectedCategories();		
			    SelectableObject selectedCoutry = getSelectedCountries();
			    
			    
			    SelectableObject selectedIngredient = getSelectedIngredients();

			    SharedState.resultsTitle = "Search Results";
			    
			    String category = null, country = null, ing = null;
			    
			    if (selectedCategory != null){
			    	category = selectedCategory.text;
			    }			    
			    if (selectedCoutry != null){
			    	country = selectedCoutry.text;
			    }
			    if (selectedIngredient != null){
			    	ing = selectedIngredient.text;
			    }			    
								
				search(category, country, ing);			
	    	}        
	     });	
	    
		setLastUserState();
	}
	
	/**
	 * Every item except pos is cleared. pos keeps its state so the caller's toggle can turn it
	 * off. The same pattern is used for countries and ingredients below.
	 */
	private void resetCategoriesList(int pos){
		for (int i = 0; i != categories.length; ++i){
			if (i != pos)
				categories[i].setSelected(false);
		}
		categoriesAdapter.notifyDataSetChanged();
	}
	
	private void resetCountriesList(int pos){
		for (int i = 0; i != countries.length; ++i){
			if (i != pos)
			countries[i].setSelected(false);
		}
		countriesAdapter.notifyDataSetChanged();
	}
	
	private void resetIngsList(int pos){
		for (int i = 0; i != ingredients.length; ++i){
			if (i != pos)
			ingredients[i].setSelected(false);
		}
		ingredientsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the first selected item; the reset methods keep the selection to at most one.
	 */
	private SelectableObject getSelectedCategories(){
		for (SelectableObject object : categories){
    		if (object.selected)
    			return object;
    	}
    	return null;
	}
	
	private SelectableObject getSelectedIngredients(){
		for (SelectableObject object : ingredients){
    		if (object.selected)
    			return object;
    	}
    	return null;
	}
	
	private SelectableObject getSelectedCountries(){
		for (SelectableObject object : countries){
    		if (object.selected)
    			return object;
    	}
    	return null;
	}
	
	/**
	 * White as soon as any item is selected; otherwise the header falls back to gray #bbbbbb.
	 */
	private void checkHeaderHighlight(SelectableObject[] objects, TextView header){
		for (int i = 0; i != objects.length; ++i){
			if (objects[i].selected){
				header.setTextColor(Color.WHITE);
				return;
			}
		}
		header.setTextColor(Color.parseColor("#bbbbbb"));
	}
	
	/**
	 * One unselected object per string, in order; an empty array gives an empty list.
	 */
	private SelectableObject[] getObjects(String[] strings){
		SelectableObject[] objs = new SelectableObject[strings.length];
		for (int i = 0; i != strings.length; ++i){
			objs[i] = new SelectableObject(strings[i]);
		}
		return objs;
	}
	
	/**
	 * New arrays and adapters replace the old ones, so any earlier selection is lost when this
	 * runs again from onResume.
	 */
	private void initializeLists(){
		ListView categoriesList = (ListView)findViewById(R.id.categoriesList);
		ListView countryList = (ListView) findViewById(R.id.countryList);
		ListView ingsList = (ListView) findViewById(R.id.ingsList);
		
		categories = getObjects(getCategories());
		countries = getObjects(getCountries());
		ingredients = getObjects(getIngredients());
		
		categoriesAdapter = new ValuesAdapter(this, 
				android.R.layout.simple_list_item_1, categories);
		countriesAdapter = new ValuesAdapter(this, 
				android.R.layout.simple_list_item_1, countries);
		ingredientsAdapter = new ValuesAdapter(this, 
				android.R.layout.simple_list_item_1, ingredients);
		
		categoriesList.setAdapter(categoriesAdapter);
		countryList.setAdapter(countriesAdapter);
		ingsList.setAdapter(ingredientsAdapter);
	}
	
	/**
	 * Runs the fetch on a worker thread and shows the progress dialog meanwhile. Favorites and
	 * history are loaded first, with their failures ignored, and then the search runs. A null
	 * result gives "Cannot fetch results!", a JSONException gives "No results found!", and both
	 * are reported without an exception. Any other exception is reported with that exception
	 * attached.
	 */
	private void search(final String category, final String country, final String ingridient){
		saveUserState();
    	SharedState.resultsTitle = "Search Results";
	 	showDialog(ID_DIALOG_SEARCHING);
	 	Thread t = new Thread() {
			public void run() {
				try {
					loadFavoritesDirectly();
					loadLastPlayedDirectly();
				} catch (Exception e) {}								
				
				YouTubeApi api;
				try {
					api = new YouTubeApi();
					SharedState.results = api.searchVideo(category, country, ingridient);
					if (SharedState.results == null){
						dismissDialog(ID_DIALOG_SEARCHING);						
						// No local e is in scope here, so this clears the activity field and picks
						// the message-only error path.
						e = null;						
						message = "Cannot fetch results!";
						mHandler.post(mUpdateResults);
						return;
					}
					Intent i = new Intent(QueryView.this, ResultsView.class);
					startActivity(i);
				}  catch (JSONException e){	
					dismissDialog(ID_DIALOG_SEARCHING);				
					QueryView.this.e = null;				
					message = "No results found!";
					mHandler.post(mUpdateResults);
					return;
				} 
				catch (Exception e) {				
					dismissDialog(ID_DIALOG_SEARCHING);				
					QueryView.this.e = e;				
					message = "Cannot fetch results!";
					mHandler.post(mUpdateResults);
					return;
				} 
				dismissDialog(ID_DIALOG_SEARCHING);
			}
		};
		t.start(); 
	}
	
	/**
	 * Synchronized on the activity, so the prefetch thread and a button thread cannot fetch at the
	 * same time. The second caller finds the field set and skips the fetch. Only a null field
	 * triggers a fetch, so a null result is retried next time.
	 */
	private synchronized void loadFavoritesDirectly() throws Exception{
		if (SharedState.favoriteVideos == null){
			YouTubeApi api = new YouTubeApi();
			SharedState.favoriteVideos = api.fetchVideos(getFavVideos());
		}
	}
	
	private void loadFavorites(){
    	showDialog(ID_DIALOG_SEARCHING);
		Thread t = new Thread() {
			public void run() {
				try {
					loadFavoritesDirectly();
					// results points at the same list object as favoriteVideos.
					SharedState.results = SharedState.favoriteVideos;
					if (SharedState.results == null){
						dismissDialog(ID_DIALOG_SEARCHING);				
						e = null;				
						message = "Cannot fetch results!";
						mHandler.post(mUpdateResults);
						return;
					}
					// The title is set only after a successful load, just before ResultsView
					// opens.
					SharedState.resultsTitle = "Favorites";
					Intent i = new Intent(QueryView.this, ResultsView.class);
					startActivity(i);
				} 
				catch (Exception e) {
					dismissDialog(ID_DIALOG_SEARCHING);				
					QueryView.this.e = e;				
					message = "Cannot fetch data!";
					mHandler.post(mUpdateResults);
				} 
				dismissDialog(ID_DIALOG_SEARCHING);
			}
		};
		t.start();
	}
	
	/**
	 * Same lazy, synchronized pattern as loadFavoritesDirectly, using the stored last-played list.
	 */
	private synchronized void loadLastPlayedDirectly() throws Exception{
		if (SharedState.lastPlayedVideos == null){
			YouTubeApi api = new YouTubeApi();
			SharedState.lastPlayedVideos = api.fetchVideos(getLastPlayedVideos());
		}
	}
	
	private void loadLastPlayed(){
		showDialog(ID_DIALOG_SEARCHING);
		Thread t = new Thread() {
			public void run() {
				try {
					loadLastPlayedDirectly();
					SharedState.results = SharedState.lastPlayedVideos;
					if (SharedState.results == null){
						QueryView.this.e = null;						
						message = "Cannot fetch data!";
						dismissDialog(ID_DIALOG_SEARCHING);
						mHandler.post(mUpdateResults);
						return;
					}
					Intent i = new Intent(QueryView.this, ResultsView.class);
					startActivity(i);
				} 
				catch (Exception e) {
					dismissDialog(ID_DIALOG_SEARCHING);				
					QueryView.this.e = e;				
					message = "Cannot fetch data!";
					mHandler.post(mUpdateResults);
					return;
				} 
				dismissDialog(ID_DIALOG_SEARCHING);
			}
		};
		t.start();	
	}
	
	/**
	 * Removes the progress dialog before state is saved. dismissDialog throws if the dialog was
	 * never shown, which the empty catch absorbs.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		try {
			dismissDialog(ID_DIALOG_SEARCHING);
		} catch(Exception e){
			
		}
	    super.onSaveInstanceState(outState);	
	}
	
	/**
	 * Called by the Activity the first time showDialog uses an id; the Activity keeps the result.
	 * Cancelable lets the back key hide the dialog, but the worker thread keeps running.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case ID_DIALOG_SEARCHING:
	        ProgressDialog progressDialog= new ProgressDialog(this);
	        progressDialog.setTitle("Fetching data...");
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
	        dialog = progressDialog;
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
	}
	
	/** Invoked when the menu button of the phone is pressed.*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}

	/** Invoked when any item of the menu is selected.*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The settings item opens ConfigView, whose Save sets the refreshView flag that onResume
	    // checks.
	    switch (item.getItemId()) {
	    	case R.id.settings:
	    		Intent i = new Intent(this, ConfigView.class);
	    		startActivity(i);
	    		return true;	    	
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The flag is cleared after the rebuild, so later resumes keep the user's current
		// selections.
		if (SharedState.refreshView){		
			initializeLists();			
			setLastUserState();			
			SharedState.refreshView = false;
		}
	}
	
	private void saveUserState(){
		
	}
	
	/**
	 * Recolors each header from its current array. Right after initializeLists nothing is
	 * selected, so all three turn gray.
	 */
	private void setLastUserState(){
		TextView countryListTitle = (TextView) findViewById(R.id.coutryListTitle);
		TextView categoriesListTitle = (TextView) findViewById(R.id.categoriesTitle);
		TextView ingsListTitle = (TextView) findViewById(R.id.ingsListTitle);
			
		checkHeaderHighlight(categories, categoriesListTitle);
		checkHeaderHighlight(countries, countryListTitle);
		checkHeaderHighlight(ingredients, ingsListTitle);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and can show dialogs.
	 */
	final Handler mHandler = new Handler();
	
	// Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        // Uses the error overload that takes the exception when one was stored, and the
        // message-only overload otherwise.
        public void run() {            
        	if (e != null)
        		error(message, e);
        	else error(message);        	        	
        }
    };
    
	/**
	 * Written by a worker thread just before it posts mUpdateResults and read when that runnable
	 * runs.
	 */
	private String message;
	private Exception e;
}
