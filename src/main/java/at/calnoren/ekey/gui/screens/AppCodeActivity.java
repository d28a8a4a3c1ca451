package at.calnoren.ekey.gui.screens;

import android.content.Intent;
import android.os.Bundle;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.gui.base.BaseActivity;
import at.calnoren.ekey.gui.widgets.SecureTextField;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * Asks for the app code. The right code opens a new main screen in place of the old one.
 */
@EActivity(R.layout.activity_appcode)
public class AppCodeActivity extends BaseActivity {

    @ViewById(R.id.activity_appcode_securetextfield)
    SecureTextField mCodeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.EKeyWithoutDividerTheme);

        useActionBarLogoAndString(getString(R.string.appcode_title), false);
    }

    @AfterViews
    protected void afterViews() {
        // same minimum as the app code in the secure code dialog
        mCodeField.setMinLength(4);
    }

    /**
     * Back leaves the app instead of showing the screen behind without the code.
     */
    @Override
    public void onBackPressed() {
        // true moves the task back even when this is not the task's root activity.
        moveTaskToBack(true);
    }

    @Click(R.id.activity_appcode_btn_ok)
    void onOkClick() {
        if (mCodeField.getSecureCode().equals(BundleSettings.getSecureAppCode())) {
            // CLEAR_TOP removes screens above an existing main screen; mIsCodeEntered marks that
            // the code was just given.
            MainTabActivity_.intent(this).mIsCodeEntered(true)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).start();
            // Finished, so Back from the main screen cannot return here.
            finish();
        } else {
            showToast(getString(R.string.appcode_wrong));
            // A wrong code only clears the field; this screen sets no limit on tries.
            mCodeField.clear();
        }
    }
}
