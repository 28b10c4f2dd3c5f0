/*
 * Shows the answer card in answering mode by extending the base card: it makes the commit button
 * visible, routes its taps to the delegate, and titles the card with the exercise's sheet name.
 * Both the button and the title cast the base delegate, so it must be a
 * QuestionAnswerCardFragmentDelegate.
 */
package com.vallenix.android.uni.fragment;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.uni.data.question.Exercise;

/**
 * The answer card while answering: titled with the sheet's name, with a button to submit the
 * exercise.
 */
public class QuestionAnswerCardFragment extends BaseAnswerCardFragment {

	@Override
	protected void afterViewsInflate() {
		super.afterViewsInflate();
		commitButton.setVisibility(View.VISIBLE);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QuestionAnswerCardFragmentDelegate) delegate).onCommitButtonClicked();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read in onActivityCreated rather than when views inflate, so the delegate is asked once
		// the fragment's activity exists.
		Exercise exercise = ((QuestionAnswerCardFragmentDelegate) delegate).getExercise();
		titleView.setText(exercise.getSheet().getName());
	}

	public static abstract class QuestionAnswerCardFragmentDelegate extends AnswerCardFragmentDelegate {

		public abstract Exercise getExercise();

		public abstract void onCommitButtonClicked();
	}
}
