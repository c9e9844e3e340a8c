/*
 * On click, saves the edited rule and closes the editor; an empty key field instead shows a toast
 * and keeps the editor open.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.view.View;
import android.widget.Toast;

import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;
import info.peldetro.kfc9.superakiraman.browserchooser.b.MatchType;

class SaveRuleClickListener implements View.OnClickListener {

	RuleEditWnd ruleEditWnd;
	

	SaveRuleClickListener(RuleEditWnd wnd) {
		this.ruleEditWnd = wnd;
	}

	public void onClick(View v) {
		String key = ruleEditWnd.keyEdit.getText().toString();
		if (!key.equals("")) {
			// An existing rule's old key is deleted first, so renaming the rule does not leave the
			// old entry stored.
			if (!ruleEditWnd.key.equals(""))
				ruleEditWnd.ruleStore.deleteByDomain(ruleEditWnd.key);
			// The domain box selects Domain or FullURL matching, and the rule's last-used value
			// carries over.
			ruleEditWnd.ruleStore.saveDefinition(new Definition(
					key, 
					ruleEditWnd.rule.getBrowser(),
					ruleEditWnd.onlyDomainBox.isChecked() ? MatchType.Domain
							: MatchType.FullURL, ruleEditWnd.rule.getLastUsed()));
			ruleEditWnd.finish();
		} else {
			Toast.makeText(ruleEditWnd,
					ruleEditWnd.getString(R.string.definitionEditorErrorKeyMissing),
					Toast.LENGTH_LONG).show();
		}
	}

}
