/*
 * Handles the clear button by emptying both input fields, deleting the three stored RIL entries,
 * showing a confirmation toast and closing the activity.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.activities;

import android.view.View;
import android.widget.Toast;

import info.peldetro.kfc9.superakiraman.browserchooser.R;
import info.peldetro.kfc9.superakiraman.browserchooser.b.SecureStorage;

class ReadItLaterClearListener implements View.OnClickListener {
    final ReadItLaterConfigActivity activity;

    ReadItLaterClearListener(final ReadItLaterConfigActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.usernameField.setText("");
        activity.passwordField.setText("");
        // Once this marker is gone, the config activity skips prefilling the username on its next
        // launch. The ID and password entries are removed as well, so no old value remains.
        SecureStorage.remove(activity.context, "RIL-C");// marker that credentials are stored
        SecureStorage.remove(activity.context, "RIL-ID");
        SecureStorage.remove(activity.context, "RIL-PW");
        Toast.makeText(activity.activity, activity.getString(R.string.serviceSettingToastStringDeletedIdentity), Toast.LENGTH_LONG).show();
        activity.activity.finish();
    }
}
