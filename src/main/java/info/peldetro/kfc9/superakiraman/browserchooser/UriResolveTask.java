/*
 * Expands a URI off the main thread and hands the result back to the classifier.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.net.Uri;
import android.os.AsyncTask;

import app.url.expand.ShortUrlExpander;

class UriResolveTask extends AsyncTask<Void, Void, Void> {

	BrowserClassifier classifier;

	private final Uri uri;
	private final boolean shortUrl;
	/**
	 * Carries the expanded URI from the background step to onPostExecute, because the task's
	 * result type is Void.
	 */
	Uri resolvedUri = null;

	UriResolveTask(BrowserClassifier classifier, Uri uri, boolean shortUrl) {
		this.classifier = classifier;
		this.uri = uri;
		this.shortUrl = shortUrl;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		final String expandedUrl = ShortUrlExpander.expand(uri);
		resolvedUri = Uri.parse(expandedUrl);
		return null;
	}
	
	protected void onPostExecute(Void result) {
		// On the main thread, dismisses the progress dialog, then passes the expanded URI and the
		// unchanged shortUrl flag to handleUri.
		classifier.progressDialog.dismiss();
		classifier.handleUri(resolvedUri, shortUrl);
   }
}
