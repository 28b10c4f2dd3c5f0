/*
 * Serves the practice screens from three stores: the database tables behind getDbStore, the user
 * data table, and the memory store behind getMemStore. A read only reaches the network when its
 * local lookup returns null, and a server method saves a non-null result before returning it.
 * Notes, question metas and collect state are refreshed by AsyncTasks that log every exception and
 * stop. Collecting or uncollecting changes the table and the memory cache before the api call, and
 * then sends the local broadcast "update.collect".
 */
package com.vallenix.android.uni.logic;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.data.DataWithExpiration;
import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.api.portal.GetSimpleUserReportApi;
import com.vallenix.android.uni.api.question.GetExerciseApi;
import com.vallenix.android.uni.api.question.collect.AddCollectApi;
import com.vallenix.android.uni.api.question.collect.DeleteCollectApi;
import com.vallenix.android.uni.api.question.collect.ListCollectApi;
import com.vallenix.android.uni.api.question.note.ListNoteQuestionIdsApi;
import com.vallenix.android.uni.api.question.note.NoteSyncApi;
import com.vallenix.android.uni.api.question.solution.GetExerciseQuestionTypeApi;
import com.vallenix.android.uni.api.question.solution.GetExerciseReportApi;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.Collect;
import com.vallenix.android.uni.data.protal.SimpleUserReport;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.note.Note;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.data.question.solution.QuestionMeta;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.datasource.CacheResult;
import com.vallenix.android.uni.exception.NotLoginException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exercises, question types, reports, solutions, notes, collects and highlights of the practice
 * screens. Each getX reads the local copy first and falls back to getXFromServer, which stores
 * what it fetched; the FromServer methods are the hooks MkdsQuestionLogic replaces.
 */
public class QuestionLogic extends BaseLogic {

	/**
	 * Prefix of the user data table key for a course's user report; the course id is appended, so
	 * course 12 uses "user.report.12".
	 */
	private static final String KEY_USER_REPORT = "user.report.";

	/**
	 * Built on first use by getInstance; volatile, so the double-checked locking there never
	 * publishes an object whose constructor has not finished.
	 */
	private static volatile QuestionLogic instance;

	/**
	 * Protected, so a subclass can be built; other callers go through getInstance.
	 */
	protected QuestionLogic() {
	}

	/**
	 * The first null check skips the lock once the instance exists. The second check, inside the
	 * lock, stops two threads that both saw null from building two objects.
	 */
	public static QuestionLogic getInstance() {
		if (instance == null) {
			synchronized (QuestionLogic.class) {
				if (instance == null) {
					instance = new QuestionLogic();
				}
			}
		}
		return instance;
	}

	// ------------------------------ exercise ------------------------------

	public Exercise getExercise(int courseId, int exerciseId)
			throws RequestAbortedException, ApiException {
		// Only a null from the exercise table costs a network call.
		Exercise exercise = getExerciseFromLocal(courseId, exerciseId);
		return exercise != null ? exercise : getExerciseFromServer(courseId, exerciseId);
	}

	public Exercise getExerciseFromLocal(int courseId, int exerciseId) {
		return getDbStore().getExerciseTable().getExercise(courseId, exerciseId);
	}

	public Exercise getExerciseFromServer(int courseId, int exerciseId)
			throws RequestAbortedException, ApiException {
		// The result goes through saveExercise with fromServer true. A newer local copy therefore
		// stays in the table, but this method still returns the server's copy.
		Exercise exercise = new GetExerciseApi(courseId, exerciseId, null).syncCall(null);
		return saveExercise(courseId, exerciseId, exercise, true);
	}

	/**
	 * The exercise only once it has been submitted: the local copy if that is submitted, otherwise
	 * the server's.
	 */
	public Exercise getSubmittedExercise(int courseId, int exerciseId)
			throws RequestAbortedException, ApiException {
		// A local copy that exists but is not submitted also leads to the server. The server's
		// copy is returned whether it is submitted or not.
		Exercise exercise = getSubmittedExerciseFromLocal(courseId, exerciseId);
		return exercise != null ? exercise : getExerciseFromServer(courseId, exerciseId);
	}

	public Exercise getSubmittedExerciseFromLocal(int courseId, int exerciseId) {
		Exercise exercise = getExerciseFromLocal(courseId, exerciseId);
		return exercise != null && exercise.isSubmitted() ? exercise : null;
	}

	/**
	 * Takes the id from the exercise itself, so here the exercise must not be null.
	 */
	public void saveExercise(int courseId, Exercise exercise, boolean fromServer) {
		saveExercise(courseId, exercise.getId(), exercise, fromServer);
	}

