/*
 * Fragment that lists information cells about the fingerprint scanner device. onCreate builds the
 * list adapter and fills it with a text cell from the device stored in the database and, when the
 * firmware settings report an available update, a firmware cell. afterViews then gives that
 * adapter to the ListView, so it relies on onCreate having run first. Each FScannerInfoItem is a
 * LinearLayout that builds its own child views the first time the adapter shows it. The firmware
 * cell's button runs a two-stage update: the web service downloads the binary, the hardware
 * service writes it to the device, and a seek-bar dialog tracks progress from 0 to 100.
 */
package at.calnoren.ekey.gui.screens.homeviewpager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.calnoren.ekey.R;
import at.calnoren.ekey.data.BtDevice;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.data.FirmwareUpdate;
import at.calnoren.ekey.database.DatabaseManager;
import at.calnoren.ekey.gui.base.BaseFragment;
import at.calnoren.ekey.gui.widgets.Dialogs;
import at.calnoren.ekey.hwservice.handler.FirmwareResultHandler;
import at.calnoren.ekey.hwservice.handler.ResultDeviceHandler;
import at.calnoren.ekey.hwservice.handler.ResultHandler;
import at.calnoren.ekey.hwservice.service.HWServiceManager;
import at.calnoren.ekey.util.Util;
import at.calnoren.ekey.webservice.WebService;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import java.sql.SQLException;
import java.util.List;

/**
 * The layout id named here is the one inflated for this fragment's view.
 */
@EFragment(R.layout.fragment_fingerscan)
public class FingerscanFragment extends BaseFragment {


    /* MEMBERS */
    // LOGTAG
    private final static String LOG_TAG = "FingerscanFragment";
    // VIEWS
    @ViewById(R.id.fragment_fscanner_list)
    ListView mList;
    // MEMBERS
    private ArrayAdapter<FScannerInfoItem> mListAdapter;
    /**
     * Read from the database in onCreate; its serial number and software version fill the first
     * cell's text.
     */
    private BtDevice mDevice = null;
    private boolean inflated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set that this will fragment adds to OptionsMenu
        setHasOptionsMenu(true);

        // ListAdapter that generates ListView content
        mListAdapter = new ArrayAdapter<FScannerInfoItem>(getActivity(), 0) {
            // The item itself is the row view, since each item is a LinearLayout.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FScannerInfoItem cell = getItem(position);
                // Each item inflates its own layout on its first getView call only, so the list's
                // later calls don't add it again; convertView is not reused.
                if (cell.getChildCount() == 0)
                    cell.inflate();
                // Sets horizontal padding of Util.DPI2PX(15) on both sides and none on top and
                // bottom, on every call.
                cell.setPadding(Util.DPI2PX(15), 0, Util.DPI2PX(15), 0);
                return cell;
            }

