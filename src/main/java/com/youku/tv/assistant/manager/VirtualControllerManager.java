/*
 * Drives playback of a show on a remote player and keeps a controller screen up to date through
 * broadcasts. A play request goes from playVideo to createCurrentPlayInfo, which picks the video
 * id and resume point from local play records and then requests the video URL. The request result
 * is broadcast back to this same manager, whose onReceive picks a clarity URL; a handler message
 * then builds the metadata and calls play. Player listeners write position, duration, state and
 * volume into the shared currentPlayInfo, and they turn an end or an error into playNext. Play
 * records are saved at most once a minute while playing and on every stop, then uploaded when a
 * user cookie exists; poster and blurred background load in two chained background tasks cached by
 * show id.
 */
package com.youku.tv.assistant.manager;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest.IHttpRequestCallBack;
import com.baseproject.utils.Profile;
import com.youku.multiscreensdk.common.utils.CommonUtils;
import com.youku.multiscreensdk.common.utils.JsonUtils;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.HttpImageFetcher;
import com.youku.tv.assistant.common.HttpImageFetcher.FetchException;
import com.youku.tv.assistant.common.KeyValueMap;
import com.youku.tv.assistant.common.PlayRecordConverter;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.common.asynctask.CancellableTask;
import com.youku.tv.assistant.common.asynctask.CancellableTask.TaskStatus;
import com.youku.tv.assistant.common.asynctask.ManagedAsyncTask;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.PlayRecordItem;
import com.youku.tv.assistant.models.PlayRecordedItemHistory;
import com.youku.tv.assistant.models.RecommendResult;
import com.youku.tv.assistant.models.RequestResultParser;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.models.VideoUrlBean;
import com.youku.tv.assistant.models.VideoUrlBean.Language;
import com.youku.tv.assistant.player.BasePlayer;
import com.youku.tv.assistant.player.BasePlayer.OnErrorListener;
import com.youku.tv.assistant.player.BasePlayer.OnPlayEndListener;
import com.youku.tv.assistant.player.BasePlayer.OnPlayStartListener;
import com.youku.tv.assistant.player.BasePlayer.OnStateChangedListener;
import com.youku.tv.assistant.player.BasePlayer.PositionListener;
import com.youku.tv.assistant.player.BasePlayer.VolumeListener;
import com.youku.tv.assistant.player.PlayerFactory;
import com.youku.tv.assistant.player.PlayerType;
import com.youku.tv.assistant.statis.StatisManager2;
import com.youku.tv.assistant.utils.BitmapDecoder;
import com.youku.tv.assistant.utils.BlurHelper;
import com.youku.tv.assistant.utils.NetworkUtils;
import com.youku.tv.assistant.utils.PlayUrlEncrypter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lazily created singleton that also serves as the Handler callback for innerHandler. Because
 * the Handler is built without a Looper, it binds to the Looper of the thread that first calls
 * getInstance, and handleMessage runs on that thread.
 */
public class VirtualControllerManager extends AbstractBroadcastManager implements Handler.Callback {

	/**
	 * Key under which createExtraParams puts the device model (Build.MODEL) into the player
	 * metadata params.
	 */
	String EXTRA_DEVICE_TYPE = "extra_device_type";

	private static final String TAG = VirtualControllerManager.class.getSimpleName();
	
	public static final String RESOLUTION = "Resolution";
	
	/**
	 * 视频id
	 */
	public static final String EXTRA_VIDEO_ID = "extra_video_id";

	/**
	 * 播放阶段描述{期数，集，第几小节}	
	 */
	public static final String EXTRA_VIDEO_STG = "extra_video_stg";

	/**
	 * 清晰度
	 */
	public static final String EXTRA_VIDEO_CLARITY = "extra_video_clarity";
	
	/**
	 *请求语言	
	 */
	public static final String EXTRA_VIDEO_LANGUAGE = "extra_video_language";
	
	/**
	 *获取语言	
	 */
	public static final String EXTRA_VIDEO_LANGCODE = "EXTRA_VIDEO_LANGCODE";
	
	/**
	 * Metadata param key; createExtraParams always sets it to the string "true".
	 */
	public static final String EXTRA_IS_START_PROXY = "extra_is_start_proxy";
	/**
	 * 视频来源，播放统计用到
	 */
	public static final String EXTRA_VIDEO_FROM = "extra_video_from";
	
	/**
	 * Metadata key for the next video's title, taken from the server's next entry or, failing
	 * that, from the play list.
	 */
	public static final String EXTRA_NEXT_VIDEO_TITLE = "extra_next_video_title";
	
	/**
	 * Metadata key for the signed-in user id; it holds an empty string when there is no user info
	 * or the id is 0.
	 */
	public static final String EXTRA_USER_ID = "extra_user_id";
	
	/**
	 * Metadata key for a one-shot quality value from setSwitchVideoQuality, sent with the next
	 * metadata build and then cleared.
	 */
	public static final String EXTRA_SWITCH_VIDEO_QUALITY = "extra_switch_video_quality";

	public static final int REQUEST_CODE_MODE = 100;

	public static final int REQUEST_CODE_LANGUAGE = 101;
	
	/**
	 * Used only to post NOTIFY_TO_SET_URL_TO_DLNA, so readyToPlay runs from handleMessage instead
	 * of inside initPlayUrlByClarity.
	 */
	private final Handler innerHandler = new Handler(this);

	/**
	 * Message code that handleMessage answers with readyToPlay once curUrl has been set.
	 */
	private static final int NOTIFY_TO_SET_URL_TO_DLNA = 106;
	
	/**
	 * Filled by requestRecommendList with at most six items. getRecommendList returns this same
	 * list, so holders see it cleared and refilled in place.
	 */
	private ArrayList<ShowInfo> recommendList = new ArrayList<ShowInfo>();
	
	/**
	 * State of the item now playing, shared by the request callbacks, the player listeners and the
	 * record saving. It is reset() for each new play but never replaced, so it is never null here.
	 */
	private PlayInfo currentPlayInfo = new PlayInfo();
	
	/**
	 * Created on first need by initPlayer, which also wires all six listeners. seekTo and
	 * initPlayUrlByClarity use it without calling initPlayer, so they rely on an earlier call
	 * having created it.
	 */
	private BasePlayer basePlayer = null;
	
	/**
	 * One-shot value consumed and cleared by initMetadata.
	 */
	private String switchVideoQuality = null;
	
	private boolean isShowCircleImgInfo;

	/**
	 * The most recently started poster or blur task. Starting a task replaces the reference, so
	 * cancelAsyncTask can only reach the latest one.
	 */
	private CancellableTask<Object, ?, ?> asyncTask;
	
	private boolean isLoadingState = false;
	
	/**
	 * When true, createCurrentPlayInfo also records an explicit video id as defaultVideoId.
	 * createCurrentPlayInfo sets it true for a missing video id and for a show different from
	 * preShowId.
	 */
	public boolean isDefaultLanguage = true;

	/**
	 * Cleared together with curLanguages when a different show starts.
	 */
	public String defLangCode = null;
	
	/**
	 * Source of the local resume records that createCurrentPlayInfo reads.
	 */
	private PlayRecordManager playRecordManager; 
	
	/**
	 * 清晰度的集合
	 */
	private KeyValueMap<Integer, Integer> clarityMap;
	
	/**
	 * notifyUpdateDlnaStopPlay sends this as the update flag and then resets it to false, so each
	 * value is delivered once.
	 */
	private boolean isEpisodeChange;

	/**
	 * The single instance, created by syncInit.
	 */
	private static VirtualControllerManager playUrlManager;
	
	/**
	 * 当前电视支持的语言列表
	 */
	private List<Language> curLanguages;
	
	/**
	 * Show id that was current before the latest createCurrentPlayInfo call. The new show is
	 * compared with it to detect a change of show, both there and in the URL callback.
	 */
	private String preShowId = null;
	
