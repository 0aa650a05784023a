/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.tvserver.aidl;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/** The TV server's player events (TV side, used by MediaEventListener only); in-process, so Stub is a plain Binder. */
public interface IMediaPlayerListener extends IInterface {
    int getStartedPosition() throws RemoteException;

    void onDurationChanged(int duration) throws RemoteException;

    void onLoading() throws RemoteException;

    void onMute(boolean mute) throws RemoteException;

    void onPause() throws RemoteException;

    void onPlay() throws RemoteException;

    void onPlayEnd() throws RemoteException;

    void onPlayStart() throws RemoteException;

    void onPlayUrlChanged(String url) throws RemoteException;

    void onPositionChange(int position) throws RemoteException;

    void onStop() throws RemoteException;

    void onVolumeChange(int volume) throws RemoteException;

    abstract class Stub extends Binder implements IMediaPlayerListener {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
