/*
 * Downloads one URL to a file. The body is written to a ".download" path beside the destination
 * and renamed to the destination only after the stream ends, and the temporary file is deleted in
 * the finally block of download however the call ends. download resets the per-call state;
 * executeDownload opens the connection, sends cookies to the original host and follows up to
 * MAX_REDIRECTS redirects itself by recursion; transferData copies the body in 4096-byte reads and
 * checks the stop flag before each one. Responses other than 200 and the redirect codes throw
 * HttpStatusException, and a 200 with neither Content-Length nor chunked encoding throws
 * IOException. Byte counts go to the optional listener only when Content-Length is known.
 */
package com.vallenix.truman.logic.download.episode;

import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.http.FbCookieStore;
import com.vallenix.android.common.util.FileUtils;
import com.vallenix.android.common.util.L;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.cookie.Cookie;

/**
 * Http下载器
 */
public class HttpDownloader
{
    private static final String TAG = "HttpDownloader";

    /**
     * 307 has no constant in HttpURLConnection, so it is declared here.
     */
    private static final int HTTP_TEMP_REDIRECT = 307;

    // 最大重定向次数。
    private static final int MAX_REDIRECTS = 3;

    // 默认超时时间。
    private static final int DEFAULT_TIMEOUT = 20 * 1000; // milliseconds

    /**
     * Return codes of download: FAIL_FILE_EXISTS when the destination exists before or after the
     * transfer, SUCCESS after a rename, CANCEL after stop, FAIL when the rename fails.
     */
    public static final int FAIL_FILE_EXISTS = 10;
    public static final int SUCCESS = 1;
    public static final int CANCEL = 2;
    public static final int FAIL = 3;

    // 读写缓冲大小。
    private static final int BUFFER_SIZE = 4096;

    // 资源不存在。
    public static final int HTTP_NOT_FOUND = 404;

    /**
     * Chosen by transferData and deleted by cleanupDestination; stays null if no body was read.
     */
    private String tmpPath;

    /**
     * Set by readResponseHeaders; -1 for chunked replies, which turns off progress reports.
     */
    private long mContentLength;
    // 重定向计数。
    private int mRedirectionCount = 0;

    /**
     * Cleared once any hop returns 200, so the redirect loops of the enclosing recursive calls
     * exit after the inner call finishes.
     */
    private boolean shouldAllowRedirects = true;
    private volatile boolean stop = false;

    private boolean cookieEnable = true;

    /**
     * Always the original URL; redirect hops receive their own URL as a parameter, and this one
     * stays for the cookie host check and logs.
     */
    private String url;
    private String destPath;

    private DownloadListener listener;

    public HttpDownloader(String url, String destPath)
    {
        this.url = url;
        this.destPath = destPath;
    }

    public HttpDownloader(String url, String destPath, DownloadListener listener)
    {
        this(url, destPath);
        this.listener = listener;
    }

    public HttpDownloader(String url, String destPath, boolean cookieEnable, DownloadListener listener)
    {
        this(url, destPath);
        this.cookieEnable = cookieEnable;
        this.listener = listener;
    }

    /**
     * Exceptions from the transfer propagate only after the temporary file has been deleted.
     */
    public int download() throws Exception
    {
        // 目标文件已存在。
        File destFile = new File(destPath);
        if (destFile.exists())
        {
            return FAIL_FILE_EXISTS;
        }

        // 确保目录存在。
        String destDir = getDir(destPath);
        FileUtils.mkdirIfNeed(new File(destDir));

        // Per-call state is reset, so a stop() made before this line has no effect on this call.
        stop = false;
        mRedirectionCount = 0;
        shouldAllowRedirects = true;
        int ret;
        try
        {
            ret = executeDownload(this.url);
            if (ret == SUCCESS)
            {
                // Another writer produced the destination during the transfer; it is kept, and the
                // temporary copy is deleted in finally.
                if (destFile.exists())
                {
                    // 目标文件已存在。
                    ret = FAIL_FILE_EXISTS;
                }
                else if (!new File(tmpPath).renameTo(destFile))
                {
                    ret = FAIL;
                }
            }
        } catch (Exception e)
        {
            throw e;
        } finally
        {
            try
            {
                // Errors while deleting are ignored so they cannot replace the result or the
                // exception being thrown.
                cleanupDestination();
            } catch (Exception e)
            {
            }
        }
        return ret;
    }

