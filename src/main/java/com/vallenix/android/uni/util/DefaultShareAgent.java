/*
 * Builds a ShareInfo from the caller's text and link, stores it on the inherited agent with
 * setShareInfo, then passes the current activity from UniRuntime to an inherited share call. The
 * WeChat paths keep title, description and link in separate fields. The other two paths join
 * description and link into one text field. Each public method must set the info before sharing,
 * because the share calls receive only the activity and package names, not the info.
 */
package com.vallenix.android.uni.util;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.api.addon.GetShareInfoApi;
import com.vallenix.android.uni.data.ShareInfo;

public class DefaultShareAgent extends ShareAgent {
    public void shareWechatMessage(String title, String description, String jumpUrl) {
        FbActivity activity = UniRuntime.getInstance().getCurrentActivity();
        setShareInfo(genWebchatMessageShareInfo(title, description, jumpUrl));
        shareWithWeChatSession(activity);
    }

    public void shareWechatTimeline(String title, String jumpUrl) {
        FbActivity activity = UniRuntime.getInstance().getCurrentActivity();
        setShareInfo(genWebchatTimelineShareInfo(title, jumpUrl));
        shareWithWeChatTimeline(activity);
    }

    public void shareWeibo(String description, String url, String weiboPackage, String weiboApp) {
        FbActivity activity = UniRuntime.getInstance().getCurrentActivity();
        setShareInfo(genOtherShareInfo(description, url));
        shareWithWeibo(activity, weiboPackage, weiboApp);
    }

    public void shareOther(String description, String url, String qqPackage, String qqApp) {
        FbActivity activity = UniRuntime.getInstance().getCurrentActivity();
        setShareInfo(genOtherShareInfo(description, url));
        shareWithWeibo(activity, qqPackage, qqApp);
    }

    private ShareInfo genWebchatMessageShareInfo(String title, String description, String jumpUrl) {
        ShareInfo info = new ShareInfo();
        info.setTitle(title);
        info.setDescription(description);
        info.setJumpUrl(jumpUrl);
        return info;
    }

    private ShareInfo genWebchatTimelineShareInfo(String title, String jumpUrl) {
        ShareInfo info = new ShareInfo();
        info.setTitle(title);
        info.setJumpUrl(jumpUrl);
        return info;
    }

    private ShareInfo genOtherShareInfo(String description, String jumpUrl) {
        ShareInfo info = new ShareInfo();
        info.setText(description + jumpUrl);
        return info;
    }

    @Override
    protected GetShareInfoApi buildGetShareInfoApi() {
        return null;
    }

    @Override
    protected String getShareImageUrl(ShareInfo shareInfo) {
        return null;
    }
}
