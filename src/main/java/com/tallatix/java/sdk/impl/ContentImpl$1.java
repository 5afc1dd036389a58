/*
 * Declares an empty package-private class with no members.
 */
package com.tallatix.java.sdk.impl;

class ContentImpl$1
{
}
