/*
 * Wizard that creates a workspace for the active window's identity. Its two pages are a main page
 * for name, description and kind, and a customizing page for choosing tools. performFinish rejects
 * a name that matches an existing space ignoring case, creates the space from the
 * "StandardWorkspace" template, and then fills it according to the static
 * WorkSpaceMainPage.WORKSPACE_TYPE. The three kinds are default tools from an extension point,
 * content loaded from a template file with an optional password, or the tools chosen on the
 * customizing page.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ISpaceTemplate;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.workspace.IToolTemplate;
import com.norbero.collaber.workspace.IWorkSpace;

import java.io.IOException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewWorkSpaceWizard extends Wizard implements INewWizard {

	/**
	 * Space template id looked up in createSpace. It is public and static, so changing it affects
	 * every later space this wizard creates.
	 */
	public static String templateId = "StandardWorkspace";
	private IWorkbench workbench;
	private IIdentity id;
	private WorkSpaceMainPage main;
	private CustomizedWorkSpacePage custom;
	/**
	 * Assigned in performFinish; checkSpaceName reads it, so it must run after that assignment.
	 */
	private IIdentity identity;
	public static String passwd = "";

	@Override
	public void addPage(IWizardPage page) {
		super.addPage(page);

	}

	@Override
	public void addPages() {
		super.addPages();
		// Requires init to have stored the workbench first, because the identity comes from its
		// active window.
		IIdentity identity = CollaberUIPlugin
				.getIdentity(workbench.getActiveWorkbenchWindow());
		// The main page is added first and the customizing page second. performFinish relies on
		// this order when it reads pages[1].
		main = new WorkSpaceMainPage(Messages.getString("NewWorkSpaceWizard.NewWorkSpaceTxt"),
				Messages.getString("NewWorkSpaceWizard.CreateNewWorkSpaceTxt"), WorkspaceUIImage.NEWWORKSPACE, identity); //$NON-NLS-1$ //$NON-NLS-2$
		addPage(main);
		custom = new CustomizedWorkSpacePage(
				Messages.getString("NewWorkSpaceWizard.CustomWorkSpaceTxt")); //$NON-NLS-1$
		addPage(custom);
	}

	/**
	 * Fetches the identity again from the active window and builds the space from the main page's
	 * name and description, cast to IWorkSpace.
	 */
	public IWorkSpace createSpace() {

		IIdentity identity = CollaberUIPlugin
				.getIdentity(workbench.getActiveWorkbenchWindow());
		ISpaceTemplate template = CollaberPlugin.getCollaber().getSpaceTemplate(
				templateId);
		return (IWorkSpace) identity.createSpace(template, main.getSpaceName(),
				main.getSpaceSescription());

	}

	/**
	 * Appends a counter to the name until it matches no existing space. For example, "Work" with
	 * an existing "Work1" starts at "Work1", sees the match, and becomes "Work" + "2" = "Work2".
	 * The outer loop repeats the scan once per space after the first.
	 */
	private String checkSpaceName(String name) {

		String temp = name + Integer.valueOf(1).toString();
		int index = 1;
		for (int i = 1; i < identity.getSpaces().length; i++) {

			for (ISpace eachSpace : identity.getSpaces()) {
				if (eachSpace.getName().equals(temp)) {
					index = index + 1;
					temp = temp.substring(0, temp.length() - 1)
							+ Integer.valueOf(index).toString();

				}
			}

		}
		return temp;

	}

	@Override
	public boolean performFinish() {

		identity = CollaberUIPlugin.getIdentity(workbench
				.getActiveWorkbenchWindow());
		IWizardPage[] pages = getPages();

		IWorkSpace sp = null;
		// Case-insensitive, so an existing "Work" blocks the name "work".
		for (ISpace eachSpace : identity.getSpaces()) {
			if (eachSpace.getName().equalsIgnoreCase(main.getSpaceName())) {
				MessageBox msg = new MessageBox(getShell(),
						SWT.OK);
				msg
						.setMessage(Messages.getString("NewWorkSpaceWizard.ErrorSpaceAlreadyExistTxt")); //$NON-NLS-1$
				msg.setText(Messages.getString("NewWorkSpaceWizard.ErrorTxt")); //$NON-NLS-1$
				msg.open();
				return false;
			}
		}
		// The space exists from this point on, so a later failure leaves it in the system unless
		// the user removes it.
		sp = createSpace();
		// 1: default space with the tools contributed by extensions
		if (WorkSpaceMainPage.WORKSPACE_TYPE == WorkSpaceMainPage.STANDARD_WORKSPACE) {

			// Each configuration element gives a tool template id and a tool name, and one tool is
			// created in the new space per element.
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = registry
					.getExtensionPoint("com.norbero.collaber.workspace.defaultSpaceTool");
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];
				IConfigurationElement[] elements = extension
						.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					String templateId = element.getAttribute("template");
					String toolName = element.getAttribute("name");
					IToolTemplate template = sp.getToolTemplate(templateId);
					sp.createTool(template, toolName);
				}
			}
			return true;

		// 3: space loaded from a template file
		} else if (WorkSpaceMainPage.WORKSPACE_TYPE == WorkSpaceMainPage.PREDEFINETEMPLATE_WORKSPACE) {

			// Stays null when the template is not protected or when the dialog is closed without
			// OK.
			String password = null;
			if (main.isProtected) {
				PasswordDialogBox dialog = new PasswordDialogBox(getShell());
				int ret = dialog.open();
				dialog.setBlockOnOpen(true);
				if (ret == Window.OK) {
					password = dialog.getPassword();
				}

			}
			try {
				// IOException and any other exception show the same yes/no box. Choosing No
				// removes the space from the identity, while Yes keeps it as loaded so far. Either
				// way the method returns true and the wizard closes.
				sp.loadFromTemplate(main.getFile(), password);
			} catch (IOException e) {
				MessageBox box = new MessageBox(getShell(), SWT.YES
						| SWT.NO | SWT.ICON_ERROR);
				box
						.setMessage(Messages.getString("NewWorkSpaceWizard.ErrorPasswordErrorFileCorruptedTxt")); //$NON-NLS-1$
				box.setText(Messages.getString("NewWorkSpaceWizard.ErrorTxt")); //$NON-NLS-1$
				int ret = box.open();
				if (ret == SWT.NO) {
					sp.getIdentity().removeSpaceFromSystem(sp);
				}
				e.printStackTrace();
			} catch (Exception e) {
				MessageBox box = new MessageBox(getShell(), SWT.YES
						| SWT.NO | SWT.ICON_ERROR);
				box
						.setMessage(Messages.getString("NewWorkSpaceWizard.ErrorPasswordErrorFileCorruptedTxt")); //$NON-NLS-1$
				box.setText(Messages.getString("NewWorkSpaceWizard.ErrorTxt")); //$NON-NLS-1$
				int ret = box.open();
				if (ret == SWT.NO) {
					sp.getIdentity().removeSpaceFromSystem(sp);
				}
				e.printStackTrace();
			}
			return true;

		// 2: space with the tools chosen on the customizing page
		} else if (WorkSpaceMainPage.WORKSPACE_TYPE == WorkSpaceMainPage.CUSTOM_WORKSPACE) {
			// Index 1 is the customizing page added second in addPages.
			CustomizedWorkSpacePage cus = (CustomizedWorkSpacePage) pages[1];
			cus.addTools(sp);
		}

		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		this.workbench = workbench;
		setWindowTitle(Messages.getString("NewWorkSpaceWizard.CreateNewWorkSpaceTxt")); //$NON-NLS-1$

	}

	/**
	 * True as soon as either page reports complete, so Finish can be enabled before the
	 * customizing page is visited.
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
