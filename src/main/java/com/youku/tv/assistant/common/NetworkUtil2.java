/*
 * Reports connectivity in two ways: getNetworkType classifies the current link as a byte code, and
 * isConnected checks whether any network is connected. An instance also holds the last code given
 * to setType, which AppContext2 sets at startup.
 */
package com.youku.tv.assistant.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youku.tv.assistant.common.logger.FileLogger;

public class NetworkUtil2 {

  public static final String TAG = NetworkUtil2.class.getSimpleName();

  private static final String[] NETWORK_TYPES = { "null", "gprs", "wifi", "3g", "4g" };

  /**
   * Index into NETWORK_TYPES: 0 means null and 2 means wifi, the only two codes getNetworkType
   * returns.
   */
  private byte type = 0;

  /**
   * Returns 2 only when the Wi-Fi network exists and is CONNECTED. Anything else, including a
   * connected mobile network, gives 0.
   */
  public static byte getNetworkType(Context context) {
    byte type;
    /** 获取手机的连接服务管理器，这里是连接管理器类 */
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
      cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
    }

    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

    if (wifi == NetworkInfo.State.CONNECTED) {
      FileLogger.debug("Network", "Network state: getConnectivityState >> type == NETWORK_TYPE_WIFI");
      type = 2;
    } else {
      FileLogger.debug("Network", "Network state: getConnectivityState >> type == NETWORK_TYPE_NULL");
      type = 0;
    }
    return type;
  }

  /**
   * True as soon as any network from getAllNetworkInfo is CONNECTED; a null manager or a null
   * array gives false.
   */
  public static boolean isConnected(Context mContext) {
    boolean result = false;
    // 获取手机的连接服务管理器，这里是连接管理器类
    ConnectivityManager cm = (ConnectivityManager) mContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo[] networks = cm.getAllNetworkInfo();
      if (networks != null) {
        for (int i = 0; i < networks.length; i++) {
          if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
            result = true;
            break;
          }
        }

      }

    }
    return result;
  }

  public int getType() {
    return type;
  }

  public void setType(byte type) {
    this.type = type;
  }
}
