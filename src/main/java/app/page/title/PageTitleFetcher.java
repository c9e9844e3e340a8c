/*
 * Downloads a page with one HTTP GET and returns the text of its first title element. It returns
 * an empty string when the status is not 200, when no title is found, or when the request throws
 * an IOException or IllegalArgumentException. The body is decoded twice: first with the platform
 * default charset only to find a declared charset, then again with that charset.
 */
package app.page.title;

import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PageTitleFetcher {
	
	public static String fetchTitle(Uri uri) {
		String html = "";
		String pageTitle = "";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(uri.toString());
			HttpResponse response = null;
			response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] bytehtml = EntityUtils.toByteArray(response.getEntity());
				// This first pass is only for finding the charset. For example,
				// content="text/html; charset=Shift_JIS" yields Shift_JIS, while a page with no
				// such attribute keeps UTF-8.
				html = new String(bytehtml);
				
				Pattern p = Pattern.compile("content=\"[^\"]*charset=([^ \"/>]*)\"", Pattern.CASE_INSENSITIVE);
				
				// Line breaks are removed so that a meta tag split across lines still matches.
				Matcher m = p.matcher(html.replace("\n", "").replace("\r", ""));
				String charSet = "UTF-8";
				if (m.find()) {
					charSet = m.group(1);
				}
				try {
					html = new String(bytehtml, charSet);
				} catch (UnsupportedEncodingException e1) {
					// Falls back to the platform default decoding when the declared charset name
					// is not supported.
					html = new String(bytehtml);
				}
			}
			client.getConnectionManager().shutdown();
			
			
			Pattern titlePattern = Pattern.compile("<title.*?>(.+?)</title>", Pattern.CASE_INSENSITIVE);
			// The lazy group stops at the first closing tag, and stripping line breaks lets a
			// title that spans lines match, since dot does not match line terminators.
			Matcher tm = titlePattern.matcher(html.replace("\n", "").replace("\r", ""));
			if (tm.find()) {
				pageTitle = tm.group(1);
			}
		} catch (IOException ex) {
		} catch (IllegalArgumentException ex) {
		}
		
		return pageTitle;
	}
	
}
