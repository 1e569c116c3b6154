/*
 * Converts between JSON text and nested HashMap/ArrayList values, and pretty-prints JSON. fromJson
 * parses into a JSONObject, and toMap and toList recurse, turning nested objects into HashMaps and
 * arrays into ArrayLists. fromHashMap goes the other way through toJsonObject and toJsonArray,
 * also expanding primitive and String arrays into JSON arrays. format parses with fromJson and
 * renders through formatMap and formatList, which call each other and indent each nesting level
 * one tab deeper. The public methods catch Throwable, log a warning, and return an empty map or an
 * empty string instead of throwing.
 */
package cn.jiguang.share.android.helper;

import android.text.TextUtils;

import cn.jiguang.share.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 提供字符串与Hash对象及json字串之间的互相转换<br>
 */
public class HashHelper {

	/**
	 * 描述: 根据JSON格式的字符串构建一个HashMap
	 *
	 * @param json JSON格式的字符串
	 * @return HashMap实例
	 */
	public <T> HashMap<String, T> fromJson(String json) {
    	// Null or empty input gives a new empty map rather than an exception.
    	if (TextUtils.isEmpty(json)) {
    		return new HashMap<String, T>();
    	}
		try {
			if (json.startsWith("") && json.endsWith("")) {
				json = strings[1] + json + "";
			}
    		return this.toMap(new JSONObject(json));
    	} catch (Throwable e) {
    		Logger.w(strings[2], json);
			Logger.w(strings[2], strings[0] + e);
			return new HashMap<String, T>();
		}
	}

