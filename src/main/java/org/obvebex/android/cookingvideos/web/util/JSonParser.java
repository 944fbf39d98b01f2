/*
 * Turns the JSON text of YouTube Data API answers into Video objects. A search answer gives a list
 * of new videos, a videos answer gives one video, and a second videos answer adds duration and
 * counts to a video built earlier. All of them fill title, description, channel and thumbnail
 * through parseSnippet. Missing required keys throw JSONException; optional ones leave a field
 * empty or null.
 */
package org.obvebex.android.cookingvideos.web.util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvebex.android.cookingvideos.model.Video;

/**
 * Reads the YouTube Data API v3 answers that YouTubeQueryUrlEncoder's URLs ask for.
 */
public class JSonParser {

	/** A search answer: one video per item, with its snippet. */
	public static List<Video> parseResponse(String json) throws JSONException {
		JSONArray items = new JSONObject(json).getJSONArray("items");
		List<Video> videos = new ArrayList<Video>();
		// Covers exactly items.length() entries. An empty items array gives an empty list, while a
		// missing one throws.
		for (int i = 0; i != items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// A single item whose id has no videoId makes the whole parse throw, so no partial
			// list is returned.
			Video v = new Video(item.getJSONObject("id").getString("videoId"));
			parseSnippet(v, item.getJSONObject("snippet"));
			videos.add(v);
		}
		return videos;
	}

	/** A videos answer with part=snippet; an answer without that video throws. */
	public static Video parseVideo(String id, String json) throws JSONException {
		JSONObject item = new JSONObject(json).getJSONArray("items").getJSONObject(0);
		// The id comes from the caller, not from the answer.
		Video v = new Video(id);
		parseSnippet(v, item.getJSONObject("snippet"));
		return v;
	}

	/**
	 * A videos answer with part=statistics,contentDetails: the ISO 8601 duration, e.g. PT1H2M3S,
	 * in seconds, and the counts the answer has.
	 */
	public static void parseResponseDuration(Video v, String json) throws JSONException {
		JSONObject item = new JSONObject(json).getJSONArray("items").getJSONObject(0);
		// A malformed value makes Duration.parse throw DateTimeParseException, not JSONException.
		// PT1H2M3S gives 3600 + 120 + 3 = 3723 seconds.
		v.setDuration(Duration.parse(item.getJSONObject("contentDetails").getString("duration")).getSeconds());
		JSONObject statistics = item.optJSONObject("statistics");
		if (statistics != null) {
			// The null fallback keeps a missing count null; the info screen shows such a count as
			// "-" in the tests.
			v.setViewCount(statistics.optString("viewCount", null));
			v.setLikes(statistics.optString("likeCount", null));
			v.setDislikes(statistics.optString("dislikeCount", null));
		}
	}

	private static void parseSnippet(Video v, JSONObject snippet) throws JSONException {
		v.setName(snippet.getString("title"));
		// Without a fallback, optString gives an empty string when the key is missing, unlike the
		// counts, which give null.
		v.setDescription(snippet.optString("description"));
		v.setAuthor(snippet.optString("channelTitle"));
		JSONObject thumbnails = snippet.optJSONObject("thumbnails");
		// Only the default-size thumbnail is used; without it previewUrl stays null and no preview
		// is fetched.
		if (thumbnails != null && thumbnails.optJSONObject("default") != null) {
			v.setPreviewUrl(thumbnails.getJSONObject("default").getString("url"));
		}
	}
}
