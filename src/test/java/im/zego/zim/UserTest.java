/*
 * Checks profile updates and user queries. Once alice has updated her name, avatar URL and
 * extended data, bob reads them back. A user who never logged in comes back as an error entry, and
 * after logout all four calls fail with NOT_LOGGED_IN.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import im.zego.zim.entity.ZIMErrorUserInfo;
import im.zego.zim.entity.ZIMUserFullInfo;
import im.zego.zim.enums.ZIMErrorCode;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class UserTest extends ZIMTestBase {

    @Test
    public void profileChangesReachOtherUsers() {
        ZIM alice = login("alice", null);
        ZIM bob = login("bob", null);
        alice.updateUserName("Alice", (name, error) -> record(name, error.code));
        alice.updateUserAvatarUrl("http://avatar/alice", (url, error) -> record(url, error.code));
        alice.updateUserExtendedData("{\"age\":7}", (data, error) -> record(data, error.code));
        ArrayList<ZIMUserFullInfo> found = new ArrayList<>();
        ArrayList<ZIMErrorUserInfo> missing = new ArrayList<>();
        // nobody never logged in, so the query splits into one found user and one error entry. The
        // entry's reason is the int value of USER_NOT_EXIST, while the query's own error stays
        // SUCCESS.
        bob.queryUsersInfo(Arrays.asList("alice", "nobody"), null, (users, errors, error) -> {
            found.addAll(users);
            missing.addAll(errors);
            record(error.code);
        });
        idle();

        // Answers come in call order: the three updates, then the query.
        assertArrayEquals(new Object[] {"Alice", ZIMErrorCode.SUCCESS}, answers.get(0));
        assertArrayEquals(new Object[] {"http://avatar/alice", ZIMErrorCode.SUCCESS}, answers.get(1));
        assertArrayEquals(new Object[] {"{\"age\":7}", ZIMErrorCode.SUCCESS}, answers.get(2));
        assertArrayEquals(new Object[] {ZIMErrorCode.SUCCESS}, answers.get(3));
        assertEquals(1, found.size());
        assertEquals("alice", found.get(0).baseInfo.userID);
        assertEquals("Alice", found.get(0).baseInfo.userName);
        assertEquals("http://avatar/alice", found.get(0).userAvatarUrl);
        assertEquals("{\"age\":7}", found.get(0).extendedData);
        assertEquals(1, missing.size());
        assertEquals("nobody", missing.get(0).userID);
        assertEquals(ZIMErrorCode.USER_NOT_EXIST.value(), missing.get(0).reason);
    }

    @Test
    public void profileCallsFailWhenLoggedOut() {
        ZIM alice = login("alice", null);
        // After logout each of the four calls answers NOT_LOGGED_IN, and nothing else is recorded.
        alice.logout();
        alice.updateUserName("Alice", (name, error) -> record(error.code));
        alice.updateUserAvatarUrl("url", (url, error) -> record(error.code));
        alice.updateUserExtendedData("data", (data, error) -> record(error.code));
        alice.queryUsersInfo(Arrays.asList("alice"), null, (users, errors, error) -> record(error.code));
        idle();
        assertEquals(4, answers.size());
        for (Object[] answer : answers) {
            assertArrayEquals(new Object[] {ZIMErrorCode.NOT_LOGGED_IN}, answer);
        }
    }
}
