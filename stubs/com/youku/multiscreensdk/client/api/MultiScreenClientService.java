/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.client.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.youku.multiscreensdk.client.devmanager.serviceconnect.ServiceClientConnection;
import com.youku.multiscreensdk.client.engine.scenemodule.player.PlayerClientDlnaScene;
import com.youku.multiscreensdk.client.engine.scenemodule.remotecontroller.RemoteControllerClientScene;
import com.youku.multiscreensdk.client.engine.scenemodule.voicecontrol.VoiceControlClientScene;
import com.youku.multiscreensdk.common.scene.SceneType;
import com.youku.multiscreensdk.common.service.ConnectionListener;
import com.youku.multiscreensdk.common.servicenode.SearchState;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.servicenode.ServiceType;
import com.youku.multiscreensdk.common.upnp.UpnpDMCService;
import com.youku.multiscreensdk.common.utils.log.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The SDK's front. Search: an SSDP-style M-SEARCH datagram goes to each address of the system property
 * "multiscreen.discovery.address" (host:port, comma-separated; default the SSDP group 239.255.255.250:1900),
 * three times within "multiscreen.search.ms" (default 3000) ms. Each box answers with an HTTP-style datagram
 * (USN, X-NAME, X-MODEL, X-REMOTE-PORT, X-DLNA-PORT) and becomes a YOUKUPLAY node (remote control) and a DLNA
 * node (renderer) at the address it answered from. Listeners are called on the main thread.
 */
public class MultiScreenClientService {
    private static final String TAG = "MultiScreenClientService";
    private static final MultiScreenClientService instance = new MultiScreenClientService();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<ServiceType, List<ServiceNode>> searched = new ConcurrentHashMap<ServiceType, List<ServiceNode>>();
    private final Map<ServiceType, SearchState> states = new ConcurrentHashMap<ServiceType, SearchState>();
    private final Map<ServiceType, Search> searches = new ConcurrentHashMap<ServiceType, Search>();
    private final Map<ServiceNode, ServiceClientConnection> connections = new HashMap<ServiceNode, ServiceClientConnection>();
    private volatile ConnectionListener<ServiceClientConnection> connectionListener;
    private Context context;

    public interface ServiceChangeListener {
        void onSearchStateChange(ServiceType type, SearchState state);

        void onServiceChanged(List<ServiceNode> services);
    }

    public static MultiScreenClientService getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void initThirdPartyAppInfo(String pid, String guid, String product, String versionName, String multiscreenPid) {
        LogManager.d(TAG, "app info " + pid + " " + guid + " " + product + " " + versionName + " " + multiscreenPid);
    }

    /** Ends every search and connection (the app is quitting). */
    public void closeDefaultMDNS() {
        for (ServiceType type : ServiceType.values()) {
            stopServiceDiscoveryByType(type);
        }
        synchronized (connections) {
            for (ServiceClientConnection conn : connections.values()) {
                conn.close();
            }
        }
    }

    /** Forgets what the searches found. */
    public void clearDefaultMDNSContext() {
        searched.clear();
    }

    public void searchServicesByType(ServiceType type, ServiceChangeListener listener) {
        Search search = new Search(type, listener);
        Search old = searches.put(type, search);
        if (old != null) {
            old.cancelled = true;
        }
        search.start();
    }

    public void stopServiceDiscoveryByType(ServiceType type) {
        Search search = searches.remove(type);
        if (search != null) {
            search.cancelled = true;
        }
    }

    public SearchState getSearchStateByType(ServiceType type) {
        SearchState state = states.get(type);
        return state == null ? SearchState.UNSCAN : state;
    }

    public List<ServiceNode> getHaveSearchedServices(ServiceType type) {
        return new ArrayList<ServiceNode>(nodes(type));
    }

    private List<ServiceNode> nodes(ServiceType type) {
        List<ServiceNode> list = searched.get(type);
        if (list == null) {
            searched.put(type, list = new CopyOnWriteArrayList<ServiceNode>());
        }
        return list;
    }

    public ServiceClientConnection getConnectedServiceConnectionById(String connId) {
        synchronized (connections) {
            for (ServiceClientConnection conn : connections.values()) {
                if (conn.isOpen() && conn.getConnectionId().equalsIgnoreCase(connId)) {
                    return conn;
                }
            }
        }
        return null;
    }

    /** One connection per node, kept for reuse. */
    public ServiceClientConnection getServiceConnection(ServiceNode node) {
        synchronized (connections) {
            ServiceClientConnection conn = connections.get(node);
            if (conn == null) {
                connections.put(node, conn = new ServiceClientConnection(node));
            }
            return conn;
        }
    }

    public Object getMultiScreenSceneBase(SceneType type, ServiceNode node) {
        switch (type) {
            case REMOTE_CONTROL:
                return new RemoteControllerClientScene(node);
            case VOICE_CONTROL:
                return new VoiceControlClientScene();
            default:
                return new PlayerClientDlnaScene(node);
        }
    }

    /** One listener for all connections; the last one set wins. */
    public void setServiceConnectionListener(ConnectionListener<ServiceClientConnection> listener) {
        connectionListener = listener;
    }

    /** Delivers a connection event to the listener set at that moment, on the main thread. */
    public void notifyConnection(ServiceClientConnection conn, final Consumer<ConnectionListener<ServiceClientConnection>> event) {
        main.post(() -> {
            ConnectionListener<ServiceClientConnection> listener = connectionListener;
            if (listener != null) {
                event.accept(listener);
            }
        });
    }

