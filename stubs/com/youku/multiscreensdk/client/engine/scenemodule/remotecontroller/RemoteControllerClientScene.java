/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.client.engine.scenemodule.remotecontroller;

import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.common.scene.remotectrl.IRemoteControl;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;

/** Sends each key as a line "KEY\t<Android key name>" over the open connection of its node. */
public class RemoteControllerClientScene implements IRemoteControl {
    private final ServiceNode node;

    public RemoteControllerClientScene(ServiceNode node) {
        this.node = node;
    }

    private void key(String name) {
        MultiScreenClientService.getInstance().getServiceConnection(node).send("KEY", name);
    }

    @Override
    public void keyLeft() {
        key("DPAD_LEFT");
    }

    @Override
    public void keyUp() {
        key("DPAD_UP");
    }

    @Override
    public void keyRight() {
        key("DPAD_RIGHT");
    }

    @Override
    public void keyDown() {
        key("DPAD_DOWN");
    }

    @Override
    public void keyOK() {
        key("DPAD_CENTER");
    }

    @Override
    public void keyBack() {
        key("BACK");
    }

    @Override
    public void keyMenu() {
        key("MENU");
    }
}
