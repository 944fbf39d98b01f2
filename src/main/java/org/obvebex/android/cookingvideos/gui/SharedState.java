/*
 * Static holders through which activities share video lists, the current video, a results title
 * and a refresh flag.
 */
package org.obvebex.android.cookingvideos.gui;

import java.util.List;

import org.obvebex.android.cookingvideos.model.Video;

public class SharedState {
	public static List<Video> results;
	public static List<Video> favoriteVideos;
	public static List<Video> lastPlayedVideos;
	public static Video videoInfo;
	
	public static String resultsTitle;
	public static boolean refreshView = false;
}
