/*
 * Receives player events through an AIDL listener stub and republishes them as GENA events through
 * the UpnpDMRService singleton. Each event carries the renderer's UUID, a numeric code, a state
 * variable name and a value. Play, pause, stop and play-end set TransportState; duration and
 * position are converted from seconds to milliseconds and formatted; URL and volume pass through.
 * onLoading, onMute and onPlayStart send nothing. As a Binder stub, calls from another process
 * arrive on binder threads.
 */
package com.youku.multiscreensdk.common.upnp;

import android.os.RemoteException;
import android.util.Log;

import com.youku.multiscreensdk.common.utils.DlnaUtils;
import com.youku.multiscreensdk.tvserver.aidl.IMediaPlayerListener;

public class MediaEventListener extends IMediaPlayerListener.Stub {

	private static final String TAG = MediaEventListener.class
			.getSimpleName();

	/**
	 * Fetched once when the listener is built and reused for every event, while getUuid is read
	 * afresh per event.
	 */
	private UpnpDMRService upnpDmrInstance = UpnpDMRService.getInstance();

	public MediaEventListener() {

	}

	@Override
	public int getStartedPosition() throws RemoteException {
		// Always reports 0, whatever the player has played.
		return 0;
	}

	@Override
	public void onDurationChanged(int duration) throws RemoteException {

		Log.d(TAG, "MediaEventListener , onDurationChanged()...");

		// The duration is treated as seconds and multiplied by 1000, e.g. 90 becomes 90000; the
		// int product wraps for inputs above 2147483.
		String currentMediaDuration = DlnaUtils.formatTimeFromMSInt(duration * 1000);

		upnpDmrInstance._responseGenaEvent(upnpDmrInstance.getUuid(),
				256,
				"CurrentMediaDuration",
				currentMediaDuration);

	}

	@Override
	public void onLoading() throws RemoteException {

	}

	@Override
	public void onMute(boolean mute) throws RemoteException {

		Log.d(TAG, "MediaEventListener , onMute()...");

	}

	@Override
	public void onPause() throws RemoteException {

		Log.d(TAG, "MediaEventListener , onPause()...");
		
		// Pause, play, stop and play-end all use code 258 with TransportState, differing only in
		// the value.
		upnpDmrInstance._responseGenaEvent(upnpDmrInstance.getUuid(),
				258,
				"TransportState",
				"PAUSED_PLAYBACK");
		
	}

	@Override
	public void onPlay() throws RemoteException {

		Log.d(TAG, "MediaEventListener , onPlay()...");

		upnpDmrInstance._responseGenaEvent(upnpDmrInstance.getUuid(),
				258,
				"TransportState",
				"PLAYING");

	}

	@Override
	public void onPlayEnd() throws RemoteException {

		Log.d(TAG, "MediaEventListener , onPlayEnd()...");

		// Play end is reported as NO_MEDIA_PRESENT, distinct from the STOPPED sent by onStop.
		upnpDmrInstance._responseGenaEvent(upnpDmrInstance.getUuid(),
				258,
				"TransportState",
				"NO_MEDIA_PRESENT");

	}

	@Override
	public void onPlayStart() throws RemoteException {

		Log.d(TAG, "MediaEventListener , onPlayStart()...");

	}

	@Override
	public void onPlayUrlChanged(String url) throws RemoteException {
		Log.d(TAG, "onPlayUrlChanged() playUrl = " + url);
		// The URL is forwarded unchanged, including a null or empty one.
		upnpDmrInstance._responseGenaEvent(upnpDmrInstance.getUuid(),
				256,
				"AVTransportURI", url);
	}

	@Override
	public void onPositionChange(int position) throws RemoteException {

		Log.d(TAG, "MediaEventListener , onPositionChange()...");

		// Same seconds-to-milliseconds conversion as the duration, e.g. 5 becomes 5000, with the
		// same int wrap for very large positions.
		String positionStr = DlnaUtils
				.formatTimeFromMSInt(position * 1000);

		upnpDmrInstance._responseGenaEvent(upnpDmrInstance.getUuid(),
				257,
				"RelativeTimePosition",
				positionStr);
	}

	@Override
	public void onStop() throws RemoteException {

		Log.d(TAG, "MediaEventListener , onStop()...");

		upnpDmrInstance._responseGenaEvent(upnpDmrInstance.getUuid(),
				258,
				"TransportState",
				"STOPPED");
		
	}

	@Override
	public void onVolumeChange(int volume) throws RemoteException {

		Log.d(TAG, "MediaEventListener , onVolumeChange(), volume = " + volume);

		// Volume is sent as its decimal string, e.g. 35 becomes "35", with code 0 rather than the
		// codes used elsewhere.
		upnpDmrInstance._responseGenaEvent(upnpDmrInstance.getUuid(),
				0,
				"Volume", String.valueOf(volume));
	}


}
