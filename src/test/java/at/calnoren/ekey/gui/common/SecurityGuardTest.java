package at.calnoren.ekey.gui.common;

import android.content.Intent;

import at.calnoren.ekey.AppTestSupport;
import at.calnoren.ekey.application.EkeyApplication;
import at.calnoren.ekey.data.User;
import at.calnoren.ekey.gui.screens.AppCodeActivity_;
import at.calnoren.ekey.gui.screens.UserDetailsActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecurityGuardTest {

    /** The guard's state lives as long as the process; each test is a new start of the app. */
    @Before
    public void newProcess() throws Exception {
        // Every declared field must be static and either a boolean or a Set; any other type fails
        // the cast, and an instance field fails get(null).
        for (Field f : SecurityGuard.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType() == boolean.class) f.setBoolean(null, false);
            else ((Set<?>) f.get(null)).clear();
        }
        AppTestSupport.register();
    }

    private static ActivityController<UserDetailsActivity_> screen() {
        return Robolectric.buildActivity(UserDetailsActivity_.class,
                UserDetailsActivity_.intent(EkeyApplication.getApp()).mUser(new User(1, "Thomas Huber")).get()).setup();
    }

    private static Intent nextStarted() {
        return shadowOf(EkeyApplication.getApp()).getNextStartedActivity();
    }

    @Test
    public void asksOnceWhenTheAppComesBack() {
        // the start asks for the code itself; its screen covers the first one
        ActivityController<UserDetailsActivity_> first = screen();
        first.pause().stop();
        ActivityController<UserDetailsActivity_> second = screen();
        // The second screen comes up while the first is stopping, so the guard asks nothing.
        assertNull(nextStarted());

        // between the app's own screens
        ActivityController<UserDetailsActivity_> third = screen();
        second.pause().stop();
        assertNull(nextStarted());

        // to the background and back
        third.pause().stop();
        third.restart().resume();
        // Coming back from the background opens the code screen once.
        assertEquals(AppCodeActivity_.class.getName(), nextStarted().getComponent().getClassName());

        // the code screen covers it; after the right code no second ask
        third.pause().stop();
        screen();
        // After the code screen, the next screen asks nothing again.
        assertNull(nextStarted());
    }
}
