/*
 * Base for APIs that post an exercise as JSON and read back a report as JSON, paired with a
 * callback that treats one server response specially. The callback handles HTTP 409 (Conflict) by
 * calling onSubmitConflicted and returning true. Every other status returns false and is left
 * unhandled here.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.IExercise;
import com.vallenix.android.common.data.IExerciseReport;
import com.vallenix.android.common.exception.HttpStatusException;

public abstract class FbIncrSubmitExerciseApi<EXERCISE extends IExercise, REPORT extends IExerciseReport>
        extends AbsPostJsonGetJsonApi<EXERCISE, REPORT> {

    protected FbIncrSubmitExerciseApi(String prefix, EXERCISE form,
            FbIncrSubmitExerciseApiCallback<REPORT> cbk) {
        super(prefix, form, cbk);
    }
    
    public static abstract class FbIncrSubmitExerciseApiCallback<REPORT extends IExerciseReport> extends FbEmptyConst.ApiEmptyCallback<REPORT> {

        @Override
        public boolean onHttpStatusException(HttpStatusException exception) {
            if (exception.getStatusCode() == 409) {
                onSubmitConflicted();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Runs for each 409 response; each concrete callback must supply it.
         */
        protected abstract void onSubmitConflicted();
    }
}
