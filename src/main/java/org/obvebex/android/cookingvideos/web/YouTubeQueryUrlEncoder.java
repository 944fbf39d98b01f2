/*
 * Builds YouTube Data API request URLs for cooking-video searches and for single-video lookups. A
 * search appends the country, recipe type and style filters in turn. Each filter is expanded
 * through the dictionary into related words, and every word is wrapped in encoded quotes and
 * joined by an encoded pipe, so the query matches any of the exact phrases. The static initializer
 * fills both tables once, and they are only read after that.
 */
package org.obvebex.android.cookingvideos.web;

import android.util.Log;

import java.util.Hashtable;

public class YouTubeQueryUrlEncoder {

	/**
	 * Separates words inside table values. encode splits on it, so no single word may contain a
	 * comma.
	 */
	public static final String SEPARATOR = ",";
	/**
	 * %22 and %7c are the URL encodings of a double quote and a pipe.
	 */
	public static final String QUOTES = "%22";
	public static final String OR = "%7c";

	// Names in English
	// Categories in English, singular and plural
	private static final Hashtable<String, String> dictionary = new Hashtable<String, String>();
	// Query exclusion keywords
	private static final Hashtable<String, String> exkeywords = new Hashtable<String, String>();

	static {
		// fish has an exclusion entry as well as a dictionary entry.
		exkeywords.put("fish", "BarbecueWeb"+SEPARATOR+"expertvillage");
		dictionary.put("argentina", "argentinian"+SEPARATOR+"argentine");
		dictionary.put("brazil", "brazilian"+SEPARATOR+"brasil");
		dictionary.put("canada", "canadian");
		dictionary.put("china", "chinese");
		dictionary.put("france", "french");
		dictionary.put("greece", "greek");
		dictionary.put("india", "indian");
		dictionary.put("italy", "italian");
		dictionary.put("japan", "japanese");
		dictionary.put("lebanon", "lebanese");
		dictionary.put("mexico", "mexican");
		dictionary.put("morocco", "moroccan");
		dictionary.put("portugal", "portuguese");
		dictionary.put("spain", "spanish");
		dictionary.put("thailand", "thai");
		dictionary.put("u.s.a.", "american"+SEPARATOR+"america"+SEPARATOR+"north+america"+SEPARATOR+"usa");
		dictionary.put("beans", "bean");
		dictionary.put("eggs", "egg");
		dictionary.put("fish", "salmon"+SEPARATOR+"tilapia"+SEPARATOR+"cod"+SEPARATOR+"tuna"+SEPARATOR+"trout");
		dictionary.put("fruit", "fruits"+SEPARATOR+"berry"+SEPARATOR+"berries"+SEPARATOR+"orange"+SEPARATOR+
				"apple"+SEPARATOR+"grapes"+SEPARATOR+"lime"+SEPARATOR+"pineapple");
		dictionary.put("meat", "beef"+SEPARATOR+"sheep"+SEPARATOR+"goat"+SEPARATOR+"venison"+SEPARATOR+"sausage"+SEPARATOR+"meatloaf"+SEPARATOR+
				"pork"+SEPARATOR+"steak"+SEPARATOR+"rib"+SEPARATOR+"hamburger"+SEPARATOR+"meatball"+SEPARATOR+
				"tenderloin"+SEPARATOR+"ribeye"+SEPARATOR+"loin");
		dictionary.put("mushrooms", "mushroom");
		dictionary.put("nuts", "nut");
		dictionary.put("pasta", "pasta"+SEPARATOR+"fettuccine"+SEPARATOR+"macaroni"+SEPARATOR+"tortellini"+SEPARATOR+"lasagna");
		dictionary.put("potatoes", "potato");
		dictionary.put("poultry", "chicken"+SEPARATOR+"turkey"+SEPARATOR+"duck"+SEPARATOR+"pigeon"+SEPARATOR+"ostrich"+SEPARATOR+"guineafowl"+SEPARATOR+"quail");
		dictionary.put("rice", "risotto");
		dictionary.put("shellfish", "mussel"+SEPARATOR+"prawn"+SEPARATOR+"clam"+SEPARATOR+"shrimp"+SEPARATOR+"scallop"+SEPARATOR+
				"lobster"+SEPARATOR+"octopus"+SEPARATOR+"squid"+SEPARATOR+"cuttlefish");
		dictionary.put("vegetables", "broccoli"+SEPARATOR+"leek"+SEPARATOR+"cabbage"+SEPARATOR+"tomato"+SEPARATOR+"cucumber");
		dictionary.put("casserole", "stew");
		dictionary.put("sauces", "dressing");
	}

