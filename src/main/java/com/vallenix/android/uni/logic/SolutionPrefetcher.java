/*
 * Prefetches questions with their solutions by id for one course and exercise, filling the hooks
 * of FbDataPrefetcher for local reads, local writes, a blocking server fetch and a callback-driven
 * server fetch. The local store is reached through QuestionLogic and keyed by the quiz id, course
 * id, exercise id and exercise-independent flag kept in the fields. Every path that writes fetched
 * solutions also mirrors each solution's note into the note store, saving it or deleting any
 * stored one. On the async path, decoded results go to onQuestionFetched and success sends one
 * local broadcast per fetched solution.
 */
package com.vallenix.android.uni.logic;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.misc.FbDataPrefetcher;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.api.question.solution.ListSolutionApi;
import com.vallenix.android.uni.broadcast.intent.GotQuestionIntent;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;

import java.util.Arrays;
import java.util.List;

public class SolutionPrefetcher extends FbDataPrefetcher<QuestionWithSolution> {
    /**
     * Used both to run API calls and for its context delegate, which schedules background tasks
     * and sends local broadcasts.
     */
    private FbActivity context;
    private int quizId;
    private int exerciseId;
    private boolean exerciseIndependent;

    public SolutionPrefetcher(FbActivity context, int quizId, int courseId, int exerciseId,
            boolean exerciseIndependent, int[] ids, QuestionWithSolution[] datas) {
        // The base class keeps the course id, the requested ids and any already known solutions.
        super(courseId, ids, datas);
        this.context = context;
        this.quizId = quizId;
        this.exerciseId = exerciseId;
        this.exerciseIndependent = exerciseIndependent;
    }

    @Override
    protected QuestionWithSolution[] getFromDb(int courseId, int[] ids) {
        return QuestionLogic.getInstance().getSolutionsFromLocal(quizId, courseId, exerciseId, exerciseIndependent, ids);
    }

    @Override
    protected void addToDb(int courseId, QuestionWithSolution[] solutions) {
        // Notes go to the note store before the solutions themselves are saved, using a list view
        // of the same array.
        saveNotes(courseId, Arrays.asList(solutions));
        QuestionLogic.getInstance().saveSolutions(quizId, courseId, exerciseId, exerciseIndependent, solutions);
    }

    @Override
    protected QuestionWithSolution[] getFromServer(int courseId, int[] ids) throws RequestAbortedException, ApiException {
        ListSolutionApi api = genSolutionApi(courseId, ids);
        // The blocking call's list is turned into an array in the order the server returned it.
        return api.syncCall(context).toArray(new QuestionWithSolution[0]);
    }

    @Override
    protected void getFromServerAsync(final int courseId, final int[] ids) {
        ApiCallback<List<QuestionWithSolution>> apiCallback = new ApiCallback<List<QuestionWithSolution>>() {
            @Override
            public void afterDecode(List<QuestionWithSolution> data) {
                // Only when the counts match are notes saved and the ids handed to
                // onQuestionFetched with the solutions; for example 3 ids but 2 solutions are
                // logged and dropped.
                if (ids.length != data.size()) {
                    L.e(this, "the solutions haven't the same size as that of the requested ids");
                } else {
                    saveNotes(courseId, data);
                    SolutionPrefetcher.this.onQuestionFetched(ids, data.toArray(new QuestionWithSolution[0]));
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final List<QuestionWithSolution> result) {
                // Broadcasting runs on the delegate's single-thread pool instead of on the
                // callback thread.
                context.getContextDelegate().execTaskInSingleThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        for (QuestionWithSolution solution : result) {
                            if (solution != null) {
                                // Null entries are skipped; each remaining solution is located by
                                // id in the prefetcher's list and its index becomes the broadcast
                                // payload.
                                int index = getIndexById(solution.getId());
                                GotQuestionIntent broadcast = new GotQuestionIntent(index);
                                context.getContextDelegate().sendLocalBroadcast(broadcast);
                            }
                        }
                    }
                });
            }

            @Override
            public boolean onHttpStatusException(HttpStatusException e) {
                return false;
            }

            @Override
            public void onFailed(ApiException e) {
                // A failed request is only logged; nothing is retried or stored.
                L.e(this, e);
            }

            @Override
            public void onFinish() {

            }
        };
        ListSolutionApi api = genSolutionApi(courseId, ids, apiCallback);
        api.call(context);
    }

    protected ListSolutionApi genSolutionApi(int courseId, int[] ids) {
        // The blocking path passes no callback.
        return genSolutionApi(courseId, ids, null);
    }

    protected ListSolutionApi genSolutionApi(int courseId, int[] ids, ApiCallback callback) {
        // The exercise id always comes from the field, not from the caller.
        return new ListSolutionApi(courseId, exerciseId, ids, callback);
    }

    private void saveNotes(int courseId, List<QuestionWithSolution> data) {
        for (QuestionWithSolution solution : data) {
            // A solution without a note removes any stored note for that question id, so the local
            // note follows the server copy.
            if (solution.getNote() != null) {
                QuestionLogic.getInstance().saveNote(courseId, solution.getNote());
            } else {
                QuestionLogic.getInstance().deleteNote(courseId, solution.getId());
            }
        }
    }
}
