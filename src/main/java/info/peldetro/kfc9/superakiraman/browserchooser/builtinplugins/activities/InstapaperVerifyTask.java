/*
 * Runs on a worker thread. It checks the entered credentials with InstapaperPlugin.verifyAccount,
 * closes the progress dialog, then posts an InstapaperVerifyResult to the activity's handler so
 * that the result is handled on that handler's thread.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.activities;

import android.app.ProgressDialog;

import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.InstapaperPlugin;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.account.PluginCredentials;

class InstapaperVerifyTask implements Runnable{
    final InstapaperApplyListener applyListener;
    private final String username;
    private final String password;
    private final ProgressDialog dialog;

    InstapaperVerifyTask(final InstapaperApplyListener applyListener, final String username, final String password, ProgressDialog dialog){
        this.applyListener = applyListener;
        this.username = username;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        PluginCredentials credentials = new PluginCredentials(username, password);
        boolean verifyResult = false;
        // If either field is empty, no account check is made and verifyResult stays false, so the
        // user sees the failure toast.
        if(!username.equals("") && !password.equals("")){
            verifyResult = InstapaperPlugin.verifyAccount(credentials);
        }
        dialog.dismiss();
        // Posting instead of calling directly keeps saveCredentials, with its toast and finish, on
        // the handler's thread rather than on this worker thread.
        this.applyListener.activity.handler.post(new InstapaperVerifyResult(this, verifyResult, credentials));
    }
}
