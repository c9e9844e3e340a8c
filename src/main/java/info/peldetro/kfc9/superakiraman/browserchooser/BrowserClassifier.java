/*
 * Entry activity that receives a URL, optionally expands a shortened link and routes it to a
 * browser chosen by saved rules, the default browser setting or the chooser. onCreate takes the
 * retained or intent URL and either handles it directly, asks before expanding or starts automatic
 * expansion. handleUri consults findMatchingBrowser, which scores stored Definitions, and then
 * launches a browser, finishes silently or opens BrowserChooserWnd with request code 1001. The
 * chooser's answer arrives in onActivityResult, which may save a new Definition before launching
 * or forward the URL to a plugin service.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import app.page.title.ExpandPolicy;
import app.url.expand.ShortUrlExpander;
import info.peldetro.kfc9.superakiraman.browserchooser.a.DefinitionDao;
import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;
import info.peldetro.kfc9.superakiraman.browserchooser.b.MatchType;
import info.peldetro.kfc9.superakiraman.browserchooser.preference.PreferenceMain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/** Activity for classification of Url to be handled by which Browser
 */
public class BrowserClassifier extends Activity {

	/**
	 * Set in onCreate and used by finishActivity.
	 */
	private BrowserClassifier self;
	/**
	 * Created in onCreate on the main thread; postMessage posts its toasts through it.
	 */
	private Handler handler;
	ProgressDialog progressDialog;
	/**
	 * Read from an intent extra. When true, the chooser opens even if a saved rule matches.
	 */
	private boolean ignoreDefinition;
	
	/**
	 * The last URL passed to handleUri. onRetainNonConfigurationInstance returns it so a recreated
	 * activity can reuse it.
	 */
	private String lastUrl = null;

	private void openChooser(Uri urlData) {
		// open chooser for user to pick
		Intent i = new Intent(this, BrowserChooserWnd.class);
		i.putExtra("target_url", urlData.toString());
		// Request code 1001 is the value onActivityResult checks for the chooser's reply.
		startActivityForResult(i, 1001);
	}
	
