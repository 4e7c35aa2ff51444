/*
 * Shows a top-level window that chats with one contact and wraps a ChatComposite. Through the
 * TYPING quick key, the local user's started-typing events are sent to the contact. TYPING
 * received from that contact shows an "is typing" title until 20 seconds pass without another one.
 * updateContent appends incoming lines and resets the title. While the window is inactive or
 * minimized, it also blinks the shell icon once a second until the window is activated. One Timer
 * drives the blinking and the typing timeout; its tasks hop to the UI thread through asyncExec,
 * and close cancels it.
 */
package com.norbero.collaber.chat.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IContactListener;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IQuickProcessor;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ChatWindow extends ApplicationWindow implements IContactListener,
		ShellListener, ITypingListener, IQuickProcessor {

	/**
	 * Quick-message key used both to send and to receive typing notices; the payload sent is an
	 * empty string.
	 */
	private static final String TYPING = "com.norbero.collaber.chat.TYPING";
	private ChatComposite chatComposite;
	private IContact contact;
	private IIdentity identity;
	/**
	 * Set on deactivate or iconify and cleared on activate or deiconify; updateContent blinks the
	 * icon only while it is true.
	 */
	private boolean iconified;
	private TimerTask timerTask;
	private Timer timer;

	private TimerTask taskTyping;

	public ChatWindow(IIdentity identity, IContact contact) {
		super(null);
		this.identity = identity;
		this.contact = contact;
		// The subscription lasts until close unsubscribes it.
		this.identity.getQuickManager().subscribe(TYPING, this);
	}

	@Override
	protected Control createContents(Composite parent) {
		getShell().addShellListener(this);
		setImage();
		getShell().setText(
				Messages.getString("ChatWindow.InstantMessage",
						contact.getAlaise()));
		getShell().setSize(400, 400);
		FormToolkit formToolkit = new FormToolkit(parent.getDisplay());

		Composite total = formToolkit.createComposite(parent);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		total.setLayout(layout);

		chatComposite = new ChatComposite(total, SWT.NONE, identity, contact);
		// Registering as typing listener sends editor keystrokes to startedTyping.
		chatComposite.addTypingListner(this);
		GridData data = new GridData(GridData.FILL_BOTH);
		chatComposite.setLayoutData(data);
		chatComposite.setFocus();

		contact.getIdentity().addContactListener(this);

		timer = new Timer();
		return total;
	}

	private void setImage() {
		getShell().setImage(ChatUIImages.CHAT_ICON.createImage());

	}

	public IContact getContact() {
		return contact;
	}

	public void updateContent(String messageContent) {
		// a window still opening (its page loads in a nested event loop) gets the line once it is made
		if (chatComposite == null) {
			Display.getDefault().asyncExec(() -> updateContent(messageContent));
			return;
		}
		// A new line from the contact ends any "is typing" title.
		updateTyping(false);
		chatComposite.chatMessageReceived(contact, messageContent);
		if (iconified) {
			// The previous blinker is cancelled first, so only one blinker toggles the icon.
			if (timerTask != null) {
				timerTask.cancel();
			}
			// Blink the shell icon until the window is activated again
			timerTask = new TimerTask() {

				// The first tick shows the highlight icon, and each tick flips the icon.
				boolean isNormalIcon = true;

				@Override
				public void run() {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (isNormalIcon) {
								showChatIconHighlight();
							} else {
								showChatIconNormal();
							}
							isNormalIcon = !isNormalIcon;
						}
					});
				}
			};
			// The first tick comes after 10 ms and then one every 1000 ms: highlight at 10 ms,
			// normal at 1010 ms, highlight at 2010 ms.
			timer.scheduleAtFixedRate(timerTask, 10, 1000);
		}
	}

	private void showChatIconNormal() {
		replaceShellImage(ChatUIImages.CHAT_ICON.createImage());
	}

	protected void showChatIconHighlight() {
		replaceShellImage(ChatUIImages.CHAT_ICON_HIGLIGHT.createImage());
	}

	/**
	 * Each createImage call makes a new Image, so the previous one is disposed. The identity check
	 * keeps the image just set from being disposed.
	 */
	private void replaceShellImage(Image image) {
		Image old = getShell().getImage();
		getShell().setImage(image);
		if (old != null && old != image) {
			old.dispose();
		}
	}

	@Override
	public void contactAdded(IContact con) {

	}

	@Override
	public void contactPropertiesChanged(IContact con) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				getShell().setText(
						Messages.getString("ChatWindow.InstantMessage",
								contact.getAlaise()));
			}
		});
	}

	@Override
	public void contactRemoved(IContact con) {

	}

	@Override
	public void contactStatusChanged(final IContact con) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				String status = con.getStatusText();
				// Only status changes of this window's contact are shown.
				if (con == contact) {
					if (status.startsWith("Busy_")) {
						// Drop the "Busy_" prefix
						status = status.substring(5);
						chatComposite.setChatStatusMessage(con.getAlaise(),
								status);
						String text = Messages.getString(
								"ChatWindow.InstantMessageStatus",
								contact.getAlaise(), status);
						getShell().setText(text);
					} else {
						chatComposite.setChatStatusMessage(con.getAlaise(),
								status);
						String text = Messages.getString(
								"ChatWindow.InstantMessage", contact.getAlaise());
						getShell().setText(text);
					}
				}
			}
		});
	}

	@Override
	public boolean close() {
		identity.removeContactListener(this);
		identity.getQuickManager().unsubscribe(TYPING, this);
		if (timer != null) {
			timer.cancel();
		}
		return super.close();
	}

	@Override
	public void shellActivated(ShellEvent e) {
		// Activation is handled like deiconify, which stops the blinking and restores the normal
		// icon.
		shellDeiconified(e);
	}

	@Override
	public void shellClosed(ShellEvent e) {
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	@Override
	public void shellDeactivated(ShellEvent e) {
		// Deactivation counts as iconified, so lines that arrive while another window has focus
		// also blink.
		iconified = true;
	}

	@Override
	public void shellDeiconified(ShellEvent e) {
		iconified = false;
		if (timerTask != null) {
			timerTask.cancel();
		}
		showChatIconNormal();
	}

	@Override
	public void shellIconified(ShellEvent e) {
		iconified = true;
	}

	@Override
	public void startedTyping() {
		// Sent at most once per 30 seconds, because ChatComposite throttles the calls.
		identity.getQuickManager().sendQuick(contact, TYPING, "");
	}

	@Override
	public void stoppedTyping() {

	}

	@Override
	public void processQuick(String key, IContact contact, Serializable data) {
		// Each TYPING from this contact restarts a 20 s timeout: TYPING at 0 s and at 15 s keeps
		// the title until 35 s.
		if (contact == this.contact) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					updateTyping(true);
				}
			});
			if (taskTyping != null) {
				taskTyping.cancel();
			}
			taskTyping = new TimerTask() {
				@Override
				public void run() {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							updateTyping(false);
						}
					});
				}
			};
			timer.schedule(taskTyping, 20000);
		}
	}

	/**
	 * Sets the shell title, so it must run on the UI thread.
	 */
	private void updateTyping(boolean typing) {
		String text = null;
		if (typing) {
			text = Messages.getString("ChatWindow.IsTyping",
					contact.getAlaise());
		} else {
			text = Messages.getString("ChatWindow.InstantMessage",
					contact.getAlaise());
		}
		getShell().setText(text);
	}
}
