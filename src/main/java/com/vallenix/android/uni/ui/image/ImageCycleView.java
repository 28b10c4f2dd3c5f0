/*
 * setImageResources builds one ImageView and one dot per URL, then installs a new PagerAdapter
 * over those views, and the listener fills an image each time the pager creates that page. Every
 * page change, by swipe or by the cycle, repaints the dots. The cycle runnable advances the pager
 * one page, wrapping after the last, and posts itself again. restartCycle replaces any pending run
 * and starts a new one only when there are two or more images. Detaching removes the pending run,
 * and attaching starts it again.
 */
package com.vallenix.android.uni.ui.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a row of images, moving on by itself every few seconds while shown, with a dot
 * per image at the bottom. The listener loads each image and receives the taps.
 */
public class ImageCycleView extends FrameLayout {

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }

    /**
     * Milliseconds between automatic moves, so 4 seconds.
     */
    private static final long CYCLE_DELAY = 4000;

    private ViewPager pager;
    private LinearLayout dotsView;
    /**
     * Kept for the whole adapter, which returns the same view for a position every time that page
     * is created.
     */
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<String> imageUrls;
    /**
     * Read when a page is shown or tapped, not when the images are set: a view that sets its images
     * while it is being constructed gets its listener set again before any page is shown.
     */
    private ImageCycleViewListener listener;

    /**
     * The modulo wraps around: with 3 images, page 2 moves on to page 0; the run then posts itself
     * again and repeats until it is removed.
     */
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % imageViews.size(), true);
            postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        super(context);
        init(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotsView = new LinearLayout(context);
        dotsView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = UIUtils.dip2pix(6);
        addView(dotsView, dotsParams);
        // Fires for both swipes and cycle moves, so the dots follow either.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                renderDots(position);
            }
        });
    }

    public void setImageResources(ArrayList<String> urls, ImageCycleViewListener cycleListener) {
        imageUrls = urls;
        listener = cycleListener;
        // Old views and dots are removed so a second call replaces the set instead of adding to
        // it.
        imageViews.clear();
        dotsView.removeAllViews();
        int dotSize = UIUtils.dip2pix(6);
        for (int i = 0; i < imageUrls.size(); i++) {
            // A final copy lets each click listener report its own position.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(position, v);
                }
            });
            imageViews.add(imageView);

            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Half a dot of margin on each side puts one dot width between neighbouring dots.
            params.leftMargin = dotSize / 2;
            params.rightMargin = dotSize / 2;
            dotsView.addView(dot, params);
        }
        // A single image needs no dots.
        dotsView.setVisibility(imageViews.size() > 1 ? VISIBLE : GONE);
        // Setting a new adapter makes the pager drop its old pages and create them again from the
        // new list.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the view itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = imageViews.get(position);
                // The image is requested again each time a page is recreated after destroyItem.
                listener.displayImage(imageUrls.get(position), view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Marks the first dot to match the first page of the new adapter.
        renderDots(0);
        restartCycle();
    }

    private void renderDots(int current) {
        for (int i = 0; i < dotsView.getChildCount(); i++) {
            dotsView.getChildAt(i).setBackgroundResource(i == current
                    ? R.drawable.shape_cycle_dot_current : R.drawable.shape_cycle_dot);
        }
    }

    /**
     * Only more than one image cycles.
     */
    private void restartCycle() {
        // Removing first keeps at most one pending run; repeated calls would otherwise stack runs
        // and advance the pages faster.
        removeCallbacks(cycle);
        if (imageViews.size() > 1) {
            postDelayed(cycle, CYCLE_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the cycle again, because detaching removed it.
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting run so it does not keep going while the view is out of the
        // window.
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
