/*
 * Editor input that wraps one chat tool so the workbench can open it in ChatToolEditor and restore
 * it after a restart. Two inputs are equal when their tools are equal, which lets a page find an
 * editor already open for a tool. saveState writes the account, space and tool ids that
 * ChatEditorInputFactory reads back.
 */
package com.norbero.collaber.workspace.chat.ui;

import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.workspace.chat.IChatTool;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class ChatEditorInput implements ICollaberEditorInput, IPersistableElement{

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ChatEditorInput) {
			// Compares the tools, not the wrappers; hashCode uses the same tool, so equal inputs
			// also hash alike.
			return (tool.equals(((ChatEditorInput) obj).getObject()));
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return tool.hashCode();
	}

	private IChatTool tool;
	
	public ChatEditorInput(IChatTool tool){
		this.tool = tool;
	}
	
	
	public Object getObject() {
		return tool;
	}

	
	public boolean exists() {
		return true;
	}

	
	public ImageDescriptor getImageDescriptor() {
		return ChatUIImages.CHAT_TOOL;
	}

	
	public String getName() {
		return tool.getName();
	}

	
	public IPersistableElement getPersistable() {
		return this;
	}

	
	public String getToolTipText() {
		return getName();
	}

	
	public Object getAdapter(Class adapter) {
		// Only IPersistableElement is answered; any other adapter type gives null.
		if(adapter.equals(IPersistableElement.class)){
			return this;
		}
		return null;
	}


	@Override
	public String getFactoryId() {
		return ChatEditorInputFactory.ID;
	}


	@Override
	public void saveState(IMemento memento) {
		//Save account id, space id and tool id
		ISpace sp = tool.getSpace();
		IIdentity id = sp.getIdentity();
		IAccount acc = id.getAccount();
		
		memento.putString("ToolID", tool.getID());
		memento.putString("SpaceID", sp.getID());
		memento.putString("AccountID", acc.getID());
		
		
	}


	@Override
	public String getEditorID() {
		return ChatToolEditor.ID;
	}


}
