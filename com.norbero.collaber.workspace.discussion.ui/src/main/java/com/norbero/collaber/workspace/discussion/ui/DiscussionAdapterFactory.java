/*
 * Supplies platform adapters for discussion topics and tools once `registerAdapters` has run. UI
 * and workbench adapter requests get one of two adapter instances held by the factory.
 * Editor-input requests for a tool get a fresh `DiscussionEditorInput`, and Scriptable requests
 * get a new script wrapper for a tool or a topic.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;
import org.mozilla.javascript.Scriptable;

public class DiscussionAdapterFactory implements IAdapterFactory {

	public static void registerAdapters() {
		DiscussionAdapterFactory factory = new DiscussionAdapterFactory();
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, IDiscussionTopic.class);
		manager.registerAdapters(factory, IDiscussionTool.class);
	}

	private DiscussionTopicUIAdapter discussionTopicUIAdapter = new DiscussionTopicUIAdapter();
	private DiscussionToolUIAdapter discussionToolUIAdapter = new DiscussionToolUIAdapter();

	public Object getAdapter(Object obj, Class adapterType) {
		// All three UI adapter types share the same instance, chosen by element kind; any element
		// that is not a topic, tools included, gets the tool adapter.
		if (ICollaberUIAdapter.class == adapterType
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			if (obj instanceof IDiscussionTopic) {
				return discussionTopicUIAdapter;
			}
			return discussionToolUIAdapter;
		} else if (adapterType == ICollaberEditorInput.class) {
			if (obj instanceof IDiscussionTool) {
				return new DiscussionEditorInput((IDiscussionTool) obj);
			}
		} else if (adapterType == Scriptable.class) {
			if (obj instanceof IDiscussionTool) {
				return new DiscussionToolElement((IDiscussionTool) obj);
			} else if (obj instanceof IDiscussionTopic) {
				return new DiscussionTopicElement((IDiscussionTopic) obj);
			}
		}
		// Reached for a topic asked for an editor input and for any type outside `getAdapterList`.
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { ICollaberUIAdapter.class,
				IWorkbenchAdapter.class, IWorkbenchAdapter2.class,
				ICollaberEditorInput.class, Scriptable.class };
	}

}
