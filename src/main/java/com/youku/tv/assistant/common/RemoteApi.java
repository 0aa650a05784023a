/*
 * Wraps the app's HTTP calls to its backend. Every request method builds a URL from CommonConfig,
 * wraps it in an HttpIntent, applies the shared timeout and expiry options, and hands it to a new
 * HttpRequestManager. The static fetchers parse into model classes and pass results straight to
 * the caller's callback without a cookie, while instance methods routed through
 * buildIntentWithCookie attach the stored user cookie. Login, third-party login and cookie refresh
 * write the cookie and UserInfo into AppContext2's settings and in-memory field, then broadcast
 * the change. A successful login with user data then chains into fetchFavorPlayInfo.
 */
package com.youku.tv.assistant.common;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.network.IHttpRequest.IHttpRequestCallBack;
import com.baseproject.utils.Logger;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.PlayRecordManager;
import com.youku.tv.assistant.models.AppUpgradeInfo;
import com.youku.tv.assistant.models.ChannelShowResult;
import com.youku.tv.assistant.models.DetailResult;
import com.youku.tv.assistant.models.EpisodeListResult;
import com.youku.tv.assistant.models.FavorPlayInfoResult;
import com.youku.tv.assistant.models.FilmLibraryTabBean;
import com.youku.tv.assistant.models.KeywordResult;
import com.youku.tv.assistant.models.PagerParam;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.PluginNewRelease;
import com.youku.tv.assistant.models.RecommendResult;
import com.youku.tv.assistant.models.RemotePlayRecorded;
import com.youku.tv.assistant.models.ReputationInfo;
import com.youku.tv.assistant.models.RequestResultParser;
import com.youku.tv.assistant.models.SearchResult;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.models.UserInfo;
import com.youku.tv.assistant.models.VideoInfo;
import com.youku.tv.assistant.utils.IntentHelper;
import com.youku.tv.assistant.utils.StringUtils;
import com.youku.tv.assistant.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own, so an instance is needed only to reach the non-static methods and
 * the login callbacks that call the private handlers.
 */
public class RemoteApi {

    private static final String TAG = RemoteApi.class.getSimpleName();

