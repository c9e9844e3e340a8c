/*
 * Closes the rule editor window when its view is clicked, without calling any save logic of its
 * own.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	RuleEditWnd ruleEditWnd;

	CancelClickListener(RuleEditWnd wnd) {
		this.ruleEditWnd = wnd;
	}

	public void onClick(View v) {
		ruleEditWnd.finish();
	}

}
