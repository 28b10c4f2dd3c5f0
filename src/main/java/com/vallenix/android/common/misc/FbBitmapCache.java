/*
 * Keeps bitmaps in two levels keyed by a URL string: an in-memory LRU cache bounded by total pixel
 * bytes, backed by the disk cache from FbDataSource. Lookups try memory, then disk, then a source
 * (an app resource, a local Uri, or the subclass's getImageFromServer), and store what they load
 * back into the levels. A set of URLs in use acts as a per-URL lock, so threads wanting the same
 * URL wait and check the cache again instead of loading twice. Asynchronous requests run on a
 * two-thread pool and deliver their callback through FbRuntime.
 */
package com.vallenix.android.common.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.FbRuntime;
import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.dataSource.localcache.FbImageLocalCache;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.util.ImageUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.StringUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FbBitmapCache {
	private FbImageLocalCache imageLocalCache = FbDataSource.getInstance()
			.imageLocalCache();

	// memory cache: key is url, value is bitmap
	private final int LRU_CACHE_CAPACITY = 4194304; //4 * 1024 * 1024;

	private LazyLruCache<String, Bitmap> cache;

	private ExecutorService threadPool = Executors.newFixedThreadPool(2);

	/**
	 * URLs currently being loaded or changed; guarded by its own monitor in lockUrl and unLockUrl.
	 */
	private final Set<String> urlLock = new HashSet<String>();

	public interface LoadImageCallback {
		void onImageLoadSuccess(Bitmap bitmap);

		void onImageLoadFail();
	}

	protected FbBitmapCache() {
		cache = new LazyLruCache<String, Bitmap>(LRU_CACHE_CAPACITY) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value == null ? 0 : value.getRowBytes()
						* value.getHeight();
			}

			@Override
			protected Bitmap create(String key) {
				// No value is produced for a missing key; callers in this class treat a null from
				// get as a miss.
				return null;
			}
		};
	}

	protected abstract Bitmap getImageFromServer(String url, boolean noCancel)
			throws ApiException, RequestAbortedException;

	/**
	 * 得到缓存中的图片, 如果缓存中没有则返回空.<br/>
	 * 接口名称容易误导调用者以为缺失的图片会从磁盘加载, 真正含义是只会从缓存中加载图片数据.<br/>
	 * 推荐使用{@link #getBitmapIfExist(String)}, 如果不确定具体含义慎用本方法.
	 */
	public Bitmap getBitmapFromCache(String url) {
		if (StringUtils.isBlank(url)) {
			return null;
		}
		// Unlike the other getters, this does not check isRecycled.
		return cache.get(url);
	}

	/**
	 * 得到缓存中的图片, 如果缓存中没有, 再尝试从磁盘cache目录中加载, 如果磁盘都没有, 就返回空.
	 */
	public Bitmap getBitmapIfExist(String url) {
		if (StringUtils.isBlank(url)) {
			return null;
		}
		Bitmap bitmap = cache.get(url);
		// Disk is read only on a memory miss or a recycled entry, and a disk hit is put back into memory.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = imageLocalCache.getImage(url, -1);
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 得到Drawable资源的图片, 如果缓存中没有, 会从Resource中加载, 只会调用一次从resource加载的接口.
	 */
	public Bitmap getBitmapFromDrawableId(int drawableId) {
		String url = ImageUtils.drawableUrl(drawableId);

		// check whether contains in cache first
		Bitmap bitmap = cache.get(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}

		// Double check: the second lookup after taking the URL lock catches a bitmap another
		// thread decoded while this one waited.
		lockUrl(url);
		try {
			// check whether contains in cache after get the url lock
			bitmap = cache.get(url);
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}

			bitmap = BitmapFactory.decodeResource(FbApplication.getInstance()
					.getResources(), drawableId);
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
			return bitmap;
		} finally {
			unLockUrl(url);
		}
	}

	/**
	 * 得到本地Uri的图片, Uri可能是图库或相机中的. 在缓存中, 在本地cache文件夹中都没有缓存的话,
	 * 会从Uri对应的本地文件解析得到图片, 可能会抛异常.
	 * 
	 * @throws IOException
	 */
	public Bitmap getBitmapFromUri(final Uri uri, int width,
			int height, boolean restrictBoth) throws IOException {
		String url = ImageUtils.getImageUrlFromLocalUri(uri, width,
				height, restrictBoth);
		// check whether contains in cache first
		Bitmap bitmap = getBitmapIfExist(url);
		// A freshly decoded bitmap goes only to disk, not memory; the next getBitmapIfExist loads
		// it into memory. A save failure propagates as IOException.
		if (bitmap == null) {
			bitmap = ImageUtils.decodeBitmap(uri, width,
					height, restrictBoth);
			imageLocalCache.saveImage(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * 得到远程Url路径的图片, 如果本地没有缓存, 会从远程服务器加载, 在本线程中同步调用.
	 * 
	 * @throws ApiException
	 */
	public Bitmap getBitmapFromRemoteUrl(String url) throws ApiException,
			RequestAbortedException {
		return getBitmapFromRemoteUrl(url, false);
	}

	/**
	 * 得到远程Url路径的图片, 如果本地没有缓存, 会从远程服务器加载, 在本线程中同步调用.
	 * 
	 * @throws ApiException
	 */
	public Bitmap getBitmapFromRemoteUrl(String url, boolean noCancel)
			throws ApiException, RequestAbortedException {
		// Only null returns early; a blank non-null url misses both caches and reaches
		// getImageFromServer.
		if (url == null) {
			return null;
		}

		// check whether contains in cache first
		Bitmap bitmap = getBitmapIfExist(url);
		if (bitmap != null) {
			return bitmap;
		}

		lockUrl(url);
		try {
			// check whether contains in cache after get the url lock
			bitmap = getBitmapIfExist(url);
			if (bitmap != null) {
				return bitmap;
			}
			// The server fetch runs while holding the URL lock, so other callers for this URL
			// block until it finishes.
			bitmap = getImageFromServer(url, noCancel);

			if (bitmap != null) {
				cache.put(url, bitmap);
				try {
					// A disk write failure is only logged; the bitmap is still in memory and
					// returned.
					imageLocalCache.saveImage(url, bitmap);
				} catch (IOException e) {
					L.e(this, e);
				}
			} else {
				L.e(this, "bitmap == null: " + url);
			}
			return bitmap;
		} finally {
			unLockUrl(url);
		}
	}

	/**
	 * 异步获取图片, 本地没有且isImage为false时不回调.
	 */
	public void asyncGetBitmap(final String url, final boolean isImage,
			final LoadImageCallback cbk) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = getBitmapIfExist(url);
					if (bitmap == null) {
						// With isImage false a miss ends here and the callback is never called.
						if (!isImage) {
							return;
						}
						L.d(FbBitmapCache.this, "async getting image: " + url);
						bitmap = getBitmapFromRemoteUrl(url);
					}
					final Bitmap bm = bitmap;
					FbRuntime.getInstance().postRunnable(new Runnable() {
						@Override
						public void run() {
							// A null server result calls onImageLoadFail; a thrown exception is
							// only logged and neither callback runs.
							if (bm != null) {
								cbk.onImageLoadSuccess(bm);
							} else {
								cbk.onImageLoadFail();
							}
						}
					});
				} catch (Throwable e) {
					L.e(FbBitmapCache.this, "asyncGetBitmap failed: " + url, e);
				}
			}
		});
	}

	/**
	 * 保存一个Bitmap到缓存中
	 */
	public void put(String url, Bitmap bitmap) {
		lockUrl(url);
		try {
			cache.put(url, bitmap);
		} finally {
			unLockUrl(url);
		}
	}

	/**
	 * 保存一个Bitmap到磁盘.
	 */
	public void save(String url, Bitmap bitmap) {
		lockUrl(url);
		try {
			imageLocalCache.saveImage(url, bitmap);
		} catch (IOException e) {
			L.e(this, e);
		} finally {
			unLockUrl(url);
		}
	}

	/**
	 * 释放缓存中一个Url的Bitmap内存, 同时删除磁盘上的缓存.
	 */
	public void remove(String url) {
		if (StringUtils.isBlank(url)) {
			return;
		}
		lockUrl(url);
		try {
			Bitmap bitmap = cache.get(url);
			if (bitmap != null && !bitmap.isRecycled()) {
				// The bitmap is recycled, so any other holder of this reference ends up with a
				// recycled bitmap.
				bitmap.recycle();
			}
			cache.remove(url);
			imageLocalCache.removeImage(url);
		} finally {
			unLockUrl(url);
		}
	}

	/**
	 * 释放缓存中所有的Bitmap内存
	 */
	public void clear() {
		// Clears memory only: no bitmap is recycled, the disk cache is untouched, and no URL lock
		// is taken.
		cache.clear();
	}

	private void lockUrl(String url) {
		synchronized (urlLock) {
			// The lock is not reentrant: a thread already holding a URL that locks it again waits
			// forever. Interrupts are ignored and the loop re-checks.
			while (urlLock.contains(url)) {
				try {
					urlLock.wait();
				} catch (InterruptedException e) {
					//nothing
				}
			}
			urlLock.add(url);
		}
	}

	private void unLockUrl(String url) {
		synchronized (urlLock) {
			urlLock.remove(url);
			// notifyAll wakes waiters for every URL; each re-checks its own URL in the loop above.
			urlLock.notifyAll();
		}
	}

	public boolean isLocalImageExist(String url) {
		return imageLocalCache.isImageExist(url);
	}
}
