/*
 * Single-method callback that is given one IRAP message to act on.
 */
package com.ralvivia.hir.irap;

public interface IIRAPProcessMessage
{
    public void processMessage(IRAPMessage message);
}
