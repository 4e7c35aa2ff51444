/*
 * Provides the editor for a polls tool: a stacked area that shows either a poll table with a vote
 * pane below it, or a form for creating or editing a poll. init takes the IPollsTool from the
 * editor input and must run before createPartControl, which uses that tool for the label provider,
 * actions, vote viewer and highlight key. Table selection drives the vote pane and the registered
 * actions, and editPoll and createNewPoll raise the form until closeCreatePollControl returns to
 * the table. Tool events are posted to the display thread before the viewer is touched.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.ui.actions.CopyToClipboardAction;
import com.norbero.collaber.ui.actions.DeleteAction;
import com.norbero.collaber.ui.actions.PasteAction;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.polls.IPollsTool;
import com.norbero.collaber.workspace.polls.IPollsToolListener;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Acts as its own listener for selection, context-menu building, tool removal, tool changes and
 * highlight requests, so each of those callbacks below is reached through a registration made in
 * init or createPartControl.
 */
public class PollsToolEditor extends BasicToolEditor implements ISpacePart,
		IToolRemoveListener, IFilterSupportedEditor, IMenuListener,
		ISelectionChangedListener, IPollsToolListener, IHighlighter {

	public static final String ID = "com.norbero.collaber.workspace.PollsToolEditor";
	private Table pollTable;
	private IPollsTool tool;
	private VoteViewer voteViewer;
	private StackLayout stackLayout;
	private NewPollViewControl pollViewControl;
	private Composite bottom;
	private Composite top;
	private Composite total;
	private TableViewer viewer;
	private AddPollAction addPollAction;
	private Menu fContextMenu;
	private EditPollAction editPollAction;
	private DeleteAction nDeleteAction;
	/**
	 * The three view codes are what filterBy is compared against in the content provider; 0 means
	 * no status filter.
	 */
	public int VIEW_ALL = 0;
	public int VIEW_OPEN = 1;
	public int VIEW_CLOSE = 2;
	private ClosePollAction closePollAction;
	private PollFilterAction filterPollAction;
	/**
	 * Current status filter, set by filterList and read on every getElements call.
	 */
	private int filterBy = 0;

	private PasteAction fPasteAction;
	private CopyToClipboardAction fCopyAction;

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		IContextService contextService = (IContextService) getSite().getService(
				IContextService.class);
		contextService
				.activateContext("com.norbero.collaber.workspace.polls.editorContext");
		// The StackLayout on total shows one child at a time: top holds the poll form, bottom
		// holds the table and vote pane; switching topControl needs a later total.layout() to take
		// effect.
		FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
		total = formToolkit.createComposite(parent);
		stackLayout = new StackLayout();
		total.setLayout(stackLayout);
		total.setLayoutData(new GridData(GridData.FILL_BOTH));

		top = formToolkit.createComposite(total);
		top.setLayout(new GridLayout());
		top.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The poll form gets this editor, so it can call back into it.
		pollViewControl = new NewPollViewControl(this, top, SWT.H_SCROLL
				| SWT.V_SCROLL);
		pollViewControl.getVerticalBar().setIncrement(10);
		pollViewControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		formToolkit.adapt(pollViewControl);
		formToolkit.paintBordersFor(pollViewControl);

		bottom = formToolkit.createComposite(total);
		bottom.setLayout(new GridLayout());
		bottom.setLayoutData(new GridData(GridData.FILL_BOTH));

		// A vertical sash splits bottom: the poll table is created first and sits above, and the
		// vote viewer created later sits below it.
		SashForm sash = new SashForm(bottom, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		pollTable = formToolkit.createTable(sash, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		viewer = new TableViewer(pollTable);
		GridData data = new GridData(GridData.FILL_HORIZONTAL,
				GridData.FILL_VERTICAL, true, true);
		data.minimumHeight = 300;
		pollTable.setLayoutData(data);

		pollTable.setHeaderVisible(true);
		pollTable.setLinesVisible(true);

		viewer.setContentProvider(new PollTableContentProvider());
		// The input object becomes the content provider's input, so inputChanged attaches its poll
		// listener to that tool here.
		viewer.setInput(((ICollaberEditorInput) getEditorInput()).getObject());

		// The tool id is the identifier handed to the label provider.
		viewer.setLabelProvider(new PollTableLabelProvider(viewer, tool.getID(),
				true));

		viewer.addSelectionChangedListener(this);
		getSite().setSelectionProvider(viewer);

		// With remove-all-when-shown, the menu is emptied before each display and rebuilt through
		// menuAboutToShow.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);

		fContextMenu = menuMgr.createContextMenu(pollTable);
		pollTable.setMenu(fContextMenu);
		// Registering with the site lets other contributions add to the menu through the
		// "additions" group.
		getSite().registerContextMenu(menuMgr, viewer);

		// Must come after the viewer exists, since the actions are hooked to it as selection
		// listeners.
		createActions();

		pollTable.select(0);
		// The table view is shown first; the form only appears after editPoll or createNewPoll.
		stackLayout.topControl = bottom;

		voteViewer = new VoteViewer(sash, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL, tool);
		voteViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// No poll is shown in the vote pane until the table selection changes.
		voteViewer.setPoll(null);
		formToolkit.adapt(voteViewer);
		formToolkit.paintBordersFor(voteViewer);

		// The key has the form SPACES/<space id>/TOOLS/<tool id>/POLLS/; dispose builds the same
		// string to unregister, so the two must stay identical.
		HighLightManager.getInstance().register(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID()
						+ "/POLLS/", this);

	}

	@Override
	public void dispose() {
		HighLightManager.getInstance().unregister(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID()
						+ "/POLLS/");
		super.dispose();
	}

	public IPollsTool getTool() {
		return tool;
	}

	/**
	 * Supplies column titles, texts, widths and sort order for the four poll columns, indexed 0 to
	 * 3 as question, vote count, creator, status.
	 */
	class PollTableLabelProvider extends CustomizableTableLabelProvider {

		private String[] allFieldNames = new String[] {
				Messages.getString("PollsToolEditor.Question"),
				Messages.getString("PollsToolEditor.NoOfVotes"),
				Messages.getString("PollsToolEditor.CreatedBy"),
				Messages.getString("PollsToolEditor.Status") };
		private int[] defaultFields = new int[] { 0, 1, 2, 3 };

		public PollTableLabelProvider(TableViewer viewer, String identifier,
				boolean enableSorting) {
			super(viewer, identifier, enableSorting);
			init();
		}

		/**
		 * For ascending order, numbers compare naturally: 3 votes against 5 gives -1. For status,
		 * an open poll sorts after a closed one; two polls with equal status fall through to
		 * default and return 0.
		 */
		@Override
		protected int compareField(int field, Object e1, Object e2) {
			IPoll p1 = (IPoll) e1;
			IPoll p2 = (IPoll) e2;
			switch (field) {
			case 0:
				return p1.getQuestion().compareTo(p2.getQuestion());
			case 1:
				return p1.getTotalVotesPolled() > p2.getTotalVotesPolled() ? 1
						: (p1.getTotalVotesPolled() < p2.getTotalVotesPolled() ? -1
								: 0);
			case 2:
				return p1.getCreator().getAlaise()
						.compareTo(p2.getCreator().getAlaise());
			case 3:
				if (p1.getStatus() && !p2.getStatus()) {
					return 1;
				}
				if (p2.getStatus() && !p1.getStatus()) {
					return -1;
				}
			default:
				return 0;
			}
		}

		@Override
		protected String[] getAllFieldNames() {
			return allFieldNames;
		}

		@Override
		protected int[] getDefaultFields() {
			return defaultFields;
		}

		@Override
		protected Image getFieldImage(Object element, int field) {
			return null;
		}

		@Override
		protected int getFieldLength(int field) {
			switch (field) {
			case 0:
				return 200;
			case 3:
				return 50;
			}
			return 100;
		}

		@Override
		protected String getFieldText(Object element, int field) {
			String status;
			IPoll poll = (IPoll) element;
			switch (field) {
			case 0:
				return poll.getQuestion();
			case 1:
				return String.valueOf(poll.getTotalVotesPolled());
			case 2:
				return poll.getCreator().getAlaise();
			case 3:
				status = poll.getStatus() ? Messages
						.getString("PollsToolEditor.Open") : Messages
						.getString("PollsToolEditor.Closed");
				return status;
			}
			return "";
		}
	}

	/**
	 * Gives the table its rows and keeps it in step with poll events from the tool it is attached
	 * to.
	 */
	class PollTableContentProvider implements IStructuredContentProvider,
			IPollsToolListener {

		@Override
		public Object[] getElements(Object inputElement) {
			// A non-zero filter reads polls straight from the editor's tool rather than the input:
			// with A open and B closed, VIEW_OPEN returns [A] and VIEW_CLOSE returns [B]. A value
			// other than 1 or 2 falls through to the unfiltered path.
			if (filterBy != 0) {
				IPoll[] pollList = tool.getPolls();
				if (filterBy == VIEW_OPEN) {
					ArrayList<IPoll> openedPolls = new ArrayList<IPoll>();
					for (int i = 0; i < pollList.length; i++) {
						if (pollList[i].getStatus()) {
							openedPolls.add(pollList[i]);
						}
					}
					return openedPolls.toArray(new IPoll[0]);

				} else if (filterBy == VIEW_CLOSE) {
					ArrayList<IPoll> closedPolls = new ArrayList<IPoll>();
					for (int i = 0; i < pollList.length; i++) {
						if (!pollList[i].getStatus()) {
							closedPolls.add(pollList[i]);
						}
					}
					return closedPolls.toArray(new IPoll[0]);
				}
			}

			if (inputElement instanceof IPollsTool) {
				IPollsTool tool = (IPollsTool) inputElement;
				// With at least one poll, the first is selected and revealed before the full list
				// is returned.
				if (tool.getPolls().length > 0) {
					viewer.setSelection(
							new StructuredSelection(tool.getPolls()[0]), true);
				}
				return tool.getPolls();

			}
			// Any input that is not an IPollsTool yields an empty table.
			return new Object[0];
		}

		@Override
		public void dispose() {
			if (tool != null) {
				tool.removePollToolListener(this);
			}
		}

		/**
		 * Moves the poll listener from the old input to the new one, storing each in the editor's
		 * tool field as it goes.
		 */
		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			if (oldInput != null) {
				tool = (IPollsTool) oldInput;
				tool.removePollToolListener(this);
			}
			if (newInput != null) {
				tool = (IPollsTool) newInput;
				tool.addPollToolListener(this);
			}
		}

		@Override
		public void pollAdded(final IPoll poll, IContact contact) {
			// Tool events are posted with asyncExec so the viewer is changed only on the display
			// thread.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.add(poll);
				}
			});
		}

		@Override
		public void pollDeleted(final IPoll poll, IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.remove(poll);
				}
			});
		}

		@Override
		public void pollModified(final IPoll poll, final String property,
				IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Only the changed property is passed, so the viewer refreshes just what
					// depends on it.
					viewer.update(poll, new String[] { property });
				}
			});
		}

		@Override
		public void toolModified(IPollsTool tool, String property) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

	}

	/**
	 * Each action is stored under a string key through setAction; the action bar contributor looks
	 * actions up by these same keys, so renaming one here breaks its menu and toolbar entry.
	 */
	protected void createActions() {
		IWorkbenchPartSite site = getSite();

		addPollAction = new AddPollAction(tool, site,
				Messages.getString("PollsToolEditor.CreatePoll"));
		addPollAction.setEditor(this);
		setAction("Create Poll", addPollAction);
		// Create is enabled only if the identity member passes the add-poll permission check.
		if (tool.getPermission("PERMISSION_ADD_POLL").check(
				tool.getIdentityMember())) {
			addPollAction.setEnabled(true);
		} else {
			addPollAction.setEnabled(false);
		}

		editPollAction = new EditPollAction(site,
				Messages.getString("PollsToolEditor.EditPoll"));
		editPollAction.setEditor(this);
		editPollAction.setEnabled(false);
		setAction("Edit Poll", editPollAction);

		// Copy and paste share one clipboard instance.
		Clipboard fClipboard = new Clipboard(site.getShell().getDisplay());

		fPasteAction = new PasteAction(site, fClipboard, tool);
		fPasteAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_PASTE);
		fPasteAction.setEnabled(false);
		setAction(ActionFactory.PASTE.getId(), fPasteAction);

		fCopyAction = new CopyToClipboardAction(site, fClipboard);
		fCopyAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
		fCopyAction.setEnabled(false);
		setAction(ActionFactory.COPY.getId(), fCopyAction);

		filterPollAction = new PollFilterAction(
				Messages.getString("PollsToolEditor.FilterLbl"));
		filterPollAction.setEditor(this);
		filterPollAction.setEnabled(true);
		setAction("Filter List", filterPollAction);

		nDeleteAction = new DeleteAction(site);
		nDeleteAction.setText(Messages.getString("PollsToolEditor.Delete"));
		setAction("Delete Poll", nDeleteAction);
		nDeleteAction.setEnabled(false);

		closePollAction = new ClosePollAction(site,
				Messages.getString("PollsToolEditor.ClosePoll"));
		closePollAction.setEditor(this);
		closePollAction.setEnabled(false);
		setAction("Close Poll", closePollAction);

		// Every action listed here receives each table selection change.
		viewer.addSelectionChangedListener(nDeleteAction);
		viewer.addSelectionChangedListener(addPollAction);
		viewer.addSelectionChangedListener(editPollAction);
		viewer.addSelectionChangedListener(closePollAction);
		viewer.addSelectionChangedListener(fCopyAction);
		viewer.addSelectionChangedListener(fPasteAction);

		IActionBars actionBars = getEditorSite().getActionBars();

		// Delete is also installed as the workbench-wide Delete handler while this editor is
		// active.
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				nDeleteAction);

		actionBars.updateActionBars();
	}

	/**
	 * Only the first selected poll is edited; with an empty selection nothing changes and the
	 * table stays on top.
	 */
	protected void editPoll() {
		IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
		IPoll poll = (IPoll) sel.getFirstElement();
		if (poll != null) {
			pollViewControl.setPoll(poll);
			pollViewControl.doEdit(true);
			stackLayout.topControl = top;
			total.layout();
		}
	}

	/**
	 * Shows the form for a new poll; doEdit(false) is skipped if the form was never created, but
	 * the layout still switches.
	 */
	protected void createNewPoll() {
		stackLayout.topControl = top;
		if (pollViewControl != null) {
			pollViewControl.doEdit(false);
		}
		total.layout();
	}

	protected void closeCreatePollControl() {
		stackLayout.topControl = bottom;
		total.layout();
	}

	/**
	 * Input must be a PollToolEditorInput holding an IPollsTool, or the casts throw. The listeners
	 * added here feed toolRemoved and toolModified.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setInput(input);
		setSite(site);
		tool = (IPollsTool) ((PollToolEditorInput) input).getObject();
		tool.addRemoveListener(this);
		tool.addPollToolListener(this);
		tool.getPermission("PERMISSION_ADD_POLL").check(
				tool.getIdentityMember());
		setPartName(tool.getName());
	}

	/**
	 * Nothing is saved and isDirty is always false, so the workbench never prompts to save this
	 * editor.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {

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
	public ISelectionProvider getSelectionProvider() {
		return viewer;
	}

	@Override
	public ISpace getSpace() {
		return tool.getSpace();
	}

	/**
	 * Closes the editor on the display thread when the tool is removed; false closes it without a
	 * save prompt.
	 */
	@Override
	public void toolRemoved(ITool tool, IMember member) {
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

	/**
	 * The refresh is posted with asyncExec, so it runs on the display thread whichever thread
	 * calls it.
	 */
	@Override
	public void refresh() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				viewer.refresh();
			}
		});
	}

	@Override
	public void removeFilter(ViewerFilter filter) {
		viewer.removeFilter(filter);
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		fillContextMenu(manager);
	}

	/**
	 * The groups have to exist before anything is appended to them, which is why
	 * createStandardGroups runs first on each rebuild.
	 */
	private void fillContextMenu(IMenuManager manager) {
		createStandardGroups(manager);
		manager.appendToGroup("group.new", addPollAction);
		manager.appendToGroup("group.open", editPollAction);
		manager.appendToGroup("group.organize", fCopyAction);
		manager.appendToGroup("group.organize", fPasteAction);
		manager.appendToGroup("group.open", closePollAction);
		manager.appendToGroup("group.open", nDeleteAction);
	}

	private void createStandardGroups(IMenuManager manager) {
		manager.add(new Separator("group.new"));
		manager.add(new Separator("group.open"));
		manager.add(new Separator("group.organize"));
		manager.add(new Separator("additions"));
	}

	/**
	 * The first selected poll, or null for an empty selection, is what the vote pane shows.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();
		IPoll poll = (IPoll) selection.getFirstElement();
		if (poll != null) {
			voteViewer.setPoll(poll);
		} else {
			voteViewer.setPoll(null);
		}

	}

	/**
	 * Updates the filter button text, stores the code for getElements and refreshes the table to
	 * apply it.
	 */
	public void filterList(int filter, String label) {
		filterPollAction.setText(label);
		filterBy = filter;
		viewer.refresh();
	}

	/**
	 * Closes only the first selected poll by setting its status to false; with no selection
	 * nothing happens.
	 */
	public void closePoll() {
		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();
		IPoll poll = (IPoll) selection.getFirstElement();
		if (poll != null) {
			poll.setStatus(false);
		}
	}

	@Override
	public void pollAdded(IPoll poll, IContact contact) {
	}

	@Override
	public void pollDeleted(IPoll poll, IContact contact) {
	}

	@Override
	public void pollModified(IPoll poll, String property, IContact contact) {
	}

	/**
	 * Only the "info" property renames the editor tab; the new name is read on the display thread.
	 */
	@Override
	public void toolModified(final IPollsTool tool, String property) {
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
	 * The first path segment is taken as the poll id; a matching poll is selected in the table,
	 * and the poll or null is returned to the caller.
	 */
	@Override
	public Object highlight(String[] id) {
		IPoll poll = tool.getPoll(id[0]);
		if (poll != null) {
			viewer.setSelection(new StructuredSelection(poll));
		}
		return poll;
	}

}
