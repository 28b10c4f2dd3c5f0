/*
 * Displays an image that is loaded off the main thread, either from a local Uri decoded to a given
 * size or from a remote URL, with a themed preview drawable shown until it arrives. Both load
 * paths first check the shared bitmap cache by a key string. On a hit they set the bitmap
 * synchronously; on a miss they start an AsyncTask loader, which becomes the current imageLoader.
 * A finished loader applies its bitmap only if it is still the current loader, so a newer request
 * wins over an older one. The fields imageLoaded, mode, url and previewDrawableId decide what
 * applyTheme re-applies and which theme flag isThemeEnable checks.
 */
package com.vallenix.android.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.vallenix.android.common.R;
import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.misc.FbBitmapCache;
import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.util.ImageUtils;
import com.vallenix.android.common.util.L;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AsyncImageView extends ImageView implements IThemable {

    // Preload the placeholder bitmaps into the cache
    static {
        // The return values are ignored; these calls are made only for their effect on the shared
        // cache, and they run once when the class loads.
        FbBitmapCache bitmapCache = FbDataSource.getInstance().bitmapCache();
        bitmapCache.getBitmapFromDrawableId(R.drawable.blank_image);
        bitmapCache.getBitmapFromDrawableId(R.drawable.yuantiku_default_img);
        bitmapCache.getBitmapFromDrawableId(R.drawable.yuantiku_default_img_night);
        bitmapCache.getBitmapFromDrawableId(R.drawable.vallenix_default_img);
        bitmapCache.getBitmapFromDrawableId(R.drawable.vallenix_default_img_night);
    }

    /**
     * Records which source the last load request came from. applyTheme re-applies a loaded image
     * only in REMOTE mode, since that is the only mode that stores a URL.
     */
    private enum Mode {
        NONE, LOCAL, REMOTE
    }

    private Mode mode = Mode.NONE;

    /**
     * The loader whose result may be shown, or null after a cache hit. In onPostExecute, older
     * loaders compare themselves with this field and drop their bitmap if they are no longer it.
     */
    private ImageLoader imageLoader;

    private String url;

    /**
     * Set to true only by a successful load and reset to false when a new loader starts. It
     * switches theming between the loaded image and the preview drawable.
     */
    private boolean imageLoaded = false;

    public static interface ImageLoadedCallback {
        public void onImageLoaded(boolean result);
    }

    private ImageLoadedCallback imageLoadedCallback;

    public AsyncImageView(Context context) {
        super(context);
        init(context, LayoutInflater.from(context), null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, LayoutInflater.from(context), attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, LayoutInflater.from(context), attrs);
    }

    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {

    }

    /**
     * Returns the cache key built from the Uri and the target size, so callers can look the bitmap
     * up later. The preview is set first so something shows while the loader runs. A cache hit
     * replaces the preview at once and reports success to the callback synchronously.
     */
    public String loadFromLocalStorage(Uri uri, int width, int height, boolean fit, int previewDrawableId) {
        setPreviewImage(previewDrawableId);

        mode = Mode.LOCAL;
        String imageUrl = ImageUtils.getImageUrlFromLocalUri(uri, width, height, fit);
        Bitmap bitmap = bitmapCache().getBitmapIfExist(imageUrl);
        if (bitmap != null) {
            // Clearing the loader reference makes any still-running loader stale, so onPostExecute
            // ignores its later result.
            imageLoader = null;
            setImageBitmap(bitmap);
            onImageLoaded(true);
        }
        else {
            LocalImageLoader imageLoader = new LocalImageLoader(this, uri, width, height, fit);
            execImageLoader(imageLoader);
        }

        return imageUrl;
    }

    public void loadFromRemoteUrl(String url, int previewDrawableId) {
        setPreviewImage(previewDrawableId);
        loadFromRemoteUrl(url);
    }

    /**
     * Leaves the preview alone, so the image currently shown stays until the bitmap arrives. The
     * url is stored before the cache check so that applyTheme can re-theme it later.
     */
    public void loadFromRemoteUrl(String url) {
        mode = Mode.REMOTE;

        this.url = url;
        Bitmap bitmap = bitmapCache().getBitmapIfExist(url);
        if (bitmap != null) {
            imageLoader = null;
            setImageBitmap(bitmap);
            onImageLoaded(true);
        }
        else {
            RemoteImageLoader imageLoader = new RemoteImageLoader(this, url);
            execImageLoader(imageLoader);
        }
    }

    private int previewDrawableId;

    private void setPreviewImage(int previewDrawableId) {
        this.previewDrawableId = previewDrawableId;
        ThemePlugin.getInstance().applyImageResource(getContext(), this, previewDrawableId);
    }

    /**
     * A failed load leaves imageLoaded as it was but still notifies the callback with false.
     */
    private void onImageLoaded(boolean ret) {
        if (ret) {
            imageLoaded = true;
        }
        if (imageLoadedCallback != null) {
            imageLoadedCallback.onImageLoaded(ret);
        }
    }

    /**
     * The new loader runs and replaces the current one only if cancelImageLoader allows it.
     * Otherwise the new loader is discarded, the running loader with the same id keeps going, and
     * imageLoaded is left unchanged.
     */
    private void execImageLoader(ImageLoader loader) {
        if (cancelImageLoader(loader.getLoaderId())) {
            imageLoaded = false;
            imageLoader = loader;
            imageLoader.execute();
        }
    }

    /**
     * Cancels the running remote loader if it loads something else.
     *
     * @return false if the same remote image is already being loaded
     */
    private boolean cancelImageLoader(final int loaderId) {
        // A running local loader is not cancelled here; it stops being current when
        // execImageLoader assigns the new loader. Ids are string hash codes, so two requests for
        // the same remote URL compare equal.
        ImageLoader origLoader = imageLoader;
        if (origLoader == null || origLoader.getStatus() == AsyncTask.Status.FINISHED) {
            return true;
        }
        if (!(origLoader instanceof RemoteImageLoader)) {
            return true;
        }
        RemoteImageLoader originLoader = (RemoteImageLoader) imageLoader;
        int originLoaderId = originLoader.getLoaderId();
        if (originLoaderId != loaderId) {
            originLoader.cancel(true);
            return true;
        }
        return false;
    }

    private abstract class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The weak reference lets the view be collected while a task is pending. RemoteImageLoader
         * skips its download when the referent is gone, and onPostExecute skips setting a bitmap
         * in that case.
         */
        protected final WeakReference<AsyncImageView> imageViewReference;

        protected ImageLoader(AsyncImageView asyncImageView) {
            imageViewReference = new WeakReference<AsyncImageView>(asyncImageView);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The result of a cancelled task is treated as a failure, so the callback still
            // receives false.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference == null) {
                return;
            }

            if (bitmap != null) {
                AsyncImageView imageView = imageViewReference.get();
                ImageLoader imageLoader = AsyncImageView.this.imageLoader;
                // This identity check against the outer view's current loader drops results from
                // loaders that a newer request or a cache hit has replaced.
                if (imageView != null && this == imageLoader) {
                    onImageLoaded(true);
                    imageView.setImageBitmap(bitmap);
                }
            }
            else {
                onImageLoaded(false);
            }
        }

        abstract public int getLoaderId();
    }

    private class LocalImageLoader extends ImageLoader {
        private Uri uri;
        private int width;
        private int height;
        private boolean fit;

        public LocalImageLoader(AsyncImageView asyncImageView, Uri uri, int width, int height, boolean fit) {
            super(asyncImageView);
            this.uri = uri;
            this.width = width;
            this.height = height;
            this.fit = fit;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                bitmap = bitmapCache().getBitmapFromUri(uri, width, height, fit);
            }
            catch (IOException e) {
                L.e(this, e);
            }
            return bitmap;
        }

        @Override
        public int getLoaderId() {
            // The id is the hash of the same cache key that loadFromLocalStorage returns, so an
            // equal Uri, size and fit give equal ids.
            return ImageUtils.getImageUrlFromLocalUri(uri, width, height, fit).hashCode();
        }
    };

    private class RemoteImageLoader extends ImageLoader {

        private String imageUrl;

        public RemoteImageLoader(AsyncImageView imageView, String url) {
            super(imageView);
            imageUrl = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            AsyncImageView imageView = imageViewReference.get();
            if (imageView != null) {
                try {
                    bitmap = bitmapCache().getBitmapFromRemoteUrl(imageUrl);
                }
                catch (ApiException e) {
                    L.e(this, e);
                }
                catch (RequestAbortedException e) {
                }
            }
            // A null result, whether from an ApiException, an aborted request or a collected view,
            // reaches onPostExecute as a failed load.
            return bitmap;
        }

        @Override
        public int getLoaderId() {
            return imageUrl.hashCode();
        }
    };

    private static FbBitmapCache bitmapCache() {
        // Fetched from the data source singleton on every call rather than kept in a field.
        return FbDataSource.getInstance().bitmapCache();
    }

    // Theme
    private boolean themeEnable;
    private boolean previewThemeEnable;

    public void setThemeEnable(boolean imageThemeEnable, boolean previewImageThemeEnable) {
        this.themeEnable = imageThemeEnable;
        this.previewThemeEnable = previewImageThemeEnable;
    }

    public boolean isImageThemeEnable() {
        // Unlike isThemeEnable, this ignores whether the image has loaded and checks only the flag
        // for the loaded image.
        return ThemeUtils.isThemeEnable(getContext()) && themeEnable;
    }

    public void setImageLoadedCallback(ImageLoadedCallback imageLoadedCallback) {
        this.imageLoadedCallback = imageLoadedCallback;
    }

    @Override
    public boolean isThemeEnable() {
        boolean themeEnable = ThemeUtils.isThemeEnable(getContext());
        if (imageLoaded) {
            return themeEnable && this.themeEnable;
        }
        else {
            // Before a successful load the preview drawable is on screen, so the preview's own
            // flag applies.
            return themeEnable && previewThemeEnable;
        }
    }

    @Override
    public void applyTheme() {
        if (imageLoaded) {
            // Loaded local images are left as they are, because no URL is stored for them.
            if (mode == Mode.REMOTE && !TextUtils.isEmpty(url)) {
                getThemePlugin().applyAsyncImageResource(this, url);
            }
        }
        else {
            getThemePlugin().applyImageResource(this, previewDrawableId);
        }
    }

    @Override
    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

}
