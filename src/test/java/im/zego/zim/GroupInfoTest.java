/*
 * Checks that group name, avatar, notice and attribute changes reach the group's other members and
 * show up in later queries, and that a non-member can neither read nor change them. Bob's handler
 * turns each update event into a recorded row tagged by kind. The tests then compare the answers
 * list by position: for each update call, the member event row comes before the caller's own
 * callback row. The attributes helper queries g1 on behalf of any client and waits with idle()
 * before returning what the callback put in the map.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMGroupAdvancedConfig;
import im.zego.zim.entity.ZIMGroupAttributesUpdateInfo;
import im.zego.zim.entity.ZIMGroupOperatedInfo;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMGroupAttributesUpdateAction;
import im.zego.zim.enums.ZIMGroupMessageNotificationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GroupInfoTest extends ZIMTestBase {

    /**
     * Records a row for each of the four update events, with the operator's userID last or next to
     * last, so tests can check who made each change.
     */
    private final ZIMEventHandler bobHandler = new ZIMEventHandler() {
        @Override
        public void onGroupNameUpdated(ZIM zim, String groupName, ZIMGroupOperatedInfo operatedInfo, String groupID) {
            record("name", groupName, operatedInfo.userID, groupID);
        }

        @Override
        public void onGroupAvatarUrlUpdated(ZIM zim, String groupAvatarUrl, ZIMGroupOperatedInfo operatedInfo, String groupID) {
            record("avatar", groupAvatarUrl, operatedInfo.userID, groupID);
        }

        @Override
        public void onGroupNoticeUpdated(ZIM zim, String groupNotice, ZIMGroupOperatedInfo operatedInfo, String groupID) {
            record("notice", groupNotice, operatedInfo.userID, groupID);
        }

        @Override
        public void onGroupAttributesUpdated(ZIM zim, ArrayList<ZIMGroupAttributesUpdateInfo> infos, ZIMGroupOperatedInfo operatedInfo, String groupID) {
            // Writes one row per update info, so a set call and a delete call produce two rows in
            // call order.
            for (ZIMGroupAttributesUpdateInfo info : infos) {
                record("attributes", info.action, info.groupAttributes, operatedInfo.userID);
            }
        }
    };

    /**
     * Null keys ask for every attribute, while a list asks only for those keys, so a key that was
     * deleted yields an empty map. The callback fills the map, which is why idle() must run before
     * the map is returned.
     */
    private Map<String, String> attributes(ZIM zim, List<String> keys) {
        Map<String, String> result = new HashMap<>();
        if (keys == null) {
            zim.queryGroupAllAttributes("g1", (groupID, attributes, error) -> result.putAll(attributes));
        } else {
            zim.queryGroupAttributes(keys, "g1", (groupID, attributes, error) -> result.putAll(attributes));
        }
        idle();
        return result;
    }

    /**
     * Alice creates g1 with bob as invitee, a notice and one attribute. She then renames it,
     * changes its avatar and notice, and later adds and removes attributes, checking bob's events
     * and queries at each step.
     */
    @Test
    public void infoAndAttributesChangeForEveryMember() {
        ZIM alice = login("alice", null);
        ZIM bob = login("bob", bobHandler);
        ZIMGroupAdvancedConfig config = new ZIMGroupAdvancedConfig();
        config.groupNotice = "welcome";
        // Map.of gives an immutable map, and here it is copied into a HashMap before being handed
        // to the config.
        config.groupAttributes = new HashMap<>(Map.of("topic", "cats"));
        alice.createGroup(GroupTest.group("g1"), List.of("bob"), config, (info, members, errors, error) ->
                record("created", info.groupNotice, info.groupAttributes));
        idle();
        assertArrayEquals(new Object[] {"created", "welcome", Map.of("topic", "cats")}, last());

        // Cleared so that indexes 0 to 5 below count only the rows from the three updates.
        answers.clear();
        alice.updateGroupName("pals", "g1", (groupID, name, error) -> record("name set", name, error.code));
        alice.updateGroupAvatarUrl("http://avatar/g1", "g1", (groupID, url, error) -> record("avatar set", url, error.code));
        alice.updateGroupNotice("hello", "g1", (groupID, notice, error) -> record("notice set", notice, error.code));
        idle();
        assertArrayEquals(new Object[] {"name", "pals", "alice", "g1"}, answers.get(0));
        assertArrayEquals(new Object[] {"name set", "pals", ZIMErrorCode.SUCCESS}, answers.get(1));
        assertArrayEquals(new Object[] {"avatar", "http://avatar/g1", "alice", "g1"}, answers.get(2));
        assertArrayEquals(new Object[] {"avatar set", "http://avatar/g1", ZIMErrorCode.SUCCESS}, answers.get(3));
        assertArrayEquals(new Object[] {"notice", "hello", "alice", "g1"}, answers.get(4));
        assertArrayEquals(new Object[] {"notice set", "hello", ZIMErrorCode.SUCCESS}, answers.get(5));

        alice.sendGroupMessage(MessageTest.text("hi"), "g1", null, (message, error) -> { });
        idle();
        bob.setConversationNotificationStatus(ZIMConversationNotificationStatus.DO_NOT_DISTURB, "g1", ZIMConversationType.GROUP, (id, type, error) -> { });
        // The query shows both the fresh name, avatar and notice and the attribute from creation,
        // and it reports bob's do-not-disturb conversation setting as the group message
        // notification status.
        bob.queryGroupInfo("g1", (info, error) -> record(info.baseInfo.groupName, info.baseInfo.groupAvatarUrl, info.groupNotice,
                info.groupAttributes, info.notificationStatus));
        idle();
        assertArrayEquals(new Object[] {"pals", "http://avatar/g1", "hello", Map.of("topic", "cats"),
                ZIMGroupMessageNotificationStatus.DO_NOT_DISTURB}, last());

        answers.clear();
        // Both calls are queued before one idle(), and their event and callback rows alternate in
        // call order.
        alice.setGroupAttributes(new HashMap<>(Map.of("size", "3")), "g1", (groupID, errorKeys, error) -> record("set", error.code));
        alice.deleteGroupAttributes(List.of("topic"), "g1", (groupID, errorKeys, error) -> record("deleted", error.code));
        idle();
        assertArrayEquals(new Object[] {"attributes", ZIMGroupAttributesUpdateAction.SET, Map.of("size", "3"), "alice"}, answers.get(0));
        assertArrayEquals(new Object[] {"set", ZIMErrorCode.SUCCESS}, answers.get(1));
        // The delete event carries the removed key with its old value, topic → cats, not just the
        // key.
        assertArrayEquals(new Object[] {"attributes", ZIMGroupAttributesUpdateAction.DELETE, Map.of("topic", "cats"), "alice"}, answers.get(2));
        assertArrayEquals(new Object[] {"deleted", ZIMErrorCode.SUCCESS}, answers.get(3));
        // Afterwards only size remains, and asking for the deleted key by name returns an empty
        // map.
        assertEquals(Map.of("size", "3"), attributes(bob, null));
        assertEquals(Map.of(), attributes(bob, List.of("topic")));
    }

    /**
     * Bob is not in g1, because it was created with no invitees. Each of his four calls fails with
     * NOT_GROUP_MEMBER, and his set attempt leaves alice's view of the attributes empty.
     */
    @Test
    public void onlyMembersSeeOrChangeInfoAndAttributes() {
        ZIM alice = login("alice", null);
        ZIM bob = login("bob", null);
        alice.createGroup(GroupTest.group("g1"), List.of(), (info, members, errors, error) -> { });
        bob.updateGroupName("mine", "g1", (groupID, name, error) -> record(error.code));
        bob.queryGroupInfo("g1", (info, error) -> record(error.code));
        bob.setGroupAttributes(new HashMap<>(Map.of("a", "b")), "g1", (groupID, errorKeys, error) -> record(error.code));
        bob.queryGroupAllAttributes("g1", (groupID, attributes, error) -> record(error.code));
        idle();
        // There are exactly four rows, one per call, because bob has no handler to add event rows.
        assertEquals(4, answers.size());
        for (Object[] answer : answers) {
            assertArrayEquals(new Object[] {ZIMErrorCode.NOT_GROUP_MEMBER}, answer);
        }
        assertEquals(Map.of(), attributes(alice, null));
    }
}
