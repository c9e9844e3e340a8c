/*
 * Maps a two-item menu choice for one URL: index 0 opens the rule editor for it, index 1 asks to
 * confirm deletion, and any other index is ignored.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class MainDialogListener implements DialogInterface.OnClickListener {

	private final String url;
	MainWnd mainWnd;

	MainDialogListener(MainWnd wnd, String url) {
		this.mainWnd = wnd;
		this.url = url;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			mainWnd.openRuleEditor(url);
		} else if (which == 1) {
			mainWnd.confirmDelete(url);
		}
	}

}
