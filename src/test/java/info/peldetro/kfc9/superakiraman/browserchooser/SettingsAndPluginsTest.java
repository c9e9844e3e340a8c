/*
 * Drives the settings screens and the built-in plug-ins as Robolectric activities and checks what
 * they show, store and start. The main settings screen lists the browsers for the default choice
 * and links to the browser and plug-in screens, whose checkboxes write states that static helpers
 * read back. Plug-in tests start each plug-in from the app and inspect the next started intent.
 * Instapaper and Pocket share one scenario, readLaterService, which runs the account check and
 * page save against the HTTP stub and then reads the stub's record of saved pages.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import info.peldetro.kfc9.superakiraman.browserchooser.b.SecureStorage;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.HatenaBookmarkPlugin;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.InstapaperPlugin;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.ReadItLaterPlugin;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.ShareAsTextPlugin;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.activities.InstapaperConfigActivity;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.activities.ReadItLaterConfigActivity;
import info.peldetro.kfc9.superakiraman.browserchooser.preference.PluginPreference;
import info.peldetro.kfc9.superakiraman.browserchooser.preference.PreferenceBrowser;
import info.peldetro.kfc9.superakiraman.browserchooser.preference.PreferenceMain;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 to 19: the settings screens and the four built-in plug-ins. */
public class SettingsAndPluginsTest extends AppTestSupport {

