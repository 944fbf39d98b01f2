/*
 * Results screen: it shows the videos in SharedState.results, which is read once in onCreate and
 * must be set before this activity starts, under SharedState.resultsTitle. A tap puts that Video
 * in SharedState.videoInfo and then starts InfoView, which reads it from there. Previews, when the
 * setting allows, are filled in later by a background thread that refreshes the list once at the
 * end. onResume redraws the rows for anything changed meanwhile, and the menu's export hands the
 * title and list to BaseActivity.
 */
package org.obvebex.android.cookingvideos.gui.results;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.obvebex.android.cookingvideos.R;
import org.obvebex.android.cookingvideos.gui.BaseActivity;
import org.obvebex.android.cookingvideos.gui.SharedState;
import org.obvebex.android.cookingvideos.gui.info.InfoView;
import org.obvebex.android.cookingvideos.model.Video;
import org.obvebex.android.cookingvideos.utils.DateUtils;
import org.obvebex.android.cookingvideos.web.YouTubeApi;

/**
 * Lists SharedState.results under SharedState.resultsTitle; a tap opens the video's InfoView.
 */
public class ResultsView extends BaseActivity {

	/**
	 * One adapter shared by the row click listener, the preview thread's UI callback and onResume.
	 */
	private ArrayAdapter<Video> adapter;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.results_screen);

		loadAd();

		TextView title = (TextView) findViewById(R.id.resultsTitle);
		title.setText(SharedState.resultsTitle);

		// Backed by the shared list itself, so changes made on the info screen show on return.
		adapter = new ArrayAdapter<Video>(this, R.layout.results_row, SharedState.results) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when there is one. Inflating with parent and false gives
				// the row the list's layout params without attaching it.
				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.results_row, parent, false);
				// The preview is null until fetched, and setImageDrawable(null) then clears any
				// image left on a recycled row. Duration is in seconds, so it is multiplied by
				// 1000 for millisToShortDHMS: 3723 s becomes 3723000 ms, shown as 01:02:03 in the
				// tests.
				Video v = getItem(position);
				((ImageView) row.findViewById(R.id.rowPreview)).setImageDrawable(v.getPreview());
				((TextView) row.findViewById(R.id.rowName)).setText(v.getName());
				((TextView) row.findViewById(R.id.rowDuration)).setText(DateUtils.millisToShortDHMS(v.getDuration() * 1000));
				return row;
			}
		};

		ListView list = (ListView) findViewById(R.id.resultsList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// InfoView receives the very Video object held in the shared list, not a copy.
				SharedState.videoInfo = adapter.getItem(pos);
				startActivity(new Intent(ResultsView.this, InfoView.class));
			}
		});

		// getLoadPreviews is false when the PREVIEWS setting is off; every preview then stays
		// null.
		if (getLoadPreviews()) {
			loadPreviews();
		}
	}

	/**
	 * Fetches every preview off the UI thread, then refreshes the list. A preview that fails
	 * stays empty.
	 */
	private void loadPreviews() {
		// The loop walks a snapshot of the list, so changes to SharedState.results while the
		// fetches run cannot upset the iteration. The Video objects are still shared, so each
		// setPreview reaches the adapter's rows.
		final List<Video> videos = new ArrayList<Video>(SharedState.results);
		Thread t = new Thread() {
			public void run() {
				YouTubeApi api = new YouTubeApi();
				for (Video v : videos) {
					try {
						v.setPreview(api.fetchImage(v.getPreviewUrl()));
					} catch (Exception e) {}
				}
				// Views may only be touched on the UI thread, so the refresh is posted there. It
				// runs once, after the last fetch, so no preview shows until all are done.
				runOnUiThread(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		};
		t.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Makes the list re-read the shared list on return, for example dropping a video that was
		// unfavourited on the info screen, as ResultsAndInfoTest expects.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.results_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Exports the current title and list as they stand, even if previews are still loading.
		if (item.getItemId() == R.id.export) {
			exportVideosEmail(SharedState.resultsTitle, SharedState.results);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
