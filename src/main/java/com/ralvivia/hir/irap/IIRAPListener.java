/*
 * Receiver of parsed IRAP messages, asked first whether it accepts each one.
 */
package com.ralvivia.hir.irap;

public interface IIRAPListener
{
    void incomingMessage(IRAPMessage message);
    
    boolean canHandleMessage(IRAPMessage message);
}
