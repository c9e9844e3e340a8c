/*
 * Worker-thread job that calls InstapaperApi.addArticle and posts an InstapaperResultToast with
 * the outcome to the plugin's handler.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins;

import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.account.PluginCredentials;

class InstapaperSaveTask implements Runnable {

	final InstapaperPlugin plugin;
	private final PluginCredentials account;
	private final String url;
	
	/**
	 * コンストラクタ
	 * @param plugin	本プラグインの参照（Handlerで必要）
	 * @param account	Instapaperアカウント情報
	 * @param url		保存するURL
	 */
	InstapaperSaveTask( final InstapaperPlugin plugin, final PluginCredentials account, final String url) {
		this.plugin = plugin;
		this.account = account;
		this.url = url;
	}
	
	@Override
	public void run() {
		// With a null account nothing is sent and no toast appears. The guard also keeps
		// addArticle from dereferencing a null account.
		if ( this.account != null ){
			// URL の保存処理
			final boolean result = InstapaperApi.addArticle(url, account);
			plugin.handler.post(new InstapaperResultToast(this, result));
		}
	}
}
