/*
 * Holds one instance of every database table helper the app uses, so all callers share the same
 * table objects instead of building their own. Every table object is created as a field
 * initialiser when getInstance first builds the store, and each getter returns that same object on
 * every call. Two generic DataTables, one for common data and one for per-user data, are
 * package-private. DataSource exposes both and empties the user one in clearUserCache.
 */
package com.vallenix.android.uni.datasource;

import com.vallenix.android.common.dataSource.FbDbStore;
import com.vallenix.android.uni.storage.BrowseProgressTable;
import com.vallenix.android.uni.storage.CacheVersionTable;
import com.vallenix.android.uni.storage.DataTable;
import com.vallenix.android.uni.storage.ExerciseLocalDataTable;
import com.vallenix.android.uni.storage.ExerciseQuestionTypeTable;
import com.vallenix.android.uni.storage.ExerciseReportTable;
import com.vallenix.android.uni.storage.ExerciseTable;
import com.vallenix.android.uni.storage.HighlightAreasTable;
import com.vallenix.android.uni.storage.UserAnswerTable;
import com.vallenix.android.uni.storage.sensitive.CollectTable;
import com.vallenix.android.uni.storage.sensitive.CourseTable;
import com.vallenix.android.uni.storage.sensitive.ExerciseKeypointExtensionListTable;
import com.vallenix.android.uni.storage.sensitive.ExtensionKeypointTable;
import com.vallenix.android.uni.storage.sensitive.KeypointDetailTable;
import com.vallenix.android.uni.storage.sensitive.KeypointExtensionListTable;
import com.vallenix.android.uni.storage.sensitive.KeypointQuestionIdListTable;
import com.vallenix.android.uni.storage.sensitive.LawTable;
import com.vallenix.android.uni.storage.sensitive.NoteTable;
import com.vallenix.android.uni.storage.sensitive.PaperTable;
import com.vallenix.android.uni.storage.sensitive.QuizCourseTable;
import com.vallenix.android.uni.storage.sensitive.SolutionTable;

/**
 * @Title: DbStore
 * @Description: 数据库缓存
 */
public class DbStore extends FbDbStore {

    /**
     * Set once by getInstance. It is volatile so the unlocked read there never sees a partly
     * constructed store.
     */
    private static volatile DbStore me;

    /**
     * The table helpers are built together with the store, so the first getInstance call pays for
     * constructing all of them. No setter exists, so none is replaced later.
     */
    private SolutionTable solutionTable = new SolutionTable();

    private NoteTable noteTable = new NoteTable();

    private HighlightAreasTable highlightAreasTable = new HighlightAreasTable();

    private BrowseProgressTable browseProgressTable = new BrowseProgressTable();

    private QuizCourseTable quizCourseTable = new QuizCourseTable();

    private CourseTable courseTable = new CourseTable();

    private ExerciseTable exerciseTable = new ExerciseTable();

    private ExerciseQuestionTypeTable exerciseQuestionTypeTable = new ExerciseQuestionTypeTable();

    private ExerciseLocalDataTable exerciseLocalDataTable = new ExerciseLocalDataTable();

    private ExerciseReportTable exerciseReportTable = new ExerciseReportTable();

    private KeypointDetailTable keypointDetailTable = new KeypointDetailTable();

    private KeypointQuestionIdListTable keypointQuestionIdListTable = new KeypointQuestionIdListTable();

    private PaperTable paperTable = new PaperTable();

    private CollectTable collectTable = new CollectTable();

    private ExerciseKeypointExtensionListTable exerciseKeypointExtensionListTable = new ExerciseKeypointExtensionListTable();

    private KeypointExtensionListTable keypointExtensionListTable = new KeypointExtensionListTable();

    private ExtensionKeypointTable extensionKeypointTable = new ExtensionKeypointTable();

    private UserAnswerTable userAnswerTable = new UserAnswerTable();

    private CacheVersionTable cacheVersionTable = new CacheVersionTable();

    private LawTable lawTable = new LawTable();

    /**
     * Named table for data shared across users. DataSource.clearUserCache leaves it untouched.
     */
    private DataTable commonDataTable = new DataTable("common_data_db", 17);

    /**
     * Per-user table, emptied by DataSource.clearUserCache. It is built with the same second
     * argument as the common table.
     */
    private DataTable userDataTable = new DataTable("user_data_db", 17);

    /**
     * Private so getInstance is the only way to obtain the store.
     */
    private DbStore() {
    }

    /**
     * The unsynchronised null check keeps later calls lock-free. The second check inside the lock
     * stops two threads that both saw null from each building a store.
     */
    public static DbStore getInstance() {
        if (me == null) {
            synchronized (DbStore.class) {
                if (me == null) {
                    me = new DbStore();
                }
            }
        }
        return me;
    }

    /**
     * Each getter returns the shared object itself, so changes made through it are seen by every
     * other caller.
     */
    public SolutionTable getSolutionTable() {
        return solutionTable;
    }

    public NoteTable getNoteTable() {
        return noteTable;
    }

    public HighlightAreasTable getHighlightAreasTable() {
        return highlightAreasTable;
    }

    public BrowseProgressTable getBrowseProgressTable() {
        return browseProgressTable;
    }

    public QuizCourseTable getQuizCourseTable() {
        return quizCourseTable;
    }

    public CourseTable getCourseTable() {
        return courseTable;
    }

    public ExerciseTable getExerciseTable() {
        return exerciseTable;
    }

    public ExerciseQuestionTypeTable getExerciseQuestionTypeTable() {
        return exerciseQuestionTypeTable;
    }

    public ExerciseLocalDataTable getExerciseLocalDataTable() {
        return exerciseLocalDataTable;
    }

    public ExerciseReportTable getExerciseReportTable() {
        return exerciseReportTable;
    }

    public KeypointDetailTable getKeypointDetailTable() {
        return keypointDetailTable;
    }

    public KeypointQuestionIdListTable getKeypointQuestionIdListTable() {
        return keypointQuestionIdListTable;
    }

    public PaperTable getPaperTable() {
        return paperTable;
    }

    public CollectTable getCollectTable() {
        return collectTable;
    }

    public ExerciseKeypointExtensionListTable getExerciseKeypointExtensionListTable() {
        return exerciseKeypointExtensionListTable;
    }

    public KeypointExtensionListTable getKeypointExtensionListTable() {
        return keypointExtensionListTable;
    }

    public ExtensionKeypointTable getExtensionKeypointTable() {
        return extensionKeypointTable;
    }

    public UserAnswerTable getUserAnswerTable() {
        return userAnswerTable;
    }

    /**
     * MemStore fills its per-course version map from this table and empties it in
     * clearCacheVersionCache.
     */
    public CacheVersionTable getCacheVersionTable() {
        return cacheVersionTable;
    }

    public LawTable getLawTable() {
        return lawTable;
    }

    /**
     * Package-private; code outside this package reaches these tables through DataSource.
     */
    DataTable getCommonDataTable() {
        return commonDataTable;
    }

    DataTable getUserDataTable() {
        return userDataTable;
    }
}
