/*
 * Checks that DeviceInfo's shared instance, once init runs with an application, reports the build
 * model, the package name and a positive screen size. It also checks that a second init keeps the
 * same non-empty uuid instead of making a new one.
 */
package cn.jiguang.share.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceInfoCollectsTheDeviceAndKeepsItsUuid() {
        Application app = RuntimeEnvironment.getApplication();
        // The package gets one signature before init runs, so whatever init reads from the
        // package's signatures is present.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("abcd")};
        DeviceInfo info = DeviceInfo.getInstance();
        // The instance is shared across tests, so setInit(false) forces init to gather the device
        // data again instead of keeping an earlier run's state.
        info.setInit(false);
        info.init(app);
        assertEquals(android.os.Build.MODEL, info.getModel());
        assertEquals("cn.jiguang.share.example", info.getPkgname());
        assertTrue(info.getWidth() > 0 && info.getHeight() > 0);
        String uuid = info.getUuid();
        assertNotEquals("", uuid);

        // Resetting and running init again must give the same uuid; a fresh random one would fail
        // the equality check.
        info.setInit(false);
        info.init(app);
        assertEquals(uuid, info.getUuid());
    }
}
