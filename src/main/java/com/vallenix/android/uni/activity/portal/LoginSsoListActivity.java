/*
 * Shows one row per OAUTH_TYPE constant with the constant's title. A tap hands the constant for
 * that row to ActivityUtils.toLoginSso. Rows and constants line up because both sides index by
 * ordinal.
 */
package com.vallenix.android.uni.activity.portal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.constant.TrumanUrl;

/**
 * Lists the partner sites a user can sign in with; a tap starts LoginSsoActivity for that site.
 */
public class LoginSsoListActivity extends BaseActivity {

	/**
	 * The partner site; travels to LoginSsoActivity as a Serializable extra.
	 */
	public enum OAUTH_TYPE {
		/**
		 * The declaration order is the row order. Titles are stored at ordinal and taps read
		 * values()[position], so reordering the constants reorders the rows without breaking the
		 * mapping.
		 */
		QQ("QQ", TrumanUrl.LOGIN_SERVICE_QQ), WEIBO("新浪微博", TrumanUrl.LOGIN_SERVICE_WEIBO),
		RENREN("人人网", TrumanUrl.LOGIN_SERVICE_RENREN);

		private final String title;
		private final String service;

		OAUTH_TYPE(String title, String service) {
			this.title = title;
			this.service = service;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * The service name of TrumanUrl.getThirdPartyLoginUrl.
		 */
		public String getService() {
			return service;
		}
	}

	@ViewId(R.id.list_view)
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = new String[OAUTH_TYPE.values().length];
		for (OAUTH_TYPE type : OAUTH_TYPE.values()) {
			// The slot for each title is taken from the ordinal, so the array matches values()
			// even though the loop could fill it in any order.
			titles[type.ordinal()] = type.getTitle();
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position equals the ordinal of the chosen constant.
				ActivityUtils.toLoginSso(getActivity(), OAUTH_TYPE.values()[position]);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_plain_list;
	}
}
