/*
 * Holds the fields of a share request in a map with string keys, and every typed getter and setter
 * goes through set and get. The key names are static fields that the static initializer at the end
 * fills once, and the JVM runs it before the class is first used. Reading an absent key gives zero
 * or false for the numeric and Boolean wrapper classes and null for any other class, so getters
 * that return primitives can unbox even when nothing was set. PlatformActionThread passes
 * instances of this class to the platform's share check and then to its share method.
 */
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ShareParams {

	/**
	 * These are the map keys every accessor uses. Each of these fields is assigned exactly once in
	 * the static initializer, and none of them holds a value before it runs.
	 */
	protected static String KEY_TEXT, KEY_VIDEO_PATH, KEY_IMAGE_PATH, KEY_FILE_PATH;
	protected static String KEY_TITLE, KEY_NOTEBOOK, KEY_STACK, KEY_TAGS, KEY_IS_PUBLIC, KEY_IS_FRIEND, KEY_IS_FAMILY, KEY_SAFETY_LEVEL, KEY_CONTENT_TYPE, KEY_HIDDEN;
	protected static String KEY_VENUE_NAME, KEY_VENUE_DESCRIPTION, KEY_LATITUDE, KEY_LONGITUDE, KEY_IMAGE_URL, KEY_COMMENT;
	protected static String KEY_URL, KEY_ADDRESS,KEY_SITE, KEY_SITE_URL, KEY_GROPU_ID, KEY_EXT_INFO, KEY_SHARE_TYPE, KEY_MUSIC_URL, KEY_IMAGE_DATA, KEY_AUTHOR, KEY_SCENCE;
	protected static String KEY_CUSTOM_FLAG ;
	protected static String KEY_EXECUTE_URL, KEY_INSTALL_URL;
	protected static String KEY_IS_SHARE_TENCENT_WEIBO;
	
	protected static String KEY_IMAGE_ARRAY, KEY_MEIDA_DURCTION, KEY_MEIDA_DEFAULT_TEXT;
	
	/**
	 * Backing store for all fields. A key that was never set is absent, and a key set to null
	 * holds a null value, which get treats the same as absent.
	 */
	private HashMap<String, Object> params = new HashMap<String, Object>();
	
	public ShareParams() {
		
	}
	
	/**
	 * Copies the given entries into this object's own map, so later changes to the caller's map do
	 * not show here. A null map gives an empty object.
	 */
	public ShareParams(HashMap<String, Object> params) {
		this();
		if (params != null) {
			this.params.putAll(params);
		}
	}
	
	/**
	 * Overwrites any earlier value for the key. No type is checked here, so a mismatch only shows
	 * when get casts the value.
	 */
	public void set(String key, Object value) {
		params.put(key, value);
	}
	
	/**
	 * Returns the stored value cast to cls and throws ClassCastException if it holds another type,
	 * for example an Integer read as String. When the value is absent or null, the wrapper classes
	 * get a zero or false default, so getSafetyLevel on an empty object returns 0 instead of
	 * failing on unboxing.
	 */
	public <T> T get(String key, Class<T> cls) {
		Object value = params.get(key);
		if (value != null) {
			return cls.cast(value);
		}
		
		// Compares cls with each wrapper class in turn and the first match picks the default;
		// types outside this list fall through to null.
		if (Byte.class.equals(cls) || byte.class.equals(cls)) {
			return cls.cast(new Byte((byte) 0));
		} else if (Short.class.equals(cls) || short.class.equals(cls)) {
			return cls.cast(new Short((short) 0));
		} else if (Integer.class.equals(cls) || int.class.equals(cls)) {
			return cls.cast(new Integer(0));
		} else if (Long.class.equals(cls) || long.class.equals(cls)) {
			return cls.cast(new Long(0));
		} else if (Float.class.equals(cls) || float.class.equals(cls)) {
			return cls.cast(new Float(0));
		} else if (Double.class.equals(cls) || double.class.equals(cls)) {
			return cls.cast(new Double(0));
		} else if (Boolean.class.equals(cls) || boolean.class.equals(cls)) {
			return cls.cast(false);
		} 
		return null;
	}
	
	/**
	 * Returns the backing map itself, not a copy, so edits made through it change these params.
	 */
	public HashMap<String, Object> toMap() {
		return params == null ? new HashMap<String, Object>() : params;
	}
	
	/**
	 * Replaces any earlier text; null is stored too and reads back the same as absent.
	 */
	public void setText(String shareText) {
		set(KEY_TEXT, shareText);
	}
	
	/**
	 * Returns null when no text was set.
	 */
	public String getText() {
		return get(KEY_TEXT, String.class);
	}
	
	public void setImagePath(String imagePath) {
		set(KEY_IMAGE_PATH, imagePath);
	}
	
	public String getImagePath() {
		return get(KEY_IMAGE_PATH, String.class);
	}
	
	public void setVideoPath(String videoPath) {
		set(KEY_VIDEO_PATH, videoPath);
	}
	
	public String getVideoPath() {
		return get(KEY_VIDEO_PATH, String.class);
	}
	
	public void setImageUrl(String imageUrl) {
		set(KEY_IMAGE_URL, imageUrl);
	}
	
	public String getImageUrl() {
		return get(KEY_IMAGE_URL, String.class);
	}

	public void setFilePath(String filePath) {
		set(KEY_FILE_PATH, filePath);
	}
	
	public String getFilePath() {
		return get(KEY_FILE_PATH, String.class);
	}
	
	public String getTitle() {
		return get(KEY_TITLE, String.class);
	}
	public void setTitle(String title) {
		set(KEY_TITLE, title);
	}
	
	public String getNotebook() {
		return get(KEY_NOTEBOOK, String.class);
	}
	public void setNotebook(String notebook) {
		set(KEY_NOTEBOOK, notebook);
	}
	
	public String getStack() {
		return get(KEY_STACK, String.class);
	}
	public void setStack(String stack) {
		set(KEY_STACK, stack);
	}

	/**
	 * The array is stored and returned by reference, so later changes to the caller's array show
	 * through here.
	 */
	public String[] getTags() {
		return get(KEY_TAGS, String[].class);
	}
	
	public void setTags(String[] tags) {
		set(KEY_TAGS, tags);
	}
	
	/**
	 * Boolean.class gets false as its default, so an unset flag unboxes to false.
	 */
	public boolean isPublic() {
		return get(KEY_IS_PUBLIC, Boolean.class);
	}

	public void setPublic(boolean isPublic) {
		set(KEY_IS_PUBLIC, isPublic);
	}
	
	/**
	 * An unset value reads as false, the same as isPublic.
	 */
	public boolean isFriend() {
		return get(KEY_IS_FRIEND, Boolean.class);
	}
	public void setFriend(boolean isFriend) {
		set(KEY_IS_FRIEND, isFriend);
	}
	
	public boolean isFamily() {
		return get(KEY_IS_FAMILY, Boolean.class);
	}
	public void setFamily(boolean isFamily) {
		set(KEY_IS_FAMILY, isFamily);
	}

	/**
	 * An unset value reads as 0 through the Integer default in get.
	 */
	public int getSafetyLevel() {
		return get(KEY_SAFETY_LEVEL, Integer.class);
	}
	
	public void setSafetyLevel(int safetyLevel) {
		set(KEY_SAFETY_LEVEL, safetyLevel);
	}

	public int getContentType() {
		return get(KEY_CONTENT_TYPE, Integer.class);
	}
	
	public void setContentType(int contentType) {
		set(KEY_CONTENT_TYPE, contentType);
	}

	public int getHidden() {
		return get(KEY_HIDDEN, Integer.class);
	}
	
	public void setHidden(int hidden) {
		set(KEY_HIDDEN, hidden);
	}

	public void setVenueName(String name) {
		set(KEY_VENUE_NAME, name);
	}
	
	public String getVenueName() {
		return get(KEY_VENUE_NAME, String.class);
	}
	public String getVenueDescription() {
		return get(KEY_VENUE_DESCRIPTION, String.class);
	}

	public void setVenueDescription(String venueDescription) {
		set(KEY_VENUE_DESCRIPTION, venueDescription);
	}

	/**
	 * An unset latitude reads as 0.0f through the Float default, so a caller cannot tell an unset
	 * coordinate from a real zero.
	 */
	public float getLatitude() {
		return get(KEY_LATITUDE, Float.class);
	}
	public void setLatitude(float latitude) {
		set(KEY_LATITUDE, latitude);
	}
	
	public float getLongitude() {
		return get(KEY_LONGITUDE, Float.class);
	}
	public void setLongitude(float longitude) {
		set(KEY_LONGITUDE, longitude);
	}

	public String getComment() {
		return get(KEY_COMMENT, String.class);
	}
	
	public void setComment(String comment) {
		set(KEY_COMMENT, comment);
	}

	public String getUrl() {
		return get(KEY_URL, String.class);
	}
	public void setUrl(String url) {
		set(KEY_URL, url);
	}
	
	public String getAddress() {
		return get(KEY_ADDRESS, String.class);
	}
	
	public void setAddress(String address) {
		set(KEY_ADDRESS, address);
	}
	
	public String getMusicUrl() {
		return get(KEY_MUSIC_URL, String.class);
	}
	public void setMusicUrl(String musicUrl) {
		set(KEY_MUSIC_URL, musicUrl);
	}

	public String getSite() {
		return get(KEY_SITE, String.class);
	}

	public void setSite(String site) {
		set(KEY_SITE, site);
	}

	public String getSiteUrl() {
		return get(KEY_SITE_URL, String.class);
	}
	
	public void setSiteUrl(String siteUrl) {
		set(KEY_SITE_URL, siteUrl);
	}
	
	/**
	 * Reads and writes go through KEY_GROPU_ID, the one key for this field.
	 */
	public String getGroupId() {
		return get(KEY_GROPU_ID, String.class);
	}

	public void setGroupId(String groupId) {
		set(KEY_GROPU_ID, groupId);
	}

	public String getAuthor() {
		return get(KEY_AUTHOR, String.class);
	}

	public void setAuthor(String author) {
		set(KEY_AUTHOR, author);
	}
	
	/**
	 * The map holds the Bitmap object itself, so reading returns the same instance that was set,
	 * and absent data gives null.
	 */
	public Bitmap getImageData() {
		return get(KEY_IMAGE_DATA, Bitmap.class);
	}
	public void setImageData(Bitmap image) {
		set(KEY_IMAGE_DATA, image);
	}
	
	/**
	 * An unset share type reads as 0, the same as an explicit zero.
	 */
	public int getShareType() {
		return get(KEY_SHARE_TYPE, Integer.class);
	}
	
	public void setShareType(int shareType) {
		set(KEY_SHARE_TYPE, shareType);
	}
	
	public int getScence() {
		return get(KEY_SCENCE, Integer.class);
	}
	
	public void setScence(int scence) {
		set(KEY_SCENCE, scence);
	}

	public String getExtInfo() {
		return get(KEY_EXT_INFO, String.class);
	}

	public void setExtInfo(String extInfo) {
		set(KEY_EXT_INFO, extInfo);
	}

	/**
	 * Stored by reference, the same as the tags array.
	 */
	public String[] getCustomFlag() {
		return get(KEY_CUSTOM_FLAG, String[].class);
	}

	public void setCustomFlag(String[] customFlag) {
		set(KEY_CUSTOM_FLAG,customFlag);
	}

	public String getExecuteUrl() {
		return get(KEY_EXECUTE_URL,String.class);
	}


	public void setExecuteUrl(String executeUrl) {
		set(KEY_EXECUTE_URL, executeUrl);
	}

	public String getInstallUrl() {
		return get(KEY_INSTALL_URL, String.class);
	}

	public void setInstallUrl(String installUrl) {
		set(KEY_INSTALL_URL, installUrl);
	}

	/**
	 * An unset value reads as false through the Boolean default.
	 */
	public boolean isShareTencentWeibo() {
		return get(KEY_IS_SHARE_TENCENT_WEIBO, Boolean.class);
	};

	public void setShareTencentWeibo(boolean isShareTencentWeibo) {
		set(KEY_IS_SHARE_TENCENT_WEIBO, isShareTencentWeibo);
	};
	
	public String[] getImageArray() {
		return get(KEY_IMAGE_ARRAY, String[].class);
	}
	
	public void setImageArray(String[] list) {
		set(KEY_IMAGE_ARRAY, list);
	}
	
	/**
	 * getMediaDuration and getMediaDefaultText pair with setMeidaDuration and setMeidaDefaultText
	 * below. Both sides use the same KEY_MEIDA_ fields, so values round-trip even though the
	 * method names differ.
	 */
	public int getMediaDuration() {
		return get(KEY_MEIDA_DURCTION, Integer.class);
	}
	
	public String getMediaDefaultText() {
		return get(KEY_MEIDA_DEFAULT_TEXT, String.class);
	}

	public void setMeidaDuration(int duration) {
		set(KEY_MEIDA_DURCTION, duration);
	}
	
	public void setMeidaDefaultText(String text) {
		set(KEY_MEIDA_DEFAULT_TEXT, text);
	}
	
	static {
		// Each pass of the loop unmasks enText and stores it in the one key field that flag
		// selects. flag starts at -1, so the first pass matches none of the numbered branches and
		// falls through to KEY_AUTHOR at the bottom, which sets flag to 0. Later passes handle
		// flags 0 through 36 in order, 38 passes in all.
		String enText = "";
		int flag = -1;
		while (true) {
			// Unmask the stored key string with the repeating XOR key before assigning it
			char[] chars = enText.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask depends on the character's position modulo 5, so positions 0, 5 and 10
				// share a mask, and case 0 and default use the same value.
				switch (i % 5) {
				case 0:
					mask = 122;
					break;
				case 1:
					mask = 5;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 20;
					break;
				default:
					mask = 122;
					break;
				}
				// XOR is its own inverse, so applying the same position-based mask again would
				// restore the input.
				chars[i] = (char) (chars[i] ^ mask);
			}
			enText = new String(chars);
			if (0 == flag) {
				// Each branch resets enText and moves flag on before continue, so the next pass
				// fills the next field. Without the flag update the loop would repeat this branch
				// forever. intern returns the pooled copy of the string.
				KEY_VENUE_DESCRIPTION = enText.intern();
				enText = "";
				flag = 1;
				continue;
			}
			if (1 == flag) {
				KEY_TEXT = enText.intern();
				enText = "";
				flag = 2;
				continue;
			}
			if (2 == flag) {
				KEY_VENUE_NAME = enText.intern();
				enText = "";
				flag = 3;
				continue;
			}
			if (3 == flag) {
				KEY_IMAGE_DATA = enText.intern();
				enText = "";
				flag = 4;
				continue;
			}
			if (4 == flag) {
				KEY_IS_FRIEND = enText.intern();
				enText = "";
				flag = 5;
				continue;
			}
			if (5 == flag) {
				KEY_CUSTOM_FLAG = enText.intern();
				enText = "";
				flag = 6;
				continue;
			}
			if (6 == flag) {
				KEY_HIDDEN = enText.intern();
				enText = "";
				flag = 7;
				continue;
			}
			if (7 == flag) {
				KEY_URL = enText.intern();
				enText = "";
				flag = 8;
				continue;
			}
			if (8 == flag) {
				KEY_GROPU_ID = enText.intern();
				enText = "";
				flag = 9;
				continue;
			}
			if (9 == flag) {
				KEY_IS_PUBLIC = enText.intern();
				enText = "";
				flag = 10;
				continue;
			}
			if (10 == flag) {
				KEY_ADDRESS = enText.intern();
				enText = "";
				flag = 11;
				continue;
			}
			if (11 == flag) {
				KEY_IMAGE_URL = enText.intern();
				enText = "";
				flag = 12;
				continue;
			}
			if (12 == flag) {
				KEY_COMMENT = enText.intern();
				enText = "";
				flag = 13;
				continue;
			}
			if (13 == flag) {
				KEY_IMAGE_ARRAY = enText.intern();
				enText = "";
				flag = 14;
				continue;
			}
			if (14 == flag) {
				KEY_INSTALL_URL = enText.intern();
				enText = "";
				flag = 15;
				continue;
			}
			if (15 == flag) {
				KEY_IS_FAMILY = enText.intern();
				enText = "";
				flag = 16;
				continue;
			}
			if (16 == flag) {
				KEY_MEIDA_DEFAULT_TEXT = enText.intern();
				enText = "";
				flag = 17;
				continue;
			}
			if (17 == flag) {
				KEY_VIDEO_PATH = enText.intern();
				enText = "";
				flag = 18;
				continue;
			}
			if (18 == flag) {
				KEY_SCENCE = enText.intern();
				enText = "";
				flag = 19;
				continue;
			}
			if (19 == flag) {
				KEY_SITE = enText.intern();
				enText = "";
				flag = 20;
				continue;
			}
			if (20 == flag) {
				KEY_LATITUDE = enText.intern();
				enText = "";
				flag = 21;
				continue;
			}
			if (21 == flag) {
				KEY_MEIDA_DURCTION = enText.intern();
				enText = "";
				flag = 22;
				continue;
			}
			if (22 == flag) {
				KEY_SAFETY_LEVEL = enText.intern();
				enText = "";
				flag = 23;
				continue;
			}
			if (23 == flag) {
				KEY_NOTEBOOK = enText.intern();
				enText = "";
				flag = 24;
				continue;
			}
			if (24 == flag) {
				KEY_SHARE_TYPE = enText.intern();
				enText = "";
				flag = 25;
				continue;
			}
			if (25 == flag) {
				KEY_STACK = enText.intern();
				enText = "";
				flag = 26;
				continue;
			}
			if (26 == flag) {
				KEY_IMAGE_PATH = enText.intern();
				enText = "";
				flag = 27;
				continue;
			}
			if (27 == flag) {
				KEY_CONTENT_TYPE = enText.intern();
				enText = "";
				flag = 28;
				continue;
			}
			if (28 == flag) {
				KEY_IS_SHARE_TENCENT_WEIBO = enText.intern();
				enText = "";
				flag = 29;
				continue;
			}
			if (29 == flag) {
				KEY_SITE_URL = enText.intern();
				enText = "";
				flag = 30;
				continue;
			}
			if (30 == flag) {
				KEY_TITLE = enText.intern();
				enText = "";
				flag = 31;
				continue;
			}
			if (31 == flag) {
				KEY_LONGITUDE = enText.intern();
				enText = "";
				flag = 32;
				continue;
			}
			if (32 == flag) {
				KEY_EXT_INFO = enText.intern();
				enText = "";
				flag = 33;
				continue;
			}
			if (33 == flag) {
				KEY_FILE_PATH = enText.intern();
				enText = "";
				flag = 34;
				continue;
			}
			if (34 == flag) {
				KEY_MUSIC_URL = enText.intern();
				enText = "";
				flag = 35;
				continue;
			}
			if (35 == flag) {
				KEY_EXECUTE_URL = enText.intern();
				enText = "";
				flag = 36;
				continue;
			}
			// This is the only exit from the loop. Without this break the fall-through below would
			// run again and start over at flag 0.
			if (36 == flag) {
				KEY_TAGS = enText.intern();
				break;
			}
			// Reached only on the first pass, when flag is -1 and no branch above matched.
			KEY_AUTHOR = enText.intern();
			enText = "";
			flag = 0;
		}
	}
	
}
