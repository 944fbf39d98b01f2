/*
 * Fetches YouTube Data API results and thumbnail images over URL connections and turns them into
 * Video objects. Each lookup first sends a snippet request whose JSON goes to JSonParser. It then
 * sends one more request per video for statistics and content details, so that
 * parseResponseDuration can fill in the duration. Every text request goes through getData, which
 * opens the connection through getConnection and reads the whole body into one string.
 */
package org.obvebex.android.cookingvideos.web;

import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.obvebex.android.cookingvideos.model.Video;
import org.obvebex.android.cookingvideos.web.util.JSonParser;

public class YouTubeApi {
	private static boolean useProxy = false;
	private static final String PROXY_IP = "10.0.2.2";
	private static final int PROXY_PORT = 5865;

	private static URLConnection getConnection(String url) throws Exception {
		final InetSocketAddress proxyAddr = new InetSocketAddress(
				YouTubeApi.PROXY_IP, YouTubeApi.PROXY_PORT);
		Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
		URL mURL = new URL(url);
		URLConnection urlConnection;
		// The proxy object is built on every call but used only when useProxy is true.
		if (useProxy) {
			urlConnection = mURL.openConnection(proxy);
		} else {
			urlConnection = mURL.openConnection();
		}
		return urlConnection;
	}

	public List<Video> searchVideo(String searchType, String country,
			String style) throws Exception {
		String searchQuery = YouTubeQueryUrlEncoder.buildSearchUrl(searchType, country, style);
		String jSon = getData(searchQuery);
		List<Video> videos = JSonParser.parseResponse(jSon);

		// One extra request per result, so a search with up to 45 results makes up to 46 requests.
		for (Video v : videos) {
			jSon = getData(YouTubeQueryUrlEncoder.buildSearchUrlContent(v.getId()));
			JSonParser.parseResponseDuration(v, jSon);
		}
		return videos;
	}

	public static Video fetchVideo(String id) throws Exception {
		String searchQuery = YouTubeQueryUrlEncoder.buildSearchUrl(id);
		Video video = JSonParser.parseVideo(id, getData(searchQuery));
		String jSon = getData(YouTubeQueryUrlEncoder.buildSearchUrlContent(video.getId()));
		JSonParser.parseResponseDuration(video, jSon);
		return video;
	}
	
	public List<Video> fetchVideos(List<String> ids) throws Exception {
		List<Video> videos = new ArrayList<Video>();
		for (String id : ids) {
			// Videos are fetched one after another; the first exception stops the loop and the
			// videos already fetched are lost.
			videos.add(YouTubeApi.fetchVideo(id));
		}
		return videos;
	}

	private static String getData(String stringUrl) throws Exception {

		URLConnection urlConnection = getConnection(stringUrl);

		StringBuilder response = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				urlConnection.getInputStream()));
		try {
			String strLine = null;
			while ((strLine = reader.readLine()) != null) {
				// Lines are joined without their line breaks, and the reader is closed even when
				// reading fails.
				response.append(strLine);
			}
		} finally {
			reader.close();
		}
		return response.toString();
	}
	
	public Drawable fetchImage(String imageUrl) throws Exception {
        // A null URL returns null without opening a connection.
        if(imageUrl == null)
            return null;
		//we are connecting to the url
		URLConnection connection = getConnection(imageUrl);
		//create the drawable from the stream
		InputStream is = connection.getInputStream();
		Drawable thumb_d;
		try {
			thumb_d = Drawable.createFromStream(is, "src");
		} finally {
			is.close();
		}
		return thumb_d;
	}
}
