/*
 * Runs a phone-side remote control screen. It finds receiving devices on the Wi-Fi network,
 * connects to one, and sends finger gestures, buttons and voice input to it as remote commands,
 * while a liveness check probes every found device. Wi-Fi events, or a 5-second fallback, start
 * the search and the heartbeat. Search results are merged into a shared cached node list, and the
 * number of alive nodes decides between auto-connecting and showing the device list. Connection
 * callbacks and list updates synchronize on the activity, and uiHandler moves delayed or
 * cross-thread work onto the main thread through integer message codes.
 */
package com.youku.multiscreen.mobile.gesture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.yunzhisheng.vui.newchannel.INewChannelListener;
import cn.yunzhisheng.vui.newchannel.INewChannelOperate;
import cn.yunzhisheng.vui.recognizer.RecognizerTalk;

import com.youku.multiscreen.mobile.MobileMultiscreen;
import com.youku.multiscreen.mobile.R;
import com.youku.multiscreen.mobile.util.CommonUtils;
import com.youku.multiscreen.mobile.util.PreferenceUtil;
import com.youku.multiscreen.mobile.voicecontrol.RecognizerTalkListener;
import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.client.devmanager.serviceconnect.ServiceClientConnection;
import com.youku.multiscreensdk.client.engine.scenemodule.voicecontrol.VoiceControlClientScene;
import com.youku.multiscreensdk.client.silence.SilenceSetupEntryPoint;
import com.youku.multiscreensdk.common.scene.SceneType;
import com.youku.multiscreensdk.common.scene.remotectrl.IRemoteControl;
import com.youku.multiscreensdk.common.service.ConnectionListener;
import com.youku.multiscreensdk.common.servicenode.SearchState;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.servicenode.ServiceType;
import com.youku.multiscreensdk.common.statistics.EventType;
import com.youku.multiscreensdk.common.statistics.StatisManager;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.multiscreensdk.common.utils.wifi.DefaultWifiStateChangeListener;
import com.youku.multiscreensdk.common.utils.wifi.WifiHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own click listener, gesture listener, service-change listener for device searches
 * and connection listener, so search results, connection events and touch input all arrive at this
 * one object and share its fields and lock.
 */
