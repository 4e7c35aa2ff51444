/*
 * Builds and validates the first page of a new-workspace wizard, where the user enters a name and
 * description and picks one of three workspace types: standard, custom, or from a template. The
 * chosen type goes into the static WORKSPACE_TYPE, which all instances share. A template can be
 * picked from the combo, which lists .cst files found in the user's template folder, or through a
 * file dialog. Every text edit and selection calls the container's updateButtons, which makes the
 * wizard ask again for isPageComplete and canFlipToNextPage. canFlipToNextPage returns the
 * canGoToNext flag that the most recent isPageComplete call left behind.
 */
package com.norbero.collaber.workspace.ui;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Registered as the modify listener on both the name and description fields, so any edit re-checks
 * the page.
 */
public class WorkSpaceMainPage extends WizardPage implements ModifyListener {

	/**
	 * Joins the home folder, the template folder names and the file name when template paths are
	 * built.
	 */
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Last combo entry, and a marker: combo1WidgetSelected compares the combo text against it to
	 * decide whether to open a file dialog instead of building a path.
	 */
	private static final String BROWSE_FOR_TEMPLATE = Messages.getString("WorkSpaceMainPage.BrowseForTemplate"); //$NON-NLS-1$
	private Label lbName;
	private Text descT;
	private Group workspacetype;
	private Combo templatesC;
	private Button listoftemplates;
	private Button custom;
	private Button standard;
	private Label desc;
	private Text nameT;
	/**
	 * Set only by isPageComplete, true only when the custom type is selected and all other checks
	 * passed; canFlipToNextPage reports it.
	 */
	private boolean canGoToNext = false;
	private IIdentity identity;

	/**
	 * Package-visible; set by combo1WidgetSelected when the first byte of the chosen template file
	 * is 1, reset to false on each new pick.
	 */
	boolean isProtected;
	/**
	 * Stays null until a template is picked, and becomes null again if the browse dialog is
	 * cancelled; isPageComplete blocks the template option while it is null.
	 */
	private String filePath;
	private Label lbPreDefined;
	/**
	 * The last picked template file, exposed through getFile; it keeps the previous value when the
	 * browse dialog is cancelled.
	 */
	private File file;
	public static final int STANDARD_WORKSPACE = 1;
	public static final int CUSTOM_WORKSPACE = 2;
	public static final int PREDEFINETEMPLATE_WORKSPACE = 3;
	/**
	 * Static and mutable, so it holds the selection of whichever page instance changed it last;
	 * createControl resets it to standard.
	 */
	public static int WORKSPACE_TYPE = STANDARD_WORKSPACE;

	/**
	 * identity supplies the existing spaces used by the duplicate-name checks in isPageComplete
	 * and canFlipToNextPage.
	 */
	protected WorkSpaceMainPage(String pageName, String title,
			ImageDescriptor titleImage, IIdentity identity) {
		super(pageName, title, titleImage);
		this.identity = identity;
	}

