/*
 * Handles the apply button for the Pocket settings by reading the entered username and password,
 * showing a cancelable spinner dialog and starting a background thread that runs a
 * ReadItLaterVerifyTask, which reports back to the activity through its handler.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.activities;

import android.app.ProgressDialog;
import android.view.View;

import info.peldetro.kfc9.superakiraman.browserchooser.R;

class ReadItLaterApplyListener implements View.OnClickListener {
    final ReadItLaterConfigActivity activity;

    ReadItLaterApplyListener(final ReadItLaterConfigActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String username = activity.usernameField.getText().toString();
        final String password = activity.passwordField.getText().toString();
        // The password field is cleared right after it is read, so the typed password does not
        // stay on screen while verification runs.
        activity.passwordField.setText("");
        final ProgressDialog progressDialog = new ProgressDialog(activity.activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setTitle("Checking...");
        progressDialog.setMessage(activity.getString(R.string.serviceIdentityVerifying));
        progressDialog.show();
        (new Thread(new ReadItLaterVerifyTask(this, username, password, progressDialog))).start();
    }
}
