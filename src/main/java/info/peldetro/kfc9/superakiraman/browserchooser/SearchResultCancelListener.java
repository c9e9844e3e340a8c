/*
 * Cancel listener for search result dialogs that takes no action when a dialog is cancelled.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class SearchResultCancelListener implements
		DialogInterface.OnCancelListener {

	SearchResultWnd searchResultWnd;

	SearchResultCancelListener(SearchResultWnd wnd) {
		this.searchResultWnd = wnd;
	}

	public void onCancel(DialogInterface dialog) {
		// do nothing
	}

}
