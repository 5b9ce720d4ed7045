/*
 * Walks a group through creation, joining, kicking, inviting, leaving, ownership transfer and
 * dismissal, checking the state events each client sees and the error codes for calls made without
 * the needed role, group or membership. Each login gets a handler from handler(name), which puts
 * the receiving user's name at the front of every group-state or member-state row, so answers show
 * who was told what and in which order. The static helpers group and ids are also used by the
 * other group and media tests, to build a ZIMGroupInfo named friends and to reduce member lists to
 * ordered user IDs.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMGroup;
import im.zego.zim.entity.ZIMGroupFullInfo;
import im.zego.zim.entity.ZIMGroupInfo;
import im.zego.zim.entity.ZIMGroupMemberInfo;
import im.zego.zim.entity.ZIMGroupOperatedInfo;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMGroupEvent;
import im.zego.zim.enums.ZIMGroupMemberEvent;
import im.zego.zim.enums.ZIMGroupMemberState;
import im.zego.zim.enums.ZIMGroupState;
import im.zego.zim.standin.ShadowZIMBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GroupTest extends ZIMTestBase {

    /**
     * Keeps the member order, so assertions can compare ordered lists such as [alice, bob].
     */
    static List<String> ids(List<? extends ZIMGroupMemberInfo> members) {
        List<String> ids = new ArrayList<>();
        for (ZIMGroupMemberInfo member : members) {
            ids.add(member.userID);
        }
        return ids;
    }

    /**
     * The name is captured per user because the event arguments do not say which client received
     * them. Group-state rows end with the group ID, and member-state rows end with the affected
     * user IDs.
     */
    private ZIMEventHandler handler(String name) {
        return new ZIMEventHandler() {
            @Override
            public void onGroupStateChanged(ZIM zim, ZIMGroupState state, ZIMGroupEvent event, ZIMGroupOperatedInfo operatedInfo, ZIMGroupFullInfo groupInfo) {
                record(name, state, event, operatedInfo.operatedUserInfo.userID, groupInfo.baseInfo.groupID);
            }

            @Override
            public void onGroupMemberStateChanged(ZIM zim, ZIMGroupMemberState state, ZIMGroupMemberEvent event,
                                                  ArrayList<ZIMGroupMemberInfo> userList, ZIMGroupOperatedInfo operatedInfo, String groupID) {
                record(name, state, event, operatedInfo.userID, ids(userList));
            }
        };
    }

    /**
     * Sets only the ID and the name. An empty ID is used in one test so that creation assigns an
     * ID.
     */
    static ZIMGroupInfo group(String groupID) {
        ZIMGroupInfo info = new ZIMGroupInfo();
        info.groupID = groupID;
        info.groupName = "friends";
        return info;
    }

    /**
     * Builds rows as "ID:name", for example g1:friends. They are collected in the callback, so
     * idle() must run before the list is returned.
     */
    private List<String> groupList(ZIM zim) {
        List<String> list = new ArrayList<>();
        zim.queryGroupList((groups, error) -> {
            for (ZIMGroup group : groups) {
                list.add(group.baseInfo.groupID + ":" + group.baseInfo.groupName);
            }
        });
        idle();
        return list;
    }

    @Test
    public void membershipFromCreationToDismissal() {
        ZIM alice = login("alice", handler("alice"));
        ZIM bob = login("bob", handler("bob"));
        ZIM carol = login("carol", handler("carol"));
        // Cleared after the logins so that index 0 is the first creation event.
        answers.clear();
        // nobody has no login, so that user comes back in the errors list while creation still
        // succeeds with alice and bob as members.
        alice.createGroup(group("g1"), List.of("bob", "nobody"), (info, members, errors, error) ->
                record("created", info.baseInfo.groupID, info.baseInfo.groupName, ids(members), errors.get(0).userID, error.code));
        idle();
        // The creator gets its own CREATED event first, then the invitee gets one, and only then
        // does the create callback run.
        assertArrayEquals(new Object[] {"alice", ZIMGroupState.ENTER, ZIMGroupEvent.CREATED, "alice", "g1"}, answers.get(0));
        assertArrayEquals(new Object[] {"bob", ZIMGroupState.ENTER, ZIMGroupEvent.CREATED, "alice", "g1"}, answers.get(1));
        assertArrayEquals(new Object[] {"created", "g1", "friends", List.of("alice", "bob"), "nobody", ZIMErrorCode.SUCCESS}, answers.get(2));

        answers.clear();
        carol.joinGroup("g1", (info, error) -> record("joined", info.baseInfo.groupID, error.code));
        idle();
        assertArrayEquals(new Object[] {"carol", ZIMGroupState.ENTER, ZIMGroupEvent.JOINED, "carol", "g1"}, answers.get(0));
        // Existing members get a member-state JOINED row naming carol, while carol gets a
        // group-state event. The operator of a join is the joiner.
        assertArrayEquals(new Object[] {"alice", ZIMGroupMemberState.ENTER, ZIMGroupMemberEvent.JOINED, "carol", List.of("carol")}, answers.get(1));
        assertArrayEquals(new Object[] {"bob", ZIMGroupMemberState.ENTER, ZIMGroupMemberEvent.JOINED, "carol", List.of("carol")}, answers.get(2));
        assertArrayEquals(new Object[] {"joined", "g1", ZIMErrorCode.SUCCESS}, answers.get(3));

        answers.clear();
        alice.kickGroupMembers(List.of("carol"), "g1", (groupID, kicked, errors, error) -> record("kicked", kicked, error.code));
        idle();
        // The kicked user gets a group-state QUIT with alice as operator, while alice gets a
        // member-state QUIT listing carol.
        assertArrayEquals(new Object[] {"carol", ZIMGroupState.QUIT, ZIMGroupEvent.KICKED_OUT, "alice", "g1"}, answers.get(0));
        assertArrayEquals(new Object[] {"alice", ZIMGroupMemberState.QUIT, ZIMGroupMemberEvent.KICKED_OUT, "alice", List.of("carol")}, answers.get(1));
        assertArrayEquals(new Object[] {"kicked", List.of("carol"), ZIMErrorCode.SUCCESS}, last());

        answers.clear();
        bob.inviteUsersIntoGroup(List.of("carol", "alice"), "g1", (groupID, members, errors, error) ->
                record("invited", ids(members), errors.get(0).userID, errors.get(0).reason));
        idle();
        assertArrayEquals(new Object[] {"carol", ZIMGroupState.ENTER, ZIMGroupEvent.INVITED, "bob", "g1"}, answers.get(0));
        // Bob, a plain member, may invite. Carol is re-added, and alice is rejected because she is
        // already a member, with the reason given as the raw number from
        // ALREADY_GROUP_MEMBER.value().
        assertArrayEquals(new Object[] {"invited", List.of("carol"), "alice", ZIMErrorCode.ALREADY_GROUP_MEMBER.value()}, last());

        answers.clear();
        carol.leaveGroup("g1", (groupID, error) -> record("left", groupID, error.code));
        // Both calls run before one idle(), so their rows interleave, and only index 0, index 3
        // and the last row are pinned.
        alice.transferGroupOwner("bob", "g1", (groupID, toUserID, error) -> record("transferred", toUserID, error.code));
        idle();
        assertArrayEquals(new Object[] {"carol", ZIMGroupState.QUIT, ZIMGroupEvent.LEFT, "carol", "g1"}, answers.get(0));
        assertArrayEquals(new Object[] {"left", "g1", ZIMErrorCode.SUCCESS}, answers.get(3));
        assertArrayEquals(new Object[] {"transferred", "bob", ZIMErrorCode.SUCCESS}, last());
        // Alice still lists g1 after handing ownership to bob, while carol, having left, lists
        // nothing.
        assertEquals(List.of("g1:friends"), groupList(alice));
        assertEquals(List.of(), groupList(carol));

        answers.clear();
        // Bob can dismiss because he now owns g1. Both remaining members get a DISMISSED quit with
        // bob as operator, and g1 drops out of bob's list.
        bob.dismissGroup("g1", (groupID, error) -> record("dismissed", groupID, error.code));
        idle();
        assertArrayEquals(new Object[] {"alice", ZIMGroupState.QUIT, ZIMGroupEvent.DISMISSED, "bob", "g1"}, answers.get(0));
        assertArrayEquals(new Object[] {"bob", ZIMGroupState.QUIT, ZIMGroupEvent.DISMISSED, "bob", "g1"}, answers.get(1));
        assertArrayEquals(new Object[] {"dismissed", "g1", ZIMErrorCode.SUCCESS}, last());
        assertEquals(List.of(), groupList(bob));
    }

    /**
     * All six calls are queued before a single idle(), and the rows are checked in call order. As
     * a plain member, bob fails to kick, transfer or dismiss, and transferring to a non-member
     * fails with NOT_GROUP_MEMBER. After alice makes bob an admin, his kick of carol succeeds, but
     * alice, the owner, lands in the errors list while the overall code is still SUCCESS.
     */
    @Test
    public void onlyTheOwnerOrAnAdminMayKickAndOnlyTheOwnerTransfersOrDismisses() {
        ZIM alice = login("alice", null);
        ZIM bob = login("bob", null);
        login("carol", null);
        alice.createGroup(group("g1"), List.of("bob", "carol"), (info, members, errors, error) -> { });
        bob.kickGroupMembers(List.of("carol"), "g1", (groupID, kicked, errors, error) -> record(error.code));
        bob.transferGroupOwner("bob", "g1", (groupID, toUserID, error) -> record(error.code));
        bob.dismissGroup("g1", (groupID, error) -> record(error.code));
        alice.transferGroupOwner("nobody", "g1", (groupID, toUserID, error) -> record(error.code));
        alice.setGroupMemberRole(ShadowZIMBridge.ADMIN, "bob", "g1", (groupID, userID, role, error) -> record(error.code));
        bob.kickGroupMembers(List.of("carol", "alice"), "g1", (groupID, kicked, errors, error) ->
                record(kicked, errors.get(0).userID, error.code));
        idle();
        assertArrayEquals(new Object[] {ZIMErrorCode.NO_PERMISSION}, answers.get(0));
        assertArrayEquals(new Object[] {ZIMErrorCode.NO_PERMISSION}, answers.get(1));
        assertArrayEquals(new Object[] {ZIMErrorCode.NO_PERMISSION}, answers.get(2));
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_GROUP_MEMBER}, answers.get(3));
        assertArrayEquals(new Object[] {ZIMErrorCode.SUCCESS}, answers.get(4));
        assertArrayEquals(new Object[] {List.of("carol"), "alice", ZIMErrorCode.SUCCESS}, answers.get(5));
    }

    /**
     * The first create uses an empty ID, and the callback reports the assigned ID as answers[0],
     * so the error rows start at index 1. Bob, never a member, cannot invite or leave. Joining an
     * unknown ID gives GROUP_NOT_EXIST, and creating a group with the taken ID gives
     * GROUP_ALREADY_EXIST.
     */
    @Test
    public void callsNeedAnExistingGroupAndMembership() {
        ZIM alice = login("alice", null);
        ZIM bob = login("bob", null);
        alice.createGroup(group(""), List.of(), (info, members, errors, error) -> record(info.baseInfo.groupID));
        idle();
        String groupID = (String) last()[0];
        bob.inviteUsersIntoGroup(List.of("bob"), groupID, (id, members, errors, error) -> record(error.code));
        bob.leaveGroup(groupID, (id, error) -> record(error.code));
        bob.joinGroup("nowhere", (info, error) -> record(error.code));
        alice.createGroup(group(groupID), List.of(), (info, members, errors, error) -> record(error.code));
        idle();
        assertEquals(false, groupID.isEmpty());
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_GROUP_MEMBER}, answers.get(1));
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_GROUP_MEMBER}, answers.get(2));
        assertArrayEquals(new Object[] {ZIMErrorCode.GROUP_NOT_EXIST}, answers.get(3));
        assertArrayEquals(new Object[] {ZIMErrorCode.GROUP_ALREADY_EXIST}, answers.get(4));
    }
}
