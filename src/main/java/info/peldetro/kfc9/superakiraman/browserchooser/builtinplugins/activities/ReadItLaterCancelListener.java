/*
 * Handles the cancel button by finishing the config activity, leaving any stored credentials
 * untouched and starting no verification.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.activities;

import android.view.View;

class ReadItLaterCancelListener implements View.OnClickListener {
    final ReadItLaterConfigActivity activity;

    ReadItLaterCancelListener(final ReadItLaterConfigActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.activity.finish();
    }
}
