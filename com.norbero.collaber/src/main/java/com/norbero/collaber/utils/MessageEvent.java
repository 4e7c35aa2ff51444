package com.norbero.collaber.utils;

/**
 * Passed to {@link com.norbero.collaber.core.IMessageListener#gotMessage}
 * when a message arrives; it carries no data.
 */
public class MessageEvent {
	public MessageEvent() {
	}
}
