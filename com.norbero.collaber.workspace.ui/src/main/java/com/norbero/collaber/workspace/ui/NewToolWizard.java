/*
 * Wizard that adds a named tool to a workspace. init records the workbench and any workspace or
 * tool from the selection. addPages adds a single NewToolMainPage, which calls getIdentity and
 * getSelectedSpace while building its controls. performFinish turns the page's workspace name into
 * an IWorkSpace, finds the template whose name matches the chosen tool, rejects duplicates, then
 * creates the tool and sets its description.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolTemplate;
import com.norbero.collaber.workspace.IWorkSpace;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewToolWizard extends Wizard implements INewWizard {

	private IWorkbench workbench;

	/**
	 * Set in init from the selection and used by the page to preselect a workspace. performFinish
	 * then replaces it with the space that matches the page's choice.
	 */
	private IWorkSpace space;

	@Override
	public void addPages() {

		NewToolMainPage main = new NewToolMainPage(
				Messages.getString("NewToolWizard.SelectNewToolTxt"), Messages.getString("NewToolWizard.AddToolWizardTxt"),
				WorkspaceUIImage.NEWTOOL); //$NON-NLS-1$ //$NON-NLS-2$
		main.setDescription(Messages.getString("NewToolWizard.SelectToolFromListTxt")); //$NON-NLS-1$
		this.addPage(main);
	}

	public IIdentity getIdentity() {
		return CollaberUIPlugin.getIdentity(workbench.getActiveWorkbenchWindow());
	}

	public String getSelectedSpace() {
		if (space != null) {
			return space.getName();
		}
		return null;
	}

	@Override
	public boolean performFinish() {

		// The starting page is the only page added in addPages.
		NewToolMainPage main = (NewToolMainPage) this.getStartingPage();

		String workspace = main.getSelectedWorkspace();
		// space is not reset before this search. When no workspace name matches, it still holds
		// the space set in init.
		for (ISpace tempspace : getIdentity().getSpaces()) {
			if (tempspace instanceof IWorkSpace
					&& tempspace.getName().equals(workspace)) {
				space = (IWorkSpace) tempspace;
				break;
			}
		}
		if (space == null) {
			MessageBox msg = new MessageBox(this.getShell(),
					SWT.OK);
			msg
					.setMessage(Messages.getString("NewToolWizard.ErrorWorkSpaceSelectionTxt")); //$NON-NLS-1$
			msg.setText(Messages.getString("NewToolWizard.ErrorTxt")); //$NON-NLS-1$
			msg.open();
			return false;
		}
		// Templates are matched by the manager's name against getSelectedTool. If none matches,
		// temp stays null and the method returns true without creating a tool.
		IToolTemplate[] templates = space.getAvailableToolTemplates();
		String tool = main.getSelectedTool();
		IToolTemplate temp = null;
		for (IToolTemplate template : templates) {
			String toolName = ((IToolManager) template).getName();
			if (toolName.equals(tool)) {
				temp = template;
				break;
			}
		}
		if (temp != null) {

			try {
				ITool[] tools = space.getTools();
				for (ITool eachTool : tools) {
					// For a singleton template, any existing tool built from a template with the
					// same name stops creation. Otherwise creation stops only when an existing
					// tool already has the entered name, for example a second tool named "Notes".
					if ((((IToolManager) temp).isSingleton())
							&& (eachTool.getToolTemplate().getName().equals(temp.getName()))) {
						MessageDialog.openInformation(getShell(), Messages.getString("NewToolWizard.CreateFailure"), Messages.getString("NewToolWizard.SpaceAlreadyContains") + temp.getName() + Messages.getString("NewToolWizard.SingleInstance") + temp.getName() + Messages.getString("NewToolWizard.ToolCreateFailure")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						return false;
					} else if (eachTool.getName().equals(
							main.getToolName())) {
						MessageBox msg = new MessageBox(this
								.getShell(), SWT.OK);
						msg
								.setMessage(Messages.getString("NewToolWizard.ErrorSameToolExistsTxt")); //$NON-NLS-1$
						msg.setText(Messages.getString("NewToolWizard.ErrorTxt")); //$NON-NLS-1$
						msg.open();
						return false;
					}
				}
				// Returning false on an exception keeps the wizard open after the error dialog.
				ITool newtool = space.createTool(temp, main.getToolName());
				newtool.setDescription(main.getToolDescription());
			} catch (Exception e) {
				e.printStackTrace();
				MessageDialog.openError(getShell(), Messages.getString("NewToolWizard.CreateFailure"), e.toString()); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		this.workbench = workbench;
		setWindowTitle(Messages.getString("NewToolWizard.NewToolTxt")); //$NON-NLS-1$
		if (selection.getFirstElement() instanceof IWorkSpace) {
			space = (IWorkSpace) selection.getFirstElement();
		}
		if (selection.getFirstElement() instanceof ITool) {
			space = ((ITool) selection.getFirstElement()).getSpace();
		}
	}

	/**
	 * True as soon as any page reports complete. With one page, this is that page's
	 * isPageComplete.
	 */
	@Override
	public boolean canFinish() {
		for (IWizardPage page : getPages()) {
			if (page.isPageComplete()) {
				return true;
			}
		}
		return false;
	}

}
