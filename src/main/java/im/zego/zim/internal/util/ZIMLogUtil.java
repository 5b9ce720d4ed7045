/*
 * Stores the application context in a static field, taken from whatever Context is passed in.
 */
package im.zego.zim.internal.util;

import android.content.Context;

public final class ZIMLogUtil {
    private static Context context;

    public static void setContext(Context context) {
        // Calling getApplicationContext keeps the static field from holding an Activity; a null
        // argument throws NullPointerException.
        ZIMLogUtil.context = context.getApplicationContext();
    }
}
