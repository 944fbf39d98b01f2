/*
 * Serves search, video-detail and thumbnail requests over plain HTTP on a loopback port from a
 * tab-separated catalogue read once at construction, handling one connection at a time on a daemon
 * thread.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the YouTube Data API v3, which can't be reached here; for tests and the start only.
 * A small HTTP server on 127.0.0.1, on a port chosen when it starts, that answers search,
 * videos?part=snippet and videos?part=statistics,contentDetails from catalogue.tsv, and each
 * video's thumbnail URL with thumbnail.png. It reads the request line itself, since the app's
 * search URLs hold a bare "|" that stricter servers refuse.
 */
public class YouTubeServer {

	private static final Pattern TERM = Pattern.compile("(?:\"[^\"]*\"|[^\\s\"])+");
	private static final Pattern ALTERNATIVE = Pattern.compile("\"([^\"]*)\"|([^|\"]+)");

	private final Map<String, String[]> catalogue = new LinkedHashMap<String, String[]>();
	private final byte[] thumbnail;
	private final ServerSocket socket;

	public YouTubeServer() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				YouTubeServer.class.getResourceAsStream("catalogue.tsv"), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			if (!line.startsWith("#")) {
				String[] video = line.split("\t");
				catalogue.put(video[0], video);
			}
		}
		reader.close();
		try (InputStream in = YouTubeServer.class.getResourceAsStream("thumbnail.png")) {
			thumbnail = in.readAllBytes();
		}
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			public void run() {
				serve();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** The base address that the app's system property youtube.api takes. */
	public String getBase() {
		return getRoot() + "youtube/v3/";
	}

	public void stop() throws IOException {
		socket.close();
	}

	private String getRoot() {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				answer(s);
			} catch (Exception e) {
			}
		}
	}

	private void answer(Socket s) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		String target = in.readLine().split(" ")[1];
		String header;
		while ((header = in.readLine()) != null && !header.isEmpty()) {
		}
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> params = new HashMap<String, String>();
		if (q >= 0) {
			for (String pair : target.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		// No key or other credential is checked here, whereas the real YouTube Data API refuses
		// requests that carry none.
		String status = "200 OK", type = "application/json";
		byte[] body;
		if (path.equals("/youtube/v3/search")) {
			String max = params.get("maxResults");
			body = search(params.get("q"), max == null ? 5 : Integer.parseInt(max));
		} else if (path.equals("/youtube/v3/videos")) {
			body = videos(params.get("id"), params.get("part"));
		} else if (path.startsWith("/vi/") && catalogue.containsKey(path.split("/")[2])) {
			type = "image/png";
			body = thumbnail;
		} else {
			status = "404 Not Found";
			body = "{\"error\":{\"code\":404}}".getBytes("UTF-8");
		}
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}

	/**
	 * Every space-separated term must match; a term matches when any of its "|"-separated
	 * alternatives is in the title or description, a quoted alternative as a whole phrase.
	 */
	private byte[] search(String query, int maxResults) throws Exception {
		List<String[]> terms = new ArrayList<String[]>();
		Matcher term = TERM.matcher(query == null ? "" : query);
		while (term.find()) {
			List<String> alternatives = new ArrayList<String>();
			Matcher alternative = ALTERNATIVE.matcher(term.group());
			while (alternative.find()) {
				String text = alternative.group(1) != null ? alternative.group(1) : alternative.group(2);
				alternatives.add(text.toLowerCase(Locale.ROOT));
			}
			terms.add(alternatives.toArray(new String[0]));
		}
		JSONArray items = new JSONArray();
		for (String[] video : catalogue.values()) {
			if (items.length() < maxResults && matches(terms, (video[1] + " " + video[7]).toLowerCase(Locale.ROOT))) {
				items.put(new JSONObject()
						.put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video[0]))
						.put("snippet", snippet(video)));
			}
		}
		// The response holds only items, with no pageInfo or nextPageToken as the real search list
		// gives, so results cannot be paged.
		return new JSONObject().put("items", items).toString().getBytes("UTF-8");
	}

	private static boolean matches(List<String[]> terms, String text) {
		for (String[] alternatives : terms) {
			boolean any = false;
			for (String alternative : alternatives) {
				any |= text.contains(alternative);
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	/** The videos of the comma-separated ids, with the parts asked for; unknown ids are left out. */
	private byte[] videos(String ids, String part) throws Exception {
		JSONArray items = new JSONArray();
		for (String id : ids.split(",")) {
			String[] video = catalogue.get(id);
			if (video == null) {
				continue;
			}
			JSONObject item = new JSONObject().put("kind", "youtube#video").put("id", id);
			if (part.contains("snippet")) {
				item.put("snippet", snippet(video));
			}
			if (part.contains("contentDetails")) {
				item.put("contentDetails", new JSONObject().put("duration", video[3]));
			}
			if (part.contains("statistics")) {
				JSONObject statistics = new JSONObject().put("viewCount", video[4]).put("likeCount", video[5]);
				if (!video[6].isEmpty()) {
					statistics.put("dislikeCount", video[6]);
				}
				item.put("statistics", statistics);
			}
			items.put(item);
		}
		return new JSONObject().put("items", items).toString().getBytes("UTF-8");
	}

	/**
	 * The snippet lacks fields the real API returns, such as publishedAt and channelId, and every
	 * thumbnail URL points at this server, which sends the same image for every video.
	 */
	private JSONObject snippet(String[] video) throws JSONException {
		return new JSONObject().put("title", video[1]).put("channelTitle", video[2]).put("description", video[7])
				.put("thumbnails", new JSONObject().put("default",
						new JSONObject().put("url", getRoot() + "vi/" + video[0] + "/default.png")));
	}
}
