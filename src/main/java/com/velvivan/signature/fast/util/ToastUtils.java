/*
 * Shows a centred, short toast with a custom view that combines an icon and a message. The three
 * static helpers each create a fresh instance on the application context, call initToast, set a
 * success, info or error icon, set the text and show it. When an instance is used directly,
 * initToast must be called before any setter or show, because those methods use the toast and
 * views it creates.
 */
package com.velvivan.signature.fast.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivan.signature.fast.App;
import com.velvivan.signature.fast.R;

public class ToastUtils {
	private Context context;
	private Toast toast = null;
	private ImageView ivToastIcon;
	private TextView tipsText;

	public static void showSuccessTip(String text) {
		ToastUtils toastUtils = new ToastUtils(App.getContext());
		toastUtils.initToast();
		toastUtils.setIcon(R.mipmap.icon_toast_success);
		toastUtils.setText(text);
		toastUtils.show();
	}

	public static void showNormalTip(String text) {
		ToastUtils toastUtils = new ToastUtils(App.getContext());
		toastUtils.initToast();
		toastUtils.setIcon(R.mipmap.icon_toast_info);
		toastUtils.setText(text);
		toastUtils.show();
	}

	public static void showErrorTip(String text) {
		ToastUtils toastUtils = new ToastUtils(App.getContext());
		toastUtils.initToast();
		toastUtils.setIcon(R.mipmap.icon_toast_error);
		toastUtils.setText(text);
		toastUtils.show();
	}

	public ToastUtils(Context context) {
		this.context = context;
	}

	public void initToast() {
		// The null check means a second call on the same instance keeps the existing toast and
		// views instead of inflating them again.
		if (toast == null) {
			toast = new Toast(context);
			View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null, false);
        	tipsText = view.findViewById(R.id.tvErrorTips);
			ivToastIcon = view.findViewById(R.id.ivToastIcon);
			toast.setView(view);
			// These calls depend on toast being assigned above, so they must stay after its
			// creation.
			setGravity(Gravity.CENTER);
			setShowTime(Toast.LENGTH_SHORT);
		}
	}

	public void setGravity(int gravity){
		toast.setGravity(gravity, 0, 0);
	}

	public void setIcon(int iconRes){
		ivToastIcon.setImageResource(iconRes);
	}

	public void setText(String text) {
		tipsText.setText(text);
	}

	public void show(){
		toast.show();
	}

	public void setShowTime(int showTime) {
		toast.setDuration(showTime);
	}

	public void setTextColor(int color) {
		// The argument is a colour resource id that is resolved through the resources, not a
		// packed colour value.
		tipsText.setTextColor(context.getResources().getColor(color));
	}

	public void setTextSize(float size) {
		tipsText.setTextSize(size);
	}

}