	private void launchBrowser(Uri urlData, String browserPackageName) {
		//urlDataを元に起動する
		Intent respIntent = new Intent();
		PackageManager pm = getPackageManager();
		// test for the installation of the desired
		boolean isInstalled = false;
		try {
			// Throws NameNotFoundException when the package is absent, which is the only way
			// isInstalled ends up false.
			pm.getApplicationInfo(browserPackageName, PackageManager.GET_META_DATA);
			isInstalled = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		
		if (isInstalled == false) {
			//ブラウザ定義が無い場合は、選択ができるようにする
			openChooser(urlData);
			return;
		}
		
		// With a class name the intent targets that exact activity. With null it stays implicit,
		// so any ACTION_VIEW handler may answer.
		String className = BrowserUtils.findActivityClassName(browserPackageName, pm, urlData.toString());
		if (className != null) {
			respIntent.setClassName(browserPackageName, className);
		}
		
		respIntent.setAction(Intent.ACTION_VIEW);
		respIntent.addCategory(Intent.CATEGORY_DEFAULT);
		respIntent.setData(urlData);
		startActivity(respIntent);
		// This activity finishes right after handing off the URL.
		finishActivity();
	}
	
	private void sendUrlToService(Uri urlData, String packageName, String className) {
	    // The plugin is reached through an explicit component with a custom action and the URL in
	    // the "url" extra. This activity finishes without waiting for a result.
	    Intent intent = new Intent("com.example.browserchooser.ACTION_SEND_URL", null);
	    intent.setClassName(packageName, className);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("url", urlData.toString());
	    startActivityForResult(intent, 0);
	    finishActivity();
	}
	
	private void recordAndLaunch(Uri urlData,
			String browserPackageName, boolean isRemember, boolean rememberURL) {
		//どちらか選択されていたら、その選択肢で定義を生成する
		if (isRemember || rememberURL) {
			MatchType mType = MatchType.Domain;
			String sDomain = urlData.getHost();
			if (rememberURL) {
				mType = MatchType.FullURL;
				sDomain = urlData.getSchemeSpecificPart().replace("//", "");
			}

			DefinitionDao dao = new DefinitionDao(getApplicationContext());
			dao.saveDefinition(new Definition(
					sDomain, browserPackageName, mType, Calendar.getInstance().getTimeInMillis() ));
		}
		
		launchBrowser(urlData, browserPackageName);	
	}

	/**
	 * isCheckConfigure true means expansion was requested. Only then, and only for a short host,
	 * do the spinner and background task run.
	 */
	final void startExpansion(Uri targetUri, boolean isCheckConfigure) {
		boolean isShortURL = ShortUrlExpander.isShortUrl(targetUri);
		
		if (isCheckConfigure && isShortURL) {
			// show progress while expanding
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setTitle(targetUri.toString());
			progressDialog.setMessage(getString(R.string.waitExpandURLMessage));
			progressDialog.setOnCancelListener(new ClassifierBackCancelListener(this));
			progressDialog.show();

			// expand the short url in the background
			new UriResolveTask(this, targetUri, isShortURL).execute();
		} else {
			//ユーザー選択が必要、またはショートカットでない場合、即座に次の処理に移る
			handleUri(targetUri, isShortURL);
		}
	}

	private void postMessage(final String message, final int time) {
		// Posted to the main-thread handler rather than shown inline.
		handler.post(new ToastRunnable(this, message, time));
	}

	final void finishActivity() {
		self.finish();
	}

	private void showExpandConfirm(final Uri targetUri) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.confirmExpandURL))
				.setPositiveButton(getString(R.string.Yes), new ExpandYesListener(this, targetUri))
				.setNegativeButton(getString(R.string.No), new ExpandNoListener(this, targetUri))
				.setOnCancelListener(new ClassifierCancelListener(this));
		builder.show();
	}

	final void handleUri(final Uri urlData, final boolean isShortURL) {
		// If notices are off, nothing is shown. If they are on, every URL is toasted, unless the
		// short-only option is set, in which case only short-host URLs are toasted.
		if (PreferenceMain.isNoticeMoveUrl(this)) {
			if (PreferenceMain.isNoticeOnlyShortenUrl(this) == false) {
				postMessage(urlData.toString(), Toast.LENGTH_SHORT);
			} else {
				if (PreferenceMain.isNoticeOnlyShortenUrl(this) && isShortURL) {
					postMessage(urlData.toString(), Toast.LENGTH_SHORT);
				}
			}
		}
		
		lastUrl = urlData.toString();
		
		// The lookup runs, and stamps the matched rule's last-used time, even when
		// ignoreDefinition then forces the chooser.
		String savedBrowser = findMatchingBrowser(urlData);
		if (ignoreDefinition) {
			openChooser(urlData);
		} else if (savedBrowser != null) {
			//エントリ無しはIGNOREとしてInterceptさせ、ブラウザとして登録
			if (savedBrowser.equals("*IGNORE*")) {
				// A rule whose browser is "*IGNORE*" swallows the URL: the activity finishes and
				// nothing opens.
				finishActivity();
				return;
			} else {
				launchBrowser(urlData, savedBrowser);
				return;
			}
		} else {
			//ユーザー選択が必要
			if (PreferenceMain.getDefaultBrowser(this).equals(getString(R.string.app_package_name))) {
				//つまりAll or Nothingの場合、選択肢を表示
				openChooser(urlData);
				// A default browser equal to this app's own package name means there is no fixed
				// default, so the chooser opens.
				return;
			} else {
				//使用指定ブラウザにて起動
				launchBrowser(urlData, PreferenceMain.getDefaultBrowser(this));
				return;
			}
		}
	}
	
	private void openWithoutExpansion(Uri targetUri) {
		// Passing false skips the expansion branch, so the URL goes straight to handleUri.
		startExpansion(targetUri, false);		
	}
	

	/**
	 * Returns the browser package of the best stored Definition for the URL, or null, and lower
	 * scores win. Base scores are exact full URL 10000, wildcard full URL 20000, exact host 30000
	 * and wildcard host 40000. URL rules also get path additions that total less than 10000. An
	 * exact match, the last one reached in iteration, is returned without the lowest-score pick.
	 */
	private String findMatchingBrowser(Uri urlData) {
		String foundBrowser = null;
		
		String hostName = urlData.getHost();
		// URLs such as about:blank have no host, so they never match a rule.
		if (hostName == null) return null;

		DefinitionDao dao = new DefinitionDao(getApplicationContext());
		Definition[] defs = dao.getAll();

		Definition match = null;
		Map<Definition, Integer> matchDefs = new HashMap<Definition, Integer>();

		for (Definition def : defs) {
			String hostDomain = def.getDomain();
			// Uses the same normalization that recordAndLaunch applies when saving a URL rule, so
			// stored and incoming strings compare directly.
			String fullUrlString = urlData.getSchemeSpecificPart().replace("//", "");
			
			switch (def.getRuleType()){
			case Domain:
				if (hostDomain.equals(urlData.getHost())) {
					matchDefs.put(def, 30000);
					match = def;
				} else if (hostDomain.contains("*")) {
					// "*" matches any run of characters and the rest is quoted literally. matches()
					// needs the whole host, so "*.example.com" does not match "a.example.com.other".
					Pattern pattern = Pattern.compile("\\Q" + hostDomain.replace("*", "\\E.*\\Q") + "\\E", Pattern.CASE_INSENSITIVE);
					if (pattern.matcher(urlData.getHost()).matches()) {
						matchDefs.put(def, 40000);
					}
				}
				break;
			case FullURL:
				if (hostDomain.equals(fullUrlString)) {
					matchDefs.put(def, 10000);
					match = def;
				} else if (hostDomain.contains("*")) {
					Pattern pattern = Pattern.compile("\\Q" + hostDomain.replace("*", "\\E.*\\Q") + "\\E", Pattern.CASE_INSENSITIVE);
					// Unlike host rules, find() lets the wildcard URL pattern match anywhere
					// inside the normalized URL rather than the whole of it.
					if (pattern.matcher(fullUrlString).find()) {
						matchDefs.put(def, 20000);
					}
				}
				break;
			}
		}
		
		//Definitionがあれば、すべてのスコアリング処理結果から評価する
		if (matchDefs.size() > 0) {
			String fullUrlString = urlData.getSchemeSpecificPart().replace("//", "");
			
			//一致するパス要素の個数でグルーピングする
			/* スコアリング処理：
			 * 一致するパス要素数で評価する (MAX 10)
			 */
			Map<Integer, List<Definition>> pathMatchCounts = new TreeMap<Integer, List<Definition>>(Collections.reverseOrder());
			for (Definition def : matchDefs.keySet()) {
				if (def.getRuleType() != MatchType.Domain) {
					// Element 0 is the host, so comparison starts at index 1. For example, rule
					// "example.com/a/b" against "example.com/a/c" counts one match.
					String[] pathElements = def.getDomain().split("/");
					String[] partUrlElements = fullUrlString.split("/");
					int matchElements = 0;
					for (int i = 1; i < pathElements.length && i < partUrlElements.length; i++) {
						if (pathElements.equals("*")) continue;
						if (pathElements[i].equals(partUrlElements[i])) {
							matchElements++;
						}
					}
					
					if (!pathMatchCounts.containsKey(matchElements)) {
						pathMatchCounts.put(matchElements, new ArrayList<Definition>());
					}
					List<Definition> cList = pathMatchCounts.get(matchElements);
					cList.add(def);
				}
			}
			//一致数の順番でスコアを付ける。(*1000)
			int current = 0;
			for (int cnt : pathMatchCounts.keySet()) {
				for (Definition def : pathMatchCounts.get(cnt)) {
					matchDefs.put(def, matchDefs.get(def) + current * 1000);
				}
				//TODO: ここで1000以上の値が来ないように強制的に9を使用する。
				current ++;
				if (current > 9) current = 9;
			}

			//パス要素がマッチングする位置でグルーピングする(MAX9)
			Map<Integer, List<Definition>> pathElementMatches = new TreeMap<Integer, List<Definition>>();
			for (Definition def : matchDefs.keySet()) {
				if (def.getRuleType() != MatchType.Domain) {
					String[] pathElements = def.getDomain().split("/");
					String[] partUrlElements = fullUrlString.split("/");
					
					for (int i = 1; i < pathElements.length && i < partUrlElements.length; i++) {
						if (pathElements.equals("*")) continue;
						if (pathElements[i].equals(partUrlElements[i])) {
							if (!pathElementMatches.containsKey(i)) pathElementMatches.put(i, new ArrayList<Definition>());
							List<Definition> cList = pathElementMatches.get(i);
							cList.add(def);
							break;
						}
					}
				}
			}
			//一致する要素位置でスコアを付ける。(*100)
			current = 0;
			for (int cnt : pathElementMatches.keySet()) {
				for (Definition def : pathElementMatches.get(cnt)) {
					matchDefs.put(def, matchDefs.get(def) + current * 100);
				}
				//TODO: ここで100以上の値が来ないように強制的に9を使用する。
				current ++;
				if (current > 9) current = 9;
			}

			//残る要素数でスコアを付ける(*10)。数が小さいほど大きなスコアとする
			Map<Integer, List<Definition>> remainPathElements = new TreeMap<Integer, List<Definition>>(Collections.reverseOrder());
			for (Definition def : matchDefs.keySet()) {
				if (def.getRuleType() != MatchType.Domain) {
					String[] pathElements = def.getDomain().split("/");
					
					int remain = pathElements.length;
					if (!remainPathElements.containsKey(remain)) remainPathElements.put(remain, new ArrayList<Definition>());
					List<Definition> cList = remainPathElements.get(remain);
					cList.add(def);
				}
			}
			//要素数でスコアを付ける。(*10)
			current = 0;
			for (int cnt : remainPathElements.keySet()) {
				for (Definition def : remainPathElements.get(cnt)) {
					// The addition depends on the element count itself, not on its rank: a
					// three-element rule such as "example.com/a/b" adds (9-3)*10 = 60, and ten or
					// more elements add 0.
					matchDefs.put(def, matchDefs.get(def) + (cnt < 10 ? 9-cnt : 0) * 10);
				}
				//TODO: ここで10以上の値が来ないように強制的に9を使用する。
				current ++;
				if (current > 9) current = 9;
			}

			//ワイルドカードの残り個数でスコアを付ける(*1)
			Map<Integer, List<Definition>> orderedElements = new TreeMap<Integer, List<Definition>>();
			for (Definition def : matchDefs.keySet()) {
				if (def.getRuleType() != MatchType.Domain) {
					String[] pathElements = def.getDomain().split("\\*");
					
					int remain = pathElements.length;
					if (!orderedElements.containsKey(remain)) orderedElements.put(remain, new ArrayList<Definition>());
					List<Definition> cList = orderedElements.get(remain);
					cList.add(def);
				}
			}
			//ワイルドカードの個数でスコアを付ける。(*1)
			current = 0;
			for (int cnt : orderedElements.keySet()) {
				for (Definition def : orderedElements.get(cnt)) {
					matchDefs.put(def, matchDefs.get(def) + (cnt < 10 ? cnt : 9) * 1);
				}
				//TODO: ここで10以上の値が来ないように強制的に9を使用する。
				current ++;
				if (current > 9) current = 9;
			}
			
			// With no exact match the lowest total wins. On ties, the first rule the HashMap
			// iteration reaches is kept because the comparison is strict.
			if (match == null) {
				int matchMinPoint = Integer.MAX_VALUE;
				for (Definition def : matchDefs.keySet()) {
					if (matchDefs.get(def) < matchMinPoint) {
						matchMinPoint = matchDefs.get(def);
						match = def;
					}
				}
			}
		}
		
		if (match != null) {
			match.setLastUsed(Calendar.getInstance().getTimeInMillis());
			// The chosen rule's last-used time is written back on every match.
			dao.updateDefinition(match);
		}

		if (match == null) {
			foundBrowser = null;
		} else {
			foundBrowser = match.getBrowser();
		}
		return foundBrowser;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1001) { //追加で表示していたBrowserChooserWndからの返り
			if (resultCode == RESULT_OK) {
				// The chooser writes these extras. is_service selects the plugin path; otherwise
				// the two remember flags decide whether a rule is saved before launching.
				Bundle res = data.getExtras();
				String target_url = res.getString("target_url");
				String browser_package = res.getString("response_package");
				String browser_classname = res.getString("response_classname");
				boolean isService = res.getBoolean("is_service", false);
				boolean alwaysHost = res.getBoolean("always_host", false);
				boolean alwaysUrl = res.getBoolean("always_url", false);

				if (isService) {
					sendUrlToService(Uri.parse(target_url), browser_package, browser_classname);
				} else {
					recordAndLaunch(Uri.parse(target_url), browser_package, alwaysHost, alwaysUrl);
				}
			} else {
				//Cancelの場合はそのままactivity終了
				finishActivity();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		handler = new Handler();
		
		Intent intent = getIntent();
		// The extra's key is a string resource, so callers must use the same resource value.
		ignoreDefinition = intent.getBooleanExtra(getString(R.string.sDefKeyIgnoreDefinition), false);

		String target_url = "";
		// A launcher start (ACTION_MAIN) or an intent without data leaves the URL empty, and it is
		// replaced by "about:blank" below.
		if (Intent.ACTION_MAIN.equals(intent.getAction()) == false && intent.getData() != null) {
			target_url = intent.getData().toString();
		}

		//前バージョンの設定があればマージ処理をする。うまくいけばエントリはクリアする
		SharedPreferences oldPref = getSharedPreferences(getString(R.string.classify_setting_key), MODE_PRIVATE);
		if (oldPref.getAll().size() > 0) {
			DefinitionDao dao = new DefinitionDao(getApplicationContext());
			// Legacy entries are cleared only after a successful import, so a failed import is
			// tried again on the next start.
			if (dao.importPreferences(oldPref)) {
				oldPref.edit().clear().commit();
			} else {
				Toast.makeText(this, getString(R.string.failedConvert), Toast.LENGTH_LONG).show();
			}
		}
		
		// handle passed target_url
		if (target_url.equals("")) target_url = "about:blank";
		Object saveData = getLastNonConfigurationInstance();
		// A URL retained across a configuration change takes precedence over the intent's data.
		Uri targetUri = saveData != null ? Uri.parse((String) saveData) : Uri.parse(target_url);

		// When expansion is disabled or the host is not a short host, both the confirm dialog and
		// the network step are skipped.
		if (PreferenceMain.isExpandShortenUrl(self) == false || ShortUrlExpander.isShortUrl(targetUri) == false) {
			//確認などの対象ではない
			openWithoutExpansion(targetUri);
		} else {
			if (PreferenceMain.isAutoExpandShortenUrl(self)) {
				// When auto expansion is limited to Wi-Fi and there is no Wi-Fi, the user is asked
				// instead.
				if (PreferenceMain.isAutoExpandShortenUrlOnlyWifi(self) && ! ExpandPolicy.isWifiConnected(self)) {
					//自動ではあるがWifi依存で、この場合は対象外
					showExpandConfirm(targetUri);
				} else {
					//自動展開の設定がONの時
					startExpansion(targetUri, true);
				}
			} else {
				//自動ではない場合
				showExpandConfirm(targetUri);
			}
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Lets a recreated activity resume with the last handled URL instead of re-reading the
		// intent.
		return lastUrl;
	}

}
