/* Stands in for the voice SDK's recogniser listener (the SDK can't be had): members the app calls only. */
package cn.yunzhisheng.vui.recognizer;

/** Hears the microphone level while RecognizerTalk records. Called on the main thread. */
public interface IRecognizerTalkListener {
    void onVolumeUpdate(int volume);
}
