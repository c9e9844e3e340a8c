/*
 * Unchecks the checkbox passed to the constructor each time the watched box turns checked, which
 * keeps the pair from being checked together; turning the watched box off changes nothing.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class OtherCheckBoxUncheckListener implements
		CheckBox.OnCheckedChangeListener {

	BrowserChooserWnd browserChooserWnd;
	
	private final CheckBox checkBox;

	OtherCheckBoxUncheckListener(BrowserChooserWnd wnd, CheckBox checkBox) {
		this.browserChooserWnd = wnd;
		this.checkBox = checkBox;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			checkBox.setChecked(false);
		}

	}

}
