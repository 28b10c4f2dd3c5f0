/*
 * Shows the solutions of a submitted exercise in a pager. It uses local storage first, then a
 * loader that fetches the exercise and its report. onCreate reads the local exercise and report,
 * and when both exist it builds the wrapper and the prefetcher at once through initData. The
 * loader's onLoaded builds them if they are still missing, sets up the pager, and syncs notes,
 * question metadata and collect state for the exercise's question ids. exerciseWrapper,
 * solutionPrefetcher and the pager adapter are read by the fragment delegate, the bar and the
 * syncs, so none of these may run before initData. The protected hooks let subclasses change bar
 * binding, page setup, the more-dialog bundle and the prefetcher.
 */
package com.vallenix.android.uni.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.loader.FbLoaderCallback;
import com.vallenix.android.common.misc.FbFragmentPagerAdapter;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.fragment.UniSolutionFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.fragment.dialog.QuestionMoreDialogFragment;
import com.vallenix.android.uni.logic.ExerciseWrapper;
import com.vallenix.android.uni.logic.SolutionPrefetcher;
import com.vallenix.android.uni.logic.WrongOnlyExerciseWrapper;
import com.vallenix.android.uni.synchronize.NoteSyncer;
import com.vallenix.android.uni.synchronize.QuestionCollectSyncer;
import com.vallenix.android.uni.synchronize.QuestionMetaSyncer;
import com.vallenix.android.uni.ui.bar.QuestionBar;
import com.vallenix.android.uni.ui.bar.SolutionBar;
import com.vallenix.android.uni.util.ExerciseUtils;

/**
 * The solutions of a submitted exercise, one question a page. Extras: course_id, exerciseId,
 * questionIndex (the page to open) and mode (0 all questions, 1 only the wrong ones). The
 * bar collects the question, opens the more menu, and its answer card leads back to the report.
 */
public class SolutionActivity extends BaseCourseActivity implements BroadcastConfig.BroadcastCallback {
    /**
     * Values of the "mode" extra; initData checks only MODE_WRONG_ONLY.
     */
    private static final int MODE_ALL = 0;
    private static final int MODE_WRONG_ONLY = 1;

    @ViewId(R.id.pager)
    private ViewPager viewPager;
    @ViewId(R.id.bar_solution)
    private SolutionBar solutionBar;

    private int exerciseId;
    private int mode;
    private Exercise exercise;
    private ExerciseReport report;
    private ExerciseWrapper exerciseWrapper;
    private SolutionPrefetcher solutionPrefetcher;

    /**
     * One syncer of each kind per activity, reused on every resume and after loading.
     */
    private final NoteSyncer noteSyncer = new NoteSyncer();
    private final QuestionMetaSyncer questionMetaSyncer = new QuestionMetaSyncer();
    private final QuestionCollectSyncer questionCollectSyncer = new QuestionCollectSyncer();

    private final UniSolutionFragment.SolutionFragmentDelegate solutionFragmentDelegate
            = new UniSolutionFragment.SolutionFragmentDelegate() {
        @Override
        public QuestionWithSolution getSolution(int arrayIndex) {
            return solutionPrefetcher.tryToGet(arrayIndex);
        }

        @Override
        public void getSolutionAsync(int arrayIndex) {
            solutionPrefetcher.prefetch(arrayIndex);
        }

        @Override
        public UserAnswer getUserAnswer(int arrayIndex) {
            // Answers come from the wrapper by the same page index that the pager and the
            // prefetcher use.
            return exerciseWrapper.getUserAnswer(arrayIndex);
        }
    };

