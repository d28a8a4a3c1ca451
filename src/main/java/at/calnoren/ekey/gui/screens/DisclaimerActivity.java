/*
 * Accepting stores the disclaimer-read flag and closes the screen; otherwise it only sets its
 * theme and action-bar title and registers with SecurityGuard on resume and stop, like the other
 * screens.
 */
package at.calnoren.ekey.gui.screens;

import android.os.Bundle;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.gui.base.BaseActivity;
import at.calnoren.ekey.gui.common.SecurityGuard;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;

/**
 * Shows the disclaimer; it comes again at each start until it is accepted.
 */
@EActivity(R.layout.activity_disclaimer)
public class DisclaimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.EKeyWithoutDividerTheme);

        useActionBarLogoAndString(getString(R.string.disclaimer_title), false);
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

    @Click(R.id.activity_disclaimer_btn_accept)
    void onAcceptClick() {
        // The flag is stored before finish, so the next check already sees it as true.
        BundleSettings.setDisclaimerRead(true);
        finish();
    }
}