    /**
     * Installs the TV-side helper on every box found, on a worker thread: each box's adb serial (from
     * "adb devices", after "adb connect <ip>" if missing) is asked to start the helper service, and where
     * none starts the helper APK (system property "multiscreen.helper.apk", default files/tvhelper.apk) is
     * installed with "adb install -r".
     */
    public void startAutoSetup(Context ctx, Bundle bundle) {
        final Set<String> ips = new LinkedHashSet<String>();
        for (ServiceType type : ServiceType.values()) {
            for (ServiceNode node : nodes(type)) {
                ips.add(node.getIpAddress());
            }
        }
        String helperApk = System.getProperty("multiscreen.helper.apk");
        final String apk = helperApk != null ? helperApk : new File(ctx.getFilesDir(), "tvhelper.apk").getPath();
        LogManager.d(TAG, "auto setup from " + (bundle == null ? null : bundle.getInt("key_silence_setup_entrypoint")) + " for " + ips);
        new Thread(() -> {
            for (String ip : ips) {
                String serial = adbSerial(ip);
                if (serial == null) {
                    adb("connect", ip);
                    serial = adbSerial(ip);
                }
                if (serial != null && adb("-s", serial, "shell", "am", "startservice",
                        SilenceSetUpConfig.ASSISTANT_TV_PACKAGE_NAME + "/." + SilenceSetUpConfig.ASSISTANT_TV_LANUCHER_NAME).contains("no service started")) {
                    LogManager.d(TAG, "install on " + serial + ": " + adb("-s", serial, "install", "-r", apk));
                }
            }
        }, "multiscreen-setup").start();
    }

    private static String adbSerial(String ip) {
        for (String line : adb("devices").split("\n")) {
            if (line.endsWith("\tdevice") && line.contains(ip)) {
                return line.substring(0, line.indexOf('\t'));
            }
        }
        return null;
    }

    private static String adb(String... args) {
        List<String> command = new ArrayList<String>();
        command.add("adb");
        for (String arg : args) {
            command.add(arg);
        }
        StringBuilder out = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            LogManager.e(TAG, "adb " + args[0] + " failed", e);
        }
        return out.toString();
    }

    /** One search for one type of service. */
    private class Search extends Thread {
        private final ServiceType type;
        private final ServiceChangeListener listener;
        private volatile boolean cancelled;

        Search(ServiceType type, ServiceChangeListener listener) {
            super("multiscreen-search-" + type);
            setDaemon(true);
            this.type = type;
            this.listener = listener;
        }

        private void setState(final SearchState state) {
            states.put(type, state);
            if (listener != null) {
                main.post(() -> listener.onSearchStateChange(type, state));
            }
        }

        private void changed() {
            final List<ServiceNode> list = getHaveSearchedServices(type);
            if (listener != null) {
                main.post(() -> listener.onServiceChanged(list));
            }
        }

        @Override
        public void run() {
            setState(SearchState.SCANNING);
            List<ServiceNode> found = new ArrayList<ServiceNode>();
            long window = Long.getLong("multiscreen.search.ms", 3000);
            long start = System.currentTimeMillis();
            int sent = 0;
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setSoTimeout(100);
                byte[] buffer = new byte[2048];
                for (long now = start; now - start < window && !cancelled; now = System.currentTimeMillis()) {
                    if (sent < 3 && now - start >= sent * window / 3) {
                        sendQuery(socket);
                        sent++;
                    }
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    ServiceNode node = parse(new String(packet.getData(), 0, packet.getLength(), "UTF-8"),
                            packet.getAddress().getHostAddress());
                    if (node != null && !found.contains(node)) {
                        found.add(node);
                        List<ServiceNode> list = nodes(type);
                        list.remove(node);
                        list.add(node);
                        changed();
                    }
                }
            } catch (IOException e) {
                LogManager.e(TAG, "search " + type + " failed", e);
            }
            if (!cancelled && nodes(type).retainAll(found)) {
                changed();
            }
            if (!cancelled || searches.get(type) == null) {
                setState(SearchState.SCANED); // a search replaced by a newer one leaves the state to it
            }
        }

        private void sendQuery(DatagramSocket socket) throws IOException {
            for (String address : System.getProperty("multiscreen.discovery.address", "239.255.255.250:1900").split(",")) {
                String host = address.trim().substring(0, address.trim().lastIndexOf(':'));
                int port = Integer.parseInt(address.trim().substring(address.trim().lastIndexOf(':') + 1));
                byte[] query = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address.trim() + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
                        + "ST: ssdp:all\r\n\r\n").getBytes("UTF-8");
                try {
                    socket.send(new DatagramPacket(query, query.length, new InetSocketAddress(host, port)));
                } catch (IOException e) {
                    LogManager.e(TAG, "query to " + address + " failed", e);
                }
            }
        }

        /** The node of this search's type that an answer describes, or null. */
        private ServiceNode parse(String answer, String ip) {
            Map<String, String> headers = new HashMap<String, String>();
            for (String line : answer.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
                }
            }
            String usn = headers.get("USN");
            String port = headers.get(type == ServiceType.DLNA ? "X-DLNA-PORT" : "X-REMOTE-PORT");
            if (!answer.startsWith("HTTP/1.1 200") || usn == null || port == null || type == ServiceType.SDDP) {
                return null;
            }
            ServiceNode node = new ServiceNode(type);
            node.setId(type == ServiceType.DLNA ? usn : usn + "::remote");
            node.setServiceName(headers.containsKey("X-NAME") ? headers.get("X-NAME") : ip);
            node.setIpAddress(ip);
            node.setPort(Integer.parseInt(port));
            if (headers.containsKey("X-MODEL")) {
                node.getProperties().put("key_model_property", headers.get("X-MODEL"));
            }
            if (type == ServiceType.DLNA) {
                UpnpDMCService.getInstance().addRenderer(node.getId(), ip, node.getPort());
            }
            return node;
        }
    }
}
