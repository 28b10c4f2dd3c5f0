/*
 * GET request that decodes the response body into a Bitmap. The outer decodeResponse opens the
 * body stream, reads the content size and hands both to the overridable
 * decodeResponse(InputStream, int). It closes the stream in every case, including when decoding
 * throws.
 */
package com.vallenix.android.common.network.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.form.IForm;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.common.util.IOUtils;

import java.io.InputStream;

import org.apache.http.HttpResponse;

/**
 * 获取图片的http请求 (实现大图自动清理缓存)
 * 
 * 解析结果类型为Bitmap
 * 
 * @param <F>
 *            - 表单Form
 */
public abstract class AbsImageApi<F extends IForm> extends AbsGetApi<F, Bitmap> {

    /**
     * 由于构造函数的签名，所以必须使用继承来构造Api
     * 
     * @param apiUrl
     * @param form
     */
    protected AbsImageApi(String apiUrl, F form) {
        super(apiUrl, form);
    }

    @Override
    protected Bitmap decodeResponse(HttpResponse response) throws DecodeResponseException {
        InputStream is = null;

        try {
            is = HttpUtils.responseToStreamForImage(response);

            int size = HttpUtils.getContentSize(response);

            return decodeResponse(is, size);
        } catch (ApiException e) {
            throw new DecodeResponseException(e);
        } finally {
            IOUtils.closeQuietly(is);
        }

    }

    /**
     * 默认的处理策略
     * 
     * 当图片大于4MB时， 清除缓存
     * 
     * @param is
     * @param size
     * @return
     */
    protected Bitmap decodeResponse(InputStream is, int size) {
        // 如果图片大于4MB时，移除所有缓存
        if (size > 4 * 1024 * 1024) {
            FbDataSource.getInstance().bitmapCache().clear();
        }

        // decodeStream returns null when the bytes are not a decodable image, and that null
        // becomes the result.
        return BitmapFactory.decodeStream(is);
    }

}
