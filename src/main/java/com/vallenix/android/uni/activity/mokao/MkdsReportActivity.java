/*
 * Shows the report for a finished mock exam. syncLoadData fetches the base report data and then
 * the exam entry for exerciseId, and the report fragment is built from that entry. Readiness
 * requires the entry, so a failed fetch leaves the report not prepared. Solution links open the
 * mock exam solution screen.
 */
package com.vallenix.android.uni.activity.mokao;

import android.os.Bundle;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.uni.activity.question.ReportActivity;
import com.vallenix.android.uni.api.mokao.MkdsInfoApi;
import com.vallenix.android.uni.data.mokao.MkdsCurrent;
import com.vallenix.android.uni.fragment.MkdsReportFragment;
import com.vallenix.android.uni.fragment.base.BaseExerciseReportFragment;
import com.vallenix.android.uni.logic.MkdsQuestionLogic;
import com.vallenix.android.uni.logic.QuestionLogic;
import com.vallenix.android.uni.util.ActivityUtils;

public class MkdsReportActivity extends ReportActivity {
    private MkdsCurrent.JamsEntity mkdsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected QuestionLogic getQuestionLogic() {
        return MkdsQuestionLogic.getInstance();
    }

    @Override
    protected BaseExerciseReportFragment genReportFragment() {
        return MkdsReportFragment.newInstance(mkdsData);
    }

    @Override
    protected boolean isAllDataPrepared() {
        return mkdsData != null && super.isAllDataPrepared();
    }

    @Override
    protected void syncLoadData() {
        super.syncLoadData();

        try {
            MkdsInfoApi api = new MkdsInfoApi(exerciseId);
            // Both exception types are only printed, so mkdsData stays null and isAllDataPrepared
            // returns false.
            mkdsData = api.syncCall(getActivity());
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (RequestAbortedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isRenderEmptyReport() {
        return true;
    }

    @Override
    protected void toSolution(int courseId, int exerciseId, int questionIndex, int mode, int from) {
        // The from argument is dropped, while mode is passed through.
        ActivityUtils.toMkdsSolution(this, courseId, exerciseId, questionIndex, mode);
    }
}
