/*
 * Checks that a peer conversation's history can be paged in both directions and that deleted
 * messages drop out of it. Before each test alice sends bob the texts m1 to m5. The page helper
 * runs one history query from bob's side, and walk chains pages together until a page comes back
 * empty.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMMessageDeleteConfig;
import im.zego.zim.entity.ZIMMessageQueryConfig;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class HistoryTest extends ZIMTestBase {

    private ZIM bob;

    @Before
    public void fiveMessages() {
        ZIM alice = login("alice", null);
        bob = login("bob", null);
        for (int i = 1; i <= 5; i++) {
            alice.sendPeerMessage(MessageTest.text("m" + i), "bob", null, (message, error) -> { });
        }
        // Waits so that all five messages have arrived before any test reads the history.
        idle();
    }

    private List<ZIMMessage> page(ZIMMessageQueryConfig config) {
        List<ZIMMessage> page = new ArrayList<>();
        bob.queryHistoryMessage("alice", ZIMConversationType.PEER, config, (conversationID, type, messages, error) -> page.addAll(messages));
        idle();
        return page;
    }

    // Walks the whole history, count messages at a time, each page going on from the last message of the one before.
    private List<String> walk(boolean reverse) {
        List<String> texts = new ArrayList<>();
        ZIMMessageQueryConfig config = new ZIMMessageQueryConfig();
        // With five messages and a count of 2, the walk gets pages of 2, 2 and 1 messages, then an
        // empty page that ends the loop.
        config.count = 2;
        config.reverse = reverse;
        for (List<ZIMMessage> page = page(config); !page.isEmpty(); page = page(config)) {
            for (ZIMMessage message : page) {
                texts.add(MessageTest.content(message));
            }
            config.nextMessage = page.get(page.size() - 1);
        }
        return texts;
    }

    @Test
    public void pagingWalksTheWholeHistoryBothWays() {
        // Without reverse the newest message comes first, and with reverse the oldest comes first.
        assertEquals(List.of("m5", "m4", "m3", "m2", "m1"), walk(false));
        assertEquals(List.of("m1", "m2", "m3", "m4", "m5"), walk(true));
    }

    @Test
    public void deletedMessagesLeaveTheHistory() {
        ZIMMessageQueryConfig config = new ZIMMessageQueryConfig();
        config.count = 2;
        // The first page without reverse holds the two newest messages, m5 and m4, so those are
        // the ones deleted.
        bob.deleteMessages(page(config), "alice", ZIMConversationType.PEER, new ZIMMessageDeleteConfig(),
                (conversationID, type, error) -> record(conversationID, type, error.code));
        idle();
        assertArrayEquals(new Object[] {"alice", ZIMConversationType.PEER, ZIMErrorCode.SUCCESS}, last());
        assertEquals(List.of("m3", "m2", "m1"), walk(false));

        // deleteAllMessage empties the conversation, so walk stops at its first, empty page.
        bob.deleteAllMessage("alice", ZIMConversationType.PEER, new ZIMMessageDeleteConfig(), (conversationID, type, error) -> record(error.code));
        idle();
        assertArrayEquals(new Object[] {ZIMErrorCode.SUCCESS}, last());
        assertEquals(List.of(), walk(false));
    }
}
