/*
 * Shows a clarity picker for the virtual player. A button appears for each format that the shared
 * VirtualControllerManager's video bean supports, and the button whose label matches the
 * "extra_video_clarity" extra is highlighted. Choosing a button finishes the activity with result
 * code 100 and the chosen label in the "Resolution" extra. Cancel and the back key finish the same
 * way with a null label. onCreate must bind the views before initDate runs, because initDate
 * registers listeners on those buttons.
 */
package com.youku.tv.assistant.ui.activitys.virtualplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.baseproject.utils.Logger;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.models.VideoUrlBean;

public class SelectResolutionActivity extends Activity {

	private final static String TAG = SelectResolutionActivity.class
			.getSimpleName();
	/**
	 * Taken from the manager singleton in findViewById; its video bean decides which format
	 * buttons stay visible.
	 */
	private VirtualControllerManager virtualControllerManager = null;
	private VideoUrlBean videoUrlBean = null;

	private Button btnCancel = null;
	private Button btnFlv = null;
	private Button btnMp4 = null;
	private Button btnHd2 = null;
	private Button btnHd3 = null;

	/**
	 * Button highlighted by setSelectedBg; it stays null when no shown button's label matches the
	 * incoming clarity. Pressing Cancel clears its highlight.
	 */
	private Button btnCurSelected = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_virtual_player_select_mode);
		findViewById();
		initDate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findViewById() {
		virtualControllerManager = VirtualControllerManager.getInstance();
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnFlv = (Button) findViewById(R.id.btnFlv);
		btnMp4 = (Button) findViewById(R.id.btnMp4);
		btnHd2 = (Button) findViewById(R.id.btnHd2);
		btnHd3 = (Button) findViewById(R.id.btnHd3);
	}

	/**
	 * When the video bean is null, no format button gets a click listener, so only Cancel and back
	 * can close the screen.
	 */
	private void initDate() {
		videoUrlBean = virtualControllerManager.getVideoUrlBean();
		btnCancel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The KeyEvent action constants hold the same values as MotionEvent's down and up
				// actions, so this reacts to the finger touching and then leaving Cancel.
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					if (btnCurSelected != null) {
						btnCurSelected.setSelected(false);
						btnCurSelected.setTextColor(getResources().getColor(
								R.color.white));
						btnCurSelected.setBackgroundResource(0);
					}
					break;

				case KeyEvent.ACTION_UP:
					SelectResolutionActivity.this.setResult(null);
					break;
				}
				// Returning false leaves the touch unconsumed, so the button's normal press
				// handling still runs.
				return false;
			}
		});

		Intent intent = getIntent();
		String resolution = intent
				.getStringExtra("extra_video_clarity");
		Logger.d(TAG, "resolution = " + resolution);
		if (videoUrlBean != null) {
			String mResolution = resolution;

			if (videoUrlBean.isSupportFlv) {
				setSelectedBg(btnFlv, mResolution);
				btnFlv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(getResources().getString(
								R.string.common_clarity_fluency));
					}
				});
			} else {
				btnFlv.setVisibility(View.GONE);
			}

			if (videoUrlBean.isSupportMp4) {
				setSelectedBg(btnMp4, mResolution);
				btnMp4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(getResources().getString(
								R.string.common_clarity_high));
					}
				});
			} else {
				btnMp4.setVisibility(View.GONE);
			}

			if (videoUrlBean.isSupportHd2) {
				setSelectedBg(btnHd2, mResolution);
				btnHd2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(getResources().getString(
								R.string.common_clarity_hd2));
					}
				});
			} else {
				btnHd2.setVisibility(View.GONE);
			}

			if (videoUrlBean.isSupportHd3) {
				setSelectedBg(btnHd3, mResolution);
				btnHd3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(getResources().getString(
								R.string.common_clarity_1080p));
					}
				});
			} else {
				btnHd3.setVisibility(View.GONE);
			}
		} else {
			Log.d(TAG, "videoUrlBean is null");
		}

	}

	/**
	 * Marks the button as current only on an exact text match with the clarity string. A null
	 * clarity never matches, so nothing is highlighted.
	 */
	private void setSelectedBg(Button mButton, String resultsolution) {
		if (mButton.getText().equals(resultsolution)) {
			mButton.setBackgroundResource(R.drawable.btn_style3_playlist_rescan_setting_normal);
			mButton.setSelected(true);
			mButton.setTextColor(getResources().getColor(R.color.blue));
			btnCurSelected = mButton;
		}
	}

	/**
	 * Every exit path comes through here. Code 100 is returned even for Cancel and back, so
	 * callers tell a cancel apart by the null "Resolution" extra.
	 */
	private void setResult(String result) {
		Intent intent = new Intent();
		intent.putExtra("Resolution", result);
		this.setResult(100, intent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back so the default handling does not run; setResult has already
		// finished the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
