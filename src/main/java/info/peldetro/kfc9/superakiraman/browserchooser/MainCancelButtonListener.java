/*
 * Cancels the dialog on a button press rather than dismissing it, so the dialog's cancel listener
 * also runs.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class MainCancelButtonListener implements DialogInterface.OnClickListener {

	MainWnd mainWnd;

	MainCancelButtonListener(MainWnd wnd) {
		this.mainWnd = wnd;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
