/*
 * Keeps the drawing strokes for one keynote page in a room and shows them in a StrokeView. Strokes
 * arrive in two ways: one at a time through onSyncStroke, or as a whole list fetched by loadStroke
 * through GetStrokeListApi. onKeynoteInfo moves to another page by clearing the list and then
 * loading that page's strokes, while onEraseStroke only clears. Each path gives the current list
 * to the view and invalidates it so it redraws. These methods touch strokeView, so they depend on
 * the view having been created.
 */
package com.vallenix.truman.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.truman.api.GetStrokeListApi;
import com.vallenix.truman.data.Stroke;
import com.vallenix.truman.logic.CourseLogic;
import com.vallenix.truman.ui.StrokeView;

import java.util.ArrayList;
import java.util.List;

public class StrokeFragment extends BaseFragment {
    private static final String TAG = "StrokeFragment";
    private static final String ARG_KEYNOTE_ID = "keynoteId";
    private static final String ARG_STROKE_ID = "strokeId";
    private static final String ARG_ROOM_ID = "roomId";
    private static final String ARG_PAGE_INDEX = "pageIndex";
    private int roomId;
    private int keynoteId;
    private int pageIndex;
    private long strokeId;
    /**
     * courseId stays at CourseLogic.CURR_COURSE (100); no argument sets it.
     */
    private int courseId = CourseLogic.CURR_COURSE;

    @ViewId(R.id.stroke_view)
    StrokeView strokeView;

    private List<Stroke> strokes;

    /**
     * Values put in the arguments survive re-creation, and onCreate reads them back.
     */
    public static StrokeFragment newInstance(int roomdId, int keynoteId, int pageIndex, long strokeId) {
        StrokeFragment fragment = new StrokeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ROOM_ID, roomdId);
        args.putInt(ARG_KEYNOTE_ID, keynoteId);
        args.putInt(ARG_PAGE_INDEX, pageIndex);
        args.putLong(ARG_STROKE_ID, strokeId);
        fragment.setArguments(args);
        return fragment;
    }
    
    public StrokeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            roomId = getArguments().getInt(ARG_ROOM_ID);
            keynoteId = getArguments().getInt(ARG_KEYNOTE_ID);
            pageIndex = getArguments().getInt(ARG_PAGE_INDEX);
            strokeId = getArguments().getLong(ARG_STROKE_ID);
        }
        // The list is non-null after onCreate, so onSyncStroke and onEraseStroke use it with no
        // checks.
        strokes = new ArrayList<Stroke>();
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
    
    public void onSyncStroke(Stroke stroke) {
        L.d(TAG, "onSyncStroke");
        strokes.add(stroke);
        strokeView.setStrokes(strokes);
        // The view only redraws after invalidate, so setting the list alone does not change the
        // screen.
        strokeView.invalidate();
    }

    public void onEraseStroke() {
        L.d(TAG, "onEraseStroke");
        strokes.clear();
        strokeView.setStrokes(strokes);
        strokeView.invalidate();
    }

    public void onKeynoteInfo(int keynoteId, int pageIndex, long strokeId) {
        this.keynoteId = keynoteId;
        this.pageIndex = pageIndex;
        this.strokeId = strokeId;
        // Clearing first makes the old page's strokes disappear at once, instead of staying until
        // the network reply.
        onEraseStroke();
        loadStroke();
    }

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stroke, container, false);
    }

    private void loadStroke() {
        // Any negative id skips the request. For example, roomId -1 means no fetch. courseId is
        // 100, so it never blocks the call.
        if (courseId < 0 || roomId < 0 || keynoteId < 0 || pageIndex < 0) {
            return;
        }

        new GetStrokeListApi(courseId, roomId, keynoteId, pageIndex, strokeId) {
            @Override
            protected void onSuccess(List<Stroke> _strokes) {
                super.onSuccess(StrokeFragment.this.strokes);
                // The fetched list replaces the field as a whole, so later onSyncStroke calls
                // append to the server's list.
                StrokeFragment.this.strokes = _strokes;
                strokeView.setStrokes(StrokeFragment.this.strokes);
                strokeView.invalidate();
            }
        }.call(getFbActivity());
    }

}
