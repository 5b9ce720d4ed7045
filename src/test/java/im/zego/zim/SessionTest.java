/*
 * Checks login, token renewal, log upload, logout, and what the log folder receives. The shared
 * handler records each connection state change as [state, event] in the same answers list as the
 * callbacks, so the order of events and answers can be asserted together.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMLogConfig;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMErrorCode;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class SessionTest extends ZIMTestBase {

    private final ZIMEventHandler handler = new ZIMEventHandler() {
        @Override
        public void onConnectionStateChanged(ZIM zim, ZIMConnectionState state, ZIMConnectionEvent event, JSONObject extendedData) {
            record(state, event);
        }
    };

    @Test
    public void loginRenewUploadAndLogout() {
        ZIM zim = login("alice", handler);
        // login idles before it returns, so both connection events of the login are already
        // recorded: CONNECTING on ACTIVE_LOGIN, then CONNECTED on SUCCESS.
        assertArrayEquals(new Object[] {ZIMConnectionState.CONNECTING, ZIMConnectionEvent.ACTIVE_LOGIN}, answers.get(0));
        assertArrayEquals(new Object[] {ZIMConnectionState.CONNECTED, ZIMConnectionEvent.SUCCESS}, answers.get(1));

        zim.renewToken("new token", (token, error) -> record(token, error.code));
        zim.uploadLog(error -> record(error.code));
        idle();
        assertArrayEquals(new Object[] {"new token", ZIMErrorCode.SUCCESS}, answers.get(2));
        assertArrayEquals(new Object[] {ZIMErrorCode.SUCCESS}, answers.get(3));

        zim.logout();
        idle();
        assertArrayEquals(new Object[] {ZIMConnectionState.DISCONNECTED, ZIMConnectionEvent.ACTIVE_LOGOUT}, last());
    }

    @Test
    public void callsNeedALoggedInUserWithAnID() {
        ZIM zim = create();
        zim.setEventHandler(handler);
        // create gives an instance with no user logged in. A ZIMUserInfo without a userID is
        // refused with PARAM_INVALID, so the next two calls fail with NOT_LOGGED_IN. No connection
        // event is recorded, which leaves exactly three answers.
        zim.login(new ZIMUserInfo(), "token", error -> record(error.code));
        zim.renewToken("token", (token, error) -> record(error.code));
        zim.uploadLog(error -> record(error.code));
        idle();
        assertEquals(3, answers.size());
        assertArrayEquals(new Object[] {ZIMErrorCode.PARAM_INVALID}, answers.get(0));
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_LOGGED_IN}, answers.get(1));
        assertArrayEquals(new Object[] {ZIMErrorCode.NOT_LOGGED_IN}, answers.get(2));
    }

    @Test
    public void logAndAdvancedConfigGoToTheLogFolder() throws Exception {
        File folder = Files.createTempDirectory("zimlog").toFile();
        ZIMLogConfig config = new ZIMLogConfig();
        config.logPath = folder.getPath();
        // 1 << 20 is 1048576 bytes, a size limit far above what this test writes.
        config.logSize = 1 << 20;
        // The log config is set before the calls whose lines are checked below.
        ZIM.setLogConfig(config);
        ZIM.setAdvancedConfig("mode", "fast");
        login("alice", null);

        String log = new String(Files.readAllBytes(new File(folder, "zim.log").toPath()));
        assertTrue(log, log.contains("setAdvancedConfig mode=fast"));
        assertTrue(log, log.contains("login userID=alice"));
    }
}
