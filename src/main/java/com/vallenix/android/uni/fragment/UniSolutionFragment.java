/*
 * Renders a question's solution page from the delegate's solution and user answer. render fills,
 * in order, the material, type and source, the text, the marked options, a line comparing the
 * correct and the user's answers, how all users did from the memory store's question meta, the
 * solution, up to five accessories, keypoints, flags and the note. Every section with no content
 * is hidden. The note comes from the memory store when present and is read again on resume, so an
 * edit made on the note screen shows on return. Theme and text size changes re-render the page
 * from the last question.
 */
package com.vallenix.android.uni.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.font.FontPlugin;
import com.vallenix.android.common.util.ArrayUtils;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.question.Answer;
import com.vallenix.android.uni.data.question.UserAnswer;
import com.vallenix.android.uni.data.question.note.Note;
import com.vallenix.android.uni.data.question.solution.IdName;
import com.vallenix.android.uni.data.question.solution.LabelContentAccessory;
import com.vallenix.android.uni.data.question.solution.QuestionMeta;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.fragment.base.BaseQuestionFragment;
import com.vallenix.android.uni.ui.UniUbbView;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.android.uni.util.QuestionUtils;
import com.vallenix.android.uni.util.UniAnswerUtils;

/**
 * One question with its solution: the question and options with the correct and the user's
 * choices marked, the answers compared, how all users did, the solution with its accessories,
 * keypoints and tags, and the user's note, which can be edited.
 */
public class UniSolutionFragment extends BaseQuestionFragment<QuestionWithSolution> {
	/**
	 * Option texts used when a true or false question comes without options of its own.
	 */
	private static final String[] TRUE_OR_FALSE_OPTIONS = {"正确", "错误"};
	private static final int MATERIAL_UBB_INDEX = 0;
	private static final int CONTENT_UBB_INDEX = 1;
	private static final int SOLUTION_UBB_INDEX = 2;
	private static final int ACCESSORY_UBB_INDEX = 3;
	/**
	 * The five accessories take indices 3 to 7, so options start at 10 to keep their indices
	 * apart; option C renders with index 12.
	 */
	private static final int OPTION_UBB_INDEX = 10;

	@ViewId(R.id.ubb_material)
	private UniUbbView materialView;
	@ViewId(R.id.text_question_type)
	private TextView typeView;
	@ViewId(R.id.text_source)
	private TextView sourceView;
	@ViewId(R.id.ubb_question)
	private UniUbbView contentView;
	@ViewId(R.id.container_options)
	private LinearLayout optionsContainer;
	@ViewId(R.id.text_answer)
	private TextView answerView;
	@ViewId(R.id.text_meta)
	private TextView metaView;
	@ViewId(R.id.ubb_solution)
	private UniUbbView solutionView;
	@ViewId(R.id.container_accessories)
	private LinearLayout accessoriesContainer;
	@ViewId(R.id.text_keypoints)
	private TextView keypointsView;
	@ViewId(R.id.text_flags)
	private TextView flagsView;
	@ViewId(R.id.container_note)
	private View noteContainer;
	@ViewId(R.id.text_note)
	private TextView noteView;
	@ViewId(R.id.btn_note)
	private TextView noteButton;

	private SolutionFragmentDelegate delegate;
	private QuestionWithSolution question;
	/**
	 * Notes show unless setNoteVisiable turns them off.
	 */
	private boolean noteVisible = true;

