/*
 * Provides the workspace start page: a form editor that shows the workspace's name, creation date
 * and description, a panel of task links, and a sortable table of the workspace's tools with
 * buttons and a context menu to create, open, delete and inspect them. init takes the workspace
 * from the editor input and subscribes to space events. createPartControl then builds the three
 * sections, creates the actions once the table viewer exists, and registers the page with the
 * highlight manager under a key built from the workspace ID. The inner content provider keeps the
 * table in step with tool events, while space events refresh the header labels or close the page
 * when its workspace is removed. The dirty flag starts true, so closing goes through a
 * confirmation prompt that the user can switch off through a stored preference.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ISpaceListener;
import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.IUnClosableEditor;
import com.norbero.collaber.ui.actions.DeleteAction;
import com.norbero.collaber.ui.actions.FeedBackAction;
import com.norbero.collaber.ui.actions.InviteToCollaberAction;
import com.norbero.collaber.ui.actions.InviteToGroup;
import com.norbero.collaber.ui.actions.MarkReadAction;
import com.norbero.collaber.ui.actions.OpenAction;
import com.norbero.collaber.ui.actions.RenameAction;
import com.norbero.collaber.ui.actions.SaveInvitationAsAction;
import com.norbero.collaber.ui.actions.SelectionDispatchAction;
import com.norbero.collaber.ui.decorators.DecoratingTableLabelProvider;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolListener;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.ui.actions.NewToolAction;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Acts as its own table selection listener, context menu listener, hyperlink listener, space
 * listener and highlighter, so every one of those callbacks below works on the same fields: the
 * workspace, the viewer and the buttons.
 */
