/*
 * Checks member roles, nicknames, single-member and count queries, and paged member listing in a
 * three-person group, and which users may change roles or other members' nicknames. The handler on
 * bob records the first member of each member-info update with its operator, so each change
 * appears twice in answers: first the event row, then the caller's callback row.
 * ShadowZIMBridge.ADMIN is the role value used both to set and to check.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMGroupMemberInfo;
import im.zego.zim.entity.ZIMGroupMemberQueryConfig;
import im.zego.zim.entity.ZIMGroupOperatedInfo;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.standin.ShadowZIMBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GroupMemberTest extends ZIMTestBase {

    private final ZIMEventHandler handler = new ZIMEventHandler() {
        @Override
        public void onGroupMemberInfoUpdated(ZIM zim, ArrayList<ZIMGroupMemberInfo> userInfo, ZIMGroupOperatedInfo operatedInfo, String groupID) {
            // Only the first entry is recorded, since each update in these tests concerns a single
            // member.
            ZIMGroupMemberInfo member = userInfo.get(0);
            record("updated", member.userID, member.memberRole, member.memberNickname, operatedInfo.userID);
        }
    };

    @Test
    public void rolesNicknamesAndQueries() {
        ZIM alice = login("alice", null);
        ZIM bob = login("bob", handler);
        login("carol", null);
        alice.createGroup(GroupTest.group("g1"), List.of("bob", "carol"), (info, members, errors, error) -> { });
        alice.setGroupMemberRole(ShadowZIMBridge.ADMIN, "bob", "g1", (groupID, userID, role, error) -> record("role", userID, role, error.code));
        bob.setGroupMemberNickname("bobby", "bob", "g1", (groupID, userID, nickname, error) -> record("nickname", userID, nickname, error.code));
        idle();
        // When the role event fires, the nickname is still empty and the operator is alice. In the
        // later nickname event the operator is bob, who renamed himself.
        assertArrayEquals(new Object[] {"updated", "bob", ShadowZIMBridge.ADMIN, "", "alice"}, answers.get(0));
        assertArrayEquals(new Object[] {"role", "bob", ShadowZIMBridge.ADMIN, ZIMErrorCode.SUCCESS}, answers.get(1));
        assertArrayEquals(new Object[] {"updated", "bob", ShadowZIMBridge.ADMIN, "bobby", "bob"}, answers.get(2));
        assertArrayEquals(new Object[] {"nickname", "bob", "bobby", ZIMErrorCode.SUCCESS}, answers.get(3));

        alice.queryGroupMemberInfo("bob", "g1", (groupID, member, error) -> record(member.userID, member.userName, member.memberNickname, member.memberRole));
        alice.queryGroupMemberCount("g1", (groupID, count, error) -> record("count", count));
        idle();
        assertArrayEquals(new Object[] {"bob", "bob name", "bobby", ShadowZIMBridge.ADMIN}, answers.get(4));
        // The count of 3 includes the owner as well as bob and carol.
        assertArrayEquals(new Object[] {"count", 3}, answers.get(5));

        // Pages hold two members each. The callback writes the returned nextFlag back into the
        // same config, and the loop ends when it is 0, so three members give [alice, bob] and then
        // [carol]. The do-while always runs at least one query.
        List<List<String>> pages = new ArrayList<>();
        ZIMGroupMemberQueryConfig config = new ZIMGroupMemberQueryConfig();
        config.count = 2;
        do {
            bob.queryGroupMemberList("g1", config, (groupID, members, nextFlag, error) -> {
                pages.add(GroupTest.ids(members));
                config.nextFlag = nextFlag;
            });
            idle();
        } while (config.nextFlag != 0);
        assertEquals(List.of(List.of("alice", "bob"), List.of("carol")), pages);
    }

    /**
     * Bob, a plain member, gets NO_PERMISSION when setting carol's role or nickname, while alice,
     * as owner, may rename carol. Querying a user outside the group gives NOT_GROUP_MEMBER.
     */
    @Test
    public void onlyTheOwnerSetsRolesAndOthersNicknames() {
        ZIM alice = login("alice", null);
        ZIM bob = login("bob", null);
        login("carol", null);
        alice.createGroup(GroupTest.group("g1"), List.of("bob", "carol"), (info, members, errors, error) -> { });
        bob.setGroupMemberRole(ShadowZIMBridge.ADMIN, "carol", "g1", (groupID, userID, role, error) -> record(error.code));
        bob.setGroupMemberNickname("cc", "carol", "g1", (groupID, userID, nickname, error) -> record(error.code));
        alice.setGroupMemberNickname("cc", "carol", "g1", (groupID, userID, nickname, error) -> record(error.code));
        alice.queryGroupMemberInfo("nobody", "g1", (groupID, member, error) -> record(error.code));
        idle();
        assertArrayEquals(new Object[] {ZIMErrorCode.NO_PERMISSION}, answers.get(0));
        assertArrayEquals(new Object[] {ZIMErrorCode.NO_PERMISSION}, answers.get(1));
        assertArrayEquals(new Object[] {ZIMErrorCode.SUCCESS}, answers.get(2));
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_GROUP_MEMBER}, answers.get(3));
    }
}
