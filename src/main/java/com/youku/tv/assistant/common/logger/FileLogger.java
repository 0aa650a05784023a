/*
 * Writes log messages both to Android logcat and, through one background thread, as formatted
 * lines appended to a text file on external storage. The static initializer starts the executor,
 * prepares the file and opens an appending writer. If any of that fails, the writer stays null and
 * only logcat output happens. Public methods check the level flags, log to logcat synchronously,
 * then queue a task that builds one line in the shared builder and writes and flushes it.
 * configure replaces the tag and switches every flag on or off together.
 */
package com.youku.tv.assistant.common.logger;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogger {

    /**
     * Each flag tests a threshold from above 4 for trace down to above 0 for error, so the default
     * 5 turns every flag on.
     */
    public static int  logLevel         = 5;

    /**
     * These are computed once from the initial level and change again only through applyLevel;
     * assigning logLevel directly does not update them.
     */
    public static boolean  traceEnabled  =  logLevel > 4;
    public static boolean  debugEnabled  =  logLevel > 3;
    public static boolean  infoEnabled   =  logLevel > 2;
    public static boolean  warnEnabled   =  logLevel > 1;
    public static boolean  errorEnabled  =  logLevel > 0;

    public static String tag = "Logger";
    private static boolean initialized = false;

    /**
     * Opened in append mode by the static initializer; it stays null when the log file is
     * unavailable, which turns writeLine into a no-op.
     */
    private static BufferedWriter writer = null;

    /**
     * Reused for every line and touched only inside tasks run by the single-thread executor, so
     * two lines are never built at the same time.
     */
    private static StringBuilder lineBuilder = null;

    private static ExecutorService executor;
    /**
     * Checked before queueing; when false, file output is skipped while logcat output continues.
     */
    private static boolean ready = true;
    static {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        File logFile = getLogFile();
        if (logFile != null) {
            if (writer == null) {
                try {
                    // The 1024-character buffer matters little because writeLine flushes after
                    // each line; an open failure is swallowed and leaves writer null.
                    writer = new BufferedWriter(new FileWriter(logFile, true),
                            1024);
                } catch (Exception e) {
                }
            }
        }
        if (lineBuilder == null) {
            lineBuilder = new StringBuilder();
        }

        initialized = true;
    }

    /**
     * Returns the file only when prepareSdCardLogFile reports it ready; unmounted storage or a
     * failed create yields null.
     */
    private static File getLogFile() {
        File logFile = null;
        try {
            if (prepareSdCardLogFile()) {
                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/youku/youku_tv_assisatnt_logger/youku_tv_assisatnt.txt";
                logFile = new File(path);
                if (!logFile.exists()) {
                    try {
                        if (!logFile.createNewFile()) {
                            logFile = null;
                        }
                    } catch (IOException e) {
                        logFile = null;
                        e.printStackTrace();
                    }
                }

            } else {
                logFile = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return logFile;
    }

    /**
     * Log an error message.
     *
     * @param message
     *            message to log
     */
    public static void error(String message) {
        if (errorEnabled) {
            Log.e(tag, message != null ? message : "");
            enqueueLog("E: ", tag, message);
        }
    }

    /**
     * Log a debug message.
     *
     * @param message
     *            message to log
     */
    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message != null ? message : "");
            enqueueLog("D: ", tag, message);
        }
    }


    /**
     * Builds the line on the executor thread, so the timestamp is taken when the task runs, not
     * when the call was made. Layout: prefix, date, two spaces, bracketed tag, two spaces,
     * message, two spaces, then the stack trace or nothing. A null message or tag is appended by
     * StringBuilder as the text null.
     */
    private static void enqueueLog(final String prefix, final String tag,
            final String message, final Throwable throwable) {

        if (ready) {
            if (executor != null) {
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        int length = lineBuilder.length();
                        // Clearing first is required because the builder is shared across tasks;
                        // without it each line would also carry all earlier ones.
                        lineBuilder.delete(0, length);
                        lineBuilder.append(prefix).append(
                                formatDate(new Date()));
                        lineBuilder.append("  ").append("[").append(tag)
                                .append("]").append("  ");
                        lineBuilder.append(message).append("  ");
                        lineBuilder.append(stackTraceToString(throwable));
                        // Releases spare capacity left behind after a long stack trace grew the
                        // shared builder.
                        lineBuilder.trimToSize();
                        writeLine(lineBuilder.toString());
                    }
                });
            }
        }

    }

    /**
     * Log a debug message with Throwable.
     * 
     * @param message
     *            message to log
     * @param t
     *            Throwable instance to print
     */
    public static void debug(String tag, String message, Throwable t) {
        if (debugEnabled) {
            Log.d(tag, message != null ? message : "", t);
            enqueueLog("D: ", tag, message, t);
        }
    }

    private static void enqueueLog(String prefix, String tag, String message) {
        enqueueLog(prefix, tag, message, null);

    }

    /**
     * Configure this logger.
     * 
     * @param tag
     *            log tag
     * @param debug
     *            enable or disable debug logging
     */
    public static void configure(String tag, boolean debug) {
        FileLogger.tag = tag;
        applyLevel(debug);
    }

    /**
     * Apply logging parameters.
     * 
     * @param debug
     *            whether to enable debug logging
     */
    private static void applyLevel(boolean debug) {
        // All-or-nothing: true gives level 5 and every flag true, false gives level 0 and every
        // flag false, error included.
        logLevel = debug ? 5 : 0;

        traceEnabled = logLevel > 4;
        debugEnabled = logLevel > 3;
        infoEnabled = logLevel > 2;
        warnEnabled = logLevel > 1;
        errorEnabled = logLevel > 0;
    }

    /**
     * Returns true only when external storage is mounted and the log file either already exists or
     * is created here. If mkdirs fails, createNewFile throws IOException, which is printed and
     * leaves the result false.
     */
    private static boolean prepareSdCardLogFile() {

        boolean prepared = false;
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                String sdCardPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                Log.e("SSSSS", " sdCardPath : " + sdCardPath);
                File folder = new File(sdCardPath
                        + "/youku/youku_tv_assisatnt_logger/");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                File f = new File(folder, "youku_tv_assisatnt.txt");
                if (!f.exists()) {
                    try {
                        if (f.createNewFile()) {
                            prepared = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    prepared = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return prepared;
    }

    // Stack traces caused by an UnknownHostException are not written.
    private static String stackTraceToString(Throwable throwable) {
        String message = "";
        if (throwable != null) {
            // Walks the cause chain until it ends at null or reaches an UnknownHostException. One
            // anywhere in the chain suppresses the whole trace, including the outer exception.
            Throwable cause = throwable;
            boolean hasUnknownHost = false;
            while (cause != null) {
                if (cause instanceof UnknownHostException) {
                    hasUnknownHost = true;

                    break;
                }
                cause = cause.getCause();
            }

            if (!hasUnknownHost) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter writer = new PrintWriter(stringWriter);
                throwable.printStackTrace(writer);
                message = stringWriter.toString();
            }

        }
        return message;

    }

    /**
     * A new SimpleDateFormat is built for each call in the device's default locale; it is only
     * called from executor tasks.
     */
    private static String formatDate(Date date) {
        Locale locale = Locale.getDefault();
        String format = "yyyy-MM-dd|HH:mm:ss";
        return new SimpleDateFormat(format, locale).format(date);
    }

	public static void error(String tag, String message) {

		 if (errorEnabled) {    
	        Log.e(tag, message != null ? message : "");    
	        // The file line uses the configured FileLogger.tag, not the tag argument, so logcat and file tags
	        // can differ.
	        enqueueLog("E: ", FileLogger.tag, message);     
	         }

	}
	
	/**
	 * Flushing after every line puts each entry in the file without waiting for the buffer to
	 * fill; a write error is printed and that line is dropped.
	 */
	private static  void writeLine(String text){
		if (writer != null) {
            try {
            		writer.write(text+"\n");
            		writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
	public static void info(String tag, String message) {
		// Emitted whenever debugEnabled is true; after configure that matches every other flag.
		if (debugEnabled) {
            Log.i(tag, message != null ? message : "");
            enqueueLog("I: ", tag, message);
        }
	}


}
