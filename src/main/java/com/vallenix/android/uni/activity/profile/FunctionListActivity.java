/*
 * Shows the study functions for the current course and sends each tap to the matching screen.
 * onCreate reads the course config from the intent, binds the views in initView, then calls
 * loadData. loadData fills functionData from a cached or fetched home menu, and renderFunctionData
 * draws it. Sprint entries go from server menu ids to fixed ProfileItem views through
 * sprintIdItemMap; both renderFunctionData and the onClick path through toSprintDetail depend on
 * that map and on functionData. Most taps log an analytics event and then open another activity.
 */
package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.common.util.ViewUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.activity.guide.TemplatePracticeGuideActivity;
import com.vallenix.android.uni.activity.list.ErrorPracticeActivity;
import com.vallenix.android.uni.activity.list.HistoryDetailActivity;
import com.vallenix.android.uni.api.portal.GetHomeMenuApi;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.data.course.CourseConfig;
import com.vallenix.android.uni.data.protal.HomeMenu;
import com.vallenix.android.uni.data.protal.SprintMenuItem;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;
import com.vallenix.android.uni.logic.CommonLogic;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.ui.bar.BackBar;
import com.vallenix.android.uni.ui.profile.ProfileItem;
import com.vallenix.android.uni.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FunctionListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server menu ids for the sprint entries. initView maps each id to one view, and onClick
     * passes them to toSprintDetail. renderFunctionData needs every sprint's menu id to be one of
     * these, because it uses the looked-up view without a null check.
     */
    public static final int ID_MI = 10;
    public static final int ID_RE = 11;
    public static final int ID_GANG = 12;
    public static final int ID_MING = 13;
    public static final int ID_PIN = 14;
    public static final int ID_ZHUAN = 15;

    /**
     * Intent extra key for the CourseConfig parcelable. The extra may be missing, so config can be
     * null.
     */
    public static final String KEY_CURR_COURSE_CONFIG = "course_config.curr";

    /**
     * Read only in initView (Giant visibility) and toSprintDetail (course id). Both check it for
     * null first.
     */
    private CourseConfig config;
    /**
     * Null until the cache or the network supplies it. Both renderFunctionData and toSprintDetail
     * treat null as "nothing loaded yet".
     */
    private HomeMenu functionData;
    /**
     * Filled once in initView. Keys are the ID_* menu ids; values are the sprint rows.
     */
    private Map<Integer, ProfileItem> sprintIdItemMap = new HashMap<Integer, ProfileItem>();

    BackBar titleBar;
    ProfileItem funcErrorPractice;
    ProfileItem funcGiant;
    ProfileItem funcPractice;
    ProfileItem funcTemplate;
    ProfileItem funcMkds;
    ProfileItem funcHistory;
    ProfileItem funcErrorList;
    ProfileItem funcCollect;
    ProfileItem funcNote;

    ProfileItem funcMi;
    ProfileItem funcRe;
    ProfileItem funcDaGang;
    ProfileItem funcMing;
    ProfileItem funcPin;
    ProfileItem funcZhuan;

    ViewGroup sprintItemBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before initView, because initView reads config to decide whether Giant is
        // visible.
        config = getIntent().getParcelableExtra(KEY_CURR_COURSE_CONFIG);
        // Views are bound before loadData, because renderFunctionData writes into them right away.
        initView();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_function_list;
    }

    private void loadData() {
        // onSuccess stores the response and renders again. This second render is how fetched data
        // reaches the screen after the first, empty render.
        GetHomeMenuApi api = new GetHomeMenuApi(getCurrentCourseId()) {
            @Override
            protected void onSuccess(HomeMenu respObj) {
                super.onSuccess(respObj);
                functionData = respObj;
                renderFunctionData();
            }

        };
        // The cache is checked first. The network is called only on a cache miss, so cached data
        // is not refreshed on this path.
        functionData = api.getCachedResult();
        if (functionData == null) {
            api.call(getActivity());
        }

        // This runs whether or not data exists. With a cache miss it clears the four descriptions
        // until onSuccess renders again.
        renderFunctionData();
    }

    private int getCurrentCourseId() {
        return getDataSource().getPrefStore().getCurrentCourseId();
    }

    private void renderFunctionData() {
        // With no data the four counters show empty text. The sprint block keeps whatever
        // visibility the layout gives it.
        if (functionData == null) {
            funcHistory.setDesc("");
            funcErrorList.setDesc("");
            funcCollect.setDesc("");
            funcNote.setDesc("");
        } else {
            funcHistory.setDesc(String.valueOf(functionData.getExerciseCount()));
            funcErrorList.setDesc(String.valueOf(functionData.getErrorCount()));
            funcCollect.setDesc(String.valueOf(functionData.getCollectCount()));
            funcNote.setDesc(String.valueOf(functionData.getNoteCount()));

            // A null or empty sprint array hides the whole sprint block.
            if (functionData.getSprints() == null || functionData.getSprints().length == 0) {
                sprintItemBlock.setVisibility(View.GONE);
            } else {
                // Payment status is read once per render. Every paid sprint's listener is chosen
                // from this single value.
                final boolean userPaid = !UserLogic.getInstance().isUserExpired();
                boolean hasVisibleProfileItem = false;

                // last visible sprint item, whose divider gets hidden
                ProfileItem lastProfileItem = null;
                for (int i = 0; i < functionData.getSprints().length; i++) {
                    final SprintMenuItem sprintMenuItem = functionData.getSprints()[i];
                    // The view for this sprint, looked up by menu id. It is null for an id outside
                    // ID_MI..ID_ZHUAN.
                    ProfileItem curProfileItem = sprintIdItemMap.get(sprintMenuItem.getMenuId());
                    // Open sprints are named from the server and shown. Free sprints, or any
                    // sprint when the user is paid, route clicks to onClick. Unpaid sprints
                    // instead show SprintNotPaidDialog with the sprint's name and are drawn
                    // dimmed.
                    if (sprintMenuItem.isOpen()) {
                        if (sprintMenuItem.isFree() || userPaid) {
                            curProfileItem.setOnClickListener(this);
                        } else {
                            curProfileItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mContextDelegate.showDialog(SprintNotPaidDialog.class,
                                            SprintNotPaidDialog.newBundle(sprintMenuItem.getName()));
                                }
                            });
                            ViewUtils.setAlphaDisabled(curProfileItem);
                        }
                        curProfileItem.setName(sprintMenuItem.getName());
                        curProfileItem.setVisibility(View.VISIBLE);
                        hasVisibleProfileItem = true;
                        lastProfileItem = curProfileItem;
                    } else {
                        // Closed sprints get a do-nothing listener that replaces any earlier one,
                        // are dimmed, get a fixed placeholder name, and are hidden.
                        curProfileItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        ViewUtils.setAlphaDisabled(curProfileItem);
                        curProfileItem.setName("即将上线");
                        curProfileItem.setVisibility(View.GONE);
                    }
                }

                // Only the last open sprint in array order loses its divider. For example, sprints
                // 10 (open), 11 (closed), 12 (open) hide funcDaGang's divider. Dividers of other
                // rows are not set here.
                if (lastProfileItem != null) {
                    lastProfileItem.showDivider(false);
                }

                // The block is shown only if at least one sprint is open. This is true even when
                // the array is non-empty.
                if (hasVisibleProfileItem) {
                    sprintItemBlock.setVisibility(View.VISIBLE);
                } else {
                    sprintItemBlock.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initView() {
        titleBar = (BackBar) findViewById(R.id.titleBar);
        funcErrorPractice = (ProfileItem) findViewById(R.id.funcErrorPractice);
        funcGiant = (ProfileItem) findViewById(R.id.funcGiant);
        funcPractice = (ProfileItem) findViewById(R.id.funcPractice);
        funcTemplate = (ProfileItem) findViewById(R.id.funcTemplate);
        funcMkds = (ProfileItem) findViewById(R.id.funcMkds);
        funcHistory = (ProfileItem) findViewById(R.id.funcHistory);
        funcErrorList = (ProfileItem) findViewById(R.id.funcErrorList);
        funcCollect = (ProfileItem) findViewById(R.id.funcCollect);
        funcNote = (ProfileItem) findViewById(R.id.funcNote);
        funcMi = (ProfileItem) findViewById(R.id.funcMi);
        funcRe = (ProfileItem) findViewById(R.id.funcRe);
        funcDaGang = (ProfileItem) findViewById(R.id.funcDaGang);
        funcMing = (ProfileItem) findViewById(R.id.funcMing);
        funcPin = (ProfileItem) findViewById(R.id.funcPin);
        funcZhuan = (ProfileItem) findViewById(R.id.funcZhuan);
        sprintItemBlock = (ViewGroup) findViewById(R.id.sprint_item_block);

        // Each menu id is tied to exactly one row. The ID_GANG entry maps to funcDaGang, whose
        // name differs from the id's.
        sprintIdItemMap.put(ID_MI, funcMi);
        sprintIdItemMap.put(ID_RE, funcRe);
        sprintIdItemMap.put(ID_GANG, funcDaGang);
        sprintIdItemMap.put(ID_MING, funcMing);
        sprintIdItemMap.put(ID_PIN, funcPin);
        sprintIdItemMap.put(ID_ZHUAN, funcZhuan);

        // Sprint rows get no listener here. renderFunctionData assigns them once data exists, so
        // before that they do not respond to taps.
        funcErrorPractice.setOnClickListener(this);
        funcGiant.setOnClickListener(this);
        funcPractice.setOnClickListener(this);
        funcTemplate.setOnClickListener(this);
        funcMkds.setOnClickListener(this);
        funcHistory.setOnClickListener(this);
        funcErrorList.setOnClickListener(this);
        funcCollect.setOnClickListener(this);
        funcNote.setOnClickListener(this);

        // Giant shows only when a course config was passed and it reports hasGiant.
        if (config != null && config.hasGiant()) {
            funcGiant.setVisibility(View.VISIBLE);
        } else {
            funcGiant.setVisibility(View.GONE);
        }

        // Mkds shows only when AppConfig.isGwy() is true. funcTemplate's divider follows Mkds's
        // visibility, so it is hidden whenever Mkds is hidden.
        boolean mkdsVisiable = false;
        if (AppConfig.getInstance().isGwy()) {
            mkdsVisiable = true;
        }
        if (mkdsVisiable) {
            funcMkds.setVisibility(View.VISIBLE);
            funcTemplate.showDivider(true);
        } else {
            funcMkds.setVisibility(View.GONE);
            funcTemplate.showDivider(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The course id comes from preferences, not from config. toSprintDetail instead prefers
        // config's id when it exists.
        int courseId = getCurrentCourseId();
        switch (view.getId()) {
            case R.id.funcErrorPractice:
                MobclickAgent.onEvent(getBaseContext(), "wrong_pratice");
                ActivityUtils.toActivityWithCourseId(getActivity(), ErrorPracticeActivity.class, courseId);
                break;
            case R.id.funcGiant:
                ActivityUtils.toGiant(getActivity(), courseId);
                break;
            case R.id.funcPractice:
                MobclickAgent.onEvent(getBaseContext(), "past_paper_test");
                ActivityUtils.toPapers(getActivity(), courseId);
                break;
            case R.id.funcTemplate:
                MobclickAgent.onEvent(getBaseContext(), "group_test");
                // Until the template guide flag is set, a tap opens the guide. After that, it
                // starts questions with a template form and the argument 5.
                if (!CommonLogic.getInstance().isTemplatePracticeGuideIKnow()) {
                    ActivityUtils.toActivityWithCourseId(getActivity(), TemplatePracticeGuideActivity.class, courseId);
                } else {
                    ActivityUtils.toQuestion(
                            getActivity(),
                            courseId,
                            CreateExerciseApi.CreateExerciseApiTemplate.newForm(),
                            5);
                }
                break;
            case R.id.funcMkds:
                MobclickAgent.onEvent(getBaseContext(), "func_list_mkds");
                ActivityUtils.toMkdsList(getActivity());
                break;
            // Sprint rows turn their view id back into the menu id. toSprintDetail then looks up
            // the current SprintMenuItem with that id.
            case R.id.funcMi:
                toSprintDetail(ID_MI);
                break;
            case R.id.funcRe:
                toSprintDetail(ID_RE);
                break;
            case R.id.funcDaGang:
                toSprintDetail(ID_GANG);
                break;
            case R.id.funcMing:
                toSprintDetail(ID_MING);
                break;
            case R.id.funcPin:
                toSprintDetail(ID_PIN);
                break;
            case R.id.funcZhuan:
                toSprintDetail(ID_ZHUAN);
                break;
            case R.id.funcHistory:
                MobclickAgent.onEvent(getBaseContext(), "pratice_history");
                toHistoryDetail(HistoryDetailActivity.ExerciseType.History);
                break;
            case R.id.funcErrorList:
                MobclickAgent.onEvent(getBaseContext(), "wrong_topic");
                toHistoryDetail(HistoryDetailActivity.ExerciseType.Error);
                break;
            case R.id.funcCollect:
                MobclickAgent.onEvent(getBaseContext(), "collect_topic");
                toHistoryDetail(HistoryDetailActivity.ExerciseType.Collect);
                break;
            case R.id.funcNote:
                MobclickAgent.onEvent(getBaseContext(), "topic_note");
                toHistoryDetail(HistoryDetailActivity.ExerciseType.Note);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the course id from preferences, like the other non-sprint entries.
     */
    private void toHistoryDetail(HistoryDetailActivity.ExerciseType type) {
        ActivityUtils.toHistoryDetail(getActivity(), getCurrentCourseId(), type);
    }

    /**
     * Does nothing until functionData is loaded. It scans every sprint and acts on each one with a
     * matching menu id. Paper types open sprint papers. Keypoint types start questions, except
     * that the sprint with one fixed name opens the politics-hot guide until its flag is set. Any
     * other type does nothing.
     */
    private void toSprintDetail(int menuId) {
        if (functionData != null) {
            // The config id wins when config exists. Otherwise the id comes from preferences, as
            // elsewhere.
            int courseId = config != null ? config.getId() : getCurrentCourseId();
            for (final SprintMenuItem sprintMenuItem : functionData.getSprints()) {
                if (menuId == sprintMenuItem.getMenuId()) {
                    if (sprintMenuItem.isPaperType()) {
                        ActivityUtils.toSprintPapers(getActivity(), courseId, sprintMenuItem);
                    } else if (sprintMenuItem.isKeypointType()) {
                        if ("热点常识".equals(sprintMenuItem.getName())
                                && !CommonLogic.getInstance().isPoliticsHotGuideIKnow()) {
                            ActivityUtils.toPoliticsHotGuide(getActivity(), courseId, sprintMenuItem.getType(),
                                    sprintMenuItem.getId());
                        } else {
                            ActivityUtils.toQuestion(
                                    getActivity(),
                                    courseId,
                                    CreateExerciseApi.CreateExerciseForm.genSprintForm(sprintMenuItem.getType(),
                                            sprintMenuItem.getId()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Dialog shown when an open sprint is paid-only and the user's account has expired. Its
     * message puts the sprint name in front of fixed text.
     */
    public static final class SprintNotPaidDialog extends AlertDialogFragment {

        @Override
        protected String getMessage() {
            // Reads the "name" argument stored by newBundle. The dialog must be created with that
            // bundle, or getArguments() has nothing to read.
            String name = getArguments().getString("name");
            return name + "为付费模块，请续费后使用~";
        }

        @Override
        protected String getNegativeButtonLabel() {
            // Returning null here leaves out the negative button, in whatever way
            // AlertDialogFragment handles null.
            return null;
        }

        /**
         * Builds the arguments that getMessage reads. The key "name" must match in both places.
         */
        public static Bundle newBundle(String name) {
            Bundle args = new Bundle();
            args.putString("name", name);
            return args;
        }
    }
}
