/*
 * Cancel listener that takes no action, so a cancelled dialog closes with no further effect.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnCancelListener {

	MainWnd mainWnd;

	MainCancelListener(MainWnd wnd) {
		this.mainWnd = wnd;
	}

	public void onCancel(DialogInterface dialog) {
		// do nothing
	}

}
