/*
 * Wizard page where the user picks a target workspace, picks a tool type from a table, and enters
 * a name and description for the new tool. The constructor loads the tool managers contributed to
 * an extension point into a static list, and the table's content provider reads that list.
 * createControl asks the owning NewToolWizard for the identity and the preselected space, so the
 * page must be added to that wizard before its controls are built. Changes to the table, the combo
 * or the name field all end in updateButtons, which re-reads isPageComplete.
 * NewToolWizard.performFinish reads the result through the getters at the end.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolTemplate;
import com.norbero.collaber.workspace.IWorkSpace;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class NewToolMainPage extends WizardPage implements SelectionListener,
		ModifyListener {

	/**
	 * Shared by every instance of the page. Each constructor call clears and refills it, so a page
	 * built later replaces the list that an earlier page's table reads.
	 */
	private static ArrayList<IToolTemplate> availabletools;
	/**
	 * Extension point id. Each configuration element under it must name, in its "className"
	 * attribute, a class that can be cast to IToolManager.
	 */
	private static String toolid = "com.norbero.collaber.workspace.itool";
	private Group toolsGroup;
	private TableViewer listOfTools;
	private Label toolListLabel;
	private Label nameLabel;
	private Text toolNameText;
	private Label descriptionLabel;
	private Text descriptionText;
	private Combo listOfWorkspace;
	private Label labelSpace;

	static {
		availabletools = new ArrayList<IToolTemplate>();
	}

	public NewToolMainPage(String pageName, String title,
			ImageDescriptor descriptor) {
		super(pageName, title, descriptor);

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(toolid);
		IExtension[] extensions = extensionPoint.getExtensions();
		// Cleared first so that opening the wizard again does not list every contributed tool
		// twice.
		availabletools.clear();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				try {
					// An element whose class fails to load or cast throws into the catch below.
					// That tool is left out of the table and only a stack trace is printed.
					IToolManager obj = (IToolManager) element
							.createExecutableExtension("className");
					availabletools.add(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void createControl(Composite parent) {
		try {
			Composite topLevel = new Composite(parent, SWT.NONE);
			topLevel.setLayout(new GridLayout(2, false));
			topLevel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			toolsGroup = new Group(topLevel, SWT.NONE);
			GridLayout toolsGroupLayout = new GridLayout(2, false);
			toolsGroup.setLayout(toolsGroupLayout);
			toolsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			labelSpace = new Label(toolsGroup, SWT.RIGHT | SWT.SHADOW_OUT);
			labelSpace.setText(Messages.getString("NewToolMainPage.SelectWorkSpaceLbl")); //$NON-NLS-1$
			GridData labelSpaceLData = new GridData();
			labelSpace.setLayoutData(labelSpaceLData);

			listOfWorkspace = new Combo(toolsGroup, SWT.BORDER);
			GridData listOfWorkspaceLData = new GridData(SWT.FILL, SWT.NONE,
					true, false);
			listOfWorkspace.setLayoutData(listOfWorkspaceLData);
			// The wizard must be a NewToolWizard for this cast. Only spaces that are IWorkSpace,
			// and whose "PERMISSION_ADD_TOOL" check passes for the identity's member, are offered
			// by name.
			for (ISpace space : ((NewToolWizard) this.getWizard())
					.getIdentity().getSpaces()) {
				if (space instanceof IWorkSpace) {
					if (space.getPermission("PERMISSION_ADD_TOOL").check(
							space.getIdentityMember())) {
						listOfWorkspace.add(space.getName());
					}
				}
			}

			// Preselects the space the wizard was opened on, matched by name. If that space was
			// filtered out above, no item matches and the fallback below picks the first entry.
			String selectedSpace = ((NewToolWizard) this.getWizard())
					.getSelectedSpace();
			if (selectedSpace != null) {
				for (int index = 0; index < listOfWorkspace.getItemCount(); index++) {
					if (listOfWorkspace.getItem(index).equals(selectedSpace)) {
						listOfWorkspace.select(listOfWorkspace
								.indexOf(selectedSpace));
						break;
					}
				}
			}
			// If the combo is empty, the index stays -1 and isPageComplete can never return true.
			if (listOfWorkspace.getSelectionIndex() == -1
					&& listOfWorkspace.getItemCount() > 0) {
				listOfWorkspace.select(0);
			}
			// Combo changes go to widgetSelected on this page.
			listOfWorkspace.addSelectionListener(this);

			toolListLabel = new Label(toolsGroup, SWT.LEFT | SWT.SHADOW_OUT);
			toolListLabel.setText(Messages.getString("NewToolMainPage.SelectToolFormListTxt")); //$NON-NLS-1$
			GridData toolListLabelLData = new GridData(GridData.FILL_HORIZONTAL);
			toolListLabelLData.horizontalSpan = 2;
			toolListLabel.setLayoutData(toolListLabelLData);

			listOfTools = new TableViewer(toolsGroup, SWT.BORDER);

			Table table = listOfTools.getTable();
			// 4 is the value of SWT.FILL, so the table fills both directions, grabs spare space,
			// and spans both columns of the group.
			GridData tableLData = new GridData(4, 4, true, true, 2, 1);
			table.setLayoutData(tableLData);

			TableLayout layout = new TableLayout();
			// The columns split the width 30 to 70, with minimum widths of 100 and 200 pixels, and
			// both can be resized.
			layout.addColumnData(new ColumnWeightData(30, 100, true));
			layout.addColumnData(new ColumnWeightData(70, 200, true));
			table.setLayout(layout);

			TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
			nameColumn.setText(Messages.getString("NewToolMainPage.ToolNameTxt")); //$NON-NLS-1$
			TableColumn descriptionColumn = new TableColumn(table, SWT.LEFT);
			descriptionColumn.setText(Messages.getString("NewToolMainPage.DescriptionTxt")); //$NON-NLS-1$
			table.setHeaderVisible(true);

			listOfTools.setContentProvider(new ToolsViewContentProvider());
			listOfTools.setLabelProvider(new ToolsViewLabelProvider());
			// The content provider ignores its input and always returns the static tool list. A
			// non-null input is what makes the viewer ask for its elements.
			listOfTools.setInput("");

			listOfTools
					.addSelectionChangedListener(new ISelectionChangedListener() {

						@Override
						public void selectionChanged(SelectionChangedEvent event) {

							toolsSelectionChanged();
						}
					});
			setControl(topLevel);
			// isPageComplete is overridden to compute its answer from the widgets, so the wizard
			// does not read the flag stored here.
			this.setPageComplete(false);

			nameLabel = new Label(toolsGroup, SWT.WRAP | SWT.SHADOW_OUT);
			nameLabel.setText(Messages.getString("NewToolMainPage.SetNameForToolTxt")); //$NON-NLS-1$
			nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false, 2, 1));

			toolNameText = new Text(toolsGroup, SWT.BORDER);
			toolNameText.setLayoutData(new GridData(SWT.FILL,
					SWT.NONE, true, false, 2, 1));
			toolNameText.setFocus();

			// Every keystroke in the name field calls modifyText, which refreshes the wizard
			// buttons.
			toolNameText.addModifyListener(this);

			descriptionLabel = new Label(toolsGroup, SWT.NONE);
			descriptionLabel.setText(Messages.getString("NewToolMainPage.SetDescriptionForToolTxt")); //$NON-NLS-1$
			descriptionLabel.setLayoutData(new GridData(
					SWT.FILL, SWT.NONE, true, false, 2, 1));

			descriptionText = new Text(toolsGroup, SWT.BORDER);
			descriptionText.setLayoutData(new GridData(
					SWT.FILL, SWT.NONE, true, false, 2, 1));

			parent.layout();

			setControl(topLevel);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the chosen tool's name into the name field, replacing whatever the user typed. The
	 * buttons are refreshed even when the selection becomes empty.
	 */
	protected void toolsSelectionChanged() {
		ISelection sel = listOfTools.getSelection();
		if (sel instanceof IStructuredSelection) {
			Object selected = ((IStructuredSelection) sel).getFirstElement();
			if (selected != null) {
				IToolManager manager = (IToolManager) selected;
				toolNameText.setText(manager.getName());
			}
			this.getWizard().getContainer().updateButtons();
		}
	}

	/**
	 * Runs when the workspace combo changes. It reads the tool table, not the combo, and refreshes
	 * the buttons only while a tool is selected.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {

		ISelection sel = listOfTools.getSelection();
		if (sel instanceof IStructuredSelection) {
			Object selected = ((IStructuredSelection) sel).getFirstElement();
			if (selected != null) {
				IToolManager manager = (IToolManager) selected;
				toolNameText.setText(manager.getName());
				this.getWizard().getContainer().updateButtons();
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * The page is complete only when all three conditions hold. For example, with a tool and a
	 * workspace selected but a name of "  ", the trimmed name is "" and the result is false.
	 */
	@Override
	public boolean isPageComplete() {

		if (!listOfTools.getSelection().isEmpty()
				&& !toolNameText.getText().trim().equals("")
				&& listOfWorkspace.getSelectionIndex() != -1) {
			return true;
		}
		return false;
	}

	private class ToolsViewContentProvider implements
			IStructuredContentProvider {

		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Returns the current contents of the static list as an array, in extension registry
			// order.
			return availabletools.toArray();
		}

	}

	class ToolsViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		@Override
		public String getColumnText(Object obj, int index) {
			// Column 0 shows the tool name and column 1 its description. Any other column, or an
			// element that is not an IToolTemplate, gets null.
			switch (index) {
			case 0:
				if (obj instanceof IToolTemplate) {
					IToolManager manager = (IToolManager) obj;
					return manager.getName();
				}
				break;
			case 1:
				if (obj instanceof IToolTemplate) {
					IToolManager manager = (IToolManager) obj;
					return manager.getDescription();
				}
				break;
			}
			return null;
		}

		@Override
		public Image getColumnImage(Object obj, int index) {

			if (index == 0) {
				// Every call builds a new Image from the descriptor for the name column.
				return WorkspaceUIImage.TOOL.createImage();
			}
			return null;
		}

	}

	/**
	 * Returns the tool type's own name, not the name the user entered, or null when no row is
	 * selected. NewToolWizard matches this against template names.
	 */
	public String getSelectedTool() {
		ISelection sel = listOfTools.getSelection();
		if (sel instanceof IStructuredSelection) {
			Object selected = ((IStructuredSelection) sel).getFirstElement();
			if (selected != null) {
				IToolManager manager = (IToolManager) selected;
				return manager.getName();
			}
		}
		return null;
	}

	/**
	 * Needs a selected item, because getItem(-1) throws IllegalArgumentException. isPageComplete
	 * guards this by requiring a selection index other than -1.
	 */
	public String getSelectedWorkspace() {
		return listOfWorkspace.getItem(listOfWorkspace.getSelectionIndex());
	}

	public String getToolName() {
		return toolNameText.getText().trim();
	}

	public String getToolDescription() {
		return descriptionText.getText().trim();
	}

	@Override
	public void modifyText(ModifyEvent e) {
		this.getWizard().getContainer().updateButtons();
	}

}
