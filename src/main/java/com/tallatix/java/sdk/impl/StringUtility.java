package com.tallatix.java.sdk.impl;

public class StringUtility
{
    private StringUtility()
    {
    }

    /**
     * Creates a bit for bit copy of input string.
     * 
     * @param original
     *            the original string
     * @return copy
     */
    public static String createCopy(String original)
    {
        // new String yields a distinct instance with the same characters. Null passes through as
        // null.
        return (original != null ? new String(original) : null);
    }

    /**
     * Replaces every occurrence of the char. The source must be non-null. An empty toReplace
     * deletes the char.
     */
    public static String replaceAll(String source, char single, String toReplace)
    {
        String Holder = new String(source);
        int currSearch = Holder.indexOf(single);
        while (currSearch >= 0)
        {
            String First = Holder.substring(0, currSearch);
            String Last = Holder.substring(currSearch + 1, Holder.length());

            Holder = new StringBuffer().append(First).append(toReplace)
                    .append(Last).toString();

            // continue after the inserted replacement
            currSearch = Holder.indexOf(single, currSearch + toReplace.length());
        }
        return Holder;
    }
    
    /**
	 * Checks if a string is empty ("") or null.<p>
	 *
	 *     StringUtility.isEmpty(null)      = true<br>
	 *     StringUtility.isEmpty("")        = true<br>
	 *     StringUtility.isEmpty(" ")       = false<br>
	 *     StringUtility.isEmpty("bob")     = false<br>
	 *     StringUtility.isEmpty("  bob  ") = false
	 *
	 * The String is not trimmed.</p>
	 *
	 * @param str  the String to check, may be null
	 * @return <code>true</code> if the String is empty or null
	 */
	 public static boolean isEmpty(String str) 
	 {
	        return ((str == null) || (str.length() == 0));
	 }
	    
	 /**
	 * <p>Checks if a String is not empty ("") and not null.</p>
	 *
	 *     StringUtility.isNotEmpty(null)      = false<br>
	 *     StringUtility.isNotEmpty("")        = false<br>
 	 *     StringUtility.isNotEmpty(" ")       = true<br>
	 *     StringUtility.isNotEmpty("bob")     = true<br>
	 *     StringUtility.isNotEmpty("  bob  ") = true
	 *
	 * @param str  the String to check, may be null
	 * @return <code>true</code> if the String is not empty and not null
	 */
	 public static boolean isNotEmpty(String str)
	 {
	        return !isEmpty(str);
	 }

}
