/*
 * Plays a downloaded episode through an OfflinePlay engine, with a seek bar, screen-swipe seeking,
 * a per-user saved position and the user's own score in the landscape bar. Episode and keynote
 * data are read from the local download record first, and the base class's loading is used only
 * when that record lacks them. initEngine starts a background task that builds the engine and
 * opens the media. Engine callbacks then start two handler loops on mHandler: message 57 copies
 * the play position to the bar every 200 ms, and message 52 checks every 1200 ms whether playback
 * has stalled. onDestroy stops both loops, saves the position and releases the engine and
 * registry.
 */
package com.vallenix.truman.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.fragment.dialog.FbAlertDialogFragment;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.network.http.FbCookieStore;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.ui.RatingBar;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.activity.base.VideoActivity;
import com.vallenix.truman.api.EpisodeCommentMineApi;
import com.vallenix.truman.api.GetEpisodeMetaApi;
import com.vallenix.truman.data.EpisodeComment;
import com.vallenix.truman.data.EpisodeMeta;
import com.vallenix.truman.data.MediaInfo;
import com.vallenix.truman.data.Ticket;
import com.vallenix.truman.datasource.DbHelper;
import com.vallenix.truman.engine.Callback;
import com.vallenix.truman.engine.OfflinePlay;
import com.vallenix.truman.engine.Registry;
import com.vallenix.truman.engine.StorageCallback;
import com.vallenix.truman.exception.NoSdcardException;
import com.vallenix.truman.logic.download.episode.EpisodeChunkManager;
import com.vallenix.truman.table.EpisodeDownloadBean;
import com.vallenix.truman.table.PlayProgress;
import com.vallenix.truman.util.TimeUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class OfflinePlayActivity extends VideoActivity {
    private static final String TAG="OfflinePlayActivity";
    /**
     * Seconds added or removed by a horizontal swipe fraction of 1.0; a fraction of 0.1 moves the
     * position by 30 seconds.
     */
    private static final int SCROLL_MAX_TIME_SECONDS = 300;
    private static final int MSG_LOAD_MY_COMMENT_END = 1001;
    private InitOfflinePlayTask initOfflinePlayTask = null;
    private OfflinePlay offlinePlay = null;
    private Registry contextRegistry = null;
    /**
     * Guards resumePlay and pausePlay so each acts only on a real state change; syncProgress also
     * returns early while it is false.
     */
    private boolean isPlaying = false;
    /**
     * Set only by the play button, so a phone call ending does not resume playback the user
     * paused.
     */
    private boolean userPause = false;
    /**
     * Play position seen by the previous checkLoading run; an equal reading on the next run counts
     * as a stall.
     */
    private int lastProgress;

    /**
     * Bar position when the current drag or seek began, with 0 meaning not yet captured;
     * renderQuickProgress compares against it to pick the arrow direction.
     */
    private int initProgress;
    private boolean isScrollScreen = false;
    private boolean isScrollBar = false;
    private SeekBar progressView;
    private ImageButton playBtn;
    private ProgressController progressController;
    private SeekBar.OnSeekBarChangeListener progressChangeListener;
    /**
     * Media length in whole seconds, also used as the seek bar maximum; it stays 0 until the media
     * info callback arrives.
     */
    private int durationInSeconds;
    private TextView progressTimeView;

    private EpisodeComment myComment;
    private EpisodeMeta episodeMeta;

    @ViewId(R.id.play_progress_tip_container)
    protected ViewGroup progressTipContainer;

    @ViewId(R.id.play_progress_tip_direction)
    protected ImageView progressDirectionView;

    @ViewId(R.id.play_progress_tip_time)
    protected TextView progressTipTimeView;

    @ViewId(R.id.land_bar_score)
    protected RatingBar landBarScoreView;

    @ViewId(R.id.land_bar_score_tip)
    protected TextView landBarScoreTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressController = new ProgressController();

        loadMyComment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child screens leave the current comment and bar untouched.
        if(Activity.RESULT_OK != resultCode){
            return;
        }
        switch (requestCode){
            // episode comment page
            case RequestConst.COMMENT_SEND:
                // The comment page returns the newly sent comment, so the score shows without
                // another request.
                myComment = data.getParcelableExtra("comment");
                renderLandBar();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initView() {
        chatInputArea.setVisibility(View.GONE);

        // The bar layout is attached to bottomBar directly, and the child views are then looked up
        // inside it.
        ViewGroup bar = (ViewGroup) getLayoutInflater().inflate(R.layout.play_replay_bottom_bar, bottomBar, true);

        fullScreenBtn = bar.findViewById(R.id.replay_to_land);
        pageIndexView = (TextView)bar.findViewById(R.id.replay_page_index);


        playBtn = (ImageButton)bar.findViewById(R.id.replay_play_btn);
        progressView = (SeekBar)bar.findViewById(R.id.replay_progress);
        progressTimeView = (TextView)bar.findViewById(R.id.replay_time);

        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                playButtonClicked(view);
            }
        });

        // Dragging the bar and swiping the screen both go through this listener, and
        // ProgressController calls it directly. Only onStopTrackingTouch commits a seek to the
        // engine; onProgressChanged only updates the bar and time text.
        progressChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                L.d(TAG, "onStopTrackingTouch");
                seekTo(seekBar.getProgress(), true);
                isScrollBar = false;
                progressTipContainer.setVisibility(View.GONE);

                delayHideBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the 200 ms sync loop so engine readings do not pull the thumb back while
                // the user drags it.
                stopSyncProgress();
                clearDelayHideBar();
                initProgress = seekBar.getProgress();
                isScrollBar = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // SeekBar.setProgress also notifies this listener when the value changes, so
                // positions from syncProgress pass through here too, with definitely set to false.
                seekTo(progress, false);

                if(isScrollBar){
                    renderQuickProgress(progress);
                }

            }
        };

        progressView.setOnSeekBarChangeListener(progressChangeListener);

        // The bottom bar views are assigned before the base class setup runs.
        super.initView();
    }


    @Override
    protected void initEngine() {
        L.d(TAG, "initEngine");
        // Creates and runs the init task only once, so repeated calls do not open the media a
        // second time.
        if(initOfflinePlayTask == null){
            initOfflinePlayTask = new InitOfflinePlayTask();
            initOfflinePlayTask.execute();
        }
    }

    @Override
    protected void onPhoneIdle() {
        if(!userPause) {
            resumePlay();
        }
    }

    @Override
    protected void onPhoneBusy() {
        pausePlay();
    }

    @Override
    public void onDestroy(){
        L.d(TAG, "onDestroy");

        // Cleared first so a sync message that is already running returns early in syncProgress.
        isPlaying = false;

        stopCheckLoading();
        stopSyncProgress();

        // Must run before offlinePlay is released, because saveProgress does nothing once
        // offlinePlay is null.
        saveProgress();

        // Cancelling does not stop doInBackground at once; the task's onCancelled releases
        // anything it creates afterwards.
        if (initOfflinePlayTask != null) {
            if (!initOfflinePlayTask.isCancelled()){
                initOfflinePlayTask.cancel(true);
            }
            initOfflinePlayTask = null;
        }

        if (offlinePlay != null) {
            offlinePlay.closeMedia();
            offlinePlay.dispose();
            offlinePlay = null;
        }

        if(contextRegistry != null){
            contextRegistry.unRegisterOfflinePlay();
            contextRegistry = null;
        }

        super.onDestroy();
    }

    @Override
    protected void renderLand() {
        super.renderLand();

        MobclickAgent.onEvent(getActivity(), "replay_lecture_cross");

        progressTimeView.setVisibility(View.VISIBLE);

        // The landscape guide appears on the first landscape render only, recorded under the pref
        // key "guide.play.land".
        if(!getDataSource().getPrefStore().isTipShowed("guide.play.land")){
            landGuideView.setVisibility(View.VISIBLE);

            getDataSource().getPrefStore().setTipShowed("guide.play.land");
        }
        else{
            landGuideView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void renderLandBar() {
        // The score area exists only in landscape, so portrait skips the base bar rendering as
        // well.
        if(isPortrait(currOrientation)) {
            return;
        }

        super.renderLandBar();

        landBarScoreTipView.setVisibility(View.VISIBLE);
        // With no comment, the tip invites the user to score, and a tap opens the episode comment
        // page.
        if(myComment == null){
            landBarScoreView.setVisibility(View.GONE);
            landBarScoreTipView.setText(R.string.play_score_tip);
            landBarScoreTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.toEpisodeComment(getActivity(), episodeId);
                }
            });
        }
        else{
            landBarScoreTipView.setText(R.string.play_my_score_tip);
            landBarScoreTipView.setOnClickListener(null);

            landBarScoreView.setVisibility(View.VISIBLE);
            // The stored score is halved for the rating bar; a score of 8 shows as 4.
            landBarScoreView.setScore(myComment.getScore() / 2);
        }
    }

    @Override
    protected void renderPort() {
        super.renderPort();

        MobclickAgent.onEvent(getActivity(), "replay_lecture_vertical");

        progressTimeView.setVisibility(View.GONE);

        landGuideView.setVisibility(View.GONE);
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {

            // periodic loading check
            case 52:

                // Each run posts the next one, so the check repeats every 1200 ms until
                // stopCheckLoading removes the pending message.
                checkLoading();
                startCheckLoading();

                break;

            // periodic progress sync
            case 57:

                // Same self-posting loop as the loading check, at a 200 ms interval, ended by
                // stopSyncProgress.
                syncProgress();
                startSyncProgress();

                break;

            case MSG_LOAD_MY_COMMENT_END:
                renderLandBar();
                break;
        }

        // Every message, handled here or not, still reaches the base handler.
        return super.handleMessage(msg);
    }

    @Override
    protected boolean handlePlayCallback(Message msg) {
        switch (msg.what) {

            // media closed
            case Callback.CALLBACK_ON_END_CLASS:

                stopCheckLoading();
                stopSyncProgress();

                break;

            // media opened
            case Callback.CALLBACK_ON_MEDIA_INFO:
                // Playback starts as soon as the media is opened. The bar is then sized from the
                // media duration, and a nonzero saved position offers the restore dialog, whose
                // button click arrives in onBroadcast.
                resumePlay();
                MediaInfo mediaInfo = (MediaInfo)msg.obj;
                initProgressView(mediaInfo);

                int progress = getHisotryProgress();
                if(progress != 0){
                    mContextDelegate.showDialog(RestoreProgressDialog.class);
                }

                break;

            // playback started
            case Callback.CALLBACK_ON_SYNC_MEDIA:

                // Reset so the first loading check compares against 0 for the new playback.
                lastProgress = 0;
                syncProgress();
                startCheckLoading();
                startSyncProgress();

                break;

            default:
                break;
        }
        return super.handlePlayCallback(msg);
    }

    public void resumePlay(){
        if(!isPlaying) {
            isPlaying = true;

            // The selected state of the button shows the playing icon.
            playBtn.setSelected(true);
            if(offlinePlay != null){
                offlinePlay.play();
            }
        }
    }

    public void pausePlay(){

        if(isPlaying) {
            isPlaying = false;

            // Both loops stop on pause, so a paused player is not reported as loading.
            stopSyncProgress();
            stopCheckLoading();

            playBtn.setSelected(false);
            if(offlinePlay != null){
                offlinePlay.pause();
            }
        }
    }


    @Override
    protected void loadEpisode() {
        RuntimeExceptionDao<EpisodeDownloadBean, Integer> episodeDao = com.vallenix.truman.datasource.DbHelper.createDao(EpisodeDownloadBean.class);
        EpisodeDownloadBean episodeDownloadBean = DbHelper.queryDownload(episodeDao, episodeId);

        // The local record is used only when it holds both the episode and its ticket, since
        // initOfflinePlay opens the media from that ticket.
        boolean episodeLoaded = false;
        if(episodeDownloadBean != null) {
            episode = episodeDownloadBean.getEpisodeDetailObj();
            episodeMeta = episodeDownloadBean.getMetaObj();

            if(episode != null && episode.getTicket() != null){
                episodeLoaded = true;
            }
        }

        if(episodeLoaded){
            loadEpisodeSucc();
        }
        else{
            super.loadEpisode();
        }
    }

    @Override
    protected void loadKeynote() {
        RuntimeExceptionDao<EpisodeDownloadBean, Integer> episodeDao = com.vallenix.truman.datasource.DbHelper.createDao(EpisodeDownloadBean.class);
        EpisodeDownloadBean episodeDownloadBean = DbHelper.queryDownload(episodeDao, episodeId);

        // The keynote counts as loaded only when the record has its meta and its file exists on
        // storage; without storage the base loading is used.
        boolean loadKeynoteSucc = false;
        if(episodeDownloadBean != null) {
            keynoteMeta = episodeDownloadBean.getKeynoteMetaInfo();
        }

        if(keynoteMeta != null){
            try {
                String keynotePath = EpisodeChunkManager.getKeynotePath(episodeId);
                File keynoteFile = new File(keynotePath);

                if(keynoteFile.exists()){
                    loadKeynoteSucc = true;
                }
            } catch (NoSdcardException e) {
                e.printStackTrace();
            }
        }

        if(loadKeynoteSucc){
            keynoteLoadSucc();
        }
        else{
            super.loadKeynote();
        }
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Subscribes to dialog button clicks so the dialogs declared below can drive this
        // activity.
        return super.onCreateBroadcastConfig().addConfig("DIALOG_BUTTON_CLICKED", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        boolean matched = true;
        String action = intent.getAction();
        if (action.equals("DIALOG_BUTTON_CLICKED")) {
            DialogButtonClickIntent broadcast = new DialogButtonClickIntent(intent);

            // A button click on any of the error dialogs closes the player.
            if (broadcast.match(this, AuthErrorAlertDialog.class)) {
                this.finish();
            } else if (broadcast.match(this, ServerErrorAlertDialog.class)) {
                this.finish();
            } else if (broadcast.match(this, NetworkErrorAlertDialog.class)) {
                this.finish();
            } else if (broadcast.match(this, KickedErrorAlertDialog.class)) {
                finish();
            } else if (broadcast.match(this, RestoreProgressDialog.class)) {
                // Seeks only when a saved position exists.
                restoreProgress();
            } else {
                matched = false;
            }
        } else {
            matched = false;
        }

        // Anything not handled here, including other dialogs' clicks, goes to the base class.
        if (!matched) {
            super.onBroadcast(intent);
        }
    }

    private void loadMyComment(){

        new EpisodeCommentMineApi(episodeId){

            @Override
            protected void onSuccess(EpisodeComment comment) {
                super.onSuccess(comment);

                myComment = comment;
            }

            @Override
            protected boolean onHttpStatusException(HttpStatusException e) {
                // A 404 means the user has not commented; it is treated as handled, so the base
                // error handling is skipped and myComment stays null.
                boolean doNotComment = (e.getStatusCode() == 404);

                return doNotComment ? true : super.onHttpStatusException(e);
            }

            @Override
            protected void onFinish() {
                super.onFinish();

                // The land bar is redrawn on the handler after the request completes.
                mHandler.sendEmptyMessage(MSG_LOAD_MY_COMMENT_END);
            }
        }.call(this);
    }

    private class InitOfflinePlayTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
            // The task was cancelled at destroy; release whatever it created after that.
            if (offlinePlay != null) {
                offlinePlay.closeMedia();
                offlinePlay.dispose();
                offlinePlay = null;
            }

            if(contextRegistry != null){
                contextRegistry.unRegisterOfflinePlay();
                contextRegistry = null;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                if(episodeMeta == null){
                    episodeMeta = new GetEpisodeMetaApi(episodeId).syncCall(getActivity());
                }

                initOfflinePlay();
            } catch (ApiException e) {
                e.printStackTrace();
                initError();
            } catch (RequestAbortedException e) {
                e.printStackTrace();
                initError();
            }

            return null;
        }

        /**
         * Reuses an existing registry and engine if present. It needs episode with a ticket from
         * loadEpisode, and it calls init before registering callbacks and opening media.
         */
        private void initOfflinePlay(){

            if(contextRegistry == null){
                contextRegistry = new Registry();
                contextRegistry.registerOfflinePlay(getActivity());
            }

            if(offlinePlay == null){
                offlinePlay = new OfflinePlay();
            }

            offlinePlay.init();

            offlinePlay.registerCallback(playCallback);
            offlinePlay.registerStorageCallback(new StorageCallback(episodeId, episodeMeta));

            Ticket ticket = episode.getTicket();

            // The ticket carries the value of the "sess" cookie from the shared cookie store, or
            // null when there is none.
            String cookie = null;
            List<Cookie> cookies = FbCookieStore.getInstance().getCookies();
            for (Cookie c : cookies){
                if(c.getName().equals("sess")) {
                    cookie = c.getValue();
                    break;
                }
            }
            ticket.setCookie(cookie);

            //open offline media
            int openResult = offlinePlay.openMedia(ticket);
            // A negative result from openMedia is the failure signal; on success, the media info
            // callback follows.
            if(openResult < 0){
                Log.e(TAG, String.format("Open Media Failed: %d", openResult));
                initError();
            }
            else{
                Log.d(TAG, String.format("Open Media Successed: %d", openResult));
            }
        }
    }

    /**
     * Stores the bar position in seconds for the current user and episode. The row is updated if
     * one exists and created otherwise; when no user is logged in, nothing is saved.
     */
    private void saveProgress(){
        if(offlinePlay == null){
            return;
        }

        int progress = progressView.getProgress();

        // update progress
        RuntimeExceptionDao<PlayProgress, Integer> playStateDao = com.vallenix.truman.datasource.DbHelper.createDao(PlayProgress.class);
        try {
            int currUid = UserLogic.getInstance().getUserId();
            PlayProgress currPlayProgress = playStateDao.queryBuilder().where().eq("uid", currUid).and().eq("episodeId", episodeId).queryForFirst();
            if(currPlayProgress != null){

                currPlayProgress.setProgress(progress);
            }
            else{
                currPlayProgress = new PlayProgress(currUid, episodeId, progress);
            }
            playStateDao.createOrUpdate(currPlayProgress);
        } catch (SQLException e2) {
            e2.printStackTrace();
        } catch (NotLoginException e) {
            e.printStackTrace();
        }
    }

    private void startSyncProgress(){
        L.d(TAG, "startSyncProgress");

        mHandler.sendEmptyMessageDelayed(57, 200);
    }

    private void stopSyncProgress(){

        L.d(TAG, "stopSyncProgress");


        // Removes any pending sync message; a sync that is already running still checks isPlaying.
        mHandler.removeMessages(57);
    }

    /**
     * Copies the engine position into the bar and the "position / duration" text. Readings outside
     * 0..durationInSeconds, such as -1, are ignored.
     */
    private void syncProgress() {
        L.d(TAG, "syncProgress");

        if(!isPlaying) return;

        int playProgress = offlinePlay.getPlayProgress();
        if(playProgress < 0 || playProgress > durationInSeconds){
            return;
        }

        progressView.setProgress(playProgress);

        String progressString = TimeUtils.formatDurationInSeconds(playProgress);
        String durationString = TimeUtils.formatDurationInSeconds(durationInSeconds);
        progressTimeView.setText(progressString + " / " + durationString);
    }

    /**
     * Returns 0 when there is no saved row, no logged-in user or a query error, so 0 always means
     * there is nothing to restore.
     */
    private int getHisotryProgress(){
        int progress = 0;
        RuntimeExceptionDao<PlayProgress, Integer> playStateDao = com.vallenix.truman.datasource.DbHelper.createDao(PlayProgress.class);

        try {
            PlayProgress currPlayProgress = playStateDao.queryBuilder().where().eq("uid", UserLogic.getInstance().getUserId()).and().eq("episodeId", episodeId).queryForFirst();
            if(currPlayProgress != null){
                progress = currPlayProgress.getProgress();
            }

            L.d(TAG, "progress: " + progress);
        } catch (SQLException e2) {
            e2.printStackTrace();
        } catch (NotLoginException e) {
            e.printStackTrace();
        }

        return progress;
    }

    private void restoreProgress(){
        int progress = getHisotryProgress();
        if(progress != 0){
            seekTo(progress, true);
        }
    }

    private void startCheckLoading() {
        // Removes a pending check first, so at most one loading check is queued.
        stopCheckLoading();
        mHandler.sendEmptyMessageDelayed(52, 1200);
    }

    private void stopCheckLoading() {
        mHandler.removeMessages(52);
    }

    /**
     * A position that has not moved since the last check, say 42 and then 42 again, shows the
     * loading dialog; 42 then 43 hides it.
     */
    private void checkLoading() {
        if(offlinePlay == null){
            return;
        }

        int currProgress = offlinePlay.getPlayProgress();
        if (currProgress == lastProgress) {
            showLoadingDialog();
        } else {
            hideLoadingDialog();
        }
        L.d(TAG, String.format("checkLoading currProgress:%d, lastProgress:%d", currProgress, lastProgress));
        lastProgress = currProgress;
    }

    /**
     * Toggles between states and records whether the pause came from the user.
     */
    public void playButtonClicked(View view){
        if(isPlaying){
            userPause = true;
            pausePlay();
        }
        else{
            userPause = false;
            resumePlay();
        }
    }

    private void initProgressView(MediaInfo mediaInfo){
        // The media duration is in milliseconds and is truncated to whole seconds, so 125400
        // becomes 125. The bar max then equals the duration, which means bar progress is in
        // seconds.
        durationInSeconds = mediaInfo.getDuration() / 1000;

        String durationString = TimeUtils.formatDurationInSeconds(durationInSeconds);
        progressTimeView.setText("00:00 / " + durationString);

        progressView.setMax(durationInSeconds);
    }

    /**
     * Always updates the bar and time text. The engine is moved only when definitely is true,
     * after which initProgress is cleared for the next drag.
     */
    public void seekTo(int progress, boolean definitely){

        if(initProgress == 0){
            initProgress = progress;
        }

        progressView.setProgress(progress);

        String progressString = TimeUtils.formatDurationInSeconds(progress);
        String durationString = TimeUtils.formatDurationInSeconds(durationInSeconds);
        progressTimeView.setText(progressString + " / " + durationString);

        // only seek the player when the position is final
        if(definitely && offlinePlay != null) {
            // Converts the bar position to a fraction of the max and nudges it down by 0.0001,
            // flooring at 0. With a 600 s duration and progress 300, the fraction 0.5 becomes
            // 0.4999, and the engine seeks to 299. While durationInSeconds is still 0, the
            // position works out to 0.
            float percent = (float) (progress * 1.0 / progressView.getMax());
            if (percent > 0.0001F) {
                percent -= 0.0001F;
            }
            else{
                percent = 0;
            }

            int currentPosition = (int) (durationInSeconds * percent);
            offlinePlay.seek(currentPosition);

            initProgress = 0;
        }
    }

    @Override
    protected void scrollHorizontal(float eachP){
        L.d(TAG, "scrollHorizontal: " + eachP);

        super.scrollHorizontal(eachP);

        progressController.onChange(eachP);
    }

    @Override
    protected void scrollEnd(){
        L.d(TAG, "scrollEnd");

        super.scrollEnd();

        progressController.onEnd();
    }

    /**
     * Turns screen swipes into bar moves. Each swipe is measured from the bar position captured on
     * its first change, and onEnd commits the seek and resets that anchor.
     */
    private class ProgressController {
        /**
         * Separate from the activity's initProgress; it is used only for screen swipes.
         */
        int initProgress = 0;
        public ProgressController(){
        }

        public void onChange(float eachHorizontalPercent){
            if(initProgress == 0){
                initProgress = progressView.getProgress();
            }

            stopSyncProgress();

            // The position is the anchor plus 300 seconds times the swipe fraction, clamped to
            // 0..durationInSeconds. From an anchor of 100, a fraction of -0.5 gives -50, which is
            // clamped to 0.
            int progress = (int) (initProgress + SCROLL_MAX_TIME_SECONDS * eachHorizontalPercent);
            if(progress < 0){
                progress = 0;
            }

            if(progress > durationInSeconds){
                progress = durationInSeconds;
            }

            // Passes through the bar listener without a drag in progress, so the quick tip stays
            // hidden and the slow tip below shows the offset instead.
            progressChangeListener.onProgressChanged(progressView, progress, true);

            isScrollScreen = true;
            renderSlowProgress(eachHorizontalPercent);
        }

        public void onEnd(){
            // Reuses the drag-end path, so a swipe seeks the engine and schedules hiding the bar
            // the same way a drag does.
            progressChangeListener.onStopTrackingTouch(progressView);

            initProgress = 0;
            isScrollScreen = false;
            progressTipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the swipe offset rather than the target. A fraction of 0.05 gives "+ " and 15 seconds,
     * and -0.1 gives "- " and 30 seconds; a fraction of exactly 0 uses the backward arrow.
     */
    private void renderSlowProgress(float eachHorizontalPercent){
        progressTipContainer.setVisibility(View.VISIBLE);

        int moveSeconds = (int) (SCROLL_MAX_TIME_SECONDS * eachHorizontalPercent);

        String moveSecondsTip;
        moveSeconds = Math.abs(moveSeconds);
        if(eachHorizontalPercent > 0){
            moveSecondsTip = "+ ";
            progressDirectionView.setImageResource(R.drawable.accelerate_next);
        }
        else{
            moveSecondsTip = "- ";
            progressDirectionView.setImageResource(R.drawable.accelerate_prev);
        }
        moveSecondsTip = moveSecondsTip + TimeUtils.formatDurationInSeconds(moveSeconds);

        progressTipTimeView.setText(moveSecondsTip);
    }

    private void renderQuickProgress(int progress){
        progressTipContainer.setVisibility(View.VISIBLE);

        // The arrow points forward only when the bar has moved past where the drag started.
        if(initProgress < progress){
            progressDirectionView.setImageResource(R.drawable.accelerate_next);
        }
        else{
            progressDirectionView.setImageResource(R.drawable.accelerate_prev);
        }

        String progressString = TimeUtils.formatDurationInSeconds(progress);
        String durationString = TimeUtils.formatDurationInSeconds(durationInSeconds);

        progressTipTimeView.setText(progressString + " / " + durationString);
    }

    private void showLoadingDialog() {
        L.d(TAG, "showLoadingDialog");
        // Shown and dismissed by checkLoading on every 1200 ms check, depending on whether
        // playback advanced.
        mContextDelegate.showDialog(LoadingDialog.class);
    }

    private void hideLoadingDialog() {
        L.d(TAG, "hideLoadingDialog");
        mContextDelegate.dismissDialog(LoadingDialog.class);
    }

    /**
     * A click on this dialog's button reaches onBroadcast, which finishes the activity; the
     * server, kicked and auth dialogs below are handled the same way.
     */
    public static class NetworkErrorAlertDialog extends FbAlertDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.engine_network_error);
        }

        @Override
        protected String getNegativeButtonLabel(){
            return null;
        }
    }

    public static class ServerErrorAlertDialog extends FbAlertDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.engine_server_error);
        }

        @Override
        protected String getNegativeButtonLabel(){
            return null;
        }
    }

    public static class KickedErrorAlertDialog extends FbAlertDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.engine_kicked_error);
        }

        @Override
        protected String getNegativeButtonLabel() {
            return null;
        }
    }

    public static class AuthErrorAlertDialog extends FbAlertDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.engine_auth_error);
        }

        @Override
        protected String getNegativeButtonLabel() {
            return null;
        }
    }


    /**
     * Offered when the media opens and a saved position exists; onBroadcast seeks to that position
     * on a matching button click.
     */
    public static class RestoreProgressDialog extends FbAlertDialogFragment {

        @Override
        protected String getPositiveButtonLabel() {
            return getString(R.string.play_offline_restore_ok);
        }


        @Override
        protected String getNegativeButtonLabel() {
            return getString(com.vallenix.pdfrender.R.string.cancel);
        }

        @Override
        protected String getMessage() {
            return super.getString(R.string.play_offline_restore_progress);
        }
    }

    public static class LoadingDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.play_load_data);
        }
    }

}
