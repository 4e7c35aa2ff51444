/*
 * Selection action that puts the current selection on the clipboard, both as element data for
 * in-process transfer and as plain text. Enablement requires a non-empty selection of one concrete
 * class whose UI adapter allows copying, which guarantees run a first element to take text from.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IWorkbenchSite;

public class CopyToClipboardAction extends SelectionDispatchAction {

	private Clipboard clipboard;
	/**
	 * The LocalSelectionTransfer singleton, fetched once and reused for every copy.
	 */
	private LocalSelectionTransfer transfor;

	public CopyToClipboardAction(IWorkbenchSite site, Clipboard clipboard) {
		super(site);
		setText(Messages.getString("CopyToClipboardAction.Copy")); //$NON-NLS-1$
		setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
		this.clipboard = clipboard;
		transfor = LocalSelectionTransfer.getTransfer();
	}

	@Override
	public void run(IStructuredSelection selection) {
		// The clipboard holds the element array for local transfer, and the transfer keeps the
		// selection itself.
		// Shift Contents To Shared Clipboard
		clipboard.setContents(new Object[] { selection.toArray(), selection.getFirstElement().toString() }, new Transfer[] { transfor, TextTransfer.getInstance() });
		// The selection is also stored on the shared transfer object.
		transfor.setSelection(selection);
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		setEnabled(canCopy(selection));
	}

	private boolean canCopy(IStructuredSelection selection) {
		// An empty selection disables the action, which run relies on when it reads the first
		// element.
		if (selection.isEmpty()) {
			return false;
		}
		Class type = null;
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			// All elements must share one concrete class: two contacts pass, while a contact
			// followed by a member fails on the second.
			if (type != null && !type.equals(obj.getClass())) {
				return false;
			}
			type = obj.getClass();
			if (!(obj instanceof IAdaptable)) {
				return false;
			}
			// Each element must adapt to ICollaberUIAdapter and that adapter must allow the copy.
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) ((IAdaptable) obj).getAdapter(ICollaberUIAdapter.class);
			if (adapter == null) {
				return false;
			}
			if (!adapter.canCopy(obj)) {
				return false;
			}
		}
		return true;
	}
}
