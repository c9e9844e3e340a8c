/*
 * Drives the app without a device. main sorts its arguments into a link and browser packages and
 * passes them to Run through system properties. It then starts the short-link stub, points the
 * HTTP proxy at it, runs Run with JUnit and exits with 0 or 1. Run installs the browsers in
 * Robolectric's package manager. Without a link it launches MainWnd and prints the dialog and rule
 * rows. With a link it sends the link to BrowserClassifier, pumps the main looper until something
 * visible happens, and prints the outcome.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ServiceStub;

/**
 * Starts the app in its host, Robolectric: with no link, MainWnd as the launcher starts it; with
 * a link, a VIEW intent to BrowserClassifier. Prints what the app shows or does.
 * Arguments: [LINK] [BROWSER_PACKAGE...]; two browsers are installed when none are named.
 * Short links go through the stub server (stubs/ServiceStub.java) and its table below.
 */
public class AppStart {

	/** The stub's short links: a chain of two hops. */
	static final String[][] SHORT_LINKS = {
		{ "http://bit.ly/browserchooser", "http://goo.gl/browserchooser" },
		{ "http://goo.gl/browserchooser", "http://example.com/expanded" },
	};

	/**
	 * System properties are the only channel to Run, since JUnitCore builds Run itself and passes
	 * it nothing.
	 */
	public static void main(String[] args) throws Exception {
		List<String> browsers = new ArrayList<String>();
		for (String arg : args) {
			// Any argument containing "://" is the link. With several such arguments the last one
			// wins, because each overwrites the property.
			if (arg.contains("://")) {
				System.setProperty("start.link", arg);
			} else {
				browsers.add(arg);
			}
		}
		// Arrays.asList gives a fixed-size list, which is enough because nothing is added after
		// this point.
		if (browsers.isEmpty()) {
			browsers = Arrays.asList("org.mozilla.firefox", "com.android.chrome");
		}
		// Packages are joined with commas and Run splits on the same character, so a package name
		// must not contain a comma.
		System.setProperty("start.browsers", String.join(",", browsers));

		// Each row's first entry maps to its second, giving a two-hop chain: the first short link
		// leads to the second, and the second leads to the expanded page.
		Map<String, String> table = new HashMap<String, String>();
		for (String[] link : SHORT_LINKS) {
			table.put(link[0], link[1]);
		}
		// Port 0 is passed and the actual port is read back through port(). The empty map and null
		// mean no accounts and no page folder.
		ServiceStub stub = new ServiceStub(0, new HashMap<String, String>(), table, null);
		// Sending plain HTTP through the stub as a proxy lets the app's short-link requests reach
		// it with their URLs unchanged.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));

		// Each failure is printed as a stack trace, and the exit code then reports whether Run
		// passed.
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		stub.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Installs a browser that views http and https links, as a device has one. */
	public static void installBrowser(Context context, String packageName, String label) {
		// Without the DEFAULT category an implicit VIEW intent would not resolve to the activity.
		// BROWSABLE and both web schemes make it answer links as a browser does.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		// The activity class is named after the package, so com.example.web gets
		// com.example.web.BrowserActivity.
		installActivity(context, packageName, packageName + ".BrowserActivity", label, filter);
	}

	/** Installs a package with one activity that answers the filter. */
	public static void installActivity(Context context, String packageName, String className, String label,
			IntentFilter filter) {
		// The label is set on both the application and the activity, so code reading either label
		// gets the same text.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = packageName;
		activity.name = className;
		activity.applicationInfo = info.applicationInfo;
		activity.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(info);
		shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
		// The filter call throws a checked exception when the component is unknown. The activity
		// is therefore registered first, and any such exception is rethrown unchecked.
		try {
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(
					new ComponentName(packageName, className), filter);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The host's run: Robolectric plays the platform around the app's own classes. */
	@RunWith(RobolectricTestRunner.class)
	public static class Run {

		@Test
		public void run() throws Exception {
			Context app = RuntimeEnvironment.getApplication();
			for (String browser : System.getProperty("start.browsers").split(",")) {
				// The label is the last package segment with its first letter upper-cased, so
				// com.example.web becomes Web.
				String name = browser.substring(browser.lastIndexOf('.') + 1);
				installBrowser(app, browser, Character.toUpperCase(name.charAt(0)) + name.substring(1));
				System.out.println("installed browser: " + browser);
			}
			String link = System.getProperty("start.link");
			// setup() runs MainWnd through resume, so any dialog shown at start is already showing
			// when printDialog looks.
			if (link == null) {
				MainWnd main = Robolectric.buildActivity(MainWnd.class,
						new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
				printDialog();
				System.out.println("rule list:");
				printRows(((ListView) main.findViewById(R.id.classifyListView)).getAdapter());
				return;
			}

			System.out.println("VIEW " + link);
			BrowserClassifier classifier = Robolectric.buildActivity(BrowserClassifier.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
			// A ProgressDialog shown during setup means expansion began at once instead of asking
			// first.
			Dialog first = ShadowDialog.getLatestDialog();
			if (first instanceof ProgressDialog) {
				System.out.println("expanding: " + shadowOf(first).getTitle());
			}
			Intent started = null;
			// Polls up to 200 times with 50 ms sleeps, about ten seconds. Expansion answers from
			// another thread and posts back to the main looper, and idle() runs what it posted.
			for (int i = 0; i < 200; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				started = shadowOf(classifier).getNextStartedActivity();
				Dialog shown = ShadowDialog.getLatestDialog();
				// Stops at the first visible outcome: an activity start, the classifier finishing,
				// or a showing dialog that is not the progress one, such as the expansion
				// question.
				if (started != null || classifier.isFinishing()
						|| (shown != null && shown.isShowing() && !(shown instanceof ProgressDialog))) {
					break;
				}
				Thread.sleep(50);
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("notice: " + ShadowToast.getTextOfLatestToast());
			}
			// With nothing started, a showing dialog is the outcome. Otherwise a finishing
			// classifier means the link was dropped, as an ignore rule does, and anything else
			// means no response.
			if (started == null) {
				if (!printDialog()) {
					System.out.println(classifier.isFinishing() ? "link dropped" : "nothing happened");
				}
			} else if (started.getComponent() != null
					&& started.getComponent().getClassName().equals(BrowserChooserWnd.class.getName())) {
				// The chooser request is built into a real BrowserChooserWnd so its list can be
				// read. target_url is the extra that carries the link.
				Activity chooser = Robolectric.buildActivity(BrowserChooserWnd.class, started).setup().get();
				System.out.println("chooser opened for " + started.getStringExtra("target_url") + ":");
				AdapterView<?> list = chooser.findViewById(R.id.browserChooserListView);
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					System.out.println("  " + ((ChooserItem) list.getAdapter().getItem(i)).getLabel());
				}
			} else {
				System.out.println("browser started: " + started.getComponent() + " with " + started.getData());
			}
		}

		/**
		 * Returns false when no dialog was shown or it has been dismissed, so the caller prints
		 * its own fallback line.
		 */
		private static boolean printDialog() {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing()) {
				return false;
			}
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
			return true;
		}

		private static void printRows(Adapter rows) {
			for (int i = 0; i < rows.getCount(); i++) {
				// Each row is a map keyed by Address and Browser, the keys the rule list's adapter
				// uses.
				Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
				System.out.println("  " + row.get("Address") + " | " + row.get("Browser"));
			}
		}
	}
}
