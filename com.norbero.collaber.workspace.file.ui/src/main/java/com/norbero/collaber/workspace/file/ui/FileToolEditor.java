/*
 * Provides the editor for a shared file tool, with a folder tree on the left and a filterable
 * table of the selected folder's files on the right. The tree's selection sets the table's input
 * through selectionChanged. Focus on either viewer makes that viewer the site's selection
 * provider. One set of actions, built in createActions, is fed selection by both viewers and
 * shared by both context menus. Files opened locally through the FileOpener are checked each time
 * the workbench window is activated, and local edits are sent back as a new revision or as a
 * separate copy. The editor registers itself with the tool and the HighLightManager, and dispose
 * undoes those registrations.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.FileOpener;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.ui.actions.CopyToClipboardAction;
import com.norbero.collaber.ui.actions.DeleteAction;
import com.norbero.collaber.ui.actions.MarkReadAction;
import com.norbero.collaber.ui.actions.OpenAction;
import com.norbero.collaber.ui.actions.PasteAction;
import com.norbero.collaber.ui.actions.RenameAction;
import com.norbero.collaber.ui.decorators.DecoratingTableLabelProvider;
import com.norbero.collaber.ui.dnd.CollaberViewerDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDragAdapter;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.ui.widgets.QuickSearch;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;
import com.norbero.collaber.workspace.file.IFileToolListener;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.util.DelegatingDropAdapter;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This is the Editor part for the File Tool
 * 
 */
