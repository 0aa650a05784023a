/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.client.engine.scenemodule.player;

import android.os.Handler;
import android.os.Looper;

import com.youku.multiscreensdk.client.protocol.general.dlna.ActionResultCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.ActionResultType;
import com.youku.multiscreensdk.client.protocol.general.dlna.GetVolumeActionCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.IPlayerCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.MediaInfoActionCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.PauseActionCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.PlayActionCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.PositionActionCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.SeekActionCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.SetVideoUrlActionCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.SetVolumeActionCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.StopActionCallBack;
import com.youku.multiscreensdk.client.protocol.general.dlna.TransportInfoActionCallBack;
import com.youku.multiscreensdk.common.scene.player.IPlayer;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.servicenode.ServiceType;
import com.youku.multiscreensdk.common.upnp.PLT_MediaInfo;
import com.youku.multiscreensdk.common.upnp.PLT_PositionInfo;
import com.youku.multiscreensdk.common.upnp.PLT_TransportInfo;
import com.youku.multiscreensdk.common.utils.DlnaUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Plays on the renderer of the bound node through the DLNA callback layer (ActionCallBack subclasses over
 * UpnpDMCService). Commands and a once-a-second poll of transport state, position and media run on one worker
 * thread; every IPlayerCallBack call is made on the main thread. URI and duration changes go through
 * ActionResultCallBack.onServiceStateChanged, as the renderer's events would.
 */
public class PlayerClientDlnaScene {
    private volatile ServiceNode serviceNode;
    private final DlnaRendererPlayer player = new DlnaRendererPlayer();

    public PlayerClientDlnaScene(ServiceNode serviceNode) {
        this.serviceNode = serviceNode;
    }

    /** Only DLNA is played through this scene. */
    public IPlayer getPlayer(ServiceType type) {
        return type == ServiceType.DLNA ? player : null;
    }

    /** May be null: commands are then dropped until a node is bound. */
    public void setServiceNode(ServiceNode serviceNode) {
        this.serviceNode = serviceNode;
    }

