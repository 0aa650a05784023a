/*
 * Stands in for the voice SDK's speech recogniser (the SDK can't be had): a plain recogniser that
 * records nothing. What it "hears" is the text of the system property voice.text, or else the
 * UTF-8 content of the file named by the property voice.text.file, read when recording starts.
 * While it records it reports a level per character heard every 100 ms (0 for blanks or silence);
 * on stop() it hands {"type":"PROTOCAL_TALK_RESULT","text":<what it heard>} to the listener of its
 * new channel (getOperate("OPERATE_NEW_CHANNEL"), once opened with stateChanged(1)); cancel()
 * drops it. Nothing heard gives no result. All callbacks run on the main Looper.
 */
package cn.yunzhisheng.vui.recognizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.yunzhisheng.vui.newchannel.INewChannelListener;
import cn.yunzhisheng.vui.newchannel.INewChannelOperate;

public class RecognizerTalk {
    public static final String TEXT_PROPERTY = "voice.text";
    public static final String TEXT_FILE_PROPERTY = "voice.text.file";
    static final long VOLUME_PERIOD_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NewChannel newChannel = new NewChannel();
    private IRecognizerTalkListener listener;
    private String heard = "";
    private int position;
    private boolean recording;

    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            int volume = 0;
            if (position < heard.length()) {
                char c = heard.charAt(position++);
                volume = Character.isWhitespace(c) ? 0 : 20 + c % 80;
            }
            if (listener != null) {
                listener.onVolumeUpdate(volume);
            }
            handler.postDelayed(this, VOLUME_PERIOD_MS);
        }
    };

    public RecognizerTalk(Context context) {
    }

    public void setListener(IRecognizerTalkListener listener) {
        this.listener = listener;
    }

    public void init() {
        // no engine to load
    }

    public Object getOperate(String name) {
        return "OPERATE_NEW_CHANNEL".equals(name) ? newChannel : null;
    }

    public void start() {
        heard = readSpeech();
        position = 0;
        recording = true;
        handler.removeCallbacks(volumeTick);
        handler.postDelayed(volumeTick, VOLUME_PERIOD_MS);
    }

    public void stop() {
        if (!recording) {
            return;
        }
        endRecording();
        if (heard.length() == 0) {
            return;
        }
        final String result;
        try {
            result = new JSONObject().put("type", "PROTOCAL_TALK_RESULT").put("text", heard).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                newChannel.deliver(result);
            }
        });
    }

    public void cancel() {
        endRecording();
    }

    private void endRecording() {
        recording = false;
        handler.removeCallbacks(volumeTick);
    }

    private static String readSpeech() {
        String text = System.getProperty(TEXT_PROPERTY);
        String file = System.getProperty(TEXT_FILE_PROPERTY);
        if (text == null && file != null) {
            try {
                text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            } catch (IOException e) {
                text = null;
            }
        }
        return text == null ? "" : text.trim();
    }

    private static class NewChannel implements INewChannelOperate {
        private INewChannelListener listener;
        private int state;

        @Override
        public void setListener(INewChannelListener listener) {
            this.listener = listener;
        }

        @Override
        public void stateChanged(int state) {
            this.state = state;
        }

        void deliver(String data) {
            if (state == 1 && listener != null) {
                listener.onSetChannelData(data);
            }
        }
    }
}
