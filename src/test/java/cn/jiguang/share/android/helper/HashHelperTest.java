/*
 * Checks that HashHelper's fromHashMap turns a map into a JSON string and that fromJson reads it
 * back into an equal map. Nested maps and lists come back equal, and an int array comes back as a
 * List of Integers. Empty or malformed input yields an empty map rather than an exception.
 */
package cn.jiguang.share.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashHelperTest {

    @Test
    public void mapsRoundTripThroughJson() {
        HashMap<String, Object> nested = new HashMap<>();
        nested.put("count", 2);
        ArrayList<Object> list = new ArrayList<>(Arrays.asList("a", 1));
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", "share");
        map.put("nested", nested);
        map.put("list", list);
        // The array is written as a JSON array, so it is read back as a List; the later assertion
        // compares against Arrays.asList(7, 8), not the int[].
        map.put("ids", new int[]{7, 8});

        HashHelper helper = new HashHelper();
        HashMap<String, Object> back = helper.fromJson(helper.fromHashMap(map));

        assertEquals("share", back.get("name"));
        assertEquals(nested, back.get("nested"));
        assertEquals(list, back.get("list"));
        assertEquals(Arrays.asList(7, 8), back.get("ids"));
    }

    @Test
    public void fromJsonAnswersAnEmptyMapForNoOrBadJson() {
        HashHelper helper = new HashHelper();
        // isEmpty() is called directly, so both cases must return a non-null empty map; a null
        // result would fail the test with a NullPointerException.
        assertTrue(helper.fromJson("").isEmpty());
        assertTrue(helper.fromJson("{not json").isEmpty());
    }
}
