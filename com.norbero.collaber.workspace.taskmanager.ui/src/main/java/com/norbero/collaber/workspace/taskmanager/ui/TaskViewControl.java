/*
 * Shows one task's details in a scrollable, read-only SWT panel: parent and task name, assignee,
 * status, dates, duration and description. It also offers buttons to mark the task complete, hand
 * over to the owning editor for editing, and open the predecessor and attachment dialogs.
 * initComponents builds the widgets once, and setTask refills them from an ITask, enabling buttons
 * through a chain of three permission checks. The control registers itself on the task's tool, so
 * add and modify events are posted through Display.asyncExec back into setTask, and dispose
 * removes that registration.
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
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Widget fields are created once in initComponents and then only have their text, visibility and
 * enablement changed by setTask.
 */
class TaskViewControl extends ScrolledComposite implements ITaskToolListener, IMenuListener {
    private Label lbParent;
    private Button btMarkComplete;
    private Button btEdit;
    private Label lbTaskName;
    private Label lbAsignedTo;
    private Label lbStatus;
    private Label lbPriority;
    private Label lbStartDate;
    private Label lbActualStartDate;
    private Label lbFinishDate;
    private Label lbDuration;
    private Button btPredecessors;
    private Button btAttachments;
    private TaskToolEditor taskEditor;
    /**
     * Null until setTask receives a non-null task; the button handlers dereference it, so they
     * rely on setTask having run first.
     */
    public ITask task;
    /**
     * setTask indexes this array directly with task.getPriority(), so a priority outside 0 to 3
     * makes setTask throw ArrayIndexOutOfBoundsException.
     */
    private String[] priority = { Messages.getString("TaskViewControl.LOW"),
            Messages.getString("TaskViewControl.NORMAL"),
            Messages.getString("TaskViewControl.IMPORTANT"),
            Messages.getString("TaskViewControl.CRITICAL") };
    /**
     * These prefixes are concatenated straight onto values, e.g. TASK_DURATION + "5" + the
     * localized days suffix.
     */
    private String TASK_ASSIGNED_TO = Messages
            .getString("TaskViewControl.ASSIGN_TO");
    private String TASK_STATUS = Messages.getString("TaskViewControl.STATUS");
    private String TASK_PRIORITY = Messages
            .getString("TaskViewControl.PRIORITY");
    private String TASK_STARTDATE = Messages
            .getString("TaskViewControl.START_DATE");
    private String TASK_ACTUALSTARTDATE = Messages
            .getString("TaskViewControl.ACTUAL_START");
    private String TASK_FINISHDATE = Messages
            .getString("TaskViewControl.FINISH_DATE");
    private String TASK_ACTUALFINISHDATE = Messages
            .getString("TaskViewControl.ACTUAL_FINISH");
    private String TASK_DURATION = Messages.getString("TaskViewControl.DURATION");
    private Composite titleBar;
    private Label lbActualFinish;
    private Label lbDescription;
    private StyledText textDescription;
    private Composite composite;

    /**
     * The editor is stored before initComponents so that the Edit button's handler can reach it.
     */
    public TaskViewControl(TaskToolEditor editor, Composite parent, int style) {
        super(parent, style);
        this.taskEditor = editor;
        initComponents();
    }

