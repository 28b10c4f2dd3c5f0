/*
 * Shows a translucent dialog with one row per progress report that has at least one answer. The
 * caller builds its arguments with newBundle, which stores the reports as a JSON string together
 * with a total count. afterViewsInflate parses the reports back and has each ProgressReportItem
 * render against that shared total. Tapping the root container dismisses the dialog.
 */
package com.vallenix.android.uni.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.sikao.ProgressReport;

public class ProgressReportDialogFragment extends FbDialogFragment {

    @ViewId(R.id.container_root)
    private View rootView;

    @ViewId(R.id.text_title)
    private TextView titleView;

    @ViewId(R.id.container_progress)
    private ViewGroup container;

    @ViewId(R.id.container_info)
    private View bgContainer;


    /**
     * The report array goes in as a JSON string under "progress_report" and the total under
     * "count". afterViewsInflate reads these exact keys back, so the names must stay in step.
     */
    public static Bundle newBundle(int total, ProgressReport[] progresses) {
        Bundle bundle = new Bundle();
        bundle.putString("progress_report", JsonMapper.arrayToJson(progresses));
        bundle.putInt("count", total);
        return bundle;
    }

    @Override
    protected Dialog innerCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        dialog = new Dialog(getFbActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        final View view = LayoutInflater.from(getFbActivity()).inflate(R.layout.dialog_progress_report, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    protected void afterViewsInflate(Dialog dialog) {
        super.afterViewsInflate(dialog);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The arguments are expected to come from newBundle; a fragment shown without arguments
        // gets null here.
        Bundle bundle = getArguments();
        String json = bundle.getString("progress_report");
        ProgressReport[] progresses = JsonMapper.jsonToArray(json, ProgressReport[].class);
        int total = bundle.getInt("count");

        // Null entries and reports with zero answers are skipped. For example, answer counts 0, 5
        // and 2 yield two rows, each drawn against the same total.
        for (ProgressReport progress : progresses) {
            if (progress != null && progress.getAnswerCount() > 0) {
                com.vallenix.android.uni.ui.report.ProgressReportItem item = new com.vallenix.android.uni.ui.report.ProgressReportItem(getActivity());
                item.render(total, progress);
                // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row fills the
                // width and takes its own height.
                container.addView(item, new LinearLayout.LayoutParams(-1, -2));
            }
        }
    }
}