	/**
	 * The API's base address, read each time a URL is built; the system property youtube.api
	 * overrides it.
	 */
	public static String getApiBase() {
		return System.getProperty("youtube.api", "https://www.googleapis.com/youtube/v3/");
	}

	// Returns a string with the search terms associated with keyword
	public static String getSearchTerms(String keyword) {
		// The lookup ignores case, but the caller's spelling stays in front, e.g. "Pasta" becomes
		// "Pasta,pasta,fettuccine,macaroni,tortellini,lasagna"; unknown keywords come back
		// unchanged.
		String words = dictionary.get(keyword.toLowerCase());

		if (words!=null) {
			keyword+=SEPARATOR+words;
		}
		return keyword;
	}

	public static String getExclusionTerms(String style) {
		// Returns null when the style has no exclusion entry.
		String ret = exkeywords.get(style.toLowerCase());
		return ret;
	}

	// Search for the exact text in quotes
	private static String encodeExactTextArgument(String s) {
		String str = "";
		if (s != null && s.length() > 0) {
			StringBuffer sb = new StringBuffer();
			// Spaces become +, e.g. "north america" becomes %22north+america%22; null or empty
			// input gives an empty string.
			sb.append(QUOTES).append(s.replaceAll(" ", "+")).append(QUOTES);
			str=sb.toString();
		}
		return str;
	}

	private static String encode(String keyWords, String query) {
		keyWords = getSearchTerms(keyWords);
		if (keyWords.length()>0) {
			query+="+";
		}
		
		// Example: "italy" expands to italy,italian, so +%22italy%22%7c%22italian%22 is appended
		// to the query.
		String words[] = keyWords.split(SEPARATOR);
		for (String word : words) {
			query+=encodeExactTextArgument(word)+OR;
		}
		// Removes the OR left after the last word. An empty keyword leaves the query unchanged,
		// because its single word encodes to nothing.
		query=query.substring(0,	query.length()-OR.length());
		return query;
	}
	
	public static String buildSearchUrl(String searchType, String countryType, String filterType) {
		String query=" "+getApiBase()+"search?part=snippet&q=Food+Recipe|Cooking";
		// Null filters are skipped; the others are appended in the order country, search type,
		// style.
		if (countryType!=null) {
			query=encode(countryType, query);
		}
		if (searchType!=null) {
			query=encode(searchType, query);
		}
		if (filterType!=null) {
			query=encode(filterType, query);
		}
		// Each search asks for 45 results.
		query=query+"&maxResults=45"+"&key=YOUR_API_KEY"; 
		// The API key is left out of the log
		Log.w("YouTubeQueryUrlEncoder", "QUERY URL " + query.substring(0, query.indexOf("&key=")));
		return query;
	}
	
	/**
	 * The id is inserted as given, without URL encoding.
	 */
	public static String buildSearchUrl(String video_id) {
		return getApiBase()+"videos?part=snippet&id="+ video_id +"&key=YOUR_API_KEY"; 
	}
	
	public static String buildSearchUrlContent(String video_id) {
		// Asks for the statistics and contentDetails parts instead of the snippet.
		return getApiBase()+"videos?id="+ video_id +"&part=statistics,contentDetails&key=YOUR_API_KEY";
	}
}
