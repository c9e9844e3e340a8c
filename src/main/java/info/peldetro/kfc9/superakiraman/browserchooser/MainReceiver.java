/*
 * Pulls every http or https URL out of the intent's EXTRA_TEXT and forwards one as a VIEW intent
 * to BrowserClassifier, then finishes. A single match goes straight on. Several matches open a
 * picker whose listeners call openUri or cancelChoice. With no match the activity finishes at
 * once.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes shared text from MainWnd, finds the http and https URLs in it and hands one to
 * BrowserClassifier; with several it lets the user pick.
 */
public class MainReceiver extends Activity {

	private static final Pattern URL_PATTERN = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

	final void openUri(Uri uri) {
		Intent i = new Intent(this, BrowserClassifier.class);
		i.setAction(Intent.ACTION_VIEW);
		i.setData(uri);
		startActivity(i);
		finish();
	}

	final void cancelChoice() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		ArrayList<String> uris = new ArrayList<String>();
		Matcher m = URL_PATTERN.matcher(text);
		while (m.find()) {
			uris.add(m.group());
		}

		if (uris.size() == 1) {
			openUri(Uri.parse(uris.get(0)));
		} else if (uris.size() > 1) {
			new AlertDialog.Builder(this)
					.setItems(uris.toArray(new String[uris.size()]), new ReceiverUrlChoiceListener(this, uris))
					.setOnCancelListener(new ReceiverCancelListener(this))
					.show();
		} else {
			finish();
		}
	}
}
