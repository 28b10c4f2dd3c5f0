package com.vallenix.android.uni.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.fragment.FbFragment;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.question.Chapter;
import com.vallenix.android.uni.ui.question.AnswerItem;

/**
 * The answer card: per chapter, one cell per question showing the state of its answer. A tap on a
 * cell goes to that question. As an overlay it has a close bar, and the back key goes to the
 * delegate.
 */
public class BaseAnswerCardFragment extends FbFragment {
	private static final int COLUMN_COUNT = 5;

	@ViewId(R.id.container_answer_card_root)
	private View rootView;
	@ViewId(R.id.container_close_bar)
	private View closeBar;
	@ViewId(R.id.text_title)
	protected TextView titleView;
	@ViewId(R.id.btn_close)
	private TextView closeButton;
	@ViewId(R.id.container_chapters)
	private LinearLayout chaptersContainer;
	@ViewId(R.id.btn_commit)
	protected Button commitButton;

	protected AnswerCardFragmentDelegate delegate;

	@Override
	protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_answer_card, container, false);
	}

	@Override
	protected void afterViewsInflate() {
		super.afterViewsInflate();
		commitButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the activity, which hands the back key to this card's delegate.
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		// A card restored by the system gets its delegate only later, from the activity.
		if (delegate != null) {
			delegate.onAttach();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		closeBar.setVisibility(delegate.showCloseBar() ? View.VISIBLE : View.GONE);
		getFbActivity().registerOnBackPressedCallback(new FbActivity.OnBackPressedCallback() {
			@Override
			public boolean onBackPressed() {
				return delegate.onBackPressed();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		render();
	}

	/**
	 * Cells are numbered by array index across all chapters; chapter titles are shown only when
	 * there is more than one chapter.
	 */
	protected void render() {
		chaptersContainer.removeAllViews();
		Chapter[] chapters = delegate.getChapters();
		int arrayIndex = 0;
		for (Chapter chapter : chapters) {
			if (chapters.length > 1) {
				TextView chapterView = (TextView) LayoutInflater.from(getActivity())
						.inflate(R.layout.view_answer_card_chapter, chaptersContainer, false);
				chapterView.setText(chapter.getName());
				getThemePlugin().applyTextColor(chapterView, R.color.text_answer_card_chapter);
				chaptersContainer.addView(chapterView);
			}
			LinearLayout row = null;
			for (int i = 0; i < chapter.getQuestionCount(); i++) {
				if (i % COLUMN_COUNT == 0) {
					row = new LinearLayout(getActivity());
					row.setOrientation(LinearLayout.HORIZONTAL);
					chaptersContainer.addView(row, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				row.addView(createItem(arrayIndex), new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				arrayIndex++;
			}
			// The last row is filled up with empty cells so every cell has the same width.
			for (int i = chapter.getQuestionCount(); i % COLUMN_COUNT != 0; i++) {
				row.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, 0, 1));
			}
		}
	}

	private AnswerItem createItem(final int arrayIndex) {
		AnswerItem item = new AnswerItem(getActivity());
		item.render(delegate.getAnswerItemData(arrayIndex));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onQuestionClicked(arrayIndex);
			}
		});
		return item;
	}

	@Override
	public BroadcastConfig onCreateBroadcastConfig() {
		return super.onCreateBroadcastConfig().addConfig("update.answer", this)
				.addConfig("update.collect", this);
	}

	@Override
	public void onBroadcast(Intent intent) {
		if (intent.getAction().equals("update.answer") || intent.getAction().equals("update.collect")) {
			if (getView() != null) {
				render();
			}
		} else {
			super.onBroadcast(intent);
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		getThemePlugin().applyBackgroundColor(rootView, R.color.bg_window)
				.applyBackgroundColor(closeBar, R.color.bg_bar)
				.applyTextColor(titleView, R.color.text_answer_card_title)
				.applyTextColor(closeButton, R.color.text_answer_card_title);
	}

	public void setDelegate(AnswerCardFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Supplies the chapters and the state of each question, and handles the taps.
	 */
	public static abstract class AnswerCardFragmentDelegate {

		public void delegate(BaseAnswerCardFragment fragment) {
			fragment.setDelegate(this);
		}

		public abstract void onAttach();

		/**
		 * Returns whether the back key was used up.
		 */
		public abstract boolean onBackPressed();

		public abstract boolean showCloseBar();

		public abstract Chapter[] getChapters();

		public abstract AnswerItem.AnswerItemData getAnswerItemData(int arrayIndex);

		public abstract void onQuestionClicked(int arrayIndex);
	}
}