    /**
     * Appends URL-encoded query pairs to url and returns the new string; the input url is not
     * changed.
     */
    public static String appendParams(String url, Map<String, String> params) {

        // With nothing to add, or no url to add it to, the input comes back unchanged, so null url
        // returns null.
        if (params == null || params.isEmpty() || url == null) {
            return url;
        }

        StringBuilder uri = new StringBuilder(url);
        // A bare path gets a "?" before the first pair; a url that already has a query keeps it.
        if (!url.contains("?")) {
            uri.append("?");
        }

        String str = uri.toString();
        if (!str.endsWith("?") && !str.endsWith("&")) {
            uri.append("&");
        }

        // Pairs follow the map's iteration order, which for a HashMap is not fixed; every pair is
        // followed by "&", so the result ends in "&".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            try {
                uri.append(entry.getKey()).append("=").append(value == null ? null : URLEncoder.encode(value,
                        "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                LogManager.e(TAG, "unsupported charset in URLEncoder.encode(value, DEFAULT_CHARSET) !"
                        + e.getMessage());
            }
        }
        // A pair whose encoding throws is skipped after logging, and the remaining pairs are still
        // appended.
        return uri.toString();
    }

    /**
     * Puts the same limits on every request built here: 10,000 for connect and read timeouts and
     * 600,000 (ten times as long) under "expires".
     */
    private static void applyDefaultOptions(HttpIntent intent) {
        final int connect_timeout = 10 * 1000;
        final int read_timeout = 10 * 1000;
        final int max_live_time = 10 * 60 * 1000;

        intent.putExtra("connect_timeout", connect_timeout);
        intent.putExtra("read_timeout", read_timeout);
        intent.putExtra("expires", max_live_time);
    }

    /**
     * Runs after a login-style POST succeeds at the transport level; the server's own success flag
     * in the parsed RequestResultParser decides which branch runs.
     */
    private void handleLoginResponse(HttpRequestManager<RequestResultParser> hqm) {
        String data = hqm.getDataString();
        LogManager.d(TAG, "dataString = " + data);

        RequestResultParser model = hqm.getDataObject();
        // The cookie is taken from the response and stored before the user data is parsed, so it
        // is kept even if no UserInfo comes back.
        if (model.success()) {
            String cookie = hqm.getUpdateCookie();
            AppContext2.getInstance().settings.setUserCookie(cookie);//先存

            // The same UserInfo is written both to persistent settings and to the live AppContext2
            // field, so later reads from either place agree.
            UserInfo userInfo = (UserInfo) model.getData(UserInfo.class);
            if (userInfo != null) {
                AppContext2.getInstance().settings.setUserInfo(userInfo);//保存
                AppContext2.getInstance().userInfo = userInfo;//更新
                Logger.e("Login success, cookie received: " + !TextUtils.isEmpty(cookie));
                Logger.e("Login success, code:" + model.code + " msg:" + model.msg + " >> " + userInfo.toString());

                // Favourites are pulled only when user data arrived, because that request relies
                // on the cookie stored just above.
                fetchFavorPlayInfo();
            } else {
                Logger.e("Login success, userInfo is null. code:" + model.code + " msg:" + model.msg);
            }

            // The success toast and the logon broadcast go out whenever the server reports
            // success, even if UserInfo was null.
            ToastUtils.showShort(AppContext2.getInstance(), R.string.logon_successed);// 登录成功
            AppContext2.getInstance().getBroadcastManager().send("NOTIFY_LOGON", 1048580);
        } else {
            handleLoginFailure(model.msg);
        }

        // The loading-dismiss broadcast is sent on both branches so any waiting screen is closed
        // whatever the outcome.
        AppContext2.getInstance().getBroadcastManager().send("ACTION_YOUKU_LOADING_DISMISS", 1048576, null);
    }


    /**
     * Asks the upgrade endpoint for the given version code; unlike most fetchers here it leaves
     * the manager's ETag cache setting at its default.
     */
    public static void fetchAppUpgrade(IHttpRequestCallBack<AppUpgradeInfo> callBack,String versionCode) {

        HttpIntent intent = new HttpIntent(CommonConfig.getUpgradeUrl(versionCode));
        applyDefaultOptions(intent);
        IHttpRequest<AppUpgradeInfo> httpRequestManager = new HttpRequestManager<AppUpgradeInfo>();
        httpRequestManager.request(intent, callBack, AppUpgradeInfo.class);
    }



    /**
     * Shared failure path for transport errors and for server replies without success: it
     * broadcasts the failed-logon code, shows the message, and reopens the login screen.
     */
    private void handleLoginFailure(String msg) {
        // 登录失败
        AppContext2.getInstance().getBroadcastManager().send("NOTIFY_LOGON", 1048581);
        Logger.e("Login failed,  msg:" + msg);
        ToastUtils.showShort(AppContext2.getInstance(), msg);

        IntentHelper.openLogin(AppContext2.getInstance());
        AppContext2.getInstance().getBroadcastManager().send("ACTION_YOUKU_LOADING_DISMISS", 1048576, null);
    }

    /**
     * Builds the recommendation URL from the show id and reputation flag, and turns off the ETag
     * cache so each call goes to the server.
     */
    public static void fetchRecommend(String showId, int reputation, IHttpRequestCallBack<RecommendResult> callBack) {
        HttpIntent intent = new HttpIntent(CommonConfig.getShowRecommendUrl(showId, reputation));
        applyDefaultOptions(intent);
        IHttpRequest<RecommendResult> httpRequestManager = new HttpRequestManager<RecommendResult>();
        httpRequestManager.setUseEtagCache(false);
        httpRequestManager.request(intent, callBack, RecommendResult.class);
    }

    /**
     * The pager object is turned into query values by CommonConfig; the parsed ChannelShowResult
     * reaches the caller's callback unchanged.
     */
    public static void fetchChannelShows(String channelId, PagerParam<ShowInfo> pagerParam, IHttpRequestCallBack<ChannelShowResult> callBack) {

        HttpIntent intent = new HttpIntent(CommonConfig.getShowListUrl(channelId, pagerParam));
        applyDefaultOptions(intent);
        IHttpRequest<ChannelShowResult> httpRequestManager = new HttpRequestManager<ChannelShowResult>();
        httpRequestManager.setUseEtagCache(false);
        httpRequestManager.request(intent, callBack, ChannelShowResult.class);
    }

    public static void fetchDetail(String vid, IHttpRequestCallBack<DetailResult> callBack) {
        HttpIntent intent = new HttpIntent(CommonConfig.getShowDetailUrl(vid));
        applyDefaultOptions(intent);
        IHttpRequest<DetailResult> httpRequestManager = new HttpRequestManager<DetailResult>();
        httpRequestManager.setUseEtagCache(false);
        httpRequestManager.request(intent, callBack, DetailResult.class);
    }

    public static void fetchEpisodeList(String episodeId, PagerParam<VideoInfo> pagerParam, IHttpRequestCallBack<EpisodeListResult> callBack) {
        HttpIntent intent = new HttpIntent(CommonConfig.getShowVideosUrl(episodeId, pagerParam));
        applyDefaultOptions(intent);
        IHttpRequest<EpisodeListResult> httpRequestManager = new HttpRequestManager<EpisodeListResult>();
        httpRequestManager.setUseEtagCache(false);
        httpRequestManager.request(intent, callBack, EpisodeListResult.class);
    }


    /**
     * Same as fetchRecommend with reputation fixed at 0.
     */
    public static void fetchRecommendDefault(String showId, IHttpRequestCallBack<RecommendResult> callBack){

        fetchRecommend(showId, 0, callBack);
    }

    /**
     * Fetches the channel tab list; like fetchAppUpgrade it keeps the manager's default ETag cache
     * behaviour.
     */
    public static void fetchFilmLibraryTabs(IHttpRequestCallBack<FilmLibraryTabBean> callBack){

        HttpIntent intent = new HttpIntent(CommonConfig.getChannelsUrl());
        applyDefaultOptions(intent);
        IHttpRequest<FilmLibraryTabBean> httpRequestManager = new HttpRequestManager<FilmLibraryTabBean>();
        httpRequestManager.request(intent, callBack, FilmLibraryTabBean.class);
    }

    /**
     * Although the intent and manager are named as POST, no "method" extra is set, so the
     * library's default method applies; the query is handed to CommonConfig to place in the URL.
     */
    public static void fetchKeywords(String query, IHttpRequestCallBack<KeywordResult> callBack){
        String url = CommonConfig.getKeywordRecommendUrl(query);
        HttpIntent intentPost = new HttpIntent(url);
        applyDefaultOptions(intentPost);
        HttpRequestManager<KeywordResult> hqmPost = new HttpRequestManager<KeywordResult>();
        hqmPost.setUseEtagCache(false);
        hqmPost.request(intentPost, callBack, KeywordResult.class);
    }

    public static void fetchSearchResults(String query, IHttpRequestCallBack<SearchResult> callBack){
        String url = CommonConfig.getSearchUrl(query);
        HttpIntent intentPost = new HttpIntent(url);
        applyDefaultOptions(intentPost);
        HttpRequestManager<SearchResult> hqmPost = new HttpRequestManager<SearchResult>();
        hqmPost.setUseEtagCache(false);
        hqmPost.request(intentPost, callBack, SearchResult.class);
    }

    /**
     * Shortcut for a cookie-carrying intent that does not ask the library to capture a new cookie
     * from the response.
     */
    public HttpIntent buildIntent(String url, String method) {
        return buildIntentWithCookie(url, method, false);
    }

    /**
     * isUpdateCookie tells the request layer to keep the Set-Cookie value so callers can read it
     * with getUpdateCookie; the login, report and refresh calls pass true.
     */
    public HttpIntent buildIntentWithCookie(String url, String method, boolean isUpdateCookie) {
        HttpIntent intentGet = new HttpIntent(url);
        intentGet.putExtra("method", method);

        intentGet.putExtra("is_update_cookie", isUpdateCookie);

        Logger.e("eee >> " + AppContext2.getInstance());
        Logger.e("eee >> " + AppContext2.getInstance() + " " + AppContext2.getInstance().settings);

        // The stored cookie is attached only when non-empty, so a logged-out user sends a plain
        // request with no cookie extras.
        String cookie = AppContext2.getInstance().settings.getUserCookie();
        Logger.d("getHttpGetIntent >> has cookie = " + !TextUtils.isEmpty(cookie));
        if (!TextUtils.isEmpty(cookie)) {// 用于设置cookie
            intentGet.putExtra("is_set_cookie", true);
            intentGet.putExtra("cookie", cookie);
        }

        // Default timeouts are applied last, after method and cookie extras, to the same intent.
        applyDefaultOptions(intentGet);
        return intentGet;
    }

    /**
     * Requests page 1 with size 10 of the history list and saves the returned items through
     * PlayRecordManager; the manager is returned so the caller can keep a handle on the request.
     */
    public IHttpRequest<RequestResultParser> fetchPlayRecords() {
        StringBuilder builder = appendCommonParams(CommonConfig.getHistoryListUrl());
        // appendCommonParams already opened the query with "?pid=", so further values are joined
        // with "&".
        builder.append("&pg=").append("1");
        builder.append("&pz=").append("10");

        String url = builder.toString();
        IHttpRequest<RequestResultParser> hqm = new HttpRequestManager<RequestResultParser>();
        IHttpRequest.IHttpRequestCallBack callBack = new IHttpRequest.IHttpRequestCallBack<RequestResultParser>() {
            @Override
            public void onFailed(String msg) {
                Logger.e("fetchPlayRecorded failed,  msg:" + msg);
                ToastUtils.showShort(AppContext2.getInstance(), msg);
            }

            @Override
            public void onSuccess(HttpRequestManager<RequestResultParser> httpRequestManager) {

                Logger.e("fetchPlayRecorded onSuccess,  msg:" + httpRequestManager);
                RequestResultParser model = httpRequestManager.getDataObject();
                if (model.success()) {
                    RemotePlayRecorded playRecords = (RemotePlayRecorded) model.getData(RemotePlayRecorded.class);
                    if (playRecords != null) {
                        // Records are stored only when the server reports success and the data
                        // parses as RemotePlayRecorded; otherwise nothing is saved.
                        PlayRecordManager.getInstance().saveRecords(playRecords.items);
                    }

                } else {
                    // A server-side failure is sent through the same handler as a transport
                    // failure, so both log and show a toast.
                    onFailed(model.msg);
                }
            }

        };
        // Goes through buildIntent, which carries the stored cookie but does not capture a new
        // one.
        hqm.request(buildIntent(url, "GET"), callBack, false, RequestResultParser.class);

        return hqm;
    }

    /**
     * Sends the user name and an MD5 hash of the password to the login endpoint; the result is
     * handled asynchronously by handleLoginResponse or handleLoginFailure.
     */
    public IHttpRequest<RequestResultParser> login(String username, String pwd) {
        // The server receives only the hash; the plain password is not put in the request.
        String md5pwd = StringUtils.md5(pwd);

        StringBuilder builder = appendCommonParams(CommonConfig.getLoginUrl());

        //requestParams, sent as the POST body so that the password stays out of the URL
        Map<String, String> params = new HashMap<String, String>();
        params.put("uname", username);
        params.put("pwd", md5pwd);

        String url = builder.toString();
        IHttpRequest<RequestResultParser> hqm = new HttpRequestManager<RequestResultParser>();
        IHttpRequest.IHttpRequestCallBack callBack = new IHttpRequest.IHttpRequestCallBack<RequestResultParser>() {
            @Override
            public void onFailed(String msg) {
                handleLoginFailure(msg);
            }

            @Override
            public void onSuccess(HttpRequestManager<RequestResultParser> httpRequestManager) {
                handleLoginResponse(httpRequestManager);
            }

        };
        // Caching is turned off so a login reply is never served from a stored copy.
        hqm.setUseEtagCache(false);
        // isUpdateCookie is true so the session cookie in the reply can be read in
        // handleLoginResponse.
        HttpIntent httpIntent = buildIntentWithCookie(url, "POST", true);
        httpIntent.setParams(params);
        hqm.request(httpIntent, callBack, false, RequestResultParser.class);
        return hqm;
    }

    /**
     * Posts the screen and version values as query parameters on the upload-history URL, and the
     * caller's callback receives the result directly.
     */
    public IHttpRequest<RequestResultParser> reportEvent(String version, String screen, IHttpRequest.IHttpRequestCallBack<RequestResultParser> callBack) {

        StringBuilder uri = appendCommonParams(CommonConfig.getUploadHistoryUrl());

        Map<String, String> params = new HashMap<String, String>();
        params.put("po", screen);
        params.put("v", version);

        // The base URL already has "?pid=...&guid=...&version=...", so appendParams adds "&" and
        // then po and v, each encoded and followed by "&".
        String url = appendParams(uri.toString(), params);
        IHttpRequest<RequestResultParser> hqm = new HttpRequestManager<RequestResultParser>();
        hqm.setUseEtagCache(false);
        hqm.request(buildIntentWithCookie(url, "POST", true), callBack, false, RequestResultParser.class);

        return hqm;
    }

    /**
     * Third-party login: the caller's form fields go into the query string, and the reply follows
     * the same success and failure path as login.
     */
    public IHttpRequest<RequestResultParser> postForm(Map<String, String> params) {
        StringBuilder uri = appendCommonParams(CommonConfig.getThirdLoginUrl());
        // Unlike login, these values go into the URL and not the POST body.
        String url = appendParams(uri.toString(), params);
        IHttpRequest<RequestResultParser> hqm = new HttpRequestManager<RequestResultParser>();
        IHttpRequest.IHttpRequestCallBack callBack = new IHttpRequest.IHttpRequestCallBack<RequestResultParser>() {
            @Override
            public void onFailed(String msg) {
                handleLoginFailure(msg);
            }

            @Override
            public void onSuccess(HttpRequestManager<RequestResultParser> httpRequestManager) {
                LogManager.d(TAG, "onScucess");
                handleLoginResponse(httpRequestManager);
            }

        };
        hqm.setUseEtagCache(false);
        hqm.request(buildIntentWithCookie(url, "POST", true), callBack, false, RequestResultParser.class);
        return hqm;
    }

    /**
     * Starts every common-parameter URL with "?pid=", so the url passed in must not already
     * contain a query; the guid and version come from AppInfo2 and are appended without encoding.
     */
    public StringBuilder appendCommonParams(String url) {
        StringBuilder uri = new StringBuilder(url);
        //pid	是	string	渠道id号
        uri.append("?pid=").append("YOUR_PID");
        //guid	是	string	用户唯一标识
        uri.append("&guid=").append(AppInfo2.guid);
        //version	是	string	APP版本号
        uri.append("&version=").append(AppInfo2.versionName);
        return uri;
    }

    /**
     * Refreshes the session with the stored cookie and sorts the reply by result code: success or
     * 2 keeps the session, 1 and 3 log the user out, and any other code changes nothing.
     */
    public void updateCookie() {

        String url = appendCommonParams(CommonConfig.getCookieUpdateUrl()).toString();

        IHttpRequest<RequestResultParser> hqm = new HttpRequestManager<RequestResultParser>();
        IHttpRequest.IHttpRequestCallBack callBack = new IHttpRequest.IHttpRequestCallBack<RequestResultParser>() {
            @Override
            public void onFailed(String msg) {
                Logger.e("updateCookie failed,  msg:" + msg);
            }

            @Override
            public void onSuccess(HttpRequestManager<RequestResultParser> httpRequestManager) {

                RequestResultParser responseResult = httpRequestManager.getDataObject();


                // Code 2 is treated like success, so the cookie and user data are saved in both
                // cases.
                if (responseResult.success() || (responseResult.code == 2)) {
                    //保存Cookie
                    String cookie = httpRequestManager.getUpdateCookie();
                    Logger.d("updateCookie >> has cookie = " + !TextUtils.isEmpty(cookie));

                    // A new cookie replaces the stored one only when non-empty, so a reply without
                    // Set-Cookie keeps the current session cookie.
                    if(!TextUtils.isEmpty(cookie)){
                        AppContext2.getInstance().settings.setUserCookie(cookie);
                    }

                    UserInfo userInfo = (UserInfo) responseResult.getData(UserInfo.class);
                    if (userInfo != null) {
                        // The in-memory login_name is copied onto the new UserInfo, replacing
                        // whatever the reply held, so the saved name stays the same across
                        // refreshes.
                        if(AppContext2.getInstance().userInfo != null){
                            userInfo.login_name = AppContext2.getInstance().userInfo.login_name;
                        }

                        AppContext2.getInstance().settings.setUserInfo(userInfo);//保存
                        AppContext2.getInstance().userInfo = userInfo;//更新
                        Logger.d("updateCookie success, cookie received: " + !TextUtils.isEmpty(cookie));
                    } else {
                        Logger.e("updateCookie success, userInfo is null. code:" + responseResult.code + " msg:" + responseResult.msg);
                    }

                    // The update broadcast goes out on any success-path reply, even when UserInfo
                    // was null.
                    AppContext2.getInstance().getBroadcastManager().send("ACTION_USER_INFO_UPDATE", 1048576);

                } else if (responseResult.code == 1) {
                    // Code 1 logs out and also runs onFailed with the message, which only logs it;
                    // code 3 logs out without calling onFailed.
                    AppContext2.getInstance().logout();

                    onFailed(responseResult.msg + " 执行注销登录");
                } else if (responseResult.code == 3) {
                    AppContext2.getInstance().logout();
                    Logger.e(responseResult.msg + " 执行注销登录");
                }
            }

        };

        // GET with isUpdateCookie true, so the refreshed cookie can be picked up in onSuccess.
        hqm.request(buildIntentWithCookie(url, "GET", true), callBack, false, RequestResultParser.class);
    }

    /**
     * POSTs to the init endpoint with no body or common parameters; passing null as the result
     * class leaves parsing to the String-typed callback.
     */
    public void fetchStartupConfig(IHttpRequest.IHttpRequestCallBack<String> callBack) {

        String url = CommonConfig.getInitUrl();
        HttpIntent httpIntent = new HttpIntent(url);
        httpIntent.putExtra("method", "POST");
        applyDefaultOptions(httpIntent);

        HttpRequestManager<String> httpRequestManager = new HttpRequestManager<String>();
        httpRequestManager.request(httpIntent, callBack, false, null);
    }

    // 获取最新节目的信息
    public void fetchNewReleaseInfo(IHttpRequest.IHttpRequestCallBack<String> callBack, int page,
                                    List<PluginNewRelease> pluginNewReleases) {

        // The page number is appended with "&", so the init URL from CommonConfig must already
        // contain a query.
        String url = CommonConfig.getNewReleaseUrl();
        url += "&pre=" + page;

        StringBuilder builder = new StringBuilder();
        // Show ids are joined with commas and the joined string is URL-encoded, so ids "a" and "b"
        // become "&showids=a%2Cb"; with a null or empty list no showids key is added and an empty
        // string is appended.
        if (pluginNewReleases != null && pluginNewReleases.size() > 0) {
            url += "&showids=";
            for (int i = 0; i < pluginNewReleases.size(); i++) {
                builder.append(pluginNewReleases.get(i).getPk_odshow());
                if (i != pluginNewReleases.size() - 1) {
                    builder.append(",");
                }
            }
        }

        //发送给服务器需要encode调
        url += URLEncoder.encode(builder.toString());

        Logger.d(TAG, "getNewReleaseInfo url = " + url);
        HttpIntent httpIntent = new HttpIntent(url);
        httpIntent.putExtra("method", "GET");
        applyDefaultOptions(httpIntent);

        HttpRequestManager<String> httpRequestManager = new HttpRequestManager<String>();
        httpRequestManager.request(httpIntent, callBack, false, null);
    }

    // 获取应用列表
    public void fetchAppList(IHttpRequestCallBack<String> callBack, String nextId, int pageSize, int screenSize) {

        // Only the page and screen sizes reach the URL; the first argument to getRankUrl is always
        // an empty string.
        String url = CommonConfig.getRankUrl("", pageSize, screenSize);
        Logger.d(TAG, "getAppListData url = " + url);

        HttpIntent httpIntent = new HttpIntent(url);
        httpIntent.putExtra("method", "GET");
        applyDefaultOptions(httpIntent);

        HttpRequestManager<String> httpRequestManager = new HttpRequestManager<String>();
        httpRequestManager.request(httpIntent, callBack, false, null);

    }

    // 上报播放记录
    public void uploadPlayInfo(IHttpRequest.IHttpRequestCallBack<String> callBack, List<PlayInfoBean> playInfoBeans) {
        // Sends the local play list to the sync endpoint as a POST form, without a cookie.
        String url = CommonConfig.getPlayListSyncUrl();

        HttpIntent httpIntent = new HttpIntent(url);
        httpIntent.putExtra("method", "POST");

        JSONArray jsonArray = new JSONArray();

        // Plugin entries are left out, so a list of one plugin and one normal item produces a
        // one-element array, and an empty list sends "[]".
        for (PlayInfoBean info : playInfoBeans) {

            if (!info.isPlugin()) { // 插件不需要上报

                JSONObject innerObj = new JSONObject();
                innerObj.put("id",info.getShowid());
                innerObj.put("paid",info.getPaid());
                innerObj.put("lvid",info.getLastepisode_videoid());
                jsonArray.add(innerObj);

            }

        }

        Logger.d(TAG, "jsonParam = " + jsonArray.toJSONString());
        httpIntent.putExtra("method", "POST");
        Map<String, String> params = new HashMap<String, String>();
        // The JSON array goes in the form field local_data; pid and guid go in the body because
        // this URL does not come from appendCommonParams.
        params.put("local_data", jsonArray.toJSONString());
        params.put("pid", "YOUR_PID");
        params.put("guid", AppInfo2.guid);
        httpIntent.setParams(params);
        applyDefaultOptions(httpIntent);

        HttpRequestManager<String> httpRequestManager = new HttpRequestManager<String>();
        httpRequestManager.request(httpIntent, callBack, false, null);

    }


    // 获取视频信息
    public void fetchVideoInfo(String videoid, IHttpRequest.IHttpRequestCallBack<String> callBack) {
        // appendCommonParams opens the query, so the video id is joined with "&id=" and is not
        // URL-encoded.
        StringBuilder builder = appendCommonParams(CommonConfig.getPlayUrl());

        //requestParams
        builder.append("&id=").append(videoid).trimToSize();

        // trimToSize only shrinks the builder's capacity; the text read here is the same.
        String url = builder.toString();
        Log.e(TAG,url + "  ");
        HttpIntent httpIntent = new HttpIntent(url);
        applyDefaultOptions(httpIntent);

        httpIntent.putExtra("method", "GET");

        HttpRequestManager<String> httpRequestManager = new HttpRequestManager<String>();
        // Uses the two-argument request overload, unlike the other String-result calls here, which
        // pass false and a null class.
        httpRequestManager.request(httpIntent, callBack);
    }

    // 获取默认的播放列表
    public void fetchPlayListDefault(IHttpRequestCallBack<String> callBack) {
        // Plain GET of the default play list with no cookie and no common parameters.
        String url = CommonConfig.getPlayListDefaultUrl();
        Logger.d(TAG, "getPlayListInfoDefaultData url = " + url);
        HttpIntent httpIntent = new HttpIntent(url);
        httpIntent.putExtra("method", "GET");
        applyDefaultOptions(httpIntent);

        HttpRequestManager<String> httpRequestManager = new HttpRequestManager<String>();
        httpRequestManager.request(httpIntent, callBack, false, null);
    }


    // 批量获取节目口碑信息
    public void fetchReputationInfo(IHttpRequest.IHttpRequestCallBack<String> callBack, List<ReputationInfo> reputationInfos) {
        // Requests reputation data for many shows in one call; the ids are joined and encoded the
        // same way as in fetchNewReleaseInfo.
        String url = CommonConfig.getReputationUrl();

        // With a null or empty list the URL is sent exactly as CommonConfig gives it.
        if (reputationInfos != null && reputationInfos.size() > 0) {
            url += "&showids=";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < reputationInfos.size(); i++) {
                builder.append(reputationInfos.get(i).getPk_odshow());
                if (i != reputationInfos.size() - 1) {
                    builder.append(",");
                }
            }

            // The comma separators are encoded too, so three ids "x", "y", "z" become "x%2Cy%2Cz".
            url += URLEncoder.encode(builder.toString());

        }

        Logger.d(TAG, "getReputationInfoData url = " + url);
        HttpIntent httpIntent = new HttpIntent(url);
        httpIntent.putExtra("method", "GET");
        applyDefaultOptions(httpIntent);

        HttpRequestManager<String> httpRequestManager = new HttpRequestManager<String>();
        httpRequestManager.request(httpIntent, callBack, false, null);

    }

    /**
     * Fetches page 1 of favourites, 30 per page, and stores them in the local play list database;
     * it is called after login once user data is present.
     */
    public IHttpRequest<RequestResultParser> fetchFavorPlayInfo() {
        StringBuilder builder = appendCommonParams(CommonConfig.getFavorUrl());
        builder.append("&pg=").append(1);//页码从第1页开始
        builder.append("&pz=").append(30);

        String url = builder.toString();
        IHttpRequest<RequestResultParser> hqm = new HttpRequestManager<RequestResultParser>();
        IHttpRequest.IHttpRequestCallBack callBack = new IHttpRequest.IHttpRequestCallBack<RequestResultParser>() {
            @Override
            public void onFailed(String msg) {
                Logger.e("getFaroi failed,  msg:" + msg);
                ToastUtils.showShort(AppContext2.getInstance(), msg);
            }

            @Override
            public void onSuccess(HttpRequestManager<RequestResultParser> httpRequestManager) {

                RequestResultParser model = httpRequestManager.getDataObject();
                if (model.success()) {
                    FavorPlayInfoResult playInfo = (FavorPlayInfoResult) model.getData(FavorPlayInfoResult.class);
                    if (playInfo != null) {
                        Logger.e("getFaroi success, code:" + model.code + " msg:" + model.msg + " >> " + playInfo.toString());
                        // The database write and the hint toast happen only when at least one item
                        // came back; an empty list is just logged.
                        if (playInfo.items.size() > 0) {
                            Logger.e("getFaroi success, playInfo size : " + playInfo.items.size());

                            PlayListManager.getInstance().savePlayListInfoToLocalDB(playInfo.items);
                            ToastUtils.showShort(AppContext2.getInstance(), R.string.favoi_hint);
                        } else {
                            Logger.e("getFaroi success, playInfo size is 0");
                        }

                    } else {
                        Logger.e("getFaroi success, playInfo is null. code:" + model.code + " msg:" + model.msg);
                    }


                } else {
                    onFailed(model.msg);
                }

            }

        };
        // Sends the stored cookie but does not capture a new one, since this call does not change
        // the session.
        hqm.request(buildIntentWithCookie(url, "GET", false), callBack, false, RequestResultParser.class);

        return hqm;
    }


    // 获取推荐列表
    public void fetchRecommendList(IHttpRequestCallBack<String> callBack) {

        // Unlike the other plain String fetchers, this one goes through buildIntentWithCookie, so
        // a logged-in user's cookie is attached.
        String url = CommonConfig.getRecommendUrl();
        Logger.d(TAG, "getRecommendDataList url = " + url);
        HttpRequestManager<String> httpRequestManager = new HttpRequestManager<String>();
        httpRequestManager.request(buildIntentWithCookie(url, "GET", false), callBack, false, null);
    }

}
