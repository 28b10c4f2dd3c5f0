package com.vallenix.android.uni.ui.question;

import android.os.Bundle;

import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;

/**
 * Shown while the answering timer is paused: how many of the questions that take an answer are
 * done. Its button and cancelling both go on answering.
 */
public class QuestionPauseDialog extends AlertDialogFragment {
	private static final String ARG_ANSWERABLE_COUNT = "answerable_count";
	private static final String ARG_FINISHED_COUNT = "finished_count";

	public static Bundle newBundle(int answerableCount, int finishedCount) {
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_ANSWERABLE_COUNT, answerableCount);
		bundle.putInt(ARG_FINISHED_COUNT, finishedCount);
		return bundle;
	}

	@Override
	protected String getTitle() {
		return "休息一下";
	}

	@Override
	protected String getMessage() {
		int answerableCount = getArguments().getInt(ARG_ANSWERABLE_COUNT);
		int finishedCount = getArguments().getInt(ARG_FINISHED_COUNT);
		return String.format("共%d道题，已做%d道，还剩%d道", answerableCount, finishedCount,
				answerableCount - finishedCount);
	}

	@Override
	protected String getPositiveButtonLabel() {
		return "继续做题";
	}

	@Override
	protected String getNegativeButtonLabel() {
		return null;
	}
}
