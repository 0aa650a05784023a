/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.client.devmanager.serviceconnect;

import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.upnp.UpnpDMCService;
import com.youku.multiscreensdk.common.utils.log.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A TCP connection to the remote-control service of a box. Lines go both ways (tab-separated, URL-encoded
 * fields); what the box sends arrives as onMessage. The results reach the SDK's connection listener on the
 * main thread.
 */
public class ServiceClientConnection {
    private static final String TAG = "ServiceClientConnection";
    private final ServiceNode node;
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "multiscreen-conn");
        t.setDaemon(true);
        return t;
    });
    private volatile Socket socket;
    private volatile boolean open;
    private volatile boolean closed;

    public ServiceClientConnection(ServiceNode node) {
        this.node = node;
    }

    public void open() {
        io.execute(() -> {
            if (open) {
                return;
            }
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(node.getIpAddress(), node.getPort()), 3000);
            } catch (IOException e) {
                LogManager.e(TAG, "open " + node + " failed", e);
                MultiScreenClientService.getInstance().notifyConnection(this, l -> l.onError(this, e));
                return;
            }
            socket = s;
            open = true;
            closed = false;
            MultiScreenClientService.getInstance().notifyConnection(this, l -> l.onOpen(this));
            Thread reader = new Thread(() -> read(s), "multiscreen-conn-reader");
            reader.setDaemon(true);
            reader.start();
        });
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                final String message = line;
                MultiScreenClientService.getInstance().notifyConnection(this, l -> l.onMessage(this, message));
            }
        } catch (IOException e) {
            LogManager.d(TAG, "read ended: " + e);
        }
        finish(s);
    }

    private synchronized void finish(Socket s) {
        if (socket != s || closed) {
            return;
        }
        open = false;
        closed = true;
        try {
            s.close();
        } catch (IOException ignored) {
        }
        MultiScreenClientService.getInstance().notifyConnection(this, l -> l.onClose(this));
    }

    public void close() {
        io.execute(() -> {
            Socket s = socket;
            if (s != null) {
                finish(s);
            }
        });
    }

    /** Sends one line of fields to the box; ignored while the connection is not open. */
    public void send(final String... fields) {
        io.execute(() -> {
            Socket s = socket;
            if (!open || s == null) {
                LogManager.d(TAG, "not open, dropped " + fields[0]);
                return;
            }
            try {
                s.getOutputStream().write((UpnpDMCService.encodeLine(fields) + "\n").getBytes("UTF-8"));
                s.getOutputStream().flush();
            } catch (IOException e) {
                LogManager.e(TAG, "send failed", e);
                finish(s);
            }
        });
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isClosed() {
        return closed;
    }

    public ServiceNode getServiceNode() {
        return node;
    }

    /** The id of the node, so it stays the same across runs. */
    public String getConnectionId() {
        return node.getId();
    }
}
