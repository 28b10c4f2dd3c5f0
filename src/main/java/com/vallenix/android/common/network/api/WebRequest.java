/*
 * Runs a batch of AbstractApi calls one after another on a background AsyncTask and reports all
 * their outcomes together on the main thread. Callers build the batch with addApi and start it
 * with call, passing the owning activity. Before the work starts, each api is registered with the
 * activity's request manager and a loading dialog may be shown. Afterwards the dialog is
 * dismissed, each api is unregistered and gets onSuccess for its own result. The optional
 * WebRequestCallback hears onStart, then onSuccess or onFail, then onFinish.
 */
package com.vallenix.android.common.network.api;

import android.os.AsyncTask;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.network.api.callback.WebRequestCallback;
import com.vallenix.android.common.network.http.HttpTaskResult;
import com.vallenix.android.common.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class WebRequest implements IRequest
{
    /**
     * Shared by every WebRequest; a cached pool creates threads as needed, so batches started
     * close together each get their own thread.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Order matters: results are stored and later read back by index, so the i-th api added owns
     * the i-th result.
     */
    private List<AbstractApi> apis = new ArrayList<AbstractApi>();
    /**
     * Set once from getLoadingDialogClass in the constructor; null means no loading dialog is
     * shown.
     */
    private Class<? extends FbDialogFragment> dialogClass;
    private WebRequestCallback callback;

    public WebRequest()
    {
        this(null);
    }

    public WebRequest(WebRequestCallback callback)
    {
        this.callback = callback;
        this.dialogClass = getLoadingDialogClass();
    }

    protected abstract Class<? extends FbProgressDialogFragment> getLoadingDialogClass();

    /**
     * Returns this so additions can be chained before call.
     */
    public WebRequest addApi(AbstractApi api)
    {
        apis.add(api);
        return this;
    }

    /**
     * The task holds the activity only weakly, so a finished activity can be collected while the
     * batch runs; each api's syncCall then receives null.
     */
    public void call(FbActivity activity)
    {
        WrapTask wrapTask = new WrapTask(activity);
        // From platform code 11 up the task runs on the shared pool above; below that the plain
        // execute() path is used.
        if (DeviceConfig.getInstance().getPlatformCode() >= 11)
        {
            wrapTask.executeOnExecutor(EXECUTOR);
        }
        else
        {
            wrapTask.execute();
        }
    }

    /**
     * Hook that runs on the background thread before any api is called; an exception thrown here
     * makes the whole batch result null.
     */
    protected void doInBackground()
    {
    }

    private class WrapTask extends AsyncTask<Void, Void, WebRequestResult>
    {
        private WeakReference<FbActivity> activityRef;
        /**
         * Records whether onPreExecute actually showed the dialog, so onPostExecute dismisses only
         * a dialog it opened.
         */
        private boolean progressDialogShown;

        public WrapTask(FbActivity activity)
        {
            this.activityRef = new WeakReference<FbActivity>(activity);
        }

        protected WebRequestResult doInBackground(Void... param)
        {
            try
            {
                WebRequest.this.doInBackground();
                WebRequestResult requestResult = new WebRequestResult();

                // Apis run strictly in order, and one failure does not stop the rest. ApiException
                // and RequestAbortedException are wrapped as that api's entry, so each api still
                // adds exactly one entry. Any other exception falls to the outer catch.
                for (int i = 0; i < apis.size(); i++)
                {
                    final AbstractApi api = apis.get(i);
                    HttpTaskResult<Object> httpResult;
                    try
                    {
                        httpResult =
                                new HttpTaskResult<Object>(api.syncCall(activityRef.get()));
                    }
                    catch (ApiException e1)
                    {
                        httpResult = new HttpTaskResult<Object>(e1);
                        L.e(this, e1);
                    }
                    catch (RequestAbortedException e)
                    {
                        httpResult = new HttpTaskResult<Object>(e);
                        L.e(this, e);
                    }
                    requestResult.addHttpResult(httpResult);
                }

                return requestResult;
            }
            catch (Exception e)
            {
                // Results already gathered are dropped and null is returned, which onPostExecute
                // reports as onFail followed by onFinish.
                L.e(this, e);
                return null;
            }
        }
        
        /**
         * True only when every api has a cached result; an empty batch counts as all cached, so no
         * dialog is shown for it.
         */
        private boolean isAllCached(){
            for (int i = 0; i < apis.size(); i++)
            {
                final AbstractApi api = apis.get(i);
                if(api.getCachedResultWithTryCatch() == null){
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (callback != null)
                callback.onStart();
            FbActivity activity = activityRef.get();
            if (activity != null)
            {
                for (AbstractApi api : apis)
                {
                    // Registration happens on the main thread before the background work starts;
                    // each api is unregistered again in onPostExecute.
                    activity.getRequestManager().register(api);
                }
                // The dialog is skipped when every api can answer from cache or the activity is
                // already destroyed.
                if (dialogClass != null && !isAllCached() && !activity.getContextDelegate().isActivityDestroyed())
                {
                    progressDialogShown = true;
                    activity.getContextDelegate().showDialog(dialogClass);
                }
            }
        }

        @Override
        protected void onPostExecute(WebRequestResult requestResult)
        {
            super.onPostExecute(requestResult);
            FbActivity activity = activityRef.get();
            if (activity != null)
            {
                // This whole block is skipped once the activity is gone, so no dismissal,
                // unregister or per-api onSuccess happens in that case.
                if (dialogClass != null && progressDialogShown && !activity.getContextDelegate().isActivityDestroyed())
                {
                    activity.getContextDelegate().dismissDialog(dialogClass);
                }
                for (int i = 0; i < apis.size(); i++)
                {
                    final AbstractApi api = apis.get(i);
                    activity.getRequestManager().unregister(api);
                    if (requestResult != null)
                    {
                        // Index i works because doInBackground added one entry per api in list
                        // order. Only apis with a non-null result get onSuccess here.
                        HttpTaskResult<Object> httpResult = requestResult.getHttpResult(i);
                        if (httpResult.result != null)
                        {
                            api.onSuccess(httpResult.result);
                        }
                    }
                }
            }
            if (callback != null)
            {
                // A null batch result skips onSuccess and reports onFail, then onFinish.
                if (requestResult != null) {
                    // The batch counts as a success if at least one api produced a non-null
                    // result. For example, with three apis where two threw ApiException,
                    // callback.onSuccess still fires.
                    boolean success = false;
                    for (HttpTaskResult<Object> result : requestResult.getHttpResults())
                    {
                        if (result.result != null)
                        {
                            success = true;
                            break;
                        }
                    }
                    if (success) {
                        callback.onSuccess(requestResult);
                    } else {
                        callback.onFail();
                    }
                    callback.onFinish();
                } else {
                    callback.onFail();
                    callback.onFinish();
                }
            }
        }
    }
}
