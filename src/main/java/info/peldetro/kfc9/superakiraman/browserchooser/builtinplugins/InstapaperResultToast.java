package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins;

import android.widget.Toast;

import info.peldetro.kfc9.superakiraman.browserchooser.R;

/**
 * Runs on the UI thread via the plugin's handler. It shows a long toast that fills either the
 * completed or the failed message with the service name string. It reaches the plugin's context
 * and resources through the task it was built with.
 */
class InstapaperResultToast implements Runnable {
	
	final InstapaperSaveTask task;
	private final boolean result;
	
	/**
	 * コンストラクタ
	 * @param task	InstapaperSaveTask のハンドル
	 * @param result	InstapaperSaveTask での処理結果 true:成功, false:失敗
	 */
	InstapaperResultToast(final InstapaperSaveTask task, final boolean result){
		this.task   = task;
		this.result = result;
	}
	
	@Override
	public void run () {
		
		// The result is true only after a 201 from addArticle. false covers both caught
		// IOExceptions and any other status.
		if ( this.result ) {
			Toast.makeText(task.plugin.appContext, String.format(task.plugin.getString(R.string.serviceProcessCompleted), task.plugin.getString(R.string.serviceNameInstapaper)), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(task.plugin.appContext, String.format(task.plugin.getString(R.string.serviceProcessFailed), task.plugin.getString(R.string.serviceNameInstapaper)), Toast.LENGTH_LONG).show();
		}
	}
}
