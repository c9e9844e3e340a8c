/*
 * Shows the Instapaper settings screen, fills in the stored username when a marker shows that
 * credentials exist, and wires the apply, clear and cancel buttons to their listeners. The
 * listeners reach back into the package-private fields here for the input fields, the context and
 * the handler. Verification runs off the main thread and returns through the handler, after which
 * saveCredentials or showVerifyFailedToast runs on the thread that created the handler. Touches
 * whose point lies outside the window's decor view are swallowed.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import info.peldetro.kfc9.superakiraman.browserchooser.R;
import info.peldetro.kfc9.superakiraman.browserchooser.b.SecureStorage;
import info.peldetro.kfc9.superakiraman.browserchooser.builtinplugins.account.PluginCredentials;

public class InstapaperConfigActivity extends Activity {
    Handler handler;
    Context context;
    InstapaperConfigActivity activity;
    EditText usernameField;
    EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugins_config_general);
        // The action bar API exists only from Honeycomb onward, so older devices skip the up
        // button.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The handler is created on the thread that runs onCreate, so runnables posted by the
        // verify thread run there and may touch views.
        handler = new Handler();
        context = getApplicationContext();
        activity = this;

        ((TextView) findViewById(R.id.pluginConfigTextView)).setText(R.string.serviceNameInstapaper);
        usernameField = (EditText) findViewById(R.id.pluginConfigGeneralUsernameEditText);
        passwordField = (EditText) findViewById(R.id.pluginConfigGeneralPasswordEditText);

        // Only the presence of the marker is checked. A null result means nothing was saved, so
        // the username field stays empty.
        if(SecureStorage.getString2(context, "ITP-C") != null){
            usernameField.setText(SecureStorage.getString2(context, "ITP-ID"));
        }

        ((Button) findViewById(R.id.pluginConfigGeneralApplyButton)).setOnClickListener(new InstapaperApplyListener(this));
        ((Button) findViewById(R.id.pluginConfigGeneralClearButton)).setOnClickListener(new InstapaperClearListener(this));
        ((Button) findViewById(R.id.pluginConfigGeneralCancelButton)).setOnClickListener(new InstapaperCancelListener(this));
    }

    final void showVerifyFailedToast() {
        Toast.makeText(activity, getString(R.string.serviceSettingStringIdentityFailedVerify), Toast.LENGTH_LONG).show();
    }
    final void saveCredentials(PluginCredentials credentials) {
        // The marker's value is never read; onCreate only tests that it is non-null.
        SecureStorage.putString2(context, "ITP-C", "");// marks that credentials are stored
        SecureStorage.putString2(context, "ITP-ID", credentials.getUsername());
        SecureStorage.putString2(context, "ITP-PW", credentials.getPassword());
        Toast.makeText(activity, getString(R.string.serviceSettingToastStringIdentitySaved), Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The default is true, so in the home (up) case the item is reported as handled after
        // finishing.
        boolean returnValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result;

        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // Touches outside the decor view's hit rectangle are reported as handled without being
        // dispatched, so they neither reach any view nor trigger any other behavior.
        if(dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            result = super.dispatchTouchEvent(ev);
        } else {
            result = true;
        }

        return result;
    }
}
