/*
 * Fetches one page of a teacher's episode list with an HTTP GET that sends an empty form, asking
 * for up to 20 entries per page. The response JSON is mapped by JsonMapper onto ApiResult, which
 * holds the page info and the episodes.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.PageInfo;
import com.vallenix.truman.data.TeacherEpisode;

import java.util.List;

import org.json.JSONObject;

public class TeacherEpisodeApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, TeacherEpisodeApi.ApiResult> {

    public TeacherEpisodeApi(int uid, int pageId) {
        // The page size is fixed at 20 here. For example, uid 42 and pageId 1 request
        // <prefix>/sydw/episodes/teacher/42?page=1&pageSize=20.
        super(TrumanUrl.teacherEpisodeListUrl(uid, pageId, 20), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected ApiResult decodeJson(JSONObject jsonObject) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(jsonObject, ApiResult.class);
    }

    @Override
    protected String apiName() {
        return TeacherEpisodeApi.class.getName();
    }

    /**
     * Result holder filled through these setters. Either field stays null if nothing is set for
     * it.
     */
    public static class ApiResult extends BaseData {
        private PageInfo pageInfo;
        private List<TeacherEpisode> list;

        public void setPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
        }

        public void setList(List<TeacherEpisode> list) {
            this.list = list;
        }

        public PageInfo getPageInfo() {
            return pageInfo;
        }

        public List<TeacherEpisode> getList() {
            return list;
        }
    }
}
