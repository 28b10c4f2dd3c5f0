/*
 * Collects the string keys and action names shared between the senders and receivers of
 * broadcasts. Keys name the extra values carried with a broadcast: download byte counts and speed,
 * episode, lecture and material fields, an error code, and payment result fields. Actions name the
 * events themselves, in groups for account state, purchase, app version, downloads, material
 * downloads, search visibility and welcome-page loading.
 */
package com.vallenix.truman.constant;

import com.vallenix.android.common.constant.FbBroadcastConst;

public class BroadcastConst implements FbBroadcastConst {
    // key
    public static final String KEY_EPISODE_DOWNLOAD_CURR_BYTES = "key.episode.download.downloadedBytes";
    /**
     * A receiver finds an extra by this exact string, so the value counts, not the field name.
     * Editing a value breaks the match unless both sides use the constant.
     */
    public static final String KEY_EPISODE_DOWNLOAD_SPEED = "key.episode.download.speed";
    public static final String KEY_EPISODE_DOWNLOAD_TOTAL_BYTES = "key.episode.id.totalBytes";
    public static final String KEY_EPISODE_ID = "key.episode.id";
    public static final String KEY_EPISODE_MATERIAL = "key.episode.material";
    public static final String KEY_ERROR_CODE = "key.error.code";
    public static final String KEY_LECTURE_ID = "key.lecture.id";
    /**
     * Payment extras carry the prepay id, error code and error message under these three keys.
     */
    public static final String KEY_PAY_WEIXIN_PREPAYID = "key.pay.weixin.prepayId";
    public static final String KEY_PAY_WEIXIN_ERROCODE = "key.pay.weixin.errcode";
    public static final String KEY_PAY_WEIXIN_ERROMSG = "key.pay.weixin.errmsg";

    // action
    public static final String ACTION_ACCOUNT_LOGIN = "action.account.login";
    /**
     * Actions are compared by string equality, so each value here must stay distinct or two events
     * would be indistinguishable to a receiver.
     */
    public static final String ACTION_ACCOUNT_LOGOUT = "action.account.logout";
    public static final String ACTION_ACCOUNT_KICKOUT = "action.account.kickout";

    /**
     * Some actions carry no action. prefix. They are still plain strings and match only when
     * sender and receiver use the same constant.
     */
    public static final String ACTION_BUY_SUCC = "buy_succ";
    public static final String ACTION_VERSION_NEW = "action.version.new";
    public static final String ACTION_VERSION_FORCE = "action.version.force";
    public static final String ACTION_VERSION_DOWNLOAD = "action.version.download";
    public static final String ACTION_BANNER_UPDATED = "banner.updated";
    public static final String ACTION_DOWNLOAD_START = "action.download.start";
    public static final String ACTION_DOWNLOAD_WAIT = "action.download.wait";
    public static final String ACTION_DOWNLOAD_STOP = "action.download.stop";
    public static final String ACTION_DOWNLOAD_PROGRESS = "action.download.progress";
    public static final String ACTION_DOWNLOAD_SUCCESS = "action.download.success";
    public static final String ACTION_DOWNLOAD_ERROR = "action.download.error";
    public static final String ACTION_DOWNLOAD_ADD = "action.download.add";
    public static final String ACTION_PAY_WEIXIN = "pay.weixin";
    public static final String ACTION_DOWNLOAD_MATERIAL_SUCC = "action.download.material.succ";
    public static final String ACTION_DOWNLOAD_MATERIAL_FAIL = "action.download.material.fail";
    public static final String ACTION_DOWNLOAD_MATERIAL_ADD = "action.download.material.add";
    public static final String ACTION_MY_LECTURE_SEARCH_SHOW = "myLecture.search.show";
    public static final String ACTION_MY_LECTURE_SEARCH_HIDE = "myLecture.search.hide";
    public static final String ACTION_WELCOME_LOAD_START = "page.welcom.load.start";
    public static final String ACTION_WELCOME_LOAD_END = "page.welcom.load.end";

}
