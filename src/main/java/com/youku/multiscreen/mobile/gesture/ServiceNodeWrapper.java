/*
 * Wraps an SDK ServiceNode and reads its id, name, address and port straight through to it. It
 * adds mutable connection and heartbeat state, which starts as unconnected and alive. Equality and
 * hashing depend only on the node's id.
 */
package com.youku.multiscreen.mobile.gesture;

import com.youku.multiscreensdk.common.servicenode.ServiceNode;

/**
 * A searched service node with what the remote screen knows of it: its connection status and
 * whether the heartbeat still reaches it. Two wrappers are equal when their node ids are, ignoring
 * case, as the list compares them.
 */
public class ServiceNodeWrapper {

    private final ServiceNode serviceNode;
    private ConnectionStatus status = ConnectionStatus.UN_CONNECTED;
    private AliveStatus aliveStatus = AliveStatus.ALIVE;

    public ServiceNodeWrapper(ServiceNode serviceNode) {
        this.serviceNode = serviceNode;
    }

    public ServiceNode getServiceNode() {
        return serviceNode;
    }

    public String getId() {
        return serviceNode.getId();
    }

    public String getServiceName() {
        return serviceNode.getServiceName();
    }

    public String getIpAddress() {
        return serviceNode.getIpAddress();
    }

    public int getPort() {
        return serviceNode.getPort();
    }

    public ConnectionStatus getStatus() {
        return status;
    }

    public void setStatus(ConnectionStatus status) {
        this.status = status;
    }

    public AliveStatus getAliveStatus() {
        return aliveStatus;
    }

    public void setAliveStatus(AliveStatus aliveStatus) {
        this.aliveStatus = aliveStatus;
    }

    @Override
    public boolean equals(Object o) {
        // A null id makes a wrapper equal to nothing, not even itself, and any argument that is
        // not a wrapper gives false.
        return o instanceof ServiceNodeWrapper && getId() != null
                && getId().equalsIgnoreCase(((ServiceNodeWrapper) o).getId());
    }

    @Override
    public int hashCode() {
        // Lower-casing keeps the hash in step with equalsIgnoreCase, so ids that differ only in
        // case hash alike; a null id hashes to 0.
        return getId() == null ? 0 : getId().toLowerCase().hashCode();
    }
}
