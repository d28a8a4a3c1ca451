/*
 * Runs under Robolectric against a bare Activity, drives the dialogs helper and the secure text
 * field through their views, and reads each shown dialog back with ShadowDialog.getLatestDialog.
 * Every test starts from a freshly built screen and a loading-dialog count set back to zero,
 * because that count is static and would otherwise carry over from earlier tests. Code entry goes
 * through type, which depends on the field passing focus from box to box. The assertions check
 * which buttons are enabled or visible, and what is stored or closed after a click.
 */
package at.calnoren.ekey.gui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.BundleSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's dialogs and the secure text field, on a plain screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity mScreen;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through its lifecycle until it is visible, so dialogs shown
        // on it have a live window.
        mScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // the count of open loading dialogs lives as long as the process
        Field count = Dialogs.class.getDeclaredField("nrOfLoadingDialogs");
        count.setAccessible(true);
        // A null target works only because the field is static; a count left over from an earlier
        // test would change what the loading-dialog tests see.
        count.setInt(null, 0);
    }

    private static View button(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** Types the digits into the field the way the focus button and the boxes hand on focus. */
    static void type(SecureTextField field, String digits) {
        // Each digit goes into whichever box holds focus at that moment, so the field must move
        // focus to the next box after every setText.
        field.findViewById(R.id.widget_securetextfield_focusbutton).performClick();
        for (char c : digits.toCharArray()) {
            ((EditText) field.getRootView().findFocus()).setText(String.valueOf(c));
        }
    }

    @Test
    public void secureTextFieldTakesACode() {
        SecureTextField field = new SecureTextField(mScreen, null);
        mScreen.setContentView(field);
        field.setMinLength(4);

        type(field, "123");
        // With a minimum length of 4, three digits fail checkCode.
        assertFalse(field.checkCode());
        // The focus button is clicked again, so for the result to be 1234 it must focus the first
        // empty box, here the fourth.
        type(field, "4");
        assertEquals("1234", field.getSecureCode());
        assertTrue(field.checkCode());

        // a gap cuts the code
        ((EditText) field.findViewById(R.id.widget_securetextfield_editPin2)).setText("");
        // The boxes now hold 1, empty, 3, 4, and the code is read only up to the empty box, which
        // gives 1.
        assertEquals("1", field.getSecureCode());

        // the length shows that many boxes
        field.setLength(2);
        assertEquals(View.VISIBLE, field.findViewById(R.id.widget_securetextfield_editPin2).getVisibility());
        // Hidden boxes are INVISIBLE rather than GONE, so they still take up their space in the
        // row.
        assertEquals(View.INVISIBLE, field.findViewById(R.id.widget_securetextfield_editPin3).getVisibility());
    }

    @Test
    public void secureCodeDialogEnablesChangeForValidCodesOnly() {
        Dialogs.showSecurecodeDialog(mScreen, false, false, true, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SecureTextField appCode = (SecureTextField) dialog.findViewById(R.id.widget_securedialog_securetv1);
        View change = button(dialog, R.id.layout_dialogbuttons_ok);
        // With these arguments only the first code field is shown; the second is GONE.
        assertFalse(change.isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.widget_securedialog_securetv2).getVisibility());

        type(appCode, "43");
        assertFalse(change.isEnabled());
        type(appCode, "21");
        // Change stays disabled at two digits and is enabled at four.
        assertTrue(change.isEnabled());

        // The click both stores the typed code in BundleSettings and dismisses the dialog.
        change.performClick();
        assertEquals("4321", BundleSettings.getSecureAppCode());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void textOnlyDialogShowsOnlyTheGivenButtons() {
        final boolean[] okClicked = {false};
        // A null cancel text hides the cancel button and the separator next to it. The OK listener
        // runs on click, and the dialog is dismissed too.
        Dialogs.showTextOnlyDialog(mScreen, "Title", "Message", null, null, "OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClicked[0] = true;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.dialog_textonly_tvMessage)).getText().toString());
        assertEquals(View.GONE, button(dialog, R.id.layout_dialogbuttons_cancel).getVisibility());
        assertEquals(View.GONE, button(dialog, R.id.layout_dialogbuttons_sep2).getVisibility());

        button(dialog, R.id.layout_dialogbuttons_ok).performClick();
        assertTrue(okClicked[0]);
        assertFalse(dialog.isShowing());

        // With a cancel text, the cancel button and separator are visible, and cancel dismisses
        // the dialog even though no listener is given.
        Dialogs.showTextOnlyDialog(mScreen, "Title", "Message", "Cancel", null, "OK", null);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, button(dialog, R.id.layout_dialogbuttons_cancel).getVisibility());
        assertEquals(View.VISIBLE, button(dialog, R.id.layout_dialogbuttons_sep2).getVisibility());
        button(dialog, R.id.layout_dialogbuttons_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogClosesWithTheLastClose() {
        Dialogs.showLoadingDialog(mScreen);
        Dialogs.showLoadingDialog(mScreen);
        // Two shows followed by one close leave the dialog up; it goes away only on the second
        // close, so shows and closes are counted.
        Dialogs.closeLoadingDialog();
        assertTrue(Dialogs.isLoadingDialogShowing());
        Dialogs.closeLoadingDialog();
        assertFalse(Dialogs.isLoadingDialogShowing());
    }

    @Test
    public void loadingDialogIsNotShownOverAnotherDialogOfItsScreen() {
        Dialogs.showTextOnlyDialog(mScreen, "Title", "Message", null, null, "OK", null);
        Dialog text = ShadowDialog.getLatestDialog();
        // A text dialog is already open on this screen, so no loading dialog is added and the
        // latest dialog is still the text one.
        Dialogs.showLoadingDialog(mScreen);
        assertEquals(text, ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateButtonIsEnabledAtOneHundredPercent() {
        SeekBar seekBar = Dialogs.showSeekBarDialog(mScreen, "2.0", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View update = button(dialog, R.id.layout_dialogbuttons_ok);
        assertFalse(update.isEnabled());
        // Update stays disabled at 99 and is enabled only at 100, when the percent label reads
        // 100%.
        seekBar.setProgress(99);
        assertFalse(update.isEnabled());
        seekBar.setProgress(100);
        assertTrue(update.isEnabled());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.dialog_seekbar_tvPercent)).getText().toString());
    }
}
