/*
 * Chat pane with a message history viewer above an input editor. init binds it to a chat tool,
 * replays the tool's stored messages through the current chat template and listens for new ones.
 * Pressing Enter sends the editor's text as a new message. The template comes from the UI plugin's
 * preference store and is swapped, followed by a full replay, when that preference changes.
 * Callbacks post their widget work to the display thread with asyncExec.
 */
package com.norbero.collaber.workspace.chat.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.ui.ChatTemplateManager;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.IChatTemplate;
import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.ui.widgets.HTMLViewer;
import com.norbero.collaber.ui.widgets.KeyListener;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.chat.IChatMessage;
import com.norbero.collaber.workspace.chat.IChatTool;
import com.norbero.collaber.workspace.chat.IChatToolListener;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ChatComposite extends Composite implements IChatToolListener,
		IPropertyChangeListener {
	private HTMLEditor editor;
	private HTMLViewer viewer;
	/**
	 * Set by init, so chat callbacks and Enter presses rely on init having run first.
	 */
	private IChatTool tool;
	/**
	 * Renders messages into viewer; replaced on a template preference change, after which it is
	 * initialized against viewer again.
	 */
	private IChatTemplate chatTemplate;

	public ChatComposite(Composite parent, int style) {
		super(parent, style);
		createComponents();
		setToolTipText(Messages.getString("ChatComposite.ChatComposite"));
	}

	private void createComponents() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		this.setLayout(layout);

		SashForm sashForm = new SashForm(this, SWT.VERTICAL);
		sashForm.setLayout(new GridLayout(1, false));
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		sashForm.setSize(-1, -1);

		viewer = new HTMLViewer(sashForm, SWT.NONE, 1);
		IPreferenceStore store = CollaberUIPlugin.getDefault()
				.getPreferenceStore();
		store.addPropertyChangeListener(this);
		addDisposeListener(e -> store.removePropertyChangeListener(this));
		// The same preference name is the property checked in propertyChange, so startup and later
		// changes pick the template the same way.
		String templateName = store.getString("template");
		if (templateName == null) {
			chatTemplate = ChatTemplateManager.getInstance().getDefault();
		} else {
			chatTemplate = ChatTemplateManager.getInstance().getTemplate(
					templateName);
		}
		chatTemplate.init(viewer);
		GridData data = new GridData(GridData.FILL_BOTH);
		viewer.setLayoutData(data);

		editor = new HTMLEditor(sashForm, SWT.NONE, SWT.NONE);
		GridData data2 = new GridData(GridData.FILL_BOTH);
		editor.setLayoutData(data2);

		editor.addKeyListener(new KeyListener() {
			public void enterKeyPressed(HTMLEditor e) {
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
	            		// The editor is read and cleared before the message is built, so the input
	            		// box empties even when the text is blank and nothing is sent.
	            		String originalText = editor.getHTMLText();
	            		editor.setHTML("");
	            		IChatMessage message = tool.createChatMessage();
	            		// Only non-blank text is sent, though a message object is created either
	            		// way. Each backslash is doubled before sending, so a\b becomes a\\b.
	            		if (!originalText.trim().equals("")) {
	            			originalText = originalText.replaceAll("\\\\", "\\\\\\\\");
	            			message.setMessage(originalText);
	            			tool.sendChatMessage(message);
	            		}
					}
				});
			}

			public void keyPressed(HTMLEditor e) {
			}
		});

		// The viewer gets four fifths of the height and the editor one fifth.
		sashForm.setWeights(new int[] { 4, 1 });
	}

	@Override
	public void dispose() {
		CollaberUIPlugin.getDefault().getPreferenceStore()
				.removePropertyChangeListener(this);
		tool.removeChatListener(this);
		super.dispose();
	}

	public void init(IChatTool tool) {
		// Clearing the viewer and detaching from any previous tool lets a re-init, as after a
		// template change, replay the history once and receive each new message once.
		clearAll();
		if (this.tool != null) {
			this.tool.removeChatListener(this);
		}
		this.tool = tool;
		tool.addChatListener(this);

		IChatMessage[] messages = tool.getMessages();
		for (int i = 0; i < messages.length; i++) {
			IChatMessage msg = messages[i];
			String message = msg.getMessage();
			chatTemplate.append(msg.getFrom().getAlaise(), message,
					msg.getDate());
		}

	}

	public boolean chatMessageReceived(final IContact sender,
			final IChatMessage message) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					chatTemplate.append(sender.getAlaise(), message.getMessage(),
							message.getDate());
				}
	
			});
			return true;
	}

	public boolean clearChatHistory(IContact contact) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Only the view is cleared; the tool's own history is left to the tool.
				viewer.setHTML("");
			}

		});
		return true;
	}

	public void clearAll() {
		viewer.setHTML("");
	}

	public void toolModified(ITool tool, String type) {
	}

	public boolean setFocus() {
		return editor.setFocus();
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Other preference changes are ignored. A template change reinitializes the
				// renderer and then calls init with the same tool to redraw the whole history in
				// the new template.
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
					init(tool);
				}
			}
		});
	}
}
