/*
 * Checks that messages reach their receivers when several users are logged in on separate ZIM
 * instances in one process. Each user's handler passes the first message of every peer, room or
 * group delivery to received. That method adds it to the shared answers list as [receiver, kind,
 * from, type, content, sender], so after idle runs the main looper a test can assert the order of
 * deliveries. The tests cover the three conversation kinds, command bytes arriving unchanged, the
 * error codes for a sender who is logged out or not a member, and an image message refused by the
 * plain send call.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMBarrageMessage;
import im.zego.zim.entity.ZIMCommandMessage;
import im.zego.zim.entity.ZIMImageMessage;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMMessageType;
import im.zego.zim.internal.ZIMBridge;
import im.zego.zim.internal.ZIMImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MessageTest extends ZIMTestBase {

    /**
     * Sets only the message body; every other field keeps its default.
     */
    static ZIMTextMessage text(String text) {
        ZIMTextMessage message = new ZIMTextMessage();
        message.message = text;
        return message;
    }

    /**
     * Reads the body of the three message types sent here. Any other type reaches the cast at the
     * end and throws ClassCastException. Command bytes are decoded with the platform charset,
     * which is enough for the ASCII payloads used here.
     */
    static String content(ZIMMessage message) {
        if (message instanceof ZIMTextMessage) {
            return ((ZIMTextMessage) message).message;
        }
        if (message instanceof ZIMBarrageMessage) {
            return ((ZIMBarrageMessage) message).message;
        }
        return new String(((ZIMCommandMessage) message).message);
    }

    private ZIMEventHandler handler(String name) {
        return new ZIMEventHandler() {
            @Override
            public void onReceivePeerMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromUserID) {
                received(name, "peer", messageList, fromUserID);
            }

            @Override
            public void onReceiveRoomMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromRoomID) {
                received(name, "room", messageList, fromRoomID);
            }

            @Override
            public void onReceiveGroupMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromGroupID) {
                received(name, "group", messageList, fromGroupID);
            }
        };
    }

    /**
     * Only the first message of each delivered list is recorded, and an empty list would throw
     * IndexOutOfBoundsException.
     */
    private void received(String name, String kind, List<ZIMMessage> messages, String from) {
        ZIMMessage message = messages.get(0);
        record(name, kind, from, message.getType(), content(message), message.getSenderUserID());
    }

    @Test
    public void peerRoomAndGroupMessagesReachTheirReceivers() {
        // Alice owns room r1 and group g1, bob joins r1 and carol is added to g1 when it is
        // created. Each of the three sends below therefore has exactly one receiver besides the
        // sender. The idle runs every setup answer before anything is sent.
        ZIM alice = login("alice", handler("alice"));
        ZIM bob = login("bob", handler("bob"));
        login("carol", handler("carol"));
        ZIMRoomInfo room = new ZIMRoomInfo();
        room.roomID = "r1";
        alice.createRoom(room, (info, error) -> { });
        bob.joinRoom("r1", (info, error) -> { });
        alice.createGroup(GroupTest.group("g1"), List.of("carol"), (info, members, errors, error) -> { });
        idle();

        // A one-element array lets the lambda store the sender's copy, since a lambda can't assign
        // a local variable.
        ZIMMessage[] sent = new ZIMMessage[1];
        alice.sendPeerMessage(text("hi bob"), "bob", null, (message, error) -> sent[0] = message);
        ZIMCommandMessage command = new ZIMCommandMessage();
        command.message = "move".getBytes();
        bob.sendRoomMessage(command, "r1", null, (message, error) -> { });
        ZIMBarrageMessage barrage = new ZIMBarrageMessage();
        barrage.message = "wow";
        alice.sendGroupMessage(barrage, "g1", null, (message, error) -> { });
        // Three deliveries, in send order. For the room and group entries the from column holds
        // the room ID or group ID, not the user. The sender column still names the user who wrote
        // the message.
        idle();
        assertEquals(3, answers.size());
        assertArrayEquals(new Object[] {"bob", "peer", "alice", ZIMMessageType.TEXT, "hi bob", "alice"}, answers.get(0));
        assertArrayEquals(new Object[] {"alice", "room", "r1", ZIMMessageType.COMMAND, "move", "bob"}, answers.get(1));
        assertArrayEquals(new Object[] {"carol", "group", "g1", ZIMMessageType.BARRAGE, "wow", "alice"}, answers.get(2));
        assertEquals("hi bob", content(sent[0]));
        assertEquals("alice", sent[0].getSenderUserID());
        // An unsent message carries ID 0, so a positive ID shows that the callback got the stored
        // copy.
        assertTrue(sent[0].getMessageID() > 0);
    }

    @Test
    public void commandBytesArriveUnchanged() {
        ZIM alice = login("alice", null);
        List<byte[]> received = new ArrayList<>();
        login("bob", new ZIMEventHandler() {
            @Override
            public void onReceivePeerMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromUserID) {
                received.add(((ZIMCommandMessage) messageList.get(0)).message);
            }
        });
        // Covers all 256 byte values, 0 to 255, which hold -128 to 127 after the cast. Any lossy
        // text conversion on the way would change at least one of them.
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        ZIMCommandMessage command = new ZIMCommandMessage();
        command.message = data;
        alice.sendPeerMessage(command, "bob", null, (message, error) -> { });
        idle();
        assertArrayEquals(data, received.get(0));
    }

    @Test
    public void sendersMustBeLoggedInAndMembers() {
        ZIM alice = login("alice", null);
        ZIM bob = login("bob", null);
        ZIMRoomInfo room = new ZIMRoomInfo();
        room.roomID = "r1";
        alice.createRoom(room, (info, error) -> { });
        alice.createGroup(GroupTest.group("g1"), List.of(), (info, members, errors, error) -> { });
        // Bob is logged in but is a member of neither r1 nor g1, so these two sends fail on
        // membership. The logout comes after them so that the third send fails on login instead.
        bob.sendRoomMessage(text("x"), "r1", null, (message, error) -> record(error.code));
        bob.sendGroupMessage(text("x"), "g1", null, (message, error) -> record(error.code));
        bob.logout();
        bob.sendPeerMessage(text("x"), "alice", null, (message, error) -> record(error.code));
        // A native answer with no message still carries its error.
        long handle = ZIMBridge.getInstance();
        // Sequence -1 is never given to a call made here, so only the hand-fed answer below can
        // reach this callback. It carries an empty message string, and the callback must still
        // receive a null message together with the error code.
        ZIMImpl.getInstance(handle).messageSentCallbacks.put(-1, (message, error) -> record(message, error.code));
        ZIMBridge.onMessageSent(handle, -1, "", ZIMErrorCode.NOT_LOGGED_IN.value(), "not logged in");
        idle();
        // The four answers come in the order the calls were made: room, group, peer, then the
        // hand-fed one.
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_ROOM_MEMBER}, answers.get(0));
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_GROUP_MEMBER}, answers.get(1));
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_LOGGED_IN}, answers.get(2));
        assertArrayEquals(new Object[] {null, ZIMErrorCode.NOT_LOGGED_IN}, answers.get(3));
    }

    @Test
    public void aMediaMessageIsNotSentAsAPlainOne() {
        ZIM alice = login("alice", null);
        // The test expects the exception from the call itself, so no idle is needed.
        assertThrows(IllegalStateException.class, () -> alice.sendPeerMessage(new ZIMImageMessage("/tmp/a.png"), "bob", null, (message, error) -> { }));
    }
}
