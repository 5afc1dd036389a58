/*
 * A flat record for one entry of a widget list: the id of the owning list, a position, a type
 * string and five untyped string slots. The WIDGET_LIST_ITEM_TYPE_ constants name the type values.
 * The setters do not check that a type is one of them.
 */
package com.tallatix.model;

public class WidgetListItem extends BaseModel {

	public final static String WIDGET_LIST_ITEM_TYPE_Category = "Category";
	public final static String WIDGET_LIST_ITEM_TYPE_Station = "Station";
	public final static String WIDGET_LIST_ITEM_TYPE_StationDetail = "StationDetail";
	public final static String WIDGET_LIST_ITEM_TYPE_Message = "Message";
	public final static String WIDGET_LIST_ITEM_TYPE_Header = "Header";
	public final static String WIDGET_LIST_ITEM_TYPE_Search = "Search";
	
	/**
	 * Id of the list this item belongs to; mIndex gives the item's position within that list.
	 */
	private long mWidgetListId;
	private int mIndex;

	private String mWidgetType;

	/**
	 * Generic slots that this class gives no meaning to. Readers have to interpret them according
	 * to mWidgetType.
	 */
	private String mExtra01;
	private String mExtra02;
	private String mExtra03;
	private String mExtra04;
	private String mExtra05;

	public long getWidgetListId() {
		return mWidgetListId;
	}

	public void setWidgetListId(long widgetListId) {
		this.mWidgetListId = widgetListId;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public String getWidgetType() {
		return mWidgetType;
	}

	public void setWidgetType(String widgetType) {
		this.mWidgetType = widgetType;
	}

	public String getExtra01() {
		return mExtra01;
	}

	public void setExtra01(String extra01) {
		this.mExtra01 = extra01;
	}

	public String getExtra02() {
		return mExtra02;
	}

	public void setExtra02(String extra02) {
		this.mExtra02 = extra02;
	}

	public String getExtra03() {
		return mExtra03;
	}

	public void setExtra03(String extra03) {
		this.mExtra03 = extra03;
	}

	public String getExtra04() {
		return mExtra04;
	}

	public void setExtra04(String extra04) {
		this.mExtra04 = extra04;
	}

	public String getExtra05() {
		return mExtra05;
	}

	public void setExtra05(String extra05) {
		this.mExtra05 = extra05;
	}
	
}
