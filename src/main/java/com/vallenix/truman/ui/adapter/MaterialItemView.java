/*
 * Shows one study-material entry either as an openable item or as a checkable row. MaterialItem
 * carries the episode, material id, size and checked flag. render stores a mode and an item, then
 * draws the name, the formatted size and the icon. setChecked and toggleChecked write the flag
 * into the stored item and redraw only the icon, so the checked state lives in the caller's item
 * object rather than in the view.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.truman.util.SizeUtils;

/**
 * 资料适配器 Item UI
 */
public class MaterialItemView extends FbLinearLayout {

    /**
     * Plain data holder whose fields are package-visible, so the enclosing view reads and writes
     * checked directly.
     */
    public static class MaterialItem {
        int episodeId;

        String episodeName;

        String materialId;

        long size;

        boolean checked;

        public int getEpisodeId() {
            return episodeId;
        }

        public void setEpisodeId(int episodeId) {
            this.episodeId = episodeId;
        }

        public String getEpisodeName() {
            return episodeName;
        }

        public void setEpisodeName(String episodeName) {
            this.episodeName = episodeName;
        }

        public String getMaterialId() {
            return materialId;
        }

        public void setMaterialId(String materialId) {
            this.materialId = materialId;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

    }

    @ViewId(R.id.material_episode_name)
    TextView episodeNameView;

    @ViewId(R.id.material_size)
    TextView sizeView;

    @ViewId(R.id.material_icon)
    ImageView icon;

    private MaterialItem data;

    private int mode;

    public MaterialItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaterialItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialItemView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.adapter_material, this, true);
        Injector.inject(this, this);
        // Placeholder item so that isChecked and setChecked work before the first render call.
        data = new MaterialItem();
    }

    /**
     * Mode 1 draws the open icon; any other value, including the default 0, draws a checkbox.
     */
    public void render(int mode, MaterialItem data) {
        this.mode = mode;
        this.data = data;
        render();
    }

    public MaterialItem getData() {
        return data;
    }

    public void setChecked(boolean checked) {
        data.checked = checked;
        renderIcon();
    }

    public void toggleChecked() {
        setChecked(!data.checked);
    }

    public boolean isChecked() {
        return data.checked;
    }

    private void render() {
        // A null item skips drawing and leaves the previous contents on screen.
        if (data == null) return;
        renderIcon();
        episodeNameView.setText(data.getEpisodeName());
        sizeView.setText(SizeUtils.formatSize(data.getSize()));
    }

    private void renderIcon() {
        // 模式 1 只显示打开图标，其余显示勾选框
        if (mode == 1) {
            icon.setImageResource(R.drawable.material_open_big);
        } else {
            // The checked flag only changes the icon outside mode 1. In mode 1, toggling still
            // flips the flag but the icon stays the same.
            if (data.checked) {
                icon.setImageResource(R.drawable.checkbox_checked);
            } else {
                icon.setImageResource(R.drawable.checkbox_normal);
            }
        }
    }
}
