/*
 * Shows at most one app-wide loading dialog, held in a static field that every caller shares.
 * show3 builds a dialog only when none is showing. dismiss3 closes the dialog and clears the
 * field, so the next show3 builds a fresh one. The dialog inflates the loading layout in onCreate,
 * starts its Loading view's animation after showing and stops it on dismiss.
 */
package com.youku.smart.assistant.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;

public class YoukuLoading {
	private static final String TAG = YoukuLoading.class.getSimpleName();
	private static YoukuLoadingDialog dialog;

	public static void dismiss3() {
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public static void show3(Context context) {
		if (!isShowing() && context != null) {
			dialog = new YoukuLoadingDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			LogManager.d(TAG, "YoukuLoading isShowing");
		}
	}

	public static boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	private static class YoukuLoadingDialog extends Dialog {

		private Loading loadingView;

		public YoukuLoadingDialog(Context context) {
			super(context, R.style.LoadingDialog);
		}

		@Override
		public void dismiss() {
			try {
				super.dismiss();
			} catch (Exception e) {
				LogManager.e(TAG, "YoukuLoading.LoadingDialog#dismiss()", e);
			}
			// Runs even when the superclass dismiss threw, so the animation is stopped either way.
			loadingView.stopAnimation();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.loading);
			loadingView = (Loading) findViewById(R.id.newLoading);
			// FLAG_NOT_TOUCH_MODAL passes touches outside the dialog window to the windows behind
			// it.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}

		@Override
		public void show() {
			super.show();
			loadingView.startAnimation();
		}

	}
}
