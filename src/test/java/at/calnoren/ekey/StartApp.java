package at.calnoren.ekey;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import firmwareserver.FirmwareServer;

/**
 * Starts the app as the phone does (README: `mvn -q test -Dtest=StartApp`): the firmware server
 * stand-in, the application and the launcher activity from the manifest, then each screen it goes
 * on to. Prints what the screen on top shows and saves it as screens/start.png. Not part of the
 * test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must be up before the app starts, because its start runs the firmware check.
        FirmwareServer server = FirmwareServer.start(FirmwareServer.PORT);
        try {
            Activity screen = AppTestSupport.startApp();
            // Follows each activity the current screen started until none is left, so the screen
            // printed is the one on top.
            for (Activity next = AppTestSupport.followStarted(screen); next != null; next = AppTestSupport.followStarted(screen)) {
                screen = next;
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.print(AppTestSupport.texts(screen.getWindow().getDecorView()));
            System.out.println("Screenshot: " + AppTestSupport.screenshot(screen, "start"));
        } finally {
            // Stopped even when the start fails, so the port is free for the next run.
            server.stop();
        }
    }
}
