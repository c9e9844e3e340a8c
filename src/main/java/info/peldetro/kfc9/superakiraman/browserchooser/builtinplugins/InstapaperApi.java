/*
 * Wraps the read-later service's form-POST calls and the loading of stored credentials.
 * loadAccount reads three keys from SecureStorage. authenticate and addArticle each join a base
 * URL, which a system property can override, with one path segment. Each posts UTF-8 form fields
 * and turns the HTTP status into a boolean. Both network methods block the calling thread;
 * InstapaperSaveTask runs addArticle on a worker thread. An IOException is caught and reported as
 * false.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import app.page.title.PageTitleFetcher;
import info.peldetro.kfc9.superakiraman.browserchooser.b.SecureStorage;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.account.PluginCredentials;

final class InstapaperApi {
	
	/**
	 * 保存された Instapaper アカウント情報を読み込む
	 * @param context	Context
	 * @return			PluginCredentials
	 */
	static PluginCredentials loadAccount(final Context context) {
		// "ITP-C" acts as a marker: whether it is null, not its value, decides if an account
		// exists. The id and password are read only after the marker is found, and either may
		// still be null.
		final String configured = SecureStorage.getString2(context, "ITP-C");
		if (configured == null) {
			return null;
		} else {
			return new PluginCredentials(SecureStorage.getString2(context, "ITP-ID"), SecureStorage.getString2(context, "ITP-PW"));
		}
	}
	
	/**
	 * Authentication API
	 * @param account	Instapaperアカウント情報
	 * @return			true: 認証結果が正当
	 */
	static boolean authenticate(final PluginCredentials account) {
		boolean result = false;

		// A null account returns false without any network access.
		if ( account != null ) {
			// リクエストURL定義
			Uri.Builder builder = new Uri.Builder();
			builder.path(System.getProperty("instapaper.api.url", "https://www.instapaper.com/api/"));
			builder.appendPath("authenticate");
			final String aUrl = Uri.decode(builder.build().toString());

			// リクエストパラメータ指定
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", account.getUsername()));
			params.add(new BasicNameValuePair("password", account.getPassword()));

			// 関数実行
			try {
				HttpPost httpPost = new HttpPost(aUrl);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient client = new DefaultHttpClient();
				HttpResponse res  = client.execute(httpPost);

				// Only 200 counts as valid credentials; any other status leaves result false.
				if ( res.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
					result = true;
				}
				client.getConnectionManager().shutdown();
			}
			catch (IOException e) {
			}
		}

		return result;
	}
	
	/**
	 * Add API
	 * @param url		保存するURL
	 * @param account	Instapaperアカウント情報
	 * @return			true: 正常終了, false: 何らかのエラー発生
	 */
	static boolean addArticle(final String url, final PluginCredentials account) {
		
		boolean result = false;

		// リクエストURL定義
		Uri.Builder builder = new Uri.Builder();
		builder.path(System.getProperty("instapaper.api.url", "https://www.instapaper.com/api/"));
		builder.appendPath("add");
		final String aUrl = Uri.decode(builder.build().toString());
		
		// リクエストパラメータ指定
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// account is dereferenced here without the null check that authenticate has, so callers
		// must pass a non-null account. InstapaperSaveTask checks for null before calling.
		params.add(new BasicNameValuePair("username", account.getUsername()));
		params.add(new BasicNameValuePair("password", account.getPassword()));
		params.add(new BasicNameValuePair("url", url));
		// The title is computed before the POST, on the calling thread. Uri.parse needs url to be
		// non-null.
		params.add(new BasicNameValuePair("title", PageTitleFetcher.fetchTitle(Uri.parse(url))));
		params.add(new BasicNameValuePair("redirect", "close"));
		
		// 関数実行
		try {
			HttpPost httpPost = new HttpPost(aUrl);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse res  = client.execute(httpPost);
			
			// For this endpoint success means 201 Created, not the 200 that authenticate expects.
			if ( res.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED ) {
				result = true;
			}
			client.getConnectionManager().shutdown();
		}
		catch (IOException e) {
		}
		
		return result;
	}
}
