/*
 * Loads one page of the user's lectures for a course, filtered by a status code, with the page
 * size fixed at 20. Each JSON object in the page is mapped to a Lecture. After the base
 * post-processing, a page-0 result is also written as JSON to the shared ApiCacheLogic under
 * "lecture.mine" when caching is enabled. The cache write happens in onPostProcess, so it only
 * occurs once a response has been processed.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPageApi;
import com.vallenix.android.common.network.form.PageForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.logic.ApiCacheLogic;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.data.Lecture;

import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class GetMyLectureListApi extends
        AbsPageApi<GetMyLectureListApi.MyLectureListForm, Lecture> {

    /**
     * Values accepted for the status argument, which is sent unchanged as the status parameter.
     */
    public static final int STATUS_ALL = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_NOT_READY = 2;
    public static final int STATUS_FINISHED = 3;

    /**
     * Kept only so onPostProcess can tell whether this response is the first page.
     */
    private int page = 0;
    private boolean shouldCache = false;

    public GetMyLectureListApi(int courseId, int status, int page, boolean shouldCache) {
        // The page size is hard-coded to 20 here, so callers can choose only the page index.
        super(CourseUrl.myLectureListUrl(courseId), new MyLectureListForm(status, page,
                20));
        this.page = page;
        this.shouldCache = shouldCache;
    }

    /**
     * This shorter form turns caching on, so any call through it with page 0 overwrites the
     * "lecture.mine" entry.
     */
    public GetMyLectureListApi(int courseId, int status, int page) {
        this(courseId, status, page, true);
    }

    @Override
    protected String apiName() {
        return GetMyLectureListApi.class.getSimpleName();
    }

    @Override
    protected Lecture decodeJsonObj(JSONObject obj)
            throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, Lecture.class);
    }

    @Override
    protected void onPostProcess(HttpResponse response, List<Lecture> data) {
        // The base post-processing runs first, and the cache write follows it.
        super.onPostProcess(response, data);
        // Only the first page is stored. For example, page=2 with shouldCache=true writes nothing,
        // so the cache always reflects the latest page-0 response.
        if (shouldCache && page == 0) {
            ApiCacheLogic.getInstance().set("lecture.mine",
                    JsonMapper.getDeserializer().toJson(data), true);
        }
    }

    protected static class MyLectureListForm extends PageForm {
        private static final String PARAM_STATUS = "status";

        public MyLectureListForm(int status, int page, int size) {
            super(page, size);
            addParam(PARAM_STATUS, status);
        }
    }

}
