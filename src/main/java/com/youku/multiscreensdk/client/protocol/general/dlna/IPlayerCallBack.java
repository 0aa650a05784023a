/*
 * Listener for playback events on the remote renderer. In this code ActionResultCallBack calls
 * only onDurationChanged and onPlayUrlChanged, both from onServiceStateChanged, but
 * implementations must still provide every method.
 */
package com.youku.multiscreensdk.client.protocol.general.dlna;

public interface IPlayerCallBack {
	public void onDurationChanged(int intDuration, String stringDuration);

	public void onError(String what, String extra, String errMsg);

	public void onLoading();

	public void onMute(boolean isMute);

	public void onPause();

	public void onPlay();

	public void onPlayEnd();

	public void onPlayerStateChanged(String stateName);

	public void onPositionChange(int intPosition, String stringPosition);

	public void onVolumeChange(int volume);
	
	public void onPlayUrlChanged(String newVideoUrl);
	
	public void onPlayNext();
	
	public void onStop();
	
	public void onPlayStart();

}
