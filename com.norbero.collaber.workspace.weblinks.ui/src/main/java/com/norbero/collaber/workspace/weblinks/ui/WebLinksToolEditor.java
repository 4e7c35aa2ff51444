package com.norbero.collaber.workspace.weblinks.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.actions.DeleteAction;
import com.norbero.collaber.ui.decorators.DecoratingTableLabelProvider;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.ui.BasicToolEditor;
import com.norbero.collaber.workspace.weblinks.IWebLink;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;
import com.norbero.collaber.workspace.weblinks.IWebLinksToolListener;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Web links tool editor: the tool's links in a table above a browser. Opening a link shows its
 * page in the browser; while browsing together the browser's location goes to the members and
 * theirs is followed. The editor follows the tool's link events and closes when the tool is
 * removed.
 */
public class WebLinksToolEditor extends BasicToolEditor implements
		IFilterSupportedEditor, IWebLinksToolListener, IToolRemoveListener,
		IMenuListener {

	/**
	 * Columns of the links table: title, URL, tags, creator and created date (field indexes 0 to
	 * 4, in the order of allFieldNames).
	 */
	private class WebLinksLabelProvider extends CustomizableTableLabelProvider {
		/**
		 * Header order is the field index used by getFieldText and compareField.
		 */
		private String[] allFieldNames = new String[] {
				Messages.getString("WebLinksToolEditor.Title"),
				Messages.getString("WebLinksToolEditor.Url"),
				Messages.getString("WebLinksToolEditor.Tags"),
				Messages.getString("WebLinksToolEditor.CreatedBy"),
				Messages.getString("WebLinksToolEditor.CreatedOn") };

		/**
		 * All five columns are shown until the user changes them.
		 */
		private int[] defaultFields = new int[] { 0, 1, 2, 3, 4 };

		public WebLinksLabelProvider(TableViewer viewer, String identifier) {
			super(viewer, identifier, true);
			init();
		}

		/**
		 * Dates compare as dates; the other fields by their text, ignoring case.
		 */
		protected int compareField(int field, Object e1, Object e2) {
			// Field 4 is shown in locale format, which does not sort chronologically as text, so
			// dates compare as Date values.
			if (field == 4) {
				return ((IWebLink) e1).getCreatedDate().compareTo(
						((IWebLink) e2).getCreatedDate());
			}
			return getFieldText(e1, field).compareToIgnoreCase(
					getFieldText(e2, field));
		}

		protected String[] getAllFieldNames() {
			return allFieldNames;
		}

		protected int[] getDefaultFields() {
			return defaultFields;
		}

		protected Image getFieldImage(Object element, int field) {
			return null;
		}

		protected int getFieldLength(int field) {
			// The URL column starts at 250 pixels, the others at 120.
			return field == 1 ? 250 : 120;
		}

		protected String getFieldText(Object element, int field) {
			IWebLink link = (IWebLink) element;
			switch (field) {
			case 0:
				// Null titles and tags show as empty, so the text comparison in compareField never
				// meets null.
				return link.getTitle() == null ? "" : link.getTitle();
			case 1:
				return link.getUrl();
			case 2:
				return link.getTags() == null ? "" : String.join(", ",
						link.getTags());
			case 3:
				return link.getCreator().getAlaise();
			case 4:
				return MessageFormat.format("{0,date} {0,time}",
						link.getCreatedDate());
			default:
				return "";
			}
		}
	}

	/**
	 * Editor id, as registered in plugin.xml and named by the tool filter's contributions.
	 */
	static final String ID = "com.norbero.collaber.workspace.weblinkseditor";

	private IWebLinksTool tool;
	private SashForm sashForm;
	private TableViewer viewer;
	private Browser browser;
	private IAction addLinkAction;
	private IAction openLinkAction;
	private DeleteAction deleteLinkAction;
	private IAction browseTogetherAction;
	private IAction hideFavoritesAction;

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Links are kept by the tool as they change, so the editor is never dirty.
	 */
	public boolean isDirty() {
		return false;
	}

	/**
	 * The input must be a WebLinksEditorInput. The listeners added here are removed in dispose.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
		// ClassCastException for any other input type.
		tool = (IWebLinksTool) ((WebLinksEditorInput) input).getObject();
		// Both listeners are removed in dispose; a listener left registered would outlive the
		// editor.
		tool.addRemoveListener(this);
		tool.addWebLinksListener(this);
		setPartName(tool.getName());
	}

	/**
	 * A toolbar of the editor's actions above a vertical sash: the links table on top, the browser
	 * below. "Hide Favorites" gives the browser the whole sash.
	 */
	public void createPartControl(Composite parent) {
		// The base class builds its part first; this editor then adds its own body.
		super.createPartControl(parent);
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayout(new GridLayout());
		ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		toolBar.createControl(body);
		sashForm = new SashForm(body, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer = new TableViewer(sashForm, SWT.FULL_SELECTION | SWT.MULTI
				| SWT.BORDER);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Links are read from the tool on every refresh, so a refresh always shows the tool's
		// current list.
		viewer.setContentProvider((IStructuredContentProvider) input -> ((IWebLinksTool) input)
				.getLinks());
		viewer.setInput(tool);
		viewer.setLabelProvider(new DecoratingTableLabelProvider(
				new WebLinksLabelProvider(viewer, tool.getID()), PlatformUI
						.getWorkbench().getDecoratorManager()
						.getLabelDecorator()));
		viewer.addDoubleClickListener(event -> openLink());
		// Makes the selected links visible to the site, which DeleteAction and the registered menu
		// contributions use.
		getSite().setSelectionProvider(viewer);
		browser = new Browser(sashForm, SWT.BORDER);
		// Only the page's own location is shared; frames inside it are not.
		browser.addLocationListener(LocationListener.changedAdapter(event -> {
			if (event.top) {
				tool.setNavigateLocation(event.location);
			}
		}));
		// Starts at the tool's last shared location.
		browser.setUrl(tool.getNavigateLocation());
		// The table gets 2 parts of the height and the browser 3, for example 200 and 300 pixels
		// of 500.
		sashForm.setWeights(new int[] { 2, 3 });

		// Actions are created after the viewer exists: the delete action listens to its selection.
		createActions();
		for (IAction action : new IAction[] { addLinkAction, openLinkAction,
				deleteLinkAction, browseTogetherAction, hideFavoritesAction }) {
			ActionContributionItem item = new ActionContributionItem(action);
			// Forces the labels to show beside the images.
			item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			toolBar.add(item);
		}
		toolBar.update(true);
		// Applied after the sash and browser exist, from the state the tool keeps.
		showFavorites(!tool.isHideFavorite());

		// The context menu is filled each time it shows; registering it adds the object
		// contributions (Add Tag..., Hide..., Add Comment...) to its additions group.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing; menuAboutToShow refills it.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		table.setMenu(menuMgr.createContextMenu(table));
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Adding a link depends on PERMISSION_ADD_LINK, checked once here; deleting goes through the
	 * link's UI adapter, which checks PERMISSION_DELETE_LINK.
	 */
	protected void createActions() {
		addLinkAction = new Action(Messages
				.getString("WebLinksToolEditor.AddLink"), WebLinksUIImages.NEW) {
			public void run() {
				addLink();
			}
		};
		// Checked only when the editor is built; a later permission change takes effect when the
		// editor is reopened.
		addLinkAction.setEnabled(tool.getPermission("PERMISSION_ADD_LINK")
				.check(tool.getIdentityMember()));
		setAction("Add Link", addLinkAction);
		openLinkAction = new Action(Messages
				.getString("WebLinksToolEditor.OpenLink")) {
			public void run() {
				openLink();
			}
		};
		setAction("Open Link", openLinkAction);
		deleteLinkAction = new DeleteAction(getSite());
		deleteLinkAction.setImageDescriptor(WebLinksUIImages.DELETE);
		// Stays disabled until a link is selected.
		deleteLinkAction.setEnabled(false);
		viewer.addSelectionChangedListener(deleteLinkAction);
		setAction("Delete Link", deleteLinkAction);
		browseTogetherAction = new Action(Messages
				.getString("WebLinksToolEditor.BrowseTogether"),
				IAction.AS_CHECK_BOX) {
			public void run() {
				tool.setBrowseTogether(isChecked());
			}
		};
		// The check box starts from the tool's state, which run keeps up to date.
		browseTogetherAction.setChecked(tool.isBrowseTogether());
		setAction("Browse Together", browseTogetherAction);
		hideFavoritesAction = new Action(Messages
				.getString("WebLinksToolEditor.HideFavorites"),
				IAction.AS_CHECK_BOX) {
			public void run() {
				// Kept in the tool first, so a reopened editor starts with the same layout.
				tool.sethideFavorite(isChecked());
				showFavorites(!isChecked());
			}
		};
		hideFavoritesAction.setChecked(tool.isHideFavorite());
		setAction("Hide Favorites", hideFavoritesAction);
	}

	private void showFavorites(boolean show) {
		// Null restores both panes; the browser alone maximized hides the table.
		sashForm.setMaximizedControl(show ? null : browser);
	}

	/**
	 * Asks for the title and address; the new link is selected once the tool has it.
	 */
	protected void addLink() {
		AddLinkDialog dialog = new AddLinkDialog(getSite().getShell(), tool);
		if (dialog.open() == Window.OK) {
			IWebLink link = tool.createWeblink(dialog.getLinkTitle(),
					dialog.getUrl());
			// The viewer gets the new link only on refresh, so the selection has to come after it;
			// the later linkAdded refresh changes nothing.
			viewer.refresh();
			// True scrolls the table to the new link.
			viewer.setSelection(new StructuredSelection(link), true);
		}
	}

	/**
	 * Shows the first selected link's page and marks the link read. The tool is told the location
	 * first, so the browser's own report of it sends nothing again.
	 */
	protected void openLink() {
		// With several links selected, only the first is opened.
		IWebLink link = (IWebLink) ((IStructuredSelection) viewer
				.getSelection()).getFirstElement();
		if (link != null) {
			tool.setNavigateLocation(link.getUrl());
			browser.setUrl(link.getUrl());
			link.setRead(true);
		}
	}

	public void menuAboutToShow(IMenuManager manager) {
		manager.add(addLinkAction);
		manager.add(openLinkAction);
		manager.add(deleteLinkAction);
		// Named "additions" because the registered object contributions go into that group.
		manager.add(new Separator("additions"));
	}

	public void setFocus() {
		viewer.getTable().setFocus();
	}

	public void addFilter(ViewerFilter filter) {
		viewer.addFilter(filter);
	}

	public void removeFilter(ViewerFilter filter) {
		viewer.removeFilter(filter);
	}

	public void refresh() {
		viewer.refresh();
	}

	public Object getEditorObject() {
		return tool;
	}

	public ISelectionProvider getSelectionProvider() {
		return viewer;
	}

	/**
	 * Tool events may come off the UI thread (from other members), so the table is refreshed on
	 * the display thread, unless the editor is gone by then.
	 */
	private void refreshLater() {
		Display.getDefault().asyncExec(() -> {
			// Checked on the display thread because the editor may be closed between the event and
			// this runnable.
			if (!viewer.getTable().isDisposed()) {
				viewer.refresh();
			}
		});
	}

	public void linkAdded(IWebLink link, IContact contact) {
		refreshLater();
	}

	public void linkDeleted(IWebLink link, IContact contact) {
		refreshLater();
	}

	public void linkChanged(IWebLink link, IContact contact) {
		refreshLater();
	}

	/**
	 * A member's new location while browsing together; the browser's report of it then matches
	 * the tool's location and sends nothing back.
	 */
	public void naviateLocationChanges(String url, IContact contact) {
		Display.getDefault().asyncExec(() -> {
			// Setting the same location again would reload the page, so an unchanged location is
			// skipped.
			if (!browser.isDisposed() && !url.equals(browser.getUrl())) {
				browser.setUrl(url);
			}
		});
	}

	/**
	 * Closes this editor when its tool is removed.
	 */
	public void toolRemoved(ITool removed, IMember by) {
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getTable().isDisposed()) {
				// False: the editor holds no unsaved changes.
				getSite().getPage().closeEditor(this, false);
			}
		});
	}

	public void dispose() {
		// Listeners are removed before the base class disposes, so no later tool event reaches a
		// closed editor.
		tool.removeRemoveListener(this);
		tool.removeWebLinksListener(this);
		super.dispose();
	}
}
