/*
 * Answers a dialog by calling the classifier's startExpansion with the captured URI and true; the
 * no listener makes the same call with false.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;
import android.net.Uri;

/**
 * Expands the short URI before it is handled.
 */
class ExpandYesListener implements DialogInterface.OnClickListener {

	private final Uri uri;

	ExpandYesListener(BrowserClassifier classifier, Uri uri) {
		this.classifier = classifier;
		this.uri = uri;
	}

	BrowserClassifier classifier;

	public void onClick(DialogInterface dialog, int which) {
		classifier.startExpansion(uri, true);
	}

}
