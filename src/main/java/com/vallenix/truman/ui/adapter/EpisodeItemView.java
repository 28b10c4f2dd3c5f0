/*
 * Renders one row of an episode list and wires its actions. renderEpisode sets a mask over the
 * row, the period and "teacher - title" text, and a download label from the caller's status code.
 * It shows a rating block only for status 3 episodes. For the handout material it shows an open
 * control or a download control, depending on whether MaterialManager already has the file. Click
 * listeners are rebuilt on every renderEpisode, so they act on the episode of the latest render.
 * The Activity passed to the constructor is used to start the comment list.
 */
package com.vallenix.truman.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.ui.RatingBar;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.exception.NoSdcardException;
import com.vallenix.truman.logic.download.material.MaterialManager;
import com.vallenix.truman.table.EpisodeBean;
import com.vallenix.truman.util.NumberUtils;
import com.vallenix.truman.util.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.umeng.analytics.MobclickAgent;

/**
 * Item of episode list.
 */
public class EpisodeItemView extends FbLinearLayout {
    /**
     * Passed to ActivityUtils when the score area is tapped.
     */
    private Activity activity;
    private Episode mEpisode;
    @ViewId(R.id.closed_room_mask)
    private View closedRoomMaskView;
    @ViewId(R.id.text_episode_time)
    private TextView episodeTimeView;
    @ViewId(R.id.text_episode_title)
    private TextView episodeView;
    @ViewId(R.id.download_status)
    private TextView downloadStatusView;
    @ViewId(R.id.episode_score_area)
    private View scoreArea;
    @ViewId(R.id.episode_score_bar)
    private RatingBar scoreBarView;
    @ViewId(R.id.episode_score_number)
    private TextView scoreUserNumberView;
    @ViewId(R.id.episode_score_text)
    private TextView scoreTextView;
    @ViewId(R.id.material_download)
    private View materialDownloadView;
    @ViewId(R.id.material_open)
    private View materialOpenView;

    public EpisodeItemView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.adapter_episode, this, true);
        Injector.inject(this, this);
    }

    /**
     * The episode must have a teacher, and for status 3 a comment stat, since both are
     * dereferenced without checks.
     */
    public void renderEpisode(final Episode episode, int downloadStatus) {
        this.mEpisode = episode;
        final int episodeId = episode.getId();

        // render mask
        if (episode.getStatus() != 1 &&
                episode.getStatus() != 3) {
            closedRoomMaskView.setVisibility(VISIBLE);
        } else {
            closedRoomMaskView.setVisibility(GONE);
        }

        // render episode time
        episodeTimeView.setText(TimeUtils.formatPeriodUseDot(episode.getStartTime(),
                episode.getEndTime()));

        // render epsiode title
        episodeView.setText(episode.getTeacher().getName() + " - " + episode.getTitle());

        // render downloaded status
        switch (downloadStatus) {
        case 0:
        case 1:
        case 3:
            // episode is downloading
            downloadStatusView.setText(getResources().getString(R.string.download_status_downloading));
            break;
        case 2:
            // episode download end
            downloadStatusView.setText(getResources().getString(R.string.download_status_end));
            break;
        // Any other code clears the label, so a reused row does not keep a previous status text.
        default:
            downloadStatusView.setText("");
            break;
        }

        // Only status 3 shows the rating block. The average is halved for the bar, so 7.4 gives
        // 3.7 stars, and the text shows it with one decimal.
        if (3 == episode.getStatus()) {
            scoreArea.setVisibility(VISIBLE);

            // set socre
            double avgScore = episode.getCommentStat().getAvgScore();

            // set score bar
            // numOfStar = score/2
            scoreBarView.setScore((float) (avgScore / 2.0));

            // set score text
            scoreTextView.setText(getContext().getString(R.string.episode_score,
                    NumberUtils.formatDouble(avgScore, 1)));

            // set score number
            int scoreNumber = episode.getCommentStat().getCount();
            // With no ratings, a fixed string is shown instead of a count of zero.
            if (scoreNumber == 0) {
                scoreUserNumberView.setText(R.string.episode_score_none);
            } else {
                String number = getContext().getString(R.string.episode_score_number, scoreNumber);
                SpannableStringBuilder style = new SpannableStringBuilder(number);
                // Colors every character except the first and last; a 6-character string gets
                // indices 1 through 4 in blue.
                style.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.text_blue)), 1, number.length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreUserNumberView.setText(style);
            }
        } else {
            scoreArea.setVisibility(GONE);
        }

        // render material
        String materialId = episode.getMaterialId();
        // Both material controls carry the material id as a tag, and the open handler reads it
        // back from there.
        materialDownloadView.setTag(materialId);
        materialOpenView.setTag(materialId);

        // An existing file always shows the open control, whatever the id.
        if (MaterialManager.getInstance().isExists(episodeId, materialId)) {
            // check if it exists.
            materialDownloadView.setVisibility(GONE);
            materialOpenView.setVisibility(VISIBLE);
        } else {
            // render Material status
            materialDownloadView.setVisibility(VISIBLE);
            materialOpenView.setVisibility(GONE);
            // hide material download text if materialId is empty
            if (StringUtils.isEmpty(materialId)) {
                // An empty material id leaves nothing to fetch, so both material controls end up
                // hidden.
                materialDownloadView.setVisibility(GONE);
            }
        }

        // add click listener to scoreArea
        // jump to episode comment list
        scoreArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // statistic
                MobclickAgent.onEvent(getContext(), "replay_lecture_browse_assess");
                // Reads mEpisode, so the id is that of the most recently rendered episode.
                ActivityUtils.toEpisodeCommentList(activity, mEpisode.getId(), true);
            }
        });

        materialDownloadView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // statistic
                MobclickAgent.onEvent(getContext(), "download_handouts");
                final String materialId = mEpisode.getMaterialId();
                final int episodeId = mEpisode.getId();

                // The episode is stored with createOrUpdate before the download starts, so
                // repeated taps update the same row rather than adding a duplicate. A missing SD
                // card ends the attempt with a short toast.
                try {
                    // create dao and save episode
                    final RuntimeExceptionDao<EpisodeBean, Integer> dao = DbHelper
                            .createDao(EpisodeBean.class);
                    EpisodeBean episodeDownloadBean = new EpisodeBean();
                    episodeDownloadBean.setEpisdoe(episode);
                    dao.createOrUpdate(episodeDownloadBean);

                    // download
                    MaterialManager.getInstance().download(episodeId, materialId);
                } catch (NoSdcardException e) {
                    Toast.makeText(getContext(), R.string.no_sdcard, Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        materialOpenView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // statistic
                MobclickAgent.onEvent(getContext(), "browse_handouts");
                // materialId comes from the view tag, while episodeId is the value captured when
                // this listener was built.
                String materialId = (String) v.getTag();
                // open file
                String path;
                try {
                    // A missing SD card shows a toast and stops; an empty path then does nothing.
                    path = MaterialManager.getInstance().getMaterialPath(episodeId, materialId);
                } catch (NoSdcardException e) {
                    Toast.makeText(getContext(), R.string.no_sdcard, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtils.isEmpty(path)) {
                    try {
                        // ActivityNotFoundException means no installed app handles
                        // application/pdf; it is reported with a generic toast.
                        ActivityUtils.openFile(getContext(), path, "application/pdf");
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), "error", Toast.LENGTH_LONG).show();

                    }
                }
            }
        });
    }
}
