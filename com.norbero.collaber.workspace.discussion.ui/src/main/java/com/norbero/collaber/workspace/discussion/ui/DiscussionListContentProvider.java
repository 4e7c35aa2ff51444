/*
 * Feeds the discussion tree: root rows come from the tool's topics, and each topic's children from
 * its responses. It listens to the tool set as viewer input, moving the listener when the input
 * changes and removing it on dispose. Topic events become tree updates posted to the UI thread,
 * and the whole thread of any new or unread topic is expanded.
 */
package com.norbero.collaber.workspace.discussion.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionToolListener;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class DiscussionListContentProvider implements ITreeContentProvider,
		IDiscussionToolListener {

	private IDiscussionTool tool;
	private TreeViewer viewer;

	@Override
	public Object[] getChildren(Object parentElement) {
		IDiscussionTopic topic = (IDiscussionTopic) parentElement;
		return topic.getResponses();
	}

	@Override
	public Object getParent(Object element) {
		IDiscussionTopic topic = (IDiscussionTopic) element;
		return topic.getParentTopic();
	}

	@Override
	public boolean hasChildren(Object element) {
		IDiscussionTopic topic = (IDiscussionTopic) element;
		if (topic.getResponses().length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return tool.getTopics();
	}

	@Override
	public void dispose() {
		if (tool != null) {
			tool.removeDiscussionToolListener(this);
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer is kept for the listener callbacks and must be a `TreeViewer`.
		this.viewer = (TreeViewer) viewer;
		if (oldInput != null) {
			tool = (IDiscussionTool) oldInput;
			tool.removeDiscussionToolListener(this);
		}
		if (newInput != null) {
			tool = (IDiscussionTool) newInput;
			tool.addDiscussionToolListener(this);
		}
	}

	public void expandUnReadItems() {
		if (tool != null) {
			// Uses `getAllTopics` rather than the root list from `getTopics`, and expands each
			// unread topic with all levels beneath it.
			IDiscussionTopic[] allTopics = tool.getAllTopics();
			for (IDiscussionTopic topic : allTopics) {
				if (!topic.isRead()) {
					viewer.expandToLevel(topic, TreeViewer.ALL_LEVELS);
				}
			}
		}

	}

	@Override
	public void toolModified(final ITool tool, String property) {
	}

	@Override
	public void topicAdded(final IDiscussionTopic topic, IContact contact) {
		// `Display.asyncExec` queues the update to run later on the UI thread, since SWT widgets
		// may be touched only there; the disposed check drops updates that arrive after the tree
		// is gone.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (viewer.getControl().isDisposed()) {
					return;
				}
				// A new root topic has no parent row to add under, so the whole tree is refreshed;
				// a response is inserted under its parent row.
				if (topic.getParentTopic() == null) {
					viewer.refresh();
				} else {
					viewer.add(topic.getParentTopic(), topic);
				}
				viewer.expandToLevel(getRootTopic(topic), TreeViewer.ALL_LEVELS);
			}
		});

	}

	protected IDiscussionTopic getRootTopic(IDiscussionTopic topic) {
		// Follows parent links to the topmost topic; for a response two levels deep it steps up
		// twice and returns the thread's root topic.
		while (topic.getParentTopic() != null) {
			topic = topic.getParentTopic();
		}
		return topic;
	}

	@Override
	public void topicRemoved(final IDiscussionTopic topic, IContact contact) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (topic.getParentTopic() == null) {
					viewer.remove(topic);
				} else {
					viewer.remove(topic.getParentTopic(), new Object[] { topic });
				}
			}
		});
	}

	@Override
	public void topicModified(final IDiscussionTopic topic, String property,
			IContact contact) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (viewer.getControl().isDisposed()) {
					return;
				}
				viewer.refresh(topic);
				if (!topic.isRead()) {
					viewer.expandToLevel(getRootTopic(topic),
							TreeViewer.ALL_LEVELS);
				}
			}
		});
	}

}
