/*
 * Shows every browser that BrowserUtils reports as a checkbox, stored in the default shared
 * preferences under the browser's package name. isBrowserEnabled reads the same key with the same
 * true default, so a browser counts as enabled until the user clears its box, even if this screen
 * was never opened.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import info.peldetro.kfc9.superakiraman.browserchooser.b.AppEntry;
import info.peldetro.kfc9.superakiraman.browserchooser.BrowserUtils;

public class PreferenceBrowser extends PreferenceActivity {
    private PreferenceScreen buildScreen() {
        PreferenceScreen screen = getPreferenceManager()
                .createPreferenceScreen(this);

        for (AppEntry browser : BrowserUtils.getBrowsers(getPackageManager())) {
            CheckBoxPreference w = new CheckBoxPreference(this);
            // The package name is the key, so entries from one package share a single on/off
            // value.
            w.setKey(browser.getPackageName());
            w.setDefaultValue(true);
            w.setTitle(browser.getLabel());
            screen.addPreference(w);
        }
        return screen;
    }

    public static boolean isBrowserEnabled(Context context, String currentPackage) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The true default matches setDefaultValue above, so an untouched browser reads the same
        // here as on screen.
        return pref.getBoolean(currentPackage, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(buildScreen());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity; other items fall through to the superclass.
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }
}