    private void initComponents() {
        // The toolkit gives created widgets form styling; the closing adapt(this) applies the same
        // styling to this scrolled composite.
        FormToolkit toolKit = new FormToolkit(getDisplay());
        setLayout(new GridLayout());
        setExpandHorizontal(true);
        setExpandVertical(true);
        // Three columns, and every row below fills exactly three cells: assignee/status/priority,
        // then start date plus actual start spanning two, then finish/actual finish/Predecessors,
        // then duration spanning two plus Attachments, then the description label and text each
        // spanning three.
        GridLayout layViewer = new GridLayout(3, false);
        this.composite = toolKit.createComposite(this, SWT.BORDER);
        composite.setLayout(layViewer);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
                true, true));

        // The title bar spans all three columns of the outer grid and has its own three-column
        // grid.
        titleBar = toolKit.createComposite(composite, SWT.NONE);

        GridLayout layComp = new GridLayout(3, false);
        titleBar.setLayout(layComp);
        titleBar.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 3, 1));

        lbParent = toolKit.createLabel(titleBar, ""); //$NON-NLS-1$

         // Both title-bar buttons span two rows, so in the title bar's second row only the first
         // column is free, and lbTaskName lands there beneath lbParent.
         btMarkComplete = toolKit.createButton(titleBar,"", SWT.PUSH);
                btMarkComplete.setImage(TaskUIImages.OK.createImage());
                btMarkComplete.setText(Messages.getString("TaskViewControl.MARK_COMPLETE"));
                btMarkComplete.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, true, false, 1, 2));
                btMarkComplete.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        widgetMarkSelected();
                    }
                });

        btEdit = toolKit.createButton(titleBar,"", SWT.PUSH);
                btEdit.setImage(TaskUIImages.EDIT.createImage());
                btEdit.setText(Messages.getString("TaskViewControl.EDIT")); //$NON-NLS-1$
                btEdit.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false, 1, 2));
                btEdit.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        widgetEditSelected();
                    }
                });

        lbTaskName = toolKit.createLabel(titleBar, ""); //$NON-NLS-1$
        FontData lbTaskNameFontData = new FontData();
        lbTaskNameFontData.height = 12;
        lbTaskNameFontData.setStyle(SWT.BOLD);
        lbTaskNameFontData.setName(Messages.getString("TaskViewControl.FONT_ARIAL")); //$NON-NLS-1$
        // A 12-point bold font makes the task name stand out above the parent name.
        Font lbTaskNameFont = new Font(getDisplay(), lbTaskNameFontData);
        lbTaskName.setFont(lbTaskNameFont);
        lbAsignedTo = toolKit.createLabel(composite, ""); //$NON-NLS-1$
        lbAsignedTo.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false));
        lbStatus = toolKit.createLabel(composite, ""); //$NON-NLS-1$
        lbStatus.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false));
        lbPriority = toolKit.createLabel(composite, ""); // $NON-NLS-1$
        lbPriority.setLayoutData(new GridData(SWT.LEFT,
                GridData.CENTER, true, false));
        lbStartDate = toolKit.createLabel(composite, ""); // $NON-NLS-1$
        lbStartDate.setLayoutData(new GridData(SWT.LEFT,
                GridData.CENTER, true, false));
        lbActualStartDate = toolKit.createLabel(composite, ""); //$NON-NLS-1$
        lbActualStartDate.setLayoutData(new GridData(SWT.LEFT,
                GridData.CENTER, true, false, 2, 1));
        lbFinishDate = toolKit.createLabel(composite, ""); // $NON-NLS-1$
        lbFinishDate.setLayoutData(new GridData(SWT.LEFT,
                GridData.CENTER, true, false));
        lbActualFinish = toolKit.createLabel(composite, ""); // $NON-NLS-1$
        lbActualFinish.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false));
        
        		btPredecessors = toolKit.createButton(composite,"", SWT.PUSH);
                btPredecessors.setText(Messages.getString("TaskViewControl.PREDECESSORS")); //$NON-NLS-1$
                btPredecessors.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));
                btPredecessors.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        widgetPredecessorSelected();
                    }
                });
        
        lbDuration = toolKit.createLabel(composite, ""); //$NON-NLS-1$
        lbDuration.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 2, 1));

        	    btAttachments = toolKit.createButton(composite,"", SWT.PUSH);
                btAttachments.setImage(TaskUIImages.ATTACH.createImage());
                // The leading space separates text from the icon; setTask later replaces this text
                // with the attachment count.
                btAttachments.setText(" " + Messages.getString("TaskViewControl.ATTACHMENTS")); //$NON-NLS-1$
                btAttachments.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        widgetAttachmentSelected();
                    }
                });
                btAttachments.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false));

               
        lbDescription = toolKit.createLabel(composite, ""); //$NON-NLS-1$
        lbDescription.setText(Messages.getString("TaskViewControl.DESCRIPTION") + ":");
		lbDescription.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, false, 3, 1));
        this.textDescription = new StyledText(composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	    textDescription.forceFocus();
	    GridData data = new GridData(GridData.FILL_BOTH);
	    data.horizontalSpan = 3;
        textDescription.setLayoutData(data);
        // Read-only display; setTask fills the text from the task description.
        textDescription.setEditable(false);
        
        // Sizing the content to its preferred size before setContent gives the scrolled composite
        // a starting extent; the expand flags set above then stretch it to the viewport.
        this.composite.setSize(this.composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        setContent(this.composite);
        toolKit.adapt(this);

    }

    protected void widgetPredecessorSelected() {
        // The dialog receives the currently shown task, which is null if setTask has not been
        // called yet.
        PredecessorsDialog dialog = new PredecessorsDialog(getShell(), task);
        dialog.open();

    }

    protected void widgetMarkSelected() {
        try {
            // 100 is passed as the status; if the tool refuses with
            // InsufficientPermissionException, the status label is left unchanged and the
            // exception is only printed.
            task.setStatus(100);
            lbStatus.setText(getStatusString());
            // Relayout so the status label resizes to its new text.
            layout();
        } catch (InsufficientPermissionException e) {
            e.printStackTrace();
        }

    }

    protected void widgetAttachmentSelected() {
        AttachmentDialogBox dialog = new AttachmentDialogBox(getShell(), task
                .getAttachments());
        dialog.open();
    }

    protected void widgetEditSelected() {
        // Delegates to the owning editor, which shows its editing control in place of this view.
        this.taskEditor.showEditorControl();
    }

    /**
     * Lets the editor set Edit enablement directly; the next setTask overwrites it with the
     * permission result.
     */
    public void setEditBtnEnabled(boolean enabled) {
        btEdit.setEnabled(enabled);
    }

    /**
     * Returns true when the member holds the edit-any-task permission, or when the member's
     * contact is the same object as the creator of the field task and holds edit-own-task; the
     * empty branches fall through to the final return true. Uses the field task, which setTask
     * assigns before any check runs.
     */
    private boolean checkModifyPermission(IMember mem, ITaskTool tool) {
        if (tool.getPermission("PERMISSION_EDIT_ANY_TASK").check(mem)) {

        } else if (task.getCreator() == mem.getContact()) {
            if (tool.getPermission("PERMISSION_EDIT_OWN_TASK").check(mem)) {

            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Widens checkModifyPermission: the assignee (contact compared by reference) holding
     * edit-assigned-task may also modify. The parameter shadows the field, but setTask passes the
     * same object it has just stored.
     */
    private boolean checkModifyTaskPermission(ITask task) {
        IMember identityMember = task.getTool().getIdentityMember();
        boolean modifyPermission = false;
        modifyPermission = checkModifyPermission(identityMember, task.getTool());

        modifyPermission = modifyPermission
                | (identityMember.getContact() == task.getAssignedTo() && task
                        .getTool().getPermission("PERMISSION_EDIT_ASSIGNED_TASK")
                        .check(identityMember));
        return modifyPermission;
    }

    /**
     * Widest check, and the one setTask uses for both Edit and Mark Complete: an assignee holding
     * only edit-assigned-task-status still passes, because the result of checkModifyTaskPermission
     * is OR-ed with that extra condition.
     */
    private boolean checkModifyTaskStatusPermission(ITask task) {
        IMember identityMember = task.getTool().getIdentityMember();
        boolean modifyPermission = false;
        modifyPermission = checkModifyTaskPermission(task);
        modifyPermission = modifyPermission
                | (identityMember.getContact() == task.getAssignedTo() && task
                        .getTool().getPermission(
                                "PERMISSION_EDIT_ASSIGNED_TASK_STATUS").check(
                                identityMember));

        return modifyPermission;
    }

    /**
     * A null task is ignored and the previously shown task stays on screen.
     */
    public void setTask(ITask task) {
        if (task == null) {
            return;
        }
        this.task = task;
        // Listener is removed and re-added on the task's tool so repeated calls for tasks of the
        // same tool re-register instead of registering anew each time.
        task.getTool().removeTaskToolListener(this);
        task.getTool().addTaskToolListener(this);

        boolean modifyPermission = checkModifyTaskStatusPermission(task);
        task.getTool().removeTaskToolListener(this);
        task.getTool().addTaskToolListener(this);

        btEdit.setEnabled(modifyPermission);
        btMarkComplete.setEnabled(modifyPermission);
        // Assumes every shown task has a parent task.
        lbParent.setText(this.task.getParentTask().getName());
        lbTaskName.setText(this.task.getName());
        // A null assignee shows the localized unassigned text instead of an alias.
        lbAsignedTo.setText(TASK_ASSIGNED_TO
                + (this.task.getAssignedTo() == null ? Messages
                        .getString("TaskViewControl.UNASSIGNED") : this.task
                        .getAssignedTo().getAlaise()));
        lbStatus.setText(getStatusString());
        lbPriority.setText(TASK_PRIORITY + priority[this.task.getPriority()]);
        
        lbStartDate.setText(TASK_STARTDATE
                + MessageFormat.format("{0,date}", new Object[] { this.task
                        .getStartDate() }));
        lbActualStartDate.setText(TASK_ACTUALSTARTDATE
                + MessageFormat.format("{0,date}", new Object[] { this.task
                        .getActualStartDate() }));
        
        // The finish date is derived as start date plus duration in calendar days, weekends
        // included, e.g. a duration of 10 gives a finish 10 days after the start date.
        Calendar c = Calendar.getInstance();
        c.setTime(task.getStartDate());
        c.add(Calendar.DATE, task.getDuration());
        lbFinishDate.setText(TASK_FINISHDATE
                + MessageFormat.format("{0,date}", new Object[] { c.getTime() }));
        lbDuration.setText(TASK_DURATION + String.valueOf(task.getDuration())
                + Messages.getString("TaskViewControl.DAYS")); //$NON-NLS-1$
        // The actual finish date is shown only for completed tasks and hidden otherwise.
        if (task.getStatus() == ITask.STATUS_COMPLETED) {
            lbActualFinish.setVisible(true);
            lbActualFinish.setText(TASK_ACTUALFINISHDATE
                    + MessageFormat.format("{0,date}",
                            new Object[] { task.getActualFinishedDate() }));
        } else {
            lbActualFinish.setVisible(false);
        }
        // The priority label is hidden for every task even though its text was just filled.
        lbPriority.setVisible(false);
        lbDescription.setText(Messages.getString("TaskViewControl.DESCRIPTION"));
        textDescription.setText(task.getDescription());
        btPredecessors.setVisible(true);

        // Order of precedence: sub-tasks first, then completion, then permission. A task with
        // sub-tasks has Mark Complete and Predecessors disabled even with full permission; a
        // completed task keeps Predecessors enabled; otherwise Mark Complete follows the
        // permission check.
        if (task.getSubTasks().length > 0) {
            //If sub task available then fully disable
            btMarkComplete.setEnabled(false);
            btPredecessors.setEnabled(false);
        } else if (task.getStatus() == ITask.STATUS_COMPLETED) {
            //If task complete the disable only Mark as Complete button.
            btMarkComplete.setEnabled(false);
            btPredecessors.setEnabled(true);
        } else {
            btMarkComplete.setEnabled(modifyPermission);
            btPredecessors.setEnabled(true);
        }
        
        // A null attachment array counts as 0, so the button reads e.g. "0 Attachments" or "3
        // Attachments" with the localized word.
        int no = task.getAttachments() == null ? 0 : task.getAttachments().length;
        btAttachments.setText(no + " " + Messages.getString("TaskViewControl.ATTACHMENTS"));

        no = task.getPredecessors() == null ? 0 : task.getPredecessors().length;
        btPredecessors.setText(no + " " + Messages.getString("TaskViewControl.PREDECESSORS")); //$NON-NLS-1$

        textDescription.setText(task.getDescription());
        // Layout is redone on both composites because label texts changed length and need new
        // sizes.
        titleBar.layout();
        composite.layout();
    }

    /**
     * Maps STATUS_NOT_STARTED to "0% - " plus localized text and STATUS_COMPLETED to "100% - "
     * plus localized text; any other value is shown as a plain percentage, e.g. 45 becomes "45%".
     * The result is prefixed with TASK_STATUS.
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
     * Called each time the context menu opens; it only lays out the standard group skeleton.
     */
    @Override
    public void menuAboutToShow(IMenuManager manager) {
        fillContextMenu(manager);
    }

    private void fillContextMenu(IMenuManager manager) {
        createStandardGroups(manager);

    }

    /**
     * Groups are added only into an empty menu, so on a later opening the already-filled menu is
     * returned from unchanged instead of getting duplicate separators.
     */
    private void createStandardGroups(IMenuManager menu) {
        if (!menu.isEmpty()) {
            // The menu has already been filled.
            return;
        }
        menu.add(new Separator("group.new")); //$NON-NLS-1$
        menu.add(new Separator("group.open")); //$NON-NLS-1$
        menu.add(new GroupMarker("group.goto")); //$NON-NLS-1$
        menu.add(new Separator("group.message")); //$NON-NLS-1$
        menu.add(new Separator("group.invite")); //$NON-NLS-1$
        menu.add(new Separator("group.save")); //$NON-NLS-1$

        menu.add(new Separator("group.organize")); //$NON-NLS-1$
        menu.add(new Separator("group.communication")); //$NON-NLS-1$
        // MB_ADDITIONS is the workbench's standard slot for contributed actions.
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));

        menu.add(new Separator("group.properties")); //$NON-NLS-1$

    }

    @Override
    public void taskAdded(final ITask task, IContact contact) {
        // setTask touches widgets, so it is posted to the UI thread; any non-null added task
        // replaces the one on display.
        Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				  if (task != null) {
		                setTask(task);
		            }
			}
      	});
      	
    }

    @Override
    public void taskDeleted(final ITask task, final IContact contact) {
        // Deletion triggers no change, so the view keeps showing the deleted task.
        Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

			}
      	});    
    }

    @Override
    public void taskModified(final ITask modifiedTask, String property,
            final IContact contact) {
    	Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Reference comparison: only a modification of the displayed task refreshes the
				// view, whatever property changed.
				if (TaskViewControl.this.task == modifiedTask) {
	                setTask(modifiedTask);
	            }	
			}
      	});	    
    }

    @Override
    public void toolModified(ITaskTool tool, String property) {

    }

    @Override
    public void dispose() {
        // Unregisters from the current task's tool; if setTask never stored a task, there is no
        // registration to remove.
        if (task != null) {
            task.getTool().removeTaskToolListener(this);
        }
        super.dispose();
    }

}
