/*
 * Pages through the solutions of a list of question ids, loads each solution through a prefetcher,
 * and remembers the last page seen. loadQuestionIds parses the keypoint from the intent and
 * requests its question ids. On success it hands them, with the stored progress, to
 * renderSolutions; a page-change listener saves each selected position and refreshes the bar.
 * renderSolutions sets questionIds and the prefetcher, which the fragment delegate and the bar
 * both read, so it must run before any page or bar renders. The bar's collect toggle acts on the
 * current page's question, and an "update.collect" broadcast renders the bar again.
 */
package com.vallenix.android.uni.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.misc.FbFragmentPagerAdapter;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.question.solution.ListGiantQuestionIdsApi;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.fragment.UniSolutionFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.logic.BrowseLogic;
import com.vallenix.android.uni.logic.SolutionPrefetcher;
import com.vallenix.android.uni.ui.bar.QuestionBar;
import com.vallenix.android.uni.ui.bar.SearchSolutionBar;

import java.util.List;

/**
 * Browses the past exam questions of a keypoint (extras "course_id" and "keypoint", JSON), one
 * solution a page, outside any exercise. The page last seen is kept per keypoint and opened again.
 */
public class GiantSolutionActivity extends BaseCourseActivity implements BroadcastConfig.BroadcastCallback {
	/**
	 * Phase key under which BrowseLogic keeps the position, together with the course id and the
	 * keypoint id.
	 */
	private static final String BROWSE_PHASE = "giant";

	@ViewId(R.id.pager)
	private ViewPager viewPager;
	@ViewId(R.id.bar_solution)
	private SearchSolutionBar solutionBar;

	private int[] questionIds;
	private SolutionPrefetcher solutionPrefetcher;

	private final UniSolutionFragment.SolutionFragmentDelegate solutionFragmentDelegate
			= new UniSolutionFragment.SolutionFragmentDelegate() {
		@Override
		public QuestionWithSolution getSolution(int arrayIndex) {
			// Both delegate lookups read solutionPrefetcher, so they work only after
			// renderSolutions has set it.
			return solutionPrefetcher.tryToGet(arrayIndex);
		}

		@Override
		public void getSolutionAsync(int arrayIndex) {
			solutionPrefetcher.prefetch(arrayIndex);
		}

		/**
		 * Browsed questions were not answered.
		 */
		@Override
		public UserAnswer getUserAnswer(int arrayIndex) {
			return null;
		}
	};

	private final QuestionBar.QuestionBarDelegate barDelegate = new QuestionBar.QuestionBarDelegate() {
		@Override
		public void onBackClick() {
			onBackPressed();
		}

		@Override
		public void onCollectClick(boolean collected) {
			// collected is the bar's new state: true collects the current page's question id,
			// false uncollects it.
			if (collected) {
				getQuestionLogic().collectQuestion(getActivity(), getCourseId(), getCurrentQuestionId());
			} else {
				getQuestionLogic().unCollectQuestion(getActivity(), getCourseId(), getCurrentQuestionId());
			}
		}

		// this bar shows only back and collect
		@Override
		public void onAnswerCardClick() {
		}

		@Override
		public void onMoreClick(int positionX) {
		}

		@Override
		public void onScratchClick() {
		}

		@Override
		public void onTimeClick() {
		}

		@Override
		public void onRemoveClick() {
		}

		@Override
		public void onBrowseProgressClick(int position) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bar is bound before loading starts, so its clicks reach barDelegate.
		barDelegate.delegate(solutionBar);
		loadQuestionIds();
	}

	protected void loadQuestionIds() {
		final Keypoint keypoint = JsonMapper.readValue(getIntent().getStringExtra("keypoint"), Keypoint.class);
		new ListGiantQuestionIdsApi(getCourseId(), keypoint.getId()) {
			@Override
			protected void onSuccess(List<Integer> result) {
				super.onSuccess(result);
				// Unboxes the Integer list into an int array, so [12, 40] becomes {12, 40}; an
				// empty result gives a zero-length array and a pager with no pages.
				int[] ids = new int[result.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = result.get(i);
				}
				// The stored progress for this course, phase and keypoint becomes the page to
				// open.
				renderSolutions(ids, BrowseLogic.getInstance().getProgress(getCourseId(), BROWSE_PHASE, keypoint.getId()));
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return LoadingSolutionDialog.class;
			}
		}.call(getActivity());

		// Each selected page is written back as progress, so reopening the same keypoint lands on
		// it.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				renderBar();
				BrowseLogic.getInstance().setProgress(getCourseId(), BROWSE_PHASE, keypoint.getId(), position);
			}
		});
	}

	protected void renderSolutions(int[] ids, int currentIndex) {
		questionIds = ids;
		// Exercise id 0 and true (the exerciseIndependent parameter seen in SolutionActivity)
		// fetch solutions outside any exercise; the array has one empty slot per id.
		solutionPrefetcher = new SolutionPrefetcher(this, getUserLogic().getUserQuizId(), getCourseId(), 0, true,
				ids, new QuestionWithSolution[ids.length]);
		viewPager.setAdapter(new FbFragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each page fragment gets its position and exercise id 0, and it reads its data
				// through the shared delegate.
				UniSolutionFragment fragment = UniSolutionFragment.newInstance(position, 0);
				solutionFragmentDelegate.delegate(fragment);
				return fragment;
			}

			@Override
			public int getCount() {
				return questionIds.length;
			}
		});
		// A stored index past the list falls back to page 0: index 7 with only 5 ids opens page 0.
		viewPager.setCurrentItem(currentIndex < ids.length ? currentIndex : 0);
		// Called directly because selecting the page already shown, such as page 0, does not fire
		// onPageSelected.
		renderBar();
	}

	private int getCurrentQuestionId() {
		return questionIds[viewPager.getCurrentItem()];
	}

	private void renderBar() {
		// Guards against the time before renderSolutions and against an empty id list, where
		// getCurrentQuestionId would have no element to read.
		if (questionIds != null && questionIds.length > 0) {
			solutionBar.render(getQuestionLogic().tryToGetCollect(getCourseId(), getCurrentQuestionId()));
		}
	}

	@Override
	public void onRestoreFragmentState(Fragment fragment, Bundle savedState) {
		super.onRestoreFragmentState(fragment, savedState);
		if (fragment instanceof UniSolutionFragment) {
			// Fragments restored by the system do not pass through getItem, so the delegate is
			// bound to them here.
			solutionFragmentDelegate.delegate((UniSolutionFragment) fragment);
		}
	}

	@Override
	public BroadcastConfig onCreateBroadcastConfig() {
		// Adds "update.collect" to the inherited broadcast config so collect changes made
		// elsewhere refresh the bar.
		return super.onCreateBroadcastConfig().addConfig("update.collect", this);
	}

	@Override
	public void onBroadcast(Intent intent) {
		if (intent.getAction().equals("update.collect")) {
			renderBar();
		} else {
			super.onBroadcast(intent);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_giant_solution;
	}

	public static class LoadingSolutionDialog extends ProgressDialogFragment {
	}
}
