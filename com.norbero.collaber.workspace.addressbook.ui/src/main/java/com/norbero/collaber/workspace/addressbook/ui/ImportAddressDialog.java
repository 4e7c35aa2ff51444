/*
 * Dialog for picking an address file to import: a group holds a label, a path text field and a
 * Browse button. Browse opens a file dialog filtered by the extensions contributed to the
 * AddressEntry extension point, shows the chosen path in the text field and stores it for getPath.
 * selectedPath changes only through Browse, so text typed directly into the field is not what
 * getPath returns. Callers read getPath after the dialog closes.
 */
package com.norbero.collaber.workspace.addressbook.ui;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportAddressDialog extends Dialog  implements ModifyListener {
	
	
	Group group;
	private Button browseB;
	private Text pathT;
	private Label lab;
	/**
	 * selectedFile holds the latest dialog result, null after a cancel, while selectedPath keeps
	 * only the last non-null choice.
	 */
	private String selectedFile;
	private String selectedPath;

	protected ImportAddressDialog(Shell parentShell) {
		super(parentShell);
		
	}
	
	public void modifyText(ModifyEvent e) {
		
	}  
	public String getPath()
	{
		// Null until a file has been chosen with Browse.
		return selectedPath;
	}
	
	protected Control createDialogArea(Composite parent) 
	{
		getShell().setText(Messages.getString("ImportAddressDialog.Import")); //$NON-NLS-1$
		
		// The parent composite is forced to 700 by 300 pixels before layout.
		parent.setSize(700, 300);
		parent.setLayout(new GridLayout());

		GridData data = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(data);

		group = new Group(parent, SWT.NONE);
		// Three columns: the label spans all three on the first row, then the text field takes two
		// and the Browse button the third.
		GridLayout group1Layout  = new GridLayout(3, false);

		data = new GridData(GridData.FILL_BOTH);
	
		group.setLayout(group1Layout);
		group.setLayoutData(data);
		
		lab = new Label(group, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		lab.setLayoutData(data);
		lab.setText(Messages.getString("ImportAddressDialog.ImportFile")); //$NON-NLS-1$
		
		pathT = new Text(group, SWT.BORDER | SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.horizontalSpan = 2;
		pathT.setLayoutData(data);
		
		browseB = new Button(group, SWT.NONE);
		browseB.setText(Messages.getString("ImportAddressDialog.Browse")); //$NON-NLS-1$
		browseB.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				browseWidgetSelected();
				
			}
			
			// Default selection opens an unfiltered file dialog and discards its result, so
			// neither the field nor the path changes.
			public void widgetDefaultSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell());
				fd.open();
				
			}
		});
		
		// The parent itself is returned rather than a new child composite.
		return parent;
	}
	
	protected void browseWidgetSelected() {
		
		 FileDialog fd = new FileDialog(getShell());
		 fd.setFilterExtensions(getSupportedExtensions());
		 // On cancel this is null and the text field and selectedPath keep their previous values.
		 selectedFile= fd.open();
		 if(selectedFile != null)
		 {
			 pathT.setText(selectedFile);
			 selectedPath = selectedFile;
		 }
	}
	
	// builds the file filters from the extensions contributed to the AddressEntry point
	private String[] getSupportedExtensions() {
		// Yields one trimmed "*.ext" filter per configuration element across all extensions, so
		// "vcf" becomes "*.vcf".
		ArrayList<String> fileExtensions = new ArrayList<String>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry
				.getExtensionPoint("com.norbero.collaber.workspace.addressbook.AddressEntry"); //$NON-NLS-1$

		IExtension[] extensions = extensionPoint.getExtensions();

		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i]
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				fileExtensions.add("*." //$NON-NLS-1$
						+ elements[j].getAttribute("extension").trim()); //$NON-NLS-1$
			}
		}
		return fileExtensions.toArray(new String[0]);
	}

}
