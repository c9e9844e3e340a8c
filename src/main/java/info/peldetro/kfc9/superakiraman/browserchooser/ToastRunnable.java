/*
 * Each time run is called, shows a toast with the stored message and duration, using the
 * classifier as its context.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.widget.Toast;

class ToastRunnable implements Runnable {

	private final String message;
	private final int duration;
	BrowserClassifier classifier;

	ToastRunnable(BrowserClassifier classifier, String message, int duration) {
		this.classifier = classifier;
		this.message = message;
		this.duration = duration;
	}

	public void run() {
		Toast.makeText(classifier, message, duration).show();
	}

}
