/*
 * Holds the int status codes, request codes and string identifiers that the listeners and plugins
 * exchange. Codes are grouped by feature, and many groups reuse the same values, such as 0 for
 * success and -1 for cancel or failure. A code therefore has meaning only together with the
 * callback that carries it. The Default*Listener classes put these values in the status field of
 * the JSON sent to Unity, so changing one changes what the receiving side sees.
 */
package com.dradarex.u3dcore.misc;

/**
 * Every field is static final, so Java inlines these values into callers as compile-time
 * constants; changing one means rebuilding the callers as well.
 */
public class Constants {

    // 登录 用户取消登录
    public static final int LOGIN_CANCELLED = 1001;
    // 登录 登录失败
    public static final int LOGIN_FAILED = 1002;
    // 登录 渠道错误
    public static final int LOGIN_PLATFORM_ERR = 1003;
    // 登录 需要安装应用
    public static final int LOGIN_APP_REQUIRED = 1004;
    // 登录 未实名认证
    public static final int LOGIN_NOT_REALNAME = 1005;
    // 登录 会话无效
    public static final int LOGIN_TOKEN_INVALID = 1006;
    // 登录 参数错误
    public static final int LOGIN_PARAM_ERR = 1008;
    // 登录 网络错误
    public static final int LOGIN_NET_ERR = 1009;
    // 登录 登录执行成功
    public static final int LOGIN_SUCCESS = 0;

    // 支付 返回结果
    // 支付 渠道错误
    public static final int PAY_PLATFORM_ERROR = 2007;
    // 支付 已经购买过（应用内商品支付使用）
    public static final int PAY_HAS_OWNED = 2008;
    // 支付 提交订单错误
    public static final int PAY_SUBMIT_ORDER = -3;
    // 支付 地区错误
    public static final int PAY_REGION_ERROR = 2006;
    // 支付 参数错误
    public static final int PAY_PARAM_ERROR = 2005;
    // 支付 错误
    public static final int PAY_ERROR = 2004;
    // 支付 支付需要登录
    public static final int PAY_LOGIN = 2003;
    // 支付 状态未知
    public static final int PAY_UNKNOWN = 2002;
    // 支付 取消
    public static final int PAY_CANCELLED = 2001;
    // 支付 成功
    public static final int PAY_SUCCESS = 0;

    // 推送 上传deviceToken为空
    public static final int NOTIFY_NO_TOKEN = 3001;
    // 推送 上传成功
    public static final int NOTIFY_SUCCESS = 0;

    // 分享 取消
    public static final int SHARE_CANCEL = -1;
    // 分享 应用未安装
    public static final int SHARE_APP_REQUIRED = -2;
    // 分享 成功
    public static final int SHARE_SUCCESS = 0;

    // 登出 失败
    public static final int LOGIN_OUT_FAILED = -1;
    // 登出 失败
    public static final int LOGOUT_FAILED = -1;
    // 登出 成功
    public static final int LOGOUT_SUCCESS = 0;

    // 登出 会话已失效
    public static final int SESSION_INVALID = 0;
    // 登出 注销登录
    public static final int SESSION_LOGOUT = -1;

    // 初始化 失败
    public static final int INIT_FAIL = 1;
    // 初始化 参数错误
    public static final int INIT_FAIL_PARAM_ERROR = 2;
    // 初始化 成功
    public static final int INIT_SUCCESS = 0;

    // 结束游戏 取消
    public static final int EXIT_CANCEL = -1;
    // 结束游戏 结束
    public static final int EXIT_SUCCESS = 0;

    // 切换账号 取消
    public static final int CHANGE_ACCOUNT_CANCEL = -1;
    // 切换账号 错误
    public static final int CHANGE_ACCOUNT_FAIL = -2;
    // 切换账号 成功
    public static final int CHANGE_ACCOUNT_SUCCESS = 0;

    // 分享类型
    public static final int SHARE_TYPE_WECHAT = 1;
    /**
     * Share types use 1 to 4, while share statuses use 0, -1 and -2, so the two groups never share
     * a value.
     */
    public static final int SHARE_TYPE_MOMENTS = 2;
    public static final int SHARE_TYPE_QQ = 3;
    public static final int SHARE_TYPE_QZONE = 4;

    // 平台
    public static final String PLATFORM_QQ = "qq";
    /**
     * Platform identifiers are lowercase, and string comparison is case-sensitive, so "QQ" would
     * not equal PLATFORM_QQ.
     */
    public static final String PLATFORM_WX = "wx";
    public static final String PLATFORM_ZFB = "alipay";

