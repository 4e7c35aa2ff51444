/*
 * Shows the tasks of one task tool as an Eclipse editor: a tree of tasks on top of a vertical sash
 * and, below it, a stack of four panels that view or edit either the root task or a sub-task.
 * `init` must run before `createPartControl`, because the tool it reads from the input is used to
 * fill the tree, set permissions and build the highlight key. Selection changes in the tree choose
 * which panel is on top and what it shows. A double click or `showEditorControl` swaps in an
 * editing panel when the permission checks allow it. Tool events arrive through listener callbacks
 * and are moved onto the UI thread with `asyncExec`. The listeners and the highlight key added
 * during setup are removed again in `dispose`.
 */
package com.norbero.collaber.workspace.taskmanager.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CustomizableTreeLabelProvider;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.ui.actions.CopyToClipboardAction;
import com.norbero.collaber.ui.actions.DeleteAction;
import com.norbero.collaber.ui.actions.MarkReadAction;
import com.norbero.collaber.ui.actions.PasteAction;
import com.norbero.collaber.ui.decorators.DecoratingTableLabelProvider;
import com.norbero.collaber.ui.dnd.CollaberViewerDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDropAdapter;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;
import com.norbero.collaber.workspace.taskmanager.ITaskToolListener;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.DelegatingDropAdapter;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * One instance serves as selection, tool-remove, task-tool, menu and highlight listener, so all of
 * these callbacks act on the same tree, stack layout and `prevSelectedTask` state.
 */
