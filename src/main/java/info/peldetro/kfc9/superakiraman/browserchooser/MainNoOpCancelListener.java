/*
 * Cancel listener that ignores the event; cancelling a dialog with it attached has no effect
 * beyond closing.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class MainNoOpCancelListener implements DialogInterface.OnCancelListener {

	MainWnd mainWnd;

	MainNoOpCancelListener(MainWnd wnd) {
		this.mainWnd = wnd;
	}

	public void onCancel(DialogInterface dialog) {
		// no-op
	}

}