	/**
	 * Position and exercise go into the fragment's arguments, which Android keeps when it
	 * re-creates the fragment.
	 */
	public static UniSolutionFragment newInstance(int arrayIndex, int exerciseId) {
		UniSolutionFragment fragment = new UniSolutionFragment();
		Bundle args = new Bundle();
		args.putInt("arrayIndex", arrayIndex);
		args.putInt("exerciseId", exerciseId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int layoutId() {
		return R.layout.fragment_uni_solution;
	}

	@Override
	protected void afterViewsInflate() {
		super.afterViewsInflate();
		noteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An existing note is opened for editing; without one the editor is opened with
				// the question id to create a new note.
				Note note = getNote();
				if (note != null) {
					ActivityUtils.toNoteEdit(getActivity(), getCourseId(), note, null);
				} else {
					ActivityUtils.toNoteEdit(getActivity(), getCourseId(), question.getId(), null);
				}
			}
		});
	}

	@Override
	protected QuestionWithSolution getQuestion() {
		return delegate.getSolution(arrayIndex);
	}

	@Override
	protected void getQuestionAsync() {
		delegate.getSolutionAsync(arrayIndex);
	}

	/**
	 * The course of the screen, from its "course_id" extra.
	 */
	private int getCourseId() {
		// Gives 0 when the activity's intent has no "course_id" extra.
		return getActivity().getIntent().getIntExtra("course_id", 0);
	}

	@Override
	protected void render(int exerciseId, QuestionWithSolution question) {
		this.question = question;
		ubbs = null;
		if (question.getMaterial() != null) {
			materialView.setVisibility(View.VISIBLE);
			renderUbb(materialView, MATERIAL_UBB_INDEX, question.getMaterial().getContent());
		} else {
			materialView.setVisibility(View.GONE);
		}
		if (QuestionUtils.showQuestionType(question.getType())) {
			typeView.setVisibility(View.VISIBLE);
			typeView.setText(QuestionUtils.getTypeString(question.getType()));
		} else {
			typeView.setVisibility(View.GONE);
		}
		showText(sourceView, question.getSource());
		renderUbb(contentView, CONTENT_UBB_INDEX, question.getContent());

		UserAnswer userAnswer = delegate.getUserAnswer(arrayIndex);
		// A user answer that is not available is treated as no answer, so options show only the
		// correct one and the answer line says it was not answered.
		Answer answer = QuestionUtils.isUserAnswerAvailable(userAnswer) ? userAnswer.getAnswer() : null;
		renderOptions(answer);
		renderAnswer(answer);
		renderMeta();

		renderUbb(solutionView, SOLUTION_UBB_INDEX, StringUtils.isNotBlank(question.getSolution())
				? question.getSolution() : "暂无解析");
		renderAccessories();
		showText(keypointsView, joinNames(question.getKeypoints()));
		showText(flagsView, QuestionUtils.getFlagString(question.getFlags()));
		renderNote();
	}

	private void renderUbb(UniUbbView ubbView, int ubbIndex, String ubb) {
		ubbView.setTextColorId(R.color.text_question);
		ubbView.setTextSize(UIUtils.sp2pix(FontPlugin.getInstance().getSize()));
		ubbView.render(exerciseId, question.getId(), ubbIndex, ubb);
		addToUbbs(ubbView);
	}

	private void showText(TextView view, String text) {
		// Hides blank text, so a null from joinNames or getFlagString removes that line.
		if (StringUtils.isNotBlank(text)) {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private static String joinNames(IdName[] idNames) {
		// Returns null for no keypoints, which showText turns into a hidden view.
		if (ArrayUtils.isEmpty(idNames)) {
			return null;
		}
		StringBuilder sb = new StringBuilder("考点：");
		for (int i = 0; i < idNames.length; i++) {
			if (i > 0) {
				sb.append("，");
			}
			// For example names A and B give "考点：A，B".
			sb.append(idNames[i].getName());
		}
		return sb.toString();
	}

	/**
	 * Options of choice questions: a correct option gets the correct label, a wrong choice of the
	 * user the wrong label.
	 */
	private void renderOptions(Answer answer) {
		optionsContainer.removeAllViews();
		// Non-choice questions keep the container empty.
		if (UniAnswerUtils.getAnswerTypeByQuestionType(question.getType()) != Answer.TYPE_CHOICE) {
			return;
		}
		String[] options = question.getOptions();
		if (QuestionUtils.isTrueOrFalseType(question.getType()) && (options == null || options.length == 0)) {
			options = TRUE_OR_FALSE_OPTIONS;
		}
		int[] correct = question.getCorrectAnswer() == null ? null : question.getCorrectAnswer().getChoices();
		int[] chosen = answer == null ? null : answer.getChoices();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < options.length; i++) {
			View optionView = inflater.inflate(R.layout.view_question_option, optionsContainer, false);
			TextView labelView = (TextView) optionView.findViewById(R.id.text_option_label);
			labelView.setText(String.valueOf((char) ('A' + i)));
			int backgroundId = R.drawable.bg_option_label;
			int textColorId = R.color.text_option_label;
			// The correct mark wins: with correct {1} and chosen {2}, B gets the correct label, C
			// the wrong label and the others stay plain; a chosen option that is correct only
			// shows correct.
			if (contains(correct, i)) {
				backgroundId = R.drawable.bg_option_label_correct;
				textColorId = R.color.text_option_label_checked;
			} else if (contains(chosen, i)) {
				backgroundId = R.drawable.bg_option_label_wrong;
				textColorId = R.color.text_option_label_checked;
			}
			getThemePlugin().applyBackgroundDrawable(labelView, backgroundId).applyTextColor(labelView, textColorId);
			renderUbb((UniUbbView) optionView.findViewById(R.id.ubb_option), OPTION_UBB_INDEX + i, options[i]);
			optionsContainer.addView(optionView);
		}
	}

	/**
	 * A null array contains nothing.
	 */
	private static boolean contains(int[] array, int value) {
		if (array != null) {
			for (int each : array) {
				if (each == value) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * "正确答案 …，你的答案 …" for questions that take an answer; nothing for the others.
	 */
	private void renderAnswer(Answer answer) {
		int answerType = UniAnswerUtils.getAnswerTypeByQuestionType(question.getType());
		// The line is hidden both for questions without an answer type and when no correct answer
		// came with the solution.
		if (answerType == Answer.TYPE_NONE || question.getCorrectAnswer() == null) {
			answerView.setVisibility(View.GONE);
			return;
		}
		answerView.setVisibility(View.VISIBLE);
		String text = "正确答案：" + formatAnswer(question.getCorrectAnswer());
		if (answer == null || !answer.isAnswered()) {
			text += "，你未作答";
		} else {
			text += "，你的答案：" + formatAnswer(answer);
		}
		answerView.setText(text);
	}

	private static String formatAnswer(Answer answer) {
		StringBuilder sb = new StringBuilder();
		if (answer.getType() == Answer.TYPE_CHOICE && answer.getChoices() != null) {
			for (int choice : answer.getChoices()) {
				// Choices are zero based, so {0, 2} is written "AC".
				sb.append((char) ('A' + choice));
			}
		} else if (answer.getType() == Answer.TYPE_BLANK_FILLING && answer.getBlanks() != null) {
			for (int i = 0; i < answer.getBlanks().length; i++) {
				if (i > 0) {
					// Blanks are joined with a full-width semicolon, so ["x", "y"] becomes "x；y";
					// any other type formats as an empty string.
					sb.append("；");
				}
				sb.append(answer.getBlanks()[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * How all users did, once the question meta has been synced.
	 */
	private void renderMeta() {
		QuestionMeta meta = DataSource.getInstance().getMemStore().getQuestionMeta(getCourseId(), question.getId());
		// No answers yet means no ratio worth showing, so the line is hidden.
		if (meta == null || meta.getAnswerCount() == 0) {
			metaView.setVisibility(View.GONE);
		} else {
			metaView.setVisibility(View.VISIBLE);
			metaView.setText(String.format("全站作答%d次，正确率%d%%", meta.getAnswerCount(),
					Math.round(meta.getCorrectRatio() * 100)));
		}
	}

	private void renderAccessories() {
		accessoriesContainer.removeAllViews();
		// The fixed order sets the order of the sections on screen and gives each its own UBB
		// index from ACCESSORY_UBB_INDEX.
		addAccessory("技巧", QuestionUtils.getTrickAccessory(question.getSolutionAccessories()), 0);
		addAccessory("速解", QuestionUtils.getQuickSolutionAccessory(question.getSolutionAccessories()), 1);
		addAccessory("翻译", QuestionUtils.getTranslateAccessory(question.getSolutionAccessories()), 2);
		addAccessory("拓展", QuestionUtils.getExpandAccessory(question.getSolutionAccessories()), 3);
		addAccessory("说明", QuestionUtils.getExplainAccessory(question.getSolutionAccessories()), 4);
	}

	private void addAccessory(String title, LabelContentAccessory accessory, int index) {
		// A missing accessory adds no section, but the next ones keep their fixed indices.
		if (accessory == null) {
			return;
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_solution_section, accessoriesContainer, false);
		TextView titleView = (TextView) view.findViewById(R.id.text_section_title);
		titleView.setText(title);
		getThemePlugin().applyTextColor(titleView, R.color.text_solution_section);
		renderUbb((UniUbbView) view.findViewById(R.id.ubb_section), ACCESSORY_UBB_INDEX + index, accessory.getContent());
		accessoriesContainer.addView(view);
	}

	/**
	 * The note kept in memory, which edits and syncs update, else the one that came with the
	 * solution.
	 */
	private Note getNote() {
		Note note = DataSource.getInstance().getMemStore().getNote(getCourseId(), question.getId());
		return note != null ? note : question.getNote();
	}

	private void renderNote() {
		if (!noteVisible) {
			noteContainer.setVisibility(View.GONE);
			return;
		}
		noteContainer.setVisibility(View.VISIBLE);
		Note note = getNote();
		// A note with blank content is shown as no note, with the add label instead of the edit
		// label.
		if (note != null && StringUtils.isNotBlank(note.getContent())) {
			noteView.setText(note.getContent());
			noteButton.setText("编辑笔记");
		} else {
			noteView.setText("还没有笔记");
			noteButton.setText("添加笔记");
		}
	}

	/**
	 * Mock exam solutions have no notes.
	 */
	public void setNoteVisiable(boolean visible) {
		this.noteVisible = visible;
		// Before the first render only the flag is stored; render applies it later through
		// renderNote.
		if (question != null) {
			renderNote();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from editing the note.
		if (question != null) {
			// getNote reads the memory store again, where an edit made on the note screen is
			// found.
			renderNote();
		}
	}

	@Override
	public BroadcastConfig onCreateBroadcastConfig() {
		// The solution page listens only for text size changes; other broadcasts go to the base
		// class.
		return super.onCreateBroadcastConfig().addConfig("update.text.size", this);
	}

	@Override
	public void onBroadcast(Intent intent) {
		if (intent.getAction().equals("update.text.size")) {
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
		getThemePlugin().applyTextColor(typeView, R.color.text_question_type)
				.applyTextColor(sourceView, R.color.text_question_source)
				.applyTextColor(answerView, R.color.text_question)
				.applyTextColor(metaView, R.color.text_question_source)
				.applyTextColor(keypointsView, R.color.text_question)
				.applyTextColor(flagsView, R.color.text_question)
				.applyTextColor(noteView, R.color.text_question)
				.applyTextColor(noteButton, R.color.text_solution_section);
		// Re-rendering repaints the option labels and section titles that render sets through the
		// theme plugin.
		if (question != null) {
			render(exerciseId, question);
		}
	}

	public void setDelegate(SolutionFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Supplies the solutions and the user's answers of the screen.
	 */
	public static abstract class SolutionFragmentDelegate {

		/**
		 * Binds this delegate to the fragment; call it before the fragment renders, since render
		 * and the question lookups use the delegate without a null check.
		 */
		public void delegate(UniSolutionFragment fragment) {
			fragment.setDelegate(this);
		}

		/**
		 * null while the solution is being fetched.
		 */
		public abstract QuestionWithSolution getSolution(int arrayIndex);

		/**
		 * Fetches the solution; its arrival is broadcast as "got.question".
		 */
		public abstract void getSolutionAsync(int arrayIndex);

		/**
		 * null when the user did not answer, or the screen shows no answers.
		 */
		public abstract UserAnswer getUserAnswer(int arrayIndex);
	}
}
