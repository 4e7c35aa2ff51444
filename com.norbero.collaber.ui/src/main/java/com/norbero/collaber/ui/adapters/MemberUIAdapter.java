/*
 * Adapts a space member. Its link nests the member ID under its space ID, its parent is that
 * space, and its label is the alias of the member's contact. Deletion is allowed only through the
 * space's delete-member permission, checked against the identity's own member in that same space.
 */
package com.norbero.collaber.ui.adapters;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.resources.CollaberUiImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchSite;

public class MemberUIAdapter extends  AbstractUIAdapter implements ICollaberUIAdapter {

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		IMember member = (IMember) element;
		return "collaber://SPACES/" + member.getSpace().getID() +
			"/MEMBERS/" +member.getID();
	}
	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return CollaberUiImages.CONTACT;
	}

	public Object getParent(Object element){
		return ((IMember) element).getSpace();
	}

	@Override
	public String getStatusBarString(Object element) {
		return ((IMember) element).getContact().getAlaise();
	}

	public String getLabel(Object element) {
		return ((IMember) element).getContact().getAlaise();
	}

	@Override
	public boolean canDelete(Object obj) {
		IMember member = (IMember) obj;
		// The identity's own member can never be deleted, whatever its permissions.
		if(member.getSpace().getIdentityMember().equals(member)){
			return false;
		}
		// The permission is checked for the principal, meaning the identity's own member in this
		// space, not for the member being deleted.
		return member.getSpace().getPermission("PERMISSION_DELETE_MEMBER").
			check(getPrincipal(obj));
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IMember member = (IMember) obj;
		try {
			member.getSpace().deleteMember(member);
		} catch (InsufficientPermissionException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IMember member = (IMember) obj;
		return member.getSpace().getIdentityMember();
	}
}
