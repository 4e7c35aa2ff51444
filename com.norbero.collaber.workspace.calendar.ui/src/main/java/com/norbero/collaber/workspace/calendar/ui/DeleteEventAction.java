/*
 * Deletes the calendar event that heads the selection once the user confirms. A non-repeating
 * event gets a yes/no confirmation and is removed whole. A repeating event opens
 * DeleteEventDialog, and the button id it returns is passed to the event's tool as the delete
 * mode. Enablement is decided separately in selectionChanged through the element's
 * ICollaberUIAdapter, so run still checks the element type itself.
 */
package com.norbero.collaber.workspace.calendar.ui;

import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

public class DeleteEventAction extends SelectionDispatchAction {

	private IWorkbenchSite site;

	protected DeleteEventAction(IWorkbenchSite site) {
		super(site);
		this.site = site;
		setText(Messages.getString("DeleteEventAction.Delete"));
		// Binding to the workbench's standard delete command lets the usual Delete key binding
		// trigger this action.
		setActionDefinitionId("org.eclipse.ui.edit.delete");
	}

	@Override
	public void run(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof ICalendarEvent) {
			ICalendarEvent event = (ICalendarEvent) obj;
			// 0 means the event does not repeat
			if (event.getRepeatType() == 0) {
				if (MessageDialog
						.openConfirm(
								site.getShell(),
								Messages.getString("DeleteEventAction.ConfirmDelete"),
								Messages.getString("DeleteEventAction.ConfirmDeleteMessage"))) {
					event.getTool().removeEvent(event);
				}
			} else {
				DeleteEventDialog dlg = new DeleteEventDialog(site.getShell());
				int ret = dlg.open();
				// Cancel ends without deleting; any other code (5, 6 or 7 from the dialog) becomes
				// the repeat delete mode.
				if (ret == Dialog.CANCEL) {
					return;
				}
				event.getTool().removeEvent(event, ret);
			}
		}
	}

	@Override
	public void selectionChanged(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			// An empty selection, a non-adaptable element, a missing adapter or a refusal from
			// canDelete all leave the action disabled.
			if (adapter != null && adapter.canDelete(obj)) {
				setEnabled(true);
				return;
			}
		}
		setEnabled(false);
	}

}
