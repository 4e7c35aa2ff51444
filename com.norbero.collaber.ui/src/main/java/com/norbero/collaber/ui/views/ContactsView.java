/*
 * Shows the current identity's contacts in a tree and keeps that tree in step with the identity's
 * contact events. The inner content provider builds the top-level list from the chosen grouping
 * (status, authentication, type, or flat). Contact events rebuild that list and refresh the tree
 * on the UI thread. The view also wires a quick search filter, drag and drop, actions and
 * highlighting. It keeps the custom available and busy status lists that the status composite
 * reads, and saves them in the view memento between sessions.
 */
package com.norbero.collaber.ui.views;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IContactListener;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.INonCollaberContact;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.ElementGroup;
import com.norbero.collaber.ui.IdentityStatusComposite;
import com.norbero.collaber.ui.TextFieldFilter;
import com.norbero.collaber.ui.dnd.CollaberViewerDragAdapter;
import com.norbero.collaber.ui.dnd.FileTransferDropAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDropAdapter;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.ui.internal.IIdentityStatusManager;
import com.norbero.collaber.ui.widgets.QuickSearch;
import com.norbero.collaber.utils.ContactDetails;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.util.DelegatingDropAdapter;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * View listing the contacts of the current identity, grouped by status, type
 * or authentication, with a quick search filter and custom status lists.
 */
