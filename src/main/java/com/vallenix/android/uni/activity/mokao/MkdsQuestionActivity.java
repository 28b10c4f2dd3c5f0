/*
 * Runs a timed mock exam on top of the generic question screen, reusing its load, answer and
 * submit flow while swapping in exam-specific APIs, dialogs and solution prefetching. The exam
 * entry from the launching intent supplies the id and course prefix that every API factory here
 * uses, and it is read before super.onCreate runs. Once questions load, a server-time synchronizer
 * compares each tick with the exam end time. It shows a single warning near fifteen minutes left
 * and submits automatically at zero. A successful submit broadcasts the exam id and closes the
 * screen without opening a report.
 */
package com.vallenix.android.uni.activity.mokao;

import android.os.Bundle;
import android.widget.Toast;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.network.api.AbstractApi;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.question.QuestionActivity;
import com.vallenix.android.uni.api.mokao.MkdsExerciseApi;
import com.vallenix.android.uni.api.question.IncrUpdateExerciseApi;
import com.vallenix.android.uni.api.question.MkdsUpdateQuestionApi;
import com.vallenix.android.uni.data.mokao.MkdsCurrent;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;
import com.vallenix.android.uni.fragment.dialog.QuestionMoreDialogFragment;
import com.vallenix.android.uni.logic.MkdsSolutionPrefetcher;
import com.vallenix.android.uni.logic.SolutionPrefetcher;
import com.vallenix.android.uni.synchronize.ServerTimeSynchronizer;
import com.vallenix.android.uni.util.BroadcastUtils;

public class MkdsQuestionActivity extends QuestionActivity {
private static final String LOG_TAG = MkdsQuestionActivity.class.getSimpleName();

    public static final String KEY_MKDS_DATA = "mkds.data";

    /**
     * Fifteen minutes in milliseconds (900 s × 1000), the time left at which the warning toast is
     * aimed.
     */
    private static final long EXAM_END_TIP_TIME = 900L * 1000;
    private static final long TIP_SHOW_MAX_DEVIATION_TIME = 10L * 1000;// 为了避免极端情况下丢弃该显示Toast，认为10S内就算显示成功
    /**
     * Exam entry taken from the intent; it is null only when readIntent found no extra, and in
     * that case the activity finishes.
     */
    private MkdsCurrent.JamsEntity mkdsData;

