/*
 * Relays a URL from the chooser app to any activity that handles a plain-text ACTION_SEND, then
 * finishes. It uses the same caller check and "url" extra handling as the other plugins.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ShareAsTextPlugin extends Activity {


	private Context appContext = null;
	private String url         = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appContext = this.getApplicationContext();
		
		// Check caller's PackageName.
		// if not present, skip subsequent processing.
		String callingPackage = this.getCallingActivity() == null ? null : this.getCallingActivity().getPackageName();
		// Without a matching calling activity, the activity does nothing and is not finished.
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
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, this.url);
				// NEW_TASK is required because the intent is started from the application context
				// rather than this activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				i.addCategory(Intent.CATEGORY_DEFAULT);
				appContext.startActivity(i);
				finish();
			}
		}
	}
}
