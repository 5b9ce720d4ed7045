package im.zego.zim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.standin.ShadowZIMBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public abstract class ZIMTestBase {

    // What a callback or an event handler answered, in order.
    protected final List<Object[]> answers = new ArrayList<>();

    // Robolectric calls the resetters of its own shadows only: the stand-in's state goes here.
    @After
    public void resetStandIn() {
        ShadowZIMBridge.reset();
    }

    protected void record(Object... values) {
        answers.add(values);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ZIM create() {
        return ZIM.create(1234L, RuntimeEnvironment.getApplication());
    }

    // A new instance with the user logged in and the handler set.
    protected static ZIM login(String userID, ZIMEventHandler handler) {
        ZIM zim = create();
        if (handler != null) {
            zim.setEventHandler(handler);
        }
        ZIMUserInfo userInfo = new ZIMUserInfo();
        userInfo.userID = userID;
        userInfo.userName = userID + " name";
        // A one-element array lets the lambda store the answer, since a lambda may only capture
        // effectively final locals.
        ZIMError[] result = new ZIMError[1];
        zim.login(userInfo, "token", error -> result[0] = error);
        // The answer is queued on the main looper; without idling, result[0] is still null and the
        // assert throws.
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        return zim;
    }

    protected Object[] last() {
        // Throws IndexOutOfBoundsException when nothing has been recorded.
        return answers.get(answers.size() - 1);
    }
}
