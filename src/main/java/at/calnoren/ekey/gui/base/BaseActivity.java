package at.calnoren.ekey.gui.base;

import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Toast;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.enums.HWExceptionEnum;
import at.calnoren.ekey.gui.common.ProgressHelper;
import at.calnoren.ekey.gui.widgets.Dialogs;
import at.calnoren.ekey.hwservice.handler.HWException;

import com.crittercism.app.Crittercism;

/**
 * Base of the app's single screens: action bar title, Up, toasts and the common error handling.
 */
public class BaseActivity extends ActionBarActivity {

    /**
     * Set by a generated subclass through ProgressHelper_.getInstance_; stays null where none sets
     * it.
     */
    protected ProgressHelper mProgressHelper;

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The same connection dialog appears for every exception; ex itself is neither shown nor
     * logged.
     */
    public void onBluetoothError(Exception ex) {
        Dialogs.showTextOnlyDialog(this, getString(R.string.error), getString(R.string.error_connection),
                null, null, getString(R.string.ok), null);
    }

    /**
     * App logo and title in the action bar; up shows the Up arrow, which finishes the screen.
     */
    protected void useActionBarLogoAndString(String title, boolean up) {
        // The icon is only drawn while show-home is enabled.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(up);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only finishes, so it returns to whichever screen started this one, not to a fixed
            // parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True when the device could not be reached; the user is told so.
     */
    public boolean handleBtError(Exception e) {
        // Only these two types count. Other HWException types, and any other exception, show
        // nothing and return false.
        if (e instanceof HWException && (((HWException) e).getErrorType() == HWExceptionEnum.NoConnection
                || ((HWException) e).getErrorType() == HWExceptionEnum.ConnectionTimeout)) {
            onBluetoothError(e);
            return true;
        }
        return false;
    }

    /**
     * Any other error: a plain error dialog, and the exception goes to the crash reports.
     */
    public void handleUnknownError(Exception e) {
        Dialogs.showTextOnlyDialog(this, getString(R.string.error), getString(R.string.error_unknown),
                null, null, getString(R.string.ok), null);
        Crittercism.logHandledException(e);
    }
}
