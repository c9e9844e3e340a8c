/*
 * Builds a settings screen at runtime with one enable checkbox for each plugin that
 * BrowserResolver returns. When a config entry with the same package and label exists, the plugin
 * also gets an entry that opens its settings activity. onCreate points the preference manager at
 * the private "PluginPreference" file before the screen is built, so the checkboxes store their
 * values there. isPluginEnabled reads that same file, letting other code check whether a plugin is
 * switched on.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import info.peldetro.kfc9.superakiraman.browserchooser.R;
import info.peldetro.kfc9.superakiraman.browserchooser.BrowserResolver;
import info.peldetro.kfc9.superakiraman.browserchooser.b.AppEntry;

public class PluginPreference extends PreferenceActivity {
    private PreferenceScreen buildScreen() {
        PreferenceScreen screen = getPreferenceManager()
                .createPreferenceScreen(this);
        // Both lists are fetched once per build, and every plugin is checked against every config
        // entry.
        AppEntry[] plugins = BrowserResolver.getSendUrlBrowsers(getApplicationContext());
        AppEntry[] configs = BrowserResolver.getConfigBrowsers(getApplicationContext());
        for (AppEntry plugin : plugins) {
            PreferenceCategory category = new PreferenceCategory(this);
            category.setTitle(plugin.getLabel());

            CheckBoxPreference pref = new CheckBoxPreference(this);
            pref.setKey(plugin.getClassName());
            pref.setTitle(plugin.getLabel());
            pref.setSummary(String.format(
                    getString(R.string.preferencePluginDetail), plugin.getLabel()));
            pref.setDefaultValue(false);

            Preference config = null;
            for (AppEntry conf : configs) {
                // A config entry matches a plugin only when both package name and label are equal;
                // if several match, each overwrites config and the last one is shown.
                if (plugin.getPackageName().equals(conf.getPackageName()) && plugin.getLabel().equals(conf.getLabel())) {
                    // The explicit component and the config action open that plugin's own settings
                    // activity when the entry is tapped.
                    Intent i = new Intent("jp.superakiraman.browserchooser.ACTION_CONFIG", null).setClassName(
                            conf.getPackageName(), conf.getClassName()).addCategory(
                            Intent.CATEGORY_DEFAULT).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK);

                    config = new Preference(getApplicationContext());
                    config.setKey(conf.getClassName());
                    config.setTitle(String.format(
                            getString(R.string.preferencePluginConfigTitle),
                            conf.getLabel()));
                    config.setSummary(String.format(
                            getString(R.string.preferencePluginConfigDetail),
                            conf.getLabel()));
                    config.setIntent(i);
                }
            }

            // The checkbox and config entry are added to the root screen rather than into the
            // category, so the category only acts as a header above them.
            screen.addPreference(category);
            screen.addPreference(pref);
            if (config != null) {
                screen.addPreference(config);
            }
        }
        return screen;
    }

    public static boolean isPluginEnabled(Context context, String pluginId) {
        // Uses the same file name as onCreate and the same false default as the checkbox, so an
        // unknown or untouched id reads as disabled.
        SharedPreferences pref = context.getSharedPreferences("PluginPreference", Context.MODE_PRIVATE);
        return pref.getBoolean(pluginId, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must come before buildScreen so the checkboxes read and write this file instead of the
        // default preferences.
        getPreferenceManager().setSharedPreferencesName("PluginPreference");
        setPreferenceScreen(buildScreen());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the activity and reports the item as handled; every other item goes to
                // the superclass.
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }
}
