/*
 * Full-screen dialog that cancels when the menu key is pressed or a touch goes down outside its
 * content view. Both setContentView overloads record that view, and isOutOfBounds checks touch
 * coordinates against its edges, so content must be set before touches arrive.
 */
package com.norribex.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.norribex.amos.et20player.R;

public class CustomDialog extends Dialog 
{
	/**
	 * Both flags stay true, since nothing in this class changes them.
	 */
	private boolean mIsMenu = true;//判断是否是点击了menu 退出的
	private boolean mCanceledOnTouchOutside = true;
	private View contentView; //传递过来的view

	protected CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	protected CustomDialog(Context context,
                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public CustomDialog(Context context) {
		this(context, R.style.dataView_image_dialog);
	}
	@Override
	public void setContentView(int layoutResID) 
	{
		super.setContentView(layoutResID);
		// The inflated layout's root is the first child of the android.R.id.content frame, so it
		// is captured for the outside-touch check.
		this.contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	@Override
	public void setContentView(View view) 
	{
		// The view is kept for isOutOfBounds; setContentView(int) keeps the inflated one.
		this.contentView = view;
		super.setContentView(view);
	}
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Making the window fill the screen lets touches around the content reach onTouchEvent.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		//按下 menu 键时关闭 dialog
		if (keyCode == KeyEvent.KEYCODE_MENU && mIsMenu) 
		{
			Log.e("Dialog后退", "xxxxxxxxxxxxxxxxxxxx");
			this.cancel();
		}
		// Cancelling does not consume the key; it is still passed to super.
		return super.onKeyDown(keyCode, event);
	}


	//点击屏幕
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Only ACTION_DOWN is checked, and touches exactly on an edge count as inside because the
		// comparisons are strict.
		if (mCanceledOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN 
				&& isOutOfBounds(event)) 
		{
			Log.e("Dialog点击", "yyyyyyyyyyyyyyyyyyyyyyy");
			this.cancel();
			return true;
		}
		return false;
	}

	private boolean isOutOfBounds(MotionEvent event) 
	{
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		return (x < contentView.getLeft())
				|| (y < contentView.getTop())
				|| (x > contentView.getRight())
				|| (y > contentView.getBottom());
	}
}
