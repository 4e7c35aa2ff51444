/*
 * Keeps one chat window per contact for an identity. startChat opens a window unless one is
 * already mapped. dispatchMessage finds or opens the sender's window and then posts the message
 * text to it. Windows open on the UI thread and leave the map when their shell is disposed, so a
 * later message opens a new window.
 */
package com.norbero.collaber.chat.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;

import java.util.HashMap;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;

public class ChatWindowManager {

	private static HashMap<IIdentity, ChatWindowManager> chatWindowManagers = new HashMap<>();
	private IIdentity identity;
	private HashMap<IContact, ChatWindow> windows;

	public ChatWindowManager(IIdentity identity) {
		this.identity = identity;
		windows = new HashMap<>();
	}

	/** One manager per identity: its windows chat as that identity. */
	public static synchronized ChatWindowManager getInstance(IIdentity identity) {
		return chatWindowManagers.computeIfAbsent(identity, ChatWindowManager::new);
	}

	public void startChat(IContact contact) {
		if (isWindowOpen(contact)) {
			return;
		}
		openChatWindow(contact);
	}

	private ChatWindow openChatWindow(IContact contact) {
		final ChatWindow window = new ChatWindow(identity, contact);
		// The window is mapped before the posted open runs, so a second call made in between finds
		// it and does not open a duplicate.
		windows.put(contact, window);
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				window.open();
				window.getShell().addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						// Removal frees the contact's slot once the shell is disposed.
						windows.remove(window.getContact());
					}
				});
			}
		});
		return window;
	}

	private boolean isWindowOpen(IContact contact) {
		return windows.containsKey(contact);
	}

	public void dispatchMessage(IMessage message) {
		IContact contact = message.getFrom();
		ChatWindow chatWindow = null;
		if (isWindowOpen(contact)) {
			chatWindow = windows.get(contact);
		} else {
			chatWindow = openChatWindow(contact);
			windows.put(contact, chatWindow);
		}
		updateChatContent(chatWindow, message);
	}

	public void updateChatContent(final ChatWindow chatWindow,
			final IMessage message) {
		// asyncExec runs posted work in order, so this update runs after a window open posted
		// earlier. updateContent itself re-posts while the window's contents do not exist yet.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				chatWindow.updateContent(message.getMessageContent());
			}
		});
	}

}
