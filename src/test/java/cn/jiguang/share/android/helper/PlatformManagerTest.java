/*
 * Checks that a PlatformManager whose settings path holds nothing has an empty platform list.
 * Every lookup by platform name, whether for validity, the platform or one of its fields, answers
 * false or null instead of throwing.
 */
package cn.jiguang.share.android.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformManagerTest {

    @Test
    public void missingSettingsLeaveNoPlatforms() {
        PlatformManager manager = new PlatformManager(RuntimeEnvironment.getApplication(), "missing/");
        assertTrue(manager.getPlatforms().isEmpty());
        assertFalse(manager.isValidPlatform("StandIn"));
        assertNull(manager.getPlatform("StandIn"));
        assertNull(manager.getField("StandIn", "AppKey"));
    }
}