	/**
	 * Keeps the deprecated PreferenceActivity lookup, and its warning suppression, in one place.
	 */
	@SuppressWarnings("deprecation")
	private static Preference find(PreferenceActivity a, String key) {
		return a.findPreference(key);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void theSettingsOfferTheBrowsersAndOpenTheBrowserAndPluginScreens() {
		PreferenceMain main = Robolectric.buildActivity(PreferenceMain.class).setup().get();
		ListPreference defaults = (ListPreference) find(main, app.getString(R.string.settingIdDefaultBrowser));
		// The entries are display labels with the chooser app itself first, while the entry values
		// hold the matching identifiers, so the default can also be the chooser.
		assertEquals("[Browser Chooser, Chrome, Firefox]", Arrays.toString(defaults.getEntries()));
		assertEquals("[" + APP + ", " + CHROME + ", " + FIREFOX + "]", Arrays.toString(defaults.getEntryValues()));
		// List view mode starts as LIST.
		assertEquals("LIST", ((ListPreference) find(main, app.getString(R.string.settingIdListViewMode))).getValue());
		String targets = "";
		// Gathers the short class names of each preference that opens a screen, skipping those
		// without an intent; the expected string shows exactly two, browser settings before
		// plug-in settings.
		for (int i = 0; i < main.getPreferenceScreen().getPreferenceCount(); i++) {
			Intent open = main.getPreferenceScreen().getPreference(i).getIntent();
			targets += open == null ? "" : open.getComponent().getShortClassName() + " ";
		}
		assertEquals(".preference.PreferenceBrowser .preference.PluginPreference ", targets);

		PreferenceBrowser browsers = Robolectric.buildActivity(PreferenceBrowser.class).setup().get();
		// There are two checkboxes, keyed by browser identifier; unchecking Firefox's is stored at
		// once, so the static isBrowserEnabled reads it as off while Chrome stays on.
		assertEquals(2, browsers.getPreferenceScreen().getPreferenceCount());
		((CheckBoxPreference) find(browsers, FIREFOX)).setChecked(false);
		assertFalse(PreferenceBrowser.isBrowserEnabled(app, FIREFOX));
		assertTrue(PreferenceBrowser.isBrowserEnabled(app, CHROME));
	}

	@Test
	public void thePluginScreenEnablesPluginsAndOpensTheirConfig() {
		PluginPreference p = Robolectric.buildActivity(PluginPreference.class).setup().get();
		CheckBoxPreference share = (CheckBoxPreference) find(p, ShareAsTextPlugin.class.getName());
		// Plug-ins start switched off; checking Share as text enables only that one, as Hatena
		// stays off.
		assertFalse(share.isChecked());
		share.setChecked(true);
		assertTrue(PluginPreference.isPluginEnabled(app, ShareAsTextPlugin.class.getName()));
		assertFalse(PluginPreference.isPluginEnabled(app, HatenaBookmarkPlugin.class.getName()));
		// Each config preference is keyed by its config activity's class name, carries a service
		// title, and opens that activity.
		Preference config = find(p, InstapaperConfigActivity.class.getName());
		assertEquals("Instapaper settings", config.getTitle());
		assertEquals(InstapaperConfigActivity.class.getName(), config.getIntent().getComponent().getClassName());
		assertEquals(ReadItLaterConfigActivity.class.getName(),
				find(p, ReadItLaterConfigActivity.class.getName()).getIntent().getComponent().getClassName());
	}

	/**
	 * Takes the next activity started through the application, so each call consumes one intent;
	 * null means nothing was started.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void shareAsTextSendsTheUrlAsPlainText() {
		// With a url extra the plug-in hands it to a plain-text send and finishes; without one it
		// finishes having started nothing.
		Activity a = startFromApp(ShareAsTextPlugin.class, new Intent().putExtra("url", "http://example.com/s"));
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("http://example.com/s", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(a.isFinishing());

		Activity noUrl = startFromApp(ShareAsTextPlugin.class, new Intent());
		assertTrue(noUrl.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void hatenaBookmarkPostsToItsAppOrOpensItsMarketPage() {
		startFromApp(HatenaBookmarkPlugin.class, new Intent().putExtra("url", "http://example.com/h"));
		// With no Hatena app installed, the plug-in opens its store page instead.
		assertEquals("market://details?id=com.hatena.android.bookmark", nextStarted().getDataString());

		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Installing a launcher activity for the Hatena package makes the plug-in post to that
		// package's PostActivity, with the URL as the send text.
		AppStart.installActivity(app, "com.hatena.android.bookmark", "com.hatena.android.bookmark.Main", "Hatena",
				launcher);
		startFromApp(HatenaBookmarkPlugin.class, new Intent().putExtra("url", "http://example.com/h"));
		Intent post = nextStarted();
		assertEquals("com.hatena.android.bookmark.PostActivity", post.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, post.getAction());
		assertEquals("http://example.com/h", post.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** One read-later service: its config screen, its plug-in, its keys and its name. */
	private void readLaterService(Class<? extends Activity> configClass, Class<? extends Activity> pluginClass,
			String keyPrefix, String service, String name) throws Exception {
		// The page has a known title so the saved record can show that the plug-in fetched it; the
		// stub knows one account, alice with password secret.
		Path pages = Files.createTempDirectory("pages");
		Files.write(pages.resolve("page.html"),
				"<html><head><title>A stub page</title></head><body>x</body></html>".getBytes("UTF-8"));
		startStub(Map.of("alice", "secret"), Map.of(), pages);
		String saved = app.getString(R.string.serviceSettingToastStringIdentitySaved);
		String failed = app.getString(R.string.serviceSettingStringIdentityFailedVerify);

		// no account: the plug-in opens the config screen first, and cancels when none is set
		String url = "http://127.0.0.1:" + stub.port() + "/page.html";
		// With no account stored, the plug-in shows the empty-account toast and starts its config
		// screen for a result; a cancelled result ends with the cancelled toast.
		Activity waiting = startFromApp(pluginClass, new Intent().putExtra("url", url));
		Intent config = shadowOf(waiting).getNextStartedActivity();
		assertEquals(configClass.getName(), config.getComponent().getClassName());
		assertEquals(app.getString(R.string.serviceConfigAccountEmpty), ShadowToast.getTextOfLatestToast());
		shadowOf(waiting).receiveResult(config, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.serviceProcessCencelled), ShadowToast.getTextOfLatestToast());
		// a plain start has no caller, so the plug-in does nothing
		Activity plain = Robolectric.buildActivity(pluginClass, new Intent().putExtra("url", url)).setup().get();
		// Built directly instead of started by another activity, the plug-in has no caller and
		// starts nothing.
		assertNull(shadowOf(plain).getNextStartedActivity());

		Activity screen = Robolectric.buildActivity(configClass).setup().get();
		assertEquals(name, ((TextView) screen.findViewById(R.id.pluginConfigTextView)).getText());
		EditText user = screen.findViewById(R.id.pluginConfigGeneralUsernameEditText);
		EditText password = screen.findViewById(R.id.pluginConfigGeneralPasswordEditText);
		Button apply = screen.findViewById(R.id.pluginConfigGeneralApplyButton);
		// A wrong and an empty password are both refused by the stub (403 for Instapaper, 401 for
		// Pocket), so the failure toast shows and nothing is stored under the -C key.
		for (String[] wrong : new String[][] { { "alice", "wrong" }, { "alice", "" } }) {
			ShadowToast.reset();
			user.setText(wrong[0]);
			password.setText(wrong[1]);
			apply.performClick();
			// The toast is awaited rather than checked at once because it follows the stub's
			// answer.
			waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
			assertNull(SecureStorage.getString2(app, keyPrefix + "-C"));
		}
		// With the right password the saved toast appears, the screen finishes, and the user and
		// password are stored under the -ID and -PW keys.
		password.setText("secret");
		apply.performClick();
		waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		assertEquals("alice", SecureStorage.getString2(app, keyPrefix + "-ID"));
		assertEquals("secret", SecureStorage.getString2(app, keyPrefix + "-PW"));

		// A fresh config screen fills in the stored user name.
		Activity reopened = Robolectric.buildActivity(configClass).setup().get();
		assertEquals("alice", ((EditText) reopened.findViewById(R.id.pluginConfigGeneralUsernameEditText))
				.getText().toString());

		// With an account stored the plug-in finishes at once; the completion toast, formatted
		// with the service name, comes later.
		Activity plugin = startFromApp(pluginClass, new Intent().putExtra("url", url));
		assertTrue(plugin.isFinishing());
		String done = String.format(app.getString(R.string.serviceProcessCompleted), name);
		waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		// The stub files each add under the service path and user name, so exactly one record with
		// the page URL and its fetched title must exist.
		List<String[]> record = stub.saved(service + "/alice");
		assertEquals(1, record.size());
		assertEquals(url, record.get(0)[0]);
		assertEquals("A stub page", record.get(0)[1]);

		((Button) reopened.findViewById(R.id.pluginConfigGeneralClearButton)).performClick();
		// The clear button on the reopened screen removes the stored account keys.
		assertNull(SecureStorage.getString2(app, keyPrefix + "-C"));
		assertNull(SecureStorage.getString2(app, keyPrefix + "-ID"));
		Activity cancelled = Robolectric.buildActivity(configClass).setup().get();
		((Button) cancelled.findViewById(R.id.pluginConfigGeneralCancelButton)).performClick();
		// Cancel only finishes the screen.
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void instapaperVerifiesAndStoresTheAccountThenSavesPagesWithTitles() throws Exception {
		// Instapaper keeps its account under ITP keys and is recorded by the stub under
		// instapaper.
		readLaterService(InstapaperConfigActivity.class, InstapaperPlugin.class, "ITP", "instapaper", "Instapaper");
	}

	@Test
	public void pocketVerifiesAndStoresTheAccountThenSavesPagesWithTitles() throws Exception {
		// Pocket uses the ReadItLater classes, RIL keys and the stub's pocket paths.
		readLaterService(ReadItLaterConfigActivity.class, ReadItLaterPlugin.class, "RIL", "pocket", "Pocket");
	}
}
