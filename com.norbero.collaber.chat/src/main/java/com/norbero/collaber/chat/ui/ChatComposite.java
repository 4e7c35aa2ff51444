/*
 * Shows a chat panel for one contact, with an HTML viewer on top and an HTML editor below. When
 * Enter is pressed, the editor's HTML is cleared from the editor, appended through the chat
 * template to the viewer, and sent to the contact. Other key presses raise a started-typing event,
 * at most once per TYPED_DELAY. Incoming lines, status lines and history clears can come from any
 * thread: they are posted to the UI thread and skipped once the widget is disposed. A "template"
 * preference change swaps the template and runs init on the viewer again.
 */
package com.norbero.collaber.chat.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.ui.ChatTemplateManager;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.IChatTemplate;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.ui.widgets.HTMLViewer;
import com.norbero.collaber.ui.widgets.KeyListener;

import java.util.Date;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ChatComposite extends Composite implements
		IPropertyChangeListener {

	/**
	 * Minimum gap in milliseconds between two started-typing events.
	 */
	private static final long TYPED_DELAY = 30000;
	private HTMLEditor editor;
	private HTMLViewer viewer;
	private IIdentity identity;
	private IContact contact;
	/**
	 * Time of the last started-typing event; it starts at 0, so the first key press always fires
	 * an event.
	 */
	private long lastSent;
	/**
	 * Holds ITypingListener objects; the fire methods loop over the array that getListeners
	 * returns.
	 */
	private ListenerList typingListeners = new ListenerList();
	private IChatTemplate chatTemplate;

	public ChatComposite(Composite parent, int style, IIdentity identity,
			IContact contact) {
		super(parent, style);
		this.identity = identity;
		this.contact = contact;
		createComponents();
	}

	private void createComponents() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		// The viewer is added first and the editor second, so the weights set at the end give the
		// viewer four parts of the height and the editor one.
		SashForm sashForm = new SashForm(this, SWT.NONE | SWT.VERTICAL);
		sashForm.setLayout(new GridLayout(1, false));
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		sashForm.setSize(-1, -1);

		viewer = new HTMLViewer(sashForm, SWT.NONE, 1);
		GridData viewerData = new GridData(GridData.FILL_BOTH);
		viewer.setLayoutData(viewerData);
		IPreferenceStore store = CollaberUIPlugin.getDefault()
				.getPreferenceStore();
		// The listener is removed on dispose, so the store stops calling into a disposed
		// composite.
		store.addPropertyChangeListener(this);
		addDisposeListener(e -> store.removePropertyChangeListener(this));
		String templateName = store.getString("template");
		if (templateName == null) {
			chatTemplate = ChatTemplateManager.getInstance().getDefault();
		} else {
			chatTemplate = ChatTemplateManager.getInstance().getTemplate(
					templateName);
		}
		// The template must be initialised on the viewer before any line is appended through it.
		chatTemplate.init(viewer);

		editor = new HTMLEditor(sashForm, SWT.NONE, 0);
		GridData editorData = new GridData(GridData.FILL_BOTH);
		editor.setLayoutData(editorData);
		editor.addKeyListener(new KeyListener() {

			@Override
			public void enterKeyPressed(HTMLEditor htmlEditor) {
				// The send runs later on the UI thread, not inside the key callback.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						String originalText = editor.getHTMLText();
						editor.setHTML("");
						// The editor has already been cleared, so input that is blank or only
						// whitespace is simply dropped.
						if (originalText.trim().equals("")) {
							return;
						}
						// The message is addressed to exactly one recipient, this composite's
						// contact.
						IMessage message = ChatComposite.this.identity
								.createMessage(new IContact[] { contact });
						// Double every backslash before the text is shown and sent
						originalText = originalText
								.replaceAll("\\\\", "\\\\\\\\");
						// The local echo uses the same backslash-doubled text that is sent, so
						// input a\b is shown and sent as a\\b. It is labelled with the identity's
						// own contact alias.
						chatTemplate.append(identity.getContact().getAlaise(),
								originalText,
								new java.util.Date(System.currentTimeMillis()));
						message.setMessage(originalText);
						// The subject starts with "Chat", which is the prefix MessageFilter checks
						// before routing a message to a chat window.
						message.setSubject("Chat:");
						identity.sendMessage(message, false);
						// lastSent is not reset here, so the next started-typing event can still
						// be held back for up to 30 seconds after the previous one.
						fireStopTypingEvent();
					}
				});
			}

			@Override
			public void keyPressed(HTMLEditor editor) {
				updateTyping();
			}
		});

		sashForm.setWeights(new int[] { 4, 1 });
	}

	protected void updateTyping() {
		long time = System.currentTimeMillis();
		// Example: lastSent=100000 and a key at 120000 gives 130000 < 120000, so no event. A key
		// at 131000 fires an event and sets lastSent=131000.
		if (lastSent + TYPED_DELAY < time) {
			lastSent = time;
			fireStartTypingEvent();
		}
	}

	private void fireStartTypingEvent() {
		Object[] list = typingListeners.getListeners();
		for (Object object : list) {
			ITypingListener tl = (ITypingListener) object;
			tl.startedTyping();
		}
	}

	private void fireStopTypingEvent() {
		Object[] list = typingListeners.getListeners();
		for (Object object : list) {
			ITypingListener tl = (ITypingListener) object;
			tl.stoppedTyping();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Returns true at once; the append happens later on the UI thread.
	 */
	public boolean chatMessageReceived(final IContact sender,
			final String message) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!isDisposed()) {
					chatTemplate.append(sender.getAlaise(), message,
							new Date(System.currentTimeMillis()));
				}
			}
		});
		return true;
	}

	public boolean setChatStatusMessage(final String con, final String message) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!isDisposed()) {
					// Smiley markup is replaced before the text goes into the localized status
					// line with the contact name.
					String msg = viewer.replaceSmilies(message);
					viewer.appendHTML(Messages.getString(
							"ChatComposite.StatusChangedTo", con, msg));

				}
			}
		});
		return true;
	}

	public boolean clearChatHistory() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!isDisposed()) {
					viewer.setHTML("");
				}
			}
		});
		return true;
	}

	/**
	 * Unlike clearChatHistory, this touches the viewer directly, so it must be called on the UI
	 * thread.
	 */
	public void clearAll() {
		viewer.setHTML("");
	}

	public void addTypingListner(ITypingListener listener) {
		typingListeners.add(listener);
	}

	public void removeTypingListner(ITypingListener listener) {
		typingListeners.remove(listener);
	}

	/**
	 * The event may arrive off the UI thread, so the template swap is posted; every other property
	 * is ignored.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (event.getProperty().equals("template")) {
					String template = (String) event.getNewValue();
					if (template == null) {
						chatTemplate = ChatTemplateManager.getInstance()
								.getDefault();
					} else {
						chatTemplate = ChatTemplateManager.getInstance()
								.getTemplate(template);
					}
					chatTemplate.init(viewer);
				}
			}
		});
	}
}
