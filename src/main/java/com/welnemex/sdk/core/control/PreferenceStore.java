/*
 * Wraps one process-wide SharedPreferences file behind static typed getters and setters, with
 * ConfigKeys holding the key strings that callers pass in. Every accessor goes through getPrefs,
 * which opens the file on the first call that supplies a non-null context and keeps it in a static
 * field for the rest of the process. Reads return the caller's default when a key is absent. Each
 * write opens its own editor and commits it straight away, so separate puts are never batched
 * together.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    /**
     * File name passed to getSharedPreferences; changing it points every accessor at a different,
     * empty store.
     */
    public static final String PREFS_NAME = "UnlockConfig";
    /**
     * Cached handle shared by all callers, set at most once by getPrefs.
     */
    private static SharedPreferences prefs = null;

    /**
     * Only read when the file is first opened, so a later change has no effect on an already
     * cached handle.
     */
    private static int mode = Context.MODE_PRIVATE;

    /**
     * 获取的参数key值
     */
    public interface ConfigKeys {
        String _KEY_FIRST_LOGIN = "FirstLogin";

        /**
         * 针对不同账号，存放WebAciton的AccessToken
         */
        String _KEY_WEB_ACCESS_TOKEN_HEAD = "WebAccessToken_";

        /**
         * Plain key stored as-is, unlike the prefix keys that callers extend themselves.
         */
        String _KEY_FIRST_GAME = "FirstGame";

        //活跃时间
        String _KEY_ACTIVE_TIME = "ActiveTime";

        //当丢失订单的key的前缀
        String _KEY_PREFIX_ORDER = "Sdk_Trade_Sn:";

        String _KEY_PREFIX_UNSENT_ORDER = "Sdk_Unsent_Order";

        /**
         * 消息列表-未读数目
         */
        String _KEY_UNREAD_MSG_NUM = "unread_msg_num";
        /**
         * 游客模式-相关信息
         */
        String _KEY_GUEST_API_URL = "GuestApiUrl";
        /**
         * 游客模式-记住登陆游客用户的UserId
         */
        String _KEY_GUEST_USER_ID = "GuestUserId";
        /**
         *上次游戏最近的登录信息
         */
        String _KEY_LAST_LOGIN_TIME = "LastLoginTime";
        String _KEY_LAST_LOGIN_USER_ID = "LastLoginUserId";
        String _KEY_LAST_LOGIN_NICKNAME = "LastLoginNickname";

        /**
         *上次游戏最近的登录信息（包括account和password两项）
         */
        String _KEY_LAST_LOGIN_ACCOUNT = "LastLoginAccount";
        String _KEY_LAST_LOGIN_PASSWORD = "LastLoginPassword";
        /**
         * 画小红点的状态
         */
        String _KEY_RED_POINT_STATE = "red_point_state";

        /**
         * 弹出五星好评的key
         */
        String _KEY_AUTO_FIVESTAR_REVIEWS_POPUP = "Auto_FiveStar_Reviews_Popup";

        /**
         * 自动弹出用户账号中心_弹窗提醒
         */
        String _KEY_AUTO_USER_ACCOUNT_CENTER_POPUP = "Auto_User_Account_Center_Popup";

        /**
         * 成功付款次数
         */
        String _KEY_SUCCESSFUL_PAYMENT_NUMBER = "Successful_Payment_Number";
        /**
         * 转款申请中任务是否完成
         */
        String _KEY_SHIFT_TASK_COMPLETE = "Shift_Task_Complete";

        /**
         * 记录反馈问题的次数
         */
        String _KEY_FEEDBACK_PROBLEM_TIME = "Feedback_Problem_Time";

        /**
         * 记录此次的登录成功是游客还是账户登录
         */
        String _KEY_LOGIN_SUCCESS_USER_TYPE = "LoginSuccessFlag";

        /**
         * 记录Sdk第一次取得必须的权限
         */
        String _KEY_Requested_Necessary_Permission = "Requested_Necessary_Permission";

        /**
         * 清除openId的次数
         */
        String _KEY_CLEAR_APP_OPENID_NUM = "Clear_App_OpenId_Num";

        /**
         * 上次清除openId的时间
         */
        String _KEY_CLEAR_APP_OPENID_LAST_TIME = "Clear_App_OpenId_Last_Time";

        /**
         * 协议弹框
         */
        String _KEY_APP_USER_READ_TERM_CONFIRM = "App_User_Read_Term_Confirm";

    }


    /**
     * Returns defValue when the key is missing.
     */
    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    /**
     * Double-checked lazy init: the outer check avoids locking once the handle exists, and the
     * inner check stops two threads from opening the file twice. Once cached, any context passed
     * later is ignored.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (null == prefs) {
            synchronized (PreferenceStore.class) {
                // A null context leaves prefs unset, so a later call with a real context can still
                // open the file.
                if (null == prefs && null != context) {
                    prefs = context.getSharedPreferences(PreferenceStore.PREFS_NAME, mode);
                }
            }
        }
        return prefs;
    }

    /**
     * Like the other typed getters, this falls back to defValue only when the key is absent.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    /**
     * Tells a stored default apart from no entry at all.
     */
    public static boolean containsKey(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    /**
     * Wipes every key in this file, including login and order entries, and returns commit's
     * success flag.
     */
    public static boolean clear(Context context) {
        return getPrefs(context).edit().clear().commit();
    }

    /**
     * commit() writes to disk synchronously and blocks the calling thread. Its result is dropped
     * in every put method; only clear and remove return it.
     */
    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }

    /**
     * Removing a key that is not present still commits and normally returns true.
     */
    public static boolean remove(Context context, String key) {
        return getPrefs(context).edit().remove(key).commit();
    }


}
