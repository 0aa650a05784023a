/*
 * Turns touch gestures on a guide view into remote-control commands for a connected device, and
 * turns holding the mic button into voice input for it. At data setup the activity opens a
 * connection to the device's first remote node; if it is not open after three seconds, the next
 * node is tried. Connection callbacks post messages to the handler, which records the state,
 * updates the title and, once open, builds the GesturePath that every gesture and key button goes
 * through. GestureDetector callbacks feed touch points into that path, which classifies and sends
 * them, and the detected-gesture listener then vibrates and plays arrow or OK animations. Mic
 * touches drive the local recognizer and the remote voice scene together, and recognized text
 * comes back through the new-channel listener to be forwarded.
 */
package com.youku.tv.assistant.ui.activitys;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yunzhisheng.vui.newchannel.INewChannelListener;
import cn.yunzhisheng.vui.newchannel.INewChannelOperate;
import cn.yunzhisheng.vui.recognizer.RecognizerTalk;

import com.youku.base.log.LogManager;
import com.youku.multiscreen.mobile.gesture.DefaultGestureDetectedListener;
import com.youku.multiscreen.mobile.gesture.GesturePath;
import com.youku.multiscreen.mobile.gesture.GesturePoint;
import com.youku.multiscreen.mobile.gesture.GestureResult;
import com.youku.multiscreen.mobile.gesture.OnGestureDetectedListener;
import com.youku.multiscreen.mobile.voicecontrol.RecognizerTalkListener;
import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.client.devmanager.serviceconnect.ServiceClientConnection;
import com.youku.multiscreensdk.client.engine.scenemodule.voicecontrol.VoiceControlClientScene;
import com.youku.multiscreensdk.common.scene.SceneType;
import com.youku.multiscreensdk.common.scene.remotectrl.IRemoteControl;
import com.youku.multiscreensdk.common.service.ConnectionListener;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.statistics.EventType;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;

import java.util.List;

