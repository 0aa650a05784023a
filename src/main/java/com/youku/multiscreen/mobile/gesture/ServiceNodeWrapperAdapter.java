/*
 * Feeds a list view with discovered service nodes, one row per node showing its name, IP address
 * and port, plus a progress bar and a button whose visibility follows the node's connection
 * status. The constructor narrows the given list to alive nodes that are not connected, while
 * setList shows whatever list it gets and refreshes the view. getView fills a recycled row holder
 * and passes it to handleConnectionStatus, which picks one of three visibility helpers. isEnabled
 * reads the same status, so rows of connected or connecting nodes cannot be tapped.
 */
package com.youku.multiscreen.mobile.gesture;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.multiscreen.mobile.R;
import com.youku.multiscreensdk.common.utils.log.LogManager;

public class ServiceNodeWrapperAdapter extends BaseAdapter {
    private static final String TAG = "ServiceNodeWrapperAdapter";

    private Context context;
    private ServiceNodeWrapperList serviceNodeList;
    private LayoutInflater mInflater;
    private Resources res;
    private Handler uiHandler;

    public ServiceNodeWrapperAdapter(Context context, ServiceNodeWrapperList serviceNodeList, Handler uiHandler) {
        this.context = context;
        // A null source list leaves the adapter empty: getCount returns 0 and getItem returns
        // null.
        if (serviceNodeList == null) {
            this.serviceNodeList = null;
        } else {
            // Only nodes that are ALIVE and not CONNECTED are kept in a new list of the same
            // wrapper objects. Nodes added to or removed from the caller's list later do not show
            // up here.
            this.serviceNodeList = serviceNodeList.getAliveUnConnectedServiceNodes();
        }
        mInflater = LayoutInflater.from(context);
        res = context.getResources();
        this.uiHandler = uiHandler;
    }
    
    /**
     * Unlike the constructor, this applies no filtering, so connected or dead nodes in the given
     * list appear as rows.
     */
    public void setList(ServiceNodeWrapperList list) {
        this.serviceNodeList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return serviceNodeList == null ? 0 : serviceNodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return serviceNodeList == null ? null : serviceNodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the row position, not the node, so a node's id changes when the list
        // order changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean enable = false;
        if (serviceNodeList != null) {
            ConnectionStatus status = serviceNodeList.get(position).getStatus();
            // Example: a CONNECTING row returns false, while a CONNECT_FAILED or UN_CONNECTED row
            // returns true, so a failed node stays tappable.
            enable = !ConnectionStatus.CONNECTED.equals(status) && !ConnectionStatus.CONNECTING.equals(status);
        }
        return enable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceNodeWrapper serviceNode = serviceNodeList.get(position);
        ServiceNodeHolder holder;
        // Rows are inflated once and their child views are cached in a holder stored as the view
        // tag, so a recycled convertView skips the findViewById lookups.
        if (convertView == null) {
            holder = new ServiceNodeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mts_list_item_node_with_progress, null);
            holder.nodeName = (TextView) convertView.findViewById(R.id.tv_node_name);
            holder.nodeIp = (TextView) convertView.findViewById(R.id.tv_node_ip);
            holder.nodePort = (TextView) convertView.findViewById(R.id.tv_node_port);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_progressbar);
            holder.btnConnect = (Button) convertView.findViewById(R.id.btn_connect);
            convertView.setTag(holder);
        } else {
            holder = (ServiceNodeHolder) convertView.getTag();
        }
        holder.nodeName.setText(serviceNode.getServiceName());
        holder.nodeIp.setText(serviceNode.getIpAddress());
        holder.nodePort.setText(String.valueOf(serviceNode.getPort()));
        // The holder's node, status and alive status are rewritten on every bind, so a recycled
        // row never keeps another node's values.
        holder.status = serviceNode.getStatus();
        holder.serviceNode = serviceNode;
        holder.onlineStatus = serviceNode.getAliveStatus();
        LogManager.d(TAG, "connection is open = " + holder.status + " " + serviceNode.getIpAddress() + ":"
                        + serviceNode.getPort());
        handleConnectionStatus(holder, serviceNode);
        return convertView;
    }

    private void handleConnectionStatus(ServiceNodeHolder holder, ServiceNodeWrapper serviceNode) {
        // UN_CONNECTED and CONNECTED both hide the progress bar and the button. CONNECTING shows
        // only the progress bar, and CONNECT_FAILED shows only the button. Any other status leaves
        // the row's views as they were last set, which may come from a recycled row.
        switch (serviceNode.getStatus()) {
            case UN_CONNECTED:
                hideViews(holder);
                break;
            case CONNECTING:
                showProgress(holder);
                break;
            case CONNECTED:
                hideViews(holder);
                break;
            case CONNECT_FAILED:
                showConnectionFailed(holder);
            }
    }

    private void showConnectionFailed(ServiceNodeHolder holder) {
        holder.btnConnect.setVisibility(View.VISIBLE);
        // The progress bar is made INVISIBLE rather than GONE, so it keeps its layout space while
        // the button is shown. The button label comes from the mts_label_disconnect string
        // resource.
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.btnConnect.setText(R.string.mts_label_disconnect);
    }

    private void showProgress(ServiceNodeHolder holder) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.btnConnect.setVisibility(View.GONE);
    }

    private void hideViews(ServiceNodeHolder holder) {
        holder.btnConnect.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Per-row cache that getView attaches as the view tag.
     */
    static class ServiceNodeHolder {
        TextView nodeName;
        TextView nodeIp;
        AliveStatus onlineStatus;
        TextView nodePort;
        ProgressBar progressBar;
        Button btnConnect;
        ConnectionStatus status;
        ServiceNodeWrapper serviceNode;
    }
}
