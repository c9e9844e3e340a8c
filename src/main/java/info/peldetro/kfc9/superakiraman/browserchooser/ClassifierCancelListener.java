/*
 * When the dialog it is attached to is cancelled, ends the given classifier through its
 * finishActivity method.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class ClassifierCancelListener implements DialogInterface.OnCancelListener {

	BrowserClassifier classifier;

	ClassifierCancelListener(BrowserClassifier classifier) {
		this.classifier = classifier;
	}

	public void onCancel(DialogInterface dialog) {
		classifier.finishActivity();
	}

}
