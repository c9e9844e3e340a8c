package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

/**
 * Which 0 opens the rule for the URL, which 1 asks to remove it; other indexes do nothing.
 */
class SearchResultActionListener implements
		DialogInterface.OnClickListener {

	private final String url;

	SearchResultActionListener(SearchResultWnd wnd, String url) {
		this.searchResultWnd = wnd;
		this.url = url;
	}

	SearchResultWnd searchResultWnd;

	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			searchResultWnd.openRuleEditor(url);
		} else if (which == 1) {
			searchResultWnd.confirmDelete(url);
		}
	}

}
