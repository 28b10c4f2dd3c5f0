package com.vallenix.android.common.util;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.JsonException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads API responses and sets JSON request bodies. Text is read as UTF-8 unless the response
 * names another charset.
 */
public class HttpUtils {

    /**
     * The whole body as text; a response without a body gives "".
     */
    public static String responseToString(HttpResponse response) throws DecodeResponseException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return "";
        }
        try {
            return EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            throw new DecodeResponseException(e);
        }
    }

    public static JSONObject responseToJson(HttpResponse response) throws DecodeResponseException {
        try {
            return new JSONObject(responseToString(response));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public static JSONArray responseToJsonArray(HttpResponse response) throws DecodeResponseException {
        try {
            return new JSONArray(responseToString(response));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    /**
     * The body as a stream, read while the response is open; the caller closes it.
     */
    public static InputStream responseToStreamForImage(HttpResponse response) throws DecodeResponseException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new DecodeResponseException("response has no body");
        }
        try {
            return entity.getContent();
        } catch (IOException e) {
            throw new DecodeResponseException(e);
        }
    }

    /**
     * Content-Length of the body, or -1 when unknown.
     */
    public static int getContentSize(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        return entity == null ? -1 : (int) entity.getContentLength();
    }

    /**
     * Sets the JSON text as the body of a POST or PUT.
     */
    public static void setEntity(HttpEntityEnclosingRequestBase request, String json) {
        request.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
    }
}
