package com.vallenix.android.common;

import static org.junit.Assert.*;

import com.vallenix.android.common.dataSource.FbPrefStore;
import com.vallenix.android.common.font.FontPlugin;
import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.DbProxy;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.uni.datasource.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	static class NoteDb extends DbProxy {
		NoteDb() {
			super(1);
		}

		@Override
		protected String[] getAllTableName() {
			return new String[] {"note"};
		}

		@Override
		protected String[] getAllCreateTableStatement() {
			return new String[] {"CREATE TABLE note (id INTEGER PRIMARY KEY, content TEXT)"};
		}
	}

	static class NoteTable extends BaseDbTable {
		static final RowMapper<String> CONTENT = cursor -> cursor.getString(0);

		NoteTable() {
			super(new NoteDb());
		}
	}

	@Test
	public void tableRowsAreWrittenAndReadBack() {
		NoteTable table = new NoteTable();
		table.update("INSERT INTO note VALUES (?, ?)", 1, "一");
		table.update("INSERT INTO note VALUES (?, ?)", 2, "二");
		assertEquals(Arrays.asList("一", "二"), table.query("SELECT content FROM note ORDER BY id", NoteTable.CONTENT));
		assertEquals("二", table.queryForObject("SELECT content FROM note WHERE id = ?", NoteTable.CONTENT, 2));
		assertNull(table.queryForObject("SELECT content FROM note WHERE id = ?", NoteTable.CONTENT, 3));

		table.beginWriteTransaction();
		table.update("INSERT INTO note VALUES (?, ?)", 3, "三");
		table.endWriteTransaction(false);
		assertEquals(2, table.query("SELECT content FROM note", NoteTable.CONTENT).size());

		table.clear("note");
		assertTrue(table.query("SELECT content FROM note", NoteTable.CONTENT).isEmpty());
	}

	@Test
	public void prefStoreKeepsValues() {
		FbPrefStore store = FbPrefStore.getInstance();
		store.setFontSize(FontPlugin.FontSize.LARGE);
		store.setTheme(ThemePlugin.THEME.NIGHT);
		store.setLastTimeHighlightColorEnumIntValue(2);

		FbPrefStore again = PrefStore.getInstance();
		assertEquals(FontPlugin.FontSize.LARGE, again.getFontSize());
		assertEquals(ThemePlugin.THEME.NIGHT, again.getTheme());
		assertEquals(2, again.getLastTimeHighlightColorEnumIntValue());
	}
}
