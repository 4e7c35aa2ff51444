/*
 * Shows the spaces of the workbench window's identity in a single-selection tree, under a
 * quick-search field whose text filters the tree. init resolves the identity, and
 * createPartControl later uses it for the action group and as the viewer input. createPartControl
 * builds the widgets and providers, drag and drop and the SpaceViewActionGroup in a fixed order.
 * Context-menu, double-click, open, key and action-bar work is all forwarded to that group. The
 * view registers with HighLightManager under "SPACES/" so highlight requests can select and open a
 * space by id, and it unregisters on dispose.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.TextFieldFilter;
import com.norbero.collaber.ui.dnd.CollaberViewerDragAdapter;
import com.norbero.collaber.ui.dnd.FileTransferDropAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDropAdapter;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.ui.widgets.QuickSearch;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.DelegatingDropAdapter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

public class SpaceView extends ViewPart implements IMenuListener,
		IPropertyChangeListener, IAdaptable, ModifyListener, MouseListener,
		IHighlighter {
	/**
	 * Null until createPartControl runs, which is why propertyChange checks it before doing
	 * anything.
	 */
	private TreeViewer fViewer;
	private Action doubleClickAction;

	public static final String Id = "com.norbero.collaber.ui.views.SpaceView";

	@Override
	public void dispose() {
		// The key must equal the one passed to register at the end of createPartControl, or the
		// stale registration would keep pointing at a disposed view.
		HighLightManager.getInstance().unregister("SPACES/");
		super.dispose();
	}

	static final String TAG_SELECTION = "selection"; //$NON-NLS-1$

	/**
	 * Tag for expanded elements.
	 */
	static final String TAG_EXPANDED = "expanded"; //$NON-NLS-1$

	/**
	 * Tag for an element.
	 */
	static final String TAG_ELEMENT = "element"; //$NON-NLS-1$

	/**
	 * Tag for the path of an object.
	 */
	static final String TAG_PATH = "path"; //$NON-NLS-1$

	/**
	 * Tag for the vertical position.
	 */
	static final String TAG_VERTICAL_POSITION = "verticalPosition"; //$NON-NLS-1$

	/**
	 * Tag for the horizontal position.
	 */
	static final String TAG_HORIZONTAL_POSITION = "horizontalPosition"; //$NON-NLS-1$

	/**
	 * Tag for the filters.
	 */
	static final String TAG_FILTERS = "filters"; //$NON-NLS-1$

	/**
	 * Tag for a filter.
	 */
	static final String TAG_FILTER = "filter"; //$NON-NLS-1$

	/**
	 * Tag for the layout.
	 * 
	 */
	static final String TAG_LAYOUT = "layout"; //$NON-NLS-1$

	/**
	 * Tag for the saved state (memento).
	 */
	static final String SETTING_MEMENTO = "memento"; //$NON-NLS-1$

	private static final String OBJECT_SELECTION = "SpaceView.SELECTION"; //$NON-NLS-1$

	private WorkbenchLabelProvider fLabelProvider;
	private SpaceViewContentProvider fContentProvider;
	private SpaceViewActionGroup fActionSet;
	private Menu fContextMenu;

	private int order = 1;
	private QuickSearch filterText;
	private TextFieldFilter filter;
	/**
	 * Set in init and not changed afterwards; it serves as the tree input, the copy/cut/paste
	 * parent and the lookup root for highlight.
	 */
	private IIdentity identity;

	/**
	 * The constructor.
	 */
	public SpaceView() {
	}

	public TreeViewer getTreeViewer() {
		return fViewer;
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// Zero margins let the search field and the tree reach the edges of the view.
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		top.setLayout(gl);
		filterText = new QuickSearch(top, SWT.BORDER);
		// The prompt text is set before the modify listener is attached, so it never reaches the
		// filter.
		filterText.setText(Messages.getString("SpaceView.SearchSpaceToolsTxt")); //$NON-NLS-1$
		GridData textGd = new GridData(GridData.FILL_HORIZONTAL);
		filterText.setLayoutData(textGd);
		filterText.addModifyListener(this);

		// SWT.SINGLE keeps the selection to at most one element, which matches every handler here
		// reading only getFirstElement.
		fViewer = new TreeViewer(top, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER);
		GridData viewerGd = new GridData(GridData.FILL_BOTH
				| GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL);
		fViewer.getControl().setLayoutData(viewerGd);

		setProviders();
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// With remove-all-when-shown the menu is emptied before each display and rebuilt in
		// menuAboutToShow.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		fContextMenu = menuMgr.createContextMenu(fViewer.getTree());
		fViewer.getTree().setMenu(fContextMenu);
		IWorkbenchPartSite site = getSite();
		site.registerContextMenu(menuMgr, fViewer);
		// This must come before makeActions, because the action group's constructor adds its
		// mark-read action as a listener on the site's selection provider.
		site.setSelectionProvider(fViewer);
		initDragAndDrop();
		makeActions();
		// The input is set only after the content provider and filter are installed, so the first
		// fill is already filtered.
		fViewer.setInput(identity);

		initKeyListener();
		fViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				fActionSet.handleDoubleClick(event);
			}
		});
		fViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				fActionSet.handleOpen(event);
			}
		});
		// Everything is expanded after the input is set, so every level is visible at first.
		fViewer.expandAll();
		fillActionBars();
		top.layout();
		// Registration comes last, so a highlight request never finds the view before fViewer
		// exists.
		HighLightManager.getInstance().register("SPACES/", this);
	}

	private void fillActionBars() {
		IActionBars actionBars = getViewSite().getActionBars();
		fActionSet.fillActionBars(actionBars);
	}

	private void initKeyListener() {
		fViewer.getControl().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				fActionSet.handleKeyEvent(event);
			}
		});
	}

	private void setProviders() {
		// The content provider gets the view itself, and setViewOrder later delegates to it.
		fContentProvider = new SpaceViewContentProvider(this);
		fViewer.setContentProvider(fContentProvider);
		fLabelProvider = new WorkbenchLabelProvider();
		// The plain workbench labels are wrapped with the workbench's label decorator, so
		// registered decorators apply to tree items.
		fViewer.setLabelProvider(new DecoratingLabelProvider(fLabelProvider,
				PlatformUI.getWorkbench().getDecoratorManager()
						.getLabelDecorator()));
		filter = new TextFieldFilter();
		fViewer.addFilter(filter);

	}

	private void initDragAndDrop() {
		initDrag();
		initDrop();
	}

	private void initDrag() {
		int ops = DND.DROP_COPY | DND.DROP_LINK | DND.DROP_MOVE;
		Transfer[] transfers = new Transfer[] {
				LocalSelectionTransfer.getTransfer(),
				FileTransfer.getInstance() };
		TransferDragSourceListener[] dragListeners = new TransferDragSourceListener[] {
				new SelectionTransferDragAdapter(fViewer),
				new FileTransferDragAdapter(fViewer) };
		// Each drag goes through CollaberViewerDragAdapter, which gets the viewer and both
		// per-transfer listeners: local selection first, file second.
		fViewer.addDragSupport(ops, transfers, new CollaberViewerDragAdapter(
				fViewer, dragListeners));
	}

	private void initDrop() {
		// Unlike drag, drop also accepts DROP_DEFAULT, the operation reported when the user
		// presses no modifier key.
		int ops = DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT
				| DND.DROP_MOVE;
		Transfer[] transfers = new Transfer[] {
				LocalSelectionTransfer.getTransfer(),
				FileTransfer.getInstance() };
		TransferDropTargetListener[] dropListeners = new TransferDropTargetListener[] {
				new SelectionTransferDropAdapter(fViewer),
				new FileTransferDropAdapter(fViewer) };
		// DelegatingDropAdapter hands each drop to the added listener that supports the current
		// transfer type, so the selection and file adapters can share one drop target.
		DelegatingDropAdapter ddropAdaper = new DelegatingDropAdapter();
		ddropAdaper.addDropTargetListener(dropListeners[0]);
		ddropAdaper.addDropTargetListener(dropListeners[1]);
		fViewer.addDropSupport(ops, transfers, ddropAdaper);
	}

	private void makeActions() {
		// The identity is passed as the parent argument the group forwards to its copy/cut/paste
		// subgroup.
		fActionSet = new SpaceViewActionGroup(this, identity);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		fViewer.getControl().setFocus();
	}

	TreeViewer getViewer() {
		return fViewer;
	}

	@Override
	public void menuAboutToShow(IMenuManager menu) {
		// The named groups have to exist before fillContextMenu appends to them. The context is
		// set only for the fill and then cleared, so the group does not keep a stale selection.
		fActionSet.createStandardGroups(menu);
		fActionSet.setContext(new ActionContext(getSelection()));
		fActionSet.fillContextMenu(menu);
		fActionSet.setContext(null);

	}

	private ISelection getSelection() {
		return fViewer.getSelection();
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Property events can arrive before createPartControl has built the viewer.
		if (fViewer == null) {
			return;
		}

		boolean refreshViewer = false;

		// Only this one property rebuilds the action bars and refreshes the tree; every other
		// property is ignored.
		if ("org.eclipse.jdt.ui.packages.cuchildren".equals(event //$NON-NLS-1$
				.getProperty())) {
			fActionSet.updateActionBars(getViewSite().getActionBars());
			refreshViewer = true;
		}

		if (refreshViewer) {
			fViewer.refresh();
		}
	}

	public String getFrameName(Object input) {
		// Returns the IWorkbenchAdapter label of an adaptable input, and null for null or
		// non-adaptable input.
		if (input != null && input instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) input;
			IWorkbenchAdapter adapter = (IWorkbenchAdapter) adaptable
					.getAdapter(IWorkbenchAdapter.class);
			return adapter.getLabel(input);
		}
		return null;
	}

	public IAccount getAccount() {
		return CollaberUIPlugin.getAccount();
	}

	public void modifyText(ModifyEvent e) {
		// The filter takes the field's full current text; refresh reapplies it, and expandAll then
		// shows matches inside collapsed branches.
		filter.setFilter(((Text) e.getSource()).getText());
		fViewer.refresh();
		fViewer.expandAll();
	}

	public void mouseDoubleClick(MouseEvent e) {

	}

	public void mouseDown(MouseEvent e) {
		// Clears the search field and expands the whole tree again.
		filterText.setText("");
		fViewer.expandAll();
	}

	public void mouseUp(MouseEvent e) {

	}

	public void setViewOrder(int type) {
		// The action group's view-by entries use the codes 0, 2, 3 and 4.
		fContentProvider.setViewOrder(type);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// The workbench calls init before createPartControl, so the identity is ready when the
		// viewer input and action group are created.
		identity = CollaberUIPlugin.getIdentity(getSite().getWorkbenchWindow());
	}

	@Override
	public Object highlight(String[] id) {
		// id[0] is looked up as a space id, so an empty array throws. A space that is found is
		// selected and, if it adapts to ICollaberUIAdapter, opened with this view as the part.
		ISpace sp = identity.getSpace(id[0]);
		if (sp != null) {
			fViewer.setSelection(new StructuredSelection(sp));
			ICollaberUIAdapter adpt = (ICollaberUIAdapter) sp
					.getAdapter(ICollaberUIAdapter.class);
			if (adpt != null) {
				adpt.open(this, sp);
			}
		}
		// The space is returned only for a one-element id. For example, {"s"} returns the found
		// space, while {"s", "x"} returns null even when the space was found and selected.
		return id.length > 1 ? null : sp;
	}
}
