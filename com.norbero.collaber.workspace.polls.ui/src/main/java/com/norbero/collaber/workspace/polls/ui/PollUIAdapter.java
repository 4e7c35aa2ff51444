/*
 * Supplies the workbench behaviour for a single poll: its link, rename and delete rules, deletion
 * through its tool, and copy and paste between tools. Rename and delete choose between an own-poll
 * and an any-poll permission by comparing the poll's creator with the contact of the space's
 * identity member. They then check the chosen permission against the tool's identity member.
 */
package com.norbero.collaber.workspace.polls.ui;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ui.AbstractUIAdapter;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.polls.IPollsTool;

import org.eclipse.ui.IWorkbenchSite;

public class PollUIAdapter extends AbstractUIAdapter {

	public PollUIAdapter() {

	}

	@Override
	public boolean canBeLinked(Object element) {
		return true;
	}

	@Override
	public String getLink(Object element) {
		IPoll poll = (IPoll) element;
		StringBuilder sb = new StringBuilder();
		String id = poll.getTool().getSpace().getID();
		sb.append("collaber://SPACES/");
		sb.append(id);

		String toolid = poll.getTool().getID();
		sb.append("/TOOLS/");
		sb.append(toolid);

		String pollid = poll.getID();
		sb.append("/POLLS/");
		sb.append(pollid);
		return sb.toString();
	}

	@Override
	public boolean canRename(Object obj) {
		IPoll poll = (IPoll) obj;
		// Renaming is refused when getStatus returns false, before any permission is looked up.
		if (!poll.getStatus()) {
			return false;
		}
		IContact contact = poll.getCreator();
		// For example, a poll whose creator is the principal's own contact needs
		// PERMISSION_EDIT_OWN_POLL, and a poll by anyone else needs PERMISSION_EDIT_ANY_POLL.
		if (contact.equals(getPrincipal(obj).getContact())) {
			return poll.getTool()
					.getPermission("PERMISSION_EDIT_OWN_POLL")
					.check(poll.getTool().getIdentityMember());
		} else {
			return poll.getTool()
					.getPermission("PERMISSION_EDIT_ANY_POLL")
					.check(poll.getTool().getIdentityMember());
		}
	}

	@Override
	public boolean canDelete(Object obj) {
		IPoll poll = (IPoll) obj;
		IContact contact = poll.getCreator();
		if (contact.equals(getPrincipal(obj).getContact())) {
			return poll.getTool()
					.getPermission(
							"PERMISSION_DELETE_OWN_POLL")
					.check(poll.getTool().getIdentityMember());
		} else {
			return poll.getTool()
					.getPermission(
							"PERMISSION_DELETE_ANY_POLL")
					.check(poll.getTool().getIdentityMember());
		}
	}

	@Override
	public void delete(IWorkbenchSite site, Object obj) {
		IPoll poll = (IPoll) obj;
		// Removal is delegated to the tool that holds the poll.
		poll.getTool().deletePoll(poll);
	}

	@Override
	public IMember getPrincipal(Object obj) {
		IPoll poll = (IPoll) obj;
		return poll.getTool().getSpace().getIdentityMember();
	}

	@Override
	public boolean canCopy(Object obj) {
		return true;
	}

	@Override
	public boolean canPaste(Object src, Object dst) {
		IPollsTool tool = ((IPoll) src).getTool();
		// Pasting is allowed only onto a poll held by a different tool from the source poll's
		// tool.
		if (dst instanceof IPoll && (((IPoll) dst).getTool() != tool)) {
			return true;
		}
		return false;
	}

	@Override
	public void paste(Object src, Object dst) {
		IPollsTool tool = null;
		if (src instanceof IPoll) {
			tool = ((IPoll) src).getTool();
		}
		if (tool != null) {
			tool.copyPoll((IPoll) dst);
		}
	}

}
