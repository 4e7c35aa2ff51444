/*
 * Workbench action bound to the add-record command id; run calls addNewRecord on the editor last
 * passed to setEditor and drops any exception, including the NullPointerException thrown when no
 * editor has been set.
 */
package com.norbero.collaber.workspace.database.ui;

import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class AddRecordAction extends SelectionProviderAction
{
	private static final String ADD_RECORD = "com.norbero.collaber.workspace.database.ui.addRecord";

	private IWorkbenchSite site;
	private DatabaseToolEditor activeEditor;

	protected AddRecordAction(IWorkbenchSite site, String text)
	{
		super(site.getSelectionProvider(), text);
		this.site = site;
		setActionDefinitionId(ADD_RECORD);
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
			activeEditor.addNewRecord();
		}
		catch (Exception e)
		{
			//Ignore
		}
	}
}
