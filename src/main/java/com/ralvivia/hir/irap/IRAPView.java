package com.ralvivia.hir.irap;

import org.json.JSONObject;

/********************************************************************************
 * 
 * @class IRAPView
 * 
 * This is a simple java object that defines the current template and contents.
 * This class thread must be synchronized to avoid simultaneous update.
 * 
 ********************************************************************************/
public class IRAPView {
	/**
	 * The class does no locking itself, so callers that share a view must synchronize around it.
	 */
	private int m_templateId1;
	private int m_templateId2;
	JSONObject m_templateJson;

	public IRAPView(){
		// -1 in both ids marks a view with no template set. ViewManager.clear uses the same value.
		m_templateId1 = -1;
		m_templateId2 = -1;
		m_templateJson = null;
	}
	
	public IRAPView(int templateId1, int templateId2, JSONObject templateJson){
		m_templateId1 = templateId1;
		m_templateId2 = templateId2;
		m_templateJson = templateJson;
	}
	
	public int getTemplateId1() {
		return m_templateId1;
	}
	
	public void setTemplateId1(int templateId1) {
		this.m_templateId1 = templateId1;
	}
	
	public int getTemplateId2() {
		return m_templateId2;
	}
	
	public void setTemplateId2(int templateId2) {
		this.m_templateId2 = templateId2;
	}
	
	public JSONObject getTemplateJson() {
		return m_templateJson;
	}
	
	public void setTemplateJson(JSONObject templateJson) {
		this.m_templateJson = templateJson;
	}

}