	@SuppressWarnings("restriction")
	public void createControl(Composite parent) {
		setTitle(Messages.getString("WorkSpaceMainPage.CreateNewWorkSpaceTxt")); //$NON-NLS-1$
		setDescription(""); //$NON-NLS-1$

		try {
			Composite topLevel = new Composite(parent, SWT.NONE);
			topLevel.setLayout(new GridLayout(1, false));

			PlatformUI.getWorkbench().getHelpSystem()
					.setHelp(topLevel,
							"com.norbero.collaber.ui.help.new_workspace_main_wizardpage");

			Group oneGroup = new Group(topLevel, SWT.NONE);
			GridLayout g1 = new GridLayout(2, false);
			oneGroup.setLayout(g1);
			oneGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			oneGroup.setText(Messages.getString("WorkSpaceMainPage.ProvideNameDescTxt")); //$NON-NLS-1$

			lbName = new Label(oneGroup, SWT.NULL);
			lbName.setText(Messages.getString("WorkSpaceMainPage.NameLbl")); //$NON-NLS-1$

			GridData g1n = new GridData(GridData.FILL_HORIZONTAL);
			nameT = new Text(oneGroup, SWT.BORDER);
			nameT.setLayoutData(g1n);
			nameT.addModifyListener(this);

			GridData g1d = new GridData();
			g1d.verticalAlignment = GridData.BEGINNING;
			desc = new Label(oneGroup, SWT.NULL);
			desc.setText(Messages.getString("WorkSpaceMainPage.DexcLbl")); //$NON-NLS-1$
			desc.setLayoutData(g1d);

			GridData g1dt = new GridData(GridData.FILL_HORIZONTAL);
			g1dt.grabExcessVerticalSpace = true;
			g1dt.minimumHeight = 50;
			g1dt.verticalAlignment = GridData.BEGINNING;
			descT = new Text(oneGroup, SWT.WRAP | SWT.MULTI | SWT.BORDER);
			descT.setLayoutData(g1dt);
			descT.addModifyListener(this);

			workspacetype = new Group(topLevel, SWT.NONE);
			GridLayout g2 = new GridLayout(2, true);
			g2.marginLeft = 10;
			g2.marginTop = 10;
			workspacetype.setLayout(g2);
			workspacetype.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			workspacetype.setText(Messages.getString("WorkSpaceMainPage.WorkSpaceTypeTxt")); //$NON-NLS-1$

			standard = new Button(workspacetype, SWT.RADIO | SWT.LEFT);
			standard.setText(Messages.getString("WorkSpaceMainPage.StandardTypeTxt")); //$NON-NLS-1$
			standard.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					standardWidgetSelected(evt);
				}
			});
			// Standard starts selected. setSelection fires no event, so the type an earlier wizard
			// left in the static field is reset here too.
			standard.setSelection(true);
			WORKSPACE_TYPE = STANDARD_WORKSPACE;
			GridData gs = new GridData();
			gs.horizontalSpan = 2;
			standard.setLayoutData(gs);

			Label lbStandard = new Label(workspacetype, SWT.WRAP);
			lbStandard.setText(Messages.getString("WorkSpaceMainPage.StandardDetailsTxt")); //$NON-NLS-1$
			gs = new GridData();
			gs.horizontalSpan = 2;
			gs.horizontalIndent = 20;
			lbStandard.setLayoutData(gs);

			custom = new Button(workspacetype, SWT.RADIO | SWT.LEFT);
			custom.setText(Messages.getString("WorkSpaceMainPage.CustomTypeTxt")); //$NON-NLS-1$
			custom.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					customWidgetSelected(evt);
				}
			});
			GridData gc = new GridData();
			gc.horizontalSpan = 2;
			custom.setLayoutData(gc);

			Label lbCustom = new Label(workspacetype, SWT.WRAP);
			lbCustom.setText(Messages.getString("WorkSpaceMainPage.CustomDetailsTxt")); //$NON-NLS-1$
			gs = new GridData();
			gs.horizontalSpan = 2;
			gs.horizontalIndent = 20;
			lbCustom.setLayoutData(gs);

			listoftemplates = new Button(workspacetype, SWT.RADIO | SWT.LEFT);
			listoftemplates.setText(Messages.getString("WorkSpaceMainPage.TemplateTypeTxt")); //$NON-NLS-1$
			listoftemplates.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					listoftemplatesWidgetSelected(evt);
				}
			});

			templatesC = new Combo(workspacetype, SWT.READ_ONLY);

			// Combo order is core templates, then user templates, then the browse entry, so the
			// browse entry is always the last item.
			String[] templates = loadCoreTemplates();
			for (String template : templates) {
				templatesC.add(template);
			}
			templates = loadUserTemplates();
			for (String template : templates) {
				templatesC.add(template);
			}
			templatesC.add(BROWSE_FOR_TEMPLATE);
			templatesC.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					combo1WidgetSelected(evt);
				}
			});

			lbPreDefined = new Label(workspacetype, SWT.WRAP);
			lbPreDefined.setText(Messages.getString("WorkSpaceMainPage.TemplateDetailsTxt")); //$NON-NLS-1$
			gs = new GridData();
			gs.horizontalSpan = 2;
			gs.horizontalIndent = 20;
			gs.heightHint = 80;
			lbPreDefined.setLayoutData(gs);

			// Clears any earlier error and puts focus on the name field, which is the first field
			// isPageComplete checks.
			setErrorMessage(null);
			nameT.setFocus();

			topLevel.layout();
			setControl(topLevel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On Windows the folder is the home directory plus the two localized folder names; on every
	 * other OS it is the home directory itself; if the folder does not exist, the result is an
	 * empty array.
	 */
	private String[] loadUserTemplates() {

		String path = System.getProperty("user.home"); //$NON-NLS-1$

		if (Platform.getOS().equals(Platform.OS_WIN32)) {
			path += (FILE_SEPARATOR + Messages
					.getString("WorkSpaceMainPage.MyDocuments") + FILE_SEPARATOR + Messages
					.getString("WorkSpaceMainPage.CollaberWorkspaceTemplates")); //$NON-NLS-1$
		}

		File dir = new File(path);

		String[] list = new String[0];

		if (dir.exists()) {
			list = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith(".cst")) {
						return true;
					}
					return false;
				}
			});

			// Strips the extension the filter matched, for example "Team.cst" becomes "Team", so
			// the combo shows bare names that combo1WidgetSelected later turns back into file
			// paths.
			for (int x = 0; x < list.length; x++) {
				list[x] = list[x].substring(0, list[x].lastIndexOf(".cst"));
			}

			return list;
		}

		return list;

	}

	/**
	 * Returns an empty array, so the combo holds only user templates and the browse entry.
	 */
	private String[] loadCoreTemplates() {
		return new String[0];
	}

	/**
	 * SWT sends selection events to the radio that loses the selection as well as to the one that
	 * gains it, so the type is written only when this button is now selected.
	 */
	private void standardWidgetSelected(SelectionEvent evt) {
		getWizard().getContainer().updateButtons();

		if (standard.getSelection()) {
			WORKSPACE_TYPE = STANDARD_WORKSPACE;
		}
	}

	private void customWidgetSelected(SelectionEvent evt) {
		getWizard().getContainer().updateButtons();
		if (custom.getSelection()) {
			WORKSPACE_TYPE = CUSTOM_WORKSPACE;
		}
	}

	private void listoftemplatesWidgetSelected(SelectionEvent evt) {
		getWizard().getContainer().updateButtons();

		if (listoftemplates.getSelection()) {
			WORKSPACE_TYPE = PREDEFINETEMPLATE_WORKSPACE;
		}
	}

	private String checkSpaceName(String name) {
		int index = 1;
		String temp = name + (new Integer(1)).toString();

		for (int i = 1; i < identity.getSpaces().length; i++) {

			for (ISpace eachSpace : identity.getSpaces()) {

				if (eachSpace.getName().equals(temp)) {
					index++;
					temp = temp.substring(0, (temp.length() - 1))
							+ (new Integer(index)).toString();
				}
			}
		}

		return temp;
	}

	/**
	 * Resolves the picked entry to a file path, checks whether the file is protected, shows its
	 * path, size and date, and copies its base name into the name field.
	 */
	private void combo1WidgetSelected(SelectionEvent evt) {

		if (templatesC.getText().equals(BROWSE_FOR_TEMPLATE)) {
			// open returns null on cancel; filePath is then null and the block below is skipped.
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setFilterExtensions(new String[] { "*.cst" });
			filePath = dialog.open();
		} else {
			// Rebuilds the same folder that loadUserTemplates scanned. For example, "Team" on a
			// non-Windows OS becomes home + separator + "Team.cst".
			filePath = System.getProperty("user.home"); //$NON-NLS-1$

			if (Platform.getOS().equals(Platform.OS_WIN32)) {
				filePath += (FILE_SEPARATOR
						+ Messages.getString("WorkSpaceMainPage.MyDocuments") + FILE_SEPARATOR
						+ Messages.getString("WorkSpaceMainPage.CollaberWorkspaceTemplates") + FILE_SEPARATOR); //$NON-NLS-1$
			} else {
				filePath += FILE_SEPARATOR;
			}
			filePath += templatesC.getText() + ".cst"; //$NON-NLS-1$
		}

		if (filePath != null) {
			file = new File(filePath);
			// Reset first so that an unreadable file, or a first byte other than 1, leaves the
			// template unprotected.
			isProtected = false;
			try {
				FileInputStream fin = new FileInputStream(file);
				if (fin.read() == 1) {
					isProtected = true;
				}
				fin.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String path = filePath;
			// File.length and lastModified return 0 for a file that cannot be found, so the label
			// still fills in after the open failure above.
			String size = Util.sizeToString(file.length(), true);
			String date = (new Date(file.lastModified())).toString();

			lbPreDefined
					.setText(Messages.getString("WorkSpaceMainPage.FileInfo1") + Messages.getString("WorkSpaceMainPage.FileInfo2") + path + Messages.getString("WorkSpaceMainPage.FileInfo3") + size + Messages.getString("WorkSpaceMainPage.FileInfo4") + date); //$NON-NLS-1$

			// Keeps everything before the last dot, for example "Team.cst" becomes "Team"; setText
			// fires modifyText, which also updates the buttons.
			String fileName = file.getName();
			int index = fileName.lastIndexOf('.');
			if (index != -1) {
				fileName = fileName.substring(0, index);
			}
			nameT.setText(fileName);
		}

		// Runs even when the dialog was cancelled, so the page re-checks the template option with
		// filePath now null.
		getWizard().getContainer().updateButtons();
	}

	public File getFile() {
		return file;
	}

	/**
	 * Refuses Next when the trimmed name matches an existing space, ignoring case; otherwise it
	 * relies on the flag set by the last isPageComplete call.
	 */
	public boolean canFlipToNextPage() {

		for (ISpace eachSpace : identity.getSpaces()) {
			if (eachSpace.getName().equalsIgnoreCase(getSpaceName())) {
				return false;
			}
		}
		return canGoToNext;
	}

	/**
	 * Checks in order: name not empty, name not already used (ignoring case and surrounding
	 * spaces, so " Alpha " clashes with "alpha"), description not empty, then the type rules. The
	 * first failure sets an error message and returns false.
	 */
	public boolean isPageComplete() {

		// Cleared on every call, so Next is allowed only while the custom type passes all checks.
		canGoToNext = false;

		if (nameT.getText().trim().equals("")) { //$NON-NLS-1$
			setMessage(
					Messages.getString("WorkSpaceMainPage.EnterNameForWorkspaceTxt"), ERROR); //$NON-NLS-1$
			return false;
		}

		for (ISpace eachSpace : identity.getSpaces()) {

			if (eachSpace.getName().equalsIgnoreCase(getSpaceName())) {
				setMessage(
						Messages.getString("WorkSpaceMainPage.ErrorSpaceAlreadyExistsTxt"), ERROR); //$NON-NLS-1$
				return false;
			}
		}

		if (descT.getText().trim().equals("")) { //$NON-NLS-1$
			setMessage(
					Messages.getString("WorkSpaceMainPage.ErrorEnterSomeWorkspaceDescTxt"), ERROR); //$NON-NLS-1$
			return false;
		}

		if (standard.getSelection()) {
			setMessage(
					Messages.getString("WorkSpaceMainPage.ClickFinishTxt"), INFORMATION); //$NON-NLS-1$
		}

		if (custom.getSelection()) {
			setMessage(
					Messages.getString("WorkSpaceMainPage.ClickNextTxt"), INFORMATION); //$NON-NLS-1$
			canGoToNext = true;
		}

		// The template option also needs a resolved filePath; the file's contents are not checked
		// here.
		if (listoftemplates.getSelection()) {

			if (filePath == null) {
				setMessage(
						Messages.getString("WorkSpaceMainPage.SelectTempleteTxt"), ERROR); //$NON-NLS-1$
				return false;
			}

			setMessage(
					Messages.getString("WorkSpaceMainPage.ClickFinishTxt"), INFORMATION); //$NON-NLS-1$
		}

		return true;
	}

	/**
	 * Reports only whether the standard radio is selected; the custom and template types both give
	 * 0.
	 */
	public int getSelectedOption() {
		if (standard.getSelection())
			return STANDARD_WORKSPACE;
		return 0;
	}

	/**
	 * Makes the wizard re-run its page checks on every keystroke in either field.
	 */
	public void modifyText(ModifyEvent e) {
		getWizard().getContainer().updateButtons();
	}

	/**
	 * Trimmed, so the duplicate check and the created space both ignore leading and trailing
	 * blanks.
	 */
	public String getSpaceName() {
		return nameT.getText().trim();
	}

	public String getSpaceSescription() {
		return descT.getText().trim();
	}
}
