/*
 * Stand-in for the SDK's native library (libZIM) and the ZEGO IM service behind it, neither of which
 * can be had here. A Robolectric shadow of ZIMBridge: every native method of ZIMBridge comes here, and
 * this class plays the native core and the service together, in memory, for every ZIM instance in the
 * process. It answers through ZIMBridge.onXxx as the native side does. Sign-in is not rebuilt: any
 * token is accepted. Token expiry and service faults (onTokenWillExpire, onError) are not raised.
 */
package im.zego.zim.standin;

import android.content.Context;

import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMMessageDirection;
import im.zego.zim.enums.ZIMMessageSentStatus;
import im.zego.zim.internal.ZIMBridge;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(ZIMBridge.class)
public class ShadowZIMBridge {

    public static final String VERSION = "standin-1.0";

    // One ZIM instance of the process: its context, and the user logged in on it (null when none).
    static class Client {
        final Context context;
        String userID;

        Client(Context context) {
            this.context = context;
        }
    }

    // A user as the service knows it, from the first login on.
    static class User {
        final String userID;
        String userName = "";
        String avatarUrl = "";
        String extendedData = "";

        User(String userID) {
            this.userID = userID;
        }
    }

    static final TreeMap<Long, Client> clients = new TreeMap<>();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, String> advancedConfig = new HashMap<>();
    static String pushID = "";
    static String logDir = "";
    static long logSize;
    static String cacheDir = "";
    static long lastHandle;
    static int lastSequence;

    @Resetter
    public static void reset() {
        clients.clear();
        users.clear();
        advancedConfig.clear();
        pushID = "";
        logDir = "";
        logSize = 0;
        cacheDir = "";
        lastHandle = 0;
        lastSequence = 0;
    }

    // ---------------------------------------------------------------- helpers

