/*
 * Decodes, scales, rotates, recolors and saves Android bitmaps, and adds a few string and geometry
 * helpers for images. The loading paths first read only the image bounds with inJustDecodeBounds,
 * then pick a sample size and decode again. Where needed, they then shrink the result with
 * compressImage or turn it with a rotation matrix. Every decodeBitmap overload ends in the
 * five-argument version, which reads the orientation from MediaStore or EXIF before it chooses a
 * scale. The static synchronized decodeBitmap methods share the class lock, so those decodes run
 * one at a time.
 */
package com.vallenix.android.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.constant.StoreConstant;
import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Prefix that turns a drawable resource id into a URL-like string in drawableUrl.
     */
    private static final String PREFIX_DRAWABLE_ID = "drawableId://";

    /**
     * Passes -1 so the screen height becomes the size limit. The throws clause is never used,
     * because the two-argument version catches FileNotFoundException and returns null.
     */
    public static Bitmap getBitmapFromUri(Uri uri)
            throws FileNotFoundException {
        return getBitmapFromUri(uri, -1);
    }

    /**
     * Returns null when the URI cannot be opened or the resolver gives no descriptor. An error
     * while closing the descriptor is ignored once the bitmap is decoded.
     */
    public static Bitmap getBitmapFromUri(Uri uri, int maxsize) {
        ContentResolver cr = FbApplication.getInstance().getContentResolver();
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor fd = cr.openFileDescriptor(uri, "r");
            if (null != fd) {
                bitmap = getBitmapFromFileDescriptor(fd.getFileDescriptor(), maxsize);
                try {
                    fd.close();
                } catch (IOException e) {
                }
            }
        } catch (FileNotFoundException e) {
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromFile(File file) {
        if (file.exists()) {
            Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    public static Bitmap getBitmapFromFileDescriptor(FileDescriptor fd) {
        return getBitmapFromFileDescriptor(fd, -1);
    }

    /**
     * A negative maxSize is replaced by the screen height from the pref store. The first decode
     * fills only outWidth and outHeight, and the second decode, with sampling, produces the real
     * bitmap.
     */
    public static Bitmap getBitmapFromFileDescriptor(FileDescriptor fd, int maxSize) {
        Bitmap newBitmap = null;
        if (maxSize < 0) {
            maxSize = FbDataSource.getInstance().getPrefStore().getScreenHeight();
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inJustDecodeBounds = false;
        // Integer division happens before floor. For a 4000x3000 image with maxSize 1000 this
        // gives min(4, 3) = 3. For an image smaller than maxSize the result is 0, which
        // BitmapFactory treats as no subsampling.
        options.inSampleSize =
                (int) Math.min(Math.floor(options.outWidth / maxSize),
                        Math.floor(options.outHeight / maxSize));
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        newBitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
        // A failed decode comes back as null. Otherwise, if the reported size still exceeds
        // maxSize, compressImage shrinks the bitmap to fit a maxSize square.
        if (newBitmap != null) {
            if (options.outHeight > maxSize
                    || options.outWidth > maxSize) {
                newBitmap = compressImage(newBitmap, maxSize, maxSize);
            }
        }
        return newBitmap;
    }

    /**
     * Note the parameter order is h, then w. Nothing is scaled unless a side exceeds the larger of
     * the two limits. Example: a 3000x2000 bitmap with h = w = 1000 gives scaleHeight 0.5 and
     * scaleWidth 0.333. The smaller, 0.333, wins, so the result is about 1000x667.
     */
    public static Bitmap compressImage(Bitmap bitmap, int h, int w) {
        Matrix matrix = new Matrix();
        float scaleWidth;
        float scaleHeight;
        float scale;
        int maxWH = w > h ? w : h;
        if (bitmap.getHeight() > maxWH || bitmap.getWidth() > maxWH) {
            scaleHeight = ((float) h) / bitmap.getHeight();
            scaleWidth = ((float) w) / bitmap.getWidth();
            scale = scaleHeight < scaleWidth ? scaleHeight : scaleWidth;
        } else {
            return bitmap;
        }
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /**
     * Draws the source through a saturation-0 color matrix onto a new RGB_565 bitmap, so the copy
     * is gray and has no alpha channel. The original is left as it was.
     */
    public static Bitmap toGrayImage(Bitmap bmpOrigin) {
        int width = bmpOrigin.getWidth();
        int height = bmpOrigin.getHeight();
        Bitmap bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGray);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(colorMatrixColorFilter);
        c.drawBitmap(bmpOrigin, 0, 0, paint);
        return bmpGray;
    }

    public static Bitmap decodeBitmapWithMaxWidth(Uri uri, int maxWidth)
            throws IOException {
        // A maxHeight of 0 makes decodeBitmap scale by width alone.
        return decodeBitmap(uri, maxWidth, 0);
    }

    public static Bitmap decodeBitmapWithMaxHeight(Uri uri, int maxHeight)
            throws IOException {
        // A maxWidth of 0 makes decodeBitmap scale by height alone.
        return decodeBitmap(uri, 0, maxHeight);
    }

    public static Bitmap decodeBitmap(Uri uri, int maxWidth, int maxHeight)
            throws IOException {
        // Defaults restrictBoth to true, so both limits must be met.
        return decodeBitmap(uri, maxWidth, maxHeight, true);
    }

    public static synchronized Bitmap decodeBitmap(Uri uri, int maxWidth, int maxHeight,
            boolean restrictBoth)
            throws IOException {
        // Defaults jpeg to false, so the decode uses ARGB_8888.
        return decodeBitmap(uri, maxWidth, maxHeight, restrictBoth, false);
    }

    public static synchronized Bitmap decodeBitmap(Uri uri, int maxWidth, int maxHeight,
            boolean restrictBoth, boolean jpeg)
            throws IOException {

        Context context = FbApplication.getInstance();
        // getImageDegree returns -1 when MediaStore has no row. In that case the EXIF tag of the
        // file at the URI's path gives the angle instead.
        int rotate = getImageDegree(context, uri);
        if (rotate == -1) {
            rotate = getExifDegree(uri.getPath());
        }
        L.d("ImageUtils", "uri is " + uri + "; rotate is  " + rotate);

        Bitmap bm;
        ContentResolver cr = FbApplication.getInstance().getContentResolver();

        // This first stream is used only to read the bounds.
        InputStream stream = cr.openInputStream(uri);
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, opts);
        stream.close();

        int scaleFactor;
        float photoW;
        float photoH;
        // For 90 and 270 degree images the stored width and height are swapped. The limits then
        // apply to the upright image the caller will get after rotate.
        if (rotate == 90 || rotate == 270) {
            photoW = opts.outHeight;
            photoH = opts.outWidth;
        } else {
            photoW = opts.outWidth;
            photoH = opts.outHeight;
        }
        // Example: an upright 4000x3000 photo with limits 1000x1000 gives ceil(4) = 4 and ceil(3)
        // = 3. restrictBoth takes the max, 4, so both sides fit. Otherwise the min, 3, is used,
        // and then it is raised by the 1024 cap below.
        if (maxWidth <= 0) {
            scaleFactor = (int) Math.ceil(photoH / maxHeight);
        } else if (maxHeight <= 0) {
            scaleFactor = (int) Math.ceil(photoW / maxWidth);
        } else if (restrictBoth) {
            scaleFactor =
                    Math.max((int) Math.ceil(photoW / maxWidth),
                            (int) Math.ceil(photoH / maxHeight));
        } else {
            scaleFactor =
                    Math.min((int) Math.ceil(photoW / maxWidth),
                            (int) Math.ceil(photoH / maxHeight));
            // Keeps each side near 1024 at most when the limits are loose. For 4000x3000 this
            // gives max(ceil(3.9), ceil(2.93)) = 4, which outranks the min of 3.
            int programScaleFactor =
                    (int) Math.max(Math.ceil(photoW / 1024f),
                            Math.ceil(photoH / 1024f));

            scaleFactor = Math.max(scaleFactor, programScaleFactor);
        }
        // A factor of 0 or less, as with a photo smaller than the limits, becomes 1, which means
        // no subsampling.
        if (scaleFactor < 1) {
            scaleFactor = 1;
        }

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scaleFactor;
        opts.inPurgeable = true;
        if (jpeg) {
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        // The first stream was read up to its end and closed, so a new one is opened for the real
        // decode.
        stream = cr.openInputStream(uri);
        bm = BitmapFactory.decodeStream(stream, null, opts);
        stream.close();
        // Unlike the other loaders, this path throws on a failed decode instead of returning null.
        if (bm == null) {
            throw new IOException("cannot decode " + uri);
        }
        L.d("ImageUtils", "decode bitmap " + maxWidth + "*" + maxHeight + " : "
                + bm.getWidth() + "*" + bm.getHeight());
        // Rotation happens after sampling, so the matrix works on the smaller bitmap.
        return rotate(bm, rotate);
    }

    /**
     * Reads the ORIENTATION and DATA columns for the URI. It returns -1 when the query gives no
     * cursor or no rows; otherwise it returns the orientation from the first row.
     */
    private static int getImageDegree(Context context, Uri uri) {
        String[] proj = {
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA
        };
        ContentResolver contentResolver = FbApplication.getInstance().getContentResolver();
        Cursor cursor = contentResolver.query(uri, proj, null, null, null);
        if (cursor == null) {
            return -1;
        } else {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return -1;
            }
            // The DATA path is only logged; only the orientation is returned.
            String path = cursor.getString(1);
            int orientation = cursor.getInt(0);
            cursor.close();
            L.d("ImageUtils", " uri is " + uri + ". path is  " + path + ". orientation is " + orientation);
            return orientation;
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees. If the file cannot be read, it logs the error and
     * returns 0.
     */
    private static int getExifDegree(String path) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
        } catch (IOException e) {
            L.e("ImageUtils", e);
            return 0;
        }
        int value = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rot = 0;

        // Normal, flipped, transposed, or missing orientation values all leave rot at 0.
        switch (value) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rot = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rot = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rot = 270;
                break;
        }

        return rot;
    }

    private static Bitmap
            rotate(Bitmap bitmap, float degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix m = new Matrix();
        m.postRotate(degree);
        // With filtering on, createBitmap sizes the output to the rotated bounds, so a 90-degree
        // turn swaps width and height.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        return bitmap;
    }

    public static String drawableUrl(int drawableId) {
        return PREFIX_DRAWABLE_ID + drawableId;
    }

    public static String getImageUrlFromLocalUri(Uri uri, int w, int h, boolean isScale) {
        return String.format("local://%s_%d*_%d_%b", uri.toString(), w, h, isScale);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a file named after the current time in
     * milliseconds, in the compress directory. It then returns a stream opened on that file
     * through the content resolver.
     */
    public static InputStream bitmapToInputStream(Context context, Bitmap bitmap)
            throws FileNotFoundException {
        File file = new File(StoreConstant.getBitmapCompressDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                L.e("ImageUtils", e);
            }
        }
        L.d("ImageUtils", "after compress image size is " + file.length() / 1024d / 1024d + "mb");
        ContentResolver cr = context.getContentResolver();
        return cr.openInputStream(Uri.fromFile(file));
    }

    /**
     * Progress dialog shown while saving; its message says the image is being saved to the phone
     * album.
     */
    public static class SavingImageDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return "正在保存到手机相册";
        }
    }

    /**
     * Shows the saving dialog, inserts the bitmap into MediaStore, and shows a success toast when
     * an image URL comes back.
     */
    public static void saveImageToAlbum(final FbActivity activity, final Bitmap bitmap) {
        if (bitmap != null) {
            activity.getContextDelegate().showDialog(SavingImageDialog.class);
            try {
                String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
                if (url != null) {
                    UIUtils.toast(activity, "已保存到手机相册");
                    return;
                }
            } catch (Exception e) {
                L.e("ImageUtils", "insertImage failed", e);
            } finally {
                activity.getContextDelegate().dismissDialog(SavingImageDialog.class);
            }
        }
        // Reached for a null bitmap, a null URL from insertImage, or a caught exception.
        UIUtils.toast(activity, "保存失败");
    }

    public static void recycleBitmapIfNecessary(Bitmap bitmap) {
        // Skips null bitmaps and bitmaps that are already recycled, so the method can be called
        // more than once on the same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Fits content into box and keeps the content's aspect ratio. Example: box 400x300 (rate 1.33)
     * and content 200x100 (rate 2.0). Since the box is narrower, the width is fixed at 400 and the
     * height becomes 200. Casting to int truncates, and any zero side returns (0,0).
     */
    public static Point calOptimumSize(Point box, Point content) {
        if (box.x != 0 && box.y != 0 && content.x != 0 && content.y != 0) {
            double boxRate = box.x * 1.0  / box.y;
            double contentRate = content.x * 1.0 / content.y;
            int outerW, outerH;
            if (boxRate >= contentRate) {
                outerH = box.y;
                outerW = (int) (contentRate * outerH);
            } else {
                outerW = box.x;
                outerH = (int) (outerW / contentRate);
            }
            return new Point(outerW, outerH);
        } else {
            return new Point(0, 0);
        }
    }
}
