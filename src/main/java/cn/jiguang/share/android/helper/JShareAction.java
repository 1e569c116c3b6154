/*
 * Implements JAction mostly with inert answers. It supports no command, dispatchMessage returns
 * -1, getBinderByType returns null, and onEvent, onActionRun and dispatchTimeOutMessage do
 * nothing. handleMessage only logs when given an object that is neither a Bundle nor an Intent.
 * getSdkVersion returns a string prepared when the class loads.
 */
package cn.jiguang.share.android.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.jiguang.api.JAction;
import cn.jiguang.share.android.utils.Logger;

import java.nio.ByteBuffer;

public class JShareAction implements JAction {


    public void onEvent(Context context, long l, int i) {
        // There is only a default branch, so every event code is ignored.
        switch (i) {
            default:
                break;
        }
    }


    public void onActionRun(Context context, long l, Bundle bundle, Object o) {

    }

    public boolean isSupportedCMD(int i) {
        // Returning false for every code tells the caller no command is handled here.
        return false;
    }

    public long dispatchMessage(Context context, long l, int i, Object o, ByteBuffer byteBuffer) {
        return -1;
    }

    public void handleMessage(Context context, long l, Object obj) {
        // Null, Bundle and Intent pass silently; any other object type is logged at debug level.
        if (null != obj && !(obj instanceof Bundle) && !(obj instanceof Intent)) {
            Logger.dd(strings[1], strings[2]);
        }
    }

    public void dispatchTimeOutMessage(Context context, long l, long l2, int i) {
    }

    public IBinder getBinderByType(String type) {
        return null;
    }

    public String getSdkVersion() {
        return strings[0];
    }

    /**
     * Version text, log tag and log message, filled once by the static block.
     */
    private static final String[] strings = new String[3];

    static {
        String[] encoded = new String[] {"", "", ""};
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
            // Each char is XORed with the key for its index modulo 5; for example index 3 uses key
            // 119.
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