	/**
	 * Stores the exercise and returns it. A copy from the server does not replace a local copy
	 * updated later, which holds answers the server has not got yet; the answer screen merges the
	 * two. A null exercise stores nothing.
	 */
	public Exercise saveExercise(int courseId, int exerciseId, Exercise exercise, boolean fromServer) {
		if (exercise == null) {
			return null;
		}
		// Only server copies are compared; a local save always overwrites. For example, local
		// updatedTime 2000 against server 1500 leaves the table unchanged. Equal times store the
		// server copy, because the test is strictly greater.
		if (fromServer) {
			Exercise local = getExerciseFromLocal(courseId, exerciseId);
			if (local != null && local.getUpdatedTime() > exercise.getUpdatedTime()) {
				return exercise;
			}
		}
		getDbStore().getExerciseTable().setExercise(courseId, exerciseId, exercise);
		return exercise;
	}

	// ------------------------------ question type ------------------------------

	public int[] getExerciseQuestionType(int courseId, int exerciseId)
			throws ApiException, RequestAbortedException {
		int[] questionTypes = getExerciseQuestionTypeFromLocal(courseId, exerciseId);
		// Only a null from the table triggers the server call.
		return questionTypes != null ? questionTypes
				: getExerciseQuestionTypeFromServer(courseId, exerciseId);
	}

	public int[] getExerciseQuestionTypeFromLocal(int courseId, int exerciseId) {
		return getDbStore().getExerciseQuestionTypeTable().getQuestionTypes(courseId, exerciseId);
	}

	public int[] getExerciseQuestionTypeFromServer(int courseId, int exerciseId)
			throws ApiException, RequestAbortedException {
		List<Integer> types = new GetExerciseQuestionTypeApi(courseId, exerciseId).syncCall(null);
		// A null list stores nothing, so the next call asks the server again.
		if (types == null) {
			return null;
		}
		// Converted to an int array, so the local path and the server path return the same type.
		int[] questionTypes = CollectionUtils.toIntArray(types);
		saveQuestionType(courseId, exerciseId, questionTypes);
		return questionTypes;
	}

	public void saveQuestionType(int courseId, int exerciseId, int[] questionTypes) {
		getDbStore().getExerciseQuestionTypeTable().setQuestionTypes(courseId, exerciseId,
				questionTypes);
	}

	// ------------------------------ report ------------------------------

	public ExerciseReport getExerciseReport(int courseId, int exerciseId)
			throws RequestAbortedException, ApiException {
		ExerciseReport report = getExerciseReportFromLocal(courseId, exerciseId);
		return report != null ? report : getExerciseReportFromServer(courseId, exerciseId);
	}

	public ExerciseReport getExerciseReportFromLocal(int courseId, int exerciseId) {
		return getDbStore().getExerciseReportTable().getReport(courseId, exerciseId);
	}

	public ExerciseReport getExerciseReportFromServer(int courseId, int exerciseId)
			throws RequestAbortedException, ApiException {
		ExerciseReport report = new GetExerciseReportApi(courseId, exerciseId).syncCall(null);
		// A null report is returned but not stored, so a later call tries the server again.
		if (report != null) {
			saveExerciseReport(courseId, exerciseId, report);
		}
		return report;
	}

	public void saveExerciseReport(int courseId, ExerciseReport report) {
		// Takes the exercise id from the report, so the report must not be null here.
		saveExerciseReport(courseId, report.getExerciseId(), report);
	}

	public void saveExerciseReport(int courseId, int exerciseId, ExerciseReport report) {
		getDbStore().getExerciseReportTable().setReport(courseId, exerciseId, report);
	}

	// ------------------------------ user report ------------------------------

	public SimpleUserReport getUserReport(int courseId)
			throws NotLoginException, RequestAbortedException, ApiException {
		// the api stores what it decodes through saveUserReport
		return new GetSimpleUserReportApi(courseId, UserLogic.getInstance().getUserId())
				.syncCall(null);
	}

	/**
	 * Reads back what saveUserReport stored under the course's key. There is no server fallback
	 * here; getUserReport is the call that reaches the network.
	 */
	public SimpleUserReport getUserReportFromLocal(int courseId) {
		return getUserDataTable().getDataWithExpiration(KEY_USER_REPORT + courseId, -1L, 0,
				new TypeToken<DataWithExpiration<SimpleUserReport>>() {
				});
	}

