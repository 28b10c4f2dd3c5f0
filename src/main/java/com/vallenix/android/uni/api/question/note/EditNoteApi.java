/*
 * Puts an edited note to the edit-note URL, which is built from the course id and the note id, and
 * maps the JSON object in the reply into a Note. The shorter constructor chains to the full one
 * with a null callback. The course id and the note's own question id are captured at construction
 * for the course and question interfaces.
 */
package com.vallenix.android.uni.api.question.note;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.api.IQuestionApi;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPutJsonGetJsonApi;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.note.Note;

import org.json.JSONObject;

public class EditNoteApi extends AbsPutJsonGetJsonApi<Note, Note> implements
        ICourseApi, IQuestionApi {
    private final int courseId;
    private final int questionId;

    public EditNoteApi(int courseId, int noteId, Note note) {
        // Chains with a null callback. The noteId is used only to build the URL and is not kept.
        this(courseId, noteId, note, null);
    }

    public EditNoteApi(int courseId, int noteId, Note note,
                       ApiCallback<Note> callback) {
        super(CourseUrl.editNoteUrl(courseId, noteId), note, callback);
        this.courseId = courseId;
        // Requires a non-null note. The question id comes from the note body, not from a separate
        // argument, so it always matches the question named by the note being sent.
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
        return EditNoteApi.class.getSimpleName();
    }
}
