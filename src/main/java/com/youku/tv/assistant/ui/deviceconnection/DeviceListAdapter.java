/*
 * Shows discovered devices, each with a brand icon, name, capability text and a connect control.
 * The adapter keeps its own shallow clone of the caller's list. Icons are cached in
 * DeviceConnectionManager's statusMap, keyed by device name. A cached non-default icon is used
 * directly; otherwise setBoxLogo resolves an icon and stores it. A connect tap posts to uiHandler:
 * what 1 right away if the manager is already connected, or it starts a connection and posts what
 * 886 after 1300 ms.
 */
package com.youku.tv.assistant.ui.deviceconnection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.utils.BoxIconMap;

import java.util.LinkedList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter{

	private static final String TAG = "DeviceListAdapter";
	private Context context;
	/**
	 * Starts empty, so a null list passed to the constructor still gives a count of 0.
	 */
	private List<TargetDevice> devices = new LinkedList<TargetDevice>();
	private DeviceConnectionManager manager;
	private Handler uiHandler;

	public DeviceListAdapter (Context context,LinkedList<TargetDevice> devices,Handler uiHandler){
		this.context = context;
		this.uiHandler = uiHandler;
		manager = DeviceConnectionManager.getInstance();
		if (devices != null){
		   // Cloning means later changes to the caller's list are not shown until setData is
		   // called again.
		   this.devices = (List<TargetDevice>) devices.clone();
		}
	}

	/**
	 * Returns "" when the device is not connected, has no selected node, or has no model property.
	 */
	private String getModel(TargetDevice device){
		String model = "";
		if(device.isConnected() && device.getSelectedNode() != null){
			model = (String) device.getSelectedNode().getProperties().get("key_model_property");
		}
		return model == null ? "" : model;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the ID, so IDs are not stable across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final TargetDevice device = devices.get(position);
		if(convertView == null){
			// Views are looked up once per inflated row and kept in the holder for reuse.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_searched_device, null);
			holder.dlnaId = (TextView) convertView.findViewById(R.id.current_dlna_id);
			holder.deviceItemLayout = convertView.findViewById(R.id.layout_device_item);
			holder.brandLogo = (ImageView) convertView.findViewById(R.id.box_brand);
			holder.boxName = (TextView) convertView.findViewById(R.id.box_name);
			holder.supportFunctions = (TextView) convertView.findViewById(R.id.support_functions);
			holder.settingText = (TextView) convertView.findViewById(R.id.box_setting);
			holder.connectArea = convertView.findViewById(R.id.connect_envent_area);
			holder.connectButton = (Button) convertView.findViewById(R.id.btn_connect);
			holder.connectedText = (TextView) convertView.findViewById(R.id.txt_connected);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		Integer bitmapId = manager.statusMap.get(device.getDeviceName());
		// A cached default icon counts as a miss, so the lookup runs again on each bind until a
		// specific icon is found.
		if(bitmapId != null && bitmapId != R.drawable.icon_box_default){
			LogManager.d("DeviceListAdapter", "cache hits " + device.getDeviceName());
			holder.brandLogo.setImageResource(bitmapId);
		}else{
			setBoxLogo (device,holder);
		}

		// The DLNA ID field is hidden for every device.
		holder.dlnaId.setVisibility(View.GONE);
		holder.boxName.setText(device.getDisplayName());

		// The text always starts with projection support, then adds install and remote
		// capabilities. When both checks pass it reads "支持投射、应用安装、遥控器功能!".
		StringBuffer functions = new StringBuffer("支持投射");
		if(device.isDeviceConnected()){
			functions.append("、应用安装");
		}
		if(device.hasRemoteNodes()){
			functions.append("、遥控器功能!");
		}
		holder.supportFunctions.setText(functions.toString());

		// The setting field shows the device name, while the title above shows the display name.
		holder.settingText.setText(device.getDeviceName());

		// The connect listeners are set only in the branch for devices that are not current; the
		// connected branch clears them, so a recycled row does not keep its old listeners.
		holder.connected = device.isCurrentDevice();

		LogManager.d(TAG , "connection is open = " + holder.connected);
		// A connected row clears its background and both listeners and shows the connected label
		// instead of the button.
		if (holder.connected){
			holder.connectArea.setBackgroundResource(0);
			holder.connectArea.setOnClickListener(null);
			holder.deviceItemLayout.setOnClickListener(null);
			holder.connectButton.setVisibility(View.GONE);
			holder.connectedText.setVisibility(View.VISIBLE);
		}else{
			holder.connectButton.setVisibility(View.VISIBLE);
			holder.connectedText.setVisibility(View.GONE);
			holder.connectArea.setBackgroundResource(R.drawable.button_style1_dev_connect_selector);
			holder.connectButton.setText(R.string.device_manager_connect);

			// A new listener is created per bind and captures this row's device, so a recycled row
			// acts on the device it now shows.
			View.OnClickListener connectListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (manager.isConnected()){
						// already connected: hand the chosen device to the UI handler
						Message msg = Message.obtain(uiHandler, 1);
						msg.obj = device;
						msg.sendToTarget();
					}else{
						// connect, then post a delayed follow-up message for this device
                        manager.connectDevice(device);
						Message msg = Message.obtain();
						msg.what = 886;
						msg.obj = device;
						// The follow-up message goes through the same handler 1300 ms later and
						// carries the device in obj.
						uiHandler.sendMessageDelayed(msg, 1300);
					}
				}
			};
			holder.connectArea.setOnClickListener(connectListener);
			holder.deviceItemLayout.setOnClickListener(connectListener);
		}
		
		return convertView;
	}
	
	/**
	 * Tries the model property, then the node's service name, then the display name, passing the
	 * device key each time. When a step returns the default icon, the next source is tried. If
	 * every step returns the default, the brand lookup by device key is used. Steps without the
	 * needed data are skipped: with no model property the chain starts at the service name, and
	 * without a node or connection only the display name is tried.
	 */
	private void setBoxLogo(final TargetDevice device, ViewHolder holder){
		    String deviceName = device.getDisplayName();
		    String ip = device.getDeviceKey();
			int bitmapId = R.drawable.icon_box_default;
			if(device.isConnected()){
				ServiceNode node = device.getSelectedNode();
				if(node != null){
					Object property = node.getProperties().get("key_model_property");
					if(property != null){
						String model = (String) property;
						bitmapId = BoxIconMap.getIconForModel(model,ip);
						if(R.drawable.icon_box_default == bitmapId){
							bitmapId = BoxIconMap.getIconForModel(node.getServiceName(),ip);
							if(R.drawable.icon_box_default == bitmapId){
								bitmapId = BoxIconMap.getIconForModel(deviceName,ip);
							}
						}
					}else{
						bitmapId = BoxIconMap.getIconForModel(node.getServiceName(),ip);
						if(R.drawable.icon_box_default == bitmapId){
							bitmapId = BoxIconMap.getIconForModel(deviceName,ip);
						}					
					}
				}else{
					bitmapId = BoxIconMap.getIconForModel(deviceName,ip);
				}

			}else{
				bitmapId = BoxIconMap.getIconForModel(deviceName,ip);
			}
            if(bitmapId == R.drawable.icon_box_default){
            	bitmapId = BoxIconMap.getIconForBrand(ip);
			}
			// The result is cached even when it is the default icon, but the check at the top of
			// getView treats that entry as a miss.
			manager.statusMap.put(device.getDeviceName(), bitmapId);
			LogManager.d(TAG , "new find box logo end ,ip = " + device.getDeviceName() + " logo isDefault = " + (bitmapId==R.drawable.icon_box_default) + " logoId=" + bitmapId);
			holder.brandLogo.setImageResource(bitmapId);
	}

	static class ViewHolder{
		ImageView brandLogo;
		TextView dlnaId;
		TextView boxName;
		TextView supportFunctions;
		TextView settingText;
		View deviceItemLayout;
		View connectArea;
		Button connectButton;
		TextView connectedText;
		/**
		 * Set on every bind from isCurrentDevice and decides which set of connect controls the row
		 * shows.
		 */
		boolean connected;
	}

	/**
	 * A null list keeps the current devices but still triggers a redraw.
	 */
	public void setData(LinkedList<TargetDevice> devices){
		if (devices != null){
			this.devices = (List<TargetDevice>) devices.clone();
		}
		notifyDataSetChanged();
	}
}