	/**
	 * 获取单例
	 */
	public static VirtualControllerManager getInstance(){
		// The unsynchronized first check skips the lock once the instance exists. syncInit repeats
		// the check under the class lock, so two callers racing here still create only one
		// instance.
		if(playUrlManager == null){
			syncInit();
		}
		return playUrlManager;
	}
	
	private static synchronized void syncInit() {
		if(playUrlManager == null) {
			playUrlManager = new VirtualControllerManager();
		}
	}
	
	/**
	 * Builds the clarity map before any method can look a level up, and keeps the shared record
	 * manager for history queries.
	 */
	private VirtualControllerManager(){
		
		initClarityMap();
		
        playRecordManager = PlayRecordManager.getInstance();
	}
	
	/**
	 * When a video ends, the next one starts. playNext first saves the record of the ended video
	 * and then picks the next episode or play-list item.
	 */
	private OnPlayEndListener completionListener = new OnPlayEndListener() {
        @Override
        public void onPlayEnd(BasePlayer mp) {
            FileLogger.debug(TAG, "onCompletion ...");
            playNext();
        }
    };
	
    /**
     * Each position report updates currentPosition, tries to save the play record (the save itself
     * is throttled to once a minute), and tells the UI to refresh the position.
     */
    private PositionListener postionListener = new PositionListener() {
        @Override
        public void onPosition(long position) {
            currentPlayInfo.currentPosition = (int) position;
            saveOrUpdatePlayRecord(true, position, false);
            notifyUpdatePosition();
        }
        @Override
        public void onDuration(long duration) {
            FileLogger.debug(TAG, "onDuration ...");
            currentPlayInfo.duration = (int) duration;
            notifyUpdateDuration();
        }
    };
    
