/*
 * A lazily created singleton whose one public call fetches lock-screen questions for the current
 * course set on an AsyncTask. The questions are stored in the user data table under a key per
 * course-set prefix. Both the global switch and the per-set switch kept by CommonLogic must be on
 * before anything runs. On a non-forced call, the stored value's age decides whether the server is
 * asked at all.
 */
package com.vallenix.android.uni.lockscreen;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.DataWithExpiration;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.util.L;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.logic.CommonLogic;
import com.vallenix.android.uni.logic.SwitchLogic;

import org.json.JSONObject;

import java.util.List;

/**
 * Keeps the wrong questions the lock screen shows, for the current course set, in the user data
 * table. They are fetched while the lock screen is on, at most once a day unless forced.
 */
public class LockScreenScheduler {

	private static final String KEY_LOCK_SCREEN_QUESTIONS = "lock.screen.questions.";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
	 */
	private static final long QUESTIONS_KEEP_TIME = 24 * 60 * 60 * 1000L;

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile LockScreenScheduler instance;

	private LockScreenScheduler() {
	}

	public static LockScreenScheduler getInstance() {
		if (instance == null) {
			synchronized (LockScreenScheduler.class) {
				if (instance == null) {
					instance = new LockScreenScheduler();
				}
			}
		}
		return instance;
	}

	/**
	 * In the background. Without force, questions fetched less than a day ago are kept.
	 */
	public void getLockScreenQuestionsFromServer(final boolean force) {
		// The prefix is read on the calling thread, so the key and the URL belong to the course
		// set current at the time of the call.
		final String prefix = AppConfig.getInstance().getCourseSet().getPrefix();
		if (!SwitchLogic.isLockScreenOn() || CommonLogic.getInstance().isLockScreenSwitchOff(prefix)) {
			return;
		}
		final String key = KEY_LOCK_SCREEN_QUESTIONS + prefix;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Example: questions stored 10 hours ago fall inside the 86,400,000 ms window, so
				// the read returns them and a non-forced call stops here without fetching.
				if (!force && DataSource.getInstance().getUserDataTable().getDataWithExpiration(key,
						QUESTIONS_KEEP_TIME, 0, getTypeToken()) != null) {
					return null;
				}
				try {
					// The URL is the API prefix, then "/", the course-set prefix and
					// "/lock-screen/questions". syncCall blocks this background thread, and
					// decodeJson maps each array element to a question.
					List<QuestionWithSolution> questions = new AbsGetJsonArrayApi<FbEmptyConst.EMPTY_FORM, QuestionWithSolution>(
							ApeUrl.getPrefix() + "/" + prefix + "/lock-screen/questions",
							FbEmptyConst.EMPTY_FORM_INSTANCE) {
						@Override
						protected QuestionWithSolution decodeJson(JSONObject json) throws DecodeResponseException {
							return JsonMapper.parseJsonObject(json, QuestionWithSolution.class);
						}

						@Override
						protected String apiName() {
							return "LockScreenQuestionsApi";
						}
					}.syncCall(null);
					// A null result leaves the stored questions as they were.
					if (questions != null) {
						DataSource.getInstance().getUserDataTable().setDataWithExpiration(key,
								new DataWithExpiration<List<QuestionWithSolution>>(questions, 0),
								getTypeToken());
					}
				} catch (Exception e) {
					// Any failure, from the network or from decoding, is only logged, and the
					// stored questions stay.
					L.e(LockScreenScheduler.class, e);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * An anonymous TypeToken subclass keeps the full generic type, which erasure would lose, so
	 * the stored JSON can be read back as a list of QuestionWithSolution.
	 */
	private static TypeToken<DataWithExpiration<List<QuestionWithSolution>>> getTypeToken() {
		return new TypeToken<DataWithExpiration<List<QuestionWithSolution>>>() {
		};
	}
}
