/*
 * Checks how BrowserClassifier routes an opened link, using the base class's fake browsers and
 * stub server. Each test saves rules through the DAO or sets preferences, opens a link, and reads
 * the next activity the classifier started: a browser's VIEW intent, the BrowserChooserWnd
 * request, or a plugin. Chooser tests build the chooser from that request, click a row, and feed
 * its result back to the classifier with receiveResult, as the platform would. Expansion tests
 * start the stub with a two-hop short-link table and wait for the chooser request that follows.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;
import info.peldetro.kfc9.superakiraman.browserchooser.b.MatchType;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.InstapaperPlugin;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.ShareAsTextPlugin;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 6: a link goes by rule, by default, through the chooser, or after expansion. */
public class RoutingTest extends AppTestSupport {

	/**
	 * Rules start with a last-used time of 0, so a later value above 0 shows the rule was used.
	 */
	private void rule(String key, String browser, MatchType type) {
		dao.saveDefinition(new Definition(key, browser, type, 0));
	}

	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Throws when nothing was started, so it fits only cases where a browser start is expected.
	 */
	private static String browserFor(String url) {
		return started(openLink(url)).getComponent().getPackageName();
	}

	private static boolean isChooser(Intent i) {
		// Compares the explicit component class, so only intents aimed at BrowserChooserWnd count.
		return i != null && i.getComponent().getClassName().equals(BrowserChooserWnd.class.getName());
	}

	@Test
	public void aRuleSendsTheLinkToItsBrowserAndRecordsTheUse() {
		rule("example.com", FIREFOX, MatchType.Domain);
		Intent i = started(openLink("http://example.com/page"));
		assertEquals(FIREFOX, i.getComponent().getPackageName());
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://example.com/page", i.getDataString());
		// The rule's last-used time must have moved off the 0 it was saved with.
		assertTrue(dao.findByDomain("example.com").getLastUsed() > 0);
	}

	@Test
	public void aLinkWithNoRuleGoesToTheDefaultBrowserOrTheChooser() {
		// With no rule and no default browser the chooser opens. A rule naming a package that is
		// not installed also falls back to the chooser, even though a default browser is set by
		// then.
		assertTrue(isChooser(started(openLink("http://example.com/"))));

		setting(R.string.settingIdDefaultBrowser, CHROME);
		assertEquals(CHROME, browserFor("http://example.com/"));

		rule("gone.example.com", "com.uninstalled.browser", MatchType.Domain);
		assertTrue(isChooser(started(openLink("http://gone.example.com/"))));
	}

	@Test
	public void anIgnoreRuleDropsTheLink() {
		// The *IGNORE* marker as the browser drops the link: nothing starts and the classifier
		// finishes.
		rule("ads.example.com", "*IGNORE*", MatchType.Domain);
		BrowserClassifier c = openLink("http://ads.example.com/banner");
		assertNull(started(c));
		assertTrue(c.isFinishing());
	}

	@Test
	public void rulesScoreExactBeforeWildcardAndFullUrlBeforeDomain() {
		rule("www.example.com", FIREFOX, MatchType.Domain);
		rule("*.example.com", CHROME, MatchType.Domain);
		assertEquals(FIREFOX, browserFor("http://www.example.com/"));
		assertEquals(CHROME, browserFor("http://news.example.com/"));

		rule("news.example.com/sport/*", FIREFOX, MatchType.FullURL);
		assertEquals(FIREFOX, browserFor("http://news.example.com/sport/1"));
		assertEquals(CHROME, browserFor("http://news.example.com/art/1"));
	}

	@Test
	public void theLongerMatchingPathWins() {
		// Both rules cover /a/b/c and the longer prefix wins. /a/x/c matches only the shorter
		// rule.
		rule("example.com/a/*", FIREFOX, MatchType.FullURL);
		rule("example.com/a/b/*", CHROME, MatchType.FullURL);
		assertEquals(CHROME, browserFor("http://example.com/a/b/c"));
		assertEquals(FIREFOX, browserFor("http://example.com/a/x/c"));
	}

	private BrowserChooserWnd chooserFor(BrowserClassifier c) {
		Intent request = started(c);
		assertTrue(isChooser(request));
		return Robolectric.buildActivity(BrowserChooserWnd.class, request).setup().get();
	}

	private static String[] labels(AdapterView<?> list) {
		String[] labels = new String[list.getAdapter().getCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((ChooserItem) list.getAdapter().getItem(i)).getLabel();
		}
		return labels;
	}

	/** Picks a row in the chooser and hands its answer back to the classifier. */
	private Intent pick(BrowserClassifier c, BrowserChooserWnd w, int row) {
		clickRow((AdapterView<?>) w.findViewById(R.id.browserChooserListView), row);
		// The chooser must set RESULT_OK itself on a click. Its result intent is then replayed
		// into the classifier's onActivityResult.
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		shadowOf(c).receiveResult(w.getIntent(), Activity.RESULT_OK, shadowOf(w).getResultIntent());
		return started(c);
	}

