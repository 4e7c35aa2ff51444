/*
 * Asks how much of a repeating event to delete, and reports the choice as the return code of
 * open(): 5 for this instance, 6 for all events and 7 for all following. Cancel uses id 1, the
 * standard cancel id, so Dialog's own button handling closes the dialog with Dialog.CANCEL.
 * Dialog's built-in handling does nothing for the custom ids 5 to 7. For those three buttons the
 * dialog therefore listens itself, sets the code in widgetSelected and closes.
 */
package com.norbero.collaber.workspace.calendar.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DeleteEventDialog extends Dialog implements SelectionListener {

	private Button btThisInstance;
	private Button btAllEvents;
	private Button btAllFollowing;

	protected DeleteEventDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("DeleteEventDialog.Delete"));
		parent.setLayout(new GridLayout());
		Label lbMessage = new Label(parent, SWT.WRAP);
		lbMessage.setText(Messages.getString("DeleteEventDialog.DeleteMessage"));
		lbMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return super.createDialogArea(parent);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button ids are returned from open() and used as the delete mode
		btThisInstance = createButton(parent, 5,
				Messages.getString("DeleteEventDialog.ThisInstance"), false);
		btThisInstance.addSelectionListener(this);
		// Passing true makes "all events" the default button, so pressing Enter selects it.
		btAllEvents = createButton(parent, 6,
				Messages.getString("DeleteEventDialog.AllEvents"), true);
		btAllEvents.addSelectionListener(this);
		btAllFollowing = createButton(parent, 7,
				Messages.getString("DeleteEventDialog.AllFollowing"), false);
		btAllFollowing.addSelectionListener(this);
		createButton(parent, 1,
				Messages.getString("DeleteEventDialog.Cancel"), false);
	}

	/**
	 * Default selection is ignored, so only an actual button press reaches widgetSelected.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * A selection from a widget other than the three buttons leaves the return code unchanged but
	 * still closes the dialog.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == btThisInstance) {
			setReturnCode(5);
		} else if (e.widget == btAllFollowing) {
			setReturnCode(7);
		} else if (e.widget == btAllEvents) {
			setReturnCode(6);
		}
		super.close();
	}

}
