/*
 * Shows the details of the video held in SharedState.videoInfo, which must be set before this
 * screen starts, because every field read dereferences it. Toggling the favorite checkbox adds the
 * video to SharedState.favoriteVideos or removes it, persists the list through saveFavorites, and
 * then calls update so the favorite icon matches. Play records the video through addLastPlayed and
 * then hands its URL to whichever app handles ACTION_VIEW. Likes, dislikes and view count show "-"
 * when the video has no value for them.
 */
package org.obvebex.android.cookingvideos.gui.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.obvebex.android.cookingvideos.R;
import org.obvebex.android.cookingvideos.gui.BaseActivity;
import org.obvebex.android.cookingvideos.gui.SharedState;
import org.obvebex.android.cookingvideos.utils.DateUtils;

public class InfoView extends BaseActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.info_screen);
		
		loadAd();
		
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(SharedState.videoInfo.getName());
		
		ImageView preview = (ImageView) findViewById(R.id.preview);
		preview.setImageDrawable(SharedState.videoInfo.getPreview());
		
		TextView durationText = (TextView) findViewById(R.id.videoDuration);
		// The duration is multiplied by 1000 before formatting, so the getter's value is treated
		// as seconds; 95 becomes 95000 ms.
		durationText.setText("Duration: " + DateUtils.millisToShortDHMS(SharedState.videoInfo.getDuration() * 1000));
		
		TextView authorText = (TextView) findViewById(R.id.author);
		authorText.setText("Author: " + SharedState.videoInfo.getAuthor());
		
		TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
		descriptionText.setText(SharedState.videoInfo.getDescription());
		
		CheckBox favorite = (CheckBox) findViewById(R.id.favorite);
		// The checkbox is set before its listener is attached, so this initial setChecked does not
		// trigger a toggle.
		boolean fav = isVideoFavorite(SharedState.videoInfo);
		favorite.setChecked(fav);
		favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Membership is read from the shared list again rather than from isChecked, so
				// each change moves the video to the opposite side of what the list currently
				// holds.
				boolean fav = isVideoFavorite(SharedState.videoInfo);
				if (fav){
					SharedState.favoriteVideos.remove(SharedState.videoInfo);
					saveFavorites();			
					update();
				}
				else {
					SharedState.favoriteVideos.add(SharedState.videoInfo);
					saveFavorites();	
					update();
				}
			}
		});
		
		TextView likesText = (TextView) findViewById(R.id.likesText);
		TextView delikesText = (TextView) findViewById(R.id.dislikesText);
		TextView viewCountText = (TextView) findViewById(R.id.viewCountText);
		
		// A null count is shown as "-" instead of being passed to setText.
		if (SharedState.videoInfo.getLikes() != null){
			likesText.setText(SharedState.videoInfo.getLikes());
		} else {
			likesText.setText("-");
		}
		
		if (SharedState.videoInfo.getDislikes() != null){
			delikesText.setText(SharedState.videoInfo.getDislikes());
		} else {
			delikesText.setText("-");
		}
		
		if (SharedState.videoInfo.getViewCount() != null){
			viewCountText .setText(SharedState.videoInfo.getViewCount ());
		} else {
			viewCountText .setText("-");
		}
		
		Button close = (Button) findViewById(R.id.closeButton);
		close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		Button play = (Button) findViewById(R.id.playButton);
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  // The video is added to history before the viewer opens, so it is recorded even
				  // if the user backs out at once.
				  addLastPlayed(SharedState.videoInfo);
				  startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(SharedState.videoInfo.getUrl())));
			}
		});
		
		// Runs once at creation so the icon reflects the starting favorite state.
		update();
	}
	
	/**
	 * Looks up the favorite icon again on each call. INVISIBLE keeps the icon's layout space, so
	 * the rows around it do not shift.
	 */
	private void update(){
		ImageView favorite = (ImageView) findViewById(R.id.favoriteIcon);
		
		boolean fav = isVideoFavorite(SharedState.videoInfo);
		if (fav){
			favorite.setVisibility(View.VISIBLE);
		}
		else {
			favorite.setVisibility(View.INVISIBLE);
		}
	}
}
