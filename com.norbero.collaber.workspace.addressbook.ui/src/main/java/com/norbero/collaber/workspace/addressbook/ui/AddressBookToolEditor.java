/*
 * Provides the editor for one address book tool, with two pages stacked in one composite. The
 * browse page has a search-field combo, a quick-search text and a sortable multi-select table
 * above a detail view in a vertical sash. The edit page is a scrolled form for creating or
 * changing one address. init caches the tool and three permission flags and registers listeners,
 * createPartControl builds both pages, actions, menu, drag support and the highlight registration,
 * and dispose removes those registrations. Tool events reach the table through the content
 * provider and reach the detail pane and part name through the editor, each posted to the display
 * thread. The address, checkEdit and photoFile fields carry state from entering the form to
 * saveAndCloseBWidgetSelected, which writes numbered properties and returns to the browse page.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.ui.actions.CopyToClipboardAction;
import com.norbero.collaber.ui.actions.DeleteAction;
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
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookListener;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * One instance takes every callback it implements: menu building, filtering, selection, tool
 * removal, quick-search typing, address book events and highlight requests. init and
 * createPartControl register it with the tool, the viewer, the quick-search field and the
 * highlight manager, and dispose unregisters the tool and highlight entries.
 */
public class AddressBookToolEditor extends BasicToolEditor implements
		IMenuListener, IFilterSupportedEditor, ISelectionChangedListener,
		IToolRemoveListener, ISpacePart, ModifyListener,
		IAddressBookListener, IHighlighter {

	/**
	 * Supplies the column callbacks that CustomizableTableLabelProvider declares. Field numbers 0
	 * to 10 index allFieldNames, and each one maps to an address property in getFieldText and
	 * compareField.
	 */
	private class AddressBookLabelProvider extends
			CustomizableTableLabelProvider {

		/**
		 * Positions in this array are the field numbers used by compareField, getFieldText and
		 * defaultFields; reordering it breaks all three.
		 */
		private String[] allFieldNames = {
				Messages.getString("AddressBookToolEditor.ColumnNameTxt"),
				Messages.getString("AddressBookToolEditor.MiddleName"),
				Messages.getString("AddressBookToolEditor.ColumnModifiedDateTxt"),
				Messages.getString("AddressBookToolEditor.ColumnModifiedByTxt"),
				Messages.getString("AddressBookToolEditor.ColumnCompanyNameTxt"),
				Messages.getString("AddressBookToolEditor.ColumnJobTitleTxt"),
				Messages.getString("AddressBookToolEditor.ColumnBussinessCountry"),
				Messages.getString("AddressBookToolEditor.ColumnHomeCountry"),
				Messages.getString("AddressBookToolEditor.ColumnBussinessEmail"),
				Messages.getString("AddressBookToolEditor.ColumnPersonalEmail"),
				Messages.getString("AddressBookToolEditor.Tags") };
		// name, modified date, modified by, tags
		private int[] defaultFields = { 0, 2, 3, 10 };

		/**
		 * The table viewer, the tool id and a sorting flag are passed up; createPartControl passes
		 * the tool id and true.
		 */
		public AddressBookLabelProvider(TableViewer viewer, String identifier,
				boolean enableSorting) {
			// init runs after super() returns, when the field initializers have already set
			// allFieldNames and defaultFields; a call made from inside the super constructor would
			// see both arrays as null.
			super(viewer, identifier, enableSorting);
			init();
		}

		/**
		 * Only columns 0 to 3 sort; columns 4 to 10 compare as equal and keep their current order.
		 */
		@Override
		protected int compareField(int field, Object e1, Object e2) {
			// Both elements must be IAddress; any other element type in the table throws
			// ClassCastException here.
			IAddress add1 = (IAddress) e1;
			IAddress add2 = (IAddress) e2;
			switch (field) {
			case 0:
				// Column 0 shows property 2, the full name, so sorting must use the same index as
				// getFieldText.
				return add1.getProperty(2).compareToIgnoreCase(
						add2.getProperty(2));
			case 1:
				// Column 1 sorts by property 4, the middle name, the same property getFieldText
				// shows for it.
				return add1.getProperty(4).compareToIgnoreCase(
						add2.getProperty(4));
			case 2:
				// Compares the Date values, not the formatted column text, so rows from different
				// days order by time rather than by how the date string happens to spell.
				return add1.getLastModifiedDate().compareTo(
						add2.getLastModifiedDate());
			case 3:
				// Aliases compare case-sensitively, unlike columns 0 and 1, so "Zed" sorts before
				// "bob" because uppercase letters come first in UTF-16 order.
				return add1.getLastModifier().getAlaise()
						.compareTo(add2.getLastModifier().getAlaise());
			default:
				return 0;
			}
		}

		@Override
		protected String[] getAllFieldNames() {
			return allFieldNames;
		}

		@Override
		protected int[] getDefaultFields() {
			return defaultFields;
		}

		/**
		 * No column supplies an image of its own; any icon comes from the decorating wrapper set
		 * in createPartControl.
		 */
		@Override
		protected Image getFieldImage(Object element, int field) {
			return null;
		}

		/**
		 * Every branch, default included, returns 100, so all eleven columns get the same length.
		 */
		@Override
		protected int getFieldLength(int field) {
			switch (field) {
			case 0:
				return 100;
			case 1:
				return 100;
			case 2:
				return 100;
			case 3:
				return 100;
			default:
				return 100;
			}
		}

		@Override
		protected String getFieldText(Object element, int field) {
			// Columns 4 to 9 map to company (5), job title (6), business country (11), home
			// country (21), business email (13) and personal email (23). These are the indices
			// saveAndCloseBWidgetSelected writes and fillEditorDetails reads.
			IAddress address = (IAddress) element;
			switch (field) {
			case 0:
				return address.getProperty(2);
			case 1:
				return address.getProperty(4);
			case 2:
				// Both patterns read argument 0, so one date is shown as date followed by time.
				return MessageFormat.format("{0,date} {0,time}", address
						.getLastModifiedDate());
			case 3:
				return address.getLastModifier().getAlaise();
			case 4:
				return address.getProperty(5);
			case 5:
				return address.getProperty(6);
			case 6:
				return address.getProperty(11);
			case 7:
				return address.getProperty(21);
			case 8:
				return address.getProperty(13);
			case 9:
				return address.getProperty(23);
			case 10:
				// Tags are joined with a trailing comma, so tags a and b show as "a,b,"; null tags
				// give an empty string.
				StringBuffer buff = new StringBuffer();
				String[] tags = address.getTags();
				if (tags != null) {
					for (String each : tags) {
						buff.append(each);
						buff.append(",");
					}
				}
				return buff.toString();
			// A field number above 10 has no text and yields null.
			default:
				return null;
			}
		}
	}

	/**
	 * Feeds the table from the tool's address array and keeps rows in step with tool events. It
	 * registers itself with the tool in inputChanged, separately from the editor's own
	 * registration in init, so one tool event reaches both listeners.
	 */
	private class AddressBookEditorContentProvider implements
			IStructuredContentProvider, IAddressBookListener {

		/**
		 * Set in inputChanged and read by getElements and the posted runnables; null until the
		 * viewer assigns an input.
		 */
		private TableViewer viewer;

		@Override
		public Object[] getElements(Object inputElement) {
			// setInput in createPartControl passes the object from the editor input, the same tool
			// that init casts and stores.
			if (inputElement instanceof IAddressBookTool) {
				final IAddressBookTool tool = (IAddressBookTool) inputElement;
				// The first address is selected only when nothing is selected, so a refresh keeps
				// the selection; an empty book is skipped to avoid indexing an empty array.
				if(tool.getAddresses().length >0 && viewer.getSelection().isEmpty())
				viewer.setSelection(new StructuredSelection(tool.getAddresses()[0]), true);
				return tool.getAddresses();
			}
			// Any input other than an address book tool produces no rows.
			return null;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(final Viewer viewer, Object oldInput,
				Object newInput) {
			// The viewer is captured here because the listener callbacks below need it, so they
			// must not fire before inputChanged has run.
			this.viewer = (TableViewer) viewer;
			// Detach from the old tool before attaching to the new one so one content provider
			// never listens to two tools at once.
			if (oldInput != null) {
				IAddressBookTool oldTool = (IAddressBookTool) oldInput;
				oldTool.removeAddressBookToolListener(this);
			}

			if (newInput != null) {
				IAddressBookTool tool = (IAddressBookTool) newInput;
				tool.addAddressBookToolListener(this);
			}
		}

		@Override
		public void addressAdded(final IAddress address, IContact contact) {
			// Tool events may arrive off the UI thread, so viewer changes are posted to the
			// display thread.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					viewer.add(address);
				}
			});
		}

		@Override
		public void addressDeleted(final IAddress address, IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					viewer.remove(address);
				}
			});
		}

		/**
		 * Runs for any property change of any address in the tool; the editor's own
		 * addressModified handles the detail pane for the same event.
		 */
		@Override
		public void addressModified(final IAddress address,
				final String property, IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// Passing the changed property name lets JFace check with the label provider
					// whether that property affects the label before redrawing the row.
					viewer.update(address, new String[] { property });
				}
			});
		}

		/**
		 * Renaming is handled by the editor's own toolModified, which updates the part name.
		 */
		@Override
		public void toolModified(IAddressBookTool tool, String type) {
		}
	}

	/**
	 * Returned by getID as this editor's identifier.
	 */
	static final String ID = "com.norbero.collaber.workspace.addressbookeditor";

	private Composite displayComp;
	/**
	 * Assigned once in init and read by nearly every method, dispose included; nothing in this
	 * editor reassigns it.
	 */
	private IAddressBookTool tool;
	/**
	 * These three flags are checked once in init against the identity member. createPartControl
	 * and showDefault turn them into action enablement: edit, change photo and delete photo follow
	 * the edit-any permission, add and import follow the add permission, and delete follows the
	 * delete-own permission.
	 */
	private boolean modifyAddressPermission = false;
	private boolean addAddressPermission = false;
	private boolean deleteAddressPermission = false;
	private SashForm sashForm;
	/**
	 * Layout of total; its topControl is either top for browsing or editComp for the form, and
	 * each switch needs total.layout() before the new page appears.
	 */
	private StackLayout topStackLayout;
	private Composite editComp;

	private TableViewer viewer;
	private AddAddressAction addAddressAction;
	private ImportAddressAction importAddressAction;
	private PasteAction fPasteAction;
	private CopyToClipboardAction fCopyAction;

	private EditAddressAction editAddressAction;
	private DeletePhotoAction deletePhotoAction;
	private ChangePhotoAction changePhotoAction;
	private DeleteAction deleteAddressAction;
	private Menu fContextMenu;

	private MarkReadAction fMarkAction;
	private Button calcelbE;
	private Button saveAndCloseB;
	private Text fullNameT;
	private Text firstNameT;
	private Text lastNameT;
	private Combo cmbPrefix;
	private Text middleNameT;
	private Text bCompany;
	private Text bJobTitle;
	private Text bStreet;
	private Text bCity;
	private Text bState;
	private Text bZip;
	private Text bCountry;
	private Text bFax;
	private Text bEmail;
	private Text bMobile;
	private Text bWebPage;
	private Text pStreet;
	private Text pCity;
	private Text pState;
	private Text pZip;
	private Text pCountry;
	private Text pFax;
	private Text pEmail;
	private Text pMobile;
	private Text pWebPage;
	private Composite viewComp;
	private Composite top;
	/**
	 * True while the form edits an existing address (editBWidgetSelected), false for a new one
	 * (addNewAddress). Save reads it to choose between saveAddress and addAddress, then resets it.
	 */
	private boolean checkEdit = false;
	/**
	 * Written by validateFields just before it returns false and shown by validate; it keeps the
	 * last message between calls.
	 */
	private String errorMessage = "";
	private Text photoTxt;
	private Button photoTxtB;
	/**
	 * A photo file chosen in the form waits here for save, and changePhoto also writes it.
	 * clearText resets it to null.
	 */
	private File photoFile;
	private QuickSearch filterText;
	private Composite total;
	/**
	 * Shared by editBWidgetSelected, canEdit, deletePhoto, changePhoto and save; several of them
	 * overwrite it with the current first selected row, so its value depends on which of these ran
	 * last.
	 */
	private IAddress address;
	private FontData lblBoldFontData;
	/**
	 * A 9-point bold Arial font built in createPartControl and used for the full-name label and
	 * text.
	 */
	private Font lbBoldFont;
	/**
	 * Created in createPartControl and added to the viewer there. The search-field combo sets its
	 * field index and the quick-search text sets its filter string, each followed by a refresh.
	 */
	private AddressBookFilter filter;
	private Combo searchField;
	/**
	 * Written by selectionChanged and compared by identity in addressModified to decide whether
	 * the detail pane must be redrawn.
	 */
	protected IAddress selectedAddress;
	private Text pPhone;
	private Text bPhone;
	/**
	 * Lower sash pane showing one address with its photo; setAddress(null) empties it.
	 */
	private AddressBookViewerControl viewControl;

	/**
	 * Saving is a no-op because isDirty is always false; addresses are written through the tool
	 * when the form's save button is pressed.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Input and site are stored before anything else, because later code reads them back
		// through getEditorInput and getSite.
		setInput(input);
		setSite(site);
		// Permissions are read once when the editor opens; later permission changes are not seen
		// until it is reopened.
		tool = (IAddressBookTool) ((AddressBookEditorInput) input).getObject();
		modifyAddressPermission = tool.getPermission(
				IAddressBookTool.PERMISSION_EDIT_ANY_ADDRESS).check(tool.getIdentityMember());
		// The add and delete permissions are looked up by string key, the edit permission by a
		// constant of IAddressBookTool; all three are checked against the tool's identity member.
		addAddressPermission = tool.getPermission("PERMISSION_ADD_ADDRESS")
				.check(tool.getIdentityMember());
		deleteAddressPermission = tool.getPermission(
				"PERMISSION_DELETE_OWN_ADDRESS").check(tool.getIdentityMember());
		// Listeners added here are removed in dispose; the two must stay paired or the tool keeps
		// a reference to a closed editor.
		tool.addRemoveListener(this);
		tool.addAddressBookToolListener(this);
		// The initial part name; toolModified updates it when the tool changes.
		setPartName(tool.getName());
	}

	/**
	 * Always false, so the workbench never marks this editor dirty or asks to save it on close.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		// The superclass builds its part first; everything below adds the editor's own controls to
		// parent.
		super.createPartControl(parent);

		IContextService contextService = (IContextService) getSite().getService(
				IContextService.class);
		// Activated through the part site's context service, so key bindings tied to this context
		// apply only while this editor is the active part.
		contextService
				.activateContext("com.norbero.collaber.workspace.addressbook.addressbookEditorContext");

		// One toolkit styles the controls of both pages.
		FormToolkit formToolkit = new FormToolkit(parent.getDisplay());

		// total holds the two stacked pages: top, created here, and editComp, created later as a
		// scrolled form.
		total = formToolkit.createComposite(parent);
		topStackLayout = new StackLayout();
		total.setLayout(topStackLayout);
		top = formToolkit.createComposite(total);
		GridLayout thisLayout1 = new GridLayout();
		top.setLayout(thisLayout1);
		// Vertical sash: displayComp with search and table is the upper child, and viewComp,
		// created near the end of this method, is the lower child.
		sashForm = new SashForm(top, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		displayComp = formToolkit.createComposite(sashForm, SWT.NONE);
		formToolkit.paintBordersFor(displayComp);
		// Six columns: label 1, search-field combo 2 and quick search 3 fill the first row, and
		// the table spans all 6 below.
		GridLayout composite1Layout = new GridLayout(6, false);
		displayComp.setLayout(composite1Layout);
		displayComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label searchFieldStr = formToolkit.createLabel(displayComp,
				Messages.getString("AddressBookToolEditor.SearchInTxt"));
		GridData searchFieldStrData = new GridData(SWT.RIGHT, SWT.CENTER, false,
				false);
		searchFieldStr.setLayoutData(searchFieldStrData);

		// Entries are added with explicit indices 0 to 22 in order, and the selection listener
		// turns an entry back into its index for the filter.
		searchField = new Combo(displayComp, SWT.NONE);
		formToolkit.adapt(searchField, true, true);
		GridData searchFieldData = new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 2, 0);
		searchField.setLayoutData(searchFieldData);
		searchField.add(
				Messages.getString("AddressBookToolEditor.EveryWhereTxt"), 0);
		searchField.add(Messages.getString("AddressBookToolEditor.NameTxt"), 1);
		searchField.add(Messages.getString("AddressBookToolEditor.SkillsTxt"),
				2);
		searchField.add(
				Messages.getString("AddressBookToolEditor.CompanyNameTxt"), 3);
		searchField.add(
				Messages.getString("AddressBookToolEditor.JobTitleTxt"), 4);
		searchField.add(
				Messages.getString("AddressBookToolEditor.BStreetTxt"), 5);
		searchField.add(Messages.getString("AddressBookToolEditor.BCityTxt"), 6);
		searchField.add(
				Messages.getString("AddressBookToolEditor.BStateTxt"), 7);
		searchField.add(Messages.getString("AddressBookToolEditor.BZipTxt"), 8);
		searchField.add(
				Messages.getString("AddressBookToolEditor.BCountryTxt"), 9);
		searchField.add(
				Messages.getString("AddressBookToolEditor.BEmailTxt"), 10);
		searchField.add(
				Messages.getString("AddressBookToolEditor.BMobileTxt"), 11);
		searchField
				.add(Messages.getString("AddressBookToolEditor.BFaxTxt"), 12);
		searchField.add(
				Messages.getString("AddressBookToolEditor.BWebPageTxt"), 13);
		searchField.add(
				Messages.getString("AddressBookToolEditor.PStreetTxt"), 14);
		searchField.add(Messages.getString("AddressBookToolEditor.PCityTxt"),
				15);
		searchField.add(
				Messages.getString("AddressBookToolEditor.PStateTxt"), 16);
		searchField.add(Messages.getString("AddressBookToolEditor.PZipTxt"), 17);
		searchField.add(
				Messages.getString("AddressBookToolEditor.PCountryTxt"), 18);
		searchField.add(
				Messages.getString("AddressBookToolEditor.PEmailTxt"), 19);
		searchField.add(
				Messages.getString("AddressBookToolEditor.PMobileTxt"), 20);
		searchField
				.add(Messages.getString("AddressBookToolEditor.PFaxTxt"), 21);
		searchField.add(
				Messages.getString("AddressBookToolEditor.PWebPageTxt"), 22);
		// The combo starts on entry 0; the filter's field is only set when the user picks an
		// entry.
		searchField.select(0);
		searchField.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The combo's index is the field number the filter searches, so the order of the
				// entries added above is meaningful.
				filter.setField(searchField.indexOf(searchField.getText()));
				viewer.refresh();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		// Created after the combo listener that reads it; this works because that listener runs
		// only when the user picks an entry, after this method has finished.
		filter = new AddressBookFilter();

		// The prompt text is set before this editor is added as modify listener, so the prompt
		// never reaches filter.setFilter.
		filterText = new QuickSearch(displayComp, SWT.NONE);
		filterText.setText(Messages
				.getString("AddressBookToolEditor.SearchAddressBookTxt"));
		GridData quickFilterData = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 0);
		filterText.setLayoutData(quickFilterData);
		filterText.addModifyListener(this);
		// Changed after the layout was assigned; the new margin applies at the next layout pass.
		composite1Layout.marginHeight = 3;

		// MULTI allows several selected rows, which showDefault and selectionChanged treat like no
		// selection for the detail pane.
		viewer = new TableViewer(displayComp, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.MULTI);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Spans all six columns and takes the remaining vertical space of displayComp.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 0));
		viewer.setContentProvider(new AddressBookEditorContentProvider());
		// The content provider must be set before the input, because setInput calls inputChanged
		// and getElements on it.
		viewer.setInput(((ICollaberEditorInput) getEditorInput()).getObject());
		// The tool id is the identifier handed to the customizable provider, and sorting is
		// switched on.
		AddressBookLabelProvider labelProvider = new AddressBookLabelProvider(
				viewer, tool.getID(), true);
		// The address label provider is wrapped so workbench label decorators can add to each row.
		viewer.setLabelProvider(new DecoratingTableLabelProvider(labelProvider,
				PlatformUI.getWorkbench().getDecoratorManager()
						.getLabelDecorator()));
		// Registered after setInput, so the first-row selection that getElements makes during
		// setInput does not reach selectionChanged.
		viewer.addSelectionChangedListener(this);
		// Publishing the viewer as the site's selection provider lets other workbench parts and
		// the registered context menu see the table selection.
		getSite().setSelectionProvider(viewer);
		initDrag();

		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is cleared on each show and rebuilt by menuMgr's listener, so actions always
		// reflect the current enablement.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(this);
		// The menu is attached to the table only; the edit form has no context menu.
		fContextMenu = menuMgr.createContextMenu(table);
		table.setMenu(fContextMenu);
		// Registering with the viewer as selection provider lets menu contributions from other
		// plug-ins be placed into the additions group and evaluated against the table selection.
		getSite().registerContextMenu(menuMgr, viewer);

		// editComp must be a ScrolledForm because its body is taken by casting on the next line;
		// controls go into that body, not into editComp.
		editComp = formToolkit.createScrolledForm(total);
		Composite scrollComp = ((ScrolledForm) editComp).getBody();
		GridLayout composite2Layout = new GridLayout(4, false);
		// Four columns: each row is a label in column 1 and a field spanning the other 3.
		scrollComp.setLayout(composite2Layout);

		// The save button spans three columns and the cancel button takes the fourth, so both
		// share the first row of the form.
		saveAndCloseB = formToolkit.createButton(scrollComp, "", SWT.PUSH
				| SWT.CENTER);
		GridData saveAndCloseBLData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false);
		saveAndCloseBLData.horizontalAlignment = SWT.BEGINNING;
		saveAndCloseBLData.horizontalSpan = 3;
		saveAndCloseB.setLayoutData(saveAndCloseBLData);
		saveAndCloseB.setImage(AddressBookUIImages.SAVE_CLOSE.createImage());
		saveAndCloseB.setText(Messages
				.getString("AddressBookToolEditor.SaveAndCloseTxt"));
		saveAndCloseB.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				saveAndCloseBWidgetSelected(evt);
			}
		});
		calcelbE = formToolkit.createButton(scrollComp, "", SWT.PUSH
				| SWT.CENTER);
		GridData button1LData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		button1LData.horizontalAlignment = SWT.BEGINNING;
		calcelbE.setLayoutData(button1LData);
		calcelbE.setImage(AddressBookUIImages.CANCEL.createImage());
		calcelbE.setText(Messages
				.getString("AddressBookToolEditor.CalcelTxt"));
		calcelbE.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				cancelBEWidgetSelected(evt);
			}
		});

		// The font data is set up before the font is created, because Font takes a snapshot of the
		// data it is given.
		lblBoldFontData = new FontData();
		lblBoldFontData.height = 9;
		lblBoldFontData.setStyle(SWT.BOLD);
		lblBoldFontData.setName("arial");
		lbBoldFont = new Font(scrollComp.getDisplay(), lblBoldFontData);

		Label fullNameL = formToolkit.createLabel(scrollComp, "", SWT.NONE);
		GridData fullNameLLData = new GridData(SWT.LEFT, 0, false,
				false);
		fullNameL.setLayoutData(fullNameLLData);
		fullNameL.setFont(lbBoldFont);
		fullNameL
				.setText(Messages.getString("AddressBookToolEditor.FullNameTxt"));
		// The disabled label is greyed; the full-name text next to it stays editable.
		fullNameL.setEnabled(false);
		GridData fullNameTLData = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 0);
		fullNameT = formToolkit.createText(scrollComp, "", SWT.SINGLE
				| SWT.BORDER);
		fullNameT.setFont(lbBoldFont);
		// The user may type a full name, but any later change to the first, middle or last name
		// overwrites it.
		fullNameT.setLayoutData(fullNameTLData);

		Label firstNameL = formToolkit.createLabel(scrollComp, "", SWT.NONE);
		GridData firstNameLLData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false);
		firstNameL.setLayoutData(firstNameLLData);
		firstNameL.setText(Messages
				.getString("AddressBookToolEditor.FirstNameTxt"));
		GridData firstNameTLData = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 0);
		firstNameT = formToolkit.createText(scrollComp, "", SWT.SINGLE
				| SWT.BORDER);
		firstNameT.setLayoutData(firstNameTLData);
		// firstNameT is given focus here although the edit form is not yet the top control of the
		// stack.
		firstNameT.setFocus();
		firstNameT.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Each name field rebuilds the full name from all three parts, so with an empty
				// middle name two spaces appear between first and last.
				fullNameT.setText(firstNameT.getText() + " "
						+ middleNameT.getText() + " " + lastNameT.getText());
			}
		});

		Label lastNameL = formToolkit.createLabel(scrollComp, "", SWT.NONE);
		GridData lastNameLLData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false);
		lastNameL.setLayoutData(lastNameLLData);
		lastNameL.setText(Messages
				.getString("AddressBookToolEditor.LastNameTxt"));
		GridData lastNameTLData = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 0);
		lastNameT = formToolkit.createText(scrollComp, "", SWT.SINGLE
				| SWT.BORDER);
		lastNameT.setLayoutData(lastNameTLData);
		// Same rebuild as the first-name listener, so the three name fields stay interchangeable
		// as triggers.
		lastNameT.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				fullNameT.setText(firstNameT.getText() + " "
						+ middleNameT.getText() + " " + lastNameT.getText());
			}
		});

		Label middleNameL = formToolkit.createLabel(scrollComp, "", SWT.NONE);
		GridData skillsLLData = new GridData();
		middleNameL.setLayoutData(skillsLLData);
		middleNameL.setText("Middle name");
		GridData skillsTLData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		skillsTLData.horizontalSpan = 3;
		middleNameT = formToolkit.createText(scrollComp, "", SWT.SINGLE
				| SWT.BORDER);
		middleNameT.setLayoutData(skillsTLData);
		// Same rebuild again; with an empty middle name, "Ann" and "Lee" give "Ann  Lee".
		middleNameT.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				fullNameT.setText(firstNameT.getText() + " "
						+ middleNameT.getText() + " " + lastNameT.getText());
			}
		});

		Label prefixL = formToolkit.createLabel(scrollComp, "", SWT.NONE);
		GridData prefixLLData = new GridData();
		prefixLLData.widthHint = 60;
		prefixL.setLayoutData(prefixLLData);
		prefixL
				.setText(Messages.getString("AddressBookToolEditor.Prefix"));
		GridData genderCLData = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 3, 0);
		// READ_ONLY limits the prefix to the six listed values; fillEditorDetails selects by exact
		// text match.
		cmbPrefix = new Combo(scrollComp, SWT.READ_ONLY);
		String[] prefixes = {
				Messages.getString("AddressBookToolEditor.Dr"),
				Messages.getString("AddressBookToolEditor.Miss"),
				Messages.getString("AddressBookToolEditor.Mr"),
				Messages.getString("AddressBookToolEditor.Mrs"),
				Messages.getString("AddressBookToolEditor.Ms"),
				Messages.getString("AddressBookToolEditor.Prof") };
		for (String each : prefixes) {
			cmbPrefix.add(each);
		}
		cmbPrefix.setLayoutData(genderCLData);

		Label photoTxtL = formToolkit.createLabel(scrollComp, "", SWT.NONE);
		GridData photoTxtLData = new GridData();
		photoTxtLData.widthHint = 60;
		photoTxtL.setLayoutData(photoTxtLData);
		photoTxtL.setText(Messages
				.getString("AddressBookToolEditor.PhotoFileTxt"));
		GridData photoTxtData = new GridData(SWT.FILL, SWT.CENTER, true, false,
				2, 0);
		// Read-only, so a path can only enter through the chooser button below.
		photoTxt = formToolkit
				.createText(scrollComp, "", SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		photoTxt.setLayoutData(photoTxtData);
		GridData photoTxtBData = new GridData(SWT.FILL, SWT.CENTER, false,
				false);
		photoTxtB = formToolkit.createButton(scrollComp, Messages
				.getString("AddressBookToolEditor.ChooseTxt"), SWT.PUSH);
		photoTxtB.setLayoutData(photoTxtBData);
		photoTxtB.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog is parented to the edit form's shell and offers four image
				// extensions.
				FileDialog fileDialog = new FileDialog(editComp.getShell(),
						SWT.SINGLE);
				fileDialog.setFilterExtensions(new String[] { "*.jpg", "*.jpeg",
						"*.png", "*.gif" });
				// A cancelled dialog returns null and leaves the previous photo choice untouched.
				if (fileDialog.open() == null) {
					return;
				}
				// The path is rebuilt from the dialog's folder and file name with the platform
				// separator, giving for example folder /home/a and file p.png as /home/a/p.png.
				String fileName = fileDialog.getFileName();
				photoFile = new File(fileDialog.getFilterPath()
						+ System.getProperty("file.separator") + fileName);
				photoTxt.setText(photoFile.getAbsolutePath());
			}
		});

		GridData tabCLData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tabCLData.horizontalSpan = 4;
		// Two tabs, business and personal, each a two-column grid of label and text rows.
		TabFolder tabFolder = new TabFolder(scrollComp, SWT.NONE);
		TabItem tabItem1 = new TabItem(tabFolder, SWT.NONE);
		TabItem tabItem2 = new TabItem(tabFolder, SWT.NONE);
		tabFolder.setLayoutData(tabCLData);

		tabItem1
				.setText(Messages.getString("AddressBookToolEditor.BussinessTxt"));
		Composite tabItemComp1 = new Composite(tabFolder, SWT.NONE);
		GridLayout tabItemCompLayout1 = new GridLayout(2, false);
		tabItemComp1.setLayout(tabItemCompLayout1);
		// One GridData pair is reused for every label and text row of the business tab; the
		// personal tab uses its own pair below.
		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd1.widthHint = 60;
		GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false);

		Label bCompanyL = new Label(tabItemComp1, SWT.NONE);
		bCompanyL.setText(Messages
				.getString("AddressBookToolEditor.CompanyTxt"));
		bCompanyL.setLayoutData(gd1);
		bCompany = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bCompany.setLayoutData(gd2);

		Label bJobTitleL = new Label(tabItemComp1, SWT.NONE);
		bJobTitleL.setText(Messages
				.getString("AddressBookToolEditor.JobTitleTxt"));
		bJobTitleL.setLayoutData(gd1);
		bJobTitle = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bJobTitle.setLayoutData(gd2);

		Label bStreetL = new Label(tabItemComp1, SWT.NONE);
		bStreetL.setText(Messages
				.getString("AddressBookToolEditor.BStreetLbl"));
		bStreetL.setLayoutData(gd1);
		bStreet = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bStreet.setLayoutData(gd2);

		Label bCityL = new Label(tabItemComp1, SWT.NONE);
		bCityL
				.setText(Messages.getString("AddressBookToolEditor.BCityLbl"));
		bCityL.setLayoutData(gd1);
		bCity = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bCity.setLayoutData(gd2);

		Label bStateL = new Label(tabItemComp1, SWT.NONE);
		bStateL.setText(Messages
				.getString("AddressBookToolEditor.BStateLbl"));
		bStateL.setLayoutData(gd1);
		bState = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bState.setLayoutData(gd2);

		Label bZipL = new Label(tabItemComp1, SWT.NONE);
		bZipL.setText(Messages.getString("AddressBookToolEditor.BZipLbl"));
		bZipL.setLayoutData(gd1);
		bZip = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bZip.setLayoutData(gd2);

		Label bCountryL = new Label(tabItemComp1, SWT.NONE);
		bCountryL.setText(Messages
				.getString("AddressBookToolEditor.BCountryLbl"));
		bCountryL.setLayoutData(gd1);
		bCountry = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bCountry.setLayoutData(gd2);

		Label bFaxL = new Label(tabItemComp1, SWT.NONE);
		bFaxL.setText(Messages.getString("AddressBookToolEditor.BFaxLbl"));
		bFaxL.setLayoutData(gd1);
		bFax = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bFax.setLayoutData(gd2);

		Label bEmailL = new Label(tabItemComp1, SWT.NONE);
		bEmailL.setText(Messages.getString("AddressBookToolEditor.BEmailLbl"));
		bEmailL.setLayoutData(gd1);
		bEmail = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bEmail.setLayoutData(gd2);

		Label bMobileL = new Label(tabItemComp1, SWT.NONE);
		bMobileL
				.setText(Messages.getString("AddressBookToolEditor.BMobileLbl"));
		bMobileL.setLayoutData(gd1);
		bMobile = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bMobile.setLayoutData(gd2);

		Label bPhoneL = new Label(tabItemComp1, SWT.NONE);
		bPhoneL.setText("Phone:");
		bPhoneL.setLayoutData(gd1);
		bPhone = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bPhone.setLayoutData(gd2);

		Label bWebPageL = new Label(tabItemComp1, SWT.NONE);
		bWebPageL.setText(Messages
				.getString("AddressBookToolEditor.BWebPageLbl"));
		bWebPageL.setLayoutData(gd1);
		bWebPage = new Text(tabItemComp1, SWT.SINGLE | SWT.BORDER);
		bWebPage.setLayoutData(gd2);
		tabItem1.setControl(tabItemComp1);
		tabItem2
				.setText(Messages.getString("AddressBookToolEditor.PersonalTxt"));
		Composite tabItemComp2 = new Composite(tabFolder, SWT.NONE);
		GridLayout tabItemCompLayout2 = new GridLayout(2, false);
		tabItemComp2.setLayout(tabItemCompLayout2);

		GridData gd11 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd11.widthHint = 60;
		GridData gd21 = new GridData(SWT.FILL, SWT.CENTER, true, false);

		Label pStreetL = new Label(tabItemComp2, SWT.NONE);
		pStreetL.setText(Messages
				.getString("AddressBookToolEditor.PStreetLbl"));
		pStreetL.setLayoutData(gd11);
		pStreet = new Text(tabItemComp2, SWT.SINGLE | SWT.BORDER);
		pStreet.setLayoutData(gd21);

		Label pCityL = new Label(tabItemComp2, SWT.NONE);
		pCityL
				.setText(Messages.getString("AddressBookToolEditor.PCityLbl"));
		pCityL.setLayoutData(gd11);
		pCity = new Text(tabItemComp2, SWT.SINGLE | SWT.BORDER);
		pCity.setLayoutData(gd21);

		Label pStateL = new Label(tabItemComp2, SWT.NONE);
		pStateL.setText(Messages
				.getString("AddressBookToolEditor.PStateLbl"));
		pStateL.setLayoutData(gd11);
		pState = new Text(tabItemComp2, SWT.SINGLE | SWT.BORDER);
		pState.setLayoutData(gd21);

		Label pZipL = new Label(tabItemComp2, SWT.NONE);
		pZipL.setText(Messages.getString("AddressBookToolEditor.PZipLbl"));
		pZipL.setLayoutData(gd11);
		pZip = new Text(tabItemComp2, SWT.SINGLE | SWT.BORDER);
		pZip.setLayoutData(gd21);

		Label pCountryL = new Label(tabItemComp2, SWT.NONE);
		pCountryL.setText(Messages
				.getString("AddressBookToolEditor.PCountryLbl"));
		pCountryL.setLayoutData(gd11);
		pCountry = new Text(tabItemComp2, SWT.SINGLE | SWT.BORDER);
		pCountry.setLayoutData(gd21);

		Label pFaxL = new Label(tabItemComp2, SWT.NONE);
		pFaxL.setText(Messages.getString("AddressBookToolEditor.PFaxLbl"));
		pFaxL.setLayoutData(gd11);
		pFax = new Text(tabItemComp2, SWT.SINGLE | SWT.BORDER);
		pFax.setLayoutData(gd21);

		Label pEmailL = new Label(tabItemComp2, SWT.NONE);
		pEmailL.setText(Messages.getString("AddressBookToolEditor.PEmailLbl"));
		pEmailL.setLayoutData(gd11);
		pEmail = new Text(tabItemComp2, SWT.SINGLE | SWT.BORDER);
		pEmail.setLayoutData(gd21);

		Label pMobileL = new Label(tabItemComp2, SWT.NONE);
		pMobileL
				.setText(Messages.getString("AddressBookToolEditor.PMobileLbl"));
		pMobileL.setLayoutData(gd11);
		pMobile = new Text(tabItemComp2, SWT.SINGLE | SWT.BORDER);
		pMobile.setLayoutData(gd21);

		Label pPhoneL = new Label(tabItemComp2, SWT.NONE);
		pPhoneL.setText("Phone:");
		pPhoneL.setLayoutData(gd11);
		pPhone = new Text(tabItemComp2, SWT.SINGLE | SWT.BORDER);
		pPhone.setLayoutData(gd21);

		Label pWebPageL = new Label(tabItemComp2, SWT.NONE);
		pWebPageL.setText(Messages
				.getString("AddressBookToolEditor.PWebPageLbl"));
		pWebPageL.setLayoutData(gd11);
		pWebPage = new Text(tabItemComp2, SWT.SINGLE | SWT.BORDER);
		pWebPage.setLayoutData(gd21);

		tabItem2.setControl(tabItemComp2);

		// Becomes the second and lower child of the sash, beneath displayComp.
		viewComp = formToolkit.createComposite(sashForm);
		viewComp.setLayout(new GridLayout());
		viewComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The detail control that selectionChanged, showDefault, changePhoto and deletePhoto fill
		// or clear.
		viewControl = new AddressBookViewerControl(viewComp, SWT.BORDER);
		formToolkit.adapt(viewControl);
		// The filter is added after creation of every control so the first refresh sees the
		// complete layout.
		viewer.addFilter(filter);
		// Top pane (table and search) gets 3 of 7 parts of the height, the detail view 4.
		sashForm.setWeights(new int[] { 3, 4 });
		// Must follow creation of the viewer, which createActions adds selection listeners to, and
		// precede showDefault and the enablement lines below, which dereference the actions.
		createActions();
		// Setting the selection to itself fires listeners so the detail view and actions reflect
		// the selection made while loading.
		viewer.setSelection(viewer.getSelection());
		editAddressAction.setEnabled(modifyAddressPermission);
		changePhotoAction.setEnabled(modifyAddressPermission);
		deletePhotoAction.setEnabled(modifyAddressPermission);
		addAddressAction.setEnabled(addAddressPermission);
		importAddressAction.setEnabled(addAddressPermission);
		deleteAddressAction.setEnabled(deleteAddressPermission);
		// Action enablement is recomputed from the current selection, overriding the unconditional
		// enabling just above.
		showDefault();
		// The browse page is shown first; editBWidgetSelected and addNewAddress switch to the
		// form.
		topStackLayout.topControl = top;
		total.layout();
		// The highlight key built here must match the one in dispose exactly, or unregister will
		// not remove this editor.
		HighLightManager.getInstance().register(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/"
						+ tool.getID() + "/ADDRESS/", this);
	}

	/**
	 * Dragging rows carries the current viewer selection through LocalSelectionTransfer, with
	 * copy, move and link offered; SelectionTransferDragAdapter is the only transfer listener and
	 * CollaberViewerDragAdapter dispatches to it. The table gets no drop support here.
	 */
	public void initDrag() {
		int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		Transfer[] transfers = new Transfer[] { LocalSelectionTransfer
				.getTransfer() };
		TransferDragSourceListener[] dragListeners = new TransferDragSourceListener[] { new SelectionTransferDragAdapter(
				viewer) };
		viewer.addDragSupport(ops, transfers, new CollaberViewerDragAdapter(
				viewer, dragListeners));
	}

	/**
	 * Create the Actions
	 *
	 */
	protected void createActions() {
		// Each action is registered under a key through setAction. The permission checks are made
		// again here instead of reading the cached flags, so they give the same result as init
		// only while the permissions are unchanged.
		IWorkbenchPartSite site = getSite();

		addAddressAction = new AddAddressAction(site,
				"Add New Address");
		addAddressAction.setEditor(this);
		setAction("Add Address", addAddressAction);
		// The same check as addAddressPermission in init, against the same identity member.
		if (tool.getPermission("PERMISSION_ADD_ADDRESS").check(
				tool.getIdentityMember())) {
			addAddressAction.setEnabled(true);
		} else {
			addAddressAction.setEnabled(false);
		}

		importAddressAction = new ImportAddressAction(tool, site, Messages
				.getString("AddressBookToolEditor.ImportAddress"));
		setAction("Import Address", importAddressAction);
		if (tool.getPermission("PERMISSION_ADD_ADDRESS").check(
				tool.getIdentityMember())) {
			importAddressAction.setEnabled(true);
		} else {
			importAddressAction.setEnabled(false);
		}

		// Copy and paste actions
		Clipboard fClipboard = new Clipboard(site.getShell().getDisplay());
		fPasteAction = new PasteAction(site, fClipboard, tool);
		fPasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste");
		fPasteAction.setText(Messages
				.getString("AddressBookToolEditor.Paste"));
		// Both clipboard actions start disabled, and both are added as viewer selection listeners
		// at the end of this method.
		fPasteAction.setEnabled(false);
		setAction(ActionFactory.PASTE.getId(), fPasteAction);

		fCopyAction = new CopyToClipboardAction(site, fClipboard);
		fCopyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");
		fCopyAction.setText(Messages.getString("AddressBookToolEditor.Copy"));
		fCopyAction.setEnabled(false);
		setAction(ActionFactory.COPY.getId(), fCopyAction);

		editAddressAction = new EditAddressAction(site, "Edit Address");
		editAddressAction.setEditor(this);
		setAction("Edit Address", editAddressAction);
		if (tool.getPermission(IAddressBookTool.PERMISSION_EDIT_ANY_ADDRESS).check(
				tool.getIdentityMember())) {
			editAddressAction.setEnabled(true);
		} else {
			editAddressAction.setEnabled(false);
		}

		deletePhotoAction = new DeletePhotoAction(site, "Delete Photo");
		deletePhotoAction.setEditor(this);
		setAction("Delete Photo", deletePhotoAction);
		if (tool.getPermission(IAddressBookTool.PERMISSION_EDIT_ANY_ADDRESS).check(
				tool.getIdentityMember())) {
			deletePhotoAction.setEnabled(true);
		} else {
			deletePhotoAction.setEnabled(false);
		}

		changePhotoAction = new ChangePhotoAction(site, "Change Photo");
		changePhotoAction.setEditor(this);
		setAction("Change Photo", changePhotoAction);
		if (tool.getPermission(IAddressBookTool.PERMISSION_EDIT_ANY_ADDRESS).check(
				tool.getIdentityMember())) {
			changePhotoAction.setEnabled(true);
		} else {
			changePhotoAction.setEnabled(false);
		}

		// The delete action gets no editor and no permission check here; showDefault enables it
		// from deleteAddressPermission, and it is added as a viewer selection listener below.
		deleteAddressAction = new DeleteAction(site);
		deleteAddressAction.setText(Messages
				.getString("AddressBookToolEditor.DeleteTxt"));
		setAction(ActionFactory.DELETE.getId(), deleteAddressAction);

		// The mark action has no permission check and is only added as a viewer selection
		// listener.
		fMarkAction = new MarkReadAction(site);
		setAction("Mark Action", fMarkAction);

		getSite().setSelectionProvider(viewer);
		viewer.addSelectionChangedListener(deleteAddressAction);
		viewer.addSelectionChangedListener(fMarkAction);
		viewer.addSelectionChangedListener(fCopyAction);
		viewer.addSelectionChangedListener(fPasteAction);
	}

	protected void editBWidgetSelected() {
		// Only the first selected row is edited; with nothing selected the method does nothing and
		// the browse page stays.
		address = (IAddress) ((IStructuredSelection) viewer.getSelection())
				.getFirstElement();
		if (address != null) {
			// Actions stay disabled while the edit form is shown and are restored by showDefault
			// when the form is left.
			disableActions();
			clearText();
			fillEditorDetails(address);
			// Set after the form is filled, so save will update this address in place instead of
			// adding a new one.
			checkEdit = true;
			topStackLayout.topControl = editComp;
			total.layout();
		}
	}

	/**
	 * Copies numbered properties into the form. The photo path is not loaded, so photoTxt stays
	 * empty and photoFile stays null unless the user picks a new file.
	 */
	private void fillEditorDetails(IAddress address) {
		// A stored prefix that is not among the six combo entries gives index -1, which
		// Combo.select ignores, so the combo stays cleared by clearText.
		cmbPrefix.select(cmbPrefix.indexOf(address.getProperty(3)));
		lastNameT.setText(address.getProperty(1));
		firstNameT.setText(address.getProperty(0));
		middleNameT.setText(address.getProperty(4));
		// Setting the last, first and middle names fires the rebuilding listeners, so the full
		// name is set after them to keep the stored value instead of the rebuilt one.
		fullNameT.setText(address.getProperty(2));
		bCompany.setText(address.getProperty(5));
		bJobTitle.setText(address.getProperty(6));
		bStreet.setText(address.getProperty(7));
		bCity.setText(address.getProperty(8));
		bState.setText(address.getProperty(9));
		bZip.setText(address.getProperty(10));
		bCountry.setText(address.getProperty(11));
		bFax.setText(address.getProperty(12));
		bEmail.setText(address.getProperty(13));
		bMobile.setText(address.getProperty(15));
		bWebPage.setText(address.getProperty(16));
		pStreet.setText(address.getProperty(17));
		pCity.setText(address.getProperty(18));
		pState.setText(address.getProperty(19));
		pZip.setText(address.getProperty(20));
		pCountry.setText(address.getProperty(21));
		pFax.setText(address.getProperty(22));
		pEmail.setText(address.getProperty(23));
		pMobile.setText(address.getProperty(25));
		pWebPage.setText(address.getProperty(26));
		bPhone.setText(address.getProperty(14));
		pPhone.setText(address.getProperty(24));
	}

	protected void addNewAddress() {
		// checkEdit false and address null make save create a new address and add it to the tool.
		checkEdit = false;
		address = null;
		disableActions();
		clearText();
		topStackLayout.topControl = editComp;
		total.layout();
	}

	private void clearText() {
		fullNameT.setText("");
		lastNameT.setText("");
		firstNameT.setText("");
		middleNameT.setText("");
		bCompany.setText("");
		bJobTitle.setText("");
		bStreet.setText("");
		bCity.setText("");
		bState.setText("");
		bZip.setText("");
		bCountry.setText("");
		bFax.setText("");
		bEmail.setText("");
		bMobile.setText("");
		bWebPage.setText("");
		pStreet.setText("");
		pCity.setText("");
		pState.setText("");
		pZip.setText("");
		pCountry.setText("");
		pFax.setText("");
		pEmail.setText("");
		pMobile.setText("");
		pWebPage.setText("");
		photoTxt.setText("");
		cmbPrefix.deselectAll();
		bPhone.setText("");
		pPhone.setText("");
		// Clearing photoFile prevents a photo chosen for one address from being applied to the
		// next save.
		photoFile = null;
		// Redraws the table after the form is cleared; the filter and rows are recomputed from the
		// tool.
		viewer.refresh();
	}

	@Override
	public boolean isSaveAsAllowed() {
		// Together with the empty doSaveAs, Save As is never offered for this editor.
		return false;
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		fillContextMenu(manager);
	}

	private void fillContextMenu(IMenuManager manager) {
		// Because the menu manager removes all items before each show, the groups are added anew
		// every time and the early return does not fire in that flow.
		createStandardGroups(manager);

		// New
		manager.appendToGroup("group.new", addAddressAction);
		manager.appendToGroup("group.new", importAddressAction);

		// Organize
		manager.appendToGroup("group.organize", fCopyAction);
		manager.appendToGroup("group.organize", fPasteAction);
		manager.appendToGroup("group.organize", editAddressAction);
		manager.appendToGroup("group.organize", changePhotoAction);
		manager.appendToGroup("group.organize", deletePhotoAction);
		manager.appendToGroup("group.organize", deleteAddressAction);
		manager.appendToGroup("group.organize", fMarkAction);

	}

	private void createStandardGroups(IMenuManager menu) {
		// Groups are only added to an empty menu, so repeated calls do not duplicate separators.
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
		// The standard additions group, where contributions from registerContextMenu are placed by
		// default.
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		menu.add(new Separator("group.properties"));
	}

	@Override
	public void addFilter(ViewerFilter filter) {
		// Extra filters combine with AddressBookFilter; the viewer shows a row only when every
		// filter accepts it.
		viewer.addFilter(filter);
	}

	@Override
	public Object getEditorObject() {
		// The editor object is the address book tool read in init.
		return tool;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public void refresh() {
		// Posted asynchronously, so callers on any thread may request a refresh; the table updates
		// on the next display cycle.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				viewer.refresh();
			}
		});
	}

	@Override
	public void removeFilter(ViewerFilter filter) {
		viewer.removeFilter(filter);
	}

	public void showDefault() {
		// Actions needing one target are enabled only for a single selection; zero or several
		// selected rows disable them and clear the detail pane.
		IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
		// The first element is null for an empty selection; fillDisplayDetails is reached only
		// when the size is 1, so it gets a non-null address.
		IAddress address = (IAddress) sel.getFirstElement();
		// Add and import do not depend on the selection and follow only the add permission.
		addAddressAction.setEnabled(addAddressPermission);
		importAddressAction.setEnabled(addAddressPermission);

		if (sel.size() == 1) {
			editAddressAction.setEnabled(modifyAddressPermission);
			changePhotoAction.setEnabled(modifyAddressPermission);
			deletePhotoAction.setEnabled(modifyAddressPermission);
			deleteAddressAction.setEnabled(deleteAddressPermission);
			fillDisplayDetails(address);
		} else {
			deleteAddressAction.setEnabled(false);
			editAddressAction.setEnabled(false);
			changePhotoAction.setEnabled(false);
			deletePhotoAction.setEnabled(false);
			clearView();
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection sel = (IStructuredSelection) event.getSelection();
		IAddress address = (IAddress) sel.getFirstElement();
		// Holds the first element even when several rows are selected, and null for an empty
		// selection.
		selectedAddress = address;
		if (sel.size() == 1) {
			fillDisplayDetails(address);
		} else {
			clearView();
		}
	}

	private void clearView() {
		// Clears the detail control and then drops its photo through disposePhoto.
		viewControl.setAddress(null);
		disposePhoto();
	}

	private void fillDisplayDetails(IAddress address) {
		viewControl.setAddress(address);
	}

	@Override
	public void toolRemoved(ITool tool, IMember member) {
		// Posted to the UI thread because removal may be reported from another thread; the editor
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
	public ISpace getSpace() {
		// The space comes from the tool, so it is available from init onward.
		return tool.getSpace();
	}

	@Override
	public void dispose() {
		// Must mirror init and createPartControl registrations; tool must still be set here.
		tool.removeRemoveListener(this);
		tool.removeAddressBookToolListener(this);
		HighLightManager.getInstance().unregister(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/"
						+ tool.getID() + "/ADDRESS/");
		// The superclass is disposed last, after this editor's own registrations have been
		// removed.
		super.dispose();

	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		// The same viewer that createPartControl published as the site's selection provider.
		return viewer;
	}

	private void saveAndCloseBWidgetSelected(SelectionEvent evt) {
		// A blank or whitespace-only full name blocks saving; since the name listeners join parts
		// with spaces, the full name is only blank when first, middle and last are all empty or
		// the user cleared it.
		if (!fullNameT.getText().trim().equals("")) {
			if (validate()) {
				// A new address is created when not editing, or when edit mode was entered but no
				// address was captured; an existing address is otherwise updated in place.
				if (!checkEdit || address == null) {
					address = tool.createNewAddress();
				}

				// A photo is applied only when one was chosen in the form; otherwise the address
				// keeps its current photo.
				if (photoFile != null) {
					address.setPhoto(photoFile);
				}

				String fsName = (firstNameT.getText()).trim();
				String lsName = (lastNameT.getText()).trim();
				// Property indices must match fillEditorDetails and the label provider: 0 first, 1
				// last, 2 full, 3 prefix, 4 middle, 5 to 16 business, 17 to 26 personal; a changed
				// index silently moves data between fields.
				address.setProperty(0, fsName);
				address.setProperty(1, lsName);
				// The full name is stored untrimmed, unlike every other field, so it keeps the
				// spaces built by the name modify listeners.
				address.setProperty(2, fullNameT.getText());
				address.setProperty(3, cmbPrefix.getText().trim());
				address.setProperty(5, bCompany.getText().trim());
				address.setProperty(4, middleNameT.getText().trim());
				address.setProperty(6, bJobTitle.getText().trim());
				address.setProperty(7, bStreet.getText().trim());
				address.setProperty(8, bCity.getText().trim());
				address.setProperty(9, bState.getText().trim());
				address.setProperty(10, bZip.getText().trim());
				address.setProperty(11, bCountry.getText().trim());
				address.setProperty(12, bFax.getText().trim());
				address.setProperty(13, bEmail.getText().trim());
				address.setProperty(15, bMobile.getText().trim());
				address.setProperty(16, bWebPage.getText().trim());
				address.setProperty(14, bPhone.getText().trim());
				address.setProperty(17, pStreet.getText().trim());
				address.setProperty(18, pCity.getText().trim());
				address.setProperty(19, pState.getText().trim());
				address.setProperty(20, pZip.getText().trim());
				address.setProperty(21, pCountry.getText().trim());
				address.setProperty(22, pFax.getText().trim());
				address.setProperty(23, pEmail.getText().trim());
				address.setProperty(25, pMobile.getText().trim());
				address.setProperty(26, pWebPage.getText().trim());
				address.setProperty(24, pPhone.getText().trim());
				// checkEdit decides between adding to the tool and saving in place, so it must
				// still hold the edit-mode value here and is only reset after this branch.
				if (!checkEdit) {
					tool.addAddress(address);
				} else {
					address.saveAddress();
				}
				// Both pieces of edit state are reset, so the next form entry starts fresh
				// whichever way it is opened.
				checkEdit = false;
				address = null;
				// The event is not used by cancelBEWidgetSelected, so null is passed to return to
				// the browse page and recompute enablement.
				cancelBEWidgetSelected(null);
			}
		} else {
			// The message box shows a single YES button as its only choice and is modal to the
			// editor's shell.
			MessageBox msg = new MessageBox(getSite().getShell(),
					SWT.ICON_ERROR | SWT.YES);
			msg.setMessage(Messages
					.getString("AddressBookToolEditor.ErrorAssignNameTxt"));
			msg.setText(Messages.getString("AddressBookToolEditor.ErrorTxt"));
			msg.open();
		}
	}

	private boolean validate() {
		// On failure the message that validateFields stored is shown and the form stays open with
		// its contents.
		if (!validateFields()) {
			MessageBox box = new MessageBox(displayComp.getShell(), SWT.OK
					| SWT.ICON_ERROR);
			box.setMessage(errorMessage);
			box.setText(Messages.getString("AddressBookToolEditor.ErrorTxt"));
			box.open();
			return false;
		}
		return true;
	}

	/**
	 * The only check is that a non-empty email contains "@"; the business address is tested first,
	 * so its error wins when both are bad, and both share one message.
	 */
	private boolean validateFields() {

		// The check is on the raw text: "" passes, "bob" fails, "bob@" passes, and a value of only
		// spaces fails because it is non-empty but has no "@".
		if (!bEmail.getText().equals("")) {
			if (!bEmail.getText().contains("@")) {
				errorMessage = Messages
						.getString("AddressBookToolEditor.ErrorEmailTxt");
				return false;
			}
		}

		if (!pEmail.getText().equals("")) {
			if (!pEmail.getText().contains("@")) {

				errorMessage = Messages
						.getString("AddressBookToolEditor.ErrorEmailTxt");
				return false;
			}
		}
		return true;
	}

	private void cancelBEWidgetSelected(SelectionEvent evt) {
		// The form's fields keep their contents after leaving; clearText empties them only when
		// the form is opened again.
		topStackLayout.topControl = top;
		total.layout();
		// Restores action enablement, which the form had disabled, and refills the detail pane
		// from the current selection.
		showDefault();
	}

	public void deletePhoto() {
		MessageBox msgBox = new MessageBox(getSite().getShell(), SWT.YES
				| SWT.NO);
		msgBox.setMessage(Messages
				.getString("AddressBookToolEditor.ConfirmPhotoDeleteTxt"));
		msgBox.setText(Messages.getString("AddressBookToolEditor.ConfirmHeadingTxt"));
		int response = msgBox.open();
		// Nothing happens unless the user answers YES; the selected row is then read again.
		if (response == SWT.YES) {
			address = (IAddress) ((IStructuredSelection) viewer.getSelection())
					.getFirstElement();
			if (address != null) {
				// The view drops its photo first, then the address deletes its own, and
				// showDefault reloads the detail pane from the selection.
				viewControl.deletePhoto();
				address.deletePhoto();
				showDefault();
			}
		}
	}

	public boolean canEdit() {
		IMember member = tool.getIdentityMember();
		// The selected address is stored in the shared address field as a side effect, which later
		// save and photo code may read.
		address = (IAddress) ((IStructuredSelection) viewer.getSelection())
				.getFirstElement();
		// With no selection editing is refused before any permission is checked.
		if (address == null) {
			return false;
		}
		// The creator may edit under the own-address permission, everyone else needs the edit-any
		// permission.
		if (address.getCreator().equals(member.getContact())) {
			return address.getTool().getPermission(IAddressBookTool.PERMISSION_EDIT_OWN_ADDRESS)
					.check(member);
		}
		return address.getTool().getPermission(IAddressBookTool.PERMISSION_EDIT_ANY_ADDRESS)
				.check(member);
	}

	public void changePhoto() {
		// The dialog opens only when canEdit allows editing the first selected address.
		if (canEdit()) {
			FileDialog fileDialog = new FileDialog(getSite().getShell(),
					SWT.SINGLE);
			fileDialog.setFilterExtensions(new String[] { "*.jpg", "*.jpeg",
					"*.png", "*.gif" });
			// The dialog's return value is ignored; a cancelled dialog leaves an empty file name,
			// which the next check skips.
			fileDialog.open();
			String fileName = fileDialog.getFileName();

			if (!"".equals(fileName)) {
				photoFile = new File(fileDialog.getFilterPath()
						+ System.getProperty("file.separator") + fileName);
				address = (IAddress) ((IStructuredSelection) viewer
						.getSelection()).getFirstElement();

				// The photo is only applied when the selected file exists on disk and an address
				// is still selected.
				if (address != null && photoFile.exists()) {
					// The view's current photo is cleared before the new file is set on the
					// address and shown.
					disposePhoto();
					address.setPhoto(photoFile);
					viewControl.setAddress(address);
					showDefault();
				}
			}
		}
	}

	private void disposePhoto() {
		viewControl.disposePhoto();
	}

	/**
	 * Disables the six actions that change the book or its photos while the form is shown; copy,
	 * paste and mark are left as they are.
	 */
	private void disableActions() {
		addAddressAction.setEnabled(false);
		importAddressAction.setEnabled(false);
		editAddressAction.setEnabled(false);
		deleteAddressAction.setEnabled(false);
		changePhotoAction.setEnabled(false);
		deletePhotoAction.setEnabled(false);
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// The event source is the quick-search text; each keystroke re-filters and refreshes the
		// whole table.
		filter.setFilter(((Text) e.getSource()).getText());
		viewer.refresh();
	}

	/**
	 * Row additions and deletions are handled by the content provider, which the tool notifies as
	 * well.
	 */
	@Override
	public void addressAdded(IAddress address, IContact contact) {
	}

	@Override
	public void addressDeleted(IAddress address, IContact contact) {
	}

	@Override
	public void addressModified(final IAddress maddress, String property,
			IContact contact) {
		// The check runs later on the display thread, so it compares against selectedAddress as it
		// is at that time, not at the moment of the event.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Identity comparison, not equals: only refresh the detail pane when the modified
				// object is the very instance currently shown, so edits to other addresses do not
				// disturb the view.
				if (selectedAddress == maddress) {
					fillDisplayDetails(maddress);
				}
			}
		});
	}

	@Override
	public void toolModified(final IAddressBookTool tool, String type) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Runs on the display thread, because setPartName changes the workbench title.
				setPartName(tool.getName());
			}
		});
	}

	@Override
	public Object highlight(String[] id) {
		// Only the first id element is used as the address key; returns null when no address
		// matches and the selection is left unchanged.
		IAddress address = tool.getAddress(id[0]);
		if (address != null) {
			// setSelection notifies selection listeners, so selectionChanged refills the detail
			// pane; the row is selected without being scrolled into view.
			viewer.setSelection(new StructuredSelection(address));
		}
		return address;
	}
}
