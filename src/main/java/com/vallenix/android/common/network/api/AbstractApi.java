package com.vallenix.android.common.network.api;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.constant.FbHttpConst;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.IForm;
import com.vallenix.android.common.network.http.FbCookieStore;
import com.vallenix.android.common.network.http.HttpClientInstance;
import com.vallenix.android.common.network.http.HttpTaskResult;
import com.vallenix.android.common.util.L;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * One HTTP call. call() runs it off the main thread and reports on the main thread; syncCall()
 * runs it on the calling thread. Either way the request is registered with the activity's
 * RequestManager while it runs, so the activity can cancel it, and cookies go through
 * FbCookieStore.
 *
 * @param <FORM>
 *            表单类型
 * @param <RESULT>
 *            解析结果
 */
public abstract class AbstractApi<FORM extends IForm, RESULT> {

    private final String url;
    private final FORM form;
    private final ApiCallback<RESULT> callback;
    private volatile HttpUriRequest request;
    private volatile boolean cancelled = false;

    public AbstractApi(String url, FORM form) {
        this(url, form, null);
    }

    public AbstractApi(String url, FORM form, ApiCallback<RESULT> callback) {
        this.url = url;
        this.form = form;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Runs the request in the background. onStart, then onSuccess or onFailed (after
     * onHttpStatusException, for an error status it does not handle), then onFinish are called on
     * the main thread. A cancelled request gets onAborted instead of onSuccess/onFailed.
     */
    public void call(FbActivity activity) {
        new CallTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the request on the calling thread. An error status handled by onHttpStatusException
     * gives null; any other failure goes to onFailed and is thrown.
     */
    public RESULT syncCall(FbActivity activity) throws ApiException, RequestAbortedException {
        try {
            return execute(activity);
        } catch (RequestAbortedException e) {
            onAborted(e);
            throw e;
        } catch (ApiException e) {
            if (handleStatus(e)) {
                return null;
            }
            onFailed(e);
            throw e;
        }
    }

    /**
     * Aborts the running request; called by RequestManager.
     */
    public void cancel() {
        cancelled = true;
        HttpUriRequest running = request;
        if (running != null) {
            running.abort();
        }
    }

    public RESULT getCachedResultWithTryCatch() {
        try {
            return getCachedResult();
        } catch (Exception e) {
            L.e(this, e);
            return null;
        }
    }

    /**
     * A locally kept result for this request, or null when there is none.
     */
    public RESULT getCachedResult() {
        return null;
    }

    private RESULT execute(FbActivity activity) throws ApiException, RequestAbortedException {
        if (activity != null) {
            activity.getRequestManager().register(this);
        }
        AndroidHttpClient client = HttpClientInstance.newInstance();
        try {
            request = createRequest(url, form);
            onPreProcess(request);
            if (cancelled) {
                throw new RequestAbortedException();
            }
            HttpContext context = new BasicHttpContext();
            context.setAttribute(HttpClientContext.COOKIE_STORE, FbCookieStore.getInstance());
            HttpResponse response = client.execute(request, context);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                Header location = response.getFirstHeader("Location");
                boolean redirectHandled = statusCode >= 300 && statusCode < 400 && location != null
                        && onRedirect(location.getValue());
                if (!redirectHandled) {
                    throw new HttpStatusException(statusCode);
                }
            }
            RESULT result = decodeResponse(response);
            onPostProcess(response, result);
            afterDecode(result);
            return result;
        } catch (DecodeResponseException e) {
            // an abort while the body is read shows up as a decode failure
            if (cancelled) {
                throw new RequestAbortedException(e);
            }
            throw e;
        } catch (IOException e) {
            if (cancelled) {
                throw new RequestAbortedException(e);
            }
            throw new ApiException(e);
        } finally {
            client.close();
            if (activity != null) {
                activity.getRequestManager().unregister(this);
            }
        }
    }

    private boolean handleStatus(ApiException e) {
        return e instanceof HttpStatusException && onHttpStatusException((HttpStatusException) e);
    }

    static String urlWithParams(String url, IForm form) {
        List<NameValuePair> params = listParams(form);
        if (params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, Consts.UTF_8);
    }

    static HttpEntity formEntity(IForm form) {
        return new UrlEncodedFormEntity(listParams(form), Consts.UTF_8);
    }

    private static List<NameValuePair> listParams(IForm form) {
        return form == null ? Collections.<NameValuePair>emptyList() : form.listParams();
    }

    /**
     * Builds the request for the url and form (GET, POST, PUT or DELETE).
     */
    protected abstract HttpUriRequest createRequest(String url, FORM form);

    protected abstract String apiName();

    protected abstract RESULT decodeResponse(HttpResponse response) throws DecodeResponseException;

    /**
     * Called on the request thread just before the request is sent.
     */
    protected void onPreProcess(HttpUriRequest request) {
        L.d(this, apiName() + ": " + request.getMethod() + " " + request.getURI());
    }

    /**
     * Called on the request thread with the response and its decoded result.
     */
    protected void onPostProcess(HttpResponse response, RESULT result) {
    }

    protected void afterDecode(RESULT result) {
        if (callback != null) {
            callback.afterDecode(result);
        }
    }

    /**
     * A 3xx answer with a Location; returns whether it was handled. An unhandled one is an
     * HttpStatusException.
     */
    protected boolean onRedirect(String location) {
        return false;
    }

    /**
     * Returns whether the status was handled; a handled status gets no onFailed. 402 (account
     * expired) is handled by onAccountExpired.
     */
    protected boolean onHttpStatusException(HttpStatusException exception) {
        if (callback != null && callback.onHttpStatusException(exception)) {
            return true;
        }
        if (exception.getStatusCode() == FbHttpConst.ACCOUNT_EXPIRED) {
            onAccountExpired();
            return true;
        }
        return false;
    }

    protected void onAccountExpired() {
        L.w(this, apiName() + ": account expired");
    }

    protected void onAborted(RequestAbortedException exception) {
        L.d(this, apiName() + ": aborted");
    }

    protected void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    protected void onSuccess(RESULT result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    protected void onFailed(ApiException exception) {
        if (callback != null) {
            callback.onFailed(exception);
        }
    }

    protected void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The progress dialog that call() shows on the activity while the request runs; null for none.
     */
    protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
        return null;
    }

    private class CallTask extends AsyncTask<Void, Void, HttpTaskResult<RESULT>> {
        private final FbActivity activity;
        private final Class<? extends FbProgressDialogFragment> dialogClass;

        CallTask(FbActivity activity) {
            this.activity = activity;
            this.dialogClass = activity == null ? null : getLoadingDialogClass();
        }

        @Override
        protected void onPreExecute() {
            onStart();
            if (dialogClass != null && !activity.getContextDelegate().isActivityDestroyed()) {
                activity.getContextDelegate().showDialog(dialogClass);
            }
        }

        @Override
        protected HttpTaskResult<RESULT> doInBackground(Void... params) {
            try {
                return new HttpTaskResult<RESULT>(AbstractApi.this.execute(activity));
            } catch (ApiException e) {
                return new HttpTaskResult<RESULT>(e);
            } catch (RequestAbortedException e) {
                return new HttpTaskResult<RESULT>(e);
            }
        }

        @Override
        protected void onPostExecute(HttpTaskResult<RESULT> taskResult) {
            if (dialogClass != null && !activity.getContextDelegate().isActivityDestroyed()) {
                activity.getContextDelegate().dismissDialog(dialogClass);
            }
            if (taskResult.abortedException != null) {
                onAborted(taskResult.abortedException);
            } else if (taskResult.exception != null) {
                if (!handleStatus(taskResult.exception)) {
                    onFailed(taskResult.exception);
                }
            } else {
                onSuccess(taskResult.result);
            }
            onFinish();
        }
    }
}
