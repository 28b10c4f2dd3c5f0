/*
 * Runs a screen for answering an exercise: it loads or creates the exercise, shows its questions
 * in a pager, records each answer and the time spent on it, uploads changed answers in batches,
 * and submits the exercise before opening its report. The loader fetches the exercise, merges
 * newer local answers, prefetches questions and their types, and then builds the pager. Page
 * changes book time to the question just left and redraw the toolbar. Changed or timed answers go
 * into dirtyAnswers, keyed by question index; checkIncrUpdate drains it by elapsed time and count,
 * and pause, finish and submit flush it first. Inner delegate objects connect the question pages,
 * answer cards, scratch pad and toolbar to this shared state, and local broadcasts carry dialog
 * results back.
 */
package com.vallenix.android.uni.activity.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.FbRuntime;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.BroadcastIntent;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.broadcast.intent.DialogCancelIntent;
import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.loader.FbLoaderCallback;
import com.vallenix.android.common.network.api.AbstractApi;
import com.vallenix.android.common.network.api.FbIncrSubmitExerciseApi;
import com.vallenix.android.common.network.api.WebRequest;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.api.callback.WebRequestEmptyCallback;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.util.AnimUtils;
import com.vallenix.android.common.util.ArrayUtils;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.activity.portal.HomeActivity;
import com.vallenix.android.uni.activity.scan.SubmitExerciseActivity;
import com.vallenix.android.uni.api.ListCategoriesApi;
import com.vallenix.android.uni.api.gaozhong.GetCategoryReportApi;
import com.vallenix.android.uni.api.list.GetHistoryApi;
import com.vallenix.android.uni.api.portal.GetHomeMenuApi;
import com.vallenix.android.uni.api.portal.GetSimpleUserReportApi;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.api.question.GetExerciseApi;
import com.vallenix.android.uni.api.question.IncrSubmitExerciseApi;
import com.vallenix.android.uni.api.question.IncrUpdateExerciseApi;
import com.vallenix.android.uni.api.question.ListOutRangeQuestionApi;
import com.vallenix.android.uni.broadcast.intent.GotQuestionIntent;
import com.vallenix.android.uni.broadcast.intent.UpdateOptionPanel;
import com.vallenix.android.uni.broadcast.intent.WrongQuestionIntent;
import com.vallenix.android.uni.config.UniConfig;
import com.vallenix.android.uni.constant.CacheConst;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.data.course.CourseConfig;
import com.vallenix.android.uni.data.course.CourseWithConfig;
import com.vallenix.android.uni.data.question.Answer;
import com.vallenix.android.uni.data.question.Chapter;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.fragment.BaseAnswerCardFragment;
import com.vallenix.android.uni.fragment.PopupImageTipFragment;
import com.vallenix.android.uni.fragment.PopupTipFragment;
import com.vallenix.android.uni.fragment.QuestionAnswerCardFragment;
import com.vallenix.android.uni.fragment.UniQuestionFragment;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.fragment.dialog.QuestionMoreDialogFragment;
import com.vallenix.android.uni.logic.ExerciseLogic;
import com.vallenix.android.uni.logic.ExerciseWrapper;
import com.vallenix.android.uni.logic.QuestionLogic;
import com.vallenix.android.uni.logic.SolutionPrefetcher;
import com.vallenix.android.uni.synchronize.QuestionCollectSyncer;
import com.vallenix.android.uni.ubb.UbbSelectorPairObserver;
import com.vallenix.android.uni.ui.bar.QuestionBar;
import com.vallenix.android.uni.ui.question.AnswerItem;
import com.vallenix.android.uni.ui.question.QuestionPagerAdapter;
import com.vallenix.android.uni.ui.question.QuestionPauseDialog;
import com.vallenix.android.uni.ui.question.scratch.ScratchFragment;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.android.uni.util.ExerciseUtils;
import com.vallenix.android.uni.util.QuestionUtils;
import com.vallenix.android.uni.util.StatisticsNew;
import com.vallenix.android.uni.util.UniAnswerUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class works in three index spaces. The pager page index can land on chapter or answer-card
 * pages. The array index is a position in the wrapper's question order. The question index is the
 * original sheet index, from getOriginalQuestionIndex. The adapter converts pages to array
 * positions, and the wrapper converts array positions to sheet indexes.
 */
public class QuestionActivity extends BaseCourseActivity implements BroadcastConfig.BroadcastCallback {
    private static final String LOG_TAG = QuestionActivity.class.getName();

    /**
     * Stays null until the loader's onLoaded builds it, so most UI helpers return early or fall
     * back to index 0 while it is null.
     */
    private QuestionPagerAdapter adapter;
    /**
     * Null before loading finishes and set to null again by finish. Background tasks in onResume
     * and onSubmitted may replace it with a server copy.
     */
    protected Exercise exercise;
    /**
     * Holds questions by array index. It is created from saved state in prepareData, or in
     * innerLoadData when no saved state exists.
     */
    private SolutionPrefetcher questionPrefetcher;
    private QuestionCollectSyncer questionCollectSyncer = new QuestionCollectSyncer();
    protected int exerciseId;
    /**
     * False when the intent's from extra equals 5. Once an exercise is known, it is recomputed as
     * "not a template exercise".
     */
    private boolean exerciseIndependent;
    /**
     * Question types read through getQuestionType; empty or null makes every lookup return type 0.
     */
    private int[] questionTypes;
    /**
     * Loaded only when needShowQuestionOutRangeTip holds. While it is null the out-of-range tip is
     * never shown.
     */
    private List<Integer> outRangeQuestionIds;

    @ViewId(R.id.pager)
    private ViewPager viewPager;
    @ViewId(R.id.bar_question)
    private QuestionBar questionBar;
    @ViewId(R.id.container_single_fragment)
    private ViewGroup containerSingleFragment;
    @ViewId(R.id.container_tip)
    private ViewGroup containerTip;

    /**
     * Becomes true after any answer change or scratch-pad time booking. Uploads through
     * incrUpdateAndClearIfNeed happen only once it is true.
     */
    private boolean answered;
    /**
     * Set by every answer change. While true, finish shows the exit dialog instead of closing.
     */
    private boolean needShowExitWarning;
    /**
     * Page shown before the current one. onPageSelected reads it to book time to the question
     * being left, then overwrites it.
     */
    private int lastPageIndex;

    private QuestionTimeHelper timeHelper;

    // extra
    private int from = -1;
    /**
     * Parsed from the "form" extra only when the intent carries no exerciseId. needCreateExercise
     * depends on it being non-null.
     */
    private CreateExerciseApi.CreateExerciseForm createExerciseForm;

    /**
     * Built lazily from exercise by getExerciseWrapper and reused after that.
     */
    private ExerciseWrapper exerciseWrapper;

    /**
     * Zero until the first onPause. onResume uses it to decide whether a server re-check is due.
     */
    private long pausedTime = 0;

    /**
     * Cache of answer-card cell data indexed by array index, built on first use by getAnswerData.
     */
    private AnswerItem.AnswerItemQuestionData[] answerItemDatas;

    /**
     * Keyed by a material's hash code, holding {height, scrollY}, so pages sharing one material
     * reopen it at the same size and scroll.
     */
    private SparseArray<int[]> materialUiMap;

    /**
     * Connects the scratch-pad overlay to the current question and lets it book answer time.
     */
    private ScratchFragment.ScratchFragmentDelegate scratchFragmentDelegate = new ScratchFragment.ScratchFragmentDelegate() {
        @Override
        public int getQuestionId() {
            return QuestionActivity.this.getQuestionId(getCurrentArrayIndex());
        }

        @Override
        public int getExerciseId() {
            return getExerciseWrapper().getExercise().getId();
        }

        @Override
        public void updateAnswerTime() {
            // Skips booking when the intent has no exerciseId extra (or it is 0), as happens when
            // the exercise was created from a form.
            if (viewPager == null || adapter == null || getIntent().getIntExtra("exerciseId", 0) == 0) {
                return;
            }

            int pageIndex = viewPager.getCurrentItem();
            int arrayIndex = adapter.pageToArrayIndex(pageIndex);
            // Converts page to array index to sheet index, because answers are stored by sheet
            // index.
            int questionIndex = getQuestionIndex(arrayIndex);
            UserAnswer userAnswer = getOrCreateAnswer(questionIndex);
            QuestionActivity.this.updateAnswerTime(userAnswer, exercise);
            // Marks the session as answered so the next upload check may send the time-only
            // change.
            answered = true;
        }

        @Override
        public void onAttach() {
            AnimUtils.performViewInAnimation(containerSingleFragment, 1);
        }

        @Override
        public boolean onBackPressed() {
            // Returning true tells the fragment the back press was consumed by removing the
            // overlay.
            dismissSingleFragment(ScratchFragment.class);
            return true;
        }
    };

