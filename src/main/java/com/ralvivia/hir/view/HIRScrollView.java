/*
 * A ScrollView whose touch interception can be switched off with setScrollable. While off,
 * onInterceptTouchEvent always returns false, so the scroll view never takes a gesture over from
 * its children. While on, the normal ScrollView behaviour is kept.
 */
package com.ralvivia.hir.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll View that allows/rejects scroll based on its configuration
 */

public class HIRScrollView extends ScrollView
{
	/**
	 * Starts true, so the view behaves as a plain ScrollView until told otherwise.
	 */
	protected boolean m_isScrollable = true;

    public HIRScrollView(Context context)
    {
      super(context);
    }
 
    public HIRScrollView(Context context, AttributeSet attrs)
    {
      super(context, attrs);
    }
 
    public HIRScrollView(Context context, AttributeSet attrs, int defStyle)
    {
      super(context, attrs, defStyle);
    }
    
    public boolean isScrollable() {
		return m_isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.m_isScrollable = isScrollable;
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
		if(m_isScrollable)
			return super.onInterceptTouchEvent(ev);
		else
			return false;
    }

}