public class StartPageEditor extends BasicToolEditor implements
		ISaveablePart2, ISelectionChangedListener, IMenuListener,
		IUnClosableEditor, IHyperlinkListener, ISpaceListener, IHighlighter,
		IFilterSupportedEditor {

	/**
	 * Returned by getID.
	 */
	public static final String ID = "com.norbero.collaber.workspace.StartPageEditor";

	/**
	 * Set once in init from the editor input; every section, action and listener registration
	 * reads it, so it must be non-null before createPartControl runs.
	 */
	private IWorkSpace workspace;
	private TableViewer tv;
	private StartPageContentProvider contentProvider;
	private StartupPageLabelProvider labelProvider;

	private Button btOpen;
	private Button btProperties;

	private Button btCreateTool;

	private OpenAction openAction;

	private NewToolAction newToolAction;
	private Menu fContextMenu;
	private DeleteAction deleteToolAction;
	private PropertyDialogAction propertyAction;
	private SelectionDispatchAction fRenameAction;
	private Button btDelete;
	private Label lbWspName;
	private StyledText lbWspDescription;

	/**
	 * Starts true so isDirty reports unsaved state and the workbench asks promptToSaveOnClose
	 * before closing. setCanClose and spaceRemoved clear it so the editor can close without the
	 * prompt.
	 */
	private boolean dirty = true;

	/**
	 * Twelve-hour clock with an AM/PM marker, used only for the workspace creation date in the
	 * general section.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
	private MarkReadAction fMarkAction;

	/**
	 * Feeds the tool table from an IWorkSpace input and listens for tool changes on that workspace
	 * so rows are added, refreshed or removed without rebuilding the whole table.
	 */
	class StartPageContentProvider implements IStructuredContentProvider,
			IToolListener {

		private TableViewer viewer;

		/**
		 * The viewer input is always the workspace passed to tv.setInput, so the cast holds; each
		 * returned tool becomes one row.
		 */
		public Object[] getElements(Object inputElement) {
			IWorkSpace space = (IWorkSpace) inputElement;
			return space.getTools();
		}

		public void dispose() {

		}

		/**
		 * Moves the tool listener from the old workspace to the new one, so only the current input
		 * reports changes. The viewer reference is kept here because the event callbacks below
		 * need it.
		 */
		public void inputChanged(Viewer _viewer, Object oldInput,
				Object newInput) {
			this.viewer = (TableViewer) _viewer;
			if (oldInput != null) {
				IWorkSpace space = (IWorkSpace) oldInput;
				space.removeToolListener(this);
			}
			if (newInput != null) {
				IWorkSpace space = (IWorkSpace) newInput;
				space.addToolListener(this);
			}
		}

		/**
		 * Viewer updates are posted with asyncExec because SWT widgets may only be touched on the
		 * display thread.
		 */
		public void toolAdded(final ITool tool, IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					// Adds the row only if no item already shows this tool, so a repeated added
					// event gives no duplicate row.
					Widget item = viewer.testFindItem(tool);
					if (item == null) {
						viewer.add(tool);
					}
				}
			});
		}

		/**
		 * Refreshes only this tool's row so its label and columns are read again; the property
		 * name is not used.
		 */
		public void toolModified(final ITool tool, IContact contact, String property) {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					viewer.refresh(tool);
				}
			});
		}

		/**
		 * Removing a tool that has no row leaves the table as it is.
		 */
		public void toolRemoved(final ITool tool, IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					viewer.remove(tool);
				}
			});
		}
	}

	/**
	 * Describes the three table columns (name, creator, creation date) to the customizable base
	 * provider, which uses the workspace ID as the identifier for the column setup and handles
	 * sorting through compareField.
	 */
	class StartupPageLabelProvider extends CustomizableTableLabelProvider {

		/**
		 * Column titles; the index of each entry is the field number used by every switch below.
		 */
		private String[] allFields = new String[] {
				Messages.getString("StartPageEditor.NameColumn"),
				Messages.getString("StartPageEditor.CreatorColumn"),
				Messages.getString("StartPageEditor.CreatedDateColumn") };

		/**
		 * All three fields are shown by default, in their declared order.
		 */
		private int[] defaults = new int[] { 0, 1, 2 };

		public StartupPageLabelProvider(TableViewer viewer,
				String identifier, boolean enableSorting) {
			super(viewer, identifier, enableSorting);
			// Runs after the super constructor so the base class can read the field arrays, which
			// are already set by their initializers.
			init();
		}

		protected String[] getAllFieldNames() {
			return allFields;
		}

		protected int[] getDefaultFields() {
			return defaults;
		}

		/**
		 * Only the name column shows an icon; the other columns get none.
		 */
		protected Image getFieldImage(Object element, int field) {
			if (field == 0) {
				return super.getImage(element);
			}
			return null;
		}

		/**
		 * Pixel widths per field: name 200, creator 150, date 120; any other field number gets
		 * 100.
		 */
		protected int getFieldLength(int field) {
			switch (field) {
			case 0:
				return 200;
			case 1:
				return 150;
			case 2:
				return 120;
			default:
				return 100;
			}
		}

		/**
		 * Loads the IWorkbenchAdapter for the element even when its bundle is not yet active; if
		 * none is found every column shows an empty string.
		 */
		protected String getFieldText(Object element, int field) {
			IWorkbenchAdapter adapter = (IWorkbenchAdapter) Platform
					.getAdapterManager().loadAdapter(element,
							IWorkbenchAdapter.class.getName());
			if (adapter == null) {
				return "";
			}
			switch (field) {
			case 0:
				return adapter.getLabel(element);
			case 1:
				return ((ITool) element).getCreator().getAlaise();
			case 2:
				// Formats the same date argument twice, with the default locale's date format and
				// then its time format, separated by a space.
				return MessageFormat.format("{0,date} {0,time}",
						((ITool) element).getCreatedDate());
			default:
				return "";
			}
		}

		/**
		 * Casts both elements to ITool since the table holds only tools; field 0 compares names, 1
		 * creator aliases, 2 creation dates, all in natural ascending order.
		 */
		protected int compareField(int field, Object e1, Object e2) {
			ITool t1 = (ITool) e1;
			ITool t2 = (ITool) e2;
			switch (field) {
			case 0:
				return t1.getName().compareTo(t2.getName());
			case 1:
				return t1.getCreator().getAlaise()
						.compareTo(t2.getCreator().getAlaise());
			case 2:
				return t1.getCreatedDate().compareTo(t2.getCreatedDate());
			default:
				break;
			}
			// Any unknown field counts the two tools as equal, so it leaves their order unchanged.
			return 0;
		}

	}

	public StartPageEditor() {

	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	/**
	 * Requires a StartPageEditorInput; any other input type fails with ClassCastException.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
		StartPageEditorInput pageInput = (StartPageEditorInput) input;
		workspace = pageInput.getWorkSpace();
		// Subscribes to space events on the workspace identity; dispose removes the same listener,
		// so the two calls must stay paired.
		workspace.getIdentity().addSpaceListener(this);
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		// Two-column grid: the general and common tasks sections sit side by side in the first
		// row, and the tools section spans both columns below.
		Composite body = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		body.setLayout(layout);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));

		FormToolkit toolkit = new FormToolkit(body.getDisplay());

		createGeneralSection(toolkit, body);
		createCommonTasksSection(toolkit, body);
		// Must run before the context menu setup that follows, since that setup uses the table
		// viewer created here.
		createToolsSection(toolkit, body);

		toolkit.adapt(body);

		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all-when-shown, the menu is emptied before each display and menuAboutToShow
		// rebuilds it from the current actions.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		fContextMenu = menuMgr.createContextMenu(tv.getTable());
		tv.getTable().setMenu(fContextMenu);

		// Registering the menu with the site lets other plug-ins contribute entries to it through
		// the viewer's selection.
		getSite().registerContextMenu(menuMgr, tv);

		// The key has the form "SPACES/<workspace id>/TOOLS/"; dispose unregisters by building the
		// identical string, so both places must change together.
		HighLightManager.getInstance().register(
				"SPACES/" + workspace.getID() + "/TOOLS/", this);
	}

	private void createToolsSection(FormToolkit toolkit, Composite body) {
		Section toolsSection = createStaticSection(toolkit, body,
				Messages.getString("StartPageEditor.ToolsSection"));
		toolsSection.setDescription(Messages
				.getString("StartPageEditor.ToolSectionDescription"));
		GridData toolsData = new GridData(GridData.FILL_BOTH);
		toolsData.horizontalSpan = 2;
		toolsSection.setLayout(new GridLayout());
		toolsSection.setLayoutData(toolsData);
		Composite toolsComp = toolkit.createComposite(toolsSection, SWT.NONE);
		GridLayout toolsLayout = new GridLayout(2, false);
		toolsLayout.marginWidth = 0;
		toolsComp.setLayout(toolsLayout);
		toolsComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		Table table = toolkit.createTable(toolsComp, SWT.MULTI | SWT.FULL_SELECTION
				| SWT.BORDER | SWT.V_SCROLL);
		// The table takes the first column and spans five rows, so the four buttons stack
		// vertically in the second column beside it.
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 5);
		table.setLayoutData(tableData);
		table.setLinesVisible(true);
		tv = new TableViewer(table);
		contentProvider = new StartPageContentProvider();
		// The workspace ID is the identifier passed to the customizable label provider.
		labelProvider = new StartupPageLabelProvider(tv, workspace.getID(), true);
		tv.setContentProvider(contentProvider);
		// Wraps the field label provider so the workbench's label decorators can add overlays to
		// the tool rows.
		tv.setLabelProvider(new DecoratingTableLabelProvider(labelProvider,
				PlatformUI.getWorkbench().getDecoratorManager()
						.getLabelDecorator()));
		// Makes the viewer the site's selection provider, so selection-based workbench actions
		// such as the properties dialog act on the selected tools.
		getSite().setSelectionProvider(tv);
		// Setting the input calls inputChanged on the content provider, which starts listening for
		// tool events.
		tv.setInput(workspace);
		tv.addSelectionChangedListener(this);
		tv.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				openWidgetSelected();
			}
		});

		btCreateTool = toolkit.createButton(toolsComp,
				Messages.getString("StartPageEditor.CreateTool"), SWT.PUSH);
		btCreateTool.setImage(WorkspaceUIImage.TOOL.createImage());
		btCreateTool.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createWidgetSelected();
			}
		});
		btCreateTool.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		// The create button depends only on the user's add-tool permission for this workspace, not
		// on the selection.
		if (workspace.getPermission("PERMISSION_ADD_TOOL").check(
				workspace.getIdentityMember())) {
			btCreateTool.setEnabled(true);
		} else {
			btCreateTool.setEnabled(false);
		}

		btOpen = toolkit.createButton(toolsComp,
				Messages.getString("StartPageEditor.OpenTool"), SWT.PUSH);
		btOpen.setImage(WorkspaceUIImage.OPEN_TOOL.createImage());
		btOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openWidgetSelected();
			}
		});
		btOpen.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		btDelete = toolkit.createButton(toolsComp,
				Messages.getString("StartPageEditor.DeleteTool"), SWT.PUSH);
		btDelete.setImage(WorkspaceUIImage.DELETE.createImage());
		btDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteWidgetSelected();
			}
		});
		btDelete.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		btProperties = toolkit.createButton(toolsComp,
				Messages.getString("StartPageEditor.Properties"), SWT.PUSH);
		btProperties.setImage(WorkspaceUIImage.PROPERTIES.createImage());
		btProperties.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				propertiesWidgetSelected();
			}
		});
		btProperties.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		// Open, delete and properties need a selection, so they start disabled and
		// selectionChanged turns them on.
		btDelete.setEnabled(false);
		btOpen.setEnabled(false);
		btProperties.setEnabled(false);

		// Actions are created here rather than earlier because they attach themselves to tv as
		// selection listeners.
		createActions();

		toolsSection.setClient(toolsComp);
	}

	/**
	 * Asks for confirmation, then deletes each selected tool through its ICollaberUIAdapter;
	 * elements that are not adaptable or have no adapter are skipped.
	 */
	protected void deleteWidgetSelected() {
		IStructuredSelection selection = (IStructuredSelection) tv
				.getSelection();
		// The selection is copied before the dialog opens, so the deleted set is the one the user
		// saw when pressing the button.
		Object[] objects = selection.toArray();

		// Answering No or closing the box leaves every tool in place.
		MessageBox msg = new MessageBox(new Shell(), SWT.ICON_WARNING
				| SWT.YES | SWT.NO);
		msg.setMessage(Messages.getString("StartPageEditor.ConfirmDelete"));
		msg.setText(Messages.getString("StartPageEditor.Delete"));
		int ret = msg.open();
		if (ret == SWT.YES) {
			for (Object obj : objects) {
				if (obj != null && obj instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) obj;
					ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
							.getAdapter(ICollaberUIAdapter.class);
					if (adapter != null) {
						adapter.delete(getSite(), obj);
					}
				}
			}
		}
	}

	/**
	 * Returns true only if every selected element whose adapter exists allows deletion; elements
	 * without an adapter do not block it, and an empty selection gives true.
	 */
	private boolean canDelete() {
		boolean result = true;
		IStructuredSelection selection = (IStructuredSelection) tv
				.getSelection();
		Object[] objects = selection.toArray();

		for (Object obj : objects) {
			if (obj != null && obj instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) obj;
				ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
						.getAdapter(ICollaberUIAdapter.class);
				if (adapter != null) {
					// A single refusal keeps the result false; once it is false the && skips the
					// remaining canDelete calls.
					result = result && adapter.canDelete(obj);
				}
			}
		}
		return result;

	}

	protected void createWidgetSelected() {
		if (newToolAction != null) {
			newToolAction.run();
		}
	}

	/**
	 * Builds a fresh properties action on the viewer each time, so the dialog is opened for the
	 * viewer's current selection.
	 */
	protected void propertiesWidgetSelected() {
		PropertyDialogAction fOpenPropertiesDialog = new PropertyDialogAction(
				getSite(), tv);
		fOpenPropertiesDialog.setActionDefinitionId("org.eclipse.ui.file.properties");
		fOpenPropertiesDialog.run();
	}

	protected void permissionsWidgetSelected() {

	}

	/**
	 * Shared by the Open button and double-click; with several rows selected only the first one is
	 * opened.
	 */
	protected void openWidgetSelected() {
		Object obj = ((IStructuredSelection) tv.getSelection())
				.getFirstElement();
		if (obj != null && obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			ICollaberUIAdapter adapter = (ICollaberUIAdapter) adaptable
					.getAdapter(ICollaberUIAdapter.class);
			if (adapter != null) {
				adapter.open(getSite().getPart(), obj);
			}
		}
	}

	private void createGeneralSection(FormToolkit toolkit, Composite body) {
		Section generalSection = createStaticSection(toolkit, body,
				Messages.getString("StartPageEditor.GeneralInfo"));
		generalSection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
				false));
		Composite client = toolkit.createComposite(generalSection);
		GridLayout clientLayout = new GridLayout();
		// Uses no side margin when the toolkit draws its own borders and a 2-pixel margin
		// otherwise.
		clientLayout.marginLeft = clientLayout.marginRight = toolkit
				.getBorderStyle() != SWT.NONE ? 0 : 2;
		clientLayout.numColumns = 2;
		client.setLayout(clientLayout);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lbTitle = toolkit.createLabel(client,
				Messages.getString("StartPageEditor.GeneralInfoDescription"),
				SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		lbTitle.setLayoutData(data);

		toolkit.createLabel(client,
				Messages.getString("StartPageEditor.Name"));
		lbWspName = toolkit.createLabel(client, workspace.getName());
		toolkit.createLabel(client,
				Messages.getString("StartPageEditor.CreatedDate"));
		toolkit.createLabel(client, df.format(workspace.getCreatedDate()));

		toolkit.createLabel(client,
				Messages.getString("StartPageEditor.Description"));
		lbWspDescription = new StyledText(client, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// The description is read-only; the text widget is used so long descriptions wrap and
		// scroll within its 100-pixel height hint.
		lbWspDescription.forceFocus();
		lbWspDescription.setEditable(false);
		lbWspDescription.setText(workspace.getDescription());
		GridData dt = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		dt.heightHint = 100;
		lbWspDescription.setLayoutData(dt);

		generalSection.setClient(client);
	}

	private void createCommonTasksSection(FormToolkit toolkit, Composite right) {
		Section commonSection = createStaticSection(
				toolkit,
				right,
				Messages.getString("StartPageEditor.CommonTasks"));
		commonSection.setLayoutData(new GridData(SWT.NONE, SWT.TOP,
				false, false));
		String message = Messages
				.getString("StartPageEditor.CommonSectionLinks");
		FormText text = toolkit.createFormText(commonSection, true);
		// parseTags is true, so the message is read as form markup whose hyperlinks carry the href
		// values handled in linkActivated; URLs in plain text are not turned into links.
		text.setText(message, true, false);
		// Each key must match an image reference in the markup text; a key the text never uses
		// just shows no image.
		text.setImage("invite", WorkspaceUIImage.INVITECON.createImage());
		text.setImage("saveinvitation", WorkspaceUIImage.SAVE.createImage());
		text.setImage("archive", WorkspaceUIImage.WORKSPACE.createImage());
		text.setImage("template", WorkspaceUIImage.WORKSPACE.createImage());
		text.setImage("properties", WorkspaceUIImage.PROPERTIES.createImage());
		text.setImage("collaberinvitation",
				WorkspaceUIImage.INVITE_USER.createImage());
		text.setImage("feedback", WorkspaceUIImage.SEND_FEEDBACK.createImage());

		commonSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Link clicks arrive at linkActivated, which dispatches on the link's href.
		text.addHyperlinkListener(this);
		commonSection.setClient(text);
	}

	protected void spacepropertiesWidgetSelected() {
		PreferenceDialog dialog = createDialog();
		if (dialog != null) {
			dialog.open();
		}
	}

	/**
	 * Opens the standard properties dialog for the workspace object itself, unlike
	 * propertiesWidgetSelected which uses the selected tools; the result may be null, which
	 * spacepropertiesWidgetSelected checks.
	 */
	public PreferenceDialog createDialog() {
		return PropertyDialog.createDialogOn(getSite().getShell(),
				"org.eclipse.ui.file.properties", workspace);
	}

	/**
	 * The same action class handles both links: false here saves a template, true in
	 * saveArchiveWidgetSelected saves an archive.
	 */
	protected void saveTemplateWidgetSelected() {
		SaveAsTemplateAction2 action = new SaveAsTemplateAction2(workspace,
				false);
		action.run();
	}

	protected void saveArchiveWidgetSelected() {
		SaveAsTemplateAction2 action = new SaveAsTemplateAction2(workspace,
				true);
		action.run();
	}

	protected void saveInvitationWidgetSelected() {
		SaveInvitationAsAction action = new SaveInvitationAsAction(workspace);
		action.run();
	}

	protected void inviteSpaceWidgetSelected() {
		// Wraps the workspace in a selection because the invite action takes the group to invite
		// into from a selection.
		StructuredSelection sel = new StructuredSelection(workspace);
		InviteToGroup inviteAction = new InviteToGroup(getSite());
		inviteAction.run(sel);
	}

	/**
	 * Creates a section with a title bar only, so it cannot be collapsed and always shows its
	 * client.
	 */
	private Section createStaticSection(FormToolkit toolkit, Composite parent,
			String text) {
		Section section = toolkit.createSection(parent,
				ExpandableComposite.TITLE_BAR);
		section.clientVerticalSpacing = 4;
		section.setText(text);
		return section;
	}

	@Override
	public void setFocus() {

	}

	/**
	 * Called by the workbench because the editor reports itself dirty; returning CANCEL keeps the
	 * page open.
	 */
	public int promptToSaveOnClose() {
		IPreferenceStore store = com.norbero.collaber.workspace.Activator.getDefault().getPreferenceStore();
		// When the preference is false the dialog is skipped and the method goes straight to YES.
		boolean promptOnExit = store.getBoolean("ask_on_exit");
		if (promptOnExit) {
			String message = Messages
					.getString("StartPageEditor.promptStartupMessage");
			MessageDialogWithToggle dlg = MessageDialogWithToggle
					.openOkCancelConfirm(
							getSite().getShell(),
							Messages.getString("StartPageEditor.ConfirmExit"),
							message,
							Messages.getString("StartPageEditor.ExitWithoutPrompt"),
							false, null, null);
			// Cancel or closing the dialog aborts the close.
			if (dlg.getReturnCode() != Window.OK) {
				return ISaveablePart2.CANCEL;
			}
			// A checked toggle turns the prompt off for later closes, and the preference is saved
			// at once so the choice survives a restart.
			if (dlg.getToggleState()) {
				store.setValue("ask_on_exit", false);
				com.norbero.collaber.workspace.Activator.getDefault().savePluginPreferences();
			}
		}
		// YES lets the close go ahead; the workbench then calls doSave, which does nothing here.
		return ISaveablePart2.YES;
	}

	@Override
	public void dispose() {
		// Undoes both registrations made in init and createPartControl before the base class
		// disposes the widgets.
		workspace.getIdentity().removeSpaceListener(this);
		HighLightManager.getInstance().unregister(
				"SPACES/" + workspace.getID() + "/TOOLS/");
		super.dispose();
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// An empty selection disables every selection-based button; the create button is left as
		// it was.
		if (((IStructuredSelection) event.getSelection()).size() == 0) {
			btOpen.setEnabled(false);
			btProperties.setEnabled(false);
			btDelete.setEnabled(false);
		} else {
			btOpen.setEnabled(true);
			btProperties.setEnabled(true);
			// Delete is enabled only when canDelete approves the whole selection, while open and
			// properties need just one selected row.
			btDelete.setEnabled(canDelete());
			// Re-checks the add-tool permission on each non-empty selection, so the create button
			// follows permission changes made while the page is open.
			updateCreateButtonState();
		}
	}

	private void updateCreateButtonState() {
		if (workspace.getPermission("PERMISSION_ADD_TOOL").check(
				workspace.getIdentityMember())) {
			btCreateTool.setEnabled(true);
		} else {
			btCreateTool.setEnabled(false);
		}
	}

	public void menuAboutToShow(IMenuManager manager) {
		fillContextMenu(manager);
	}

	/**
	 * Builds the named groups that fillContextMenu appends to; JFace rejects an appendToGroup call
	 * for a group that is missing, so every group id used there must appear here.
	 */
	private void createStandardGroups(IMenuManager menu) {
		// A non-empty menu already has its groups, so they are not added twice.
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

	/**
	 * Runs each time the menu is about to show, after remove-all has cleared it; each action
	 * decides its own enablement from the selection events it receives.
	 */
	private void fillContextMenu(IMenuManager manager) {
		createStandardGroups(manager);
		manager.appendToGroup("group.open", openAction);

		manager.appendToGroup("group.new", newToolAction);

		manager.appendToGroup("group.organize", fRenameAction);

		manager.appendToGroup("additions",
				deleteToolAction);

		manager.appendToGroup("group.properties",
				propertyAction);

		// Mark-as-read shares the organize group with rename and follows it in the menu.
		manager.appendToGroup("group.organize", fMarkAction);
	}

	public ISelectionProvider getSelectionProvider() {
		return tv;
	}

	/**
	 * Called from createToolsSection once tv exists; the actions listed at the end receive the
	 * same selection events as the editor.
	 */
	@Override
	protected void createActions() {
		openAction = new OpenAction(getSite().getPart());
		setAction("Open", openAction);

		newToolAction = new NewToolAction(workspace);
		setAction("Create Tool", newToolAction);

		deleteToolAction = new DeleteAction(getSite());
		setAction("Delete Tool", deleteToolAction);

		propertyAction = new PropertyDialogAction(getSite(), tv);
		propertyAction.setActionDefinitionId("org.eclipse.ui.file.properties");
		// Routes the workbench Properties command to the same action used in the context menu, so
		// both act on the viewer selection.
		setAction("property", propertyAction);
		((IEditorSite) getSite()).getActionBars().setGlobalActionHandler(
				ActionFactory.PROPERTIES.getId(), propertyAction);

		fRenameAction = new RenameAction(getSite());
		fRenameAction.setText(Messages.getString("StartPageEditor.Rename"));

		// Delete and rename commands from the workbench go to this editor's actions while it is
		// active; updateActionBars applies the new handlers.
		IActionBars actionBars = getEditorSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
				deleteToolAction);
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(),
				fRenameAction);
		actionBars.updateActionBars();

		fMarkAction = new MarkReadAction(getSite());
		// Hooking each action to the viewer keeps its enablement in step with the table selection.
		tv.addSelectionChangedListener(openAction);
		tv.addSelectionChangedListener(deleteToolAction);
		tv.addSelectionChangedListener(propertyAction);
		tv.addSelectionChangedListener(fRenameAction);
		tv.addSelectionChangedListener(fMarkAction);
	}

	/**
	 * Clears the dirty flag so the next close skips promptToSaveOnClose.
	 */
	public void setCanClose() {
		dirty = false;
	}

	private void refreshSpaceInformation() {
		lbWspName.setText(workspace.getName());
		lbWspDescription.setText(workspace.getDescription());
	}

	public void spaceCreated(ISpace space) {
	}

	/**
	 * The runnable goes to the display thread because it updates labels; only the "info" property
	 * changes what the page shows.
	 */
	public void spaceModified(ISpace space, final String property) {
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				// Re-reads the name and description from the workspace; the creation date label is
				// not refreshed.
				if (property.equals("info")) {
					refreshSpaceInformation();
				}
			}
		});
	}

	public void spaceRemoved(ISpace space, boolean fromNetwork) {
		// Compares by identity, so only removal of this exact workspace object closes the page.
		if (workspace == space) {
			// Cleared before closing so the close skips the save prompt, and the close itself asks
			// not to save.
			dirty = false;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					getSite().getPage().closeEditor(
							(IEditorPart) getSite().getPart(), false);
				}
			});
		}
	}

	/**
	 * Each href value must match a link in the CommonSectionLinks markup; an href not listed here
	 * does nothing.
	 */
	public void linkActivated(HyperlinkEvent e) {
		String href = (String) e.getHref();
		if (href.equals("invite")) {
			inviteSpaceWidgetSelected();
		} else if (href.equals("saveinvitation")) {
			saveInvitationWidgetSelected();
		} else if (href.equals("archive")) {
			saveArchiveWidgetSelected();
		} else if (href.equals("template")) {
			saveTemplateWidgetSelected();
		} else if (href.equals("properties")) {
			spacepropertiesWidgetSelected();
		} else if (href.equals("collaberinvitation")) {
			collaberInviteWidgetSelected();
		} else if (href.equals("feedback")) {
			collaberFeedbackWidgetSelected();
		}
	}

	private void collaberFeedbackWidgetSelected() {
		FeedBackAction action = new FeedBackAction();
		action.run(getSite().getWorkbenchWindow());
	}

	private void collaberInviteWidgetSelected() {
		InviteToCollaberAction action = new InviteToCollaberAction();
		action.run();
	}

	public void linkEntered(HyperlinkEvent e) {
		// Do nothing
	}

	public void linkExited(HyperlinkEvent e) {
		// Do nothing
	}

	/**
	 * Selects and opens the tool whose id is id[0], so id needs at least one element. Returns the
	 * tool only when id has exactly one element; for {"t1","x"} the tool is still selected and
	 * opened but null comes back. An unknown tool id gives null with no change.
	 */
	public Object highlight(String[] id) {
		ITool tool = workspace.getTool(id[0]);
		if (tool != null) {
			tv.setSelection(new StructuredSelection(tool));
			ICollaberUIAdapter adpt = (ICollaberUIAdapter) tool
					.getAdapter(ICollaberUIAdapter.class);
			if (adpt != null) {
				adpt.open(this, tool);
			}
		}
		return id.length > 1 ? null : tool;
	}

	/**
	 * Filters apply to the tool table at once and hide rows they reject until removeFilter is
	 * called.
	 */
	public void addFilter(ViewerFilter filter) {
		tv.addFilter(filter);
	}

	public Object getEditorObject() {
		return workspace;
	}

	public String getID() {
		return ID;
	}

	/**
	 * Re-reads every row from the content provider, which picks up tools the listener events did
	 * not report.
	 */
	public void refresh() {
		tv.refresh();
	}

	public void removeFilter(ViewerFilter filter) {
		tv.removeFilter(filter);
	}
}
