/*
 * Callbacks for a positive or negative acknowledgement of a sent message.
 */
package com.ralvivia.hir.dmp;

public interface IAckDelegate {
	void messageAcked();
	void messageNacked();
}
