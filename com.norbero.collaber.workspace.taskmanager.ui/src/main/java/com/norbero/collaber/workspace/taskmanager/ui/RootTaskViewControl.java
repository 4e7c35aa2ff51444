/*
 * Shows a read-only summary of a task in a three-column grid: a title with an edit button,
 * assignee, status, planned and actual dates, duration, an attachments button and a non-editable
 * description. The constructor builds every widget once through initComponents, and setTask later
 * fills them from an ITask, so setTask must come after construction. For a task without a parent,
 * the control registers itself as a listener on the task's tool. When that shown task is reported
 * modified, it refreshes by calling setTask again on the UI thread. The edit button hands control
 * back to the owning TaskToolEditor, and dispose removes the listener.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;
import com.norbero.collaber.workspace.taskmanager.ITaskToolListener;

import java.text.MessageFormat;
import java.util.Calendar;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * As an IMenuListener it only lays out empty group slots in a context menu; of the
 * ITaskToolListener callbacks, only taskModified does any work.
 */
class RootTaskViewControl extends Composite implements IMenuListener,
		ITaskToolListener {

	private Button btEdit;
	private Label lbProjectLeader;
	private Label lbStatus;
	private Label lbStartDate;
	private Label lbActualStartDate;
	private Label lbFinishDate;
	private Label lbDuration;
	private Button btAttachments;
	private TaskToolEditor taskEditor;
	/**
	 * The task currently displayed; it stays null until setTask receives a non-null task, and
	 * taskModified compares against it by identity.
	 */
	public ITask task;
	/**
	 * Label prefixes are read from the message bundle when the control is created; each label
	 * shows prefix plus value, for example TASK_STATUS followed by "45%".
	 */
	private String TASK_ASSIGNED_TO = Messages
			.getString("TaskViewControl.ASSIGN_TO"); //$NON-NLS-1$
	private String TASK_STATUS = Messages.getString("TaskViewControl.STATUS"); //$NON-NLS-1$
	private String TASK_STARTDATE = Messages
			.getString("TaskViewControl.START_DATE"); //$NON-NLS-1$
	private String TASK_ACTUALSTARTDATE = Messages
			.getString("TaskViewControl.ACTUAL_START"); //$NON-NLS-1$
	private String TASK_FINISHDATE = Messages
			.getString("TaskViewControl.FINISH_DATE"); //$NON-NLS-1$
	private String TASK_ACTUALFINISHDATE = Messages
			.getString("TaskViewControl.ACTUAL_FINISH"); //$NON-NLS-1$
	private String TASK_DURATION = Messages
			.getString("TaskViewControl.DURATION"); //$NON-NLS-1$
	private Label lbActualFinish;
	private Label lbDescription;
	private StyledText textDescription;
	private Label lbTitle;

	public RootTaskViewControl(TaskToolEditor editor, Composite parent,
			int style) {
		super(parent, style);
		this.taskEditor = editor;
		initComponents();
	}

	private void initComponents() {
		FormToolkit toolKit = new FormToolkit(getDisplay());
		// Most rows put one label in column one and a second label spanning columns two and three.
		GridLayout layViewer = new GridLayout(3, false);
		setLayout(layViewer);

		// The title font is 12 point bold, with its face name taken from the message bundle.
		FontData lbTaskNameFontData = new FontData();
		lbTaskNameFontData.height = 12.0f;
		lbTaskNameFontData.setStyle(SWT.BOLD);
		lbTaskNameFontData.setName(Messages.getString("TaskViewControl.FONT_ARIAL")); //$NON-NLS-1$
		Font lbTaskNameFont = new Font(getDisplay(), lbTaskNameFontData);
		Composite titleBar = toolKit.createComposite(this, SWT.NONE);
		// The title bar spans all three columns and has its own two-column grid, so the title
		// stretches and the edit button sits at the right edge.
		titleBar.setLayout(new GridLayout(2, false));
		titleBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false, 3, 1));
		// Name Label
		lbTitle = toolKit.createLabel(titleBar, "", SWT.NONE); //$NON-NLS-1$
		lbTitle.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false, 1, 1));
		lbTitle.setFont(lbTaskNameFont);
		// Edit Button
		btEdit = toolKit.createButton(titleBar, "", SWT.PUSH); //$NON-NLS-1$
		btEdit.setImage(TaskUIImages.EDIT.createImage());
		btEdit.setText(Messages.getString("TaskViewControl.EDIT")); //$NON-NLS-1$
		btEdit.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1));
		btEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetEditSelected();
			}
		});
		// Project Leader label
		lbProjectLeader = toolKit.createLabel(this, ""); //$NON-NLS-1$
		lbProjectLeader.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false));
		// Status label
		lbStatus = toolKit.createLabel(this, ""); //$NON-NLS-1$
		lbStatus.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
				false, 2, 1));
		// Start Date label
		lbStartDate = toolKit.createLabel(this, ""); //$NON-NLS-1$
		lbStartDate.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
				false));
		// Actual Start Date Label
		lbActualStartDate = toolKit.createLabel(this, ""); //$NON-NLS-1$
		lbActualStartDate.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 2, 1));
		// Finish Date label
		lbFinishDate = toolKit.createLabel(this, ""); //$NON-NLS-1$
		lbFinishDate.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false));
		// Actual Finish Date Label
		lbActualFinish = toolKit.createLabel(this, ""); //$NON-NLS-1$
		// Actual finish shares a row with the planned finish date; setTask hides it unless the
		// task is completed.
		lbActualFinish.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 2, 1));
		// Duration label
		lbDuration = toolKit.createLabel(this, ""); //$NON-NLS-1$
		// Duration spans two columns, so the attachments button lands in the third column, right
		// aligned.
		lbDuration.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 2, 1));
		// Attachments Button
		btAttachments = toolKit.createButton(this, "", SWT.PUSH); //$NON-NLS-1$
		btAttachments.setImage(TaskUIImages.ATTACH.createImage());
		// This text is only initial; setTask replaces it with the attachment count.
		btAttachments
				.setText(" "	+ Messages.getString("TaskViewControl.ATTACHMENTS")); //$NON-NLS-1$ //$NON-NLS-2$
		btAttachments.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetAttachmentSelected();
			}
		});
		btAttachments.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false));
		// Description
		lbDescription = toolKit.createLabel(this, ""); //$NON-NLS-1$
		// The label starts as "Description:" and, for a task without a parent, setTask swaps it
		// for the objective text.
		lbDescription
				.setText(Messages.getString("TaskViewControl.DESCRIPTION")	+ ":"); //$NON-NLS-1$ //$NON-NLS-2$
		lbDescription.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 3, 1));
		// TextEditor
		textDescription = new StyledText(this, SWT.MULTI | SWT.WRAP
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		textDescription.forceFocus();
		// FILL_BOTH with span 3 lets the description take all remaining width and height of the
		// control.
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		textDescription.setLayoutData(data);
		// The description is read-only here; its text changes only through setTask.
		textDescription.setEditable(false);

	}

	/**
	 * This opens a dialog over the current task's predecessors, so task must already be set by
	 * setTask.
	 */
	protected void widgetPredecessorSelected() {
		PredecessorsDialog dialog = new PredecessorsDialog(getShell(), task);
		dialog.open();

	}

	/**
	 * It sets the task's status value to 100, then refreshes only the status label and relays out.
	 * If the model throws InsufficientPermissionException, the stack trace is printed and the
	 * label keeps its old text.
	 */
	protected void widgetMarkSelected() {
		try {
			task.setStatus(100);
			lbStatus.setText(getStatusString());
			layout();
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The attachments button calls this; it passes the task's attachment array to the dialog.
	 */
	protected void widgetAttachmentSelected() {
		AttachmentDialogBox dialog = new AttachmentDialogBox(getShell(),
				task.getAttachments());
		dialog.open();
	}

	/**
	 * The edit button calls this, and the owning editor switches to its editing control.
	 */
	protected void widgetEditSelected() {
		taskEditor.showEditorControl();
	}

	/**
	 * This overrides the enablement that setTask derives from permissions; the next setTask call
	 * recomputes it.
	 */
	public void setEditBtnEnabled(boolean b) {
		this.btEdit.setEnabled(b);
	}

	/**
	 * A null argument is ignored and leaves the previous task shown.
	 */
	public void setTask(ITask rootTask) {
		if (rootTask == null) {
			return;
		}
		this.task = rootTask;
		// Edit is enabled only when checkModifyPermission passes for the space's identity member.
		boolean modifyPermission = checkModifyPermission(rootTask);
		btEdit.setEnabled(modifyPermission);

		// Only a task with no parent gets the header filled in. For a child task, the labels keep
		// their earlier text and only the attachments button and the description are updated.
		if (rootTask.getParentTask() == null) {
			// Removing first avoids stacking registrations of this control when setTask runs
			// repeatedly, as it does from taskModified.
			task.getTool().removeTaskToolListener(this);
			task.getTool().addTaskToolListener(this);
			// Name label
			lbTitle.setText(rootTask.getName());
			// Project Lead label
			lbProjectLeader.setText(TASK_ASSIGNED_TO
					+ (task.getAssignedTo() == null ? "" : task.getAssignedTo()
							.getAlaise()));
			// Status label
			lbStatus.setText(getStatusString());
			// Start Date label
			lbStartDate.setText(TASK_STARTDATE
					+ MessageFormat.format("{0,date}", task.getStartDate())); //$NON-NLS-1$

			// Dates are rendered with MessageFormat's {0,date} style in the default locale.
			lbActualStartDate.setText(TASK_ACTUALSTARTDATE
					+ MessageFormat.format("{0,date}",
							task.getActualStartDate())); //$NON-NLS-1$
			// Finish Date label
			Calendar c = Calendar.getInstance();
			// The planned finish is derived, not read: start date plus duration in calendar days.
			// For example, a start on day 3 of a month with duration 10 shows day 13.
			c.setTime(rootTask.getStartDate());
			c.add(Calendar.DATE, rootTask.getDuration());
			lbFinishDate.setText(TASK_FINISHDATE
					+ MessageFormat.format("{0,date}", c.getTime())); //$NON-NLS-1$
			// Duration label
			lbDuration.setText(TASK_DURATION
					+ String.valueOf(rootTask.getDuration()) + Messages.getString("TaskViewControl.DAYS")); //$NON-NLS-1$
			// Actual Finished Date Label
			if (task.getStatus() == ITask.STATUS_COMPLETED) {
				// Actual finish appears only for STATUS_COMPLETED; for other statuses the label is
				// hidden rather than cleared.
				lbActualFinish.setVisible(true);
				lbActualFinish.setText(TASK_ACTUALFINISHDATE
						+ MessageFormat.format("{0,date}",
								task.getActualFinishedDate())); //$NON-NLS-1$
			} else {
				lbActualFinish.setVisible(false);
			}
			// Description label
			lbDescription.setText(Messages.getString("TaskViewControl.OBJECTIVE")); //$NON-NLS-1$
			textDescription.setText(rootTask.getDescription());

		}
		// Attachments
		int no = rootTask.getAttachments() == null ? 0 : rootTask
				.getAttachments().length;
		// The button text becomes the count, for example "3 " plus the localized word for three
		// attachments; a null array counts as 0.
		btAttachments.setText(no + " " + Messages.getString("TaskViewControl.ATTACHMENTS"));//$NON-NLS-1$
		// Predecessors
		no = rootTask.getPredecessors() == null ? 0 : rootTask
				.getPredecessors().length;

		textDescription.setText(rootTask.getDescription());
		// Relayout is needed because label texts and the actual finish visibility may have changed
		// size.
		layout();
	}

	/**
	 * STATUS_NOT_STARTED maps to "0% - " plus text and STATUS_COMPLETED to "100% - " plus text.
	 * Any other value shows its number with a percent sign, so 45 gives "45%". All results carry
	 * the TASK_STATUS prefix, and task must be set.
	 */
	private String getStatusString() {
		int status = task.getStatus();
		String strStatus = null;
		if (status == ITask.STATUS_NOT_STARTED) {
			strStatus = "0% - " + Messages.getString("TaskViewControl.NOT_STARTED"); //$NON-NLS-1$
		} else if (status == ITask.STATUS_COMPLETED) {
			strStatus = "100% - " + Messages.getString("TaskViewControl.COMPLETED"); //$NON-NLS-1$
		} else {
			strStatus = String.valueOf(status) + "%"; //$NON-NLS-1$
		}
		return TASK_STATUS + strStatus;
	}

	/**
	 * Edit is granted when the space's identity member holds the edit-any-task permission.
	 * Otherwise it is granted when that member's contact is the task's creator, compared by
	 * reference, and the member holds edit-own-task.
	 */
	private boolean checkModifyPermission(ITask task) {
		IMember mem = task.getTool().getSpace().getIdentityMember();

		if (task.getTool().getPermission("PERMISSION_EDIT_ANY_TASK").check(mem)) {//$NON-NLS-1$
			return true;
		}

		if (task.getCreator() == mem.getContact()) {
			if (task.getTool().getPermission("PERMISSION_EDIT_OWN_TASK")//$NON-NLS-1$
					.check(mem)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs before the context menu opens and only ensures the standard groups exist.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		fillContextMenu(manager);
	}

	private void fillContextMenu(IMenuManager manager) {
		createStandardGroups(manager);
	}

	/**
	 * Creates the standard context menu groups.
	 * 
	 * @param menu
	 *            the context menu
	 */
	private void createStandardGroups(IMenuManager menu) {
		// Groups are added only to an empty menu, so reopening it does not duplicate them.
		if (!menu.isEmpty()) {
			return;
		}
		menu.add(new Separator("group.new")); //$NON-NLS-1$
		menu.add(new Separator("group.open")); //$NON-NLS-1$
		// group.goto is a marker with no visible separator line, unlike the other groups.
		menu.add(new GroupMarker("group.goto")); //$NON-NLS-1$
		menu.add(new Separator("group.message")); //$NON-NLS-1$
		menu.add(new Separator("group.invite")); //$NON-NLS-1$
		menu.add(new Separator("group.save")); //$NON-NLS-1$
		menu.add(new Separator("group.organize")); //$NON-NLS-1$
		menu.add(new Separator("group.communication")); //$NON-NLS-1$
		menu.add(new Separator("additions")); //$NON-NLS-1$
		menu.add(new Separator("group.properties")); //$NON-NLS-1$
	}

	@Override
	public void taskAdded(ITask task, IContact contact) {
	}

	@Override
	public void taskDeleted(ITask task, IContact contact) {
	}

	@Override
	public void taskModified(final ITask changedTask, String property,
			IContact contact) {
		// The refresh is posted to the default display's UI thread, and the control may be
		// disposed by the time it runs, hence the check.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!isDisposed()) {
					// Only a change to the very task shown, by identity, triggers a full refresh
					// through setTask.
					if (task == changedTask) {
						setTask(changedTask);
					}
				}
			}
		});
	}

	@Override
	public void toolModified(ITaskTool tool, String property) {
	}

	@Override
	public void dispose() {
		// The listener is removed only if a task was ever set; super.dispose then releases the
		// widgets.
		if (task != null) {
			task.getTool().removeTaskToolListener(this);
		}
		super.dispose();
	}
}
