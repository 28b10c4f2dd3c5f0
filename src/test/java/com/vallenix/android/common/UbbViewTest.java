package com.vallenix.android.common;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;

import com.vallenix.android.common.ubb.renderer.FElement;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;
import com.vallenix.android.common.ubb.view.FUbbView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UbbViewTest {

	static class PlainUbbView extends FUbbView {
		PlainUbbView() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		protected Bitmap drawLabel(String label, int backgroundResourceId) {
			return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}

		@Override
		protected void onClick(FElement element) {
		}

		@Override
		protected String getImageUrl(String imageId, int width, int height) {
			return "http://127.0.0.1/images/" + imageId;
		}

		@Override
		protected String getFormulaUrl(String latex, int textSize) {
			return "http://127.0.0.1/formula";
		}
	}

	private static void layout(View view, int width) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
	}

	@Test
	public void ubbIsParsedIntoParagraphsAndLaidOut() {
		PlainUbbView view = new PlainUbbView();
		view.setUbb("[p]已知[b]函数[/b]f(x)，[i]求[/i]最小值。[/p][p]第二段[u]下划线[/u][/p]");
		view.render(null);
		assertEquals(2, view.getChildCount());
		assertTrue(view.getLatexList().isEmpty());

		layout(view, 600);
		FUbbParagraphView first = (FUbbParagraphView) view.getChildAt(0);
		assertFalse(first.getParagraph().getLines().isEmpty());
		assertTrue(view.getMeasuredHeight() > 0);
	}

	@Test
	public void narrowWidthWrapsAndMaxLinesHidesTheRest() {
		PlainUbbView view = new PlainUbbView();
		String longText = "这是一段很长的题目文字，用来检查换行是否按宽度进行，并且每一行都不会超出视图的宽度。";
		view.setUbb("[p]" + longText + "[/p][p]" + longText + "[/p]");
		view.render(null);
		layout(view, 200);
		int wrapped = ((FUbbParagraphView) view.getChildAt(0)).getParagraph().getLines().size();
		assertTrue(wrapped > 1);

		view.setMaxLines(wrapped);
		view.render(null);
		layout(view, 200);
		layout(view, 200);
		assertEquals(View.GONE, view.getChildAt(1).getVisibility());
	}
}
