/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.servicenode;

import java.util.HashMap;
import java.util.Map;

/** One service of a box found by the search; two nodes are equal when type and id are. */
public class ServiceNode {
    private final ServiceType serviceType;
    private String id;
    private String serviceName;
    private String ipAddress;
    private int port;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public ServiceNode(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    /** "key_model_property" holds the model of the box. */
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceNode)) {
            return false;
        }
        ServiceNode other = (ServiceNode) o;
        return serviceType == other.serviceType && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return 31 * (serviceType == null ? 0 : serviceType.hashCode()) + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        return serviceType + "[" + id + ", " + serviceName + ", " + ipAddress + ":" + port + "]";
    }
}
