/*
 * Checks that an uncaught exception on a background thread is sent to the web API as a crash
 * report and also written to a file under external storage, while the app context stays
 * initialized. The test builds the launcher activity and waits on AppContext2's initialized flag.
 * It then crashes a thread named "worker" and gives the app looper time before reading the
 * server's collected reports and the crash directory.
 */
package com.youku.tv.assistant.core.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashOnWorkerThreadIsReportedAndWrittenAndTheAppGoesOn() throws Exception {
        WebApiServer server = StandIns.startWebApi();
        try {
            Robolectric.buildActivity(LauncherActivity.class).setup();
            // The crash is raised only after startup finishes, so anything the app sets up while
            // starting is already in place; the loop has no bound, so a startup that never ends
            // hangs the test.
            while (!AppContext2.getInstance().initialized) {
                StandIns.run(100);
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Nothing catches this exception, so it ends the thread and goes to the
                    // thread's uncaught-exception handling rather than to the test.
                    throw new IllegalStateException("worker broke");
                }
            }, "worker");
            worker.start();
            worker.join();
            // join only waits for the thread to die; the report and the file are read after
            // StandIns.run(1500) has given the app time to finish its work.
            StandIns.run(1500);

            List<Map<String, String>> reports = server.reports();
            assertEquals(1, reports.size());
            assertEquals("crash", reports.get(0).get("action"));
            assertTrue(reports.get(0).get("crashinfo").contains("java.lang.IllegalStateException: worker broke"));
            // Exactly one file is expected here, so a leftover crash file in the same storage
            // would fail the count.
            File[] files = new File(Environment.getExternalStorageDirectory(), "com.youku.smart.assistant/crash").listFiles();
            assertEquals(1, files.length);
            String written = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
            // The file must name the thread as well as the message, so it records where the crash
            // happened.
            assertTrue(written, written.contains("thread: worker") && written.contains("worker broke"));
            assertTrue(AppContext2.getInstance().initialized);
        } finally {
            server.stop();
        }
    }
}
