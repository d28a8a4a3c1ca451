/*
 * Drives the firmware flow against a local firmware server that is started before each test and
 * stopped after it. Two tests start the main tabs and watch the start-up check either store and
 * notify an update or store nothing. Two open the fingerscanner page with an update preset in
 * BundleSettings and follow the download either to its end or to an error. One calls the web
 * service directly and checks the downloaded bytes and their hash, and one checks how handled
 * errors are reported. Results come from background threads, so every wait goes through
 * AppTestSupport.waitFor.
 */
package at.calnoren.ekey;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.BtDevice;
import at.calnoren.ekey.data.BundleSettings;
import at.calnoren.ekey.data.FirmwareSettings_;
import at.calnoren.ekey.data.FirmwareUpdate;
import at.calnoren.ekey.data.enums.BrightnessEnum;
import at.calnoren.ekey.database.DatabaseManager;
import at.calnoren.ekey.gui.screens.HomeViewPagerActivity_;
import at.calnoren.ekey.gui.screens.MainTabActivity_;
import at.calnoren.ekey.hwservice.handler.ResultHandler;
import at.calnoren.ekey.webservice.WebService;

import com.crittercism.app.Crittercism;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import crittercism.android.ReportQueue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import firmwareserver.FirmwareServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firmware check at start, firmware update on the fingerscanner page, firmware data. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    /**
     * Serial number of the scanner that the server offers newer firmware for; the start-up test
     * expects it back in the stored firmware settings.
     */
    private static final String SCANNER = "80164940120165";
    /**
     * Firmware version the server offers. The resource file the download is compared with carries
     * the same version, and a device stored with it counts as up to date.
     */
    private static final String NEWEST = "6030600";

    /**
     * Started fresh in setUp. A test that stops it early sets it to null, so tearDown does not
     * stop it a second time.
     */
    private FirmwareServer mServer;
    private EkeyApplication mApp;

    @Before
    public void setUp() throws Exception {
        mServer = FirmwareServer.start(FirmwareServer.PORT);
        mApp = EkeyApplication.getApp();
        AppTestSupport.register();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** The scanner's newer firmware is stored and notified. */
    @Test
    public void startStoresNewerFirmwareAndNotifies() throws Exception {
        startMainTabs();
        // The check runs in the background, so the test waits for the firmware flag instead of
        // asserting right after the start.
        AppTestSupport.waitFor("the firmware check", () -> BundleSettings.isFirmwareAvailable(mApp));

        FirmwareSettings_ settings = BundleSettings.getFirmwareSettings(mApp);
        assertEquals(NEWEST, settings.versionNumber().get());
        assertEquals(SCANNER, settings.serialNumber().get());
        assertEquals(BundleSettings.FIRMWARE_TYPE_SCANNER, (int) settings.type().get());
        // The notification is looked up by id 1234 on the shadowed NotificationManager, and its
        // text must carry the update's change log.
        Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
        assertEquals(mApp.getString(R.string.notification_firmware_title), shadowOf(notification).getContentTitle());
        assertTrue(shadowOf(notification).getContentText().toString().contains("Faster finger recognition"));
    }

    /** Scanner and control unit up to date, nothing is stored. */
    @Test
    public void startWithNewestFirmwareStoresNothing() throws Exception {
        // The stored device already runs NEWEST on the scanner serial, so neither check finds
        // anything newer to store.
        DatabaseManager.getInstance().createDevice(new BtDevice(NEWEST, 4, SCANNER, "1493231", "80004312120004", false, BrightnessEnum.BrightnessDimmed, 4455778554235698L));
        // count the background tasks, to know when both checks are answered
        final AtomicInteger running = new AtomicInteger();
        final ExecutorService pool = Executors.newCachedThreadPool();
        // Each task is counted before it is handed to the pool, so the count cannot read zero
        // between submission and start. The finally lowers the count even when the task throws.
        BackgroundExecutor.setExecutor(task -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        try {
            startMainTabs();
            // Zero running tasks is not enough on its own, because answers may still be posted to
            // the main looper; the wait also needs that looper idle.
            AppTestSupport.waitFor("both checks", () -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } finally {
            // Puts a plain scheduled pool back, even when the wait fails, so later code no longer
            // goes through the counting wrapper.
            BackgroundExecutor.setExecutor(Executors.newScheduledThreadPool(4));
        }

        // With nothing newer there is no flag and no notification under id 1234.
        assertFalse(BundleSettings.isFirmwareAvailable(mApp));
        assertNull(shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234));
    }

    /** Confirm, download, transfer to 100, settings cleared, row hidden. */
    @Test
    public void fingerscanPageUpdatesFirmware() throws Exception {
        View row = startUpdate();
        // After OK in the confirm dialog, the newest dialog is the progress dialog that holds the
        // seek bar.
        Dialog progress = ShadowDialog.getLatestDialog();
        SeekBar bar = progress.findViewById(R.id.dialog_seekbar_seek);
        // Clearing the firmware settings is the last visible effect of a finished update, so it
        // marks the end of the wait.
        AppTestSupport.waitFor("the update", () -> !BundleSettings.isFirmwareAvailable(mApp));

        assertEquals(100, bar.getProgress());
        assertFalse(progress.isShowing());
        assertEquals(View.GONE, row.getVisibility());
    }

    /** A server that is not reachable is reported and nothing is cleared. */
    @Test
    public void unreachableServerIsReported() throws Exception {
        // Stopped before the update starts, so the download cannot reach the server; set to null
        // so tearDown skips it.
        mServer.stop();
        mServer = null;
        startUpdate();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The error shows up as a new dialog in place of the progress dialog, and that change is
        // what the wait watches for.
        AppTestSupport.waitFor("the error", () -> ShadowDialog.getLatestDialog() != progress);

        assertFalse(progress.isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(AppTestSupport.texts(error.getWindow().getDecorView()).contains(mApp.getString(R.string.error_unknown)));
        // The stored update survives the failure, so it can still be offered.
        assertEquals(NEWEST, BundleSettings.getFirmwareSettings(mApp).versionNumber().get());
    }

    /** The server's update carries the firmware, its hash holds, a tampered one not. */
    @Test
    public void firmwareHashIsChecked() throws Exception {
        final FirmwareUpdate[] got = new FirmwareUpdate[1];
        // Called directly, without any screen. The handler puts the result in the one-slot array,
        // which the lambda can read.
        WebService.getInstance().getFirmwareUpdate(SCANNER, NEWEST, new ResultHandler<FirmwareUpdate>() {
            @Override
            protected void onResult(FirmwareUpdate result) {
                got[0] = result;
            }
        });
        AppTestSupport.waitFor("the download", () -> got[0] != null);

        // The firmware bytes must match the resource file byte for byte, and the hash carried with
        // them must hold.
        assertArrayEquals(read("/firmware/scanner_6030600.bin"), got[0].getFirmwareData());
        assertTrue(got[0].checkHash());

        // The tampering goes through the JSON form. The Base64 FirmwareHash is decoded, its first
        // byte is raised by one and written back, and the tree is read into a new FirmwareUpdate.
        // A byte of 127 wraps to -128, which is still a different value, so the check must fail
        // whatever the first byte is.
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode json = mapper.valueToTree(got[0]);
        byte[] hash = Base64.getDecoder().decode(json.get("FirmwareHash").getTextValue());
        hash[0]++;
        json.put("FirmwareHash", Base64.getEncoder().encodeToString(hash));
        assertFalse(mapper.treeToValue(json, FirmwareUpdate.class).checkHash());
    }

    /** An unknown error is recorded as a handled exception, not while opted out. */
    @Test
    public void unknownErrorIsRecordedUnlessOptedOut() throws Exception {
        // The first error is sent while reporting is on. After the opt-out the second must not add
        // a report, so the queue holds exactly one, carrying the first exception.
        MainTabActivity_ main = startMainTabs();
        IllegalStateException error = new IllegalStateException("unknown");
        main.handleUnknownError(error);
        Crittercism.setOptOutStatus(true);
        main.handleUnknownError(new IllegalStateException("while opted out"));

        assertEquals(1, ReportQueue.getReports().size());
        assertEquals(error, ReportQueue.getReports().get(0).throwable);
        assertEquals("he", ReportQueue.getReports().get(0).c);
    }

    private MainTabActivity_ startMainTabs() throws Exception {
        BundleSettings.setDisclaimerRead(true);
        return (MainTabActivity_) AppTestSupport.start(MainTabActivity_.intent(mApp).mIsCodeEntered(true).get());
    }

    /** Opens the fingerscanner page with a stored update, taps it and goes on; returns its row. */
    private View startUpdate() throws Exception {
        // Row index 1 of the list is taken as the row with the update button. The row is returned
        // so the caller can check afterwards that it is hidden.
        BundleSettings.setFirmwareAvailable(mApp, SCANNER, NEWEST, "Faster finger recognition", BundleSettings.FIRMWARE_TYPE_SCANNER);
        HomeViewPagerActivity_ pages = (HomeViewPagerActivity_) AppTestSupport.start(HomeViewPagerActivity_.intent(mApp).mPageIndex(2).get());
        ListView list = pages.findViewById(R.id.fragment_fscanner_list);
        View row = list.getChildAt(1);
        row.findViewById(R.id.cell_fragment_fscanner_btnfirmwareupdate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialogbuttons_ok).performClick();
        return row;
    }

    private byte[] read(String resource) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the whole class-path resource into memory in chunks of 4096 bytes until the
        // stream reports no more bytes.
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
