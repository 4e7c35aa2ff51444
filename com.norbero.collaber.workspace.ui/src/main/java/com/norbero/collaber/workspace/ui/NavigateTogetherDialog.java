/*
 * Dialog for choosing how to navigate together: disabled, taking control, or following one member
 * picked by name from a combo. The constructor takes the initial choice and member, and
 * createDialogArea reflects them in three radio buttons and the combo. When OK is pressed,
 * okPressed reads the widgets back, so getChoice and getSelectedMember return the result after the
 * dialog closes.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.IMember;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class NavigateTogetherDialog extends Dialog {

	private Button btDisabled;
	private Button btTakeControl;
	private Combo cmbFollowMember;
	private Button btFollow;
	private IMember[] members;
	private IMember selectedMember;
	/**
	 * Holds one of the three CHOICE constants; any other value is shown as following a member.
	 */
	private int choice;
	public static final int CHOICE_DISABLED = 0;
	public static final int CHOICE_TAKE_CONTROL = 1;
	public static final int CHOICE_FOLLOW_MEMBER = 2;

	public NavigateTogetherDialog(Shell parent, IMember[] members,
			IMember selectedMember, int choice) {
		// Without a parent, a new top-level shell is used.
		super(parent == null ? new Shell() : parent);
		this.members = members;
		this.selectedMember = selectedMember;
		this.choice = choice;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(
				Messages.getString("NavigateTogetherDialog.NavigateTogether"));
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		Label lbTitle = new Label(composite, SWT.NONE);
		lbTitle.setText(Messages
				.getString("NavigateTogetherDialog.SelectOptionsTitle"));
		lbTitle.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,
				2, 1));

		btDisabled = new Button(composite, SWT.RADIO);
		btDisabled.setText(Messages
				.getString("NavigateTogetherDialog.Disable"));
		btDisabled.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false, 2, 1));

		btTakeControl = new Button(composite, SWT.RADIO);
		btTakeControl.setText(Messages
				.getString("NavigateTogetherDialog.TakeControl"));
		btTakeControl.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false, 2, 1));

		btFollow = new Button(composite, SWT.RADIO);
		btFollow.setText(Messages
				.getString("NavigateTogetherDialog.FollowMember"));
		cmbFollowMember = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbFollowMember.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false, 1, 1));

		// With no members, the follow option and combo are disabled, though the follow radio can
		// still start selected from the initial choice.
		if (members.length == 0) {
			btFollow.setEnabled(false);
			cmbFollowMember.setEnabled(false);
		}

		if (choice == CHOICE_DISABLED) {
			btDisabled.setSelection(true);
		} else if (choice == CHOICE_TAKE_CONTROL) {
			btTakeControl.setSelection(true);
		} else {
			btFollow.setSelection(true);
		}
		for (IMember member : members) {
			cmbFollowMember.add(member.getName());
		}
		// indexOf yields -1 for a name not in the combo, which SWT ignores, leaving nothing
		// selected.
		if (selectedMember != null) {
			cmbFollowMember.select(cmbFollowMember.indexOf(selectedMember
					.getName()));
		}
		return composite;
	}

	public int getChoice() {
		return choice;
	}

	public IMember getSelectedMember() {
		return selectedMember;
	}

	/**
	 * A linear search returns the first member with exactly that name, or null if none matches;
	 * with duplicate names, only the first can be chosen.
	 */
	private IMember getMember(String name) {
		for (IMember member : members) {
			if (member.getName().equals(name)) {
				return member;
			}
		}
		return null;
	}

	@Override
	protected void okPressed() {
		if (btDisabled.getSelection()) {
			choice = CHOICE_DISABLED;
		} else if (btTakeControl.getSelection()) {
			choice = CHOICE_TAKE_CONTROL;
		} else {
			choice = CHOICE_FOLLOW_MEMBER;
		}
		// The member is kept only for the follow choice; when the combo text matches no member
		// name, getMember returns null.
		if (btFollow.getSelection()) {
			selectedMember = getMember(cmbFollowMember.getText());
		} else {
			selectedMember = null;
		}
		super.okPressed();
	}
}
