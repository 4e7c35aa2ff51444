/*
 * Abstract label provider that lets the user choose which of a fixed list of fields appear as
 * table columns, and stores that choice, the column widths and the sort setting in the plugin
 * preferences. A subclass supplies the field names, default fields, default widths, cell text and
 * images, and the field comparison. init reads these through the abstract methods, so it must be
 * called after construction. currentFields maps each column position to a field index, and
 * getColumnText and getColumnImage translate column numbers through it. Check items in a
 * middle-click menu add or remove columns, and disposing the table saves the state.
 */
package com.norbero.collaber.ui;

import java.util.Arrays;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class CustomizableTableLabelProvider extends
		WorkbenchLabelProvider implements ITableLabelProvider,
		SelectionListener, DisposeListener {

	private TableViewer viewer;
	private String[] fields;
	/**
	 * Field indexes currently shown, one per column in column order. It is re-sorted after each
	 * add or delete, so columns follow the order of the field names.
	 */
	private int[] currentFields;
	protected Menu menu;
	private Table table;
	protected String identifier;
	/**
	 * Field index that the viewer comparator passes to compareField. It changes on header clicks
	 * and is restored from preferences.
	 */
	protected int sortOn;
	protected boolean ascending;
	/**
	 * Width per field index, not per column, so a hidden field keeps its last width for when it is
	 * shown again.
	 */
	private int[] fieldWidths;
	private boolean enableSorting;

	@Override
	public void widgetDisposed(DisposeEvent e) {
		saveState();
	}

	/**
	 * Only stores the arguments; the menu and columns are built by init.
	 */
	public CustomizableTableLabelProvider(TableViewer viewer,
			String identifier, boolean enableSorting) {
		this.identifier = identifier;
		this.viewer = viewer;
		this.enableSorting = enableSorting;
	}

	public void init() {
		fields = getAllFieldNames();
		table = viewer.getTable();
		table.addDisposeListener(this);
		// When nothing valid is stored, both the visible fields and the widths fall back to the
		// subclass defaults. This also replaces any partial values restoreState assigned before it
		// failed.
		if (!restoreState()) {
			currentFields = getDefaultFields();
			fieldWidths = new int[fields.length];
			for (int x = 0; x < fieldWidths.length; x++) {
				fieldWidths[x] = getFieldLength(x);
			}
		}
		// Disposing the earlier menu lets init run again without leaving the old check items
		// behind.
		if (menu != null) {
			menu.dispose();
		}
		menu = new Menu(table);
		for (int x = 0; x < fields.length; x++) {
			String fieldName = fields[x];
			MenuItem item = new MenuItem(menu, SWT.CHECK);
			item.setText(fieldName);
			item.addSelectionListener(this);
			// Each item's data is its field index, which widgetSelected reads back.
			item.setData(x);
			item.setSelection(isDefault(x));
			// isMust marks field 0, so that item is disabled and the user cannot toggle it.
			if (isMust(x)) {
				item.setEnabled(false);
			}
		}
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Button 2 is the middle mouse button, and only it opens the field menu.
				if (e.button == 2) {
					menu.setVisible(true);
				}
			}
		});
		createColumns();
		if (enableSorting) {
			viewer.setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					int ret = compareField(sortOn, e1, e2);
					if (!ascending) {
						ret = -ret;
					}
					return ret;
				}
			});
		}
	}

	public boolean isMust(int x) {
		if (x == 0) {
			return true;
		}
		return false;
	}

	protected abstract int compareField(int field, Object e1, Object e2);

	private void createColumns() {
		table.setHeaderVisible(true);
		// Every column is rebuilt from currentFields, so a change in the chosen fields is applied
		// by calling this again rather than by patching single columns.
		for (TableColumn column : table.getColumns()) {
			column.dispose();
		}
		for (int x : currentFields) {
			final TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(fields[x]);
			column.setWidth(fieldWidths[x]);
			column.setData(x);
			column.addListener(SWT.Resize, new Listener() {
				@Override
				public void handleEvent(Event event) {
					TableColumn col = (TableColumn) event.widget;
					// The column's data holds its field index, so the width is stored by field and
					// survives the column being rebuilt at another position.
					int x = (Integer) col.getData();
					fieldWidths[x] = col.getWidth();
				}
			});

			if (enableSorting) {
				column.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						TableColumn col = (TableColumn) e.widget;
						sortOn = (Integer) col.getData();
						// Any header click flips the direction, even when switching to another
						// column. For example, with ascending false, clicking a header sorts
						// ascending by that field, and clicking it again sorts descending.
						ascending = !ascending;
						viewer.refresh();
					}
				});
			}
		}
	}

	private boolean isDefault(int x) {
		for (int y : currentFields) {
			if (y == x) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// columnIndex is a position among the visible columns; for example, with currentFields
		// {0,2,5}, column 1 shows field 2.
		return getFieldImage(element, currentFields[columnIndex]);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		return getFieldText(element, currentFields[columnIndex]);
	}

	protected abstract String[] getAllFieldNames();

	protected abstract int[] getDefaultFields();

	protected abstract Image getFieldImage(Object element, int field);

	protected abstract String getFieldText(Object element, int field);

	protected abstract int getFieldLength(int field);

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		MenuItem item = (MenuItem) e.getSource();
		int data = (Integer) item.getData();
		if (item.getSelection()) {
			addField(data);
		} else {
			int index = getFieldIndex(data);
			// Unchecking a field that is not shown does nothing.
			if (index == -1) {
				return;
			}
			// The last remaining column cannot be removed, and the item is re-checked so the menu
			// matches the table.
			if (currentFields.length == 1) {
				item.setSelection(true);
				return;
			}
			deleteField(data);
		}
		// Refreshing makes the viewer ask for labels again under the new column-to-field mapping.
		viewer.refresh();
	}

	private void deleteField(int data) {
		int index = getFieldIndex(data);
		// Example: currentFields {0,2,3} and data 2 give index 1. The two copies take {0} and {3},
		// leaving {0,3}.
		int[] newFields = new int[currentFields.length - 1];
		System.arraycopy(currentFields, 0, newFields, 0, index);
		System.arraycopy(currentFields, index + 1, newFields, index,
				currentFields.length - (index + 1));
		Arrays.sort(newFields);
		currentFields = newFields;
		createColumns();
	}

	private void addField(int data) {
		int[] newFields = new int[currentFields.length + 1];
		System.arraycopy(currentFields, 0, newFields, 0, currentFields.length);
		newFields[currentFields.length] = data;
		// Example: currentFields {0,3} plus field 1 becomes {0,3,1}, sorted to {0,1,3}, so the new
		// column lands in field order rather than at the end.
		Arrays.sort(newFields);
		currentFields = newFields;
		createColumns();
	}

	private int getFieldIndex(int data) {
		int index = 0;
		for (int x : currentFields) {
			if (x == data) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public void saveState() {
		// Lists are stored as comma-terminated numbers, such as fields 0 and 2 as "0,2,".
		// String.split drops the trailing empty entry when they are read back.
		StringBuffer sb = new StringBuffer();
		for (int x : currentFields) {
			sb.append(x);
			sb.append(",");
		}
		Preferences pref = CollaberUIPlugin.getDefault()
				.getPluginPreferences();
		pref.setValue("CTLP_" + identifier, sb.toString());
		sb = new StringBuffer();
		for (int x : fieldWidths) {
			sb.append(x);
			sb.append(",");
		}
		pref.setValue("CTLP_COLUMN_SIZES_" + identifier, sb.toString());

		pref.setValue("CTLP_SORT_ON_" + identifier, sortOn);
		pref.setValue("CTLP_SORT_ASC_" + identifier, ascending);

		// This key carries no identifier, so every instance writes to the same entry.
		pref.setValue("CTLP_COLUMN_COUNT", fields.length);
	}

	/**
	 * Returns false, leaving init to apply defaults, when the stored width count differs from the
	 * field count, no field list is stored, or any stored number fails to parse. The catch turns
	 * every exception into false.
	 */
	public boolean restoreState() {
		try {
			Preferences pref = CollaberUIPlugin.getDefault()
					.getPluginPreferences();
			// The width list saved for this table holds one entry per field.
			if (pref.getString("CTLP_COLUMN_SIZES_" + identifier).split(",").length != fields.length) {
				return false;
			}

			String key = pref.getString("CTLP_" + identifier);
			if (key == null || key.equals("")) {
				return false;
			}
			String[] ids = key.split(",");
			currentFields = new int[ids.length];
			for (int x = 0; x < ids.length; x++) {
				currentFields[x] = Integer.parseInt(ids[x]);
			}
			sortOn = pref.getInt("CTLP_SORT_ON_" + identifier);
			ascending = pref.getBoolean("CTLP_SORT_ASC_" + identifier);

			key = pref.getString("CTLP_COLUMN_SIZES_" + identifier);
			fieldWidths = new int[fields.length];
			String[] sizes = key.split(",");
			// A stored width of zero is replaced by the subclass default width for that field.
			for (int x = 0; x < fields.length && x < sizes.length; x++) {
				fieldWidths[x] = Integer.parseInt(sizes[x]);
				if (fieldWidths[x] == 0) {
					fieldWidths[x] = getFieldLength(x);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
