/*
 * Rebuilds a ChatEditorInput from the ids written by ChatEditorInput.saveState; it is found under
 * ID, the value getFactoryId returns.
 */
package com.norbero.collaber.workspace.chat.ui;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.chat.IChatTool;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ChatEditorInputFactory implements IElementFactory{

	public static final String ID="com.norbero.collaber.workspace.chat.editorinputfactory";

	public IAdaptable createElement(IMemento memento) {
		
		String accID  = memento.getString("AccountID");
		String spaceID = memento.getString("SpaceID");
		String toolID = memento.getString("ToolID");
		IAccount[] accs = CollaberPlugin.getCollaber().getAccounts();
		
		// Walks the accounts to the one with the saved id, then looks up the space only in that
		// account's default identity and the tool in that space. When the account, space or tool
		// is gone, null is returned and the editor is not restored.
		for(IAccount acc : accs){
			if(acc.getID().equals(accID)){
				IIdentity id = acc.getDefaultIdentity();
				ISpace space = id.getSpace(spaceID);
				if(space != null){
					IWorkSpace wsp = (IWorkSpace) space;
					ITool tool = wsp.getTool(toolID);
					if(tool != null){
						return new ChatEditorInput((IChatTool)tool);
					}
				}
			}
		}
		
		
		return null;
	}

}
