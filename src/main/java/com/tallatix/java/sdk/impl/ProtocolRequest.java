package com.tallatix.java.sdk.impl;

/**
 * Defines an interface that can be queued to go out to the server.
 */
interface ProtocolRequest extends Runnable 
{
    // just a marker interface    
}
