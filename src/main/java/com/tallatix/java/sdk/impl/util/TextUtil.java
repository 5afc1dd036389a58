package com.tallatix.java.sdk.impl.util;

import com.tallatix.java.sdk.impl.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for strings.
 */
public class TextUtil
{
    /**
     * True for null or a string of length 0. Whitespace is not trimmed, so " " is not empty.
     */
    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    /**
     * Two nulls are equal; a null and a non-null are not. Otherwise equals decides.
     */
    public static boolean areEqual(Object a, Object b)
    {
        if (a == null)
        {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Splits a comma-separated string into a list, e.g. "a,b" becomes [a, b]. Empty tokens are
     * dropped, and an empty or null string gives an empty list.
     */
    public static List asList(String str)
    {
        List list = new ArrayList();
        if (!isEmpty(str))
        {
            String[] names = Util.split(str, ",");
            for (int i = 0; i < names.length; i++)
            {
                list.add(names[i]);
            }
        }
        return list;
    }

    /**
     * Key safe to use as a file name: the MD5 of the key as 32 lowercase hex characters.
     */
    public static String hashKeyForDisk(String key)
    {
        return Util.md5(key);
    }
}
