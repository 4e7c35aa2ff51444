/*
 * Feeds a JFace tree viewer the roles of a space as a hierarchy. inputChanged stores the space and
 * builds a map from each parent role to its direct children. getChildren and hasChildren answer
 * from that map, getElements returns the parentless roles straight from the space, and getParent
 * asks the role itself. Because the map is built only on input change, children added later are
 * absent from getChildren until the input is set again.
 */
package com.norbero.collaber.ui;

import com.norbero.collaber.core.IRole;
import com.norbero.collaber.core.ISpace;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class RoleContentProvider implements ITreeContentProvider {

	private Viewer viewer;
	private ISpace space;
	private HashMap<IRole, ArrayList<IRole>> map = new HashMap<IRole, ArrayList<IRole>>();

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement != null) {
			IRole parentRole = (IRole) parentElement;
			if (map.containsKey(parentRole)) {
				return map.get(parentRole).toArray();
			}
		}
		// Returns null rather than an empty array when the role has no map entry or the element is
		// null.
		return null;
	}

	@Override
	public Object getParent(Object element) {
		IRole role = (IRole) element;
		if (role != null) {
			return role.getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		IRole role = (IRole) element;
		if (map.containsKey(role)) {
			if (map.get(role).size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		ArrayList<IRole> rootElements = new ArrayList<IRole>();
		for (IRole role : space.getRoles()) {
			if (role.getParent() == null) {
				rootElements.add(role);
			}
		}
		return rootElements.toArray();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer;
		if (oldInput != null) {
			this.space = (ISpace) oldInput;
		}
		if (newInput != null) {
			this.space = (ISpace) newInput;
		}
		// Create Map
		for (IRole role : space.getRoles()) {
			IRole parent = role.getParent();
			// Self-parented roles are skipped so that a role never appears under itself, which
			// would make expansion endless.
			if (parent != null && role != parent) {
				ArrayList<IRole> list = map.get(parent);
				if (list == null) {
					list = new ArrayList<IRole>();
				}
				if (!list.contains(role)) {
					list.add(role);
				}
				map.put(parent, list);
			}
		}
	}

}
