/*
 * Administration tab. Its buttons open HomeViewPagerActivity on a chosen page, show the
 * secure-code dialog or reset the scan system, and its switch keeps the app-code setting in
 * BundleSettings. The switch shows the stored value and writes each change straight back, with no
 * confirmation. The reset runs only after the user confirms with yes. It sends the stored secure
 * app code and, on success, moves on to the registration screen.
 */
package at.calnoren.ekey.gui.screens.maintabactivity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.gui.base.BaseFragment;
import at.calnoren.ekey.gui.screens.HomeViewPagerActivity_;
import at.calnoren.ekey.gui.screens.RegistrationActivity_;
import at.calnoren.ekey.gui.widgets.Dialogs;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;
import at.calnoren.ekey.hwservice.service.HWServiceManager;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * The administration tab: users, access rights and fingerscanner pages, the codes, the app code on
 * start and the reset of the scan system.
 */
@EFragment(R.layout.fragment_administration)
public class AdministrationFragment extends BaseFragment {

    // Pages of HomeViewPagerActivity
    private static final int PAGE_USERS = 0;
    /**
     * These indexes must follow the page order there, or a button opens the wrong page.
     */
    private static final int PAGE_ACCESS = 1;
    private static final int PAGE_FINGERSCANNER = 2;

    @ViewById(R.id.fragment_administration_switch_appcode)
    SwitchCompat mAppCodeSwitch;

    @AfterViews
    protected void afterViews() {
        // The stored state is set before the listener is attached, so showing it does not write it
        // back.
        mAppCodeSwitch.setChecked(BundleSettings.getAppCodeEnabled());
        mAppCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle is saved at once.
                BundleSettings.setAppCodeEnabled(isChecked);
            }
        });
    }

    @Click(R.id.fragment_administration_btn_users)
    void onUsersClick() {
        // The three page buttons start the same activity and differ only in the page index they
        // pass.
        HomeViewPagerActivity_.intent(getActivity()).mPageIndex(PAGE_USERS).start();
    }

    @Click(R.id.fragment_administration_btn_access)
    void onAccessClick() {
        HomeViewPagerActivity_.intent(getActivity()).mPageIndex(PAGE_ACCESS).start();
    }

    @Click(R.id.fragment_administration_btn_fingerscanner)
    void onFingerscannerClick() {
        HomeViewPagerActivity_.intent(getActivity()).mPageIndex(PAGE_FINGERSCANNER).start();
    }

    @Click(R.id.fragment_administration_btn_codes)
    void onCodesClick() {
        Dialogs.showSecurecodeDialog(getActivity(), true, true, true, null);
    }

    @Click(R.id.fragment_administration_btn_reset)
    void onResetClick() {
        // Cancel gets no listener; only the yes button starts the reset.
        Dialogs.showTextOnlyDialog(getActivity(), getString(R.string.administration_reset),
                getString(R.string.administration_reset_message),
                getString(R.string.cancel), null,
                getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HWServiceManager.getInstance().resetScanSystem(BundleSettings.getSecureAppCode(), new ResultVoidHandler() {
                            @Override
                            protected void onError(Exception e) {
                                super.onError(e);
                                // Errors go to handleBtError first, and to handleUnknownError when
                                // it returns false.
                                if (!handleBtError(e)) {
                                    handleUnknownError(e);
                                }
                            }

                            @Override
                            protected void onResult(Void result) {
                                super.onResult(result);
                                // Everything is back to the first start, so registration follows
                                RegistrationActivity_.intent(getActivity()).start();
                                // Finishing removes this screen, so going back from registration
                                // does not lead to the state before the reset.
                                getActivity().finish();
                            }
                        });
                    }
                });
    }
}
