/*
 * On confirmation, deletes the rule stored under the given key from the search window's rule
 * store, then calls updateResults so the list no longer shows it.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class RemoveRuleConfirmListener implements
		DialogInterface.OnClickListener {

	private final String url;

	RemoveRuleConfirmListener(SearchResultWnd wnd, String url) {
		this.searchResultWnd = wnd;
		this.url = url;
	}

	SearchResultWnd searchResultWnd;

	public void onClick(DialogInterface dialog, int which) {
		searchResultWnd.ruleStore.deleteByDomain(url);
		searchResultWnd.updateResults();
	}

}