public class GestureControllerActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener,
		MultiScreenClientService.ServiceChangeListener,
		ConnectionListener<ServiceClientConnection> {

	/**
	 * Length of the haptic feedback given after each gesture callback.
	 */
	private static final long VIBRATOR_MILLISECONDS = 300;
	private static final String TAG = "GestureControllerActivity";
	/**
	 * Channel data from the speech recognizer is forwarded to the device only when it contains
	 * this marker substring.
	 */
	private static final String TYPE_RESULT_VOICE = "PROTOCAL_TALK_RESULT";
	/**
	 * Connect timeout in milliseconds for each heartbeat probe; an unreachable node holds the
	 * heartbeat task for up to this long.
	 */
	private static final int SOCKET_TIMEOUT = 1000;
	/**
	 * Number of missed heartbeat intervals after which an alive node is declared dead: 6 ×
	 * PONG_INTERVAL (10000 ms) gives a threshold of 60000 ms.
	 */
	private static final int PONG_WAIT_COUNT = 6;
	/**
	 * Delay in milliseconds for the Wi-Fi fallback check, the no-device message and the
	 * conditional auto setup.
	 */
	private static final int DELAY_TIME = 5000;
	private static final int DELAY_SHORT_TIME = 2000;
	private Context mContext;
	
	public static final String KEY_EXTRA_POSITION = "key_extra_position";
	private static String helpUrl = "http://help.example/index/tvapphelper";
	private GestureDetector mGestureDetector;
	/**
	 * Source tag read from the launching intent. It is passed to every statistics report and every
	 * performed gesture.
	 */
	private String mSource;
	private List<ServiceNode> serviceNodeList;
	/**
	 * Working list of node wrappers that drives the device list, the connection checks and the
	 * heartbeat probes. It is replaced by a fresh clone of the cache on each merge.
	 */
	private ServiceNodeWrapperList serviceNodeWrapperList;
	private MultiScreenClientService mMultiScreenClientService;
	private VoiceControlClientScene mVoiceControlClientScene;
	/**
	 * Remote-control scene for the current node. Each new GesturePath is built around it, so it
	 * must be set before a path is created.
	 */
	private IRemoteControl remoteController;
	private ImageView mBtnBack;
	private ImageButton mBtnHelp;
	private ImageButton mBtn2dCode;
	private ImageView mBtnMicphone;
	private ImageButton mBtnMenu;
	private ImageView mBtnGestureBack;
	private ImageView mGestureImage;
	private ImageView mGestureGuide;
	private TextView mTvHelp;
	private ListView mDeviceList;
	private TextView mConnTitleStatus, mConnectionStatus;
	private ProgressBar mLoadingProgressBar;
	private View mViewDevices, mViewGesture, mFooterToolbar, mViewUserGuide,
			mViewHelpButtons, mListFooter;
	private Vibrator vibrator;
	private GesturePath mGesturePath;
	private Button mBtnRetry, mBtnHowToConnect;
	/**
	 * True only while updateConnectionStatus last applied CONNECTED. toggleDeviceList uses it to
	 * decide whether the device list may be hidden.
	 */
	private boolean isConnected;
	/**
	 * Set by onError when the failing connection is the current one. It makes the following
	 * onClose skip its handling once.
	 */
	private boolean isErrorBefore;
	/**
	 * Static, so one monitor thread is shared by every instance of this activity; stopHeartBeat
	 * resets it to null.
	 */
	private static MonitorThread monitorThread;
	private ServiceClientConnection serviceClientConnection;
	private ServiceNodeWrapperAdapter mServiceNodeWrapperAdapter;
	/**
	 * Touch listener that consumes every event, so touches on status and toolbar areas never reach
	 * onTouchEvent and are not read as gestures.
	 */
	private View.OnTouchListener cancelOnTouch;
	private TakeRunnable takeRunnable;
	/**
	 * Hand-off queue between the scheduled producer, which puts taskRunnable every interval, and
	 * the monitor thread, which takes it and runs it.
	 */
	private BlockingQueue<Runnable> blockingQueue;
	private Runnable putRunnable;

	private Runnable taskRunnable;
	private ScheduledExecutorService scheduleManager;
	/**
	 * Map from node id to the uptime of its last successful probe. It comes from
	 * MobileMultiscreen, so the times survive across instances of this activity.
	 */
	private Map<String, Long> heartBeatMap;
	/**
	 * Fixed delay between heartbeat rounds, in milliseconds; it is also the unit of the dead
	 * threshold.
	 */
	private static final long PONG_INTERVAL = 10000;

	/**
	 * CLOSING marks a close requested by connectDevice. onClose then calls doConnect for
	 * intentServiceNode and resets this to CLOSED.
	 */
	private CloseStatus closeStatus = CloseStatus.CLOSED;
	/**
	 * Tracks whether the activity is in the foreground. layoutConnected shows the microphone toast
	 * only when it is true.
	 */
	private boolean isForground = false;
	/**
	 * Allows the microphone help toast to be shown once per activity instance; layoutConnected
	 * clears it after the first showing.
	 */
	private boolean isToastShow = true;
	private long lastPongTime = SystemClock.elapsedRealtime();
	/**
	 * Connection found under the stored previous connection id. getPrevConnectedConnection
	 * refreshes it, and it is cleared when Wi-Fi drops.
	 */
	private ServiceClientConnection mPreConnection;
	/**
	 * Node that connectDevice was last asked to reach. It is kept so the connect can resume in
	 * onClose after an existing connection has been closed.
	 */
	private ServiceNode intentServiceNode;
	
    /**
     * Created on the thread that constructs the activity, the main thread, so every message below
     * runs there and may touch views. Heartbeat and search threads reach the UI only through it.
     */
    private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogManager.d(TAG, "msg.what = " + msg.what);
			switch (msg.what) {
			case 10:
				ServiceNode node = (ServiceNode) msg.obj;
				break;
			case 200:
				// no device found after the search delay
				layoutDeviceNotFound(
						false,
						getString(R.string.mts_label_no_device));
				break;
			case 500:
				// alive status of a device changed
				updateUIonServiceChange(serviceNodeWrapperList);
				break;

			case 300:
				// wifi state was not reported by the listener yet
				if (!wifiChangeLogicExecute) {
					if (CommonUtils
							.isWifiConnected(getApplicationContext())) {
						wifiChangeListener.onWifiConnected(null);
					} else {
						wifiChangeListener.onWifiDisconnected(null);
					}
				}
				break;
			// Sent 5 seconds after Wi-Fi connects, to start auto setup when that wait found
			// nothing.
			case 80:
				conditionSilenceSetup();
				break;
				
			// Sent by the retry button. When Wi-Fi is up, it starts auto setup with the gesture
			// entry point, fetching the service singleton if it is not yet set.
			case 90:
			    boolean isWifi = CommonUtils.isWifiConnected(getApplicationContext());
		        if(isWifi) {
		            if(mMultiScreenClientService == null){
                        mMultiScreenClientService = MultiScreenClientService.getInstance();
                    }
		            mMultiScreenClientService.getSearchStateByType(ServiceType.SDDP);
		            Bundle bundle = new Bundle();
		            bundle.putInt("key_silence_setup_entrypoint", SilenceSetupEntryPoint.ENTRY_GESTURE.getValue());
                    mMultiScreenClientService.startAutoSetup(getApplicationContext(), bundle);
		        }
	            break;
	            
			default:
				break;
			}
		}
	};

	/**
	 * Becomes true once either Wi-Fi callback has run or the retry button was pressed; message 300
	 * then does nothing, so the startup logic is not run twice.
	 */
	private boolean wifiChangeLogicExecute = false;
	/**
	 * Drives the screen from Wi-Fi state. On connect it searches and starts the heartbeat; on
	 * disconnect it forgets the previous connection and search state and shows the no-network
	 * layout.
	 */
	private DefaultWifiStateChangeListener wifiChangeListener = new DefaultWifiStateChangeListener() {

		@Override
		public void onWifiConnected(Intent intent) {
			super.onWifiConnected(intent);
			wifiChangeLogicExecute = true;
			// Gives the search 5 seconds to find play services before conditionSilenceSetup
			// decides whether auto setup is needed.
			uiHandler.sendEmptyMessageDelayed(80, DELAY_TIME);
			searchDevices();
			startHeartBeat();
		}

		@Override
		public void onWifiDisconnected(Intent intent) {
			super.onWifiDisconnected(intent);
			wifiChangeLogicExecute = true;
			// Clears the stored previous connection id and the cached reference, so nothing from
			// the old network is reused after reconnecting.
			PreferenceUtil.resetPrevConnectionId(GestureControllerActivity.this);
			mPreConnection = null;
			// Resets the shared searched-before flag that searchDevices sets.
			MobileMultiscreen.getInstance(mContext).haveSearchedBefore.set(false);
			mMultiScreenClientService.clearDefaultMDNSContext();
			updateUINoWifi();
		}
	};

	/**
	 * Starts auto setup with the gesture entry point only when the service has no searched nodes
	 * of the type that searchDevices looks for; a null list counts as empty.
	 */
	private void conditionSilenceSetup() {
		List<ServiceNode> list = 
				mMultiScreenClientService.getHaveSearchedServices(ServiceType.YOUKUPLAY);
		if (list == null || list.isEmpty()) {
			Bundle bundle = new Bundle();
	        bundle.putInt("key_silence_setup_entrypoint", SilenceSetupEntryPoint.ENTRY_GESTURE.getValue());
			mMultiScreenClientService.startAutoSetup(getApplicationContext(), bundle);
		}
	}

    /**
     * Reads the source, reports startup, builds the layout and starts listening for Wi-Fi.
     * Searching begins only from a Wi-Fi callback, the fallback message or the retry button.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to an empty source when the intent has no extras or no "from" key.
		mSource = CommonUtils.getString(getIntent().getExtras(), "from", "");
		StatisManager.getInstance().reportOperationLogForMobile(EventType.REMOTE_CONTROL_STARTUP.toString(),
				EventType.REMOTE_CONTROL_STARTUP.toString(), mSource);
		// Must run before setContentView, which initLayout calls next; the platform rejects window
		// feature requests once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		
		LogManager.d(TAG, "TestGestureControllerActivity : onCreate(), mSource = "
				+ mSource);
		initLayout();

		// The listener is registered here and released in onDestroy.
		WifiHelper.getInstance().startListenWifiStateChange(wifiChangeListener,
				this);
		// If no Wi-Fi callback arrives within 5 seconds, message 300 checks Wi-Fi directly and
		// calls the matching listener method itself.
		uiHandler.sendEmptyMessageDelayed(300,
				DELAY_TIME);
	}

	@Override
	protected void onResume() {
		// The foreground flag is set on resume and cleared on pause, so the microphone toast only
		// shows while the screen is visible.
		super.onResume();
		isForground = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		isForground = false;
	}

	/**
	 * A connection counts as open only when it is non-null, reports isOpen, and its node is an
	 * alive entry in serviceNodeWrapperList; a null connection yields false.
	 */
	private boolean isConnectionOpen(ServiceClientConnection conn) {
		boolean isConnectionOpen = false;
		boolean conn_not_null = conn != null;
		if (conn_not_null) {
			boolean isConnected = conn.isOpen();
			boolean include = serviceNodeWrapperList.containAliveNode(conn
					.getServiceNode());
			LogManager.d(TAG, "isConnectionOpen = " + (include && isConnected)
					+ " connId = " + conn.getConnectionId());
			isConnectionOpen = include && isConnected;
		} else {
			LogManager.d(TAG, "isConnectionOpen = " + false + " and isNull");
		}
		return isConnectionOpen;
	}

	/**
	 * Same test as isConnectionOpen, applied to mPreConnection; callers refresh that field through
	 * getPrevConnectedConnection first.
	 */
	private boolean isPreConnectionOpen() {
		boolean isConnectionOpen = false;
		boolean conn_not_null = mPreConnection != null;
		if (conn_not_null) {
			boolean isConnected = mPreConnection.isOpen();
			boolean include = serviceNodeWrapperList
					.containAliveNode(mPreConnection.getServiceNode());
			LogManager.d(TAG,
					"isPreConnectionOpen = " + (include && isConnected)
							+ " connId = " + mPreConnection.getConnectionId());
			isConnectionOpen = include && isConnected;
		} else {
			LogManager.d(TAG, "isPreConnectionOpen = " + false + " and isNull");
		}
		return isConnectionOpen;
	}

	/**
	 * Same test as isConnectionOpen, applied to the current serviceClientConnection. Most connect
	 * and layout decisions below depend on it.
	 */
	private boolean isCurrentConnectionOpen() {
		boolean isConnectionOpen = false;
		boolean conn_not_null = serviceClientConnection != null;
		if (conn_not_null) {
			boolean isConnected = serviceClientConnection.isOpen();
			boolean include = serviceNodeWrapperList
					.containAliveNode(serviceClientConnection.getServiceNode());
			LogManager.d(TAG,
					"isCurrentConnectionOpen = " + (include && isConnected)
							+ " connId = "
							+ serviceClientConnection.getConnectionId());
			isConnectionOpen = include && isConnected;
		} else {
			LogManager.d(TAG, "isCurrrentConnectidonOpen = " + false
					+ " and isNull");
		}
		return isConnectionOpen;
	}

	/**
	 * Back first hides the device list when it is shown over a live connection. Otherwise, for
	 * example while not connected, it leaves the activity as usual.
	 */
	@Override
	public void onBackPressed() {
		if (mViewDevices.getVisibility() == View.VISIBLE && isCurrentConnectionOpen()) {
			mViewDevices.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Looks up the connection stored under the saved previous connection id and also caches it in
	 * mPreConnection, so callers may use either the return value or the field.
	 */
	private ServiceClientConnection getPrevConnectedConnection() {
		String connID = PreferenceUtil
				.getPrevConnectionId(getApplicationContext());
		mPreConnection = mMultiScreenClientService
				.getConnectedServiceConnectionById(connID);
		return mPreConnection;
	}

	/**
	 * Starts an asynchronous search that reports back through onServiceChanged. It also handles
	 * results the service already holds right away, so known devices appear without waiting for
	 * the search.
	 */
	private void searchDevices() {
		LogManager.d(TAG, "GestureControllerActivity : searchDevices() new search");
		mMultiScreenClientService.searchServicesByType(ServiceType.YOUKUPLAY,
				this);
		searchServicesByType(ServiceType.YOUKUPLAY);
		MobileMultiscreen.getInstance(mContext).haveSearchedBefore.set(true);
	}

	/**
	 * Binds views and listeners, takes the cached node list, and sets up the gesture detector, the
	 * voice scene and the speech recognizer. onCreate calls it once, after requesting the window
	 * feature.
	 */
	private void initLayout() {
		setContentView(R.layout.mts_activity_gs_controller);
		isForground = true;
		cancelOnTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		// Until the first mergeServiceNode, this field refers to the cached list itself rather
		// than a clone.
		serviceNodeWrapperList = MobileMultiscreen.getInstance(mContext)
				.getCachedServiceNodeWrapperList();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The header consumes all touches so they never reach the gesture detector.
		findViewById(R.id.header).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		mBtnBack = (ImageView) findViewById(R.id.img_back);
		mConnTitleStatus = (TextView) findViewById(R.id.title_conn_status);
		mBtnHelp = (ImageButton) findViewById(R.id.btn_help);
		mBtn2dCode = (ImageButton) findViewById(R.id.btn_2d_code);
		mFooterToolbar = findViewById(R.id.footer);
		mBtnGestureBack = (ImageView) findViewById(R.id.btn_gesture_back);
		mBtnMicphone = (ImageView) findViewById(R.id.btn_voice_talk);
		mBtnMenu = (ImageButton) findViewById(R.id.btn_menu);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		mViewDevices = findViewById(R.id.layout_device_list);
		mDeviceList = (ListView) findViewById(R.id.device_list);

		mConnectionStatus = (TextView) findViewById(R.id.connection_status);
		// The footer holds the guide text, the help link and the retry and how-to-connect buttons;
		// it is inflated with no parent because the ListView attaches it as a footer.
		mListFooter = LayoutInflater.from(this).inflate(
				R.layout.mts_device_list_footer, null);
		mViewUserGuide = mListFooter.findViewById(R.id.user_guide);
		mTvHelp = (TextView) mListFooter.findViewById(R.id.help);
		mViewHelpButtons = mListFooter.findViewById(R.id.extra_functions);
		mBtnRetry = (Button) mListFooter.findViewById(R.id.btn_retry);
		mBtnHowToConnect = (Button) mListFooter
				.findViewById(R.id.btn_how_to_connect);
		mBtnRetry.setOnClickListener(this);
		mBtnHowToConnect.setOnClickListener(this);

		// Underlines the help text so it reads as a link.
		mTvHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvHelp.getPaint().setAntiAlias(true);
		mDeviceList.addFooterView(mListFooter);

		// Taps on a device row mark the node CONNECTING, refresh the list and start connecting.
		// The activity lock keeps this from interleaving with search or connection callbacks.
		mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position,
					long id) {
				synchronized (GestureControllerActivity.this) {
					int aliveUnconnectCount = serviceNodeWrapperList
							.getAliveUnConnectedServiceNodes().size();

					LogManager.d(TAG, " position = " + position
							+ " aliveUnConnectCount = " + aliveUnconnectCount);
					// Only positions below the number of alive, unconnected nodes are handled as
					// device rows; other positions only log. For example, with 2 such nodes,
					// positions 0 and 1 connect and position 2 is ignored.
					if (position < aliveUnconnectCount) {
						ServiceNodeWrapperAdapter.ServiceNodeHolder holder = (ServiceNodeWrapperAdapter.ServiceNodeHolder) view
								.getTag();
						ServiceNode node = holder.serviceNode.getServiceNode();
						LogManager.d(TAG, "Device item clicked : position = "
								+ position + " unconnected device number = "
								+ aliveUnconnectCount + " host = "
								+ node.getIpAddress() + ":" + node.getPort());
						// The status is set before connecting so the row shows CONNECTING at once;
						// setList repaints the adapter with the updated wrapper.
						serviceNodeWrapperList.setStatusByNode(node,
								ConnectionStatus.CONNECTING);
						mServiceNodeWrapperAdapter
								.setList(serviceNodeWrapperList);
						connectDevice(node);
					} else {
						LogManager
								.d(TAG, "invalid position = " + position
										+ " AliveUnconnectCount = "
										+ aliveUnconnectCount);
					}
				}
			}
		});

		mViewGesture = findViewById(R.id.layout_gesture);
		mGestureImage = (ImageView) findViewById(R.id.gesture_image);
		mGestureGuide = (ImageView) findViewById(R.id.gesture_guide);

		// Records in preferences that the user has opened the gesture screen.
		PreferenceUtil.setNotFreshUserOfGesture(this);

		mBtnBack.setOnClickListener(this);
		mConnTitleStatus.setOnClickListener(this);
		mBtnHelp.setOnClickListener(this);
		mBtn2dCode.setOnClickListener(this);
		mConnectionStatus.setOnTouchListener(cancelOnTouch);
		mFooterToolbar.setOnTouchListener(cancelOnTouch);
		mViewUserGuide.setOnTouchListener(cancelOnTouch);

		mBtnMenu.setOnClickListener(this);
		mTvHelp.setOnClickListener(this);
		mBtnGestureBack.setOnClickListener(this);
		// Returning true consumes the long click, so holding the microphone does nothing besides
		// the touch handling below.
		mBtnMicphone.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				LogManager.d(TAG, "onLongClick");
				return true;
			}
		});

		// Press-and-hold voice input: pressing starts recognition, and on release an upward slide
		// longer than 180 px cancels it, while anything else stops it and lets the result be sent.
		mBtnMicphone.setOnTouchListener(new View.OnTouchListener() {

			float downY = 0;
			float moveY = 0;
			// Vertical offset in raw pixels; negative values mean the finger moved up.
			private final float FLAG_Y = -180;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogManager.d(TAG, "onTouch " + event.getAction());
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// moveY starts out as the absolute downY. If no move event arrives before
					// release, moveY is still at least 0, which is above -180, so the input is
					// stopped rather than cancelled.
					downY = event.getRawY();
					moveY = downY;
					startRecognizer();
					LogManager
							.d(TAG, "MotionEvent.ACTION_DOWN y : " + downY);
					break;

				case MotionEvent.ACTION_MOVE:
					// Offset from the press point. A finger moved up by 200 px gives -200, below
					// FLAG_Y, so release cancels; a move of 100 px up gives -100, so release
					// stops.
					moveY = event.getRawY() - downY;
					break;

				case MotionEvent.ACTION_UP:
					// sliding the finger up past FLAG_Y cancels the voice input
					if (moveY > FLAG_Y) {
						stopRecognizer();
					} else {
						cancelRecognizer();
					}

					break;

				default:
					break;
				}
				// Returning false lets the view's own click and long-click handling still run.
				return false;
			}
		});
		// Receives activity touches through onTouchEvent and calls back into this activity's
		// onDown, onScroll, onFling and onSingleTapUp.
		mGestureDetector = new GestureDetector(this, this);
		mMultiScreenClientService = MultiScreenClientService.getInstance();
		// The voice-control scene is fetched with a null node; layoutConnected and onOpen later
		// point it at the active connection through setConnId.
		mVoiceControlClientScene = (VoiceControlClientScene) mMultiScreenClientService
				.getMultiScreenSceneBase(SceneType.VOICE_CONTROL, null);
		initTalkSDK();
	}

	/**
	 * Dispatches by view id. The menu and gesture-back buttons send commands only when
	 * mGesturePath exists, which means a connection has been set up.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.img_back) {
			finish();
		} else if (id == R.id.title_conn_status) {
			toggleDeviceList();
		} else if (id == R.id.btn_help) {
			openH5Help();
		} else if (id == R.id.btn_2d_code) {
			// Starting the scanner by action can throw when no app handles it; the user then gets
			// a toast instead of a crash.
			try {
				Intent qrcodeIntent = new Intent(
						"com.youku.action.QRCODE");
				startActivity(qrcodeIntent);
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtils.showTextToast(mContext,
						R.string.mts_label_no_qr_code_scanner);
			}
		} else if (id == R.id.btn_voice_talk) {
			// voice input is driven by the touch listener
		} else if (id == R.id.btn_menu) {
			if (mGesturePath != null) {
				mGesturePath.performGesture(EventType.KEY, GestureResult.MENU,
						onGestureDetectedListener, mSource, null, null);
			}
		} else if (id == R.id.help) {
			openH5Help();
		} else if (id == R.id.btn_retry) {
			// Retry shows the searching text and schedules the no-device layout for 5 seconds
			// later; handleServiceChange removes that message if devices turn up.
			mConnectionStatus.setText(R.string.mts_label_searching_device);
			uiHandler.sendEmptyMessageDelayed(
					200, DELAY_TIME);

			// Marks the Wi-Fi logic as done so a pending message 300 does not repeat the search.
			wifiChangeLogicExecute = true;
			searchDevices();
			// try to start heartbeat if it is dead.
			startHeartBeat();
			// Message 90 also starts auto setup when Wi-Fi is up.
			uiHandler.sendEmptyMessage(90);
		} else if (id == R.id.btn_how_to_connect) {
			Intent i = new Intent(this, MultiscreenHelp.class);
			i.putExtra("key_help_url", helpUrl);
			startActivity(i);
		} else if (id == R.id.btn_gesture_back) {
			if (mGesturePath != null) {
				mGesturePath.performGesture(EventType.KEY,
						GestureResult.BACK, onGestureDetectedListener,
						mSource, null, null);
			}
		}
	}

	private void openH5Help() {
		Intent i = new Intent(this, MultiscreenHelp.class);
		i.putExtra("key_help_url", helpUrl);
		startActivity(i);
	}

	/**
	 * Always shows the gesture area. The device list is hidden only if it is visible and the
	 * activity is connected; in every other case it ends up visible, so an unconnected user cannot
	 * dismiss it.
	 */
	private synchronized void toggleDeviceList() {
		mViewGesture.setVisibility(View.VISIBLE);

		boolean customVisible = mViewDevices.getVisibility() == View.VISIBLE;
		int visibilityCode = mViewDevices.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE;
		if (customVisible) {
			boolean isConnected = this.isConnected;
			if (isConnected) {
				mViewDevices.setVisibility(visibilityCode);
			} else {
				mViewDevices.setVisibility(View.VISIBLE);
			}
		} else {
			mViewDevices.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the searching layout, then processes the services the client service has already found
	 * for this type.
	 */
	private void searchServicesByType(ServiceType type) {
		layoutSearchingDevice();
		List<ServiceNode> services = mMultiScreenClientService
				.getHaveSearchedServices(type);
		handleServiceChange(services);
	}

	@Override
	public void onSearchStateChange(ServiceType serviceType,
			SearchState searchState) {

	}

	/**
	 * Called by the client service when a search's results change; it uses the same handling as
	 * the immediate pass in searchServicesByType.
	 */
	@Override
	public void onServiceChanged(List<ServiceNode> services) {
		LogManager.d(TAG, "Remove MessageWhat.MSG_UPDATE_NO_DEVICE_DELAY");
		handleServiceChange(services);
	}

	/**
	 * Nodes are merged into the shared cached list, and a clone is kept here. The clone shares the
	 * wrappers, so status changes made through this activity also reach the cache.
	 */
	private synchronized void mergeServiceNode(List<ServiceNode> services) {
		MobileMultiscreen.getInstance(mContext).getCachedServiceNodeWrapperList().mergeServiceNodeToWrapperNode(services);
		serviceNodeWrapperList = (ServiceNodeWrapperList) MobileMultiscreen.getInstance(mContext).getCachedServiceNodeWrapperList().clone();
	}
	
	/**
	 * Merges new results into the cache and, while on Wi-Fi, either schedules the no-device layout
	 * (for an empty or null list) or cancels it and posts a UI refresh. It logs whether it runs on
	 * the main thread, because it is reached both from searchDevices and from the service
	 * callback.
	 */
	private synchronized void handleServiceChange(List<ServiceNode> services) {
		LogManager.d(
				TAG,
				"onServiceChanged : services = "
						+ services
						+ " isUiThread = "
						+ (getMainLooper().getThread().getId() == Thread
								.currentThread().getId()));
		mergeServiceNode(services);
		this.serviceNodeList = services;
		boolean isWifiConnected = CommonUtils.isWifiConnected(this);
		if (isWifiConnected) {
			LogManager
					.d(TAG,
							"onServiceChanged() and wifi is connected. Wifi SSID = "
									+ CommonUtils.getCurrentWiFiSSID(mContext));
			// An empty result does not change the UI at once; message 200 fires after 5 seconds
			// unless a non-empty result removes it first.
			if (serviceNodeList == null || serviceNodeList.isEmpty()) {
				LogManager.d(TAG,
						"Add MessageWhat.MSG_UPDATE_NO_DEVICE_DELAY");
				uiHandler.sendEmptyMessageDelayed(
						200,
						DELAY_TIME);
			} else {
				// Devices were found, so any pending no-device layout is dropped.
				uiHandler.removeMessages(200);
				mPreConnection = getPrevConnectedConnection();
				boolean isPreConnectionOpen = isPreConnectionOpen();
				if (isPreConnectionOpen) {
					LogManager.d(TAG, "reuse mPreconnection...");
					// An open previous connection whose node is still alive becomes the current
					// one, so updateUIonServiceChange can show it as connected without
					// reconnecting.
					serviceClientConnection = mPreConnection;
				}
				// Posted because this method may run off the main thread and the refresh touches
				// views.
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						updateUIonServiceChange();
					}
				});
			}
		} else {
			LogManager
					.d(TAG,
							"onServiceChanged no wifi, not handle it here , but in onWifiDisconnected()");
		}
	}

	/**
	 * Handler version of the refresh, run for message 500 when the heartbeat changes a node's
	 * alive status. Unlike the no-argument version, it schedules the no-device layout when no node
	 * is alive.
	 */
	public synchronized void updateUIonServiceChange(
			ServiceNodeWrapperList serviceNodeWrapperList) {
		mServiceNodeWrapperAdapter = new ServiceNodeWrapperAdapter(this,
				serviceNodeWrapperList, uiHandler);
		mDeviceList.setAdapter(mServiceNodeWrapperAdapter);

		// The list is filtered to alive nodes, and that count picks the branch: none schedules the
		// no-device layout, exactly one is connected to, and several are listed.
		ServiceNodeWrapperList aliveServiceNodeWrapperList = serviceNodeWrapperList.getAllAliveServiceNodes();
		if (aliveServiceNodeWrapperList == null || aliveServiceNodeWrapperList.isEmpty()) {
			LogManager.d(TAG, "Add MessageWhat.MSG_UPDATE_NO_DEVICE_DELAY");
			uiHandler.sendEmptyMessageDelayed(
					200, DELAY_TIME);
		} else if(aliveServiceNodeWrapperList.size() == 1) {
			if (isCurrentConnectionOpen()) {
				// The open connection is kept only if it goes to the single alive node; otherwise
				// it is closed and that node is connected instead.
				if (serviceClientConnection.getServiceNode().equals(aliveServiceNodeWrapperList.get(0).getServiceNode())) {
					layoutConnected(serviceClientConnection);
					remoteController = (IRemoteControl) mMultiScreenClientService
							.getMultiScreenSceneBase(
									SceneType.REMOTE_CONTROL,
									serviceClientConnection.getServiceNode());
					mGesturePath = GesturePath.newInstance(this,
							remoteController);
					mMultiScreenClientService
							.setServiceConnectionListener(this);
					// Saving the id lets getPrevConnectedConnection find this connection again
					// after a restart or a new search.
					PreferenceUtil.setPrevConnectionId(getApplicationContext(),
							serviceClientConnection.getConnectionId());
					serviceNodeWrapperList.setStatusByNode(
							serviceClientConnection.getServiceNode(),
							ConnectionStatus.CONNECTED);
					// The adapter is rebuilt after the status change so the row shows CONNECTED.
					mServiceNodeWrapperAdapter = new ServiceNodeWrapperAdapter(
							this, serviceNodeWrapperList, uiHandler);
					mDeviceList.setAdapter(mServiceNodeWrapperAdapter);
				} else {
					serviceClientConnection.close();
					connectDevice(aliveServiceNodeWrapperList.get(0).getServiceNode());
				}
			} else {
				connectDevice(aliveServiceNodeWrapperList.get(0).getServiceNode());
			}
		} else {
			layoutListSearchedDevices(aliveServiceNodeWrapperList);
		}
	}
	
	/**
	 * Refresh posted by handleServiceChange. A single alive node is shown as connected if the
	 * current connection is open, or connected to otherwise; any other count, zero included, goes
	 * to the list layout, whose auto-connect schedules the no-device message when the list is
	 * empty.
	 */
	private synchronized void updateUIonServiceChange() {
		mServiceNodeWrapperAdapter = new ServiceNodeWrapperAdapter(this,
				serviceNodeWrapperList, uiHandler);
		mDeviceList.setAdapter(mServiceNodeWrapperAdapter);
		ServiceNodeWrapperList aliveServiceNodeWrapperList = serviceNodeWrapperList.getAllAliveServiceNodes();
		if(aliveServiceNodeWrapperList.size() == 1) {
			if (isCurrentConnectionOpen()) {
				layoutConnected(serviceClientConnection);
				remoteController = (IRemoteControl) mMultiScreenClientService
						.getMultiScreenSceneBase(
								SceneType.REMOTE_CONTROL,
								serviceClientConnection.getServiceNode());
				mGesturePath = GesturePath.newInstance(this,
						remoteController);
				mMultiScreenClientService
						.setServiceConnectionListener(this);
				PreferenceUtil.setPrevConnectionId(getApplicationContext(),
						serviceClientConnection.getConnectionId());
				serviceNodeWrapperList.setStatusByNode(
						serviceClientConnection.getServiceNode(),
						ConnectionStatus.CONNECTED);
				// Marks the connected node alive at once, rather than waiting for the next
				// heartbeat probe.
				serviceNodeWrapperList.setAliveStatusByNode(
						serviceClientConnection.getServiceNode(),
						AliveStatus.ALIVE);
				mServiceNodeWrapperAdapter = new ServiceNodeWrapperAdapter(
						this, serviceNodeWrapperList, uiHandler);
				mDeviceList.setAdapter(mServiceNodeWrapperAdapter);
			} else if(aliveServiceNodeWrapperList != null && aliveServiceNodeWrapperList.get(0) != null) {
				connectDevice(aliveServiceNodeWrapperList.get(0).getServiceNode());
			}
		} else {
			layoutListSearchedDevices(aliveServiceNodeWrapperList);
		}
	}

	/**
	 * Shows the device list. If the current connection's node is among the given alive nodes, the
	 * connection is kept and shown as connected; otherwise the connection is closed, if open, and
	 * an auto-connect target is chosen.
	 */
	private void layoutListSearchedDevices(
			ServiceNodeWrapperList serviceNodeWrapperList) {
		LogManager.d(TAG, "layoutListSearchedDevices");
		mViewDevices.setVisibility(View.VISIBLE);
		mConnectionStatus.setVisibility(View.GONE);

		mViewUserGuide.setVisibility(View.VISIBLE);
		mViewHelpButtons.setVisibility(View.GONE);

		// The adapter set here is the one the caller just built from the full list, so the list
		// view shows all nodes, not only the alive subset passed in.
		mDeviceList.setAdapter(mServiceNodeWrapperAdapter);
		boolean isConnectionOpen = isCurrentConnectionOpen();
		if (isConnectionOpen) {
			LogManager
					.d(TAG,
							"serviceClientConnection is open when searched multi device.");
            // The parameter shadows the field, so this checks membership in the alive subset the
            // caller passed.
            boolean isContain = serviceNodeWrapperList
					.containAliveNode(serviceClientConnection.getServiceNode());
            if(isContain){
                remoteController = (IRemoteControl) mMultiScreenClientService
                        .getMultiScreenSceneBase(SceneType.REMOTE_CONTROL,
                                serviceClientConnection.getServiceNode());
                mGesturePath = GesturePath.newInstance(this, remoteController);
                mMultiScreenClientService.setServiceConnectionListener(this);
                PreferenceUtil.setPrevConnectionId(getApplicationContext(),
                        serviceClientConnection.getConnectionId());
                layoutConnected(serviceClientConnection);
                serviceNodeWrapperList.setStatusByNode(
                        serviceClientConnection.getServiceNode(),
                        ConnectionStatus.CONNECTED);
                mDeviceList.setAdapter(mServiceNodeWrapperAdapter);
            } else {
                // The connection is closed before auto-connecting, so the next onClose runs the
                // close handling for it.
                serviceClientConnection.close();
                handleAutoConnect(serviceNodeWrapperList);
            }
        }
        
		else {
			LogManager.d(TAG,
					"do auto connect when searched multi device.");
			handleAutoConnect(serviceNodeWrapperList);
		}
	}

	/**
	 * Prefers the first node, in list order, whose id is stored in the auto-connect preferences.
	 * Failing that it takes the first node, and with an empty list it schedules the no-device
	 * layout. For example, with nodes [A, B] and only B stored, B is connected.
	 */
	private void handleAutoConnect(ServiceNodeWrapperList serviceNodeWrapperList) {
		Set<String> autoConnServiceNodes = 
				PreferenceUtil.getServiceNodeIds(this);
		for(ServiceNodeWrapper sn : serviceNodeWrapperList) {
			if(autoConnServiceNodes.contains(sn.getId())){
				connectDevice(sn.getServiceNode());
				return;
			}
		}
        if(serviceNodeWrapperList.size() > 0) {
            connectDevice(serviceNodeWrapperList.get(0).getServiceNode());
        } else {
            uiHandler.sendEmptyMessageDelayed(200, DELAY_TIME);
        }
	}

	/**
	 * Shows the list area with the searching text and the user guide, and hides the retry and help
	 * buttons.
	 */
	private void layoutSearchingDevice() {
		mViewDevices.setVisibility(View.VISIBLE);
		mViewHelpButtons.setVisibility(View.GONE);
		mViewUserGuide.setVisibility(View.VISIBLE);
		mConnectionStatus.setText(R.string.mts_label_searching_device);
	}

	/**
	 * Applies the connected state: the title shows the device name, the list hides, and voice
	 * input is bound to this connection id. The first call while in the foreground shows the
	 * microphone hint toast.
	 */
	private void layoutConnected(ServiceClientConnection conn) {
		updateConnectionStatus(ConnectionStatus.CONNECTED, conn);
		mViewDevices.setVisibility(View.GONE);
		mViewUserGuide.setVisibility(View.VISIBLE);
		mViewHelpButtons.setVisibility(View.GONE);
		mConnectionStatus.setVisibility(View.GONE);
		mVoiceControlClientScene.setConnId(conn.getConnectionId());
		// The toast's y offset is the footer height minus the voice toast offset dimension, which
		// places it just above the footer toolbar.
		if (isForground && isToastShow) {
			isToastShow = false;
			CommonUtils
					.showTextToast(
							this,
							R.string.mts_label_micphone_help_toast,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0,
							getResources().getDimensionPixelSize(
									R.dimen.mts_footer_height)
									- getResources()
											.getDimensionPixelSize(
													R.dimen.mts_voice_toast_y_offset));
		}
	}

	/**
	 * Used by message 200. With Wi-Fi up it clears the node lists, sets the connected flag to the
	 * given value and shows the status text with the retry and help buttons; without Wi-Fi it
	 * shows the no-network layout instead.
	 */
	private synchronized void layoutDeviceNotFound(boolean conn,
			String currentDeviceName) {
		LogManager.d(TAG, "layoutDeviceNotFound");
		boolean isWifiConnected = CommonUtils.isWifiConnected(this);
		if (isWifiConnected) {
			LogManager.d(TAG, "serviceNodeList is empty");
			clearClientList();
			isConnected = conn;
			mConnectionStatus.setText(currentDeviceName);
			mConnectionStatus.setVisibility(View.VISIBLE);
			mConnTitleStatus.setText(R.string.mts_label_hint_unconnected);

			mViewDevices.setVisibility(View.VISIBLE);
			mViewUserGuide.setVisibility(View.GONE);
			mViewHelpButtons.setVisibility(View.VISIBLE);
			mServiceNodeWrapperAdapter = new ServiceNodeWrapperAdapter(this,
					serviceNodeWrapperList, uiHandler);

			mDeviceList.setAdapter(mServiceNodeWrapperAdapter);
		} else {
			updateUINoWifi();
		}
	}

	/**
	 * Switching devices is two-phased: if the previous or the current connection is open, it is
	 * closed with closeStatus set to CLOSING, and onClose later calls doConnect for the stored
	 * node. Only when nothing is open does it connect right away.
	 */
	private synchronized void connectDevice(ServiceNode serviceNode) {
		// Stored before anything else so onClose can resume the connect to this node after the
		// close completes.
		intentServiceNode = serviceNode;
		LogManager.d(TAG, "connectDevice serviceNode : " + serviceNode);
		mConnectionStatus.setVisibility(View.GONE);
		mPreConnection = getPrevConnectedConnection();
		// The previous connection is checked first; when both are open, only that one is closed
		// here.
		if (isPreConnectionOpen()) {
			closeStatus = CloseStatus.CLOSING;
			mPreConnection.close();
		} else if (isCurrentConnectionOpen()) {
			closeStatus = CloseStatus.CLOSING;
			serviceClientConnection.close();
		} else
			doConnect(intentServiceNode);
	}

	/**
	 * Asks the service for a connection to the node and binds the remote-control scene and this
	 * listener. An already open connection is shown as connected at once; otherwise the node is
	 * marked CONNECTING and open() is called, with onOpen finishing the work.
	 */
	private synchronized void doConnect(ServiceNode serviceNode) {
		LogManager.d(TAG,
				"do connect to node " + serviceNode.getIpAddress() + ":"
						+ serviceNode.getPort());
		serviceClientConnection = mMultiScreenClientService
				.getServiceConnection(serviceNode);
		remoteController = (IRemoteControl) mMultiScreenClientService
				.getMultiScreenSceneBase(SceneType.REMOTE_CONTROL, serviceNode);
		// Registering here routes onOpen, onClose, onError and onMessage for the new connection to
		// this activity.
		mMultiScreenClientService.setServiceConnectionListener(this);
		if (serviceClientConnection != null) {
			boolean isCurrentOpen = isCurrentConnectionOpen();
			if (isCurrentOpen) {
				layoutConnected(serviceClientConnection);
				mGesturePath = GesturePath.newInstance(this, remoteController);
				serviceNodeWrapperList.setStatusByNode(serviceNode,
						ConnectionStatus.CONNECTED);
				serviceNodeWrapperList.setAliveStatusByNode(
						serviceClientConnection.getServiceNode(),
						AliveStatus.ALIVE);
				PreferenceUtil.setPrevConnectionId(getApplicationContext(),
						serviceClientConnection.getConnectionId());
			} else {
				serviceNodeWrapperList.setStatusByNode(serviceNode,
						ConnectionStatus.CONNECTING);
				mServiceNodeWrapperAdapter.setList(serviceNodeWrapperList);
				updateConnectionStatus(ConnectionStatus.CONNECTING,
						serviceClientConnection);
				// Opening completes asynchronously through onOpen, or through onError and onClose
				// on failure.
				serviceClientConnection.open();
			}
		} else {
			// No connection could be obtained, so the title shows unconnected; the UN_CONNECTED
			// branch does not read the connection argument.
			updateConnectionStatus(ConnectionStatus.UN_CONNECTED,
					serviceClientConnection);
		}
	}

	/**
	 * Touches reach the gesture detector only while the gesture area is visible; otherwise they
	 * are consumed without effect.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogManager.d(TAG, "onTouchEvent");
		if (mViewGesture.getVisibility() == View.VISIBLE) {
			boolean hasTouchEvent = mGestureDetector.onTouchEvent(event);
			return hasTouchEvent;
		} else {
			return true;
		}
	}

	/**
	 * Starts a new path with the press point, which discards the points of the previous gesture.
	 * Returning false here does not block the later callbacks, since the activity passes every
	 * event to the detector.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		if (mGesturePath != null)
			mGesturePath.clearAndAddFirst(GesturePoint.newInstance(e.getX(),
					e.getY()));

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		LogManager.d(TAG, "onShowPress");
	}

	/**
	 * A tap is sent as a single click without any path analysis.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mGesturePath != null) {
			mGesturePath
					.performGesture(EventType.GESTURE, GestureResult.SINGLE_CLICK,
							onGestureDetectedListener, mSource, null, null);
		}

		return false;
	}

	/**
	 * Appends each scroll point with its distances, building the path that onFling classifies.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		if (mGesturePath != null)
			mGesturePath.add(GesturePoint.newInstance(e2.getX(), e2.getY(),
					distanceX, distanceY));

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * The path accumulated since onDown, together with the fling endpoints and velocities, is
	 * turned into a gesture result and sent to the device.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (serviceClientConnection != null) {
		LogManager.d(
				TAG,
				"conn is open=" + serviceClientConnection.isOpen()
						+ " host="
						+ serviceClientConnection.getServiceNode()
								.getIpAddress()
						+ ":"
						+ serviceClientConnection.getServiceNode().getPort()
						+ " mGesturePath ="
						+ (mGesturePath == null ? " null " : " not null"));
		}
		if (mGesturePath != null) {
			LogManager.d(TAG,
					"onFling_point = " + mGesturePath.size() + "e1.getX = "
							+ e1.getX() + " e1.getY() = " + e1.getY()
							+ "------e2.getX = " + e2.getX() + " e2.getY() = "
							+ e2.getY());
			GestureResult gestureResult = mGesturePath.getGestureResult(e1, e2,
					velocityX, velocityY);
			mGesturePath.performGesture(EventType.GESTURE, gestureResult,
					onGestureDetectedListener, mSource, e1, e2);
		}
		return false;
	}

	/**
	 * Shows a direction icon for each recognized gesture before the default handling.
	 * onGestureCallback then vibrates and clears the icon a second later.
	 */
	private OnGestureDetectedListener onGestureDetectedListener = new DefaultGestureDetectedListener() {
		public void onGestureLeft(MotionEvent e1, MotionEvent e2) {
			mGestureImage.setImageResource(R.drawable.mts_ic_gesture_left);
			super.onGestureLeft(e1, e2);
		}

		public void onGestureRight(MotionEvent e1, MotionEvent e2) {
			mGestureImage.setImageResource(R.drawable.mts_ic_gesture_right);
			super.onGestureRight(e1, e2);
		}

		public void onGestureUp(MotionEvent e1, MotionEvent e2) {
			mGestureImage.setImageResource(R.drawable.mts_ic_gesture_up);
			super.onGestureUp(e1, e2);
		}

		public void onGestureDown(MotionEvent e1, MotionEvent e2) {
			mGestureImage.setImageResource(R.drawable.mts_ic_gesture_down);
			super.onGestureDown(e1, e2);
		}

		public void onGestureBack(MotionEvent e1, MotionEvent e2) {
			mGestureImage.setImageResource(R.drawable.mts_ic_gesture_back);
			super.onGestureBack(e1, e2);
		}

		public void onGestureOK(MotionEvent e1, MotionEvent e2) {
			mGestureImage.setImageResource(R.drawable.mts_ic_gesture_press_in);
			super.onGestureOK(e1, e2);
		}

		public void onGestureMenu() {
			super.onGestureMenu();
		}

		public void onGestureCallback() {
			super.onGestureCallback();
			// Vibrates for 300 ms and schedules the icon to be cleared 1000 ms later; resource id
			// 0 clears the image.
			vibrator.vibrate(VIBRATOR_MILLISECONDS);
			mGestureImage.postDelayed(new Runnable() {

				@Override
				public void run() {
					mGestureImage.setImageResource(0);
				}
			}, 1000);
		}
	};

	/**
	 * Creates the recognizer first, because the channel operator is fetched from it; when the
	 * operator is absent, voice results have no route to the device.
	 */
	private void initTalkSDK() {
		createTalkRecognizer();
		mNewChannelOperator = (INewChannelOperate) mRecognizer
				.getOperate("OPERATE_NEW_CHANNEL");
		if (mNewChannelOperator != null) {
			initNewChannelListener();
			mNewChannelOperator.setListener(mNewChannelListener);
			mNewChannelOperator.stateChanged(1);
		}
	}

	/**
	 * Recognizer data that contains the result marker is sent to the device; other data is only
	 * logged.
	 */
	private void initNewChannelListener() {
		mNewChannelListener = new INewChannelListener() {

			@Override
			public void onSetChannelData(String rData) {
				LogManager.d(TAG, "onSetChannelData :" + rData);
				if (rData != null && rData.contains(TYPE_RESULT_VOICE)) {
					LogManager.d(TAG,
							"onSetChannelData , send to server : " + rData);
					sendVoiceMessageToServer(rData);
				}
			}
		};
	}

	private INewChannelListener mNewChannelListener;
	private INewChannelOperate mNewChannelOperator;
	private RecognizerTalk mRecognizer = null;
	/**
	 * Forwards each microphone volume level to the device through the voice scene.
	 */
	private RecognizerTalkListener mListener = new RecognizerTalkListener() {

		@Override
		public void onVolumeUpdate(int volume) {
			LogManager.d(TAG, "onVolumeUpdate : volume : " + volume);
			mVoiceControlClientScene.updateVolume(volume, null);
		}

	};

	/**
	 * Starts local recognition and remote voice input together. The remote call is made even when
	 * the recognizer is null, so the device still enters voice mode.
	 */
	private void startRecognizer() {
		LogManager.d(TAG, "startRecognizer");
		if (mRecognizer != null) {
			mRecognizer.start();
			StatisManager.getInstance().reportOperationLogForMobile(EventType.VOICE.toString(),
					EventType.VOICE_START.toString(), mSource);
		}
		mVoiceControlClientScene.startVoiceInput(null);
	}

	/**
	 * Ends recognition so a result can be produced; the recognizer's result then reaches the
	 * device through the channel listener.
	 */
	private void stopRecognizer() {
		LogManager.d(TAG, "stopRecognizer");
		if (mRecognizer != null) {
			mRecognizer.stop();
			StatisManager.getInstance().reportOperationLogForMobile(EventType.VOICE.toString(),
					EventType.VOICE_STOP.toString(), mSource);
		}
		mVoiceControlClientScene.stopVoiceInput(null);
	}

	/**
	 * Abandons recognition with no result and tells the device to cancel voice input.
	 */
	private void cancelRecognizer() {
		LogManager.d(TAG, "cancelRecognizer");
		if (mRecognizer != null) {
			mRecognizer.cancel();
			StatisManager.getInstance().reportOperationLogForMobile(EventType.VOICE.toString(),
					EventType.VOICE_CANCEL.toString(), mSource);
		}
		mVoiceControlClientScene.cancelVoiceInput(null);
	}

	/**
	 * Must run before initTalkSDK fetches the channel operator; the listener is attached before
	 * init.
	 */
	private void createTalkRecognizer() {
		mRecognizer = new RecognizerTalk(this);
		mRecognizer.setListener(mListener);
		mRecognizer.init();
	}

	/**
	 * Newlines are removed before sending; null or empty messages are dropped without a statistics
	 * report.
	 */
	private void sendVoiceMessageToServer(String message) {
		LogManager.d(TAG, "sendMessage : message : " + message);
		if (message != null && message.length() > 0) {
			String msg = message.replaceAll("\n", "");
			LogManager.d(TAG, "sendMessage : after message : " + msg);
			StatisManager.getInstance().reportOperationLogForMobile(EventType.VOICE.toString(),
					EventType.VOICE_INPUT.toString(), mSource);
			mVoiceControlClientScene.sendVoiceInfo(msg, null);
		}
	}

	/**
	 * Finishes a connect started by doConnect: it saves the id, binds voice and gestures, marks
	 * the node connected and alive, rebuilds the list, adds the node to the auto-connect set and
	 * shows the connected layout.
	 */
	@Override
	public void onOpen(ServiceClientConnection conn) {
		synchronized (GestureControllerActivity.this) {
			lastPongTime = SystemClock.elapsedRealtime();

			LogManager.d(TAG, "GestureControllerActivity onOpen ThreadId ="
					+ Thread.currentThread().getId() + "conn is open="
					+ conn.isOpen() + " host="
					+ conn.getServiceNode().getIpAddress() + ":"
					+ conn.getServiceNode().getPort());
			PreferenceUtil.setPrevConnectionId(getApplicationContext(),
					conn.getConnectionId());
			mVoiceControlClientScene.setConnId(conn.getConnectionId());
			// Uses the remoteController set in doConnect, so gestures go to the scene bound there.
			mGesturePath = GesturePath.newInstance(this, remoteController);
			serviceNodeWrapperList.setStatusByNode(conn.getServiceNode(),
					ConnectionStatus.CONNECTED);
			serviceNodeWrapperList.setAliveStatusByNode(conn.getServiceNode(),
					AliveStatus.ALIVE);
			mServiceNodeWrapperAdapter = new ServiceNodeWrapperAdapter(this,
					serviceNodeWrapperList, uiHandler);
			mDeviceList.setAdapter(mServiceNodeWrapperAdapter);
			// Adds this node to the preferred set that handleAutoConnect checks first.
			PreferenceUtil.addAutoConnServiceNodeId(this, conn.getServiceNode().getId());
			layoutConnected(conn);
		}
	}

	/**
	 * Marks the closed node unconnected. If the current connection is not open, it drops the
	 * gesture path and updates the layout through handleCloseStatus. A close requested by
	 * connectDevice then resumes with doConnect.
	 */
	@Override
	public void onClose(ServiceClientConnection conn) {

		synchronized (GestureControllerActivity.this) {
			LogManager.d(TAG, " onClose : isErrorBefore = " + isErrorBefore
					+ "conn is open=" + isConnectionOpen(conn) + " host="
					+ conn.getServiceNode().getIpAddress() + ":"
					+ conn.getServiceNode().getPort());
			// An onClose that follows an onError on the current connection skips the status and
			// reconnect handling, because
			// onError has already marked the node. isErrorBefore is reset at the end either way,
			// so only one close is skipped per error.
			if (isErrorBefore == false) {
				serviceNodeWrapperList.setStatusByNode(conn.getServiceNode(),
						ConnectionStatus.UN_CONNECTED);
				mServiceNodeWrapperAdapter.setList(serviceNodeWrapperList);

				// The closed connection may not be the current one, so a still-open current
				// connection keeps the gesture path.
				boolean isCurrentOpen = isCurrentConnectionOpen();
				if (isCurrentOpen) {
					LogManager
							.d(TAG,
									"onClose isCurrentConnectionOpen = true");
				} else {
					// Clearing the path makes the buttons and gestures do nothing until a new
					// connection creates another one.
					mGesturePath = null;
					handleCloseStatus(conn);
				}
				// a close requested by connectDevice continues with the pending connect
				switch (closeStatus) {
				case CLOSING:
					doConnect(intentServiceNode);
					break;
				default:
					break;
				}
				// Reset so a later, unrequested close does not trigger another connect.
				closeStatus = CloseStatus.CLOSED;
			}
			isErrorBefore = false;
		}
	}

	/**
	 * Decides the title and list visibility from the previous connection. With none, or when the
	 * closed connection is the previous one, the state is unconnected; when another, still open
	 * previous connection exists, it is shown as connected and the list is hidden.
	 */
	private synchronized void handleCloseStatus(
			ServiceClientConnection closedConn) {
		LogManager.d(TAG, "onClose handleCloseStatus");
		mPreConnection = getPrevConnectedConnection();
		if (mPreConnection == null) {
			LogManager.d(TAG, "-1");
			updateConnectionStatus(ConnectionStatus.UN_CONNECTED, closedConn);
			mViewDevices.setVisibility(View.VISIBLE);
		} else {
			// Connection ids are compared without regard to case. When the previous connection is
			// the one that closed, the list is shown only if the current connection is closed or
			// not open.
			if (closedConn.getConnectionId().equalsIgnoreCase(
					mPreConnection.getConnectionId())) {
				if (!this.serviceClientConnection.isClosed()
						&& isCurrentConnectionOpen()) {
					LogManager.d(TAG, "2");
					updateConnectionStatus(ConnectionStatus.UN_CONNECTED,
							closedConn);
				} else {
					updateConnectionStatus(ConnectionStatus.UN_CONNECTED,
							closedConn);
					mViewDevices.setVisibility(View.VISIBLE);
					LogManager.d(TAG, "1");
				}
			} else if (isPreConnectionOpen()) {
				// Another open previous connection remains, so the screen falls back to it as
				// connected.
				LogManager.d(TAG, "3");
				updateConnectionStatus(ConnectionStatus.CONNECTED,
						mPreConnection);
				mViewDevices.setVisibility(View.GONE);
			} else {
				LogManager.d(TAG, "4");
				updateConnectionStatus(ConnectionStatus.UN_CONNECTED,
						closedConn);
			}

		}
	}

	/**
	 * Messages from the device are only logged.
	 */
	@Override
	public void onMessage(ServiceClientConnection conn, String message) {
		LogManager.d(TAG, "GestureControllerActivity onMessage = " + message
				+ " ThreadId =" + Thread.currentThread().getId());
	}

	/**
	 * Returns true when there is no current connection or when the lost connection's id matches
	 * it, ignoring case; an error on any other connection returns false.
	 */
	private synchronized boolean isCurrentConnectionReallyLost(
			ServiceClientConnection lostConn) {
		boolean isCurrentConnectionreallyLost = true;
		if (serviceClientConnection != null) {
			if (lostConn.getConnectionId().equalsIgnoreCase(
					serviceClientConnection.getConnectionId())) {
				isCurrentConnectionreallyLost = true;
				LogManager.d(TAG,
						"isCurrentConnectionReallyLost = true");
			} else {
				isCurrentConnectionreallyLost = false;
				LogManager
						.d(TAG,
								"isCurrentConnectionReallyLost = false");
			}
		} else {
			LogManager.d(TAG, "isCurrentConnectionReallyLost = true");
		}
		return isCurrentConnectionreallyLost;
	}

	/**
	 * Only an error on the current connection, or with no current connection set, marks the node
	 * CONNECT_FAILED and the title unconnected. It sets isErrorBefore so the next onClose does not
	 * handle the status again.
	 */
	@Override
	public void onError(ServiceClientConnection conn, Exception ex) {
		LogManager.d(TAG, "GestureControllerActivity onError "
				+ ex.getMessage() + " ThreadId =" + Thread.currentThread().getId());
		synchronized (GestureControllerActivity.this) {
			boolean isReallyLost = isCurrentConnectionReallyLost(conn);
			if (isReallyLost) {
				isErrorBefore = true;
				serviceNodeWrapperList.setStatusByNode(conn.getServiceNode(),
						ConnectionStatus.CONNECT_FAILED);
				mServiceNodeWrapperAdapter.setList(serviceNodeWrapperList);
				updateConnectionStatus(ConnectionStatus.UN_CONNECTED, conn);
			} else {
				LogManager.d(TAG,
						"onError but not really Current connection lost.");
			}
		}
	}

	/**
	 * Clears the lists and shows the list area with the no-network text and the user guide.
	 */
	private void updateUINoWifi() {
		clearClientList();
		mConnTitleStatus.setText(R.string.mts_label_hint_unconnected);
		mViewDevices.setVisibility(View.VISIBLE);
		mConnectionStatus.setVisibility(View.VISIBLE);
		mConnectionStatus.setText(R.string.mts_label_no_network_available);

		mViewUserGuide.setVisibility(View.VISIBLE);
		mViewHelpButtons.setVisibility(View.GONE);
	}

	/**
	 * Clears whichever lists exist and resets the adapter to the emptied list. The adapter is
	 * attached to the list view only if none is set yet.
	 */
	private synchronized void clearClientList() {
		if (serviceNodeList != null) {
			serviceNodeList.clear();
		}
		if (serviceNodeWrapperList != null) {
			serviceNodeWrapperList.clear();
		}
		if (mServiceNodeWrapperAdapter != null) {
			mServiceNodeWrapperAdapter.setList(serviceNodeWrapperList);
		}
		if (mDeviceList.getAdapter() == null) {
			mDeviceList.setAdapter(mServiceNodeWrapperAdapter);
		}
	}

	/**
	 * Sets isConnected and the title text for the status. CONNECTED also builds a fresh gesture
	 * path from remoteController, so the command target follows the last bound scene.
	 */
	private synchronized void updateConnectionStatus(ConnectionStatus status,
			ServiceClientConnection conn) {
		switch (status) {
		case UN_CONNECTED:
			isConnected = false;
			mConnTitleStatus.setText(R.string.mts_label_hint_unconnected);
			break;
		case CONNECTING:
			isConnected = false;
			mConnTitleStatus.setText(String.format(
					getString(R.string.mts_label_connecting), conn
							.getServiceNode().getServiceName()));
			break;
		case CONNECTED:
			isConnected = true;
			mConnTitleStatus.setText(conn.getServiceNode().getServiceName());
			mGesturePath = GesturePath.newInstance(this, remoteController);
			break;
		// CONNECT_FAILED logs and falls through to the default branch, which shows unconnected.
		case CONNECT_FAILED:
			LogManager.d(TAG,
					"updateConnectionStatus to connect_failed.");
		default:
			isConnected = false;
			mConnTitleStatus.setText(R.string.mts_label_hint_unconnected);
			break;
		}
	}

	/**
	 * Reports the exit and releases the Wi-Fi listener and the heartbeat.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatisManager.getInstance().reportOperationLogForMobile(EventType.REMOTE_CONTROL_EXIT.toString(),
				EventType.REMOTE_CONTROL_EXIT.toString(), mSource);
		WifiHelper.getInstance().stopListenWfiStiateChange();
		stopHeartBeat();
		// Drops pending delayed messages such as 200, 300 and 80, so they cannot update views
		// after the activity is gone.
		uiHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * The three steps must run in this order: initHeartBeat creates the queue and the task, the
	 * monitor thread takes from that queue, and the schedule task fills it.
	 */
	public void startHeartBeat() {
		initHeartBeat();
		startMonitorThread();
		startScheduleTask();
	}

	/**
	 * Initializes each piece only when it is still null, so repeated calls from Wi-Fi events or
	 * retry reuse the same queue and task. The executor and the pong map come from
	 * MobileMultiscreen and are shared.
	 */
	public void initHeartBeat() {
		heartBeatMap = MobileMultiscreen.getInstance(mContext).getHeartBeatMap();
		if (blockingQueue == null) {
			blockingQueue = new LinkedBlockingQueue<Runnable>();
		}
		if (scheduleManager == null) {
			scheduleManager= MobileMultiscreen.getInstance(mContext).getScheduledService();
		}
		if (taskRunnable == null) {
			taskRunnable = new Runnable() {

				@Override
				public void run() {
					// Each probe result is handled under the activity lock, so it cannot interleave
					// with the connection callbacks or the list updates, which lock the same object.
					// The probe itself runs outside the lock, over the copy-on-write list's snapshot,
					// since each unreachable node can take up to SOCKET_TIMEOUT (1000 ms).
					ServiceNodeWrapperList nodes;
					synchronized (GestureControllerActivity.this) {
						nodes = serviceNodeWrapperList;

						LogManager.d(
								TAG,
								"HeartBeat: new task, nodes.size = "
										+ serviceNodeWrapperList.size()
										+ " values="
										+ String.valueOf(serviceNodeWrapperList));
					}
						for (ServiceNodeWrapper node : nodes) {
							String host = node.getIpAddress() + ":"
									+ node.getPort();
							LogManager
									.d(TAG, "HeartBeat:"+ host);
							boolean isServiceAlive = isServiceAlive(
									node.getIpAddress(), node.getPort(),
									SOCKET_TIMEOUT);
							synchronized (GestureControllerActivity.this) {
							if (isServiceAlive) {
								AliveStatus lastAliveStatus = node.getAliveStatus();
								// A node that answers and already has a pong time gets a new time;
								// it is switched to ALIVE, and the UI refreshed, only if it was
								// DEAD.
								if (heartBeatMap.containsKey(node.getId())) {
									heartBeatMap.put(node.getId(),
											SystemClock.uptimeMillis());
									if(AliveStatus.DEAD.equals(lastAliveStatus)) {
									    node.setAliveStatus(AliveStatus.ALIVE);
									    LogManager
						                .d(TAG, "HeartBeat:"+ host + " is re alive");
									    uiHandler.sendEmptyMessage(500);
									} else {
									    LogManager
	                                    .d(TAG, "HeartBeat:"+ host + " is alive");
									}
								} else {
									// The first successful probe of a node records its time and
									// marks it alive, and message 500 refreshes the list.
									heartBeatMap.put(node.getId(),
											SystemClock.uptimeMillis());
									node.setAliveStatus(AliveStatus.ALIVE);
									uiHandler.sendEmptyMessage(500);
								}
							} else {
							    // A node that has never answered counts its loss from this
							    // first failed probe.
							    Long lastPong = heartBeatMap.get(node.getId());
							    if (lastPong == null) {
							        lastPong = SystemClock.uptimeMillis();
							        heartBeatMap.put(node.getId(), lastPong);
							    }
								// Time since the last answer, in uptime milliseconds. For example,
								// with the last answer at 100000 and failing probes every 10 s or
								// more, the probe at 160000 sees 60000, which is not above the
								// threshold, and one at 170000 sees 70000, so the node becomes
								// DEAD.
								Long lostTime = SystemClock.uptimeMillis() - lastPong;
								if (AliveStatus.ALIVE.equals(node.getAliveStatus())) {
									// The threshold is 6 × 10000 = 60000 ms, so a short network
									// outage of a few rounds does not mark a node dead. Any status
									// other than ALIVE is left unchanged here.
									if(lostTime > PONG_WAIT_COUNT * PONG_INTERVAL) {
										node.setAliveStatus(AliveStatus.DEAD);
										LogManager.d(TAG, "HeartBeat:"+ host + " is dead");
										uiHandler.sendEmptyMessage(500);
										 // try to release resource.
		                                    if (serviceClientConnection != null && node.getId().equalsIgnoreCase(
		                                            serviceClientConnection.getServiceNode().getId())) {
		                                    LogManager
		                                            .d(TAG, 
		                                                    "begin to close " 
		                                                    + serviceClientConnection.getServiceNode().getIpAddress()
		                                                    + ":"
		                                                    + serviceClientConnection.getServiceNode().getPort());
		                                    // When the dead node is the current connection's node,
		                                    // the connection is closed, and the resulting onClose
		                                    // updates the title and list.
		                                    serviceClientConnection.close();
		                                    }
									} else {
									    LogManager
                                        .d(TAG, "HeartBeat:"+ host + " is lost one time. lostTime = " + lostTime/1000);
									}
								} else {
									LogManager
									.d(TAG, "HeartBeat:"+ host + " is already dead");
								}
							}
						}
					}
				}

			};
		}
	}

	/**
	 * Creates the take loop and the static daemon thread only when missing, and starts the thread
	 * only if it is not running. Thread.start on a thread that has already run throws, and the
	 * catch absorbs that.
	 */
	public void startMonitorThread() {
		if (takeRunnable == null) {
			takeRunnable = new TakeRunnable(blockingQueue);
		}
		if (monitorThread == null) {
			monitorThread = new MonitorThread(takeRunnable);
			monitorThread.setDaemon(true);
		}
		if (!monitorThread.isAlive()) {
			try {
				monitorThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Schedules the producer to start after 500 ms and repeat 10000 ms after each run ends. It is
	 * scheduled on every call, so each call adds another producer to the executor.
	 */
	public void startScheduleTask() {
		if (putRunnable == null) {
			putRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						if(taskRunnable != null){
							LogManager
							.d(TAG, "put taskRunnable");
							blockingQueue.put(taskRunnable);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			};
		}
		// With a fixed delay, a slow round does not bunch up: the next put is always at least 10 s
		// after the previous one finishes.
		scheduleManager.scheduleWithFixedDelay(putRunnable,
				500, PONG_INTERVAL, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stops the take loop, wakes the thread from its blocking take, and shuts down the shared
	 * scheduled executor.
	 */
	public void stopHeartBeat() {
		LogManager.d(TAG, "stop heart beat");
		if (monitorThread != null) {
			try {
				monitorThread.stopMonitor();
				// The interrupt makes take() throw InterruptedException; the loop catches it, sees
				// the cleared switch and exits.
				monitorThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				monitorThread = null;
			}
		}
	    if (scheduleManager != null) {
	            scheduleManager.shutdownNow();
	    }
	}

	/**
	 * Thread that keeps a reference to its TakeRunnable so stopMonitor can end the loop before the
	 * thread is interrupted.
	 */
	class MonitorThread extends Thread {
		private TakeRunnable runnable;

		public MonitorThread(TakeRunnable run) {
			super(run);
			this.runnable = run;
		}

		public void stopMonitor() {
			this.runnable.stop();
		}
	}

	/**
	 * Consumer loop: it blocks on the queue and passes each task to the shared scheduled executor,
	 * so the monitor thread itself never runs a probe.
	 */
	class TakeRunnable implements Runnable {
		private AtomicBoolean switcher = new AtomicBoolean(true);
		private BlockingQueue<Runnable> blockingQueue;

		public TakeRunnable(BlockingQueue<Runnable> blockingQueue) {
			this.blockingQueue = blockingQueue;
		}

		@Override
		public void run() {
			// The switch is checked once per task or interrupt, so stop takes effect only after
			// take() returns or is interrupted.
			while (switcher.get()) {
				try {
					LogManager
					.d(TAG, "take taskRunnable");
					Runnable runnable = blockingQueue.take();
					if (runnable != null) {
						try {
							// Exceptions from submitting the task, such as after the executor has
							// been shut down, are caught so the loop keeps running.
							MobileMultiscreen.getInstance(mContext).getScheduledService().execute(runnable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stop() {
			switcher.set(false);
		}
	}

	/**
	 * Reports a node alive when a TCP connect to host and port succeeds within the timeout. Any
	 * IOException, including a timeout, yields false, and the socket is closed in every case.
	 */
	public boolean isServiceAlive(String host, int port, int timeout) {
		LogManager.d(TAG, "detect isServiceAlive : "+host +  ":" + port);
		Socket socket = new Socket();
		InetSocketAddress point = new InetSocketAddress(host, port);
		boolean isAlive = false;
		try {
			socket.connect(point, timeout);
			LogManager.d(TAG, "success service is alive = " + host + ":" + port);
			isAlive = true;
		} catch (IOException e) {
			e.printStackTrace();
			LogManager.d(TAG, "failed adb is closed ip = " + host);
		} finally {
			// The socket is closed whether or not the connect succeeded, so no probe leaves an
			// open socket behind.
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return isAlive;
	}

}
