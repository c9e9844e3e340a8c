/*
 * Opens the picked list entry: the index selects a String from uris, which is parsed to a Uri and
 * handed to the receiver's openUri.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;
import android.net.Uri;

import java.util.ArrayList;

class ReceiverUrlChoiceListener implements
		DialogInterface.OnClickListener {

	private final ArrayList uris;
	MainReceiver receiver;

	ReceiverUrlChoiceListener(MainReceiver receiver, ArrayList uris) {
		this.receiver = receiver;
		this.uris = uris;
	}

	public void onClick(DialogInterface dialog, int which) {
		receiver
				.openUri(Uri.parse((String) uris.get(which)));
	}

}