    private class DlnaRendererPlayer implements IPlayer {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "dlna-player");
            t.setDaemon(true);
            return t;
        });
        private volatile IPlayerCallBack callBack;
        private volatile boolean polling;
        private volatile boolean startPending;
        private volatile String state;
        private volatile String uri;
        private volatile String duration;
        private volatile int volume;

        private String uuid() {
            ServiceNode node = serviceNode;
            return node == null ? null : node.getId();
        }

        private void fire(final Consumer<IPlayerCallBack> event) {
            final IPlayerCallBack cb = callBack;
            if (cb != null) {
                main.post(() -> event.accept(cb));
            }
        }

        /** Runs a command on the worker, and starts the poll with the first command. */
        private void run(Runnable command) {
            if (!polling) {
                polling = true;
                worker.scheduleWithFixedDelay(this::poll, 1, 1, TimeUnit.SECONDS);
            }
            worker.execute(command);
        }

        private synchronized void changeState(String newState) {
            if (newState == null || newState.equals(state)) {
                return;
            }
            String old = state;
            state = newState;
            fire(c -> c.onPlayerStateChanged(newState));
            if ("PLAYING".equals(newState)) {
                boolean first = startPending;
                startPending = false;
                fire(first ? IPlayerCallBack::onPlayStart : IPlayerCallBack::onPlay);
            } else if ("PAUSED_PLAYBACK".equals(newState)) {
                fire(IPlayerCallBack::onPause);
            } else if ("STOPPED".equals(newState)) {
                fire(IPlayerCallBack::onStop);
            } else if ("NO_MEDIA_PRESENT".equals(newState) && "PLAYING".equals(old)) {
                fire(IPlayerCallBack::onPlayEnd);
            }
        }

        private void event(final String name, final String value) {
            main.post(() -> ActionResultCallBack.getInstance().onServiceStateChanged(name, value, null, state, uuid()));
        }

        private void poll() {
            if (uuid() == null || callBack == null) {
                return;
            }
            TransportInfoActionCallBack transport = new TransportInfoActionCallBack() {
                @Override
                public void success(Object info) {
                    changeState(((PLT_TransportInfo) info).getCur_transport_state());
                }

                @Override
                public void failure(String errCode, String errMsg) {
                }
            };
            transport.setServiceUuid(uuid());
            transport.execute();
            MediaInfoActionCallBack media = new MediaInfoActionCallBack() {
                @Override
                public void success(Object result) {
                    PLT_MediaInfo info = (PLT_MediaInfo) result;
                    if (info.getCur_uri() != null && !info.getCur_uri().equals(uri)) {
                        uri = info.getCur_uri();
                        event("AVTransportURI", uri);
                    }
                    if (DlnaUtils.formatIntTime(info.getMedia_duration()) > 0 && !info.getMedia_duration().equals(duration)) {
                        duration = info.getMedia_duration();
                        event("CurrentMediaDuration", duration);
                    }
                }

                @Override
                public void failure(String errCode, String errMsg) {
                }
            };
            media.setServiceUuid(uuid());
            media.execute();
            PositionActionCallBack position = new PositionActionCallBack() {
                @Override
                public void success(Object result) {
                    final String relTime = ((PLT_PositionInfo) result).getRel_time();
                    if ("PLAYING".equals(state) || "PAUSED_PLAYBACK".equals(state)) {
                        fire(c -> c.onPositionChange(DlnaUtils.formatIntTime(relTime), relTime));
                    }
                }

                @Override
                public void failure(String errCode, String errMsg) {
                }
            };
            position.setServiceUuid(uuid());
            position.execute();
        }

        @Override
        public void setPlayerCallBackListener(IPlayerCallBack callBack) {
            this.callBack = callBack;
            ActionResultCallBack.getInstance().setPlayerCallBackListener(callBack);
        }

        @Override
        public void setVideoUrl(final String url, final String metadata) {
            run(() -> {
                SetVideoUrlActionCallBack set = new SetVideoUrlActionCallBack() {
                    @Override
                    public void success(Object result) {
                        startPending = true;
                        uri = null;
                        duration = null;
                        start();
                    }

                    @Override
                    public void failure(String errCode, String errMsg) {
                        fire(c -> c.onError(ActionResultType.ON_SET_VIDEOURI_RESULT, errCode, errMsg));
                    }
                };
                set.setServiceUuid(uuid());
                set.setVideoUrl(url);
                set.setVideoMeteData(metadata);
                set.execute();
            });
        }

        @Override
        public void start() {
            run(() -> {
                PlayActionCallBack play = new PlayActionCallBack() {
                    @Override
                    public void success(Object result) {
                        changeState("PLAYING");
                    }

                    @Override
                    public void failure(String errCode, String errMsg) {
                        fire(c -> c.onError(ActionResultType.ON_PLAY_RESULT, errCode, errMsg));
                    }
                };
                play.setServiceUuid(uuid());
                play.execute();
            });
        }

        @Override
        public void pause() {
            run(() -> {
                PauseActionCallBack pause = new PauseActionCallBack() {
                    @Override
                    public void success(Object result) {
                        changeState("PAUSED_PLAYBACK");
                    }

                    @Override
                    public void failure(String errCode, String errMsg) {
                    }
                };
                pause.setServiceUuid(uuid());
                pause.execute();
            });
        }

        /** A stop that the renderer confirms is always reported, also when it was stopped already. */
        @Override
        public void stop() {
            run(() -> {
                StopActionCallBack stop = new StopActionCallBack() {
                    @Override
                    public void success(Object result) {
                        synchronized (DlnaRendererPlayer.this) {
                            state = "STOPPED";
                        }
                        fire(IPlayerCallBack::onStop);
                    }

                    @Override
                    public void failure(String errCode, String errMsg) {
                    }
                };
                stop.setServiceUuid(uuid());
                stop.execute();
            });
        }

        @Override
        public void seek(final int seconds) {
            run(() -> {
                SeekActionCallBack seek = new SeekActionCallBack() {
                    @Override
                    public void success(Object result) {
                    }

                    @Override
                    public void failure(String errCode, String errMsg) {
                    }
                };
                seek.setServiceUuid(uuid());
                seek.setTargetTime(DlnaUtils.formatTimeFromMSInt(seconds * 1000));
                seek.execute();
            });
        }

        @Override
        public void setVolume(final int newVolume) {
            run(() -> {
                SetVolumeActionCallBack set = new SetVolumeActionCallBack() {
                    @Override
                    public void success(Object result) {
                        volume = newVolume;
                        fire(c -> c.onVolumeChange(newVolume));
                    }
                };
                set.setServiceUuid(uuid());
                set.setVolume(newVolume);
                set.execute();
            });
        }

        @Override
        public int getVolume() {
            run(() -> {
                GetVolumeActionCallBack get = new GetVolumeActionCallBack() {
                    @Override
                    public void success(Object result) {
                        volume = Integer.parseInt((String) result);
                        fire(c -> c.onVolumeChange(volume));
                    }

                    @Override
                    public void failure(String errCode, String errMsg) {
                    }
                };
                get.setServiceUuid(uuid());
                get.execute();
            });
            return volume;
        }
    }
}
