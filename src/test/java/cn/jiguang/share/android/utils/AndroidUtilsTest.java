/*
 * Tests AndroidUtils helpers under Robolectric: copying a Bundle into a map, reading a whole
 * stream, finding manifest activities, converting dp to px, building a pressed/normal
 * ColorStateList and looking up resource ids by type and name. Some cases depend on the test app's
 * manifest and resources, such as ExampleActivity and the app_name string.
 */
package cn.jiguang.share.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.ColorStateList;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    @Test
    public void bundleToMapCopiesEveryEntry() {
        Bundle bundle = new Bundle();
        bundle.putString("text", "hi");
        bundle.putInt("count", 3);
        HashMap<String, Object> map = AndroidUtils.bundleToMap(bundle);
        assertEquals(2, map.size());
        assertEquals("hi", map.get("text"));
        assertEquals(3, map.get("count"));
        // A null bundle yields null, not an empty map.
        assertNull(AndroidUtils.bundleToMap(null));
    }

    @Test
    public void readInputStreamReadsPastOneBuffer() throws Exception {
        // 5000 bytes is more than the stream helper reads in one buffer, so the loop must append
        // several reads in order. Seed 1 makes the random data the same on every run.
        byte[] data = new byte[5000];
        new Random(1).nextBytes(data);
        assertArrayEquals(data, AndroidUtils.readInputStream(new ByteArrayInputStream(data)));
    }

    @Test
    public void hasActivityFindsTheManifestsActivities() {
        Application app = RuntimeEnvironment.getApplication();
        // This passes only if the test manifest declares ExampleActivity; a class name the
        // manifest does not list must give false.
        assertTrue(AndroidUtils.hasActivity(app, "cn.jiguang.share.example.ExampleActivity"));
        assertFalse(AndroidUtils.hasActivity(app, "cn.jiguang.share.example.MissingActivity"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dp2pxScalesByDensity() {
        assertEquals(20, AndroidUtils.dp2px(RuntimeEnvironment.getApplication(), 10));
    }

    @Test
    public void createColorStateListGivesPressedForPressedSelectedAndFocused() {
        // The first colour is the default and the second is for the highlighted states. Pressed,
        // selected and focused each give the second colour, while enabled alone falls through to
        // the first.
        ColorStateList colors = AndroidUtils.createColorStateList(0xff000000, 0xffffffff);
        assertEquals(0xffffffff, colors.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
        assertEquals(0xffffffff, colors.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(0xffffffff, colors.getColorForState(new int[]{android.R.attr.state_focused}, 0));
        assertEquals(0xff000000, colors.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
    }

    @Test
    public void getResIdFindsTheAppsResourceByTypeAndName() {
        Application app = RuntimeEnvironment.getApplication();
        int id = AndroidUtils.getResId(app, "string", "app_name");
        assertEquals("Share example", app.getString(id));
        // Asking for "App_Name" returns the same id as "app_name", so name case must not matter to
        // the lookup.
        assertEquals(id, AndroidUtils.getResId(app, "string", "App_Name"));
        // A name with no resource gives 0, the id that means not found.
        assertEquals(0, AndroidUtils.getResId(app, "string", "missing_name"));
    }
}
