/*
 * Captures a chat tool's history for transfer. The constructor calls getMessages, which loads
 * stored messages if needed, and copies each message into a ChatMessageData in the same order; the
 * metadata ChatTool constructor turns these back into messages.
 */
package com.norbero.collaber.workspace.chat.internal;

import com.norbero.collaber.workspace.chat.IChatMessage;
import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

public class ChatToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;

	public ChatMessageData[] messageData;

	public ChatToolMetaData(ChatTool tool) {
		super(tool);
		IChatMessage[] messages = tool.getMessages();
		this.messageData = new ChatMessageData[messages.length];
		for (int i = 0; i < messages.length; i++) {
			ChatMessageData data = new ChatMessageData(messages[i]);
			messageData[i] = data;
		}
	}
}
