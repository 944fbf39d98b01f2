/*
 * Shared base for the app's activities: settings, favorites and recent videos are kept in one
 * private SharedPreferences store as comma-joined strings. Category, country and ingredient lists
 * fall back to built-in defaults and are split and sorted on read. The in-memory Video lists live
 * in SharedState's static fields; saveFavorites and saveLastPlayed write their ids out, while
 * getFavVideos and getLastPlayedVideos read back only the stored ids. Email export and SD card
 * export and import run on worker threads behind a progress dialog, and report results through
 * displayToastMessage, which posts to mHandler.
 */
package org.obvebex.android.cookingvideos.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.obvebex.android.cookingvideos.R;
import org.obvebex.android.cookingvideos.model.Video;
import org.obvebex.android.cookingvideos.utils.FileIO;

public class BaseActivity extends Activity {

	public static final String PREFS_NAME = "CookingVideos";

	public static final String PREF_FAV_VIDEOS = "FAV_VIDEOS";

	public static final String PREF_LAST_PLAYED = "LAST_PLAYED";

	public static final String PREF_NUMBER_LAST_PLAYED = "LAST_PLAYED_NUMBER";

	public static final String PREF_CATEGORIES = "CATEGORIES";

	public static final String PREF_COUNTRIES = "COUNTRIES";

	public static final String PREF_INGRIDIENTS = "INGREDIENTS";
	
	public static final String PREF_LAST_QUERY = "LAST_QUERY_ADITIONAL";
	
	public static final String PREF_LOAD_PREVIEWS = "PREVIEWS";

	public static final String SEPARATOR = ",";
	
	/**
	 * These defaults are returned while no value is stored under the matching key; they are
	 * already alphabetical and comma-joined like stored values.
	 */
	private static final String DEFAULT_CATEGORIES =
			"Bread,Cakes,Casserole,Fish,Meat,Pasta,Salads,Sauces,Side dishes,Soups,Stir-fry,Vegetables";
	
	private static final String DEFAULT_COUNTRIES =
			"Argentina,Brazil,Canada,China,France,Greece,India,Italy,Japan,Lebanon,Mexico,Morocco,Portugal,Spain,Thailand,U.S.A.";
	
	private static final String DEFAULT_INGRIDIENTS =
			"Beans,Cheese,Chicken,Chocolate,Eggs,Fish,Fruits,Meat,Mushrooms,Nuts,Pasta,Potatoes,Poultry,Rice,Shellfish,Vegetables";
	
	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * activity; worker threads post their toasts through it.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Holds the text for the next toast; mUpdateResults reads it only when it actually runs.
	 */
	protected String message = "";
	
	protected boolean getLoadPreviews(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Defaults to true when the setting has never been stored.
		return settings.getBoolean(PREF_LOAD_PREVIEWS, true);
	}

	protected int getLastPlayedNumber(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Upper bound on the recent list that addLastPlayed keeps; 10 when unset.
		return settings.getInt(PREF_NUMBER_LAST_PLAYED, 10);
	}

	protected String getCoutriesText(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return settings.getString(PREF_COUNTRIES, DEFAULT_COUNTRIES); 
	}
	
	protected String getDefaultsCountriesText(){
		return DEFAULT_COUNTRIES; 
	}

	/**
	 * An empty stored text gives an empty array rather than one empty entry; otherwise the text is
	 * split on commas and sorted case-sensitively, so "Spain,Italy" becomes [Italy, Spain].
	 */
	protected String[] getCountries(){
		String stylesString = getCoutriesText();
		String[] list;
		if (stylesString.length() == 0){
			list = new String[0];
		}else{
			list = stylesString.split(","); 
			Arrays.sort(list);
		}
		return list;
	}
	
	protected String getIngridientsText(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return settings.getString(PREF_INGRIDIENTS, DEFAULT_INGRIDIENTS); 
	}

	protected String getDefaultsIngredientsText(){
		return DEFAULT_INGRIDIENTS; 
	}
	
	/**
	 * Same split-and-sort as getCountries, over the ingredients text.
	 */
	protected String[] getIngredients(){
		String stylesString = getIngridientsText();
		String[] list;
		if (stylesString.length() == 0){
			list = new String[0];
		}else{
			list = stylesString.split(","); 
			Arrays.sort(list);
		}
		return list;
	}
	
	protected String getCategoriesText(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return settings.getString(PREF_CATEGORIES, DEFAULT_CATEGORIES); 
	}
	
	protected String getDefaultsCategoriesText(){
		return DEFAULT_CATEGORIES; 
	}

