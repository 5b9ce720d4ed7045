/*
 * Checks the version string, getInstance tracking the most recently created live instance through
 * create and destroy, and create refusing a null application or a zero appID.
 */
package im.zego.zim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import im.zego.zim.entity.ZIMAppConfig;
import im.zego.zim.standin.ShadowZIMBridge;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LifecycleTest extends ZIMTestBase {

    @Test
    public void createGetInstanceAndDestroy() {
        assertEquals(ShadowZIMBridge.VERSION, ZIM.getVersion());
        ZIM first = ZIM.create(1L, RuntimeEnvironment.getApplication());
        assertNotNull(first);
        assertSame(first, ZIM.getInstance());

        ZIMAppConfig config = new ZIMAppConfig();
        config.appID = 2L;
        config.appSign = "sign";
        ZIM second = ZIM.create(config, RuntimeEnvironment.getApplication());
        assertNotNull(second);
        // A second create makes a new instance, which getInstance then returns. Destroying it
        // makes getInstance fall back to the first instance, and destroying that one leaves none.
        assertNotSame(first, second);
        assertSame(second, ZIM.getInstance());

        second.destroy();
        assertSame(first, ZIM.getInstance());
        first.destroy();
        assertNull(ZIM.getInstance());
    }

    @Test
    public void createRefusesMissingApplicationAndZeroAppID() {
        // A null application throws, while a zero appID returns null without throwing and leaves
        // no instance registered.
        assertThrows(RuntimeException.class, () -> ZIM.create(1L, null));
        assertNull(ZIM.create(0L, RuntimeEnvironment.getApplication()));
        assertNull(ZIM.getInstance());
    }
}
