/*
 * Opens the action menu for a tapped search result, reading the URL from the row's first text
 * line. Every row must be a TwoLineListItem, or the cast fails.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TwoLineListItem;

class SearchResultClickListener implements
		AdapterView.OnItemClickListener {

	SearchResultWnd searchResultWnd;

	SearchResultClickListener(SearchResultWnd wnd) {
		this.searchResultWnd = wnd;
	}

	public void onItemClick(AdapterView parent, View v, int position,
			long id) {
		TwoLineListItem tl = (TwoLineListItem)v;
		String url = tl.getText1().getText().toString();
		searchResultWnd.showActionMenu(url);
	}

}
