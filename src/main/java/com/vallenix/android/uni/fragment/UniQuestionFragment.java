/*
 * Renders one question of an exercise for answering and sends each answer change back through the
 * delegate. render fills the material panel, type, source, text and an answer panel of choice
 * options or blank inputs, all from the delegate's question and its stored user answer. Struck out
 * options are kept per exercise and question in ExerciseLogic. The material panel's height and
 * scroll are saved and restored through the delegate, keyed by the hash of the material text, so
 * every page with the same material shares them. Broadcasts and theme changes re-render from the
 * question last rendered.
 */
package com.vallenix.android.uni.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.font.FontPlugin;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.question.Answer;
import com.vallenix.android.uni.data.question.Material;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.fragment.base.BaseQuestionFragment;
import com.vallenix.android.uni.logic.ExerciseLogic;
import com.vallenix.android.uni.logic.ExerciseWrapper;
import com.vallenix.android.uni.ui.UniUbbView;
import com.vallenix.android.uni.util.QuestionUtils;
import com.vallenix.android.uni.util.UniAnswerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * One question while answering: its material (in a panel whose height can be dragged), type,
 * text and the answer panel. A choice is stored at once; filled blanks are stored when the page
 * is left. A long press on an option strikes it out.
 */
public class UniQuestionFragment extends BaseQuestionFragment<QuestionWithSolution> {
	/**
	 * Option texts used when a true or false question comes without options of its own.
	 */
	private static final String[] TRUE_OR_FALSE_OPTIONS = {"正确", "错误"};
	/**
	 * UBB index of the material and of the question text; options follow from OPTION_UBB_INDEX.
	 */
	private static final int MATERIAL_UBB_INDEX = 0;
	/**
	 * Each UBB view is rendered with its index within the question, so option i uses 2 + i; for
	 * example the third option, C, has index 4.
	 */
	private static final int CONTENT_UBB_INDEX = 1;
	private static final int OPTION_UBB_INDEX = 2;

	@ViewId(R.id.container_material)
	private View materialContainer;
	@ViewId(R.id.scroll_material)
	private ScrollView materialScroll;
	@ViewId(R.id.ubb_material)
	private UniUbbView materialView;
	@ViewId(R.id.handle_material)
	private View materialHandle;
	@ViewId(R.id.text_question_type)
	private TextView typeView;
	@ViewId(R.id.text_optional)
	private TextView optionalView;
	@ViewId(R.id.text_source)
	private TextView sourceView;
	@ViewId(R.id.ubb_question)
	private UniUbbView contentView;
	@ViewId(R.id.container_options)
	private LinearLayout optionsContainer;

	/**
	 * Set through setDelegate or QuestionFragmentDelegate.delegate; nearly every method uses it
	 * without a null check.
	 */
	private QuestionFragmentDelegate delegate;
	private QuestionWithSolution question;
	/**
	 * Set by renderAnswerPanel and checked by commitBlanks, so blanks are only stored for blank
	 * filling questions.
	 */
	private int answerType;
	private String[] options;
	/**
	 * Loaded from ExerciseLogic on each options render, toggled by long presses and written back
	 * as an array.
	 */
	private Set<Integer> excludedOptions;
	/**
	 * Holds the inputs in blank order; index i of this list becomes index i of the stored blanks.
	 */
	private List<EditText> blankViews = new ArrayList<EditText>();
	/**
	 * The last scroll position seen or restored, used to skip tree scroll callbacks that did not
	 * move the material.
	 */
	private int lastMaterialScrollY;
	private ViewTreeObserver.OnScrollChangedListener materialScrollListener;

	@Override
	protected int layoutId() {
		return R.layout.fragment_uni_question;
	}

