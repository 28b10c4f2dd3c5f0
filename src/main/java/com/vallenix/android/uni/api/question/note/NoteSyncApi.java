/*
 * Requests an int array from the note-sync URL of a course, sending the given version as the
 * "since" parameter. Unlike the other note requests, it implements no course interface: the course
 * id appears only in the URL.
 */
package com.vallenix.android.uni.api.question.note;

import com.vallenix.android.common.network.api.AbsGetIntArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.CourseUrl;

public class NoteSyncApi extends AbsGetIntArrayApi<NoteSyncApi.NoteSyncForm> {

    public NoteSyncApi(int courseId, long version) {
        super(CourseUrl.syncNoteUrl(courseId), new NoteSyncForm(version));
    }

    @Override
    protected String apiName() {
        return NoteSyncApi.class.getSimpleName();
    }

    protected static class NoteSyncForm extends BaseForm {
        private static final String PARAM_SINCE = "since";

        public NoteSyncForm(long version) {
            super();
            addParam(PARAM_SINCE, version);
        }
    }
}