	public void saveUserReport(int courseId, SimpleUserReport report) {
		// Wrapped in DataWithExpiration, with 0 as its second argument. The TypeToken lets Gson
		// restore the generic type, and getUserReportFromLocal reads it back with a matching one.
		getUserDataTable().setDataWithExpiration(KEY_USER_REPORT + courseId,
				new DataWithExpiration<SimpleUserReport>(report, 0),
				new TypeToken<DataWithExpiration<SimpleUserReport>>() {
				});
	}

	// ------------------------------ solution ------------------------------

	/**
	 * Aligned with questionIds; a question not stored is null.
	 */
	public QuestionWithSolution[] getSolutionsFromLocal(int quizId, int courseId, int exerciseId,
			boolean exerciseIndependent, int[] questionIds) {
		// Exercise-independent solutions are kept under exercise id 0, so one stored solution
		// serves every exercise of that quiz and course. saveSolutions applies the same rule; if
		// the two differ, reads miss.
		int solutionExerciseId = exerciseIndependent ? 0 : exerciseId;
		QuestionWithSolution[] solutions = new QuestionWithSolution[questionIds.length];
		// One table lookup per question, in the order of questionIds. For example, ids {5, 9} with
		// only 9 stored give {null, solution of 9}.
		for (int i = 0; i < questionIds.length; i++) {
			solutions[i] = getDbStore().getSolutionTable().getSolution(quizId, courseId,
					solutionExerciseId, questionIds[i]);
		}
		return solutions;
	}

	public void saveSolutions(int quizId, int courseId, int exerciseId, boolean exerciseIndependent,
			QuestionWithSolution[] solutions) {
		getDbStore().getSolutionTable().setSolutions(quizId, courseId,
				exerciseIndependent ? 0 : exerciseId, solutions);
	}

	// ------------------------------ note ------------------------------

	public void saveNote(int courseId, Note note) {
		// Notes live only in the memory store here. syncNote writes through this method and
		// through deleteNote.
		getMemStore().saveNote(courseId, note);
	}

	public void deleteNote(int courseId, int questionId) {
		getMemStore().deleteNote(courseId, questionId);
	}

