/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.scene.remotectrl;

public interface IRemoteControl {
    void keyLeft();

    void keyUp();

    void keyRight();

    void keyDown();

    void keyOK();

    void keyBack();

    void keyMenu();
}
