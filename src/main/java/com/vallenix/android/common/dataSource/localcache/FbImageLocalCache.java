package com.vallenix.android.common.dataSource.localcache;

import android.graphics.Bitmap;

import com.vallenix.android.common.util.FileUtils;
import com.vallenix.android.common.util.IOUtils;
import com.vallenix.android.common.util.ImageUtils;
import com.vallenix.android.common.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmaps kept as PNG files, one per url, named by the MD5 of the url. When the files pass
 * MAX_SIZE bytes the oldest are deleted.
 */
public class FbImageLocalCache extends FbLocalCache {

	/** Most bytes the cached files may take. */
	public static final long MAX_SIZE = 100L * 1024 * 1024;

	@Override
	protected String subDirName() {
		return "image";
	}

	@Override
	protected boolean isUserRelated() {
		return false;
	}

	/**
	 * Null when the image is not cached or cannot be read. maxSize bounds the decoded sides; a
	 * negative one means the screen height (see ImageUtils.getBitmapFromFileDescriptor).
	 */
	public Bitmap getImage(String url, int maxSize) {
		File file = imageFile(url);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return ImageUtils.getBitmapFromFileDescriptor(in.getFD(), maxSize);
		} catch (IOException e) {
			L.e(this, e);
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public void saveImage(String url, Bitmap bitmap) throws IOException {
		File dir = getSubDir();
		FileUtils.mkdirIfNeed(dir);
		OutputStream out = new FileOutputStream(imageFile(url));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		trim(dir);
	}

	public boolean isImageExist(String url) {
		return imageFile(url).exists();
	}

	public void removeImage(String url) {
		FileUtils.delete(imageFile(url));
	}

	/**
	 * Bytes taken by the cached files.
	 */
	public long usedSize() throws IOException {
		File dir = getSubDir();
		if (!dir.exists()) {
			return 0;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("Cannot list " + dir);
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		return size;
	}

	/**
	 * Deletes the least recently written files until the rest fit in MAX_SIZE.
	 */
	private void trim(File dir) throws IOException {
		long size = usedSize();
		if (size <= MAX_SIZE) {
			return;
		}
		File[] files = dir.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && size > MAX_SIZE; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	private File imageFile(String url) {
		return new File(getSubDir(), md5(url));
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
