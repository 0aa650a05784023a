/*
 * Runs adb commands through Runtime.exec and turns their output into device lists and
 * service-start results. executeCommand starts the process, drains stderr and stdout on two
 * ProcessOutputThread instances, waits on a shared latch, and returns the stdout text with lines
 * joined by a fixed separator token. listConnectedDevices splits on that same token, and the two
 * start methods build an am startservice command, run it and judge success by searching the
 * output.
 */
package com.youku.tv.assistant.utils;

import android.text.TextUtils;

import com.youku.base.log.LogManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdbUtils {

    /**
     * Drains one stream of the child process on its own thread, so both streams are read while the
     * process runs, and counts the shared latch down when finished.
     */
    private static class ProcessOutputThread extends Thread {
        private BufferedReader reader;
        /**
         * StringBuffer is synchronized, which matters because executeCommand reads it from another
         * thread, possibly while a timed-out reader is still appending.
         */
        private StringBuffer output = new StringBuffer();
        private CountDownLatch latch;

        public ProcessOutputThread(BufferedReader reader, CountDownLatch countDownLatch) {
            super();
            this.reader = reader;
            this.latch = countDownLatch;
        }

        public StringBuffer getOutput() {
            return output;
        }

        @Override
        public void run() {
            super.run();
            try {
                LogManager.d("AppAdbUtils", "ProcessOutputThread.run() begin , ThreadID = " + Thread.currentThread().getId());
                String line;
                // Reading stops at end of stream or at the first empty line, so output after a
                // blank line is not collected. Each line after the first is preceded by the
                // separator token: lines "a" and "b" become "a", token, "b".
                while (!TextUtils.isEmpty(line = reader.readLine())) {
                    LogManager.d("AppAdbUtils", "line " + line + ", info : " + output.toString());
                    if (!TextUtils.isEmpty(output.toString())) {
                        output.append("JnNpbGVuY2Um");
                    }
                    output.append(line);
                }
                LogManager.d("AppAdbUtils", "ProcessOutputThread.run() end , ThreadID = " + Thread.currentThread().getId());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LogManager.d("AppAdbUtils", "ProcessOutputThread finally , ThreadID = " + Thread.currentThread().getId());
                try {
                    // Counting down in finally releases the waiter even when reading fails, and
                    // before close so a close failure cannot skip it.
                    latch.countDown();
                    reader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static String executeCommand(String cmd) {
        return executeCommand(cmd, 120 * 1000);
    }

    private static String shellQuote(String value) {
        // Wraps the value in single quotes and rewrites each embedded quote as '\'' , so it's
        // becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Being static synchronized, commands run one at a time across the class. Runtime.exec(String)
     * splits cmd on whitespace without a local shell, so the quotes added by shellQuote reach adb
     * as literal characters.
     */
    public static synchronized String executeCommand(String cmd, long delay) {
        LogManager.d("AppAdbUtils", "excuteCmd : " + cmd + " , delay : " + delay);
        StringBuffer responseFinalText = new StringBuffer();
        // Two counts, one per reader thread.
        CountDownLatch countDownLatch = new CountDownLatch(2);
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            ProcessOutputThread errorThread = new ProcessOutputThread(errorReader, countDownLatch);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            ProcessOutputThread responseThread = new ProcessOutputThread(reader, countDownLatch);
            errorThread.start();
            responseThread.start();

            LogManager.d("AppAdbUtils", "before countDownLatch.await()");
            // The await result is not checked: after delay ms the method goes on and returns
            // whatever stdout was collected so far, possibly partial or empty.
            countDownLatch.await(delay, TimeUnit.MILLISECONDS);
            LogManager.d("AppAdbUtils", "after countDownLatch await().");

            String errorMsg = errorThread.getOutput().toString();
            String output = responseThread.getOutput().toString();
            LogManager.d("AppAdbUtils", "excuteCmd error info=" + errorMsg + ", normalInfo=" + output);
            // Only standard output is returned; error text is logged only.
            responseFinalText.append(output);
        } catch (Exception e) {
            // An exec or interrupt failure is only printed; the caller then gets an empty string.
            e.printStackTrace();
        }
        LogManager.d("AppAdbUtils", "excuteCmd responseFinalText : " + responseFinalText);
        return responseFinalText.toString();
    }

    public static class CommandResult {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

        private boolean success;

        @Override
        public String toString() {
            return "success : " + success + " , msg : " + message;
        }
    }

    public static List<String> listConnectedDevices() {
        LogManager.d("AppAdbUtils", "listConnectedDevices");
        List<String> devices = new ArrayList<String>();
        String result = executeCommand("adb devices");
        // An empty result splits into a single empty piece, which is skipped, giving an empty
        // list. Remaining lines are cut at the first tab, so "abc\tdevice" yields "abc".
        String[] lines = result.split("JnNpbGVuY2Um");
        if (lines == null || lines.length == 0) {
            return devices;
        }
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (TextUtils.isEmpty(line) || line.contains("List of devices attached")) {
                continue;
            }
            int tabIndex = line.indexOf("\t");
            if (tabIndex != -1) {
                line = line.substring(0, tabIndex);
            }
            devices.add(line);
        }
        return devices;
    }

    public static CommandResult startService(String ip, String targetPackageName, String targetServiceName, Map<String, String> params) {
        LogManager.d("AppAdbUtils", "startService ip : " + ip + " , pName : " + targetPackageName + " , sName : " + targetServiceName);
        StringBuffer cmdBuffer = new StringBuffer();
        cmdBuffer.append(String.format("adb -s %s shell am startservice", ip)).append(" ");
        String keyTmp;
        String valueTmp;
        // params may be null, as startServiceWithUser passes on what it was given.
        if (params != null) {
            for (String key : params.keySet()) {
                valueTmp = params.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(valueTmp)) {
                    // Spaces become commas before quoting, e.g. key "a b" is sent as 'a,b';
                    // entries with an empty key or value are dropped. Pair order follows the map's
                    // key iteration order.
                    keyTmp = key.replaceAll(" ", ",");
                    valueTmp = valueTmp.replaceAll(" ", ",");
                    cmdBuffer.append("-e ").append(shellQuote(keyTmp)).append(" ").append(shellQuote(valueTmp)).append(" ");
                }
            }
        }
        // The component is package + "/." + service, so targetServiceName must be relative to the
        // package: "Svc" gives pkg/.Svc.
        cmdBuffer.append(shellQuote(targetPackageName + "/." + targetServiceName));
        LogManager.d("AppAdbUtils", "startService , cmd : " + cmdBuffer);
        String result = executeCommand(cmdBuffer.toString());
        boolean success = false;
        if (!TextUtils.isEmpty(result)) {
            success = result.contains("Starting service");
        }
        CommandResult commandResult = new CommandResult();
        commandResult.setSuccess(success);
        commandResult.setMessage(result);
        return commandResult;
    }

    /**
     * 带上 --user 参数启动Service，不支持该参数时改用startService
     */
    public static CommandResult startServiceWithUser(String ip, String targetPackageName, String targetServiceName, Map<String, String> params) {
        LogManager.d("AppAdbUtils", "startServiceWithUser ip : " + ip + " , pName : " + targetPackageName + " , sName : " + targetServiceName);
        StringBuffer cmdBuffer = new StringBuffer();
        cmdBuffer.append(String.format("adb -s %s shell am startservice --user 0", ip)).append(" ");
        String keyTmp;
        String valueTmp;
        if (params != null) {
            for (String key : params.keySet()) {
                valueTmp = params.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(valueTmp)) {
                    keyTmp = key.replaceAll(" ", ",");
                    valueTmp = valueTmp.replaceAll(" ", ",");
                    cmdBuffer.append("-e ").append(shellQuote(keyTmp)).append(" ").append(shellQuote(valueTmp)).append(" ");
                }
            }
        }
        cmdBuffer.append(shellQuote(targetPackageName + "/." + targetServiceName));
        LogManager.d("AppAdbUtils", "startServiceWithUser , cmd : " + cmdBuffer);
        String result = executeCommand(cmdBuffer.toString());
        LogManager.d("AppAdbUtils", "startServiceWithUser result : " + result);
        CommandResult commandResult = new CommandResult();
        commandResult.setMessage(result);
        boolean success = false;
        if (!TextUtils.isEmpty(result)) {
            String unknownOption = "Unknown option: --user".trim();
            // When am rejects --user, the whole command is rerun through startService with the
            // same arguments, and that result, with its own message, is returned instead.
            if (result.contains(unknownOption)) {
                commandResult = startService(ip, targetPackageName, targetServiceName, params);
                return commandResult;
            }
            // Stricter than startService: the output must also lack "no service started".
            success = result.contains("Starting service") && !result.contains("no service started");
        } else {
            success = false;
        }
        commandResult.setSuccess(success);
        return commandResult;
    }
}
