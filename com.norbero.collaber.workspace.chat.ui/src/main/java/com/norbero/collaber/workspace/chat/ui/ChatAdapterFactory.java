/*
 * Supplies the objects the Eclipse adapter manager hands out for chat tools and chat messages: a
 * shared UI adapter for labels and workbench display, an editor input that opens a tool, and Rhino
 * scriptable wrappers. registeryAdaptres registers one factory for both source types. After that
 * the platform calls getAdapter with the requested type, and getAdapterList tells it which types
 * to ask for.
 */
package com.norbero.collaber.workspace.chat.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.chat.IChatMessage;
import com.norbero.collaber.workspace.chat.IChatTool;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class ChatAdapterFactory implements IAdapterFactory{

	/**
	 * A single instance serves every tool for all three UI adapter types, whereas editor inputs
	 * and script wrappers are built fresh on each call.
	 */
	private ChatToolUIAdapter chatToolUIAdapter = new  ChatToolUIAdapter() ;

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		
		if (adapterType == ICollaberUIAdapter.class || adapterType == IWorkbenchAdapter.class || adapterType == IWorkbenchAdapter2.class ) {
			if(adaptableObject instanceof IChatTool){
				return chatToolUIAdapter;
			}
		} 
		
		else if (adapterType == ICollaberEditorInput.class) {
			
			if(adaptableObject instanceof IChatTool){
				IChatTool tool = (IChatTool) adaptableObject;
				return new ChatEditorInput(tool);
			}
			
		}
		else if(adapterType == Scriptable.class){
			if(adaptableObject instanceof IChatTool){
				return new ChatToolElement((IChatTool)adaptableObject );
			}
			if(adaptableObject instanceof IChatMessage){
				return new ChatMessageElement((IChatMessage)adaptableObject);
			}
		}
		
		return null;
		
	}

	public Class[] getAdapterList() {
		
		return new Class[]{ ICollaberUIAdapter.class , IWorkbenchAdapter.class , IWorkbenchAdapter2.class , ICollaberEditorInput.class , Scriptable.class };
	}



	public static void registeryAdaptres() {
		
		ChatAdapterFactory factory = new ChatAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
    	manager.registerAdapters(factory, IChatTool.class);
    	manager.registerAdapters(factory, IChatMessage.class);
		
	}



}
