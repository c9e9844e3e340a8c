/*
 * Shows the main settings inflated from R.xml.preference and provides static getters that read
 * them from the default shared preferences. Each getter has its own fallback, which applies until
 * the user changes that setting. The keys come from string resources, so the XML and the getters
 * must use the same ids. At startup the screen fills the default-browser list with this app first,
 * followed by every browser BrowserUtils finds. Package names are stored as the list values, so
 * getDefaultBrowser returns a package name.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import info.peldetro.kfc9.superakiraman.browserchooser.R;
import info.peldetro.kfc9.superakiraman.browserchooser.b.AppEntry;
import info.peldetro.kfc9.superakiraman.browserchooser.BrowserUtils;

import java.util.ArrayList;

public class PreferenceMain extends PreferenceActivity {

    // 短縮URLをリダイレクト先の表示に変換するか
    public static boolean isExpandShortenUrl(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset value reads as true, so expansion is on until the user turns it off.
        return pref.getBoolean(context.getString(R.string.settingIdExpandShortenURL), true);
    }

    // 短縮URLをリダイレクト先の表示に自動変換するか
    public static boolean isAutoExpandShortenUrl(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(context.getString(R.string.settingIdAutoExpandShortenURL), true);
    }

    // 自動変換をWiFi接続時のみ有効にするか
    public static boolean isAutoExpandShortenUrlOnlyWifi(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset value reads as false.
        return pref.getBoolean(context.getString(R.string.settingIdAutoExpandShortenURLOnlyWifi), false);
    }

    // 移転済みURLを表示するか
    public static boolean isNoticeMoveUrl(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(context.getString(R.string.settingIdNoticeMoveURL), true);
    }

    // 短縮URLのみ表示するか
    public static boolean isNoticeOnlyShortenUrl(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(context.getString(R.string.settingIdNoticeOnlyShortenURL), false);
    }

    // リスト表示スタイル
    public static String getListViewMode(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the string "LIST" when no mode is stored.
        return pref.getString(context.getString(R.string.settingIdListViewMode), "LIST");
    }

    // 既定のブラウザ
    public static String getDefaultBrowser (Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback is this app's own package, which is the same value as the first list entry
        // built in onCreate, so an unset choice matches that entry.
        return pref.getString(context.getString(R.string.settingIdDefaultBrowser),
                context.getString(R.string.app_package_name));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);

        // ActionBarの戻るボタンを有効にする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // リストを取得
        ArrayList<String> array_label = new ArrayList<>();
        ArrayList<String> array_package = new ArrayList<>();
        // Labels and packages are appended in step, so entry i and value i describe the same app.
        // For example, with two browsers found, the entries are app name, label A, label B and the
        // values are app package, package A, package B.
        array_label.add(getString(R.string.app_name));
        array_package.add(getString(R.string.app_package_name));
        for (AppEntry browser : BrowserUtils.getBrowsers(getPackageManager())) {
            array_label.add(browser.getLabel());
            array_package.add(browser.getPackageName());
        }
        // The cast assumes preference.xml declares a ListPreference under the
        // settingIdDefaultBrowser key.
        ListPreference pref_w = (ListPreference) findPreference(getString(R.string.settingIdDefaultBrowser));
        pref_w.setEntries(array_label.toArray(new String[array_label.size()]));
        pref_w.setEntryValues(array_package.toArray(new String[array_package.size()]));
        pref_w.setDefaultValue(getString(R.string.app_package_name));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity; other items go to the superclass.
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }
}
