/*
 * On a button press, deletes the rule stored under the given key, then refreshes the main window's
 * list so the row disappears.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class DeleteEntryListener implements DialogInterface.OnClickListener {

	private final String url;

	DeleteEntryListener(MainWnd wnd, String url) {
		this.mainWnd = wnd;
		this.url = url;
	}

	MainWnd mainWnd;

	public void onClick(DialogInterface dialog, int which) {
		mainWnd.ruleStore.deleteByDomain(url);
		mainWnd.refreshList();
	}

}
