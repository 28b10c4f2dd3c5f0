/*
 * Shares local images or web links to WeChat through the Tencent SDK, either to a chat or to the
 * timeline. Each public method creates a freshly registered API handle and returns quietly when
 * WeChat is not installed. It then wraps the content in an image or webpage object and builds the
 * message through buildMediaMessage before calling sendReq. The timeline methods also stop when
 * the installed WeChat reports an API level below SUPPORT_TIMELINE_VERSION. A failure to decode a
 * thumbnail is swallowed, so the share goes out without one.
 */
package com.vallenix.android.uni.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.vallenix.android.common.util.ImageUtils;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

public class WeChatUtils {
    /**
     * Read once when the class loads, so later config changes are not seen; the same id is used
     * both to create and to register the API handle.
     */
    private final static String WECHAT_APP_ID = AppConfig.getInstance().getConfig()
            .getWeChatAppId();
    /**
     * Prefix of every request's transaction id; the send time in milliseconds is appended to it.
     */
    private final static String TRAN_ID = AppConfig.getInstance().getPackageName();
    /**
     * Pixel bound used both when decoding the local image and when compressing the thumbnail in
     * buildMediaMessage.
     */
    private static final int MAX_IMAGE_SIZE = 152;
    
    /**
     * Compared with getWXAppSupportAPI(): the timeline methods refuse to share below it, and the
     * session methods only set the scene at or above it.
     */
    private static final int SUPPORT_TIMELINE_VERSION = 0x21020001;

    /**
     * Builds a new handle on every call from the application context; the third argument to
     * createWXAPI is true only when the app is not in debug mode.
     */
    private static IWXAPI createWeChatApi() {
        Context context = UniApplication.getInstance();
        IWXAPI wechatAPI =
                WXAPIFactory.createWXAPI(context,
                        WECHAT_APP_ID,
                        !AppConfig.getInstance().isDebug());
        // Registration has to happen before sendReq, so every public method gets its handle
        // through this method.
        wechatAPI.registerApp(WECHAT_APP_ID);
        return wechatAPI;
    }

    /**
     * 分享图片到微信对话。
     */
    public static void shareWithWeChatSession(Uri localImageUri, String description) {
        IWXAPI wechatAPI = createWeChatApi();
        if (!wechatAPI.isWXAppInstalled()) {
            return;
        }

        final WXImageObject imgObj = new WXImageObject();
        // Only the path component of the URI is passed on; its scheme and authority are dropped.
        imgObj.setImagePath(localImageUri.getPath());

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // For example, package name p and time 12345 give "p12345"; two shares in the same
        // millisecond get the same id.
        req.transaction = TRAN_ID + String.valueOf(System.currentTimeMillis());
        
        Bitmap bitmap = null;
        // A decoding failure leaves bitmap null, and buildMediaMessage then attaches no thumbnail.
        try {
            bitmap =
                    ImageUtils.decodeBitmap(localImageUri,
                            MAX_IMAGE_SIZE,
                            MAX_IMAGE_SIZE,
                            true,
                            true);
        }
        catch (IOException ignored) {
        }

        // Title is null, so the image message carries only the description.
        req.message = buildMediaMessage(null, description, bitmap, imgObj);

        // Below the timeline version the scene field keeps the request's default value.
        if (wechatAPI.getWXAppSupportAPI() >= SUPPORT_TIMELINE_VERSION) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        
        wechatAPI.sendReq(req);
    }

    /**
     * 分享链接到微信对话。
     */
    public static void shareWithWeChatSession(final String picUrl, final Bitmap bitmap,
            String title, String description) {
        IWXAPI wechatAPI = createWeChatApi();
        if (!wechatAPI.isWXAppInstalled()) {
            return;
        }

        final WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = picUrl;

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = TRAN_ID + String.valueOf(System.currentTimeMillis());
        // A null bitmap from the caller falls back to the about_logo drawable decoded from
        // resources.
        req.message = buildMediaMessage(title, description, (bitmap == null ? BitmapFactory
                .decodeResource(UniApplication.getInstance().getResources(), R.drawable.about_logo)
                : bitmap), obj);

        if (wechatAPI.getWXAppSupportAPI() >= SUPPORT_TIMELINE_VERSION) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        
        wechatAPI.sendReq(req);
    }

    /**
     * 分享图片到微信朋友圈。
     */
    public static void shareWithWeChatTimeline(Uri localImageUri, String description) {
        IWXAPI wechatAPI = createWeChatApi();
        // Unlike the session variant, an older WeChat ends the share here instead of falling back
        // to the default scene.
        if (!wechatAPI.isWXAppInstalled() || wechatAPI.getWXAppSupportAPI() < SUPPORT_TIMELINE_VERSION) {
            return;
        }

        final WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(localImageUri.getPath());

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = TRAN_ID +  String.valueOf(System.currentTimeMillis());
        Bitmap bitmap = null;
        try {
            bitmap =
                    ImageUtils.decodeBitmap(localImageUri,
                            MAX_IMAGE_SIZE,
                            MAX_IMAGE_SIZE,
                            true,
                            true);
        }
        catch (IOException ignored) {
        }

        req.message = buildMediaMessage(null, description, bitmap, imgObj);
        // Set without a check because the version test at the top has already passed.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        
        wechatAPI.sendReq(req);
    }

    /**
     * 分享链接到微信朋友圈。
     */
    public static void shareWithWeChatTimeline(final String picUrl, final Bitmap bitmap,
            String title, String description) {
        IWXAPI wechatAPI = createWeChatApi();
        if (!wechatAPI.isWXAppInstalled() || wechatAPI.getWXAppSupportAPI() < SUPPORT_TIMELINE_VERSION) {
            return;
        }

        final WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = picUrl;

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = TRAN_ID + String.valueOf(System.currentTimeMillis());
        req.message = buildMediaMessage(title,
                description,
                bitmap == null ? BitmapFactory.decodeResource(UniApplication.getInstance()
                        .getResources(), R.drawable.about_logo) : bitmap,
                obj);
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        
        wechatAPI.sendReq(req);
    }

    /**
     * A title or description that is blank per StringUtils.isNotBlank leaves its field unset. A
     * non-null thumb is compressed to MAX_IMAGE_SIZE bounds before it is attached.
     */
    private static WXMediaMessage buildMediaMessage(String title, String desciption, Bitmap thumb,
            WXMediaMessage.IMediaObject image) {
        final WXMediaMessage msg = new WXMediaMessage();

        if (StringUtils.isNotBlank(title)) {
            msg.title = title;
        }
        if (StringUtils.isNotBlank(desciption)) {
            msg.description = desciption;
        }
        if (thumb != null) {
            msg.setThumbImage(ImageUtils.compressImage(thumb,
                    MAX_IMAGE_SIZE,
                    MAX_IMAGE_SIZE));
        }
        msg.mediaObject = image;

        return msg;
    }
}
