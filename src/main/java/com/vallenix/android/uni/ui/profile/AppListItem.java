/*
 * Lays out a horizontal, vertically centred row with 12dp padding on every side, and inflates its
 * icon, name and description into it. The three fields are bound by @ViewId through Injector
 * during init, so render only works after construction. render loads the icon from its remote URL,
 * with blank_image as the placeholder, and sets the two texts.
 */
package com.vallenix.android.uni.ui.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.AsyncImageView;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.profile.AppRecommendation;

/**
 * A row of the recommended apps list: icon, name and description.
 */
public class AppListItem extends FbLinearLayout {

    @ViewId(R.id.image_icon)
    private AsyncImageView iconView;
    @ViewId(R.id.text_name)
    private TextView nameView;
    @ViewId(R.id.text_desc)
    private TextView descView;

    public AppListItem(Context context) {
        super(context);
    }

    public AppListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = UIUtils.dip2pix(12);
        setPadding(padding, padding, padding, padding);
        // attachToRoot true puts the layout's children directly into this row.
        inflater.inflate(R.layout.view_app_list_item, this, true);
        // Injection has to come after inflation so that the views with these ids exist to be
        // found.
        Injector.inject(this, this);
    }

    public void render(AppRecommendation app) {
        iconView.loadFromRemoteUrl(app.getIconUrl(), R.drawable.blank_image);
        nameView.setText(app.getName());
        descView.setText(app.getDesc());
    }
}
