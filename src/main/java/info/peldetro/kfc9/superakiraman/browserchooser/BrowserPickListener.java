/*
 * Turns a tap on a chooser list row into the window's activity result. The picked row's target,
 * the URL being opened and the state of two checkboxes are packed into an Intent. That Intent is
 * set with RESULT_OK, and then the window finishes.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

class BrowserPickListener implements AdapterView.OnItemClickListener {

	private final CheckBox alwaysHostBox;
	private final CheckBox alwaysUrlBox;
	BrowserChooserWnd browserChooserWnd;

	BrowserPickListener(BrowserChooserWnd wnd, CheckBox alwaysHostBox,
			CheckBox alwaysUrlBox) {
		this.browserChooserWnd = wnd;
		this.alwaysHostBox = alwaysHostBox;
		this.alwaysUrlBox = alwaysUrlBox;
	}

	public void onItemClick(AdapterView list, View target, int position,
			long id) {
		// The list's adapter must be a ChooserAdapter, whose getItem returns the ChooserItem at
		// that row.
		ChooserItem item = (ChooserItem) ((ChooserAdapter) list.getAdapter())
				.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("target_url",
				browserChooserWnd.target_url);
		intent.putExtra("is_service",
				item.getKind() == TargetKind.Service);
		intent.putExtra("response_package", item
				.getInfo().getPackageName());
		intent.putExtra("response_classname", item.getInfo()
				.getClassName());
		intent
				.putExtra("always_host", alwaysHostBox
						.isChecked());
		intent.putExtra("always_url", alwaysUrlBox
				.isChecked());
		// The result is set before finish so that the calling activity receives it.
		browserChooserWnd.setResult(Activity.RESULT_OK, intent);
		browserChooserWnd.finish();
	}

}
