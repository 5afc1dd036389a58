/*
 * Holds a saved position within one content item: an offset in seconds, an offset in bytes, and
 * the timestamp of that position.
 */
package com.tallatix.java.sdk.impl;

class BookmarkContent{
	
	/**
	 * The bookmark's identity and the only field that `equals` compares.
	 */
	private String contentId;
	private long contentSecondsOffset;
	private long contentOffsetTimeStamp;
	private long contentByteOffset;
	
	public BookmarkContent(String contentId,long contentSecondsOffset,long contentTimeStamp,long contentByteOffset){
		this.contentId = contentId;
		this.contentSecondsOffset = contentSecondsOffset;
		this.contentOffsetTimeStamp = contentTimeStamp;
		this.contentByteOffset = contentByteOffset;
	}
	
	public String getContentId() {
		return contentId;
	}
	
	public long getContentOffsetTimeStamp() {
		return contentOffsetTimeStamp;
	}
	
	public void setContentOffsetTimeStamp(long contentOffsetTimeStamp) {
		this.contentOffsetTimeStamp = contentOffsetTimeStamp;
	}


	public long getContentSecondsOffset() {
		return contentSecondsOffset;
	}
	
	public void setContentSecondsOffset(long contentOffset) {
		this.contentSecondsOffset = contentOffset;
	}
	
	public long getContentByteOffset() {
		return contentByteOffset;
	}
	
	public void setContentByteOffset(long contentOffset) {
		this.contentByteOffset = contentOffset;
	}
	
	/**
	 * Bookmarks with the same content id are equal whatever their offsets. One with a null id
	 * equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		if (contentId != null && obj instanceof BookmarkContent) {
			BookmarkContent other = (BookmarkContent) obj;
			if (this.contentId.equals(other.getContentId()))
				result = true;
		}

		return result;
	}
	
}
