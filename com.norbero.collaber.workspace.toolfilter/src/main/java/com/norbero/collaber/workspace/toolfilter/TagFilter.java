/*
 * Narrows an editor's content to the items that carry chosen tags. attach reads the items of the
 * attached tool, or for a workspace the tools themselves, and counts each tag in map. It registers
 * as tag listener on every item it reads and offers one group with a TagElement for each distinct
 * tag. Selecting tag elements fills activeTags, and select keeps any item whose own tags match.
 * For tasks and discussion topics, the tags of direct subtasks or responses also count.
 * tagsModified adds tags first seen after attach, and dettach removes every listener that attach
 * registered.
 */
package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.core.ITagListener;
import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.ui.AbstractEditorContentFilter;
import com.norbero.collaber.ui.ElementGroup;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.addressbook.IAddressBookTool;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.calendar.ICalendarTool;
import com.norbero.collaber.workspace.database.IDatabaseTool;
import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.discussion.IDiscussionTool;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.notepad.INotepadTool;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.picture.IPictureTool;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.polls.IPollsTool;
import com.norbero.collaber.workspace.taskmanager.ITask;
import com.norbero.collaber.workspace.taskmanager.ITaskTool;
import com.norbero.collaber.workspace.weblinks.IWebLink;
import com.norbero.collaber.workspace.weblinks.IWebLinksTool;
import com.norbero.collaber.workspace.wiki.IWikiTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class TagFilter extends AbstractEditorContentFilter implements
		ITagListener {

	private StructuredViewer viewer;
	/**
	 * Starts as an empty array, so getElements never returns null before attach.
	 */
	private Object[] elements = new Object[0];
	private ElementGroup<TagElement> tagGroup;
	private ArrayList<String> activeTags = new ArrayList<String>();
	/**
	 * Maps tag text to the number of items carrying it, for example two notes tagged "x" give x=2.
	 * Only the keys feed the group, and tags added later through tagsModified start at 1 and are
	 * not counted up.
	 */
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Every item this filter listens to, so dettach can unregister each of them.
	 */
	private ArrayList<ITagableObject> tagged = new ArrayList<ITagableObject>();

	@Override
	public void init(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void attach(Object obj) {
		tagGroup = new ElementGroup<TagElement>(
				Messages.getString("TagFilter.Tags")); //$NON-NLS-1$
		// Clearing map keeps tags from an earlier attach out of the new group.
		map.clear();
		// The checks form an else-if chain, so the first matching tool type wins. An object that
		// matches none adds no tags but still gets an empty group.
		if (obj instanceof IAddressBookTool) {
			for (IAddress address : ((IAddressBookTool) obj).getAddresses()) {
				addTags(listen(address));
			}
		} else if (obj instanceof ICalendarTool) {
			for (ICalendarEvent each : ((ICalendarTool) obj).getAllEvents()) {
				addTags(listen(each));
			}
		} else if (obj instanceof IDiscussionTool) {
			for (IDiscussionTopic each : ((IDiscussionTool) obj).getAllTopics()) {
				addTags(listen(each));
			}
		} else if (obj instanceof IDatabaseTool) {
			for (ITable each : ((IDatabaseTool) obj).getTables()) {
				addTags(listen(each));
			}
		} else if (obj instanceof IFileTool) {
			for (IFile file : ((IFileTool) obj).getFiles()) {
				// Null entries are skipped only in the file list.
				if (file != null) {
					addTags(listen(file));
				}
			}
		} else if (obj instanceof INotepadTool) {
			for (INote each : ((INotepadTool) obj).getNotes()) {
				addTags(listen(each));
			}
		} else if (obj instanceof IPictureTool) {
			for (IPicture each : ((IPictureTool) obj).getPictures()) {
				addTags(listen(each));
			}
		} else if (obj instanceof IPollsTool) {
			for (IPoll each : ((IPollsTool) obj).getPolls()) {
				addTags(listen(each));
			}
		} else if (obj instanceof ITaskTool) {
			// Only the direct subtasks of the root task are read. Deeper subtasks are neither
			// counted nor listened to.
			for (ITask address : ((ITaskTool) obj).getRootTask().getSubTasks()) {
				addTags(listen(address));
			}
		} else if (obj instanceof IWebLinksTool) {
			for (IWebLink each : ((IWebLinksTool) obj).getLinks()) {
				addTags(listen(each));
			}
		} else if (obj instanceof IWikiTool) {
			// wiki tools contribute no tags
		} else if (obj instanceof IWorkSpace) {
			// For a workspace, the tags of the tools themselves are collected, not the tags of
			// their items.
			for (ITool tool : ((IWorkSpace) obj).getTools()) {
				addTags(listen(tool));
			}
		}

		// One node is made for each distinct non-blank tag, in the HashMap's iteration order.
		for (String key : map.keySet()) {
			tagGroup.add(new TagElement(key));
		}
		elements = new Object[] { tagGroup };
	}

	/**
	 * Listens to the item's tag changes until dettach and returns its tags.
	 */
	private String[] listen(ITagableObject item) {
		// The listener is registered before the tags are read, and the item is recorded so dettach
		// can reach it.
		item.addTagListener(this);
		tagged.add(item);
		return item.getTags();
	}

	private void addTags(String[] tags) {
		if (tags != null) {
			for (String each : tags) {
				// Blank and whitespace-only tags are skipped. Keys are stored untrimmed, so " x"
				// and "x" become separate tags.
				if (each.trim().equals("")) {
					continue;
				}
				if (map.containsKey(each)) {
					int val = map.get(each);
					val++;
					map.put(each, val);
				} else {
					map.put(each, 1);
				}

			}
		}
	}

	@Override
	public void dettach() {
		// After this loop, tag edits no longer reach tagsModified. map and tagGroup are left for
		// the next attach to rebuild.
		for (ITagableObject item : tagged) {
			item.removeTagListener(this);
		}
		tagged.clear();
		elements = new Object[] {};
	}

	@Override
	public void dispose() {

	}

	@Override
	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object[] objects = ss.toArray();
			// activeTags is replaced only by a structured selection. Objects other than
			// TagElement, including the group node, are ignored, so selecting just the group
			// clears the filter.
			activeTags.clear();
			for (Object object : objects) {
				if (object instanceof TagElement) {
					activeTags.add(((TagElement) object).getTag());
				}
			}
		}
	}

	@Override
	public Object[] getElements() {
		return elements;
	}

	private void refreshViewer() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				viewer.refresh();
			}
		});
	}

	public void clearTags() {
		// Only the displayed group is emptied, and map keeps its keys. tagsModified adds just tags
		// missing from map, so cleared tags come back only on the next attach.
		tagGroup.clear();
		refreshViewer();
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// With no active tag, every element passes.
		if (activeTags.size() == 0) {
			return true;
		}

		if (element instanceof ITagableObject) {
			ITagableObject item = (ITagableObject) element;
			String[] tags = item.getTags();
			if (tags != null) {
				for (String tag : tags) {
					// Any single active tag is enough. For example, active {a,b} and item tags
					// {b,c} keep the item.
					if (activeTags.contains(tag)) {
						return true;
					}
				}
			}

			// For a task, only its direct subtasks are checked, one level deep.
			if (element instanceof ITask) {
				for (ITask each : ((ITask) element).getSubTasks()) {
					if (each.getTags() != null) {
						for (String tag : each.getTags()) {
							if (activeTags.contains(tag)) {
								return true;
							}
						}
					}
				}
			}
			if (element instanceof IDiscussionTopic) {
				for (IDiscussionTopic topic : ((IDiscussionTopic) element)
						.getResponses()) {
					if (topic.getTags() != null) {
						for (String tag : topic.getTags()) {
							if (activeTags.contains(tag)) {
								return true;
							}
						}
					}
				}
				// A topic with no match on itself or its direct responses is rejected here.
				return false;
			}
		}

		// Elements that cannot take tags are hidden while any tag is active.
		return false;
	}

	@Override
	public void tagsModified(ITagableObject obj) {
		// A tag new to this tool joins the group.
		String[] tags = obj.getTags();
		// The null check in the loop condition covers items with no tags. A non-blank tag not yet
		// in map is added with count 1 and gets its own node.
		for (int i = 0; tags != null && i < tags.length; i++) {
			if (!tags[i].trim().equals("") && !map.containsKey(tags[i])) {
				map.put(tags[i], 1);
				tagGroup.add(new TagElement(tags[i]));
			}
		}
		// The refresh is queued even when no new tag was added.
		refreshViewer();
	}
}
