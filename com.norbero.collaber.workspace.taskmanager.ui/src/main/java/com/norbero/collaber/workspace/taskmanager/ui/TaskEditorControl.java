/*
 * Builds and drives an SWT form for editing one ITask: name, assignee, status, priority, planned
 * and actual dates, duration, attachments, predecessors and description. The constructor lays out
 * all widgets, and setTask then copies a task's values into them, subscribes to its tool's events
 * and enables fields from the current member's permissions. Save and Close validates the input,
 * writes values back to the task, calls save and reconciles attachments, then hands control back
 * to the owning TaskToolEditor; Cancel hands back without writing. Several handlers read the task
 * field, so setTask must run before the user interacts. taskModified reloads the form on the
 * display thread when the edited task changes.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IAttachment;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.widgets.DatePickerCombo;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;
import com.norbero.collaber.workspace.taskmanager.ITaskToolListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Composite that is both the editing form and a listener on the task tool; as a menu listener it
 * only fills a standard set of group markers.
 */
class TaskEditorControl extends Composite implements ITaskToolListener,
		IMenuListener {
	private Text textTaskName;
	private Combo cmbAssigned;
	private Combo cmbStatus;
	private Combo cmbPriority;
	private Button btNoEarlierThan;
	private DatePickerCombo cmbPickerStartDate;
	private DatePickerCombo cmbActualStartDate;
	private Text textDuration;
	private Button btSoonPossible;
	private Button btPredecessor;
	private Button btAttachment;
	private StyledText textDescription;
	private TaskToolEditor taskEditor;
	/**
	 * Task being edited; it is null until setTask runs, and while it is null Save and Close writes
	 * nothing and only returns to the view control.
	 */
	public ITask task;
	/**
	 * Labels whose combo index is the priority value itself: setTask selects getPriority()
	 * directly and save stores the selection index, so index 2 means priority 2.
	 */
	private String[] priority = new String[] { Messages.getString("TaskEditorControl.LOW"), Messages.getString("TaskEditorControl.NORMAL"), Messages.getString("TaskEditorControl.IMPORTANT"), Messages.getString("TaskEditorControl.CRITICAL") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/**
	 * Mixes the task's existing IAttachment objects, loaded in setTask, with File objects picked
	 * in the attachment dialog; save removes task attachments missing from it and adds only the
	 * File entries.
	 */
	private ArrayList<Object> attachedFiles = new ArrayList<Object>();
	/**
	 * Working copy of the predecessors, filled from the task in setTask and replaced by the dialog
	 * result; it is written back only for tasks without subtasks.
	 */
	private ArrayList<ITask> predecessorsList = new ArrayList<ITask>();
	/**
	 * Parallel to cmbAssigned shifted by one: combo index i+1 holds members[i], and index 0 is the
	 * unassigned entry.
	 */
	private IMember[] members;
	/**
	 * Set by validateFields just before it returns false, and shown by save in a message box.
	 */
	private String errorMessage = ""; //$NON-NLS-1$
	private Composite secondComposite;
	private DatePickerCombo cmbActualFinishDate;

	public TaskEditorControl(TaskToolEditor editor, Composite parent, int style) {
		super(parent, style);
		// initComponents only creates widgets and registers listeners, none of which run during
		// construction, so taskEditor can be assigned afterwards.
		initComponents();
		this.taskEditor = editor;
	}

	private void initComponents() {
		FormToolkit toolKit = new FormToolkit(getDisplay());
		GridLayout layViewer = new GridLayout();
		setLayout(layViewer);

		// The call order sets the vertical stack in this single-column grid: name and buttons,
		// then assignee, status and priority, then the date block, then the description label and
		// text that createForthRow adds directly to this control.
		createFirstComposite(toolKit);
		createFirstRow(toolKit);
		createSecondComposite(toolKit);

	}

	private void createSecondComposite(FormToolkit toolKit) {
		secondComposite = toolKit.createComposite(this, SWT.NONE);
		// Three columns; the second, third and fourth rows each fill exactly three cells, so every
		// row starts on a new line.
		GridLayout secondLayout = new GridLayout(3, false);
		secondLayout.marginWidth = 0;
		secondLayout.marginHeight = 0;
		secondLayout.verticalSpacing = 0;
		secondLayout.horizontalSpacing = 0;
		secondComposite.setLayout(secondLayout);
		secondComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createSecondRow(toolKit);
		createThirdRow(toolKit);
		createForthRow(toolKit);

	}

	private void createForthRow(FormToolkit toolKit) {
		Composite column1 = toolKit.createComposite(secondComposite);
		column1.setLayout(new GridLayout(3, false));
		// Spans two cells, so this duration group plus the attachment button fill the three
		// columns of the parent grid.
		column1.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false, 2, 1));

		Label lbDuration = toolKit.createLabel(column1,
				Messages.getString("TaskEditorControl.DURATION") + ":", SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		lbDuration.setLayoutData(new GridData(SWT.LEFT, SWT.NONE,
				false, false));

		this.textDuration = toolKit.createText(column1, "", SWT.BORDER //$NON-NLS-1$
				| SWT.LEAD);
		this.textDuration.setLayoutData(new GridData(SWT.LEFT,
				SWT.NONE, false, false));
		Label lbDays = toolKit.createLabel(column1, "", SWT.NONE); //$NON-NLS-1$
		lbDays.setText(Messages.getString("TaskEditorControl.DAYS")); //$NON-NLS-1$
		lbDays.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false));

		// The text is replaced with an attachment count when a task is loaded or the dialog is
		// confirmed.
		btAttachment = toolKit.createButton(secondComposite, "", SWT.CENTER //$NON-NLS-1$
				| SWT.RIGHT | SWT.PUSH | SWT.MULTI);
		btAttachment.setImage(TaskUIImages.ATTACH.createImage());
		btAttachment.setText(Messages.getString("TaskEditorControl.ATTACHMENTS")); //$NON-NLS-1$
		btAttachment.setLayoutData(new GridData(SWT.END, SWT.NONE, true,
				false));
		this.btAttachment.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetAttachmentSelected();

			}
		});

		GridData gridDataAttachment = new GridData(SWT.RIGHT, SWT.CENTER, false,
				false);
		gridDataAttachment.horizontalSpan = 4;

		toolKit.createLabel(TaskEditorControl.this,
				Messages.getString("TaskEditorControl.DESCRIPTION") + ":", SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		this.textDescription = new StyledText(TaskEditorControl.this,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP
						| SWT.BORDER);
		this.textDescription.forceFocus();
		this.textDescription.setLayoutData(new GridData(GridData.FILL_BOTH));
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);

	}

	private void createThirdRow(FormToolkit toolKit) {
		Composite column1 = toolKit.createComposite(secondComposite);
		column1.setLayout(new GridLayout(2, false));
		column1.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false));

		Label lbEmpty = toolKit.createLabel(column1,
				Messages.getString("TaskEditorControl.START_DATE") + ":", SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		// Invisible but still laid out, so it takes the width of the Start Date label in the row
		// above and this radio lines up under the No earlier than radio.
		lbEmpty.setVisible(false);
		this.btSoonPossible = toolKit.createButton(column1,
				Messages.getString("TaskEditorControl.SOON_POSSIBLE") + ":", SWT.RADIO); //$NON-NLS-1$ //$NON-NLS-2$

		// The two radios sit in different composites, and SWT makes radios exclusive only within
		// one parent, so each handler clears the other by hand.
		this.btSoonPossible.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				btNoEarlierThan.setSelection(false);
			}
		});

		Composite column2 = toolKit.createComposite(secondComposite);
		column2.setLayout(new GridLayout(2, false));
		column2.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false,
				false));

		toolKit.createLabel(column2,
				Messages.getString("TaskEditorControl.ACTUAL_FINISH") + ":", SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		cmbActualFinishDate = new DatePickerCombo(column2, SWT.READ_ONLY
				| SWT.BORDER);
		cmbActualFinishDate.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Applies only to subtasks: an actual finish date earlier than the root task's
				// start date is refused with a message, and the picker goes back to the task's
				// stored finish date.
				if (task.getParentTask() != null) {
					if (cmbActualFinishDate.getDate().before(
							task.getTool().getRootTask().getStartDate())) {
						MessageBox box = new MessageBox(getShell(), SWT.OK);
						box.setMessage(Messages.getString("TaskEditorControl.ERROR_START_DATE")); //$NON-NLS-1$
						box.setText(Messages.getString("TaskEditorControl.TASK_MANAGER")); //$NON-NLS-1$
						box.open();
						cmbActualFinishDate.setDate(task.getActualFinishedDate());
					}
				}
			}
		});

		this.btPredecessor = toolKit.createButton(secondComposite,
				Messages.getString("TaskEditorControl.PREDECESSORS") + "...", SWT.PUSH); //$NON-NLS-1$ //$NON-NLS-2$
		this.btPredecessor
				.setLayoutData(new GridData(SWT.END, SWT.NONE, false,
						false));
		this.btPredecessor.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetPredecessorsSelected();
			}

		});
	}

	private void createSecondRow(FormToolkit toolKit) {
		Composite column1 = toolKit.createComposite(secondComposite);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		column1.setLayout(layout);
		column1.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false));

		toolKit.createLabel(column1,
				Messages.getString("TaskEditorControl.START_DATE") + ":", SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		this.btNoEarlierThan = toolKit.createButton(column1,
				Messages.getString("TaskEditorControl.NO_EARLIER_THAN") + ":", SWT.RADIO); //$NON-NLS-1$ //$NON-NLS-2$
		this.btNoEarlierThan.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				btSoonPossible.setSelection(false);
			}
		});
		// Planned start picker; the same root-start rule as the actual date pickers applies here,
		// reverting to the task's stored start date.
		cmbPickerStartDate = new DatePickerCombo(column1, SWT.READ_ONLY
				| SWT.BORDER);
		cmbPickerStartDate.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (task.getParentTask() != null) {
					if (cmbPickerStartDate.getDate().before(
							task.getTool().getRootTask().getStartDate())) {
						MessageBox box = new MessageBox(getShell(), SWT.OK);
						box.setMessage(Messages.getString("TaskEditorControl.ERROR_START_DATE")); //$NON-NLS-1$
						box.setText(Messages.getString("TaskEditorControl.TASK_MANAGER")); //$NON-NLS-1$
						box.open();
						cmbPickerStartDate.setDate(task.getStartDate());
					}
				}
			}
		});

		Composite column2 = toolKit.createComposite(secondComposite);
		GridLayout layout2 = new GridLayout(2, false);
		layout2.marginWidth = 0;
		layout2.marginHeight = 0;
		layout2.verticalSpacing = 0;
		layout2.horizontalSpacing = 0;
		column2.setLayout(layout2);
		column2.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false,
				false));
		Label lbActualStart = toolKit.createLabel(column2,
				Messages.getString("TaskEditorControl.ACTUAL_START") + ":", SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		lbActualStart.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));
		cmbActualStartDate = new DatePickerCombo(column2, SWT.READ_ONLY
				| SWT.BORDER);
		cmbActualStartDate.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (task.getParentTask() != null) {
					if (cmbActualStartDate.getDate().before(
							task.getTool().getRootTask().getStartDate())) {
						MessageBox box = new MessageBox(getShell(), SWT.OK);
						box.setMessage(Messages.getString("TaskEditorControl.ERROR_START_DATE")); //$NON-NLS-1$
						box.setText(Messages.getString("TaskEditorControl.TASK_MANAGER")); //$NON-NLS-1$
						box.open();
						cmbActualStartDate.setDate(task.getActualStartDate());
					}
				}
			}
		});

		Composite column3 = toolKit.createComposite(secondComposite);
		column3.setLayout(new GridLayout(1, false));
		column3.setLayoutData(new GridData(SWT.END, SWT.NONE, false,
				false));
		// Blank label that occupies the third column, so the third row's first group starts on a
		// new line.
		toolKit.createLabel(column3, "", SWT.NONE); //$NON-NLS-1$
	}

	private void createFirstRow(FormToolkit toolKit) {
		Composite column1 = toolKit.createComposite(this);
		column1.setLayout(new GridLayout(6, false));
		column1.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));

		Label lbAssignedTo = toolKit.createLabel(column1,
				Messages.getString("TaskEditorControl.ASSIGNED_TO") + ":", SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		lbAssignedTo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));

		this.cmbAssigned = new Combo(column1, SWT.DROP_DOWN);
		cmbAssigned.setLayoutData(new GridData(SWT.LEFT, SWT.NONE,
				false, false));

		Label lbStatus = toolKit.createLabel(column1,
				Messages.getString("TaskEditorControl.STATUS") + ":", SWT.NONE); //$NON-NLS-1$ //$NON-NLS-2$
		lbStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

		this.cmbStatus = new Combo(column1, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.cmbStatus.setLayoutData(new GridData(
				SWT.LEFT, SWT.NONE, true, false));
		// The item layout is fixed: index 0 is 0% with the not-started text, indices 1 to 19 are
		// 5% to 95%, and index 20 is 100% with the completed text, 21 items in all.
		// getStatusFromCombo and setStatusInCombo depend on it.
		cmbStatus.add(Messages.getString("TaskEditorControl.0") //$NON-NLS-1$
				+ Messages.getString("TaskEditorControl.NOT_STARTED")); //$NON-NLS-1$

		for (int i = 5; i < 100; i += 5) {
			cmbStatus.add(i + "%"); //$NON-NLS-1$

		}
		cmbStatus
				.add("100%" + " - " + Messages.getString("TaskEditorControl.COMPLETED")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Changing the status changes which actual-date groups are shown, before anything is
		// saved.
		cmbStatus.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int status = getStatusFromCombo();
				updateStartAndFinish(status);
			}
		});

		Label lbPriority = toolKit.createLabel(column1,
				Messages.getString("TaskEditorControl.PRIORITY"), SWT.NONE); //$NON-NLS-1$
		lbPriority.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false));

		this.cmbPriority = new Combo(column1, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.cmbPriority.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE,
				false, false));

		for (int i = 0; i < priority.length; i++) {
			cmbPriority.add(priority[i], i);
		}
	}

	private void createFirstComposite(FormToolkit toolKit) {
		Composite top = toolKit.createComposite(this, SWT.NONE);
		GridLayout topLayout = new GridLayout(4, false);
		top.setLayout(topLayout);
		top.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4,
				1));

		Label lbTaskName = toolKit.createLabel(top, "", SWT.NONE); //$NON-NLS-1$
		lbTaskName.setText(Messages.getString("TaskEditorControl.TASK_NAME") //$NON-NLS-1$
				+ ":"); //$NON-NLS-1$

		this.textTaskName = toolKit.createText(top, "", SWT.BORDER); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		this.textTaskName.setLayoutData(data);

		Button btSaveAndClose = toolKit.createButton(top, "", SWT.PUSH | SWT.CENTER); //$NON-NLS-1$
		btSaveAndClose.setImage(TaskUIImages.SAVE_CLOSE.createImage());
		btSaveAndClose.setText(Messages.getString("TaskEditorControl.SAVE_AND_CLOSE")); //$NON-NLS-1$
		btSaveAndClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetSaveAndCloseSelected();
			}
		});

		Button btCancel = toolKit.createButton(top, "", SWT.PUSH | SWT.CENTER); //$NON-NLS-1$
		btCancel.setImage(TaskUIImages.CANCEL.createImage());
		btCancel.setText(Messages.getString("TaskEditorControl.CANCEL")); //$NON-NLS-1$
		btCancel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetCancelSelected();
			}
		});
	}

	/**
	 * Passes the current list to the dialog. On OK the dialog's list replaces it, the button shows
	 * the new count, and the parent is laid out again because the new text changes the button's
	 * preferred size.
	 */
	protected void widgetAttachmentSelected() {
		AttachmentDialogBox dialog = new AttachmentDialogBox(getShell(),
				attachedFiles, true);
		if (dialog.open() == Dialog.OK) {
			this.attachedFiles = dialog.getAllAttachedFiles();
			this.btAttachment.setText(attachedFiles.size()
					+ " " + Messages.getString("TaskEditorControl.ATTACHMENTS")); //$NON-NLS-1$ //$NON-NLS-2$

			this.secondComposite.layout();
		}
	}

	/**
	 * Same pattern as attachments: the dialog is seeded with the task and the working list, and
	 * its result is kept only on OK.
	 */
	protected void widgetPredecessorsSelected() {

		PredecessorsDialog dialog = new PredecessorsDialog(getShell(), task,
				predecessorsList);

		if (dialog.open() == Dialog.OK) {
			this.predecessorsList = dialog.getPredecessorsList();
			btPredecessor.setText(predecessorsList.size()
					+ " " + Messages.getString("TaskEditorControl.PREDECESSORS")); //$NON-NLS-1$ //$NON-NLS-2$
			this.secondComposite.layout();
		}
	}

	/**
	 * Discards the edits in the widgets; nothing is written to the task.
	 */
	protected void widgetCancelSelected() {
		taskEditor.showViewControl();
	}

	/**
	 * Scheduling fields are written only for tasks without subtasks, which matches the controls
	 * setTask disables for parent tasks; priority, status, name and description are written only
	 * when they differ from the task.
	 */
	protected void widgetSaveAndCloseSelected() {
		if (task != null) {
			try {
				if (!validateFields()) {
					MessageBox box = new MessageBox(getShell(), SWT.OK);
					box.setMessage(errorMessage);
					box.setText(Messages.getString("TaskEditorControl.TASK_MANAGER")); //$NON-NLS-1$
					box.open();
					return;
				}
				if (task.getSubTasks().length == 0) {
					int status = getStatusFromCombo();
					if (status != task.getStatus()) {
						task.setStatus(status);
					}
					if (cmbPriority.getSelectionIndex() != task.getPriority()) {
						task.setPriority(cmbPriority.getSelectionIndex());
					}
					// With No earlier than chosen, both picker dates are stored; otherwise the
					// start becomes the current time and the actual start is left as it was.
					if (btNoEarlierThan.getSelection()) {
						task.setStartDate(cmbPickerStartDate.getDate());
						task.setActualStartDate(cmbActualStartDate.getDate());
					} else {
						task.setStartDate(new Date(System.currentTimeMillis()));
					}
					// Cannot throw here, because validateFields already parsed the same trimmed
					// text.
					int duration = Integer
							.parseInt(textDuration.getText().trim());
					task.setDuration(duration);
					// The finish date is derived from the start just stored plus the duration in
					// days; for example, a start at 09:00 on the 10th with duration 3 gives 09:00
					// on the 13th. The actual finish picker's value is not written.
					Date actualFinishedDate = task.getStartDate();
					Calendar c = Calendar.getInstance();
					c.setTime(actualFinishedDate);
					c.add(Calendar.DATE, duration);
					actualFinishedDate = c.getTime();
					task.setActualFinishedDate(actualFinishedDate);
					task.setPredecessors(this.predecessorsList
							.toArray(new ITask[0]));

				}
				if (!task.getName().trim().equals(textTaskName.getText().trim())) {
					task.setName(textTaskName.getText().trim());
				}
				// Index 0 clears the assignee and index n assigns members[n-1]; with no selection
				// (-1) the assignment is left as it is.
				if (cmbAssigned.getSelectionIndex() == 0) {
					task.assignTo(null);
				} else if (cmbAssigned.getSelectionIndex() > 0) {
					task.assignTo(members[cmbAssigned.getSelectionIndex() - 1]);
				}
				// Both sides are trimmed, so edits that only add or remove surrounding whitespace
				// count as unchanged.
				if (!task.getDescription().trim()
						.equals(textDescription.getText().trim())) {
					task.setDescription(textDescription.getText().trim());
				}

				task.save();
				// After saving, attachments on the task that were dropped from the working list
				// are removed, then every File entry is added; IAttachment entries already on the
				// task stay as they are.
				for (IAttachment eachAttach : task.getAttachments()) {
					if (!this.attachedFiles.contains(eachAttach)) {
						task.removeAttachment(eachAttach);
					}
				}
				for (int i = 0; i < attachedFiles.size(); i++) {
					if (attachedFiles.get(i) instanceof File) {
						task.addAttachments((File) attachedFiles.get(i));
					}
				}

			} catch (InsufficientPermissionException e) {
				// A permission failure during the writes is shown to the user, with toString used
				// when the exception has no message, and the early return keeps the editor open.
				e.printStackTrace();
				MessageBox box = new MessageBox(getShell(), SWT.OK);
				box.setMessage(e.getMessage() != null ? e.getMessage() : e.toString());
				box.setText(Messages.getString("TaskEditorControl.TASK_MANAGER")); //$NON-NLS-1$
				box.open();
				return;
			}
		}
		// Runs on every path except a validation or permission failure, which returns early so
		// the user is told and stays in the editor.
		taskEditor.showViewControl();
	}

	/**
	 * Maps the selected item to a percentage. Indices 0 and 20 carry extra text, so they return 0
	 * and 100 directly; the others strip the trailing percent sign, so index 7 reads "35%" and
	 * yields 35.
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
	 * Requires a non-blank name and an integer duration; any integer passes, zero or negative
	 * included. A bad duration also clears the field and moves focus to it.
	 */
	private boolean validateFields() {
		if (this.textTaskName.getText().trim().equals("")) { //$NON-NLS-1$
			errorMessage = Messages.getString("TaskEditorControl.EMPTY_TASKNAME"); //$NON-NLS-1$
			return false;
		}
		try {
			Integer.parseInt(textDuration.getText().trim());
		} catch (NumberFormatException e) {
			errorMessage = Messages.getString("TaskEditorControl.INVALID_DURATION"); //$NON-NLS-1$
			textDuration.setText(""); //$NON-NLS-1$
			textDuration.setFocus();
			return false;
		}
		return true;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		createStandardGroup(manager);
	}

	/**
	 * Create a standard group of menu items used to organize menu
	 * contributions. The group contains the following marker groups: <p>
	 * <ul>
	 * <li>group.new</li>
	 * <li>group.open</li>
	 * <li>group.goto</li>
	 * <li>group.message</li>
	 * <li>group.invite</li>
	 * <li>group.save</li>
	 * <li>group.organize</li>
	 * <li>group.communication</li>
	 * <li>additions</li>
	 * <li>group.properties</li>
	 * </ul>
	 * @param menu
	 *            the menu manager to add the standard group to
	 */
	private void createStandardGroup(IMenuManager menu) {
		if (!menu.isEmpty())
			// the menu has already been populated
			return;

		menu.add(new Separator("group.new")); //$NON-NLS-1$
		menu.add(new Separator("group.open")); //$NON-NLS-1$
		// A GroupMarker draws no line, so items in group.goto appear alongside those of
		// group.open; every other entry is a Separator.
		menu.add(new GroupMarker("group.goto")); //$NON-NLS-1$
		menu.add(new Separator("group.message")); //$NON-NLS-1$
		menu.add(new Separator("group.invite")); //$NON-NLS-1$
		menu.add(new Separator("group.save")); //$NON-NLS-1$
		menu.add(new Separator("group.organize")); //$NON-NLS-1$
		menu.add(new Separator("group.communication")); //$NON-NLS-1$
		menu.add(new Separator("additions")); //$NON-NLS-1$
		menu.add(new Separator("group.properties")); //$NON-NLS-1$
	}

	/**
	 * Edit-any permission grants access. Otherwise the member must be the task's creator, compared
	 * by reference, and hold edit-own permission; every other case gives false.
	 */
	private boolean checkModifyPermission(IMember mem, ITaskTool tool) {
		boolean modifyPermission = true;
		if (!tool.getPermission("PERMISSION_EDIT_ANY_TASK") //$NON-NLS-1$
				.check(mem)) {
			if (task.getCreator() == mem.getContact()) {
				if (!tool.getPermission(
						"PERMISSION_EDIT_OWN_TASK").check( //$NON-NLS-1$
						mem)) {
					modifyPermission = false;
				}
			} else {
				modifyPermission = false;
			}
		}
		return modifyPermission;
	}

	/**
	 * Adds one more route to access: the member whose contact is the assignee, compared by
	 * reference, with edit-assigned permission. The && skips the permission lookup for anyone
	 * else.
	 */
	private boolean checkModifyTaskPermission(ITask task) {
		IMember identityMember = task.getTool().getIdentityMember();
		boolean modifyPermission = checkModifyPermission(identityMember,
				task.getTool());
		modifyPermission |= (identityMember.getContact() == task.getAssignedTo())
				&& task.getTool()
						.getPermission(
								"PERMISSION_EDIT_ASSIGNED_TASK") //$NON-NLS-1$
						.check(identityMember);
		return modifyPermission;
	}

	/**
	 * True whenever checkModifyTaskPermission is, and also for the assignee who holds only
	 * edit-assigned-status permission, so it never grants less than full modify permission.
	 */
	private boolean checkModifyTaskStatusPermission(ITask task) {
		IMember identityMember = task.getTool().getIdentityMember();
		boolean modifyPermission = checkModifyTaskPermission(task);
		modifyPermission |= (identityMember.getContact() == task
				.getAssignedTo())
				&& task.getTool()
						.getPermission(
								"PERMISSION_EDIT_ASSIGNED_TASK_STATUS") //$NON-NLS-1$
						.check(identityMember);
		return modifyPermission;
	}

	/**
	 * Loads a task into every widget and recomputes enablement. taskModified also calls it, so any
	 * unsaved edits in the form are overwritten.
	 */
	public void setTask(final ITask task) {
		this.task = task;
		// Removed before being added, so repeated calls for the same tool do not stack
		// registrations.
		task.getTool().removeTaskToolListener(this);
		task.getTool().addTaskToolListener(this);
		int status = task.getStatus();
		// Needs this.task set above, because the completed case reads its actual finish date.
		updateStartAndFinish(status);
		if (task.equals(task.getTool().getRootTask())) {
			this.btPredecessor.setVisible(false);
		} else {
			this.btPredecessor.setVisible(true);
		}
		predecessorsList.clear();
		textTaskName.setText(this.task.getName());
		cmbAssigned.removeAll();
		// The list is rebuilt from the space's current members on each load; the selection stays
		// on the unassigned entry unless a member's contact equals the assignee.
		int i = 0;
		cmbAssigned.add(
				"<" + Messages.getString("TaskEditorControl.UNASSIGNED") + ">", i); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cmbAssigned.select(0);
		members = this.task.getTool().getSpace().getMembers();
		for (i = 0; i < members.length; i++) {
			cmbAssigned.add(members[i].getContact().getAlaise(), i + 1);
			if (task.getAssignedTo() != null
					&& task.getAssignedTo().equals(members[i].getContact())) {
				cmbAssigned.select(i + 1);
			}
		}

		// Integer division picks the item, so 35 selects index 7. A status not on a 5% step falls
		// to the step below, so 37 also selects index 7.
		setStatusInCombo(task.getStatus());
		cmbPriority.select(task.getPriority());
		textDuration.setText(String.valueOf(task.getDuration()));
		textDescription.setText(task.getDescription());
		// Every load starts in No earlier than mode.
		btNoEarlierThan.setSelection(true);
		cmbPickerStartDate.setDate(task.getStartDate());
		// The actual start picker is set only when the task has an actual start date.
		if (task.getActualStartDate() != null) {
			cmbActualStartDate.setDate(task.getActualStartDate());
		}
		for (ITask pTask : task.getPredecessors()) {
			predecessorsList.add(pTask);
		}
		attachedFiles.clear();
		for (IAttachment eachAttachment : task.getAttachments()) {
			attachedFiles.add(eachAttachment);
		}
		int no = task.getAttachments() == null ? 0 : task.getAttachments().length;
		btAttachment
				.setText(no + " " + Messages.getString("TaskEditorControl.ATTACHMENTS")); //$NON-NLS-1$ //$NON-NLS-2$
		no = task.getPredecessors() == null ? 0 : task.getPredecessors().length;
		btPredecessor
				.setText(no
						+ " " + Messages.getString("TaskEditorControl.PREDECESSORS")); //$NON-NLS-1$ //$NON-NLS-2$
		// update permissions
		boolean modifyPermission = checkModifyTaskPermission(task);
		// The general fields follow modify permission; the branch below then overrides the
		// scheduling controls.
		textTaskName.setEnabled(modifyPermission);
		cmbAssigned.setEnabled(modifyPermission);
		btPredecessor.setEnabled(modifyPermission);
		btAttachment.setEnabled(modifyPermission);
		textDescription.setEnabled(modifyPermission);
		textDuration.setEnabled(modifyPermission);
		// Tasks with subtasks get every scheduling control disabled, which matches save skipping
		// those fields for them.
		if (task.getSubTasks().length > 0) {
			this.btNoEarlierThan.setEnabled(false);
			this.btSoonPossible.setEnabled(false);
			this.cmbActualStartDate.setEnabled(false);
			this.cmbPickerStartDate.setEnabled(false);
			this.textDuration.setEnabled(false);
			this.cmbStatus.setEnabled(false);
			this.cmbPriority.setEnabled(false);
			this.cmbActualFinishDate.setEnabled(false);
			this.btPredecessor.setEnabled(false);
		} else {
			this.btNoEarlierThan.setEnabled(modifyPermission);
			this.btSoonPossible.setEnabled(modifyPermission);
			this.cmbPickerStartDate.setEnabled(modifyPermission);
			this.textDuration.setEnabled(modifyPermission);
			this.cmbPriority.setEnabled(modifyPermission);
			// Status and actual dates are enabled only with status permission; without it they
			// are disabled.
			boolean statusPermission = checkModifyTaskStatusPermission(task);
			this.cmbStatus.setEnabled(statusPermission);
			this.cmbActualStartDate.setEnabled(statusPermission);
			this.cmbActualFinishDate.setEnabled(statusPermission);
			this.btPredecessor.setEnabled(true);
		}
	}

	/**
	 * Shows or hides the parent groups so each label hides with its picker. Not started hides both
	 * actual-date groups, completed shows both and loads the stored finish date, and any other
	 * status shows only the actual start.
	 */
	private void updateStartAndFinish(int status) {
		Composite compositeActualStart = this.cmbActualStartDate.getParent();
		Composite compositeActualFinish = this.cmbActualFinishDate.getParent();
		if (status == ITask.STATUS_NOT_STARTED) {
			compositeActualStart.setVisible(false);
			compositeActualFinish.setVisible(false);
		} else if (status == ITask.STATUS_COMPLETED) {
			compositeActualStart.setVisible(true);
			compositeActualFinish.setVisible(true);
			cmbActualFinishDate.setDate(task.getActualFinishedDate());
		} else {
			compositeActualStart.setVisible(true);
			compositeActualFinish.setVisible(false);
		}

	}

	private void setStatusInCombo(int status) {
		cmbStatus.select(status / 5);
	}

	/**
	 * Additions, deletions and tool-level changes leave the form untouched; only taskModified
	 * refreshes it.
	 */
	@Override
	public void taskAdded(ITask task, IContact contact) {

	}

	@Override
	public void taskDeleted(ITask task, IContact contact) {

	}

	@Override
	public void taskModified(final ITask ntask, String property,
			IContact contact) {
		// The reload is queued on the display thread with asyncExec, which widget calls require.
		// It runs only if the changed task is still the one being edited, compared by identity.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (task == ntask) {
					setTask(ntask);
				}
			}
		});
	}

	@Override
	public void toolModified(ITaskTool tool, String property) {

	}

	@Override
	public void dispose() {
		// Unregisters from the tool before disposing the widgets, so the tool stops calling back
		// into this control.
		if (task != null) {
			task.getTool().removeTaskToolListener(this);
		}
		super.dispose();
	}

}
