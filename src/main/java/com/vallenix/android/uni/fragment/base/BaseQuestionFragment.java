/*
 * Base page for a single question. It inflates the subclass layout, reads arrayIndex and
 * exerciseId from arguments, and renders immediately if getQuestion already returns the question.
 * Otherwise it shows a progress view, asks the subclass to load the question asynchronously, and
 * waits for a "got.question" broadcast with the same arrayIndex before dismissing progress and
 * rendering. It also keeps a lazily created list of UniUbbView instances added by subclasses.
 */
package com.vallenix.android.uni.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.data.IQuestion;
import com.vallenix.android.common.fragment.FbFragment;
import com.vallenix.android.common.ui.ITextResizable;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.broadcast.intent.GotQuestionIntent;
import com.vallenix.android.uni.fragment.UniFormulaHelper;
import com.vallenix.android.uni.ui.UniUbbView;

import java.util.LinkedList;
import java.util.List;

/**
 * 试题页面。
 */
public abstract class BaseQuestionFragment<T extends IQuestion>
        extends FbFragment
        implements BroadcastConfig.BroadcastCallback, ITextResizable {

    protected UniFormulaHelper helper;
    protected List<UniUbbView> ubbs;
    /**
     * -1 means not yet set, and onActivityCreated then takes the value from the "exerciseId"
     * argument.
     */
    protected int exerciseId = -1;

    /**
     * 试题在试卷的数组中的索引。
     */
    protected int arrayIndex;

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
    }

    protected abstract int layoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments fill these fields only while they still hold their defaults (0 and -1), so
        // values assigned earlier are kept.
        if (arrayIndex == 0 && getArguments() != null
                && getArguments().containsKey("arrayIndex")) {
            arrayIndex = getArguments().getInt("arrayIndex");
        }
        if (exerciseId == -1 && getArguments() != null
                && getArguments().containsKey("exerciseId")) {
            exerciseId = getArguments().getInt("exerciseId");
        }
        T question = getQuestion();
        if (question != null) {
            render(exerciseId, question);
        } else {
            showProgressView();
            getQuestionAsync();
        }
    }

    abstract protected T getQuestion();

    abstract protected void getQuestionAsync();

    abstract protected void render(int exerciseId, T question);

    protected void addToUbbs(UniUbbView ubb) {
        if (ubb == null) return;
        // Creates the list when it is null or empty. Replacing an empty list loses nothing.
        if (CollectionUtils.isEmpty(ubbs)) {
            ubbs = new LinkedList<UniUbbView>();
        }
        ubbs.add(ubb);
    }

    protected void addToUbbs(List<UniUbbView> ubbs) {
        // The parameter shadows the field, so this.ubbs refers to the stored list. Null or empty
        // input is ignored.
        if (CollectionUtils.isEmpty(ubbs)) return;
        if (CollectionUtils.isEmpty(this.ubbs)) {
            this.ubbs = new LinkedList<UniUbbView>();
        }
        this.ubbs.addAll(ubbs);
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        return super.onCreateBroadcastConfig()
                .addConfig("got.question", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent.getAction().equals("got.question")) {
            GotQuestionIntent gotQuestionIntent = new GotQuestionIntent(intent);
            // Reacts only while progress is showing and only for its own arrayIndex. A broadcast
            // for another question, or one arriving after rendering, is ignored.
            if (isProgressShowing() &&
                    gotQuestionIntent.getArrayIndex() == arrayIndex) {
                dismissProgressView();
                T question = getQuestion();
                // If the question is still unavailable, it logs and returns with progress already
                // dismissed and nothing rendered.
                if (question == null) {
                    L.e(this, "question is null");
                    return;
                }
                render(exerciseId, question);
            }
        } else super.onBroadcast(intent);
    }
}
