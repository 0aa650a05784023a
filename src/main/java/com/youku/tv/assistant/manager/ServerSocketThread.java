/*
 * Listens on one TCP port and handles one connection at a time. It reads everything the client
 * sends until the client closes, joins the lines and passes the text to DataCallback. The loop
 * runs while the running flag is set; interrupt clears it, and run sets it again before listening.
 */
package com.youku.tv.assistant.manager;

import com.youku.base.log.LogManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketThread extends Thread {

    private DataCallback callback;
    private int port;
    private volatile boolean running = true;

    public ServerSocketThread(DataCallback callback, int port) {
        this.callback = callback;
        this.port = port;
    }

    private void listen() {
        ServerSocket server = null;
        Socket socket = null;
        BufferedReader input = null;
        try {
            server = new ServerSocket(port);
            LogManager.d("AppThread", "startServerSocket ：port " + port);
            // The flag is checked only between connections, and interrupt does not unblock
            // ServerSocket.accept, so a stop takes effect after the next connection is handled.
            while (running) {
                try {
                    // Closes the previous connection before waiting for a new one; on the first
                    // pass both are null.
                    closeAll(socket, input, null);
                    socket = server.accept();
                    input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    LogManager.d("AppThread", "客户端信息：" + socket.getRemoteSocketAddress());
                    String line;
                    StringBuffer sb = new StringBuffer();
                    // Reads until the client closes its output. Line breaks are dropped, so
                    // "a\nb\n" arrives as "ab".
                    while ((line = input.readLine()) != null) {
                        sb.append(line);
                    }
                    LogManager.d("AppThread", "startServerSocket data : " + sb);
                    if (callback != null) {
                        callback.onData(sb.toString());
                    }
                } catch (Exception e) {
                    LogManager.e("AppThread", "error message : " + e.getMessage());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.e("AppThread", "error message : " + e.getMessage());
        } finally {
            // Only the last socket and reader are closed here; earlier connections are closed
            // inside the loop before each accept.
            closeAll(socket, input, server);
        }
    }

    private void closeAll(Socket socket, BufferedReader input, ServerSocket server) {
        LogManager.d("AppThread", "close ......");
        try {
            if (input != null) {
                input.close();
            }
            if (socket != null) {
                socket.close();
            }
            if (server != null) {
                server.close();
            }
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void interrupt() {
        super.interrupt();
        running = false;
    }

    @Override
    public void run() {
        super.run();
        // Resets the flag, so an interrupt made before the thread starts is undone.
        running = true;
        listen();
    }

    public interface DataCallback {
        public void onData(String data);
    }
}
