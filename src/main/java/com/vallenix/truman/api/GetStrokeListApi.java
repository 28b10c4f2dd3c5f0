/*
 * Requests the drawn strokes for one keynote page. The constructor builds a course-based URL and a
 * form with eid, keynoteId, pageIndex and strokeId. The base array API passes each returned JSON
 * object to decodeJson. There the object's "content" field, itself a JSON string, is parsed a
 * second time to pull out its "points" array, and each point becomes a Point on the Stroke.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.data.Point;
import com.vallenix.truman.data.Stroke;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetStrokeListApi extends
        AbsGetJsonArrayApi<GetStrokeListApi.StrokeForm, Stroke> {

    public GetStrokeListApi(int courseId, int eid, int keynoteId, int pageIndex,
            long strokeId) {
        super(CourseUrl.strokeUrl(courseId), new StrokeForm(eid, keynoteId, pageIndex,
                strokeId));
    }

    @Override
    protected String apiName() {
        return GetStrokeListApi.class.getSimpleName();
    }

    protected static class StrokeForm extends BaseForm {
        private static final String PARAM_EPISODE_ID = "episodeId";
        private static final String PARAM_KEYNOTE_ID = "keynoteId";
        /**
         * pageIndex goes out under the key "pageNum".
         */
        private static final String PARAM_PAGE_INDEX = "pageNum";
        private static final String PARAM_STROKE_ID = "strokeId";

        public StrokeForm(int eid, int keynoteId, int pageIndex,
                long strokeId) {
            super();
            addParam(PARAM_EPISODE_ID, eid);
            addParam(PARAM_KEYNOTE_ID, keynoteId);
            addParam(PARAM_PAGE_INDEX, pageIndex);
            addParam(PARAM_STROKE_ID, strokeId);
        }
    }

    @Override
    protected Stroke decodeJson(JSONObject obj) throws DecodeResponseException {
        // The Stroke is created before any parsing, so every exit path, including a failure,
        // returns a non-null Stroke; it simply has no points if parsing stopped early.
        Stroke stroke = new Stroke();

        try {
            // With org.json, get throws when the key is absent, and a non-string value fails the
            // cast. Either case lands in the catch below and yields a Stroke without points.
            String content = (String)obj.get("content");
            if (content == null) {
                return stroke;
            }

            // content holds JSON text rather than a nested object, so it needs its own parse
            // before "points" can be read.
            JSONObject strokeData = new JSONObject(content);
            JSONArray pointArray = (JSONArray)strokeData.get("points");
            if (pointArray == null) {
                return stroke;
            }

            ArrayList<Point> pointObjectList = new ArrayList<Point>();
            // For example, content {"points":[{...},{...}]} gives a two-element array, and each
            // element is mapped to a Point in the same order.
            for (int i = 0; i < pointArray.length(); ++i) {
                JSONObject point = (JSONObject) pointArray.get(i);
                Point pointObject = JsonMapper.parseJsonObject(point, Point.class);
                pointObjectList.add(pointObject);
            }

            // Points are set only after every element has parsed, so a failure on any one element
            // leaves no points rather than a partial list.
            stroke.setPoints(pointObjectList.toArray(new Point[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stroke;
    }

}
