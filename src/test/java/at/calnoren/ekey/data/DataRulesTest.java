/*
 * Checks data rules that hold without any screen: how model objects look in JSON and in a Parcel,
 * the order of the fingers, how status codes map to errors, and the answer timeout of a result
 * handler. The timeout test drives Robolectric's main looper by hand so it can step one
 * millisecond at a time.
 */
package at.calnoren.ekey.data;

import android.os.Parcel;

import at.calnoren.ekey.data.enums.BrightnessEnum;
import at.calnoren.ekey.data.enums.FingerEnum;
import at.calnoren.ekey.data.enums.HWExceptionEnum;
import at.calnoren.ekey.data.enums.UserStateEnum;
import at.calnoren.ekey.hwservice.handler.HWException;
import at.calnoren.ekey.hwservice.handler.ResultVoidHandler;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** JSON forms, parcels, finger sort order, status codes; the answer timeout. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void relaySwitchTimeTravelsInHalfSecondSteps() throws Exception {
        // Switch time is written in half-second steps: 2.5 s becomes 5, and 2.4 s also comes out
        // as 5. Reading goes the other way: 5 gives 2.5, while 1 gives 0.4 and is written out as 1
        // again.
        Relay relay = new Relay(1, "Door", true, true, 2.5, Relay.RelayType.Door);
        assertTrue(relay.getJsonString().contains("\"switchTime\":5"));
        relay.setSwitchTime(2.4);
        assertTrue(relay.getJsonString().contains("\"switchTime\":5"));

        ObjectMapper mapper = new ObjectMapper();
        assertEquals(2.5, mapper.readValue("{\"switchTime\":5}", Relay.class).getSwitchTime(), 0);
        Relay oneStep = mapper.readValue("{\"switchTime\":1}", Relay.class);
        assertEquals(0.4, oneStep.getSwitchTime(), 0);
        assertTrue(oneStep.getJsonString().contains("\"switchTime\":1"));
    }

    @Test
    public void fingerBrightnessAndStateAreNumbersInJson() throws Exception {
        User user = new User(3, "Eva");
        Relay relay = new Relay(0, "Door", true, true, 2, Relay.RelayType.Door);
        // Enums go out as numbers: FingerLeftRing as 2, BrightnessDimmed as 1 and INACTIVE as 0,
        // while state 1 reads back as ACTIVE.
        assertTrue(new Access(user, FingerEnum.FingerLeftRing, relay).getJsonString().contains("\"fingerId\":2"));
        BtDevice device = new BtDevice("1", 4, "2", "3", "4", false, BrightnessEnum.BrightnessDimmed, 5L);
        assertTrue(device.getJsonString().contains("\"brightness\":1"));
        user.setState(UserStateEnum.INACTIVE);
        assertTrue(user.getJsonString().contains("\"state\":0"));
        assertEquals(UserStateEnum.ACTIVE, new ObjectMapper().readValue("{\"id\":3,\"state\":1}", User.class).getState());
    }

    @Test
    public void accessWithUserAndRelaySurvivesParcel() {
        User user = new User(3, "Eva");
        user.setState(UserStateEnum.INACTIVE);
        Relay relay = new Relay(2, "Alarm", false, true, 0.4, Relay.RelayType.Alarm);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new Access(user, FingerEnum.FingerRightThumb, relay), 0);
        // Reading must start at the beginning of the parcel, where writeParcelable put the Access.
        parcel.setDataPosition(0);
        Access copy = parcel.readParcelable(Access.class.getClassLoader());
        parcel.recycle();

        assertEquals(FingerEnum.FingerRightThumb, copy.getFingerId());
        // The copy is a new object, so user and relay are compared by their toString forms.
        assertEquals(user.toString(), copy.getUser().toString());
        assertEquals(relay.toString(), copy.getRelay().toString());
    }

    @Test
    public void fingersSortFromLeftSmallToRightSmall() {
        List<FingerEnum> fingers = new ArrayList<>(Arrays.asList(FingerEnum.values()));
        // Sorting by getSortOrder must put the left small finger first, the left thumb at 4, the
        // right thumb at 5 and the right small finger at 9. The loop then proves the orders run 0,
        // 1, 2 and so on, with no gaps or repeats.
        fingers.sort((a, b) -> a.getSortOrder() - b.getSortOrder());
        assertEquals(FingerEnum.FingerLeftSmall, fingers.get(0));
        assertEquals(FingerEnum.FingerLeftThumb, fingers.get(4));
        assertEquals(FingerEnum.FingerRightThumb, fingers.get(5));
        assertEquals(FingerEnum.FingerRightSmall, fingers.get(9));
        for (int i = 0; i < fingers.size(); i++) {
            assertEquals(i, fingers.get(i).getSortOrder());
        }
    }

    @Test
    public void statusCodesMapToErrors() {
        assertEquals(HWExceptionEnum.AccessDenied, HWExceptionEnum.getEnumByValue(402));
        assertEquals(HWExceptionEnum.NoConnection, HWExceptionEnum.getEnumByValue(0));
        // A code with no mapping, such as 999, falls back to Unkown.
        assertEquals(HWExceptionEnum.Unkown, HWExceptionEnum.getEnumByValue(999));
    }

    @Test
    public void unansweredRequestTimesOutAndLateAnswerIsDropped() {
        final List<Object> got = new ArrayList<>();
        ResultVoidHandler handler = new ResultVoidHandler(1000) {
            @Override
            protected void onResult(Void result) {
                got.add("result");
            }

            @Override
            protected void onError(Exception ex) {
                got.add(((HWException) ex).getErrorType());
            }
        };
        // The handler's 1000 ms limit runs on the main looper. After 999 ms nothing has happened,
        // and one more millisecond reports ConnectionTimeout through onError.
        handler.startTimeout();
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.<Object>asList(HWExceptionEnum.ConnectionTimeout), got);

        // An answer that arrives after the timeout is dropped, so the list still holds only the
        // timeout.
        handler.onServiceResult(null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
    }
}
