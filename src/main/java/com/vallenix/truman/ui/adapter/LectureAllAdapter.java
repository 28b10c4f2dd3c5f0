/*
 * Adapts a list of Lecture objects to LectureAllItemView rows: newView builds a row and bindView
 * fills it through renderLecture with the lecture at that position.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.uni.R;
import com.vallenix.truman.data.Lecture;

public class LectureAllAdapter extends FbListAdapter<Lecture> {

    public LectureAllAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // convertView is not reused here; each call constructs a fresh item view.
        LectureAllItemView itemView = new LectureAllItemView(context);
        return itemView;
    }

    @Override
    protected void bindView(int position, View view) {
        LectureAllItemView itemView = (LectureAllItemView) view;
        itemView.renderLecture(getItem(position));
    }

    @Override
    protected int getReuseId() {
        return R.layout.adapter_lecture_all_item;
    }
}
