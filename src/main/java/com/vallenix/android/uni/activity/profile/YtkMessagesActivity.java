/*
 * Walks the course sets known to CourseSetManager and starts one messages request for each whose
 * id appears in the intent's id array. Each response appends its messages to three lists that
 * always grow together, so one index gives a message, its course set prefix and its row text. The
 * adapter wraps the titles list itself, so appending and calling notifyDataSetChanged updates the
 * rows. Rows arrive in blocks, one block per course set, in the order the responses are handled.
 */
package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.util.DateUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.course.CourseSet;
import com.vallenix.android.uni.data.profile.UserMessage;
import com.vallenix.android.uni.logic.CourseSetManager;
import com.vallenix.android.uni.ui.bar.YtkMessagesBar;
import com.vallenix.android.uni.util.ActivityUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of every learning phase the user has active (extra "active_course_set_ids", the
 * course set ids of the phases; started for result, request 14). A tap opens the message with the
 * prefix of its course set.
 */
public class YtkMessagesActivity extends BaseActivity {

	@ViewId(R.id.title_bar)
	private YtkMessagesBar titleBar;
	@ViewId(R.id.list_view)
	private ListView listView;

	/**
	 * Same index as messagePrefixes and titles; all three are appended to together in one loop
	 * only.
	 */
	private final List<UserMessage> messages = new ArrayList<UserMessage>();
	private final List<String> messagePrefixes = new ArrayList<String>();
	private final List<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar.setTitle("消息");
		// The adapter wraps the titles list itself, not a copy, which is why later appends show
		// after notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The prefix stored at the same index tells the detail screen which course set the
				// message belongs to.
				ActivityUtils.toMessageDetail(getActivity(), messages.get(position), messagePrefixes.get(position));
			}
		});

		int[] courseSetIds = getIntent().getIntArrayExtra("active_course_set_ids");
		// A request is made once for each pair of a known course set and a matching id in the
		// extra.
		for (CourseSet courseSet : CourseSetManager.getInstance().getCourseSetList()) {
			for (int courseSetId : courseSetIds) {
				if (courseSet.getId() == courseSetId) {
					loadMessages(courseSet.getPrefix());
				}
			}
		}
	}

	private void loadMessages(final String prefix) {
		// For a prefix "gz" the address is ApeUrl.getPrefix() followed by "/gz/messages".
		new AbsGetJsonArrayApi<FbEmptyConst.EMPTY_FORM, UserMessage>(ApeUrl.getPrefix() + "/" + prefix + "/messages",
				FbEmptyConst.EMPTY_FORM_INSTANCE) {
			@Override
			protected UserMessage decodeJson(JSONObject json) throws DecodeResponseException {
				return JsonMapper.parseJsonObject(json, UserMessage.class);
			}

			@Override
			protected String apiName() {
				return "GetUserMessagesApi";
			}

			@Override
			protected void onSuccess(List<UserMessage> result) {
				super.onSuccess(result);
				for (UserMessage message : result) {
					messages.add(message);
					// The prefix captured for this request is paired with each of its messages,
					// keeping the parallel lists aligned.
					messagePrefixes.add(prefix);
					// status 1 marks an unread message
					titles.add((message.getStatus() == 1 ? "● " : "") + message.getTitle() + "  "
							+ DateUtils.chineseDate(message.getTimestamp()));
				}
				// One notification per response, after that response's whole block has been
				// appended.
				adapter.notifyDataSetChanged();
			}
		}.call(getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.profile_activity_ytk_messages;
	}
}