            // A row counts as enabled only if its cell is clickable, so taps on other cells are
            // not delivered as item clicks.
            public boolean isEnabled(int position) {
                return getItem(position).isClickable();
            }

        };

        try {
            // If the database lookup fails, the list stays empty and the error is shown. If
            // getDevice returns null, the call on the next line throws, and that is not caught here.
            mDevice = DatabaseManager.getInstance().getDevice();
            // The text resource takes the serial number and the software version as its two format
            // arguments.
            mListAdapter.add(new FScannerInfoItem(getActivity(), getString(R.string.fingerscanner_fingerscanner_title), getString(R.string.fingerscanner_fingerscanner_txt, mDevice.getSerialNumber(), mDevice.getSwVersion()), FScannerInfoItemType.Text));

        // The firmware cell is added only when the stored settings flag an available update, and
        // its text includes the stored version number.
        if(BundleSettings.isFirmwareAvailable(getActivity()))
            mListAdapter.add(new FScannerInfoItem(getActivity(),getString(R.string.fingerscanner_firmware_title),
                    getString(R.string.fingerscanner_firmware_update, BundleSettings.getFirmwareSettings(getActivity()).versionNumber().get()),
                    FScannerInfoItemType.Firmware));
        }catch (SQLException e){ e.printStackTrace(); handleUnknownError(e); }
    }


    /**
     * One list row: keeps a title, text and type, and builds its child views in inflate; only the
     * firmware type gets an update button.
     */
    class FScannerInfoItem extends LinearLayout{

        private String title;
        private String text;
        private FScannerInfoItemType type;
        private List<ToggleButton> btnList;
        private Button btnFirmware;
        private Context context;

        /**
         * The context is kept in its own field because the confirm and progress dialogs opened
         * from the update button are shown with it.
         */
        FScannerInfoItem(Context context, String title, String text, FScannerInfoItemType type){
            super(context);
            this.title = title;
            this.text = text;
            this.type = type;
            this.context = context;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public FScannerInfoItemType getType() {
            return type;
        }

        public void setType(FScannerInfoItemType type) {
            this.type = type;
        }

        /**
         * Adds the cell layout as children of this item, so every findViewById below searches that
         * attached layout.
         */
        public void inflate(){
            boolean attachToParent = true;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToParent true the inflater returns the parent, so rootView is this item,
            // and hiding it later hides the whole row.
            final View rootView = inflater.inflate(R.layout.cell_fragment_fscanner, this, attachToParent);

            // Set Titlename
            ((TextView) findViewById(R.id.cell_fragment_fscanner_titel)).setText(this.title);

            // Any type other than Firmware, Text and Brightness included, takes the default
            // branch, which starts a device login and shows the text.
            switch (this.type){
                default:
                    // Log in to the device with the stored serial number
                    HWServiceManager.getInstance().login(BundleSettings.getSerialnumber(), new ResultDeviceHandler() {

                        @Override
                        protected void onError(Exception ex) {
                            super.onError(ex);
                            // Errors that handleBtError reports as not handled go on to the
                            // generic error handler.
                            if (!handleBtError(ex)) {
                                handleUnknownError(ex);
                            }
                        }

                        @Override
                        protected void onResult(BtDevice result) {
                            // The logged-in device passed to this callback is not used any further
                            // here.
                            super.onResult(result);

                        }
                    });

                    // The text is shown right away, without waiting for the login to finish.
                    showText();

                    break;

                case Firmware:
                    showText();
                    btnFirmware = (Button) findViewById(R.id.cell_fragment_fscanner_btnfirmwareupdate);
                    btnFirmware.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Version, serial number and firmware type are read from the
                                // stored settings at click time, not when the cell was built.
                                final String version = BundleSettings.getFirmwareSettings(getActivity()).versionNumber().get();
                                final String serial = BundleSettings.getFirmwareSettings(getActivity()).serialNumber().get();
                                final int firmwareType = BundleSettings.getFirmwareSettings(getActivity()).type().get();

                                // The update only starts once the user confirms with the go-on
                                // button; the cancel button gets a null listener.
                                Dialogs.showTextOnlyDialog(context, getString(R.string.dialog_textonly_title_updateFirmware),
                                        getString(R.string.dialog_textonly_message_updatefirmware, version),

                                        getString(R.string.cancel), null, getString(R.string.goon), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Tapping cancel in the progress dialog asks the
                                                // hardware service to stop the running update.
                                                View.OnClickListener onCancelProgress = new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Cancel firmware update
                                                        HWServiceManager.getInstance().cancelFirmwareUpdate();
                                                    }
                                                };
                                                // The dialog hands back its seek bar, which every
                                                // later callback below updates.
                                                final SeekBar seekBar = Dialogs.showSeekBarDialog(context, version, onCancelProgress);
                                                seekBar.setProgress(0);

                                                // First: download firmware binaries
                                                WebService.getInstance().getFirmwareUpdate(serial, version, new ResultHandler<FirmwareUpdate>() {
                                                    // The download counts as the first half of the bar,
                                                    // so on success it is set to 50 before the device
                                                    // transfer starts.
                                                    @Override
                                                    protected void onResult(FirmwareUpdate update) {
                                                        // firmware
                                                        seekBar.setProgress(50);

                                                        // Writes the downloaded binary to the device,
                                                        // passing the firmware type read from the settings.
                                                        HWServiceManager.getInstance().updateFirmware(update.getFirmwareData(), new FirmwareResultHandler() {
                                                            @Override
                                                            protected void onProgress(int total, int progress) {
                                                                // Maps device progress onto 50 to 100: for 30 of
                                                                // 120, (30/120)*50 is 12.5, truncated to 12, plus 50
                                                                // gives 62. The float cast avoids integer division,
                                                                // which would give 0 until progress reached total.
                                                                int percent = (int) (((float) progress / total) * 50);
                                                                percent += 50;

                                                                Log.d(LOG_TAG, "Firmware Update Progress: " + percent);

                                                                seekBar.setProgress(percent);
                                                            }

                                                            @Override
                                                            protected void onResult(Void result) {
                                                                Log.d(LOG_TAG, "Firmware Update finished.");
                                                                // finished
                                                                seekBar.setProgress(100);

                                                                // After the dialog closes, the stored firmware
                                                                // settings are cleared and, since rootView is this
                                                                // item, the firmware row is hidden.
                                                                Dialogs.closeProgressDialog();
                                                                BundleSettings.clearFirmwareSettings(getActivity());

                                                                rootView.setVisibility(GONE);
                                                            }

                                                            @Override
                                                            protected void onCancelled(Void result) {
                                                                super.onCancelled(result);
                                                                Log.d(LOG_TAG, "Firmware Update has been cancelled by the user.");
                                                                Dialogs.closeProgressDialog();
                                                            }

                                                            @Override
                                                            protected void onError(Exception ex) {
                                                                // The progress dialog is closed first, then the
                                                                // error goes to handleBtError and, if not handled
                                                                // there, to the generic handler.
                                                                Dialogs.closeProgressDialog();
                                                                super.onError(ex);
                                                                if (!handleBtError(ex)) {
                                                                    handleUnknownError(ex);
                                                                }
                                                            }
                                                        }, firmwareType
                                                        );
                                                        // The parent's onResult runs only after
                                                        // updateFirmware has been called.
                                                        super.onResult(update);
                                                    }

                                                    @Override
                                                    protected void onError(Exception ex) {
                                                        // A failed download closes the dialog and takes the
                                                        // same error path, so the device transfer is never
                                                        // started.
                                                        Dialogs.closeProgressDialog();
                                                        super.onError(ex);
                                                        if (!handleBtError(ex)) {
                                                            handleUnknownError(ex);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                            }
                    });

                    // The update button is made visible only in the firmware branch.
                    btnFirmware.setVisibility(VISIBLE);
                    break;
            }
        }

        /**
         * Shows the item's text in the cell's text view and lets it wrap over several lines.
         */
        private void showText(){
            TextView textView = (TextView) findViewById(R.id.cell_fragment_fscanner_text);
            // Set Properties for this TextView
            textView.setSingleLine(false);

            // Set Text
            textView.setText(this.text);
            textView.setVisibility(VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item finishes the host activity, and returning true marks the selection as
        // consumed.
        getActivity().finish();
        return true;
    }

    @AfterViews
    protected void afterViews() {
        // Runs once the views are bound; the adapter already holds the cells added in onCreate.
        mList.setAdapter(mListAdapter);
    }

    /**
     * Brightness has no branch of its own in inflate and is handled like Text.
     */
    public enum FScannerInfoItemType {
        Text,
        Brightness,
        Firmware
    }
}
