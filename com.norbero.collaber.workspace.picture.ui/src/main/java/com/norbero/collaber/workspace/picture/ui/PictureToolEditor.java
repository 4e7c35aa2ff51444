/*
 * Multi-page editor for a picture tool, with a picture page and a list page over the same tool.
 * init takes the tool from the PictureEditorInput, subscribes to its remove and picture events,
 * and makes the editor the site's selection provider. addPages then builds both pages and the
 * actions, and registers the editor for highlights. Selection is relayed: pageChanged attaches the
 * editor to the active page's provider, and selectionChanged re-sends each event, with the editor
 * as source, to the registered listeners, which include the editor's actions. dispose removes the
 * tool subscriptions and the highlight registration, rebuilding the same key.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.FileOpener;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.ui.actions.CopyToClipboardAction;
import com.norbero.collaber.ui.actions.DeleteAction;
import com.norbero.collaber.ui.actions.MarkReadAction;
import com.norbero.collaber.ui.actions.OpenAction;
import com.norbero.collaber.ui.actions.PasteAction;
import com.norbero.collaber.ui.actions.RenameAction;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;
import com.norbero.collaber.workspace.picture.IPictureToolListener;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;

public class PictureToolEditor extends BasicToolFormEditor implements
		IMenuListener, IFilterSupportedEditor, IToolRemoveListener,
		ISelectionProvider, IPageChangedListener, ISelectionChangedListener,
		ISpacePart, IPictureToolListener, IHighlighter {

	final static String ID = "com.norbero.collaber.workspace.pictureeditor";
	protected PictureToolPictureViewPage pictureView;
	protected PictureToolTableViewPage listView;
	private IPictureTool tool;
	private OpenAction fOpenAction;
	private PasteAction fPasteAction;
	private CopyToClipboardAction fCopyAction;
	private RenameAction fRenameAction;
	private Menu fContextMenu;
	private AddPicturesAction addPicturesAction;
	private SavePictureAction savePictureAction;
	private MoveFirstAction moveFirstAction;
	private MoveLastAction moveLastAction;
	private MoveNextAction moveNextAction;
	private MovePreviousAction movePreviousAction;
	private PictureViewAction pictureViewAction;
	private ListViewAction listViewAction;
	private DeleteAction fDeleteAction;
	/**
	 * Selection source of the active page. It stays null until pageChanged runs, so getSelection
	 * and setSelection depend on a page change having happened first.
	 */
	private ISelectionProvider selectionProvider;
	/**
	 * Holds both outside listeners and the editor's own actions, which createActions adds;
	 * selectionChanged notifies each entry.
	 */
	private ListenerList selectionListeners = new ListenerList();
	private MarkReadAction fMarkAction;

	private FileOpener opener = new FileOpener();

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		// The input must be a PictureEditorInput wrapping an IPictureTool; any other input fails
		// here with a ClassCastException.
		tool = (IPictureTool) ((PictureEditorInput) input).getObject();
		tool.addRemoveListener(this);
		tool.addPictureListener(this);

		addPageChangedListener(this);

		// Registering the editor itself, not a page viewer, gives the site one provider that stays
		// fixed while the pages switch underneath it.
		getSite().setSelectionProvider(this);
		this.setPartName(tool.getName());
	}

	@Override
	public void setFocus() {

	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return this;
	}

	@Override
	protected void addPages() {
		// Activating this context while the editor's site is active lets key bindings declared for
		// the picture editor context apply.
		IContextService contextService = (IContextService) this.getSite()
				.getService(IContextService.class);
		contextService
				.activateContext("com.norbero.collaber.workspace.picture.pictureEditorContext");

		pictureView = new PictureToolPictureViewPage(this,
				"com.norbero.collaber.ui.internal.editors.PictureToolPictureViewPage", //$NON-NLS-1$
				Messages.getString("PictureToolEditor.PictureView"), //$NON-NLS-1$
				tool);
		// The picture page subscribes here and unsubscribes in dispose, so the two calls must stay
		// paired.
		tool.addPictureListener(pictureView);

		listView = new PictureToolTableViewPage(
				this,
				"com.norbero.collaber.ui.internal.editors.PictureToolTableViewPage", //$NON-NLS-1$
				Messages.getString("PictureToolEditor.ListView"), tool); //$NON-NLS-1$

		// A failure to add a page is only printed, so the editor goes on with whatever pages were
		// added.
		try {
			addPage(pictureView);
			addPage(listView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.addPages();

		// The names given to setAction in createActions are the keys the action-bar contributor
		// looks up, for example "First" or "List View".
		createActions();

		// Key format is SPACES/<space id>/TOOLS/<tool id>/PICTURES/. For space "s1" and tool "t2"
		// it gives "SPACES/s1/TOOLS/t2/PICTURES/". dispose builds the same string to unregister,
		// so the two builders must change together. Highlight requests under this key reach
		// highlight(String[]).
		HighLightManager.getInstance()
				.register(
						new StringBuilder().append("SPACES/")
								.append(tool.getSpace().getID())
								.append("/TOOLS/").append(tool.getID())
								.append("/PICTURES/").toString(), this);
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {

	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Reads the tool from the current editor input each time, not from the field cached in init.
	 */
	public IPictureTool getTool() {
		return (IPictureTool) ((PictureEditorInput) getEditorInput()).getObject();
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		fillContextMenu(manager);
	}

	@Override
	protected void createActions() {

		IWorkbenchPartSite site = getSite();

		// Each key passed to setAction must equal the id of a RetargetEditorAction in
		// PictureToolEditorActionBarContributor. For example, "Add Files" here pairs with the
		// contributor's "Add Files" toolbar item.
		addPicturesAction = new AddPicturesAction(site,
				Messages.getString("PictureToolEditor.AddPictures")); //$NON-NLS-1$
		addPicturesAction.setEditor(this);
		setAction("Add Files", addPicturesAction);
		// Enablement comes from a permission check for the current identity member. It is checked
		// only once, here; the context menu checks again each time it opens.
		addPicturesAction.setEnabled(tool.getPermission("PERMISSION_ADD_PICTURE").check(tool.getIdentityMember()));

		savePictureAction = new SavePictureAction("Save File", site);
		// Save, open, delete and rename start disabled. They are added to selectionListeners at
		// the end of this method, so relayed selection events reach them.
		savePictureAction.setEnabled(false);
		setAction("Save Files", savePictureAction);

		moveFirstAction = new MoveFirstAction(site, Messages.getString("PictureToolEditor.FirstBtn")); //$NON-NLS-1$
		moveFirstAction.setEditor(this);
		setAction("First", moveFirstAction);

		moveLastAction = new MoveLastAction(site, Messages.getString("PictureToolEditor.LastBtn")); //$NON-NLS-1$
		moveLastAction.setEditor(this);
		setAction("Last", moveLastAction);

		moveNextAction = new MoveNextAction(site, Messages.getString("PictureToolEditor.NextBtn")); //$NON-NLS-1$
		moveNextAction.setEditor(this);
		setAction("Next", moveNextAction);

		movePreviousAction = new MovePreviousAction(site,
				Messages.getString("PictureToolEditor.PreviousBtn")); //$NON-NLS-1$
		movePreviousAction.setEditor(this);
		setAction("Previous", movePreviousAction);

		pictureViewAction = new PictureViewAction(site,
				Messages.getString("PictureToolEditor.PictureViewBtn")); //$NON-NLS-1$
		pictureViewAction.setEditor(this);
		setAction("Picture View", pictureViewAction);

		listViewAction = new ListViewAction(site, Messages.getString("PictureToolEditor.ListViewBtn")); //$NON-NLS-1$
		listViewAction.setEditor(this);
		setAction("List View", listViewAction);

		fOpenAction = new OpenAction(this);
		fOpenAction.setEnabled(false);

		// One clipboard is shared by the paste and copy actions, so both work on the same
		// clipboard instance.
		Clipboard fClipboard = new Clipboard(site.getShell().getDisplay());
		fPasteAction = new PasteAction(site, fClipboard, tool);
		fPasteAction.setText(Messages.getString("PictureToolEditor.Paste")); //$NON-NLS-1$

		fDeleteAction = new DeleteAction(site);
		fDeleteAction.setText(Messages.getString("PictureToolEditor.Delete")); //$NON-NLS-1$
		fDeleteAction.setEnabled(false);
		setAction("Delete", fDeleteAction);

		fCopyAction = new CopyToClipboardAction(site, fClipboard);
		fCopyAction.setText(Messages.getString("PictureToolEditor.Copy")); //$NON-NLS-1$

		fRenameAction = new RenameAction(site);
		fRenameAction.setEnabled(false);
		fRenameAction.setText(Messages.getString("PictureToolEditor.Rename")); //$NON-NLS-1$

		fMarkAction = new MarkReadAction(site);
		setAction("Mark Action", fMarkAction);

		// Binding to the workbench DELETE and RENAME ids routes the global Delete and Rename
		// commands to these actions while this editor is active. updateActionBars pushes the
		// change to the UI.
		IActionBars actionBars = this.getEditorSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				fDeleteAction);
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(),
				fRenameAction);
		actionBars.updateActionBars();

		// Each action added here receives every selection that selectionChanged relays, with the
		// editor as the event source.
		selectionListeners.add(fDeleteAction);
		selectionListeners.add(fRenameAction);
		selectionListeners.add(savePictureAction);
		selectionListeners.add(moveFirstAction);
		selectionListeners.add(moveLastAction);
		selectionListeners.add(moveNextAction);
		selectionListeners.add(movePreviousAction);
		selectionListeners.add(fOpenAction);
		selectionListeners.add(pictureViewAction);
		selectionListeners.add(listViewAction);
		selectionListeners.add(fCopyAction);
		selectionListeners.add(fPasteAction);
	}

	private void fillContextMenu(IMenuManager manager) {

		// Adds the named groups only if the manager is empty, so the appendToGroup calls below can
		// find them.
		createStandardGroups(manager);

		// Permission is checked again each time the menu is about to show, so Add Pictures is
		// listed only if the member is allowed at that moment.
		if (tool.getPermission("PERMISSION_ADD_PICTURE").check(tool.getIdentityMember())) {
			manager.appendToGroup("group.new", addPicturesAction);
		}

		manager.appendToGroup("group.open", fOpenAction);

		manager.appendToGroup("group.organize", fCopyAction);
		manager.appendToGroup("group.organize", fPasteAction);
		manager.appendToGroup("group.organize", fRenameAction);
		manager.appendToGroup("group.organize", fDeleteAction);
		manager.appendToGroup("group.organize", fMarkAction);

		manager.appendToGroup("group.save", savePictureAction);
		manager.appendToGroup("additions", pictureViewAction);
		manager.appendToGroup("additions", listViewAction);
	}

	private void createStandardGroups(IMenuManager menu) {

		// A manager that already has items keeps its existing groups unchanged.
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
	 * Filters go to both pages, so switching views keeps the same filtering.
	 */
	public void addFilter(ViewerFilter filter) {
		listView.addFilter(filter);
		pictureView.addFilter(filter);
	}

	public void removeFilter(ViewerFilter filter) {
		listView.removeFilter(filter);
		pictureView.removeFilter(filter);
	}

	public void refresh() {
		listView.refresh();
		pictureView.refresh();
	}

	public Object getEditorObject() {
		return tool;
	}

	public String getID() {
		return ID;
	}

	/**
	 * Closing must run on the UI thread, so it is queued through the default display whichever
	 * thread reports the removal. Passing false closes the editor without a save prompt.
	 */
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
		// Removes the subscriptions made in init and addPages, and the highlight registration,
		// before the base dispose.
		tool.removePictureListener(pictureView);
		tool.removePictureListener(this);
		tool.removeRemoveListener(this);
		pictureView.dispose();
		HighLightManager
				.getInstance()
				.unregister(
						new StringBuilder().append("SPACES/")
								.append(tool.getSpace().getID())
								.append("/TOOLS/").append(tool.getID())
								.append("/PICTURES/").toString());
		super.dispose();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	/**
	 * Delegates to the active page's provider and requires that pageChanged has already set it.
	 */
	public ISelection getSelection() {
		return selectionProvider.getSelection();
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	public void setSelection(ISelection selection) {
		selectionProvider.setSelection(selection);
	}

	/**
	 * On each page switch the editor detaches from the previous provider and attaches to the new
	 * one, so only the visible page feeds selection events. A page of neither type keeps the
	 * previous provider, which is detached and then attached again.
	 */
	public void pageChanged(PageChangedEvent event) {
		Object obj = event.getSelectedPage();

		if (selectionProvider != null)
			selectionProvider.removeSelectionChangedListener(this);

		if (obj instanceof PictureToolPictureViewPage) {
			selectionProvider = pictureView.getSelectionProvider();
		} else if (obj instanceof PictureToolTableViewPage) {
			selectionProvider = listView.getSelectionProvider();
		}
		if (selectionProvider != null)
			selectionProvider.addSelectionChangedListener(this);
	}

	/**
	 * Each listener gets a fresh event whose source is the editor, not the page viewer, so actions
	 * see one source whichever page is active.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		Object[] listeners = selectionListeners.getListeners();

		for (Object listener : listeners) {
			ISelectionChangedListener sl = (ISelectionChangedListener) listener;
			sl.selectionChanged(new SelectionChangedEvent(this, event
					.getSelection()));
		}
	}

	public ISpace getSpace() {
		return tool.getSpace();
	}

	/**
	 * Objects that are not pictures are ignored. If reading the data fails the permission check,
	 * the exception is printed and nothing is opened.
	 */
	public void open(Object obj) {
		if (obj instanceof IPicture) {
			IPicture file = (IPicture) obj;

			try {
				InputStream inStream = file.getData();

				opener.openFile(inStream, file.getName(), file);
			} catch (InsufficientPermissionException e) {
				e.printStackTrace();
			}
		}
	}

	public void addPictures() {
		addPicturesAction.run();
	}

	public void savePictures() {
		savePictureAction.run();
	}

	/**
	 * Toggles by page id: if the active page is the picture page it switches to the list page, and
	 * otherwise to the picture page. It then relays an empty selection, so selection-dependent
	 * actions update as though nothing is selected.
	 */
	protected void changeView() {
		if (getActivePageInstance() instanceof PictureToolPictureViewPage) {
			setActivePage("com.norbero.collaber.ui.internal.editors.PictureToolTableViewPage");
		} else {
			setActivePage("com.norbero.collaber.ui.internal.editors.PictureToolPictureViewPage");
		}
		selectionChanged(new SelectionChangedEvent(this,
				new StructuredSelection()));
	}

	/**
	 * Picture events are not handled by the editor; of the tool listener callbacks, only
	 * toolModified does work.
	 */
	@Override
	public void pictureAdded(IPicture file, IContact contact) {
		// Ignore
	}

	@Override
	public void pictureDeleted(IPicture file, IContact contact) {
		// Ignore
	}

	@Override
	public void pictureModified(IPicture file, String property, IContact contact) {
		// Ignore
	}

	@Override
	public void toolModified(final IPictureTool tool, String property) {
		// Only the "info" property renames the editor tab, and the rename is queued onto the UI
		// thread. The property must not be null.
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
	 * Only the first id element is used, as the picture id. A found picture is selected through
	 * the active page's provider; otherwise null is returned and the selection is left alone.
	 */
	@Override
	public Object highlight(String[] id) {
		IPicture picture = tool.getPicture(id[0]);
		if (picture != null) {
			this.setSelection(new StructuredSelection(picture));
		}
		return picture;
	}
}
