/*
 * Routes taps on the main list: the final row opens an empty rule editor, and any other row opens
 * the action menu for its URL.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TwoLineListItem;

class MainItemClickListener implements AdapterView.OnItemClickListener {

	MainWnd mainWnd;

	MainItemClickListener(MainWnd wnd) {
		this.mainWnd = wnd;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// the last row starts a new, empty entry
		if (mainWnd.listItems.size() == position + 1) {
			mainWnd.openRuleEditor("");
		} else {
			// Other rows must be TwoLineListItem views; their first text line holds the URL key.
			TwoLineListItem tl = (TwoLineListItem) v;

			String url = tl.getText1().getText().toString();

			mainWnd.showActionMenu(url);
		}

	}

}
