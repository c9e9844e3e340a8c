/*
 * Base for the app's Robolectric tests. Before each test it clears the two database helpers'
 * singletons, installs two fake browsers, opens a DefinitionDao and writes the UPDATE_LOG entry
 * that keeps the update history dialog away. After each test it stops the stub if one was started,
 * and clears the proxy and service-URL properties that startStub sets. Helpers write preferences,
 * pump the main looper, open links in BrowserClassifier, start screens as if called by it, and
 * click list rows.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AdapterView;

import info.peldetro.kfc9.superakiraman.browserchooser.a.ConfigDatabaseHelper;
import info.peldetro.kfc9.superakiraman.browserchooser.a.DefinitionDao;
import info.peldetro.kfc9.superakiraman.browserchooser.a.DefinitionDatabaseHelper;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ServiceStub;

/** Shared set-up: a fresh store, two installed browsers, the stub server when a test needs it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	static final String FIREFOX = "org.mozilla.firefox";
	static final String CHROME = "com.android.chrome";
	static final String APP = "info.peldetro.kfc9.superakiraman.browserchooser";

	Application app;
	DefinitionDao dao;
	ServiceStub stub;

	@Before
	public void setUpApp() throws Exception {
		// The helpers are singletons that would outlive each test's database folder.
		for (Class<?> helper : new Class<?>[] { DefinitionDatabaseHelper.class, ConfigDatabaseHelper.class }) {
			// Reflection sets each class's static field named instance to null, so the next use
			// builds a helper on this test's database. The field name must match the helpers'
			// code.
			Field instance = helper.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		AppStart.installBrowser(app, FIREFOX, "Firefox");
		AppStart.installBrowser(app, CHROME, "Chrome");
		// The DAO is created after the reset, so it opens the fresh store.
		dao = new DefinitionDao(app);
		// the update history dialog of a first start is a test of its own
		app.getSharedPreferences("UPDATE_LOG", Context.MODE_PRIVATE).edit().putBoolean("1", false).commit();
	}

	@After
	public void stopStub() {
		if (stub != null) {
			stub.stop();
		}
		// Properties are JVM-wide, so they are cleared even when no stub ran, leaving nothing for
		// the next test.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("instapaper.api.url");
		System.clearProperty("pocket.api.url");
	}

	void startStub(Map<String, String> accounts, Map<String, String> shortLinks, Path pages) throws Exception {
		// Port 0 is passed and the real port is read back, so the proxy and URL properties are set
		// only after the stub has started.
		stub = new ServiceStub(0, accounts, shortLinks, pages);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
		// Points the instapaper and pocket API URL properties at paths on the stub, so plugin
		// requests reach it.
		System.setProperty("instapaper.api.url", "http://127.0.0.1:" + stub.port() + "/instapaper/");
		System.setProperty("pocket.api.url", "http://127.0.0.1:" + stub.port() + "/pocket/");
	}

	/**
	 * Writes one default shared preference under the key named by the string resource. Boolean
	 * values go in as booleans and anything else is cast to String, so another type throws.
	 * commit() writes synchronously, so the app sees the value as soon as this returns.
	 */
	void setting(int keyId, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		String key = app.getString(keyId);
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else {
			e.putString(key, (String) value);
		}
		e.commit();
	}

	/** Runs the main looper until the condition holds, for work that comes back from a thread. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds with 50 ms sleeps, about ten seconds, before failing. The condition is
		// checked after each idle, so results posted to the looper are seen.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	static BrowserClassifier openLink(String url) {
		// setup() runs the classifier through resume, so tests read what it started right after
		// this returns.
		return Robolectric.buildActivity(BrowserClassifier.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))
				.setup().get();
	}

	/** Starts an activity as the classifier starts it, with this app as the caller. */
	static <T extends Activity> T startFromApp(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// Set before setup(), so code that reads the calling activity while starting already sees
		// this app's classifier.
		shadowOf(c.get()).setCallingActivity(new ComponentName(APP, BrowserClassifier.class.getName()));
		return c.setup().get();
	}

	static void clickRow(AdapterView<?> list, int position) {
		// Builds the row's view and passes the position as both the position and the id, which
		// fits adapters whose ids equal their positions.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
