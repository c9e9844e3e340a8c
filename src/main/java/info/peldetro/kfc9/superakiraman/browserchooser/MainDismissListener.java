/*
 * Dismisses the dialog on a button press; unlike cancel, dismiss does not trigger the dialog's
 * cancel listener.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class MainDismissListener implements DialogInterface.OnClickListener {

	MainWnd mainWnd;

	MainDismissListener(MainWnd wnd) {
		this.mainWnd = wnd;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
