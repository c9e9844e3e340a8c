package info.peldetro.kfc9.superakiraman.browserchooser;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the rule's domain in step with the key field and lists again the browsers that can open
 * the new key.
 */
class KeyTextWatcher implements TextWatcher {

	RuleEditWnd ruleEditWnd;

	KeyTextWatcher(RuleEditWnd wnd) {
		this.ruleEditWnd = wnd;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		ruleEditWnd.rule.setDomain(s.toString());
		ruleEditWnd.populateBrowsers();
	}
}
