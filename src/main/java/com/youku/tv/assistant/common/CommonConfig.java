/*
 * Builds the request URLs the app sends to its backend, as static string helpers. Nearly every
 * builder starts from getHost, which returns the "assistant.api.host" system property or apiHost,
 * and most query URLs begin with getCommonParams for pid and the AppInfo2 guid. Paged endpoints
 * take page number, size and filter from a PagerParam, and the channel and video builders
 * substitute a default PagerParam for null. Feedback and help URLs pack device and app details
 * into one Base64, URL-encoded appinfo value, and getRankUrl uses the store host instead. System
 * properties and AppInfo2 are read again on every call.
 */
package com.youku.tv.assistant.common;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.models.PagerParam;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.models.VideoInfo;

import java.net.URLEncoder;

public class CommonConfig {

	private static String debugHost = "http://10.103.14.203:81";
	/**
	 * Default API host, used by getHost and so by most builders, including the help page, whenever
	 * the system property is unset.
	 */
	private static String apiHost = "http://helper.api.video.example";
	/**
	 * Default host for getRankUrl only, used when "assistant.store.host" is unset.
	 */
	private static String storeHost = "http://store.api.video.example";
	private static String wwwHost = "http://www.video.example";



	/********************************************
	 * -----------------URL收集-----------------
	 ********************************************/

	public static String getPlayUrl(){
		// Unlike most builders, this adds no common parameters or query string.
		String URL_PLAY_STRING = String.format("%s/helper/play", getHost());
		return URL_PLAY_STRING;
	}

	//默认首页
	public static String getChannelsUrl(){
		// Result has the form host/helper/channels?pid=…&guid=…, and it is written to the debug
		// log.
		String URL_CHANNELS_STRING = String.format("%s/helper", getHost()) + "/channels?" + getCommonParams();
		FileLogger.debug("UrlContainer", "getChannelsUrl url : " + URL_CHANNELS_STRING);
		return URL_CHANNELS_STRING;
	}

	/**
	 * Requires a non-null pagerParam because pg and pz are read from it directly; getShowListUrl
	 * passes its argument through unchanged for channel -101.
	 */
	private static String getSelectionUrl(PagerParam<ShowInfo> pagerParam){
		String URL_SELECTION_STRING = String.format("%s/helper", getHost()) + "/selection?" + getCommonParams()
				+ "&pg=" + pagerParam.pageNumber + "&pz=" + pagerParam.pageSize;
		return URL_SELECTION_STRING;
	}

	public static String getShowDetailUrl(String showId){
		String URL_SHOW_DETAIL_STRING = String.format("%s/helper", getHost()) + "/show/detail?" + getCommonParams() + "&id=" + showId;
		return URL_SHOW_DETAIL_STRING;
	}

	public static String getShowRecommendUrl(String showId,int pageSize){
		String URL_SHOW_RECOMMEND_STRING;
		// A non-positive size falls back to 24, so pageSize 0 or -5 both give &pz=24.
		if(pageSize <= 0){
			pageSize = 24;
		}
		URL_SHOW_RECOMMEND_STRING = String.format("%s/helper", getHost()) + "/show/recommend?" + getCommonParams() + "&id=" + showId + "&pz=" + pageSize;
		return URL_SHOW_RECOMMEND_STRING;
	}

