/*
 * Shows one selectable episode in a download picker. render fills the title, time period and size
 * from a DataItem and shows a checkbox only while the item is idle. Checkbox changes are written
 * back to the DataItem and reported to the optional StatusListener. Tapping the row toggles the
 * box. Taps also send analytics events through MobclickAgent. DataItem holds the episode, its
 * download status and its checked flag, so a selection stays with the data when the view is
 * reused.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.util.SizeUtils;
import com.vallenix.truman.util.TimeUtils;
import com.umeng.analytics.MobclickAgent;

public class EpisodeDownloadItemView extends FbLinearLayout {

    @ViewId(R.id.download_select_checkbox)
    private CheckBox checkBox;

    @ViewId(R.id.download_select_title)
    private TextView titleView;

    @ViewId(R.id.download_select_time)
    private TextView timeView;

    @ViewId(R.id.download_select_size)
    private TextView sizeView;

    private StatusListener statusListener;

    private DataItem data;

    public EpisodeDownloadItemView(Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.adapter_download_select_item, this, true);
        Injector.inject(this, this);
        // This listener only logs the tap; the state change is handled by the checked-change
        // listener below.
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // statistic
                MobclickAgent.onEvent(context, "episode_list_download_checkbox_click");
            }
        });
        // Fires whenever the checked state actually changes, including programmatic setChecked
        // calls, so render must have set data before any change.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.setChecked(isChecked);
                notifyCheckboxStatusChanged();
            }
        });
    }

    public void render(DataItem data) {
        this.data = data;
        Episode episode = data.getEpisode();
        titleView.setText(episode.getTitle());
        timeView.setText(TimeUtils.formatPeriod(episode.getStartTime(), episode.getEndTime()));

        long size = data.getEpisode().getOfflineSizeBytes();
        // A size of zero leaves the text blank rather than formatting zero bytes.
        if (size==0) {
            sizeView.setText("");
        } else {
            sizeView.setText(SizeUtils.formatSize(size));
        }

        // The row click toggles the box only while the checkbox is visible.
        setOnClickListener(clickListener);

        // Non-idle items keep the checkbox's space but hide it (INVISIBLE), are unchecked, and
        // show the download_status_end string in place of the size.
        if (data.getStatus() == DataItem.STATUS_IDLE) {
            checkBox.setVisibility(VISIBLE);
            checkBox.setChecked(data.isChecked());
        } else {
            checkBox.setVisibility(INVISIBLE);
            // Passing false skips only the explicit notify. If the box was checked, the checkbox's
            // own change listener still updates data and reports the change.
            setChecked(false, false);
            sizeView.setText(R.string.download_status_end);
        }
        setTag(data);
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    private OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            // statistic click
            MobclickAgent.onEvent(getContext(), "episode_list_download_item_click");
            if (checkBox.getVisibility() == VISIBLE) {
                // Derived from the checkbox rather than from data, so the toggle starts from what
                // is on screen.
                boolean newChecked = !isChecked();
                setChecked(newChecked, true);
            }
        }
    };

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /**
     * Sets both the checkbox and the DataItem so they stay in step; isNotify governs only the
     * explicit notification here.
     */
    public void setChecked(boolean checked, boolean isNotify) {
        checkBox.setChecked(checked);
        data.setChecked(checked);
        if (isNotify) {
            notifyCheckboxStatusChanged();
        }
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public static class DataItem {
        private Episode episode;

        public static final int STATUS_IDLE = 0;
        public static final int STATUS_DOWNLOADING = 1;
        public static final int STATUS_END = 2;

        // 0 - idle; 1 - downloading; 2 - finished;
        private int status = STATUS_IDLE;

        // check status
        private boolean checked = false;

        public DataItem(Episode episode) {
            this.episode = episode;
        }

        public Episode getEpisode() {
            return episode;
        }

        public void setEpisode(Episode episode) {
            this.episode = episode;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public static interface StatusListener {
        public void onStatusChanged(EpisodeDownloadItemView view);
    }

    private void notifyCheckboxStatusChanged() {
        if (statusListener != null) {
            statusListener.onStatusChanged(this);
        }
    }
}
