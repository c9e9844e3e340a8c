/*
 * Relays a cancel of the dialog it is attached to into cancelChoice on the MainReceiver given at
 * construction.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class AutomationCancelListener implements DialogInterface.OnCancelListener {


	MainReceiver automationReceiver;
	
	
	AutomationCancelListener(MainReceiver receiver) {
		this.automationReceiver = receiver;
	}

	public void onCancel(DialogInterface dialog) {
		automationReceiver.cancelChoice();
	}

}