    private final QuestionBar.QuestionBarDelegate barDelegate = new QuestionBar.QuestionBarDelegate() {
        @Override
        public void onBackClick() {
            // Each bar action logs a click with its own label before acting.
            getStatistics().logSolutionBarButtonClick("返回");
            onBackPressed();
        }

        @Override
        public void onAnswerCardClick() {
            getStatistics().logSolutionBarButtonClick("答题卡");
            // the answer card is on the report this screen was opened from
            finish();
        }

        @Override
        public void onCollectClick(boolean collected) {
            getStatistics().logSolutionBarButtonClick("收藏");
            if (collected) {
                getQuestionLogic().collectQuestion(getActivity(), getCourseId(), getCurrentQuestionId());
            } else {
                getQuestionLogic().unCollectQuestion(getActivity(), getCourseId(), getCurrentQuestionId());
            }
        }

        @Override
        public void onMoreClick(int positionX) {
            getStatistics().logSolutionBarButtonClick("更多设置");
            // positionX goes unchanged into the dialog bundle, together with the current question
            // id.
            mContextDelegate.showDialog(QuestionMoreDialogFragment.class,
                    genBarMoreDialogBundle(positionX, getCurrentQuestionId()));
        }

        // scratch, time, remove and browse progress are not on the solution bar
        @Override
        public void onScratchClick() {
        }

        @Override
        public void onTimeClick() {
        }

        @Override
        public void onRemoveClick() {
        }

        @Override
        public void onBrowseProgressClick(int position) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exerciseId = getIntent().getIntExtra("exerciseId", 0);
        mode = getIntent().getIntExtra("mode", MODE_ALL);
        // What is stored locally is shown at once; the loader fetches what is missing.
        exercise = getQuestionLogic().getSubmittedExerciseFromLocal(getCourseId(), exerciseId);
        report = getQuestionLogic().getExerciseReportFromLocal(getCourseId(), exerciseId);
        // Both local copies must exist; if either is missing, the screen waits for the loader
        // before anything is built.
        if (exercise != null && report != null) {
            initData();
        }
        initTitleBar();
        // The loader starts whether or not local data was found, so the pager is always set up in
        // onLoaded.
        initLoader(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Syncs only once the wrapper exists, because syncQuestionData reads its question ids;
        // before loading ends, onLoaded does the first sync.
        if (exerciseWrapper != null) {
            syncQuestionData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_solution;
    }

    protected void initTitleBar() {
        barDelegate.delegate(solutionBar);
    }

    protected SolutionBar solutionBar() {
        return solutionBar;
    }

    /**
     * Makes the page ready to show its solution; pages restored by the system come here too.
     */
    protected void renderSolutionItem(UniSolutionFragment solutionFragment) {
        // The one place where a page gets its delegate, whether the page is new from getItem or
        // restored by the system.
        solutionFragmentDelegate.delegate(solutionFragment);
    }

    /**
     * Builds the more-dialog arguments for a solution screen; subclasses may return other
     * arguments.
     */
    protected Bundle genBarMoreDialogBundle(int positionX, int questionId) {
        return QuestionMoreDialogFragment.newSolutionBundle(getCourseId(), questionId, positionX);
    }

    protected SolutionPrefetcher genSolutionPrefetcher(FbActivity activity, int quizId, int courseId,
            int exerciseId, boolean exerciseIndependent, int[] questionIds, QuestionWithSolution[] solutions) {
        return new SolutionPrefetcher(activity, quizId, courseId, exerciseId, exerciseIndependent,
                questionIds, solutions);
    }

    private void initData() {
        // Mode 1 wraps the exercise with its report to keep the wrong questions only; any other
        // value, unknown ones included, shows all questions.
        exerciseWrapper = mode == MODE_WRONG_ONLY ? new WrongOnlyExerciseWrapper(exercise, report)
                : new ExerciseWrapper(exercise);
        int[] questionIds = exerciseWrapper.getQuestionIds();
        // Solutions are fetched tied to this exercise only when it is a template exercise; the
        // array has one empty slot per question id, so 20 ids give 20 slots.
        solutionPrefetcher = genSolutionPrefetcher(this, getUserLogic().getUserQuizId(), getCourseId(),
                exerciseId, !ExerciseUtils.isTemplateExercise(exercise), questionIds,
                new QuestionWithSolution[questionIds.length]);
    }

    private void initLoader(Bundle savedInstanceState) {
        // Loader id 0 gets the saved state as its arguments.
        getSupportLoaderManager().initLoader(0, savedInstanceState, new FbLoaderCallback<Exercise>() {
            @Override
            protected Exercise getData() {
                // Returns null until the wrapper exists, even when exercise is already set.
                return exerciseWrapper != null ? exercise : null;
            }

            @Override
            protected void saveData(Exercise data) {
                exercise = data;
            }

            @Override
            protected Exercise innerLoadData() throws Exception {
                // The report is written straight to its field here, while the exercise is returned
                // and stored through saveData.
                report = getQuestionLogic().getExerciseReport(getCourseId(), exerciseId);
                return getQuestionLogic().getSubmittedExercise(getCourseId(), exerciseId);
            }

            @Override
            protected void onLoaded() {
                // initData runs at most once: if local data already built the wrapper, the loaded
                // exercise and report do not rebuild it.
                if (exerciseWrapper == null) {
                    initData();
                }
                renderPager();
                syncQuestionData();
            }

            @Override
            protected FbContextDelegate getContextDelegate() {
                return mContextDelegate;
            }

            @Override
            protected Class<? extends FbDialogFragment> getDialogClass() {
                return LoadingSolutionDialog.class;
            }
        });
    }

    private void renderPager() {
        viewPager.setAdapter(new FbFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                UniSolutionFragment fragment = UniSolutionFragment.newInstance(position, exerciseId);
                renderSolutionItem(fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                // The page count follows the wrapper, so in wrong-only mode it counts only the
                // questions the wrapper returns.
                return exerciseWrapper.getQuestionIds().length;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                renderBar();
            }
        });
        // Opens the page given by "questionIndex", or page 0 when the extra is absent.
        viewPager.setCurrentItem(getIntent().getIntExtra("questionIndex", 0));
        // Called directly because selecting the page already shown does not fire onPageSelected.
        renderBar();
    }

    private void syncQuestionData() {
        int[] questionIds = exerciseWrapper.getQuestionIds();
        // Each syncer gets all of the exercise's question ids, not only the page on screen.
        noteSyncer.checkSync(getCourseId(), questionIds, mContextDelegate);
        questionMetaSyncer.checkSync(getCourseId(), questionIds, mContextDelegate);
        questionCollectSyncer.checkSync(getCourseId(), questionIds, mContextDelegate);
    }

    private int getCurrentQuestionId() {
        // Maps the current page to a question id through the wrapper's id array.
        return exerciseWrapper.getQuestionIds()[viewPager.getCurrentItem()];
    }

    private void renderBar() {
        // No adapter before loading, or zero pages, leaves the bar unrendered, since there is no
        // current question id to look up.
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
            solutionBar.render(getQuestionLogic().tryToGetCollect(getCourseId(), getCurrentQuestionId()));
        }
    }

    @Override
    public void onRestoreFragmentState(Fragment fragment, Bundle savedState) {
        super.onRestoreFragmentState(fragment, savedState);
        if (fragment instanceof UniSolutionFragment) {
            // Restored pages skip getItem, so they are bound here.
            renderSolutionItem((UniSolutionFragment) fragment);
        }
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Listens for "update.collect" on top of the inherited broadcasts, so the collect button
        // follows changes made elsewhere.
        return super.onCreateBroadcastConfig().addConfig("update.collect", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent.getAction().equals("update.collect")) {
            renderBar();
        } else {
            super.onBroadcast(intent);
        }
    }

    public static class LoadingSolutionDialog extends ProgressDialogFragment {
    }
}