    /**
     * Delegate for the answer card shown as an overlay. Apart from overlay handling, it forwards
     * every call to answerCardFragmentDelegate.
     */
    private QuestionAnswerCardFragment.QuestionAnswerCardFragmentDelegate singleAnswerCardDelegate = new QuestionAnswerCardFragment.QuestionAnswerCardFragmentDelegate() {

        @Override
        public void onQuestionClicked(int arrayIndex) {
            // Closes the overlay first through the back-press path, then jumps the pager to the
            // chosen question.
            QuestionActivity.this.onBackPressed();
            answerCardFragmentDelegate.onQuestionClicked(arrayIndex);
        }

        @Override
        public void onAttach() {
            AnimUtils.performViewInAnimation(containerSingleFragment, 1);
        }

        @Override
        public Chapter[] getChapters() {
            return answerCardFragmentDelegate.getChapters();
        }

        @Override
        public Exercise getExercise() {
            return answerCardFragmentDelegate.getExercise();
        }

        @Override
        public boolean onBackPressed() {
            getStatistics().logAnswerCardCloseClick();

            // Removes by the QuestionAnswerCardFragment tag, which is the tag showSingleAnswerCard
            // uses when adding the overlay.
            dismissSingleFragment(QuestionAnswerCardFragment.class);
            return true;
        }

        @Override
        public boolean showCloseBar() {
            return true;
        }

        @Override
        public void onCommitButtonClicked() {
            // Logs the overlay-specific event, then reuses the normal commit flow.
            MobclickAgent.onEvent(getBaseContext(), StatisticsNew.getQuestionFromPrefix(from) + "_sheet_submit");

            answerCardFragmentDelegate.onCommitButtonClicked();
        }

        @Override
        public AnswerItem.AnswerItemData getAnswerItemData(int arrayIndex) {
            return answerCardFragmentDelegate.getAnswerItemData(arrayIndex);
        }
    };

    /**
     * Delegate for the answer card embedded as a pager page. The overlay delegate also routes its
     * calls here.
     */
    private QuestionAnswerCardFragment.QuestionAnswerCardFragmentDelegate answerCardFragmentDelegate = new QuestionAnswerCardFragment.QuestionAnswerCardFragmentDelegate() {

        @Override
        public void onQuestionClicked(int arrayIndex) {
            // The card reports array indexes, so they are mapped to the pager page before
            // switching.
            int _pageIndex = adapter.arrayToPageIndex(arrayIndex);
            viewPager.setCurrentItem(_pageIndex);
        }

        @Override
        public void onAttach() {

        }

        @Override
        public Chapter[] getChapters() {
            return getExerciseWrapper().getChapters();
        }

        @Override
        public Exercise getExercise() {
            return exercise;
        }

        @Override
        public boolean onBackPressed() {
            // The embedded card does not consume back presses; the activity handles them.
            return false;
        }

        @Override
        public boolean showCloseBar() {
            return false;
        }

        @Override
        public void onCommitButtonClicked() {
            // Submits straight away when every question is done. Otherwise it asks first; the
            // confirm button comes back through onBroadcast and then calls submitExercise.
            if (exercise.isAllQuestionsDone(getCourseId())) {
                submitExercise();
            } else {
                mContextDelegate.showDialog(SubmitExerciseConfirmDialog.class);
            }
        }

        @Override
        public AnswerItem.AnswerItemData getAnswerItemData(int arrayIndex) {
            return getAnswerData(arrayIndex);
        }
    };

    /**
     * Answers changed since the last upload, keyed by sheet question index, so a later change to
     * the same question replaces the earlier entry. Access to it is guarded by synchronizing on
     * the map itself.
     */
    protected final Map<Integer, UserAnswer> dirtyAnswers = new HashMap<Integer, UserAnswer>();
    /**
     * Time of the last upload attempt, which checkIncrUpdate compares against its interval.
     */
    private long lastIncrUpdateTime;

    /**
     * Gives each question page access to prefetched questions, answer recording and saved material
     * layout.
     */
    private UniQuestionFragment.QuestionFragmentDelegate questionFragmentDelegate = new UniQuestionFragment.QuestionFragmentDelegate() {
        // Returned when no layout was stored for a material: zero height and zero scroll.
        private final int[] EMPTY_UI = new int[]{0, 0};

        @Override
        public int getCurrentArrayIndex() {
            return QuestionActivity.this.getCurrentArrayIndex();
        }

        @Override
        public QuestionWithSolution getQuestion(int arrayIndex) {
            // Callers can get null here; onPageSelected treats a null result as a question not yet
            // loaded.
            return questionPrefetcher.tryToGet(arrayIndex);
        }

        @Override
        public void getQuestionAsync(int arrayIndex) {
            questionPrefetcher.prefetch(arrayIndex);
        }

        @Override
        public void onAnswerChanged(int arrayIndex, Answer answer) {
            // Answers arrive by array index and are stored by sheet index.
            updateAnswer(getQuestionIndex(arrayIndex), answer);
            // Only a completed answer may move the pager forward automatically.
            if (answer.isDone()) {
                checkAssistiveScroll(arrayIndex);
            }
        }

        @Override
        public ExerciseWrapper getExerciseWrapper() {
            return QuestionActivity.this.getExerciseWrapper();
        }

        @Override
        public boolean showShortSource() {
            return !ExerciseUtils.isPaperExercise(exercise);
        }

        @Override
        public boolean isOptional(int arrayIndex) {
            return getExerciseWrapper().isOptional(arrayIndex);
        }

        @Override
        public int[] getPrevMaterialUi(int materialHashCode) {
            // Returns EMPTY_UI both before the map exists and when the material has no entry.
            return materialUiMap == null ? EMPTY_UI : materialUiMap.get(materialHashCode, EMPTY_UI);
        }

        @Override
        public void onMaterialUiChanged(int materialHashCode, int height, int scrollY) {
            if (materialUiMap == null) {
                // Created on the first report, so getPrevMaterialUi must handle a null map.
                materialUiMap = new SparseArray<int[]>();
            }
            materialUiMap.put(materialHashCode, new int[]{height, scrollY});
        }
    };

    /**
     * Handles toolbar buttons: timer pause, scratch pad, answer card, more menu and back.
     */
    private QuestionBar.QuestionBarDelegate questionBarDelegate = new QuestionBar.QuestionBarDelegate() {

        @Override
        public void onCollectClick(boolean isCollected) {
        }

        @Override
        public void onTimeClick() {
            getStatistics().logQuestionBarButtonClick("答题时间");

            // The timer stays paused until the pause dialog is cancelled or its button is clicked,
            // both handled in onBroadcast.
            timeHelper.pauseTimer();

            // Counts over all questions. For example, with 10 questions where 4 are done and 2 are
            // undone and not answerable, the dialog gets 8 answerable and 4 finished.
            int questionCount = getQuestionIds().length;
            int answerableQuestionCount = questionCount;
            int finishedQuestionCount = 0;
            for (int i = 0; i < questionCount; i++) {
                int qindex = getQuestionIndex(i);
                UserAnswer answer = getUserAnswerFromExercise(qindex);
                if (answer != null && answer.isDone()) {
                    finishedQuestionCount++;
                } else if (!QuestionUtils.isAnswerable(getQuestionType(qindex))) {
                    answerableQuestionCount--;
                }
            }

            // Hides the text-selection popup so it does not show over the dialog.
            UbbSelectorPair.getInstance(getActivity()).setHidePopupView(true);
            mContextDelegate.showDialog(QuestionPauseDialog.class,
                    QuestionPauseDialog.newBundle(answerableQuestionCount, finishedQuestionCount));
        }

        @Override
        public void onScratchClick() {
            MobclickAgent.onEvent(getBaseContext(), StatisticsNew.getQuestionFromPrefix(from) + "_draft");
            getStatistics().logQuestionBarButtonClick("草稿纸");

            // Clears any text selection and redraws selectable views before the scratch overlay
            // covers the page.
            UbbSelectorPair.getInstance(getActivity()).reset();
            UbbSelectorPairObserver.getInstanse().invalidateAllIfExist();

            showScratch();
        }

        @Override
        public void onAnswerCardClick() {
            MobclickAgent.onEvent(getBaseContext(), StatisticsNew.getQuestionFromPrefix(from) + "_sheet");
            getStatistics().logQuestionBarButtonClick("答题卡");

            // Lets the current question page finish its pending answer work before the card reads
            // answer states.
            checkCurrentAnswer();
            UbbSelectorPair.getInstance(getActivity()).reset();
            UbbSelectorPairObserver.getInstanse().invalidateAllIfExist();

            showSingleAnswerCard();
        }

        @Override
        public void onMoreClick(final int positionX) {
            MobclickAgent.onEvent(getBaseContext(), StatisticsNew.getQuestionFromPrefix(from) + "_more");
            getStatistics().logQuestionBarButtonClick("更多设置");

            checkCurrentAnswer();
            // Returns after the pause call when the pager is not built yet, since no page index is
            // available.
            if (adapter == null || viewPager == null) {
                return;
            }

            int pageIndex = viewPager.getCurrentItem();
            boolean isQuestionType = adapter.isQuestionType(pageIndex);
            // Passes -1 as the question id when the current page is a chapter or answer-card page.
            int questionId = isQuestionType ? getQuestionId(getCurrentArrayIndex()) : -1;
            UbbSelectorPair.getInstance(getActivity()).setHidePopupView(true);
            Bundle bundle = genMoreDialogBundle(getCourseId(), questionId, positionX, isQuestionType, from);
            mContextDelegate.showDialog(QuestionMoreDialogFragment.class, bundle);
        }

        @Override
        public void onRemoveClick() {

        }

        @Override
        public void onBackClick() {
            getStatistics().logQuestionBarButtonClick("返回");

            onBackPressed();
        }

        @Override
        public void onBrowseProgressClick(int current) {
        }

        // Pauses answering on the visible page when it is a question page. Other page types are
        // left alone.
        private void checkCurrentAnswer() {
            if (adapter == null || viewPager == null) {
                return;
            }
            Fragment fragment = adapter.getPage(viewPager, viewPager.getCurrentItem());
            if (fragment instanceof UniQuestionFragment) {
                ((UniQuestionFragment)fragment).onAnswerPause();
            }
        }
    };

