/*
 * Static helpers over the PackageManager for finding apps that view URLs. They return an app's
 * icon, the activity class of a given package that can open a URL, and a labelled, sorted list of
 * all such activities except this app's own.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import info.peldetro.kfc9.superakiraman.browserchooser.b.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BrowserUtils {

	public static Drawable getAppIcon(String packageName,
			PackageManager packageManager) {
		Drawable icon = null;
		try {
			icon = packageManager.getApplicationIcon(packageName);

		} catch (PackageManager.NameNotFoundException nnfe) {
			// A package that is not installed leaves icon null, so callers get null rather than an
			// exception.
			;
		}
		return icon;
	}

	public static String findActivityClassName(String packageName,
			PackageManager packageManager, String url) {
		String className = null;
		Intent urlIntent = new Intent(Intent.ACTION_VIEW, null);
		urlIntent.addCategory(Intent.CATEGORY_DEFAULT);
		urlIntent.setData(Uri.parse(url));

		List<ResolveInfo> list = packageManager.queryIntentActivities(
				urlIntent, 0);
		// Every match overwrites className, so if the package has several activities for the URL,
		// the last one listed wins; with no match, null is returned.
		for (ResolveInfo resolveInfo : list) {
			if (resolveInfo.activityInfo.packageName.equals(packageName)) {
				className = resolveInfo.activityInfo.name;
			}
		}
		return className;
	}

	public static AppEntry[] getBrowsers(PackageManager packageManager) {
		// Lists the activities that can view a plain http address.
		return getBrowsersForUrl(packageManager, "http://example.com/");
	}

	public static AppEntry[] getBrowsersForUrl(PackageManager packageManager,
			String url) {
		ArrayList browsers = new ArrayList();
		Intent urlIntent = new Intent(Intent.ACTION_VIEW, null);
		urlIntent.addCategory(Intent.CATEGORY_DEFAULT);
		urlIntent.setData(Uri.parse(url));

		List<ResolveInfo> list = packageManager.queryIntentActivities(
				urlIntent, 0);

		// The first pass counts each label over all results, including this app's own entries, so
		// the second pass knows which labels repeat. For example, two activities both labelled
		// Browser from packages a.x and b.y become Browser (a.x) and Browser (b.y).
		Map<String, Integer> labelCount = new HashMap<String, Integer>();
		for (ResolveInfo resolveInfo : list) {
			String label = resolveInfo.loadLabel(packageManager).toString();
			if (!labelCount.containsKey(label)) {
				labelCount.put(label, 0);
			}
			labelCount.put(label, labelCount.get(label) + 1);
		}

		for (ResolveInfo resolveInfo : list) {

			if (!resolveInfo.activityInfo.packageName
					.equals("info.peldetro.kfc9.superakiraman.browserchooser")) {
				String label = resolveInfo.loadLabel(packageManager).toString();

				// duplicate labels are told apart by their package name
				if (labelCount.get(label) > 1) {
					label = label + " ("
							+ resolveInfo.activityInfo.packageName + ")";
				}
				browsers.add(new AppEntry(label,
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name));

			}
		}
		Collections.sort(browsers);

		return (AppEntry[]) browsers.toArray(new AppEntry[browsers.size()]);
	}

}
