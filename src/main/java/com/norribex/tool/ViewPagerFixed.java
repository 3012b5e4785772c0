/*
 * Adds nothing to ViewPager: both constructors only pass through, the second being the one layout
 * inflation uses.
 */
package com.norribex.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the full-screen image viewer.
 */
public class ViewPagerFixed extends ViewPager
{
	public ViewPagerFixed(Context context)
	{
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
