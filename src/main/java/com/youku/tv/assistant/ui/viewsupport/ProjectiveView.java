/*
 * Play button for one show that turns into a playing row, an animated or still icon plus a status
 * tip, according to a four-value State. The constructor reads styled attributes, init builds both
 * children once, and setShowInfo compares the show with the one VirtualControllerManager reports
 * to pick a state. setState alone runs the per-state handlers (stop, connecting, startAnimation,
 * pause), refreshes the tip and notifies OnProjectiveListener; it does nothing for an unchanged
 * state. The icon animates either as AnimationDrawable frames in an ImageView or as a GIF loaded
 * by GifLoader into a GifImageView.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.youku.smart.assistant.AttrIds;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.GifLoader;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.statis.FromType;
import com.youku.tv.assistant.statis.StatisManager2;

/**
 * 直投列表效果的View
 */
public class ProjectiveView extends FrameLayout {

	/**
	 * 直投的显示类型
	 */
	public static enum State {
		/** 默认状态，显示播放按钮状态 */
		def,
		/** 等待加载状态 */
		wait,
		/** 暂停状态 */
		pause,
		/** 直投页面播放状态 */
		playing, ;
	}

	/**
	 * 滚动动画类型， 可由自定义属性获取
	 */
	public static enum AnimationType {
		/** 图片动画 */
		DRAWABLE_LIST,
		/** GIF动画 */
		GIF;
	}

	/**
	 * 滚动动画样式， 可由自定义属性获取
	 */
	public static enum AnimationStyle {
		/** 红色 */
		RED,
		/** 白色 */
		WHITE,
	}

	/**
	 * 提示样式
	 */
	public static enum TipsStyle {
		/** 普通 */
		NORMAL,
		/** 图片 */
		IMAGE,
		/** 文字 */
		TEXT
	}

	/**
	 * Either an ImageView for frame animation or a GifImageView, chosen by mAnimationType in init;
	 * later casts rely on that pairing.
	 */
	private View mImage;

	private AnimationDrawable mAd;

	/**
	 * Pixel sizes from attributes; 0 means unset and becomes WRAP_CONTENT in init.
	 */
	private int mImageWidth, mImageHeight;

	/**
	 * Starts at def, and setState ignores a repeat, so setState(def) on a fresh view does nothing;
	 * init already shows the button and hides the playing row to match.
	 */
	private State mState = State.def;

	/**
	 * Pixel size, applied with COMPLEX_UNIT_PX to both the button and the tip text.
	 */
	private int mTextSize = 24;

	private String mButtonText;

	private ColorStateList mTextColor;

	private String mTipsStr;

	private ColorStateList mTipsTextColor;

	private AnimationType mAnimationType;
	private AnimationStyle mAnimationStyle;
	private TipsStyle mTipsStyle;

	/**
	 * Drawn behind the whole view while the playing row is shown and removed in stop; also the
	 * button's fallback background.
	 */
	private Drawable mBackground;

	private Drawable mButtonBackground;

	private ShowInfo mShowInfo;
	private OnProjectiveListener mOnProjectiveListener;
	private TextView mButton;
	private LinearLayout mPlayingLayout;
	private TextView mTipsView;

	public ProjectiveView(Context context) {
		this(context, null);
	}

