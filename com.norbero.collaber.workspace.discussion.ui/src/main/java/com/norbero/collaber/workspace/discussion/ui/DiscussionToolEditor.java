/*
 * Shows a discussion tool's topics in an Eclipse editor, with a filterable, multi-select tree
 * above and a stacked pane below that switches between a viewer and an editor for the one selected
 * topic. init reads the tool from the editor input, registers this part as the tool's remove and
 * discussion listener, and computes two permission checks. createPartControl then builds the
 * widgets, context menu, drag support and actions, and registers with the highlight manager under
 * a path key that dispose unregisters. Selection events keep selectedTopic and selectedTopics
 * current, and addResponse, deleteTopic and closeTopic act on them. UI work in tool callbacks is
 * posted to the display thread with asyncExec.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.ui.actions.CopyToClipboardAction;
import com.norbero.collaber.ui.actions.MarkReadAction;
import com.norbero.collaber.ui.actions.PasteAction;
import com.norbero.collaber.ui.decorators.DecoratingTableLabelProvider;
import com.norbero.collaber.ui.dnd.CollaberViewerDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDragAdapter;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.ui.widgets.QuickSearch;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionToolListener;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DiscussionToolEditor extends BasicToolEditor implements
		ISelectionChangedListener, ModifyListener, IFilterSupportedEditor,
		IDoubleClickListener, IToolRemoveListener, IMenuListener, ISpacePart,
		MouseListener, IDiscussionToolListener, IHighlighter {
	static final String ID = "com.norbero.collaber.workspace.discussioneditor";
	private TreeViewer discussionList;
	private FormToolkit formToolkit;
	protected ResponseDialog responseDialog;
	protected NewTopicDialog newTopicDialog;
	private IDiscussionTool tool;
	/**
	 * The single selected topic, or null when zero or several rows are selected. It is the reply
	 * parent in addResponse and is compared by identity in selectionChanged and topicModified.
	 */
	private IDiscussionTopic selectedTopic;
	/**
	 * Last topic opened by double-click.
	 */
	private IDiscussionTopic topic;
	private DiscussionListFilter filter;
	private Menu fContextMenu;
	private AddNewTopicAction addTopicAction;
	private AddResponseAction addResponseAction;
	private DeleteTopicAction deleteTopicAction;
	private QuickSearch filterText;
	/**
	 * Every element of the latest selection, refilled on each selectionChanged. deleteTopic and
	 * closeTopic iterate over it and cast each entry to IDiscussionTopic.
	 */
	private ArrayList<Object> selectedTopics = new ArrayList<Object>();
	/**
	 * Both permission flags are computed once in init and are not recomputed anywhere in this
	 * class.
	 */
	private boolean addTopicPermission = false;
	private boolean deleteTopicPermission = false;
	private MarkReadAction fMarkAction;
	private CloseTopicAction closeTopicAction;
	private StackLayout stackLayout;
	private DiscussionTopicViewer topicViewer;
	private DiscussionTopicEditor topicEditor;
	private Composite bottom;
	private PasteAction fPasteAction;
	private CopyToClipboardAction fCopyAction;

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Do Nothing
	}

	@Override
	public void doSaveAs() {
		// Do Nothing
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The input is stored before it is read, and the cast assumes a DiscussionEditorInput; any
		// other input type fails here with a ClassCastException.
		setInput(input);
		setSite(site);
		tool = (IDiscussionTool) ((DiscussionEditorInput) input).getObject();
		tool.addRemoveListener(this);
		tool.addDiscussionToolListener(this);
		// Both permissions are checked against the tool's identity member, meaning the local user
		// of this tool.
		addTopicPermission = tool.getPermission("PERMISSION_ADD_TOPIC").check(
				tool.getIdentityMember());
		deleteTopicPermission = tool.getPermission(
				"PERMISSION_DELETE_OWN_TOPIC").check(tool.getIdentityMember());
		setPartName(tool.getName());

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
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Activating this context enables the key bindings scoped to it while the editor is
		// active.
		IContextService contextService = (IContextService) getSite().getService(
				IContextService.class);
		contextService.activateContext("com.norbero.collaber.workspace.discussion.editorContext");

		formToolkit = new FormToolkit(parent.getDisplay());

		Composite parentComp = formToolkit.createComposite(parent, SWT.NONE);
		GridLayout parentLayout = new GridLayout();
		parentLayout.numColumns = 1;
		parentLayout.marginWidth = 0;
		parentLayout.marginHeight = 0;
		parentComp.setLayout(parentLayout);

		// Vertical sash: the list sits in the top half and the stacked topic pane in the bottom
		// half, split equally by the 5:5 weights set below.
		SashForm secondComposite = new SashForm(parentComp, SWT.VERTICAL);
		GridData seconCompData = new GridData(GridData.FILL_BOTH);
		secondComposite.setLayoutData(seconCompData);
		GridLayout sashLayout = new GridLayout();
		sashLayout.numColumns = 1;
		sashLayout.marginWidth = 0;
		sashLayout.marginHeight = 0;
		secondComposite.setLayout(sashLayout);

		Composite viewComp = formToolkit.createComposite(secondComposite,
				SWT.NONE);
		formToolkit.paintBordersFor(viewComp);
		GridLayout viewCompLayout = new GridLayout(1, false);
		viewCompLayout.marginWidth = 0;
		viewComp.setLayout(viewCompLayout);

		// Adding Search box
		filter = new DiscussionListFilter();
		// Typing in the search box calls modifyText, which pushes the text into the filter and
		// refreshes the tree.
		filterText = new QuickSearch(viewComp, SWT.NONE);
		filterText
				.setText(Messages.getString("DiscussionToolEditor.SearchDiscussionTopics")); //$NON-NLS-1$
		filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filterText.addModifyListener(this);

		// SWT.MULTI allows several topics to be selected at once, which is why selectedTopics is a
		// list.
		discussionList = new TreeViewer(viewComp, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		formToolkit.adapt(discussionList.getControl(), true, true);

		discussionList.getTree().setLinesVisible(true);
		discussionList.getTree().setHeaderVisible(true);

		discussionList.addSelectionChangedListener(this);

		discussionList.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = ((IStructuredSelection) event.getSelection());
				// Opens a topic only when exactly one row is double-clicked, and remembers it in
				// the topic field.
				if (selection.size() == 1) {
					Object obj = selection.getFirstElement();
					topic = (IDiscussionTopic) obj;
					openTopicWidgetSelected(topic);
				}
			}
		});

		// On an empty selection this disables delete as well as reply; the main selectionChanged
		// disables only reply. The listener reads action fields that are created later in
		// createActions, so no selection event may fire before that.
		discussionList
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection selection = (IStructuredSelection) event
								.getSelection();
						if (selection.size() == 0) {
							addResponseAction.setEnabled(false);
							deleteTopicAction.setEnabled(false);
						}
					}
				});

		discussionList.addFilter(filter);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		discussionList.getControl().setLayoutData(gd);

		// Must run after the tree exists, because it sets the tree's providers and input.
		fillControls();

		bottom = formToolkit.createComposite(secondComposite, SWT.NONE);
		stackLayout = new StackLayout();
		bottom.setLayout(stackLayout);

		// Both panes are created in the same stacked parent, and only the topControl is visible;
		// the viewer starts on top.
		topicViewer = new DiscussionTopicViewer(this, bottom, SWT.NONE);
		topicEditor = new DiscussionTopicEditor(this, bottom, SWT.NONE);
		formToolkit.adapt(topicViewer);
		formToolkit.adapt(topicEditor);
		stackLayout.topControl = topicViewer;
		secondComposite.setWeights(new int[] { 5, 5 });

		// Register the context menu
		getSite().setSelectionProvider(discussionList);
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing and rebuilt by menuAboutToShow.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		getSite().registerContextMenu(menuMgr, discussionList);
		fContextMenu = menuMgr.createContextMenu(discussionList.getTree());
		discussionList.getTree().setMenu(fContextMenu);

		// createActions must come before the enabling lines below, since those dereference the
		// action fields it fills.
		initDrag();
		createActions();
		discussionList.setSelection(null);

		// Enabling Permissions
		addTopicAction.setEnabled(addTopicPermission);
		// Delete starts enabled from the permission alone, and selection events adjust it
		// afterwards.
		deleteTopicAction.setEnabled(deleteTopicPermission);

		// Topics are highlighted under the key SPACES/<space id>/TOOLS/<tool id>/TOPICS/. dispose
		// rebuilds the same string to unregister, so both must change together.
		HighLightManager.getInstance().register(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID()
						+ "/TOPICS/", this);
	}

	public void showViewControl() {
		// A StackLayout only shows a new topControl after layout() is called on its parent.
		stackLayout.topControl = topicViewer;
		bottom.layout();
	}

	public void showEditControl() {
		stackLayout.topControl = topicEditor;
		bottom.layout();
	}

	public void initDrag() {
		// Drag source only: the tree selection is offered as a local selection transfer for copy,
		// move or link.
		int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		Transfer[] transfers = new Transfer[] { LocalSelectionTransfer
				.getTransfer() };
		TransferDragSourceListener[] dragListeners = new TransferDragSourceListener[] { new SelectionTransferDragAdapter(
				discussionList) };
		discussionList.addDragSupport(ops, transfers,
				new CollaberViewerDragAdapter(discussionList, dragListeners));
	}

	public void modifyText(ModifyEvent e) {
		// Each change refilters the whole tree with a full refresh.
		filter.setFilter(((Text) e.getSource()).getText());
		discussionList.refresh();
	}

	/**
	 * Extra filters from callers are added beside the quick-search filter, and all filters apply
	 * together.
	 */
	public void addFilter(ViewerFilter filter) {
		discussionList.addFilter(filter);
	}

	public void removeFilter(ViewerFilter filter) {
		discussionList.removeFilter(filter);
	}

	public void refresh() {
		discussionList.refresh();
	}

	public void addResponse() {
		// The reply is created before the dialog opens but is added to the tool only on OK. This
		// relies on a single selected topic, which is the only case where selectionChanged enables
		// the response action.
		IDiscussionTopic response = tool.createReply(selectedTopic);
		responseDialog = new ResponseDialog(response, selectedTopic,
				getSite().getShell());
		responseDialog.setBlockOnOpen(true);
		int code = responseDialog.open();
		if (code == Window.OK) {
			tool.addNewResponse(response);
			refresh();
		}
	}

	public void deleteTopic() {
		// With no top-level topics nothing happens, not even the prompt. Otherwise, after a YES
		// answer, every element in selectedTopics is deleted in order.
		if (tool.getTopics().length > 0) {
			MessageBox dialog = new MessageBox(new Shell(),
					SWT.ICON_WARNING | SWT.YES | SWT.NO);
			dialog.setMessage(Messages
					.getString("DiscussionToolEditor.20")); //$NON-NLS-1$
			dialog.setText(Messages.getString("DiscussionToolEditor.21")); //$NON-NLS-1$
			// open dialog and await user selection
			if (dialog.open() != SWT.YES) {
				return;
			}
			Iterator<Object> itr = selectedTopics.iterator();
			while (itr.hasNext()) {
				IDiscussionTopic eachTopic = (IDiscussionTopic) itr.next();
				tool.deleteTopic(eachTopic);
			}
		}
	}

	protected void openTopicWidgetSelected(IDiscussionTopic topic) {
		// The topic is marked read before the dialog opens, so it stays read even if the dialog is
		// cancelled. On OK the existing topic goes back through addNewTopic.
		topic.setRead(true);
		boolean openExistingTopic = true;
		newTopicDialog = new NewTopicDialog(topic, getSite().getShell(),
				openExistingTopic);
		newTopicDialog.setBlockOnOpen(true);
		int code = newTopicDialog.open();
		if (code == Window.OK) {
			tool.addNewTopic(topic);
		}
	}

	public void addNewTopic() {
		// The tool creates the topic up front, and it is added only when the dialog returns OK.
		IDiscussionTopic topic = tool.createNewTopic();
		newTopicDialog = new NewTopicDialog(topic, getSite().getShell());
		newTopicDialog.setBlockOnOpen(true);
		int code = newTopicDialog.open();
		if (code == Window.OK) {
			tool.addNewTopic(topic);
		}
	}

	private void fillControls() {
		DiscussionListContentProvider contentProvider = new DiscussionListContentProvider();
		discussionList.setContentProvider(contentProvider);
		DiscussionListlabelProvider labelProvider = new DiscussionListlabelProvider(
				discussionList, tool.getID(), true);
		// Labels from the list provider pass through the workbench decorator manager, so
		// registered decorators can alter them.
		discussionList.setLabelProvider(new DecoratingTableLabelProvider(
				labelProvider, PlatformUI.getWorkbench()
						.getDecoratorManager().getLabelDecorator()));
		// Re-reads the tool from the input when it is an IDiscussionTool, and that object also
		// becomes the tree input.
		Object obj = ((ICollaberEditorInput) getEditorInput()).getObject();
		if (obj instanceof IDiscussionTool) {
			tool = (IDiscussionTool) obj;
		}
		discussionList
				.setInput(((ICollaberEditorInput) getEditorInput()).getObject());
		discussionList.refresh();
		// Runs after refresh, once the tree items exist to be expanded.
		contentProvider.expandUnReadItems();

	}

	@Override
	public void setFocus() {
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection sel = ((IStructuredSelection) event.getSelection());
		// Example: clicking topic A gives size 1 and loads A into both panes. Ctrl-clicking B as
		// well gives size 2, so selectedTopic becomes null, only the viewer is cleared, and
		// selectedTopics becomes [A, B].
		if (sel.size() == 1) {
			IDiscussionTopic topic = (IDiscussionTopic) sel.getFirstElement();
			// Reselecting the same single topic returns early, leaving the panes and
			// selectedTopics, already [topic], unchanged.
			if (selectedTopic == topic) {
				return;
			}
			selectedTopic = topic;
			addResponseAction.setEnabled(addTopicPermission);
			deleteTopicAction.setEnabled(deleteTopicPermission);
			topicViewer.setTopic(selectedTopic);
			topicEditor.setTopic(selectedTopic);
		} else {
			selectedTopic = null;
			topicViewer.setTopic(null);
			addResponseAction.setEnabled(false);
		}
		// Any change of selection returns the bottom pane to the viewer, dropping the editor from
		// view.
		showViewControl();
		selectedTopics.clear();
		Iterator<Object> itr = sel.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			selectedTopics.add(obj);
		}

	}

	public void widgetSelected(SelectionEvent e) {
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {

	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {

	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Clears the search text and refreshes the tree.
		filterText.setText("");
		discussionList.refresh();
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	@Override
	public Object getEditorObject() {
		return getDiscussionTool();
	}

	@Override
	public String getID() {
		return ID;
	}

	public IDiscussionTool getDiscussionTool() {
		// Reads the tool from the editor input on each call rather than from the tool field.
		ICollaberEditorInput input = (ICollaberEditorInput) getEditorInput();
		return (IDiscussionTool) input.getObject();
	}

	@Override
	public void dispose() {
		// The remove listener and the discussion tool listener added in init are both removed
		// here.
		tool.removeRemoveListener(this);
		tool.removeDiscussionToolListener(this);
		// The key must match the one registered in createPartControl.
		HighLightManager.getInstance().unregister(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID()
						+ "/TOPICS/");
		super.dispose();
	}

	@Override
	public void toolRemoved(ITool tool, IMember member) {
		// Closing an editor must happen on the UI thread, so it is posted. The false argument
		// closes without a save prompt.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				getSite().getPage().closeEditor(
						(IEditorPart) getSite().getPart(), false);
			}
		});
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return discussionList;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// appendToGroup fails for a group the menu lacks, so the named groups are created first.
		createStandardGroups(manager);
		manager.appendToGroup("group.new", addTopicAction);
		manager.appendToGroup("group.new", addResponseAction);
		manager.appendToGroup("group.organize", fCopyAction);
		manager.appendToGroup("group.organize", fPasteAction);
		manager.appendToGroup("group.organize", deleteTopicAction);
		manager.appendToGroup("group.organize", closeTopicAction);
		manager.appendToGroup("group.organize", fMarkAction);
	}

	private void createStandardGroups(IMenuManager menu) {
		// The menu is emptied before each showing, so this normally adds the groups, and the check
		// stops a second set being added.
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

	protected void createActions() {
		IWorkbenchPartSite site = getSite();

		addTopicAction = new AddNewTopicAction(site,
				Messages.getString("DiscussionToolEditor.AddNewTopic")); //$NON-NLS-1$
		addTopicAction.setEditor(this);
		setAction("Add New Topic", addTopicAction); //$NON-NLS-1$

		addResponseAction = new AddResponseAction(site,
				Messages.getString("DiscussionToolEditor.AddResponse")); //$NON-NLS-1$
		addResponseAction.setEditor(this);
		setAction("Add Response", addResponseAction); //$NON-NLS-1$
		addResponseAction.setEnabled(false);

		// Copy and paste share one clipboard, and paste is bound to this tool. Both start disabled
		// until their selection listeners enable them.
		Clipboard fClipboard = new Clipboard(site.getShell().getDisplay());
		fPasteAction = new PasteAction(site, fClipboard, tool);
		fPasteAction.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_PASTE);
		fPasteAction.setEnabled(false);
		setAction(ActionFactory.PASTE.getId(), fPasteAction);
		fCopyAction = new CopyToClipboardAction(site, fClipboard);
		fCopyAction
				.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
		fCopyAction.setEnabled(false);
		setAction(ActionFactory.COPY.getId(), fCopyAction);
		
		
		deleteTopicAction = new DeleteTopicAction(site,
				Messages.getString("DiscussionToolEditor.DeleteTopic")); //$NON-NLS-1$
		deleteTopicAction.setEditor(this);
		setAction("Delete Topic", deleteTopicAction); //$NON-NLS-1$

		closeTopicAction = new CloseTopicAction(site,
				Messages.getString("DiscussionToolEditor.CloseTopic")); //$NON-NLS-1$
		closeTopicAction.setEditor(this);
		setAction("Close Topic", closeTopicAction); //$NON-NLS-1$

		fMarkAction = new MarkReadAction(site);
		setAction("Mark Action", fMarkAction);

		// deleteTopicAction is not added here; its enabling comes from this editor's own selection
		// handlers.
		discussionList.addSelectionChangedListener(addTopicAction);
		discussionList.addSelectionChangedListener(addResponseAction);
		discussionList.addSelectionChangedListener(fMarkAction);
		discussionList.addSelectionChangedListener(closeTopicAction);
		discussionList.addSelectionChangedListener(fPasteAction);
		discussionList.addSelectionChangedListener(fCopyAction);
	}

	@Override
	public ISpace getSpace() {
		return tool.getSpace();
	}

	public void closeTopic() {
		// Uses the same guard as deleteTopic, but there is no prompt and no refresh. Each selected
		// topic just gets its status set.
		if (tool.getTopics().length > 0) {
			Iterator<Object> itr = selectedTopics.iterator();
			while (itr.hasNext()) {
				IDiscussionTopic eachTopic = (IDiscussionTopic) itr.next();
				// status 2 marks the topic as closed
				eachTopic.setStatus((short) 2);
			}
		}
	}

	@Override
	public void toolModified(final ITool tool, String property) {
		// Only the info property renames the editor tab, and property must not be null for equals
		// to be called on it.
		if (property.equals("info")) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					DiscussionToolEditor.this.setPartName(tool.getName());
				}
			});
		}
	}

	@Override
	public void topicAdded(IDiscussionTopic topic, IContact contact) {
	}

	@Override
	public void topicModified(final IDiscussionTopic topic, String property,
			IContact contact) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Re-renders only when the viewer is still alive, the changed topic is the
				// selected one by identity, and the viewer is on top, so an open editor pane is
				// not overwritten.
				if (!topicViewer.isDisposed() && selectedTopic == topic
						&& stackLayout.topControl == topicViewer) {
					topicViewer.setTopic(topic);
				}
			}
		});
	}

	@Override
	public void topicRemoved(IDiscussionTopic topic, IContact contact) {

	}

	@Override
	public Object highlight(String[] id) {
		// id[0] is a topic id, and an empty array fails here. Setting the selection fires
		// selectionChanged, which loads the topic into the viewer.
		IDiscussionTopic topic = tool.getTopic(id[0]);
		if (topic != null) {
			discussionList.setSelection(new StructuredSelection(topic));
		}
		// Example: ["t1"] selects t1 and returns it, while ["t1","x"] selects t1 but returns null.
		return id.length > 1 ? null : topic;
	}
}
