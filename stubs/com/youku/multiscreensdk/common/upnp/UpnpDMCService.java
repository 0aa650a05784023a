/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.upnp;

import com.youku.multiscreensdk.client.protocol.general.dlna.ActionResultCallBack;
import com.youku.multiscreensdk.common.utils.log.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The DLNA control point. It talks to the renderer the search found for a uuid over TCP, one request per
 * connection: a line of tab-separated, URL-encoded fields (action, arguments), answered by a line of the same
 * form whose first field is the result code (0 = done, else an error code and a message). Each result goes to
 * ActionResultCallBack on the calling thread; a renderer that cannot be reached gives the result -1.
 */
public class UpnpDMCService {
    private static final String TAG = "UpnpDMCService";
    private static final UpnpDMCService instance = new UpnpDMCService();
    private final Map<String, InetSocketAddress> renderers = new ConcurrentHashMap<String, InetSocketAddress>();

    public static UpnpDMCService getInstance() {
        return instance;
    }

    /** Called by the search for every renderer node it finds. */
    public void addRenderer(String uuid, String ip, int port) {
        renderers.put(uuid, new InetSocketAddress(ip, port));
    }

    public int getMediaInfo(String uuid) {
        String[] r = call(uuid, "GetMediaInfo");
        ActionResultCallBack.getInstance().OnGetMediaInfoResult(code(r), code(r) == 0 ? new PLT_MediaInfo(r[1], r[2]) : null);
        return code(r);
    }

    public int getTransportInfo(String uuid) {
        String[] r = call(uuid, "GetTransportInfo");
        ActionResultCallBack.getInstance().OnGetTransportInfoResult(code(r), code(r) == 0 ? new PLT_TransportInfo(r[1]) : null);
        return code(r);
    }

    public int getPositionInfo(String uuid) {
        String[] r = call(uuid, "GetPositionInfo");
        ActionResultCallBack.getInstance().OnGetPositionInfoResult(code(r), code(r) == 0 ? new PLT_PositionInfo(r[1], r[2]) : null);
        return code(r);
    }

    public int getVolumeVideo(String uuid) {
        String[] r = call(uuid, "GetVolume");
        ActionResultCallBack.getInstance().onGetCurrentVolumeResult(code(r), code(r) == 0 ? code(new String[] {r[1]}) : 0);
        return code(r);
    }

    /** -1 when the renderer cannot be reached; otherwise its answer goes to onPlayResult. */
    public int playVideo(String uuid, int position) {
        String[] r = call(uuid, "Play");
        if (r == null) {
            return -1;
        }
        ActionResultCallBack.getInstance().onPlayResult(code(r));
        return 0;
    }

    public int pauseVideo(String uuid) {
        String[] r = call(uuid, "Pause");
        ActionResultCallBack.getInstance().onPauseResult(code(r));
        return code(r);
    }

    public int stopVideo(String uuid) {
        String[] r = call(uuid, "Stop");
        ActionResultCallBack.getInstance().onStopResult(code(r));
        return code(r);
    }

    public int seekVideo(String uuid, String targetTime) {
        String[] r = call(uuid, "Seek", targetTime);
        ActionResultCallBack.getInstance().onSeekResult(code(r));
        return code(r);
    }

    public int setVolumeVideo(String uuid, float volume) {
        String[] r = call(uuid, "SetVolume", String.valueOf(Math.round(volume)));
        ActionResultCallBack.getInstance().onVolumeResult(code(r));
        return code(r);
    }

    public int muteVideo(String uuid, int mute) {
        String[] r = call(uuid, "SetMute", String.valueOf(mute));
        ActionResultCallBack.getInstance().onMuteResult(code(r));
        return code(r);
    }

    /** -1 when the renderer cannot be reached; otherwise its answer goes to onSetAVTransportURIResult. */
    public int setVideoUri(String uuid, String url, String metadata) {
        String[] r = call(uuid, "SetAVTransportURI", url, metadata);
        if (r == null) {
            return -1;
        }
        ActionResultCallBack.getInstance().onSetAVTransportURIResult(code(r));
        return 0;
    }

    private static int code(String[] reply) {
        try {
            return reply == null ? -1 : Integer.parseInt(reply[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The reply fields, or null when the renderer is unknown or unreachable. */
    private String[] call(String uuid, String... request) {
        InetSocketAddress address = uuid == null ? null : renderers.get(uuid);
        if (address == null) {
            LogManager.e(TAG, "no renderer known for " + uuid);
            return null;
        }
        Socket socket = new Socket();
        try {
            socket.connect(address, 3000);
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            out.write((encodeLine(request) + "\n").getBytes("UTF-8"));
            out.flush();
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
            return line == null ? null : Arrays.copyOf(decodeLine(line), 3);
        } catch (IOException e) {
            LogManager.e(TAG, request[0] + " to " + address + " failed", e);
            return null;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Fields joined by tabs, each URL-encoded (also the form of the remote-control lines). */
    public static String encodeLine(String... fields) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < fields.length; i++) {
                sb.append(i == 0 ? "" : "\t").append(URLEncoder.encode(fields[i] == null ? "" : fields[i], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static String[] decodeLine(String line) {
        String[] fields = line.split("\t", -1);
        try {
            for (int i = 0; i < fields.length; i++) {
                fields[i] = URLDecoder.decode(fields[i], "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }
}
