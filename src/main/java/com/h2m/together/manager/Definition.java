/*
 * Groups app-wide constants as static fields with no methods: request codes for
 * startActivityForResult, shop purchase codes, result and error codes, string keys, small int ids
 * for view, post, list, gender, move-target and animation types, font asset paths, photo sizes, an
 * intent flag mask and notification ids. Ids in different groups reuse the same small numbers, so
 * a value has meaning only within its own group. Every field is final apart from DEBUG_MODE,
 * ADMIN_MODE and DATABASE_VERSION. INTENT_FLAG combines FLAG_ACTIVITY_SINGLE_TOP and
 * FLAG_ACTIVITY_CLEAR_TOP, which reuses an existing activity instance and clears those above it.
 */
package com.h2m.together.manager;

import android.content.Intent;

public class Definition {
    // debug mode
    public static boolean DEBUG_MODE = false;
    /**
     * Not final, like DEBUG_MODE above it, so it is not a compile-time constant: other classes
     * read its current value at runtime, and any code can change it.
     */
    public static boolean ADMIN_MODE = false;

    // database version
    public static int DATABASE_VERSION = 1;

    // common url
    public static final String COMMON_URL = "http://server.example/";
    /**
     * Both base URLs end with a slash, so a path that also starts with a slash would produce a
     * double slash when concatenated.
     */
    public static final String SSL_URL = "https://server.example/";

    // activity result request code : for startActivityForResult, onActivityResult
    public static final int REQ_LOGIN_ACTIVITY = 1000;
    /**
     * Each request code is matched against the requestCode returned to onActivityResult, so no two
     * codes in this block may share a value; all of them stay below 65536, the bound
     * FragmentActivity puts on request codes.
     */
    public static final int REQ_REGISTER_ACTIVITY = 1003;
    public static final int REQ_SIGNOUT_ACTIVITY = 1005;
    public static final int REQ_RE_SIGNOUT_ACTIVITY = 1006;
    public static final int REQ_POST_ACTIVITY = 1010;
    public static final int REQ_ADD_POST_ACTIVITY = 1011;
    public static final int REQ_EDIT_POST_ACTIVITY = 1012;
    public static final int REQ_COMMENT_ACTIVITY = 1013;
    public static final int REQ_PHOTOVIEW_ACTIVITY = 1014;
    public static final int REQ_CHANGE_NICKNAME_ACTIVITY = 1015;
    public static final int REQ_SETTING_ACTIVITY = 1016;
    public static final int REQ_SIDE_MENU = 1017;
    public static final int REQ_TAG_SIDE_MENU = 1018;
    public static final int REQ_TAG_ACTIVITY = 1019;
    public static final int REQ_EDITOR_TEXT = 1020;
    public static final int REQ_EDITOR_GIF = 1021;
    public static final int REQ_EDITOR_LINK = 1022;
    public static final int REQ_EDITOR_TAG = 1023;
    public static final int REQ_IMAGE_PICKER = 1049;
    public static final int REQ_POPUP_SELECTION = 1050;
    public static final int REQ_POPUP_NOTICE = 1051;
    public static final int REQ_POPUP_IMAGE_CHANGE = 1052;
    public static final int REQ_POPUP_UPDATE = 1053;
    public static final int REQ_POPUP_REVIEW = 1054;
    public static final int REQ_POPUP_PROFILE_SETTING = 1055;
    public static final int REQ_POPUP_HOUSEAD = 1056;
    public static final int REQ_POPUP_COUPLE_BREAK = 1063;
    public static final int REQ_POPUP_COMMENT_MENU = 1064;
    public static final int REQ_POPUP_PURCHASE_PRODUCT = 1065;
    public static final int REQ_POPUP_GIFTBOX = 1066;
    public static final int REQ_POPUP_IMAGE_SEND = 1067;
    public static final int REQ_POPUP_SELECTION_OVERLAY = 1068;
    /**
     * These two take 1061 and 1062, which come before 1063 to 1068 declared above, so the block is
     * not sorted and a new code must be checked against every line.
     */
    public static final int REQ_POPUP_MENU = 1061;
    public static final int REQ_POPUP_SAVE = 1062;
    public static final int REQ_UPDATE_FROM_GAMEON = 1070;
    public static final int REQ_COUPLE_INVITE_ACTIVITY = 1071;
    public static final int REQ_FOLLOWING_POST_ACTIVITY = 1072;
    /**
     * 2060 lies outside the 1000 to 1999 range that most codes in this block use.
     */
    public static final int REQ_EMULATOR_USAGE = 2060;
    /**
     * The codes from 5000 to 5003 form a consecutive group sharing the REQ_H2M_AD prefix.
     */
    public static final int REQ_H2M_AD = 5000;
    public static final int REQ_H2M_AD_CONFIRM = 5001;
    public static final int REQ_H2M_AD_INSTALL = 5002;
    public static final int REQ_H2M_AD_AGREEMENT = 5003;
    /**
     * 1998 and 1999 sit at the top of the 1000 range, apart from the other popup codes.
     */
    public static final int REQ_POPUP_GUIDE = 1998;
    public static final int REQ_POPUP_QUALITY = 1999;

