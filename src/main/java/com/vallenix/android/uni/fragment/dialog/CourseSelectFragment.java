/*
 * Shows a list of courses as a dialog and reports the user's choice through local broadcasts.
 * newBundle copies the courses into a parcelable list together with the selected index.
 * afterViewsInflate reads them back, fills InnerAdapter and highlights the row at currIndex.
 * Tapping a row sends "home.course.selected" with the new index, while tapping the root container
 * dismisses the dialog and sends "home.course.select.cancel".
 */
package com.vallenix.android.uni.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.course.CourseConfig;

import java.util.ArrayList;
import java.util.List;

public class CourseSelectFragment extends FbDialogFragment {
	public static final String ARGS_COURSES = "courses";
	public static final String ARGS_SELECTED_INDEX = "selected_index";
	private static final String LOG_TAG = CourseSelectFragment.class.getName();

	/**
	 * Index of the highlighted row, which bindView compares against each position.
	 */
	int currIndex;

	@ViewId(R.id.course_list)
	ListView courseListView;

	InnerAdapter adapter;

	public static Bundle newBundle(List<CourseConfig> courses, int currIndex) {
		Bundle bundle = new Bundle();
		ArrayList<CourseConfig> configs = new ArrayList<CourseConfig>();
		// Copied into an ArrayList because putParcelableArrayList requires one, and CourseConfig
		// must be Parcelable.
		for (CourseConfig item : courses) {
			configs.add(item);
		}

		bundle.putParcelableArrayList(ARGS_COURSES, configs);
		bundle.putInt(ARGS_SELECTED_INDEX, currIndex);
		return bundle;
	}

	@Override
	protected Dialog innerCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getFbActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = LayoutInflater.from(getFbActivity());
		View view = inflater.inflate(R.layout.dialog_home_course_select_menu,
				null);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		// A tap on the root container counts as cancel: it dismisses the dialog and notifies
		// listeners.
		dialog.findViewById(R.id.container_root).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mContextDelegate.sendLocalBroadcast("home.course.select.cancel");
					}
				});
		return dialog;
	}

	@Override
	protected void afterViewsInflate(final Dialog dialog) {
		super.afterViewsInflate(dialog);
		currIndex = getArguments().getInt(ARGS_SELECTED_INDEX);
		adapter = new InnerAdapter(getActivity());
		List<CourseConfig> courses = getArguments().getParcelableArrayList(
				ARGS_COURSES);
		adapter.setItems(courses);
		courseListView.setAdapter(adapter);
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				L.d(LOG_TAG, "select:"+position);
				// Stores the tapped position and broadcasts it. The dialog itself stays open here.
				currIndex = position;

				Bundle bundle = new Bundle();
				bundle.putInt(ARGS_SELECTED_INDEX, currIndex);
				mContextDelegate.sendLocalBroadcast("home.course.selected", 
						bundle);
				
			}
		});
	}

	/**
	 * A non-static inner class, so bindView can read the enclosing currIndex.
	 */
	public class InnerAdapter extends FbListAdapter<CourseConfig> {
		public InnerAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getReuseId() {
			return R.layout.home_course_select_item;
		}

		@Override
		protected View newView(LayoutInflater inflater, View convertView,
				ViewGroup parent) {
			return inflater.inflate(R.layout.home_course_select_item, parent,
					false);
		}

		@Override
		protected void bindView(int position, View view) {
			TextView courseItemView = (TextView) view;
			CourseConfig course = getItem(position);
			courseItemView.setText(course.getName());
			// Rows are recycled, so activated is set in both branches to clear a stale highlight
			// from a reused view.
			if (currIndex == position) {
				view.setActivated(true);
			} else {
				view.setActivated(false);
			}
		}
	}

}
