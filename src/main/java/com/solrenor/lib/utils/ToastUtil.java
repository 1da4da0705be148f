/*
 * Shows toasts from any thread, keeping at most one on screen. Each request is posted to the UI
 * thread through BackgroundTasks, where the previous toast is cancelled and a new one shown. The
 * int overloads first look up the string resource from the application context.
 */
package com.solrenor.lib.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.FUIKit;

public class ToastUtil {

	/**
	 * In the code shown, it is read and written only inside the runnable posted to the UI thread.
	 */
	private static Toast mToast;

	/**
	 * 显示时间长的文本信息。
	 */
	public static final void toastLongMessage(int message) {
		String text = FUIKit.getApplicationContext().getResources().getString(message);
		showToast(text, Toast.LENGTH_LONG);
	}

	/**
	 * 显示时间长的文本信息。
	 */
	public static final void toastLongMessage(String message) {
		showToast(message, Toast.LENGTH_LONG);
	}

	/**
	 * 显示时间短的文本信息。
	 */
	public static final void toastShortMessage(int message) {
		String text = FUIKit.getApplicationContext().getResources().getString(message);
		showToast(text, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示时间短的文本信息。
	 */
	public static final void toastShortMessage(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示文本信息。
	 */
	public static final void showToast(final String message, final int duration) {
		// A null or empty message returns at once, so nothing is posted and any current toast
		// stays.
		if(TextUtils.isEmpty(message)) {
			return;
		}
		BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cancelling first lets a new message replace the old one at once rather than
				// queue behind it.
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}

				mToast = Toast.makeText(FUIKit.getApplicationContext(), message, duration);
				mToast.show();
			}
		});
	}
}
