/*
 * Adapts a list of Lecture objects to MyLectureItemView rows: newView builds a fresh item view,
 * and bindView casts it back and renders the lecture at that position.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.uni.R;
import com.vallenix.truman.data.Lecture;

/**
 * 我的讲座
 */
public class MyLectureAdapter extends FbListAdapter<Lecture> {

    public MyLectureAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // Built with the adapter's context; convertView is not consulted here.
        MyLectureItemView v = new MyLectureItemView(context);
        return v;
    }

    @Override
    protected void bindView(int position, View view) {
        MyLectureItemView itemView = (MyLectureItemView) view;
        itemView.renderLecture(getItem(position));
    }

    @Override
    protected int getReuseId() {
        return R.id.adapter_lecture_detail;
    }
}
