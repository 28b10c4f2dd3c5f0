/*
 * POST request that uploads a multipart body built from a form's parameters plus any added files
 * and input streams, and decodes the response as text. The superclass receives the empty form
 * while the real form is kept here, so its fields travel inside the multipart body. Files and
 * streams collected by addFile and addStream are only read when onPreProcess builds the entity, so
 * they have to be added before the request is processed. Subclasses implement onSuccess and
 * decodeResponse(String).
 */
package com.vallenix.android.common.network.api;

import android.util.Pair;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.form.IForm;
import com.vallenix.android.common.network.http.SimpleMultipartEntity;
import com.vallenix.android.common.util.HttpUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Upload file or stream for given http server
 * 
 * @param <R>
 *            response type
 */
public abstract class AbsMultipartApi<R> extends AbsPostApi<FbEmptyConst.EMPTY_FORM, R> {

    /**
     * Must be non-null by the time the body is built, because onCreateEntity calls listParams on
     * it.
     */
    private IForm form;

    /**
     * Created on the first addFile. Null means no file was added, and onCreateEntity checks for
     * that.
     */
    private List<Pair<String, File>> fileList;

    /**
     * Created on the first addStream. Null means no stream was added, and onCreateEntity checks
     * for that.
     */
    private List<Pair<String, InputStream>> streamList;

    /**
     * form的内容会放到multipart form内传送
     * @param apiUrl
     * @param form
     */
    public AbsMultipartApi(String apiUrl, IForm form) {
        super(apiUrl, FbEmptyConst.EMPTY_FORM_INSTANCE);
        this.form = form;
    }

    /**
     * form的内容会放到multipart form内传送
     * @param apiUrl
     * @param formkey 留空
     * @param content 上传内容
     * @param form
     */
    public AbsMultipartApi(String apiUrl, String formkey, List<InputStream> content, IForm form) {
        // Every stream in content is registered under the same formkey, and a null list adds
        // nothing.
        super(apiUrl, FbEmptyConst.EMPTY_FORM_INSTANCE);

        this.form = form;
        if (content != null) {
            for (InputStream is : content) {
                addStream(formkey, is);
            }
        }
    }

    public void addFile(String formkey, File content) {
        if (fileList == null) {
            fileList = new ArrayList<Pair<String, File>>();
        }
        fileList.add(Pair.create(formkey, content));
        this.form = form;
    }

    public void addStream(String formkey, InputStream inputStream) {
        if (streamList == null) {
            streamList = new ArrayList<Pair<String, InputStream>>();
        }
        streamList.add(Pair.create(formkey, inputStream));
        this.form = form;
    }

    /**
     * Reads the whole body as a String and hands it to the subclass decoder.
     */
    @Override
    protected R decodeResponse(HttpResponse response) throws DecodeResponseException {
        String result = HttpUtils.responseToString(response);
        return decodeResponse(result);
    }
    
    /**
     * Parts are added in a fixed order: form fields, then files, then streams. For streams, the
     * key is passed as both of the first two arguments.
     */
    protected HttpEntity onCreateEntity() {
        SimpleMultipartEntity entity = new SimpleMultipartEntity();

        // 放入表单
        List<NameValuePair> params = form.listParams();
        for (NameValuePair np : params) {
            entity.addPart(np.getName(), np.getValue());
        }
        // 放入文件和流
        if (fileList != null) {
            for (Pair<String, File> p : fileList) {
                entity.addPart(p.first, p.second);
            }
        }
        if (streamList != null) {
            for (Pair<String, InputStream> p : streamList) {
                entity.addPart(p.first, p.first, p.second);
            }
        }
        return entity;
    }
    
    @Override
    protected void onPreProcess(HttpUriRequest request) {
        // The superclass setup runs first. The cast that follows relies on it having built an
        // HttpPost, and setEntity then installs the multipart body.
        super.onPreProcess(request);
        HttpPost httpPost = (HttpPost) request;
        HttpEntity entity = onCreateEntity();
        httpPost.setEntity(entity);
    }

    @Override
    protected abstract void onSuccess(R result);
    
    protected abstract R decodeResponse(String response) throws DecodeResponseException;
    
}