	@Test
	public void theChooserListsEnabledBrowsersThenPluginsAndSavesTheCheckedRule() {
				// Setting a browser's package name to false in the default preferences hides it.
				// With one plugin enabled, the list is the remaining browser followed by the
				// plugin.
				android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(FIREFOX, false).commit();
		app.getSharedPreferences("PluginPreference", Context.MODE_PRIVATE).edit()
				.putBoolean(InstapaperPlugin.class.getName(), true).commit();
		BrowserClassifier c = openLink("http://example.com/a/b");
		BrowserChooserWnd w = chooserFor(c);
		ListView list = w.findViewById(R.id.browserChooserListView);
		assertEquals("[Chrome, Instapaper]", java.util.Arrays.toString(labels(list)));
		assertEquals("example.com", ((android.widget.TextView) w.findViewById(R.id.browserChooserTextView)).getText());

		CheckBox host = w.findViewById(R.id.memoryChooseBrowserCheckBox);
		CheckBox url = w.findViewById(R.id.memoryChooseBrowser2CheckBox);
		url.setChecked(true);
		// The two remember boxes exclude each other: checking one unchecks the other, so at most
		// one rule type is saved.
		host.setChecked(true);
		assertFalse(url.isChecked());
		url.setChecked(true);
		assertFalse(host.isChecked());

		Intent browser = pick(c, w, 0);
		assertEquals(CHROME, browser.getComponent().getPackageName());
		// With the URL box checked, the rule is keyed by host plus path without the scheme,
		// example.com/a/b, and saved as FullURL.
		Definition saved = dao.findByDomain("example.com/a/b");
		assertEquals(MatchType.FullURL, saved.getRuleType());
		assertEquals(CHROME, saved.getBrowser());
	}

	@Test
	public void aPickWithNoBoxSavesNothingAndCancelEnds() {
		BrowserClassifier c = openLink("http://example.com/");
		// Row 1 is the second of the two browsers in label order. With no box checked, no rule is
		// saved.
		assertEquals(FIREFOX, pick(c, chooserFor(c), 1).getComponent().getPackageName());
		assertEquals(0, dao.getAll().length);

		BrowserClassifier cancelled = openLink("http://example.com/");
		BrowserChooserWnd w = chooserFor(cancelled);
		// A cancelled result finishes the classifier.
		shadowOf(cancelled).receiveResult(w.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void theIconLayoutShowsTheSameEntriesInAGrid() {
		// The icon layout uses a GridView under the same view id, so labels() reads it through
		// AdapterView.
		setting(R.string.settingIdListViewMode, "ICON");
		BrowserChooserWnd w = chooserFor(openLink("http://example.com/"));
		GridView grid = w.findViewById(R.id.browserChooserListView);
		assertEquals("[Chrome, Firefox]", java.util.Arrays.toString(labels(grid)));
	}

	@Test
	public void aPluginPickedInTheChooserGetsTheUrl() {
		app.getSharedPreferences("PluginPreference", Context.MODE_PRIVATE).edit()
				.putBoolean(ShareAsTextPlugin.class.getName(), true).commit();
		BrowserClassifier c = openLink("http://example.com/x");
		BrowserChooserWnd w = chooserFor(c);
		// Row 2 is the plugin, after the two browsers. It gets the link in its url extra rather
		// than as data, and nothing is saved.
		Intent sent = pick(c, w, 2);
		assertEquals(ShareAsTextPlugin.class.getName(), sent.getComponent().getClassName());
		assertEquals("http://example.com/x", sent.getStringExtra("url"));
		assertEquals(0, dao.getAll().length);
		assertTrue(c.isFinishing());
	}

	private static final Map<String, String> SHORT = Map.of(
			"http://bit.ly/abc", "http://goo.gl/abc", "http://goo.gl/abc", "http://example.com/long");

	@Test
	public void aShortLinkIsExpandedWithProgressAndNoticeBeforeRouting() throws Exception {
		startStub(Map.of(), SHORT, null);
		BrowserClassifier c = openLink("http://bit.ly/abc");
		// With automatic expansion at its default, a ProgressDialog is showing right after setup.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Intent[] chooser = new Intent[1];
		// The one-element array lets the lambda store the intent it found, since a lambda can only
		// read effectively final locals.
		waitUntil(() -> (chooser[0] = started(c)) != null);
		assertEquals("http://example.com/long", chooser[0].getStringExtra("target_url"));
		// The expanded URL is also shown as a toast, and the progress dialog is dismissed once the
		// chooser is requested.
		assertEquals("http://example.com/long", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutAutomaticExpansionTheUserIsAsked() throws Exception {
		startStub(Map.of(), SHORT, null);
		setting(R.string.settingIdAutoExpandShortenURL, false);
		BrowserClassifier c = openLink("http://bit.ly/abc");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.confirmExpandURL), shadowOf(ask).getMessage());
		// The negative button keeps the short link unexpanded. The looper is idled before the
		// start is read.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://bit.ly/abc", started(c).getStringExtra("target_url"));
	}

	@Test
	public void wifiOnlyExpansionAsksWithoutWifiAndExpandsOnYes() throws Exception {
		startStub(Map.of(), SHORT, null);
		// The test environment's default network is not Wi-Fi, so the question appears. After Yes
		// the link is expanded through both hops.
		setting(R.string.settingIdAutoExpandShortenURLOnlyWifi, true);
		BrowserClassifier c = openLink("http://bit.ly/abc");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] chooser = new Intent[1];
		waitUntil(() -> (chooser[0] = started(c)) != null);
		assertEquals("http://example.com/long", chooser[0].getStringExtra("target_url"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Once a connected Wi-Fi network is active, the same link expands at once without asking.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		openLink("http://bit.ly/abc");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
