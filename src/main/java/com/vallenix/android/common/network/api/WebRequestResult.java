/*
 * Holds the outcome of each api in a batch as an ordered list of HttpTaskResult entries, one per
 * addition, so position i belongs to the i-th entry added. The add methods wrap a value or an
 * exception, and the getters read by that same position.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.network.http.HttpTaskResult;

import java.util.ArrayList;
import java.util.List;

public class WebRequestResult
{
    private List<HttpTaskResult<Object>> httpResults = new ArrayList<HttpTaskResult<Object>>();

    public void addHttpResult(HttpTaskResult<Object> result)
    {
        httpResults.add(result);
    }

    public void addResult(Object result)
    {
        httpResults.add(new HttpTaskResult<Object>(result));
    }

    public void addException(ApiException e)
    {
        httpResults.add(new HttpTaskResult<Object>(e));
    }

    public void addAbortException(RequestAbortedException e)
    {
        httpResults.add(new HttpTaskResult<Object>(e));
    }

    public List<HttpTaskResult<Object>> getHttpResults()
    {
        // Returns the live list itself, so changes made through it show up in this object.
        return httpResults;
    }

    public HttpTaskResult<Object> getHttpResult(int index)
    {
        // Throws IndexOutOfBoundsException for a position that was never added.
        return httpResults.get(index);
    }

    public Object getResult(int index)
    {
        return getHttpResult(index).result;
    }

}