@SuppressWarnings("restriction")
public class TaskToolEditor extends BasicToolEditor implements ISpacePart,
		ISelectionChangedListener, IToolRemoveListener,
		IFilterSupportedEditor, IMenuListener, ITaskToolListener,IHighlighter {

	/**
	 * Returned by `getID`, so it must match the id under which the editor is declared to the
	 * workbench.
	 */
	public static final String ID = "com.norbero.collaber.workspace.taskmanagereditor";

	/**
	 * Vertical split with the task tree first and the `bottom` composite second, so weights index
	 * 0 is the tree; weights {0, 1} hide the tree and {1, 1} share the space.
	 */
	private SashForm sashForm;
	private TaskViewControl taskViewer;
	private TaskEditorControl taskEditor;
	private ITaskTool tool;
	private TreeViewer viewer;
	/**
	 * Decides which of the four panels in `bottom` is visible; every panel switch sets
	 * `topControl` and then calls `bottom.layout()`, without which the old panel stays drawn.
	 */
	private StackLayout stackLayout;
	private Composite bottom;
	/**
	 * Created lazily by the label provider on the first request for column 0, and shared by every
	 * row; it stays null if no such label was ever asked for.
	 */
	private Image reportsImage;

	@Override
	public void dispose() {
		// The task-tool and tool-remove listeners added in init and the highlight key are removed
		// here.
		tool.removeTaskToolListener(this);
		tool.removeRemoveListener(this);
		taskViewer.dispose();
		taskEditor.dispose();
		// The key must be built exactly as in `createPartControl`, or the registration made there
		// is left behind.
		HighLightManager.getInstance().unregister(
				"SPACES/" + tool.getSpace().getID() + "/" + "TOOLS/"
						+ tool.getID() + "/" + "TASKS/");
		if (reportsImage != null) {
			reportsImage.dispose();
		}
		super.dispose();
	}

	/**
	 * Labels indexed by `ITask.getPriority()`, so a priority must lie between 0 and 3 to be shown
	 * or sorted.
	 */
	private String[] priority = {
			Messages.getString("TaskToolEditor.LOW"),Messages.getString("TaskToolEditor.NORMAL"),Messages.getString("TaskToolEditor.IMPORTANT"), Messages.getString("TaskToolEditor.CRITICAL") };
	private Menu fContextMenu;
	private DeleteAction tDeleteAction;
	private MarkReadAction fMarkAction;
	private ExportTaskAction exportTaskAction;
	private ImportTaskAction importTaskAction;
	private NewTaskAction newTaskAction;
	private ReportsAction reportsAction;
	private TimeLineAction timeLineAction;
	private MoveUpAction moveUpAction;
	private MoveDownAction moveDownAction;
	private PromoteAction promoteAction;
	private DemoteAction demoteAction;
	private RootTaskViewControl rootTaskViewer;
	private RootTaskEditorControl rootTaskEditor;
	/**
	 * The task the bottom panels last showed; `showEditorControl`, `showViewControl` and
	 * `taskDeleted` act on it, and `selectionChanged` compares against it to avoid resetting the
	 * layout for a reselected task.
	 */
	ITask prevSelectedTask = null;
	private PasteAction fPasteAction;
	private CopyToClipboardAction fCopyAction;

	@Override
	public void doSave(IProgressMonitor monitor) {
		// no use
	}

	@Override
	public void doSaveAs() {
		// no use
	}

	/**
	 * The input must be a `TaskToolEditorInput` wrapping an `ITaskTool`, otherwise the cast throws
	 * and the editor cannot open.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setInput(input);
		setSite(site);
		tool = (ITaskTool) ((TaskToolEditorInput) input).getObject();
		tool.addRemoveListener(this);
		tool.addTaskToolListener(this);
		setPartName(tool.getName());
	}

	/**
	 * Uses the widest of the three permission checks, since the status check includes the task
	 * check, which includes the creator check.
	 */
	public boolean canOpenEditControl(ITask task) {
		return checkModifyTaskStatusPermission(task);
	}

	/**
	 * When the task's creator is the identity member, only `PERMISSION_EDIT_OWN_TASK` is
	 * consulted. Otherwise, including when the creator is not a member of the space, only
	 * `PERMISSION_EDIT_ANY_TASK` is consulted.
	 */
	public boolean canModify(ITask task) {
		IWorkSpace space = task.getTool().getSpace();
		IMember member = space.getMember(task.getCreator().getID());
		if (member != null && member.equals(space.getIdentityMember())) {
			return tool.getPermission(
					"PERMISSION_EDIT_OWN_TASK").check(
					tool.getIdentityMember());
		}

		return tool.getPermission("PERMISSION_EDIT_ANY_TASK")
				.check(tool.getIdentityMember());
	}

	/**
	 * Any-task permission alone is enough. Without it, the member's contact must be the very
	 * object returned as the task's creator, compared by reference, and the member must also hold
	 * the own-task permission.
	 */
	private boolean checkModifyPermission(IMember mem, ITask task) {
		if (!tool.getPermission("PERMISSION_EDIT_ANY_TASK")
				.check(mem)) {
			if (task.getCreator() != mem.getContact()
					|| !tool.getPermission(
							"PERMISSION_EDIT_OWN_TASK")
							.check(mem)) {
				return false;
			}
		}
		return true;
	}

	private boolean checkModifyTaskPermission(ITask task) {
		IMember mem = task.getTool().getIdentityMember();
		// The `|=` widens the result: an assignee holding the assigned-task permission may edit
		// even when the creator rules fail.
		boolean flag = checkModifyPermission(mem, task);
		flag |= mem.getContact() == task.getAssignedTo()
				&& task.getTool()
						.getPermission(
								"PERMISSION_EDIT_ASSIGNED_TASK")
						.check(mem);
		return flag;
	}

	private boolean checkModifyTaskStatusPermission(ITask task) {
		IMember mem = task.getTool().getIdentityMember();
		// Adds one more way in: the assignee may open the editor with only the assigned-status
		// permission. For example, an assignee with none of the edit permissions but with that one
		// still gets true.
		boolean flag = checkModifyTaskPermission(task);
		flag |= mem.getContact() == task.getAssignedTo()
				&& task.getTool()
						.getPermission(
								"PERMISSION_EDIT_ASSIGNED_TASK_STATUS")
						.check(mem);
		return flag;
	}

	/**
	 * Read once when the New and Import actions are created, so a permission change later does not
	 * update their enablement.
	 */
	public boolean canAdd() {
		return tool.getPermission(
				"PERMISSION_ADD_TASK").check(
				tool.getIdentityMember());
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
	}

	@Override
	public ISpace getSpace() {
		return tool.getSpace();
	}

	/**
	 * Only the first element of a multiple selection is used, and an empty selection changes
	 * nothing.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection sel = (IStructuredSelection) event.getSelection();
		ITask task = (ITask) sel.getFirstElement();
		if (task != null) {
			if (task.getParentTask() == null) {
				// When the root task's editor is already open on this same task, reselecting it
				// leaves the editor in place instead of dropping the edit.
				if (stackLayout.topControl == rootTaskEditor
						&& rootTaskEditor.task == task) {
					return;
				}
				// The early return skips `taskViewer.setTask`, so the sub-task viewer keeps its
				// previous task while the root panel is shown.
				stackLayout.topControl = rootTaskViewer;
				rootTaskViewer.setTask(task);
				bottom.layout();
				prevSelectedTask = task;
				return;
			} else {
				// The layout is reset only when coming from another panel with a different task.
				// For example, with the sub-task editor open on task X, reselecting X keeps the
				// editor, while selecting Y restores the tree (weights {1, 1}) and shows the
				// viewer.
				if (stackLayout.topControl != taskViewer
						&& task != prevSelectedTask) {
					sashForm.setWeights(new int[] { 1, 1 });
					stackLayout.topControl = taskViewer;
					// Enablement comes from the tool's own `canModify`, not from this editor's
					// method of the same name.
					taskViewer.setEditBtnEnabled(task.getTool().canModify(task));
					bottom.layout();
				}

			}
			// Reached only for sub-tasks, so the viewer content is refreshed even when the panel
			// was already on top.
			taskViewer.setTask(task);
			prevSelectedTask = task;
		}

	}

	@Override
	public void toolRemoved(ITool tool, IMember responsible) {
		// The callback may come from outside the UI thread, so closing is posted to the display;
		// `false` closes without asking to save.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				getSite().getPage().closeEditor(
						(IEditorPart) getSite().getPart(), false);
			}
		});

	}

	@Override
	public void addFilter(ViewerFilter filter) {
		viewer.addFilter(filter);
	}

	@Override
	public Object getEditorObject() {
		return tool;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public void refresh() {
		viewer.refresh();
		// Re-applied after each refresh so that later automatic expansion still opens up to ten
		// levels.
		viewer.setAutoExpandLevel(10);
	}

	@Override
	public void removeFilter(ViewerFilter filter) {
		viewer.removeFilter(filter);
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return viewer;
	}

	@Override
	public void createPartControl(Composite parent) {
		// The order below matters: the tree is created before `bottom` so that it becomes the
		// first sash pane that the weights arrays refer to.
		super.createPartControl(parent);
		IContextService service = (IContextService) getSite().getService(
				IContextService.class);
		service.activateContext("com.norbero.collaber.workspace.taskmanager.editorContext");
		this.sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setSize(-1, -1);
		FormToolkit formToolkit = new FormToolkit(sashForm.getDisplay());
		viewer = new TreeViewer(sashForm, SWT.BORDER | SWT.MULTI
				| SWT.FULL_SELECTION);
		bottom = formToolkit.createComposite(sashForm);
		stackLayout = new StackLayout();
		bottom.setLayout(stackLayout);
		bottom.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		// All four panels share `bottom` as parent; the stack layout shows one at a time and the
		// others stay alive with their state.
		taskViewer = new TaskViewControl(this, bottom, SWT.H_SCROLL
				| SWT.V_SCROLL);
		taskEditor = new TaskEditorControl(this, bottom, SWT.NONE);
		rootTaskViewer = new RootTaskViewControl(this, bottom, SWT.NONE);
		rootTaskEditor = new RootTaskEditorControl(this, bottom, SWT.NONE);
		formToolkit.adapt(taskViewer);
		formToolkit.adapt(taskEditor);
		formToolkit.adapt(rootTaskViewer);
		formToolkit.paintBordersFor(taskViewer);
		formToolkit.paintBordersFor(rootTaskViewer);
		// Starts on the root task, matching the tree item that is selected further down.
		rootTaskViewer.setTask(tool.getRootTask());
		stackLayout.topControl = rootTaskViewer;
		viewer.addSelectionChangedListener(this);
		viewer.getTree().setLayoutData(
				new GridData(GridData.FILL_BOTH));
		viewer.setAutoExpandLevel(10);
		viewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection sel = (IStructuredSelection) viewer
						.getSelection();
				ITask task = (ITask) sel.getFirstElement();
				if (task == null) {
					return;
				}
				if (canOpenEditControl(task)) {
					// hide the tree and show only the editor
					sashForm.setWeights(new int[] { 0, 1 });
					// A task without a parent is the root task and gets its own editor; any other
					// task uses the sub-task editor.
					if (task.getParentTask() == null) {
						rootTaskEditor.setTask(task);
						stackLayout.topControl = rootTaskEditor;
					} else {
						taskEditor.setTask(task);
						stackLayout.topControl = taskEditor;
					}
					// Relayout is needed because the panel and the sash weights changed in the
					// same step.
					taskViewer.layout(true);
					bottom.layout();
				}
			}
		});
		fillControls();

		// Creating Context Menu
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing and rebuilt by `menuAboutToShow`, so the
		// enablement and groups of the actions are read fresh every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		fContextMenu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(fContextMenu);

		IWorkbenchPartSite site = getSite();
		// Registering with the site lets other plug-ins contribute items to this menu, for the
		// tree's selection.
		site.registerContextMenu(menuMgr, viewer);
		site.setSelectionProvider(viewer);
		createActions();
		initDrag();
		initDrop();
		// Needs the root item, which exists because `fillControls` has already set the input. An
		// SWT-level selection sends no selection event, so the state that `selectionChanged` would
		// set is set by hand just below.
		viewer.getTree().setSelection(viewer.getTree().getItem(0));
		// `createActions` must run first, since it creates `tDeleteAction`.
		tDeleteAction.setEnabled(false);
		prevSelectedTask = tool.getRootTask();
		rootTaskViewer.setTask(prevSelectedTask);
		HighLightManager.getInstance().register(
				"SPACES/" + tool.getSpace().getID() + "/" + "TOOLS/"
						+ tool.getID() + "/" + "TASKS/", this);
	}

	public void initDrag() {
		// Drags only move items and carry the tree selection within the application.
		int operations = DND.DROP_MOVE;
		Transfer[] transferAgents = new Transfer[] { LocalSelectionTransfer
				.getTransfer() };
		TransferDragSourceListener[] dragListeners = new TransferDragSourceListener[] { new SelectionTransferDragAdapter(
				viewer) };
		viewer.addDragSupport(operations, transferAgents,
				new CollaberViewerDragAdapter(viewer, dragListeners));
	}

	private void initDrop() {
		int operations = DND.DROP_MOVE;
		// The drop target advertises local selection and file transfers, and the delegating
		// adapter forwards each drop to the one selection listener registered here.
		Transfer[] transferAgents = new Transfer[] {
				LocalSelectionTransfer.getTransfer(),
				FileTransfer.getInstance() };
		TransferDropTargetListener[] dropListeners = new TransferDropTargetListener[] { new SelectionTransferDropAdapter(
				viewer) };

		DelegatingDropAdapter ddropAdaper = new DelegatingDropAdapter();
		ddropAdaper.addDropTargetListener(dropListeners[0]);
		viewer.addDropSupport(operations, transferAgents, ddropAdaper);
	}

	private void fillControls() {
		viewer.setContentProvider(new TaskListContentProvider());
		TaskListLabelProvider labelProvider = new TaskListLabelProvider(viewer,
				tool.getID(), false);
		viewer.setLabelProvider(new DecoratingTableLabelProvider(
				labelProvider, PlatformUI.getWorkbench()
						.getDecoratorManager().getLabelDecorator()));
		// The tool is read again from the editor input so that the tree's input and `tool` are the
		// same object.
		Object obj = ((ICollaberEditorInput) getEditorInput()).getObject();
		if (obj instanceof ITaskTool) {
			tool = (ITaskTool) obj;
		}
		// Setting the input triggers `inputChanged` in the content provider, which starts
		// listening to this tool.
		viewer.setInput(((ICollaberEditorInput) getEditorInput()).getObject());
		refresh();
	}

	/**
	 * Columns are indexes into `allFieldNames`; the same index selects the sort rule in
	 * `compareField`, the text in `getFieldText` and the image in `getFieldImage`.
	 */
	class TaskListLabelProvider extends CustomizableTreeLabelProvider {
		private String[] allFieldNames = {
				Messages.getString("TaskToolEditor.TASK"), Messages.getString("TaskToolEditor.START"), Messages.getString("TaskToolEditor.FINISH"),
				Messages.getString("TaskToolEditor.ASSIGNED_TO"),  Messages.getString("TaskToolEditor.PRIORITY"),
				Messages.getString("TaskToolEditor.STATUS"), Messages.getString("TaskToolEditor.COMPLETE"), Messages.getString("TaskToolEditor.ActualStartDate"),
				Messages.getString("TaskToolEditor.ActualFinishDate"), Messages.getString("TaskToolEditor.Tags") };

		/**
		 * Shows task, start, finish, assigned, priority and the percentage column; status text,
		 * actual dates and tags are hidden by default.
		 */
		private int[] defaultFields = { 0, 1, 2, 3, 4, 6 };

		public TaskListLabelProvider(TreeViewer v, String id, boolean defaultCol) {
			super(v, id, defaultCol);
			init();
		}

		/**
		 * Any status other than the not-started and completed values is reported as in progress.
		 */
		private String getStatusString(int status) {
			if (status == ITask.STATUS_NOT_STARTED) {
				return Messages.getString("TaskViewControl.NOT_STARTED");
			} else if (status == ITask.STATUS_COMPLETED) {
				return Messages.getString("TaskViewControl.COMPLETED");
			} else {
				return Messages.getString("TaskViewControl.IN_PROGRESS");
			}
		}

		@Override
		protected int compareField(int field, Object e1, Object e2) {
			ITask t1 = (ITask) e1;
			ITask t2 = (ITask) e2;
			switch (field) {
			case 0:
				return t1.getName().compareTo(t2.getName());

			case 1:
				return t1.getStartDate().compareTo(t2.getStartDate());
			case 2:
				// Column 2 sorts by the actual finished date, and a missing date sorts first: for
				// t1 with no date and t2 with one, the result is -1.
				Date td1 = t1.getActualFinishedDate();
				Date td2 = t2.getActualFinishedDate();
				if (td1 == null && td2 == null) {
					return 0;
				} else if (td2 == null) {
					return 1;
				} else if (td1 == null) {
					return -1;
				}
				return td1.compareTo(td2);
			case 3:
				IContact tc1 = t1.getAssignedTo();
				IContact tc2 = t2.getAssignedTo();
				if (tc1 == null && tc2 == null) {
					return 0;
				} else if (tc2 == null) {
					return 1;
				} else if (tc1 == null) {
					return -1;
				}
				return tc1.getAlaise().compareTo(tc2.getAlaise());
			case 4:
				// Tasks with sub-tasks have no priority text, so they compare equal to one another
				// and after any leaf task. Leaf tasks are compared by their priority labels.
				if (t1.getSubTasksCount() > 0 && t2.getSubTasksCount() > 0) {
					return 0;
				}
				if (t1.getSubTasksCount() > 0) {
					return 1;
				}
				if (t2.getSubTasksCount() > 0) {
					return -1;
				}
				return priority[t1.getPriority()].compareTo(priority[t2
						.getPriority()]);
			case 5:
				// Compares the localized status words, while case 6 compares the raw status
				// numbers.
				return getStatusString(t1.getStatus()).compareTo(
						getStatusString(t2.getStatus()));
			case 6:
				return t1.getStatus() > t2.getStatus() ? 1
						: (t1.getStatus() < t2.getStatus() ? -1 : 0);
			}
			return 0;
		}

		@Override
		protected String[] getAllFieldNames() {
			return allFieldNames;
		}

		@Override
		protected int[] getDefaultFields() {
			return defaultFields;
		}

		/**
		 * Every row gets the same image in column 0 and none elsewhere; the image belongs to the
		 * editor and is freed in its `dispose`.
		 */
		@Override
		protected Image getFieldImage(Object element, int field) {
			if (field == 0) {
				if (reportsImage == null) {
					reportsImage = TaskUIImages.REPORTS.createImage();
				}
				return reportsImage;
			}
			return null;
		}

		@Override
		protected int getFieldLength(int field) {
			if (field == 0) {
				return 200;
			}
			return 100;
		}

		@Override
		protected String getFieldText(Object element, int field) {
			ITask task = (ITask) element;
			switch (field) {
			case 0:
				return task.getName();
			case 1:
				return MessageFormat.format(
						"{0,date}", task.getStartDate()); //$NON-NLS-1$
			case 2:
				if (task.getActualFinishedDate() != null) {
					return MessageFormat.format(
							"{0,date}", task.getActualFinishedDate()); //$NON-NLS-1$
				}
				return ""; //$NON-NLS-1$
			case 3:
				// An unassigned task shows the localized word in angle brackets instead of an
				// empty cell.
				if (task.getAssignedTo() == null) {
					return "<"+Messages.getString("TaskToolEditor.UN_ASSIGNED")+">";
				}
				return task.getAssignedTo().getAlaise();
			case 4:
				if (task.getSubTasksCount() > 0) {
					return ""; //$NON-NLS-1$
				}
				return priority[task.getPriority()];
			case 5:

				return getStatusString(task.getStatus());
			case 6:
				// The status number is shown as a percentage, for example 40 becomes "40%".
				return task.getStatus() + "%"; //$NON-NLS-1$
			case 9:
				// Tags are joined with a comma after each one, so {"a", "b"} gives "a,b," and null
				// tags give an empty cell.
				StringBuffer buff = new StringBuffer();
				String[] tags = task.getTags();
				if (tags != null) {
					for (String each : tags) {
						buff.append(each);
						buff.append(",");
					}
				}
				return buff.toString();
			default:
				break;
			}

			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Supplies a single top element, the root task, and the task hierarchy below it. It also
	 * listens to the tool so that tree changes made elsewhere reach the viewer on the UI thread.
	 */
	class TaskListContentProvider implements ITreeContentProvider,
			ITaskToolListener {

		/**
		 * Hides the editor's field of the same name; set by `inputChanged` and used only to remove
		 * the listener.
		 */
		private ITaskTool tool;
		private TreeViewer viewer;

		TaskListContentProvider() {
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			ITask task = (ITask) parentElement;
			return task.getSubTasks();
		}

		@Override
		public Object getParent(Object element) {
			ITask task = (ITask) element;
			return task.getParentTask();
		}

		@Override
		public boolean hasChildren(Object element) {
			ITask task = (ITask) element;
			// Guards a null element, which `getChildren` and `getParent` do not do.
			if (task == null) {
				return false;
			}
			if (task.getSubTasks().length > 0) {
				return true;
			}
			return false;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be the `ITaskTool` set in `fillControls`; the returned array always
			// holds just its root task.
			ITaskTool tool = (ITaskTool) inputElement;
			return new Object[] { tool.getRootTask() };
		}

		@Override
		public void dispose() {
			if (tool != null) {
				tool.removeTaskToolListener(this);
			}
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			this.viewer = (TreeViewer) viewer;
			// Moves the listener from the old tool to the new one, so one provider never listens
			// to two tools at once.
			if (oldInput != null) {
				tool = (ITaskTool) oldInput;
				tool.removeTaskToolListener(this);
			}
			if (newInput != null) {
				tool = (ITaskTool) newInput;
				tool.addTaskToolListener(this);
			}

		}

		@Override
		public void taskAdded(final ITask task, IContact responsible) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// Adds the task's sub-tasks under it, then refreshes and expands the task one
					// level so that new children are visible.
					viewer.add(task, task.getSubTasks());
					viewer.refresh();
					viewer.expandToLevel(task, 1);
				}
			});

		}

		@Override
		public void taskDeleted(final ITask task, IContact responsible) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					viewer.remove(task);
					viewer.refresh();
				}
			});
		}

		@Override
		public void taskModified(final ITask task, final String property,
				IContact responsible) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// With a property name, only that property of one item is updated. A null
					// property means an unspecified change, so the whole tree is refreshed and
					// expanded.
					if (property != null) {
						viewer.update(task, new String[] { property });
					} else {
						viewer.refresh();
						viewer.expandAll();
					}
				}
			});

		}

		@Override
		public void toolModified(ITaskTool tool, String property) {
		}

	}

	/**
	 * Each action is registered under the key given to `setAction`. The selection-aware ones are
	 * then added as tree selection listeners so that they enable and disable themselves.
	 */
	protected void createActions() {
		IWorkbenchPartSite site = getSite();

		newTaskAction = new NewTaskAction(site);
		setAction("New Task", newTaskAction);
		// New and Import depend on `canAdd` instead of on the selection.
		newTaskAction.setEnabled(canAdd());

		tDeleteAction = new DeleteAction(site);
		tDeleteAction.setText(Messages.getString("TaskToolEditor.DeleteBtn"));
		setAction("Delete", tDeleteAction);

		fMarkAction = new MarkReadAction(site);
		setAction("Mark Action", fMarkAction);

		exportTaskAction = new ExportTaskAction(site);
		setAction("Export", exportTaskAction);

		importTaskAction = new ImportTaskAction(site);
		setAction("Import", importTaskAction);
		importTaskAction.setEditor(this);
		importTaskAction.setEnabled(canAdd());
		reportsAction = new ReportsAction(site);
		setAction("Reports", reportsAction);

		timeLineAction = new TimeLineAction(site);
		setAction("Time Line", timeLineAction);

		moveUpAction = new MoveUpAction(site);
		setAction("Move Up", moveUpAction);

		moveDownAction = new MoveDownAction(site);
		setAction("Move Down", moveDownAction);

		promoteAction = new PromoteAction(site);
		setAction("Promote", promoteAction);

		demoteAction = new DemoteAction(site);
		setAction("Demote", demoteAction);

		// Copy and paste share this clipboard so that pasting reads what was copied.
		Clipboard fClipboard = new Clipboard(site.getShell().getDisplay());
		fPasteAction = new PasteAction(site, fClipboard, tool);
		// The command ids bind the usual copy and paste key bindings to these actions.
		fPasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste");
		fPasteAction.setEnabled(false);
		setAction(ActionFactory.PASTE.getId(), fPasteAction);

		fCopyAction = new CopyToClipboardAction(site, fClipboard);
		fCopyAction
				.setActionDefinitionId("org.eclipse.ui.edit.copy");
		fCopyAction.setEnabled(false);
		setAction(ActionFactory.COPY.getId(), fCopyAction);

		viewer.addSelectionChangedListener(tDeleteAction);
		viewer.addSelectionChangedListener(fMarkAction);
		viewer.addSelectionChangedListener(moveDownAction);
		viewer.addSelectionChangedListener(moveUpAction);
		viewer.addSelectionChangedListener(promoteAction);
		viewer.addSelectionChangedListener(demoteAction);
		viewer.addSelectionChangedListener(exportTaskAction);
		viewer.addSelectionChangedListener(importTaskAction);
		viewer.addSelectionChangedListener(fCopyAction);
		viewer.addSelectionChangedListener(fPasteAction);

		IActionBars actionBars = getEditorSite().getActionBars();
		// Routes the workbench Delete command to `tDeleteAction` while this editor is active.
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				tDeleteAction);
		actionBars.updateActionBars();
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		fillContextMenu(manager);
	}

	private void fillContextMenu(IMenuManager manager) {
		// The groups must exist before `appendToGroup`, which throws for an unknown group name.
		createStandardGroups(manager);
		manager.appendToGroup("group.new", newTaskAction);
		manager.appendToGroup("group.new", fMarkAction);
		manager.appendToGroup("group.new", tDeleteAction);

		manager.appendToGroup("group.organize",
				fCopyAction);
		manager.appendToGroup("group.organize",
				fPasteAction);
		manager.appendToGroup("group.organize",
				moveDownAction);
		manager.appendToGroup("group.organize",
				moveUpAction);
		manager.appendToGroup("group.organize",
				promoteAction);
		manager.appendToGroup("group.organize",
				demoteAction);
		manager.appendToGroup("additions",
				exportTaskAction);
		manager.appendToGroup("additions",
				importTaskAction);
	}

	private void createStandardGroups(IMenuManager menu) {
		// Adds nothing when the menu already has items; since the menu is emptied before each
		// showing, the groups are normally recreated each time.
		if (!menu.isEmpty()) {
			return;
		}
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
	 * Tree updates for added tasks are left to the content provider's own listener.
	 */
	@Override
	public void taskAdded(ITask task, IContact responsible) {
	}

	@Override
	public void taskDeleted(final ITask task, IContact responsible) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Only when the deleted task is the one shown below does the panel fall back to
				// the root task's view.
				if (prevSelectedTask == task) {
					prevSelectedTask = task.getTool().getRootTask();
					showViewControl();
				}
			}
		});
	}

	@Override
	public void taskModified(ITask task, String property, IContact responsible) {
	}

	@Override
	public void toolModified(final ITaskTool tool, String property) {
		// Only the "info" property renames the editor tab; the property must not be null.
		if (property.equals("info")) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					setPartName(tool.getName());
				}
			});
		}

	}

	/**
	 * Works like the double click but keeps the tree visible with weights {1, 1}. Nothing happens
	 * when the permission check fails.
	 */
	public void showEditorControl() {

		if (prevSelectedTask == null) {
			return;
		}
		if (canOpenEditControl(prevSelectedTask)) {
			sashForm.setWeights(new int[] { 1, 1 });
			if (prevSelectedTask.getParentTask() == null) {
				rootTaskEditor.setTask(prevSelectedTask);
				stackLayout.topControl = rootTaskEditor;
			} else {
				taskEditor.setTask(prevSelectedTask);
				stackLayout.topControl = taskEditor;
			}
			bottom.layout();
		}
	}

	/**
	 * Shows the view panel with no permission check; the panel keeps whatever task it last held.
	 */
	public void showViewControl() {
		if (prevSelectedTask == null) {
			return;
		}
		sashForm.setWeights(new int[] { 1, 1 });
		if (prevSelectedTask.getParentTask() == null) {
			stackLayout.topControl = rootTaskViewer;
		} else {
			stackLayout.topControl = taskViewer;
		}
		bottom.layout();
	}

	@Override
	public Object highlight(String[] objectId) {
		// The first element of the id path is the task id. `setSelection` fires
		// `selectionChanged`, which switches the bottom panel; null is returned when no task
		// matches.
		ITask task = tool.getTask(objectId[0]);
		if (task != null) {
			viewer.setSelection(new StructuredSelection(task));
		}
		return task;
	}

}
