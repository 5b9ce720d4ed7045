package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMConversation;
import im.zego.zim.entity.ZIMConversationChangeInfo;
import im.zego.zim.entity.ZIMConversationDeleteConfig;
import im.zego.zim.entity.ZIMConversationQueryConfig;
import im.zego.zim.entity.ZIMMessageDeleteConfig;
import im.zego.zim.enums.ZIMConversationEvent;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConversationTest extends ZIMTestBase {

    private final ZIMEventHandler handler = new ZIMEventHandler() {
        @Override
        public void onConversationChanged(ZIM zim, ArrayList<ZIMConversationChangeInfo> conversationChangeInfoList) {
            // Only the first change in each batch is recorded, so the asserts see one entry per
            // callback.
            ZIMConversationChangeInfo info = conversationChangeInfoList.get(0);
            record(info.event, info.conversation.conversationID, info.conversation.unreadMessageCount);
        }

        @Override
        public void onConversationTotalUnreadMessageCountUpdated(ZIM zim, int totalUnreadMessageCount) {
            record("total", totalUnreadMessageCount);
        }
    };

    /**
     * Fetches one page of at most count conversations, going on after next, or from the newest
     * when next is null. The callback fills the list, which is returned only after idle() so that
     * the answer is in.
     */
    private static List<ZIMConversation> list(ZIM zim, int count, ZIMConversation next) {
        List<ZIMConversation> list = new ArrayList<>();
        ZIMConversationQueryConfig config = new ZIMConversationQueryConfig();
        config.count = count;
        config.nextConversation = next;
        zim.queryConversationList(config, (conversations, error) -> list.addAll(conversations));
        idle();
        return list;
    }

    @Test
    public void conversationsFollowTheMessages() {
        ZIM alice = login("alice", null);
        ZIM bob = login("bob", handler);
        alice.sendPeerMessage(MessageTest.text("one"), "bob", null, (message, error) -> { });
        alice.sendPeerMessage(MessageTest.text("two"), "bob", null, (message, error) -> { });
        idle();
        // Each message gives a conversation event followed by a total-unread update: ADDED with 1
        // unread for the first, UPDATED with 2 for the second.
        assertArrayEquals(new Object[] {ZIMConversationEvent.ADDED, "alice", 1}, answers.get(0));
        assertArrayEquals(new Object[] {"total", 1}, answers.get(1));
        assertArrayEquals(new Object[] {ZIMConversationEvent.UPDATED, "alice", 2}, answers.get(2));
        assertArrayEquals(new Object[] {"total", 2}, answers.get(3));

        ZIMConversation conversation = list(bob, 10, null).get(0);
        assertEquals("alice", conversation.conversationID);
        assertEquals("alice name", conversation.conversationName);
        assertEquals(ZIMConversationType.PEER, conversation.type);
        assertEquals(2, conversation.unreadMessageCount);
        assertEquals("two", MessageTest.content(conversation.lastMessage));
        assertEquals(ZIMConversationNotificationStatus.NOTIFY, conversation.notificationStatus);

        // Cleared so the indexes below count from these two calls only.
        answers.clear();
        bob.clearConversationUnreadMessageCount("alice", ZIMConversationType.PEER, (id, type, error) -> record("cleared", id, error.code));
        bob.setConversationNotificationStatus(ZIMConversationNotificationStatus.DO_NOT_DISTURB, "alice", ZIMConversationType.PEER,
                (id, type, error) -> record("status", id, error.code));
        idle();
        // Clearing reports the conversation change and the new total of 0 before its own callback
        // runs.
        assertArrayEquals(new Object[] {ZIMConversationEvent.UPDATED, "alice", 0}, answers.get(0));
        assertArrayEquals(new Object[] {"total", 0}, answers.get(1));
        assertArrayEquals(new Object[] {"cleared", "alice", ZIMErrorCode.SUCCESS}, answers.get(2));
        assertArrayEquals(new Object[] {"status", "alice", ZIMErrorCode.SUCCESS}, last());
        conversation = list(bob, 10, null).get(0);
        assertEquals(0, conversation.unreadMessageCount);
        assertEquals(ZIMConversationNotificationStatus.DO_NOT_DISTURB, conversation.notificationStatus);

        bob.deleteAllMessage("alice", ZIMConversationType.PEER, new ZIMMessageDeleteConfig(), (id, type, error) -> { });
        idle();
        // Deleting every message keeps the conversation but leaves it with no last message; only
        // deleteConversation takes it off the list.
        assertNull(list(bob, 10, null).get(0).lastMessage);
        bob.deleteConversation("alice", ZIMConversationType.PEER, new ZIMConversationDeleteConfig(), (id, type, error) -> record("deleted", id, error.code));
        idle();
        assertArrayEquals(new Object[] {"deleted", "alice", ZIMErrorCode.SUCCESS}, last());
        assertEquals(List.of(), list(bob, 10, null));
    }

    @Test
    public void listPagesNewestFirstAndUnknownConversationsFail() {
        ZIM alice = login("alice", null);
        login("bob", null);
        login("carol", null);
        alice.sendPeerMessage(MessageTest.text("to bob"), "bob", null, (message, error) -> { });
        alice.createGroup(GroupTest.group("g1"), List.of(), (info, members, errors, error) -> { });
        idle();
        alice.sendGroupMessage(MessageTest.text("to g1"), "g1", null, (message, error) -> { });
        alice.sendPeerMessage(MessageTest.text("to carol"), "carol", null, (message, error) -> { });
        idle();
        List<String> ids = new ArrayList<>();
        // Pages of two, each going on from the last conversation of the page before, until an
        // empty page ends the walk; three conversations give pages of 2 and 1.
        for (List<ZIMConversation> page = list(alice, 2, null); !page.isEmpty(); page = list(alice, 2, page.get(page.size() - 1))) {
            for (ZIMConversation conversation : page) {
                ids.add(conversation.conversationID);
            }
        }
        // Newest first: carol got the latest message, then g1, then bob.
        assertEquals(List.of("carol", "g1", "bob"), ids);

        // An ID with no conversation fails with CONVERSATION_NOT_EXIST rather than succeeding with
        // nothing to clear.
        alice.clearConversationUnreadMessageCount("nobody", ZIMConversationType.PEER, (id, type, error) -> record(error.code));
        idle();
        assertArrayEquals(new Object[] {ZIMErrorCode.CONVERSATION_NOT_EXIST}, last());
    }
}
