/*
 * Workbench action bound to the add-table command id; run asks the editor last passed to setEditor
 * to add a new table and drops any exception, including the NullPointerException thrown when no
 * editor has been set.
 */
package com.norbero.collaber.workspace.database.ui;

import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class AddTableAction extends SelectionProviderAction
{
	private static final String ADD_TABLE = "com.norbero.collaber.workspace.database.ui.addTable";

	private IWorkbenchSite site;
	private DatabaseToolEditor activeEditor;

	protected AddTableAction(IWorkbenchSite site, String text)
	{
		super(site.getSelectionProvider(), text);
		this.site = site;
		setActionDefinitionId(ADD_TABLE);
	}

	public void setEditor(DatabaseToolEditor activeEditor)
	{
		this.activeEditor = activeEditor;
	}

	@Override
	public void run()
	{
		try
		{
			activeEditor.addNewTable();
		}
		catch (Exception e)
		{
			//Ignore
		}
	}

}
