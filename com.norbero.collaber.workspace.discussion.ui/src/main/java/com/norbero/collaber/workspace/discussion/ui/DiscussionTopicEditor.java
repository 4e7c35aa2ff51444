/*
 * Provides the edit form for one discussion topic inside the discussion tool editor. The form has
 * a subject field, an HTML message editor, a creator and date line, and Save-and-close and Cancel
 * buttons. setTopic loads a topic into the widgets, and Save writes the subject and HTML back to
 * that same topic. Both buttons end by asking the owning editor to show its view control again, so
 * the editor and this form pass control back and forth.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.ui.widgets.HTMLEditor;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DiscussionTopicEditor extends Composite {

	private Text txtSubject;
	private Button btSave;
	private Button btCancel;
	private HTMLEditor messageViewer;
	private DiscussionToolEditor editor;
	private FormToolkit formToolkit;
	private IDiscussionTopic topic;
	private Label lbModifier;

	public DiscussionTopicEditor(DiscussionToolEditor editor, Composite parent,
			int style) {
		super(parent, style);
		this.editor = editor;
		initGUI();
	}

	private void initGUI() {
		formToolkit = new FormToolkit(getDisplay());
		// The subject label fills the first of three columns and the two buttons sit in the other
		// two; each later widget spans all three columns to take a full row.
		GridLayout layout = new GridLayout(3, false);
		setLayout(layout);

		Label lbSubject = formToolkit.createLabel(this,
				Messages.getString("DiscussionTopicEditor.Subject"));
		lbSubject.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		btSave = formToolkit.createButton(this,
				Messages.getString("DiscussionTopicEditor.SaveAndClose"),
				SWT.PUSH);
		btSave.setImage(DiscussionUIImages.SAVE_CLOSE.createImage());
		btSave.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
		btSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveWidgetSelected();
			}
		});

		btCancel = formToolkit.createButton(this,
				Messages.getString("DiscussionTopicEditor.Cancel"), SWT.PUSH);
		btCancel.setImage(DiscussionUIImages.CANCEL.createImage());
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelWidgetSelected();
			}
		});
		btCancel.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false));
		txtSubject = new Text(this, SWT.BORDER);
		txtSubject.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false, 3, 1));
		lbModifier = formToolkit.createLabel(this, "");
		lbModifier.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false, 3, 1));

		messageViewer = new HTMLEditor(this, SWT.BORDER, 1);
		GridData messageViewerData = new GridData(GridData.FILL_BOTH);
		messageViewerData.horizontalSpan = 3;
		messageViewer.setLayoutData(messageViewerData);
	}

	protected void cancelWidgetSelected() {
		editor.showViewControl();
	}

	protected void saveWidgetSelected() {
		// Confirmation is needed only when both the subject and the HTML are empty. Answering No
		// returns with nothing saved and the form still shown. Yes, or any non-empty field, falls
		// through to the save.
		if (txtSubject.getText().equals("")
				&& messageViewer.getHTML().equals("")) {
			MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING
					| SWT.YES | SWT.NO);
			msg.setMessage(Messages.getString("NewTopicDialog.SaveEmptyTopicMessage"));
			msg.setText(Messages.getString("NewTopicDialog.Warning"));
			if (msg.open() == SWT.NO) {
				return;
			}
		}
		String subject = txtSubject.getText();
		String content = messageViewer.getHTML();
		// Precondition: setTopic must have been called with a non-null topic, since the values are
		// written straight to the stored topic.
		topic.setSubject(subject);
		topic.setMessageContent(content);
		editor.showViewControl();

	}

	public void setTopic(IDiscussionTopic topic) {
		this.topic = topic;
		// A null topic is stored, but the widgets keep whatever they showed before.
		if (topic != null) {
			txtSubject.setText(topic.getSubject());
			messageViewer.setHTML(topic.getMessageContent());
			// The line is the By text, the creator's string form, the On text and the creation
			// date's string form joined with no added spaces.
			lbModifier.setText(Messages.getString("DiscussionTopicEditor.By")
					+ topic.getCreator()
					+ Messages.getString("DiscussionTopicEditor.On")
					+ topic.getCreatedDate());
		}
	}

}
