/*
 * Shows one bitmap in a ZoomImageView inside a dialog. The five-argument constructor stores the
 * bitmap and sets the window's background and offsets, and onCreate loads the bitmap into the
 * inflated view. The other constructors set no bitmap, so bms stays null for them.
 */
package com.norvotia.fbwormmonitor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norvotia.fbwormmonitor.R;

public class MyImageDialog extends Dialog {

	private ZoomImageView iv;
	private Bitmap bms;

	private Window window=null;

	public MyImageDialog(Context context) {
		super(context);
	}

	public MyImageDialog(Context context, int theme,int  x,int  y, Bitmap bm) {
		super(context, theme);

		windowDeploy(x, y);
		this.bms = bm;

	}

	public MyImageDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.imagedialogview, null);

		iv = (ZoomImageView) view.findViewById(R.id.imageview_head_big);

		// bms is read here when the dialog is created, so the bitmap has to be given through the
		// constructor before the first show.
		iv.setImageBitmap(bms);

		setContentView(view);
		super.onCreate(savedInstanceState);
	}


	public void windowDeploy(int x, int y) {

		window = getWindow(); //得到对话框
		window.setBackgroundDrawableResource(R.color.dGray); //设置对话框背景
		WindowManager.LayoutParams wl = window.getAttributes();
		//根据x，y坐标设置窗口需要显示的位置

		wl.x = x; //x小于0左移，大于0右移
		wl.y = y; //y小于0上移，大于0下移

		window.setAttributes(wl);

	}
	@Override
	public void show() {

		// Set on every show so that a touch outside the dialog cancels it.
		this.setCanceledOnTouchOutside(true);
		super.show();
	}

	@Override
	public void dismiss() {

		super.dismiss();
	}

}
