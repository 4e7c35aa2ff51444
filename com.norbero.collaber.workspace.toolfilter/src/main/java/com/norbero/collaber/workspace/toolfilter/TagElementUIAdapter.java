/*
 * Gives the UI behaviour for tag nodes in the tag filter tree. Every node shows the same image,
 * cannot be deleted or renamed, and has no principal. Dropping tagable items on a tag node adds
 * that node's tag to each of them. validateDrop allows a copy only when the target is not a group
 * and every selected item can take tags, and groups expand to show their own contents.
 */
package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.ITagableObject;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ElementGroup;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IWorkbenchSite;

public class TagElementUIAdapter extends AbstractUIAdapter {

	public HashMap<String, ImageDescriptor> images = new HashMap<String, ImageDescriptor>();

	@Override
	public ImageDescriptor getImageDescriptor(Object name) {
		// Returns the same tag image whatever object is passed in.
		return ToolFilterUIImages.TAG_ELEMENT;
	}

	@Override
	public boolean canDelete(Object obj) {
		return false;
	}

	@Override
	public boolean canRename(Object obj) {
		return false;
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {

	}

	@Override
	public void doDrop(Object target, DropTargetEvent event, ISelection selection) {
		// A drop on the group header does nothing; only single tag nodes receive items.
		if ((target instanceof ElementGroup)) {
			return;
		}
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			for (Object item : ss.toList()) {
				// Any target that is not a group is cast to TagElement.
				TagElement obj = (TagElement) target;
				if (item instanceof ITagableObject) {
					ITagableObject tagableObject = (ITagableObject) item;
					String[] tags = tagableObject.getTags();
					// The old tags are copied into an array one slot longer, with the new tag
					// last. For example, {"a","b"} dropped on tag "c" becomes {"a","b","c"}. There
					// is no duplicate check, so dropping on "a" turns {"a"} into {"a","a"}.
					if (tags != null) {
						String[] tags1 = new String[tags.length + 1];
						System.arraycopy(tags, 0, tags1, 0, tags.length);
						tags1[tags.length] = obj.getTag();
						tagableObject.setTags(tags1);
					} else {
						// An item with null tags gets a one-element array holding the tag.
						tagableObject.setTags(new String[] { obj.getTag() });
					}

				}
			}
		}
	}

	@Override
	public IMember getPrincipal(Object obj) {
		TagElement element = (TagElement) obj;
		// Tags belong to no member.
		return null;
	}

	@Override
	public void setName(Object obj, String name) {

	}

	@Override
	public void validateDrop(Object target, DropTargetEvent event,
			ISelection selection) {
		// Group targets leave event.detail unchanged.
		if ((target instanceof ElementGroup)) {
			return;
		}
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			// The first item that cannot take tags ends the check, and event.detail stays as it
			// was. An empty selection skips the loop and so still gets DROP_COPY.
			for (Object item : ss.toList()) {
				if (item instanceof ITagableObject) {
					continue;
				}
				return;
			}
			// Copy is used because each item gains a tag and stays where it was.
			event.detail = DND.DROP_COPY;
		}
	}

	@Override
	public Object[] getChildren(Object element) {
		// A group lists its members as children. Every other element goes to the base adapter.
		if (element instanceof ElementGroup) {
			ElementGroup group = (ElementGroup) element;
			return group.toArray();
		}
		return super.getChildren(element);
	}
	
	public boolean hasChildren(Object element) {
		// Only a group with at least one member can expand. Every other element reports no
		// children.
		if (element instanceof ElementGroup) {
			ElementGroup group = (ElementGroup) element;
			if(group.size() > 0) {
				return true;
			}
			return false;
		}
		return false;
	}

}
