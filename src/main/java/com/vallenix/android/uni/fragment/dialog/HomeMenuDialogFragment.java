/*
 * Builds a list dialog from the course config that newBundle put into the arguments, with the
 * course name as its title. Each tapped row index picks an exercise type and opens the history
 * detail list for that course, and the one index past the types opens the giant practice instead.
 */
package com.vallenix.android.uni.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.uni.activity.list.HistoryDetailActivity;
import com.vallenix.android.uni.data.course.CourseConfig;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * The home menu of the current course: the practice history, wrong, collected and noted question
 * lists, plus the giant practice when the course has it.
 */
public class HomeMenuDialogFragment extends FbDialogFragment {
    private static final String ARG_COURSE_CONFIG = "course_config";

    /**
     * LABELS lines up by index with TYPES, plus one extra last entry for the giant row, so adding
     * a type means adding its label at the same index before that last one.
     */
    private static final String[] LABELS = {"练习历史", "错题", "收藏", "笔记", "真题精选"};
    private static final HistoryDetailActivity.ExerciseType[] TYPES = {
            HistoryDetailActivity.ExerciseType.History, HistoryDetailActivity.ExerciseType.Error,
            HistoryDetailActivity.ExerciseType.Collect, HistoryDetailActivity.ExerciseType.Note};

    public static Bundle newBundle(CourseConfig courseConfig) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_COURSE_CONFIG, courseConfig);
        return bundle;
    }

    @Override
    protected Dialog innerCreateDialog(Bundle savedInstanceState) {
        // The arguments must come from newBundle: the config read here is used below with no null
        // check.
        final CourseConfig config = getArguments().getParcelable(ARG_COURSE_CONFIG);
        // The last label (giant) is offered only when the course has it.
        int count = config.hasGiant() ? LABELS.length : TYPES.length;
        // Copying a prefix of LABELS drops the giant label when count is TYPES.length, 4.
        String[] items = new String[count];
        System.arraycopy(LABELS, 0, items, 0, count);
        return new AlertDialog.Builder(getFbActivity())
                .setTitle(config.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: with giant there are five rows, so which 0 to 3 open the
                        // matching TYPES entry and which 4 opens giant; without giant only four
                        // rows exist and the else branch cannot be reached.
                        if (which < TYPES.length) {
                            ActivityUtils.toHistoryDetail(getFbActivity(), config.getId(), TYPES[which]);
                        } else {
                            ActivityUtils.toGiant(getFbActivity(), config.getId());
                        }
                    }
                })
                .create();
    }
}
