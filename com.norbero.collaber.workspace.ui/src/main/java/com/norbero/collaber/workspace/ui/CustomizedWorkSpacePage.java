/*
 * Wizard page that lets the user tick tool templates to add to a workspace. The constructor loads
 * every contribution to the tool extension point into a static list, and the content provider
 * feeds that list to a checkbox table. Row selection, checking and the check-all button all lead
 * to selectionChanged, which marks the page complete once at least one row is checked. The owning
 * wizard then calls addTools to create one tool per checked template, and the page never allows
 * flipping forward.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolTemplate;
import com.norbero.collaber.workspace.IWorkSpace;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class CustomizedWorkSpacePage extends WizardPage implements
		ISelectionChangedListener {

	private CheckboxTableViewer ctv = null;

	private Composite topLevel;

	/**
	 * Ignores the viewer input and returns the current contents of the static tool list, so the
	 * dummy input set in createControl only triggers the load.
	 */
	private class ToolsViewContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			return availabletools.toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Column 0 shows the tool name with the tool image, column 1 its description; other columns
	 * get no text or image.
	 */
	class ToolsViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		@Override
		public String getColumnText(Object obj, int index) {
			switch (index) {
			case 0:
				if (obj instanceof IToolTemplate) {
					IToolManager t = (IToolManager) obj;
					return t.getName();
				}
				break;
			case 1:
				if (obj instanceof IToolTemplate) {
					IToolManager t = (IToolManager) obj;
					return t.getDescription();
				}
				break;
			}
			return null;
		}

		@Override
		public Image getColumnImage(Object obj, int index) {
			if (index == 0) {
				return WorkspaceUIImage.TOOL.createImage();
			} else {
				return null;
			}
		}
	}

	private static String toolid = "com.norbero.collaber.workspace.itool";
	/**
	 * Static, so every page instance shares one list, and each constructor run replaces its
	 * contents.
	 */
	private static ArrayList<IToolTemplate> availabletools = new ArrayList<IToolTemplate>();
	/**
	 * Tracks the check-all button's toggle state; it is not changed when rows are ticked one by
	 * one.
	 */
	private boolean checkAll = false;

	protected CustomizedWorkSpacePage(String pageName) {
		super(pageName);
		// Each configuration element of each extension contributes one template, built from its
		// className attribute; an element that fails to load is printed and skipped, so the list
		// may hold fewer tools than elements.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(toolid);
		IExtension[] extensions = extensionPoint.getExtensions();
		availabletools.clear();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				try {
					availabletools.add((IToolTemplate) element
							.createExecutableExtension("className"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void createControl(Composite parent) {

		setTitle(Messages.getString("CustomizedWorkSpacePage.AddTools"));//$NON-NLS-1$
		setMessage(Messages.getString("CustomizedWorkSpacePage.ToolWizardMessage"));//$NON-NLS-1$
		topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout(1, false));
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(topLevel, "com.norbero.collaber.ui.help.customized_workspace_wizardpage");

		ctv = CheckboxTableViewer.newCheckList(topLevel, SWT.BORDER);

		final Table table = ctv.getTable();
		GridLayout layout = new GridLayout();
		table.setLayout(layout);
		TableColumn nameColumn = new TableColumn(table, SWT.CENTER);
		nameColumn.setText(Messages.getString("CustomizedWorkSpacePage.NameTxt"));//$NON-NLS-1$
		nameColumn.setWidth(150);
		TableColumn valColumn = new TableColumn(table, SWT.CENTER);
		valColumn.setText(Messages.getString("CustomizedWorkSpacePage.DescriptionTxt"));//$NON-NLS-1$
		valColumn.setWidth(300);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ctv.setContentProvider(new ToolsViewContentProvider());
		ctv.setLabelProvider(new ToolsViewLabelProvider());
		// Any non-null input makes the viewer ask the content provider for its elements; the
		// string itself is not used.
		ctv.setInput("");
		// Completion is re-evaluated when a row's selection or check state changes.
		ctv.addSelectionChangedListener(this);
		ctv.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				selectionChanged(null);
			}
		});

		final Button btCheckAll = new Button(topLevel, SWT.CENTER | SWT.PUSH);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 75;
		btCheckAll.setText(Messages.getString("CustomizedWorkSpacePage.CheckAll"));
		btCheckAll.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkAll = !checkAll;
				if (checkAll) {
					btCheckAll.setText(Messages.getString("CustomizedWorkSpacePage.UnCheckAll"));
					// Checking items directly on the table fires no selection event, so page
					// completion is updated explicitly below.
					selectAllTools();
				} else {
					btCheckAll.setText(Messages.getString("CustomizedWorkSpacePage.CheckAll"));
					unSelectAllTools();
				}
				selectionChanged(null);
			}
		});
		btCheckAll.setLayoutData(data);

		setControl(topLevel);
		// Starts incomplete because no row is checked yet.
		setPageComplete(false);
	}

	protected void unSelectAllTools() {
		for (TableItem item : ctv.getTable().getItems()) {
			item.setChecked(false);
		}
	}

	protected void selectAllTools() {
		for (TableItem item : ctv.getTable().getItems()) {
			item.setChecked(true);
		}
	}

	@Override
	public boolean canFlipToNextPage() {
		return false;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (ctv.getCheckedElements().length > 0) {
			setPageComplete(true);
			getWizard().getContainer().updateButtons();
		} else {
			setPageComplete(false);
			getWizard().getContainer().updateButtons();
		}
	}

	/**
	 * Creates one tool per checked template in the given space, named after the template; an
	 * exception from any creation is printed and stops the remaining ones.
	 */
	public void addTools(IWorkSpace sp) {
		try {
			Object[] toolTemplates = ctv.getCheckedElements();
			for (Object t : toolTemplates) {
				sp.createTool((IToolTemplate) t, ((IToolManager) t).getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
