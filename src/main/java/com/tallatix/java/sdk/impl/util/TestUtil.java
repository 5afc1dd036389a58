/*
 * Null-tolerant equality for maps and lists: the same reference or both null counts as equal, a
 * null expected value against a non-null actual one does not, and otherwise equals decides.
 */
package com.tallatix.java.sdk.impl.util;

import java.util.List;
import java.util.Map;

public class TestUtil {

	public static boolean isMapsEqual(Map expectedParams, Map actualParams) {
		return expectedParams == actualParams
				|| (expectedParams != null && expectedParams.equals(actualParams));
	}
	
	public static boolean isListsEqual(List expectedList, List actualList) {
		return expectedList == actualList
				|| (expectedList != null && expectedList.equals(actualList));
	}
	
}
