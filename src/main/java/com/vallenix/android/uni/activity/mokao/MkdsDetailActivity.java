/*
 * Lists the subjects of a mock exam passed in the intent. Each row gives subject, title, start and
 * end times, and a status worked out from a server time; a tap acts on that status. While the
 * screen is resumed, a ServerTimeSynchronizer feeds a new time into serverTime. Each tick compares
 * every subject's status with the statuses array saved by the last render and redraws as soon as
 * one differs. onJamClick reads the same serverTime to choose between enrolling through
 * MkdsEnrollApi, the countdown, the exam, or a toast. Until the first tick, serverTime is the
 * device clock.
 */
package com.vallenix.android.uni.activity.mokao;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.mokao.MkdsEnrollApi;
import com.vallenix.android.uni.data.mokao.MkdsCurrent;
import com.vallenix.android.uni.synchronize.ServerTimeSynchronizer;
import com.vallenix.android.uni.util.ActivityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The subjects of the current mock exam ("mkds.data") with their state at server time. Tapping a
 * subject enrols, opens the countdown shortly before the start, or enters the exam while it is
 * open.
 */
public class MkdsDetailActivity extends BaseActivity {
    @ViewId(R.id.list_view)
    private ListView listView;

    /**
     * Never null after onCreate; a missing list becomes an empty one, which renders no rows.
     */
    private List<MkdsCurrent.JamsEntity> jams;
    private long serverTime;
    /**
     * The status of each subject at the last render, index-aligned with jams; onTick compares
     * against it to decide whether to redraw.
     */
    private int[] statuses;
    private ServerTimeSynchronizer serverTimeSynchronizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MkdsCurrent data = getIntent().getParcelableExtra("mkds.data");
        jams = data.getJams() != null ? data.getJams() : new ArrayList<MkdsCurrent.JamsEntity>();
        serverTime = System.currentTimeMillis();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onJamClick(jams.get(position));
            }
        });
        render();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new synchronizer is built on every resume and stopped in onPause, so ticks are asked
        // for only while the screen is in front.
        serverTimeSynchronizer = new ServerTimeSynchronizer(new ServerTimeSynchronizer.IServerTimeSynchronizer() {
            @Override
            public void onTick(long time) {
                serverTime = time;
                // The rows are redrawn only when some subject's state has changed.
                for (int i = 0; i < jams.size(); i++) {
                    // One differing subject is enough. render rebuilds every row and refreshes
                    // statuses, and the break avoids a second rebuild in the same tick.
                    if (jams.get(i).getExamStatus(serverTime) != statuses[i]) {
                        render();
                        break;
                    }
                }
            }

            @Override
            public void onStop() {
                // Nothing is held beyond the ticks.
            }
        });
        serverTimeSynchronizer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        serverTimeSynchronizer.stop();
    }

    private void render() {
        // Times are formatted in the device's default time zone; Locale.CHINA only fixes the
        // formatting symbols.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        String[] statusNames = getResources().getStringArray(R.array.mkds_detail_status);
        statuses = new int[jams.size()];
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < jams.size(); i++) {
            MkdsCurrent.JamsEntity jam = jams.get(i);
            statuses[i] = jam.getExamStatus(serverTime);
            String status;
            // Submitted outranks every status. The enrolled label replaces the status name only in
            // the STATUS_EXAM_ENROLL state.
            if (jam.getJamSubmitted()) {
                status = getString(R.string.mkds_detail_submitted);
            } else if (statuses[i] == MkdsCurrent.JamsEntity.STATUS_EXAM_ENROLL && jam.getJamEnrolled()) {
                status = getString(R.string.mkds_detail_enrolled);
            } else {
                // The status constants are the odd numbers 1 to 9.
                status = statusNames[statuses[i] / 2];
            }
            rows.add(jam.getSubject() + "  " + jam.getTitle() + "\n"
                    + format.format(new Date(jam.getStartTime())) + " - " + format.format(new Date(jam.getEndTime()))
                    + "\n" + status);
        }
        // Setting a new adapter resets the scroll, so the first visible row is remembered here and
        // restored after.
        int position = listView.getFirstVisiblePosition();
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setSelection(position);
    }

    private void onJamClick(final MkdsCurrent.JamsEntity jam) {
        if (jam.getJamSubmitted()) {
            UIUtils.toast(getActivity(), R.string.mkds_detail_submitted);
            return;
        }
        // serverTime is the latest tick, or the device time from onCreate if no tick has come yet.
        switch (jam.getExamStatus(serverTime)) {
            case MkdsCurrent.JamsEntity.STATUS_EXAM_ENROLL:
                if (jam.getJamEnrolled()) {
                    UIUtils.toast(getActivity(), R.string.mkds_detail_enrolled);
                } else {
                    new MkdsEnrollApi(jam.getCoursePrefix(), jam.getId()) {
                        @Override
                        protected void onSuccess(Void result) {
                            super.onSuccess(result);
                            // The flag is set on the local object, so the next render shows the
                            // enrolled label without asking the server again.
                            jam.setJamEnrolled(true);
                            UIUtils.toast(getActivity(), jam.getEnrollTip() != null
                                    ? jam.getEnrollTip() : getString(R.string.mkds_detail_enrolled));
                            render();
                        }

                        @Override
                        protected void onFailed(ApiException e) {
                            super.onFailed(e);
                            UIUtils.toast(getActivity(), R.string.submit_failed);
                        }
                    }.call(getActivity());
                }
                break;
            case MkdsCurrent.JamsEntity.STATUS_EXAM_ENTER_COUNT_DOWN:
                // The wait is passed in whole seconds, rounded down: a start 90,500 ms after
                // serverTime gives 90.
                ActivityUtils.toMkdsCountDown(getActivity(), jam, (jam.getStartTime() - serverTime) / 1000);
                break;
            case MkdsCurrent.JamsEntity.STATUS_EXAM_START:
                ActivityUtils.toMkdsQuestion(getActivity(), jam);
                break;
            case MkdsCurrent.JamsEntity.STATUS_EXAM_NOT_ENTER:
                // Past the entry time only an exam already begun can go on.
                if (jam.getJamCreated()) {
                    ActivityUtils.toMkdsQuestion(getActivity(), jam);
                } else {
                    UIUtils.toast(getActivity(), getResources().getStringArray(R.array.mkds_detail_status)[3]);
                }
                break;
            // Any other status shows the name at index 4 of the same array used for the row
            // labels.
            default:
                UIUtils.toast(getActivity(), getResources().getStringArray(R.array.mkds_detail_status)[4]);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mkds_detail;
    }
}
