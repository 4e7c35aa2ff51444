/*
 * Builds and runs an SWT editor panel for one ITask: name, leader chosen from the space's members,
 * start date, description and attachments, plus read-only labels for status, planned finish and
 * actual start and finish. The constructor lays out all widgets, and setTask then fills them from
 * a task and registers the panel as a listener on that task's tool. Save and Close validates the
 * fields, writes only changed values back, saves, syncs attachments and hands control back to the
 * TaskToolEditor. The members array, the combo items and attachedFiles are shared between setTask
 * and the save handler, so setTask must run before any save.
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This is similar to {@link TaskEditorControl} but it only maintains Root Node
 * of the {@link ITaskTool}
 */
class RootTaskEditorControl extends Composite implements ITaskToolListener,
		IMenuListener {

	private Text textTaskName;
	private Combo cmbAssigned;
	private DatePickerCombo cmbPickerStartDate;
	private Button btAttachment;

	private StyledText textDescription;
	private Menu fContextMenu;

	private TaskToolEditor taskEditor;

	/**
	 * Null until setTask runs; while null, Save and Close skips all writes and only returns to the
	 * view control.
	 */
	public ITask task;

	/**
	 * Holds the task's existing IAttachment objects plus any File objects returned by the
	 * attachment dialog, which is why the element type is Object; the save handler tells the two
	 * apart with instanceof.
	 */
	private ArrayList<Object> attachedFiles = new ArrayList<Object>();
	private ArrayList<ITask> predecessorsList = new ArrayList<ITask>();
	/**
	 * Index-aligned with the items of cmbAssigned as filled in setTask, so a combo selection index
	 * picks the matching member here.
	 */
	private IMember[] members;
	/**
	 * Written by validateFields and shown in the message box when validation fails.
	 */
	private String errorMessage = "";

	private Composite secondComposite;

	private Composite compositeActualStart;
	private Composite compositeActualFinish;
	private Label lbActualFinishDate;
	private Label lbFinishDate;

	/**
	 * Label prefixes; setTask appends formatted dates or the status text to them.
	 */
	private String TASK_FINISHDATE = Messages
			.getString("RootTaskEditorControl.FinishDate");
	private String TASK_STATUS = Messages
			.getString("RootTaskEditorControl.ProgressStatus");
	private String TASK_ACTUALSTARTDATE = Messages
			.getString("TaskViewControl.ACTUAL_START");
	private String TASK_ACTUALFINISHDATE = Messages
			.getString("TaskViewControl.ACTUAL_FINISH");
	private Label lbActualStart;
	private Label lbStatus;

	/**
	 * initComponents runs before taskEditor is assigned; this is harmless because only button
	 * handlers read taskEditor, and they fire later on user clicks.
	 */
	public RootTaskEditorControl(TaskToolEditor editor, Composite parent,
			int style) {
		super(parent, style);
		initComponents();
		taskEditor = editor;
	}

	private void initComponents() {

		FormToolkit toolKit = new FormToolkit(getDisplay());

		GridLayout layViewer = new GridLayout();
		layViewer.verticalSpacing = 0;
		setLayout(layViewer);
		// The first composite (name and buttons) is created before the second, so it sits above it
		// in the single-column outer grid.
		createFirstComposite(toolKit);
		createSecondComposite(toolKit);
		toolKit.adapt(this);
	}

	/**
	 * Three-column grid; each row method fills exactly three cells: one single cell plus one
	 * spanning two, or, in the last row, one spanning all three.
	 */
	private void createSecondComposite(FormToolkit toolKit) {

		secondComposite = toolKit.createComposite(this, SWT.NONE);
		GridLayout secondLayout = new GridLayout(3, false);
		secondLayout.verticalSpacing = 0;
		secondLayout.horizontalSpacing = 0;
		secondComposite.setLayout(secondLayout);
		secondComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createFirstRow(toolKit);
		createSecondRow(toolKit);
		createThirdRow(toolKit);
		createForthRow(toolKit);
		toolKit.adapt(secondComposite);

	}

	/**
	 * The attachment button spans all three columns of secondComposite, but the description label
	 * and text are children of this control itself, so they stack below secondComposite, and the
	 * text takes the remaining space through FILL_BOTH.
	 */
	private void createForthRow(FormToolkit toolKit) {

		btAttachment = toolKit.createButton(secondComposite, "",
				SWT.CENTER | SWT.RIGHT | SWT.PUSH | SWT.TOGGLE);
		btAttachment.setImage(TaskUIImages.ATTACH.createImage());
		btAttachment.setText(Messages
				.getString("TaskEditorControl.ATTACHMENTS"));
		btAttachment.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true,
				false, 3, 1));
		btAttachment.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetAttachmentSelected();
			}
		});

		Label lbDescription = toolKit.createLabel(this, "Objective:", SWT.NONE);
		lbDescription
				.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false,
						3, 1));

		textDescription = new StyledText(this, SWT.BORDER | SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);

		textDescription.forceFocus();
		textDescription
				.setLayoutData(new GridData(GridData.FILL_BOTH));
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(this);

		// The button gets a plain Menu with no items, built separately from menuMgr.
		fContextMenu = new Menu(btAttachment);
		btAttachment.setMenu(fContextMenu);
		toolKit.paintBordersFor(this);

	}

	/**
	 * compositeActualFinish is kept so that updateStartAndFinish can show or hide the actual
	 * finish label as a whole.
	 */
	private void createThirdRow(FormToolkit toolKit) {

		final Composite column1 = toolKit.createComposite(secondComposite,
				SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		column1.setLayout(layout);
		column1.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		lbFinishDate = toolKit.createLabel(column1, TASK_FINISHDATE,
				SWT.NONE);
		lbFinishDate.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false, 1, 1));

		final Composite column2 = toolKit.createComposite(secondComposite,
				SWT.NONE);
		column2.setLayout(layout);
		column2.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true,
				false, 2, 1));

		lbActualFinishDate = toolKit.createLabel(column2,
				"Actual Finish Date:", SWT.NONE);
		lbActualFinishDate.setLayoutData(new GridData(SWT.CENTER, SWT.NONE,
				true, false, 1, 1));

		compositeActualFinish = column2;
	}

	/**
	 * Start date label and picker share one two-column cell; the actual start label lives in
	 * column4, which is kept as compositeActualStart for visibility toggling.
	 */
	private void createSecondRow(FormToolkit toolKit) {

		final Composite column3 = toolKit.createComposite(secondComposite);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		column3.setLayout(layout);
		column3.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false));
		toolKit.createLabel(
				column3,
				new StringBuilder(String.valueOf(Messages
						.getString("TaskEditorControl.START_DATE"))).append(
						":").toString(), SWT.NONE);

		cmbPickerStartDate = new DatePickerCombo(column3, SWT.BORDER
				| SWT.READ_ONLY);
		// The picker's value is read only when Save and Close runs, so selecting a date does
		// nothing immediately.
		cmbPickerStartDate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

			}
		});

		final Composite column4 = toolKit.createComposite(secondComposite);
		layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		column4.setLayout(layout);
		column4.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false,
				false, 2, 1));

		compositeActualStart = column4;
		lbActualStart = toolKit.createLabel(column4, TASK_ACTUALSTARTDATE,
				SWT.NONE);
		lbActualStart.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false,
				false));

	}

	/**
	 * Leader label and combo go in the first cell, with a fixed 200-pixel combo width; the status
	 * label fills the two-column cell beside them.
	 */
	private void createFirstRow(FormToolkit toolKit) {
		// Root->Group1->Column1
		Composite column1 = toolKit.createComposite(secondComposite);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		column1.setLayout(layout);
		column1.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		toolKit.createLabel(
				column1,
				new StringBuilder(String.valueOf(Messages
						.getString("RootTaskEditorControl.ProjectLeader")))
						.append(Messages.getString("RootTaskEditorControl.3"))
						.toString(), SWT.NONE);

		cmbAssigned = new Combo(column1, SWT.DROP_DOWN);
		GridData cmbData = new GridData(SWT.LEFT, SWT.NONE, false, false);
		cmbData.widthHint = 200;
		cmbAssigned.setLayoutData(cmbData);

		Composite column2 = toolKit.createComposite(secondComposite);
		layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		column2.setLayout(layout);
		column2.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false,
				2, 1));

		lbStatus = toolKit.createLabel(column2, TASK_STATUS, SWT.NONE);
		lbStatus.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, true,
				false, 1, 1));

	}

	/**
	 * Creates Root->TaskName,SaveAndClose,Cancel
	 * 
	 * @param toolKit
	 */
	private void createFirstComposite(FormToolkit toolKit) {
		// Four columns: name label, a name field that grows horizontally, then Save and Close and
		// Cancel at their natural widths.
		final Composite top = toolKit.createComposite(this, SWT.NONE);
		final GridLayout topLayout = new GridLayout(4, false);
		top.setLayout(topLayout);
		top.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));

		final Label lbTaskName = toolKit.createLabel(top, "", SWT.NONE);
		lbTaskName.setText(new StringBuilder(String.valueOf(Messages
				.getString("RootTaskEditorControl.ProjectName")))
				.append(Messages.getString("RootTaskEditorControl.5"))
				.toString());
		textTaskName = toolKit.createText(top, "", SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textTaskName.setLayoutData(data);

		final Button btSaveAndClose = toolKit.createButton(top, "", SWT.CENTER
				| SWT.PUSH);
		btSaveAndClose.setImage(TaskUIImages.SAVE_CLOSE.createImage());
		btSaveAndClose.setText(Messages
				.getString("TaskEditorControl.SAVE_AND_CLOSE"));
		btSaveAndClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetSaveAndCloseSelected();
			}
		});

		final Button btCancel = toolKit.createButton(top, "", SWT.CENTER
				| SWT.PUSH);
		btCancel.setImage(TaskUIImages.CANCEL.createImage());
		btCancel.setText(Messages.getString("TaskEditorControl.CANCEL"));
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetCancelSelected();
			}
		});
	}

	/**
	 * The dialog gets the current list; only on OK is the list replaced and the button relabelled
	 * with the count, for example three entries gives "3 " followed by the attachments text. The
	 * relayout lets the grid adapt to the new text width.
	 */
	protected void widgetAttachmentSelected() {
		AttachmentDialogBox dialog = new AttachmentDialogBox(getShell(),
				attachedFiles, true);
		if (dialog.open() == Window.OK) {
			attachedFiles = dialog.getAllAttachedFiles();
			btAttachment.setText(new StringBuilder(String.valueOf(attachedFiles
					.size())).append(" ").append(
					Messages.getString("TaskEditorControl.ATTACHMENTS"))
					.toString());
			secondComposite.layout();
		}
	}

	/**
	 * Edits are not written anywhere; the fields are overwritten the next time setTask runs.
	 */
	protected void widgetCancelSelected() {
		taskEditor.showViewControl();
	}

	/**
	 * Each field is written only when it differs from the task, comparing trimmed strings; for
	 * example a name of "  Alpha " against a stored "Alpha" trims to equal, so setName is not
	 * called.
	 */
	protected void widgetSaveAndCloseSelected() {
		if (task != null) {
			try {
				if (validateFields() == false) {
					MessageBox box = new MessageBox(getShell(), SWT.OK);
					box.setMessage(errorMessage);
					box.setText(Messages.getString("TaskEditorControl.TASK_MANAGER"));
					box.open();

					return;
				}

				// A failed validation returns before this point, leaving the editor open with the
				// user's input intact.
				Date startDate = cmbPickerStartDate.getDate();

				// SETS START DATE
				if (startDate.compareTo((task.getStartDate())) != 0) {
					task.setStartDate(startDate);
				}

				// SETS NAME
				if (!(task.getName().trim()).equals((textTaskName.getText()
						.trim()))) {
					task.setName(textTaskName.getText().trim());
				}

				// ASSIGN TO PERSON, It includes set Assigned To Person
				IMember assignedTo = null;
				// validateFields has already rejected index -1, so this branch always runs here;
				// the index maps directly into members.
				if (cmbAssigned.getSelectionIndex() != -1) {
					assignedTo = members[cmbAssigned.getSelectionIndex()];
				}
				// The leader comparison here uses reference identity against the member's contact,
				// while setTask uses equals to pick the combo selection.
				if (assignedTo != null
						&& !(task.getAssignedTo() == (assignedTo.getContact()))) {
					task.assignTo(assignedTo);
				}

				// TASK DESCRIPTION
				if (!task.getDescription().trim()
						.equals(textDescription.getText().trim())) {
					task.setDescription(textDescription.getText().trim());
				}

				// Field changes are saved first; attachment removals and additions follow as
				// separate calls on the task.
				task.save();

				// Attachments the user removed in the dialog are no longer in the list and get
				// removed from the task; ones still listed are kept.
				for (IAttachment eachAttach : task.getAttachments()) {
					if (!attachedFiles.contains(eachAttach)) {
						task.removeAttachment(eachAttach);
					}
				}

				// Only File entries are new, so only they are added; IAttachment entries already
				// belong to the task.
				for (int i = 0; i < attachedFiles.size(); i++) {
					if (attachedFiles.get(i) instanceof File) {
						task.addAttachments((File) attachedFiles.get(i));
					}

				}

			} catch (InsufficientPermissionException e) {
				// A permission failure keeps the editor open and shows the exception text, falling
				// back to toString when there is no localized message.
				e.printStackTrace();
				MessageBox box = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				box.setMessage(e.getLocalizedMessage() != null ? e
						.getLocalizedMessage() : e.toString());
				box.setText(Messages.getString("TaskEditorControl.TASK_MANAGER"));
				box.open();
				return;
			}
		}

		// Reached after a successful save or when no task is set.
		taskEditor.showViewControl();
	}

	/**
	 * The first failing check decides the message: a name that is empty or whitespace only fails
	 * before the leader check, and the leader check fails when no combo item is selected.
	 */
	private boolean validateFields() {

		if (textTaskName.getText().trim().equals("")) {
			errorMessage = Messages.getString("TaskEditorControl.EMPTY_TASKNAME");
			return false;
		}

		final int selectionIndex = cmbAssigned.getSelectionIndex();
		if (selectionIndex == -1) {
			errorMessage = Messages
					.getString("RootTaskEditorControl.ErrorEmptyProjectLeaderField");
			return false;
		}

		return true;
	}

	/**
	 * Called before the context menu is shown.
	 */
	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// Add standard action groups to the menu
		createStandardGroup(manager);
	}

	/**
	 * This method creates Standard Group
	 * 
	 * @param menu
	 *            - MenuManager
	 */
	private void createStandardGroup(IMenuManager menu) {
		// With setRemoveAllWhenShown the manager is emptied before each display, so the named
		// groups are rebuilt each time for contributions to target.
		if (!menu.isEmpty())
			return;

		menu.add(new Separator("group.new"));
		menu.add(new Separator("group.open"));
		menu.add(new GroupMarker("group.goto"));
		menu.add(new Separator("group.message"));
		menu.add(new Separator("group.invite"));
		menu.add(new Separator("group.save"));
		menu.add(new Separator("group.organize"));
		menu.add(new Separator("group.communication"));
		menu.add(new Separator("additions"));
		menu.add(new Separator("group.properties"));
	}

	/**
	 * Removing and then re-adding the listener keeps a single registration on the tool, even when
	 * setTask is called again for the same task from taskModified. The task must not be null.
	 */
	public void setTask(ITask task) {
		this.task = task;
		task.getTool().removeTaskToolListener(this);
		task.getTool().addTaskToolListener(this);
		cmbPickerStartDate.setEnabled(true);
		int status = task.getStatus();
		updateStartAndFinish(status);
		predecessorsList.clear();

		// Planned finish is the start date plus the duration in days; for example a start on the
		// 10th with a duration of 5 gives the 15th.
		Calendar c = Calendar.getInstance();
		c.setTime(task.getStartDate());
		c.add(Calendar.DATE, task.getDuration());

		lbStatus.setText(getStatusString());
		lbFinishDate.setText(new StringBuilder(String.valueOf(TASK_FINISHDATE))
				.append(MessageFormat.format("{0,date}", c.getTime()))
				.toString());
		lbActualStart.setText(new StringBuilder(
				String.valueOf(TASK_ACTUALSTARTDATE)).append(
				MessageFormat.format("{0,date}", this.task.getActualStartDate()))
				.toString());
		lbActualFinishDate.setText(new StringBuilder(
				String.valueOf(TASK_ACTUALFINISHDATE)).append(
				MessageFormat.format("{0,date}", this.task
						.getActualFinishedDate())).toString());

		textTaskName.setText(this.task.getName());

		// Refills the combo so that item i is members[i]; the item whose contact equals the task's
		// assignee is selected, and if none matches the selection stays empty and save validation
		// will fail.
		int i = 0;
		cmbAssigned.removeAll();
		members = this.task.getTool().getSpace().getMembers();
		for (i = 0; i < members.length; i++) {
			cmbAssigned.add(members[i].getContact().getAlaise(), i);
			if (task.getAssignedTo() != null
					&& task.getAssignedTo().equals(members[i].getContact())) {
				cmbAssigned.select(i);
			}
		}

		textDescription.setText(task.getDescription());
		cmbPickerStartDate.setDate(task.getStartDate());

		for (ITask pTask : task.getPredecessors()) {
			predecessorsList.add(pTask);
		}
		// Rebuilt from the task so that edits discarded by Cancel do not carry over.
		attachedFiles.clear();
		for (IAttachment eachAttachment : task.getAttachments()) {
			attachedFiles.add(eachAttachment);
		}
		int no = task.getAttachments() == null ? 0 : task.getAttachments().length;
		btAttachment.setText(new StringBuilder(String.valueOf(no)).append(" ")
				.append(Messages.getString("TaskEditorControl.ATTACHMENTS"))
				.toString());
		no = task.getPredecessors() == null ? 0 : task.getPredecessors().length;
		secondComposite.layout();
	}

	/**
	 * Maps the status value to text: STATUS_NOT_STARTED gives "0% - " plus the not-started text,
	 * STATUS_COMPLETED gives "100% - " plus the completed text, and any other value is shown as a
	 * percentage, for example 40 gives "40%". The result is prefixed with TASK_STATUS.
	 */
	private String getStatusString() {
		int status = task.getStatus();
		String strStatus = null;

		if (status == ITask.STATUS_NOT_STARTED) {
			strStatus = new StringBuilder("0% - ").append(
					Messages.getString("TaskViewControl.NOT_STARTED"))
					.toString();
		} else if (status == ITask.STATUS_COMPLETED) {
			strStatus = new StringBuilder("100% - ").append(
					Messages.getString("TaskViewControl.COMPLETED")).toString();
		} else {
			strStatus = (new StringBuilder(String.valueOf(status))).append("%")
					.toString();
		}

		return new StringBuilder(String.valueOf(TASK_STATUS)).append(
				strStatus.toString()).toString();
	}

	/**
	 * Not started hides both actual date labels, completed shows both, and any other status shows
	 * only the actual start.
	 */
	private void updateStartAndFinish(int status) {

		if (status == ITask.STATUS_NOT_STARTED) {
			compositeActualStart.setVisible(false);
			compositeActualFinish.setVisible(false);
		} else if (status == ITask.STATUS_COMPLETED) {
			compositeActualStart.setVisible(true);
			compositeActualFinish.setVisible(true);
		} else {
			compositeActualStart.setVisible(true);
			compositeActualFinish.setVisible(false);
		}
	}

	@Override
	public void taskAdded(ITask task, IContact contact) {

	}

	@Override
	public void taskDeleted(ITask task, IContact contact) {

	}

	/**
	 * Tool callbacks may come from a non-UI thread, so the reload is posted to the display thread.
	 * The identity check ignores changes to other tasks. Reloading through setTask overwrites any
	 * unsaved edits in the fields.
	 */
	@Override
	public void taskModified(final ITask changedTask, String property,
			IContact changedPerson) {

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (RootTaskEditorControl.this.task == changedTask) {
					setTask(changedTask);
				}
			}
		});

	}

	@Override
	public void toolModified(ITaskTool tool, String property) {

	}

	@Override
	public void dispose() {
		// Unregisters from the tool so it no longer calls back into a disposed control.
		if (task != null) {
			task.getTool().removeTaskToolListener(this);
		}
		super.dispose();
	}
}
