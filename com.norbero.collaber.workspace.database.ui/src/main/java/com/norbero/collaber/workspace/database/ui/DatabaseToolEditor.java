/*
 * Edits one database tool in a two-pane editor: the upper viewer lists the tool's tables and the
 * lower viewer lists the records of the selected table. Selecting a table triggers
 * selectionChanged, which rebinds the record viewer, rebuilds its columns and recomputes which
 * buttons and actions are enabled from the current member's permissions. Changes go straight to
 * the tool model through the tool, table and record interfaces, so the editor never becomes dirty.
 * Content providers listen to the tool and the selected table and apply updates to the viewers on
 * the UI thread. The editor also registers under a highlight path so a table can be selected by
 * id.
 */
package com.norbero.collaber.workspace.database.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CustomizableTableLabelProvider;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.IFilterSupportedEditor;
import com.norbero.collaber.ui.ISpacePart;
import com.norbero.collaber.ui.actions.CopyToClipboardAction;
import com.norbero.collaber.ui.actions.PasteAction;
import com.norbero.collaber.ui.decorators.DecoratingTableLabelProvider;
import com.norbero.collaber.ui.highlight.HighLightManager;
import com.norbero.collaber.ui.highlight.IHighlighter;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolRemoveListener;
import com.norbero.collaber.workspace.database.IDatabaseTool;
import com.norbero.collaber.workspace.database.IDatabaseToolListener;
import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.database.ITableListener;
import com.norbero.collaber.workspace.database.ITableRecord;
import com.norbero.collaber.workspace.ui.BasicToolEditor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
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
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor that handles the tables and records of a database tool.
 */
