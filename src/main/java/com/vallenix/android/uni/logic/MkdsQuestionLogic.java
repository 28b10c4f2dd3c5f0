/*
 * Fetches a mock-exam exercise, its question types and its report from the server, then caches
 * each result through the parent class's save methods. The question-type path first reads the
 * exercise's question ids and any solutions already stored locally. It requests only the ids still
 * missing, in batches of up to 100, and saves and merges each batch. It then reads each id's type
 * from the merged map, saves the types and returns them.
 */
package com.vallenix.android.uni.logic;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.util.ArrayUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.api.mokao.MkdsExerciseApi;
import com.vallenix.android.uni.api.mokao.MkdsReportApi;
import com.vallenix.android.uni.api.question.solution.ListSolutionApi;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lazily created singleton; the private constructor keeps callers on getInstance().
 */
public class MkdsQuestionLogic extends QuestionLogic {
    private MkdsQuestionLogic() {
    }

    private static volatile MkdsQuestionLogic instance = null;
    private static final String LOG_TAG = MkdsQuestionLogic.class.getName();

    /**
     * Double-checked locking; the volatile field lets threads skipping the lock see a fully built
     * instance.
     */
    public static MkdsQuestionLogic getInstance() {
        if (instance == null) {
            synchronized (MkdsQuestionLogic.class) {
                if (instance == null) {
                    instance = new MkdsQuestionLogic();
                }
            }

        }
        return instance;
    }

    @Override
    public Exercise getExerciseFromServer(int engId, int exerciseId)
            throws RequestAbortedException, ApiException {
        Exercise exercise = new MkdsExerciseApi(engId, exerciseId).syncCall(null);
        // 设置本地时间跟服务端时间的差异
        if (exercise != null) {
            // Stores server time minus local time, e.g. server 1,000,500 ms and device 1,000,000
            // ms gives a delta of 500.
            CommonLogic.getInstance().setTimeDelta(
                    exercise.getCurrentTime() - System.currentTimeMillis());
        }
        return saveExercise(engId, exerciseId, exercise, true);
    }

    @Override
    public int[] getExerciseQuestionTypeFromServer(int engId, int exerciseId)
            throws ApiException, RequestAbortedException {

        Exercise exercise = getExercise(engId, exerciseId);
        int[] ids = exercise.getSheet().getQuestionIds();

        int quizId = UserLogic.getInstance().getUserQuizId();

        // first get local if have ,then get server
        QuestionWithSolution[] solutions = getSolutionsFromLocal(quizId,
                engId, exerciseId, true, ids);

        // Keyed by question id so later lookups follow the order of ids, not the order of the
        // stored array; null entries are skipped.
        HashMap<Integer, QuestionWithSolution> questionMap = new HashMap<Integer, QuestionWithSolution>();
        if (solutions != null) {
            for (int i = 0; i < solutions.length; ++i) {
                if (solutions[i] != null) {
                    questionMap.put(solutions[i].getId(), solutions[i]);
                }
            }
        }

        // Ids with no local solution; only these are requested from the server.
        List<Integer> serverIdsList = new ArrayList<Integer>();
        for (int id : ids) {
            if (!questionMap.containsKey(id)) {
                serverIdsList.add(id);
            }
        }

        // request missing solutions in batches of at most maxIdSize ids
        int maxIdSize = 100;
        int num = 0;
        // With 250 missing ids the batches cover [0,100), [100,200) and [200,250).
        while (num < serverIdsList.size()) {
            int endIndex = num + maxIdSize;
            // Clamps the last batch so subList stays in range.
            if (endIndex > serverIdsList.size()) {
                endIndex = serverIdsList.size();
            }

            int idsLen = endIndex - num;
            List<Integer> idList = serverIdsList.subList(num, endIndex);
            Integer[] idsArr = new Integer[idsLen];
            idList.toArray(idsArr);
            // The list yields Integer objects, so it is copied into an Integer array and then
            // converted to the int array the form needs.
            int[] serverIds = ArrayUtils.toIntArray(idsArr);
            ListSolutionApi listSolutionApi = new ListSolutionApi(engId,
                    ListSolutionApi.ListSolutionForm.genMkdsForm(exerciseId,
                            serverIds), null);
            List<QuestionWithSolution> serverSolutions = listSolutionApi
                    .syncCall(null);
            // A null response skips that batch, so its ids end up with type 0 below.
            if (serverSolutions != null) {
                saveSolutions(quizId, engId, exerciseId, true, serverSolutions
                        .toArray(new QuestionWithSolution[serverSolutions
                                .size()]));
                // Merges server results so the type lookup below sees both local and server
                // solutions.
                for (QuestionWithSolution solution : serverSolutions) {
                    questionMap.put(solution.getId(), solution);
                }
            }

            num += maxIdSize;
        }

        // Entries line up with ids by position; ids with no solution get type 0.
        int[] questionTypes = new int[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            QuestionWithSolution question = questionMap.get(ids[i]);
            if (question != null) {
                questionTypes[i] = question.getType();
            } else {
                questionTypes[i] = 0;
            }
        }

        // 保存可以保存的题型
        saveQuestionType(engId, exerciseId, questionTypes);

        return questionTypes;
    }

    @Override
    public ExerciseReport getExerciseReportFromServer(int engId, int exerciseId)
            throws RequestAbortedException, ApiException {
        MkdsReportApi api = new MkdsReportApi(engId, exerciseId);
        ExerciseReport report = null;
        // Only a DecodeResponseException is caught: it is logged and the report stays null, so
        // null is returned; request and API exceptions still propagate.
        try {
            // Passes the current activity to the call, unlike the null passed by the other
            // requests here.
            report = api.syncCall(UniRuntime.getInstance().getCurrentActivity());
            if (report != null) {
                saveExerciseReport(engId, exerciseId, report);
            }
        } catch (DecodeResponseException e) {
            L.e(LOG_TAG, e.getMessage());
        }
        return report;
    }

}
