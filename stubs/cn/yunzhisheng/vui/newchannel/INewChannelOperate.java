/* Stands in for the voice SDK's new-channel operate (the SDK can't be had): members the app calls only. */
package cn.yunzhisheng.vui.newchannel;

/** The channel through which RecognizerTalk hands its results; state 1 opens it. */
public interface INewChannelOperate {
    void setListener(INewChannelListener listener);

    void stateChanged(int state);
}
