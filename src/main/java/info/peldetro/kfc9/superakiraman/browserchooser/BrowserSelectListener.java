/*
 * Writes a spinner pick into the edited rule. Positions inside the browsers array store that
 * browser's package, and any later position stores *IGNORE*; with three browsers, position 3
 * stores *IGNORE*.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.view.View;
import android.widget.AdapterView;

class BrowserSelectListener implements AdapterView.OnItemSelectedListener {
	
	RuleEditWnd ruleEditWnd;
	
	BrowserSelectListener(RuleEditWnd wnd) {
		this.ruleEditWnd = wnd;
		
	}

	public void onItemSelected(AdapterView parent, View v, int position,
			long id) {
		if (position < ruleEditWnd.browsers.length)
			ruleEditWnd.rule.setBrowser(ruleEditWnd.browsers[position]
					.getPackageName());
		else
			ruleEditWnd.rule.setBrowser("*IGNORE*");

	}

	public void onNothingSelected(AdapterView arg0) {
	}

}
