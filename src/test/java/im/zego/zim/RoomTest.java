/*
 * Checks the room life cycle across several logged-in users: create, join and enter, paging
 * through the member list, leaving, refused calls, the destroy delay of an empty room, and leaving
 * on logout. The handler records each room state change as [user, state, roomID] and each join or
 * leave as [user, "joined" or "left", first member's ID, roomID]. The time-dependent steps move
 * the Robolectric main looper clock forward with idleFor, which also runs any delayed task that
 * falls due.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMRoomAdvancedConfig;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMRoomMemberQueryConfig;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class RoomTest extends ZIMTestBase {

    private ZIMEventHandler handler(String name) {
        return new ZIMEventHandler() {
            @Override
            public void onRoomStateChanged(ZIM zim, ZIMRoomState state, ZIMRoomEvent event, JSONObject extendedData, String roomID) {
                record(name, state, roomID);
            }

            @Override
            public void onRoomMemberJoined(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) {
                record(name, "joined", memberList.get(0).userID, roomID);
            }

            @Override
            public void onRoomMemberLeft(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) {
                record(name, "left", memberList.get(0).userID, roomID);
            }
        };
    }

    /**
     * The name is derived from the ID, so r1 becomes "r1 name", which the create and join answers
     * echo back.
     */
    private static ZIMRoomInfo room(String roomID) {
        ZIMRoomInfo info = new ZIMRoomInfo();
        info.roomID = roomID;
        info.roomName = roomID + " name";
        return info;
    }

    @Test
    public void createJoinEnterQueryAndLeave() {
        ZIM alice = login("alice", handler("alice"));
        ZIM bob = login("bob", handler("bob"));
        ZIM carol = login("carol", handler("carol"));
        answers.clear();
        alice.createRoom(room("r1"), (info, error) -> record("created", info.baseInfo.roomID, info.baseInfo.roomName, error.code));
        // Idling after each call means every answer to one call arrives before the next call is
        // made, which fixes the order checked below.
        idle();
        bob.joinRoom("r1", (info, error) -> record("bob joined", info.baseInfo.roomName, error.code));
        idle();
        carol.enterRoom(room("r1"), null, (info, error) -> record("carol entered", info.baseInfo.roomID, error.code));
        idle();
        // Alice gets her CONNECTED state before her create answer. When bob joins, alice sees him
        // join before bob gets his own CONNECTED state and join answer. Carol's arrival also
        // raises join events on alice and bob, which are not checked; only her answer, read by
        // last(), is.
        assertArrayEquals(new Object[] {"alice", ZIMRoomState.CONNECTED, "r1"}, answers.get(0));
        assertArrayEquals(new Object[] {"created", "r1", "r1 name", ZIMErrorCode.SUCCESS}, answers.get(1));
        assertArrayEquals(new Object[] {"alice", "joined", "bob", "r1"}, answers.get(2));
        assertArrayEquals(new Object[] {"bob", ZIMRoomState.CONNECTED, "r1"}, answers.get(3));
        assertArrayEquals(new Object[] {"bob joined", "r1 name", ZIMErrorCode.SUCCESS}, answers.get(4));
        assertArrayEquals(new Object[] {"carol entered", "r1", ZIMErrorCode.SUCCESS}, last());

        List<String> pages = new ArrayList<>();
        ZIMRoomMemberQueryConfig config = new ZIMRoomMemberQueryConfig();
        // Pages of two: the first answer gives "alice bob" in join order with a non-empty
        // nextFlag, and the second gives "carol" with an empty one, which ends the loop. The
        // callback writes nextFlag back into the same config, and the while test reads it only
        // after idle has run that callback.
        config.count = 2;
        do {
            alice.queryRoomMemberList("r1", config, (roomID, members, nextFlag, error) -> {
                StringBuilder page = new StringBuilder();
                for (ZIMUserInfo member : members) {
                    page.append(member.userID).append(' ');
                }
                pages.add(page.toString().trim());
                config.nextFlag = nextFlag;
            });
            idle();
        } while (!config.nextFlag.isEmpty());
        assertEquals(List.of("alice bob", "carol"), pages);

        answers.clear();
        // Alice and carol, the members who remain, see bob leave, in join order. Then come bob's
        // DISCONNECTED state and his leave answer. The count query runs after the leave and sees
        // two members.
        bob.leaveRoom("r1", (roomID, error) -> record("bob left", roomID, error.code));
        alice.queryRoomOnlineMemberCount("r1", (roomID, count, error) -> record("count", count, error.code));
        idle();
        assertArrayEquals(new Object[] {"alice", "left", "bob", "r1"}, answers.get(0));
        assertArrayEquals(new Object[] {"carol", "left", "bob", "r1"}, answers.get(1));
        assertArrayEquals(new Object[] {"bob", ZIMRoomState.DISCONNECTED, "r1"}, answers.get(2));
        assertArrayEquals(new Object[] {"bob left", "r1", ZIMErrorCode.SUCCESS}, answers.get(3));
        assertArrayEquals(new Object[] {"count", 2, ZIMErrorCode.SUCCESS}, answers.get(4));
    }

    @Test
    public void unknownDuplicateAndEmptyRoomsAreRefused() {
        ZIM alice = login("alice", null);
        // Five calls, answered in order: a join to a room that does not exist, a create with an
        // empty ID, a first create of r1 that succeeds, a second create that finds r1 taken, and a
        // leave from a room that does not exist.
        alice.joinRoom("nowhere", (info, error) -> record(error.code));
        alice.createRoom(room(""), (info, error) -> record(error.code));
        alice.createRoom(room("r1"), (info, error) -> record(error.code));
        alice.createRoom(room("r1"), (info, error) -> record(error.code));
        alice.leaveRoom("nowhere", (roomID, error) -> record(error.code));
        idle();
        assertArrayEquals(new Object[] {ZIMErrorCode.ROOM_NOT_EXIST}, answers.get(0));
        assertArrayEquals(new Object[] {ZIMErrorCode.PARAM_INVALID}, answers.get(1));
        assertArrayEquals(new Object[] {ZIMErrorCode.SUCCESS}, answers.get(2));
        assertArrayEquals(new Object[] {ZIMErrorCode.ROOM_ALREADY_EXIST}, answers.get(3));
        assertArrayEquals(new Object[] {ZIMErrorCode.ROOM_NOT_EXIST}, answers.get(4));
    }

    @Test
    public void anEmptyRoomEndsAfterItsDestroyDelay() {
        ZIM alice = login("alice", null);
        ZIMRoomAdvancedConfig config = new ZIMRoomAdvancedConfig();
        // Each leave starts the 30 second delay again. Alice leaves at 0 s, rejoins at 20 s and
        // leaves, then rejoins at 35 s and leaves. So the delays would end at 30, 50 and 65 s, and
        // only the last one falls after her final leave. By 66 s (20 + 15 + 15 + 16) the room is
        // gone, and the final join gets ROOM_NOT_EXIST.
        config.roomDestroyDelayTime = 30;
        alice.createRoom(room("r1"), config, (info, error) -> { });
        alice.leaveRoom("r1", (roomID, error) -> { });
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        for (int i = 0; i < 2; i++) {
            alice.joinRoom("r1", (info, error) -> record(error.code));
            alice.leaveRoom("r1", (roomID, error) -> { });
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        alice.joinRoom("r1", (info, error) -> record(error.code));
        idle();
        assertArrayEquals(new Object[] {ZIMErrorCode.SUCCESS}, answers.get(0));
        assertArrayEquals(new Object[] {ZIMErrorCode.SUCCESS}, answers.get(1));
        assertArrayEquals(new Object[] {ZIMErrorCode.ROOM_NOT_EXIST}, answers.get(2));
    }

    @Test
    public void aUserWhoLogsOutLeavesTheirRooms() {
        ZIM alice = login("alice", null);
        ZIM bob = login("bob", handler("bob"));
        alice.createRoom(room("r1"), (info, error) -> { });
        bob.joinRoom("r1", (info, error) -> { });
        idle();
        answers.clear();
        // Alice created r1, and logging out takes her out of it. Bob sees her leave, and the count
        // he queries afterwards is 1.
        alice.logout();
        bob.queryRoomOnlineMemberCount("r1", (roomID, count, error) -> record("count", count, error.code));
        idle();
        assertArrayEquals(new Object[] {"bob", "left", "alice", "r1"}, answers.get(0));
        assertArrayEquals(new Object[] {"count", 1, ZIMErrorCode.SUCCESS}, answers.get(1));
    }
}
