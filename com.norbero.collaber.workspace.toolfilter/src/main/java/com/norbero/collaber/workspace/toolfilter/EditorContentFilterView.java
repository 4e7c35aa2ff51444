/*
 * Shows, in a searchable tree, the filter elements that plug-ins register for the active editor,
 * and passes the user's picks back to that editor. Filters are read once from the extension
 * registry and grouped by editor id. A part listener attaches the matching filters to whichever
 * filter-supported editor becomes active, adds them to it and hands them to the tree as input; it
 * detaches those of the editor it leaves. Selecting in the tree gives the selection to each active
 * filter and refreshes the editor. The active editor, its object and the filter map are the state
 * these callbacks share.
 */
package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.AbstractEditorContentFilter;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.TextFieldFilter;
import com.norbero.collaber.ui.dnd.CollaberViewerDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDropAdapter;
import com.norbero.collaber.ui.widgets.QuickSearch;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.DelegatingDropAdapter;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

/**
 *Collaber Editor Content Filter View
 */
public class EditorContentFilterView extends ViewPart implements
		ISelectionChangedListener, IPartListener, ModifyListener,
		IMenuListener, MouseListener {

	/**
	 * Shared zero-length array, returned when there are no filters and used as the type hint for
	 * toArray.
	 */
	private static final AbstractEditorContentFilter[] EMPTYARRAY = new AbstractEditorContentFilter[0];
	private QuickSearch filterText;
	private TreeViewer viewer;
	private EditorContentFilterViewContentProvider contentProvider;
	private TextFieldFilter filter;
	/**
	 * Object the active editor returns from getEditorObject; it is handed to each filter's attach.
	 */
	private Object fActiveEditorObject;
	/**
	 * Editor whose filters are attached, or null when none is.
	 */
	private IFilterSupportedEditor fActiveEditor;
	/**
	 * Filters keyed by the editor id given in each extension, in registry order; filled once by
	 * initFilters.
	 */
	private HashMap<String, ArrayList<AbstractEditorContentFilter>> allFilters;
	private Menu fContextMenu;
	private EditorContentFilterActionGroup fActionSet;

	public EditorContentFilterView() {
		allFilters = new HashMap<String, ArrayList<AbstractEditorContentFilter>>();
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 1;
		gl.marginWidth = 1;
		top.setLayout(gl);

		filterText = new QuickSearch(top, SWT.BORDER);
		filterText
				.setText(Messages.getString("EditorContentFilterView.SearchHere")); //$NON-NLS-1$
		GridData textGd = new GridData(GridData.FILL_HORIZONTAL);
		filterText.setLayoutData(textGd);
		filterText.addModifyListener(this);

		viewer = new TreeViewer(top, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		GridData viewerGd = new GridData(GridData.FILL_BOTH);
		viewer.getControl().setLayoutData(viewerGd);

		// The identity is the first input, but the content provider treats anything but a filter
		// array as no input, so the tree starts empty.
		IIdentity identity = CollaberUIPlugin.getIdentity(getSite()
				.getWorkbenchWindow());
		contentProvider = new EditorContentFilterViewContentProvider(viewer,
				identity);

		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		filter = new TextFieldFilter();
		viewer.addFilter(filter);
		viewer.setInput(identity);
		// New input is expanded three levels deep.
		viewer.setAutoExpandLevel(3);
		viewer.addSelectionChangedListener(this);

		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		fContextMenu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(fContextMenu);
		getSite().registerContextMenu(menuMgr, viewer);

		initDragAndDrop();

		// Filters are created only after the viewer exists, because each one's init receives it;
		// makeActions also needs the viewer, which the action group reads from this view.
		initFilters();
		makeActions();
		// The part listener is added before the current editor is loaded; with no active editor
		// the call below returns without change.
		getSite().getPage().addPartListener(this);
		// Loading active editor into view
		IEditorPart part = getSite().getPage().getActiveEditor();
		partActivated(part);
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * Make action
	 */
	private void makeActions() {
		IWorkbenchSite fSite = getSite();

		// Register the viewer as a selection provider
		fSite.setSelectionProvider(viewer);

		fActionSet = new EditorContentFilterActionGroup(this);
		IActionBars actionBars = getViewSite().getActionBars();
		fActionSet.fillActionBars(actionBars);

	}

	/**
	 * Refreshes the viewer.
	 */
	public void refresh() {
		// asyncExec queues the refresh on the UI thread, so callers on any thread can use it;
		// refresh(true) also updates labels.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				viewer.refresh(true);
			}
		});
	}

	/**
	 * Loading filters from plugin.xml
	 */
	private void initFilters() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint ep = registry
				.getExtensionPoint("com.norbero.collaber.workspace.toolfilter.editorContentFilter"); //$NON-NLS-1$
		IExtension[] extensions = ep.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				// Each element is read in its own try block: one that fails to load is printed and
				// skipped, and the rest still load.
				try {
					// Attribute names come from the message bundle; the editor value is the id
					// later matched against the active editor's getID.
					String editor = element
							.getAttribute(Messages.getString("EditorContentFilterView.Editor")); //$NON-NLS-1$
					AbstractEditorContentFilter contentFilter = (AbstractEditorContentFilter) element
							.createExecutableExtension(Messages
									.getString("EditorContentFilterView.Filter")); //$NON-NLS-1$
					// Every filter gets the view's viewer before it is attached to any editor.
					contentFilter.init(viewer);
					ArrayList<AbstractEditorContentFilter> filters = allFilters
							.get(editor);
					// The first filter for an editor creates that editor's list.
					if (filters == null) {
						filters = new ArrayList<AbstractEditorContentFilter>();
						allFilters.put(editor, filters);
					}
					filters.add(contentFilter);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}
	}

	/**
	 * Setup dragAndDrop.
	 */
	private void initDragAndDrop() {
		initDrag();
		initDrop();
	}

	private void initDrag() {
		// Drags carry the tree selection through LocalSelectionTransfer, offering copy, move and
		// link.
		int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		Transfer[] transfers = new Transfer[] { LocalSelectionTransfer
				.getTransfer() };
		TransferDragSourceListener[] dragListeners = new TransferDragSourceListener[] { new SelectionTransferDragAdapter(
				viewer) };
		viewer.addDragSupport(ops, transfers, new CollaberViewerDragAdapter(
				viewer, dragListeners));
	}

	private void initDrop() {
		// Drops also accept DROP_DEFAULT and go through a DelegatingDropAdapter to the single
		// selection drop listener.
		int ops = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK
				| DND.DROP_DEFAULT;
		Transfer[] transfers = new Transfer[] { LocalSelectionTransfer
				.getTransfer() };
		TransferDropTargetListener[] dropListeners = new TransferDropTargetListener[] { new SelectionTransferDropAdapter(
				viewer) };
		DelegatingDropAdapter ddropAdaper = new DelegatingDropAdapter();
		ddropAdaper.addDropTargetListener(dropListeners[0]);
		viewer.addDropSupport(ops, transfers, ddropAdaper);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * sets selection to Current Active Editor, when user selects on Editor
	 * Content filter.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// Without an active editor there are no filters to update.
		if (fActiveEditor == null) {
			return;
		}
		ISelection selection = event.getSelection();
		if (selection == null) {
			return;
		}
		// Each filter decides from the selection what it now lets through; the editor refresh then
		// applies every filter again.
		AbstractEditorContentFilter[] filters = getFilters();
		for (int i = 0; i < filters.length; i++) {
			AbstractEditorContentFilter filter = filters[i];
			filter.setSelection(selection);
		}
		fActiveEditor.refresh();
	}

	/**
	 * Looks up the active editor's id in the filter map; an unknown id or no active editor yields
	 * the empty array, and otherwise a new array filled from the list.
	 */
	private AbstractEditorContentFilter[] getFilters() {
		if (fActiveEditor == null) {
			return EMPTYARRAY;
		}
		String editor = fActiveEditor.getID();
		ArrayList<AbstractEditorContentFilter> filters = allFilters.get(editor);
		if (filters == null) {
			return EMPTYARRAY;
		}
		return filters.toArray(EMPTYARRAY);
	}

	/**
	 * Loading Current Active Editor on the view, when user switch to another
	 * editor
	 */
	public void partActivated(IWorkbenchPart part) {
		// The part is not a filter-supported editor. Non-editors such as other views leave the
		// state as it is, while any other editor clears the view, unless nothing was active or it
		// is the same part.
		if (!isImportant(part)) {
			if (part instanceof IEditorPart) {
				if (fActiveEditor == null
						|| fActiveEditor.equals((Object) part)) {
					return;
				}
				// de attach last attached editor
				AbstractEditorContentFilter[] filters = getFilters();
				for (int i = 0; i < filters.length; i++) {
					AbstractEditorContentFilter filter = filters[i];
					filter.dettach();
				}
			} else {
				return;
			}
			// Moving from a filter-supported editor to a plain one empties the tree.
			fActiveEditor = null;
			fActiveEditorObject = null;
			viewer.setInput(null);
			return;
		}
		// Switching between two filter-supported editors detaches the old editor's filters first;
		// reactivating the same editor changes nothing. For example, going from editor A to editor
		// B detaches A's filters, makes B active, then attaches B's filters and shows them.
		if (fActiveEditor != null && !fActiveEditor.equals((Object) part)) {
			AbstractEditorContentFilter[] filters = getFilters();
			for (int i = 0; i < filters.length; i++) {
				AbstractEditorContentFilter filter = filters[i];
				filter.dettach();
			}
			fActiveEditor = null;
		}
		if (fActiveEditor == null) {
			// getFilters must run after this assignment, since it keys on this editor's id.
			fActiveEditor = (IFilterSupportedEditor) part;
			fActiveEditorObject = fActiveEditor.getEditorObject();
			AbstractEditorContentFilter[] filters = getFilters();
			for (int i = 0; i < filters.length; i++) {
				AbstractEditorContentFilter filter = filters[i];
				// Attach comes before setInput because the content provider copies each filter's
				// getElements when the input changes.
				filter.attach(fActiveEditorObject);
				fActiveEditor.addFilter(filter);
			}
			// The filter array itself becomes the tree input; an editor with no registered filters
			// gives an empty array and an empty tree.
			viewer.setInput(filters);
			return;
		}
		return;
	}

	/**
	 * whether the part is an IEditorPart that supports filters.
	 * 
	 * @param part
	 *            IWorkbenchPart
	 * @return true if part is an IFilterSupportedEditor IEditorPart otherwise
	 *         returns false.
	 */
	protected boolean isImportant(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			if (part instanceof IFilterSupportedEditor) {
				return true;
			}
		}
		return false;
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	/**
	 * Removes the filters from part,which is closed.
	 */
	public void partClosed(IWorkbenchPart part) {
		// Only the active editor closing clears the view; a background one holds no attached filters.
		if (!isImportant(part) || part != fActiveEditor) {
			return;
		}
		// The filters are removed from the closing editor as well as detached, so it no longer
		// holds them.
		if (fActiveEditor != null) {
			AbstractEditorContentFilter[] filters = getFilters();
			for (int i = 0; i < filters.length; i++) {
				AbstractEditorContentFilter filter = filters[i];
				filter.dettach();
				fActiveEditor.removeFilter(filter);
			}
		}
		fActiveEditor = null;
		fActiveEditorObject = null;
		viewer.setInput(null);
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

	/**
	 * carries a search for the text entered on the filter text and
	 * automatically expands tree to level 2 and refreshes the viewer.
	 */
	public void modifyText(ModifyEvent e) {
		// The event source is cast to Text, so this listener expects modify events from a Text
		// widget.
		filter.setFilter(((Text) e.getSource()).getText());
		// Refreshing applies the new search text; expanding to level 2 reveals matches below the
		// top nodes.
		viewer.refresh();
		viewer.expandToLevel(2);
	}

	public void menuAboutToShow(IMenuManager manager) {
		// Hands the current tree selection to the action group before the menu is filled.
		fActionSet.setContext(new ActionContext(getSelection()));
	}

	private ISelection getSelection() {
		return viewer.getSelection();
	}

	/**
	 * removes part listener.
	 */
	public void dispose() {
		// Removing the listener first stops part events from reaching a disposed view.
		getSite().getPage().removePartListener(this);
		if (fActiveEditor != null) {
			AbstractEditorContentFilter[] filters = getFilters();
			for (int i = 0; i < filters.length; i++) {
				// The active editor's filters are detached and removed from it, so the editor
				// keeps none after the view closes.
				filters[i].dettach();
				fActiveEditor.removeFilter(filters[i]);
			}
			fActiveEditor = null;
			fActiveEditorObject = null;
		}
		super.dispose();
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * Whenever user clicks on the filter text then clears the text box and
	 * expands tree to level 2.
	 */
	public void mouseDown(MouseEvent e) {
		// Clears the search text and expands the tree two levels again.
		filterText.setText(""); //$NON-NLS-1$
		viewer.expandToLevel(2);
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Null when no filter-supported editor is active.
	 */
	public Object getActiveEditorObject() {
		return fActiveEditorObject;
	}

}