	/**
	 * 描述: 根据JSONObject构建一个HashMap
	 *
	 * @param object JSONObject实例
	 * @return HashMap实例
	 */
	private <T> HashMap<String, T> toMap(JSONObject object) {
        HashMap<String, T> map = new HashMap<String, T>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // T is unchecked here: one map can hold Strings, Numbers, Booleans, HashMaps and
            // ArrayLists side by side.
            T value = (T) object.opt(key);
            // JSON nulls are dropped rather than stored, so {"a":null,"b":1} becomes {b=1}, and
            // containsKey("a") is false.
            if (JSONObject.NULL.equals(value)) {
            	value = null;
            }
            if (value == null) {
                continue;
            }
            if (value instanceof JSONObject) {
            	@SuppressWarnings("unchecked")
				T hash = (T) toMap((JSONObject) value);
                value = hash;
            } else if (value instanceof JSONArray) {
                @SuppressWarnings("unchecked")
				T list = (T) toList((JSONArray) value);
                value = list;
            }
            map.put(key, value);
        }
        return map;
    }

	/**
	 * 描述: 根据JSONArray构建一个数组
	 *
	 * @param array JSONArray实例
	 * @return ArrayList实例
	 */
    private ArrayList<Object> toList(JSONArray array) {
        ArrayList<Object> list = new ArrayList<Object>();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            // Unlike toMap, JSONObject.NULL elements are kept as they are, so list indexes stay
            // aligned with the JSON array.
            Object value = array.opt(i);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            list.add(value);
        }
        return list;
    }


	/**
	 * 描述: 根据HashMap输出为一个JSON格式的字符串
	 *
	 * @param hash HashMap实例
	 * @return JSON格式的字符串
	 */
	public <T> String fromHashMap(HashMap<String, T> hash) {
		try {
			JSONObject json = toJsonObject(hash);
			// An empty map gives "{}". A null map throws inside toJsonObject, and the catch turns
			// that into an empty string.
			return (json == null ? "" : json.toString());
		} catch (Throwable e) {
			Logger.w(strings[2], strings[0] + e);
			return "";
		}
	}

	/**
	 * 描述: 根据HashMap构建JSONObject
	 *
	 * @param hash HashMap实例
	 * @return JSONObject实例
	 */
	@SuppressWarnings("unchecked")
	private <T> JSONObject toJsonObject(HashMap<String, T> hash) throws JSONException {
		JSONObject object = new JSONObject();
		Set<Entry<String, T>> entrys = hash.entrySet();
		for (Entry<String, T> entry : entrys) {
			Object value = entry.getValue();
			// Only HashMap and ArrayList are recursed into; other Map or List implementations go
			// to JSONObject.put unchanged.
			if (value instanceof HashMap) {
				value = toJsonObject((HashMap) value);
			} else if (value instanceof ArrayList) {
				value = toJsonArray((ArrayList<Object>) value);
			} else if(isPrimitiveArray(value)) {
				value = toJsonArray(primitiveArrayToList(value));
			}
			object.put(entry.getKey(), value);
		}
		return object;
	}

	/**
	 * Accepts the eight primitive array types plus String[], the same set primitiveArrayToList
	 * converts, so its null return cannot be reached from toJsonObject.
	 */
	private boolean isPrimitiveArray(Object value) {
		return (value instanceof byte[]
				|| value instanceof short[]
				|| value instanceof int[]
				|| value instanceof long[]
				|| value instanceof float[]
				|| value instanceof double[]
				|| value instanceof char[]
				|| value instanceof boolean[]
				|| value instanceof String[]);
	}

	/**
	 * Copies the elements in order into a new ArrayList, boxing primitives (byte to Byte, char to
	 * Character and so on); returns null for any other type.
	 */
	private ArrayList<Object> primitiveArrayToList(Object value) {
		if (value instanceof byte[]) {
			ArrayList<Object> list = new ArrayList<>();
			byte[] vs = (byte[]) value;
			for (byte v: vs) {
				list.add(v);
			}
			return list;
		} else if (value instanceof short[]) {
			ArrayList<Object> list = new ArrayList<>();
			short[] vs = (short[]) value;
			for (short v: vs) {
				list.add(v);
			}
			return list;
		} else if (value instanceof int[]) {
			ArrayList<Object> list = new ArrayList<>();
			int[] vs = (int[]) value;
			for (int v: vs) {
				list.add(v);
			}
			return list;
		} else if (value instanceof long[]) {
			ArrayList<Object> list = new ArrayList<>();
			long[] vs = (long[]) value;
			for (long v: vs) {
				list.add(v);
			}
			return list;
		} else if (value instanceof float[]) {
			ArrayList<Object> list = new ArrayList<>();
			float[] vs = (float[]) value;
			for (float v: vs) {
				list.add(v);
			}
			return list;
		} else if (value instanceof double[]) {
			ArrayList<Object> list = new ArrayList<>();
			double[] vs = (double[]) value;
			for (double v: vs) {
				list.add(v);
			}
			return list;
		} else if (value instanceof char[]) {
			ArrayList<Object> list = new ArrayList<>();
			char[] vs = (char[]) value;
			for (char v: vs) {
				list.add(v);
			}
			return list;
		} else if (value instanceof boolean[]) {
			ArrayList<Object> list = new ArrayList<>();
			boolean[] vs = (boolean[]) value;
			for (boolean v: vs) {
				list.add(v);
			}
			return list;
		} else if (value instanceof String[]) {
			ArrayList<Object> list = new ArrayList<>();
			String[] vs = (String[]) value;
			for (String v: vs) {
				list.add(v);
			}
			return list;
		}
		return null;
	}

	/**
	 * 描述: 根据ArrayList构建JSONArray
	 *
	 * @param array ArrayList实例
	 * @return JSONArray实例
	 */
	@SuppressWarnings("unchecked")
	private JSONArray toJsonArray(ArrayList<Object> array) throws JSONException {
		// Unlike toJsonObject, a primitive array inside a list is not expanded and is put as it
		// is.
		JSONArray list = new JSONArray();
		for (Object item : array) {
			Object value = null;
			if (item instanceof HashMap) {
				value = toJsonObject((HashMap) item);
			} else if (item instanceof ArrayList) {
				value = toJsonArray((ArrayList<Object>) item);
			} else {
				value = item;
			}
			list.put(value);
		}
		return list;
	}

	/**
	 * 描述: 将JSON格式的字符串按缩进格式输出
	 *
	 * @param json JSON格式的字符串
	 * @return 格式化后的字符串
	 */
	public String format(String json) {
		try {
			// fromJson already absorbs parse errors, so bad input is rendered as an empty map
			// rather than reaching this catch.
			HashMap<String, Object> map = this.fromJson(json);
			return formatMap("", map);
		} catch (Throwable e) {
			Logger.w(strings[2], strings[0] + e);
			return "";
		}
	}

	/**
	 * prefix is the enclosing indentation. One tab is added for this map's entries and removed
	 * with substring(1) before the closing brace. At top level, entries get one tab and the brace
	 * none. A nested map starts on its key's line, its entries get two tabs and its brace gets
	 * one.
	 */
	private String formatMap(String prefix, HashMap<String, Object> map) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[5]);
		int index = 0;
		prefix = prefix + '\t';
		Set<Entry<String, Object>> entrys = map.entrySet();
		for (Entry<String, Object> entry : entrys) {
			// The separator goes before every entry except the first, so none trails the last
			// entry.
			if (index > 0) {
				buffer.append(strings[4]);
			}
			buffer.append(prefix).append('"').append(entry.getKey()).append(strings[6]);
			Object value = entry.getValue();
			if (value instanceof HashMap) {
				// Nested maps and lists receive the deeper prefix, so their own entries are
				// indented one level further.
				buffer.append(formatMap(prefix, (HashMap<String, Object>) value));
			} else if (value instanceof ArrayList) {
				buffer.append(formatList(prefix, (ArrayList<Object>) value));
			} else {
				if (value instanceof String) {
					buffer.append('"').append(value).append('"');
				} else {
					buffer.append(value);
				}
			}
			index++;
		}
		buffer.append('\n').append(prefix.substring(1)).append('}');
		return buffer.toString();
	}

	/**
	 * Lays out arrays like formatMap: each element on its own line one tab deeper, and the closing
	 * bracket back at the enclosing indent.
	 */
	private String formatList(String prefix, ArrayList<Object> array) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[3]);
		int index = 0;
		prefix = prefix + '\t';
		for (Object value : array) {
			if (index > 0) {
				buffer.append(strings[4]);
			}
			// Elements have no key, so only the indent is written before each value.
			buffer.append(prefix);
			if (value instanceof HashMap) {
				buffer.append(formatMap(prefix, (HashMap<String, Object>) value));
			} else if (value instanceof ArrayList) {
				buffer.append(formatList(prefix, (ArrayList<Object>) value));
			} else {
				if (value instanceof String) {
					buffer.append('"').append(value).append('"');
				} else {
					buffer.append(value);
				}
			}
			index++;
		}
		buffer.append('\n').append(prefix.substring(1)).append(']');
		return buffer.toString();
	}

    /**
     * Log tag, message prefix and the punctuation used by formatMap and formatList, filled once by
     * the static block when the class loads.
     */
    private static final String[] strings = new String[7];

    static {
        String[] encoded = new String[] {"", "", "", "", "", "", ""};
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * 描述: 用五位循环密钥异或还原混淆的字符串
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each char is XORed with the key for its index modulo 5; for example index 9 gives 9
            // % 5 = 4, so key 116.
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
