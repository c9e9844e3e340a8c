/*
 * Carries the outcome of a verify task back to the Instapaper activity. When run is posted to the
 * activity's handler, it saves the credentials on success and shows a failure toast otherwise.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.activities;

import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.account.PluginCredentials;

class InstapaperVerifyResult implements Runnable {
    final InstapaperVerifyTask task;
    private final boolean success;
    private final PluginCredentials credentials;
    InstapaperVerifyResult(final InstapaperVerifyTask task, final boolean success, final PluginCredentials credentials){
        this.task = task;
        this.success = success;
        this.credentials = credentials;
    }
    @Override
    public void run() {
        // A false result also covers empty input, which the task never sends for checking.
        if(success){
            task.applyListener.activity.saveCredentials(credentials);
        }else{
            task.applyListener.activity.showVerifyFailedToast();
        }
    }
}
