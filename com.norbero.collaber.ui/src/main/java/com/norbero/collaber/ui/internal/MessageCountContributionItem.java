package com.norbero.collaber.ui.internal;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessageHistoryListener;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.actions.MessageHistoryInput;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class MessageCountContributionItem extends ContributionItem implements
		IMessageHistoryListener {

	private IIdentityStatusManager manager;
	private IIdentity identity;
	private CLabel labelName;
	private String EDITOR_ID = "com.norbero.collaber.ui.messageHistoryEditor"; //$NON-NLS-1$

	private IWorkbenchWindow window;
	private int messageCount;

	public MessageCountContributionItem(IWorkbenchWindow window,
			IIdentityStatusManager manager) {
		this.window = window;
		this.manager = manager;
		identity = CollaberUIPlugin.getIdentity(window);
		messageCount = identity.getMessageHistoryManager()
				.getUnreadMessagesCount();

	}

	public void initMessageCount() {
		identity.getMessageHistoryManager().getInboxMessage();
	}

	@Override
	public void fill(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData labelData = new GridData(SWT.LEFT,
				SWT.CENTER, true, false);
		labelName = new CLabel(composite, SWT.MULTI | SWT.SHADOW_IN);
		labelName.setLayoutData(labelData);
		labelName.setText(Messages.getString(
				"MessageCountContributionItem.Messages", messageCount)); //$NON-NLS-1$
		labelName.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {
				openMessageHistoryEditor();
			}

		});

	}

	public void openMessageHistoryEditor() {
		IIdentity identity = CollaberUIPlugin.getIdentity(window);
		IEditorInput input = new MessageHistoryInput(
				identity.getMessageHistoryManager());
		if (input != null && window.getActivePage() != null) {
			try {
				window.getActivePage().openEditor(input, EDITOR_ID);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}

	}

	public void refresh() {
		messageCount = identity.getMessageHistoryManager()
				.getUnreadMessagesCount();
		labelName.setText(Messages.getString(
				"MessageCountContributionItem.Messages", messageCount));

	}
}
