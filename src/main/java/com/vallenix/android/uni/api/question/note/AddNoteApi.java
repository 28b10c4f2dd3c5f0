/*
 * Sends a new note to the add-note URL for the given course and maps the JSON object in the reply
 * back into a Note. The course id chooses the URL. The question id is read from the note once, in
 * the constructor. Both ids then stay fixed and are reported through the course and question
 * interfaces.
 */
package com.vallenix.android.uni.api.question.note;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.api.IQuestionApi;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostJsonGetJsonApi;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.note.Note;

import org.json.JSONObject;

public class AddNoteApi extends AbsPostJsonGetJsonApi<Note, Note> implements
        ICourseApi, IQuestionApi {
    private final int courseId;
    private final int questionId;

    public AddNoteApi(int courseId, Note note,
                      ApiCallback<Note> callback) {

        super(CourseUrl.addNoteUrl(courseId), note, callback);
        this.courseId = courseId;
        // The note must be non-null here. Its question id is copied as an int, so later changes to
        // the note object do not change what getQuestionId returns.
        this.questionId = note.getQuestionId();
    }

    @Override
    protected Note decodeJson(JSONObject json) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(json, Note.class);
    }

    @Override
    public int getCourseId() {
        return courseId;
    }

    @Override
    public int getQuestionId() {
        return questionId;
    }

    @Override
    protected String apiName() {
        return AddNoteApi.class.getSimpleName();
    }
}
