/*
 * Fetches notes for many questions of one course in a single request. All the question ids travel
 * together in one form parameter. Each JSON object in the reply is mapped to a Note by decodeJson.
 * No question id is kept, since many are asked for at once, so only the course interface is
 * implemented.
 */
package com.vallenix.android.uni.api.question.note;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.MiscUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.note.Note;

import org.json.JSONObject;

public class ListNoteQuestionIdsApi extends
        AbsGetJsonArrayApi<ListNoteQuestionIdsApi.ListNoteForm, Note> implements
        ICourseApi {
    private final int courseId;

    public ListNoteQuestionIdsApi(int courseId, int[] questionIds) {
        super(CourseUrl.listNoteQuestionIdUrl(courseId), new ListNoteForm(
                questionIds));
        this.courseId = courseId;
    }

    @Override
    protected Note decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, Note.class);
    }

    @Override
    public int getCourseId() {
        return courseId;
    }

    @Override
    protected String apiName() {
        return ListNoteQuestionIdsApi.class.getSimpleName();
    }

    protected static class ListNoteForm extends BaseForm {
        private static final String PARAM_QUESTION_IDS = "questionIds";

        public ListNoteForm(int[] questionIds) {
            super();
            // The whole id array is packed into a single "questionIds" value by
            // MiscUtils.idsToString. The parameter is added even when the array is empty.
            addParam(PARAM_QUESTION_IDS, MiscUtils.idsToString(questionIds));
        }
    }
}
