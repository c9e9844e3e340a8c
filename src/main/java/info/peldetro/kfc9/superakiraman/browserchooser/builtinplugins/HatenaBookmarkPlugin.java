/*
 * Forwards a URL handed over by the chooser app to an installed bookmarking app as a plain-text
 * ACTION_SEND. If that app is not installed, it opens the app's market page instead. All work
 * happens in onCreate. When the caller check passes, the activity finishes on every path; when it
 * fails, onCreate returns without finishing.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class HatenaBookmarkPlugin extends Activity {


	private Context appContext = null;
	private String url         = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appContext = this.getApplicationContext();
		
		// Check caller's PackageName.
		// if not present, skip subsequent processing.
		String callingPackage = this.getCallingActivity() == null ? null : this.getCallingActivity().getPackageName();
		// getCallingActivity is non-null only when this activity was started with
		// startActivityForResult. A plain startActivity launch therefore leaves callingPackage
		// null, and every later step is skipped.
		if ( "info.peldetro.kfc9.superakiraman.browserchooser".equals(callingPackage) ){
			
			// Get URL from intent
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			if ( bundle != null ) {
				this.url = bundle.getString("url");
			}
			
			if ( this.url == null ) {
				finish();
			} else {
				Intent hatenaBookmarkIntent = new Intent();
				PackageManager pm = appContext.getPackageManager();
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher entry, which selects the market branch below. A non-null intent is
				// reused but retargeted to the post screen with a send action.
				Intent i = pm.getLaunchIntentForPackage("com.hatena.android.bookmark");
				if ( i != null ) {
					i.setPackage("com.hatena.android.bookmark");
					i.setClassName("com.hatena.android.bookmark", "com.hatena.android.bookmark.PostActivity");
					i.setAction(Intent.ACTION_SEND);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, this.url);
					// The activity is started from the application context, which has no task of
					// its own, so NEW_TASK is needed here.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					appContext.startActivity(i);
				} else {
				Uri uri = Uri.parse("market://details?id=com.hatena.android.bookmark");
				hatenaBookmarkIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(hatenaBookmarkIntent);
				
				}
				// Reached from both the send branch and the market branch, so this relay activity
				// does not stay on the back stack.
				finish();
			}
		}
	}
}
