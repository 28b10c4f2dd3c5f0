/*
 * Stand-in for the WeChat SDK (not served): the message shared to WeChat — title, description,
 * thumbnail and the shared object (a web page or an image). Only the members the app uses.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    private Bitmap thumbImage;

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }
}
