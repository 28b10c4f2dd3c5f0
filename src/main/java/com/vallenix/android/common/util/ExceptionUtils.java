/*
 * Inspects throwables for HTTP status codes and for timeout, kick-out and aborted-request causes
 * by walking getCause chains, and turns them into text. dump feeds both persistCrashLog here and
 * FbStatistics.logError. The persist methods append crash or debug text to files in the device
 * store directory and swallow their own failures.
 */
package com.vallenix.android.common.util;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.constant.FbHttpConst;
import com.vallenix.android.common.data.PhoneInfo;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.exception.RequestAbortedException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class ExceptionUtils {
    /**
     * Returns -1 for null or for any throwable that is not an HttpStatusException; the cause chain
     * is not searched here.
     */
    public static int getHttpStatusCode(Throwable error) {
        int statusCode = -1;
        if (error != null && error instanceof HttpStatusException) {
            HttpStatusException httpError = (HttpStatusException) error;
            statusCode = httpError.getStatusCode();
        }
        return statusCode;
    }

    /**
     * 由于账号在其他设备登录被踢下线的异常
     */
    public static boolean causedByKickOut(Throwable exception)
    {
        // Walks the whole cause chain, so a kick-out status wrapped inside other exceptions still
        // counts.
        boolean result = false;
        if (exception != null) {
            Throwable e = exception;
            while (e != null)
            {
                if (getHttpStatusCode(e) == FbHttpConst.ACCOUNT_KICK_OUT)
                {
                    result = true;
                    break;
                }
                e = e.getCause();
            }
        }
        return result;
    }

    /**
     * 请求超时的异常
     */
    public static boolean causedByTimeout(Throwable exception)
    {
        // Either timeout type anywhere in the cause chain gives true; the top-level throwable need
        // not be an IOException.
        boolean result = false;
        if (exception != null) {
            Throwable e = exception;
            while (e != null) {
                if (e instanceof SocketTimeoutException) {
                    result = true;
                    break;
                }
                if (e instanceof ConnectTimeoutException) {
                    result = true;
                    break;
                }
                e = e.getCause();
            }
        }
        return result;
    }

    public static boolean causedByRequestAborted(Throwable exception)
    {
        boolean result = false;
        // Only a top-level IOException is examined; a RequestAbortedException returns at once,
        // otherwise each throwable in the chain is matched on its message text, and the "aborted"
        // test matches any type whose message contains that word.
        if (exception != null && exception instanceof IOException)
        {
            if (exception instanceof RequestAbortedException)
            {
                return true;
            }

            Throwable e = exception;
            while (e != null)
            {
                if ((e instanceof SocketException && e.getMessage() != null && e.getMessage().contains("Socket closed"))
                        || (e.getMessage() != null && e.getMessage().contains("Connection already shutdown"))
                        || (e.getMessage() != null && e.getMessage().contains("aborted")))
                {
                    result = true;
                    break;
                }
                e = e.getCause();
            }
        }
        return result;
    }

    public static String dump(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter writer = new PrintWriter(sw, true);
        e.printStackTrace(writer);
        return sw.toString();
    }

    /**
     * For each throwable down the cause chain, appends its toString and its first stack frame
     * whose class name contains "com.vallenix"; a level with no such frame adds only the
     * separator, so the output can hold bare "caused by" lines.
     */
    public static String dumpSortly(Throwable e) {
        if (e == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        while (e != null) {
            StackTraceElement[] stack = e.getStackTrace();
            for (StackTraceElement el : stack) {
                if (el.getClassName().contains("com.vallenix")) {
                    sb.append(e.toString() + "\n");
                    sb.append(el.toString());
                    break;
                }
            }
            e = e.getCause();
            if (e != null) {
                sb.append("\ncaused by\n");
            }
        }
        return sb.toString();
    }

    public static void persistCrashLog(Throwable throwable) {
        try
        {
            // Record layout: timestamp, phone info JSON, exception class name, a blank line, then
            // the full stack trace, all appended to crash.txt.
            String formatCrashTimestamp = DateUtils.chineseTime(System.currentTimeMillis());
            StringBuilder builder = new StringBuilder(formatCrashTimestamp);
            builder.append("\n");
            builder.append(PhoneInfo.build().writeJson());
            builder.append("\n");
            builder.append("exception_type: " + throwable.getClass().getCanonicalName());
            builder.append("\n");
            builder.append("\n");
            builder.append(dump(throwable));
            builder.append("\n");

            File file = new File(DeviceConfig.getInstance().getStoreDir(), "crash.txt");
            FileUtils.appendToFile(file, builder.toString());
        } catch (Exception e)
        {
            // Do not make things worse.
        }
    }

    /**
     * Writes a newline, the tag (a String as is, anything else by simple class name), then the
     * message, as separate appends with nothing between tag and message; a null tag throws inside
     * the try, so only the newline gets written.
     */
    public static void persistDebugLog(Object tag, String msg)
    {
        try
        {
            File file = new File(DeviceConfig.getInstance().getStoreDir(), "debug.txt");
            FileUtils.appendToFile(file, "\n");
            if (tag instanceof String) {
                FileUtils.appendToFile(file, (String)tag);
            } else {
                FileUtils.appendToFile(file, tag.getClass().getSimpleName());
            }
            FileUtils.appendToFile(file, msg);
        } catch (Exception e)
        {
            // Do not make things worse.
        }
    }

}
