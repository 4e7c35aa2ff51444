/*
 * Builds a preference page that switches alerts on or off, sets sound options, picks a minimum
 * alert level and enables or disables each alert contributed through an extension point.
 * createContents builds the widgets, loadAlertsStatus reads the contributed alerts into
 * alertDetails, and viewPreferences then copies stored values into the widgets. Every checkbox and
 * combo change goes through changeView, which writes the general settings straight into the
 * plugin's preference store and updates the table filter. Per-alert statuses stay in memory until
 * performOk saves them, and performDefaults resets both kinds.
 */
package com.norbero.collaber.ui.internal.preference;

import com.norbero.collaber.ui.CollaberUIPlugin;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AlertsPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage, SelectionListener {
	/**
	 * The extension point for alert presenter plugins
	 */
	static final String ALERT_PRESENTER_EXTENTION_POINT = "com.norbero.collaber.ui.alertpresenter"; //$NON-NLS-1$

	// Extension point attributes
	private static final String DESCRIPTION = "alertDescription"; //$NON-NLS-1$
	private static final String PRIORITY = "priority"; //$NON-NLS-1$
	private static final String CATEGORY = "category"; //$NON-NLS-1$
	private static final String KEY = "key"; //$NON-NLS-1$

	/**
	 * Alerts read from the extension point, in registry order; the content provider returns this
	 * list, and the filter, label provider and cell modifier cast each row to this type.
	 */
	private ArrayList<AlertPresenterDetails> alertDetails = new ArrayList<AlertPresenterDetails>();

	private Button btEnableDisable;
	private Button btPlaySounds;
	private Button btDontPlayIfBusy;
	private Button btPlayIfNoFocus;
	/**
	 * Shared by the category combo, through changeView, and by the quick-filter text field.
	 */
	private AlertViewerFilter categoryFilter;

	private Combo cbLevel;
	/**
	 * Order matters: changeView stores AlertLevel as 4 minus the selected index, so the first
	 * entry gives 4, the sixth gives -1, and no selection (index -1) gives 5.
	 */
	private String[] szLevelItems = { //$NON-NLS-1$
	Messages.getString("AlertsPreferencePage.AlertsOffTxt"), Messages.getString("AlertsPreferencePage.AlertsHighTxt"), Messages.getString("AlertsPreferencePage.AlertsAboveHighTxt"), Messages.getString("AlertsPreferencePage.AlertsAboveMediumTxt"), Messages.getString("AlertsPreferencePage.AlertsAboveLowTxt"), Messages.getString("AlertsPreferencePage.AlertsAllTxt") };//$NON-NLS-6$//$NON-NLS-7$

	/**
	 * These also serve as the viewer's column property names, so TableCellModifier finds the
	 * status column by comparing against entry 3; the order must match the label provider's switch
	 * and the cell editor array.
	 */
	final String szAlertTableColumns[] = {
			Messages.getString("AlertsPreferencePage.ColumnAlertDesc"), Messages.getString("AlertsPreferencePage.ColumnCategoryTxt"), Messages.getString("AlertsPreferencePage.ColumnPriorityTxt"), Messages.getString("AlertsPreferencePage.ColumnStatusTxt") };//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$

	private Group soundsGroup;
	private Group groupLevel;
	private Group groupList;

	private Label lbLevel;
	private Label lbCategory;
	private Combo cbCategory;
	private Label lbFilter;
	private Text txFilter;
	private TableViewer viewer;

	public AlertsPreferencePage() {
		super();
	}

	public AlertsPreferencePage(String title) {
		super(title);
	}

	public AlertsPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		// Enable/Disable Alerts stuff
		btEnableDisable = new Button(composite, SWT.CHECK);
		btEnableDisable
				.setText(Messages.getString("AlertsPreferencePage.EnableDisableAlertsTxt")); //$NON-NLS-1$
		// Every checkbox and combo on the page uses this page as its listener, so any change runs
		// changeView.
		btEnableDisable.addSelectionListener(this);

		// Sounds group
		soundsGroup = new Group(composite, SWT.NONE);
		soundsGroup
				.setText(Messages.getString("AlertsPreferencePage.NotificationAlertSoundsTxt")); //$NON-NLS-1$
		soundsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		soundsGroup.setLayout(new GridLayout());

		// Play Sounds for various Alerts stuff
		btPlaySounds = new Button(soundsGroup, SWT.CHECK);
		btPlaySounds
				.setText(Messages.getString("AlertsPreferencePage.PlaySoundsTxt")); //$NON-NLS-1$
		btPlaySounds.addSelectionListener(this);

		// Don't Play Sounds When Busy stuff
		btDontPlayIfBusy = new Button(soundsGroup, SWT.CHECK);
		btDontPlayIfBusy
				.setText(Messages.getString("AlertsPreferencePage.DontPlySoundWhenBusyTxt")); //$NON-NLS-1$
		btDontPlayIfBusy.addSelectionListener(this);

		// Play sound if work bench is not in focus
		btPlayIfNoFocus = new Button(soundsGroup, SWT.CHECK);
		btPlayIfNoFocus
				.setText(Messages.getString("AlertsPreferencePage.PlaySoundWorkBenchOutofFocusTxt")); //$NON-NLS-1$
		btPlayIfNoFocus.addSelectionListener(this);

		// Alert Level group
		groupLevel = new Group(composite, SWT.NONE);
		groupLevel
				.setText(Messages.getString("AlertsPreferencePage.GroupLevelMinAlertTxt")); //$NON-NLS-1$
		groupLevel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupLevel.setLayout(new GridLayout(2, false));

		lbLevel = new Label(groupLevel, SWT.NONE);
		lbLevel.setText(Messages.getString("AlertsPreferencePage.ShowLbl")); //$NON-NLS-1$

		cbLevel = new Combo(groupLevel, SWT.DROP_DOWN | SWT.READ_ONLY);
		cbLevel.setItems(szLevelItems);
		cbLevel.addSelectionListener(this);

		// Alerts List configuration group
		groupList = new Group(composite, SWT.NONE);
		groupList
				.setText(Messages.getString("AlertsPreferencePage.GroupListConfigIndAlertsTxt")); //$NON-NLS-1$
		groupList.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupList.setLayout(new GridLayout(4, false));

		// Select Category
		lbCategory = new Label(groupList, SWT.NONE);
		lbCategory
				.setText(Messages.getString("AlertsPreferencePage.SelectCategoryLbl")); //$NON-NLS-1$

		categoryFilter = new AlertViewerFilter();

		// Its items are filled later by viewPreferences from the loaded alerts.
		cbCategory = new Combo(groupList, SWT.DROP_DOWN | SWT.READ_ONLY);
		cbCategory.addSelectionListener(this);

		// Quick filter
		lbFilter = new Label(groupList, SWT.NONE);
		lbFilter
				.setText(Messages.getString("AlertsPreferencePage.QuickFilterLbl")); //$NON-NLS-1$
		txFilter = new Text(groupList, SWT.BORDER);
		// Each edit updates the filter's description text and refreshes the table, so the table
		// narrows while typing.
		txFilter.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				categoryFilter.setDescription(txFilter.getText());
				viewer.refresh();
			}
		});
		txFilter.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// Alerts list
		viewer = new TableViewer(groupList, SWT.SINGLE | SWT.FULL_SELECTION
				| SWT.BORDER);
		viewer.getTable().setLinesVisible(true);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumHeight = 200;
		gd.horizontalSpan = 4;
		// The filter is attached before input is set, so the first display is already filtered.
		viewer.addFilter(categoryFilter);

		viewer.getTable().setLayoutData(gd);

		TableColumn col1 = new TableColumn(viewer.getTable(), SWT.LEFT);
		col1.setText(szAlertTableColumns[0]);
		col1.setWidth(180);

		TableColumn col2 = new TableColumn(viewer.getTable(), SWT.LEFT);
		col2.setText(szAlertTableColumns[1]);
		col2.setWidth(100);

		TableColumn col3 = new TableColumn(viewer.getTable(), SWT.LEFT);
		col3.setText(szAlertTableColumns[2]);
		col3.setWidth(50);

		TableColumn col4 = new TableColumn(viewer.getTable(), SWT.LEFT);
		col4.setText(szAlertTableColumns[3]);
		col4.setWidth(70);

		// Positions match the four columns; canModify allows only the status column, so only index
		// 3 is used for editing.
		CellEditor[] editor = new CellEditor[4];
		editor[0] = new TextCellEditor(viewer.getTable(), SWT.NONE);
		editor[1] = new TextCellEditor(viewer.getTable(), SWT.NONE);
		editor[2] = new TextCellEditor(viewer.getTable(), SWT.NONE);
		// Item 0 means enabled and item 1 disabled; getValue and modify in TableCellModifier rely
		// on this order.
		editor[3] = new ComboBoxCellEditor(
				viewer.getTable(),
				new String[] {
						//$NON-NLS-1$
						Messages.getString("AlertsPreferencePage.EnableTxt"),
						Messages.getString("AlertsPreferencePage.DisableTxt") }, SWT.READ_ONLY);//$NON-NLS-1$ 

		viewer.setColumnProperties(szAlertTableColumns);
		viewer.setCellEditors(editor);
		viewer.setCellModifier(new TableCellModifier());
		viewer.getTable().setHeaderVisible(true);

		viewer.setContentProvider(new IStructuredContentProvider() {

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

			public Object[] getElements(Object inputElement) {
				// Ignores the input object and returns the current list, so a refresh picks up
				// in-place status changes.
				return alertDetails.toArray();
			}

		});

		viewer.setLabelProvider(new AlertDetailsLabelProvider());

		// Order matters: alerts must be loaded before viewPreferences so the category combo can
		// list their categories, and changeView inside it needs viewer and categoryFilter already
		// built.
		loadAlertsStatus();
		viewPreferences();
		viewer.setInput(alertDetails);
		return composite;
	}

	public void init(IWorkbench workbench) {
	}

	public void widgetSelected(SelectionEvent e) {
		changeView();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Only per-alert statuses are written here; the other settings were already written by
	 * changeView on each selection.
	 */
	public boolean performOk() {
		saveAlertsStatus();
		CollaberUIPlugin.getDefault().savePluginPreferences();
		return true;
	}

	/**
	 * Writes every widget's state into the store at once, before OK is pressed, then applies the
	 * chosen category to the filter.
	 */
	private void changeView() {
		IPreferenceStore store = getPreferenceStore();
		if (btEnableDisable.getSelection()) {
			store.setValue("isEnabled", true); //$NON-NLS-1$
			soundsGroup.setEnabled(true);
			groupLevel.setEnabled(true);
			groupList.setEnabled(true);
		} else {
			store.setValue("isEnabled", false); //$NON-NLS-1$
			soundsGroup.setEnabled(false);
			groupLevel.setEnabled(false);
			groupList.setEnabled(false);
		}
		store.setValue("playSounds", //$NON-NLS-1$
				btPlaySounds.getSelection());
		store.setValue("dontPlayIfBusy", //$NON-NLS-1$
				btDontPlayIfBusy.getSelection());
		store.setValue("playIfNoFocus", //$NON-NLS-1$
				btPlayIfNoFocus.getSelection());
		// minAlertLevel keeps the displayed text, which viewPreferences finds again with indexOf;
		// AlertLevel keeps a number derived from the index.
		store.setValue("minAlertLevel", cbLevel.getText()); //$NON-NLS-1$
		store.setValue("AlertLevel", 4 - cbLevel.getSelectionIndex()); //$NON-NLS-1$
		store.setValue("showCategory", cbCategory.getText()); //$NON-NLS-1$
		categoryFilter.setCategory(cbCategory.getText());
		viewer.refresh();
	}

	/**
	 * Copies stored values into the widgets and rebuilds the category list, then calls changeView,
	 * which writes the same values back and applies the category filter.
	 */
	private void viewPreferences() {
		IPreferenceStore store = getPreferenceStore();
		btEnableDisable.setSelection(store
				.getBoolean("isEnabled")); //$NON-NLS-1$
		btPlaySounds.setSelection(store
				.getBoolean("playSounds")); //$NON-NLS-1$
		btDontPlayIfBusy.setSelection(store
				.getBoolean("dontPlayIfBusy")); //$NON-NLS-1$
		btPlayIfNoFocus.setSelection(store
				.getBoolean("playIfNoFocus")); //$NON-NLS-1$
		// A stored text not among the items gives -1, which select ignores, leaving the previous
		// selection.
		cbLevel.select(cbLevel.indexOf(store
				.getString("minAlertLevel"))); //$NON-NLS-1$
		cbCategory.removeAll();
		// The "all" entry comes first; each category follows in first-seen order, with repeats
		// skipped by the indexOf check.
		cbCategory.add(Messages.getString("AlertsPreferencePage.AllTxt")); //$NON-NLS-1$
		for (AlertPresenterDetails apDetails : alertDetails) {
			if (cbCategory.indexOf(apDetails.getCategory()) == -1) {
				cbCategory.add(apDetails.getCategory());
			}
		}
		cbCategory.select(cbCategory.indexOf(store
				.getString("showCategory"))); //$NON-NLS-1$
		changeView();
		viewer.refresh();
	}

	/**
	 * This and doGetPreferenceStore both return the plugin's store, so every read and write on the
	 * page uses the same store.
	 */
	public IPreferenceStore getPreferenceStore() {
		return CollaberUIPlugin.getDefault().getPreferenceStore();
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = getPreferenceStore();
		store.setToDefault("isEnabled"); //$NON-NLS-1$
		store.setToDefault("playSounds"); //$NON-NLS-1$
		store.setToDefault("dontPlayIfBusy"); //$NON-NLS-1$
		store.setToDefault("playIfNoFocus"); //$NON-NLS-1$
		store.setToDefault("minAlertLevel"); //$NON-NLS-1$
		store.setToDefault("showCategory"); //$NON-NLS-1$
		// Must run before viewPreferences so the refreshed table shows the default statuses.
		setDefaultAlertsStatus();
		viewPreferences();
	}

	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		return CollaberUIPlugin.getDefault().getPreferenceStore();
	}

	@SuppressWarnings("deprecation")
	private void loadAlertsStatus() {
		IPreferenceStore store = getPreferenceStore();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint(ALERT_PRESENTER_EXTENTION_POINT);
		// With no extension point the list stays empty: the table has no rows and the category
		// combo holds only the "all" entry.
		if (extensionPoint == null) {
			return;
		}
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				AlertPresenterDetails apDetails = new AlertPresenterDetails(
						element.getAttribute(DESCRIPTION),
						element.getAttribute(PRIORITY),
						element.getAttribute(CATEGORY),
						element.getAttribute(KEY));
				// Replaces the constructor's true with the stored value under ALERT_STATUS_ plus
				// the key; an unset key reads as its registered default, or false if none.
				apDetails.setStatus(store.getBoolean("ALERT_STATUS_" //$NON-NLS-1$
						+ element.getAttribute(KEY)));
				// Each configuration element becomes one row, so one extension can contribute
				// several alerts.
				alertDetails.add(apDetails);
			}
		}
	}

	class AlertDetailsLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column indices follow szAlertTableColumns: description, category, priority, status.
		 */
		public String getColumnText(Object element, int columnIndex) {
			AlertPresenterDetails details = (AlertPresenterDetails) element;
			switch (columnIndex) {
			case 0:
				return details.getDescription();
			case 1:
				return details.getCategory();
			case 2:
				return details.getPriority();
			case 3:
				return details.getStatus() ? "Enabled" : "Disabled";
			default:
				return ""; //$NON-NLS-1$
			}
		}
	}

	class TableCellModifier implements ICellModifier {

		/**
		 * Only the status column reports editable; modify only acts on Integer values, which only
		 * the status combo supplies.
		 */
		public boolean canModify(Object element, String property) {
			return szAlertTableColumns[3].equals(property);
		}

		public Object getValue(Object element, String property) {
			// Maps status to the combo index: enabled is 0, disabled is 1.
			return ((AlertPresenterDetails) element).getStatus() ? 0 : 1;
		}

		public void modify(Object element, String property, Object value) {
			// The viewer passes the table item here rather than the model object, so the row data
			// is taken from it.
			TableItem item = (TableItem) element;
			// The combo editor supplies an Integer index; 0 sets enabled and any other value, such
			// as 1, sets disabled.
			if (value instanceof Integer) {
				((AlertPresenterDetails) item.getData())
						.setStatus(((Integer) value) == 0);
				// Updates just this row's labels so the status text changes straight away.
				viewer.update(item.getData(), null);
			}

		}

	}

	/**
	 * Writes one boolean per loaded alert, keyed as ALERT_STATUS_ plus the alert key, the same key
	 * loadAlertsStatus reads.
	 */
	private void saveAlertsStatus() {
		IPreferenceStore store = getPreferenceStore();
		for (AlertPresenterDetails apDetails : alertDetails) {
			store.setValue(
					"ALERT_STATUS_" + apDetails.getKey(), apDetails.getStatus()); //$NON-NLS-1$
		}
	}

	private void setDefaultAlertsStatus() {
		IPreferenceStore store = getPreferenceStore();
		for (AlertPresenterDetails apDetails : alertDetails) {
			store.setToDefault(Messages.getString("AlertsPreferencePage.33", apDetails.getKey())); //$NON-NLS-1$
			// The row takes the registered default for ALERT_STATUS_ plus the key, or false if
			// none; performOk later writes it back to the store.
			apDetails
					.setStatus(store.getDefaultBoolean("ALERT_STATUS_" //$NON-NLS-1$
							+ apDetails.getKey()));
		}
	}

}