public class ContactsView extends ViewPart implements IMenuListener, ModifyListener, ITabbedPropertySheetPageContributor,
        MouseListener, IIdentityStatusManager, IHighlighter {

    private TreeViewer fViewer;

    private IWorkbenchPart self;

    private TextFieldFilter filter;

    private ContactsViewContentProvider viewContentProvider;

    private ContactsActionGroup fActionSet;

    private QuickSearch filterText;

    /**
     * Each call builds a new tabbed property sheet page with this view as contributor, so
     * getContributorId decides which tabs it shows.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(Class adapter) {
        if (adapter == IPropertySheetPage.class) {
            return new TabbedPropertySheetPage(this);
        }
        return super.getAdapter(adapter);
    }

    /**
     * Custom status texts in the order they were added; filled by addAvailableStatusList and
     * restoreState, and saved by saveState.
     */
    private ArrayList<String> customAvailable = new ArrayList<String>();

    private ArrayList<String> customBusy = new ArrayList<String>();

    private IdentityStatusComposite identityStatusCtrl;

    private IIdentity identity;

    /**
     * Top-level rows are held in elements and rebuilt by updateOrder; the view order decides
     * whether they are group nodes or contacts. The provider registers itself as a contact
     * listener on creation, so it must be disposed to detach from the identity.
     */
    class ContactsViewContentProvider extends BaseWorkbenchContentProvider implements IContactListener {

        /**
         * Top-level rows returned by getElements; in grouped orders these are the two group nodes,
         * otherwise the contacts themselves.
         */
        ArrayList<Object> elements = new ArrayList<Object>();

        private ElementGroup<IContact> online;

        private ElementGroup<IContact> offline;

        private ElementGroup<IContact> authenticated;

        private ElementGroup<IContact> notAuthenticated;

        private ElementGroup<INonCollaberContact> nonCollaberContacts;

        private ElementGroup<IContact> collaberContacts;

        private TreeViewer viewer;

        private IIdentity identity;

        public static final int ORDER_ALPHABETICAL = 0;

        public static final int ORDER_STATUS = 2;

        public static final int ORDER_TYPE = 3;

        public static final int ORDER_AUTHENTICATION = 4;

        /**
         * Starts at 2, which is ORDER_STATUS, so a new view groups contacts into Online and
         * Offline.
         */
        private int viewOrder = 2;

        public ContactsViewContentProvider(final TreeViewer viewer, IIdentity identity) {
            online = new ElementGroup<IContact>(Messages.getString("ContactsView.Online")); //$NON-NLS-1$
            offline = new ElementGroup<IContact>(Messages.getString("ContactsView.Offline")); //$NON-NLS-1$
            authenticated = new ElementGroup<IContact>(Messages.getString("ContactsView.Authenticated")); //$NON-NLS-1$
            notAuthenticated = new ElementGroup<IContact>(Messages.getString("ContactsView.NotAuthenticated")); //$NON-NLS-1$
            collaberContacts = new ElementGroup<IContact>(Messages.getString("ContactsView.CollaberContacts")); //$NON-NLS-1$
            nonCollaberContacts = new ElementGroup<INonCollaberContact>(Messages
                    .getString("ContactsView.NonCollaberContacts")); //$NON-NLS-1$
            this.viewer = viewer;
            this.identity = identity;
            // Requires a non-null identity; registering here means events can arrive before the
            // viewer has an input.
            identity.addContactListener(this);

            updateOrder();
        }

        /**
         * The list is rebuilt only when the order actually changes, but a refresh and expand is
         * always posted, so calling this with the current order just redraws.
         */
        public void setViewOrder(int type) {
            if (viewOrder != type) {
                viewOrder = type;
                updateOrder();
            }
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    viewer.refresh();
                    viewer.expandAll();
                }
            });
        }

        /**
         * Every group and the top-level list are emptied first, so a rebuild never keeps contacts
         * from an earlier order. Only the groups for the current order are filled; the others stay
         * empty.
         */
        private void updateOrder() {
            online.clear();
            offline.clear();
            authenticated.clear();
            notAuthenticated.clear();
            collaberContacts.clear();
            nonCollaberContacts.clear();
            elements.clear();

            switch (viewOrder) {
            case ORDER_ALPHABETICAL:
                break;
            case ORDER_STATUS:
                elements.add(online);
                elements.add(offline);
                break;
            case ORDER_AUTHENTICATION:
                elements.add(authenticated);
                elements.add(notAuthenticated);
                break;
            case ORDER_TYPE:
                elements.add(collaberContacts);
                elements.add(nonCollaberContacts);
                break;
            }
            // Non-Collaber contacts are loaded only in type order, so they never appear in the
            // other groupings.
            if (viewOrder == ORDER_TYPE) {
                for (INonCollaberContact contact : identity.getNonCollaberContacts()) {
                    nonCollaberContacts.add(contact);
                }
            }
            for (IContact contact : identity.getContacts()) {
                switch (viewOrder) {
                case ORDER_ALPHABETICAL:
                // An unknown order value falls through to here and lays contacts out flat, the
                // same as alphabetical; no sorting is applied in this method.
                default:
                    elements.add(contact);
                    break;
                case ORDER_STATUS:
                    // Exact, case-sensitive match on the status text: only "Offline" goes to the
                    // offline group, and any other text, even "offline", counts as online.
                    if (contact.getStatusText().equals("Offline")) { //$NON-NLS-1$
                        offline.add(contact);
                    } else {
                        online.add(contact);
                    }
                    break;
                case ORDER_AUTHENTICATION:
                    if (contact.isAuthenticated()) {
                        authenticated.add(contact);
                    } else {
                        notAuthenticated.add(contact);
                    }
                    break;
                case ORDER_TYPE:
                    collaberContacts.add(contact);
                    break;
                }
            }
        }

        @Override
        public Object getParent(Object element) {
            // This mirrors the grouping in updateOrder. In ORDER_STATUS, a contact not in offline
            // is reported under online; a group is at the top and has no parent.
            switch (viewOrder) {
            case ORDER_STATUS:
                if (offline.contains(element)) {
                    return offline;
                } else if (element instanceof IContact) {
                    return online;
                }
                return null;
            case ORDER_AUTHENTICATION:
                // A group is at the top and has no parent.
                if (!(element instanceof IContact)) {
                    return null;
                } else if (((IContact) element).isAuthenticated()) {
                    return authenticated;
                } else {
                    return notAuthenticated;
                }
            case ORDER_TYPE:
                if (element instanceof IContact) {
                    return collaberContacts;
                } else if (element instanceof INonCollaberContact) {
                    return nonCollaberContacts;
                }
                // Elements of any other type, and the group nodes, have no parent.
                return null;
            default:
                // In alphabetical order contacts are roots, so nothing has a parent.
                return null;
            }
        }

        @Override
        public Object[] getChildren(Object element) {
            if (element instanceof ElementGroup) {
                // Only toArray is used, so the element type in the cast does not matter; the
                // groups actually hold contacts.
                @SuppressWarnings("unchecked")
                ElementGroup<ISpace> elementGrp = (ElementGroup<ISpace>) element;
                return elementGrp.toArray();
            }
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof ElementGroup) {
                // Groups report children even when empty, so an empty Online or Offline group
                // still shows an expander.
                return true;
            }
            return false;
        }

        @Override
        public void inputChanged(Viewer newViewer, Object oldInput, Object newInput) {
            if (newInput != null) {
                // Same order as now, so this only posts a refresh and expand. The posted task runs
                // after the viewer field below is updated, so it refreshes the new viewer.
                setViewOrder(viewOrder);
            }
            this.viewer = (TreeViewer) newViewer;
        }

        @Override
        public Object[] getElements(Object parent) {
            // The parent is ignored; the roots are the same whatever input object the viewer
            // holds.
            return elements.toArray();
        }

        /**
         * The rebuild, refresh and expand are posted to the UI thread.
         */
        private void refreshViewer() {
            // Contact events may come from any thread. Posting the rebuild too means the groups
            // change on the UI thread, just before the tree reads them.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    updateOrder();
                    viewer.refresh();
                    viewer.expandAll();
                }
            });
        }

        @Override
        public void contactAdded(IContact con) {
            refreshViewer();
        }

        @Override
        public void contactRemoved(IContact con) {
            refreshViewer();
        }

        public void contactDetailsChanged(ContactDetails details, IContact con) {

        }

        @Override
        public void contactStatusChanged(final IContact con) {
            // Runs in two steps: this task updates the contact's label for the status property.
            // The rebuild it asks for is posted again and runs later, when the contact may move
            // between Online and Offline.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    refreshViewer();
                    viewer.update(con, new String[] { "status" });
                }
            });

        }

        @Override
        public void contactPropertiesChanged(final IContact con) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    refreshViewer();
                    // A null property list makes the viewer refresh the whole label for this
                    // contact.
                    viewer.update(con, null);
                }
            });

        }

        @Override
        public void dispose() {
            // JFace calls this when the viewer's content provider is disposed. Without it the
            // identity would keep notifying a dead viewer.
            this.identity.removeContactListener(this);
            super.dispose();
        }
    }

    /**
     * The constructor.
     */
    public ContactsView() {
        this.self = this;
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    @Override
    public void createPartControl(Composite parent) {

        // The identity is taken from the plugin for this workbench window and must be non-null,
        // because the content provider registers on it.
        identity = CollaberUIPlugin.getIdentity(getSite().getWorkbenchWindow());

        FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        Composite top = toolkit.createComposite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 2;
        top.setLayout(gl);

        identityStatusCtrl = new IdentityStatusComposite(top, SWT.BORDER,
                identity, this);
        identityStatusCtrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        filterText = new QuickSearch(top, SWT.BORDER);
        // The prompt text is set before the modify listener is added, so it is not applied as a
        // filter.
        filterText.setText(Messages.getString("MembersAndContatsView.SearchAllContactsTxt"));
        GridData textGd = new GridData(GridData.FILL_HORIZONTAL);
        filterText.setLayoutData(textGd);
        filterText.addModifyListener(this);

        fViewer = new TreeViewer(toolkit.createTree(top, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL
                | SWT.V_SCROLL));
        GridData viewerGd = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL);
        fViewer.getControl().setLayoutData(viewerGd);
        // Built before setInput, because setInput calls inputChanged on the content provider.
        viewContentProvider = new ContactsViewContentProvider(fViewer, identity);
        fViewer.setContentProvider(viewContentProvider);
        ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
        fViewer.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(), decorator));
        filter = new TextFieldFilter();
        fViewer.addFilter(filter);

        initDragAndDrop();

        // Must run before setInput and before the listeners below. It creates fActionSet, which
        // the double-click and open handlers call, and makes the tree the site's selection
        // provider.
        makeActions();

        // The input must be non-null for inputChanged to post the first refresh.
        fViewer.setInput(identity);
        fViewer.expandAll();
        fViewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                fActionSet.handleDoubleClick(event);
            }

        });

        fViewer.addOpenListener(new IOpenListener() {

            @Override
            public void open(OpenEvent event) {
                fActionSet.handleOpen(event);

            }

        });

        // Makes this view answer highlight requests sent under the "CONTACTS/" key; dispose
        // removes the same key.
        HighLightManager.getInstance().register("CONTACTS/", this);
    }

	@Override
	public void dispose() {
		HighLightManager.getInstance().unregister("CONTACTS/");
		super.dispose();
	}

    private void initDragAndDrop() {
        initDrag();
        initDrop();
    }

    private void initDrag() {

        int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
        // Local selection drags serve moves inside the workbench; the file transfer lets contacts
        // be dragged out as files. The listeners below are listed in the same order as these
        // transfers.
        Transfer[] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer(), FileTransfer.getInstance() };
        TransferDragSourceListener[] dragListeners = new TransferDragSourceListener[] {
                new SelectionTransferDragAdapter(fViewer), new FileTransferDragAdapter(fViewer) };
        fViewer.addDragSupport(ops, transfers, new CollaberViewerDragAdapter(fViewer, dragListeners));

    }

    private void initDrop() {

        int ops = DND.DROP_COPY | DND.DROP_LINK | DND.DROP_MOVE | DND.DROP_DEFAULT;
        Transfer[] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer(), FileTransfer.getInstance() };
        TransferDropTargetListener[] dropListeners = new TransferDropTargetListener[] {
                new SelectionTransferDropAdapter(fViewer), new FileTransferDropAdapter(fViewer) };

        // The delegating adapter passes each drop to the listener whose transfer matches the
        // dragged data type.
        DelegatingDropAdapter ddropAdaper = new DelegatingDropAdapter();
        ddropAdaper.addDropTargetListener(dropListeners[0]);
        ddropAdaper.addDropTargetListener(dropListeners[1]);

        fViewer.addDropSupport(ops, transfers, ddropAdaper);

    }

    private void makeActions() {
        IWorkbenchSite fSite = getSite();
        // Publishing the tree selection lets the property sheet and other parts follow the
        // selected contact.
        fSite.setSelectionProvider(fViewer);
        fActionSet = new ContactsActionGroup(this, identity);
        IActionBars actionBars = getViewSite().getActionBars();
        fActionSet.fillActionBars(actionBars);
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    @Override
    public void setFocus() {
        fViewer.getControl().setFocus();
    }

    public boolean isFlatLayout() {
        return false;
    }

    public void menuAboutToShow(IMenuManager menu) {
        // Gives the action group the current tree selection before the menu is built, so its
        // actions act on what is selected.
        fActionSet.setContext(new ActionContext(getSelection()));
    }

    private ISelection getSelection() {
        return fViewer.getSelection();
    }

    public TreeViewer getViewer() {
        return fViewer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite,
     * org.eclipse.ui.IMemento)
     */
    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        // Runs before createPartControl, so the custom lists are filled before the status
        // composite reads them.
        restoreState(memento);
    }

    private void restoreState(IMemento memento) {
        // The memento is null when the view opens without saved state, and the lists stay empty.
        if (memento == null) {
            return;
        }
        String available = new String();
        customAvailable.clear();
        customBusy.clear();

        available = memento.getString("customAvailable");

        // Splits on commas and skips blank tokens; i grows only for kept tokens, so add(i)
        // appends. For example "Lunch,,Meeting," gives [Lunch, Meeting]. Kept tokens are not
        // trimmed, so " Away" keeps its leading space.
        StringTokenizer tokenAvailable = new StringTokenizer(available, ",");
        for (int i = 0; tokenAvailable.hasMoreTokens();) {
            String status = tokenAvailable.nextToken();

            if (!status.trim().equals("")) {
                customAvailable.add(i, status);
                i++;
            }
        }

        String busy = new String();
        busy = memento.getString("customBusy");

        StringTokenizer tokenBusy = new StringTokenizer(busy, ",");
        for (int i = 0; tokenBusy.hasMoreTokens();) {
            String status = tokenBusy.nextToken();
            if (!status.trim().equals("")) {
                customBusy.add(i, status);
                i++;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IViewPart#saveState(org.eclipse.ui.IMemento)
     */
    @Override
    public void saveState(IMemento memento) {
        StringBuffer available = new StringBuffer();
        // Each entry is followed by a comma, so [Lunch, Meeting] becomes "Lunch,Meeting,";
        // restoreState drops the trailing empty token. A status that itself contains a comma comes
        // back as two entries.
        for (int i = 0; i < customAvailable.size(); i++) {
            available.append(customAvailable.get(i).concat(","));
        }
        memento.putString("customAvailable", available.toString());

        StringBuffer busy = new StringBuffer();
        for (int i = 0; i < customBusy.size(); i++) {
            busy = busy.append(customBusy.get(i).concat(","));
        }
        memento.putString("customBusy", busy.toString());
        super.saveState(memento);
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // The event source must be a Text widget. Refreshing applies the new filter; expanding
        // shows matches inside groups, which a refresh can leave collapsed.
        filter.setFilter(((Text) e.getSource()).getText());
        fViewer.refresh();
        fViewer.expandAll();
    }

    @Override
    public String getContributorId() {
        return "com.norbero.collaber.ui.TabbedPropertyContributer";
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // Empties the quick search and expands every group.
        filterText.setText("");
        fViewer.expandAll();
    }

    @Override
    public void mouseUp(MouseEvent e) {
    }

    public void setViewOrder(int type) {
        // Only usable after createPartControl, since the content provider is created there.
        viewContentProvider.setViewOrder(type);
    }

    @Override
    public String[] getAvailableStatusList() {
        // Returns a new array in insertion order, so callers cannot change the stored list through
        // it.
        return customAvailable.toArray(new String[0]);
    }

    @Override
    public String[] getBusyStatusList() {
        return customBusy.toArray(new String[0]);

    }

    @Override
    public void addAvailableStatusList(String status) {
        // Duplicates are ignored by exact, case-sensitive match, so "Away" and "away" are kept as
        // two entries.
        if (!customAvailable.contains(status)) {
            customAvailable.add(status);
        }
    }

    @Override
    public void addBusyStatusList(String status) {
        if (!customBusy.contains(status)) {
            customBusy.add(status);
        }
    }

    @Override
    public void clearCustomStatusList() {
        customAvailable.clear();
        customBusy.clear();
    }

	@Override
	public Object highlight(String[] id) {
        // Only the first id is used and the array must not be empty. An unknown id leaves the
        // selection as it was; the result is always null.
        IContact con = identity.getContact(id[0]);
        if (con != null) {
            fViewer.setSelection(new StructuredSelection(con));
        }
		return null;
	}
}
