/*
 * Narrows an editor's content to the items tied to one member of the workspace. attach takes the
 * space from a tool or uses the space itself, collects its members into a single group that
 * becomes the filter's only element, and registers for member events. setSelection turns a
 * selected member into the active contact, and select then keeps an element only if that contact
 * created it, last modified it (pictures), or wrote any response somewhere under it (discussion
 * topics). Member additions and removals change the group and queue a viewer refresh, so init and
 * attach must run before any member event arrives.
 */
package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpaceMemberListener;
import com.norbero.collaber.ui.AbstractEditorContentFilter;
import com.norbero.collaber.ui.ElementGroup;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.addressbook.IAddress;
import com.norbero.collaber.workspace.calendar.ICalendarEvent;
import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.discussion.IDiscussionTopic;
import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.notepad.INote;
import com.norbero.collaber.workspace.picture.IPicture;
import com.norbero.collaber.workspace.polls.IPoll;
import com.norbero.collaber.workspace.weblinks.IWebLink;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class MemberFilter extends AbstractEditorContentFilter implements
		ISpaceMemberListener {

	/**
	 * Set by init and read only inside the queued refresh, after member events.
	 */
	private StructuredViewer viewer;
	private ElementGroup<IMember> memberGroup;
	private Object[] elements;
	/**
	 * Null means no member is chosen, so select lets every element through.
	 */
	private IContact activeContact;
	private IWorkSpace space;

	@Override
	public void init(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void attach(Object obj) {

		// A tool is replaced by its owning space. For any other object, space keeps the value it
		// had before.
		if (obj instanceof ITool) {
			space = ((ITool) obj).getSpace();
		}
		if (obj instanceof IWorkSpace) {
			space = ((IWorkSpace) obj);
		}
		// The group is a snapshot taken from getMembers. Later membership changes reach it only
		// through memberAdded and memberDeleted.
		space.addMemberListener(this);
		IMember[] members = space.getMembers();
		memberGroup = new ElementGroup<IMember>(
				Messages.getString("MemberFilter.Created")); //$NON-NLS-1$
		for (IMember member : members) {
			memberGroup.add(member);
		}
		// The member group is the only root the filter viewer shows.
		elements = new Object[] { memberGroup };

	}

	@Override
	public void dettach() {
		// Runs only if an earlier attach set a space. It unregisters so member events stop, and it
		// empties the element list.
		if (space != null) {
			space.removeMemberListener(this);
			memberGroup = null;
			elements = new Object[] {};
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object obj = ss.getFirstElement();
			// Only an object from the member group turns filtering on. Any other first element
			// clears the contact, so the whole list shows again.
			if (memberGroup.contains(obj)) {
				IMember member = (IMember) obj;
				activeContact = member.getContact();
			} else {
				activeContact = null;
			}
		}
	}

	@Override
	public Object[] getElements() {
		return elements;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (activeContact == null) {
			return true;
		}
		// Each type test is a separate if. An element that fails one creator test still reaches
		// the later type checks and is hidden only after all of them fail.
		if (element instanceof IFile) {
			IFile file = (IFile) element;
			if (file.getCreator().equals(activeContact)) {
				return true;
			}
		}
		if (element instanceof INote) {
			INote note = (INote) element;
			if (note.getCreator().equals(activeContact)) {
				return true;
			}
		}
		if (element instanceof IPicture) {
			IPicture pic = (IPicture) element;
			// Pictures are matched by their last modifier, not by their creator.
			if (pic.getLastModifier().equals(activeContact)) {
				return true;
			}
		}
		if (element instanceof ICalendarEvent) {
			ICalendarEvent event = (ICalendarEvent) element;
			if (event.getCreator().equals(activeContact)) {
				return true;
			}
		}
		if (element instanceof IDiscussionTopic) {
			IDiscussionTopic topic = (IDiscussionTopic) element;
			if (topic.getCreator().equals(activeContact)) {
				return true;
			}
			// For a topic the contact did not create, the answer comes from its responses alone,
			// and the later type checks are skipped.
			return doContainsMemberResponse(topic);
		}

		if (element instanceof IAddress) {
			IAddress address = (IAddress) element;
			if (address.getCreator().equals(activeContact)) {
				return true;
			}
		}
		if (element instanceof IPoll) {
			IPoll poll = (IPoll) element;
			if (poll.getCreator().equals(activeContact)) {
				return true;
			}
		}
		if (element instanceof IWebLink) {
			IWebLink link = (IWebLink) element;
			if (link.getCreator().equals(activeContact)) {
				return true;
			}
		}
		if (element instanceof ITable) {
			ITable table = (ITable) element;
			if (table.getCreator().equals(activeContact)) {
				return true;
			}
		}
		if (element instanceof ITool) {
			ITool tool = (ITool) element;
			if (tool.getCreator().equals(activeContact)) {
				return true;
			}
		}
		// Any element of an unlisted type is hidden while a contact is active.
		return false;
	}

	/**
	 * Searches the response tree depth first. For example, if the contact only answered a reply to
	 * a reply, the top topic is still kept.
	 */
	private boolean doContainsMemberResponse(IDiscussionTopic topic) {
		for (IDiscussionTopic obj : topic.getResponses()) {
			if (obj.getCreator().equals(activeContact)) {
				return true;
			}
			if (doContainsMemberResponse(obj)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void memberAdded(IMember member) {
		memberGroup.add(member);
		refreshViewer();
	}

	private void refreshViewer() {
		// asyncExec runs the refresh on the display thread, whichever thread delivered the member
		// event.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				viewer.refresh();
			}
		});
	}

	@Override
	public void memberDeleted(IMember member) {
		memberGroup.remove(member);
		refreshViewer();
	}

	/**
	 * A role change does not alter who is a member, so the group is left as it is.
	 */
	@Override
	public void memberRoleChanged(IMember member) {

	}

}