	/**
	 * Asks the server which notes changed since the course's note version and reloads those of the
	 * given questions, in the background.
	 */
	public void syncNote(final int courseId, final int[] questionIds, FbContextDelegate delegate) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The memory store's note version for the course is sent to the server as the
					// point since which changes are listed.
					long since = getMemStore().getCacheVersion(courseId).getNoteVersion();
					List<Integer> changedIds = new NoteSyncApi(courseId, since).syncCall(null);
					List<Integer> ids = new ArrayList<Integer>();
					// Keeps, in questionIds order, only the asked questions that the server lists
					// as changed. Asked {1, 2, 3} with changed {2, 7} keeps {2}, and 7 is ignored.
					for (int questionId : questionIds) {
						if (changedIds != null && changedIds.contains(questionId)) {
							ids.add(questionId);
						}
					}
					// None of the asked questions changed, so the second request is skipped.
					if (ids.isEmpty()) {
						return null;
					}
					List<Note> notes = new ListNoteQuestionIdsApi(courseId,
							CollectionUtils.toIntArray(ids)).syncCall(null);
					// For each changed id, the reply is searched linearly for its note. When one
					// is found it is saved; when none is found the local note is deleted.
					for (int questionId : ids) {
						Note found = null;
						for (Note note : notes) {
							if (note.getQuestionId() == questionId) {
								found = note;
								break;
							}
						}
						if (found != null) {
							saveNote(courseId, found);
						} else {
							deleteNote(courseId, questionId);
						}
					}
				} catch (Exception e) {
					// Any failure is only logged. Notes saved or deleted before the failure stay
					// changed.
					L.e(QuestionLogic.this, e);
				}
				return null;
			}
		}.execute();
	}

	// ------------------------------ question meta ------------------------------

	/**
	 * Refreshes, in the background, how all users did with the questions: answer count and correct
	 * ratio, kept in the memory store.
	 */
	public void syncQuestionMeta(final int courseId, final int[] questionIds, FbContextDelegate delegate) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The question ids go out as one comma-joined parameter, for example {4, 8, 15} as
				// "4,8,15".
				BaseForm form = new BaseForm();
				form.addParam("ids", CollectionUtils.join(questionIds, ","));
				try {
					// An inline GET api on the course's question-metas path. Each JSON object of
					// the reply array is mapped to a QuestionMeta by JsonMapper.
					List<QuestionMeta> metas = new AbsGetJsonArrayApi<BaseForm, QuestionMeta>(
							ApeUrl.getPrefix() + "/courses/" + courseId + "/question-metas", form) {
						@Override
						protected QuestionMeta decodeJson(JSONObject json) throws DecodeResponseException {
							return JsonMapper.parseJsonObject(json, QuestionMeta.class);
						}

						@Override
						protected String apiName() {
							return "ListQuestionMetaApi";
						}
					}.syncCall(null);
					// Each meta is stored under its own id, so questions missing from the reply
					// keep their old metas.
					if (metas != null) {
						for (QuestionMeta meta : metas) {
							getMemStore().saveQuestionMeta(courseId, meta.getId(), meta);
						}
					}
				} catch (Exception e) {
					L.e(QuestionLogic.this, e);
				}
				return null;
			}
		}.execute();
	}

	// ------------------------------ collect ------------------------------

	/**
	 * Whether the question is collected: the memory cache, else the collect table, whose answer is
	 * then cached.
	 */
	public boolean tryToGetCollect(int courseId, int questionId) {
		CacheResult<Collect> result = getMemStore().getCollectResult(courseId, questionId);
		// A hit with null data is a cached "not collected"; only a real miss goes to the database.
		if (result.hit) {
			return result.data != null;
		}
		Collect collect = getDbStore().getCollectTable().getCollect(courseId, questionId);
		// The table's answer is cached even when it is null, so the next lookup of an uncollected
		// question is a hit as well.
		getMemStore().saveCollect(courseId, questionId, collect);
		return collect != null;
	}

	public void collectQuestion(FbActivity activity, int courseId, int questionId) {
		// The collect time is the device clock in milliseconds.
		Collect collect = new Collect(questionId, System.currentTimeMillis());
		// The table and the memory cache change before the api call, so local reads see the
		// collect at once. The broadcast goes out after the api call is made.
		getDbStore().getCollectTable().setCollect(courseId, collect);
		getMemStore().saveCollect(courseId, questionId, collect);
		new AddCollectApi(courseId, questionId).call(activity);
		activity.getContextDelegate().sendLocalBroadcast("update.collect");
	}

	public void unCollectQuestion(FbActivity activity, int courseId, int questionId) {
		getDbStore().getCollectTable().deleteCollect(courseId, questionId);
		// Storing null caches "not collected", so tryToGetCollect answers false without reading
		// the table.
		getMemStore().saveCollect(courseId, questionId, null);
		new DeleteCollectApi(courseId, questionId).call(activity);
		activity.getContextDelegate().sendLocalBroadcast("update.collect");
	}

	/**
	 * Takes the collect state of the questions from the server into the collect table and the
	 * memory cache, in the background; the screens are told when it changed. Unreachable, the
	 * server changes nothing.
	 */
	public void syncCollects(final int courseId, final int[] questionIds, final FbContextDelegate delegate) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean changed = false;
				try {
					// The server reply is indexed by question id, so each asked id needs one
					// lookup.
					Map<Integer, Collect> collects = new HashMap<Integer, Collect>();
					for (Collect collect : new ListCollectApi(courseId, questionIds).syncCall(null)) {
						collects.put(collect.getQuestionId(), collect);
					}
					for (int questionId : questionIds) {
						Collect found = collects.get(questionId);
						// Acts only where the server's state and the local state differ;
						// tryToGetCollect also caches the local state of ids it had not seen. For
						// example, if the server has question 7 collected and the table does not,
						// the collect is written and changed becomes true.
						if ((found != null) != tryToGetCollect(courseId, questionId)) {
							if (found != null) {
								getDbStore().getCollectTable().setCollect(courseId, found);
							} else {
								getDbStore().getCollectTable().deleteCollect(courseId, questionId);
							}
							getMemStore().saveCollect(courseId, questionId, found);
							changed = true;
						}
					}
				} catch (Exception e) {
					// A failure partway through still returns true if some questions were already
					// updated, so those changes are broadcast.
					L.e(QuestionLogic.this, e);
				}
				return changed;
			}

			@Override
			protected void onPostExecute(Boolean changed) {
				// onPostExecute runs on the main thread; no broadcast is sent once the activity
				// has been destroyed.
				if (changed && !delegate.isActivityDestroyed()) {
					delegate.sendLocalBroadcast("update.collect");
				}
			}
		}.execute();
	}

	// ------------------------------ highlight ------------------------------

	public void saveHighLightAreas(HighlightAreas highlightAreas) {
		getDbStore().getHighlightAreasTable().setHighlightAreas(highlightAreas);
	}

	public void deleteHighLightAreas(int exerciseId) {
		// Highlight areas are removed for the whole exercise id.
		getDbStore().getHighlightAreasTable().deleteHighlightAreas(exerciseId);
	}
}
