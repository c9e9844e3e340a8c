package app.url.expand;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ShortUrlExpander {
	
	private static final String shortHosts[] = {
		"bit.ly", "j.mp", "dlvr.it", "t.co", "4sq.com",
		"is.gd", "tinyurl.com", "tiny.cc", "goo.gl", "twurl.nl", "ow.ly",
		"ux.nu", "amzn.to", "youtu.be", "tumblr.com", "qurl.com",
		"p.tl", "ht.ly", "htn.to", "moi.st", "nico.ms", "twurl.nl",
		"qurlyq.com", "dwarfurl.com", "rss.rssad.jp", "db.tt", "2ch2.net",
		"url.ie", "yep.it", "doiop.com", "c23.biz", "go.ascii.jp",
		"to1.bz", "9oo.jp", "h0g.net", "akb.cx", "fb.me",
		"nyti.ms", "g.co", "r10.to", "s.nikkei.com", "t.asahi.com",
		"chz.st", "instagr.am"
	};
	/**
	 * The set gives constant-time host lookups, and the duplicate entry in the array collapses
	 * here.
	 */
	private static final Set shortHostSet = new HashSet(Arrays.asList(shortHosts));

	public static boolean isShortUrl(Uri uri) {
		return isShortUrl(uri.toString());
	}
	public static boolean isShortUrl(String url) {
		String hostname = Uri.parse(url).getHost();
		// A URL without a host yields null, which the HashSet reports as absent.
		return shortHostSet.contains(hostname);
	}
	
	public static String expand(Uri uri) {
		return expand(uri.toString());
	}
	public static String expand(String urlString) {
		String hostname = Uri.parse(urlString).getHost();
		if (shortHostSet.contains(hostname)) {
			try {
				urlString = resolveRedirects(urlString);
			} catch (IOException e) {
				// The failure is only logged, and the original short URL is returned below.
				Log.e("BrowserAutoSelectorErrorCatcher", urlString);
			}
		}
		return urlString;
	}
	
	private static String resolveRedirects(String oldUrl) throws IOException {
	    int redirectCount = 0;
	    String response = null;
	    String currentUrl = oldUrl;
	        
	    // follows at most 10 redirects
	    do
	    {   
	        redirectCount++;

	        HttpURLConnection connection = (HttpURLConnection)(new URL(currentUrl).openConnection());
	        if(connection != null)
	        {
	            try
	            {
	                // Four-second read and connect limits keep one slow hop from blocking for
	                // long, and a timeout reaches expand as an IOException.
	                connection.setReadTimeout(4000);
	                connection.setConnectTimeout(4000);
	                connection.setRequestMethod("GET");
	                connection.setInstanceFollowRedirects(false);
	                
	                // t.co gets an empty User-Agent, while every other host gets a generic Android
	                // browser string.
	                if (Uri.parse(currentUrl).getHost().equals("t.co")) {
	                	connection.setRequestProperty("User-Agent", "");
	                } else {
	                	connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android)");
	                }

	                connection.connect();

	                if(connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
	                {   
	                    // A redirect without a Location header ends the loop at the current URL.
	                    if(connection.getHeaderField("Location") != null)
	                    {
	                        response = connection.getHeaderField("Location");
	                        // A relative Location is resolved against the URL that answered.
	                        currentUrl = new URL(new URL(currentUrl), response).toString();
	                    }

	                    else
	                    {
	                        break;
	                    }
	                } 

	                else
	                {
	                    break;
	                }
	            }
	            finally
	            {
	                if (connection != null)
	                {
	                    // Each hop's connection is released even when reading the response throws.
	                    connection.disconnect();
	                }
	            }
	        }
	        else
	        {
	            break;
	        }
	    }        
	    while(redirectCount < 10);

	    return currentUrl;
	}
	
}
