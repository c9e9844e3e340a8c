package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

/**
 * Which 0 asks to remove the rule for the URL, which 1 opens it; other indexes do nothing.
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
			searchResultWnd.confirmRemove(url);
		} else if (which == 1) {
			searchResultWnd.openUrl(url);
		}
	}

}
