/*
 * Abstract label provider for a tree viewer that lets the user choose which of a fixed list of
 * fields are shown as tree columns. It keeps that choice, the column widths and the sort field and
 * direction in the plugin preferences under keys built from identifier. The subclass supplies
 * names, default fields, default widths, cell text and images, and the field comparison. init
 * reads these through the abstract methods, so it must be called after construction. currentFields
 * maps column positions to field indexes and drives both column creation and label lookup, while
 * fieldWidths is kept per field. A middle-click menu of check items adds or removes columns,
 * header clicks change the sort, and disposing the tree saves the state.
 */
package com.norbero.collaber.ui;

import java.util.Arrays;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class CustomizableTreeLabelProvider extends
        WorkbenchLabelProvider implements ITableLabelProvider,
        SelectionListener, DisposeListener {

    private TreeViewer viewer;
    private String[] fields;
    /**
     * Field indexes shown as columns, in column order. Add and delete re-sort it, so columns
     * appear in the same order as the field names.
     */
    private int[] currentFields;
    protected Menu menu;
    private Tree tree;
    private String identifier;
    /**
     * Field index handed to compareField by the viewer comparator. It changes on header clicks and
     * is restored from preferences.
     */
    protected int sortOn;
    protected boolean ascending;
    /**
     * Widths indexed by field rather than by column, so a hidden field keeps its width for when it
     * is shown again.
     */
    private int[] fieldWidths;
    private boolean enableSorting;

    @Override
    public void widgetDisposed(DisposeEvent e) {
        saveState();
    }

    /**
     * Only stores the arguments; the menu and columns are created by init.
     */
    public CustomizableTreeLabelProvider(TreeViewer viewer, String identifier,
            boolean enableSorting) {
        this.identifier = identifier;
        this.viewer = viewer;
        this.enableSorting = enableSorting;
    }

    public void init() {
        fields = getAllFieldNames();
        tree = viewer.getTree();
        tree.addDisposeListener(this);
        // If restoreState fails, the fields and widths it may already have assigned are replaced
        // here by the defaults.
        if (!restoreState()) {
            currentFields = getDefaultFields();
            fieldWidths = new int[fields.length];
            for (int x = 0; x < fieldWidths.length; x++) {
                fieldWidths[x] = getFieldLength(x);
            }
        }
        // Each item's data is its field index, which widgetSelected reads back to know which field
        // to add or remove.
        menu = new Menu(tree);
        for (int x = 0; x < fields.length; x++) {
            String fieldName = fields[x];
            MenuItem item = new MenuItem(menu, SWT.CHECK);
            item.setText(fieldName);
            item.addSelectionListener(this);
            item.setData(x);
            item.setSelection(isDefault(x));
            // isMust marks field 0, so its item is disabled and keeps the checked state isDefault
            // gave it.
            if (isMust(x)) {
                item.setEnabled(false);
            }
        }
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Only the middle button, which SWT reports as button 2, opens the menu.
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
                    // The comparator reads sortOn and ascending at each comparison, so a header
                    // click only has to change them and refresh.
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
        tree.setHeaderVisible(true);
        // Columns are disposed and recreated from currentFields on every change instead of being
        // edited in place.
        for (TreeColumn column : tree.getColumns()) {
            column.dispose();
        }
        for (int x : currentFields) {
            final TreeColumn column = new TreeColumn(tree, SWT.LEFT);
            column.setText(fields[x]);
            // New columns start at the width recorded in fieldWidths, or at the default field width.
            // Resizing a column records the width in fieldWidths, which is what gets saved.
            column.setWidth(fieldWidths[x] > 0 ? fieldWidths[x] : getFieldLength(x));
            column.setData(x);
            column.addListener(SWT.Resize, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    TreeColumn col = (TreeColumn) event.widget;
                    // The field index comes from the column's data, so the width is recorded per
                    // field even after the column moves to another position.
                    int x = (Integer) col.getData();
                    fieldWidths[x] = col.getWidth();
                }
            });

            if (enableSorting) {
                column.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        TreeColumn col = (TreeColumn) e.widget;
                        sortOn = (Integer) col.getData();
                        // The direction flips on every header click, including when the sort moves
                        // to another field. For example, with ascending false, one click sorts
                        // ascending by that field and a second click sorts descending.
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
        // Column positions are translated to field indexes; for example, currentFields {0,3,4}
        // shows field 4 in column 2.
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
            // Unchecking an item whose field is not shown changes nothing.
            if (index == -1) {
                return;
            }
            // Removing the only column is refused, and the check mark is put back to match the
            // tree.
            if (currentFields.length == 1) {
                item.setSelection(true);
                return;
            }
            deleteField(data);
        }
        // The viewer asks for labels again, so each column shows text for its new field.
        viewer.refresh();
    }

    private void deleteField(int data) {
        int index = getFieldIndex(data);
        // Example: removing field 4 from {0,3,4} gives index 2. The first copy takes {0,3} and the
        // second copies nothing, leaving {0,3}.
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
        // Example: adding field 2 to {0,3} gives {0,3,2}, sorted to {0,2,3}, so the new column
        // sits between the existing ones.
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
        // Stored as comma-terminated lists, such as widths 120 and 80 as "120,80,". The trailing
        // comma yields no extra entry when split on reading.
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

        // Sort field and direction are stored so the comparator resumes the same order after
        // restoreState.
        pref.setValue("CTLP_SORT_ON_" + identifier, sortOn);
        pref.setValue("CTLP_SORT_ASC_" + identifier, ascending);
    }

    /**
     * Returns false, so init uses defaults, when no field list is stored, a stored field index
     * lies outside the field list, or any stored number fails to parse. The catch turns every
     * exception into false.
     */
    public boolean restoreState() {
        try {
            Preferences pref = CollaberUIPlugin.getDefault()
                    .getPluginPreferences();
            String key = pref.getString("CTLP_" + identifier);
            if (key == null || key.equals("")) {
                return false;
            }
            String[] ids = key.split(",");
            currentFields = new int[ids.length];
            for (int x = 0; x < ids.length; x++) {
                currentFields[x] = Integer.parseInt(ids[x]);
                // Out-of-range indexes are rejected so that fields[x] in createColumns and the
                // lookups through currentFields stay within the field list.
                if (currentFields[x] < 0 || currentFields[x] >= fields.length) {
                    return false;
                }
            }
            sortOn = pref.getInt("CTLP_SORT_ON_" + identifier);
            ascending = pref.getBoolean("CTLP_SORT_ASC_" + identifier);

            key = pref.getString("CTLP_COLUMN_SIZES_" + identifier);
            // The stored width list may be shorter or longer than the field list, and only its
            // first fields.length entries are used. Fields without a stored width keep 0, which
            // createColumns replaces with getFieldLength.
            fieldWidths = new int[fields.length];
            String[] sizes = key.split(",");
            for (int x = 0; x < fields.length && x < sizes.length; x++) {
                fieldWidths[x] = Integer.parseInt(sizes[x]);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