    /**
     * A playback error is handled like the end of a video and moves on to the next item. The false
     * return is handed back to the player.
     */
    private OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public boolean onError(BasePlayer mp, int what, int extra) {
            FileLogger.debug(TAG, "onError ...");
            playNext();
            return false;
        }
    };
    
    /**
     * Start of playback is reported only while defaultVideoId is non-empty. createCurrentPlayInfo
     * sets it from history, from a first episode, or from an explicit id on a new show or in
     * default-language mode.
     */
    private OnPlayStartListener preparedListener = new OnPlayStartListener() {
        @Override
        public void onPlayStart(BasePlayer player) {
            FileLogger.debug(TAG, "onPrepared ...");
            
            if (currentPlayInfo != null) {
                if (currentPlayInfo.defaultVideoId != null && !"".equals(currentPlayInfo.defaultVideoId)) {
                    
                    String vid = currentPlayInfo.defaultVideoId;
                    FileLogger.debug(TAG, "onPrepared ...currentPlayInfo.videoId = " + currentPlayInfo.videoId + ", currentPlayInfo.defaultVideoId=" + currentPlayInfo.defaultVideoId);
                    notifyUpdateDlnaStartPlay(currentPlayInfo.showId, currentPlayInfo.videoId);
                    
                    /**
                     * 统计真实播放
                     */
                    StatisManager2.getInstance().reportPlayRealVVStart(currentPlayInfo.videoUrlBean, currentPlayInfo.showId);
                    
                    // Uploads at the resume position. uploadPlayHistory returns without sending
                    // while duration is still 0, that is, before onDuration has reported.
                    uploadPlayHistory(currentPlayInfo.videoId, currentPlayInfo.startPosition, currentPlayInfo.duration);
                }
            }
        }
    };

    /**
     * The invalid state counts as stopped and is reported with the current show and video ids. Any
     * other state only refreshes the play/pause UI.
     */
    private OnStateChangedListener stateChangedListener = new OnStateChangedListener() {
        @Override
        public void onStateChanged(BasePlayer player, int state) {
            
        	// 0 为停止状态
        	if( state == BasePlayer.STATE_INVALID ){
        		 FileLogger.debug(TAG, "onStateChanged , STATE_STOPPED showid = " + currentPlayInfo.showId + ", videoId = " + currentPlayInfo.videoId);
        		 notifyUpdateDlnaStopPlay(currentPlayInfo.showId,currentPlayInfo.videoId);
        	} else { 
        	    notifyUpdatePlayOrPause();
        	}
        	
            FileLogger.debug(TAG, "onStateChanged , player.isPlaying() = " + player.isPlaying() + ", startPosition = " + currentPlayInfo.startPosition);
            
          
            if(player != null) {
                if (player.isPlaying()) {
                    // 跳转时间
                    if( currentPlayInfo.startPosition > 0 ){
                        // On the first playing report after a new video, seek to the resume point
                        // and then zero it, so later state changes do not seek again. Example:
                        // history.po 125000 gives startPosition 125, so playback jumps to 125.
                        seekTo(currentPlayInfo.startPosition);
                        currentPlayInfo.startPosition = 0;
                    }
                    // Requests the volume; the value comes back through volumnListener rather than
                    // being returned.
                    basePlayer.getVolume();
                }
            }
        }
    };
    
    /**
     * Stores the reported volume in currentPlayInfo and broadcasts ACTION_GET_VOLUME with no data.
     */
    private VolumeListener volumnListener = new VolumeListener() {
        @Override
        public void onVolumeChanged(int volume) {
            FileLogger.debug(TAG, "onVolumnChanged volumn : " + volume);
            currentPlayInfo.volume = volume;
            AppContext2.getInstance().getBroadcastManager().send("ACTION_GET_VOLUME", 1048576);
        }
    };
    
    /**
     * Maps clarity levels 1 to 4 to their label string resources. getValue turns a level into a
     * resource id, and getKey turns a saved resource id back into a level, as onReceive does with
     * the setting.
     */
    private void initClarityMap() {
		clarityMap = new KeyValueMap<Integer, Integer>();
		clarityMap.put(1, R.string.common_clarity_fluency);
		clarityMap.put(2, R.string.common_clarity_high);
		clarityMap.put(3, R.string.common_clarity_hd2);
		clarityMap.put(4, R.string.common_clarity_1080p);
	}
    
    /**
	 * 根据清晰度设置播放地址
	 * @param clarity 清晰度
	 */
	private void initPlayUrlByClarity(int clarity) {
		// Picks the stream for the level: 1 flv, 2 mp4, 3 hd2, 4 hd3. It falls back to flv, with
		// level 1, when that stream is missing, when its url is empty, or when the level is any
		// other number. Example: level 4 with no hd3 stream plays the flv url at level 1. With no
		// usable url at all, nothing is reported or played.
		if (currentPlayInfo.videoUrlBean != null) {
			// Resets the player state before the new url is applied; the player must already exist
			// at this point.
			basePlayer.setState(0);
			
			VideoUrlBean videoUrl = currentPlayInfo.videoUrlBean;
			
			String videoUrlStr = null;
			
			if (clarity == 1) {
				if (videoUrl.getM3u8_flv() != null) {
					videoUrlStr = videoUrl.getM3u8_flv().url;
				}
				
			} else if (clarity == 2) {
				if (videoUrl.getM3u8_mp4() != null) {
					videoUrlStr = videoUrl.getM3u8_mp4().url;
				}
				
			} else if (clarity == 3) {
				if (videoUrl.getM3u8_hd2() != null) {
					videoUrlStr = videoUrl.getM3u8_hd2().url;
				}
				
			} else if (clarity == 4) {
				if (videoUrl.getM3u8_hd3() != null) {
					videoUrlStr = videoUrl.getM3u8_hd3().url;
				}
				
			} else {
				if (videoUrl.getM3u8_flv() != null) {
					videoUrlStr = videoUrl.getM3u8_flv().url;
					clarity = 1;
				}
			}
			
			if (TextUtils.isEmpty(videoUrlStr)) {
				if (videoUrl.getM3u8_flv() != null) {
					videoUrlStr = videoUrl.getM3u8_flv().url;
					clarity = 1;
				}
			}
	
			// The chosen level is announced, then the url is encrypted using the bean's data. The
			// level and its label are stored before playback is scheduled.
			if (!TextUtils.isEmpty(videoUrlStr)) {
				notifyUpdateCurrentClarity(clarity);
				
				String finalVideoUrl = PlayUrlEncrypter.encryptUrl(videoUrlStr, videoUrl);
				currentPlayInfo.curUrl = finalVideoUrl;
				currentPlayInfo.clarityLevel = clarity;
				currentPlayInfo.clarity = clarityMap.getValue(clarity);
				
				FileLogger.error(TAG, "after after video url = " + finalVideoUrl);
				
				// Playback is started through the handler rather than directly, so readyToPlay
				// runs as a separate message after this method returns.
				if (innerHandler != null) {
					Message msg = innerHandler.obtainMessage();
					msg.what = NOTIFY_TO_SET_URL_TO_DLNA;
					innerHandler.sendMessageDelayed(msg, 0);
				}
			}
		}
	}
	/**
	 * 存放取出来的数据
	 */
	private void createCurrentPlayInfo(final PlayInfoBean playInfo, String videoid) {
		// Must read the old showId before reset(): that value is kept in preShowId and used to
		// detect a change of show. The method then chooses the video id and resume point, stores
		// them, and starts the URL, recommendation and poster requests. playInfo must not be null.
		FileLogger.debug(TAG, "createCurrentPlayInfo() _1 currentPlayInfo.showId = " + currentPlayInfo.showId + ", videoId = " + videoid + ", name = " + playInfo.showname);
		//记录ShowId
		if(currentPlayInfo.showId != null && !"".equals(currentPlayInfo.showId)){
			if(!currentPlayInfo.showId.equals(preShowId)){
				preShowId = currentPlayInfo.showId;  //记录ShowId
			}
		}
		
		// On a change of show, the language list and default language code are dropped and a
		// language update is broadcast with no data. playInfo.showid must be non-null here
		// whenever an old show exists.
		if (currentPlayInfo.showId != null && !playInfo.showid.equals(currentPlayInfo.showId)) {
			if (curLanguages != null) {
				curLanguages.clear();
				curLanguages = null;
				defLangCode = null;
			}
			
			AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER_UPDATE_LANGUAGE", 1048580);
		}
		// showId and playInfoBean stay null from here until they are set below, so nothing in
		// between may rely on them.
		currentPlayInfo.reset();

		PlayRecordedItemHistory history = queryHistoryRecord(playInfo.showid);
		PlayInfoBean historyPlayedInfo = queryHistoryPlayInfo(playInfo.showid);
        FileLogger.debug(TAG, "createCurrentPlayInfo() history = " + history);
		
        // With no video id, resume from the show's last record. Without a record, take the first
        // episode from the saved play-list entry or, failing that, from the request itself.
        if(TextUtils.isEmpty(videoid)){  //视频id为空
           FileLogger.debug(TAG, "createCurrentPlayInfo() videoid = null");
           isDefaultLanguage = true; 
           if(history != null && !TextUtils.isEmpty(history.v)){
                videoid = history.v;
                // The record holds milliseconds and startPosition holds whole units of 1000; for
                // example, 90500 becomes 90 by integer division.
                currentPlayInfo.startPosition = history.po/1000;
                currentPlayInfo.defaultVideoId = history.v;
            } else {
                currentPlayInfo.startPosition = 0;
                if (historyPlayedInfo != null) {
                    videoid = historyPlayedInfo.getFirstepisode_videoid();
                } else {
                    videoid = playInfo.getFirstepisode_videoid();
                }
                // A missing first-episode id leaves defaultVideoId at whatever value survived
                // reset().
                if( !(  videoid == null || "".equals(videoid) )){
                    currentPlayInfo.defaultVideoId = videoid;
                } else {
                    FileLogger.debug(TAG, "createCurrentPlayInfo() currentPlayInfo.defaultVideoId is null");
                }
            }
        }
        else {  //视频id不为空
            FileLogger.debug(TAG, "createCurrentPlayInfo() videoid != null , " + videoid + ", playInfo.showid = " + playInfo.showid + ", preShowId = " + preShowId);
           // An explicit id on a show other than the previous one becomes the default id and turns
           // default-language mode back on.
           if( playInfo.showid != null && !playInfo.showid.equals(preShowId)){
               currentPlayInfo.defaultVideoId = videoid;
               isDefaultLanguage = true;
           }
           
           if (isDefaultLanguage) {
        	   currentPlayInfo.defaultVideoId = videoid;
           }
           
           // Resume only when the record belongs to this same default video; otherwise start at 0.
           // Example: the record's v equals the chosen id and its po is 60000, so startPosition is
           // 60.
           if( history != null 
                   && (currentPlayInfo.defaultVideoId != null)
                   && currentPlayInfo.defaultVideoId.equals(history.v)){
               currentPlayInfo.startPosition = history.po/1000;
           } else {
               currentPlayInfo.startPosition = 0;
           }
        }
        // Set after the branches because reset() cleared them; the URL callback, the poster
        // request and the record saving all read these fields.
        currentPlayInfo.showId = playInfo.showid;
        currentPlayInfo.videoId = videoid;
        
		currentPlayInfo.playInfoBean = playInfo;
		FileLogger.debug(TAG, "createCurrentPlayInfo() _2 videoId = " + videoid + ", startPosition = " + currentPlayInfo.startPosition + ", defaultVideoId = " + currentPlayInfo.defaultVideoId + ", isDefaultLanguage = " + isDefaultLanguage + ", preShowId = " + preShowId);

		//读取视频播放地址
		prepareVideoUrl(currentPlayInfo);
		
		// These three requests run alongside the URL request; the poster request relies on the
		// showId and playInfoBean stored just above.
		notifyUpdateCirclePosterDefault();
		requestRecommendList(playInfo.getShowid());
		requestCircleImage();
	}
	
	private PlayRecordedItemHistory queryHistoryRecord(String showid) {
	    // A null show id yields null without querying the record manager.
	    if( showid == null ){
	        return null;
	    }
	    return  playRecordManager.getRecordHistory(showid);
	}
	
	private PlayInfoBean queryHistoryPlayInfo(String showid) {
	    // Converts the show's stored play-list record back into a PlayInfoBean; null when the id
	    // or the record is missing.
	    PlayInfoBean playInfo = null;
	    if( showid != null ){
	        PlayRecordItem record = playRecordManager.findRecord(showid);
	        if( record != null ){
	            playInfo = PlayRecordConverter.toPlayInfoBean(record);
	        }
	    }
	    return playInfo;
	}
	
	/**
	 * 创建视频标题
	 */
	private String createVideoTitle(PlayInfoBean playInfo, VideoUrlBean videoUrlBean) {
		// The title is the show name. For the cartoon and teleplay categories the stage is
		// appended as an episode, and for variety and documentary as an issue; categories are
		// matched against the localized strings. Example: a teleplay at stage 12 gives the name
		// followed by " 第12集". Returns null when either input is null.
		if (playInfo == null || videoUrlBean == null) {
			return null;
		}
		
		String cartoon = AppContext2.getInstance().getResources().getString(R.string.common_cartoon);
		String teleplay = AppContext2.getInstance().getResources().getString(R.string.common_teleplay);
		String variety = AppContext2.getInstance().getResources().getString(R.string.common_variety);
		String documentary = AppContext2.getInstance().getResources().getString(R.string.common_documentary);
		String showCategoryStr = playInfo.getShowcategory();
		StringBuilder sb = new StringBuilder(playInfo.showname);
		if(showCategoryStr != null){
			//动漫、电视剧
			if( cartoon.equals(showCategoryStr) || teleplay.equals(showCategoryStr) ){
				sb.append(" 第").append(videoUrlBean.stage).append("集").trimToSize();
				
			}else if( variety.equals(showCategoryStr) || documentary.equals(showCategoryStr) ){
				sb.append(" 第").append(videoUrlBean.stage).append("期").trimToSize();
			}            
		}
		return sb.toString();
	}
	
	/**
	 * 生成播放地址、标题、集、期等媒体参数
	 */
	private void initMetadata() {
		// Builds the metadata string handed to play from curUrl, the title and the extra params.
		// With no videoUrlBean, metadata keeps its current value.
		if (currentPlayInfo.videoUrlBean != null) {
			Map<String, String> params = createExtraParams(currentPlayInfo.videoUrlBean.vid, currentPlayInfo.videoUrlBean.stage, currentPlayInfo.clarityLevel);
			FileLogger.debug(TAG, "initMetadata() currentPlayInfo.videoUrls.next = " + currentPlayInfo.videoUrlBean.next);
			// The next title comes from the server's next entry when present, otherwise from the
			// play list; an empty title from the play list adds no key.
			if (currentPlayInfo.videoUrlBean.next != null && currentPlayInfo.videoUrlBean.next.title != null) {
			    FileLogger.debug(TAG, "initMetadata() currentPlayInfo.videoUrls.next.title = " + currentPlayInfo.videoUrlBean.next.title);
				params.put(EXTRA_NEXT_VIDEO_TITLE, currentPlayInfo.videoUrlBean.next.title);
			} else {
			    FileLogger.debug(TAG, "initMetadata() currentPlayInfo.videoUrls.next is null");
			    String nextVideoTitle = PlayListManager.getInstance().getNextPlayInfoTitle();
			    if (nextVideoTitle != null && !"".equals(nextVideoTitle)) {
			        params.put(EXTRA_NEXT_VIDEO_TITLE, nextVideoTitle);
			    }
			}
			
			// Consumed once: the quality value goes into this metadata only and is then cleared.
			if (switchVideoQuality != null && !"".equals(switchVideoQuality)) {
			    params.put(EXTRA_SWITCH_VIDEO_QUALITY, switchVideoQuality);
			    switchVideoQuality = null;
			}
			currentPlayInfo.metadata = CommonUtils.getMetaData(currentPlayInfo.curUrl, currentPlayInfo.videoTitle, "video/*", params);
		}		
	}
	
	/**
	 * 创建配置信息
	 * @param videoId
	 * @param stage
	 * @param clarity
	 */
	private Map<String, String> createExtraParams(String videoId, int stage, int clarity) {
		// A fresh map is built on every call. Stage and clarity are sent as decimal strings, so
		// stage 3 at clarity 2 gives "3" and "2". The play source is read from the static
		// StatisManager2.playFrom.
		Map<String, String> params = new HashMap<String, String>();
		params.put(EXTRA_VIDEO_ID, videoId);
		params.put(EXTRA_VIDEO_STG, String.valueOf(stage));
		params.put(EXTRA_VIDEO_CLARITY, String.valueOf(clarity));
		params.put(EXTRA_IS_START_PROXY, String.valueOf(true));
		params.put(EXTRA_VIDEO_FROM, StatisManager2.playFrom.name());
		params.put(EXTRA_DEVICE_TYPE, android.os.Build.MODEL);
		// A null userInfo and an id of 0 both produce an empty user id.
		long userId = (AppContext2.getInstance().userInfo==null ? 0 : AppContext2.getInstance().userInfo.id);
		if(userId == 0 || AppContext2.getInstance().userInfo==null){
			params.put(EXTRA_USER_ID,"");
		}else{
			params.put(EXTRA_USER_ID,String.valueOf(userId));
		}
		return params;
	}
	
	private void initVideoTitle(){
		String videoTitle = createVideoTitle(currentPlayInfo.playInfoBean, currentPlayInfo.videoUrlBean);
		currentPlayInfo.videoTitle = videoTitle;
		FileLogger.debug(TAG, "initVideoTitle videoTitle : " + videoTitle);
	}
	
	private void playVideo(PlayInfoBean playInfo, String videoid) {
		// A null bean does nothing. Otherwise the current video's record is saved as stopped, the
		// controller UI is reset, and the new play info is built, which starts the URL request.
		if(playInfo == null){
			return;
		}
		FileLogger.debug(TAG, "playVideo(),videoId = " + videoid + ", showId = " + playInfo.showid);
		stopByDlna();
		notifyUpdateControllerDefault();
		createCurrentPlayInfo(playInfo, videoid);
	}

	
	/**
	 * 请求播放地址
	 * @param playInfo
	 */
	private void prepareVideoUrl(final PlayInfo playInfo) {
	    // The UI gets the ids first; the URL result arrives later through the broadcast that
	    // onReceive handles.
	    Log.d(TAG, "prepareVideoUrl() playInfo = " + playInfo);
		//通知前端，videoId准备
		notifyUpdateVideoIdPrepared(playInfo.showId, playInfo.videoId);
		
		requestVideoUrlFromServer(playInfo.videoId);
	}
	
	
	
	/**
	 * 请求播放地址
	 * @param videoId 视频id
	 */
	public void requestVideoUrlFromServer(String videoId) {
	    // Asynchronous: on success the bean is stored and broadcast to
	    // ACTION_NOTIFY_VIRTUAL_CONTROLLER_MANAGER with code 1048580, which this manager's own
	    // onReceive turns into playback. On failure the error text is broadcast with 1048581.
	    RemoteApi api = new RemoteApi();
	    api.fetchVideoInfo(videoId, new IHttpRequestCallBack<String>() {

                @Override
                public void onSuccess(HttpRequestManager<String> request) {
                    String result = request.getDataString();
                    VideoUrlBean bean = parseVideoUrl(result);
                    Bundle data = new Bundle();
                    
                    // Assigned even when the bean is null, so a failed parse clears the previous
                    // bean.
                    currentPlayInfo.videoUrlBean = bean;
                    
                    if (bean != null) {
                        FileLogger.debug(TAG, " request success : vid  :  " + bean.vid + "  :  bean showid :   " + bean.showid + "   name : " + bean.title);
                        
                        // One flag per stream, true when that stream's entry exists.
                        bean.isSupportFlv = (bean.getM3u8_flv() != null)? true : false;
                        bean.isSupportMp4 = (bean.getM3u8_mp4() != null)? true : false;
                        bean.isSupportHd2 = (bean.getM3u8_hd2() != null)? true : false;
                        bean.isSupportHd3 = (bean.getM3u8_hd3() != null)? true : false;
                        data.putSerializable("data", bean);
                        
                        //设置当前视频语言
                        if (currentPlayInfo.showId != null && !currentPlayInfo.showId.equals(preShowId)) {
                        	if (bean.language != null && bean.language.size() > 0) {
                        		curLanguages = bean.language;
                        		for (int i = 0; i < bean.language.size(); i++) {
                        			if (bean.vid.equals(bean.language.get(i).vid)) {
                        				 data.putString("LANGUAGE_CODE", bean.language.get(i).langcode);
                                         data.putString("LANGUAGE_NAME", bean.language.get(i).lang);
                                         break;
                        			}
								}
                        		
                        		AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER_UPDATE_LANGUAGE", 1048580, data);
                        	}
                        }
                        
                        // Sent for every non-null bean, with or without language data; this
                        // broadcast is what reaches onReceive and starts playback.
                        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_VIRTUAL_CONTROLLER_MANAGER", 1048580, data);
                        
                    } else {
                        FileLogger.debug(TAG, "==========requestVideoUrlFromServer() bean is null.");
                    }
                 
                   return;
                }

                @Override
                public void onFailed(String error) {
                    FileLogger.debug(TAG, " requestVideoUrlFromServer failed.");
                    Bundle data = new Bundle();
                    data.putString("data", error);
                    AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_VIRTUAL_CONTROLLER_MANAGER", 1048581, data);
                }
	        
            });
	}
	
	/**
	 * Handles the result that requestVideoUrlFromServer and parseVideoUrl broadcast to this
	 * manager. For 1048580 the bean is stored again, and the saved clarity, kept as a label
	 * resource id, is mapped back to a level for initPlayUrlByClarity. For 1048581 the error text
	 * is shown as an invalid-video message. Other actions are ignored.
	 */
	@Override
	public void onReceive(String action, int resultCode, Bundle extraData) {
		if (action.equals("ACTION_NOTIFY_VIRTUAL_CONTROLLER_MANAGER")) {
			switch (resultCode) {
			case 1048580:
				VideoUrlBean videoUrlBean = (VideoUrlBean) extraData.getSerializable("data");
				currentPlayInfo.videoUrlBean = videoUrlBean;
				
				int savedClarity = AppContext2.getInstance().settings.getCurrentResolution();
				initPlayUrlByClarity(clarityMap.getKey(savedClarity));
				
				/* 统计点播 */
				StatisManager2.getInstance().reportPlayVVStart(videoUrlBean, currentPlayInfo.showId);
				break;

			case 1048581:
				//发送无效视频给前台
				String message = extraData.getString("data");
				// A null error text concatenates as "null" ahead of the hint.
				notifyUpdateInvalidVideo(message + "\n请推送其他节目");
				break;

			default:
				break;
			}
		}
		
	}

	/**
	 * Expects JSON with a "code" field. A missing code counts as -1. Any nonzero code broadcasts
	 * "msg" as a failure and returns null. A null or empty result fails the same way with no
	 * message; a result that is not an object makes parseObject throw.
	 */
	private VideoUrlBean parseVideoUrl(String result) {
	    VideoUrlBean videoUrlBean = null;
	    JSONObject jsonObject = JSON.parseObject(result);
	    int code = jsonObject != null && jsonObject.containsKey("code") ? jsonObject.getIntValue("code") : -1;
        if (code == 0) {
            // Only the data member is mapped to VideoUrlBean; with code 0 no failure broadcast is
            // sent.
            videoUrlBean = JsonUtils.parseObject(jsonObject.getString("data"), VideoUrlBean.class);
        } else {
            String errMsg = jsonObject != null ? jsonObject.getString("msg") : null;
            Bundle data = new Bundle();
            data.putString("data", errMsg);
            AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_VIRTUAL_CONTROLLER_MANAGER", 1048581, data);
        }
	    return videoUrlBean;
	}
	
	private boolean isCurrentVideo(String videoUrl){
		// True only when the player's url equals the url this manager last built. Empty urls never
		// match, so no record is saved before the first playback.
		if(TextUtils.isEmpty(videoUrl)){
			return false;
		}
		return videoUrl.equals(currentPlayInfo.curUrl);
	}
	
	private void initPlayer() {
	    // Creates the player once and registers every listener; later calls do nothing.
	    if (basePlayer == null) {
	        basePlayer = PlayerFactory.create(PlayerType.DLNA);
		      basePlayer.setOnPlayEndListener(completionListener);
		      basePlayer.setErrorListener(errorListener);
		      basePlayer.setPlayStartListener(preparedListener);
		      basePlayer.setStateChangedListener(stateChangedListener);
		      basePlayer.setPositionListener(postionListener);
		      basePlayer.setVolumeListener(volumnListener);
	    }
        }
        
    /**
     * Returns true for every message, unknown codes included, so the Handler treats them all as
     * handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case NOTIFY_TO_SET_URL_TO_DLNA:
            readyToPlay();
            break;

        default:
            break;
        }
        return true;
    }
	
	/**
	 * Order matters: the title must exist before initMetadata reads it, and the push-start notice,
	 * which also saves the episode, goes out before play. Errors thrown by play are only printed.
	 */
	private void readyToPlay() {

	    initPlayer();
	    initVideoTitle();
		initMetadata();
		
		notifyUpdatePushStart(currentPlayInfo.showId,currentPlayInfo.videoId);
	
        try {
            // The resume point is not passed here; the seek to startPosition happens later in the
            // state listener, once the player reports playing.
            basePlayer.play(currentPlayInfo.curUrl, currentPlayInfo.metadata, 0, 0, false, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
				
	}
	
	public boolean isPlaying(){
		return basePlayer!=null && basePlayer.isPlaying();
	}
	
	public boolean isPause(){
		return basePlayer!=null && basePlayer.isPaused();
	}
	
	
	/**
	 * With a null video id, createCurrentPlayInfo finds the episode and position from the show's
	 * record or its first episode.
	 */
	public void play(PlayInfoBean playInfo){
	    FileLogger.debug(TAG, "play ... ");
	    play(playInfo, null);
	}
	
	public void play(PlayInfoBean playInfo, String videoId){
	    FileLogger.debug(TAG, "play ... vid : " + videoId);
		playVideo(playInfo, videoId);
	}
	
	/**
	 * Resumes a paused player. Otherwise it restarts the current show, or the one saved in
	 * settings when nothing has played yet, always with a null video id so the resume record
	 * decides the episode.
	 */
	public void playOrStart(){
	    FileLogger.debug(TAG, "playOrPause......");
	    if(basePlayer == null){
	        initPlayer();
	    }
		
		if(isPause()){
			basePlayer.start();
		} else {
		    PlayInfoBean lastPlayInfo = null;
		    if (currentPlayInfo.playInfoBean == null) {
			    lastPlayInfo = AppContext2.getInstance().settings.getCurrentPlay();
			    playVideo(lastPlayInfo, null);
			} else {
			    lastPlayInfo = currentPlayInfo.playInfoBean;
			    playVideo(lastPlayInfo, null);
			}
		}
		FileLogger.debug(TAG, "playOrStart() end");
	}
	
	public void pause(){
	    // Creates the player if needed so that pause never meets a null player.
	    if(basePlayer == null){
	        initPlayer();
	    }
		if(basePlayer != null){
			basePlayer.pause();
		}
	}
	
	
	/**
	 * Prefers the previous episode that the server listed in the current bean, staying within the
	 * same show. Otherwise it asks the play list for the item before the current or last saved
	 * show and, if there is none, tells the UI. Unlike playVideo, the UI reset comes after
	 * createCurrentPlayInfo.
	 */
	public void playPreVideo() {
	    FileLogger.debug(TAG, "playPreVideo() start");
		stopByDlna();
		PlayInfoBean preplayInfo = null;
		String videoid = null;
		
		//当前播放信息为空时，通过上次播放的节目获取
		if( currentPlayInfo.videoUrlBean != null 
				&& currentPlayInfo.videoUrlBean.pre != null 
				&& !TextUtils.isEmpty(currentPlayInfo.videoUrlBean.pre.vid)) {
			videoid = currentPlayInfo.videoUrlBean.pre.vid;
			preplayInfo = currentPlayInfo.playInfoBean;
		}else{
			if (currentPlayInfo.playInfoBean == null) {
				preplayInfo = AppContext2.getInstance().settings.getCurrentPlay();
				preplayInfo = PlayListManager.getInstance().getPrePlayInfo(preplayInfo);
			} else {
				preplayInfo = PlayListManager.getInstance().getPrePlayInfo(currentPlayInfo.playInfoBean);
			}
			
			if ((preplayInfo == null) || (preplayInfo.showid == null)) {
			    notifyUpdateNoPlayPre();
				return;
			} 
		}
		
		createCurrentPlayInfo(preplayInfo, videoid);
		notifyUpdateControllerDefault();
		FileLogger.debug(TAG, "playPreVideo() end");
	}

	
	/**
	 * Mirrors playPreVideo using next, and is also what the end and error listeners call. Example:
	 * with bean.next.vid set, the same show bean is played with that vid. At the last episode, the
	 * play list's next item starts from its own resume record.
	 */
	public void playNext() {
	    FileLogger.debug(TAG, "playNext() start");
		stopByDlna();
		PlayInfoBean nextplayInfo = null;
		String videoid = null;
		
		//当前播放信息为空时，通过上次播放的节目获取
		if( currentPlayInfo.videoUrlBean != null 
				&& currentPlayInfo.videoUrlBean.next != null 
				&& !TextUtils.isEmpty(currentPlayInfo.videoUrlBean.next.vid)){
			videoid = currentPlayInfo.videoUrlBean.next.vid;
			nextplayInfo = currentPlayInfo.playInfoBean;
		} else {
			if (currentPlayInfo.playInfoBean == null) {
				nextplayInfo = AppContext2.getInstance().settings.getCurrentPlay();
				nextplayInfo = PlayListManager.getInstance().getNextPlayInfo(nextplayInfo);
			} else {
				nextplayInfo = PlayListManager.getInstance().getNextPlayInfo(currentPlayInfo.playInfoBean);
			}
			
			//下一个为空时返回
			if (nextplayInfo == null || nextplayInfo.showid == null) {
				notifyUpdateNoPlayNext();
				return;
			} 
		}
		
		createCurrentPlayInfo(nextplayInfo, videoid);
		notifyUpdateControllerDefault();
		FileLogger.debug(TAG, "playNext() end");
	}
	
	/**
	 * Passes the position straight to the player, which must already exist.
	 */
	public void seekTo(int position) {
		basePlayer.seekTo(position);
	}
	
	/**
	 * Returns the live shared object, so any change a caller makes alters the playback state.
	 */
	public PlayInfo getPlayInfo(){
		return currentPlayInfo;
	}
	
	
    /**
     * Sets both channels to the same value.
     */
    public void setVolumn(int volumn){
        initPlayer();
        basePlayer.setVolume(volumn, volumn);
    }

    /**
     * The value is delivered later through volumnListener, not returned.
     */
    public void getVolumn(){
        initPlayer();
        basePlayer.getVolume();
    }
    
    /**
     * Every notifyUpdate method sends ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER with code 1048576; the
     * flag string tells the kinds of update apart.
     */
    public void notifyUpdateControllerDefault(){
		Bundle data = new Bundle();
        data.putString("flag", "ui_controller_default");
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
	}
	
	/**
	 * 通知播放virtual controller清晰度
	 */
	public void notifyUpdateCurrentClarity(int clarity){
		Bundle data = new Bundle();
        data.putString("flag", "ui_current_clarity");
        // Sends the label resource id for the level, not the level itself.
        data.putInt("clarity", clarityMap.getValue(clarity));
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
	}
	
    public void notifyUpdateNoPlayPre() {
        Bundle data = new Bundle();
        data.putString("flag", "ui_no_play_pre");
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }

    public void notifyUpdateNoPlayNext() {
        Bundle data = new Bundle();
        data.putString("flag", "ui_no_play_next");
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }

    public void notifyUpdateVolumeMuteOrOK() {
        Bundle data = new Bundle();
        data.putString("flag", "ui_volume_mute_or_ok");
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }

    public void notifyUpdateInvalidVideo(String error) {
        Bundle data = new Bundle();
        data.putString("flag", "ui_invalid_video");
        data.putString("data", error);
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);    
    }

    public void notifyUpdateVideoIdPrepared(String showid, String videoid) {
        Bundle data = new Bundle();
        data.putString("flag", "ui_video_id_prepared");
        data.putString("vid", videoid);
        data.putString("show_id", showid);
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }

    public void notifyUpdatePushStart(String showid, String videoid) {
        // Besides notifying, this records the video id as the show's current episode, so every
        // readyToPlay has that side effect.
        ShowManager.getInstance().saveEpisode(videoid);
        FileLogger.error(TAG, " savePlayRecord ...... vid " + videoid);
        
		Bundle data = new Bundle();
        data.putString("flag", "ui_push_start");
        data.putString("vid", videoid);
        data.putString("show_id", showid);
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
        FileLogger.error(TAG, " savePlayRecord ...... ");
    }

    public void notifyUpdatePosition() {
        Bundle data = new Bundle();
        data.putString("flag", "ui_position");
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }

    public void notifyUpdateDuration(){
        Bundle data = new Bundle();
        data.putString("flag", "ui_duration");
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data); 
    }

    public void notifyUpdateDlnaStartPlay(String showid, String videoid){
        Bundle data = new Bundle();
        data.putString("flag", "ui_dlna_start_play");
        data.putString("vid", videoid);
        data.putString("show_id", showid);
        FileLogger.error(TAG, "notify start play");
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }

    public void notifyUpdateDlnaStopPlay(String showid, String videoid){
        Bundle data = new Bundle();
        data.putString("flag", "ui_dlna_stop_play");
        data.putString("vid", videoid);
        data.putString("show_id", showid);
        // The flag is sent with this stop notice and cleared below.
        data.putBoolean("update", isEpisodeChange);
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
        isEpisodeChange = false;
    }

    public void notifyUpdatePlayOrPause(){
        Bundle data = new Bundle();
        data.putString("flag", "ui_play_or_pause");
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }
    
    /**
     * 通知播放界面更新默认海报
     */
    public void notifyUpdateCirclePosterDefault() {
        Bundle data = new Bundle();
        data.putString("flag", "ui_circle_poster_default");
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }
    
    /**
     * 通知播放界面更新圆形海报
     */
    public void notifyUpdateCircleImg(String showId, boolean hasImg) {
        Bundle data = new Bundle();
        data.putString("flag", "ui_poster");
        data.putString("show_id", showId);
        data.putBoolean("update", hasImg);
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }
    
    /**
     * 通知播放界面更新模糊图片
     * @param showId
     */
    public void notifyUpdateBlurCircleImg(String showId) {
        Bundle data = new Bundle();
        data.putString("flag", "ui_blur_bg");
        data.putString("show_id", showId);
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }
    
    /**
     * 通知播放界面隐藏剧集列表界面
     */
    public void notifyUpdateCloseEpisodeLayout() {
        Bundle data = new Bundle();
        data.putString("flag", "ui_close_episode_layout");
        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
    }
    
    /**
     * Toggles play-list membership by show id: deletes when isInPlayList finds the show, otherwise
     * saves the current bean. Does nothing before anything has played.
     */
    public void addOrRemovePlayList() {
        if (currentPlayInfo.playInfoBean == null) {
            return;
        }
        boolean exists = isInPlayList();
        if (exists) {
            // 从列表删除
            PlayListManager.getInstance().deleteByBean(currentPlayInfo.playInfoBean);
        } else {
            // 加入列表
            PlayListManager.getInstance().savePlayInfoToLocalDB2(currentPlayInfo.playInfoBean);
        }
    }
    
    public boolean isInPlayList() {
        if (currentPlayInfo == null) {
        	return false;
        }
        PlayListManager manager = PlayListManager.getInstance();
        // Looks up currentPlayInfo.showId, which is null right after reset().
        boolean exists = manager.existsShowInDB(currentPlayInfo.showId);
        return exists;
    }
    
    /**
     * Makes no call to stop the player. It forces a record save at the current position, because
     * isStop bypasses the one-minute throttle, and does not rebuild the proxy url.
     */
    public void stopByDlna(){
    	saveOrUpdatePlayRecord(false, currentPlayInfo.currentPosition, true);
    }
    
    /**
     * Saves the record, resets the UI, keeps the current position as the resume point, and replays
     * the same bean at the new level; the seek happens once the player reports playing. Example:
     * at position 300, switching to 3 sets startPosition 300 and uses the hd2 url.
     */
    public void switchVideoClarity(int clarity) {
        stopByDlna();
        notifyUpdateControllerDefault();
        currentPlayInfo.startPosition = currentPlayInfo.currentPosition;
        initPlayUrlByClarity(clarity);
    }
    
    public void cancelAsyncTask() {
        // Only a running task is cancelled, and the field is cleared only in that case.
        if (asyncTask != null && asyncTask.getStatus() == TaskStatus.RUNNING) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }
    
    public void setIsLoading(boolean isLoading){
        this.isLoadingState = isLoading;
    }
    
    public boolean isLoading(){
        return isLoadingState;
    }
    
    public boolean isShowCircleImgInfo() {
        return isShowCircleImgInfo;
    }

    public void setShowCircleImgInfo(boolean isShowInfo) {
        this.isShowCircleImgInfo = isShowInfo;
    }

	/**
	 * 请求推荐节目
	 */
	public void requestRecommendList(String showId) {
	    // A successful reply with code 0 and items refills the list with at most the first six (10
	    // items give 6, 4 give 4) and notifies the UI. Any other successful reply still empties
	    // the list without notifying, and a failure leaves it untouched.
	    RemoteApi.fetchRecommendDefault(showId, new IHttpRequestCallBack<RecommendResult>() {

            @Override
            public void onSuccess(HttpRequestManager<RecommendResult> request) {
                RecommendResult recResult = request.getDataObject();
                if (recResult != null && recommendList != null) {
                	recommendList.clear();
                	if (recResult.code == 0 && recResult.data != null && recResult.data.items !=null && recResult.data.items.length > 0) {
            			int count = 6;
            			if (recResult.data.items.length < 6) {
            				count = recResult.data.items.length;
            			}
            			for (int i = 0; i < count; i++) {
            				recommendList.add(recResult.data.items[i]);
            			}
            			
            			Bundle data = new Bundle();
                        data.putString("flag", "ui_recommend");
                        AppContext2.getInstance().getBroadcastManager().send("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER", 1048576, data);
                	}
                }
            }

            @Override
            public void onFailed(String error) {
            }
        });
	}
	
	/**
	 * 请求图片
	 */
    public void executeRequestCircleImageDataTask(PlayInfoBean playInfo) {
        // Defaults: radius 20, no size so no scaled copy, the vertical thumbnail, and not the
        // mid-size one.
        executeRequestCircleImageDataTask(playInfo, 20, 0, 0, true, false);
    }   
    
    public void executeRequestCircleImageDataTask(PlayInfoBean playInfo, int radiu, int width, int height, boolean isVthumb, boolean isMidThumb) {
        // playInfo must be non-null; a null show id is only logged. Each started task replaces
        // asyncTask.
        if (playInfo.showid == null) {
            FileLogger.error("showid" + playInfo.toString());
        } else {
        	asyncTask = new CircleImageTask(this);
			asyncTask.execute(playInfo, radiu, width, height, isVthumb, isMidThumb);
        }
    }
   
    /**
     * 请求海报图片，缓存中已有时直接通知界面
     */
    private void requestCircleImage() {
        // With a cached poster, the UI is told at once with update false, then either the cached
        // blur is shown or the poster is fetched again to rebuild the blur. Without one, the fetch
        // notifies with update true and then blurs.
        if (Profile.getImageLoader().isContainValueInCache(currentPlayInfo.showId)) {
            notifyUpdateCircleImg(currentPlayInfo.showId, false);
            if (Profile.getImageLoader().isContainValueInCache(currentPlayInfo.showId + "ui_blur_bg")) {
                notifyUpdateBlurCircleImg(currentPlayInfo.showId);
            } else {
                executeRequestCircleImageDataTask(currentPlayInfo.playInfoBean);
            }
        } else {
            executeRequestCircleImageDataTask(currentPlayInfo.playInfoBean);
        }
    }
    
    /**
     * All fields are public and updated in place. Resume records store position times 1000, and
     * startPosition holds the record value divided by 1000.
     */
    public static final class PlayInfo implements Serializable {
		
		public PlayInfoBean playInfoBean;
		public String defaultVideoId;
		public VideoUrlBean videoUrlBean;	
		/**
		 * Label resource id, not the level; clarityLevel holds the level from 1 to 4.
		 */
		public int clarity;
		public String videoTitle;
		public String videoId;
		public String showId;
		public String metadata; 
		public String curUrl; //视频播放地址
		/**
		 * Stays -1 until the player first reports a volume.
		 */
		public int volume = -1;
		public int currentPosition; //当前播放时间
		public int duration; //视频时长时间
		
    	/**
    	 * 切换集、期时初始化开始播放时间，不为0的情况的是从播放记录指向过来的时候
    	 */
		public int startPosition;
		
		/**
		 * -1 means nothing has been saved since reset, which makes the next position report save.
		 */
		public long lastSaveTime = -1; // 最近保存播放记录的时间
		
		/**
		 * -1 until initPlayUrlByClarity chooses a stream.
		 */
		public int clarityLevel;
		
		public PlayInfo() {
			// Reads the settings, so the application context must be set up before the manager is
			// first created.
			clarity = AppContext2.getInstance().settings.getCurrentResolution();
			clarityLevel = -1;
		}
		
		/**
		 * Leaves defaultVideoId, clarity, clarityLevel and volume untouched, so they carry over
		 * into the next video.
		 */
		public void reset(){
		    FileLogger.debug(TAG, "reset...");
			videoTitle = null;
			videoId = null;
			showId = null;
			metadata = null;
			curUrl = null;
			startPosition = 0;
			currentPosition = 0;
			duration = 0;
			videoUrlBean = null;
			playInfoBean = null;
			lastSaveTime = -1;
		}
		
		public String toString(){
			StringBuffer sb = new StringBuffer();
			sb.append("currVideoTitle=").append(videoTitle)
			.append(",videoId=").append(videoId)
			.append(",showId=").append(showId)
			.append(",startPosition=").append(startPosition)
			.append(",currentPostion=").append(currentPosition)
			.append(",duration=").append(duration)
			.append(",curUrl=").append(curUrl);
			return sb.toString();
		}
	}
    
    /**
     * Downloads the poster in the background, caches the full-size bitmap under the show id, and
     * on completion hands the result to the blur task. Its fields carry the parameters from the
     * background step to onImageLoaded.
     */
    private static class CircleImageTask extends ManagedAsyncTask {

        int radiu;
        PlayInfoBean playInfoBean;
        int width;
        int height;
        boolean hasSize;
        
		public CircleImageTask(VirtualControllerManager manager) {
			super(manager);
		}

		@Override
		protected Bitmap doInBackgroundWithTarget(final Object manager, Object[] params) {
	        Bitmap bitmap = null;
	        try {
	            // The order must match the execute call: bean, radius, width, height, isVthumb,
	            // isMidThumb.
	            playInfoBean = (PlayInfoBean) params[0];
	            radiu = (Integer) params[1];
	            width = (Integer) params[2];
	            height = (Integer) params[3];
	            boolean isVthumb = (Boolean) params[4];
	            boolean isMidThumb = (Boolean) params[5];
	            
	            // A scaled copy is made only when both width and height are nonzero.
	            hasSize = (width == 0 || height == 0 ? false : true);
	            
	            // Vertical thumbnails use the mid or the normal url; otherwise the horizontal
	            // thumbnail url is used.
	            CharSequence urlTemplate= isVthumb ? (isMidThumb ? playInfoBean.getShow_mid_vthumburl() : playInfoBean.getShow_vthumburl()) : playInfoBean.getShow_thumburl();
	            HttpImageFetcher imageFetcher = HttpImageFetcher.get(urlTemplate);
	            // 15 seconds each for connecting and reading.
	            imageFetcher.setConnectTimeout(15 * 1000);
	            imageFetcher.setReadTimeout(15 * 1000);
	            if (imageFetcher.isOk() && playInfoBean != null && playInfoBean.getShowid() != null) {
	                byte[] original = imageFetcher.bytes();

	                if (original != null && original.length > 0) {
	                    //add into memory
	                    bitmap = BitmapDecoder.decodeBitmap(original, Bitmap.Config.RGB_565);
	                    // The full-size decode is cached before any scaling, so on this path the
	                    // cache holds the unscaled poster. With a size, the returned bitmap is a
	                    // second, scaled decode.
	                    Profile.getImageLoader().putByKey(playInfoBean.getShowid(), bitmap);

	                    if (hasSize) {
	                        bitmap = BitmapDecoder.decodeScaledBitmap(original, Bitmap.Config.RGB_565, width, height);
	                    }
	                }
	            }
	        } catch (FetchException e) {
	            e.printStackTrace();
	        }
	        return bitmap;
		}

		@Override
		protected void onPostExecuteWithTarget(Object manager, Object result) {
			VirtualControllerManager controller = (VirtualControllerManager) manager;
			onImageLoaded(controller, (Bitmap) result);
		}
		
		protected void onImageLoaded(VirtualControllerManager manager, Bitmap bitmap) {
	        if (bitmap != null) {
	            // Poster ready. The blur comes from the cache or is computed, with hasSize passed
	            // as the keepAspectRatio flag.
	            manager.notifyUpdateCircleImg(playInfoBean.showid, true);
	            
	            // 判断模糊背景是否已经存在
	            if (Profile.getImageLoader().isContainValueInCache(playInfoBean.showid + "ui_blur_bg")) {
	                manager.notifyUpdateBlurCircleImg(playInfoBean.showid);
	            } else {
	            	manager.executeBlurCircleImageTask(bitmap, playInfoBean.showid, radiu, hasSize);
	            }
	        }
	    }
    }
    
	/**
	 * Replaces asyncTask, so cancelAsyncTask now reaches the blur task instead of the poster task.
	 */
	public void executeBlurCircleImageTask(Bitmap bitmap, String showId, int radiu, boolean playScale) {
    	asyncTask = new BlurCircleTask(this);
		asyncTask.execute(bitmap, showId, radiu, playScale);
    }
	
    /**
     * Blurs the bitmap in the background and caches it under the show id plus "ui_blur_bg", the
     * key that requestCircleImage and onImageLoaded check.
     */
    private static class BlurCircleTask extends ManagedAsyncTask {

        String showId;
        int radiu;
        boolean keepAspectRatio;
        
		public BlurCircleTask(VirtualControllerManager manager) {
			super(manager);
		}

		@Override
		protected Void doInBackgroundWithTarget(Object manager, Object[] params) {
			return blurCircleImage((VirtualControllerManager)manager, params);
		}

		@Override
		protected void onPostExecuteWithTarget(Object manager, Object result) {
			VirtualControllerManager controller = (VirtualControllerManager) manager;
			onBlurFinished(controller, (Void) result);
		}
		
		protected Void blurCircleImage(VirtualControllerManager manager, Object... params) {
	        Bitmap bmp = null;
	        showId = (String) params[1];
	        radiu = (Integer) params[2];
	        keepAspectRatio = (Boolean) params[3];
	        
	        bmp = (Bitmap) params[0];
	        if (bmp != null) {
	            bmp = BlurHelper.blurBitmap(bmp, radiu, keepAspectRatio);
	            if (bmp != null) {
	                Profile.getImageLoader().putByKey(showId + "ui_blur_bg", bmp);
	            }
	        }
	        return null;
	    }
		
		protected void onBlurFinished(VirtualControllerManager manager, Void result) {
		    // The UI is notified even when the blur produced nothing.
		    manager.notifyUpdateBlurCircleImg(showId);
		}
    }
	
	public void uploadPlayHistory(String vid, int position, int duration) {
	    String cookie = AppContext2.getInstance().settings.getUserCookie();
	    
	    // A negative position or a non-positive duration is logged and dropped; without a cookie
	    // nothing is sent.
	    if(position < 0 || duration <= 0) {
	    	LogManager.d(TAG, "position or duration is invalide, position = " + position + " duration = " + duration);
	    	return;
	    }
	    
	    if(!TextUtils.isEmpty(cookie)) {
    	    LogManager.d(TAG, "input vid = " + vid + " position = " + position + " duration = " + duration);
    	    // Position 0 is sent as 1, and a position beyond COMPLETE_PERCENT of the duration is
    	    // sent as 0; the value goes out in milliseconds. Example: position 0 becomes 1 and is
    	    // reported as "1000".
    	    if(position == 0) {
    	        position = 1;
    	    } else {
    	        if (hasEndWatch(position, duration)) {
    	            position = 0;
    	        }
    	    }
    	    LogManager.d(TAG, "final vid = " + vid + " position = " + position + " duration = " + duration);
    	    
    	    RemoteApi api = new RemoteApi();
    	    IHttpRequestCallBack<RequestResultParser> callback = new IHttpRequestCallBack<RequestResultParser>() {

                @Override
                public void onSuccess(HttpRequestManager<RequestResultParser> request) {
                    try {
						LogManager.d(TAG, "upload play history dataString = " + URLDecoder.decode(request.getDataString(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                }

                @Override
                public void onFailed(String error) {
                	try {
						LogManager.d(TAG, "upload play history  error = " + URLDecoder.decode(error, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                }
                
            };
    	    api.reportEvent(vid, String.valueOf(position * 1000), callback);
	    } else {
	    	LogManager.d(TAG, "cookie is empty, current is not login, don't upload playhistory.");
	    }
    }
	
	private boolean hasEndWatch(int position, int duration) {
        // NetworkUtils.percent is compared strictly against the inherited COMPLETE_PERCENT.
        int percent = NetworkUtils.percent(position, duration);
        return percent > COMPLETE_PERCENT;
	}
	
	
	/**
	 * Saves and uploads only when the player holds the url this manager built and either no save
	 * has happened for a minute or isStop is set. The record uses defaultVideoId rather than
	 * videoId, the bean's stage (0 without a bean) and the position in milliseconds; for example,
	 * position 90 is saved as 90000. The position is also written back to currentPosition.
	 */
	private void saveOrUpdatePlayRecord(boolean needBuildProxyUrl,
			long position, boolean isStop) {
		if (basePlayer == null) {
			initPlayer();
		}
		String baseUrl = basePlayer.getPlayUrl();
		boolean isCurrentVideo = isCurrentVideo(baseUrl);
		// 更新保存播放记录
		boolean needSaveRecord = false;
		if (needSavePlayHistory()) {
			needSaveRecord = true;
		}
		if (isCurrentVideo && (needSaveRecord || isStop)) {
			String vid = currentPlayInfo.defaultVideoId;
			int stage = currentPlayInfo.videoUrlBean != null ? currentPlayInfo.videoUrlBean.stage
					: 0;

			currentPlayInfo.lastSaveTime = System.currentTimeMillis();
			currentPlayInfo.currentPosition = (int) position;
			int duration = currentPlayInfo.duration;
			FileLogger.debug(TAG, "saveOrUpdatePlayRecord ,vid: " + vid
					+ ", positioin : " + position);
			if (currentPlayInfo.playInfoBean != null) {
				FileLogger.debug(TAG, "saveOrUpdatePlayRecord playInfoBean : "
						+ currentPlayInfo.playInfoBean);
			}
			
			PlayRecordedItemHistory playRecordedItemHistory = new PlayRecordedItemHistory(
					vid, duration, (int) position * 1000, stage);
			PlayRecordManager.getInstance().addRecord(
					currentPlayInfo.playInfoBean, playRecordedItemHistory,
					needBuildProxyUrl);
			// 上报播放历史
			uploadPlayHistory(vid, (int) position, duration);
		}
		
	}
	
	private boolean needSavePlayHistory() {
		// The first report after reset always saves; after that, position reports save at most
		// once every 60 seconds.
		return currentPlayInfo.lastSaveTime == -1
				|| (System.currentTimeMillis() - currentPlayInfo.lastSaveTime) > 60 * 1000;
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter intentFileter) {
		// Only the first action is acted on by onReceive.
		intentFileter.addAction("ACTION_NOTIFY_VIRTUAL_CONTROLLER_MANAGER");
		intentFileter.addAction("ACTION_MULTISCREN_DLNA_CONNECTION_CHANGE");
	}

	/**
	 * 获取清晰度映射
	 */
	public KeyValueMap<Integer, Integer> getClarityMap() {
		return clarityMap;
	}
	
	/**
	 * 获取视频信息对象
	 */
	public VideoUrlBean getVideoUrlBean() {
		// Null-safe, although currentPlayInfo is never reassigned here.
		return currentPlayInfo == null ? null: currentPlayInfo.videoUrlBean;
	}
	
	public ArrayList<ShowInfo> getRecommendList(){
		return recommendList;
	}
	
	/**
	 * 获取当前电视支持的语言列表
	 */
	public List<Language> getCurLanguages() {
		// Set from the first video bean of a new show and cleared on a change of show; may be
		// null.
		return curLanguages;
	}
	
	public void setSwitchVideoQuality(String quality) {
	    // Read once by the next initMetadata and then cleared.
	    switchVideoQuality = quality;
	}
	
}
