/*
 * Shows one discussion topic read-only, in a two-column grid. It displays a bold subject, an Edit
 * button, a creator and date line, and the message rendered as HTML. setTopic fills or clears the
 * widgets and registers this viewer as a listener on the topic's tool. When the tool reports a
 * change to the shown topic, the viewer reloads it on the UI thread. Edit hands control to the
 * owning editor's edit form, and dispose unregisters the listener.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.ui.widgets.HTMLViewer;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.discussion.IDiscussionToolListener;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DiscussionTopicViewer extends Composite implements
		IDiscussionToolListener {

	private Label lbSubject;
	private HTMLViewer messageViewer;
	private Button btEdit;
	private Label lbModifier;
	private FormToolkit formToolkit;
	private DiscussionToolEditor editor;
	private IDiscussionTopic topic;

	public DiscussionTopicViewer(DiscussionToolEditor editor,
			Composite parent, int style) {
		super(parent, style);
		this.editor = editor;
		initGUI();
	}

	private void initGUI() {
		formToolkit = new FormToolkit(getDisplay());
		GridLayout layout = new GridLayout(2, false);
		setLayout(layout);

		lbSubject = formToolkit.createLabel(this, "");
		lbSubject.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		Font font = new Font(this.getShell().getDisplay(), "Helvetica", 12,
				SWT.BOLD);
		lbSubject.setFont(font);
		btEdit = formToolkit.createButton(this,
				Messages.getString("DiscussionTopicViewer.Edit"), SWT.PUSH);
		btEdit.setImage(DiscussionUIImages.EDIT.createImage());
		btEdit.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
		btEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editWidgetSelected();
			}
		});
		// Edit stays hidden until a topic is set, so an empty viewer offers nothing to edit.
		btEdit.setVisible(false);
		lbModifier = formToolkit.createLabel(this, "");
		lbModifier.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false, 2, 1));

		messageViewer = new HTMLViewer(this, SWT.NONE, SWT.NONE);
		GridData messageViewerData = new GridData(GridData.FILL_BOTH);
		messageViewerData.horizontalSpan = 2;
		messageViewer.setLayoutData(messageViewerData);

	}

	protected void editWidgetSelected() {
		editor.showEditControl();
	}

	public void setTopic(IDiscussionTopic topic) {
		this.topic = topic;
		if (topic != null) {
			btEdit.setVisible(true);
			// A closed topic still shows Edit, but the button is disabled.
			if (topic.getStatus() == IDiscussionTopic.STATUS_CLOSE) {
				btEdit.setEnabled(false);
			} else {
				btEdit.setEnabled(true);
			}
			// Removing before adding keeps a single registration when setTopic runs again for a
			// topic of the same tool, as topicModified triggers on every change to the shown
			// topic.
			topic.getTool().removeDiscussionToolListener(this);
			topic.getTool().addDiscussionToolListener(this);
			lbSubject.setText(topic.getSubject());
			lbModifier.setText(Messages.getString("DiscussionTopicViewer.By")
					+ topic.getCreator()
					+ Messages.getString("DiscussionTopicViewer.On")
					+ topic.getCreatedDate());
			messageViewer.setHTML(topic.getMessageContent());
		} else {
			btEdit.setVisible(false);
			this.lbSubject.setText("");
			this.lbModifier.setText("");
			messageViewer.setHTML("");
		}
	}

	@Override
	public void toolModified(ITool tool, String property) {
	}

	@Override
	public void topicAdded(IDiscussionTopic topic, IContact creator) {
	}

	@Override
	public void topicModified(final IDiscussionTopic dtopic, String property,
			IContact modifier) {
		// SWT widgets must be touched on the UI thread, so the reload is queued there with
		// asyncExec instead of running inside the callback.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// The comparison happens when the runnable runs, not when the event arrives, so a
				// change to a topic that is no longer shown is dropped. Topics are matched by
				// identity, not equals.
				if (topic == dtopic) {
					setTopic(dtopic);
				}
			}
		});
	}

	@Override
	public void topicRemoved(IDiscussionTopic topic, IContact deletedBy) {
	}

	@Override
	public void dispose() {
		// Only the tool of the topic shown at disposal time is unregistered.
		if (topic != null) {
			topic.getTool().removeDiscussionToolListener(this);
		}
		super.dispose();
	}
}