    /**
     * Hands the pager adapter the delegates each page type needs, plus the shared exercise
     * wrapper.
     */
    private QuestionPagerAdapter.QuestionPagerAdapterDelegate adapterDelegate = new QuestionPagerAdapter.QuestionPagerAdapterDelegate() {

        @Override
        public UniQuestionFragment.QuestionFragmentDelegate getQuestionFragmentDelegate() {
            return questionFragmentDelegate;
        }

        @Override
        public BaseAnswerCardFragment.AnswerCardFragmentDelegate getAnswerCardFragmentDelegate() {
            return answerCardFragmentDelegate;
        }

        @Override
        public ExerciseWrapper getExerciseWrapper() {
            return QuestionActivity.this.getExerciseWrapper();
        }
    };

    /**
     * Animates popup tips in and removes them with a fade when back is pressed.
     */
    private PopupTipFragment.TipFragmentDelegate tipFragmentDelegate = new PopupTipFragment.TipFragmentDelegate() {
        @Override
        public void onAttach() {
            AnimUtils.performViewInAnimation(containerTip, 3);
        }

        @Override
        public void onDetach() {
        }

        @Override
        public boolean onBackPressed() {
            // Removes the tip by its class-name tag, the same tag used when it is added, and
            // consumes the back press.
            UIUtils.removeFragmentWithAnimation(PopupTipFragment.class.getSimpleName(), R.anim.view_out_alpha);
            return true;
        }
    };

