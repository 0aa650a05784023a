/*
 * Routes uncaught exceptions either to a crash reporter or to a local log file. install() makes
 * defaultHandler the process-wide handler. For a thread whose id is not 1, the handler passes the
 * throwable to StatisManager2 together with crashCallback, which writes the same file. For id 1 or
 * a null thread, it writes the file directly and then ends the process.
 */
package com.youku.tv.assistant.core.crash;

import android.os.Environment;

import com.youku.tv.assistant.statis.StatisManager2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

public class CrashHandler {

    /**
     * Given to reportCrash; invoking it writes the same local log file as the direct path below.
     */
    private static CrashCallback crashCallback = new CrashCallback() {
        @Override
        public void onCrash(Thread thread, Throwable throwable) {
            saveCrashLog(thread, throwable);
        }
    };
    private static Thread.UncaughtExceptionHandler defaultHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            throwable.printStackTrace();
            if (thread != null && thread.getId() != 1L) {
                // 上报错误日志
                StatisManager2.getInstance().reportCrash(thread, throwable, crashCallback);
            } else {
                // The log is written, flushed and closed before System.exit(0) ends the process,
                // so the file is complete when the process goes away.
                saveCrashLog(thread, throwable);
                System.exit(0);
            }
        }
    };
    private static Thread.UncaughtExceptionHandler exitHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            System.exit(0);
        }
    };

    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private static void saveCrashLog(Thread thread, Throwable throwable) {
        PrintWriter pw;
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.youku.smart.assistant" + File.separator + "crash");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name uses the current epoch milliseconds, e.g. crash123.txt for time 123. Each crash
        // gets its own file unless two happen in the same millisecond.
        String filename = "crash" + System.currentTimeMillis();
        File exceptionFile = new File(file.getPath(), filename + ".txt");
        if (!exceptionFile.exists()) {
            try {
                exceptionFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            pw = new PrintWriter(exceptionFile.getPath());
        } catch (FileNotFoundException e) {
            return;
        }
        pw.write(String.format("crashed by uncaught exception at " + filename + ", thread: %s\r\n", thread.getName()));
        throwable.printStackTrace(pw);
        pw.flush();
        pw.close();
    }

}
