/*
 * Edits the note of one question and saves it through the add, edit or delete API, chosen by the
 * note's id and the trimmed text. onCreate builds the note from the intent, fills the input with
 * its text and cursor, and the submit view passes the trimmed input to save. An id of 0 marks a
 * note that has no server id yet: blank text then only shows a toast, and other text adds the
 * note. For a note that has an id, other text edits it. Each success updates the question logic's
 * copy, sets the result and finishes.
 */
package com.vallenix.android.uni.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.question.note.AddNoteApi;
import com.vallenix.android.uni.api.question.note.DeleteNoteApi;
import com.vallenix.android.uni.api.question.note.EditNoteApi;
import com.vallenix.android.uni.data.question.note.Note;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;

/**
 * Writes the note of a question (started for result, request 12): the existing "note" (JSON) or a
 * new one for "questionId"; "note_append" is added after the text. Saving an emptied note deletes
 * it. The saved note is kept in memory, where the solution pages read it, and comes back as JSON
 * under "note" with RESULT_OK (absent when the note was deleted).
 */
public class NoteEditActivity extends BaseCourseActivity {

	@ViewId(R.id.input_note)
	private EditText noteInput;
	@ViewId(R.id.text_submit)
	private View submitView;

	private Note note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("note")) {
			note = JsonMapper.readValue(getIntent().getStringExtra("note"), Note.class);
		} else {
			note = new Note();
			// With no "questionId" extra, the new note gets question id 0.
			note.setQuestionId(getIntent().getIntExtra("questionId", 0));
		}
		// Blank or null content becomes "" first, so concatenating the append text never yields
		// "null", and whitespace-only text is dropped.
		String text = StringUtils.isBlank(note.getContent()) ? "" : note.getContent();
		if (getIntent().hasExtra("note_append")) {
			text += getIntent().getStringExtra("note_append");
		}
		noteInput.setText(text);
		// Places the cursor after the last character, after any appended text.
		noteInput.setSelection(text.length());

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(noteInput.getText().toString().trim());
			}
		});
	}

	private void save(String content) {
		if (StringUtils.isBlank(content)) {
			if (note.getId() == 0) {
				UIUtils.toast(getActivity(), "请输入笔记内容");
			} else {
				delete();
			}
			return;
		}
		// The content is set on the note before either request, so add and edit both send the new
		// text.
		note.setContent(content);
		if (note.getId() == 0) {
			new AddNoteApi(getCourseId(), note, null) {
				@Override
				protected void onSuccess(Note result) {
					super.onSuccess(result);
					afterSave(result);
				}

				@Override
				protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
					return SavingNoteDialog.class;
				}
			}.call(getActivity());
		} else {
			new EditNoteApi(getCourseId(), note.getId(), note) {
				@Override
				protected void onSuccess(Note result) {
					super.onSuccess(result);
					afterSave(result);
				}

				@Override
				protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
					return SavingNoteDialog.class;
				}
			}.call(getActivity());
		}
	}

	private void delete() {
		// Deletion is addressed by both the question id and the note id.
		new DeleteNoteApi(getCourseId(), note.getQuestionId(), note.getId()) {
			@Override
			protected void onSuccess(Void v) {
				super.onSuccess(v);
				// Removes the question logic's copy so pages reading it no longer see the note.
				getQuestionLogic().deleteNote(getCourseId(), note.getQuestionId());
				// No data intent is set, so the caller gets RESULT_OK without a "note" extra.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return SavingNoteDialog.class;
			}
		}.call(getActivity());
	}

	private void afterSave(Note saved) {
		getQuestionLogic().saveNote(getCourseId(), saved);
		// The returned JSON and the stored copy come from the note the server sent back, not from
		// the local object.
		setResult(RESULT_OK, new Intent().putExtra("note", saved.writeJson()));
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_note_edit;
	}

	public static class SavingNoteDialog extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return "正在保存笔记";
		}
	}
}
