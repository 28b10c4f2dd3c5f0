/*
 * Lists the user's lottery cards as compressed images, fetched once in onCreate by an inline GET
 * api on the lottery-cards path. Each row binds its card's compressed image url. A tap opens the
 * postcard screen with the full image url, the card's type and award id, and two true flags. When
 * the reply holds no cards, the empty view with a message fills the tip container.
 */
package com.vallenix.android.uni.lotterycard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.util.ActivityUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * The postcards the user has won with lottery cards; a tap shows one full size, where it can be
 * saved or shared.
 */
public class PostcardDisplayActivity extends BaseActivity {

	@ViewId(R.id.tip_container)
	private ViewGroup tipContainer;
	@ViewId(R.id.list_view)
	private ListView listView;

	private InnerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new InnerAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The full-size url is built from the same image id that the row shows compressed.
				LotteryCard card = adapter.getItem(position);
				ActivityUtils.toPostcardShow(getActivity(), ActivityUtils.buildPostcardShowBundle(
						ApeUrl.getLotteryCardUrl(card.getImageId()), card.getType(), card.getAwardId(), true, true));
			}
		});

		// The empty form sends the request without parameters.
		new AbsGetJsonArrayApi<FbEmptyConst.EMPTY_FORM, LotteryCard>(ApeUrl.getPrefix() + "/lottery-cards",
				FbEmptyConst.EMPTY_FORM_INSTANCE) {
			@Override
			protected LotteryCard decodeJson(JSONObject json) throws DecodeResponseException {
				return JsonMapper.parseJsonObject(json, LotteryCard.class);
			}

			@Override
			protected String apiName() {
				return "ListLotteryCardsApi";
			}

			@Override
			protected void onSuccess(List<LotteryCard> result) {
				super.onSuccess(result);
				adapter.setItems(result);
				// The list redraws with the fetched cards only after notifyDataSetChanged.
				adapter.notifyDataSetChanged();
				if (result.isEmpty()) {
					UIUtils.showEmptyView(tipContainer, "还没有明信片");
				}
			}
		}.call(getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_postcard_display;
	}

	private static class InnerAdapter extends FbListAdapter<LotteryCard> {
		public InnerAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getReuseId() {
			return R.id.image_postcard;
		}

		@Override
		protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
			// Inflated with the parent but not attached to it, so the row's layout params are
			// kept.
			return inflater.inflate(R.layout.adapter_postcard, parent, false);
		}

		@Override
		protected void bindView(int position, View view) {
			// The row view itself is the ImageView; UrlImageViewHelper loads the compressed image
			// into it.
			UrlImageViewHelper.setUrlDrawable((ImageView) view,
					ApeUrl.getLotteryCardCompressedUrl(getItem(position).getImageId()));
		}
	}
}
