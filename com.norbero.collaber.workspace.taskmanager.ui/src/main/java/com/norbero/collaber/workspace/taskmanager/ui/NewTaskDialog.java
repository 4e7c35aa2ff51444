/*
 * Builds and runs a modal form for creating a task next to or beneath a chosen existing task, then
 * passes the entered values to the task tool's createTask. createDialogArea lays out the widgets
 * and ends by calling fillControls, which sets defaults and fills the assignee list from the
 * members read in the constructor. The predecessor and attachment buttons open child dialogs and
 * store the lists they return in fields that are read when the task is created. OK runs
 * validateAndCreateTask, which validates the fields, resolves the parent, assignee and start date,
 * and closes the dialog only when creation returns true.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.widgets.DatePickerCombo;
import com.norbero.collaber.workspace.taskmanager.ITask;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewTaskDialog extends Dialog {

	private Button btInsertSame, btInsertSub;
	private Button btEarlierThan, btAsSoonPossible;
	private Button btPredecessors;
	private Text textTaskName;
	private Combo cmbAssigned;
	private Text textDuration;
	private Combo cmbStatus;
	private Combo cmbPriority;
	private DatePickerCombo datePickerCombo;
	private StyledText descriptionText;
	private Button btAttachments;
	private Composite composite;

	private ITask selectedTask;
	/**
	 * Display labels whose array positions are the priority values: the combo is filled in this
	 * order and createTask receives the selected index, so reordering this array changes stored
	 * priorities.
	 */
	private String[] priority = new String[] {
			Messages.getString("NewTaskDialog.LOW"),
			Messages.getString("NewTaskDialog.NORMAL"),
			Messages.getString("NewTaskDialog.IMPORTANT"),
			Messages.getString("NewTaskDialog.CRITICAL") };
	/**
	 * Index into priority that is selected by default; it points at the second entry (normal).
	 */
	private int PRIORITY_NORMAL = 1;
	/**
	 * Members of the tool's space, read once at construction. Combo entry i+1 stands for
	 * members[i] because entry 0 is the unassigned choice.
	 */
	private IMember[] members;
	private Button btSave;
	/**
	 * Set by validateFields on the first failed check and shown by validate; it keeps the text of
	 * the last failure.
	 */
	private String errorMessage = "";
	/**
	 * Predecessors chosen so far. It is passed to PredecessorsDialog, whose editable constructor
	 * keeps and edits the list object it receives, and it is turned into an array on creation.
	 */
	private ArrayList<ITask> predecessor = new ArrayList<ITask>();
	private ArrayList<File> attachments = new ArrayList<File>();
	private Button btOk;
	private Button btCancel;

	/**
	 * The given task is the insertion anchor: either its parent or the task itself becomes the new
	 * task's parent. Its tool and space are dereferenced here to read the members.
	 */
	protected NewTaskDialog(Shell parentShell, ITask parent) {
		super(parentShell);
		this.selectedTask = parent;
		members = selectedTask.getTool().getSpace().getMembers();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("NewTaskDialog.NEW_TASK"));
		// The top block holds the name field and the two insert-position radios in a three-column
		// grid. The remaining fields go in a separate composite added below it on the same parent.
		composite = new Composite(parent, SWT.NONE);
		GridLayout dialogLayout = new GridLayout(3, false);
		composite.setLayout(dialogLayout);
		GridData dateGridData = new GridData(SWT.FILL, SWT.NONE, true, true);
		composite.setLayoutData(dateGridData);

		// Task Name
		Label taskNameL = new Label(composite, SWT.NONE);
		taskNameL.setText(Messages.getString("NewTaskDialog.TASK_NAME") + ":");
		taskNameL.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false, 1, 1));

		textTaskName = new Text(composite, SWT.BORDER);
		GridData taskNameData = new GridData(SWT.FILL, SWT.NONE, true,
				false, 2, 1);
		taskNameData.minimumWidth = 265;
		textTaskName.setLayoutData(taskNameData);

		btInsertSame = new Button(composite, SWT.RADIO | SWT.LEFT);
		btInsertSame
				.setText(Messages.getString("NewTaskDialog.INSERT_SAME_LEVEL")); //$NON-NLS-1$
		// Same level is the default; fillControls switches to sub level when the anchor is the
		// root task.
		btInsertSame.setSelection(true);
		btInsertSame.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true,
				false, 3, 1));

		btInsertSub = new Button(composite, SWT.RADIO | SWT.LEFT);
		btInsertSub
				.setText(Messages.getString("NewTaskDialog.INSERT_SUB_LEVEL")); //$NON-NLS-1$
		btInsertSub.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true,
				false, 3, 1));

		Composite downComposite = new Composite(parent, SWT.NONE);
		GridLayout downCLayout = new GridLayout(3, false);
		downComposite.setLayout(downCLayout);

		// Assigned To
		Label assignedL = new Label(downComposite, SWT.NONE);
		assignedL.setText(Messages.getString("NewTaskDialog.ASSIGNED_TO") + ":"); //$NON-NLS-1$
		assignedL.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false, 1, 1));

		cmbAssigned = new Combo(downComposite, SWT.BORDER | SWT.READ_ONLY);
		GridData assignedCData = new GridData(SWT.LEFT, SWT.NONE, true,
				false, 2, 1);
		assignedCData.minimumWidth = 238;
		cmbAssigned.setLayoutData(assignedCData);

		// Earlier than
		Label startDateL = new Label(downComposite, SWT.NONE);
		startDateL.setText(Messages.getString("NewTaskDialog.startDate"));
		startDateL.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false, 1, 1));

		btEarlierThan = new Button(downComposite, SWT.RADIO | SWT.LEFT);
		btEarlierThan.setText(Messages.getString("NewTaskDialog.NO_EARLIER_THAN")); //$NON-NLS-1$
		btEarlierThan.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false, 1, 1));

		datePickerCombo = new DatePickerCombo(downComposite, SWT.BORDER | SWT.READ_ONLY);
		datePickerCombo.setDate(new Date(System.currentTimeMillis()));
		datePickerCombo.setLayoutData(new GridData(SWT.LEFT, SWT.NONE,
				false, false, 1, 1));
		// If the picked date is earlier than the root task's start date, this shows a message and
		// resets the picker to the current time.
		datePickerCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (datePickerCombo.getDate().before(
						selectedTask.getTool().getRootTask().getStartDate())) {
					MessageBox box = new MessageBox(getShell(), SWT.OK);
					box.setMessage(Messages
							.getString("NewTaskDialog.invalidStartDate"));
					box.setText(Messages.getString("NewTaskDialog.TASK_MANAGER"));
					box.open();
					datePickerCombo.setDate(new Date(System
							.currentTimeMillis()));
				}

			}
		});

		Label dummyL = new Label(downComposite, SWT.NONE);
		dummyL.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, false, false,
				1, 1));

		btAsSoonPossible = new Button(downComposite, SWT.RADIO | SWT.LEFT);
		btAsSoonPossible
				.setText(Messages.getString("NewTaskDialog.AS_SOON_AS_POSSIBLE")); //$NON-NLS-1$
		btAsSoonPossible.setLayoutData(new GridData(SWT.LEFT, SWT.NONE,
				false, false, 2, 1));

		// Duration
		Label durationL = new Label(downComposite, SWT.NONE);
		durationL.setText(Messages.getString("NewTaskDialog.duration") + ": ");
		GridData durationData = new GridData(SWT.LEFT, SWT.NONE, false,
				false, 1, 1);
		durationData.minimumWidth = 30;
		durationL.setLayoutData(durationData);

		textDuration = new Text(downComposite, SWT.BORDER);
		GridData durationData1 = new GridData(SWT.FILL, SWT.NONE, false,
				false, 1, 1);
		durationData1.minimumWidth = 60;
		textDuration.setLayoutData(durationData1);

		Label daysL = new Label(downComposite, SWT.NONE);
		daysL.setText(Messages.getString("NewTaskDialog.DAYS"));
		daysL.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 1,
				1));

		// Status
		Label statusL = new Label(downComposite, SWT.NONE);
		statusL.setText(Messages.getString("NewTaskDialog.STATUS"));
		statusL.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false,
				1, 1));

		cmbStatus = new Combo(downComposite, SWT.BORDER | SWT.READ_ONLY);
		GridData statusData = new GridData(SWT.LEFT, SWT.NONE, true, false,
				2, 1);
		statusData.minimumWidth = 100;
		cmbStatus.setLayoutData(statusData);
		// Status entries are 0%, 5%, …, 95% and 100%, which makes 21 items. Index 20 is the
		// completed entry and index k means k*5 percent, which getStatusFromCombo relies on.
		cmbStatus.add("0% - " + Messages.getString("NewTaskDialog.NOT_STARTED")); //$NON-NLS-1$
		for (int i = 5; i < 100; i = i + 5) {
			cmbStatus.add(String.valueOf(i) + "%"); //$NON-NLS-1$
		}
		cmbStatus.add("100% - " + Messages.getString("NewTaskDialog.COMPLETED")); //$NON-NLS-1$

		// Priority
		Label priorityL = new Label(downComposite, SWT.NONE);
		priorityL
				.setText(Messages.getString("NewTaskDialog.priority") + ": ");
		priorityL.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false, 1, 1));

		cmbPriority = new Combo(downComposite, SWT.BORDER | SWT.READ_ONLY);
		GridData priorityData = new GridData(SWT.LEFT, SWT.NONE, true,
				false, 2, 1);
		priorityData.minimumWidth = 100;
		cmbPriority.setLayoutData(priorityData);
		for (int i = 0; i < priority.length; i++) {
			cmbPriority.add(priority[i]);
		}

		// Description for Task
		Label descriptionL = new Label(downComposite, SWT.NONE);
		descriptionL.setText(Messages.getString("NewTaskDialog.description")
				+ ": ");
		descriptionL.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false, 3, 1));

		descriptionText = new StyledText(downComposite, SWT.BORDER | SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
		descriptionText.forceFocus();
		GridData descTData = new GridData(GridData.FILL_HORIZONTAL,
				GridData.FILL_VERTICAL, true, true, 4, 3);
		descTData.minimumWidth = 400;
		descTData.minimumHeight = 150;
		descTData.widthHint = 20;
		descriptionText.setLayoutData(descTData);

		// Predecessors Button
		btPredecessors = new Button(downComposite, SWT.NONE);
		btPredecessors
				.setText(Messages.getString("NewTaskDialog.zeroPredecessors"));
		GridData predecessorsData = new GridData();
		predecessorsData.horizontalAlignment = GridData.BEGINNING;
		predecessorsData.heightHint = 28;
		btPredecessors.setLayoutData(predecessorsData);
		btPredecessors.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent evt) {
				widgetPredecessorsSelected();
			}

		});

		// Attach Button
		btAttachments = new Button(downComposite, SWT.NONE);
		btAttachments.setImage(TaskUIImages.ATTACH.createImage());
		btAttachments.setText(Messages
				.getString("NewTaskDialog.zeroAttachments"));
		btAttachments.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false, 1, 1));
		btAttachments.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false, 1, 1));
		btAttachments.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent evt) {
				attachWidgetSelected(evt);
			}

		});

		// Defaults and member names are filled only after every widget above exists, because
		// fillControls touches most of them.
		fillControls();
		// This runs after the description's forceFocus, so the dialog opens with focus in the name
		// field.
		textTaskName.setFocus();
		return composite;
	}

	/**
	 * Opens the predecessor picker anchored at the selected task with the current list. On OK the
	 * returned list replaces the field and the button shows its size; for example, three picks
	 * give "3" followed by the localized suffix.
	 */
	protected void widgetPredecessorsSelected() {
		PredecessorsDialog dialog = new PredecessorsDialog(getShell(),
				selectedTask, predecessor);
		if (dialog.open() == IDialogConstants.OK_ID) {
			predecessor = dialog.getPredecessorsList();
			btPredecessors.setText(predecessor.size()
					+ Messages.getString("NewTaskDialog.PREDECESSORS"));
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// A hidden button with YES_ID. Its listener routes to widgetApplyButtonSelected, which
		// creates the task without the close that okPressed performs.
		btSave = createButton(parent, IDialogConstants.YES_ID, "", false); //$NON-NLS-1$
		btSave.setImage(TaskUIImages.SAVE_CLOSE.createImage());
		btSave.setText(Messages.getString("NewTaskDialog.SAVE"));
		btSave.setVisible(false);
		btSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				widgetApplyButtonSelected();
			}
		});
		btOk = createButton(parent, IDialogConstants.OK_ID, "", true); //$NON-NLS-1$
		btOk.setImage(TaskUIImages.OK.createImage());
		btOk.setText(IDialogConstants.OK_LABEL);
		btCancel = createButton(parent, IDialogConstants.CANCEL_ID, "", false); //$NON-NLS-1$
		btCancel.setImage(TaskUIImages.CANCEL.createImage());
		btCancel.setText(IDialogConstants.CANCEL_LABEL);
	}

	/**
	 * Validation runs here and again inside validateAndCreateTask. On failure the error box
	 * appears once and creation is skipped.
	 */
	protected void widgetApplyButtonSelected() {
		if (validate()) {
			validateAndCreateTask();
		}
	}

	/**
	 * Shows errorMessage in an error box when a field check fails; it returns true only when every
	 * check passes.
	 */
	private boolean validate() {
		if (!validateFields()) {
			MessageBox box = new MessageBox(getShell(), SWT.ERROR | SWT.OK);
			box.setMessage(errorMessage);
			box.setText(Messages.getString("NewTaskDialog.ERROR"));
			box.open();
			return false;
		}

		return true;
	}

	/**
	 * Returns true only when createTask completes. A declined warning, a failed check or a caught
	 * exception returns false, which keeps the dialog open through okPressed.
	 */
	public boolean validateAndCreateTask() {
		if (validate()) {
			ITask parentTask;
			// Same level makes the anchor's parent the new parent; sub level makes the anchor
			// itself the parent.
			if (btInsertSame.getSelection()) {
				parentTask = selectedTask.getParentTask();
			} else {
				parentTask = selectedTask;
				// Adding a child under a task that has predecessors needs a yes from the user; any
				// other answer aborts without creating anything.
				if (parentTask.getPredecessors().length > 0) {
					MessageBox box = new MessageBox(getShell(),
							SWT.ICON_WARNING | SWT.YES | SWT.NO);
					box.setMessage(Messages
							.getString("NewTaskDialog.saveTaskWarningMessage"));
					box.setText(Messages.getString("NewTaskDialog.SAVE_TASK"));
					if (box.open() != SWT.YES) {
						return false;
					}

				}
			}
			IMember assignTo = null;
			// Index 0 (unassigned) and -1 (no selection) both give null. Other indices shift down
			// by one, so index 2 picks members[1].
			if ((cmbAssigned.getSelectionIndex() != 0)
					&& (cmbAssigned.getSelectionIndex() != -1)) {
				assignTo = members[cmbAssigned.getSelectionIndex() - 1];
			} else {
				assignTo = null;
			}
			Date startDate;
			// As soon as possible uses the current time; otherwise the picked date is used, which
			// validateFields has checked for null when no-earlier-than is selected.
			if (btAsSoonPossible.getSelection()) {
				startDate = new Date(System.currentTimeMillis());
			} else {
				startDate = datePickerCombo.getDate();
			}
			try {
				// Duration is parsed again from the trimmed text, priority is the raw combo index,
				// and both lists are passed as newly built arrays.
				selectedTask.getTool().createTask(parentTask,
						textTaskName.getText(), descriptionText.getText(),
						assignTo, startDate,
						Integer.parseInt(textDuration.getText().trim()),
						getStatusFromCombo(), cmbPriority.getSelectionIndex(),
						predecessor.toArray(new ITask[0]),
						attachments.toArray(new File[0]));
				return true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Converts the status selection to a percent. The first and last entries carry text after the
	 * number, so they are mapped directly. Other entries have their trailing percent sign
	 * stripped; for example, index 3 reads "15%" and returns 15.
	 */
	private int getStatusFromCombo() {
		int index = cmbStatus.getSelectionIndex();
		if (index == 0) {
			return 0;
		}
		if (index == 20) {
			return 100;
		}
		String value = cmbStatus.getItem(index);
		return Integer.parseInt(value.substring(0, value.length() - 1));
	}

	/**
	 * Checks run in order and stop at the first failure: a non-blank name, a date when
	 * no-earlier-than is chosen, and a duration that parses as an int after trimming. The parse
	 * also accepts zero and negative values.
	 */
	private boolean validateFields() {
		if (textTaskName.getText().trim().equals("")) { //$NON-NLS-1$
			errorMessage = Messages.getString("NewTaskDialog.enterTaskName");
			return false;
		}
		if (btEarlierThan.getSelection()
				&& datePickerCombo.getDate() == null) {
			errorMessage = Messages.getString("NewTaskDialog.selectValidDate");
			return false;
		}
		try {
			Integer.parseInt(textDuration.getText().trim());
		} catch (NumberFormatException e) {
			errorMessage = Messages
					.getString("NewTaskDialog.INVALID_DURATION"); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Opens the attachment dialog with the current file list and blocks until it closes. On OK the
	 * returned list replaces the field and the button text shows the new count.
	 */
	private void attachWidgetSelected(SelectionEvent evt) {

		AttachmentDialogBox dialog = new AttachmentDialogBox(getShell(),
				attachments);
		dialog.setBlockOnOpen(true);
		if (dialog.open() == IDialogConstants.OK_ID) {
			attachments = dialog.getAttachedFiles();
			btAttachments.setText(attachments.size()
					+ Messages.getString("NewTaskDialog.ATTACHMENTS"));
		}
	}

	/**
	 * Sets the initial state. For the root task only sub-level insertion is offered. The assignee
	 * list starts with unassigned, the radio labels get the anchor's name appended, and
	 * no-earlier-than, duration 1, 0% status and normal priority are preselected.
	 */
	public void fillControls() {
		if (selectedTask.equals(selectedTask.getTool().getRootTask())) {
			btInsertSame.setEnabled(false);
			btInsertSame.setSelection(false);
			btInsertSub.setSelection(true);
		}

		int i = 0;
		// Member aliases follow in array order at positions 1 onward, which the index shift in
		// validateAndCreateTask depends on.
		cmbAssigned.add(Messages.getString("NewTaskDialog.UNASSIGNED"), 0); //$NON-NLS-1$
		cmbAssigned.select(0);
		for (IMember eachMember : members) {
			i++;
			cmbAssigned.add(eachMember.getContact().getAlaise(), i);
		}
		btInsertSame.setText(Messages
				.getString("NewTaskDialog.INSERT_SAME_LEVEL")
				+ selectedTask.getName());
		btInsertSub
				.setText(Messages.getString("NewTaskDialog.insertAtSubLevel")
						+ selectedTask.getName());
		btEarlierThan.setSelection(true);
		textDuration.setText("1");
		cmbStatus.select(0);
		cmbPriority.select(PRIORITY_NORMAL);
	}

	@Override
	protected void okPressed() {
		if (validateAndCreateTask()) {
			super.okPressed();
		}
	}

}
