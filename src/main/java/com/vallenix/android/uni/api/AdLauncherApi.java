/*
 * Fetches launcher-ad data for a given width and height and caches it. The inherited GET-JSON flow
 * performs the request and calls decodeJson, which maps the response object onto ApiResult.
 * onPostProcess then serializes that result back to JSON and stores it in ApiCacheLogic under the
 * key "ad.launcher".
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.logic.ApiCacheLogic;

import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class AdLauncherApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, AdLauncherApi.ApiResult> {
    public AdLauncherApi(int width, int height) {
        // CourseSetUrl encodes the width and height into the request URL, and the request sends no
        // form parameters.
        super(CourseSetUrl.launcherAdUrl(width, height), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected ApiResult decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, ApiResult.class);
    }

    @Override
    protected void onPostProcess(HttpResponse response, ApiResult data) {
        super.onPostProcess(response, data);
        // This runs after the base handling in super; any reader of this cache entry must use the
        // same "ad.launcher" key.
        ApiCacheLogic.getInstance().set("ad.launcher", JsonMapper.toJson(data));
    }

    @Override
    protected String apiName() {
        // The fully qualified class name serves as the API identifier.
        return AdLauncherApi.class.getName();
    }

    /**
     * Response body holding the ad entries in datas and a count in total; this same object is what
     * gets written to the cache.
     */
    public static class ApiResult extends BaseData {
        private List<DatasEntity> datas;
        private int total;

        public void setDatas(List<DatasEntity> datas) {
            this.datas = datas;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<DatasEntity> getDatas() {
            return datas;
        }

        public int getTotal() {
            return total;
        }

        /**
         * One ad entry. Because it is a non-static inner class, each instance is tied to an
         * enclosing ApiResult.
         */
        public class DatasEntity {
            private String content;
            private int courseSetId;
            private int id;
            /**
             * The three time fields are held as long values, and no unit conversion happens here.
             */
            private long createdTime;
            private int status;
            private String imageUrl;
            private long endTime;
            private long startTime;

            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setCourseSetId(int courseSetId) {
                this.courseSetId = courseSetId;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setCreatedTime(long createdTime) {
                this.createdTime = createdTime;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }

            public long getStartTime() {
                return startTime;
            }

            public String getContent() {
                return content;
            }

            public int getCourseSetId() {
                return courseSetId;
            }

            public int getId() {
                return id;
            }

            public long getCreatedTime() {
                return createdTime;
            }

            public int getStatus() {
                return status;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public long getEndTime() {
                return endTime;
            }
        }
    }

}