public class FileToolEditor extends BasicToolEditor implements
		IMenuListener, IFilterSupportedEditor, ModifyListener,
		IToolRemoveListener, ISpacePart, MouseListener,
		IFileToolListener, ISelectionChangedListener, IHighlighter {

	/**
	 * Editor id returned by getID.
	 */
	static final String ID = "com.norbero.collaber.workspace.fileeditor";
	private FilesListTableContentProvider contentProvider;
	private FilesListTableLabelProvider labelProvider;
	private TableViewer tableviewer;
	private Menu fContextMenu;
	private AddFilesAction addFilesAction;
	private SaveFileAction saveFileAction;
	private TextFieldFilter nameFilter;
	private PasteAction fPasteAction;
	private CopyToClipboardAction fCopyAction;
	private OpenAction fOpenAction;
	private RenameAction fRenameAction;
	private DeleteAction fDeleteAction;
	private MarkReadAction fMarkAction;
	/**
	 * Set in init from the editor input, and used by nearly every method afterwards, so init must
	 * run before createPartControl.
	 */
	private IFileTool tool;
	private QuickSearch filterText;
	private DeleteAction deleteFileAction;
	/**
	 * Keeps the files opened into local temporary files, which updateFiles later queries to send
	 * back edits.
	 */
	private FileOpener opener = new FileOpener();
	private TreeViewer treeviewer;
	private FolderListLabelProvider folderLabelProvider;
	private FolderListContentProvider folderListContentProvider;
	private CreateFolderAction fNewFolderAction;
	/**
	 * Set by selectionChanged to the selected tree folder, or to the root when nothing is
	 * selected.
	 */
	private IFile activeFolder;
	private Menu folderContextMenu;
	private ShowRevisionsAction showRevisionsAction;
	/**
	 * Kept so dispose can remove it. It stays null if createPartControl never ran.
	 */
	private IWindowListener windowListener;
	private IPartListener partListener;

	/**
	 * Nothing is ever dirty here, because edits are sent back through updateFiles and the actions
	 * rather than through the editor save cycle.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Reads the tool again from the editor input instead of the cached field. Both values come
	 * from the same FileEditorInput set in init.
	 */
	public IFileTool getFileTool() {
		FileEditorInput input = (FileEditorInput) getEditorInput();
		return (IFileTool) input.getObject();
	}

	/**
	 * The input must be a FileEditorInput that wraps an IFileTool, or the casts fail. Registering
	 * as remove and file-tool listener is what makes toolRemoved, fileDeleted and toolModified get
	 * called.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setInput(input);
		setSite(site);
		tool = (IFileTool) ((FileEditorInput) input).getObject();
		tool.addRemoveListener(this);
		tool.addFileToolListener(this);
		setPartName(input.getName());
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setFocus() {
		// When the table takes focus, its focus listener calls fileViewActivated.
		tableviewer.getTable().setFocus();
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		// Always returns the table, even while the site's provider is the tree (see
		// folderViewActivated).
		return tableviewer;
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Activating this context enables the key bindings declared for it while the editor is
		// active.
		IContextService contextService = (IContextService) getSite()
				.getService(IContextService.class);
		contextService
				.activateContext("com.norbero.collaber.workspace.file.fileEditorContext");

		// TODO need to remove from where its disposed
		final FormToolkit formToolkit = new FormToolkit(parent.getDisplay());

		// Folder tree on the left and file table on the right, sized 1 to 9 by the weights set
		// further down.
		final SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite fComp = new Composite(sash, SWT.NONE);
		GridLayout fLayout = new GridLayout();
		fComp.setLayout(fLayout);

		Label lbFolder = new Label(fComp, SWT.NONE);
		lbFolder.setText(Messages.getString("FileToolEditor.Folders")); //$NON-NLS-1$

		treeviewer = new TreeViewer(fComp, SWT.FULL_SELECTION | SWT.BORDER
				| SWT.V_SCROLL);

		treeviewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

		folderListContentProvider = new FolderListContentProvider();
		folderLabelProvider = new FolderListLabelProvider();

		// Makes this editor's selectionChanged put the chosen folder into the table.
		treeviewer.addSelectionChangedListener(this);
		treeviewer.setContentProvider(folderListContentProvider);
		treeviewer.setLabelProvider(new DecoratingTableLabelProvider(
				folderLabelProvider, PlatformUI.getWorkbench()
						.getDecoratorManager().getLabelDecorator()));
		treeviewer.getTree().setHeaderVisible(false);
		// The tool itself is the tree input. The content provider derives the folder hierarchy
		// from it.
		treeviewer.setInput(tool);
		treeviewer.refresh();
		treeviewer.getControl().addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				folderViewActivated();
			}
		});
		formToolkit.adapt(treeviewer.getControl(), true, true);

		// Because remove-all-when-shown is set, the folder menu starts empty each time and
		// showFolderMenu rebuilds it.
		MenuManager folderMenuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		folderMenuMgr.setRemoveAllWhenShown(true);
		folderMenuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				showFolderMenu(manager);
			}
		});
		folderContextMenu = folderMenuMgr.createContextMenu(treeviewer
				.getControl());
		treeviewer.getTree().setMenu(folderContextMenu);

		Composite comp = new Composite(sash, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		comp.setLayout(layout);
		// Applied to the table below and updated by modifyText on every keystroke in the search
		// field.
		nameFilter = new TextFieldFilter();

		filterText = new QuickSearch(comp, SWT.NONE);
		filterText.setText(Messages.getString("FileToolEditor.SearchForFiles")); //$NON-NLS-1$
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 0));
		filterText.addModifyListener(this);

		final Table table = formToolkit.createTable(comp, SWT.FULL_SELECTION
				| SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		tableviewer = new TableViewer(table);
		tableviewer.getTable().setHeaderVisible(true);
		contentProvider = new FilesListTableContentProvider(this);
		labelProvider = new FilesListTableLabelProvider(tableviewer,
				tool.getID(), FileUIImages.DEFAULT, true);
		tableviewer.setContentProvider(contentProvider);
		tableviewer.setLabelProvider(new DecoratingTableLabelProvider(
				labelProvider, PlatformUI.getWorkbench().getDecoratorManager()
						.getLabelDecorator()));
		tableviewer.getControl().addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				fileViewActivated();
			}
		});
		tableviewer.addFilter(nameFilter);
		// The table starts at the root folder until a tree selection or an open changes its input.
		tableviewer.setInput(tool.getRoot());

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 0);
		table.setLayoutData(gd);

		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		// This editor's menuAboutToShow fills the table menu through fillContextMenu.
		menuMgr.addMenuListener(this);
		fContextMenu = menuMgr.createContextMenu(table);
		tableviewer.getTable().setMenu(fContextMenu);
		sash.setWeights(new int[] { 1, 9 });

		IWorkbenchPartSite site = getSite();
		// Registering both menus lets other plug-ins contribute items into their additions group.
		site.registerContextMenu(menuMgr, tableviewer);

		site.registerContextMenu(folderMenuMgr, treeviewer);
		// The tree is the selection provider until the table first gains focus.
		site.setSelectionProvider(treeviewer);

		// Must come after both viewers exist, because the drag, drop and action listeners are
		// attached to them.
		initDragAndDrop();
		createActions();

		// The listener reacts to the activation of any part, not only this one.
		partListener = new IPartListener() {

			@Override
			public void partOpened(IWorkbenchPart part) {
			}

			@Override
			public void partDeactivated(IWorkbenchPart part) {
			}

			@Override
			public void partClosed(IWorkbenchPart part) {
			}

			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
			}

			@Override
			public void partActivated(IWorkbenchPart part) {
				// Setting the table's current selection again fires a selection-changed event, so
				// the actions listening to it recompute their enabled state.
				tableviewer.setSelection(tableviewer.getSelection());
			}
		};
		getSite().getPage().addPartListener(partListener);

		// When the window regains focus, the user may have finished editing files in an outside
		// program, so selection is refreshed and updateFiles checks for changes.
		windowListener = new IWindowListener() {
					@Override
					public void windowOpened(IWorkbenchWindow window) {
					}

					@Override
					public void windowDeactivated(IWorkbenchWindow window) {
					}

					@Override
					public void windowClosed(IWorkbenchWindow window) {
					}

					@Override
					public void windowActivated(IWorkbenchWindow window) {
						tableviewer.setSelection(tableviewer.getSelection());
						updateFiles();
					}
				};
		this.getSite().getPage().getWorkbenchWindow().getWorkbench()
				.addWindowListener(windowListener);
		// The key is built from the space and tool ids. dispose rebuilds the same string to
		// unregister it, so the two must stay identical.
		HighLightManager.getInstance().register(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID()
						+ "/FILES/", this);
	}

	/**
	 * Also points the paste action's default parent at the folder the table shows. This relies on
	 * createActions having run, which is done by the time the table can take focus.
	 */
	protected void fileViewActivated() {
		getSite().setSelectionProvider(tableviewer);
		IFile file = (IFile) tableviewer.getInput();
		fPasteAction.setDefaultParent(file);
	}

	protected void folderViewActivated() {
		getSite().setSelectionProvider(treeviewer);
	}

	/**
	 * For each file the opener reports as modified, the edit is sent back only with permission.
	 * Because && binds tighter than ||, permission means edit-any, or edit-own together with the
	 * current contact being the file's creator. Without permission nothing is sent and the edit
	 * stays local.
	 */
	protected void updateFiles() {
		for (Object obj : opener.getModified()) {
			IFile ifile = (IFile) obj;
			File file = opener.getTempFile(obj);
			boolean havePermission = tool.getPermission(
					"PERMISSION_EDIT_ANY_FILE").check(
					tool.getIdentityMember())
					|| tool.getPermission(
							"PERMISSION_EDIT_OWN_FILE").check(
							tool.getIdentityMember())
					&& ifile.getCreator().equals(
							getSpace().getIdentityMember().getContact());
			if (havePermission) {
				// If the server copy changed after the local temp file was last written, the local
				// edit goes in beside it as a new file with a derived name instead of overwriting
				// the newer content.
				if (ifile.getLastModifiedDate().after(
						new Date(file.lastModified()))) {
					String fileName = "Copy of"
							+ file.getName()
							+ "("
							+ tool.getSpace().getIdentity().getName()
							+ " copy";
					ifile.getParentFile().addFile(file, fileName);
				} else {
					// Otherwise the user is asked. Only a Yes answer uploads the temp file as a
					// new revision with a note.
					MessageBox msg = new MessageBox(new Shell(), SWT.ICON_ERROR
							| SWT.YES | SWT.NO);
					msg.setMessage(ifile.getName()
							+ Messages.getString("FileToolEditor.FileModifiedMessage")); //$NON-NLS-1$
					msg.setText(Messages.getString("FileToolEditor.Editing") + ifile.getName() + " - " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ Messages.getString("FileToolEditor.Save")); //$NON-NLS-1$
					if (msg.open() == SWT.YES) {
						try {
							String note = askForNote();
							ifile.setContent(file, note);
						} catch (InsufficientPermissionException e) {
							// A permission refusal is only printed, and the remaining files are
							// still processed.
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Cancelling the dialog gives an empty note rather than aborting the save, so the revision is
	 * still stored.
	 */
	private String askForNote() {
		InputDialog dialog = new InputDialog(getSite().getShell(),
				Messages.getString("FileToolEditor.Revisions"), //$NON-NLS-1$
				Messages.getString("FileToolEditor.EnterRevisionDescription"), //$NON-NLS-1$
				"", null); //$NON-NLS-1$
		if (dialog.open() == Window.OK) {
			return dialog.getValue();
		}
		return ""; //$NON-NLS-1$
	}

	private void initDragAndDrop() {
		initDrag();
		initDrop();
	}

	/**
	 * Local selection transfer serves moves within the application, and FileTransfer serves drags
	 * to the desktop. Each viewer's drag adapter receives all four listeners, including those
	 * bound to the other viewer.
	 */
	private void initDrag() {
		// Add support for dragging
		int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;

		Transfer[] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer(),
				FileTransfer.getInstance() };

		TransferDragSourceListener[] dragListeners = new TransferDragSourceListener[] {
				new SelectionTransferDragAdapter(tableviewer),
				new FileTransferDragAdapter(tableviewer),
				new SelectionTransferDragAdapter(treeviewer),
				new FileTransferDragAdapter(treeviewer) };

		tableviewer.addDragSupport(ops, transfers,
				new CollaberViewerDragAdapter(tableviewer, dragListeners));
		treeviewer.addDragSupport(ops, transfers,
				new CollaberViewerDragAdapter(treeviewer, dragListeners));
	}

	/**
	 * One DelegatingDropAdapter holding all four listeners serves both viewers. It forwards an
	 * event to the first added listener that supports the current data type and reports itself
	 * enabled, so the listener order sets precedence.
	 */
	private void initDrop() {
		int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT;
		Transfer[] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer(),
				FileTransfer.getInstance() };

		TransferDropTargetListener[] dropListeners = new TransferDropTargetListener[] {
				new FileToolSelectionTransferDropAdapter(tableviewer, this),
				new FileToolFileTransferDropAdapter(tableviewer, this),
				new FileToolSelectionTransferDropAdapter(treeviewer, this),
				new FileToolFileTransferDropAdapter(treeviewer, this) };

		DelegatingDropAdapter ddropAdaper = new DelegatingDropAdapter();
		ddropAdaper.addDropTargetListener(dropListeners[0]);
		ddropAdaper.addDropTargetListener(dropListeners[1]);
		ddropAdaper.addDropTargetListener(dropListeners[2]);
		ddropAdaper.addDropTargetListener(dropListeners[3]);
		tableviewer.addDropSupport(ops, transfers, ddropAdaper);
		treeviewer.addDropSupport(ops, transfers, ddropAdaper);
	}

	/**
	 * Called for the file table's menu, which was registered with this listener.
	 */
	@Override
	public void menuAboutToShow(IMenuManager manager) {
		fillContextMenu(manager);
	}

	/**
	 * A subset of the table menu, without open, save and revisions. The add-file permission is
	 * checked again each time the menu opens, so the new-file items appear or vanish live.
	 */
	protected void showFolderMenu(IMenuManager manager) {
		createStandardGroups(manager);

		if (tool.getPermission("PERMISSION_ADD_FILE").check( //$NON-NLS-1$
				tool.getIdentityMember())) {
			manager.appendToGroup("group.new", addFilesAction); //$NON-NLS-1$
			manager.appendToGroup("group.new", fNewFolderAction); //$NON-NLS-1$
		}
		manager.appendToGroup("group.organize", fCopyAction); //$NON-NLS-1$
		manager.appendToGroup("group.organize", fPasteAction); //$NON-NLS-1$
		manager.appendToGroup("group.organize", fRenameAction); //$NON-NLS-1$
		manager.appendToGroup("group.organize", fDeleteAction); //$NON-NLS-1$
		manager.appendToGroup("group.organize", fMarkAction); //$NON-NLS-1$
	}

	/**
	 * appendToGroup fails with IllegalArgumentException if the group is missing, so
	 * createStandardGroups must run first.
	 */
	private void fillContextMenu(IMenuManager manager) {
		createStandardGroups(manager);

		if (tool.getPermission("PERMISSION_ADD_FILE").check( //$NON-NLS-1$
				tool.getIdentityMember())) {
			manager.appendToGroup("group.new", addFilesAction); //$NON-NLS-1$
			manager.appendToGroup("group.new", fNewFolderAction); //$NON-NLS-1$
		}

		manager.appendToGroup("group.open", fOpenAction); //$NON-NLS-1$
		manager.appendToGroup("group.organize", fCopyAction); //$NON-NLS-1$
		manager.appendToGroup("group.organize", fPasteAction); //$NON-NLS-1$
		manager.appendToGroup("group.organize", fRenameAction); //$NON-NLS-1$
		manager.appendToGroup("group.organize", fDeleteAction); //$NON-NLS-1$
		manager.appendToGroup("group.organize", fMarkAction); //$NON-NLS-1$
		manager.appendToGroup("group.save", saveFileAction); //$NON-NLS-1$
		manager.appendToGroup("group.properties", showRevisionsAction); // $NON-NLS-1$
	}

	/**
	 * Each action is bound to a workbench action id, so the global Copy, Paste, Delete, Rename and
	 * Save As commands route to it while the editor is active. Most actions start disabled and are
	 * enabled by the selection events wired at the end.
	 */
	protected void createActions() {
		IWorkbenchPartSite site = getSite();

		addFilesAction = new AddFilesAction(this, site,
				Messages.getString("FileToolEditor.AddFilesBtn")); //$NON-NLS-1$
		setAction("Add Files", addFilesAction); //$NON-NLS-1$

		saveFileAction = new SaveFileAction(
				Messages.getString("FileToolEditor.SaveFile"), site); //$NON-NLS-1$
		setAction(ActionFactory.SAVE_AS.getId(), saveFileAction);
		saveFileAction.setEnabled(false);

		fOpenAction = new OpenAction(this);
		setAction("Open Files", fOpenAction); //$NON-NLS-1$
		fOpenAction.setEnabled(false);

		// One clipboard is shared by copy and paste, so what one copies the other can paste.
		Clipboard fClipboard = new Clipboard(site.getShell().getDisplay());

		// Paste targets the root until fileViewActivated sets the shown folder as its default
		// parent.
		fPasteAction = new PasteAction(site, fClipboard, tool.getRoot());
		fPasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste"); //$NON-NLS-1$
		fPasteAction.setText(Messages.getString("FileToolEditor.Paste")); //$NON-NLS-1$
		fPasteAction.setEnabled(false);
		setAction(ActionFactory.PASTE.getId(), fPasteAction);

		fCopyAction = new CopyToClipboardAction(site, fClipboard);
		fCopyAction.setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
		fCopyAction.setText(Messages.getString("FileToolEditor.Copy")); //$NON-NLS-1$
		fCopyAction.setEnabled(false);

		setAction(ActionFactory.COPY.getId(), fCopyAction);

		fRenameAction = new RenameAction(site);
		fRenameAction.setActionDefinitionId("org.eclipse.ui.edit.rename"); //$NON-NLS-1$
		fRenameAction.setText(Messages.getString("FileToolEditor.Rename")); //$NON-NLS-1$
		fRenameAction.setEnabled(false);

		setAction(ActionFactory.RENAME.getId(), fRenameAction);

		fDeleteAction = new DeleteAction(site);
		fDeleteAction.setActionDefinitionId("org.eclipse.ui.edit.delete"); //$NON-NLS-1$
		fDeleteAction.setText(Messages.getString("FileToolEditor.Delete")); //$NON-NLS-1$
		setAction(ActionFactory.DELETE.getId(), fDeleteAction);
		fDeleteAction.setEnabled(false);

		fNewFolderAction = new CreateFolderAction(this, site,
				Messages.getString("FileToolEditor.CreateFolder"), tool); //$NON-NLS-1$
		fNewFolderAction.setText(Messages
				.getString("FileToolEditor.CreateFolder")); //$NON-NLS-1$

		// The localized label doubles as this action's key.
		setAction(Messages.getString("FileToolEditor.CreateFolder"), //$NON-NLS-1$
				fNewFolderAction);

		fMarkAction = new MarkReadAction(site);
		setAction(Messages.getString("FileToolEditor.MarkAction"), fMarkAction); //$NON-NLS-1$

		showRevisionsAction = new ShowRevisionsAction(site);

		// Each listening action recomputes its enablement from the table's selection.
		tableviewer.addSelectionChangedListener(showRevisionsAction);
		tableviewer.addSelectionChangedListener(saveFileAction);
		tableviewer.addSelectionChangedListener(fOpenAction);
		tableviewer.addSelectionChangedListener(fDeleteAction);
		tableviewer.addSelectionChangedListener(fRenameAction);
		tableviewer.addSelectionChangedListener(fCopyAction);
		tableviewer.addSelectionChangedListener(fPasteAction);
		tableviewer.addSelectionChangedListener(fMarkAction);

		// Double-click or Enter in the table opens the selection through handleOpen.
		tableviewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				handleOpen(event);
			}
		});

		// The tree feeds the same action instances, so whichever viewer last changed selection
		// decides their state. Open and revisions listen to the table only.
		treeviewer.addSelectionChangedListener(fDeleteAction);
		treeviewer.addSelectionChangedListener(fRenameAction);
		treeviewer.addSelectionChangedListener(fCopyAction);
		treeviewer.addSelectionChangedListener(fPasteAction);
		treeviewer.addSelectionChangedListener(fMarkAction);
		treeviewer.addSelectionChangedListener(saveFileAction);

	}

	/**
	 * Each selected element that adapts to ICollaberUIAdapter and reports itself openable is
	 * opened. Elements that are not adaptable or have no adapter are skipped.
	 */
	void handleOpen(OpenEvent event) {
		ISelection selection = event.getSelection();
		if (selection instanceof IStructuredSelection) {
			Object[] objs = ((IStructuredSelection) selection).toArray();
			for (Object obj : objs) {
				if (obj instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) obj;
					ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
							.getAdapter(ICollaberUIAdapter.class);
					if (adapter != null && adapter.openable(obj)) {
						adapter.open(getSite().getPart(), obj);
					}
				}
			}
		}
	}

	/**
	 * A folder becomes the table input and is revealed in the tree. For a plain file, its content
	 * is handed to the opener with the file as key, which is what lets updateFiles later find it.
	 * Objects that are not IFile are ignored.
	 */
	public void open(Object obj) {
		if (obj instanceof IFile) {
			IFile file = (IFile) obj;
			if (file.isFolder()) {
				tableviewer.setInput(file);
				selectFolderInTree(file);
			} else {
				InputStream inStream = file.getData();
				opener.openFile(inStream, file.getName(), file);
				treeviewer.refresh();
			}
		}
	}

	/**
	 * The parent is expanded first so that the node exists in the tree before it is selected.
	 * Selecting it fires selectionChanged, which sets the table input to the same folder.
	 */
	public void selectFolderInTree(IFile file) {
		IFile parent = file.getParentFile();
		treeviewer.expandToLevel(parent, TreeViewer.ALL_LEVELS);
		treeviewer.setSelection(new StructuredSelection(file));
	}

	@Override
	public Object getEditorObject() {
		return getFileTool();
	}

	@Override
	public String getID() {
		return FileToolEditor.ID;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// The event source is assumed to be a Text. The refresh re-runs the filters against the
		// new text.
		nameFilter.setFilter(((Text) e.getSource()).getText());
		tableviewer.refresh();
	}

	/**
	 * Adds the groups only into an empty menu. Both menus remove all items when shown, so each
	 * showing gets a fresh set.
	 */
	private void createStandardGroups(IMenuManager menu) {
		if (!menu.isEmpty()) {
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
		menu.add(new Separator("additions")); //$NON-NLS-1$
		menu.add(new Separator("group.properties")); //$NON-NLS-1$
	}

	/**
	 * Filters added from outside apply to the table only, alongside the name filter.
	 */
	@Override
	public void addFilter(ViewerFilter filter) {
		tableviewer.addFilter(filter);
	}

	@Override
	public void removeFilter(ViewerFilter filter) {
		tableviewer.removeFilter(filter);
	}

	@Override
	public void refresh() {
		tableviewer.refresh();
	}

	/**
	 * May be called off the UI thread, so the close is queued on the display thread. The editor
	 * closes without a save prompt.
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
	public void dispose() {
		// Each listener is removed only if createPartControl created it.
		if (windowListener != null) {
			PlatformUI.getWorkbench().removeWindowListener(windowListener);
		}
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
		}
		tool.removeRemoveListener(this);
		HighLightManager.getInstance().unregister(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID()
						+ "/FILES/");
		super.dispose();
	}

	@Override
	public ISpace getSpace() {
		return tool.getSpace();
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
		filterText.setText(""); //$NON-NLS-1$
		this.tableviewer.refresh();
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	@Override
	public void fileAdded(IFile file, IContact contact) {
	}

	/**
	 * If the deleted folder is the one the table shows, the table falls back to the root. The
	 * check runs on the UI thread and compares by identity.
	 */
	@Override
	public void fileDeleted(final IFile file, IContact contact) {
		if (file.isFolder()) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (tableviewer.getInput() == file) {
						tableviewer.setInput(tool.getRoot());
					}
				}
			});
		}
	}

	@Override
	public void fileModified(IFile file, String property, IContact contact) {
	}

	/**
	 * Only the info property renames the editor tab. The parameter here shadows the field.
	 */
	@Override
	public void toolModified(final IFileTool tool, String property) {
		if (property.equals("info")) { //$NON-NLS-1$
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					FileToolEditor.this.setPartName(tool.getName());
				}
			});
		}
	}

	/**
	 * Only the tree reports here. The first element of a selection becomes the table input, and an
	 * empty selection shows the root. The cast assumes tree elements are IFile.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();
		Object obj = selection.getFirstElement();
		if (obj != null) {
			activeFolder = (IFile) obj;
			tableviewer.setInput(obj);
		} else {
			activeFolder = tool.getRoot();
			tableviewer.setInput(tool.getRoot());
		}
	}

	/**
	 * Returns the folder the table shows, which open, highlight and fileDeleted can also change.
	 */
	public IFile getActiveFolder() {
		return (IFile) this.tableviewer.getInput();
	}

	@Override
	public Object highlight(String[] id) {
		// Joins the non-empty segments, each with a leading slash. For example, {"", "docs",
		// "a.txt"} gives "/docs/a.txt", and an empty array looks up "".
		String path = ""; //$NON-NLS-1$
		for (String each : id) {
			if(each.equals("")) { //$NON-NLS-1$
				continue;
			}
			path += "/" + each; //$NON-NLS-1$
		}
		IFile file = tool.getFile(path);
		if (file != null) {
			// A file with a parent has that parent selected in the tree and shown in the table,
			// and the file itself is then selected in the table. A file without a parent is
			// selected in the tree itself. The found file, or null, is returned.
			if (file.getParentFile() != null) {
				treeviewer.setSelection(new StructuredSelection(file
						.getParentFile()));
				tableviewer.setInput(file.getParentFile());
				tableviewer.setSelection(new StructuredSelection(file));
			} else {
				treeviewer.setSelection(new StructuredSelection(file));
			}
		}
		return file;
	}
}