	//获取频道列表（-101 精品推荐）
	public static String getShowListUrl(String channel_id,PagerParam<ShowInfo> pagerParam){
		String URL_SHOW_LIST_STRING = null;
		// Only channel id -101 goes to the selection endpoint; every other id, including null, is
		// sent as cid to channel/items.
		if("-101".equals(channel_id)){
			return getSelectionUrl(pagerParam);
		}else{
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("%s/helper", getHost())).append("/channel/items?").append(getCommonParams()).append("&cid=").append(channel_id);
			// A null pager becomes a new PagerParam, so pg and pz take its default values and no
			// filter is added.
			if(pagerParam == null){
				pagerParam = new PagerParam<ShowInfo>();
			}
			sb.append("&pg=").append(pagerParam.pageNumber);
			sb.append("&pz=").append(pagerParam.pageSize);
			// The filter is sent as "filters", URL-encoded, and only when non-empty.
			if(!TextUtils.isEmpty(pagerParam.filter)){
				sb.append("&filters=").append(URLEncoder.encode(pagerParam.filter));
			}
			FileLogger.debug("UrlContainer", "getShowListUrl url : " + sb.toString());
			URL_SHOW_LIST_STRING = sb.toString();
		} 
		return URL_SHOW_LIST_STRING;
	}

	/**
	 * 通用参数
	 */
	public static String getCommonParams(){
		StringBuffer params = new StringBuffer();
		// Every builder that uses this puts it first after "?", so further parameters are joined
		// with "&".
		params.append("pid=").append("YOUR_PID").append("&guid=").append(AppInfo2.guid);
		return params.toString();
	}

	/**
	 * 搜索关键字 联想推荐
	 */
	public static String getKeywordRecommendUrl(String query){
		// The single-argument URLEncoder.encode uses the platform default charset, so spaces
		// become "+".
		return String.format("%s/helper", getHost()) + "/keyword/recommend?" + getCommonParams() + "&keyword=" + URLEncoder.encode(query);
	}

	public static String getShowVideosUrl(String showid,PagerParam<VideoInfo> pagerParam){ 
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s/helper",getHost())).append("/show/videos?");
		sb.append(getCommonParams()).append("&id=").append(showid);
		if(pagerParam == null){
			pagerParam = new PagerParam<VideoInfo>();
		}
		sb.append("&pg=").append(pagerParam.pageNumber);
		sb.append("&pz=").append(pagerParam.pageSize);
		if(!TextUtils.isEmpty(pagerParam.filter)){
			// Here the parameter is named "filter" and the value is appended as given, without URL
			// encoding.
			sb.append("&filter=").append(pagerParam.filter);
		}
		return sb.toString();
	}

	public static String getSearchUrl(String keyword){
		return String.format("%s/helper", getHost()) + "/search?" + getCommonParams() + "&keyword=" + URLEncoder.encode(keyword);
	}

	public static String getLoginUrl(){
		return String.format("%s/helper/user/login", getHost()); 
	}

	public static String getUpgradeUrl(String upgradeMode){
		// upgradeMode is appended as check_type as given; ver carries AppInfo2.versionName.
		String upgradeURL = String.format("%s/helper", getHost()) + "/update/info?" + getCommonParams() + "&check_type=" + upgradeMode + "&ver=" + AppInfo2.versionName;
		FileLogger.debug("UrlContainer", "getUpgradeUrl upgradeUrl : " + upgradeURL);
		return upgradeURL;
	}

	public static String getThirdLoginUrl(){
		return String.format("%s/helper/user/third_login", getHost());
	}

	public static String getUploadHistoryUrl(){
		return String.format("%s/helper/user/upload_history", getHost());
	}

	public static String getHistoryListUrl(){
		String history_list_url = String.format("%s/helper/user/history", getHost());  
		FileLogger.debug("UrlContainer", "getHistoryListUrl url : " + history_list_url);
		return history_list_url;
	}

	public static String getFavorUrl(){
		return String.format("%s/helper/user/favor", getHost());  
	}

	/**
	 * Only the two template constants select a URL; any other argument leaves the result empty.
	 * Builds key:value pairs joined by "|", such as ai:…|an:YATA|anw:WIFI|…|dov:<release>, turns
	 * spaces into commas, Base64-encodes the bytes with no line breaks, URL-encodes that, and
	 * places it in the template with subtype 50 and the uid.
	 */
	private static String getFeedbackUrl(String url) {
		String logo, logoV, uid, netType, model, guid, ai, dt, an, av;
		// uid stays "0" when no user info is held; otherwise it is the user's numeric id as text.
		uid = "0";
		 if(AppContext2.getInstance().userInfo != null){
			 uid = String.valueOf(AppContext2.getInstance().userInfo.id);
		 }
		ai = "YOUR_PID";
		dt = "phone";
		an = "YATA";
		av = AppInfo2.versionName;

		// network type 2 is a WiFi connection
		if(NetworkUtil2.getNetworkType(AppContext2.getInstance()) == 2){
			netType = "WIFI";
		}else{
			netType = "非WiFi";
		}
		model = Build.MODEL;
		// Empty model or OS release is sent as "0" so each pair still has a value.
		if(TextUtils.isEmpty(model)){
			model = "0";
		}
		logo = "Android";
		logoV = android.os.Build.VERSION.RELEASE;
		if(TextUtils.isEmpty(logoV)){
			logoV = "0";
		}
		guid = AppInfo2.guid;
		StringBuffer appinfo_buf1 = new StringBuffer();
		appinfo_buf1.append("ai:" + ai).append("|")
		.append("an:" + an).append("|")
		.append("anw:" + netType).append("|")
		.append("av:" + av).append("|")
		.append("dt:" + dt).append("|")
		.append("dn:" + model).append("|")
		.append("di:" + guid).append("|")
		.append("do:" + logo).append("|")
		.append("dov:" + logoV);
		// Spaces, such as those in a model name, become commas before encoding.
		String dataString = appinfo_buf1.toString().replaceAll(" ", ",");
		FileLogger.debug("UrlContainer", "getFeedbackUrl appinfo : " + dataString);
		String url_code = URLEncoder.encode(Base64.encodeToString(dataString.getBytes(),Base64.NO_WRAP));
		String result = "";
		if(FEEDBACK_HFEED.equals(url)){
			// The argument order must match the template placeholders: the host, subtype, uid and
			// appinfo. HFEED is on the www host, HELP on the API host.
			result = String.format(FEEDBACK_HFEED, System.getProperty("assistant.www.host", wwwHost), "50" , uid , url_code);
		}
		if(FEEDBACK_HELP.equals(url)){
			result = String.format(FEEDBACK_HELP, getHost() , "50" , uid , url_code);
		}
		FileLogger.debug("UrlContainer", "getFeedbackUrl url : " + result);
		return result;
	}

	public static String getFeedbackHfeedUrl(){
		return getFeedbackUrl(FEEDBACK_HFEED);
	}

	public static String getHelpIndexUrl(){
		return getFeedbackUrl(FEEDBACK_HELP);
	}

	public static String getCookieUpdateUrl(){
		return String.format("%s/helper/user/cookie/update", getHost());
	}

	public static String getPlayListDefaultUrl(){
		String url = String.format("%s/helper", getHost()) + "/playlist/default?" + getCommonParams();
		FileLogger.debug("UrlContainer", "getPlayListDefaultUrl url : " + url);
		return url;
	}
	
	public static String getPlayListSyncUrl(){
		return String.format("%s/helper", getHost()) + "/playlist/sync?" + getCommonParams();
	}
	
	public static String getNewReleaseUrl() {
		return String.format("%s/helper", getHost()) + "/plugin/new-release?" + getCommonParams();
	}
	
	public static String getReputationUrl() {
		return String.format("%s/helper", getHost()) + "/plugin/reputation?" + getCommonParams();
	}
	
	public static String getRecommendUrl() {
	    return String.format("%s/helper", getHost()) + "/user/recommend?" + getCommonParams();
	}
	
	/**
	 * Both templates already hold their query string, so only the host is filled in before it and
	 * no common parameters are added.
	 */
	private static final String FEEDBACK_HFEED = "%s/service/hfeed?subtype=%s&uid=%s&appinfo=%s"; // ? 帮助-->意见反馈
	private static final String FEEDBACK_HELP = "%s/helper/help/index?subtype=%s&uid=%s&appinfo=%s";  

	/**
	 * Spaces in the model become commas, and a null model is appended as the text "null". The
	 * order is os, os_ver, uuid, ver, model, then the common parameters, so the guid is sent
	 * twice, as uuid and as guid.
	 */
	public static String getInitUrl() 
	{
		// 组织一个URL
		StringBuffer initURL = new StringBuffer();

		String model = android.os.Build.MODEL;
		if (null != model) 
		{
			model = model.replaceAll(" ", ",");
		}
		
		initURL.append(String.format("%s/helper/initial", getHost())).append("?os=Android")
		.append("&os_ver=").append(android.os.Build.VERSION.RELEASE)
		.append("&uuid=").append(AppInfo2.guid).append("&ver=").append(AppInfo2.versionName).append("&model=")
		.append(model).append("&").append(getCommonParams());

		FileLogger.debug("UrlContainer", "getInitURL URL : " + initURL.toString());
		
		return initURL.toString();
	}

	
	/**
	 * The same device fields as getInitUrl, but the common parameters come first and there is no
	 * uuid. An empty model is appended as is.
	 */
	public static String getStatisUrl(){
		StringBuffer initURL = new StringBuffer();
		String model = android.os.Build.MODEL;
		if (!TextUtils.isEmpty(model)) 
		{
			model = model.replaceAll(" ", ",");
		}
		
		initURL.append(String.format("%s/helper/statis", getHost()))
		.append("?").append(getCommonParams()).append("&os=Android")
		.append("&os_ver=").append(android.os.Build.VERSION.RELEASE)
		.append("&model=").append(model)
		.append("&ver=" ).append(AppInfo2.versionName);

		FileLogger.debug("UrlContainer", "statisUrl URL : " + initURL.toString());
		return initURL.toString();
	}
	
	/**
	 * Returns the system property "assistant.api.host" when set, else apiHost.
	 */
	private static String getHost(){
		// Because the property is read on every call, setting it at runtime redirects all later
		// URLs built on this host.
		String host = System.getProperty("assistant.api.host", apiHost);

		FileLogger.debug("UrlContainer", "getHost host : " + host);
		return host;
	}

	/**
	 * Uses the store host ("assistant.store.host" when set) and the RANK path rather than getHost.
	 * chartId is sent under "ver" only when it is non-empty; "pg" and "pl" are always added. For
	 * example, chartId "5", pg 1 and plen 20 give host + RANK?pid=…&guid=…&ver=5&pg=1&pl=20.
	 */
	public static String getRankUrl(String chartId, int pg, int plen) {
        FileLogger.debug("UrlContainer", "getHost host : " + RANK);
        StringBuilder rankUrlBuilder = new StringBuilder();
	    rankUrlBuilder.append(System.getProperty("assistant.store.host", storeHost)).append(RANK);
	    rankUrlBuilder.append("?").append(getCommonParams());
	    if (null != chartId && !"".equals(chartId)) {
	        rankUrlBuilder.append("&").append(SERVER_PARAM_VER);
	        rankUrlBuilder.append("=").append(chartId);
        }
	    rankUrlBuilder.append("&").append(SERVER_PARAM_PG).append("=").append(pg);
	    rankUrlBuilder.append("&").append(SERVER_PARAM_PL).append("=").append(plen);
	   
	    
	    return rankUrlBuilder.toString();

	}
	
	/**
	 * Appended directly to the store host, not under /helper.
	 */
	private static final String RANK = "/tv/v1/app/assist/rank";

    private static final String SERVER_PARAM_VER = "ver";
    private static final String SERVER_PARAM_PG = "pg";
    private static final String SERVER_PARAM_PL = "pl";
}
