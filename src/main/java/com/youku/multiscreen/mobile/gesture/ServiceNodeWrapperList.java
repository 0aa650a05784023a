/*
 * Holds wrapped service nodes in a copy-on-write list, so each loop here iterates over a snapshot
 * and does not fail if another thread changes the list meanwhile. Static factories wrap raw
 * ServiceNode objects. The other methods match nodes by id, compared ignoring case, to update
 * connection or alive status, filter into new lists, or merge a fresh discovery result into this
 * list in place.
 */
package com.youku.multiscreen.mobile.gesture;

import com.youku.multiscreensdk.common.servicenode.ServiceNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceNodeWrapperList extends CopyOnWriteArrayList<ServiceNodeWrapper> {

    private static final long serialVersionUID = 5542397254258454291L;

    /**
     * Returns null for a null node instead of throwing.
     */
    public static ServiceNodeWrapper convertServiceNode(ServiceNode serviceNode) {
        ServiceNodeWrapper serviceNodeWrapper = null;
        if (serviceNode != null) {
            serviceNodeWrapper = new ServiceNodeWrapper(serviceNode);
        }
            
        return serviceNodeWrapper;
    }
    
    public static ServiceNodeWrapperList createServiceNodeWrapperList(List<ServiceNode> serviceNodes) {
        ServiceNodeWrapperList serviceNodeWrapperList = new ServiceNodeWrapperList();
        // A null or empty input gives an empty list. A null element in a non-empty input is added
        // as a null entry.
        if (serviceNodes != null && !serviceNodes.isEmpty()) {
            for (ServiceNode serviceNode : serviceNodes) {
                serviceNodeWrapperList.add(convertServiceNode(serviceNode));
            }
        }
        
        return serviceNodeWrapperList;
    }
    
    /**
     * Every wrapper whose id matches gets the given status, and every other wrapper is reset to
     * UN_CONNECTED. Example: with wrappers A, B and C, and node B set to CONNECTING, B becomes
     * CONNECTING, and A and C become UN_CONNECTED whatever they were before.
     */
    public void setStatusByNode(ServiceNode node, ConnectionStatus status) {
        for (ServiceNodeWrapper serviceNode : this) {
            if (node.getId().equalsIgnoreCase(serviceNode.getId())) {
                serviceNode.setStatus(status);
            } else {
                serviceNode.setStatus(ConnectionStatus.UN_CONNECTED);
            }
        }
    }
    
    /**
     * Returns a new list of the same wrapper objects. An alive node that is CONNECTING or
     * CONNECT_FAILED is kept; only CONNECTED or non-ALIVE nodes are dropped.
     */
    public ServiceNodeWrapperList getAliveUnConnectedServiceNodes() {
        ServiceNodeWrapperList aliveUnConnectedServiceNode = new ServiceNodeWrapperList();
        for (ServiceNodeWrapper serviceNodeWrapper : this) {
            if (!ConnectionStatus.CONNECTED.equals(serviceNodeWrapper.getStatus()) 
                    && AliveStatus.ALIVE.equals(serviceNodeWrapper.getAliveStatus())) {
                aliveUnConnectedServiceNode.add(serviceNodeWrapper);
            }
        }
        return aliveUnConnectedServiceNode;
    }
    
    /**
     * Unlike setStatusByNode, this leaves non-matching wrappers unchanged.
     */
    public void setAliveStatusByNode(ServiceNode node, AliveStatus aliveStatus) {
        for (ServiceNodeWrapper serviceNode : this)
            if (node.getId().equalsIgnoreCase(serviceNode.getId())) {
                serviceNode.setAliveStatus(aliveStatus);
            }
    }
    
    public ServiceNodeWrapperList getAllAliveServiceNodes() {
        ServiceNodeWrapperList aliveServiceNodes = new ServiceNodeWrapperList();
        for (ServiceNodeWrapper serviceNodeWrapper : this) {
            if (AliveStatus.ALIVE.equals(serviceNodeWrapper.getAliveStatus()))
                aliveServiceNodes.add(serviceNodeWrapper);
        }
        
        return aliveServiceNodes;
    }
    
    /**
     * Both conditions must hold on the same wrapper, so a matching id whose node is not ALIVE does
     * not count.
     */
    public boolean containAliveNode(ServiceNode node) {
        boolean contain = false;
        for (ServiceNodeWrapper serviceNode : this) {
            if (node.getId().equalsIgnoreCase(serviceNode.getId())
                    && AliveStatus.ALIVE.equals(serviceNode.getAliveStatus())) {
                contain = true;
                break;
            }
        }
        
        return contain;
    }
    
    /**
     * 
     * 已经存在的设备状态没有任何改变<br>
     * 不存在的设备添加到ServiceNodeWrapperList
     */
    public ServiceNodeWrapperList mergeServiceNodeToWrapperNode(List<ServiceNode> serviceNodeList) {
        // The new wrappers are compared through ServiceNodeWrapper equality. retainAll drops
        // entries of this list that are missing from the new result, then addAllAbsent appends the
        // ones not yet present, so kept entries stay the same objects with their current status.
        // Returns this list itself.
        ServiceNodeWrapperList serviceNodeWrapperList = createServiceNodeWrapperList(serviceNodeList);
        this.retainAll(serviceNodeWrapperList);
        this.addAllAbsent(serviceNodeWrapperList);

        return this;
    }
    
    @Override
    public String toString() {
        // Each node adds one "ip:port" line ending in CRLF, and an empty list gives an empty
        // string.
        StringBuilder ip_port = new StringBuilder();
        for (ServiceNodeWrapper serviceNode : this) {
            ip_port.append(serviceNode.getIpAddress()).append(":").append(serviceNode.getPort()).append("\r\n");
        }
        
        return ip_port.toString();
    }
}
