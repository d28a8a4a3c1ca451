/*
 * Registers the app against a scanner in two chained asynchronous calls. onGoOnClick logs in with
 * the serial and, only on success, logs in again with serial and security code. A success at the
 * end stores the serial, fills the database with sample data and opens the main tab screen. Either
 * failure ends in onRegistrationError, which stops the progress indicator and chooses which
 * message to show. The progress indicator started on the click is stopped on every path shown.
 */
package at.calnoren.ekey.gui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.BtDevice;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.data.enums.HWExceptionEnum;
import at.calnoren.ekey.database.DatabaseHelper;
import at.calnoren.ekey.gui.base.BaseActivity;
import at.calnoren.ekey.gui.common.SecurityGuard;
import at.calnoren.ekey.gui.widgets.Dialogs;
import at.calnoren.ekey.hwservice.handler.HWException;
import at.calnoren.ekey.hwservice.handler.ResultDeviceHandler;
import at.calnoren.ekey.hwservice.service.HWServiceManager;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * First start: the scanner's serial number and the device's security code. Only after both are
 * accepted the serial is stored and the main screen follows.
 */
@EActivity(R.layout.activity_registration)
public class RegistrationActivity extends BaseActivity {

    /**
     * Filled by RegistrationActivity_ once the layout is set; null before that.
     */
    @ViewById(R.id.activity_registration_txt_serial)
    EditText mTxtSerial;

    @ViewById(R.id.activity_registration_txt_seccode)
    EditText mTxtSecCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.EKeyWithoutDividerTheme);

        useActionBarLogoAndString(getString(R.string.registration_title), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SecurityGuard.onResume(getBaseContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        SecurityGuard.onStop(getBaseContext());
    }

    @Click(R.id.activity_registration_btn_goon)
    void onGoOnClick() {
        // The serial is trimmed, but the security code is used exactly as typed, so surrounding
        // spaces count as part of it.
        final String serial = mTxtSerial.getText().toString().trim();
        final String secCode = mTxtSecCode.getText().toString();

        mProgressHelper.startInProgress();
        // First step: the serial alone must be accepted; its result is only used to start the
        // second step.
        HWServiceManager.getInstance().login(serial, new ResultDeviceHandler() {
            @Override
            protected void onError(Exception e) {
                super.onError(e);
                onRegistrationError(e);
            }

            @Override
            protected void onResult(BtDevice device) {
                super.onResult(device);
                // Second step, started from within the first step's success; the same trimmed
                // serial is sent with the code.
                HWServiceManager.getInstance().loginSecCode(serial, secCode, new ResultDeviceHandler() {
                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);
                        onRegistrationError(e);
                    }

                    @Override
                    protected void onResult(BtDevice result) {
                        super.onResult(result);
                        // The progress indicator stays on across both steps and stops only here or
                        // in onRegistrationError.
                        mProgressHelper.stopInProgress();

                        // Settings and sample data are stored only once both logins succeeded
                        BundleSettings.setSerialnumber(serial);
                        new DatabaseHelper(RegistrationActivity.this).fillDummyData();

                        // The code was just given, so the main screen does not ask for the app code
                        MainTabActivity_.intent(RegistrationActivity.this).mIsCodeEntered(true)
                                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                        // CLEAR_TOP together with finish removes this screen from the back stack,
                        // so back from the main screen does not come here.
                        finish();
                    }
                });
            }
        });
    }

    private void onRegistrationError(Exception e) {
        mProgressHelper.stopInProgress();
        // When handleBtError reports the error as handled, no further dialog appears.
        if (handleBtError(e)) {
            return;
        }

        // An unknown serial and a wrong code each get their own message
        HWExceptionEnum type = (e instanceof HWException) ? ((HWException) e).getErrorType() : null;
        // A non-HWException yields a null type and so always goes to handleUnknownError; for
        // example, NotFound shows registration_error_serial and AccessDenied shows
        // registration_error_seccode.
        if (type == HWExceptionEnum.NotFound || type == HWExceptionEnum.AccessDenied) {
            // A single dialog with only an OK label and no listener of its own.
            Dialogs.showTextOnlyDialog(this, getString(R.string.error),
                    getString(type == HWExceptionEnum.NotFound ? R.string.registration_error_serial : R.string.registration_error_seccode),
                    null, null, getString(R.string.ok), null);
        } else {
            handleUnknownError(e);
        }
    }
}
