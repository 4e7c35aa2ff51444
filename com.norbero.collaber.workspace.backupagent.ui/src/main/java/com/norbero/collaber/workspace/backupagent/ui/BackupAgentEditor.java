/*
 * Shows a backup tool as an editor: a titled info section whose links, like the two buttons,
 * create a restore point or request a restore, above a table of the tool's restore points. init
 * takes the tool from a BackupAgentEditorInput and subscribes the editor to its remove and change
 * events. createPartControl then builds the widgets, feeds the tool to the table, and wires the
 * context menu and actions. Table rows follow the tool through the inner content provider's own
 * listener, while the editor reacts only to tool removal by closing and to info changes by
 * renaming its tab.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.ui.actions.DeleteAction;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.backupagent.IBackupTool;
import com.norbero.collaber.workspace.backupagent.IBackupToolListener;
import com.norbero.collaber.workspace.backupagent.IRestorePoint;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class BackupAgentEditor extends BasicToolEditor implements
		IToolRemoveListener, IBackupToolListener, IMenuListener,
		IHyperlinkListener {

	/**
	 * Editor id that BackupAgentEditorInput returns from getEditorID, so inputs for a backup tool
	 * open in this editor.
	 */
	public static final String ID = "com.norbero.collaber.workspace.backupagent.ui.backupagenteditor";
	private IBackupTool tool;
	private TableViewer tableViewer;
	private Menu fContextMenu;
	private CreateRestorePointAction createRestorePointAction;
	private DeleteAction deleteAction;
	private Button btRestore;

	/**
	 * Supplies the tool's restore points as table rows and keeps the rows current by listening to
	 * the tool for additions and deletions.
	 */
	class BackupAgentContentProvider implements IStructuredContentProvider,
			IBackupToolListener {

		private TableViewer viewer;

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Keeps the viewer for the callbacks below, then moves the listener from the old input
			// to the new one, so a tool no longer shown stops changing the table.
			this.viewer = (TableViewer) viewer;
			if (oldInput != null) {
				tool = (IBackupTool) oldInput;
				tool.removeBackupListener(this);
			}
			if (newInput != null) {
				tool = (IBackupTool) newInput;
				tool.addBackupToolListener(this);
			}
		}

		@Override
		public Object[] getElements(Object inputElement) {
			IBackupTool tool = (IBackupTool) inputElement;
			return tool.getRestorePoints();
		}

		@Override
		public void restorePointAdded(final IRestorePoint restorePoint,
				IContact contact) {
			// Tool events may arrive off the UI thread, so the row change is posted to the display
			// thread with asyncExec rather than applied here.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.add(restorePoint);
				}
			});
		}

		@Override
		public void restorePointDeleted(final IRestorePoint restorePoint,
				IContact contact) {
			// Same hand-off to the display thread as for added restore points.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.remove(restorePoint);
				}
			});
		}

		@Override
		public void toolModified(IBackupTool tool, String property) {
			// Ignore
		}

	}

	/**
	 * Labels three columns for each restore point row: name, creation date and time, and creator.
	 */
	class BackupAgentLabelProvider extends CustomizableTableLabelProvider {

		private String[] allFieldNames = {
				Messages.getString("BackupAgentEditor.Name"),
				Messages.getString("BackupAgentEditor.Date"),
				Messages.getString("BackupAgentEditor.LastModifier") };

		/**
		 * All three columns, as indexes into allFieldNames, are shown by default.
		 */
		private int[] defaultFields = { 0, 1, 2 };

		public BackupAgentLabelProvider(TableViewer viewer, String identifier,
				boolean enableSorting) {
			super(viewer, identifier, enableSorting);
			init();
		}

		@Override
		protected int compareField(int index, Object e1, Object e2) {
			// Treats every pair of rows as equal; the editor builds this provider with sorting
			// turned off.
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

		@Override
		protected Image getFieldImage(Object element, int index) {
			return null;
		}

		@Override
		protected int getFieldLength(int index) {
			return 100;
		}

		@Override
		protected String getFieldText(Object element, int index) {
			IRestorePoint restorePoint = (IRestorePoint) element;
			switch (index) {
			case 0:
				return restorePoint.getName();
			case 1:
				// Both patterns read argument 0, so the single creation date is printed as its
				// date, one space, then its time.
				return MessageFormat.format("{0,date} {0,time}",
						restorePoint.getCreatedDate());
			case 2:
				return restorePoint.getCreator().getAlaise();
			}
			// Any index outside 0 to 2 gets an empty cell.
			return "";
		}

	}

	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
		// The input must be a BackupAgentEditorInput wrapping an IBackupTool; anything else fails
		// these casts with a ClassCastException.
		tool = (IBackupTool) ((BackupAgentEditorInput) input).getObject();
		// Subscribes before any widget exists; dispose removes both listeners again.
		tool.addRemoveListener(this);
		tool.addBackupToolListener(this);
		setPartName(input.getName());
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

		// Two columns: the section and the table span both, while the restore and create buttons
		// sit side by side in one row.
		GridLayout grid = new GridLayout(2, false);
		grid.verticalSpacing = 20;
		parent.setLayout(grid);

		FormToolkit toolkit = new FormToolkit(parent.getDisplay());

		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.clientVerticalSpacing = 4;
		{
			section.setText(Messages.getString("BackupAgentEditor.BackupAgent"));
			GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
			data.horizontalSpan = 2;
			section.setLayoutData(data);
		}

		// The three message parts are joined inside a form element and parsed as form markup with
		// links; linkActivated handles the hrefs restore and create.
		String msg = "<form>" + Messages.getString("BackupAgentEditor.BackupAgentMessage1") //$NON-NLS-1$
				+ Messages.getString("BackupAgentEditor.BackupAgentMessage2") //$NON-NLS-1$
				+ Messages.getString("BackupAgentEditor.BackupAgentMessage3") + "</form>"; //$NON-NLS-1$
		FormText text = toolkit.createFormText(section, true);
		text.setText(msg, true, false);
		text.addHyperlinkListener(this);
		section.setClient(text);

		btRestore = toolkit.createButton(parent,
				Messages.getString("BackupAgentEditor.RestoreWorkspace"), SWT.PUSH);
		btRestore.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				restoreWorkspace();
			}
		});

		// Restore stays disabled until a table row is selected; the selection listener below
		// toggles it.
		btRestore.setEnabled(false);
		btRestore.setToolTipText(Messages.getString("BackupAgentEditor.RestoreTooltip"));

		Button btCreate = toolkit.createButton(parent,
				Messages.getString("BackupAgentEditor.CreateRestorePoint"), SWT.PUSH);
		btCreate.setToolTipText(Messages.getString("BackupAgentEditor.CreateRestorePointTooltip"));
		btCreate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createRestorePoint();
			}
		});

		tableViewer = new TableViewer(parent, SWT.FULL_SELECTION
				| SWT.V_SCROLL | SWT.BORDER);
		tableViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The content provider must be set before setInput below, which calls its inputChanged and
		// then getElements.
		tableViewer.setContentProvider(new BackupAgentContentProvider());
		// The label provider gets the tool ID as its identifier, with sorting off.
		tableViewer.setLabelProvider(new BackupAgentLabelProvider(tableViewer,
				tool.getID(), false));

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event
						.getSelection();
				// Enabled only while at least one restore point is selected.
				if (sel.isEmpty()) {
					btRestore.setEnabled(false);
				} else {
					btRestore.setEnabled(true);
				}
			}
		});

		// Hands the tool to the content provider, which loads its restore points and starts
		// listening for changes.
		tableViewer
				.setInput(((BackupAgentEditorInput) getEditorInput()).getObject());

		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown the menu is emptied before each display, so menuAboutToShow
		// must rebuild it every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		fContextMenu = menuMgr.createContextMenu(tableViewer.getControl());
		tableViewer.getControl().setMenu(fContextMenu);
		// Registering the menu and making the table the site's selection provider lets other
		// contributions and actions see the selected restore points.
		getSite().registerContextMenu(menuMgr, tableViewer);
		getSite().setSelectionProvider(tableViewer);
		// Must follow the table's creation, since createActions attaches both actions to its
		// selection events.
		createActions();

		toolkit.adapt(parent);

		// disable the composite if the user is not having manage permission
		if (!tool.getPermission("PERMISSION_MANAGE").check(tool.getIdentityMember())) {
			// Disabling the parent disables all child controls, so a user without the manage
			// permission sees the editor but cannot use its buttons, links or table.
			parent.setEnabled(false);
			MessageDialog.openInformation(getSite().getShell(),
					Messages.getString("BackupAgentEditor.BackupAgent"),
					Messages.getString("BackupAgentEditor.ToolAVailableForManagers"));
		} else {
			parent.setEnabled(true);
		}
	}

	/**
	 * Builds the create and delete actions, registers them with the editor under ids read from
	 * Messages, and subscribes both to table selection changes.
	 */
	protected void createActions() {
		IWorkbenchPartSite site = getSite();
		createRestorePointAction = new CreateRestorePointAction(this, site,
				Messages.getString("BackupAgentEditor.CreateRestorePoint1"));
		setAction(Messages.getString("BackupAgentEditor.Create"), createRestorePointAction);
		deleteAction = new DeleteAction(site);
		setAction(Messages.getString("BackupAgentEditor.Delete"), deleteAction);
		tableViewer.addSelectionChangedListener(createRestorePointAction);
		tableViewer.addSelectionChangedListener(deleteAction);
	}

	@Override
	public void setFocus() {
		tableViewer.getTable().setFocus();
	}

	@Override
	public void toolRemoved(ITool tool, IMember member) {
		// Removal may be reported off the UI thread, so closing is posted to the display thread;
		// false closes without a save prompt.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				getSite()
						.getPage()
						.closeEditor((IEditorPart) getSite().getPart(), false);
			}
		});
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// The menu arrives empty each time, so the groups are recreated before both actions go
		// into group.new.
		createStandardGroups(manager);
		manager.appendToGroup("group.new",
				createRestorePointAction);
		manager.appendToGroup("group.new",
				deleteAction);
	}

	private void createStandardGroups(IMenuManager menu) {
		// Adds the group separators only to an empty menu, so a menu that already has entries
		// never gets duplicate group ids.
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

	@Override
	public ISelectionProvider getSelectionProvider() {
		return tableViewer;
	}

	/**
	 * Create restore point on request.
	 */
	public void createRestorePoint() {
		// Empty initial text and a null validator, so any name, an empty one included, is accepted
		// on OK; Cancel does nothing.
		InputDialog dialog = new InputDialog(getSite().getShell(),
				Messages.getString("BackupAgentEditor.CreateRestorePoint2"),
				Messages.getString("BackupAgentEditor.RestorePointMessage"), "", null); //$NON-NLS-1$
		if (dialog.open() == IDialogConstants.OK_ID) {
			String name = dialog.getValue();
			// The creation date is the moment OK was pressed.
			Date date = new Date(System.currentTimeMillis());
			IRestorePoint rp = tool.createRestorePoint(name, date);
			// Creating the restore point and adding it to the tool are two separate calls, made
			// here in that order.
			tool.addRestorePoint(rp);
		}
	}

	@Override
	public void linkEntered(HyperlinkEvent e) {
		// Ignore..
	}

	@Override
	public void linkExited(HyperlinkEvent e) {
		// Ignore
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		// Hrefs come from the form markup built in createPartControl; any value other than restore
		// or create is ignored.
		String href = (String) e.getHref();
		if (href.equals("restore")) { //$NON-NLS-1$
			restoreWorkspace();
		} else if (href.equals("create")) { //$NON-NLS-1$
			createRestorePoint();
		}
	}

	/**
	 * Sends a request to the tool creator to restore the workspace from the
	 * selected restore point.
	 */
	public void restoreWorkspace() {
		IStructuredSelection sel = (IStructuredSelection) tableViewer
				.getSelection();
		// Only the first selected row is used; with nothing selected the error dialog is shown
		// instead.
		IRestorePoint restorePoint = (IRestorePoint) sel.getFirstElement();
		if (restorePoint == null) {
			MessageDialog.openError(getSite().getShell(),
					Messages.getString("BackupAgentEditor.SelectRestorePointTitle"),
					Messages.getString("BackupAgentEditor.SelectRestorePointMessage"));
			return;
		}
		RestoreWorkspaceDialog dialog = new RestoreWorkspaceDialog(getSite()
				.getShell(), restorePoint);
		if (dialog.open() == IDialogConstants.OK_ID) {
			// The message is sent from the identity of the space that owns the restore point's
			// tool, and is addressed only to the tool's creator.
			IIdentity identity = restorePoint.getTool().getSpace()
					.getIdentity();
			IMessage msg = identity.createMessage(new IContact[] { tool.getCreator() });
			String message = dialog.getMessageContent();
			// Only arguments 1 to 3 are placed, so the subject is RESTORE followed by the space
			// ID, tool ID and restore point ID, comma-separated, for example RESTORE,s1,t7,rp3.
			String subject = MessageFormat.format("RESTORE,{1},{2},{3}", //$NON-NLS-1$
					tool.getSpace().getName(), tool.getSpace().getID(),
					tool.getID(), restorePoint.getID(),
					restorePoint.getCreatedDate());
			msg.setMessage(message);
			msg.setSubject(subject);
			identity.sendMessage(msg);
		}

	}

	/**
	 * Row updates come from the content provider's own listener, so the editor ignores these
	 * events.
	 */
	@Override
	public void restorePointAdded(IRestorePoint restorePoint, IContact contact) {
		// Ignore
	}

	@Override
	public void restorePointDeleted(IRestorePoint restorePoint, IContact contact) {
		// Ignore
	}

	@Override
	public void toolModified(final IBackupTool tool, final String property) {
		// Only the info property renames the tab, using the tool's current name, on the display
		// thread.
		if (property.equals("info")) { //$NON-NLS-1$
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					setPartName(tool.getName());
				}
			});
		}
	}


	@Override
	public void dispose() {
		// Undoes the two subscriptions made in init before the base class disposes.
		tool.removeRemoveListener(this);
		tool.removeBackupListener(this);
		super.dispose();
	}
}