	@Override
	protected void afterViewsInflate() {
		super.afterViewsInflate();
		materialHandle.setOnTouchListener(new View.OnTouchListener() {
			private float startY;
			private int startHeight;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Raw screen coordinates are used because the handle itself moves while
						// the panel below it resizes.
						startY = event.getRawY();
						startHeight = materialScroll.getHeight();
						// Consuming the down event is what makes the following move and up events
						// reach this listener.
						return true;
					case MotionEvent.ACTION_MOVE:
						// The panel keeps at least a line and leaves room for the question below.
						int minHeight = UIUtils.dip2pix(48);
						int maxHeight = getView().getHeight() - materialHandle.getHeight() - UIUtils.dip2pix(96);
						// For example a panel of 600 px dragged down 150 px asks for 750 px before
						// clamping; if maxHeight falls below minHeight, Math.max picks minHeight.
						int height = startHeight + (int) (event.getRawY() - startY);
						setMaterialHeight(Math.max(minHeight, Math.min(maxHeight, height)));
						return true;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// The height is reported once the drag ends, not on each move.
						reportMaterialUi();
						return true;
					default:
						return false;
				}
			}
		});
		materialScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// The observer belongs to the whole view tree, so it fires when any view scrolls;
				// only a change of the material's own position is reported.
				if (materialScroll.getScrollY() != lastMaterialScrollY) {
					lastMaterialScrollY = materialScroll.getScrollY();
					reportMaterialUi();
				}
			}
		};
		materialScroll.getViewTreeObserver().addOnScrollChangedListener(materialScrollListener);
	}

	@Override
	public void onDestroyView() {
		if (materialScrollListener != null) {
			ViewTreeObserver observer = materialScroll.getViewTreeObserver();
			// Removing from an observer that is no longer alive throws IllegalStateException.
			if (observer.isAlive()) {
				observer.removeOnScrollChangedListener(materialScrollListener);
			}
			materialScrollListener = null;
		}
		super.onDestroyView();
	}

	@Override
	protected QuestionWithSolution getQuestion() {
		// arrayIndex is the page's position, held by the base class.
		return delegate.getQuestion(arrayIndex);
	}

	@Override
	protected void getQuestionAsync() {
		delegate.getQuestionAsync(arrayIndex);
	}

	@Override
	protected void render(int exerciseId, QuestionWithSolution question) {
		this.question = question;
		// Reset before renderUbb adds each view of this render through addToUbbs.
		ubbs = null;
		Material material = question.getMaterial();
		if (material != null) {
			materialContainer.setVisibility(View.VISIBLE);
			renderUbb(materialView, MATERIAL_UBB_INDEX, material.getContent());
			// Applied after the material is rendered so the restored scroll is posted behind its
			// content.
			applyMaterialUi();
		} else {
			materialContainer.setVisibility(View.GONE);
		}

		if (QuestionUtils.showQuestionType(question.getType())) {
			typeView.setVisibility(View.VISIBLE);
			typeView.setText(QuestionUtils.getTypeString(question.getType()));
		} else {
			typeView.setVisibility(View.GONE);
		}
		// isOptional and showShortSource are asked on each render, so a re-render picks up their
		// current values.
		optionalView.setVisibility(delegate.isOptional(arrayIndex) ? View.VISIBLE : View.GONE);
		if (delegate.showShortSource() && StringUtils.isNotBlank(question.getSource())) {
			sourceView.setVisibility(View.VISIBLE);
			sourceView.setText(question.getSource());
		} else {
			sourceView.setVisibility(View.GONE);
		}
		renderUbb(contentView, CONTENT_UBB_INDEX, question.getContent());
		renderAnswerPanel();
	}

	private void renderUbb(UniUbbView ubbView, int ubbIndex, String ubb) {
		ubbView.setTextColorId(R.color.text_question);
		// The font size setting is in sp and converted to pixels on each render, which is how the
		// "update.text.size" broadcast takes effect.
		ubbView.setTextSize(UIUtils.sp2pix(FontPlugin.getInstance().getSize()));
		ubbView.render(exerciseId, question.getId(), ubbIndex, ubb);
		addToUbbs(ubbView);
	}

	// ---------------------------- answer panel ----------------------------

	private Answer getStoredAnswer() {
		UserAnswer userAnswer = delegate.getExerciseWrapper().getUserAnswer(arrayIndex);
		// Returns null when there is no usable answer, which the renderers treat as nothing chosen
		// or filled.
		return QuestionUtils.isUserAnswerAvailable(userAnswer) ? userAnswer.getAnswer() : null;
	}

	private void renderAnswerPanel() {
		// Clearing both first keeps a re-render from adding a second set of options or blanks.
		optionsContainer.removeAllViews();
		blankViews.clear();
		answerType = UniAnswerUtils.getAnswerTypeByQuestionType(question.getType());
		Answer answer = getStoredAnswer();
		// Question types whose answer type is neither choice nor blank filling leave the panel
		// empty.
		if (answerType == Answer.TYPE_CHOICE) {
			renderOptions(answer);
		} else if (answerType == Answer.TYPE_BLANK_FILLING) {
			renderBlanks(answer);
		}
	}

	private void renderOptions(Answer answer) {
		options = question.getOptions();
		if (QuestionUtils.isTrueOrFalseType(question.getType()) && (options == null || options.length == 0)) {
			options = TRUE_OR_FALSE_OPTIONS;
		}
		excludedOptions = ExerciseLogic.getInstance().getExcludeAnswers(exerciseId, question.getId());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Options are labelled from A by position, so i = 2 gives "C"; the child index in
		// optionsContainer is the option index used by the choices.
		for (int i = 0; i < options.length; i++) {
			final int index = i;
			View optionView = inflater.inflate(R.layout.view_question_option, optionsContainer, false);
			TextView labelView = (TextView) optionView.findViewById(R.id.text_option_label);
			labelView.setText(String.valueOf((char) ('A' + i)));
			renderUbb((UniUbbView) optionView.findViewById(R.id.ubb_option), OPTION_UBB_INDEX + i, options[i]);
			optionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionClick(index);
				}
			});
			optionView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					onOptionLongClick(index);
					// Returning true consumes the long press, so the click listener does not also
					// choose the option.
					return true;
				}
			});
			optionsContainer.addView(optionView);
		}
		renderOptionStates(answer);
	}

	/**
	 * Chosen options get the checked label; struck out ones are greyed with a line through the
	 * label.
	 */
	private void renderOptionStates(Answer answer) {
		// A missing answer or missing choices is treated as an empty selection.
		int[] choices = answer == null || answer.getChoices() == null ? new int[0] : answer.getChoices();
		for (int i = 0; i < optionsContainer.getChildCount(); i++) {
			View optionView = optionsContainer.getChildAt(i);
			TextView labelView = (TextView) optionView.findViewById(R.id.text_option_label);
			boolean chosen = false;
			for (int choice : choices) {
				if (choice == i) {
					chosen = true;
				}
			}
			boolean excluded = excludedOptions.contains(i);
			getThemePlugin().applyBackgroundDrawable(labelView,
					chosen ? R.drawable.bg_option_label_checked : R.drawable.bg_option_label)
					.applyTextColor(labelView, chosen ? R.color.text_option_label_checked : R.color.text_option_label);
			labelView.setPaintFlags(excluded ? labelView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
					: labelView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			// Strikeout and alpha are set or cleared on every pass, so a view that was struck out
			// is restored when the option is toggled back.
			optionView.setAlpha(excluded ? 0.4f : 1f);
		}
	}

	/**
	 * A struck out option cannot be chosen. Questions with one answer take the tapped option;
	 * multiple and uncertain choice toggle it.
	 */
	private void onOptionClick(int index) {
		if (excludedOptions.contains(index)) {
			return;
		}
		Answer stored = getStoredAnswer();
		List<Integer> choices = new ArrayList<Integer>();
		int type = question.getType();
		// For example stored choices {2, 0} and a tap on 1 give [2, 0, 1], sorted to [0, 1, 2];
		// tapping 2 again would drop it and leave [0, 1]. A single choice tap on 3 gives [3]
		// whatever was stored.
		if (QuestionUtils.isMultiChoiceType(type) || QuestionUtils.isUncertainChoiceType(type)) {
			if (stored != null && stored.getChoices() != null) {
				for (int choice : stored.getChoices()) {
					choices.add(choice);
				}
			}
			if (choices.contains(index)) {
				// Boxed so List removes by value; remove(int) would remove by position instead.
				choices.remove(Integer.valueOf(index));
			} else {
				choices.add(index);
			}
		} else {
			choices.add(index);
		}
		int[] sorted = new int[choices.size()];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = choices.get(i);
		}
		Arrays.sort(sorted);
		Answer answer = new Answer(Answer.TYPE_CHOICE);
		answer.setChoices(sorted);
		delegate.onAnswerChanged(arrayIndex, answer);
		// The new answer is drawn directly rather than read back from the wrapper.
		renderOptionStates(answer);
	}

	private void onOptionLongClick(int index) {
		if (excludedOptions.contains(index)) {
			excludedOptions.remove(index);
		} else {
			// Each long press toggles the strikeout; it does not change the choices.
			excludedOptions.add(index);
		}
		int[] excludes = new int[excludedOptions.size()];
		int i = 0;
		// The array follows the set's iteration order, so its order carries no meaning.
		for (int each : excludedOptions) {
			excludes[i++] = each;
		}
		ExerciseLogic.getInstance().setExcludeAnswers(exerciseId, question.getId(), excludes);
		// Re-rendered from the stored answer, since striking out does not create an answer.
		renderOptionStates(getStoredAnswer());
	}

	/**
	 * One input per blank of the correct answer, or a single one when it is not known.
	 */
	private void renderBlanks(Answer answer) {
		int count = question.getCorrectAnswer() != null && question.getCorrectAnswer().getBlanks() != null
				? question.getCorrectAnswer().getBlanks().length : 1;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < count; i++) {
			View blankView = inflater.inflate(R.layout.view_question_blank, optionsContainer, false);
			((TextView) blankView.findViewById(R.id.text_blank_label)).setText("第" + (i + 1) + "空");
			EditText editText = (EditText) blankView.findViewById(R.id.edit_blank);
			// A stored answer with fewer blanks than inputs fills only the first ones; the rest
			// stay empty.
			if (answer != null && answer.getBlanks() != null && i < answer.getBlanks().length) {
				editText.setText(answer.getBlanks()[i]);
			}
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Each input commits all blanks, not only its own, when it loses focus.
					if (!hasFocus) {
						commitBlanks();
					}
				}
			});
			blankViews.add(editText);
			optionsContainer.addView(blankView);
		}
	}

	/**
	 * Stores the blanks only when they differ from the stored answer, so merely passing a page
	 * does not count as answering.
	 */
	private void commitBlanks() {
		// Guards calls before the first render and after the panel has become a choice panel.
		if (question == null || answerType != Answer.TYPE_BLANK_FILLING) {
			return;
		}
		String[] blanks = new String[blankViews.size()];
		for (int i = 0; i < blanks.length; i++) {
			blanks[i] = blankViews.get(i).getText().toString().trim();
		}
		Answer stored = getStoredAnswer();
		boolean changed = stored == null || stored.getBlanks() == null
				? QuestionUtils.isAnswered(blanks) : !Arrays.equals(stored.getBlanks(), blanks);
		if (changed) {
			Answer answer = new Answer(Answer.TYPE_BLANK_FILLING);
			answer.setBlanks(blanks);
			delegate.onAnswerChanged(arrayIndex, answer);
		}
	}

	/**
	 * Called when the page is left or covered: the blanks are stored and the keyboard goes away.
	 */
	public void onAnswerPause() {
		commitBlanks();
		// The keyboard is only hidden when the fragment still has a view, whose window token it
		// needs.
		if (getView() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	// ---------------------------- material panel ----------------------------

	private int getMaterialHashCode() {
		// Material of equal text gives an equal key, which is how pages of one material share a
		// panel state.
		return question.getMaterial().getContent().hashCode();
	}

	/**
	 * Questions sharing a material show it with the height and scroll it was last left at; at
	 * first it takes two fifths of the screen.
	 */
	private void applyMaterialUi() {
		int[] ui = delegate.getPrevMaterialUi(getMaterialHashCode());
		// A saved height of 0 falls back to two fifths of the screen, so on a screen 1920 px high
		// the panel starts at 768 px.
		int height = ui[0] > 0 ? ui[0] : getResources().getDisplayMetrics().heightPixels * 2 / 5;
		final int scrollY = ui[1];
		setMaterialHeight(height);
		// The scroll waits for the next layout pass, after the new height has been applied.
		materialScroll.post(new Runnable() {
			@Override
			public void run() {
				// Set before scrolling so the scroll listener sees no change and does not report
				// the restored position back.
				lastMaterialScrollY = scrollY;
				materialScroll.scrollTo(0, scrollY);
			}
		});
	}

	private void setMaterialHeight(int height) {
		ViewGroup.LayoutParams params = materialScroll.getLayoutParams();
		params.height = height;
		// Setting the params again requests a new layout with the changed height.
		materialScroll.setLayoutParams(params);
	}

	/**
	 * Only the page shown reports, so pages being laid out beside it do not overwrite its state.
	 */
	private void reportMaterialUi() {
		if (question != null && question.getMaterial() != null && delegate.getCurrentArrayIndex() == arrayIndex) {
			// The height stored is the one from the layout params, which setMaterialHeight keeps
			// in pixels.
			delegate.onMaterialUiChanged(getMaterialHashCode(), materialScroll.getLayoutParams().height,
					materialScroll.getScrollY());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The page coming into view takes over the material state left by the page before.
		if (isVisibleToUser && question != null && question.getMaterial() != null && getView() != null) {
			applyMaterialUi();
		}
	}

	// ---------------------------- broadcasts ----------------------------

	@Override
	public BroadcastConfig onCreateBroadcastConfig() {
		return super.onCreateBroadcastConfig().addConfig("update.option.panel", this)
				.addConfig("update.text.size", this);
	}

	@Override
	public void onBroadcast(Intent intent) {
		// A change of option panel settings re-renders only the answer panel; a text size change
		// re-renders the whole question.
		if (intent.getAction().equals("update.option.panel")) {
			if (question != null) {
				renderAnswerPanel();
			}
		} else if (intent.getAction().equals("update.text.size")) {
			if (question != null) {
				render(exerciseId, question);
			}
		} else {
			super.onBroadcast(intent);
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		getThemePlugin().applyBackgroundColor(materialContainer, R.color.bg_material)
				.applyBackgroundColor(materialHandle, R.color.bg_material_handle)
				.applyTextColor(typeView, R.color.text_question_type)
				.applyTextColor(optionalView, R.color.text_question_type)
				.applyTextColor(sourceView, R.color.text_question_source);
		if (question != null) {
			// Re-rendering repaints the option labels and UBB views that render sets through the
			// theme plugin.
			render(exerciseId, question);
		}
	}

	public void setDelegate(QuestionFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Supplies the question and the exercise, and takes the answers and the material panel state.
	 */
	public static abstract class QuestionFragmentDelegate {

		public void delegate(UniQuestionFragment fragment) {
			fragment.setDelegate(this);
		}

		/**
		 * Compared with this page's arrayIndex so that only the page shown saves material panel
		 * state.
		 */
		public abstract int getCurrentArrayIndex();

		/**
		 * null while the question is being fetched.
		 */
		public abstract QuestionWithSolution getQuestion(int arrayIndex);

		/**
		 * Fetches the question; its arrival is broadcast as "got.question".
		 */
		public abstract void getQuestionAsync(int arrayIndex);

		/**
		 * Called on each option tap and on each blank commit that found a change.
		 */
		public abstract void onAnswerChanged(int arrayIndex, Answer answer);

		/**
		 * Source of the stored answer that the panel is rendered and compared against.
		 */
		public abstract ExerciseWrapper getExerciseWrapper();

		public abstract boolean showShortSource();

		public abstract boolean isOptional(int arrayIndex);

		/**
		 * {height, scrollY} of the material panel; a height of 0 means none is saved.
		 */
		public abstract int[] getPrevMaterialUi(int materialHashCode);

		/**
		 * Receives the height and scrollY that getPrevMaterialUi later returns for the same
		 * material.
		 */
		public abstract void onMaterialUiChanged(int materialHashCode, int height, int scrollY);
	}
}