    // shop purchase request code
    public static final int REQ_SHOP_PURCHASE_CASH = 3010;
    /**
     * Purchase codes step by 10 from 3010 to 3040, a range that no request code above uses.
     */
    public static final int REQ_SHOP_PURCHASE_PRODUCT = 3020;
    public static final int REQ_SHOP_PURCHASE_BONUS = 3030;
    public static final int REQ_SHOP_PURCHASE_RECASH = 3040;

    // result code
    public static final int ERR_SUCCESS = 0;
    /**
     * ERR_FAILED is 9900, apart from the 1000 and 1001 error codes further down, so the three
     * failure values stay distinct from each other and from ERR_SUCCESS.
     */
    public static final int ERR_FAILED = 9900;

    // popup id
    public static final int POPUP_SETTING_GET_PROCESS = 0;
    /**
     * Popup ids 0 to 2 reuse the numbers of the SUBJECT_, GENDER_ and other type ids, so only the
     * place where they are used tells them apart.
     */
    public static final int POPUP_SETTING_USER_STATS = 1;
    public static final int POPUP_SETTING_GET_PROC = 2;

    public static final int SUBJECT_MAIN = 0;
    public static final int SUBJECT_SUB = 1;

    // gender
    public static final int GENDER_MAN = 0;
    public static final int GENDER_WOMAN = 1;

    // move targets
    public static final int MOVE_TO_URL = 0;
    /**
     * Move targets run from 0 to 6 without gaps, so a value outside that range matches none of
     * them.
     */
    public static final int MOVE_TO_MYPAGE = 1;
    public static final int MOVE_TO_POST = 2;
    public static final int MOVE_TO_FRIEND_INVITE = 3;
    public static final int MOVE_TO_RANKING = 4;
    public static final int MOVE_TO_REWARD = 5;
    public static final int MOVE_TO_MISSION = 6;

    // error code
    public static final int ERR_MISSING_PARAMETER = 1000;
    /**
     * ERR_MISSING_PARAMETER has the same value, 1000, as REQ_LOGIN_ACTIVITY, so an int alone
     * cannot show whether it is an error code or a request code.
     */
    public static final int ERR_INVALID_PARAMETER = 1001;

    // keys
    public static final String USER_ID = "user_id";
    /**
     * All key strings are distinct. Wherever they are used, the string value is what gets stored,
     * so renaming a constant keeps old data, while changing its string leaves data under the old
     * string unread.
     */
    public static final String NICKNAME = "nickname";
    public static final String COUPLE_ID = "couple_id";
    public static final String COUPLE_NAME = "couple_name";
    public static final String COUPLE_PROFILE_URL = "couple_profile_url";
    public static final String COUPLE_DDAY = "couple_dday";
    public static final String PASSWORD = "password";
    public static final String GENDER = "gender";
    public static final String ACCESS_KEY = "access_key";
    public static final String ACCESS_DATE = "access_date";
    public static final String PROFILE_URL = "profile_url";
    public static final String COIN_POST = "coin_post";
    public static final String COIN_FUN = "coin_fun";
    public static final String STAR_POST = "star_post";
    public static final String STAR_FUN = "star_fun";
    public static final String FCM_REGISTRATION = "fcm_registration";
    public static final String APP_VERSION = "app_version";
    public static final String UPDATE_MESSAGE = "update_message";
    public static final String NOTICE_ALARM_FLAG = "notice_alarm_flag";
    public static final String NOTIFICATION_CHANNEL = "notification_channel";
    public static final String PASSWORD_ENABLE = "password_enable";
    public static final String TAG_ENABLE = "tag_enable";
    public static final String PHOTO_ENABLE = "photo_enable";
    public static final String UPDATE_VERSION = "update_version";
    public static final String UPDATE_URL = "update_url";
    public static final String SHORTCUT_ICON = "shortcut_icon";
    public static final String ALARM_COMMENT_ENABLE = "alarm_comment_enable";
    public static final String ALARM_SYSTEM_ENABLE = "alarm_system_enable";
    public static final String FCM_VALUE = "fcm_value";
    public static final String RECOMMEND_CODE = "recommend_code";
    public static final String COIN_GET_STAR = "coin_get_star";
    public static final String BANNER_VIEW_FLAG = "banner_view_flag";
    public static final String AD_VIEW_FLAG = "ad_view_flag";
    public static final String AD_VIEW_NUM = "ad_view_num";
    public static final String POSTVIEW_NUM = "postview_num";
    public static final String NOTICE_LATEST = "notice_latest";
    public static final String POST_TOTAL_NUM = "post_total_num";
    public static final String LOCKSCREEN = "lockscreen";
    /**
     * Here the constant name and its string differ: LOCKSCREEN_FLAG is stored as lock_flag, while
     * LOCKSCREEN just above it is stored as lockscreen.
     */
    public static final String LOCKSCREEN_FLAG = "lock_flag";
    public static final String TUTORIAL_INTRO = "tutorial_intro";
    /**
     * LOG_IN_STATE maps to login_state, without the underscore inside the name.
     */
    public static final String LOG_IN_STATE = "login_state";
    public static final String H2M_REWARD_AGREEMENT = "h2m_reward_agreement";
    public static final String GUIDE_HOME = "guide_home";
    public static final String REVIEW_COUNT = "review_count";
    public static final String VIDEO_MULTIPLE = "video_multiple";

