/*
 * Adapts an identity for tree display. Its children are its spaces followed by its services, its
 * label and status bar show its name, and it reports no parent, so it acts as a root node.
 */
package com.norbero.collaber.ui.adapters;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IService;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;

public class IdentityUIAdapter extends AbstractUIAdapter implements
		ICollaberUIAdapter {

	public Object[] getChildren(Object object) {
		IIdentity ide = (IIdentity) object;
		// Order matters: spaces come first, then services. For example, two spaces and one service
		// give [space1, space2, service].
		ArrayList<Object> list = new ArrayList<Object>();
		ISpace[] spaces = ide.getSpaces();
		for (int i = 0; i < spaces.length; i++) {
			list.add(spaces[i]);
		}
		IService[] services = ide.getServices();
		for (int i = 0; i < services.length; i++) {
			list.add(services[i]);
		}
		return list.toArray();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return CollaberUiImages.IDENTITY;
	}

	public String getLabel(Object object) {
		return ((IIdentity) object).getName();
	}

	public Object getParent(Object object) {
		// A null parent marks the identity as the top of the tree.
		return null;
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((IIdentity) element).getName();
	}

}
