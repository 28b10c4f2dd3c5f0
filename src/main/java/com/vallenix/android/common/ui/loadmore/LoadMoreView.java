/*
 * Footer row for the load-more list whose progress bar and message together show either a loading
 * state or an idle "load more" state. The progress bar's visibility doubles as the stored state,
 * so isLoading reads it back. Instances are meant to come from inflate, which looks up the two
 * child views that setLoading and isLoading use.
 */
package com.vallenix.android.common.ui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenix.android.common.R;
import com.vallenix.android.common.ui.container.FbLinearLayout;

public class LoadMoreView extends FbLinearLayout {

    private ProgressBar progressBar;
    private TextView textView;

    public LoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreView(Context context) {
        super(context);
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            textView.setText(R.string.loading);
        } else {
            progressBar.setVisibility(View.GONE);
            textView.setText(R.string.load_more);
        }
    }

    public boolean isLoading() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    private void init() {
        progressBar = (ProgressBar) findViewById(R.id.loadmore_progress);
        textView = (TextView) findViewById(R.id.loadmore_message);
    }

    /**
     * Inflates with no parent, so the caller attaches the result; the layout's root has to be this
     * class for the cast to succeed.
     */
    public static LoadMoreView inflate(LayoutInflater inflater) {
        LoadMoreView footer =
                (LoadMoreView) inflater.inflate(R.layout.view_load_more_footer,
                                                null);
        footer.init();
        return footer;
    }
}
