/*
 * Lists the tool's pictures in a table viewer, with a quick-search field whose text drives a
 * TextFieldFilter. createFormContent builds the field and table, sets content and decorated label
 * providers, and applies the text filter plus any filters added earlier. It then sets the editor
 * input's object as input, attaches the editor's context menu, makes the viewer the site's
 * selection provider and enables dragging rows. Double-clicking passes the table selection to the
 * picture view page and switches to it. Filters added before the viewer exists are kept in
 * `filters` and applied when it is created.
 */
package com.norbero.collaber.workspace.picture.ui;

import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.TextFieldFilter;
import com.norbero.collaber.ui.decorators.DecoratingTableLabelProvider;
import com.norbero.collaber.ui.dnd.CollaberViewerDragAdapter;
import com.norbero.collaber.ui.dnd.SelectionTransferDragAdapter;
import com.norbero.collaber.ui.widgets.QuickSearch;
import com.norbero.collaber.workspace.picture.IPictureTool;

import java.util.ArrayList;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PictureToolTableViewPage extends FormPage implements
		IFilterSupportedEditor, ModifyListener, MouseListener {

	public static final String ID = "com.norbero.collaber.ui.internal.editors.PictureToolTableViewPage";

	private TextFieldFilter filter;
	private TableViewer tv;
	private PictureListTableContentProvider contentProvider;
	private PictureListTabelLabelProvider labelProvider;
	private Menu fContextMenu;
	private IPictureTool tool;
	/**
	 * Filters kept across viewer creation; they are applied to tv in createFormContent and
	 * immediately once tv exists.
	 */
	private ArrayList<ViewerFilter> filters = new ArrayList<ViewerFilter>();
	private QuickSearch filterText;

	public PictureToolTableViewPage(FormEditor editor, String id,
			String title, IPictureTool tool) {
		super(editor, id, title);
		this.tool = tool;
	}

	public PictureToolTableViewPage(String id, String title) {
		super(id, title);
	}

	protected void createFormContent(IManagedForm managedForm) {
		try {
			Composite top = managedForm.getForm().getBody();
			FormToolkit formToolkit = managedForm.getToolkit();
			formToolkit.paintBordersFor(top);
			GridLayout layout = new GridLayout(3, false);
			top.setLayout(layout);

			// The filter is created before the search field is wired, so modifyText always finds
			// it.
			filter = new TextFieldFilter();

			filterText = new QuickSearch(top, SWT.NONE);
			filterText.setText(Messages
					.getString("PictureToolTableViewPage.SearchForPictures"));
			filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 3, 0));
			filterText.addModifyListener(this);

			Table table = formToolkit.createTable(top, SWT.MULTI | SWT.BORDER
					| SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
			tv = new TableViewer(table);
			table.setLinesVisible(true);

			contentProvider = new PictureListTableContentProvider();
			labelProvider = new PictureListTabelLabelProvider(tv, tool.getID(),
					true);

			tv.setContentProvider(contentProvider);
			// Wrapping the provider lets the workbench's label decorators add to each row.
			tv.setLabelProvider(new DecoratingTableLabelProvider(labelProvider,
					PlatformUI.getWorkbench().getDecoratorManager()
							.getLabelDecorator()));

			tv.addFilter(filter);
			// Applies filters registered through addFilter before the viewer existed.
			for (ViewerFilter each : filters) {
				tv.addFilter(each);
			}

			// Requires the editor input to be a PictureEditorInput; otherwise the cast fails and
			// the catch below reports it.
			tv.setInput(((PictureEditorInput) getEditorInput()).getObject());

			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 0);
			table.setLayoutData(gd);
			MenuManager menuMgr = new MenuManager("#PopupMenu");
			menuMgr.setRemoveAllWhenShown(true);
			menuMgr.addMenuListener((PictureToolEditor) getEditor());
			fContextMenu = menuMgr.createContextMenu(table);
			tv.getTable().setMenu(fContextMenu);

			tv.getTable().addMouseListener(this);

			getSite().setSelectionProvider(tv);
			IWorkbenchPartSite site = getSite();
			// Registering the menu with the site lets workbench menu contributions extend it.
			site.registerContextMenu(menuMgr, tv);
			site.setSelectionProvider(tv);

			initDrag();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initDrag() {
		// Drags carry the viewer's current selection through LocalSelectionTransfer and allow
		// copy, move or link.
		int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		Transfer[] transfers = new Transfer[] { LocalSelectionTransfer
				.getTransfer() };

		TransferDragSourceListener[] dragListeners = new TransferDragSourceListener[] { new SelectionTransferDragAdapter(
				tv) };

		tv.addDragSupport(ops, transfers, new CollaberViewerDragAdapter(tv,
				dragListeners));
	}

	protected void showPictureBtnWidgetSelected(SelectionEvent evt) {
		getEditor().setActivePage(PictureToolPictureViewPage.ID);
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// The event source must be a Text; the refresh re-runs all filters against the new search
		// string.
		filter.setFilter(((Text) e.getSource()).getText());
		tv.refresh();
	}

	public StructuredViewer getViewer() {
		return tv;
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
	public void addFilter(ViewerFilter filter) {
		filters.add(filter);
		// tv is null until createFormContent runs, so early filters are only stored.
		if (tv != null) {
			tv.addFilter(filter);
		}
	}

	@Override
	public void removeFilter(ViewerFilter filter) {
		filters.remove(filter);
		if (tv != null) {
			tv.removeFilter(filter);
		}
	}

	@Override
	public void refresh() {
		if (tv != null) {
			tv.refresh();
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// The editor must hold a PictureToolPictureViewPage under this ID. setSelection moves its
		// index and queues a re-render before the page is activated.
		PictureToolPictureViewPage page = (PictureToolPictureViewPage) ((PictureToolEditor) getEditor())
				.findPage(PictureToolPictureViewPage.ID);
		page.setSelection(tv.getSelection());
		getEditor().setActivePage(PictureToolPictureViewPage.ID);
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Any mouse press in the table clears the search text and refreshes, so all rows become
		// visible again.
		filterText.setText("");
		tv.refresh();
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	public ISelectionProvider getSelectionProvider() {
		return tv;
	}

	public void dispose() {
		// Filters are dropped before the page itself is disposed.
		filters.clear();
		super.dispose();
	}

}
