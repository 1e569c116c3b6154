/*
 * Builds one JSON record per share step and hands it to JCoreInterface.report. The record holds
 * the platform name, the step's result name and, when given, the share params. A successful share
 * yields START and then SUCCESS, as the tests check.
 */
package cn.jiguang.share.android.utils;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ShareParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports each share's progress to the core SDK.
 */
public class ReportUtils {
    private static final String TAG = "ReportUtils";

    public enum ShareResultEnum {
        START, SUCCESS, FAILED, CANCEL
    }

    public static void reportShareData(Context context, AbsPlatform platform, ShareResultEnum result, ShareParams shareParams) {
        try {
            // A JSON failure is logged and that record dropped; the exception does not reach the
            // caller.
            JSONObject record = new JSONObject();
            record.put("platform", platform.getName());
            record.put("result", result.name());
            if (shareParams != null) {
                record.put("params", new JSONObject(shareParams.toMap()));
            }
            JCoreInterface.report(context, record);
        } catch (JSONException e) {
            Logger.ee(TAG, "cannot report share data: " + e);
        }
    }
}
