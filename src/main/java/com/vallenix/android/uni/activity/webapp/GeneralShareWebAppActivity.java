/*
 * Runs a shareable web page and answers its requests on the native side. onCreate hides the share
 * button, then registers a handler on the bridge that the base class created. Each message may set
 * the title, store the share-info address and the button's visibility, start a share, or show a
 * toast, and every message then loads its "url" callback into the WebView. A share first fetches
 * ShareInfo, hands it to the one ShareAgent, then either opens the share dialog, whose delegate
 * routes the choice back to that agent, or shares directly by type.
 */
package com.vallenix.android.uni.activity.webapp;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.ShareInfo;
import com.vallenix.android.uni.fragment.dialog.ShareDialogFragment;
import com.vallenix.android.uni.util.DefaultShareAgent;
import com.vallenix.android.uni.util.ShareAgent;
import com.vallenix.android.uni.webapp.WebMessageHandler;

import org.json.JSONObject;

/**
 * A web page (extra "url") that may set the title, offer a share button and share through the
 * apps installed; its requests come from WebAppApi as messages to "GeneralShareWebApp" and each
 * answer goes back to the page as the javascript callback url in the message's "url".
 */
public class GeneralShareWebAppActivity extends BaseWebAppActivity {

	@ViewId(R.id.text_title)
	private TextView titleView;
	@ViewId(R.id.text_share)
	private View shareView;

	/**
	 * One agent serves the whole screen: onSuccess stores the fetched ShareInfo in it before the
	 * dialog opens, and the dialog delegate later shares that same stored info.
	 */
	private final ShareAgent shareAgent = new DefaultShareAgent();
	/**
	 * Written only by message 12. A share-button click fetches from this address with no type,
	 * which ends in the dialog.
	 */
	private String shareInfoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden from the start; only message 12 can make it visible.
		shareView.setVisibility(View.GONE);
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadShareInfo(shareInfoUrl, null, null, null);
			}
		});
		// Registered after super.onCreate has created webAppApi; it is keyed by the name the page
		// posts to.
		webAppApi.addEventHandler("GeneralShareWebApp", new WebMessageHandler() {
			/**
			 * The page's own postMessage events; this screen listens to none.
			 */
			@Override
			public void onMessage(String jsonData) {
			}

			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				switch (msg.what) {
					// 11 sets the title text from the page.
					case 11:
						titleView.setText(data.getString("title"));
						break;
					case 12:
						// 12 stores the address for later clicks. A missing "hidden" reads as
						// false from the Bundle, so the button shows.
						shareInfoUrl = data.getString("shareInfoUrl");
						shareView.setVisibility(data.getBoolean("hidden") ? View.GONE : View.VISIBLE);
						break;
					case 13:
						// 13 with no type does nothing but answer. With a type, the fetch ends in
						// a direct share chosen by that type, with no dialog.
						if (data.getString("type") != null) {
							loadShareInfo(data.getString("shareInfoUrl"), data.getString("type"),
									data.getString("pkgName"), data.getString("activityName"));
						}
						break;
					case 14:
						// 14 shows the page's text as a toast.
						UIUtils.toast(getActivity(), data.getString("message"));
						break;
					default:
						break;
				}
				// 10 (share list) only needs the answer
				webView.loadUrl(data.getString("url"));
			}
		});
	}

	/**
	 * With a type the share goes straight to that app; without, the share dialog lets the user
	 * choose.
	 */
	private void loadShareInfo(String url, final String type, final String pkgName, final String activityName) {
		// Each call builds a new request with an empty form; the page supplies the full address.
		new AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, ShareInfo>(url, FbEmptyConst.EMPTY_FORM_INSTANCE) {
			@Override
			protected ShareInfo decodeJson(JSONObject json) throws DecodeResponseException {
				return JsonMapper.parseJsonObject(json, ShareInfo.class);
			}

			@Override
			protected String apiName() {
				return "GetWebAppShareInfoApi";
			}

			@Override
			protected void onSuccess(ShareInfo shareInfo) {
				super.onSuccess(shareInfo);
				shareAgent.setShareInfo(shareInfo);
				// A null type comes only from the share button, because message 13 requires a
				// type.
				if (type == null) {
					mContextDelegate.showFragment(ShareDialogFragment.class).setDelegate(shareDialogDelegate);
				} else if ("WeChat".equals(type)) {
					shareAgent.shareWithWeChatSession(getActivity());
				} else if ("WeChatTimeline".equals(type)) {
					shareAgent.shareWithWeChatTimeline(getActivity());
				} else {
					// Any other type string, including unknown ones, goes here, using the package
					// and activity names from the message.
					shareAgent.shareWithOther(getActivity(), pkgName, activityName);
				}
			}
		}.call(getActivity());
	}

	/**
	 * Each dialog choice maps to one agent call, sharing the ShareInfo that onSuccess set before
	 * it showed the dialog.
	 */
	private final ShareDialogFragment.ShareDialogDelegate shareDialogDelegate = new ShareDialogFragment.ShareDialogDelegate() {
		@Override
		public void onWeChatSessionClick() {
			shareAgent.shareWithWeChatSession(getActivity());
		}

		@Override
		public void onWeChatTimelineClick() {
			shareAgent.shareWithWeChatTimeline(getActivity());
		}

		@Override
		public void onWeiboShareClick(String targetPkg, String targetActivity) {
			shareAgent.shareWithWeibo(getActivity(), targetPkg, targetActivity);
		}

		@Override
		public void onOtherShareClick(String targetPkg, String targetActivity) {
			shareAgent.shareWithOther(getActivity(), targetPkg, targetActivity);
		}
	};

	@Override
	protected String getUrl() {
		// Returns null when the launching intent has no "url" extra.
		return getIntent().getStringExtra("url");
	}

	@Override
	protected int getLayoutId() {
		// This layout adds the title and share views; it must also hold R.id.web_view for the base
		// class.
		return R.layout.activity_general_share_web_app;
	}
}
