package com.youku.base.download.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.youku.base.download.DownloadTaskInfo;
import com.youku.base.util.DownloadAccess;
import com.youku.tv.assistant.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class YoukuDownloadManagerTest {

    @Test
    public void downloadBrokenOffHalfwayResumesFromThePartialFileAndIsRecorded() throws Exception {
        downloadBrokenOffHalfway(true);
    }

    @Test
    public void aServerThatIgnoresTheRangeSendsTheWholeFileWhichReplacesThePartialOne() throws Exception {
        downloadBrokenOffHalfway(false);
    }

    private static void downloadBrokenOffHalfway(boolean serverHonoursRange) throws Exception {
        final byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/up.apk", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = range == null || !serverHonoursRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(from == 0 ? 200 : 206, apk.length - from);
            OutputStream out = ex.getResponseBody();
            // the first answer breaks off halfway
            out.write(apk, from, range == null ? apk.length / 2 : apk.length - from);
            out.flush();
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/up.apk";
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "update");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        try {
            // as AppUpgradeManager.initDownloader / enqueueDownload use it
            YoukuDownloadManager manager = YoukuDownloadManager.getInstance(app);
            final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
            manager.addTaskStateListener(info -> states.add(info.getTaskState()));
            enqueue(manager, url, dir);
            waitFor(states, 6);
            // the next upgrade check enqueues the same URL again
            enqueue(manager, url, dir);
            waitFor(states, 5);

            File saved = new File(dir, "YoukuTVAssistant9.9.0.apk");
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            assertEquals("[null, bytes=" + apk.length / 2 + "-]", ranges.toString());
            DownloadAccess access = new DownloadAccess(app, "download_db");
            DownloadTaskInfo row = access.getTaskByUrl(url).get(0);
            for (int i = 0; i < 20 && !row.isSuccuss(); i++) {
                StandIns.run(100);
                row = access.getTaskByUrl(url).get(0);
            }
            assertTrue(row.isSuccuss());
            assertEquals(apk.length, row.getDownloadedSize());
            assertEquals(1, access.getAllCompletedTask().size());

            manager.deleteDownloadTask(row.getTaskId());
            for (int i = 0; i < 20 && saved.exists(); i++) {
                StandIns.run(100);
            }
            assertFalse(saved.exists());
        } finally {
            // drops the library's singletons, so a later test builds them on its own context
            YoukuDownloadManager.getInstance(app).destroy();
            server.stop(0);
        }
    }

    private static void enqueue(YoukuDownloadManager manager, String url, File dir) {
        DownloadTaskInfo task = new DownloadTaskInfo(url);
        task.setSaveDirPath(dir.getPath());
        task.setSaveFileName("YoukuTVAssistant9.9.0.apk");
        manager.addDownloadTask(task);
        manager.startAllDownloadTaskImpl();
    }

    private static void waitFor(List<Integer> states, int state) throws InterruptedException {
        for (int i = 0; i < 100 && !states.contains(state); i++) {
            StandIns.run(100);
        }
        assertTrue(states + " lacks " + state, states.contains(state));
    }
}