    // Writes a line of the log into the folder set by setLogConfig, as the native core keeps its log there.
    static void log(String line) {
        if (logDir.isEmpty()) {
            return;
        }
        File file = new File(logDir, "zim.log");
        if (logSize > 0 && file.length() >= logSize) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // Logs a native call that answers later, and gives it its sequence number.
    static int call(String line) {
        log(line);
        return ++lastSequence;
    }

    static String text(ZIMErrorCode code) {
        return code == ZIMErrorCode.SUCCESS ? "" : code.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    // The user logged in on that instance, or null.
    static String me(long handle) {
        Client client = clients.get(handle);
        return client == null ? null : client.userID;
    }

    static ZIMErrorCode loginCheck(long handle) {
        return me(handle) == null ? ZIMErrorCode.NOT_LOGGED_IN : ZIMErrorCode.SUCCESS;
    }

    // The handles of the instances that the user is logged in on.
    static List<Long> handlesOf(String userID) {
        List<Long> handles = new java.util.ArrayList<>();
        for (Map.Entry<Long, Client> entry : clients.entrySet()) {
            if (entry.getValue().userID != null && entry.getValue().userID.equals(userID)) {
                handles.add(entry.getKey());
            }
        }
        return handles;
    }

    static String userName(String userID) {
        User user = users.get(userID);
        return user == null ? "" : user.userName;
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return object;
    }

    static JSONObject userJson(String userID) {
        return json("userID", userID, "userName", userName(userID));
    }

    // ---------------------------------------------------------------- lifecycle

    @Implementation
    protected static String getVersion() {
        log("getVersion");
        return VERSION;
    }

    @Implementation
    protected static long create(long appID, String appSign, Context context) {
        log("create appID=" + appID);
        if (appID == 0) {
            return 0;
        }
        clients.put(++lastHandle, new Client(context));
        return lastHandle;
    }

    @Implementation
    protected static long getInstance() {
        return clients.isEmpty() ? 0 : clients.lastKey();
    }

    @Implementation
    protected static void destroy(long handle) {
        log("destroy handle=" + handle);
        clients.remove(handle);
    }

    // ---------------------------------------------------------------- settings

    @Implementation
    protected static void setLogConfig(String path, long size) {
        logDir = path == null ? "" : path;
        logSize = size;
        log("setLogConfig path=" + path + " size=" + size);
    }

    @Implementation
    protected static void setCacheConfig(String cacheDir) {
        log("setCacheConfig path=" + cacheDir);
        ShadowZIMBridge.cacheDir = cacheDir == null ? "" : cacheDir;
    }

    @Implementation
    protected static void setAdvancedConfig(String key, String value) {
        log("setAdvancedConfig " + key + "=" + value);
        advancedConfig.put(key, value);
    }

    @Implementation
    protected static void setPushID(String pushID) {
        log("setPushID " + pushID);
        ShadowZIMBridge.pushID = pushID;
    }

    // ---------------------------------------------------------------- session

    @Implementation
    protected static int login(long handle, String userID, String userName, String token) {
        int sequence = call("login userID=" + userID);
        ZIMErrorCode code = userID == null || userID.isEmpty() ? ZIMErrorCode.PARAM_INVALID : ZIMErrorCode.SUCCESS;
        if (code == ZIMErrorCode.SUCCESS) {
            User user = users.get(userID);
            if (user == null) {
                user = new User(userID);
                users.put(userID, user);
            }
            if (userName != null && !userName.isEmpty()) {
                user.userName = userName;
            }
            clients.get(handle).userID = userID;
            ZIMBridge.onConnectionStateChanged(handle, ZIMConnectionState.CONNECTING.value(), ZIMConnectionEvent.ACTIVE_LOGIN.value(), "{}");
            ZIMBridge.onConnectionStateChanged(handle, ZIMConnectionState.CONNECTED.value(), ZIMConnectionEvent.SUCCESS.value(), "{}");
        }
        ZIMBridge.onLoggedIn(handle, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static void logout(long handle) {
        log("logout handle=" + handle);
        Client client = clients.get(handle);
        if (client == null || client.userID == null) {
            return;
        }
        client.userID = null;
        ZIMBridge.onConnectionStateChanged(handle, ZIMConnectionState.DISCONNECTED.value(), ZIMConnectionEvent.ACTIVE_LOGOUT.value(), "{}");
    }

    @Implementation
    protected static int renewToken(long handle, String token) {
        int sequence = call("renewToken");
        ZIMErrorCode code = loginCheck(handle);
        ZIMBridge.onTokenReNewed(handle, code == ZIMErrorCode.SUCCESS ? token : "", code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int uploadLog(long handle) {
        int sequence = call("uploadLog");
        ZIMErrorCode code = loginCheck(handle);
        ZIMBridge.onLogUploaded(handle, code.value(), text(code), sequence);
        return sequence;
    }

    // ---------------------------------------------------------------- users

    @Implementation
    protected static int updateUserName(long handle, String userName) {
        int sequence = call("updateUserName " + userName);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS) {
            users.get(me(handle)).userName = userName;
        }
        ZIMBridge.onUserNameUpdated(handle, userName, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int updateUserAvatar(long handle, String avatar) {
        int sequence = call("updateUserAvatar " + avatar);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS) {
            users.get(me(handle)).avatarUrl = avatar;
        }
        ZIMBridge.onUserAvatarUpdated(handle, avatar, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int updateUserExtendedData(long handle, String userExtendedData) {
        int sequence = call("updateUserExtendedData " + userExtendedData);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS) {
            users.get(me(handle)).extendedData = userExtendedData;
        }
        ZIMBridge.onUserExtendedDataUpdated(handle, userExtendedData, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int queryUsersInfo(long handle, List<String> userIDList, boolean isQueryFromServer) {
        int sequence = call("queryUsersInfo " + userIDList);
        ZIMErrorCode code = loginCheck(handle);
        org.json.JSONArray found = new org.json.JSONArray();
        org.json.JSONArray errors = new org.json.JSONArray();
        if (code == ZIMErrorCode.SUCCESS) {
            for (String userID : userIDList) {
                User user = users.get(userID);
                if (user == null) {
                    errors.put(json("userID", userID, "reason", ZIMErrorCode.USER_NOT_EXIST.value()));
                } else {
                    found.put(json("userID", userID, "userName", user.userName, "userAvatar", user.avatarUrl,
                            "userExtendedData", user.extendedData));
                }
            }
        }
        ZIMBridge.onUsersInfoQueried(handle, found.toString(), errors.toString(), code.value(), text(code), sequence);
        return sequence;
    }
}
