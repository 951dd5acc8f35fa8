/*
 * An enum with no constants, used as a holder for static helpers over the private TopicRoleHistory
 * preferences. Share counts are read per role type under keys such as ShareCount_3 and default to
 * 0. The topic record JSON lives under a single key: getTopicRoleHistoryFromRomete writes it and
 * clearTopicRoleHistory removes it.
 */
package com.tellenix.enumerate;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellenix.api.ServiceFactory;
import com.tellenix.bean.TopicRecordBean;
import com.tellenix.global.EverStarApplication;
import com.tellenix.global.UserInfo;
import com.tellenix.util.LogUtil;

/**
 * 做题记录：本地保存的测试记录和分享次数
 */
public enum TopicRoleType {
    /**
     * The lone semicolon ends an empty constant list, so no instance of this type can exist.
     */
    ;

    private static final String PREFS = "TopicRoleHistory";
    private static final String KEY_RECORDS = "TopicRecords";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 某一类题目的分享次数，保存在SharedPreferences里
     */
    public static int getShareCountInsp(Context context, int roleType) {
        return prefs(context).getInt("ShareCount_" + roleType, 0);
    }

    /**
     * 删除本地保存的测试记录
     */
    public static void clearTopicRoleHistory(Context context) {
        prefs(context).edit().remove(KEY_RECORDS).apply();
    }

    /**
     * 从服务器取回当前用户的测试记录并保存。Blocks; call it off the main thread.
     */
    public static void getTopicRoleHistoryFromRomete(Context context) {
        UserInfo user = UserInfo.getInstance();
        // When no user is logged in, the method returns without a request and leaves any stored
        // records as they are.
        if (!user.hasLogin()) {
            return;
        }
        try {
            TopicRecordBean records = ServiceFactory.getApi().getTopicRecords(
                    EverStarApplication.productInfo.getProductType(), user.getUsername()).toBlocking().first();
            prefs(context).edit().putString(KEY_RECORDS, records.toJson()).apply();
        } catch (RuntimeException e) {
            LogUtil.error(TopicRoleType.class, e);
        }
    }
}
