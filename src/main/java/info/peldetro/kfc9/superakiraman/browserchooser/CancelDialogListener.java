/*
 * Handles a dialog button by cancelling that dialog, which also fires whatever cancel listener the
 * dialog has.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	SearchResultWnd searchResultWnd;

	CancelDialogListener(SearchResultWnd wnd) {
		this.searchResultWnd = wnd;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
