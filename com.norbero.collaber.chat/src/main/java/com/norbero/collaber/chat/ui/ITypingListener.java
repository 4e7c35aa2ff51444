/*
 * Callbacks a ChatComposite fires when its user starts typing and after sending.
 */
package com.norbero.collaber.chat.ui;

public interface ITypingListener {
	void startedTyping();

	void stoppedTyping();
}
