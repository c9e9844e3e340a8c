/*
 * Worker-thread job that calls ReadItLaterApi.addArticle, posts a ReadItLaterResultToast with the
 * result, and then calls finish on the plugin activity.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins;

import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.account.PluginCredentials;

class ReadItLaterSaveTask implements Runnable {
	
	final ReadItLaterPlugin plugin;
	private final PluginCredentials account;
	private final String url;
	
	/**
	 * コンストラクタ
	 * @param plugin	本プラグインの参照（Handlerで必要）
	 * @param account	Pocketアカウント情報
	 * @param url		保存するURL
	 */
	ReadItLaterSaveTask( final ReadItLaterPlugin plugin, final PluginCredentials account, final String url) {
		this.plugin  = plugin;
		this.account = account;
		this.url     = url;
	}
	
	@Override
	public void run() {
		// A null account skips the request and the toast, but the finish call after this block
		// still runs.
		if ( this.account != null ){
			// URL の保存処理
			final boolean result = ReadItLaterApi.addArticle(url, account);
			plugin.handler.post(new ReadItLaterResultToast(this, result));
		}
		
		// 本Activityを終了させる
		plugin.activity.finish();
	}
}
