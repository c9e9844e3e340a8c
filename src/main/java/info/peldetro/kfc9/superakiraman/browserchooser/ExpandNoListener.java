/*
 * Answers a dialog by calling the classifier's startExpansion with the captured URI and false; the
 * yes listener makes the same call with true.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;
import android.net.Uri;

/**
 * Handles the URI as it is, without expanding it.
 */
class ExpandNoListener implements DialogInterface.OnClickListener {

	private final Uri uri;

	ExpandNoListener(BrowserClassifier classifier, Uri uri) {
		this.classifier = classifier;
		this.uri = uri;
	}

	BrowserClassifier classifier;

	public void onClick(DialogInterface dialog, int which) {
		classifier.startExpansion(uri, false);
	}

}
