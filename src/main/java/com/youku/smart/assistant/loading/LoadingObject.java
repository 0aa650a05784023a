package com.youku.smart.assistant.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;

/**
 * Per-caller loading dialog; each obtain() returns a fresh instance, unlike the static
 * YoukuLoading.
 */
public class LoadingObject {
	private static final String TAG = LoadingObject.class.getSimpleName();
	private LoadingObjectDialog loadingDialog;
	private Context context;

	private LoadingObject() {
	}

	private LoadingObject(Context context) {
		this.context = context;
	}

	public static LoadingObject obtain(Context context) {
		return new LoadingObject(context);
	}

	public void show() {
		// A second show while already showing only logs, so at most one dialog is held per
		// instance.
		if (!isShowing() && context != null) {
			loadingDialog = new LoadingObjectDialog(context);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		} else {
			LogManager.d(TAG, "LoadingObject isShowing");
		}
	}

	public boolean isShowing() {
		return loadingDialog != null && loadingDialog.isShowing();
	}

	public void dismiss() {
		// The window check avoids dismissing a dialog that was never attached; the reference is
		// cleared either way so the next show creates a new dialog.
		if (loadingDialog != null && loadingDialog.isShowing() && loadingDialog.getWindow() != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	private static class LoadingObjectDialog extends Dialog {

		private Loading loadingView;

		public LoadingObjectDialog(Context context) {
			super(context, R.style.LoadingDialog);
		}

		@Override
		public void dismiss() {
			try {
				super.dismiss();
			} catch (Exception e) {
				LogManager.e(TAG, "LoadingObject.LoadingDialog#dismiss()", e);
			}
			loadingView.stopAnimation();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.loading);
			loadingView = (Loading) findViewById(R.id.newLoading);
			// Touches outside the dialog pass through to the window behind it.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}

		@Override
		public void show() {
			super.show();
			loadingView.startAnimation();
		}

	}

}