    /**
     * Forwards each timer tick from the helper to the toolbar display.
     */
    private QuestionTimeHelper.QuestionTimeDelegate timeDelegate = new QuestionTimeHelper.QuestionTimeDelegate() {
        @Override
        public void renderTime(int timeInSecond) {
            questionBar.renderTime(timeInSecond);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper must exist before prepareData, which may restore the timer from saved state.
        timeHelper = new QuestionTimeHelper(questionBar);
        timeDelegate.delegate(timeHelper);

        // Data comes first, then view wiring, then the loader, which uses both.
        prepareData(savedInstanceState);
        initView();
        initLoader(savedInstanceState);
    }

    private void prepareData(Bundle savedInstanceState) {
        // Defaults to independent. Only from equal to 5 turns it off, and a restored exercise
        // overrides it later.
        exerciseIndependent = true;

        if (getIntent().hasExtra("from")) {
            from = getIntent().getIntExtra("from", -1);
            exerciseIndependent = from != 5;
        }

        // An exerciseId extra means an existing exercise is loaded; without one, a creation form
        // is expected instead.
        if (getIntent().hasExtra("exerciseId")) {
            exerciseId = getIntent().getIntExtra("exerciseId", 0);
        } else {
            createExerciseForm = CreateExerciseApi.CreateExerciseForm.fromJson(getIntent().getStringExtra("form"));
        }

        // Restores what onSaveInstanceState wrote. A restored exercise is enough for the loader's
        // getData to skip reloading, provided the other keys came back too.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("exercise")) {
                String json = savedInstanceState.getString("exercise");
                try {
                    exercise = JsonMapper.parseJsonObject(json, Exercise.class);
                    // The restored exercise decides independence and id, overriding the intent
                    // values read above.
                    exerciseIndependent = !ExerciseUtils.isTemplateExercise(exercise);
                    exerciseId = exercise.getId();
                } catch (JsonException e) {
                    L.e(this, e);
                    // Without a readable exercise the screen cannot continue, so it closes without
                    // the exit checks in finish.
                    justFinish();
                    return;
                }
                // Builds the prefetcher with an empty slot per question, then fills the slots from
                // the saved bundle.
                questionPrefetcher = makeSolutionPrefetcher(getExerciseWrapper().getQuestionIds(),
                        new QuestionWithSolution[getExerciseWrapper().getQuestionIds().length], exerciseId,
                        exerciseIndependent);
                questionPrefetcher.onRestoreInstance(savedInstanceState, QuestionWithSolution[].class);
            }
            if (savedInstanceState.containsKey("exerciseQuestionType")) {
                String json = savedInstanceState.getString("exerciseQuestionType");
                questionTypes = JsonMapper.readValue(json, int[].class);
            }

            if (savedInstanceState.containsKey("out_of_range_question_ids")) {
                String json = savedInstanceState.getString("out_of_range_question_ids");
                outRangeQuestionIds = JsonMapper.jsonToList(json, new TypeToken<List<Integer>>() {
                });
            }

            if (savedInstanceState.containsKey("last_page_index")) {
                lastPageIndex = savedInstanceState.getInt("last_page_index");
            }

            if (savedInstanceState.containsKey("question_timer")) {
                timeHelper.restoreFrom(savedInstanceState.getString("question_timer"));
            }
        }
    }

    /**
     * Fragments recreated by the system come back without the activity's delegates, so each is
     * re-bound here by type. Overlays also replay their attach animation.
     */
    @Override
    public void onRestoreFragmentState(Fragment fragment, Bundle savedInstanceState) {
        super.onRestoreFragmentState(fragment, savedInstanceState);
        if (fragment instanceof UniQuestionFragment) {
            UniQuestionFragment _fragment = (UniQuestionFragment) fragment;
            questionFragmentDelegate.delegate(_fragment);
        } else if (fragment instanceof QuestionAnswerCardFragment) {
            // SingleQuestionAnswerCardFragment extends QuestionAnswerCardFragment, so the subclass
            // check must come first to reach the overlay delegate.
            if (fragment instanceof SingleQuestionAnswerCardFragment) {
                singleAnswerCardDelegate.delegate((QuestionAnswerCardFragment)fragment);
                singleAnswerCardDelegate.onAttach();
            } else {
                QuestionAnswerCardFragment _fragment = (QuestionAnswerCardFragment) fragment;
                answerCardFragmentDelegate.delegate(_fragment);
            }
        } else if (fragment instanceof ScratchFragment) {
            scratchFragmentDelegate.delegate((ScratchFragment) fragment);
            scratchFragmentDelegate.onAttach();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        long now = System.currentTimeMillis();
        // re-check the exercise on the server after more than 30 minutes in background
        if (pausedTime != 0 && now - pausedTime > 1800000L && exercise != null) {
            mContextDelegate.execTaskInSingleThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        Exercise newExercise = getQuestionLogic().getExerciseFromServer(
                                getCourseId(),
                                exerciseId);
                        // The exercise was submitted elsewhere; the local copy is dropped and the
                        // conflict alert shown.
                        if (newExercise.isSubmitted()) {
                            exercise = newExercise;
                            onSubmitConflicted(true);
                        } else if (newExercise.getVersion() > exercise.getVersion()) {
                            exercise.setVersion(newExercise.getVersion());
                            // Locks the answer map so UI-thread answer updates do not interleave
                            // with this merge.
                            synchronized (exercise.getUserAnswers()) {
                                for (UserAnswer userAnswer : newExercise.getUserAnswers().values()) {
                                    exercise.getUserAnswers().put(userAnswer.getQuestionIndex(), userAnswer);
                                }
                            }
                            exercise.setUpdatedTime(System.currentTimeMillis());
                            mContextDelegate.sendLocalBroadcast(new UpdateOptionPanel());
                        }
                    } catch (Throwable e) {
                        L.e(this, e);
                    }
                }
            });
        }
        // Re-checks question collection sync on each resume once question ids exist.
        if (!CollectionUtils.isEmpty(getQuestionIds())) {
            questionCollectSyncer.checkSync(getCourseId(), getQuestionIds(), mContextDelegate);
        }

        UIUtils.setScreenOnFlag(this);
        // Passes false here and true in onLoaded; the helper's use of this flag is not shown in
        // this class.
        timeHelper.startTimer(exercise, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The prefetcher is saved only with the exercise, because prepareData restores it only
        // when the exercise key is present.
        if (exercise != null) {
            outState.putString("exercise", exercise.writeJson());
            questionPrefetcher.onSaveInstance(outState);
        }
        if (!CollectionUtils.isEmpty(questionTypes)) {
            outState.putString("exerciseQuestionType", JsonMapper.writeValue(questionTypes));
        }

        if (!CollectionUtils.isEmpty(outRangeQuestionIds)) {
            outState.putString("out_of_range_question_ids", JsonMapper.listToJson(outRangeQuestionIds,
                    new TypeToken<List<Integer>>() {
                    }));
        }
        // Saved on every call so the roll-over logic resumes with the right previous page.
        outState.putInt("last_page_index", lastPageIndex);
        outState.putString("question_timer", timeHelper.saveTo());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops text selection and redraws, so no popup stays open while the activity is paused.
        UbbSelectorPair.getInstance(getActivity()).reset();
        UbbSelectorPairObserver.getInstanse().invalidateAllIfExist();

        // Stopping the timer first keeps background time out of the question's recorded time.
        timeHelper.stopTimer();

        pausedTime = System.currentTimeMillis();

        // Pulls answers from cancelled in-flight uploads back into dirtyAnswers, so the flush
        // below includes them.
        resetRunningIncrUpdate();
        if (exercise != null) {
            if (adapter != null) {
                adjustAnswerTimeBeforeLeave();
            }
            // np 0 means any answered session uploads now, even with few dirty answers.
            if (!exercise.isSubmitted()) {
                incrUpdateAndClearIfNeed(0);
            }
        }

        UIUtils.clearScreenOnFlag(this);
    }

    /**
     * Overrides finish. While needShowExitWarning is set it only shows the exit dialog. Otherwise
     * it books time, flushes answers and closes, unless an upload has to finish first.
     */
    @Override
    public void finish() {
        if (needShowExitWarning) {
            mContextDelegate.showDialog(getExitDialog());
        } else {
            boolean exFinishing = false;
            resetRunningIncrUpdate();
            if (exercise != null) {
                if (adapter != null) {
                    adjustAnswerTimeBeforeLeave();
                }
                if (!exercise.isSubmitted()) {
                    exFinishing = incrUpdateAndClearIfNeed(0);
                }
                // Nulls the exercise so callbacks still running skip their work on it.
                exercise = null;
            }
            // When an upload started, the progress dialog stays up until that upload's onFinish
            // dismisses it and closes the activity.
            if (exFinishing) {
                mContextDelegate.showDialog(UpdatingAnswerDialog.class);
            } else {
                super.finish();
            }
        }
    }

    /**
     * Subclasses may substitute their own exit dialog. onBroadcast matches results against this
     * class.
     */
    protected Class<? extends AlertDialogFragment> getExitDialog() {
        return QuestionExitTipDialog.class;
    }

    /**
     * Closes without the exit warning or the answer flush in the overridden finish.
     */
    protected void justFinish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Time reported by the activity started with LIFE_TIME is added to the running timer.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestConst.LIFE_TIME) {
            long lifeTime = data.getLongExtra("life_time", 0);
            timeHelper.addTime(lifeTime);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers dialog results, question loads, answer updates and collection changes.
     * "update.answer" is not handled here and falls through to super.onBroadcast.
     */
    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        return super.onCreateBroadcastConfig().addConfig("DIALOG_CANCELED", this)
                .addConfig("DIALOG_BUTTON_CLICKED", this).addConfig("got.question", this)
                .addConfig("update.answer", this)
                .addConfig("do_collection", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent.getAction().equals("DIALOG_CANCELED")) {
            DialogCancelIntent _intent = new DialogCancelIntent(intent);
            if (_intent.match(this, SubmitExerciseActivity.CommitExerciseDialog.class)) {
                // Cancelling the commit progress dialog aborts the pending submit requests.
                cancelRequests();
            } else if (_intent.match(this, LoadingQuestionDialog.class)
                    || _intent.match(this, CreatingIntelligenceExerciseDialog.class)
                    || _intent.match(this, UpdatingAnswerDialog.class)) {
                // Cancelling any loading or saving dialog leaves the screen directly.
                justFinish();
            } else if (_intent.match(this, HomeActivity.ExerciseExpiredWarningDialog.class)) {
                // The expired-account dialog closes the screen on cancel only when nothing was
                // loaded; with an exercise the user stays.
                if (exercise == null) {
                    justFinish();
                }
            } else if (_intent.match(this, getExitDialog())) {
                // Dismissing the exit dialog keeps the warning only if something was answered.
                needShowExitWarning = this.answered;
            } else if (_intent.match(this, QuestionPauseDialog.class)) {
                timeHelper.resumeTimer();
            }
        } else if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")) {
            DialogButtonClickIntent _intent = new DialogButtonClickIntent(intent);
            if (_intent.match(this, SubmitExerciseConfirmDialog.class)) {
                submitExercise();
            } else if (_intent.match(this, SubmitExerciseActivity.SubmitConflictedAlertDialog.class)) {
                toReportActivity();
            } else if (_intent.match(this, HomeActivity.ExerciseExpiredWarningDialog.class)) {
                ActivityUtils.toProduct(getActivity());
            } else if (_intent.match(this, getExitDialog())) {
                onExitOkClick();
            } else if (_intent.match(this, QuestionPauseDialog.class)) {
                timeHelper.resumeTimer();
            }
        } else if (intent.getAction().equals("got.question")) {
            GotQuestionIntent _intent = new GotQuestionIntent(intent);
            // Reacts only when the loaded question is the visible one; loads for other pages are
            // ignored.
            if (_intent.getArrayIndex() == getCurrentArrayIndex()) {
                onQuestionSelected(_intent.getArrayIndex());
            }
        } else if (intent.getAction().equals("do_collection")) {
            if (intent.hasExtra("collected")) {
                boolean isCollected = intent.getBooleanExtra("collected", false);
                collectOrUnCollectQuestion(isCollected);
            }
        } else {
            super.onBroadcast(intent);
        }
    }

    /**
     * Clears the warning before finish, so that call goes down the flush-and-close path.
     */
    protected void onExitOkClick() {
        needShowExitWarning = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Runs the normal back handling first, then clears any text selection.
        super.onBackPressed();

        UbbSelectorPair.getInstance(getActivity()).reset();
    }

    private void initView() {
        questionBarDelegate.delegate(questionBar);
    }

    /**
     * Loader 0 produces the exercise. innerLoadData runs the network and disk work, and onLoaded
     * builds the pager from the result.
     */
    private void initLoader(Bundle savedInstanceState) {
        getSupportLoaderManager().initLoader(0, savedInstanceState, new FbLoaderCallback<Exercise>() {

            @Override
            public FbContextDelegate getContextDelegate() {
                return mContextDelegate;
            }

            @Override
            public Class<? extends FbProgressDialogFragment> getDialogClass() {
                // Shows a creation message when a new exercise is being made and a loading message
                // otherwise.
                if (needCreateExercise()) {
                    return CreatingIntelligenceExerciseDialog.class;
                }
                return LoadingQuestionDialog.class;
            }

            @Override
            public Exercise innerLoadData() throws Exception {
                Exercise newExercise = null;
                // A creation form with no exercise yet makes a new exercise on the server and
                // saves it locally. Otherwise the existing exercise is fetched by id.
                if (needCreateExercise()) {
                    AbstractApi createExerciseApi = genCreateExerciseApi();
                    newExercise = (Exercise) createExerciseApi.syncCall(getActivity());
                    // A failed creation yields null, and onLoaded then returns without building
                    // the pager.
                    if (newExercise == null) {
                        exercise = null;
                        return null;
                    } else {
                        exerciseId = newExercise.getId();
                        getQuestionLogic().saveExercise(getCourseId(), newExercise, true);
                    }
                } else {
                    newExercise = getQuestionLogic().getExerciseFromServer(
                            getCourseId(),
                            exerciseId);
                }

                // The local copy is read before the server copy replaces the field, so the two can
                // be compared.
                Exercise _exercise = getQuestionLogic().getExerciseFromLocal(getCourseId(), exerciseId);
                exercise = newExercise;
                exerciseIndependent = !ExerciseUtils.isTemplateExercise(exercise);

                // The local copy wins when it is as new or newer. For example, local time 200 and
                // server time 150 copy every local answer over and mark it dirty for upload.
                if (_exercise != null && _exercise.getUpdatedTime() >= newExercise.getUpdatedTime()) {
                    for (UserAnswer userAnswer : _exercise.getUserAnswers().values()) {
                        exercise.getUserAnswers().put(userAnswer.getQuestionIndex(), userAnswer);
                        dirtyAnswers.put(userAnswer.getQuestionIndex(), userAnswer);
                    }
                }

                // Uploads merged local answers right away when the interval allows.
                checkIncrUpdate();

                int[] questionIds = getQuestionIds();
                QuestionWithSolution[] questions = new QuestionWithSolution[questionIds.length];
                if (questionPrefetcher == null) {
                    questionPrefetcher = makeSolutionPrefetcher(
                            questionIds, questions, exerciseId, exerciseIndependent);
                }
                // Loads the question the user will land on first, ahead of the rest.
                questionPrefetcher.get(getNextToAnswerArrayIndex());
                int questionNumberInExercise = exercise.getSheet().getQuestionIds().length;
                questionTypes = new int[questionNumberInExercise];
                // Reads each question's type, one position at a time, into questionTypes.
                for (int i = 0; i < questionNumberInExercise; i++) {
                    questionTypes[i] = questionPrefetcher.get(i).getType();
                }
                // Persists the types for this exercise id.
                QuestionLogic.getInstance().saveQuestionType(getCourseId(), exerciseId, questionTypes);

                // Loaded here on the loader thread because getData waits on this list when the tip
                // applies.
                if (needShowQuestionOutRangeTip()) {
                    outRangeQuestionIds = loadOutRangeQuestionIds(getCourseId(), questionIds);
                }

                return exercise;
            }

            @Override
            public Exercise getData() {
                // Returns null until the exercise, its question types and, when the tip applies,
                // the out-of-range ids are all set.
                return isAllDataPrepared() ? exercise : null;
            }

            @Override
            public void saveData(Exercise data) {
                exercise = data;
            }

            @Override
            public void onLoaded() {
                // Nothing to show when creation failed.
                if (exercise == null) {
                    return;
                }

                // An exercise already submitted is not opened for answering; the conflict alert is
                // shown instead.
                if (exercise.isSubmitted()) {
                    onSubmitConflicted(true);
                    return;
                }

                adapter = new QuestionPagerAdapter(getSupportFragmentManager(), exerciseId, adapterDelegate);
                viewPager.setAdapter(adapter);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Leaving a page clears text selection, detaches the selected view and
                        // asks views to redraw highlights.
                        UbbSelectorPair.getInstance(getActivity()).reset();
                        UbbSelectorPairObserver.getInstanse().setUniUbbView(null);
                        BroadcastIntent _intent = new BroadcastIntent("highlight.ubbview");
                        mContextDelegate.sendLocalBroadcast(_intent);

                        // Books time to the question page being left. Skipped when the same page
                        // is reselected or the previous page was a chapter or answer card.
                        if (position != lastPageIndex && adapter.isQuestionType(lastPageIndex)) {
                            onLastQuestionRollOver(lastPageIndex);
                        }
                        if (adapter.isQuestionType(position)) {
                            // A question not yet prefetched is skipped here; the "got.question"
                            // broadcast selects it once it arrives.
                            final int arrayIndex = adapter.pageToArrayIndex(position);
                            QuestionWithSolution question = questionPrefetcher
                                    .tryToGet(arrayIndex);
                            if (question != null) {
                                onQuestionSelected(arrayIndex);
                            }
                        } else if (adapter.isChapterType(position)) {
                            renderQuestionBar();
                        } else {
                            renderQuestionBar();
                        }
                        // Updated last so the roll-over check above still sees the page being
                        // left.
                        lastPageIndex = position;
                    }
                });
                // Hides the selection popup while dragging and shows it again on release.
                // Returning false lets the pager still handle the swipe.
                viewPager.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                UbbSelectorPair.getInstance(getActivity()).setHidePopupView(false);
                                UbbSelectorPairObserver.getInstanse().invalidateAllIfExist();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                UbbSelectorPair.getInstance(getActivity()).setHidePopupView(true);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                // Resumes after the last completed question. For example, if the last done answer
                // is at array index 3 and that maps to page 4, the pager opens on page 5.
                int lastAnswerArrayIndex = getLastAnsweredArrayIndex();
                int initPageIndex;
                if (lastAnswerArrayIndex == -1) {
                    initPageIndex = 0;
                } else {
                    initPageIndex = adapter.arrayToPageIndex(lastAnswerArrayIndex) + 1;
                }

                // No page was shown before this one, so there is no earlier page to book time to.
                lastPageIndex = initPageIndex;
                // Matches the target page, so no time is booked for a roll-over from a page never
                // shown.
                viewPager.setCurrentItem(initPageIndex);
                // Setting the page that is already current does not fire onPageSelected, so page 0
                // is handled here by hand.
                if (initPageIndex == 0) {
                    if (adapter.isQuestionType(0)) {
                        onQuestionSelected(0);
                    } else {
                        // hack for not triggered when the 1st page of the
                        // viewPager be chapter or answercardType
                        renderQuestionBar();
                    }
                }

                if (!CollectionUtils.isEmpty(getQuestionIds())) {
                    questionCollectSyncer.checkSync(getCourseId(), getQuestionIds(), mContextDelegate);
                }
                timeHelper.startTimer(exercise, true);

                // Hook for subclasses, called after the pager and timer are set up.
                loaderSuccess();
            }
        });
    }

    protected void loaderSuccess() {

    }

    /**
     * Controls loader reuse through getData: the out-of-range list counts only when the tip
     * applies.
     */
    private boolean isAllDataPrepared() {
        return exercise != null && questionTypes != null && (!needShowQuestionOutRangeTip() || outRangeQuestionIds != null);
    }

    /**
     * Tells the page it is leaving, then books its time on a worker thread so a possible upload
     * does not run on the UI thread.
     */
    private void onLastQuestionRollOver(final int lastPageIndex) {
        Fragment fragment = adapter.getPage(viewPager, lastPageIndex);
        ((UniQuestionFragment) fragment).onAnswerPause();
        mContextDelegate.execTaskInSingleThreadPool(new Runnable() {
            @Override
            public void run() {
                int lastArrayIndex = adapter.pageToArrayIndex(lastPageIndex);
                // Books time only when the page maps to a real question position.
                if (lastArrayIndex < questionPrefetcher.size()) {
                    int lastQuestionIndex = getQuestionIndex(lastArrayIndex);
                    UserAnswer userAnswer = getOrCreateAnswer(lastQuestionIndex);
                    updateAnswerTime(userAnswer, exercise);
                }
            }
        });
    }

    /**
     * Shows a first-time tip, routes highlight changes to storage with a redraw broadcast, and
     * then, after layout, redraws the toolbar and prefetches around the question.
     */
    private void onQuestionSelected(final int arrayIndex) {
        showTipIfNeeded(arrayIndex);
        // Both popup actions persist the highlight areas and broadcast "highlight.ubbview" so
        // pages redraw them.
        getUbbSelectPair().setPopupViewClickListener(new UbbSelectorPair.PopupViewClickListener() {
            @Override
            public void onRightClick(String bgColor, HighlightAreas highlightAreas) {
                QuestionLogic.getInstance().saveHighLightAreas(highlightAreas);
                BroadcastIntent _intent = new BroadcastIntent("highlight.ubbview");
                mContextDelegate.sendLocalBroadcast(_intent);
            }
            @Override
            public void onColorChanged(HighlightAreas highlightAreas) {
                QuestionLogic.getInstance().saveHighLightAreas(highlightAreas);
                BroadcastIntent _intent = new BroadcastIntent("highlight.ubbview");
                mContextDelegate.sendLocalBroadcast(_intent);
            }
        });
        // Posted so the pager's current item has settled before the toolbar reads it.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                renderQuestionBar();
                try {
                    questionPrefetcher.prefetch(arrayIndex);
                } catch (Throwable e) {
                    L.e(this, e);
                }
            }
        });

        // May show the out-of-range notice for this question.
        showQuestionOutRangeTipIfNeeded(arrayIndex);
    }

    private UbbSelectorPair getUbbSelectPair() {
        return UbbSelectorPair.getInstance(getActivity());
    }

    /**
     * Shows the notice at most once: after it is shown, the flag is saved and
     * needShowQuestionOutRangeTip becomes false.
     */
    private void showQuestionOutRangeTipIfNeeded(int arrayIndex) {
        QuestionWithSolution questionWithSolution = questionPrefetcher.tryToGet(arrayIndex);
        if (questionWithSolution == null || outRangeQuestionIds == null) {
            return;
        }

        int questionId = getQuestionId(arrayIndex);
        if (isQuestionOutRange(questionId) && needShowQuestionOutRangeTip()) {
            mContextDelegate.showDialog(QuestionOutRangeTipDialog.class);
            getCommonLogic().setQuestionOutRangeTipShowed();
        }
    }

    /**
     * Applies only under the gaokao config, before the tip was seen, and never for paper
     * exercises.
     */
    private boolean needShowQuestionOutRangeTip() {
        return AppConfig.getInstance().isGaokao() && !getCommonLogic().isQuestionOutRangeTipShowed()
                && !ExerciseUtils.isPaperExercise(exercise);
    }

    private boolean isQuestionOutRange(int questionId) {
        return outRangeQuestionIds != null && outRangeQuestionIds.contains(questionId);
    }

    private List<Integer> loadOutRangeQuestionIds(int courseId, int[] questionIds) throws RequestAbortedException, ApiException {
        return new ListOutRangeQuestionApi(courseId, questionIds).syncCall(getActivity());
    }

    /**
     * Falls back to array index 0 before the pager exists.
     */
    private int getCurrentArrayIndex() {
        int arrayIndex = 0;
        if (adapter != null && viewPager != null) {
            int pageIndex = viewPager.getCurrentItem();
            arrayIndex = adapter.pageToArrayIndex(pageIndex);
        }
        return arrayIndex;
    }

    /**
     * Maps a position in the wrapper's order to the exercise sheet's original index.
     */
    private int getQuestionIndex(int arrayIndex) {
        return getExerciseWrapper().getOriginalQuestionIndex(arrayIndex);
    }

    private int getQuestionId(int arrayIndex) {
        return getQuestionIds()[arrayIndex];
    }

    /**
     * Returns type 0 when no types are known yet.
     */
    private int getQuestionType(int questionIndex) {
        return ArrayUtils.isEmpty(questionTypes) ? 0 : questionTypes[questionIndex];
    }

    private int[] getQuestionIds() {
        ExerciseWrapper exerciseWrapper = getExerciseWrapper();
        return exerciseWrapper == null ? null : exerciseWrapper.getQuestionIds();
    }

    /**
     * Built once from the first non-null exercise and initialized. Returns null while no exercise
     * is loaded.
     */
    private ExerciseWrapper getExerciseWrapper() {
        if (exerciseWrapper == null) {
            if (exercise == null) {
                return null;
            }
            exerciseWrapper = new ExerciseWrapper(exercise);
            exerciseWrapper.init();
        }
        return exerciseWrapper;
    }

    private UserAnswer getUserAnswerFromExercise(int questionIndex) {
        return exercise.getUserAnswers().get(questionIndex);
    }

    /**
     * Example with 5 questions: last done at index 2 gives 3, last done at index 4 stays 4, and no
     * answers (-1) gives 0.
     */
    private int getNextToAnswerArrayIndex() {
        int index = getLastAnsweredArrayIndex();

        // 如果最后一题已经答过的话，停留在上一次答过的最后一题，否则前进一题
        if (index < getQuestionIds().length - 1) {
            index++;
        }
        return index;
    }

    /**
     * Scans every position and keeps the highest one whose answer is done; unanswered gaps before
     * it do not matter.
     */
    private int getLastAnsweredArrayIndex() {
        int length = getQuestionIds().length;
        int index = -1;
        for (int i = 0; i < length; i++) {
            int qindex = getQuestionIndex(i);
            UserAnswer answer = getUserAnswerFromExercise(qindex);
            if (answer != null && answer.isDone()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * After a submit, refreshes home data in the background without a progress dialog. Nothing
     * happens when the quiz course has no config or the user is not logged in.
     */
    private void loadHomeMenuReportAndKeypoints() {
        int userQuizId = getUserLogic().getUserQuizId();
        CourseWithConfig courseWithConfig = getCourseLogic().getQuizCourse(userQuizId, getCourseId());
        if (courseWithConfig != null) {
            final int courseId = getCourseId();
            boolean smart = CourseConfig.buildConfig(courseWithConfig).hasSmart();
            int userId;
            try {
                userId = getUserLogic().getUserId();
            } catch (NotLoginException e) {
                L.e(this, e);
                return;
            }

            WebRequest webRequest = new WebRequest(new WebRequestEmptyCallback()) {
                @Override
                protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
                    return null;
                }
            };

            int categoryId;
            AppConfig appConfig = AppConfig.getInstance();
            // High-school and middle-school configs fetch history, category report and the
            // category's keypoint tree; other configs fetch the home menu, user report and
            // keypoints.
            if (appConfig.isGaozhong() || appConfig.isChuzhong()) {
                categoryId = getDataSource().getPrefStore().getCourseCategoryId(courseId);
                webRequest.addApi(new GetHistoryApi(courseId, categoryId) {
                })
                        .addApi(new GetCategoryReportApi(courseId, userId, categoryId) {
                        }).addApi(new ListCategoriesApi(courseId, categoryId, null) {
                    @Override
                    protected void afterDecode(List<Keypoint> data) {
                        super.afterDecode(data);
                        // The decoded keypoint tree is cached under its request URL and course.
                        QuestionActivity.this.getKeypointLogic().saveKeypointTree(getUrl(), courseId, CacheConst.KEY_KEYPOINT_TREE, data);
                    }
                }).call(null);
            } else {
                // Courses with the smart feature request keypoints with the SMART filter; others
                // pass no filter.
                ListCategoriesApi.Filter filter = smart ? ListCategoriesApi.Filter.SMART : null;
                webRequest.addApi(new GetHomeMenuApi(courseId) {
                })
                        .addApi(new GetSimpleUserReportApi(courseId, userId) {
                        }).addApi(new ListCategoriesApi(courseId, filter) {
                    @Override
                    protected void afterDecode(List<Keypoint> data) {
                        super.afterDecode(data);
                        QuestionActivity.this.getKeypointLogic().saveKeypointTree(getUrl(), courseId, CacheConst.KEY_KEYPOINT_TREE, data);
                    }
                }).call(null);
            }
        }

    }

    /**
     * Tells listeners the exercise changed, opens its report with the original from value, and
     * closes without the exit flow.
     */
    private void toReportActivity() {
        mContextDelegate.sendLocalBroadcast("update.exercise");
        ActivityUtils.toReport(this, getCourseId(), exerciseId, getIntent().getIntExtra("from", -1), true);
        justFinish();
    }

    private void renderQuestionBar() {
        // A hidden toolbar is not updated.
        if (questionBar.getVisibility() != View.VISIBLE) {
            return;
        }

        if (viewPager == null || adapter == null) {
            return;
        }

        int pageIndex = viewPager.getCurrentItem();
        if (adapter.isQuestionType(pageIndex)) {
            int arrayIndex = adapter.pageToArrayIndex(pageIndex);

            int questionIndex = getQuestionIndex(arrayIndex);
            // Scratch is offered only for answerable question types.
            boolean scratchAvailable = QuestionUtils
                    .isAnswerable(getQuestionType(questionIndex));

            questionBar.renderEnable(scratchAvailable, !adapter.isAnswercardType(pageIndex));
        } else {
            boolean collectEnable = false;
            boolean scratchEnable = false;
            // On chapter and answer-card pages the first flag is false, and the second is false
            // only on the answer-card page.
            questionBar.renderEnable(collectEnable, collectEnable || scratchEnable || !adapter.isAnswercardType(pageIndex));
        }
    }

    /**
     * Reads the stored collect state for the question at this array position.
     */
    private boolean isQuestionCollected(int arrayIndex) {
        int questionId = getQuestionId(arrayIndex);
        return getQuestionLogic().tryToGetCollect(getCourseId(), questionId);
    }

    /**
     * Adds the timer's unbooked time to this answer and stamps the exercise with server-adjusted
     * time. The answer is then marked dirty and may trigger an upload.
     */
    private void updateAnswerTime(UserAnswer userAnswer, Exercise exercise) {
        synchronized (exercise.getUserAnswers()) {
            userAnswer.setTime(userAnswer.getTime() + timeHelper.getTimeNotRecord());
            exercise.setUpdatedTime(System.currentTimeMillis() + getCommonLogic().getTimeDelta());
            synchronized (dirtyAnswers) {
                dirtyAnswers.put(userAnswer.getQuestionIndex(), userAnswer);
            }
            checkIncrUpdate();
        }
    }

    /**
     * Rate-limits uploads. For example, on Wi-Fi with the last upload 12 s ago, 12,000 > 10,000,
     * so it tries, but sends only if at least 3 answers are dirty.
     */
    protected void checkIncrUpdate() {
        final long now = System.currentTimeMillis();
        boolean isWifiAvailable = DeviceConfig.getInstance().isWifiAvailable();
        // update answer every 10s if use Wifi, else every 1min
        long threshold = isWifiAvailable ? 10 * 1000 : 60 * 1000;
        if (now - lastIncrUpdateTime > threshold) {
            incrUpdateAndClearIfNeed(3);
        }
    }

    /**
     * np is the minimum number of dirty answers. A successful call sends them and clears the map,
     * and the return value tells finish that an upload is in flight.
     */
    protected boolean incrUpdateAndClearIfNeed(int np) {
        synchronized (dirtyAnswers) {
            if (answered && dirtyAnswers.size() >= np) {
                incrUpdate();
                dirtyAnswers.clear();
                return true;
            }
            return false;
        }
    }

    /**
     * Stamps the attempt time first, so checkIncrUpdate waits a full interval even if this upload
     * fails.
     */
    private void incrUpdate() {
        lastIncrUpdateTime = System.currentTimeMillis();
        // Cancels any earlier upload and re-queues its answers, so only one update request runs
        // and none of its answers are lost.
        resetRunningIncrUpdate();

        if (!exercise.isSubmitted()) {
            // Snapshots the dirty answers, because incrUpdateAndClearIfNeed clears the map right
            // after this call.
            final UserAnswer[] dirtyAnswerCopies = dirtyAnswers.values().toArray(new UserAnswer[0]);
            IncrUpdateExerciseApi.Callback<IncrUpdateExerciseApi.IncrUpdateResult> callback = new IncrUpdateExerciseApi.Callback<IncrUpdateExerciseApi.IncrUpdateResult>() {
                @Override
                public void onStart() {
                }

                @Override
                public void afterDecode(IncrUpdateExerciseApi.IncrUpdateResult incrUpdateResult) {

                }

                @Override
                public void onSuccess(IncrUpdateExerciseApi.IncrUpdateResult data) {
                    if (exercise != null) {
                        // On a version conflict, server answers are added only for questions with
                        // no local answer. The uploaded answers are re-marked dirty so the next
                        // upload resends them.
                        if (data.isConflicted()) {
                            // 出现更新冲突时，把本地没有的服务端答案合并到本地
                            Map<Integer, UserAnswer> answers = data.getAnswers();
                            for (UserAnswer answer : answers.values()) {
                                int qindex = answer.getQuestionIndex();
                                if (!exercise.getUserAnswers().containsKey(qindex)) {
                                    exercise.getUserAnswers().put(qindex, answer);
                                }
                            }
                            markAnswersDirty();
                            mContextDelegate.sendLocalBroadcast(new UpdateOptionPanel());
                        }
                        // Adopts the server version, because the next request sends this version
                        // plus 1.
                        exercise.setVersion(data.getVersion());
                    }
                }

                @Override
                public void onFailed(ApiException e) {
                    L.e(this, e);
                    markAnswersDirty();
                }

                @Override
                public void onAborted(RequestAbortedException e) {
                    L.d(this, "aborted!");
                    markAnswersDirty();
                }

                // Re-queues the live answer for each uploaded question, and does so only while
                // this activity is in front with an exercise.
                private void markAnswersDirty() {
                    if (FbRuntime.getInstance().getCurrentActivity() == QuestionActivity.this
                            && exercise != null) {
                        synchronized (dirtyAnswers) {
                            for (UserAnswer dirtyAnswerCopy : dirtyAnswerCopies) {
                                dirtyAnswers.put(dirtyAnswerCopy.getQuestionIndex(),
                                        getOrCreateAnswer(dirtyAnswerCopy.getQuestionIndex()));
                            }
                        }
                    }
                }

                // Runs after success or failure: notifies listeners, saves the exercise on a
                // worker thread, and completes a pending finish.
                @Override
                public void onFinish() {
                    mContextDelegate.sendLocalBroadcast("update.exercise");
                    mContextDelegate.execTaskInSingleThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            if (exercise != null) {
                                getQuestionLogic().saveExercise(getCourseId(), exercise, false);
                            }
                        }
                    });
                    // When finish is waiting on this upload, its dialog is closed and the activity
                    // now closes.
                    if (mContextDelegate.isDialogShowing(UpdatingAnswerDialog.class)) {
                        mContextDelegate.dismissDialog(UpdatingAnswerDialog.class);
                        justFinish();
                    }
                }

                @Override
                public boolean onHttpStatusException(HttpStatusException e) {
                    // HTTP 409 is handled as "exercise already submitted"; other statuses go to
                    // the default handling.
                    if (e.getStatusCode() == 409) {
                        onSubmitted();
                        return true;
                    } else {
                        return false;
                    }
                }

                // Starts a background reload of the exercise and shows the conflict alert without
                // waiting for the reload.
                protected void onSubmitted() {
                    mContextDelegate.execTaskInSingleThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                exercise = getQuestionLogic().getExerciseFromServer(getCourseId(),
                                        exerciseId);
                            } catch (RequestAbortedException e) {
                                L.e(this, e);
                            } catch (ApiException e) {
                                L.e(this, e);
                            }
                        }
                    });

                    QuestionActivity.this.onSubmitConflicted(true);
                }
            };
            IncrUpdateExerciseApi api =
                    genIncrUpdateExerciseApi(dirtyAnswerCopies, callback);
            api.call(this);
        }
    }

    /**
     * Records a new answer under the answer-map lock, books its time, broadcasts "update.answer"
     * synchronously and saves the exercise on a worker thread.
     */
    private void updateAnswer(int questionIndex, Answer answer) {
        synchronized (exercise.getUserAnswers()) {
            UserAnswer userAnswer = getOrCreateAnswer(questionIndex);
            L.d(LOG_TAG, String.format("updateAnswer: %s, %s", answer.getType(), userAnswer.getAnswer().getType()));
            // The new answer must have the same type as the stored or newly created one; a
            // mismatch throws a RuntimeException.
            if (answer.getType() != userAnswer.getAnswer().getType()) {
                throw new RuntimeException();
            }

            userAnswer.setAnswer(answer);
            // The answer is flagged overtime once the exercise's total time exceeds the sheet's
            // time.
            if (exercise.getTotalTime() > exercise.getSheet().getTime()) {
                userAnswer.setOverTime(true);
            }
            updateAnswerTime(userAnswer, exercise);

            mContextDelegate.sendLocalBroadcastSync("update.answer");

            mContextDelegate.execTaskInSingleThreadPool(new Runnable() {
                @Override
                public void run() {
                    if (exercise != null) {
                        getQuestionLogic().saveExercise(getCourseId(), exercise, false);
                    }
                }
            });
            answered = true;
            // Any change to an answer makes leaving ask for confirmation.
            needShowExitWarning = true;
        }
    }

    /**
     * Returns the stored answer for a sheet index. When none is available it creates one with the
     * question's answer type, the sheet's question id and zero time, then stores it.
     */
    private UserAnswer getOrCreateAnswer(int qindex) {
        synchronized (exercise.getUserAnswers()) {
            UserAnswer userAnswer = getUserAnswerFromExercise(qindex);

            if (!QuestionUtils.isUserAnswerAvailable(userAnswer)) {
                int answerType = UniAnswerUtils
                        .getAnswerTypeByQuestionType(getQuestionType(qindex));
                int questionId = exercise.getSheet().getQuestionIds()[qindex];
                userAnswer = new UserAnswer(answerType, questionId, qindex);

                exercise.getUserAnswers().put(qindex, userAnswer);
                userAnswer.setTime(0);
            }
            return userAnswer;
        }
    }

    /**
     * Cancels every running update request and re-adds its answers. An index already in
     * dirtyAnswers keeps the newer local entry.
     */
    private void resetRunningIncrUpdate() {
        synchronized (dirtyAnswers) {
            // 取消未完成的答案更新, 将未成功更新的答案重新标记为脏数据
            List<IncrUpdateExerciseApi> cancelList = getRequestManager().cancel(IncrUpdateExerciseApi.class);
            for (IncrUpdateExerciseApi api : cancelList) {
                for (UserAnswer answer : api.getAnswers()) {
                    if (!dirtyAnswers.containsKey(answer.getQuestionIndex())) {
                        dirtyAnswers.put(answer.getQuestionIndex(), answer);
                    }
                }
            }
        }
    }

    /**
     * Books unbooked time to the nearest question. On a chapter page that is the next page, and on
     * the answer-card page the previous one.
     */
    private void adjustAnswerTimeBeforeLeave() {
        int pageIndex = viewPager.getCurrentItem();
        if (adapter.isChapterType(pageIndex)) {
            pageIndex++;
        } else if (adapter.isAnswercardType(pageIndex)) {
            pageIndex--;
        }
        int arrayIndex = adapter.pageToArrayIndex(pageIndex);
        // Skips booking when the adjusted page has no question position.
        if (arrayIndex < questionPrefetcher.size()) {
            UserAnswer userAnswer = getOrCreateAnswer(getQuestionIndex(arrayIndex));

            userAnswer.setTime(userAnswer.getTime() + timeHelper.getTimeNotRecord());
            synchronized (dirtyAnswers) {
                dirtyAnswers.put(userAnswer.getQuestionIndex(), userAnswer);
            }
        }
    }

    protected void submitExercise() {
        submitExercise(false);
    }

    /**
     * timeEnd only chooses the progress dialog, through getSubmitDialog.
     */
    protected void submitExercise(final boolean timeEnd) {
        // Kept so a failed submit can restore the status changed by preExerciseSubmit.
        final int originStatus = exercise.getStatus();

        // Must run before building the submit request, which reads the new status and the flushed
        // dirty answers.
        preExerciseSubmit();

        AbstractApi submitExerciseApi = genSubmitExerciseApi(originStatus);

        final int courseId = getCourseId();
        // Runs the submit request and then a fetch of the exercise under one progress dialog. The
        // background step downloads the question types, and its failures are only logged.
        WebRequest requestRunner = new WebRequest() {
            @Override
            protected void doInBackground() {
                try {
                    // 提交试卷后，下载试卷的题型信息
                    getQuestionLogic().getExerciseQuestionType(courseId, exerciseId);
                } catch (final RequestAbortedException e) {
                    L.e(this, e);
                } catch (final ApiException e) {
                    L.e(this, e);
                }
            }

            @Override
            protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
                return getSubmitDialog(timeEnd);
            }
        };
        ApiCallback<Exercise> updateExerciseCallback = new ApiCallback<Exercise>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void afterDecode(Exercise exercise) {

            }

            @Override
            public void onSuccess(Exercise newExercise) {
                getQuestionLogic().saveExercise(getCourseId(), newExercise, false);
            }

            @Override
            public void onFailed(ApiException e) {
            }

            @Override
            public boolean onHttpStatusException(HttpStatusException e) {
                return false;
            }
        };
        // The order matters: the submit goes first, then the exercise is reloaded and saved
        // through updateExerciseCallback.
        requestRunner.addApi(submitExerciseApi).addApi(genGetExerciseApi(updateExerciseCallback))
                .call(getActivity());
    }

    /**
     * Subclasses may pick a dialog per timeEnd; here it is the same for both.
     */
    protected Class<? extends FbProgressDialogFragment> getSubmitDialog(boolean timeEnd) {
        return SubmitExerciseActivity.CommitExerciseDialog.class;
    }

    /**
     * Stops the timer, clears the cached keypoint tree position, flushes running uploads and books
     * the last question's time before the status changes.
     */
    protected void preExerciseSubmit() {
        timeHelper.stopTimer();

        getKeypointLogic().deleteTreePositionCache("home_keypoint_tree_position");

        resetRunningIncrUpdate();
        adjustAnswerTimeBeforeLeave();

        // Error-type exercises tell listeners the keypoint whose wrong questions may have changed.
        if (ExerciseUtils.isErrorExercise(exercise)) {
            mContextDelegate.sendLocalBroadcast(new WrongQuestionIntent(exercise.getSheet()
                    .getKeypointId()));
        }
        // Status 1 when every question is done and 3 otherwise; submitExercise keeps the previous
        // value for rollback.
        if (exercise.isAllQuestionsDone(getCourseId())) {
            exercise.setStatus(1);
        } else {
            exercise.setStatus(3);
        }
    }

    /**
     * Restores the status from before the submit and persists it, so the exercise can be submitted
     * again.
     */
    protected void onExerciseSubmitFailed(int originStatus) {
        exercise.setStatus(originStatus);
        UIUtils.toast(getActivity(), R.string.tip_submit_exercise_failed);
        getQuestionLogic().saveExercise(getCourseId(), exercise, false);
    }

    protected void onExerciseSubmitSuccess() {
        UniRuntime uniRuntime = (UniRuntime) UniRuntime.getInstance();
        uniRuntime.sendLocalBroadCast("question.submit.succ");

        // Drops pending answers so nothing uploads after the submit, then removes the exercise's
        // local data and highlights.
        dirtyAnswers.clear();
        UIUtils.toast(getActivity(), R.string.tip_submit_exercise_success);
        ExerciseLogic.getInstance().deleteLocalData(exerciseId);
        clearHighLightAreaData(exerciseId);
    }

    private void clearHighLightAreaData(int exerciseId) {
        QuestionLogic.getInstance().deleteHighLightAreas(exerciseId);
    }

    /**
     * Adds the scratch pad under its class-name tag only if it is not already present. A one-time
     * usage tip is added on top.
     */
    private void showScratch() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ScratchFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new ScratchFragment();
            scratchFragmentDelegate.delegate((ScratchFragment) fragment);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container_single_fragment, fragment, ScratchFragment.class.getSimpleName());
            ft.commit();
        }

        if (!getCommonLogic().isScratchQuestionTipShowed()) {
            fragment = PopupImageTipFragment.newInstance(R.drawable.tip_scratch_question);
            tipFragmentDelegate.delegate((PopupTipFragment) fragment);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(containerTip.getId(), fragment, PopupTipFragment.class.getSimpleName());
            // Allows state loss, so the tip commit does not fail after the state is saved.
            ft.commitAllowingStateLoss();

            getCommonLogic().setScratchQuestionTipShowed();
        }
    }

    /**
     * The overlay uses the base card class name as its tag; both the lookup here and
     * dismissSingleFragment rely on it.
     */
    private void showSingleAnswerCard() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(QuestionAnswerCardFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new SingleQuestionAnswerCardFragment();
            singleAnswerCardDelegate.delegate((SingleQuestionAnswerCardFragment) fragment);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container_single_fragment, fragment, QuestionAnswerCardFragment.class.getSimpleName());
            ft.commit();
        }
    }

    /**
     * Removes the fragment tagged with the class's simple name, with a slide-down exit animation.
     */
    private void dismissSingleFragment(Class cls) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(0, R.anim.view_out_top_down, 0, 0);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Removes local data for the exercise. alertOnly shows the alert, whose button opens the
     * report; otherwise the report opens at once.
     */
    private void onSubmitConflicted(boolean alertOnly) {
        ExerciseLogic.getInstance().deleteLocalData(exerciseId);
        clearHighLightAreaData(exerciseId);

        if (alertOnly) {
            mContextDelegate.showDialog(SubmitExerciseActivity.SubmitConflictedAlertDialog.class);
        } else {
            toReportActivity();
        }
    }

    /**
     * After a single-choice or true/false answer, moves to the next page, unless the current page
     * is the last.
     */
    private void checkAssistiveScroll(int arrayIndex) {
        int qindex = getQuestionIndex(arrayIndex);
        int qtype = getQuestionType(qindex);
        if (QuestionUtils.isSingleChoiceType(qtype) || QuestionUtils.isTrueOrFalseType(qtype)) {
            final int nextPageIndex = viewPager.getCurrentItem() + 1;
            if (nextPageIndex < adapter.getCount()) {
                // Posted so the page change happens after the current answer event finishes.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(nextPageIndex, true);
                    }
                });
            }
        }
    }

    /**
     * Subclasses may change the more-menu arguments; questionId is -1 off question pages.
     */
    protected Bundle genMoreDialogBundle(int courseId, int questionId, int positionX, boolean onExerciseQuestion, int from) {
        return QuestionMoreDialogFragment.newQuestionBundle(courseId, questionId, positionX, onExerciseQuestion, from);
    }

    /**
     * Refreshes the cached cell each call: marked means collected, and status is 1 when done, -1
     * when not answerable and undone, 0 otherwise.
     */
    private AnswerItem.AnswerItemQuestionData getAnswerData(int arrayIndex) {
        if (answerItemDatas == null) {
            buildAnswerItemDatas();
        }

        boolean collect = isQuestionCollected(arrayIndex);
        answerItemDatas[arrayIndex].setIsMarked(collect);

        int questionIndex = getQuestionIndex(arrayIndex);
        UserAnswer userAnswer = getUserAnswerFromExercise(questionIndex);
        int status = 0;

        if (userAnswer != null && userAnswer.isDone()) {
            status = 1;
        } else if (!QuestionUtils.isAnswerable(getQuestionType(questionIndex))) {
            status = -1;
        }
        answerItemDatas[arrayIndex].setAnswerStatus(status);
        return answerItemDatas[arrayIndex];
    }

    /**
     * Creates one cell per question position, each carrying its sheet index.
     */
    private void buildAnswerItemDatas() {
        int questionCount = getQuestionIds().length;
        answerItemDatas = new AnswerItem.AnswerItemQuestionData[questionCount];

        for (int i = 0; i < questionCount; i++) {
            int qindex = getQuestionIndex(i);
            answerItemDatas[i] = new AnswerItem.AnswerItemQuestionData(qindex);
        }
    }

    /**
     * Shows the multiple-choice tip once, the first time such a question is selected.
     */
    private void showTipIfNeeded(int arrayIndex) {
        QuestionWithSolution question = questionPrefetcher
                .tryToGet(arrayIndex);
        if (QuestionUtils.isMultiChoiceType(question.getType())
                && !getCommonLogic().isQuestionTipShowed()) {
            Fragment fragment = PopupImageTipFragment.newInstance(R.drawable.tip_multi_choice_question);
            tipFragmentDelegate.delegate((PopupTipFragment) fragment);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(containerTip.getId(), fragment, PopupTipFragment.class.getSimpleName());
            ft.commitAllowingStateLoss();

            getCommonLogic().setQuestionTipShowed();
        }
    }

    /**
     * Acts on the visible question and collects or uncollects it to match the broadcast flag.
     */
    protected void collectOrUnCollectQuestion(boolean isCollected) {
        int currentQuestionId = getQuestionId(getCurrentArrayIndex());
        if (isCollected) {
            getQuestionLogic().collectQuestion(this, getCourseId(), currentQuestionId);
        } else {
            getQuestionLogic().unCollectQuestion(this, getCourseId(), currentQuestionId);
        }
    }
    
    
    // --------- factory method ---------------

    protected boolean needCreateExercise() {
        // True only before an exercise exists; a restored exercise skips creation even with a
        // form.
        return createExerciseForm != null && exercise == null;
    }
    
    /**
     * Creates the exercise from the form. A 412 under the sikao config shows a toast and counts as
     * handled; account expiry shows the expired dialog.
     */
    protected AbstractApi genCreateExerciseApi(){
        return new CreateExerciseApi(getCourseId(), createExerciseForm) {

            @Override
            protected boolean onHttpStatusException(HttpStatusException exception) {
                final UniConfig config = AppConfig.getInstance().getConfig();
                if (exception.getStatusCode() == 412 && config.isSikao()) {
                    UIUtils.toast(getActivity(), "所选出题年份过少，无法完成组卷");
                    return true;
                }
                else {
                    return super.onHttpStatusException(exception);
                }
            }

            @Override
            protected void onAccountExpired() {
                mContextDelegate.showDialog(HomeActivity.ExerciseExpiredWarningDialog.class);
            }
        };
    }
    
    /**
     * Requests the next version, which is the current version plus 1, with the snapshot of dirty
     * answers.
     */
    protected IncrUpdateExerciseApi genIncrUpdateExerciseApi(UserAnswer[] dirtyAnswerCopies, IncrUpdateExerciseApi.Callback callback) {
        return new IncrUpdateExerciseApi(getCourseId(), exercise, exerciseId, dirtyAnswerCopies, exercise.getVersion() + 1, callback);
    }
    
    /**
     * Builds the submit request from the current dirty answers, next version and status. On
     * success it saves the report, refreshes home data and opens the report; on failure it rolls
     * back.
     */
    protected AbstractApi genSubmitExerciseApi(final int originStatus){
        getCourseId();
        FbIncrSubmitExerciseApi.FbIncrSubmitExerciseApiCallback<ExerciseReport> submitCallback = new FbIncrSubmitExerciseApi.FbIncrSubmitExerciseApiCallback<ExerciseReport>() {

            @Override
            public void onSuccess(ExerciseReport data) {
                onExerciseSubmitSuccess();
                getQuestionLogic().saveExerciseReport(getCourseId(), data);

                loadHomeMenuReportAndKeypoints();
                
                toReportActivity();
            }

            @Override
            public void onFailed(ApiException e) {
                L.e(this, e);
                onExerciseSubmitFailed(originStatus);
            }

            @Override
            protected void onSubmitConflicted() {
                // A conflicting submit opens the report directly, with no alert.
                QuestionActivity.this.onSubmitConflicted(false);
            }
        };
        
        return new IncrSubmitExerciseApi(getCourseId(), exercise, exerciseId, dirtyAnswers.values().toArray(new UserAnswer[0]),
                exercise.getVersion() + 1, exercise.getStatus(), submitCallback) {

            @Override
            protected void onAccountExpired() {
                mContextDelegate.showDialog(HomeActivity.ExerciseExpiredWarningDialog.class);
            }
        };
    }
    
    /**
     * Fetches the exercise by id after submitting; the callback saves the result.
     */
    protected AbstractApi genGetExerciseApi(ApiCallback callback){
        return new GetExerciseApi(getCourseId(), exerciseId, callback);
    }
    
    /**
     * Subclasses can supply their own prefetcher; this one is tied to the user's quiz, course and
     * exercise.
     */
    protected SolutionPrefetcher makeSolutionPrefetcher(int[] questionIds, QuestionWithSolution[] questions, int exerciseId, boolean exerciseIndependent){
        return new SolutionPrefetcher(this, getUserLogic().getUserQuizId(), getCourseId(), exerciseId, exerciseIndependent, questionIds, questions);
    }

    // ------- theme ----------------

    @Override
    public void applyTheme() {
        // Themes the pager background with the window color.
        getThemePlugin().applyBackgroundColor(viewPager, R.color.bg_window);
    }

    // ----------------------
    // -------------- dialogs

    @Override
    protected int getLayoutId() {
        // Layout holding the pager, question bar and overlay containers bound through @ViewId.
        return R.layout.activity_question;
    }

    /**
     * Exit confirmation. Its cancel and button results are matched in onBroadcast through
     * getExitDialog.
     */
    public static class QuestionExitTipDialog extends AlertDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.tip_question_exit_warning);
        }
    }

    /**
     * Shown once for an out-of-range question, and returns null for the negative button label.
     */
    public static class QuestionOutRangeTipDialog extends AlertDialogFragment {
        @Override
        protected String getMessage() {
            return "因为所考查知识点一致，其他省份的真题和优质模拟题也会出现在一些练习中，你可以进入个人中心设置出题范围";
        }

        @Override
        protected String getNegativeButtonLabel() {
            return null;
        }
    }

    /**
     * Stays up while finish waits for the last upload; cancelling it closes the screen.
     */
    public static class UpdatingAnswerDialog extends ProgressDialogFragment {
        @Override
        protected String getMessage() {
            return "正在保存答案";
        }
    }

    /**
     * Confirms submitting with unanswered questions; its button result triggers submitExercise.
     */
    public static class SubmitExerciseConfirmDialog extends AlertDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.alert_submit_exercise_message);
        }

        @Override
        protected String getPositiveButtonLabel() {
            return getString(R.string.do_submit_exercise);
        }
    }

    /**
     * Separate type so onRestoreFragmentState can tell the overlay card from the pager's card.
     */
    public static class SingleQuestionAnswerCardFragment extends QuestionAnswerCardFragment {
    }

    /**
     * Loading dialog while the exercise is fetched; cancelling it closes the screen.
     */
    public static class LoadingQuestionDialog extends ProgressDialogFragment {
    }

    /**
     * Loading dialog while a new exercise is created; cancelling it closes the screen.
     */
    public static class CreatingIntelligenceExerciseDialog extends ProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.creating_intelligence_exercise);
        }
    }

}
