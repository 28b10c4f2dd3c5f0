/*
 * Binds each past-exam subject and its score into a row inflated from adapter_mkds_sub_list, with
 * the score followed by "分".
 */
package com.vallenix.android.uni.ui.mokao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.mokao.MkdsHistoryJam;

/**
 * The subjects of one past mock exam, each with the user's score.
 */
public class MkdsSubListAdapter extends FbListAdapter<MkdsHistoryJam> {

    public MkdsSubListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getReuseId() {
        return R.id.adapter_mkds_sub_list;
    }

    @Override
    protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // Inflating with the parent but not attaching it lets the row's layout params from the XML
        // apply, while the list adds the row itself.
        return inflater.inflate(R.layout.adapter_mkds_sub_list, parent, false);
    }

    @Override
    protected void bindView(int position, View view) {
        MkdsHistoryJam jam = getItem(position);
        ((TextView) view.findViewById(R.id.text_subject)).setText(jam.getSubject());
        // 72.5 shows as "72.5分", 80.0 as "80分".
        double score = jam.getScore();
        // The cast to long drops the ".0" that String.valueOf would print for a whole double.
        String text = score == Math.floor(score) ? String.valueOf((long) score) : String.valueOf(score);
        ((TextView) view.findViewById(R.id.text_score)).setText(text + "分");
    }
}