	/**
	 * Same split-and-sort as getCountries, over the categories text.
	 */
	protected String[] getCategories(){
		String stylesString = getCategoriesText();
		String[] list;
		if (stylesString.length() == 0){
			list = new String[0];
		}else{
			list = stylesString.split(","); 
			Arrays.sort(list);
		}
		return list;
	}
	
	/**
	 * Returns a new mutable list; an empty string gives an empty list, and String.split drops
	 * trailing empty pieces, so "a,b," gives [a, b].
	 */
	private List<String> parseVideos(String ids){
		ArrayList<String> videosList = null;
		if (ids.length() == 0){
			videosList = new ArrayList<String>();
		}else{
		String[] videosArray = ids.split(","); 
		videosList = new ArrayList<String>();
		for (String s:videosArray){
			videosList.add(s);
		}
		}
		return videosList;
		
	}

	protected List<String> getFavVideos(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String ids = settings.getString(PREF_FAV_VIDEOS, ""); 
		return parseVideos(ids);
	}
	
	protected List<String> getLastPlayedVideos(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String ids = settings.getString(PREF_LAST_PLAYED, ""); 
		return parseVideos(ids);
	}

	/**
	 * The index test is true on every pass, so each id is followed by the separator: ids a and b
	 * give "a,b,", which parseVideos reads back as [a, b]. The list must not be null.
	 */
	private String buildIdsString(List<Video> videos){
		StringBuilder string = new StringBuilder();
		for (int i = 0; i!= videos.size(); i++){
			string.append(videos.get(i).getId());
			if (i < videos.size()) string.append(SEPARATOR);
		}
		return string.toString();
	}

	/**
	 * Stores ids only; SharedState.favoriteVideos must be set, because buildIdsString reads its
	 * size. commit writes before returning.
	 */
	protected void saveFavorites(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		List<Video> favs = SharedState.favoriteVideos;
		String string = buildIdsString(favs);
		editor.putString(PREF_FAV_VIDEOS, string);
		editor.commit();
	}

	protected void saveLastPlayed(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		List<Video> lastPlayed = SharedState.lastPlayedVideos;
		String string = buildIdsString(lastPlayed);
		editor.putString(PREF_LAST_PLAYED, string);
		editor.commit();
	}

	/**
	 * Removes every entry equal to v, puts v at the front, trims the tail and saves, so each video
	 * appears once, newest first. With a limit of 3 and [b, c, d], adding a gives [a, b, c, d],
	 * then d is dropped.
	 */
	protected void addLastPlayed(Video v){
		if (SharedState.lastPlayedVideos == null) SharedState.lastPlayedVideos = new ArrayList<Video>();
		while (SharedState.lastPlayedVideos.contains(v)){
			SharedState.lastPlayedVideos.remove(v);
		}

		SharedState.lastPlayedVideos.add(0, v);
		// The oldest entries are dropped until the list fits the limit, also after it is lowered.
		while (SharedState.lastPlayedVideos.size() > getLastPlayedNumber()){
			SharedState.lastPlayedVideos.remove(SharedState.lastPlayedVideos.size()-1);
		}
		saveLastPlayed();
	}
	
