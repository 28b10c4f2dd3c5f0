/*
 * Backs a list of download rows, each a DownloadItemView rendered from a DownloadItem. A tap on a
 * row's status icon flips the item between paused and downloading and reports the change through
 * the optional Listener. The shared click handler finds the item through the icon's tag, which
 * render sets.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.uni.R;

/**
 * EpisodeDownload adapter.
 * 
 */
public class DownloadAdapter extends FbListAdapter<DownloadItemView.DownloadItem> {

    private static final String TAG = "DownloadAdapter";
    /**
     * Null when the single-argument constructor is used; the click handler checks it before each
     * call.
     */
    private Listener listener;

    public DownloadAdapter(Context context) {
        super(context);
    }

    public DownloadAdapter(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getReuseId() {
        return R.layout.adapter_download_item;
    }

    @Override
    protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // convertView is not reused here; each call builds a fresh row view.
        DownloadItemView itemView = new DownloadItemView(context);
        return itemView;
    }

    @Override
    protected void bindView(int position, View view) {
        DownloadItemView itemView = (DownloadItemView) view;
        itemView.render(getItem(position));
        // One handler instance serves every row and relies on render having tagged the icon with
        // its item.
        itemView.getActionView().setOnClickListener(actionListener);
    }

    // toggles an item between paused (0) and downloading (1)
    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DownloadItemView.DownloadItem item = (DownloadItemView.DownloadItem) v.getTag();
            // Any other status, such as 2 or 3, leaves the item unchanged. Pausing also zeroes the
            // speed, and the icon is redrawn only on the next render.
            if (item.getStatus() == 0) {
                item.setStatus(1);
                if (listener != null) {
                    listener.start(item.getEpisodeId());
                }
            } else if (item.getStatus() == 1) {
                item.setStatus(0);
                item.setSpeed(0);
                if (listener != null) {
                    listener.pause(item.getEpisodeId());
                }
            }
        }
    };

    public static interface Listener {
        public void delete(int episodeId);

        public void pause(int episodeId);

        public void start(int episodeId);
    }
}
