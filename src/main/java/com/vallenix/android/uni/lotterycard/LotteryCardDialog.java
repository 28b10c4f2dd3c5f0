/*
 * Shows a card image under a scratchable coat, in a translucent dialog without a title bar that
 * only create builds. The inner coat view erases a round-capped stroke along each touch and marks
 * the cells it crosses on a 20 by 20 grid. When the marked count reaches the set share, it calls
 * onScraped, which hides the coat and shows the award button for cards whose type is not 0. The
 * buttons and the dismissal report to the ILotteryCardDialog listener, which must not be null.
 */
package com.vallenix.android.uni.lotterycard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.question.ReportActivity;

/**
 * A scratch card over the card's image. Once enough of the coat is scratched off the whole image
 * shows, and a card that stands for an award offers to apply for it. Closing goes to onClose.
 */
public class LotteryCardDialog extends Dialog {
	/**
	 * The share of the coat that must be scratched off.
	 */
	private static final float SCRAPED_RATIO = 0.4f;

	private View contentView;
	private ScratchCoatView coatView;
	private View awardButton;
	private LotteryCard lotteryCard;
	private ILotteryCardDialog listener;
	/**
	 * Set by onScraped and read through hasScraped; it also keeps onScraped from running again on
	 * later touches.
	 */
	private boolean scraped;

	private LotteryCardDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	/**
	 * The only way to build the dialog, so the layout, the coat and the listeners exist before a
	 * caller can show it.
	 */
	public static LotteryCardDialog create(ReportActivity activity, BitmapDrawable image, LotteryCard lotteryCard,
			ILotteryCardDialog listener) {
		LotteryCardDialog dialog = new LotteryCardDialog(activity);
		dialog.lotteryCard = lotteryCard;
		dialog.listener = listener;
		dialog.init(image);
		return dialog;
	}

	private void init(BitmapDrawable image) {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_lottery_card, null);
		setContentView(root);
		// Touches outside the content do nothing; the back key still cancels the dialog.
		setCanceledOnTouchOutside(false);
		contentView = root.findViewById(R.id.container_lottery_card);
		ImageView imageView = (ImageView) root.findViewById(R.id.image_lottery_card);
		imageView.setImageDrawable(image);

		// The coat is added in code and fills the scratch container.
		coatView = new ScratchCoatView(getContext());
		((ViewGroup) root.findViewById(R.id.container_scratch)).addView(coatView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		awardButton = root.findViewById(R.id.btn_lottery_award);
		// Hidden until onScraped shows it for a card that stands for an award.
		awardButton.setVisibility(View.GONE);
		awardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onAward runs before dismiss, so the listener gets onAward and then onClose.
				listener.onAward();
				dismiss();
			}
		});
		root.findViewById(R.id.btn_lottery_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onShare();
			}
		});
		root.findViewById(R.id.btn_lottery_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Closing by the button, the back key or applying for the award all end here.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onClose();
			}
		});
	}

	public boolean hasScraped() {
		return scraped;
	}

	public int getContentWidth() {
		// View sizes are 0 until the content has been laid out.
		return contentView.getWidth();
	}

	public int getContentHeight() {
		return contentView.getHeight();
	}

	private void onScraped() {
		scraped = true;
		// Hiding the coat reveals the whole image, including the parts that were never scratched.
		coatView.setVisibility(View.GONE);
		// A card of type 0 stands for no award.
		if (lotteryCard.getType() != 0) {
			awardButton.setVisibility(View.VISIBLE);
		}
	}

	public interface ILotteryCardDialog {
		void onClose();

		void onShare();

		void onAward();
	}

	/**
	 * The coat over the image. The finger clears it along its way; the cleared share is counted
	 * on a grid of cells.
	 */
	private class ScratchCoatView extends View {
		/**
		 * The grid has 400 cells, so a share of 0.4 needs 160 marked cells.
		 */
		private static final int GRID = 20;
		private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final boolean[] clearedCells = new boolean[GRID * GRID];
		private int clearedCount;
		private Bitmap coat;
		private Canvas coatCanvas;
		private float lastX;
		private float lastY;

		ScratchCoatView(Context context) {
			super(context);
			// The CLEAR mode makes strokes erase the coat bitmap to transparent instead of
			// painting on it.
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			clearPaint.setStyle(Paint.Style.STROKE);
			clearPaint.setStrokeCap(Paint.Cap.ROUND);
			clearPaint.setStrokeWidth(UIUtils.dip2pix(24));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// The coat is rebuilt, fully covered, at each size change; clearedCells and
			// clearedCount keep their marks.
			coat = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			coatCanvas = new Canvas(coat);
			coatCanvas.drawColor(ThemeUtils.processColor(getContext(), R.color.lottery_card_coat));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawBitmap(coat, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			// On touch down the last point moves to the touch, so a new stroke does not join the
			// end of the previous one.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastX = x;
				lastY = y;
			}
			coatCanvas.drawLine(lastX, lastY, x, y, clearPaint);
			float distance = (float) Math.hypot(x - lastX, y - lastY);
			// Samples the segment every half stroke width, so the cells it crosses are marked. For
			// example, a 24 pixel stroke and a 30 pixel move give ceil(30 / 12) = 3 steps, or 4
			// sample points. The max keeps the divisor at least 1.
			int steps = (int) Math.ceil(distance / Math.max(1f, clearPaint.getStrokeWidth() / 2));
			for (int i = 0; i <= steps; i++) {
				// With no movement (steps 0), only the current point is marked.
				float t = steps == 0 ? 1f : (float) i / steps;
				markCleared(lastX + (x - lastX) * t, lastY + (y - lastY) * t);
			}
			lastX = x;
			lastY = y;
			invalidate();
			if (!scraped && clearedCount >= GRID * GRID * SCRAPED_RATIO) {
				onScraped();
			}
			// Returning true from the down event is what makes the later move events come to this
			// view.
			return true;
		}

		/**
		 * Marks the cells under the stroke's width around the point.
		 */
		private void markCleared(float x, float y) {
			// Marks every cell in the square around the circle. In a 400 pixel wide view the cells
			// are 20 wide, so a point at x 50 with radius 12 covers columns (50 - 12) / 20 = 1
			// through (50 + 12) / 20 = 3.
			float radius = clearPaint.getStrokeWidth() / 2;
			float cellWidth = (float) getWidth() / GRID;
			float cellHeight = (float) getHeight() / GRID;
			int left = Math.max(0, (int) ((x - radius) / cellWidth));
			int right = Math.min(GRID - 1, (int) ((x + radius) / cellWidth));
			int top = Math.max(0, (int) ((y - radius) / cellHeight));
			int bottom = Math.min(GRID - 1, (int) ((y + radius) / cellHeight));
			for (int row = top; row <= bottom; row++) {
				for (int column = left; column <= right; column++) {
					// Only newly set cells are counted, so clearedCount stays equal to the number
					// of true entries.
					if (!clearedCells[row * GRID + column]) {
						clearedCells[row * GRID + column] = true;
						clearedCount++;
					}
				}
			}
		}
	}
}