	/**
	 * Each string is followed by the separator, so [a, b] is saved as "a,b," and an empty list as
	 * an empty string.
	 */
	protected void saveLastValues(List<String> userStyles) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		StringBuilder sb = new StringBuilder();
		for (String s: userStyles){
			sb.append(s);
			sb.append(SEPARATOR);
		}
		editor.putString(PREF_LAST_QUERY, sb.toString());
		editor.commit();	
	}
	

	//show the message and the exception's message in an alert dialog
	protected void error(String error, Exception e){
		// Prints the stack trace, then appends the exception's message; a null message appears as
		// the text "null".
		e.printStackTrace();
		error(error+"\nError occured: "+e.getMessage());
	}

	protected void error(String error){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Problem");
		alertDialog.setMessage(error);
		// The listener does nothing, so OK only closes the dialog.
		alertDialog.setButton("OK",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});

		alertDialog.show();
	}

	/**
	 * Matches by name rather than by equals, and treats a null favorites list as having no
	 * favorites.
	 */
	protected boolean isVideoFavorite(Video v){
		if (SharedState.favoriteVideos == null) return false;
		for (int i= 0; i!=SharedState.favoriteVideos.size(); i++){
			if (v.getName().equals(SharedState.favoriteVideos.get(i).getName())){
				return true;
			}
		}
		return false;
	}

	protected void exportVideosEmail(final String title, final List<Video> videos)
	{
		// The indeterminate dialog is shown on the calling thread and dismissed by the worker
		// after the chooser is started.
		final ProgressDialog progressbarDialog = ProgressDialog.show(this, "Please wait", "Exporting Videos", true);

		Thread t = new Thread(){

			public void run(){

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);

				// Each video adds its name line, its URL line and a blank line; two videos give
				// name1, url1, blank, name2, url2, blank.
				String body = "";
				for (Video v: videos){
					String name = v.getName();
					String url = v.getUrl();
					body+=name+"\n";
					body+=url+"\n\n";
				}

				emailIntent.putExtra(Intent.EXTRA_TEXT,body);
				startActivity(Intent.createChooser(emailIntent, "Emailfile"));

				progressbarDialog.dismiss();
			}
		};
		t.start();

	}	

	/**
	 * Relative path handed to FileIO by both export and import, so the two meet at the same file.
	 */
	private static final String PATH = "/CookingVideos/";
	private static final String FAV_FILENAME = "favorites.csv";

	public  void exportFavToSdCard(){
		final ProgressDialog progressbarDialog = ProgressDialog.show(this, "Please wait", "Exporting to the SD card...", true);

		Thread t = new Thread()
		{
			public void run() {

				// When the folder cannot be had, the dialog is dismissed and no file is written.
				boolean folderCreated = FileIO.ensureSdCardFolderExists(PATH);
				if ( folderCreated == false) {
					displayToastMessage("Cannot create folder "+ PATH+" in the SD card! Cannot export!");
					progressbarDialog.dismiss();
				}else{
					String filename = PATH+FAV_FILENAME;
					File f;

					try {
						f = FileIO.openSDCardFile(filename);

						// Write to the file
						BufferedWriter bw = new BufferedWriter(new FileWriter(f));
						// Writes the ids stored in preferences, not the in-memory SharedState
						// list, each followed by a comma, all on one line.
						for (String id : getFavVideos()){
							bw.write(id);
							bw.write(SEPARATOR);
						}
						bw.close();

						displayToastMessage("Successfuly exported file "+ filename);
					} catch (Exception e) {
						// Dismissing and returning here keeps the dismiss after the try block from
						// running a second time.
						progressbarDialog.dismiss();
						displayToastMessage("Cannot create file " +filename +". " +e.getMessage());
						return;
					}
					progressbarDialog.dismiss();
				}
				
			}};

			t.start();

	}

	protected void importFavFromSdCard() {
		// Nothing is read until the user confirms; NO closes the dialog without action.
		new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle("Confirmation!")
	    .setMessage("This will overwrite your favorites! Sure?")
	    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	final ProgressDialog progressbarDialog = ProgressDialog.show(BaseActivity.this, "Please wait", "Importing from SD card...", true);

	    		Thread t = new Thread(){
	    			public void run(){
	    				String filename = PATH + FAV_FILENAME;
	    				FileInputStream fis;
	    				try {
	    					File f = FileIO.openSDCardFile(filename);
	    					fis = new FileInputStream(f);

	    					// Get the object of DataInputStream
	    					DataInputStream in = new DataInputStream(fis);
	    					BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    					String strLine;
	    					String total = "";
	    					// Lines are joined without line breaks, so a file holding "a," and
	    					// "b," on two lines yields "a,b,".
	    					while ((strLine = br.readLine()) != null)   {
	    						total+=strLine;
	    					}

	    					br.close();
	    					in.close();
	    					fis.close();
	    					//save the new values to shared preferences
	    					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    					SharedPreferences.Editor editor = settings.edit();
	    					// The text is stored as read, with no check of its ids; getFavVideos
	    					// later splits it.
	    					editor.putString(PREF_FAV_VIDEOS, total);
	    					editor.commit();
	    					// Drops the old in-memory favorites so they do not stand beside the
	    					// new stored ids; isVideoFavorite returns false until the list is set
	    					// again.
	    					SharedState.favoriteVideos = null;
	    				} catch (Exception e) {
	    					progressbarDialog.dismiss();
	    					displayToastMessage("Cannot load file " +filename +".\n " +e.getMessage());
	    					return;
	    				}
	    				progressbarDialog.dismiss();
	    				displayToastMessage("Succesfully Imported!");
	    			}};

	    			t.start();
	        }
	    })
	    .setNegativeButton("NO", null).show();

	}

	protected void displayToastMessage(String message) {	
		this.message = message;
		// The toast itself is shown by mUpdateResults on the handler's thread, which lets worker
		// threads call this method.
		mHandler.post(mUpdateResults);
	}
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	};

	protected void loadAd(){
		// Needs a content view containing R.id.adView; otherwise findViewById returns null and no
		// ad can load.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

}
