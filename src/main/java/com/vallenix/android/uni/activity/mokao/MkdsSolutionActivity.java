/*
 * Adapts the generic solution viewer to mock exams. It uses the mock exam question logic and hides
 * the note area on every rendered solution. It hides the collect button after the base title bar
 * is built, and builds the more-menu bundle with the mock exam variant.
 */
package com.vallenix.android.uni.activity.mokao;

import android.os.Bundle;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.uni.activity.question.SolutionActivity;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.fragment.UniSolutionFragment;
import com.vallenix.android.uni.fragment.dialog.QuestionMoreDialogFragment;
import com.vallenix.android.uni.logic.MkdsQuestionLogic;
import com.vallenix.android.uni.logic.MkdsSolutionPrefetcher;
import com.vallenix.android.uni.logic.QuestionLogic;
import com.vallenix.android.uni.logic.SolutionPrefetcher;

public class MkdsSolutionActivity extends SolutionActivity {
    @Override
    protected QuestionLogic getQuestionLogic() {
        return MkdsQuestionLogic.getInstance();
    }

    @Override
    protected void renderSolutionItem(UniSolutionFragment solutionFragment) {
        super.renderSolutionItem(solutionFragment);
        solutionFragment.setNoteVisiable(false);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        solutionBar().showCollect(false);
    }

    @Override
    protected Bundle genBarMoreDialogBundle(int index, int questionId) {
        return QuestionMoreDialogFragment.newMkdsSolutionBundle(getCourseId(), questionId, index);
    }

    @Override
    protected SolutionPrefetcher genSolutionPrefetcher(FbActivity activity, int quizId, int courseId, int
            searchExerciseId, boolean searchByExercise, int[] questionIds, QuestionWithSolution[] solutions) {
        // The last argument, which MkdsQuestionActivity fills with the exam id, receives
        // searchExerciseId here, so that id serves both roles.
        return new MkdsSolutionPrefetcher(activity, quizId, courseId, searchExerciseId, searchByExercise,
                questionIds, solutions, searchExerciseId);
    }
}
