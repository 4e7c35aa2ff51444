/*
 * Toggles the read state of readable items in the selection. selectionChanged labels the action
 * from the first element, and run flips every readable element independently, then sets the label
 * from the last element it flipped.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IReadable;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class MarkReadAction extends SelectionDispatchAction {

	private static final String MARK_READ = "com.norbero.collaber.ui.actions.MarkRead";

	public MarkReadAction(IWorkbenchSite site) {
		super(site);
		setText(Messages.getString("MarkReadAction.MarkUnreadTxt"));
		setActionDefinitionId(MARK_READ);
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj instanceof IReadable) {
			IReadable readable = (IReadable) obj;
			if (readable.isRead()) {
				setText(Messages.getString("MarkReadAction.MarkUnreadTxt"));
			} else {
				setText(Messages.getString("MarkReadAction.MarkReadTxt"));
			}
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	@Override
	public void run(IStructuredSelection selection) {
		// Non-readable elements in a mixed selection are skipped. With two items, one read and one
		// unread, each ends up in the opposite state rather than both ending up the same.
		Object[] obj = selection.toArray();
		for (Object eachObject : obj) {
			if (eachObject instanceof IReadable) {
				IReadable readable = (IReadable) eachObject;
				boolean read = readable.isRead();
				readable.setRead(!read);
				if (read) {
					setText(Messages.getString("MarkReadAction.MarkReadTxt"));
				} else {
					setText(Messages.getString("MarkReadAction.MarkUnreadTxt"));
				}
			}
		}
	}

}
