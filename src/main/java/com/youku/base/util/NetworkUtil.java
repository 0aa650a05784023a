/*
 * Classifies the device's connection and answers related questions through static methods that
 * query Android's system services afresh on each call. getNetworkType turns the active network
 * into one NETWORK_* int and records it in NETWORK_CURRENT; getNetworkStringByType,
 * isNetAvailable, isWifi and is3G build on those ints. A second family works with access-point
 * names: getAccessPoint returns the active network's type name or extra info, hasAvailableNetwork
 * reads that result, and getHostbyWAP reads the mobile network's extra info. getHostbyWAP relies
 * on a Context stored beforehand by initApplicationContext, while the rest take any Context they
 * need as an argument.
 */
package com.youku.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.youku.base.log.LogManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetworkUtil {
	/**
	 * Holds the last value computed by getNetworkType; every call to it, including those made
	 * through isWifi, is3G and getNetProvider, overwrites this.
	 */
	public static int NETWORK_CURRENT;

	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	/**
	 * 无网络可用
	 */
	public static final int NETWORK_NONE = 0;
	/**
	 * wifi网络
	 */
	public static final int NETWORK_WIFI = 1;
	/**
	 * 移动网络,2G/3G
	 */
	public static final int NETWORK_MOBILE = 2;
	/**
	 * 2G无线网络
	 */
	public static final int NETWORK_2G = 3;
	/**
	 * 3G无线网络
	 */
	public static final int NETWORK_3G = 4;
	
	/**
	 * 4G无线网络
	 */
	public static final int NETWORK_4G = 5;
	
	/**
	 * 联通3gnet接入点
	 */
	public final static String UNICOM_3GNET = "3gnet";
	/**
	 * 电信ctnet接入点
	 */
	public final static String CTNET = "ctnet";
	/**
	 * 移动cmnet接入点
	 */
	public final static String CMNET = "cmnet";
	/**
	 * 联通3g wap接入点
	 */
	public final static String UNICOM_3GWAP = "3gwap";
	/**
	 * 电信ctwap接入点
	 */
	public final static String CTWAP = "ctwap";
	/**
	 * 移动cmwap接入点
	 */
	public final static String CMWAP = "cmwap";
	/**
	 * 联通uninet接入点
	 */
	public final static String UNICOM_UNINET = "uninet";
	/**
	 * 联通上网接入点 联通uniwap接入点
	 */
	public final static String UNICOM_UNIWAP = "uniwap";
	/**
	 * 联通wap上网接入点
	 */
	public final static String UNIWAP = "uniwap";
	/**
	 * 无效接入点
	 */
	public final static String INVALID_ACCESS_POINT = "None";
	
	/**
	 * 无网络可用
	 */
	public static final String NET_UNAVAILABLE = "None";
	/**
	 * Wifi网络类型
	 */
	public static final String NET_TYPE_WIFI = "WiFi";
	/**
	 * 移动网络类型
	 */
	public static final String TYPE_MOBILE = "Mobile";
	/**
	 * 3G网络类型
	 */
	public static final String G3 = "3G";
	/**
	 * 2G网络类型
	 */
	public static final String G2 = "2G";
	/**
	 * 4G网络类型
	 */
	public static final String G4 = "4G";
	
	/**
	 * 无网络类型, 未知的网络类型
	 */
	public static final String UNKNOWN = "Unknown";
	/**
	 * 未知网络
	 */
	public static final int NETWORK_UNKNOWN = -1;
	/**
	 * 3G运营商 wap 接入点
	 */
	public final static String WAP_3G = "3gwap";
	/**
	 * 3G 上网接入点
	 */
	public final static ArrayList<String> list_3g = new ArrayList<String>();
	/**
	 * 2G 上网接入点
	 */
	public final static ArrayList<String> list_2g = new ArrayList<String>();
	/**
	 * 3G 上网接入点 net
	 */
	public final static ArrayList<String> list_3g_net = new ArrayList<String>();
	/**
	 * 2G 上网接入点 net
	 */
	public final static ArrayList<String> list_2g_net = new ArrayList<String>();
	/**
	 * 3G 上网接入点 wap
	 */
	public final static ArrayList<String> list_3g_wap = new ArrayList<String>();
	/**
	 * 2G 上网接入点 wap
	 */
	public final static ArrayList<String> list_2g_wap = new ArrayList<String>();
	/**
	 * 3G 上网接入点
	 */
	public final static ArrayList<String> list_3gnet_not_permit = new ArrayList<String>();
	/**
	 * 2G 上网接入点
	 */
	public final static ArrayList<String> list_2gnet_not_permit = new ArrayList<String>();
	static {
		// The 3G list is the three net names followed by the three wap names, and the 2G list is
		// uninet then uniwap.
		list_3g_net.add(UNICOM_3GNET);
		list_3g_net.add(CTNET);
		list_3g_net.add(CMNET);

		list_3g_wap.add("3gwap");
		list_3g_wap.add("ctwap");
		list_3g_wap.add("cmwap");
		list_3g.addAll(list_3g_net);
		list_3g.addAll(list_3g_wap);

		list_2g_net.add("uninet");
		list_2g_wap.add("uniwap");
		list_2g.addAll(list_2g_net);
		list_2g.addAll(list_2g_wap);

	}

	/*
	 * 网络类型
	 */
	public static int network_current = NETWORK_UNKNOWN;

	/**
	 * 获取当前网络类型
	 * 
	 * @param context
	 * @return -1：未知 0：没有网络 1：WIFI网络 2：移动网络 3：2G 4：3G 5：4G
	 */
	public static int getNetworkType(Context context) {
		int netType = NETWORK_UNKNOWN;
		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// No active network, or one reported unavailable, counts as NETWORK_NONE before any type
		// checks.
		if (info == null || !info.isAvailable()) {
			// 当前没有网络连接
			netType = NETWORK_NONE;
		} else {
			// Type names are matched case-insensitively; a type that is neither wifi nor mobile
			// leaves the result at NETWORK_UNKNOWN.
			if (info.getTypeName().toLowerCase().equals("wifi")) {
				// WIFI网络
				netType = NETWORK_WIFI;
			} else if (info.getTypeName().toLowerCase().equals("mobile")) {
				// 手机网络
				netType = NETWORK_MOBILE;

				TelephonyManager mTelephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int networkType = mTelephonyManager.getNetworkType();

				// Zero sets unknown here, but the chain below still overrides it. An unmatched
				// nonzero type stays NETWORK_MOBILE.
				if (TelephonyManager.NETWORK_TYPE_UNKNOWN == networkType) {
					netType = NETWORK_UNKNOWN;
				}

				// GPRS, EDGE and CDMA map to 2G and the six types below to 3G; any other value
				// goes on to the reflective checks, or below API 14 keeps the NETWORK_MOBILE or
				// NETWORK_UNKNOWN set above.
				if (TelephonyManager.NETWORK_TYPE_GPRS == networkType
						|| TelephonyManager.NETWORK_TYPE_EDGE == networkType
						|| TelephonyManager.NETWORK_TYPE_CDMA == networkType) {
					netType = NETWORK_2G;
				} else if (TelephonyManager.NETWORK_TYPE_UMTS == networkType
						|| TelephonyManager.NETWORK_TYPE_EVDO_A == networkType
						|| TelephonyManager.NETWORK_TYPE_HSDPA == networkType
						|| TelephonyManager.NETWORK_TYPE_HSPA == networkType
						|| TelephonyManager.NETWORK_TYPE_HSUPA == networkType
						|| TelephonyManager.NETWORK_TYPE_EVDO_0 == networkType) {
					netType = NETWORK_3G;
				} else {
					// 新版本系统的网络类型通过反射判断
					if(Integer.valueOf(android.os.Build.VERSION.SDK) >= 14){
						try {
							final Class<?> tempClass = Class.forName("android.telephony.TelephonyManager");
							// Each constant is fetched reflectively and compared with networkType
							// as a decimal string, so a field holding the same int matches; a
							// missing field throws NoSuchFieldException, caught below, which makes
							// the result NETWORK_UNKNOWN. LTE maps to 4G, and EHRPD, EVDO_B and
							// HSPAP map to 3G.
							if(tempClass.getField("NETWORK_TYPE_LTE")!=null && tempClass.getField("NETWORK_TYPE_LTE").get(null)!=null && tempClass.getField("NETWORK_TYPE_LTE").get(null).toString().equals(String.valueOf(networkType))){
								netType = NETWORK_4G;
							}else if(tempClass.getField("NETWORK_TYPE_EHRPD")!=null && tempClass.getField("NETWORK_TYPE_EHRPD").get(null)!=null && tempClass.getField("NETWORK_TYPE_EHRPD").get(null).toString().equals(String.valueOf(networkType))){
							     netType = NETWORK_3G;
							}else if(tempClass.getField("NETWORK_TYPE_EVDO_B")!=null && tempClass.getField("NETWORK_TYPE_EVDO_B").get(null)!=null && tempClass.getField("NETWORK_TYPE_EVDO_B").get(null).toString().equals(String.valueOf(networkType))){
								netType = NETWORK_3G;
							}else if(tempClass.getField("NETWORK_TYPE_HSPAP")!=null && tempClass.getField("NETWORK_TYPE_HSPAP").get(null)!=null && tempClass.getField("NETWORK_TYPE_HSPAP").get(null).toString().equals(String.valueOf(networkType))){
								netType = NETWORK_3G;
							}else{
								netType = (TelephonyManager.NETWORK_TYPE_UNKNOWN == networkType) ? NETWORK_UNKNOWN : NETWORK_MOBILE; // 未知
							}
							
						} catch (Exception e) {
							netType = NETWORK_UNKNOWN;
							e.printStackTrace();
						}
					}
					
				}
			}
		}

		NETWORK_CURRENT = netType;
		return netType;
	}

	/**
	 * 根据网络类型获取网络类型名称
	 * 
	 * @param type
	 * @return
	 */
	public static String getNetworkStringByType(int type) {
		// Any int outside the six handled cases, including NETWORK_UNKNOWN, yields "Unknown"; for
		// example 4 gives "3G" and 0 gives "None".
		String netType = UNKNOWN;
		switch (type) {
		case NETWORK_MOBILE: {
			netType = TYPE_MOBILE;
			break;
		}

		case NETWORK_WIFI: {
			netType = NET_TYPE_WIFI;
			break;
		}

		case NETWORK_3G: {
			netType = G3;
			break;
		}

		case NETWORK_2G: {
			netType = G2;
			break;
		}
		
		case NETWORK_4G: {
			netType = G4;
			break;
		}
			
		case NETWORK_NONE: {
			netType = NET_UNAVAILABLE;
			break;
		} // 无网络类型
		default: {
			break;
		}
		}

		return netType;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetworkAvalible(Context context) {
		// A null context logs an error and reports no network instead of throwing.
		if (null == context) {
			LogManager.e("[NetTools|checkNetworkAvalible]Error, context is null!");
			return false;
		}

		boolean avalible = false;
		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 检查网络连接
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// Only the presence and isAvailable of the active network are checked, not whether it is
		// connected.
		if (info == null || !info.isAvailable()) {
			// 当前没有网络连接
			avalible = false;
		} else {
			avalible = true;
		}

		return avalible;
	}

	/**
	 * 获取手机MAC地址
	 * 
	 * @param context
	 *            android.content.Context
	 * @return 成功时返回MAC地址；失败时返回空字符串""
	 */
	public static String getLocalMacAddress(Context context) {
		String macAddress = "";
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = null;
		if (wifi != null) {
			info = wifi.getConnectionInfo();
		}
		// The result stays at its initial value when the wifi service or its connection info is
		// missing; otherwise it is whatever WifiInfo reports.
		if (info != null) {
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}


	/**
	 * 获取手机ipv4 地址
	 * 
	 * @return 成功时返回如"192.168.0.15";失败时返回null
	 */
	public static String getLocalIpAddress(){
		// A SocketException yields null, as does finding no non-loopback IPv4 address on any
		// interface.
		try {
			//wifi及其它网络
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
				NetworkInterface intf = en.nextElement(); 

				// Returns the first non-loopback IPv4 address in interface order.
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();){  
					InetAddress inetAddress = enumIpAddr.nextElement();  
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) { 
						return  inetAddress.getHostAddress().toString(); 
					}  
				}
			}
		}catch (SocketException ex){
			return null;
		}

		return null;
	}

	/**
	 * 获取手机当前的联网接入点名称
	 * 
	 * @param context
	 *            android.content.Context
	 * @return 接入点名称，如“CMWAP”、“CMNET”、“3GNET”等,详参考NetworkUtil中的定义
	 *         失败时返回：NetworkUtil.INVALID_ACCESS_POINT，当前没有网络
	 *         返回：NetworkUtil.NET_UNAVAILABLE
	 */
	public static String getAccessPoint(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		String apn = NET_UNAVAILABLE;
		// Only a CONNECTED active network is inspected; anything else returns NET_UNAVAILABLE,
		// which is the same string as INVALID_ACCESS_POINT.
		if ((info != null)
				&& (info.getState() == NetworkInfo.State.CONNECTED)) {
			// 当前有网络
			apn = info.getTypeName();
			// A null type name is returned as null, and a wifi network returns its type name
			// unchanged, e.g. "WIFI".
			if ((apn == null) || (apn.equalsIgnoreCase("WIFI"))) {
				// 当前为wifi网络
				return apn;
			}
			
			
			String mobiName = info.getExtraInfo();
			// For mobile networks a non-empty extra info, the APN name, replaces the type name;
			// otherwise a type name such as "MOBILE" is kept.
			if(mobiName != null && !mobiName.equals("")){
				apn = mobiName;
			}

		}
		return apn;

	}
	
	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasAvailableNetwork(Context context) {
		String apn = getAccessPoint(context);
		// A null result from getAccessPoint also counts as unavailable through TextUtils.isEmpty.
		if (TextUtils.isEmpty(apn) || apn.equals(NET_UNAVAILABLE)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param netType
	 * @return
	 */
	public static boolean isNetAvailable(final int netType) {
		// Every NETWORK_* value above zero counts as available; NETWORK_NONE and NETWORK_UNKNOWN
		// do not.
		if (netType == NETWORK_WIFI)
			// wifi网络直接返回
			return true;
		else if (netType == NETWORK_4G || netType == NETWORK_3G || netType == NETWORK_2G ||netType == NETWORK_MOBILE)
			// 移动网络
			return true;
		else
			return false;

	}
	
	/**
	 * return 0=无网络,1=wifi,3=2g,4=3g及其他
	 * 
	 */
	public static int checkNetState(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int netState = 0;

		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			// Wifi needs both the wifi radio enabled and the active network being wifi; an active
			// wifi network whose radio is reported otherwise falls to the mobile branch.
			if ((wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
					&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
				netState = 1;
			} else {
				TelephonyManager mTelephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// A SIM that is not ready, or an unavailable network, leaves the state at 0 even
				// though an active network exists.
				if ((mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
						&& networkInfo.isAvailable()) {
					int networkType = mTelephonyManager.getNetworkType();
					// Only GPRS and EDGE give 3; every other radio type, including LTE and
					// unknown, gives 4.
					if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
							|| networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
						netState = 3;
					} else {
						netState = 4;
					}
				}
			}

		}
		return netState;
	}
	/**
	 * 当前网络是否为wifi
	 * 
	 * @param context
	 * @return 是wifi网络, 则为true
	 */
	public static boolean isWifi(Context context) {
		// Queries afresh on every call and updates NETWORK_CURRENT as a side effect.
		if(getNetworkType(context) == NETWORK_WIFI)
			return true;
		return false;
	}
	
	/**
	 * <strong>判断是否为3g网络</strong><br>
	 * 
	 * @param context
	 * @return
	 */
	public static boolean is3G(Context context) {
		if (getNetworkType(context) == NETWORK_3G)
			return true;
		return false;
	}
	
	/** 获取ctwap/cmwap等 ip地址 */
	public static String getHostbyWAP(Context context) {
		String IP = null;

		// The static context must have been set by initApplicationContext first; without it the
		// method returns null at once.
		Context c = getApplicationContext();
		if (c == null)
			return IP;
		
		// The passed context is used only for the wifi check; the connectivity lookup below goes
		// through the stored static context.
		if (isWifi(context)) {
			return IP;
		}
		
		// android的ctnet暂不处理 等同wifi
		try {
			ConnectivityManager mag = (ConnectivityManager) NetworkUtil
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (mag == null)
				return IP;
			NetworkInfo mobInfo = mag
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobInfo == null)
				return IP;
			String extrainfo = mobInfo.getExtraInfo();
			if (extrainfo == null)
				return IP;
			
			// The extra info is lowercased so that, for example, "CMWAP" matches CMWAP; cmwap,
			// 3gwap and uniwap share one address, while any name containing ctwap gets the other.
			extrainfo= extrainfo.toLowerCase();

			if (extrainfo.equals(CMWAP) || extrainfo.equals(WAP_3G) || extrainfo.equals(UNICOM_UNIWAP)) {
				IP = "10.0.0.172";
			} else if (extrainfo.toLowerCase().contains("ctwap".toLowerCase())) {
				IP = "10.0.0.200";
			}

		} catch (Exception e) {
		}
		// Any exception above is swallowed and leaves null, as does a name that matches neither
		// branch.
		return IP;
	}
	
	/**
	 * Stores the context in a public static field that getHostbyWAP reads; a later call replaces
	 * it.
	 */
	public static void initApplicationContext(Context context) {
		NetworkUtil.context = context;
	}

	public static Context getApplicationContext() {
		return context;
	}
	public static Context context;
	
	public static final String CP_NONE = "CP_NONE";
	public static final String CP_CHINA_TELCOM = "CHINA_TELCOM";
	public static final String CP_CHINA_UNICOM = "CHINA_UNICOM";
	public static final String CP_CHINA_MOBILE = "CHINA_MOBILE";
	public static final String CP_WIFI = "NET_WIFI";
	
	public static String getNetProvider(Context context){
		// A null context returns CP_NONE, and wifi is checked before the SIM, so a wifi connection
		// always reports CP_WIFI whatever the carrier.
		if(context == null)
			return CP_NONE;
		
		// WIFI
		if(isWifi(context))
			return CP_WIFI;
		
		// 根据IMSI判断运营商
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		if(telManager != null){
			// Returns CP_NONE when telephony is unavailable, the subscriber id is null, or its
			// prefix is none of the four listed; two of those prefixes map to the same constant.
			String imsi = telManager.getSubscriberId();  
			if (null != imsi) {  
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) {  
					// 中国移动  
					return CP_CHINA_MOBILE;
				}else if (imsi.startsWith("46001")) { 
					// 中国联通   
					return CP_CHINA_UNICOM;
				}else if (imsi.startsWith("46003")) {   
					// 中国电信  
					return CP_CHINA_TELCOM;
				}
			}  
		}
		return CP_NONE;
	}
}