    // 插件名称
    public static final String PLUGIN_NAME_CHANNEL = "CHANNEL_PLUGIN";
    /**
     * Every plugin name is a distinct upper-case string ending in _PLUGIN, so each can serve as a
     * unique key; a new name must not repeat an existing one.
     */
    public static final String PLUGIN_NAME_LOGIN = "LOGIN_PLUGIN";
    public static final String PLUGIN_NAME_PAY = "PAY_PLUGIN";
    public static final String PLUGIN_NAME_QQ = "QQ_PLUGIN";
    public static final String PLUGIN_NAME_WEIXIN = "WEIXIN_PLUGIN";
    public static final String PLUGIN_NAME_ALIPAY = "ALIPAY_PLUGIN";
    public static final String PLUGIN_NAME_GOOGLEPLAY = "GOOGLEPLAY_PLUGIN";
    public static final String PLUGIN_NAME_BILIBILI = "BILIBILI_PLUGIN";
    public static final String PLUGIN_NAME_TOUTIAO = "TOUTIAO_PLUGIN";
    public static final String PLUGIN_NAME_GDT = "GDT_PLUGIN";
    public static final String PLUGIN_NAME_MAOER = "MAOER_PLUGIN";
    public static final String PLUGIN_NAME_GISM = "GISM_PLUGIN";
    public static final String PLUGIN_NAME_OPPO = "OPPO_PLUGIN";
    public static final String PLUGIN_NAME_VIVO = "VIVO_PLUGIN";
    public static final String PLUGIN_NAME_OAID = "OAID_PLUGIN";
    public static final String PLUGIN_NAME_SHARE = "SHARE_PLUGIN";
    public static final String PLUGIN_NAME_FACEBOOK = "FACEBOOK_PLUGIN";
    public static final String PLUGIN_NAME_GMS = "GMS_PLUGIN";
    public static final String PLUGIN_NAME_FIREBASE = "FIREBASE_PLUGIN";
    public static final String PLUGIN_NAME_CUSTOMER_SERVICE = "CUSTOMER_SERVICE_PLUGIN";
    public static final String PLUGIN_NAME_SCREEN = "SCREEN_PLUGIN";
    // 强制分包
    public static final String PLUGIN_NAME_SPLIT_PACKAGE = "SPLIT_PACKAGE_PLUGIN";
    // 系统插件
    public static final String PLUGIN_NAME_SYSTEM = "SYSTEM_PLUGIN";
    public static final String PLUGIN_NAME_SOCIAL = "SOCIAL_PLUGIN";
    public static final String PLUGIN_NAME_BUGLY = "BUGLY_PLUGIN";
    public static final String PLUGIN_NAME_SHUMEI = "SHUMEI_PLUGIN";
    public static final String PLUGIN_NAME_APPSFLYER = "APPSFLYER_PLUGIN";
    public static final String PLUGIN_NAME_CNOFFICIAL = "CNOFFICIAL_PLUGIN";
    public static final String PLUGIN_NAME_HUAWEI = "HUAWEI_PLUGIN";
    public static final String PLUGIN_NAME_UC = "UC_PLUGIN";
    public static final String PLUGIN_NAME_XIAOMI = "XIAOMI_PLUGIN";
    public static final String PLUGIN_NAME_YYB = "YYB_PLUGIN";

    // 登录签名码
    public static final int LOGIN_SIGN_CODE = 8008;

    // GooglePlay 相关
    public static final int REQUEST_CODE_GOOGLEPLAY = 10007;

    // 防沉迷
    public static final int AntiAddict_WORK_NO_PLAY = 2;
    /**
     * Anti-addiction values run 1 to 5 and are not ordered by declaration: the work tip is 1 even
     * though work no-play, declared first, is 2.
     */
    public static final int AntiAddict_WORK_TIP = 1;
    public static final int AntiAddict_HOLIDAY_TIP = 3;
    public static final int AntiAddict_HOLIDAY_NO_PLAY = 4;
    public static final int AntiAddict_NIGHT_NO_PLAY = 5;

    // 权限申请相关 start
    public static final int REQUEST_PERMESSION_CODE_GDT = 10001;
    /**
     * Permission request codes 10001 to 10006 and REQUEST_CODE_GOOGLEPLAY 10007 form one run with
     * no repeats, so onRequestPermissionsResult or onActivityResult can tell callers apart by
     * requestCode alone. All are below 65536, the 16-bit limit FragmentActivity places on request
     * codes.
     */
    public static final int REQUEST_PERMESSION_CODE_GISM = 10002;
    public static final int REQUEST_PERMESSION_CODE_TOUTIAO = 10003;
    public static final int REQUEST_PERMESSION_CODE_MAOER = 10004;
    public static final int REQUEST_PERMESSION_CODE_OPPO = 10005;
    public static final int REQUEST_PERMESSION_CODE_VIVO = 10006;
    // 权限申请相关 end

    // 应用内补单相关 start
    public static final int CONSUME_PARAM_ERROR =  4001;
    /**
     * Consume errors use the 4000 range, apart from login in the 1000s, pay in the 2000s and push
     * in the 3000s.
     */
    public static final int CONSUME_PLATFORM_ERROR =  4002;
    /**
     * App-item fetch results follow the 0 success, -1 failure pattern that several other groups
     * use.
     */
    public static final int GET_APPITEM_SUCCESS =  0;
    public static final int GET_APPITEM_FAIL = -1;
    // 应用内补单相关 end
}
