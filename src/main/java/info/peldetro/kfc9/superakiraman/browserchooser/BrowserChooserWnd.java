/*
 * Dialog-style activity that lists the enabled browsers able to open a URL, followed by the
 * enabled plugin services, for the user to pick from. onCreate chooses a list or grid layout from
 * the saved view mode, sizes the window for large screens and reads the URL from the "target_url"
 * extra. Only then does it build the list, because building needs both the views and the URL. Item
 * clicks go to BrowserPickListener, which is given both remember checkboxes.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.peldetro.kfc9.superakiraman.browserchooser.b.AppEntry;
import info.peldetro.kfc9.superakiraman.browserchooser.preference.PluginPreference;
import info.peldetro.kfc9.superakiraman.browserchooser.preference.PreferenceBrowser;
import info.peldetro.kfc9.superakiraman.browserchooser.preference.PreferenceMain;

import java.util.ArrayList;

/**
 * Activity by user has chosen to which Browser handles the URL.
 *
 */
public class BrowserChooserWnd extends Activity {
	/**
	 * Stays "about:blank" when the launching intent carries no target_url extra.
	 */
	String target_url = "about:blank";
	/**
	 * Either "LIST" or "ICON". It picks both the activity layout in onCreate and the item layout
	 * here, so the two always agree.
	 */
	private String mLayoutMode = "LIST";
	
	private void populateBrowserList() {
		AppEntry[] appList = BrowserUtils.getBrowsersForUrl(getPackageManager(), target_url);
		// Plugin services are fetched without regard to the URL; only their enabled flag filters
		// them below.
		AppEntry[] pluginList = BrowserResolver.getSendUrlBrowsers(getApplicationContext());
		
		//add browsers and services
		ArrayList<ChooserItem> chooserList = new ArrayList<ChooserItem>();
		for (AppEntry app : appList) {
			if (PreferenceBrowser.isBrowserEnabled(this, app.getPackageName())) {
				Drawable dIcon = BrowserUtils.getAppIcon(app.getPackageName(), getPackageManager());
				// Uses the app's launcher icon when the browser's own icon cannot be loaded.
				if (dIcon == null) {
					dIcon = getResources().getDrawable(
							R.drawable.ic_launcher);
				}
				chooserList.add(new ChooserItem(this, dIcon, app.getLabel(), app, TargetKind.Browser));
			}
		}
		for(AppEntry plugin : pluginList) {
			if (PluginPreference.isPluginEnabled(getApplicationContext(), plugin.getClassName())) {
				// Services always show the launcher icon.
				Drawable dIcon = getResources().getDrawable(
						R.drawable.ic_launcher);
				chooserList.add(new ChooserItem(this, dIcon, plugin.getLabel(), plugin, TargetKind.Service));
			}
		}
		
		CheckBox hostCheckbox = (CheckBox)findViewById(R.id.memoryChooseBrowserCheckBox);
		CheckBox urlCheckbox = (CheckBox)findViewById(R.id.memoryChooseBrowser2CheckBox);
		// Each checkbox listener is constructed with the opposite checkbox.
		hostCheckbox.setOnCheckedChangeListener(new CheckBoxUncheckListener(this, urlCheckbox));
		urlCheckbox.setOnCheckedChangeListener(new OtherCheckBoxUncheckListener(this, hostCheckbox));
		
		ChooserAdapter chooserAdapter = null;
		if (mLayoutMode.equals("LIST")) {
			chooserAdapter =
				new ChooserAdapter(this, this, chooserList, R.layout.browserchooser_item);
		} else if (mLayoutMode.equals("ICON")) {
			chooserAdapter =
				new ChooserAdapter(this, this, chooserList, R.layout.browserchooser_grid_item);
		}
		
		AdapterView listView = (AdapterView)this.findViewById(R.id.browserChooserListView);
		listView.setAdapter(chooserAdapter);
		listView.setOnItemClickListener(
				new BrowserPickListener(this, hostCheckbox, urlCheckbox));
		
		TextView titleText = (TextView)this.findViewById(R.id.browserChooserTextView);
		// The header shows only the host part of the target URL.
		titleText.setText(Uri.parse(target_url).getHost());
	}
	
	private void adjustWindowSize() {
		//adjust window size
		WindowManager wm = (WindowManager)this.getSystemService(
				Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		float density = getResources().getDisplayMetrics().density;
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.browserChooserRoot);
		// Screen size is converted to density-independent units and rounded to the nearest
		// integer; for example, 1280 px at density 2.0 gives 640.
		int wndHeight = (int)(disp.getHeight() / density + 0.5f) ;
		int wndWidth = (int)(disp.getWidth() / density + 0.5f) ;
		if (500 < wndHeight) {
			// Screens taller than 500 dp get a fixed 480 dp window height, which is 960 px at
			// density 2.0. Smaller screens keep the layout's own height.
			layout.getLayoutParams().height = (int) ((400.0f + 80.0f) * density + 0.5f);
		}
		//600が最小,580が画面幅
		if (600 < wndWidth) {
			// Screens wider than 600 dp get a fixed 580 dp width, computed the same way.
			layout.getLayoutParams().width = (int) ((500.0f + 80.0f) * density + 0.5f);
		}
	}
	
	/**
	 * Touches outside of the dialog window are consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialog_bounds = new Rect();
		getWindow().getDecorView().getHitRect(dialog_bounds);
		// The decor view's hit rectangle is compared with the event position truncated to whole
		// pixels.
		if (!dialog_bounds.contains((int)ev.getX(), (int)ev.getY())) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mLayoutMode = PreferenceMain.getListViewMode(getApplicationContext());
		if (mLayoutMode.equals("LIST")) {
			this.setContentView(R.layout.browser_chooser);
		} else if (mLayoutMode.equals("ICON")) {
			this.setContentView(R.layout.browser_chooser_grid);
		}

		// Needs the content view already set, because it resizes the root layout found by id.
		adjustWindowSize();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String tmpStr = extras.getString("target_url");
			if (tmpStr != null) this.target_url = tmpStr;
		}
		
		// Runs last because it reads target_url and the views set up above.
		populateBrowserList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// For request 1001, BrowserClassifier treats any result other than RESULT_OK as a cancel
		// and finishes.
		setResult(RESULT_CANCELED);
		finish();
	}
	
}
