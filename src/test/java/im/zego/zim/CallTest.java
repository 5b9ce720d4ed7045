/*
 * Tests call invitations among three logged-in users. Every event and completion callback is
 * recorded as an array, and assertions check the order and contents of those records. Each test
 * starts from the threeUsers setup, acts through one user's client, and calls idle() before
 * reading records. The timeout cases move the main Looper's clock forward with Robolectric. The
 * tests fix several behaviours: an event to another user is recorded before the acting user's own
 * completion callback. Null configs behave like empty ones. Timeouts reach both invitee and
 * inviter. Non-participants, unknown calls and logged-out callers each get a specific error code.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMCallAcceptConfig;
import im.zego.zim.entity.ZIMCallCancelConfig;
import im.zego.zim.entity.ZIMCallInvitationAcceptedInfo;
import im.zego.zim.entity.ZIMCallInvitationCancelledInfo;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallInvitationRejectedInfo;
import im.zego.zim.entity.ZIMCallInviteConfig;
import im.zego.zim.enums.ZIMCallUserState;
import im.zego.zim.enums.ZIMErrorCode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CallTest extends ZIMTestBase {

    /**
     * One client per user, created again before every test by threeUsers.
     */
    private ZIM alice;
    private ZIM bob;
    private ZIM carol;
    /**
     * Set inside the invite completion callback, so later steps in a test may only read it after
     * idle() has returned.
     */
    private String callID;

    /**
     * Builds a listener that puts name first in every record, so the answers list shows which user
     * saw each event. Record shapes: received adds inviter, timeout and extendedData. Cancelled
     * adds inviter and extendedData. Accepted and rejected add invitee and extendedData. Timeout
     * adds nothing. "answers timed out" adds the list of invitees.
     */
    private ZIMEventHandler handler(String name) {
        return new ZIMEventHandler() {
            @Override
            public void onCallInvitationReceived(ZIM zim, ZIMCallInvitationReceivedInfo info, String callID) {
                record(name, "received", info.inviter, info.timeout, info.extendedData);
            }

            @Override
            public void onCallInvitationCancelled(ZIM zim, ZIMCallInvitationCancelledInfo info, String callID) {
                record(name, "cancelled", info.inviter, info.extendedData);
            }

            @Override
            public void onCallInvitationAccepted(ZIM zim, ZIMCallInvitationAcceptedInfo info, String callID) {
                record(name, "accepted", info.invitee, info.extendedData);
            }

            @Override
            public void onCallInvitationRejected(ZIM zim, ZIMCallInvitationRejectedInfo info, String callID) {
                record(name, "rejected", info.invitee, info.extendedData);
            }

            @Override
            public void onCallInvitationTimeout(ZIM zim, String callID) {
                record(name, "timeout");
            }

            @Override
            public void onCallInviteesAnsweredTimeout(ZIM zim, ArrayList<String> invitees, String callID) {
                // The invitees list is recorded as is, so assertArrayEquals can compare it
                // element-wise with List.of("bob"), since list equality ignores the implementation
                // class.
                record(name, "answers timed out", invitees);
            }
        };
    }

    /**
     * Runs before each test, so every test starts with alice, bob and carol logged in and each
     * using its own named handler.
     */
    @Before
    public void threeUsers() {
        alice = login("alice", handler("alice"));
        bob = login("bob", handler("bob"));
        carol = login("carol", handler("carol"));
    }

    /**
     * Sends an invite from alice with extendedData "video" and the given timeout in seconds. The
     * completion callback records ("sent", echoed timeout, number of failed invitees, error code),
     * for example ("sent", 30, 0, SUCCESS) for one online invitee.
     */
    private void invite(List<String> invitees, int timeout) {
        ZIMCallInviteConfig config = new ZIMCallInviteConfig();
        config.timeout = timeout;
        config.extendedData = "video";
        alice.callInvite(invitees, config, (id, info, error) -> {
            callID = id;
            record("sent", info.timeout, info.errorInvitees.size(), error.code);
        });
        // Callers read answers right after this returns, so it must not return before the
        // callbacks above have been recorded.
        idle();
    }

    @Test
    public void inviteReceiveAndAccept() {
        invite(List.of("bob"), 30);
        // Bob's received event is at index 0 and alice's own sent record at index 1, which fixes
        // the order: the invitee hears of the call before the inviter's callback runs.
        assertArrayEquals(new Object[] {"bob", "received", "alice", 30, "video"}, answers.get(0));
        assertArrayEquals(new Object[] {"sent", 30, 0, ZIMErrorCode.SUCCESS}, answers.get(1));

        ZIMCallAcceptConfig config = new ZIMCallAcceptConfig();
        config.extendedData = "ok";
        bob.callAccept(callID, config, (id, error) -> record("accept sent", id, error.code));
        idle();
        // Moving the clock past the 30-second timeout after bob has accepted checks that no
        // timeout fires. One stray timeout record would break the size check of 4 below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertArrayEquals(new Object[] {"alice", "accepted", "bob", "ok"}, answers.get(2));
        assertArrayEquals(new Object[] {"accept sent", callID, ZIMErrorCode.SUCCESS}, answers.get(3));
        assertEquals(4, answers.size());
    }

    @Test
    public void rejectAndCancel() {
        // Clearing answers after the invite means indexes 0 to 3 below are the reject and cancel
        // records alone.
        invite(List.of("bob", "carol"), 0);
        answers.clear();
        // Even with a null config the rejection goes through, and alice's record shows its
        // extendedData as the empty string.
        carol.callReject(callID, null, (id, error) -> record("reject sent", error.code));
        ZIMCallCancelConfig config = new ZIMCallCancelConfig();
        config.extendedData = "bye";
        // Cancel names both invitees, but carol has already rejected. She comes back in
        // errorInvitees, and only bob gets the cancelled event with "bye".
        alice.callCancel(List.of("bob", "carol"), callID, config, (id, errorInvitees, error) -> record("cancel sent", errorInvitees, error.code));
        idle();
        // Records alternate by action: the other side's event comes before the acting user's own
        // completion record, for the reject and then for the cancel.
        assertArrayEquals(new Object[] {"alice", "rejected", "carol", ""}, answers.get(0));
        assertArrayEquals(new Object[] {"reject sent", ZIMErrorCode.SUCCESS}, answers.get(1));
        assertArrayEquals(new Object[] {"bob", "cancelled", "alice", "bye"}, answers.get(2));
        assertArrayEquals(new Object[] {"cancel sent", List.of("carol"), ZIMErrorCode.SUCCESS}, answers.get(3));
    }

    @Test
    public void unansweredInviteesTimeOutOnBothSides() {
        invite(List.of("bob", "carol"), 10);
        // carol accepts, so bob is the only one still unanswered when the 10-second timeout ends;
        // her empty callback adds no record.
        carol.callAccept(callID, null, (id, error) -> { });
        idle();
        answers.clear();
        // Nothing has fired at 9 seconds, but after 2 more (11 in total) both timeout records
        // appear, so the 10-second limit falls between these checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, answers.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // bob gets a plain timeout, while alice is told which invitees never answered. That is
        // only bob; carol is left out because she accepted.
        assertArrayEquals(new Object[] {"bob", "timeout"}, answers.get(0));
        assertArrayEquals(new Object[] {"alice", "answers timed out", List.of("bob")}, answers.get(1));
        // Once timed out, bob is no longer a participant, so his late accept fails with
        // NOT_CALL_PARTICIPANT.
        bob.callAccept(callID, null, (id, error) -> record(error.code));
        idle();
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_CALL_PARTICIPANT}, last());
    }

    @Test
    public void offlineInviteesAndWrongCallersAreRefused() {
        // carol logs out before the invite so that she is the offline invitee.
        carol.logout();
        List<String> offline = new ArrayList<>();
        // A null invite config is accepted. The callback reads only the first failed invitee,
        // which the assertions below expect to be carol with state OFFLINE.
        alice.callInvite(List.of("bob", "carol"), null, (id, info, error) -> {
            callID = id;
            offline.add(info.errorInvitees.get(0).userID);
            record(info.errorInvitees.get(0).state);
        });
        idle();
        assertEquals(List.of("carol"), offline);
        assertArrayEquals(new Object[] {ZIMCallUserState.OFFLINE}, last());

        answers.clear();
        // Four misuse cases, checked in call order: a non-inviter cancels, the inviter accepts her
        // own call, an unknown call ID is rejected, and a logged-out user invites.
        bob.callCancel(List.of("bob"), callID, null, (id, errorInvitees, error) -> record(error.code));
        alice.callAccept(callID, null, (id, error) -> record(error.code));
        bob.callReject("nocall", null, (id, error) -> record(error.code));
        carol.callInvite(List.of("bob"), null, (id, info, error) -> record(error.code));
        idle();
        // bob is an invitee, not the inviter, so his cancel is refused. alice, as inviter,
        // likewise cannot accept; both get NOT_CALL_PARTICIPANT.
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_CALL_PARTICIPANT}, answers.get(0));
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_CALL_PARTICIPANT}, answers.get(1));
        // The made-up call ID gives CALL_NOT_EXIST, and carol, logged out since the start of the
        // test, gets NOT_LOGGED_IN.
        assertArrayEquals(new Object[] {ZIMErrorCode.CALL_NOT_EXIST}, answers.get(2));
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_LOGGED_IN}, answers.get(3));
    }
}
