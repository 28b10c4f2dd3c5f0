/*
 * Fetches banner entries for a given width and height and caches them. The inherited GET-JSON flow
 * calls decodeJson to map the response onto BannerApiResult. onPostProcess then serializes that
 * result back to JSON and stores it in ApiCacheLogic under "banner", logging before and after the
 * write. Along with its display data, each entry carries an ordinal, a url, a urlTarget and a
 * redirectType.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.util.L;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.logic.ApiCacheLogic;

import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class BannerApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, BannerApi.BannerApiResult> {
    /**
     * Tag for the two debug lines that bracket the cache write.
     */
    private static final String LOG_TAG = BannerApi.class.getName();
    public BannerApi(int width, int height) {
        // CourseSetUrl builds the width and height into the URL, and no form parameters are sent.
        super(CourseSetUrl.bannerUrl(width, height), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected BannerApiResult decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, BannerApiResult.class);
    }

    @Override
    protected void onPostProcess(HttpResponse response, BannerApiResult data) {
        super.onPostProcess(response, data);
        // The start and end log lines bracket the serialization and the cache write, so the time
        // between them shows in the log.
        L.d(LOG_TAG, "save banner start");
        // Any reader of this cache entry must use the same "banner" key.
        ApiCacheLogic.getInstance().set("banner", JsonMapper.toJson(data));
        L.d(LOG_TAG, "save banner end");
    }

    @Override
    protected String apiName() {
        // The fully qualified class name serves as the API identifier.
        return BannerApi.class.getName();
    }

    /**
     * Response body with the banner entries in datas and a count in total; this same object is
     * what gets written to the cache.
     */
    public static class BannerApiResult extends BaseData {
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
         * One banner. Because it is a non-static inner class, each instance is tied to an
         * enclosing BannerApiResult.
         */
        public class DatasEntity {

            /**
             * Compile-time constants for the two redirectType values, for comparing against
             * getRedirectType(). Nothing in this class checks that redirectType holds one of them.
             */
            public static final String REDIRECT_TYPE_NATIVE = "native";
            public static final String REDIRECT_TYPE_WEB = "web";

            private String content;
            private int courseSetId;
            private long createdTime;
            private int id;
            private int ordinal; // banner顺序
            /**
             * url and urlTarget are stored as received, and nothing here ties them to
             * redirectType.
             */
            private String url;
            private int urlTarget; // 跳转目标
            private String imageUrl;
            private long endTime;
            private long startTime;
            private String redirectType; // "web" or "native"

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

            public void setUrlTarget(int urlTarget) {
                this.urlTarget = urlTarget;
            }

            public void setCreatedTime(long createdTime) {
                this.createdTime = createdTime;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setRedirectType(String redirectType) {
                this.redirectType = redirectType;
            }

            public void setOrdinal(int ordinal) {
                this.ordinal = ordinal;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }

            public void setUrl(String url) {
                this.url = url;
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

            public int getUrlTarget() {
                return urlTarget;
            }

            public long getCreatedTime() {
                return createdTime;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getRedirectType() {
                return redirectType;
            }

            public int getOrdinal() {
                return ordinal;
            }

            public long getEndTime() {
                return endTime;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
