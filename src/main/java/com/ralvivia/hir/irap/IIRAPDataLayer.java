/*
 * Byte transport that IRAPLayer writes encoded frames to, reads incoming bytes from, and can ask
 * whether it is open.
 */
package com.ralvivia.hir.irap;

import com.ralvivia.hir.dmp.IAckDelegate;

public interface IIRAPDataLayer
{
    void writeData(byte[] data, int length, IAckDelegate ackDelegate);
    
    int  readData(byte[] data, int lengthToRead);
    
    boolean isOpen();
}
