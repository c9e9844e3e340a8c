/*
 * Cancels the dialog from its negative button, so any cancel listener on that dialog also runs.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class MainNegativeListener implements DialogInterface.OnClickListener {

	MainWnd mainWnd;

	MainNegativeListener(MainWnd wnd) {
		this.mainWnd = wnd;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
