/*
 * Captures this process's logcat output into a dated file under the app's external-storage logs
 * directory, and can copy the tail of that file into a separate numbered file. One shared LogUtils
 * holds the directory, process id and a single LogDumper thread. start launches the thread, which
 * runs a logcat command, keeps lines containing the pid, time-stamps them and counts them. cutLog
 * uses the file name the dumper chose and that count to copy from a given line to the end. stop
 * only sets a flag, so the thread ends after its next read returns.
 */
package com.vallenix.android.uni.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.vallenix.android.common.util.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 日志工具类
 * 1. 单例模式
 * 2. 根据行数截取log并保存
 */
public class LogUtils {
    /**
     * Directory path ending in a slash, set by init; file names are appended to it directly.
     */
    private String PATH_LOGCAT;
    private LogDumper mLogDumper = null;
    private int mPId;
    private Context mContext = null;
    /**
     * Set by the LogDumper constructor, so it stays null until start has run once.
     */
    private String logFileName;
    private static LogUtils INSTANCE = null;
    // 截取日志时选取文件名用的锁
    private Object lock = new Object();

    /**
     * Reads mContext rather than its argument, so mContext must be assigned before this runs, as
     * the constructor does. If the package lookup fails, packagename stays empty and the path
     * becomes ".../Android/data//logs/".
     */
    public void init(Context context) {
        StringBuffer LogPath = new StringBuffer();
        String packagename = "";
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            packagename = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //获得ExternalStorageDirectory路径 SDCard
        LogPath.append(Environment.getExternalStorageDirectory());
        LogPath.append("/Android/data/" + packagename + "/");
        LogPath.append("logs").append("/");
        PATH_LOGCAT = LogPath.toString();

        //判断目录是否存在，不存在则创建该目录
        File dirPath = new File(PATH_LOGCAT);
        if (!dirPath.exists())
            dirPath.mkdirs();
    }

    private LogUtils(Context context) {
        // Must come before init, which reads mContext.
        mContext = context;
        init(mContext);
        mPId = android.os.Process.myPid();
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context.
     */
    public static LogUtils getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogUtils(context);
        }
        return INSTANCE;
    }

    public void start() {
        L.d("In LogUtils", "LogUtils start");
        if (mLogDumper == null)
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
        // The dumper is created once and reused, and a Java thread can be started only once, so
        // only the first start call can succeed.
        mLogDumper.start();
    }

    public void stop() {
        L.d("In LogUtils", "LogUtils stop");
        if (mLogDumper != null)
            mLogDumper.stopLogs();
    }

    public long getLineCount() {
        return mLogDumper == null ? 0 : mLogDumper.getLineCount();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 该点和最后日志是[startLine,endLine]，startLine >= 1, endLine是当前日志末尾
     */
    public String cutLog(long startLine) {
        // An out-of-range startLine still returns the chosen output path even though nothing is
        // written; only an unstarted dumper yields the empty string.
        L.d("In LogUtils", "LogUtils cutLog");
        String outPutFileName = "";
        if (mLogDumper == null) {
            return outPutFileName;
        }
        try {
            File tmpLogFile;
            // The lock serializes name picking among cutLog calls on this instance; the loop tries
            // cutLog0, cutLog1, and so on until no file with that number and date exists.
            synchronized (lock) {
                int tmpLogCount = 0;
                tmpLogFile = new File(composeCutLogFileName(tmpLogCount));
                while (tmpLogFile.exists()) {
                    tmpLogCount = tmpLogCount + 1;
                    tmpLogFile = new File(composeCutLogFileName(tmpLogCount));
                }
                outPutFileName = composeCutLogFileName(tmpLogCount);
                tmpLogFile = new File(outPutFileName);
            }
            File input = new File(PATH_LOGCAT + logFileName);
            FileReader in = new FileReader(input);
            LineNumberReader reader = new LineNumberReader(in);

            // The valid range is 1 to the number of lines the dumper has written. With 10 lines,
            // startLine 10 copies only the last line, and 11 returns without writing.
            if (startLine <= 0 || startLine > getLineCount()) {
                return outPutFileName;
            }

            long cnt = 0;
            String tmp = "";
            while (cnt != startLine) {
                if (tmp == null)
                    return outPutFileName;
                ++cnt;
                tmp = reader.readLine();
            }
            FileWriter out = new FileWriter(tmpLogFile);
            while (tmp != null) {
                // readLine strips line endings, so each copied line gets '\n' back.
                tmp = tmp + '\n';
                out.write(tmp);
                tmp = reader.readLine();
            }
            out.close();
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return outPutFileName;
    }

    @NonNull
    private String composeCutLogFileName(int tmpLogCount) {
        // Names include DateUtil.getDate(), so numbering restarts at 0 for each different date
        // string.
        return PATH_LOGCAT + "cutLog" + tmpLogCount + "-" + DateUtil.getDate() + ".log";
    }

    /**
     * Owns the output stream and the logcat process. The file is opened in the constructor, and
     * run closes both when it ends.
     */
    private class LogDumper extends Thread {
        private Process logcatProc;
        private BufferedReader mReader = null;
        private boolean mRunning = true;
        private long lineCount;
        private String cmds = null;
        private String mPID;
        private FileOutputStream out = null;

        public LogDumper(String pid, String dir) {
            mPID = pid;
            try {
                // Sets the outer logFileName that cutLog later opens. If the file cannot be
                // opened, out stays null and run skips every line.
                logFileName = "sydw-" + DateUtil.getDate() + ".log";
                out = new FileOutputStream(new File(dir, logFileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            cmds = "logcat | grep \"(  " + mPID + ")\"";
        }

        public void stopLogs() {
            mRunning = false;
        }

        public long getLineCount() {
            return lineCount;
        }

        @Override
        public void run() {
            L.d("In LogUtils->LogDumper", "LogDumper run");
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                // The flag is checked before each read, but readLine blocks until output arrives,
                // so stopLogs takes effect only after the next line or the end of the stream.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning)
                        break;
                    if (line.length() == 0 || out == null)
                        continue;
                    // Only lines containing the pid text are written and counted, so lineCount
                    // matches the lines in the file that cutLog reads.
                    if (line.contains(mPID)) {
                        out.write((DateUtil.getDateTime() + "  " + line + "\n").getBytes());
                        lineCount = lineCount + 1;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Ends the process and closes the reader and file whether the loop stopped by
                // flag, at end of stream or through an IOException.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        }
    }
}
