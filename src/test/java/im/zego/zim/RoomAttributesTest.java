/*
 * Checks room attributes in room r1, which the @Before method has alice create and bob join. The
 * handler records each single update as [user, action, attributes] and each change in a batch
 * update as [user, "batch", action, attributes]. The helper set writes one key and returns the
 * refused keys, and all idles and returns every attribute in the room. The tests cover delivery to
 * every member, the rule that a key held by another member needs isForce, deletion of flagged keys
 * when their holder leaves, and batches that hold back their callbacks and events until the batch
 * ends.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMRoomAttributesDeleteConfig;
import im.zego.zim.entity.ZIMRoomAttributesSetConfig;
import im.zego.zim.entity.ZIMRoomAttributesUpdateInfo;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMRoomAttributesUpdateAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class RoomAttributesTest extends ZIMTestBase {

    private ZIM alice;
    private ZIM bob;

    private ZIMEventHandler handler(String name) {
        return new ZIMEventHandler() {
            @Override
            public void onRoomAttributesUpdated(ZIM zim, ZIMRoomAttributesUpdateInfo info, String roomID) {
                record(name, info.action, info.roomAttributes);
            }

            @Override
            public void onRoomAttributesBatchUpdated(ZIM zim, ArrayList<ZIMRoomAttributesUpdateInfo> infos, String roomID) {
                for (ZIMRoomAttributesUpdateInfo info : infos) {
                    record(name, "batch", info.action, info.roomAttributes);
                }
            }
        };
    }

    /**
     * The flags go to the config fields in the same order. For example, setConfig(true, false,
     * true) forces the write and makes the caller the key's holder.
     */
    private static ZIMRoomAttributesSetConfig setConfig(boolean isForce, boolean isDeleteAfterOwnerLeft, boolean isUpdateOwner) {
        ZIMRoomAttributesSetConfig config = new ZIMRoomAttributesSetConfig();
        config.isForce = isForce;
        config.isDeleteAfterOwnerLeft = isDeleteAfterOwnerLeft;
        config.isUpdateOwner = isUpdateOwner;
        return config;
    }

    /**
     * Idles inside, so the map is filled by the time it returns. The callback ignores the error,
     * so a refused query shows up only as an empty or missing result.
     */
    private Map<String, String> all(ZIM zim) {
        Map<String, String> result = new HashMap<>();
        zim.queryRoomAllAttributes("r1", (roomID, attributes, error) -> result.putAll(attributes));
        idle();
        return result;
    }

    @Before
    public void twoMembers() {
        alice = login("alice", handler("alice"));
        bob = login("bob", handler("bob"));
        ZIMRoomInfo info = new ZIMRoomInfo();
        info.roomID = "r1";
        alice.createRoom(info, (roomInfo, error) -> { });
        bob.joinRoom("r1", (roomInfo, error) -> { });
        idle();
    }

    @Test
    public void setDeleteAndQueryReachEveryMember() {
        alice.setRoomAttributes(new HashMap<>(Map.of("seat", "1")), "r1", null, (roomID, errorKeys, error) -> record("set", errorKeys, error.code));
        // Both members' SET events come before the setter's own callback: alice, then bob, then
        // the set answer with no refused keys and SUCCESS.
        idle();
        assertArrayEquals(new Object[] {"alice", ZIMRoomAttributesUpdateAction.SET, Map.of("seat", "1")}, answers.get(0));
        assertArrayEquals(new Object[] {"bob", ZIMRoomAttributesUpdateAction.SET, Map.of("seat", "1")}, answers.get(1));
        assertArrayEquals(new Object[] {"set", List.of(), ZIMErrorCode.SUCCESS}, answers.get(2));
        // Bob reads the value that alice set, which shows it is kept on the room and not on the
        // setter's instance.
        assertEquals(Map.of("seat", "1"), all(bob));

        // Cleared so that indexes start again at 0 for the delete.
        answers.clear();
        alice.deleteRoomAttributes(List.of("seat"), "r1", new ZIMRoomAttributesDeleteConfig(), (roomID, errorKeys, error) -> record("deleted", errorKeys, error.code));
        idle();
        // Only alice's DELETE event is checked by index, and it carries the deleted value "1" with
        // its key. Bob's event falls between it and the delete callback, which last() reads.
        assertArrayEquals(new Object[] {"alice", ZIMRoomAttributesUpdateAction.DELETE, Map.of("seat", "1")}, answers.get(0));
        assertArrayEquals(new Object[] {"deleted", List.of(), ZIMErrorCode.SUCCESS}, last());
        assertEquals(Map.of(), all(alice));
    }

    /**
     * An empty list means every key was written.
     */
    private static List<String> set(ZIM zim, String key, String value, ZIMRoomAttributesSetConfig config) {
        List<String> refused = new ArrayList<>();
        zim.setRoomAttributes(new HashMap<>(Map.of(key, value)), "r1", config, (roomID, errorKeys, error) -> refused.addAll(errorKeys));
        idle();
        return refused;
    }

    @Test
    public void aKeyHeldByAnotherMemberNeedsForce() {
        // Alice writes seat first and so becomes its holder. Bob's plain write is refused and
        // returns [seat], and his plain delete of the same key is refused the same way.
        assertEquals(List.of(), set(alice, "seat", "alice", null));
        assertEquals(List.of("seat"), set(bob, "seat", "bob", null));
        bob.deleteRoomAttributes(List.of("seat"), "r1", new ZIMRoomAttributesDeleteConfig(), (roomID, errorKeys, error) -> record(errorKeys));
        idle();
        assertArrayEquals(new Object[] {List.of("seat")}, last());
        // Both refused calls left the value that alice wrote.
        assertEquals(Map.of("seat", "alice"), all(alice));

        // With isForce, bob overwrites the value, but isUpdateOwner is false, so alice still holds
        // the key and her next plain write goes through.
        assertEquals(List.of(), set(bob, "seat", "bob", setConfig(true, false, false)));
        assertEquals(List.of(), set(alice, "seat", "alice again", null));
        // Forcing with isUpdateOwner makes bob the holder. After that, alice's plain write is
        // refused and the value stays "bob holds".
        assertEquals(List.of(), set(bob, "seat", "bob holds", setConfig(true, false, true)));
        assertEquals(List.of("seat"), set(alice, "seat", "alice", null));
        assertEquals(Map.of("seat", "bob holds"), all(alice));
    }

    @Test
    public void keysGoWithTheirHolderWhenAsked() {
        // seat is set with isDeleteAfterOwnerLeft and name without it, so only seat should go when
        // bob leaves.
        bob.setRoomAttributes(new HashMap<>(Map.of("seat", "bob")), "r1", setConfig(false, true, false), (roomID, errorKeys, error) -> { });
        bob.setRoomAttributes(new HashMap<>(Map.of("name", "bob")), "r1", null, (roomID, errorKeys, error) -> { });
        idle();
        // Drops the set events, so index 0 is the first event caused by the leave.
        answers.clear();
        bob.leaveRoom("r1", (roomID, error) -> { });
        idle();
        // Alice, the only member left, gets a DELETE for seat that carries bob's value, and name
        // stays.
        assertArrayEquals(new Object[] {"alice", ZIMRoomAttributesUpdateAction.DELETE, Map.of("seat", "bob")}, answers.get(0));
        assertEquals(Map.of("name", "bob"), all(alice));

        // Having left, bob is no longer a member, so his write and his read are both refused with
        // NOT_ROOM_MEMBER, in call order.
        bob.setRoomAttributes(new HashMap<>(Map.of("x", "1")), "r1", null, (roomID, errorKeys, error) -> record(error.code));
        bob.queryRoomAllAttributes("r1", (roomID, attributes, error) -> record(error.code));
        idle();
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_ROOM_MEMBER}, answers.get(answers.size() - 2));
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_ROOM_MEMBER}, last());
    }

    @Test
    public void aBatchIsAppliedTogetherAtItsEnd() {
        // The batch is opened with no config. The set and delete inside it are held until the
        // batch ends, so no callback and no event arrives, and bob still reads an empty room.
        alice.beginRoomAttributesBatchOperation("r1", null);
        alice.setRoomAttributes(new HashMap<>(Map.of("a", "1", "b", "2")), "r1", null, (roomID, errorKeys, error) -> record("set", error.code));
        alice.deleteRoomAttributes(List.of("a"), "r1", new ZIMRoomAttributesDeleteConfig(), (roomID, errorKeys, error) -> record("deleted", error.code));
        idle();
        assertEquals(0, answers.size());
        assertEquals(Map.of(), all(bob));

        // At the end the held calls run in order, and their callbacks come first, set and then
        // delete. Then each member gets the whole batch as one event, recorded as one row per
        // change, with alice's two rows before bob's. Bob's DELETE row, at index 5, is not
        // checked, and the end callback comes last.
        alice.endRoomAttributesBatchOperation("r1", (roomID, error) -> record("end", error.code));
        idle();
        assertArrayEquals(new Object[] {"set", ZIMErrorCode.SUCCESS}, answers.get(0));
        assertArrayEquals(new Object[] {"deleted", ZIMErrorCode.SUCCESS}, answers.get(1));
        assertArrayEquals(new Object[] {"alice", "batch", ZIMRoomAttributesUpdateAction.SET, Map.of("a", "1", "b", "2")}, answers.get(2));
        assertArrayEquals(new Object[] {"alice", "batch", ZIMRoomAttributesUpdateAction.DELETE, Map.of("a", "1")}, answers.get(3));
        assertArrayEquals(new Object[] {"bob", "batch", ZIMRoomAttributesUpdateAction.SET, Map.of("a", "1", "b", "2")}, answers.get(4));
        assertArrayEquals(new Object[] {"end", ZIMErrorCode.SUCCESS}, last());
        // a was set and then deleted within the batch, so only b remains.
        assertEquals(Map.of("b", "2"), all(bob));
    }
}
