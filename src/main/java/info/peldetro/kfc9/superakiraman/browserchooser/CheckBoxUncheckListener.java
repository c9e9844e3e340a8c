/*
 * Clears the checkbox given at construction whenever the box it listens to becomes checked, so the
 * two cannot both stay checked; unchecking does nothing.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class CheckBoxUncheckListener implements
		CheckBox.OnCheckedChangeListener {
	
	private final CheckBox checkBox;
	BrowserChooserWnd browserChooserWnd;

	CheckBoxUncheckListener(BrowserChooserWnd wnd, CheckBox checkBox) {
		this.browserChooserWnd = wnd;
		this.checkBox = checkBox;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			checkBox.setChecked(false);
		}

	}

}