    /**
     * Read by transferData before each read, so a read that is blocked ends only when data arrives
     * or the 20-second read timeout throws.
     */
    public void stop()
    {
        this.stop = true;
    }

    private int executeDownload(String downloadUrl) throws Exception
    {
        L.d(TAG, "Downloaded Url " + this.url + " start.");
        int ret = FAIL;
        URL url = new URL(downloadUrl);

        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) url.openConnection();
            // Redirects are followed by hand so they can be counted and each hop on the original
            // host is sent the same cookie header.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_TIMEOUT);

            // 有cookie则加入cookie，向服务验证身份。
            URL origin = new URL(this.url);
            if (cookieEnable && url.getHost().equalsIgnoreCase(origin.getHost())
                    && (url.getProtocol().equalsIgnoreCase(origin.getProtocol()) || "https".equalsIgnoreCase(url.getProtocol())))
            {
                List<Cookie> cookieList = FbCookieStore.getInstance().getCookies();
                final String[] strCookies = new String[cookieList.size()];
                int index = 0;
                for (Cookie cookie : cookieList)
                {
                    strCookies[index++] = String.format("%s=%s", cookie.getName(), cookie.getValue());
                }

                conn.setRequestProperty("Cookie", StringUtils.join(strCookies, "; "));
            }

