/*
 * Builds the app's warning and progress dialogs from layout resources and returns them without
 * showing them, so the caller must call show(). The three warning entry points all lead into
 * createWarningDialog, which fills in the title and content and wires the buttons. It reports the
 * outcome through DialogCallback with the caller's callbackId: onConfirm for either OK button, and
 * onCancel2 for the cancel button or for any cancel of the dialog itself.
 */
package com.youku.tv.assistant.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.ui.viewsupport.AnimationLoadingView;

public class DialogHelper {

	/**
	 * The int passed back is the callbackId given when the dialog was built, so one callback can
	 * serve several dialogs.
	 */
	public static interface DialogCallback {
		void onConfirm(int what);

		void onCancel2(int what);
	}

	public static Dialog showWarningDialog(Context context, final int callbackId, final String title, final String content,
			final String okTitle, final String cancelTitle, int cdRes, final DialogCallback callback) {
		return showDefaultWarningDialog(context, callbackId, title, content, okTitle, cancelTitle, cdRes, callback);
	}

	public static Dialog showWarningDialogWithCancel(Context context, final int callbackId, final String title, final String content,
			final String okTitle, final String cancelTitle, final String cdContent, int cdRes, final DialogCallback callback) {
		return createWarningDialog(context, callbackId, title, content, okTitle, cancelTitle, cdContent, cdRes, callback, true);
	}

	public static Dialog showDefaultWarningDialog(Context context, final int callbackId, final String title, final String content,
			final String okTitle, final String cancelTitle, int cdRes, final DialogCallback callback) {
		// Passes cdContent as null and isButtonshow as true.
		return showWarningDialogWithCancel(context, callbackId, title, content, okTitle, cancelTitle, null, cdRes, callback);
	}

	public static Dialog createWarningDialog(Context context, final int callbackId, final String title, final String content,
			final String okTitle, final String cancelTitle, final String cdContent, int cdImage,
			final DialogCallback callback, boolean isButtonshow) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		// A BitmapDrawable with no bitmap draws nothing, so it replaces the default window frame
		// and only the layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		dialog.setContentView(R.layout.dialog_warningdialog_normal);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_warning_title);
		TextView tvContent = (TextView) dialog.findViewById(R.id.dialog_warning_content);
		LinearLayout ll_dialog_bottom_button = (LinearLayout) dialog.findViewById(R.id.ll_dialog_bottom_button);
		Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btSingleOk = (Button) dialog.findViewById(R.id.btn_single_ok);
		// A touch outside cancels the dialog, which reaches onCancel2 through the cancel listener
		// below.
		dialog.setCanceledOnTouchOutside(true);

		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
		tvContent.setText(content);

		// Fires on the back key or an outside touch. The buttons call dismiss(), which does not
		// fire this listener, so each action gets exactly one callback.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (callback != null) {
					callback.onCancel2(callbackId);
				}
			}
		});
		// Wired even when okTitle is empty, because it becomes the only button whenever
		// cancelTitle is empty.
		btSingleOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != callback) {
					callback.onConfirm(callbackId);
				}
				dialog.dismiss();
			}
		});

		// When okTitle is empty, the two-button OK keeps its layout text and gets no click
		// listener.
		if (!TextUtils.isEmpty(okTitle)) {
			btnOk.setText(okTitle);
			btSingleOk.setText(okTitle);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != callback) {
						callback.onConfirm(callbackId);
					}
					dialog.dismiss();
				}
			});
		}

		if (!TextUtils.isEmpty(cancelTitle)) {
			btnCancel.setText(cancelTitle);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != callback) {
						callback.onCancel2(callbackId);
					}
					dialog.dismiss();
				}
			});
		} else {
			// With no cancel title, the two-button row is hidden but INVISIBLE keeps its space,
			// and the single OK button is shown in its place.
			ll_dialog_bottom_button.setVisibility(View.INVISIBLE);
			btSingleOk.setVisibility(View.VISIBLE);

		}

		return dialog;
	}

	private static boolean[] checkedStates = null;

	private static View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects each clicked row's tag to be an Integer index into checkedStates. The row's
			// checkbox is flipped by hand, and its new state is stored at that index.
			int index = ((Integer) v.getTag());
			CheckBox cb = (CheckBox) v.findViewById(R.id.cd_checkbox);
			boolean newState = !cb.isChecked();
			cb.setChecked(newState);
			checkedStates[index] = cb.isChecked();
		}
	};

	/**
	 * 加载框
	 */
	public static Dialog createProgressDialog(Context context, String resId, boolean hideStroke, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_progress_style);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		AnimationLoadingView dialog_loading = (AnimationLoadingView) dialog.findViewById(R.id.loading_animation);
		dialog_loading.setLoadingTextVisiblity(View.GONE);
		dialog_loading.startAnimation();

		TextView tv_dialog_downloading = (TextView) dialog.findViewById(R.id.dialog_downloading);
		// resId is the message text itself, since this overload takes a String.
		tv_dialog_downloading.setText(resId);
		dialog.setCanceledOnTouchOutside(false);
		// An outside touch never cancels this dialog. The back key cancels it only when cancelable
		// is true, and the listener is attached only if one is given.
		dialog.setCancelable(cancelable);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		return dialog;
	}
}
