/*
 * Static helpers for an Android share component. Resource ids are looked up by type and name,
 * first through an optional reflective delegate and then through Resources.getIdentifier. Other
 * helpers parse a URL's query and fragment into a Bundle, copy a Bundle into a map, check
 * connectivity and declared activities, read streams, join arrays, convert dp to px and build a
 * pressed/normal ColorStateList. Method names, resource types, URL prefixes and log text come from
 * the strings table, which the static initializer fills before any method runs.
 */
package cn.jiguang.share.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

public class AndroidUtils {
    /**
     * When non-null, getResId asks this object first by calling, through reflection, its method
     * named strings[6] that takes (Context, String, String).
     */
    private static Object resourceDelegate;
    /**
     * Filled once at class load; every helper reads fixed indexes from it.
     */
    private static final String[] strings;

    static {
        // encoded string table, decoded in order into strings[0..17]
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Decoding in order keeps index i of strings aligned with index i of encoded.
        String[] buffer = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            buffer[index] = decode(encoded[index]);
        }
        strings = buffer;
    }

    // XORs each char with a repeating five-value key
    private static String decode(String string) {
        // Works on a copy of the chars. The key depends on position only, so position 7 uses 7 % 5
        // = 2, key 76; XOR is its own inverse, so decoding twice restores the input.
        char[] charArr = string.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 81;
                    break;
            }
            charArr[i] = (char) (charArr[i] ^ key);
        }
        return new String(charArr).intern();
    }

    /**
     * Returns 0 for a null context or an empty type or name, and also when no lookup succeeds.
     */
    public static int getResId(Context context, String type, String name) {
        int resId = 0;
        if (context == null || TextUtils.isEmpty(type) || TextUtils.isEmpty(name))
            return resId;
        if (resourceDelegate != null) {
            try {
                Method method = resourceDelegate.getClass().getMethod(strings[6], Context.class,
                        String.class, String.class);
                method.setAccessible(true);
                // Any failure here is swallowed, including a null result failing to unbox to int,
                // and resId stays 0.
                resId = (Integer) method.invoke(resourceDelegate, context, type, name);
            } catch (Throwable e) {
            }
        }
        // A positive id from the delegate wins and skips the Resources lookups.
        if (resId > 0)
            return resId;

        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName))
            return resId;
        if (resId <= 0)
            resId = context.getResources().getIdentifier(name, type, packageName);
        // Retries with the name lowercased, so "Logo" is also found as "logo".
        if (resId <= 0)
            resId = context.getResources().getIdentifier(name.toLowerCase(), type, packageName);
        if (resId <= 0) {
            // Not finding the resource only prints to stderr; the caller still gets 0.
            System.err.println(strings[5] + type
                    + strings[4] + name + "");
        }
        return resId;
    }

    /**
     * Each typed getter passes one fixed table entry as the resource type, so it follows
     * getResId's rules.
     */
    public static int getBitmapRes(Context context, String name) {
        return getResId(context, strings[10], name);
    }
    
    public static int getStringRes(Context context, String name) {
        return getResId(context, strings[17], name);
    }

    public static int getStringArrayRes(Context context, String name) {
        return getResId(context, strings[0], name);
    }

    public static int getLayoutRes(Context context, String name) {
        return getResId(context, strings[1], name);
    }
    
    public static int getStyleRes(Context context, String name) {
        return getResId(context, strings[12], name);
    }

    public static int getIdRes(Context context, String name) {
        return getResId(context, strings[13], name);
    }

    public static int getColorRes(Context context, String name) {
        return getResId(context, strings[2], name);
    }

    public static int getRawRes(Context context, String name) {
        return getResId(context, strings[3], name);
    }

    public static int getPluralsRes(Context context, String name) {
        return getResId(context, strings[16], name);
    }

    public static int getAnimRes(Context context, String name) {
        return getResId(context, strings[11], name);
    }

	public static Bundle urlToBundle(String url) {
	    // When the separator is found, the one character at queIdx is skipped and only the text
	    // after it is kept.
	    int queIdx = url.indexOf(strings[14]);
	    String query = null;
	    if(queIdx >= 0){
	        // The strings[15] prefix lets java.net.URL parse the remainder.
	        query = strings[15] + url.substring(queIdx + 1);
	    }else{
	        query = strings[15] + url;
	    }
	    Bundle data = null;
		try {
			URL u = new URL(query);
			data = AndroidUtils.decodeUrl(u.getQuery());
			// Fragment entries are merged after query entries, so a key in both keeps the
			// fragment's value.
			data.putAll(AndroidUtils.decodeUrl(u.getRef()));

		} catch (Throwable e) {
		    // Any failure, including a malformed URL, discards partial results and returns an
		    // empty Bundle.
		    data = new Bundle();
		}
		return data;
	}

	public static Bundle decodeUrl(String s) {
		// A null input yields an empty Bundle.
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("");
			for (String parameter : array) {
			    // The first part is the key and the second the value, both URL-decoded with the
			    // one-argument decoder; a piece with one part maps to "". A repeated key keeps its
			    // last value.
			    String v[] = parameter.split("");
				if(v.length >= 2 && v[1] != null){
				    params.putString(URLDecoder.decode(v[0]),
                            URLDecoder.decode(v[1]));
				}else{
					params.putString(URLDecoder.decode(v[0]),"");
				}
			}
		}
		return params;
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> bundleToMap(Bundle data) {
		// Null input gives null, not an empty map.
		if(data == null) return null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		Set<String> keys = data.keySet();
		for (String key : keys) {
			map.put(key, data.get(key));
		}
		return map;
	}

	public static boolean isConnected(Context context) {
		try {
			// Any exception, such as a wrong service type or a denied permission, is printed and
			// reported as not connected.
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(strings[9]))
					.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active network.
			return (info != null && info.isConnected());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads all bytes from the stream and closes it.
	 */
	public static byte[] readInputStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks until read returns -1; the finally block closes the stream
		// even when read throws.
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		return outStream.toByteArray();
	}

	public static String arrayToString(String[] arr) {
		String re = "";
		if (arr != null) {
			// The literal is appended after every element but the last, so three elements get two
			// separators; a null element is appended as "null".
			for (int i = 0; i < arr.length; i++) {
				if (i == arr.length - 1) {
					re += arr[i];
				} else {
					re += arr[i] + "";
				}
			}
		}
		return re;
	}

	public static boolean hasActivity(Context context, String className)
	{
		try {
			// Checks the app's own package; any failure, such as a null context, gives false.
			return hasActivity(context , context.getPackageName(), className);
		} catch (Throwable e) {
			return false;
		}
	}
	
	public static boolean hasActivity(Context context, String pkgName, String className) {
		try {
			ComponentName localComponentName = new ComponentName(pkgName, className);
			// Throws when the activity is not declared, which leads to the logged warning and
			// false.
			context.getPackageManager().getActivityInfo(localComponentName, PackageManager.GET_META_DATA);
		} catch (Throwable e) {
			Logger.ww(strings[7], strings[8]
					+ e.getMessage());
			return false;
		}
		return true;
	}

	public static int dp2px(Context context, int dp){
	     float density = context.getResources().getDisplayMetrics().density;
	     // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
	     // 5.
	     return (int)(dp * density + 0.5);
   }

	public static ColorStateList createColorStateList(int normal, int pressed) {
		// Colors match the states by index and the first matching state wins, so the WILD_CARD
		// entry must stay last or it would hide the pressed, selected and focused entries.
		int[] colors = new int[] { pressed, pressed, pressed, normal };
		int[][] states = new int[4][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] { android.R.attr.state_selected };
		states[2] = new int[] { android.R.attr.state_focused };
		states[3] = StateSet.WILD_CARD;
		return new ColorStateList(states, colors);
	}

}
