package com.vallenix.android.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

	/**
	 * Creates the directory and any missing parents unless it already exists.
	 */
	public static void mkdirIfNeed(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Deletes a file, or a directory with everything in it. A missing file is left alone.
	 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Appends the text in UTF-8 at the end of the file, creating the file if needed.
	 */
	public static void appendToFile(File file, String text) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}
}