    /**
     * Created in loaderSuccess, so it stays null until questions have loaded; onDestroy checks for
     * that.
     */
    private ServerTimeSynchronizer serverTimeSynchronizer;
    /**
     * Keeps the fifteen-minute warning to at most one showing per activity instance.
     */
    private boolean isEndTimeTipShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate always runs, as the framework requires. Without valid exam data the
        // activity is finishing before it, so it is never started and no override reads mkdsData.
        readIntent();
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns whether exam data was found, though onCreate does not use the result.
     */
    private boolean readIntent() {
        mkdsData = getIntent().getParcelableExtra(KEY_MKDS_DATA);

        // A missing extra is an illegal call: show a toast, finish, and report false.
        if (mkdsData == null) {
            Toast.makeText(getActivity(), R.string.illegal_call, Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks started in loaderSuccess; the field is still null if loading never
        // succeeded.
        if (serverTimeSynchronizer != null) {
            serverTimeSynchronizer.stop();
        }
    }

    @Override
    protected SolutionPrefetcher makeSolutionPrefetcher(int[] questionIds, QuestionWithSolution[] solutions,
                                                        int searchExerciseId, boolean searchByExercise) {
        L.d(LOG_TAG, "makeSolutionPrefetcher");
        // The last argument is this exam's id, tying solution prefetching to the mock exam.
        return new MkdsSolutionPrefetcher(this, getUserLogic().getUserQuizId(), getCourseId(), searchExerciseId, searchByExercise,
                questionIds, solutions, mkdsData.getId());
    }

    @Override
    protected boolean needCreateExercise() {
        // Always true for mock exams, whatever the current state.
        return true;
    }

    @Override
    protected AbstractApi genCreateExerciseApi() {
        L.d(LOG_TAG, "genCreateExerciseApi");
        return new MkdsExerciseApi(mkdsData.getCoursePrefix(), mkdsData.getId()) {
        };
    }

    @Override
    protected void loaderSuccess() {
        super.loaderSuccess();
        // Timing starts only after loading succeeds, so the end time is not checked while
        // questions are still loading.
        serverTimeSynchronizer = new ServerTimeSynchronizer(new ServerTimeSynchronizer.IServerTimeSynchronizer() {
            @Override
            public void onTick(long serverTime) {
                // Remaining milliseconds measured against server time, so the device clock does
                // not move the deadline.
                long leftTime = mkdsData.getEndTime() - serverTime;
                // The warning fires only while 890 000 < leftTime < 900 000 ms, which is 14:50 to
                // 15:00 left. A tick at 895 000 shows it; if the first tick comes at 600 000 it
                // never shows. The flag silences later ticks in the window.
                if (!isEndTimeTipShow && leftTime < EXAM_END_TIP_TIME
                        && leftTime > (EXAM_END_TIP_TIME - TIP_SHOW_MAX_DEVIATION_TIME)) {
                    isEndTimeTipShow = true;
                    Toast.makeText(getActivity(), R.string.mkds_report_exam_remain_15min_tip,
                            Toast.LENGTH_LONG).show();
                } else if (leftTime <= 0) {
                    // Stopping before the submit keeps later ticks from reaching this branch and
                    // submitting again.
                    serverTimeSynchronizer.stop();
                    submitExercise(true);
                }
            }

            @Override
            public void onStop() {

            }
        });
        serverTimeSynchronizer.start();
    }

    @Override
    protected Class<? extends FbProgressDialogFragment> getSubmitDialog(boolean autoSubmit) {
        // An automatic submit shows the auto-submit message and a manual one shows the ordinary
        // message; onExerciseSubmitSuccess dismisses the automatic one.
        return autoSubmit ? AutoSubmitDialog.class : SubmitDialog.class;
    }

    @Override
    protected void preExerciseSubmit() {
        super.preExerciseSubmit();
        // This runs after the base preparation, so any status set there is replaced with 1 before
        // the submit API is built.
        exercise.setStatus(1);
    }

    @Override
    protected AbstractApi genSubmitExerciseApi(int originStatus) {
        L.d(LOG_TAG, "genSubmitExerciseApi");
        // Only success and failure act. Success runs the shared success path, and failure passes
        // originStatus back to onExerciseSubmitFailed; the other hooks do nothing.
        IncrUpdateExerciseApi.Callback callback = new IncrUpdateExerciseApi.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void afterDecode(Object o) {

            }

            @Override
            public void onSuccess(Object o) {
                onExerciseSubmitSuccess();
            }

            @Override
            public boolean onHttpStatusException(HttpStatusException e) {
                return false;
            }

            @Override
            public void onFailed(ApiException e) {
                onExerciseSubmitFailed(originStatus);
            }

            @Override
            public void onAborted(RequestAbortedException e) {

            }
        };
        // Uploads the answers still held in dirtyAnswers, together with the exercise's current
        // version, through the same API type used for incremental updates.
        return new MkdsUpdateQuestionApi(mkdsData.getId(), mkdsData.getCoursePrefix(), getCourseId(), exercise,
                exerciseId, dirtyAnswers.values().toArray(new UserAnswer[]{}), exercise.getVersion(), callback);
    }

    @Override
    protected IncrUpdateExerciseApi genIncrUpdateExerciseApi(UserAnswer[] answers, IncrUpdateExerciseApi.Callback callback) {
        L.d(LOG_TAG, "genIncrUpdateExerciseApi");
        return new MkdsUpdateQuestionApi(mkdsData.getId(), mkdsData.getCoursePrefix(), getCourseId(), exercise, exerciseId,
                answers, exercise.getVersion(), callback);
    }

    @Override
    protected AbstractApi genGetExerciseApi(ApiCallback apiCallback) {
        L.d(LOG_TAG, "genGetExerciseApi");
        return new MkdsExerciseApi(mkdsData.getCoursePrefix(), mkdsData.getId(), apiCallback);
    }

    @Override
    protected void checkIncrUpdate() {
        L.d(LOG_TAG, "checkIncrUpdate");
        incrUpdateAndClearIfNeed(0);
    }

    @Override
    protected void onExerciseSubmitSuccess() {
        L.d(LOG_TAG, "onExerciseSubmitSuccess");
        super.onExerciseSubmitSuccess();
        // Closes the auto-submit progress dialog if one is up, notifies listeners with the exam
        // id, then finishes the activity.
        mContextDelegate.dismissDialog(AutoSubmitDialog.class);
        BroadcastUtils.mkdsSubmit(mkdsData.getId());
        justFinish();// 不需要报告
    }

    @Override
    protected Class<? extends AlertDialogFragment> getExitDialog() {
        return MkdsExitTipDialog.class;
    }

    @Override
    protected void onExitOkClick() {
        // Confirming the exit dialog submits the exam instead of leaving with the answers unsent.
        submitExercise();
    }

    @Override
    protected Bundle genMoreDialogBundle(int courseId, int quizId, int questionIndex, boolean postDetailLabel, int exerciseId) {
        return QuestionMoreDialogFragment.newMkdsQuestionBundle(courseId, quizId, questionIndex, postDetailLabel, exerciseId);
    }

    /**
     * Progress dialog shown during a manual submit.
     */
    public static class SubmitDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.mkds_question_submit);
        }
    }

    /**
     * Progress dialog shown when the timer submits the exam at the end time.
     */
    public static class AutoSubmitDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.mkds_report_auto_submit_tip);
        }
    }

    /**
     * Exit confirmation whose OK button triggers onExitOkClick.
     */
    public static class MkdsExitTipDialog extends AlertDialogFragment {
        @Override
        protected String getTitle() {
            return getString(R.string.mkds_question_exit_title);
        }

        @Override
        protected String getMessage() {
            return getString(R.string.mkds_question_exit_message);
        }
    }
}
