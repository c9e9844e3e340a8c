/*
 * When the dialog it is attached to is cancelled, calls cancelChoice on the given MainReceiver.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class ReceiverCancelListener implements DialogInterface.OnCancelListener {

	MainReceiver receiver;

	ReceiverCancelListener(MainReceiver receiver) {
		this.receiver = receiver;
	}

	public void onCancel(DialogInterface dialog) {
		receiver.cancelChoice();
	}

}
