/*
 * Checks storage under Robolectric. BrowseProgressTable rows round-trip through setProgress, query
 * and getProgress. A write transaction ended with false adds no row. FbPrefStore values read back
 * through PrefStore.getInstance. BitmapCache returns a usable bitmap after its in-memory copy was
 * recycled.
 */
package com.vallenix.android.common;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.vallenix.android.common.dataSource.FbPrefStore;
import com.vallenix.android.common.font.FontPlugin;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.uni.datasource.BitmapCache;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.storage.BrowseProgressTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * Maps each row to its first column, which is the progress selected by the queries below.
	 */
	private static final RowMapper<Integer> PROGRESS = cursor -> cursor.getInt(0);

	@Test
	public void tableRowsAreWrittenAndReadBack() {
		// the app's own table on its DbProxy (the shared database file)
		BrowseProgressTable table = new BrowseProgressTable();
		// Ordering by point_id fixes the list order, so the rows for points 11 and 12 compare as
		// [3, 5].
		String all = "SELECT progress FROM " + BrowseProgressTable.TABLE_NAME + " ORDER BY point_id";
		table.setProgress(1, "一", 11, 3);
		table.setProgress(1, "一", 12, 5);
		assertEquals(Arrays.asList(3, 5), table.query(all, PROGRESS));
		assertEquals(5, table.getProgress(1, "一", 12));
		// A point that was never written reads as 0.
		assertEquals(0, table.getProgress(1, "一", 13));

		table.beginWriteTransaction();
		table.setProgress(1, "一", 13, 7);
		// Ending with false leaves the write for point 13 out, so the table still holds two rows.
		table.endWriteTransaction(false);
		assertEquals(2, table.query(all, PROGRESS).size());

		table.clear(BrowseProgressTable.TABLE_NAME);
		assertTrue(table.query(all, PROGRESS).isEmpty());
	}

	@Test
	public void prefStoreKeepsValues() {
		FbPrefStore store = FbPrefStore.getInstance();
		store.setFontSize(FontPlugin.FontSize.LARGE);
		store.setTheme(ThemePlugin.THEME.NIGHT);
		store.setLastTimeHighlightColorEnumIntValue(2);

		// PrefStore.getInstance is read as an FbPrefStore, and it sees the values set through
		// FbPrefStore.getInstance above.
		FbPrefStore again = PrefStore.getInstance();
		assertEquals(FontPlugin.FontSize.LARGE, again.getFontSize());
		assertEquals(ThemePlugin.THEME.NIGHT, again.getTheme());
		assertEquals(2, again.getLastTimeHighlightColorEnumIntValue());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recycledBitmapInMemoryIsReadAgainFromDisk() {
		BitmapCache cache = BitmapCache.getInstance();
		String url = "http://images.example/recycled.png";
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		cache.save(url, bitmap);
		// The bitmap is saved to disk, put in memory and then recycled. A lookup must therefore
		// skip the recycled memory copy and return the 4×3 image from disk.
		cache.put(url, bitmap);
		bitmap.recycle();

		Bitmap again = cache.getBitmapIfExist(url);
		assertFalse(again.isRecycled());
		assertEquals(4, again.getWidth());
	}
}
