/*
 * Requests the quiz list, decodes each JSON object into a Quiz, and shows the names as a
 * single-choice list with the starting quiz checked by id. A tap either returns the quiz at once
 * or, with need_update, first sends it through UpdateQuizApi and copies it onto the stored login
 * user. afterSelect sets the result, starts a home synchronisation unless close_after_select is
 * set, and finishes. Back is swallowed unless back.able is true, so the screen is then left only
 * by choosing.
 */
package com.vallenix.android.uni.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.UpdateQuizApi;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.profile.Quiz;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;

import org.json.JSONObject;

import java.util.List;

/**
 * Chooses the target exam (started for result, request 4). Extras: "quiz" (JSON, the current one),
 * "need_update" (send the choice to the server and keep it on the login user), "close_after_select"
 * (otherwise home is synchronised after the choice), "back.able" (back leaves the screen).
 * The chosen quiz comes back as JSON under "quiz" with RESULT_OK.
 */
public class QuizSelectActivity extends BaseActivity {

	@ViewId(R.id.list_view)
	private ListView listView;

	/**
	 * Null until the list arrives. Afterwards its indices match the rows, since the names array is
	 * filled in the same order.
	 */
	private List<Quiz> quizzes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onQuizSelected(quizzes.get(position));
			}
		});
		loadQuizzes();
	}

	private void loadQuizzes() {
		new AbsGetJsonArrayApi<FbEmptyConst.EMPTY_FORM, Quiz>(CourseSetUrl.quizzesUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE) {
			@Override
			protected Quiz decodeJson(JSONObject json) throws DecodeResponseException {
				return JsonMapper.parseJsonObject(json, Quiz.class);
			}

			@Override
			protected String apiName() {
				return "ListQuizzesApi";
			}

			@Override
			protected void onSuccess(List<Quiz> result) {
				super.onSuccess(result);
				renderQuizzes(result);
			}
		}.call(getActivity());
	}

	private void renderQuizzes(List<Quiz> result) {
		quizzes = result;
		String[] names = new String[result.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = result.get(i).getName();
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// Compares ids only, so the current quiz is checked even when its JSON came from an older
		// copy with a different name.
		int currentId = currentQuizId();
		for (int i = 0; i < names.length; i++) {
			if (result.get(i).getId() == currentId) {
				listView.setItemChecked(i, true);
			}
		}
	}

	private int currentQuizId() {
		String json = getIntent().getStringExtra("quiz");
		// Without a "quiz" extra the id is 0, so no row is checked unless some quiz has id 0.
		return json == null ? 0 : JsonMapper.readValue(json, Quiz.class).getId();
	}

	private void onQuizSelected(final Quiz quiz) {
		// Without need_update nothing is sent to the server; the caller only receives the choice.
		if (!getIntent().getBooleanExtra("need_update", false)) {
			afterSelect(quiz);
			return;
		}
		new UpdateQuizApi(quiz.getId()) {
			@Override
			protected void onSuccess(Void v) {
				super.onSuccess(v);
				User user = getUserLogic().getLoginUser();
				// With no stored login user the local save is skipped, but the choice is still
				// returned.
				if (user != null) {
					user.setQuiz(quiz);
					getUserLogic().saveLoginUser(user);
				}
				afterSelect(quiz);
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return NickEditActivity.SavingDialog.class;
			}
		}.call(getActivity());
	}

	private void afterSelect(Quiz quiz) {
		// The result is set before finish so the caller receives the chosen quiz as JSON.
		setResult(RESULT_OK, new Intent().putExtra("quiz", quiz.writeJson()));
		if (!getIntent().getBooleanExtra("close_after_select", false)) {
			HomeSynchronizer.updateAndCheckAll(getActivity(), true);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Otherwise the key press is ignored.
		if (getIntent().getBooleanExtra("back.able", false)) {
			super.onBackPressed();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_plain_list;
	}
}
