/*
 * Calls finishActivity on the given classifier whenever the dialog it is attached to is cancelled.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class ClassifierBackCancelListener implements
		DialogInterface.OnCancelListener {

	BrowserClassifier classifier;

	ClassifierBackCancelListener(BrowserClassifier classifier) {
		this.classifier = classifier;
	}

	public void onCancel(DialogInterface dialog) {
		classifier.finishActivity();
	}

}
