/*
 * Shows the current school from the starting intent, then searches schools by a non-blank keyword
 * and lists their names. Each response replaces both the school list and the rows, keeping indices
 * aligned. A tap returns the school at once, or with need_update first sends it in the chuzhong or
 * gaozhong slot of UpdateSettingsApi, as the build decides, together with the stored nickname. It
 * then writes the school into that slot of the stored user info. Nickname refusals from the server
 * show toasts and leave the screen open.
 */
package com.vallenix.android.uni.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.UpdateSettingsApi;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.data.profile.School;

import org.json.JSONObject;

import java.util.List;

/**
 * Finds the user's school by a word of its name (started for result, request 5). With
 * "need_update" the choice is sent to the server with the nickname and kept in the user info.
 * The chosen school comes back as JSON under "school" with RESULT_OK. "school" in the starting
 * intent is the current one, shown above the search.
 */
public class SchoolSelectActivity extends BaseActivity {

	@ViewId(R.id.text_current)
	private TextView currentView;
	@ViewId(R.id.input_keyword)
	private EditText keywordInput;
	@ViewId(R.id.text_search)
	private View searchView;
	@ViewId(R.id.list_view)
	private ListView listView;

	/**
	 * Replaced by each search result; row positions index into it.
	 */
	private List<School> schools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String schoolJson = getIntent().getStringExtra("school");
		if (schoolJson != null) {
			// The starting school is decoded only for its name; it is not added to the list.
			currentView.setText("当前学校：" + JsonMapper.readValue(schoolJson, School.class).getName());
		}
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = keywordInput.getText().toString().trim();
				// The keyword is trimmed first, so input of spaces only is refused with a toast
				// and no request.
				if (StringUtils.isBlank(keyword)) {
					UIUtils.toast(getActivity(), "请输入学校名称");
				} else {
					search(keyword);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSchoolSelected(schools.get(position));
			}
		});
	}

	private void search(String keyword) {
		BaseForm form = new BaseForm();
		form.addParam("keyword", keyword);
		// The keyword travels as the "keyword" parameter of the schools request.
		new AbsGetJsonArrayApi<BaseForm, School>(CourseSetUrl.schoolsUrl(), form) {
			@Override
			protected School decodeJson(JSONObject json) throws DecodeResponseException {
				return JsonMapper.parseJsonObject(json, School.class);
			}

			@Override
			protected String apiName() {
				return "ListSchoolsApi";
			}

			@Override
			protected void onSuccess(List<School> result) {
				super.onSuccess(result);
				// The list and the adapter are replaced together, so a tap always reads the school
				// shown in that row.
				schools = result;
				String[] names = new String[result.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = result.get(i).getName();
				}
				listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
				// An empty result still clears the earlier rows; the toast explains the blank
				// list.
				if (result.isEmpty()) {
					UIUtils.toast(getActivity(), "没有找到学校");
				}
			}
		}.call(getActivity());
	}

	private void onSchoolSelected(final School school) {
		if (!getIntent().getBooleanExtra("need_update", false)) {
			afterSelect(school);
			return;
		}
		final UserInfo userInfo = getUserLogic().getLoginUserInfo();
		// Picks which slot the school goes into. In a chuzhong build, school id 12 is sent as
		// (nickname, 0, 12), otherwise as (nickname, 12, 0).
		final boolean chuzhong = AppConfig.getInstance().isChuzhong();
		new UpdateSettingsApi(userInfo.getNickname(), chuzhong ? 0 : school.getId(), chuzhong ? school.getId() : 0) {
			@Override
			protected void onNickForbidden() {
				UIUtils.toast(getActivity(), "该昵称不可用");
			}

			@Override
			protected void onNickConflicted() {
				UIUtils.toast(getActivity(), "该昵称已被使用");
			}

			@Override
			protected void onSuccess(Void v) {
				super.onSuccess(v);
				if (chuzhong) {
					// The slot becomes a one-element array, so lastSchoolId on the nickname screen
					// later reads this school as the current one.
					userInfo.setChuzhong(new School[] {school});
				} else {
					userInfo.setGaozhong(new School[] {school});
				}
				getUserLogic().saveLoginUserInfo(userInfo);
				afterSelect(school);
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return NickEditActivity.SavingDialog.class;
			}
		}.call(getActivity());
	}

	private void afterSelect(School school) {
		// RESULT_OK carries the school as JSON under the same "school" key used for the starting
		// school.
		setResult(RESULT_OK, new Intent().putExtra("school", school.writeJson()));
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.profile_activity_school_select;
	}
}