	public ProjectiveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("Recycle")
	public ProjectiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				AttrIds.Styleable.ProjectiveView);
		// getIndex yields the position in the ProjectiveView attribute array, so cases 0 to 8
		// follow that array's order; indices 9 to 11 are read directly below.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			int index = a.getIndex(i);
			switch (index) {
			case 0:
				mImageWidth = a.getDimensionPixelSize(index, 0);
				break;
			case 1:
				mImageHeight = a.getDimensionPixelSize(index, 0);
				break;
			case 2:
				mTextSize = a.getDimensionPixelSize(index, mTextSize);
				break;
			case 3:
				mTextColor = a.getColorStateList(index);
				break;
			case 4:
				mBackground = a.getDrawable(index);
				break;
			case 5:
				mButtonText = a.getString(index);
				break;
			case 6:
				mButtonBackground = a.getDrawable(index);
				break;
			case 7:
				mTipsStr = a.getString(index);
				break;
			case 8:
				mTipsTextColor = a.getColorStateList(index);
				break;
			default:
				break;
			}
		}

		// A missing attribute means GIF, as does value 1; any other value selects frame animation.
		if (a.hasValue(10)) {
			int typeId = a.getInt(10, 1);
			mAnimationType = getAnimationType(typeId);
		} else {
			mAnimationType = AnimationType.GIF;
		}

		// Below API 11 frame animation is used whatever the attribute says.
		if (Build.VERSION.SDK_INT < 11) {
			mAnimationType = AnimationType.DRAWABLE_LIST;
		}

		if (a.hasValue(11)) {
			int animId = a.getInt(11, 0);
			mAnimationStyle = getAnimationStyle(animId);
		} else {
			mAnimationStyle = AnimationStyle.RED;
		}

		if (a.hasValue(9)) {
			int tipsId = a.getInt(9, 0);
			mTipsStyle = getTipsStyle(tipsId);
		} else {
			mTipsStyle = TipsStyle.NORMAL;
		}

		init();
	}

	private void init() {
		Context context = getContext();

		mImageWidth = mImageWidth == 0 ? FrameLayout.LayoutParams.WRAP_CONTENT
				: mImageWidth;
		mImageHeight = mImageHeight == 0 ? FrameLayout.LayoutParams.WRAP_CONTENT
				: mImageHeight;
		LayoutParams frameLp = new LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		LayoutParams buttonLp = new LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout.LayoutParams tipsLp = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		tipsLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				mImageWidth, mImageHeight);

		mButton = new TextView(context);
		mButton.setText(mButtonText);
		mButton.setGravity(Gravity.CENTER);
		mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		// The dedicated button background wins; mBackground is only the fallback.
		if (mButtonBackground != null) {
			mButton.setBackgroundDrawable(mButtonBackground);
		} else if (mBackground != null) {
			mButton.setBackgroundDrawable(mBackground);
		}
		if (mTextColor != null) {
			mButton.setTextColor(mTextColor);
		}
		mButton.setOnClickListener(mButtonClickListener);

		switch (mAnimationType) {
		case DRAWABLE_LIST:
			mImage = new ImageView(context);
			break;
		case GIF:
			mImage = new GifImageView(context);
			break;
		default:
			break;
		}
		
		
		mPlayingLayout = new LinearLayout(context);

		mTipsView = new TextView(context);
		// Skips a zero size from the attribute, leaving the TextView's default size.
		if (mTextSize > 0) {
			mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		}
		// Tip colour falls back to the button's text colour when not given.
		if (mTipsTextColor != null) {
			mTipsView.setTextColor(mTipsTextColor);
		} else if (mTextColor != null) {
			mTipsView.setTextColor(mTextColor);
		}

		if (TextUtils.isEmpty(mTipsStr)) {
			mTipsView.setText(getResources().getString(
					R.string.common_playing));
		} else {
			mTipsView.setText(mTipsStr);
		}
		// 12 px gap between the icon and the tip text.
		imageLp.setMargins(0, 0, 12, 0);
		mPlayingLayout.setOrientation(LinearLayout.HORIZONTAL);
		mPlayingLayout.setGravity(Gravity.CENTER_VERTICAL);
		mPlayingLayout.addView(mImage, imageLp);
		mPlayingLayout.addView(mTipsView);

		// The button fills the frame and the playing row sits centred over it, hidden until a
		// non-default state shows it.
		frameLp.gravity = Gravity.CENTER;
		addView(mButton, buttonLp);
		addView(mPlayingLayout, frameLp);
		mPlayingLayout.setVisibility(GONE);

	}

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a show nothing happens. With one, the statistics source is set and the click
			// reported before the listener and playback run; the view's own state is not changed
			// here.
			if (mShowInfo != null) {

				StatisManager2.playFrom = FromType.other;
				StatisManager2.getInstance().reportClickVV(FromType.ButtonTvPlay);
				if (mOnProjectiveListener != null) {
					mOnProjectiveListener.onPlayClick();
				}
				PlayListManager.getInstance().playWithDefault(
						mShowInfo.toPlayInfo());
			}
		}
	};

	/**
	 * 根据showId和外部播放状态，初始化当前播放状态
	 * 
	 * @param showInfo
	 * @param operate
	 *            当前消息操作
	 */
	public void setShowInfo(ShowInfo showInfo, String operate) {
		// A null show is stored, but the method returns early, leaving the current state and tag
		// as they were.
		mShowInfo = showInfo;
		if (null == mShowInfo) {
			return;
		}
		// The tag carries the show id, the same key passed to GifLoader when a GIF starts.
		mImage.setTag(mShowInfo.showid);
		String videoId = VirtualControllerManager.getInstance().getPlayInfo().showId;
		// Only the show the controller reports as current gets a non-default state. Example: same
		// show, operate ui_play_or_pause and nothing playing gives pause, while any other operate
		// with nothing playing gives def.
		if (mShowInfo.showid.equals(videoId)) {
			boolean isPlaying = false;
			if(("ui_video_id_prepared").equals(operate)){
				setState(State.wait);
			}else if(("ui_play_or_pause").equals(operate)){
				if(VirtualControllerManager.getInstance().isPlaying()){
					isPlaying = true;
				}
				setState(isPlaying ? State.playing : State.pause);
			}else{
				isPlaying = VirtualControllerManager.getInstance().isPlaying();
				setState(isPlaying ? State.playing : State.def);
			}
		} else {
			// 默认状态
			setState(State.def);
		}
	}

	/**
	 * 根据当前状态获取动画资源
	 */
	private int getAnimationResId() {
		// 0 means no animation for this state (def or pause); startAnimation skips a zero id.
		int resId = 0;
		if (mState == State.wait) {
			resId = mAnimationStyle == AnimationStyle.WHITE ? R.anim.in_connection_white_animation
					: R.anim.in_connection_red_animation;
		} else if (mState == State.playing) {
			resId = mAnimationStyle == AnimationStyle.WHITE ? R.anim.playing_normal_animation
					: R.anim.playing_red_animation;
		}
		return resId;
	}
	
	public void setTipsStyle(TipsStyle tipsStyle){
		mTipsStyle = tipsStyle;
	}
	
	private int getGifResId(){
		int resId = 0;
		if (mState == State.wait) {
			resId = R.drawable.gif_in_connection;
		} else if (mState == State.playing) {
			resId = R.drawable.gif_playing;
		}
		return resId;
	}

	/**
	 * 动画状态
	 */
	private void startAnimation() {
		// Shows the playing row first, so the icon being set up is visible.
		animationUi();
		switch (mAnimationType) {
		case DRAWABLE_LIST:
			int resId = getAnimationResId();
			if (resId > 0) {
				// Stops the previous animation before its drawable is replaced as background.
				if (mAd != null) {
					mAd.stop();
				}
				ImageView pImage = (ImageView) mImage;
				pImage.setBackgroundResource(resId);
				mAd = (AnimationDrawable) pImage.getBackground();
				mAd.start();
			}
			break;
		case GIF:
			int gifResId = getGifResId();
			if (gifResId > 0) {
				// Clears the still image pause may have left as background, so only the GIF shows.
				mImage.setBackgroundDrawable(null);
				GifLoader.getInstance().showGif(mShowInfo.showid, gifResId, (GifImageView) mImage);
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * 默认状态
	 */
	private void stop() {
		mButton.setVisibility(View.VISIBLE);
		mPlayingLayout.setVisibility(View.GONE);
		// Removes the view background only when it came from mBackground, matching what
		// animationUi set.
		if (mBackground != null) {
			this.setBackgroundDrawable(null);
		}
		switch (mAnimationType) {
		case DRAWABLE_LIST:
			if (mAd != null) {
				mAd.stop();
			}
			ImageView sImage = (ImageView) mImage;
			// Resets the hidden icon to a still drawable.
			sImage.setBackgroundResource(R.drawable.list_playing_1);
			break;
		// Clearing the movie stops GifImageView's redraw loop and returns it to a hardware layer.
		case GIF:
			((GifImageView)mImage).setMovie(null);
			break;
		default:
			break;
		}
		
	}

	/**
	 * 暂停状态
	 */
	private void pause() {
		animationUi();
		switch (mAnimationType) {
		case DRAWABLE_LIST:
			if (mAd != null) {
				mAd.stop();
			}
			// Still image chosen by style, WHITE or otherwise RED.
			if (mAnimationStyle == AnimationStyle.WHITE) {
				mImage.setBackgroundResource(R.drawable.list_playing_10);
			} else {
				mImage.setBackgroundResource(R.drawable.list_playing_red_10);
			}
			break;
		// The movie is cleared first, so the still background is what shows.
		case GIF:
			((GifImageView)mImage).setMovie(null);
			if (mAnimationStyle == AnimationStyle.WHITE) {
				mImage.setBackgroundResource(R.drawable.list_playing_10);
			} else {
				mImage.setBackgroundResource(R.drawable.list_playing_red_10);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据状态设置文字提示
	 * 
	 * @param state
	 */
	private void updateTipsByStatus(State state) {
		if(state==State.wait){
			mTipsView.setText(getResources().getString(R.string.common_in_connection));
		}else if(state==State.pause){
			mTipsView.setText(getResources().getString(R.string.common_pause));
		}else{
			// def and playing share this text; in def the row is hidden, so it only shows while
			// playing.
			mTipsView.setText(getResources().getString(
					R.string.common_playing));
		}
	}

	/**
	 * UI改变
	 */
	private void animationUi() {
		// Swaps the button for the playing row; the checks skip redundant visibility changes.
		if (mButton.getVisibility() == View.VISIBLE) {
			mButton.setVisibility(View.GONE);
		}
		if (mPlayingLayout.getVisibility() != View.VISIBLE) {
			mPlayingLayout.setVisibility(View.VISIBLE);
		}

		if (mBackground != null) {
			this.setBackgroundDrawable(mBackground);
		}
	}

	/**
	 * 连接状态
	 */
	private void connecting() {
		animationUi();
		// The same wait drawable is used for both styles and both animation types.
		mImage.setBackgroundResource(R.drawable.list_in_connection_red_wait);
	}

	/**
	 * 获取动画类型 1： Gif 其他：图片动画
	 * 
	 * @param typeIndex
	 * @return
	 */
	private AnimationType getAnimationType(int typeIndex) {
		// Besides returning the type, stores it in mAnimationType; the constructor assigns the
		// same value, so the side effect changes nothing there.
		switch (typeIndex) {
		case 1:
			mAnimationType = AnimationType.GIF;
			break;
		default:
			mAnimationType = AnimationType.DRAWABLE_LIST;
			break;
		}
		return mAnimationType;
	}

	/**
	 * 动画样式 1：白色 其他：红色
	 * 
	 * @param styleIndex
	 * @return
	 */
	private AnimationStyle getAnimationStyle(int styleIndex) {
		switch (styleIndex) {
		case 1:
			mAnimationStyle = AnimationStyle.WHITE;
			break;
		default:
			mAnimationStyle = AnimationStyle.RED;
			break;
		}
		return mAnimationStyle;
	}

	/**
	 * 1 maps to IMAGE, 2 to TEXT and anything else to NORMAL; the field is also set as a side
	 * effect.
	 */
	private TipsStyle getTipsStyle(int styleIndex) {
		switch (styleIndex) {
		case 1:
			mTipsStyle = TipsStyle.IMAGE;
			break;
		case 2:
			mTipsStyle = TipsStyle.TEXT;
			break;
		default:
			mTipsStyle = TipsStyle.NORMAL;
			break;
		}
		return mTipsStyle;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public void setOnProjectiveListener(OnProjectiveListener listener){
		mOnProjectiveListener = listener;
	}

	public static interface OnProjectiveListener {
		/** 状态改变 */
		void onStateChanged(State state);

		/** 播放按钮被点击 */
		void onPlayClick();
	}

	/**
	 * 设置直投按钮的状态
	 * 
	 * @param state
	 */
	public void setState(State state) {
		// mState is assigned before the handlers run, since getAnimationResId and getGifResId read
		// it. The listener is told only after the UI has changed, and only on a real change.
		if (mState != state) {
			Logger.d("ProjectiveView", "setState state : "+state);
			mState = state;
			updateTipsByStatus(mState);
			switch (mState) {
			case def:
				stop();
				break;
			case wait:
				connecting();
				break;
			case playing:
				startAnimation();
				break;
			case pause:
				pause();
				break;
			default:
				break;
			}
			if (mOnProjectiveListener != null) {
				mOnProjectiveListener.onStateChanged(mState);
			}
		}
	}

}