    // view type
    public static final int VIEWTYPE_LINEAR = 0;
    /**
     * View types 0 to 2 and the ADTYPE_ values 3 to 5 below never overlap, so a list can return
     * either set as item view types without a collision.
     */
    public static final int VIEWTYPE_GRID = 1;
    public static final int VIEWTYPE_LIST = 2;

    //HOUSEAD TYPE
    public static final int ADTYPE_LINEAR = 3;
    public static final int ADTYPE_GRID = 4;
    public static final int ADTYPE_LIST = 5;

    // list type
    public static final int LISTTYPE_KEYWORD = 0;
    public static final int LISTTYPE_SCRAP = 1;

    // post type
    public static final int POST_TYPE_TEXT = 0;
    public static final int POST_TYPE_IMAGE = 1;
    public static final int POST_TYPE_VIDEO = 3;
    /**
     * POST_TYPE_LINK is 2 and POST_TYPE_VIDEO is 3 even though video is declared first, so code
     * must compare against the constants rather than rely on declaration order.
     */
    public static final int POST_TYPE_LINK = 2;

    // shared preference field
    public static final String SELECTED_FONT = "selected_font";
    /**
     * FONT_CHANGE is stored as font_changed, a string that differs from the constant name.
     */
    public static final String FONT_CHANGE = "font_changed";

    // font
    public static final int FONT_NOTO = 0;
    /**
     * Font ids run from 0 to 5 with no gaps, and each id is followed by its asset paths under
     * fonts/.
     */
    public static final String FONT_NOTO_REGULAR = "fonts/NotoSans-Regular.otf";
    public static final String FONT_NOTO_BOLD = "fonts/NotoSans-Bold.otf";
    public static final int FONT_GUNGSEO = 1;
    public static final String FONT_NANUMMYUNGJO_REGULAR = "fonts/NanumMyeongjo.otf";
    public static final String FONT_NANUMMYUNGJO_BOLD = "fonts/NanumMyeongjoBold.otf";
    public static final int FONT_HANNA = 2;
    public static final String FONT_HANNA_REGULAR = "fonts/hanna.otf";
    public static final String FONT_HANNA_BOLD = "fonts/hanna_bold.otf";
    /**
     * From id 3 on, each id has only a regular file declared after it, so ids 3, 4 and 5 have no
     * bold path.
     */
    public static final int FONT_YEONSUNG = 3;
    public static final String FONT_YEONSUNG_REGULAR = "fonts/yeonsung.otf";
    public static final int FONT_JUA = 4;
    public static final String FONT_JUA_REGULAR = "fonts/jua.otf";
    public static final int FONT_DOHYUN = 5;
    public static final String FONT_DOHYUN_REGULAR = "fonts/bm_dohyun.otf";

    // photo size
    public static final int POST_RESIZE = 1024;
    public static final int POST_QUALITY = 80;
    /**
     * Talk images use a smaller size than post images, 600 against 1024, and a lower quality, 70
     * against 80.
     */
    public static final int TALK_RESIZE = 600;
    public static final int TALK_QUALITY = 70;

    // intent flag
    public static final int INTENT_FLAG = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;

    // intent transition animation flag
    public static final int ANI_FLAG_NOANIM = 0;
    /**
     * ANI_FLAG_NOANIM is 0, so an int field left at its default value selects no animation.
     */
    public static final int ANI_FLAG_FADEIN = 1;
    public static final int ANI_FLAG_SIDE_ENTER = 2;
    public static final int ANI_FLAG_SIDE_ENTER_LEFT = 3;

    // notification id
    public static final int NOTIFICATION_ID = 44431;

    // notification service id
    public static final int NOTIFICATION_SERVICE_ID = 44432;
}
