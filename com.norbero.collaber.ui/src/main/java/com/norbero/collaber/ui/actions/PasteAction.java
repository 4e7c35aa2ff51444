/*
 * Pastes the items held in the shared local-selection transfer into a target taken from the
 * current selection, using the ICollaberUIAdapter that each target adapts to. With an empty
 * selection the target is the default parent. Otherwise the first element is the target, and any
 * item its adapter refuses goes to that element's parent. selectionChanged enables the action
 * through canPaste, which applies the same target rules but needs one target to accept every item.
 * After a run the transfer's selection and the clipboard are both cleared, so canPaste reports
 * false until something new is put in the transfer.
 */
package com.norbero.collaber.ui.actions;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.IWorkbenchSite;

public class PasteAction extends SelectionDispatchAction {

	/**
	 * Only cleared after each paste; the items themselves are read from the transfer, not from
	 * this clipboard.
	 */
	private Clipboard clipboard;
	/**
	 * Singleton JFace transfer whose selection is the source of pasted items, read both for
	 * enablement and for pasting.
	 */
	private LocalSelectionTransfer transfor;
	/**
	 * Paste target for an empty selection; when null, an empty selection disables the action.
	 */
	private IAdaptable defaultParent;

	/**
	 * Constructs a paste action which pastes into the selected object or if
	 * nothing selected then it will paste into the defaultParent.
	 * 
	 * @param site
	 *            The Site of the Part
	 * @param clipboard
	 *            from where data to be pasted.
	 * @param defaultParent
	 */
	public PasteAction(IWorkbenchSite site, Clipboard clipboard,
			IAdaptable defaultParent) {
		super(site);
		setText(Messages.getString("PasteAction.Paste")); //$NON-NLS-1$
		// Binds the action to the workbench's standard paste command, so the paste key binding
		// reaches it.
		setActionDefinitionId("org.eclipse.ui.edit.paste"); //$NON-NLS-1$
		this.clipboard = clipboard;
		this.transfor = LocalSelectionTransfer.getTransfer();
		this.defaultParent = defaultParent;
	}

	@Override
	public void run(IStructuredSelection selection) {
		// The default parent gets no parent fallback, so every item is pasted into it without a
		// canPaste check.
		if (selection == null || selection.isEmpty()) {
			doPasteOn(defaultParent, false);
		} else {
			Object obj = selection.getFirstElement();
			doPasteOn(obj, true);
		}
		transfor.setSelection(null);
		clipboard.clearContents();

	}

	/**
	 * With parent true, each item is placed separately: for example, with transfer items A and B
	 * and a target that accepts only A, A is pasted into obj and B into getParent(obj). With
	 * parent false, every item goes straight to obj.
	 */
	private void doPasteOn(Object obj, boolean parent) {
		if (obj instanceof IAdaptable) {
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) ((IAdaptable) obj)
					.getAdapter(ICollaberUIAdapter.class);

			IStructuredSelection fromSelection = (IStructuredSelection) transfor
					.getSelection();
			// An empty transfer makes the paste a no-op.
			if (fromSelection != null) {
				for (Object data : fromSelection.toArray()) {
					if (parent) {
						if (adapter.canPaste(obj, data)) {
							adapter.paste(obj, data);
						} else {
							Object parentObj = getParent(obj);
							ICollaberUIAdapter parentAdapter = ((IAdaptable) parentObj)
									.getAdapter(ICollaberUIAdapter.class);
							parentAdapter.paste(parentObj, data);
						}
					} else {
						adapter.paste(obj, data);
					}
				}
			}
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		setEnabled(canPaste(selection));
	}

	/**
	 * Example: one element E is selected and the transfer holds A and B; if E accepts A but not B,
	 * E fails and the action is enabled only if E's parent accepts both.
	 */
	private boolean canPaste(IStructuredSelection selection) {
		IStructuredSelection fromSelection = (IStructuredSelection) transfor
				.getSelection();
		if (fromSelection == null) {
			return false;
		}
		if (selection.isEmpty()) {
			if (defaultParent != null) {
				return checkPasteOn(defaultParent, fromSelection);
			}
			return false;
		}

		// Any multi-element selection disables pasting.
		if (selection.size() > 1) {
			return false;
		}

		Object obj = selection.getFirstElement();
		boolean canPaste = checkPasteOn(obj, fromSelection);
		if (canPaste) {
			return true;
		}

		obj = getParent(obj);
		if (obj != null) {
			return checkPasteOn(obj, fromSelection);
		}
		return false;
	}

	/**
	 * Returns null when obj is not adaptable or has no ICollaberUIAdapter.
	 */
	private Object getParent(Object obj) {
		if (!(obj instanceof IAdaptable)) {
			return null;
		}
		ICollaberUIAdapter adapter = (ICollaberUIAdapter) ((IAdaptable) obj)
				.getAdapter(ICollaberUIAdapter.class);
		if (adapter == null) {
			return null;
		}
		return adapter.getParent(obj);
	}

	/**
	 * All-or-nothing: one refused item fails the target, while an empty transfer selection passes
	 * for any target that has an adapter.
	 */
	private boolean checkPasteOn(Object obj,
			IStructuredSelection fromSelection) {
		if (obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			if (adapter == null) {
				return false;
			}
			for (Object data : fromSelection.toArray()) {
				if (!adapter.canPaste(adaptable, data)) {
					return false;
				}
			}
			return true;
		}
		return false;

	}

	/**
	 * Sets or updates the default parent.
	 * 
	 * @param defaultParent
	 */
	public void setDefaultParent(IAdaptable defaultParent) {
		// Enablement is not recomputed here; the new parent is used from the next selectionChanged
		// or run.
		this.defaultParent = defaultParent;
	}

}
