/*
 * Every public share method calls the private share with a target code, and an AsyncTask carries
 * out the work. The background part fetches or reuses the cached ShareInfo and, when an image URL
 * is given, downloads the image into the external cache. The main-thread part then sends to WeChat
 * or fires an ACTION_SEND intent. The images list is written by background saves and emptied by
 * clearImages, so both lock on it.
 */
package com.vallenix.android.uni.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.util.FileUtils;
import com.vallenix.android.common.util.IOUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.api.addon.GetImageApi;
import com.vallenix.android.uni.api.addon.GetShareInfoApi;
import com.vallenix.android.uni.data.ShareInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Shares one piece of content to WeChat, Weibo or another app. The ShareInfo is fetched once
 * through buildGetShareInfoApi (or set by the caller); when getShareImageUrl names an image, the
 * image is saved to a file that is shared instead of the link, and clearImages deletes those files.
 */
public abstract class ShareAgent {
    /**
     * Only the two WeChat codes are tested in onPostExecute. Every other code, TARGET_APP
     * included, goes to shareWithApp.
     */
    private static final int TARGET_WECHAT_SESSION = 0;
    private static final int TARGET_WECHAT_TIMELINE = 1;
    private static final int TARGET_APP = 2;

    /**
     * Once set, getShareInfo(activity) returns this without a request. Calling setShareInfo before
     * sharing therefore skips the server call.
     */
    protected ShareInfo shareInfo;
    /**
     * Files made by saveImage. They stay on disk until clearImages deletes them.
     */
    private final List<File> images = new LinkedList<File>();

    protected abstract GetShareInfoApi buildGetShareInfoApi();

    /**
     * The image to share for the info, or null to share the link and text.
     */
    protected abstract String getShareImageUrl(ShareInfo shareInfo);

    /**
     * Called on the main thread by getShareInfoAsync, with null when the info could not be had.
     */
    protected void onGetShareInfo(ShareInfo shareInfo) {
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Blocks while the info is requested the first time, so it must not run on the main thread.
     */
    public ShareInfo getShareInfo(FbActivity activity) throws ApiException, RequestAbortedException {
        if (shareInfo == null) {
            // A failed call throws before the assignment, so the field stays null and the next
            // call tries again.
            shareInfo = buildGetShareInfoApi().syncCall(activity);
        }
        return shareInfo;
    }

    public void getShareInfoAsync(final FbActivity activity) {
        new AsyncTask<Void, Void, ShareInfo>() {
            @Override
            protected ShareInfo doInBackground(Void... params) {
                try {
                    // Any exception, aborts included, becomes null. onPostExecute then shows the
                    // failure toast and still calls onGetShareInfo.
                    return getShareInfo(activity);
                } catch (Exception e) {
                    L.e(ShareAgent.this, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ShareInfo info) {
                if (info == null) {
                    UIUtils.toast(R.string.tip_load_failed_server_error);
                }
                onGetShareInfo(info);
            }
        }.execute();
    }

    public void shareWithWeChatSession(FbActivity activity) {
        share(activity, TARGET_WECHAT_SESSION, null, null);
    }

    public void shareWithWeChatTimeline(FbActivity activity) {
        share(activity, TARGET_WECHAT_TIMELINE, null, null);
    }

    /**
     * Weibo and other apps take the same path: an explicit ACTION_SEND aimed at the named package
     * and activity.
     */
    public void shareWithWeibo(FbActivity activity, String targetPkg, String targetActivity) {
        share(activity, TARGET_APP, targetPkg, targetActivity);
    }

    public void shareWithOther(FbActivity activity, String targetPkg, String targetActivity) {
        share(activity, TARGET_APP, targetPkg, targetActivity);
    }

    /**
     * Sends the text to the given activity of another app.
     */
    public static void shareWithOther(FbActivity activity, String text, String targetPkg, String targetActivity) {
        shareWithApp(activity, text, null, targetPkg, targetActivity);
    }

    public void clearImages() {
        synchronized (images) {
            for (File image : images) {
                FileUtils.delete(image);
            }
            images.clear();
        }
    }

    /**
     * The info and image are fetched in the background, then the share is sent.
     */
    private void share(final FbActivity activity, final int target, final String targetPkg,
            final String targetActivity) {
        new AsyncTask<Void, Void, Uri>() {
            // Set in doInBackground and read in onPostExecute. It stays null only when the info
            // itself could not be fetched, and that case alone counts as failure.
            private ShareInfo info;

            @Override
            protected Uri doInBackground(Void... params) {
                try {
                    info = getShareInfo(activity);
                    String imageUrl = getShareImageUrl(info);
                    // If the info arrives but the image download throws, the catch still returns a
                    // null Uri while info is kept. The share then falls back to the link or text
                    // instead of failing.
                    return imageUrl == null ? null : Uri.fromFile(saveImage(activity, imageUrl));
                } catch (Exception e) {
                    L.e(ShareAgent.this, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Uri image) {
                if (info == null) {
                    UIUtils.toast(R.string.tip_load_failed_server_error);
                } else if (target == TARGET_WECHAT_SESSION) {
                    if (image != null) {
                        WeChatUtils.shareWithWeChatSession(image, info.getDescription());
                    } else {
                        WeChatUtils.shareWithWeChatSession(info.getJumpUrl(), null, info.getTitle(), info.getDescription());
                    }
                } else if (target == TARGET_WECHAT_TIMELINE) {
                    if (image != null) {
                        WeChatUtils.shareWithWeChatTimeline(image, info.getDescription());
                    } else {
                        WeChatUtils.shareWithWeChatTimeline(info.getJumpUrl(), null, info.getTitle(), info.getDescription());
                    }
                } else {
                    // Other apps get the info's text, plus the image as a stream when one was
                    // saved.
                    shareWithApp(activity, info.getText(), image, targetPkg, targetActivity);
                }
            }
        }.execute();
    }

    private File saveImage(FbActivity activity, String imageUrl)
            throws ApiException, RequestAbortedException, IOException {
        Bitmap bitmap = new GetImageApi(imageUrl).syncCall(activity);
        // Each saved file gets a name from the current milliseconds, so repeated shares normally
        // write separate files.
        File file = new File(activity.getExternalCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 90. The stream is closed in finally even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            IOUtils.closeQuietly(out);
        }
        // The file is recorded only after it is fully written, so clearImages deletes only
        // finished files.
        synchronized (images) {
            images.add(file);
        }
        return file;
    }

    private static void shareWithApp(FbActivity activity, String text, Uri image, String targetPkg,
            String targetActivity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setClassName makes the intent explicit, so no chooser appears and the target activity
        // must exist.
        intent.setClassName(targetPkg, targetActivity);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image == null) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
        }
        activity.startActivity(intent);
    }
}
