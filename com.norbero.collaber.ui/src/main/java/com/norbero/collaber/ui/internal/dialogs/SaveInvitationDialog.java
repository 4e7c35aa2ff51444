/*
 * Modal dialog that asks where to save an invitation file for a space, which of the space's roles
 * it grants, and whether acceptance must be confirmed. The path field starts at the user's home
 * directory plus the space name with a .csi suffix, and the Browse button replaces it with a path
 * picked in a save dialog. okPressed copies the three inputs into fields before closing, so the
 * getters still answer after the widgets are disposed. After Cancel, the getters return the
 * initial empty strings and false.
 */
package com.norbero.collaber.ui.internal.dialogs;

import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SaveInvitationDialog extends Dialog {

	private static String FS = System.getProperty("file.separator");

	private Combo roleCombo;

	private Text fileNameTextField;

	private String fileName;

	private Button browseButton;

	private Button acceptanceChk;

	/**
	 * Initial values are what the getters return when the dialog is cancelled instead of
	 * confirmed.
	 */
	private String filePath = "";

	private String group = "";

	private boolean confirmation = false;
	
	private  ISpace space;

	public SaveInvitationDialog(Shell parentShell, ISpace space) {
		super(parentShell);
		this.space=space;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Shell shell = getShell();
		shell.setText(Messages.getString("SaveInvitationDialog.SaveInvitationAsTxt"));
		// Display names are kept in getRoles order, so combo index n is the space's role n.
		IRole[] roles = space.getRoles();
		String[] roleNames = new String[roles.length];
		int i = 0;
		for (IRole role:roles) {
			roleNames[i++]=role.getDisplayName();
		}
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 10;
		layout.marginWidth = 0;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		layout.marginLeft = 5;
		layout.makeColumnsEqualWidth = false;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		comp.setFont(parent.getFont());

		Composite holder = new Composite(comp, SWT.NONE);
		final GridLayout hLayout = new GridLayout(3, false);
		hLayout.horizontalSpacing = 5;
		hLayout.verticalSpacing = 5;
		hLayout.marginLeft = 0;
		holder.setLayout(hLayout);
		holder.setLayoutData(new GridData(GridData.FILL_VERTICAL
				| GridData.HORIZONTAL_ALIGN_CENTER));

		// The path field grows with the dialog but prefers 250 pixels and keeps at least 100.
		final GridData fileNameTxt = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		fileNameTxt.minimumWidth = 100;
		fileNameTxt.widthHint = 250;

		Label fileNameLabel = new Label(holder, SWT.RIGHT);
		fileNameLabel.setText(Messages.getString("SaveInvitationDialog.FileNameLbl"));
		fileNameLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false));
		fileNameTextField = new Text(holder, SWT.LEFT | SWT.BORDER);
		fileNameTextField.setEditable(true);
		// For a space named "team", the default is the home directory, the platform separator,
		// then "team.csi".
		fileNameTextField
				.setText(System.getProperty("user.home") + FS + space.getName() + ".csi");
		fileNameTextField.setLayoutData(fileNameTxt);

		browseButton = new Button(holder, SWT.PUSH);
		browseButton.setText(Messages.getString("SaveInvitationDialog.BrowseLbl"));
		browseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		browseButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The save dialog offers only *.csi files and starts with a suggested file name
				// from the message bundle.
				final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setFilterExtensions(new String[] { "*.csi" });
				dialog.setFileName(Messages.getString("SaveInvitationDialog.FileNameTxt"));
				// keep the current path when the dialog is cancelled
				if (dialog.open() == null) {
					return;
				}
				// The full path is rebuilt as the chosen directory, the platform separator and the
				// file name, and then shown in the text field.
				fileName = dialog.getFilterPath();
				fileName += FS + dialog.getFileName();
				fileNameTextField.setText(fileName);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				return;
			}
		});
		Label roleLabel = new Label(holder, SWT.LEFT);
		roleLabel.setText(Messages.getString("SaveInvitationDialog.RoleLbl"));
		roleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		final GridData combData = new GridData(SWT.FILL, SWT.LEFT, true, false);
		combData.minimumWidth = 100;

		roleCombo = new Combo(holder, SWT.READ_ONLY | SWT.DROP_DOWN);
		roleCombo.setItems(roleNames);
		// Preselects the second role, or the only role when the space has just one.
		roleCombo.select(Math.min(1, roleNames.length - 1));
		roleCombo.setLayoutData(combData);
		roleCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				return;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				return;
			}
		});
		final GridData reqAcceptance = new GridData(SWT.FILL, SWT.LEFT, true,
				false);
		reqAcceptance.minimumWidth = 100;
		reqAcceptance.horizontalSpan = 4;

		acceptanceChk = new Button(holder, SWT.CHECK | SWT.LEFT);
		acceptanceChk.setLayoutData(reqAcceptance);
		acceptanceChk.setText(Messages.getString("SaveInvitationDialog.InfoRequireAccepConfirmTxt"));

		return comp;
	}

	@Override
	protected void okPressed() {

		// Values are read while the widgets still exist, because close disposes them. The group
		// stores the role's display name, not the IRole.
		this.filePath = fileNameTextField.getText();
		this.group = roleCombo.getItem(roleCombo.getSelectionIndex());
		this.confirmation = acceptanceChk.getSelection();
		this.setReturnCode(OK);
		close();
	}

	public String getFilePath() {
		return this.filePath;
	}

	public String getGroup() {
		return this.group;
	}

	/**
	 * True when the acceptance checkbox was ticked at OK time.
	 */
	public boolean getConfimation() {
		return this.confirmation;
	}
}
