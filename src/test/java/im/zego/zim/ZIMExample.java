/*
 * Runs a short session and prints what happens instead of asserting anything: two instances log in
 * and alice sends bob one text message. The main looper is idled once at the end, so the login
 * answers, the delivery to bob and alice's sent answer all run and print then.
 */
package im.zego.zim;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Two users log in, one sends the other a text message. Run alone: mvn -B test -Dtest=ZIMExample
@RunWith(RobolectricTestRunner.class)
public class ZIMExample {

    /**
     * Unlike ZIMTestBase.login, it neither idles nor checks the result, so the login line prints
     * only when the looper runs at the end.
     */
    static ZIM login(String userID, ZIMEventHandler handler) {
        ZIM zim = ZIM.create(1234L, RuntimeEnvironment.getApplication());
        zim.setEventHandler(handler);
        ZIMUserInfo userInfo = new ZIMUserInfo();
        userInfo.userID = userID;
        userInfo.userName = userID;
        zim.login(userInfo, "token", error -> System.out.println(userID + " logged in: " + error.code));
        return zim;
    }

    @Test
    public void run() {
        ZIM alice = login("alice", new ZIMEventHandler() { });
        login("bob", new ZIMEventHandler() {
            @Override
            public void onReceivePeerMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromUserID) {
                for (ZIMMessage message : messageList) {
                    System.out.println("bob received from " + fromUserID + ": " + ((ZIMTextMessage) message).message);
                }
            }
        });

        ZIMTextMessage message = new ZIMTextMessage();
        message.message = "Hello, Bob!";
        // sent is alice's copy of the message; its ID is printed with the error code.
        alice.sendPeerMessage(message, "bob", null, (sent, error) ->
                System.out.println("alice sent message " + sent.getMessageID() + ": " + error.code));

        // The answers come on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
