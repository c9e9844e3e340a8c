/*
 * Entry activity that saves a URL from the chooser app to the second read-later service. onCreate
 * checks the caller and reads the "url" extra. With stored credentials it calls startSaveTask;
 * without them it opens ReadItLaterConfigActivity for request code 1 and resumes in
 * onActivityResult. startSaveTask finishes the activity and starts ReadItLaterSaveTask on a new
 * thread. That task posts its result through the handler and reads the activity field.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import info.peldetro.kfc9.superakiraman.browserchooser.R;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.account.PluginCredentials;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.activities.ReadItLaterConfigActivity;

public class ReadItLaterPlugin extends Activity {

	/**
	 * ReadItLaterSaveTask reads this field to call finish on this activity after the save attempt.
	 */
	Activity activity   = null;
	Context appContext  = null;
	private String url  = null;
	
	/**
	 * Created with the main thread's looper, so the result toast posted from the worker thread
	 * runs on the UI thread.
	 */
	final Handler handler    = new Handler();
	
	/**
	 * コンストラクタ
	 */
	public ReadItLaterPlugin() {
	}
	
	/**
	 * メイン処理
	 */
	private void startSaveTask(String URL, PluginCredentials account) {
		
		// 本Activityは一旦ここで終了させる
		finish();
		
		// 認証済みの場合は、保存処理を開始
		final Runnable task = new ReadItLaterSaveTask(this, account, URL);
		// The save runs after finish(). The task's reference to this instance keeps the handler
		// and context reachable for the toast.
		final Thread mThread = new Thread(task);
		mThread.start();
	}
	
	/**
	 * アカウント情報を検証
	 * @param account	アカウント情報
	 * @return			正当なら true
	 */
	public static boolean verifyAccount(final PluginCredentials account) {
		// Performs a blocking network request; a null account returns false.
		return ReadItLaterApi.authenticate(account);
	}
	
	/**
	 * アクティビティ終了後の処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 1 comes from the config screen. Whether to save depends only on credentials
		// found in storage, not on resultCode.
		switch( requestCode ) {
		case  1:
			final PluginCredentials account = ReadItLaterApi.loadAccount(appContext);
			// If storage still has no account, the save is treated as cancelled.
			if ( account == null ){
				Toast.makeText(appContext, this.getString(R.string.serviceProcessCencelled), Toast.LENGTH_LONG).show();
				finish();
			} else {
				this.startSaveTask(this.url, account);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		appContext = this.getApplicationContext();
		
		// Check caller's PackageName.
		// if not present, skip subsequent processing.
		String callingPackage = this.getCallingActivity() == null ? null : this.getCallingActivity().getPackageName();
		// Callers not started with startActivityForResult, or from another package, fall through
		// with nothing done.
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
				final PluginCredentials account = ReadItLaterApi.loadAccount(appContext);
				if ( account == null ){
					// 設定画面を開く
					final Intent i = new Intent(ReadItLaterPlugin.this, ReadItLaterConfigActivity.class);
					ReadItLaterPlugin.this.startActivityForResult(i, 1);
					Toast.makeText(appContext, this.getString(R.string.serviceConfigAccountEmpty), Toast.LENGTH_LONG).show();
				} else {
					startSaveTask(this.url, account);
				}
			}
		}
	}
}