public class SimpleGestureControllerActivity extends BaseActivity implements
		OnGestureListener, OnClickListener {
	private final static String TAG = "SimpleGestureControllerActivity";
	public static final String KEY_EXTRA_POSITION = "key_extra_position";

	/**
	 * Used only to give a 300 ms buzz after each gesture is sent.
	 */
	private Vibrator vibrator;

	private ImageView mBtnGestureBack, mBtnMicphone, mBtnMenu;
	private ImageView mGestureImage, mGestureGuide, mGestureImageOK, mGestureImageOK_2;
	private View mViewGesture;
	private TextView mTitleTextView;
	private View mTitleLayout;

	private MultiScreenClientService mMultiScreenClientService;

	private VoiceControlClientScene mVoiceControlClientScene;

	private IRemoteControl remoteController;
	/**
	 * Stays null in this class and is handed unchanged to every performGesture call.
	 */
	private String mSource = null;
	/**
	 * Null until a connection opens and reset to null on close or error, so all gesture and key
	 * handlers do nothing while it is null.
	 */
	private GesturePath mGesturePath;

	private GestureDetector mGestureDetector;

	private AnimationSet animationSet1, animationSet2;
	private AnimationSet animationSet3;
	private ImageView mVoiceImage;
	private ImageView mGestureVoiceScale1;
	private ImageView mGestureVoiceScale2, mVoiceRecognize;
	private ImageView mGestureVoiceScale3;
	private RelativeLayout mGestureRelativeLayout;
	private Animation voiceRecognizeAnimation;

	private AnimationSet OKAnimation1, OKAnimation2;

	private final static long VIBRATOR_MILLISECONDS = 300;

	/**
	 * Delay in milliseconds before a connection attempt is checked and, if not open, the next node
	 * is tried.
	 */
	private static final int SOCKET_TIME_OUT = 3 * 1000;
	private static final int MSG_CONN_OPENED = 100;
	private static final int MSG_CONN_CLOSED = 101;
	private static final int MSG_CONN_ERRORED = 102;
	private static final int MSG_CONN_CONNECTING = 103;
	/**
	 * Its obj carries the ServiceNode whose attempt is being watched, so the handler can pick the
	 * node after it.
	 */
	private static final int MSG_CONN_MONITOR_TIMEOUT = 300;
	private static final int MSG_VOICE_ANIMATION_ONE = 200;
	private static final int MSG_VOICE_ANIMATION_TWO = 201;
	private static final int MSG_VOICE_ANIMATION_THREE = 202;
	private final static String TYPE_RESULT_VOICE = "PROTOCAL_TALK_RESULT";
	private final static int MSG_ANIMATION_GESTURE_OK = 400;

	private static final int GESTURE_MOVE_UP = 1;
	private static final int GESTURE_MOVE_DOWN = 2;
	private static final int GESTURE_MOVE_LEFT = 3;
	private static final int GESTURE_MOVE_RIGHT = 4;
	/**
	 * Longest distance in pixels an arrow image travels in its slide-and-fade animation.
	 */
	private static final int ANIMATION_MOVE_X_OR_Y = 88;
	private static final int ANIMATION_DURATION = 500;

	/**
	 * Holds the code of the last connection message the handler processed; the timeout case
	 * compares it with MSG_CONN_OPENED.
	 */
	private int connState = MSG_CONN_CLOSED;
	/**
	 * Candidate nodes of the connected device, kept for failover by getNextNode.
	 */
	private List<ServiceNode> serviceNodes;
	private ServiceClientConnection serviceClientConnection;

	/**
	 * Service name of the device's default node, written onto each node before a connection to it
	 * is opened.
	 */
	private String defaultConnectedtDLNAName = null;

	/**
	 * Created on the thread that builds the activity, so every message below, including those
	 * posted from connection callbacks, runs on that thread and may touch views.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONN_OPENED:
				connState = MSG_CONN_OPENED;
				connectionOpened();
				break;
			case MSG_CONN_CLOSED:
				connState = MSG_CONN_CLOSED;
				connectionClosed();
				break;
			case MSG_CONN_ERRORED:
				connState = MSG_CONN_ERRORED;
				connectionErrored();
				break;
			case MSG_CONN_CONNECTING:
				connState = MSG_CONN_CONNECTING;
				connectionConnecting();
				break;
			case MSG_VOICE_ANIMATION_ONE:
			case MSG_VOICE_ANIMATION_TWO:
			case MSG_VOICE_ANIMATION_THREE:
				startVoiceAnimation(msg.what);
				break;
			case MSG_CONN_MONITOR_TIMEOUT:
				// still not connected: try the next node, or report an error
				if (connState != MSG_CONN_OPENED) {
					// A timeout posted for an earlier attempt can fire after a later attempt has
					// started; it still moves on from the node it carries.
					ServiceNode serviceNode = (ServiceNode) msg.obj;
					ServiceNode node = getNextNode(serviceNode);
					if (node != null) {
						openConnection(node);
					} else {
						handler.obtainMessage(MSG_CONN_ERRORED).sendToTarget();
					}
				}
				break;
			case MSG_ANIMATION_GESTURE_OK:
				// Second half of the OK effect, posted 250 ms after the first ring starts so the
				// two rings are staggered.
				mGestureImageOK.startAnimation(OKAnimation2);
				
				break;
			default:
				break;
			}
		}
	};

	private OnTouchListener micTouchListener = new OnTouchListener() {

		// Raw screen Y recorded when the finger goes down on the mic button.
		float startY = 0;
		// Set to startY on ACTION_DOWN and to the signed vertical drag on each move, so negative
		// values mean the finger moved up.
		float deltaY = 0;
		// Upward drag of at least 180 pixels turns release into cancel instead of stop.
		private final float initialOffset = -180;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			LogManager.d(TAG, "onTouch " + event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw coordinates are used because the button does not move with the finger,
				// keeping the drag measure independent of the view.
				startY = event.getRawY();
				deltaY = startY;
				startVoiceAnimation();
				startRecognizer();
				LogManager.d(TAG, "MotionEvent.ACTION_DOWN y : " + startY);
				break;
			case MotionEvent.ACTION_MOVE:
				deltaY = event.getRawY() - startY;
				break;
			case MotionEvent.ACTION_UP:
				stopVoiceAnimation();
				// sliding far enough upwards cancels the voice input
				if (deltaY > initialOffset) {
					// Example: down at y 900, release at 760 gives deltaY -140, above -180, so
					// recognition is stopped and its result awaited; release at 650 gives -250, so
					// the input is cancelled.
					startVoiceRecongnizeAnimation();
					stopRecognizer();
				} else {
					cancelRecognizer();
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event to the button's own handling, which is what lets
			// its long-click listener fire.
			return false;

		}
	};

	/**
	 * Aborts both the local recognizer and the remote voice input, so no result is sent for this
	 * utterance.
	 */
	private void cancelRecognizer() {
		LogManager.d(TAG, "cancelRecognizer");

		if (mRecognizer != null){
			mRecognizer.cancel();
		}
		mVoiceControlClientScene.cancelVoiceInput(null);
	}

	/**
	 * Ends recording on both sides; the recognized text arrives later through the new-channel
	 * listener.
	 */
	private void stopRecognizer() {
		LogManager.d(TAG, "stopRecognizer");
		if (mRecognizer != null){
			mRecognizer.stop();
		}

		mVoiceControlClientScene.stopVoiceInput(null);

	}

	/**
	 * Local recognition and remote voice input always start together; the three recognizer methods
	 * keep them paired.
	 */
	private void startRecognizer() {
		LogManager.d(TAG, "startRecognizer");
		if (mRecognizer != null){
			mRecognizer.start();
		}
		mVoiceControlClientScene.startVoiceInput(null);
	}

	private void connectionConnecting() {
		LogManager.d(TAG, "connectionConnecting");
		mTitleTextView.setText(R.string.text_gesture_connecting);
	}

	/**
	 * Builds one ring of the listening pulse: a centre-pivoted scale from 1x to 3.3x and a fade
	 * from alpha to 0, both 3 s long and repeating forever; fill-after keeps the last frame
	 * between repeats.
	 */
	private AnimationSet getNewAnimationSet(float alpha) {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1, 3.3f, 1, 3.3f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		scale.setDuration(3000);
		scale.setRepeatCount(Animation.INFINITE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, 0);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setDuration(3000);
		animationSet.addAnimation(scale);
		animationSet.addAnimation(alphaAnimation);

		animationSet.setFillAfter(true);
		return animationSet;

	}

	/**
	 * 
	 * @param alpha
	 *            开始透明度
	 * @param scaleX
	 *            水平方向缩放到X
	 * @param scaleY
	 *            垂直方向缩放到Y
	 * @param scaleDuration
	 *            缩放时间，单位为n个（ANIMATION_DURATION = 500） ms
	 * @param alphaDuration
	 *            透明时间
	 * @return
	 */
	private AnimationSet getOKAnimation(float alpha, float scaleX,
			float scaleY, int scaleDuration, int alphaDuration) {
		// Example: getOKAnimation(1, 0.6f, 0.6f, 1, 1) grows from 0.3x to 0.6x over 500 ms while
		// fading from opaque to clear over 500 ms.
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(0.3f, scaleX, 0.3f, scaleY,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		scale.setDuration(ANIMATION_DURATION * scaleDuration);
		AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, 0);
		alphaAnimation.setDuration(ANIMATION_DURATION * alphaDuration);
		animationSet.addAnimation(scale);
		animationSet.addAnimation(alphaAnimation);

		animationSet.setFillAfter(true);
		return animationSet;

	}

	private RecognizerTalk mRecognizer = null;
	/**
	 * Forwards each microphone volume level from the local recognizer to the remote voice scene,
	 * so the device can show it.
	 */
	private RecognizerTalkListener mListener = new RecognizerTalkListener() {
		@Override
		public void onVolumeUpdate(int volume) {
			LogManager.d(TAG, "onVolumeUpdate : volume : " + volume);
			mVoiceControlClientScene.updateVolume(volume, null);
		}
	};

	private INewChannelOperate mNewChannelOperator;
	private INewChannelListener mNewChannelListener;

	private void initNewChannelListener() {
		mNewChannelListener = new INewChannelListener() {
			@Override
			public void onSetChannelData(String data) {
				LogManager.d(TAG, "onSetChannelData :" + data);
				// Only payloads containing the voice-result marker are treated as a finished
				// recognition; any other channel data is logged and dropped.
				if (data != null && data.contains(TYPE_RESULT_VOICE)) {
					LogManager.d(TAG,
							"onSetChannelData , send to server : " + data);
					stopVoiceRecongnizeAnimation();
					sendVoiceMessageToServer(data);
				}
			}
		};
	}

	/**
	 * Starts the ring matching the given message code; other codes do nothing.
	 */
	private void startVoiceAnimation(int num) {

		if (num == MSG_VOICE_ANIMATION_ONE) {
			mGestureVoiceScale1.startAnimation(animationSet1);
		} else if (num == MSG_VOICE_ANIMATION_TWO) {
			mGestureVoiceScale2.startAnimation(animationSet2);
		} else if (num == MSG_VOICE_ANIMATION_THREE) {
			mGestureVoiceScale3.startAnimation(animationSet3);
		}

	}

	/**
	 * Resets all three rings and starts them 0, 1 and 2 seconds apart, so the 3-second pulses are
	 * offset from one another and appear as successive waves.
	 */
	private void startVoiceAnimation() {
		mVoiceRecognize.setVisibility(View.GONE);
		mGestureRelativeLayout.setVisibility(View.VISIBLE);
		mGestureVoiceScale1.clearAnimation();
		mGestureVoiceScale2.clearAnimation();
		mGestureVoiceScale3.clearAnimation();

		mGestureVoiceScale1.setVisibility(View.VISIBLE);
		mGestureVoiceScale2.setVisibility(View.VISIBLE);
		mGestureVoiceScale3.setVisibility(View.VISIBLE);

		handler.obtainMessage(MSG_VOICE_ANIMATION_ONE, 500).sendToTarget();
		handler.sendEmptyMessageDelayed(MSG_VOICE_ANIMATION_TWO, 1000);
		handler.sendEmptyMessageDelayed(MSG_VOICE_ANIMATION_THREE, 2000);
	}

	/**
	 * Shows the spinning indicator while the result of a stopped recognition is pending;
	 * stopVoiceRecongnizeAnimation hides it when the result arrives.
	 */
	private void startVoiceRecongnizeAnimation() {
		mVoiceRecognize.clearAnimation();
		mVoiceRecognize.setVisibility(View.VISIBLE);

		mVoiceRecognize.startAnimation(voiceRecognizeAnimation);
	}

	private void stopVoiceRecongnizeAnimation() {
		mVoiceRecognize.clearAnimation();
		mVoiceRecognize.setVisibility(View.GONE);

		mGestureRelativeLayout.setVisibility(View.GONE);
	}

	/**
	 * Pending ring-start messages are removed as well, otherwise a delayed ring could restart
	 * after the button is released.
	 */
	private void stopVoiceAnimation() {
		mGestureVoiceScale1.setVisibility(View.GONE);
		mGestureVoiceScale2.setVisibility(View.GONE);
		mGestureVoiceScale3.setVisibility(View.GONE);
		mGestureVoiceScale1.clearAnimation();
		mGestureVoiceScale2.clearAnimation();
		mGestureVoiceScale3.clearAnimation();

		handler.removeMessages(MSG_VOICE_ANIMATION_ONE);
		handler.removeMessages(MSG_VOICE_ANIMATION_TWO);
		handler.removeMessages(MSG_VOICE_ANIMATION_THREE);

	}

	private void connectionClosed() {
		LogManager.d(TAG, "connecionClosed");
		// Dropping the controller and the path turns every gesture and key button into a no-op
		// until a new connection opens.
		remoteController = null;
		mGesturePath = null;
		
		mTitleTextView.setText(R.string.text_gesture_closed);
	}

	private void connectionErrored() {
		LogManager.d(TAG, "connecitonErrored");
		remoteController = null;
		mGesturePath = null;
		
		mTitleTextView.setText(R.string.text_gesture_error);
	}

	private void connectionOpened() {
		LogManager.d(TAG, "connctionOpened");
		// The connection may have been cleared by a close or error callback before this message
		// was handled; then nothing is set up.
		if (serviceClientConnection == null
				|| serviceClientConnection.getServiceNode() == null) {
			return;
		}
		remoteController = (IRemoteControl) (mMultiScreenClientService
				.getMultiScreenSceneBase(SceneType.REMOTE_CONTROL,
						serviceClientConnection.getServiceNode()));

		// The voice scene is pointed at the same node and connection id as the remote control, so
		// voice and gestures go to one device.
		mVoiceControlClientScene.setServiceNode(serviceClientConnection
				.getServiceNode());
		mVoiceControlClientScene.setConnId(serviceClientConnection
				.getConnectionId());

		mGesturePath = GesturePath.newInstance(this, remoteController);
		mTitleTextView.setText(serviceClientConnection.getServiceNode().getServiceName());
	}

	/**
	 * Each callback first updates serviceClientConnection on the caller's thread, then posts to
	 * the handler so the UI work runs on the handler thread.
	 */
	private ConnectionListener<ServiceClientConnection> connListener = new ConnectionListener<ServiceClientConnection>() {

		@Override
		public void onOpen(ServiceClientConnection conn) {
			LogManager.d(TAG, "onOpen");
			serviceClientConnection = conn;
			handler.obtainMessage(MSG_CONN_OPENED).sendToTarget();
		}

		@Override
		public void onClose(ServiceClientConnection conn) {
			LogManager.d(TAG, "onClose");
			serviceClientConnection = null;
			handler.obtainMessage(MSG_CONN_CLOSED).sendToTarget();
		}

		@Override
		public void onMessage(ServiceClientConnection conn, String msg) {
			LogManager.d(TAG, "onMessage");
		}

		@Override
		public void onError(ServiceClientConnection conn, Exception error) {
			LogManager.d(TAG, "onError");
			serviceClientConnection = null;
			handler.obtainMessage(MSG_CONN_ERRORED).sendToTarget();
		}
	};

	private void openConnection() {
		// Cleared first so that getNextNode finds no candidates if this attempt fails before a
		// node list is known.
		serviceNodes = null;
		if (mMultiScreenClientService != null) {
			mMultiScreenClientService.setServiceConnectionListener(connListener);
		}
		
		handler.obtainMessage(MSG_CONN_CONNECTING).sendToTarget();
		
		TargetDevice targetDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
		LogManager.d(TAG, "openConnection targetDevice : " + targetDevice);

		// A missing device, a device without remote nodes or an empty node list is reported as an
		// error, without any attempt.
		if (targetDevice == null || !targetDevice.hasRemoteNodes() || targetDevice.getRemoteNodes() == null || targetDevice.getRemoteNodes().size() < 1) {
			handler.obtainMessage(MSG_CONN_ERRORED).sendToTarget();
		}else {
			serviceNodes = targetDevice.getRemoteNodes();
			
			ServiceNode defaultNode = targetDevice.getDefaultNode();

			// The first remote node is tried first even when a default node exists; only the
			// default node's name is taken over.
			ServiceNode serviceNode = serviceNodes.get(0);

			if (defaultNode != null) {
				defaultConnectedtDLNAName = defaultNode.getServiceName();
			}

			openConnection(serviceNode);
		}
	}

	private void openConnection(ServiceNode serviceNode) {
		// Every node tried is renamed to the default node's name, so the title shows that name
		// whichever node opens.
		if (!TextUtils.isEmpty(defaultConnectedtDLNAName) && serviceNode != null) {
			serviceNode.setServiceName(defaultConnectedtDLNAName);
		}
		
		serviceClientConnection = mMultiScreenClientService
				.getServiceConnection(serviceNode);
		serviceClientConnection.open();
		// watch the connection attempt; on timeout the next node is tried
		Message timeoutMsg = handler.obtainMessage(MSG_CONN_MONITOR_TIMEOUT);
		timeoutMsg.obj = serviceNode;
		handler.sendMessageDelayed(timeoutMsg, SOCKET_TIME_OUT);

	}

	private void closeConnection() {
		LogManager.d(TAG, "openConnection");
		// Only a connection that is still open is closed, so calling this with no connection or a
		// closed one does nothing.
		if (serviceClientConnection != null && serviceClientConnection.isOpen()) {
			serviceClientConnection.close();

		}
	}

	/**
	 * Returns the node after the given one, null when it is the last, and the first node when it
	 * is not in the list. Example with nodes A, B, C: A gives B, C gives null, and an unknown node
	 * gives A.
	 */
	private ServiceNode getNextNode(ServiceNode serviceNode) {
		if (serviceNodes == null || serviceNodes.size() <= 0) {
			return null;
		}
		for (int i = 0; i < serviceNodes.size(); i++) {
			if (serviceNode.equals(serviceNodes.get(i))) {
				if (i < serviceNodes.size() - 1) {
					return serviceNodes.get(i + 1);
				} else {
					return null;
				}
			} else if (i == (serviceNodes.size() - 1)) {
				return serviceNodes.get(0);
			}
		}
		return null;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		LogManager.d(TAG, "onDown");
		// Each new touch starts a fresh path whose first point is the down position.
		if (mGesturePath != null) {
			mGesturePath.clearAndAddFirst(GesturePoint.newInstance(e.getX(),
					e.getY()));
		}
		// Returning false here lets the guide view handle the event itself; being clickable, it
		// consumes the down and so keeps receiving the moves the detector needs.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (serviceClientConnection != null){
			LogManager.d(TAG, "conn is open=" + serviceClientConnection.isOpen() + " host=" + serviceClientConnection.getServiceNode().getIpAddress() + ":" + serviceClientConnection.getServiceNode().getPort() + " mGesturePath =" + (mGesturePath == null ? " null " : " not null"));
		}

		if (mGesturePath != null) {
			LogManager.d(TAG, "onFling_point = " + mGesturePath.size()
					+ "e1.getX = " + e1.getX() + " e1.getY() = " + e1.getY()
					+ "------e2.getX = " + e2.getX() + " e2.getY() = "
					+ e2.getY());
			// The path classifies the fling from its collected points, both end events and the
			// velocities; performGesture sends it and calls back the detected-gesture listener
			// with the kind found.
			GestureResult result = mGesturePath.getGestureResult(e1, e2,
					velocityX, velocityY);
			mGesturePath.performGesture(EventType.GESTURE, result,
					onGestureDetectedListener, mSource, e1, e2);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		LogManager.d(TAG, "onScroll");
		if (mGesturePath != null) {
			// Each scroll step adds the current point with its distance since the last step,
			// building the path that onFling classifies.
			mGesturePath.add(GesturePoint.newInstance(e2.getX(), e2.getY(),
					distanceX, distanceY));
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		LogManager.d(TAG, "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		LogManager.d(TAG, "onSingleTapUp");
		if (mGesturePath != null) {
			// A tap is sent as a single click with the same event as start and end, so the OK
			// animation is drawn at the tap position.
			mGesturePath.performGesture(EventType.GESTURE,
					GestureResult.SINGLE_CLICK, onGestureDetectedListener,
					mSource, e, e);
		}
		return false;
	}

	/**
	 * While the guide is visible the detector gets every event; otherwise events are consumed and
	 * ignored.
	 */
	OnTouchListener gestureTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			LogManager.d(TAG, "gestureTouchListener onTouch ");
			if (mGestureGuide.getVisibility() == View.VISIBLE) {
				return mGestureDetector.onTouchEvent(event);
			} else {
				return true;
			}
		}
	};

	@Override
	public void initTitle(NavBarLayout naviBarLayout) {
		// The shared navigation bar is hidden; this screen uses its own header, which closes the
		// activity when tapped.
		naviBarLayout.setVisibility(View.GONE);
		super.initTitle(naviBarLayout);
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter intentFilter) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_gs_controller;
	}

	@Override
	protected void findViewById() {
		// Also wires all listeners, fetches the multiscreen service and voice scene, builds the
		// reusable animations and initializes the recognizer, so these fields are ready before any
		// touch arrives.
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		mBtnGestureBack = (ImageView) findViewById(R.id.btn_gesture_back);
		mBtnMicphone = (ImageView) findViewById(R.id.btn_voice_talk);
		mBtnMenu = (ImageView) findViewById(R.id.btn_gesture_menu);
		mViewGesture = findViewById(R.id.layout_gesture);
		mGestureImage = (ImageView) findViewById(R.id.gesture_image);
		mGestureGuide = (ImageView) findViewById(R.id.gesture_guide);
		mGestureImageOK = (ImageView) findViewById(R.id.gesture_image_ok);
		mGestureImageOK_2 = (ImageView) findViewById(R.id.gesture_image_ok_2);

		mBtnMenu.setOnClickListener(this);
		mBtnGestureBack.setOnClickListener(this);
		// Consuming the long click means no click is also performed when a long hold is released.
		mBtnMicphone.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				LogManager.d(TAG, "onLongClick");
				return true;
			}
		});
		mBtnMicphone.setOnTouchListener(micTouchListener);


		mGestureDetector = new GestureDetector(this, this);

		mMultiScreenClientService = MultiScreenClientService.getInstance();
		// The voice scene is fetched without a node; connectionOpened supplies the node and
		// connection id later.
		mVoiceControlClientScene = (VoiceControlClientScene) mMultiScreenClientService
				.getMultiScreenSceneBase(SceneType.VOICE_CONTROL, null);

		mTitleLayout = findViewById(R.id.gesture_header_title_layout);
		mTitleTextView = (TextView) findViewById(R.id.gesture_header_title);

		mTitleLayout.setOnClickListener(this);

		mGestureGuide.setOnTouchListener(gestureTouchListener);
		// Clickable and long-clickable make the guide view consume touch sequences, so move and up
		// events keep reaching the detector through its touch listener.
		mGestureGuide.setFocusable(true);
		mGestureGuide.setClickable(true);
		mGestureGuide.setLongClickable(true);

		mGestureRelativeLayout = (RelativeLayout) findViewById(R.id.gesture_voice_layout);
		mGestureVoiceScale1 = (ImageView) findViewById(R.id.gesture_voice_scale1);
		mGestureVoiceScale2 = (ImageView) findViewById(R.id.gesture_voice_scale2);
		mGestureVoiceScale3 = (ImageView) findViewById(R.id.gesture_voice_scale3);

		mVoiceImage = (ImageView) findViewById(R.id.voice);

		// Each ring gets its own set, so the three can be started at different times.
		animationSet1 = getNewAnimationSet(1);
		animationSet2 = getNewAnimationSet(1);
		animationSet3 = getNewAnimationSet(1);

		// First ring of the OK effect grows to full size; the second, started 250 ms later, only
		// reaches 0.6x.
		OKAnimation1 = getOKAnimation(1, 1, 1, 1, 1);
		OKAnimation2 = getOKAnimation(1, 0.6f, 0.6f, 1, 1);
		
		mVoiceRecognize = (ImageView) findViewById(R.id.voice_recognize);
		
		voiceRecognizeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_360);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator gives the loaded rotation a constant speed.
		voiceRecognizeAnimation.setInterpolator(lin);
		initTalkSDK();
	}

	private void createTalkRecognizer() {

		mRecognizer = new RecognizerTalk(this);
		mRecognizer.setListener(mListener);
		mRecognizer.init();
	}

	private void initTalkSDK() {
		createTalkRecognizer();

		// The new-channel operation is where recognized text comes back; without it, voice results
		// are never forwarded to the device.
		mNewChannelOperator = (INewChannelOperate) mRecognizer
				.getOperate("OPERATE_NEW_CHANNEL");
		if (mNewChannelOperator != null) {
			initNewChannelListener();
			mNewChannelOperator.setListener(mNewChannelListener);
			mNewChannelOperator.stateChanged(1);
		}
	}

	private void sendVoiceMessageToServer(String data) {
		LogManager.d(TAG, "sendMessage : message : " + data);
		if (data != null && data.length() > 0) {
			// Newlines are removed before the text is sent; null or empty data is never sent.
			data = data.replaceAll("\n", "");
			LogManager.d(TAG, "sendMessage : after message : " + data);

			mVoiceControlClientScene.sendVoiceInfo(data, null);
		}
	}

	private void startGestureAnimation(MotionEvent e1, MotionEvent e2,
			int resId, int gestureFlag) {
		float x = 0;
		float y = 0;
		mGestureImage.setImageResource(resId);
		TranslateAnimation transAnimation = null;
		// The image first jumps to the end point; each direction case below then moves it to a
		// start point and animates back toward the end.
		mGestureImage.setX(e2.getX());
		mGestureImage.setY(e2.getY());
		switch (gestureFlag) {
		case GESTURE_MOVE_UP:
			mGestureImage.setX(e2.getX());
			// Example for up: start 500, end 300 is a 200 px drag, more than 88, so the image
			// starts at 388 and moves -88; a 50 px drag starts it at 500 and moves the full -50.
			if (e1.getY() - e2.getY() > ANIMATION_MOVE_X_OR_Y) {
				y = e2.getY() + ANIMATION_MOVE_X_OR_Y;
			} else {
				y = e1.getY();
			}
			mGestureImage.setY(y);
			transAnimation = new TranslateAnimation(0, 0, 0, e2.getY() - y);
			break;
		case GESTURE_MOVE_DOWN:
			mGestureImage.setX(e2.getX());
			if (e2.getY() - e1.getY() > ANIMATION_MOVE_X_OR_Y) {
				y = e2.getY() - ANIMATION_MOVE_X_OR_Y;
			} else {
				y = e1.getY();
			}
			mGestureImage.setY(y);
			transAnimation = new TranslateAnimation(0, 0, 0, e2.getY() - y);
			break;
		case GESTURE_MOVE_LEFT:
			mGestureImage.setY(e2.getY());
			if (e1.getX() - e2.getX() > ANIMATION_MOVE_X_OR_Y) {
				x = e1.getX() - ANIMATION_MOVE_X_OR_Y;
			} else {
				x = e1.getX();
			}
			mGestureImage.setX(x);
			transAnimation = new TranslateAnimation(0, e2.getX() - x, 0, 0);
			break;
		case GESTURE_MOVE_RIGHT:
			mGestureImage.setY(e2.getY());

			// Example for right: start 100, end 400 places the image at 312 and moves it +88;
			// start 100, end 150 places it at 100 and moves +50.
			if (e2.getX() - e1.getX() > ANIMATION_MOVE_X_OR_Y) {
				x = e2.getX() - ANIMATION_MOVE_X_OR_Y;
			} else {
				x = e1.getX();
			}
			mGestureImage.setX(x);
			transAnimation = new TranslateAnimation(0, e2.getX() - x, 0, 0);
			break;
		default:
			break;
		}

		// Slide and fade run together for 750 ms, and fill-after leaves the image faded out until
		// it is replaced.
		AnimationSet animationSet = new AnimationSet(true);
		transAnimation.setDuration(750);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(750);

		animationSet.addAnimation(transAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setFillAfter(true);

		mGestureImage.startAnimation(animationSet);
	}
	
	/**
	 * 启动ok手势动画
	 * @param point
	 */
	private void startGestrueOKAnimation(MotionEvent point) {
		mGestureImageOK_2.clearAnimation();
		mGestureImageOK.clearAnimation();
		
		// The x position is made relative to the gesture area and clamped at 0, as is y. Example:
		// tap x 120 with the area at x 20 gives left margin 100; a tap left of the area gives 0.
		float x = point.getX() - mViewGesture.getX();
		int left = (x <= 0) ? 0 : Math.round(x);
		
		float y = point.getY();
		int top = (y <= 0) ? 0: Math.round(y);
		
		// Both OK images receive the same layout parameters, so they are centred on one spot.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGestureImageOK_2.getLayoutParams();		
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		
		mGestureImageOK_2.setLayoutParams(layoutParams);
		mGestureImageOK.setLayoutParams(layoutParams);

		mGestureImageOK_2.setVisibility(View.VISIBLE);
		mGestureImageOK.setVisibility(View.VISIBLE);
		
		mGestureImageOK_2.setImageResource(R.drawable.mts_ic_gesture_press_in_70);
		mGestureImageOK.setImageResource(R.drawable.mts_ic_gesture_press_in_80);

		mGestureImageOK_2.startAnimation(OKAnimation1);
		
		// The second ring starts half an animation duration, 250 ms, later through
		// MSG_ANIMATION_GESTURE_OK.
		handler.sendEmptyMessageDelayed(MSG_ANIMATION_GESTURE_OK, ANIMATION_DURATION/2);
	}

	/**
	 * Hides both OK images and stops the arrow animation; called one second after each sent
	 * gesture.
	 */
	private void stopGestrueOKAnimation() {
		mGestureImageOK.setVisibility(View.GONE);
		mGestureImageOK.clearAnimation();

		mGestureImage.clearAnimation();
		
		mGestureImageOK_2.setVisibility(View.GONE);
		mGestureImageOK_2.clearAnimation();

		mGestureImageOK_2.clearAnimation();

	}

	@SuppressLint("NewApi")
	@Override
	protected void initDate(Bundle savedInstanceState) {
		// Connecting starts here, so gestures are ignored until the connection opens and the
		// handler builds the path.
		openConnection();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Menu and back are sent as key events without motion events, so no gesture animation is
		// drawn for them.
		case R.id.btn_gesture_menu:
			if (mGesturePath != null) {
				mGesturePath.performGesture(EventType.KEY, GestureResult.MENU,
						onGestureDetectedListener, mSource, null, null);
			}
			break;
		case R.id.btn_gesture_back:
			if (mGesturePath != null) {
				mGesturePath.performGesture(EventType.KEY, GestureResult.BACK,
						onGestureDetectedListener, mSource, null, null);
			}
			break;
		case R.id.btn_voice_talk:
			break;
		default:
			// Any other view routed here closes the activity only if it is the header title
			// layout.
			if (v.equals(mTitleLayout)) {
				finish();
			}
			break;
		}

	}

	private OnGestureDetectedListener onGestureDetectedListener = new DefaultGestureDetectedListener() {
		@Override
		public void onGestureCallback() {
			super.onGestureCallback();
			// After each gesture is sent the phone buzzes for 300 ms; one second later the OK
			// rings and the arrow image are cleared.
			vibrator.vibrate(VIBRATOR_MILLISECONDS);
			mGestureImage.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopGestrueOKAnimation();
					mGestureImage.setImageResource(0);
				}
			}, 1000);

		}

		@Override
		public void onGestureBack(MotionEvent e1, MotionEvent e2) {
			super.onGestureBack(e1, e2);
		}

		@Override
		public void onGestureDown(MotionEvent e1, MotionEvent e2) {
			// Each direction callback draws its own arrow before the default handling of the same
			// gesture runs.
			startGestureAnimation(e1, e2, R.drawable.mts_ic_gesture_down,
					GESTURE_MOVE_DOWN);
			super.onGestureDown(e1, e2);
		}

		@Override
		public void onGestureLeft(MotionEvent e1, MotionEvent e2) {
			startGestureAnimation(e1, e2, R.drawable.mts_ic_gesture_left,
					GESTURE_MOVE_LEFT);
			super.onGestureLeft(e1, e2);
		}

		@Override
		public void onGestureMenu() {
			super.onGestureMenu();
		}

		@Override
		public void onGestureOK(MotionEvent e1, MotionEvent e2) {
			//show animation
			startGestrueOKAnimation(e2);
			
			super.onGestureOK(e1, e2);
		}

		@Override
		public void onGestureRight(MotionEvent e1, MotionEvent e2) {
			startGestureAnimation(e1, e2, R.drawable.mts_ic_gesture_right,
					GESTURE_MOVE_RIGHT);
			super.onGestureRight(e1, e2);
		}

		@Override
		public void onGestureUp(MotionEvent e1, MotionEvent e2) {
			startGestureAnimation(e1, e2, R.drawable.mts_ic_gesture_up,
					GESTURE_MOVE_UP);
			super.onGestureUp(e1, e2);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes ahead
		// of super.onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes only a connection that is still open. A pending timeout message is removed
		// here, so no further node is tried.
		handler.removeMessages(MSG_CONN_MONITOR_TIMEOUT);
		// Clearing the saved name keeps it from being applied to nodes in a later connection
		// attempt.
		closeConnection();
		defaultConnectedtDLNAName = null;
	}

	@Override
	protected void onPause ()
	{
		super.onPause();
	}
	
}
