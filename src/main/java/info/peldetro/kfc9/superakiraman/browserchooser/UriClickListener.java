/*
 * Turns a tap on a dialog list item into opening a URI: the tapped index picks a string from uris,
 * which is parsed and passed to MainReceiver.openUri.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;
import android.net.Uri;

import java.util.ArrayList;

class UriClickListener implements DialogInterface.OnClickListener {
	final MainReceiver receiver;
	private final ArrayList uris;

	UriClickListener(MainReceiver receiver, ArrayList uris) {
		this.receiver = receiver;
		this.uris = uris;
	}

	@Override
	public void onClick(DialogInterface dialog, int which ) {
		// which indexes uris directly, so the list must be in the same order as the dialog's
		// items.
		final Uri		uri = Uri.parse( (String)(uris.get(which)) );
		receiver.openUri( uri );
	}
}
