/*
 * Rhino script wrapper for a chat tool that adds chat functions and a read-only messageCount
 * property to the generic tool wrapper.
 */
package com.norbero.collaber.workspace.chat.ui;

import com.norbero.collaber.workspace.chat.IChatMessage;
import com.norbero.collaber.workspace.chat.IChatTool;
import com.norbero.collaber.workspace.ui.script.ToolElement;

import org.mozilla.javascript.ScriptableObject;

public class ChatToolElement extends ToolElement{

	private IChatTool chatTool;
	
	private static final long serialVersionUID = 1L;

	public ChatToolElement(IChatTool tool) {
		super(tool);
		this.chatTool = tool;
		String[] functions = {"sendChatMessage","createChatMessage", "clearHistory","clearHistoryFromNetwork","getMessage"};
		// Each listed name becomes a script function bound to the public method of that name here,
		// so renaming such a method changes the script API.
		defineFunctionProperties(functions, ChatToolElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("messageCount", ChatToolElement.class, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	public String getClassName() {
		return "ChatTool";
	}
	
	public void sendChatMessage(Object msg) {
		// Accepts a scripted message wrapper, unwrapped to its IChatMessage, or a raw
		// IChatMessage; any other argument is silently ignored.
		if (msg instanceof ChatMessageElement) {
			IChatMessage message = ((ChatMessageElement) msg).getChatMessage();
			chatTool.sendChatMessage(message );
		}
		else if (msg instanceof IChatMessage) {
			chatTool.sendChatMessage((IChatMessage)msg);
		}
	}
	
	public Object createChatMessage() {
		return chatTool.createChatMessage();
	}
	
	public int getMessageCount() {
		return chatTool.getMessages().length;
	}
	
	public Object getMessage(int index) {
		// The index is zero-based into the tool's current message array, whose length is what
		// messageCount reports.
		return chatTool.getMessages()[index];
	}
	
	public void clearHistory() {
		chatTool.clearHistory();
	}
	
	public void clearHistoryFromNetwork() {
		chatTool.clearHistoryFromNetwork();
	}
	
	
	
	

}
