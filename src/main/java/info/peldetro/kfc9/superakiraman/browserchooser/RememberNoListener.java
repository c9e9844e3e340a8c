package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;
import android.net.Uri;

/**
 * Resolves the URI without remembering the choice.
 */
class RememberNoListener implements DialogInterface.OnClickListener {

	private final Uri uri;

	RememberNoListener(BrowserClassifier classifier, Uri uri) {
		this.classifier = classifier;
		this.uri = uri;
	}

	BrowserClassifier classifier;

	public void onClick(DialogInterface dialog, int which) {
		classifier.startExpansion(uri, false);
	}

}
