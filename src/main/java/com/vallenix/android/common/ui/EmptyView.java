/*
 * Empty-state placeholder that inflates one layout holding two alternative displays: a container
 * with an icon and tip text, and a text-only tip. renderTip fills one of them and shows it while
 * hiding the other. applyTheme themes the icon.
 */
package com.vallenix.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.android.common.FbAppConfig;
import com.vallenix.android.common.R;
import com.vallenix.android.common.ui.container.FbFrameLayout;

public class EmptyView extends FbFrameLayout {
    private ViewGroup emptyContainer;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyTextOnly;

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        // Overrides init without calling super.init and inflates the layout directly into this
        // frame. The four lookups depend on ids in that layout.
        inflater.inflate(R.layout.view_empty, this, true);
        emptyContainer = (ViewGroup) findViewById(R.id.container_empty);
        emptyImage = (ImageView) findViewById(R.id.image_empty);
        emptyText = (TextView) findViewById(R.id.text_empty_tip);
        emptyTextOnly = (TextView) findViewById(R.id.text_empty_tip_only);
    }

    public void renderTip(CharSequence emptyTip, boolean hasIcon) {
        // Only the visible variant gets the new text; the hidden one keeps whatever tip it had
        // before.
        if (hasIcon) {
            emptyText.setText(emptyTip);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyTextOnly.setVisibility(View.GONE);
        } else {
            emptyTextOnly.setText(emptyTip);
            emptyContainer.setVisibility(View.GONE);
            emptyTextOnly.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void applyTheme() {
        // The icon resource is chosen from an app-config flag each time the theme is applied; the
        // tip texts are not themed here.
        getThemePlugin().applyImageResource(emptyImage,
                FbAppConfig.getInstance().isVallenix() ? R.drawable.icon_vallenix_empty : R.drawable.icon_monkey_empty);
    }
}
