/*
 * Hosts a sheet you can draw on and drag, laid over a question, and keeps its content per exercise
 * and question through ExerciseLogic. The delegate supplies the two ids and closes the sheet. It
 * must be set before onActivityCreated, which reads the ids, restores any saved scroll offset,
 * strokes and stroke counter, and hooks the back key so the answer time is booked first. onPause
 * writes the same four values back, so leaving and returning shows the paper as it was.
 * ScratchView holds the strokes and turns touches into strokes or panning.
 */
package com.vallenix.android.uni.ui.question.scratch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.FbFragment;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.question.ScratchPath;
import com.vallenix.android.uni.logic.ExerciseLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * Scratch paper over the current question. One finger draws, two fingers move the paper. The
 * strokes are kept per exercise and question, and closing the paper books the time to the
 * question.
 */
public class ScratchFragment extends FbFragment {

	@ViewId(R.id.container_scratch_bar)
	private View barView;
	@ViewId(R.id.btn_close)
	private TextView closeButton;
	@ViewId(R.id.btn_clear)
	private TextView clearButton;
	@ViewId(R.id.container_scratch)
	private ViewGroup scratchContainer;

	/**
	 * Built in code rather than from the layout; it is added to scratchContainer and fills it.
	 */
	private ScratchView scratchView;
	/**
	 * Set through ScratchFragmentDelegate.delegate; onActivityCreated and the back callback use it
	 * without a null check.
	 */
	private ScratchFragmentDelegate delegate;
	private int exerciseId;
	private int questionId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fragment restored by the system gets its delegate only later, from the activity.
		if (delegate != null) {
			delegate.onAttach();
		}
	}

	@Override
	protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scratch, container, false);
	}

	@Override
	protected void afterViewsInflate() {
		super.afterViewsInflate();
		scratchView = new ScratchView(getActivity());
		scratchContainer.addView(scratchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the back callback registered in onActivityCreated, so closing by
				// button also books the answer time.
				getActivity().onBackPressed();
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the strokes go; the scroll offset and the stroke counter stay, so new
				// strokes keep counting on from the old numbers.
				scratchView.clear();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		exerciseId = delegate.getExerciseId();
		questionId = delegate.getQuestionId();
		// The stored pair holds scroll x and y first, then the strokes and the next stroke number,
		// in the same order onPause saves them; null means nothing was saved yet, so the paper
		// starts empty at offset 0,0.
		Pair<Pair<Integer, Integer>, Pair<ScratchPath[], Integer>> stored = ExerciseLogic.getInstance()
				.getScratchPaths(exerciseId, questionId);
		if (stored != null) {
			scratchView.restore(stored.first.first, stored.first.second, stored.second.first, stored.second.second);
		}
		getFbActivity().registerOnBackPressedCallback(new FbActivity.OnBackPressedCallback() {
			@Override
			public boolean onBackPressed() {
				// Time is booked before the delegate closes the paper, for the back key and the
				// close button alike.
				delegate.updateAnswerTime();
				return delegate.onBackPressed();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// A stroke still under the finger lives in drawing, not in paths, so it is not saved here.
		ExerciseLogic.getInstance().setScratchPaths(exerciseId, questionId, scratchView.getScrollX(),
				scratchView.getScrollY(), scratchView.paths.toArray(new ScratchPath[0]), scratchView.nextStroke);
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		getThemePlugin().applyBackgroundColor(barView, R.color.bg_bar)
				.applyTextColor(closeButton, R.color.text_answer_card_title)
				.applyTextColor(clearButton, R.color.text_answer_card_title)
				.applyBackgroundColor(scratchContainer, R.color.bg_scratch);
		// The plugin calls above do not reach the paper, so its stroke colour is set by hand and
		// the view is redrawn to show it.
		scratchView.paint.setColor(ThemeUtils.processColor(getActivity(), R.color.scratch_stroke));
		scratchView.invalidate();
	}

	public void setDelegate(ScratchFragmentDelegate delegate) {
		this.delegate = delegate;
	}

	public static abstract class ScratchFragmentDelegate {

		public void delegate(ScratchFragment fragment) {
			fragment.setDelegate(this);
		}

		public abstract int getExerciseId();

		public abstract int getQuestionId();

		/**
		 * Books the time spent so far to the current question.
		 */
		public abstract void updateAnswerTime();

		public abstract void onAttach();

		/**
		 * Closes the paper; returns whether the back key was used up.
		 */
		public abstract boolean onBackPressed();
	}

	/**
	 * The paper. Points are kept in paper coordinates, so they stay put while the paper moves.
	 */
	private static class ScratchView extends View {
		/**
		 * Finished strokes in the order they were drawn; onDraw draws them before the stroke in
		 * progress.
		 */
		private final List<ScratchPath> paths = new ArrayList<ScratchPath>();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * One Path reused for every stroke in drawPoints and reset before each one.
		 */
		private final Path path = new Path();
		/**
		 * The stroke in progress as flat x, y pairs in paper coordinates; null when no one-finger
		 * stroke is going on, which is also the case during a two-finger pan.
		 */
		private List<Float> drawing;
		/**
		 * Number given to the next finished stroke; it only grows, and it is saved and restored
		 * together with the strokes.
		 */
		private int nextStroke;
		/**
		 * Midpoint of the first two pointers at the last pan step.
		 */
		private float lastPanX;
		private float lastPanY;

		ScratchView(Context context) {
			super(context);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(UIUtils.dip2pix(2));
			paint.setColor(ThemeUtils.processColor(context, R.color.scratch_stroke));
		}

		/**
		 * Copies the stored strokes into paths, and a null array leaves the paper empty; scrollTo
		 * shifts the canvas, which onDraw relies on to place the strokes.
		 */
		void restore(int scrollX, int scrollY, ScratchPath[] stored, int nextStroke) {
			paths.clear();
			if (stored != null) {
				for (ScratchPath each : stored) {
					paths.add(each);
				}
			}
			this.nextStroke = nextStroke;
			scrollTo(scrollX, scrollY);
			invalidate();
		}

		void clear() {
			paths.clear();
			drawing = null;
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// A new stroke starts with the down point, so a stroke that has just been
					// touched already draws as a dot.
					drawing = new ArrayList<Float>();
					addPoint(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger turns the gesture into moving the paper; the stroke begun is
					// dropped.
					drawing = null;
					// Starting midpoint of the first two pointers; each later move scrolls by how
					// far this midpoint travels.
					lastPanX = (event.getX(0) + event.getX(1)) / 2;
					lastPanY = (event.getY(0) + event.getY(1)) / 2;
					break;
				case MotionEvent.ACTION_MOVE:
					if (drawing != null) {
						addPoint(event);
					} else if (event.getPointerCount() >= 2) {
						float x = (event.getX(0) + event.getX(1)) / 2;
						float y = (event.getY(0) + event.getY(1)) / 2;
						// Scrolling runs opposite to the finger motion: if the midpoint moves from
						// x 100 to 130, scrollBy gets -30 and the paper follows the fingers to the
						// right.
						scrollBy((int) (lastPanX - x), (int) (lastPanY - y));
						lastPanX = x;
						lastPanY = y;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (drawing != null) {
						addPoint(event);
						float[] points = new float[drawing.size()];
						for (int i = 0; i < points.length; i++) {
							points[i] = drawing.get(i);
						}
						// The up point is added first, so a finished stroke holds at least two
						// points (four values); it takes the current number and the counter moves
						// on.
						paths.add(new ScratchPath(nextStroke++, points));
						drawing = null;
					}
					break;
				default:
					break;
			}
			invalidate();
			// Returning true keeps this view receiving the rest of the gesture.
			return true;
		}

		private void addPoint(MotionEvent event) {
			// Adds the scroll offset to turn view coordinates into paper coordinates: a touch at x
			// 50 with scrollX 200 is kept as 250.
			drawing.add(event.getX() + getScrollX());
			drawing.add(event.getY() + getScrollY());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			for (ScratchPath each : paths) {
				drawPoints(canvas, each.getPoints());
			}
			// The stroke in progress is copied to an array on every redraw and drawn over the
			// finished ones.
			if (drawing != null) {
				float[] points = new float[drawing.size()];
				for (int i = 0; i < points.length; i++) {
					points[i] = drawing.get(i);
				}
				drawPoints(canvas, points);
			}
		}

		/**
		 * The canvas is already translated by the scroll, so paper coordinates are drawn as they
		 * are. A single point is drawn as a dot.
		 */
		private void drawPoints(Canvas canvas, float[] points) {
			if (points.length == 2) {
				canvas.drawPoint(points[0], points[1], paint);
				return;
			}
			path.reset();
			path.moveTo(points[0], points[1]);
			for (int i = 2; i + 1 < points.length; i += 2) {
				path.lineTo(points[i], points[i + 1]);
			}
			canvas.drawPath(path, paint);
		}
	}
}