            // 执行连接。
            int responseCode = conn.getResponseCode();
            L.d(TAG, "Response code obtained for downloaded Url " + url + " : httpResponse Code " + responseCode);
            switch (responseCode)
            {
                case HttpURLConnection.HTTP_OK:
                    shouldAllowRedirects = false;
                    if (readResponseHeaders(conn) == -1)
                    {
                        throw new IOException("Can't know size of download, giving up");
                    }
                    ret = transferData(conn);
                    break;

                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HTTP_TEMP_REDIRECT:
                    // Take redirect url and call executeDownload recursively until
                    // MAX_REDIRECTS is reached.
                    while (shouldAllowRedirects && mRedirectionCount++ < MAX_REDIRECTS)
                    {
                        L.d(TAG, "Redirect for downloaded Url " + url);
                        // The Location header is resolved against the current hop, so relative
                        // locations work.
                        String location = new URL(url, conn.getHeaderField("Location")).toString();
                        ret = executeDownload(location);
                    }

                    if (mRedirectionCount > MAX_REDIRECTS)
                    {
                        throw new Exception("Too many redirects, giving up");
                    }

                    break;
                default:
                    // EpisodeDownloader treats a 404 from here as a missing but allowed file.
                    throw new HttpStatusException(responseCode);
            }
        } finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        return ret;
    }

    private int transferData(HttpURLConnection conn) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        FileDescriptor outFd = null;
        int ret;

        try
        {
            in = conn.getInputStream();

            long currentBytes = 0;
            // Uses destPath plus ".download" or, if that exists, the first free destPath plus 1,
            // 2, and so on; for example, "a.download" taken gives "a1.download".
            tmpPath = getDownloadPath(destPath);
            int i = 1;
            while (true)
            {
                File destinationFile = new File(tmpPath);
                if (!destinationFile.exists())
                {
                    L.d(TAG, "tmpPath: " + tmpPath);
                    break;
                }
                tmpPath = getDownloadPath(destPath + i);
                i++;
            }

            File destinationFile = new File(tmpPath);

            out = new FileOutputStream(destinationFile, true);
            outFd = ((FileOutputStream) out).getFD();

            byte data[] = new byte[BUFFER_SIZE];
            L.d(TAG, "Content Length: " + mContentLength + " for Download Url " + url);

            while (true)
            {
                if (stop)
                {
                    L.d(TAG, "Stopping the download as Download Request is cancelled for Downloaded Url " + url);
                    ret = CANCEL;
                    break;
                }
                int bytesRead = in.read(data);

                // currentBytes is the count before this read; the final call passes -1 as
                // bytesRead.
                if (mContentLength != -1)
                {
                    updateDownloadProgress(bytesRead, currentBytes, mContentLength);
                }

                if (bytesRead == -1)
                {
                    L.d(TAG, "Download Url " + url + " success.");
                    ret = SUCCESS;
                    break;
                }

                out.write(data, 0, bytesRead);
                currentBytes += bytesRead;
            }//while (true)
        } finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (IOException e)
                {
                    // Ignore the exception.
                }
            }
            try
            {
                if (out != null)
                {
                    out.flush();
                }

                if (outFd != null)
                {
                    // Forces the bytes to storage before download renames the file; flush and sync
                    // errors are ignored, and close still runs in the inner finally.
                    outFd.sync();
                }
            } catch (IOException e)
            {

            } finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                } catch (IOException e)
                {
                }
            }
        }

        return ret;
    }

    /**
     * Returns -1, and so fails the download, only when there is no usable length and the transfer
     * is not chunked: "Content-Length: 2048" alone gives 2048 and returns 1, while
     * "Transfer-Encoding: gzip" makes the length -1 and returns -1.
     */
    private int readResponseHeaders(HttpURLConnection conn)
    {
        final String transferEncoding = conn.getHeaderField("Transfer-Encoding");
        if (transferEncoding == null)
        {
            mContentLength = getHeaderFieldLong(conn, "Content-Length", -1);
        }
        else
        {
            L.d(TAG, "Ignoring Content-Length since Transfer-Encoding is also defined for Downloaded Url " + url);
            mContentLength = -1;
        }

        // 无长度，则检查是不是chunked传输，如果两个都不是，则请求失败。
        if (mContentLength == -1 && (transferEncoding == null || !transferEncoding.equalsIgnoreCase("chunked")))
        {
            return -1;
        }
        else
        {
            return 1;
        }
    }

    /**
     * A missing header yields null, which Long.parseLong rejects with NumberFormatException, so
     * the default is returned.
     */
    private long getHeaderFieldLong(URLConnection conn, String field, long defaultValue)
    {
        try
        {
            return Long.parseLong(conn.getHeaderField(field));
        } catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    private void cleanupDestination()
    {
        if (!StringUtils.isEmpty(tmpPath))
        {
            L.d(TAG, "cleanupDestination() " + tmpPath);
            FileUtils.delete(new File(tmpPath));
        }
    }

    /**
     * "/sd/ep/1/cmd_0" gives "/sd/ep/1"; a path with no slash or with its only slash at index 0
     * gives "".
     */
    private String getDir(String filePath)
    {
        String s;
        if (StringUtils.isEmpty(filePath))
        {
            s = "";
        }
        else
        {
            final int lastIndex = filePath.lastIndexOf("/");
            if (lastIndex > 0)
            {
                s = filePath.substring(0, lastIndex);
            }
            else
            {
                s = "";
            }
        }

        return s;
    }

    public static String getDownloadPath(String path)
    {
        return path + ".download";
    }

    private void updateDownloadProgress(long readBytes, long downloadedBytes, long totalBytes)
    {
        if (listener != null)
        {
            listener.onProgress(readBytes, downloadedBytes, totalBytes);
        }
    }

    public static interface DownloadListener
    {
        /**
         * readBytes is -1 on the end-of-stream call; downloadedBytes counts only earlier reads of
         * this file.
         */
        public void onProgress(long readBytes, long downloadedBytes, long totalBytes);
    }
}
