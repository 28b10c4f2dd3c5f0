/*
 * Draws one download row from a DownloadItem: title, duration with lecture name, byte counts, a
 * progress bar, and a status icon with speed text chosen by the item's status code. Finished items
 * show only the total size. Every other status shows downloaded/total bytes, progress and the
 * icon. render tags both the row and the icon with the item, and getActionView hands that icon to
 * click handlers. DownloadItem adds speed and downloaded-byte fields to the download record.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;
import com.vallenix.truman.data.BelongLecture;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.data.EpisodeMeta;
import com.vallenix.truman.table.EpisodeDownloadBean;
import com.vallenix.truman.util.SizeUtils;
import com.vallenix.truman.util.TimeUtils;

/**
 * EpisodeDownload item view. </br>
 * 
 */
public class DownloadItemView extends FbLinearLayout {

    private static final String TAG = "DownloadItemView";
    public static final int TAG_PARENT_VIEW = 1;
    public static final int TAG_DATA = 2;

    /**
     * This id comes from the pdfrender module's R class, not from this module's.
     */
    @ViewId(com.vallenix.pdfrender.R.id.title)
    private TextView titleView;

    @ViewId(R.id.time)
    private TextView timeView;

    @ViewId(R.id.download_size)
    private TextView sizeView;

    @ViewId(R.id.download_progress)
    private ProgressBar downloadProgress;

    @ViewId(R.id.download_status)
    private ImageView statusImage;

    @ViewId(R.id.download_speed)
    private TextView speedView;

    public DownloadItemView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.adapter_download_item, this, true);
        Injector.inject(this, this);
    }

    public void render(DownloadItem item) {
        L.d(TAG, "render " + item.getStatus());
        // item and its episode detail must be non-null because both are dereferenced directly;
        // meta may be null.
        Episode episode = item.getEpisodeDetailObj();
        EpisodeMeta meta = item.getMetaObj();
        // render episode title
        titleView.setText(episode.getTitle());

        // render lecture name
        String lectureName = "";
        // Only the first lecture the episode belongs to is named; with none, the name stays empty.
        if (episode.getBelongs() != null && episode.getBelongs().size() > 0) {
            lectureName = episode.getBelongs().get(0).getName();
        }
        // render info text
        if (meta != null) {
            // With meta the text reads duration, then " - " and the lecture name when there is
            // one. Without meta only the lecture name is shown, which may be empty.
            String render = TimeUtils.formatDHms(meta.getDurationMs());
            if (!StringUtils.isEmpty(lectureName)) {
                render += " - " + lectureName;
            }
            timeView.setText(render);
        } else {
            timeView.setText(lectureName);
        }
        // status: 0 - paused; 1 - downloading; 2 - finished; 3 - waiting
        if (2 == item.getStatus()) {
            statusImage.setVisibility(GONE);
            speedView.setVisibility(GONE);
            downloadProgress.setVisibility(GONE);
            sizeView.setText(SizeUtils.formatSize(episode.getOfflineSizeBytes()));
        } else {
            statusImage.setVisibility(VISIBLE);
            speedView.setVisibility(VISIBLE);
            downloadProgress.setVisibility(VISIBLE);
            sizeView.setText(String.format(
                    "%s/%s",
                    SizeUtils.formatSize(item.getDownloadedBytes()),
                    SizeUtils.formatSize(episode
                            .getOfflineSizeBytes()
                            )));

            long totalSize = episode.getOfflineSizeBytes();
            // Falls back to the meta's size when the episode reports zero bytes. The size text
            // above still uses the episode's figure.
            if (totalSize == 0 && item.getMetaObj() != null) {
                totalSize = item.getMetaObj().getOfflineSizeBytes();
            }
            int progress = 0;
            if (totalSize != 0) {
                // Uses long arithmetic before the cast: 3,000,000 of 12,000,000 bytes gives
                // 300,000,000 / 12,000,000 = 25. With both sizes zero, progress stays 0 and no
                // division happens.
                progress = (int) (item.getDownloadedBytes() * 100 / totalSize);
            }
            // render progress
            downloadProgress.setProgress(progress);
            // render status
            statusImage.setTag(item);
            // A status other than 1, 0 or 3 keeps whatever icon and speed text the view showed
            // before.
            if (1 == item.getStatus()) {
                statusImage.setImageResource(R.drawable.download_pause);
                setSpeed(item.getSpeed());
            } else if (item.getStatus() == 0) {
                statusImage.setImageResource(R.drawable.download_start);
                speedView.setText(R.string.download_status_pause);
            } else if (3 == item.getStatus()) {
                statusImage.setImageResource(R.drawable.download_wait);
                speedView.setText(R.string.download_status_wait);
            }
        }
        setTag(item);
    }

    /**
     * Updates only the speed text, so callers can refresh speed without a full render.
     */
    public void setSpeed(float speed) {
        speedView.setText(formatSpeed(speed));
    }

    public View getActionView() {
        return statusImage;
    }

    private String formatSpeed(float speed) {
        String ret = null;
        // Thresholds are in bytes: 1,572,864 gives "1.5m/s" and 2,048 gives "2k/s". Exactly 1,024
        // stays "1024b/s" because the comparisons are strict.
        if (speed > 1024 * 1024) {
            ret = String.format("%.1fm/s", speed * 1.0 / (1024 * 1024));
        } else if (speed > 1024) {
            ret = String.format("%dk/s", (int) (speed * 1.0 / (1024)));
        } else {
            ret = String.format("%db/s", (int) speed);
        }
        return ret;
    }

    public static class DownloadItem extends EpisodeDownloadBean {
        // speed
        private float speed;
        private long downloadedBytes;

        public DownloadItem() {
        }

        /**
         * Copies the record's id, status, detail, meta and creation time through the base
         * constructor; speed and downloadedBytes start at zero.
         */
        public DownloadItem(EpisodeDownloadBean episode) {
            super(episode.getEpisodeId(), episode.getStatus(), episode.getDetail(), episode.getMeta(), episode.getCtime());
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public long getDownloadedBytes() {
            return downloadedBytes;
        }

        public void setDownloadedBytes(long downloadedBytes) {
            this.downloadedBytes = downloadedBytes;
        }

    }
}