public class DatabaseToolEditor extends BasicToolEditor implements IMenuListener, IFilterSupportedEditor,
		ISelectionChangedListener, IToolRemoveListener, ISpacePart, IDatabaseToolListener, IHighlighter {

	/**
	 * Set once in init from the editor input; every permission check, listener registration and
	 * the highlight path read it.
	 */
	private IDatabaseTool tool;
	/**
	 * Upper viewer of the tool's tables; it is also the site selection provider and the only
	 * viewer that filters apply to.
	 */
	private TableViewer tableViewer;
	/**
	 * Lower viewer whose input is the selected table, or null when no table is selected.
	 */
	private TableViewer recordViewer;

	/**
	 * Holds the table pane and the record pane; showRecords changes its weights to collapse or
	 * restore the record pane.
	 */
	private SashForm sashForm;

	private Button btNewTable;
	private Button btEditTable;
	private Button btDeleteTable;
	private Button btShowRecords;
	/**
	 * Assigned twice in createPartControl, first the table menu and then the record menu, so
	 * afterwards it holds the record viewer's menu.
	 */
	private Menu fContextMenu;

	// Record buttons
	private Button btNewRecord;
	private Button btEditRecord;
	private Button btDeleteRecord;
	private Button btShowReport;
	private Button btExportRecords;
	private Button btImportRecords;

	/**
	 * Last non-null table chosen in the table viewer; it keeps that value when the selection is
	 * later cleared, and import, export and report use it.
	 */
	private ITable selectedTable;
	private AddTableAction addTableAction;
	private EditTableAction editTableAction;
	private DeleteTableAction deleteTableAction;

	private AddRecordAction addRecordAction;
	private EditRecordAction editRecordAction;
	private DeleteRecordAction deleteRecordAction;

	/**
	 * Kept outside the decorating wrapper so selectionChanged can call setTable on it directly.
	 */
	private RecordLabelProvider recordLabelProvider;
	private PasteAction fPasteAction;
	private CopyToClipboardAction fCopyAction;
	/**
	 * Returned by getID.
	 */
	static final String ID = "com.norbero.collaber.workspace.databaseeditor";

	/**
	 * Unregisters the highlight key built in createPartControl; the string must match the
	 * registered one character for character, or the registration stays behind.
	 */
	@Override
	public void dispose() {
		// Both listeners added in init are removed here.
		tool.removeDatabaseListener(this);
		tool.removeRemoveListener(this);
		HighLightManager.getInstance().unregister(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID() + "/TABLES/");
		super.dispose();
	}

	/**
	 * Nothing is buffered in the editor, so saving has no work to do; isDirty always returns
	 * false.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	/**
	 * Input must be a DatabaseEditorInput wrapping an IDatabaseTool, otherwise the casts below
	 * throw ClassCastException and the part fails to open.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setInput(input);
		setSite(site);
		tool = (IDatabaseTool) ((DatabaseEditorInput) input).getObject();
		tool.addRemoveListener(this);
		tool.addDatabaseListener(this);
		setPartName(tool.getName());
	}

	public boolean isDirty() {
		return false;
	}

	/**
	 * Builds the table pane, then the record pane, then the actions, in that order, because
	 * createActions attaches listeners to both viewers and enableTableFunctions needs the record
	 * actions to exist.
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		IContextService contextService = (IContextService) getSite().getService(
				IContextService.class);
		// Activates the database editor's key-binding context for this part's site.
		contextService.activateContext("com.norbero.collaber.workspace.database.editorContext");
		sashForm = new SashForm(parent, 512);
		sashForm.setSize(-1, -1);
		{
			FormToolkit formToolkit = new FormToolkit(sashForm.getDisplay());
			Composite top = formToolkit.createComposite(sashForm);
			{
				GridLayout topLayout = new GridLayout(1, true);
				top.setLayout(topLayout);
				{
					Composite controlComp = formToolkit.createComposite(top, SWT.NONE);
					GridData controlCompLData = new GridData(768);
					controlComp.setLayoutData(controlCompLData);
					{
						GridLayout controlCompLayout = new GridLayout(4, false);
						controlComp.setLayout(controlCompLayout);
						// The four table buttons share one row of a four-column grid; Show/Hide
						// Records is pushed right by its grab-horizontal layout.
						btNewTable = formToolkit.createButton(controlComp,
								"Create New Table", SWT.CENTER);
						GridData newTopicBLData = new GridData(SWT.LEFT,
								SWT.CENTER, false, false);
						btNewTable.setLayoutData(newTopicBLData);
						btNewTable.setImage(DatabaseUIImages.ADD_TABLE
								.createImage());
						btNewTable
								.setToolTipText(Messages
										.getString("DatabaseToolEditor.CreateANewTableTooltip"));
						btNewTable
								.setText(Messages
										.getString("DatabaseToolEditor.createnewtable"));
						btNewTable.addSelectionListener(new SelectionAdapter() {

							public void widgetSelected(SelectionEvent evt) {
								addNewTable();
							}
						});

						// Create is the only table button that starts enabled, and only with the
						// add-table permission; edit and delete wait for a selection.
						btNewTable.setEnabled(isAddTablePermission());

						btEditTable = formToolkit.createButton(controlComp,
								"Edit Table", SWT.CENTER);
						GridData newTopicBLData1 = new GridData(SWT.LEFT,
								SWT.CENTER, false, false);
						btEditTable.setLayoutData(newTopicBLData1);
						btEditTable
								.setToolTipText(Messages
										.getString("DatabaseToolEditor.EditTooltip"));
						btEditTable.setImage(DatabaseUIImages.EDIT_TABLE
								.createImage());
						btEditTable
								.setText(Messages
										.getString("DatabaseToolEditor.EditTable"));
						btEditTable.addSelectionListener(new SelectionAdapter() {

							public void widgetSelected(SelectionEvent evt) {
								editTable();
							}
						});
						btEditTable.setEnabled(false);
						btDeleteTable = formToolkit.createButton(
								controlComp, "Delete Table", SWT.CENTER);
						GridData newTopicBLData2 = new GridData(SWT.LEFT,
								SWT.CENTER, false, false);
						btDeleteTable.setLayoutData(newTopicBLData2);
						btDeleteTable.setImage(DatabaseUIImages.DELETE_TABLE
								.createImage());
						btDeleteTable
								.setToolTipText(Messages
										.getString("DatabaseToolEditor.DeleteTooltip"));
						btDeleteTable
								.setText(Messages
										.getString("DatabaseToolEditor.DeleteTable"));
						btDeleteTable
								.addSelectionListener(new SelectionAdapter() {

									public void widgetSelected(
											SelectionEvent evt) {
										deleteTable();
									}
								});
						btDeleteTable.setEnabled(false);
						// Starts as "Hide" because the record pane starts visible; showRecords
						// later decides the toggle direction by comparing this text.
						btShowRecords = formToolkit.createButton(
								controlComp, "Hide Records", SWT.CENTER);
						GridData newTopicBLData3 = new GridData(SWT.RIGHT,
								SWT.CENTER, true, false);
						btShowRecords.setLayoutData(newTopicBLData3);
						btShowRecords
								.setToolTipText(Messages
										.getString("DatabaseToolEditor.HideRecordsTooltip"));
						btShowRecords.setImage(DatabaseUIImages.HIDE
								.createImage());
						btShowRecords.setText(Messages
								.getString("DatabaseToolEditor.HideRecords"));
						btShowRecords
								.addSelectionListener(new SelectionAdapter() {

									public void widgetSelected(
											SelectionEvent evt) {
										showRecords();
									}
								});
					}
				}
				{
					// SWT.MULTI lets several tables be selected, but the handlers below act only
					// on the first selected element.
					tableViewer = new TableViewer(top, SWT.MULTI | SWT.BORDER
							| SWT.FULL_SELECTION);
					GridData TableRVLData = new GridData(SWT.FILL, SWT.FILL,
							true, true);
					tableViewer.getControl().setLayoutData(TableRVLData);
					Table table = tableViewer.getTable();
					table.setHeaderVisible(true);
					table.setLinesVisible(true);
					tableViewer
							.setContentProvider(new TableContentProvider());
					// Setting the input makes TableContentProvider select the first table, but the
					// selection listener is not added yet, so that first selection is re-applied
					// at the end of this method.
					tableViewer.setInput(((ICollaberEditorInput) getEditorInput())
							.getObject());
					// Sorting is enabled and the tool id is passed as the provider's identifier.
					tableViewer
							.setLabelProvider(new DecoratingTableLabelProvider(
									new TableLabelProvider(tableViewer, tool
											.getID(), true), PlatformUI
											.getWorkbench()
											.getDecoratorManager()
											.getLabelDecorator()));
					// The editor itself handles table selection through selectionChanged.
					tableViewer.addSelectionChangedListener(this);
					// Other workbench parts see the table viewer's selection, not the record
					// viewer's.
					getSite().setSelectionProvider(tableViewer);
					{
						MenuManager menuMgr = new MenuManager("#PopupMenu");
						// Menu contents are cleared before each display, so menuAboutToShow
						// rebuilds the groups and items every time.
						menuMgr.setRemoveAllWhenShown(true);
						menuMgr.addMenuListener(this);
						fContextMenu = menuMgr.createContextMenu(table);
						table.setMenu(fContextMenu);
						// Registering lets extensions contribute to the table menu; the record
						// menu below is not registered.
						getSite().registerContextMenu(menuMgr, tableViewer);
						
					}
				}
			}
			// Record pane: six buttons in one row over the record viewer.
			Composite bottom = formToolkit.createComposite(sashForm);
			{
				GridLayout bottomLayout = new GridLayout(1, true);
				bottom.setLayout(bottomLayout);
				{
					Composite controlComp = formToolkit.createComposite(
							bottom, SWT.NONE);
					GridData controlCompLData = new GridData(768);
					controlComp.setLayoutData(controlCompLData);
					{
						// Six columns, one per record button, so all record buttons stay on one
						// row.
						GridLayout controlCompLayout = new GridLayout(6,
								false);
						controlComp.setLayout(controlCompLayout);
						btNewRecord = formToolkit.createButton(controlComp,
								"Add Record", SWT.CENTER);
						GridData newTopicBLData = new GridData(SWT.LEFT,
								SWT.CENTER, true, false);
						btNewRecord
								.setToolTipText(Messages
										.getString("DatabaseToolEditor.NewRecordTooltip"));
						btNewRecord.setLayoutData(newTopicBLData);
						btNewRecord.setImage(DatabaseUIImages.RECORD
								.createImage());
						btNewRecord
								.setText(Messages
										.getString("DatabaseToolEditor.AddRecord"));
						btNewRecord.addSelectionListener(new SelectionAdapter() {

							public void widgetSelected(SelectionEvent evt) {
								addNewRecord();
							}
						});
						btEditRecord = formToolkit.createButton(controlComp,
								"Edit Record", SWT.CENTER);
						GridData newTopicBLData1 = new GridData(SWT.LEFT,
								SWT.CENTER, true, false);
						btEditRecord.setLayoutData(newTopicBLData1);
						btEditRecord.setImage(DatabaseUIImages.EDIT_RECORD
								.createImage());
						btEditRecord
								.setToolTipText(Messages
										.getString("DatabaseToolEditor.EditTheRecordTooltip"));
						btEditRecord
								.setText(Messages
										.getString("DatabaseToolEditor.EditRecord"));
						btEditRecord
								.addSelectionListener(new SelectionAdapter() {

									public void widgetSelected(
											SelectionEvent evt) {
										editRecord();
									}
								});
						btDeleteRecord = formToolkit.createButton(
								controlComp, "Delete Record", SWT.CENTER);
						GridData newTopicBLData2 = new GridData(SWT.LEFT,
								SWT.CENTER, true, false);
						btDeleteRecord.setLayoutData(newTopicBLData2);
						btDeleteRecord.setImage(DatabaseUIImages.DELETE_RECORD
								.createImage());
						btDeleteRecord
								.setToolTipText(Messages
										.getString("DatabaseToolEditor.DeleteRecordTooltip"));
						btDeleteRecord
								.setText(Messages
										.getString("DatabaseToolEditor.DeleteRecord"));
						btDeleteRecord
								.addSelectionListener(new SelectionAdapter() {

									public void widgetSelected(
											SelectionEvent evt) {
										deleteRecord();
									}
								});
						btShowReport = formToolkit.createButton(controlComp,
								"Reports", SWT.CENTER);
						GridData newTopicBLData3 = new GridData(SWT.RIGHT,
								SWT.CENTER, true, false);
						btShowReport.setLayoutData(newTopicBLData3);
						btShowReport.setImage(DatabaseUIImages.REPORT
								.createImage());
						btShowReport
								.setText(Messages
										.getString("DatabaseToolEditor.Reports"));
						btShowReport
								.addSelectionListener(new SelectionAdapter() {

									public void widgetSelected(
											SelectionEvent evt) {
										showReport();
									}
								});
						btExportRecords = formToolkit.createButton(
								controlComp, "Export", SWT.CENTER);
						GridData newTopicBLData4 = new GridData(SWT.RIGHT,
								SWT.CENTER, true, false);
						btExportRecords.setLayoutData(newTopicBLData4);
						btExportRecords.setImage(DatabaseUIImages.EXPORT_RECORD
								.createImage());
						btExportRecords
								.setToolTipText(Messages
										.getString("DatabaseToolEditor.ExportTheRecordsTooltip"));
						btExportRecords
								.setText(Messages
										.getString("DatabaseToolEditor.Export"));
						btExportRecords
								.addSelectionListener(new SelectionAdapter() {

									public void widgetSelected(
											SelectionEvent evt) {
										exportRecords();
									}
								});
						btImportRecords = formToolkit.createButton(
								controlComp, "Import", SWT.CENTER);
						GridData newTopicBLData5 = new GridData(SWT.RIGHT,
								SWT.CENTER, true, false);
						btImportRecords
								.setToolTipText(Messages
										.getString("DatabaseToolEditor.ImportTheRecordsTooltip"));
						btImportRecords.setLayoutData(newTopicBLData5);
						btImportRecords
								.setImage(DatabaseUIImages.IMPORT_RECORD
										.createImage());
						btImportRecords
								.setText(Messages
										.getString("DatabaseToolEditor.Import"));
						btImportRecords
								.addSelectionListener(new SelectionAdapter() {

									public void widgetSelected(
											SelectionEvent evt) {
										importRecords();
									}
								});
						// Record buttons stay disabled until a table with at least one column is
						// selected; the actions do not exist yet, which is why
						// disableTableFunctions checks them for null.
						disableTableFunctions();
					}
				}
				{
					// Columns are not created here; selectionChanged disposes the old ones and
					// recordLabelProvider.setTable supplies the new ones for each table.
					recordViewer = new TableViewer(bottom, SWT.MULTI
							| SWT.BORDER | SWT.FULL_SELECTION);
					GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
					recordViewer.getControl().setLayoutData(data);
					recordViewer.getTable().setHeaderVisible(true);
					recordViewer.getTable().setLinesVisible(true);
					recordViewer
							.setContentProvider(new RecordContentProvider());
					// The identifier starts as null and is replaced by the table id in setTable.
					recordLabelProvider = new RecordLabelProvider(
							recordViewer, null, true);
					recordViewer
							.setLabelProvider(new DecoratingTableLabelProvider(
									recordLabelProvider, PlatformUI
											.getWorkbench()
											.getDecoratorManager()
											.getLabelDecorator()));
					// Any change in the record selection recomputes the edit and delete
					// permissions for the newly selected record.
					recordViewer
							.addSelectionChangedListener(new ISelectionChangedListener() {
								@Override
								public void selectionChanged(
										SelectionChangedEvent event) {
									enableTableFunctions();
								}
							});
					{
						MenuManager menuMgr = new MenuManager("#PopupMenu");
						menuMgr.setRemoveAllWhenShown(true);
						// The record menu has only the record group, so it skips
						// createStandardGroups.
						menuMgr.addMenuListener(new IMenuListener() {

							@Override
							public void menuAboutToShow(IMenuManager manager) {
								fillRecordMenu(manager);
							}
						});
						fContextMenu = menuMgr.createContextMenu(recordViewer
								.getTable());
						recordViewer.getTable().setMenu(fContextMenu);
					}
				}
			}
			// Must follow creation of both viewers, since it attaches the actions as selection
			// listeners to them.
			createActions();
		}
		// Re-applies the table selection made while the input was set, so selectionChanged and the
		// table actions now react to it and the first table's records appear.
		tableViewer.setSelection(tableViewer.getSelection());
		// Key format is SPACES/<space id>/TOOLS/<tool id>/TABLES/; dispose removes the same key.
		HighLightManager.getInstance().register(
				"SPACES/" + tool.getSpace().getID() + "/TOOLS/" + tool.getID()
						+ "/TABLES/", this);
	}

	// Disables the record functions and their actions
	private void disableTableFunctions() {
		// Turns off all six record buttons and, once they exist, the three record actions.
		btNewRecord.setEnabled(false);
		btEditRecord.setEnabled(false);
		btDeleteRecord.setEnabled(false);
		btShowReport.setEnabled(false);
		btExportRecords.setEnabled(false);
		btImportRecords.setEnabled(false);
		// Null only during createPartControl, before createActions has built the record actions.
		if (addRecordAction != null) {
			addRecordAction.setEnabled(false);
			editRecordAction.setEnabled(false);
			deleteRecordAction.setEnabled(false);
		}
	}

	/**
	 * Uses the table of the first selected record when there is one, otherwise the first selected
	 * table, and disables everything when neither exists.
	 */
	private void enableTableFunctions() {
		IStructuredSelection selection = (IStructuredSelection) recordViewer
				.getSelection();
		ITableRecord record = (ITableRecord) selection.getFirstElement();
		if (record != null) {
			enableTableFunctions(record.getTable());
		} else {
			IStructuredSelection selection1 = (IStructuredSelection) tableViewer
					.getSelection();
			ITable table = (ITable) selection1.getFirstElement();
			if (table != null) {
				enableTableFunctions(table);
			} else {
				disableTableFunctions();
			}
		}
	}

	// Enables the record functions based on permissions
	private void enableTableFunctions(ITable table) {
		// A table without columns cannot hold values, so every record function stays off for it.
		if (table.getColumnNames().length > 0) {
			// Adding and importing records are enabled by the add-table permission, the same check
			// that enables creating tables.
			if (tool.getPermission("PERMISSION_ADD_TABLE").check(tool.getIdentityMember())) {
				btNewRecord.setEnabled(true);
				addRecordAction.setEnabled(true);
				btImportRecords.setEnabled(true);
			}
			IStructuredSelection selection = (IStructuredSelection) recordViewer
					.getSelection();
			ITableRecord record = (ITableRecord) selection.getFirstElement();

			// Editing requires a selected record the member may edit, and the decision uses the
			// table-level own/any edit permissions.
			if (record != null && isEditRecordPermission(record)) {
				btEditRecord.setEnabled(true);
				editRecordAction.setEnabled(true);
			} else {
				btEditRecord.setEnabled(false);
				editRecordAction.setEnabled(false);

			}
			// Like edit, delete needs a selected record, and isDeleteRecordPermission also grants
			// it to holders of the delete-any permission.
			if (record != null && isDeleteRecordPermission(record)) {
				btDeleteRecord.setEnabled(true);
				deleteRecordAction.setEnabled(true);
			} else {
				btDeleteRecord.setEnabled(false);
				deleteRecordAction.setEnabled(false);
			}
			// Reports and export need at least one record; for example, a table with 3 columns but
			// 0 records enables add and import only.
			if (table.getRecordCount() > 0) {
				btShowReport.setEnabled(true);
				btExportRecords.setEnabled(true);
			} else {
				btShowReport.setEnabled(false);
				btExportRecords.setEnabled(false);
			}
		} else {
			disableTableFunctions();
		}
	}

	/**
	 * Adds its own group.new separator first, because appendToGroup fails when the named group is
	 * missing from a freshly cleared menu.
	 */
	protected void fillRecordMenu(IMenuManager manager) {
		manager.add(new Separator("group.new"));
		manager.appendToGroup("group.new",
				addRecordAction);
		manager.appendToGroup("group.new",
				editRecordAction);
		manager.appendToGroup("group.new",
				deleteRecordAction);
	}

	/*
	 * Removes the deleted columns from the table and adds the newly added
	 * columns
	 */
	protected void updateColumns(ITable table, String[] deletedColumnsList,
			String[] addedColumnsList) {
		// Deletions run before additions, so a name that appears in both lists is removed and then
		// added back, ending up present.
		for (String each : deletedColumnsList) {
			table.removeColumn(each);
		}
		for (String each : addedColumnsList) {
			table.addColumn(each);
		}
	}

	protected void removeColumn(ITable table, String columnName) {
		table.removeColumn(columnName);
	}

	protected void addColumn(ITable table, String columnName) {
		table.addColumn(columnName);
	}

	// Import records into the table from csv file
	protected void importRecords() {
		// Reads the chosen file with the platform default charset and adds one record per line to
		// selectedTable.
		FileDialog dialog = new FileDialog(sashForm.getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.csv" });
		String path = dialog.open();
		if (path != null) {
			File inFile = new File(path);
			try {
				// On an IOException the records already read stay in the table; the error is only
				// printed.
				FileInputStream fin = new FileInputStream(inFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						fin));
				String line;
				while ((line = br.readLine()) != null) {
					// Empty fields keep their place, so "a,,c" gives three values; quoted commas
					// are not handled; each line becomes one record.
					String[] values = line.split(",", -1);
					// Values go in column order by position, so a line with fewer fields than
					// columns fills only the leading columns.
					selectedTable.createRecord(values);
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Export table records to csv file
	protected void exportRecords() {
		// Writes each record of selectedTable as one line; the dialog opens before the table
		// check, so with no table selected nothing is written.
		FileDialog dialog = new FileDialog(sashForm.getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.csv" });
		String path = dialog.open();
		if (selectedTable != null && path != null) {
			File outFile = new File(path);
			try {
				FileOutputStream fos = new FileOutputStream(outFile);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						fos));
				// Record order follows getRecords; no header line is written.
				for (ITableRecord record : selectedTable.getRecords()) {
					for (String col : record.getValues()) {
						// Each value, with null as empty, is followed by a comma, so values {"a",
						// null} produce the line "a,,".
						bw.write(col == null ? "" : col);
						bw.append(',');
					}
					bw.newLine();
				}
				bw.close();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Shows a report of the selected table in a dialog
	protected void showReport() {
		// The report is built from selectedTable, the last table chosen, not from the record
		// selection.
		TableReportDialog dialog = new TableReportDialog(tableViewer
				.getControl().getShell(), selectedTable);
		dialog.open();
	}

	// Deletes records selected in recordViewer
	protected void deleteRecord() {
		// Asks once for confirmation and then deletes every selected record.
		IStructuredSelection selection = (IStructuredSelection) recordViewer
				.getSelection();
		Object[] obj = selection.toArray();
		if (obj != null) {
			MessageBox msgBox = new MessageBox(getSite().getShell(),
					SWT.YES | SWT.NO);
			msgBox.setMessage(Messages
					.getString("DatabaseToolEditor.ConfirmRecordDelete"));
			msgBox.setText(Messages.getString("DatabaseToolEditor.Confirm"));
			int action = msgBox.open();
			if (action == SWT.YES) {
				// Each record is deleted from its own table, taken from the record rather than
				// from selectedTable.
				for (Object record : obj) {
					((ITableRecord) record).getTable().deleteRecord(
							(ITableRecord) record);
				}
			}
		}
		// Refreshes and recomputes buttons whether or not the user confirmed, since the selection
		// may now be empty.
		recordViewer.refresh();
		enableTableFunctions();
	}

	// Opens a dialog for editing the selected record
	protected void editRecord() {
		// Edits only the first selected record; the dialog gets this editor, the record and the
		// record's table.
		IStructuredSelection selection = (IStructuredSelection) recordViewer
				.getSelection();
		ITableRecord record = (ITableRecord) selection.getFirstElement();
		if (record != null) {
			AddRecordDialog dialog = new AddRecordDialog(this, tableViewer
					.getControl().getShell(), record.getTable(), record);
			dialog.open();
			dialog.setBlockOnOpen(true);
		}
		recordViewer.refresh();
	}

	// Opens a dialog for adding a record to the selected table
	protected void addNewRecord() {
		// The dialog targets the first selected table in the upper viewer.
		IStructuredSelection selection = (IStructuredSelection) tableViewer
				.getSelection();
		ITable table = (ITable) selection.getFirstElement();
		AddRecordDialog dialog = new AddRecordDialog(this, tableViewer
				.getControl().getShell(), table);
		dialog.open();
		dialog.setBlockOnOpen(true);
	}

	/**
	 * Thin delegates to the table model; the editor is handed to AddRecordDialog and
	 * NewTableDialog as their first argument.
	 */
	protected void addRecord(ITable table, String[] values) {
		table.createRecord(values);
	}

	// Update the selected record with new values
	protected void updateRecord(ITable table, ITableRecord record,
			String[] values) {
		table.updateRecord(record, values);
	}

	// Toggle the display of records table
	protected void showRecords() {
		// Text comparison decides the direction: if the button reads Show, the pane is restored to
		// equal weights {1,1}; otherwise it collapses to {1,0} and the label becomes Show.
		if (btShowRecords.getText().equalsIgnoreCase(
				Messages.getString("DatabaseToolEditor.ShowRecords"))) {
			sashForm.setWeights(new int[] { 1, 1 });
			btShowRecords.setImage(DatabaseUIImages.HIDE.createImage());
			btShowRecords.setText(Messages
					.getString("DatabaseToolEditor.HideRecords"));
			btShowRecords.setToolTipText(Messages
					.getString("DatabaseToolEditor.HideRecordsTooltip"));

		} else {
			sashForm.setWeights(new int[] { 1, 0 });
			btShowRecords.setImage(DatabaseUIImages.SHOW.createImage());
			btShowRecords.setText(Messages
					.getString("DatabaseToolEditor.ShowRecords"));
			btShowRecords.setToolTipText(Messages
					.getString("DatabaseToolEditor.ShowRecordsTooltip"));
		}
	}

	/**
	 * Asks before acting and then deletes only the first selected table through its own tool.
	 */
	protected void deleteTable() {
		MessageBox msgBox = new MessageBox(getSite().getShell(), SWT.YES
				| SWT.NO);
		msgBox.setMessage(Messages.getString("DatabaseToolEditor.ConfirmDelete"));
		msgBox.setText(Messages.getString("DatabaseToolEditor.Confirm"));
		int action = msgBox.open();
		if (action == SWT.YES) {
			// Refreshing both viewers removes the table row and any records still shown for it.
			ITable table = (ITable) ((IStructuredSelection) tableViewer
					.getSelection()).getFirstElement();
			if (table != null) {
				table.getTool().deleteTable(table);
				tableViewer.refresh();
				recordViewer.refresh();
			}
		}

	}

	/**
	 * NewTableDialog receives the editor and the existing table for editing; on OK the viewer is
	 * refreshed.
	 */
	protected void editTable() {
		ITable table = (ITable) ((IStructuredSelection) tableViewer
				.getSelection()).getFirstElement();
		if (table != null) {
			NewTableDialog dialog = new NewTableDialog(this, getSite()
					.getShell(), tool, table);
			if (dialog.open() == Window.OK) {
				tableViewer.refresh();
				// setFocus re-runs selectionChanged, which rebuilds the record columns so column
				// changes made in the dialog appear.
				setFocus();
			}
		}

	}

	/**
	 * Unlike editTable, this dialog is built without the editor reference.
	 */
	protected void addNewTable() {
		NewTableDialog dialog = new NewTableDialog(getSite().getShell(), tool);
		if (dialog.open() == Window.OK) {
			tableViewer.refresh();
		}
	}

	protected void renameColumns(ITable table, String oldName, String newName) {
		table.renameColumn(oldName, newName);
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Passing null is fine because selectionChanged reads the viewer's selection and ignores the
	 * event.
	 */
	public void setFocus() {
		tableViewer.getTable().setFocus();
		selectionChanged(null);

	}

	/**
	 * Groups must exist before fillContextMenu appends to group.new and group.organize.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		createStandardGroups(manager);
		fillContextMenu(manager);
	}

	/**
	 * Creates standard menu groups on the given menu manager.
	 * 
	 * @param menu
	 *            the menu manager to which the groups are added
	 */
	private void createStandardGroups(IMenuManager menu) {
		// Only an empty menu gets the groups; with remove-all-when-shown the menu is empty on
		// every show.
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
	 * Table actions get their initial enablement here; record actions are switched on and off
	 * later by enableTableFunctions.
	 */
	@Override
	protected void createActions() {
		IWorkbenchPartSite site = getSite();
		addTableAction = new AddTableAction(site, Messages
				.getString("DatabaseToolEditor.AddNewTable"));
		addTableAction.setEditor(this);
		setAction(Messages.getString("DatabaseToolEditor.AddNewTable"),
				addTableAction);
		// Same check as isAddTablePermission, evaluated once when the actions are built.
		addTableAction.setEnabled(tool.getPermission("PERMISSION_ADD_TABLE")
				.check(tool.getIdentityMember()));
		editTableAction = new EditTableAction(site, Messages
				.getString("DatabaseToolEditor.EditTable"));
		editTableAction.setEditor(this);
		setAction(Messages.getString("DatabaseToolEditor.EditTable"),
				editTableAction);
		editTableAction.setEnabled(false);
		deleteTableAction = new DeleteTableAction(site, Messages
				.getString("DatabaseToolEditor.DeleteTable"));
		deleteTableAction.setEditor(this);
		setAction(Messages.getString("DatabaseToolEditor.DeleteTable"),
				deleteTableAction);
		deleteTableAction.setEnabled(false);

		// Copy and paste share one clipboard on the site's display, and paste is also given the
		// tool.
		Clipboard fClipboard = new Clipboard(site.getShell().getDisplay());
		fPasteAction = new PasteAction(site, fClipboard, tool);
		fPasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste");
		fPasteAction.setEnabled(false);
		setAction(ActionFactory.PASTE.getId(), fPasteAction);
		fCopyAction = new CopyToClipboardAction(site, fClipboard);
		fCopyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");
		fCopyAction.setEnabled(false);
		setAction(ActionFactory.COPY.getId(), fCopyAction);

		// Actions related to Records
		addRecordAction = new AddRecordAction(site, Messages
				.getString("DatabaseToolEditor.AddNewRecord"));
		addRecordAction.setEditor(this);
		setAction(Messages.getString("DatabaseToolEditor.AddNewRecord"),
				addRecordAction);

		editRecordAction = new EditRecordAction(site, Messages
				.getString("DatabaseToolEditor.EditRecord"));
		editRecordAction.setEditor(this);
		setAction(Messages.getString("DatabaseToolEditor.EditRecord"),
				editRecordAction);

		deleteRecordAction = new DeleteRecordAction(site, Messages
				.getString("DatabaseToolEditor.DeleteRecord"));
		deleteRecordAction.setEditor(this);
		setAction(Messages.getString("DatabaseToolEditor.DeleteRecord"),
				deleteRecordAction);

		// The table actions and copy/paste follow the table viewer, while the record actions
		// follow the record viewer.
		tableViewer.addSelectionChangedListener(addTableAction);
		tableViewer.addSelectionChangedListener(editTableAction);
		tableViewer.addSelectionChangedListener(deleteTableAction);
		recordViewer.addSelectionChangedListener(addRecordAction);
		recordViewer.addSelectionChangedListener(editRecordAction);
		recordViewer.addSelectionChangedListener(deleteRecordAction);
		tableViewer.addSelectionChangedListener(fCopyAction);
		tableViewer.addSelectionChangedListener(fPasteAction);
		// Runs after the editor's own actions have been registered with setAction.
		super.createActions();
	}

	/**
	 * Table actions go into group.new, and copy and paste into group.organize, which
	 * createStandardGroups has just created.
	 */
	private void fillContextMenu(IMenuManager manager) {
		manager.add(new Separator("group.new"));
		manager.appendToGroup("group.new",
				addTableAction);
		manager.appendToGroup("group.new",
				editTableAction);
		manager.appendToGroup("group.new",
				deleteTableAction);
		manager
				.appendToGroup("group.organize",
						fCopyAction);
		manager.appendToGroup("group.organize",
				fPasteAction);

	}

	/**
	 * Filters affect the table list only; the record viewer is never filtered.
	 */
	public void addFilter(ViewerFilter filter) {
		tableViewer.addFilter(filter);

	}

	public Object getEditorObject() {
		return tool;
	}

	public String getID() {
		return ID;
	}

	public void refresh() {
		tableViewer.refresh();

	}

	public void removeFilter(ViewerFilter filter) {
		tableViewer.removeFilter(filter);

	}

	/**
	 * Central table-selection handler; the event may be null, as from setFocus.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// Record columns belong to the previous table, so they are disposed before the new table's
		// columns are set up.
		clearRecordColumnHeaders();
		IStructuredSelection selection = (IStructuredSelection) tableViewer
				.getSelection();
		ITable table = (ITable) selection.getFirstElement();
		if (table != null) {
			selectedTable = table;
			btEditTable.setEnabled(isEditTablePermission(table));
			btDeleteTable.setEnabled(isDeleteTablePermission(table));
			// Clearing the input first detaches the record provider from the old table; setTable
			// then switches the columns, and the new input attaches the provider to the new table.
			recordViewer.setInput(null);
			recordLabelProvider.setTable(table);
			recordViewer.setInput(table);
			enableTableFunctions(table);
		} else {
			recordViewer.setInput(null);
			btEditTable.setEnabled(false);
			btDeleteTable.setEnabled(false);
			disableTableFunctions();
		}
	}

	/**
	 * Disposing a column drops its header and cells; the viewer is refreshed by the next setInput.
	 */
	private void clearRecordColumnHeaders() {
		for (TableColumn each : recordViewer.getTable().getColumns()) {
			each.dispose();
		}

	}

	/**
	 * Same viewer registered as the site selection provider.
	 */
	public ISelectionProvider getSelectionProvider() {
		return tableViewer;
	}

	/**
	 * Closes this editor without saving once the tool is removed, running later on the UI thread
	 * so it works whichever thread reports the removal.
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
	public ISpace getSpace() {
		return tool.getSpace();
	}

	/**
	 * Creates the record in the given table; the table then notifies RecordContentProvider, which
	 * adds the row.
	 */
	public void recordAdded(ITable table, String[] values) {
		table.createRecord(values);
	}

	/**
	 * Supplies the tool's tables and keeps the table viewer in step with tool events by posting
	 * each change to the UI thread.
	 */
	private class TableContentProvider implements IStructuredContentProvider,
			IDatabaseToolListener {
		private TableViewer viewer;

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof IDatabaseTool) {
				IDatabaseTool tool = (IDatabaseTool) inputElement;
				if (tool.getTables().length > 0) {
					// Every fetch selects the first table, so the table list never shows with no
					// selection while the tool has tables.
					viewer.setSelection(
							new StructuredSelection(tool.getTables()[0]), true);
				}
				return tool.getTables();
			}
			// Any input other than an IDatabaseTool returns null instead of an empty array.
			return null;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			// JFace calls this before getElements on each setInput, so viewer is set before
			// getElements uses it.
			this.viewer = (TableViewer) viewer;
			if (oldInput != null) {
				IDatabaseTool oldTool = (IDatabaseTool) oldInput;
				oldTool.removeDatabaseListener(this);
			}
			if (newInput != null) {
				IDatabaseTool tool = (IDatabaseTool) newInput;
				tool.addDatabaseListener(this);
			}
		}

		@Override
		public void dispose() {

		}

		@Override
		public void tableAdded(final ITable table, IContact contact) {
			// Viewer updates are posted through asyncExec so they run on the UI thread.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.add(table);
				}
			});

		}

		@Override
		public void tableModified(final ITable table, String property,
				IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.update(table, null);
				}
			});
		}

		@Override
		public void tableRemoved(final ITable table, IContact contact) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.remove(table);
				}
			});
		}

		/**
		 * Posts an empty runnable, so tool changes cause no update here; the editor's own
		 * toolModified handles the name.
		 */
		@Override
		public void toolModified(IDatabaseTool tool, String property) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Labels and sorting for the table list: six named fields, of which the first four have text.
	 */
	private class TableLabelProvider extends CustomizableTableLabelProvider {
		private String[] allFieldNames = new String[] {
				Messages.getString("DatabaseToolEditor.TableName"),
				Messages.getString("DatabaseToolEditor.Count"),
				Messages.getString("DatabaseToolEditor.ModifiedDate"),
				Messages.getString("DatabaseToolEditor.CreatedBy"),
				Messages.getString("DatabaseToolEditor.Description"),
				Messages.getString("DatabaseToolEditor.Labels") };
		/**
		 * Shows the first four fields by default; Description and Labels have no text in
		 * getFieldText.
		 */
		private int[] defaultFields = new int[] { 0, 1, 2, 3 };

		public TableLabelProvider(TableViewer viewer, String identifier,
				boolean enableSorting) {
			super(viewer, identifier, enableSorting);
			init();
		}

		/**
		 * Uses the same mapping as getFieldText: name, record count, last-modified date and time,
		 * creator alias.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			ITable table = (ITable) element;
			switch (columnIndex) {
			case 0:
				return table.getName();
			case 1:
				return String.valueOf(table.getRecordCount());
			case 2:
				return MessageFormat.format("{0,date} {0,time}", table
						.getLastModifiedDate());
			case 3:
				return table.getCreator().getAlaise();
			default:
				// Indexes past 3 have no text here and show as empty cells.
				return "";
			}
		}

		/**
		 * Name and alias compare ignoring case, dates by their natural order, and counts return -1
		 * when the first is smaller, otherwise 1.
		 */
		@Override
		protected int compareField(int field, Object e1, Object e2) {
			ITable table1 = (ITable) e1;
			ITable table2 = (ITable) e2;
			// Sort field numbers match the display field numbers in getFieldText.
			switch (field) {
			case 0:
				return table1.getName().compareToIgnoreCase(table2.getName());
			case 1:
				return table1.getRecordCount() < table2.getRecordCount() ? -1
						: 1;
			case 2:
				return table1.getLastModifiedDate().compareTo(
						table2.getLastModifiedDate());
			case 3:
				return table1.getCreator().getAlaise().compareToIgnoreCase(
						table2.getCreator().getAlaise());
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

		@Override
		protected Image getFieldImage(Object element, int field) {
			return null;
		}

		/**
		 * Every field, known or not, gets a width of 100.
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
			ITable table = (ITable) element;
			switch (field) {
			case 0:
				return table.getName();
			case 1:
				return String.valueOf(table.getRecordCount());
			case 2:
				return MessageFormat.format("{0,date} {0,time}", table
						.getLastModifiedDate());
			case 3:
				return table.getCreator().getAlaise();
			default:
				return "";
			}
		}
	}

	/**
	 * Supplies the records of one table and turns record events from that table into viewer
	 * changes on the UI thread.
	 */
	private class RecordContentProvider implements IStructuredContentProvider,
			ITableListener {
		private TableViewer viewer;

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof ITable) {
				ITable table = (ITable) inputElement;
				// Selecting the first record on each fetch keeps the record buttons enabled for
				// it.
				if (table.getRecords().length > 0) {
					viewer.setSelection(new StructuredSelection(table
							.getRecords()[0]), true);
					return table.getRecords();
				}
				// A table with no records yields an empty array, while non-table input yields
				// null.
				return new ITable[] {};
			}
			return null;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			// The listener moves from the old table to the new one, so only the shown table's
			// events reach the viewer.
			this.viewer = (TableViewer) viewer;
			if (oldInput != null) {
				ITable oldTool = (ITable) oldInput;
				oldTool.removeTableListener(this);
			}
			if (newInput != null) {
				ITable tool = (ITable) newInput;
				tool.addTableListener(this);
			}
		}

		@Override
		public void dispose() {

		}

		/**
		 * Adds, removes or refreshes just the affected row instead of refreshing the whole viewer.
		 */
		@Override
		public void tableRecordAdded(ITable table, final ITableRecord record) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.add(record);
				}
			});
		}

		@Override
		public void tableRecordDeleted(ITable table, final ITableRecord record) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.remove(record);
				}
			});
		}

		@Override
		public void tableRecordModified(ITable table,
				final ITableRecord record, String type) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					viewer.refresh(record);
				}
			});
		}
	}

	/**
	 * Labels for records, whose columns come from the current table's column names; it must be
	 * given a table through setTable before use.
	 */
	private class RecordLabelProvider extends CustomizableTableLabelProvider {
		private ITable table;

		public RecordLabelProvider(TableViewer viewer, String identifier,
				boolean enableSorting) {
			super(viewer, identifier, enableSorting);
		}

		/**
		 * The table's id becomes the identifier and init runs again, so columns follow the newly
		 * selected table.
		 */
		public void setTable(ITable table) {
			this.table = table;
			this.identifier = table.getID();
			init();
		}

		@Override
		protected int compareField(int field, Object e1, Object e2) {
			ITableRecord table1 = (ITableRecord) e1;
			ITableRecord table2 = (ITableRecord) e2;
			// Columns are sorted by the displayed value at the column index; getFieldText maps a
			// missing or null value to "".
			return getFieldText(table1, field).compareToIgnoreCase(
					getFieldText(table2, field));
		}

		/**
		 * Reads the table set through setTable; a null table here throws NullPointerException.
		 */
		@Override
		protected String[] getAllFieldNames() {
			return table.getColumnNames();
		}

		/**
		 * Shows every column: for a table with 3 columns this returns {0, 1, 2}.
		 */
		@Override
		protected int[] getDefaultFields() {
			int[] all = new int[table.getColumnNames().length];
			for (int x = 0; x < all.length; x++) {
				all[x] = x;
			}
			return all;
		}

		@Override
		protected Image getFieldImage(Object element, int field) {
			return null;
		}

		@Override
		protected int getFieldLength(int field) {
			return 100;
		}

		/**
		 * Positional lookup: values {"x"} with field 2 hits the catch and shows "".
		 */
		@Override
		protected String getFieldText(Object element, int field) {
			ITableRecord record = (ITableRecord) element;
			if (record != null) {
				try {
					String result = record.getValues()[field];
					if (result == null) {
						return "";
					}
					return result;
				} catch (ArrayIndexOutOfBoundsException e) {
					return "";
				}
			}
			return "";
		}
	}

	/**
	 * The editor listens to the tool only for toolModified; table events are handled by
	 * TableContentProvider.
	 */
	@Override
	public void tableAdded(ITable table, IContact contact) {

	}

	@Override
	public void tableModified(ITable table, String property, IContact contact) {

	}

	@Override
	public void tableRemoved(ITable table, IContact contact) {

	}

	/**
	 * Only the "info" property changes the title; the rename is posted to the UI thread.
	 */
	@Override
	public void toolModified(final IDatabaseTool tool, String property) {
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
	 * Checked for the current identity member against the tool's add-table permission.
	 */
	public boolean isAddTablePermission() {
		return tool.getPermission("PERMISSION_ADD_TABLE").check(tool.getIdentityMember());
	}

	/**
	 * The creator is compared by reference with the space's identity contact; a match uses the
	 * edit-own permission, otherwise the edit-any permission.
	 */
	public boolean isEditTablePermission(ITable table) {
		if (table.getCreator() == tool.getSpace().getIdentityContact()) {
			return tool.getPermission("PERMISSION_EDIT_OWN_TABLE").check(tool.getIdentityMember());
		} else {
			return tool.getPermission("PERMISSION_EDIT_ANY_TABLE").check(tool.getIdentityMember());
		}
	}

	/**
	 * Records use the table edit permissions, chosen by whether the record's creator is the
	 * identity contact.
	 */
	private boolean isEditRecordPermission(ITableRecord record) {
		if (record.getCreator() == tool.getSpace().getIdentityContact()) {
			return tool.getPermission("PERMISSION_EDIT_OWN_TABLE").check(tool.getIdentityMember());
		} else {
			return tool.getPermission("PERMISSION_EDIT_ANY_TABLE").check(tool.getIdentityMember());
		}
	}

	/**
	 * Same own/any split as editing, using the delete permissions.
	 */
	public boolean isDeleteTablePermission(ITable table) {
		if (table.getCreator() == tool.getSpace().getIdentityContact()) {
			return tool.getPermission("PERMISSION_DELETE_OWN_TABLE").check(tool.getIdentityMember());
		} else {
			return tool.getPermission("PERMISSION_DELETE_ANY_TABLE").check(tool.getIdentityMember());
		}
	}

	/**
	 * Delete-any grants at once; otherwise only the member's own records are allowed, and only
	 * with delete-own.
	 */
	public boolean isDeleteRecordPermission(ITableRecord record) {
		if (tool.getPermission("PERMISSION_DELETE_ANY_TABLE").check(tool.getIdentityMember())) {
			return true;
		}
		if (record.getCreator() == tool.getSpace().getIdentityContact()) {
			return tool.getPermission("PERMISSION_DELETE_OWN_TABLE").check(tool.getIdentityMember());
		} else {
			return false;
		}
	}

	/**
	 * id[0] is a table id under the TABLES/ key; id must hold at least one element.
	 */
	@Override
	public Object highlight(String[] id) {
		ITable table = tool.getTable(id[0]);
		if (table != null) {
			tableViewer.setSelection(new StructuredSelection(table));
		}
		// Returns the table only for a one-part path such as {"t1"}; a longer path like {"t1",
		// "r9"} still selects the table but returns null.
		return id.length > 1 ? null : table;
	}

}
