/* Stands in for the voice SDK's new-channel listener (the SDK can't be had): members the app calls only. */
package cn.yunzhisheng.vui.newchannel;

/** Hears the recogniser's data; a result carries "PROTOCAL_TALK_RESULT". Called on the main thread. */
public interface INewChannelListener {
    void onSetChannelData(String data);
}
