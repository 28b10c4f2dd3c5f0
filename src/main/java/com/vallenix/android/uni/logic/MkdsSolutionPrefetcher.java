/*
 * Prefetches solutions for a mock exam. It keeps the parent prefetcher's flow but builds each
 * solution request from the mock-exam form keyed by the stored mkdsId.
 */
package com.vallenix.android.uni.logic;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.uni.api.question.solution.ListSolutionApi;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;

public class MkdsSolutionPrefetcher extends SolutionPrefetcher {

    /**
     * Id used to build the request form; it is separate from the exerciseId given to the parent.
     */
    private int mkdsId;

    public MkdsSolutionPrefetcher(FbActivity activity, int quizId, int engId,
            int exerciseId, boolean onlyWrongQuestion, int[] questionIds,
            QuestionWithSolution[] questions, int mkdsId) {
        super(activity, quizId, engId, exerciseId, onlyWrongQuestion,
                questionIds, questions);
        this.mkdsId = mkdsId;
    }

    @Override
    protected ListSolutionApi genSolutionApi(int exerciseType, int[] questionIds) {
        // Delegates to the three-argument overload with a null callback, so both paths build the
        // same request.
        return genSolutionApi(exerciseType, questionIds, null);
    }

    @Override
    protected ListSolutionApi genSolutionApi(int exerciseType,
            int[] questionIds, ApiCallback apiCallback) {
        // Uses mkdsId rather than exerciseId, and exerciseType is passed through as the request's
        // first argument.
        ListSolutionApi.ListSolutionForm listSolutionForm = ListSolutionApi.ListSolutionForm
                .genMkdsForm(mkdsId, questionIds);
        return new ListSolutionApi(exerciseType, listSolutionForm, apiCallback);
    }

}
