/*
 * Selection action that copies the addresses of selected contacts and members to the system
 * clipboard as one text entry.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IWorkbenchSite;

public class CopyEmailToClipboardAction extends SelectionDispatchAction {

	public CopyEmailToClipboardAction(IWorkbenchSite site) {
		super(site);
		setText(Messages.getString("CopyEmailToClipboardAction.CopyEmailToClipBoard")); //$NON-NLS-1$
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object[] list = selection.toArray();
		StringBuffer sb = new StringBuffer();
		for (Object obj : list) {
			IContact con = null;
			if (obj instanceof IContact) {
				con = (IContact) obj;
			} else if (obj instanceof IMember) {
				// A member contributes its contact; elements that are neither are skipped.
				con = ((IMember) obj).getContact();
			}
			if (con != null) {
				// Entries are joined by ", ". For alias Ann with address a and alias Bob with
				// address b, the text is "Ann"<a>, "Bob"<b>.
				if (sb.length() > 0) {
					sb.append(", ");//$NON-NLS-1$
				}
				sb.append("\"" + con.getAlaise() + "\"<" + con.getEmailAddress() + ">");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		// When no element yielded a contact, the clipboard is left untouched.
		if (sb.length() > 0) {
			Clipboard cb = new Clipboard(getShell().getDisplay());
			cb.setContents(new Object[] { sb.toString() }, new Transfer[] { TextTransfer.getInstance() });
		}

	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object[] list = selection.toArray();
		for (Object obj : list) {
			// Enabled only when every element is a contact or a member; an empty selection also
			// enables it.
			if (!(obj instanceof IContact || obj instanceof IMember)) {
				setEnabled(false);
				return;
			}
		}
		setEnabled(true);
	}

}
