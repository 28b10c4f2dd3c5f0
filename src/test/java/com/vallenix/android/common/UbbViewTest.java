/*
 * Renders UBB markup in UniUbbView under native graphics. Each [p] becomes one child paragraph
 * view, and [tex] contents are collected as LaTeX. Lines wrap to the measured width, and
 * setMaxLines hides the paragraphs past the limit.
 */
package com.vallenix.android.common;

import static org.junit.Assert.*;

import android.view.View;

import com.vallenix.android.common.ubb.view.FUbbParagraphView;
import com.vallenix.android.uni.ui.UniUbbView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UbbViewTest {

	/**
	 * Measures at an exact width with unbounded height, then lays out at the measured height, as a
	 * parent would.
	 */
	private static void layout(View view, int width) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
	}

	@Test
	public void ubbIsParsedIntoParagraphsAndLaidOut() {
		UniUbbView view = new UniUbbView(RuntimeEnvironment.getApplication());
		view.render(1, 2, 0, "[p]已知[b]函数[/b][tex]f(x)=x^2[/tex]，[i]求[/i]最小值。[/p][p]第二段[u]下划线[/u][/p]");
		// There are two children for the two [p] blocks, while [b], [i] and [u] stay inside their
		// paragraphs.
		assertEquals(2, view.getChildCount());
		assertEquals(Arrays.asList("f(x)=x^2"), view.getLatexList());

		layout(view, 600);
		FUbbParagraphView first = (FUbbParagraphView) view.getChildAt(0);
		assertFalse(first.getParagraph().getLines().isEmpty());
		assertTrue(view.getMeasuredHeight() > 0);
	}

	@Test
	public void narrowWidthWrapsAndMaxLinesHidesTheRest() {
		UniUbbView view = new UniUbbView(RuntimeEnvironment.getApplication());
		String longText = "这是一段很长的题目文字，用来检查换行是否按宽度进行，并且每一行都不会超出视图的宽度。";
		view.render(1, 2, 0, "[p]" + longText + "[/p][p]" + longText + "[/p]");
		layout(view, 200);
		int wrapped = ((FUbbParagraphView) view.getChildAt(0)).getParagraph().getLines().size();
		// At 200 px the long sentence cannot fit on one line, so the first paragraph wraps.
		assertTrue(wrapped > 1);

		// With max lines equal to the first paragraph's line count, the first paragraph uses up
		// the whole allowance, so after re-rendering and laying out, the second paragraph is set
		// GONE.
		view.setMaxLines(wrapped);
		view.render(1, 2, 0, view.getUbb());
		layout(view, 200);
		layout(view, 200);
		assertEquals(View.GONE, view.getChildAt(1).getVisibility());
	}
}
