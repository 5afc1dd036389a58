/*
 * Keeps a stack of IRAPView screens with m_currentView mirroring its top, plus station, content
 * and template ids that are set independently of the stack. addView and removeView lock on the
 * stack object so pushes and pops from different threads do not interleave.
 */
package com.ralvivia.hir.manager;

import android.content.Context;

import com.ralvivia.hir.irap.IRAPView;
import com.ralvivia.utils.HIRLog;

import java.util.Stack;

/********************************************************************************
 * 
 * @class ViewManager
 * 
 * This is a view manager
 * 
 ********************************************************************************/
public class ViewManager {

	private static ViewManager m_instance = null;
	Context m_context;
	private Stack<IRAPView> m_viewStack = new Stack<IRAPView>();
	private int m_currentStationId;
	private int m_currentContentId;
	private int m_currentTemplateId;
	private IRAPView m_currentView;

	public static ViewManager getInstance() {
		if (m_instance == null) {
			m_instance = new ViewManager();
		}
		return m_instance;
	}

	public void init(Context context) {
		m_context = context;
	}

	private ViewManager() {}
	
	///////////////////////////////////////////////////////////////////////////////
	//
	//	PUBLIC
	//
	///////////////////////////////////////////////////////////////////////////////
	public void addView(IRAPView view)
	{
		// lock the thread
		synchronized(m_viewStack)
		{
			// don't add the same view on top of itself
			if ( m_currentView != null && m_currentView.getTemplateId1() == view.getTemplateId1() && m_currentView.getTemplateId2() == view.getTemplateId2())
			{
				// Same pair of template ids as the current view: only its JSON is refreshed. With
				// current (5, 7), adding (5, 7) pushes nothing while adding (5, 8) pushes a new
				// entry.
				m_currentView.setTemplateJson(view.getTemplateJson());
			}
			else
			{
				m_viewStack.add(view);
				m_currentView = view;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	public IRAPView removeView()
	{
		IRAPView view = null;
		// lock the thread
		synchronized(m_viewStack)
		{
			try {
				// Popping an empty stack throws EmptyStackException, which is logged, leaving null
				// as the result and m_currentView unchanged.
				view = m_viewStack.pop();
				// The next view down becomes current, or null when the stack is now empty.
				m_currentView = m_viewStack.isEmpty() ? null : m_viewStack.lastElement();
			} catch (Exception e) {
				HIRLog.error("ViewManager", e.toString());
			}
		}
		return view;
	}

	///////////////////////////////////////////////////////////////////////////////
	public IRAPView getCurrentView()
	{
		return m_currentView;
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	//	GETTORS / SETTORS
	//
	///////////////////////////////////////////////////////////////////////////////
	public int getCurrentStationId() {
		return m_currentStationId; 
	}

	public void setCurrentStationId(int currentStationId) {
		this.m_currentStationId = currentStationId;
	}

	public int getCurrentContentId() {
		return m_currentContentId;
	}

	public void setCurrentContentId(int currentContentId) {
		this.m_currentContentId = currentContentId;
	}

	public int getCurrentTemplateId() {
		return m_currentTemplateId;
	}

	public void setCurrentTemplateId(int currentTemplateId) {
		this.m_currentTemplateId = currentTemplateId;
	}

	public void clear()
	{
		// The ids go back to -1, the same value IRAPView uses for an unset template id.
		m_viewStack = new Stack<IRAPView>();
		m_currentTemplateId = -1;
		m_currentContentId = -1;
		m_currentStationId = -1;
		m_currentView = null;
	}
}
